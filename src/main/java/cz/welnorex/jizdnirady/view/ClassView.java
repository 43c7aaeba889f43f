/*
 * Table row with one text cell, looked up after inflation, which setText fills and can switch to
 * the secondary text color.
 */
package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableRow;
import android.widget.TextView;

import cz.welnorex.jizdnirady.R;

public class ClassView extends TableRow {

    public TextView classView;

    public ClassView(Context context) {
        super(context);
    }

    public ClassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        classView = (TextView) findViewById(R.id.tv_class);
    }

    public void setText(CharSequence cs, boolean secondary) {
        // The color is only ever changed to secondary and never restored, so a row stays secondary
        // after one secondary call.
        if (secondary)
            classView.setTextColor(getResources().getColor(R.color.text_secondary_light));

        classView.setText(cs);
    }
}
