/*
 * Table row that shows the starting zone number in a text view bound during inflation, so setText
 * must be called after onFinishInflate.
 */
package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableRow;
import android.widget.TextView;

import cz.welnorex.jizdnirady.R;

public class StartingZoneView extends TableRow {

    public TextView zoneText;

    public StartingZoneView(Context context) {
        super(context);
    }

    public StartingZoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        this.zoneText = findViewById(R.id.tv_starting_zone);
    }

    public void setText(int zone, boolean third) {
        // Only recolours when third is true; otherwise the existing colour stays.
        if (third) {
            zoneText.setTextColor(getResources().getColor(R.color.text_secondary_light));
        }
        // The number is converted to a String because TextView.setText(int) would treat it as a
        // string resource id.
        this.zoneText.setText(String.valueOf(zone));
    }
}
