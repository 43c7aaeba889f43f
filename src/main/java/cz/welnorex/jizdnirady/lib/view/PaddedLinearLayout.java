package cz.welnorex.jizdnirady.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout of the screens that size their content to the padded width; the screens measure
 * and pad it themselves.
 */
public class PaddedLinearLayout extends LinearLayout
{
	public PaddedLinearLayout(Context context)
	{
		this(context, null);
	}

	public PaddedLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
