/*
 * A table row that shows a ticket's zones in one text view, either as comma-separated numbers or
 * as an all-zones string when the list contains 999. onFinishInflate must run first so the text
 * view is found.
 */
package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableRow;
import android.widget.TextView;

import cz.welnorex.jizdnirady.R;

import java.util.Iterator;

import collect.ImmutableList;

public class ZonesView extends TableRow {

    public TextView zonesText;

    public ZonesView(Context context) {
        super(context);
    }

    public ZonesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onFinishInflate () {
        super.onFinishInflate ();
        zonesText = (TextView)findViewById(R.id.tv_zones);
    }

    /**
     * A null list leaves the text unchanged; clearColor only switches the text to the secondary
     * color, and false keeps whatever color is already set.
     */
    public void setText(ImmutableList zones, boolean clearColor) {
        if (zones == null)
            return;

        // 999 marks all zones
        if (zones.contains(999)) {
            if (clearColor)
                zonesText.setTextColor(getResources().getColor(R.color.text_secondary_light));
            zonesText.setText(getResources().getString(R.string.tickets_idsok_all_zones));
            return;
        }

        StringBuilder zonesStringBuilder = new StringBuilder();
        // Each item is cast to Integer; zones 1, 2 and 5 give "1, 2, 5", and an empty list gives
        // an empty text.
        Iterator iterator = zones.itemIterator();
        while (iterator.hasNext()) {
            int zone = (Integer) iterator.next();
            if (zonesStringBuilder.length() > 0) {
                zonesStringBuilder.append(", ");
            }
            zonesStringBuilder.append(zone);
        }
        if (clearColor)
            zonesText.setTextColor(getResources().getColor(R.color.text_secondary_light));
        zonesText.setText(zonesStringBuilder.toString());
    }

}
