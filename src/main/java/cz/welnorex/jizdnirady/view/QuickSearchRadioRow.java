/*
 * Fills a LinearLayout with a radio button followed by one icon for each character of a code
 * string. setParam does all the building, and each call appends more views. When the radio button
 * becomes checked, it triggers a click on the row itself, so listeners set on the row react to
 * selection.
 */
package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bellenor.roboto.RobotoRadioButton;

import cz.welnorex.jizdnirady.R;

public class QuickSearchRadioRow extends LinearLayout {

    /**
     * Empty listener attached to the radio button; replacing this field only affects buttons
     * created by later setParam calls.
     */
    public View.OnClickListener buttonClickListener = new OnClickListener() {
        public void onClick(View view) {
        }
    };

    public QuickSearchRadioRow(Context context) {
        super(context);
    }

    public QuickSearchRadioRow(Context context, AttributeSet attributeSet) {
    	super(context, attributeSet);
    }

    public void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setParam(String params, int idBtn) {
        setGravity(Gravity.CENTER_VERTICAL);

        // 12 dp converted to pixels for the display density; for example, 36 px at density 3.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

        RobotoRadioButton radioButton = new RobotoRadioButton(getContext());
        radioButton.setId(idBtn);
        // No left padding, and 12 dp on the top, right and bottom.
        radioButton.setPadding(0, padding, padding, padding);
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton radioButton, boolean z) {
                // Only the change to checked triggers the row click; unchecking does nothing.
                if (z) {
                    QuickSearchRadioRow.this.performClick();
                }
            }
        });
        addView(radioButton);

        radioButton.setOnClickListener(this.buttonClickListener);

        for (int i = 0; i < params.length ();++i) {
            char c = params.charAt(i);
            ImageView picture = new ImageView(getContext());

            // Characters other than these four still add an ImageView, but it has no image.
            if (c == 's') {
                picture.setImageResource(R.drawable.ic_quick_search_favorite_fg);
            } else if (c == 'o') {
            	picture.setImageResource(R.drawable.ic_quick_departures_favorite_fg);
            } else if (c == 'h') {
            	picture.setImageResource(R.drawable.ic_quick_search_history_fg);
            } else if (c == 'j') {
            	picture.setImageResource(R.drawable.ic_quick_ticket_fg);
            }

            picture.setAdjustViewBounds(true);
            picture.setScaleType(ImageView.ScaleType.FIT_CENTER);

            addView(picture);
        }
    }
}
