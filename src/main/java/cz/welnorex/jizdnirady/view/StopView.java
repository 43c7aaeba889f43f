/*
 * Table row that shows a stop name under a label saying whether it is the starting or the
 * destination stop. Both text views are bound during inflation, so setText must be called after
 * onFinishInflate.
 */
package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableRow;
import android.widget.TextView;

import cz.welnorex.jizdnirady.R;

public class StopView extends TableRow {

    public TextView labelText;

    public TextView stopText;

    public StopView(Context context) {
        super(context);
    }

    public StopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        this.labelText = findViewById(R.id.tv_stop_label);
        this.stopText = findViewById(R.id.tv_stop);
    }

    public void setText(boolean starting, String stop, boolean third) {
        // The label comes from one of two string resources, chosen by the starting flag.
        this.labelText.setText(starting ? R.string.tickets_history_starting_stop : R.string.tickets_history_destination_stop);
        // third recolours only the stop name, not the label. A false value leaves the colour as it
        // is.
        if (third) {
            stopText.setTextColor(getResources().getColor(R.color.text_secondary_light));
        }
        this.stopText.setText(stop);
    }
}
