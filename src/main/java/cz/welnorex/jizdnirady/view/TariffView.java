package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cz.welnorex.jizdnirady.R;

/**
 * The fare row of a ticket's table (TicketHistoryPassengerLine): its label and the fare, red when
 * the fare carries a warning or restriction, grey on a refunded ticket.
 */
public class TariffView extends TableRow {

    public TextView valueView;

    public TariffView(Context context) {
        super(context);
    }

    public TariffView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        valueView = findViewById(R.id.tv_tariff);
    }

    public void setText(CharSequence value, boolean warning, boolean refunded) {
        if (refunded) {
            valueView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_secondary_light));
        } else if (warning) {
            valueView.setTextColor(ContextCompat.getColor(getContext(), R.color.red_1));
        }
        valueView.setText(value);
    }
}
