package cz.welnorex.jizdnirady.fragment;

import android.text.SpannedString;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import app.util2.TimeFormat;
import cz.welnorex.jizdnirady.view.FjResultJourney;

/**
 * First draw of a journey row's header (1): when the journey's duration text does not fit, it
 * is shortened, and the departure text with it when that one has no formatting.
 */
public class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private final FjResultJourney journey;
    private final StringBuilder directionText;
    private final SpannedString headerText;
    private final boolean headerUnspanned;
    private final int id;

    public PreDrawListener(FjResultJourney journey, StringBuilder directionText, SpannedString headerText, boolean headerUnspanned, int id) {
        this.journey = journey;
        this.directionText = directionText;
        this.headerText = headerText;
        this.headerUnspanned = headerUnspanned;
        this.id = id;
    }

    @Override
    public boolean onPreDraw() {
        final TextView direction = journey.directionText;
        // The layout exists only after the first measure pass; until then the check waits.
        if (direction.getLayout() == null) {
            return true;
        }
        if (!direction.getLayout().getText().toString().equalsIgnoreCase(directionText.toString())) {
            direction.setText(TimeFormat.shortenUnits(directionText.toString()));
            if (headerUnspanned) {
                journey.headerText.setText(TimeFormat.shortenUnits(headerText.toString()));
            }
        }
        direction.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }
}
