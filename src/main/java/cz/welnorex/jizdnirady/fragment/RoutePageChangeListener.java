package cz.welnorex.jizdnirady.fragment;

import android.widget.TextView;

import app.util.DimensionUtils;

/**
 * Line-count watcher of the journey form's buttons: when the date/time text (0) or the extended
 * parameters text (1) wraps to more lines, the shorter form of the text is used.
 */
public class RoutePageChangeListener implements DimensionUtils.TextViewLinesListener {
    private final FjParamFragment fragment;
    private final int id;

    public RoutePageChangeListener(FjParamFragment fragment, int id) {
        this.fragment = fragment;
        this.id = id;
    }

    @Override
    public void onLineCountChanged(TextView textView, int lines) {
        if (lines <= 1) {
            return;
        }
        if (id == 0) {
            if (!fragment.dateOnly) {
                fragment.setDateTime(fragment.isDeparture, fragment.dateTime, true);
            }
        } else if (!fragment.useShortExtParamsText) {
            fragment.updateExtParamsState(true);
        }
    }
}
