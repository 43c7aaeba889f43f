/*
 * Row of the delay history list. It shows a day label and the departure and arrival delays in
 * minutes, each colored by CustomHtml.delayColorValue for the current light or dark theme. The
 * child views are looked up in onFinishInflate, so setItem must run after inflation.
 */
package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.style.CustomHtml;

import time.DateTime;

import app.util2.TimeFormat;

public class DelayHistoryItem extends LinearLayout {
    public TextView dateView;
    public TextView depDelayView;
    public TextView arrDelayView;

    public DelayHistoryItem(Context context) {
        super(context);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        dateView = (TextView) findViewById(R.id.tv_date);
        depDelayView = (TextView) findViewById(R.id.tv_dep_delay);
        arrDelayView = (TextView) findViewById(R.id.tv_arr_delay);
    }

    public DelayHistoryItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DelayHistoryItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setItem(DateTime date, int depDel, int arrDel) {
        dateView.setText(TimeFormat.formatDayLabel(getContext(), date, false, false, false));
        // A negative delay means no value and is shown as a single space. A delay of 5 gives the
        // delay_history_minutes string formatted with 5, while -1 gives " ".
        depDelayView.setText(depDel < 0 ? " " : getContext().getString(R.string.delay_history_minutes,  depDel));
        // The color is computed even for a negative delay, from the same raw value as the text.
        depDelayView.setTextColor(CustomHtml.delayColorValue(getContext(), depDel, null, true, CommonApplication.getInstance().isDarkTheme()));
        arrDelayView.setText(arrDel < 0 ? " " : getContext().getString(R.string.delay_history_minutes,  arrDel));
        arrDelayView.setTextColor(CustomHtml.delayColorValue(getContext(), arrDel, null, true, CommonApplication.getInstance().isDarkTheme()));
    }
}
