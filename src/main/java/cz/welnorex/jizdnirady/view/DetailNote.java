/*
 * Note row made of an icon, a text and an optional action label, all looked up after inflation.
 * setIcon can give the icon a fixed column width and a 20 dp top margin. setActionButton shows or
 * hides the action label and adjusts the text's bottom padding to match.
 */
package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.welnorex.jizdnirady.R;

/**
 * Single note widget.
 */
public class DetailNote extends LinearLayout {

	public ImageView iconView;
	public TextView textView;
	public TextView actionView;

	public DetailNote(Context context) {
		super(context);
	}

	public ImageView getIcon() {
		return iconView;
	}

	public String getTextValue() {
		return textView.getText().toString();
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		iconView = (ImageView) findViewById(R.id.icon);
		textView = (TextView) findViewById(R.id.text);
		actionView = (TextView) findViewById(R.id.tv_action_btn);
	}

	public DetailNote(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DetailNote(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only a true overCondition replaces the icon's layout params with the column_width_large
	 * width, wrap-content height and a 20 dp top margin. A false value keeps whatever params are
	 * already set, so an earlier margin is not undone.
	 */
	public void setIcon(int iconId, boolean overCondition) {
		if (overCondition) {
			int top_margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
			LayoutParams lp = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.column_width_large), LayoutParams.WRAP_CONTENT);
			lp.setMargins(0,top_margin, 0, 0);
			iconView.setLayoutParams(lp);
		}
		iconView.setImageResource(iconId);
	}

	public void setText(CharSequence text) {
		textView.setText(text);
	}

	/**
	 * A null name hides the action and gives the text the large bottom margin; otherwise the label
	 * is shown with the small margin.
	 */
	public void setActionButton(SpannableString name) {
	    if(name == null) {
            actionView.setVisibility(GONE);
            setTextBottomPadding(getResources().getDimensionPixelSize(R.dimen.margin_vert_large));
        }
        else {
            actionView.setVisibility(VISIBLE);
            actionView.setText(name);
            setTextBottomPadding(getResources().getDimensionPixelSize(R.dimen.margin_vert_small));
        }
    }

    /**
     * Only the bottom padding changes; the other three sides are read back and kept.
     */
    private void setTextBottomPadding(int padding) {
	    textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), textView.getPaddingRight(), padding);
    }
}
