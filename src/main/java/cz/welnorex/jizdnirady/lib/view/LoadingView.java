/*
 * Builds its two children in code, the spinner first and then the text, side by side and centred.
 * Callers hide the spinner to show only a message.
 */
package cz.welnorex.jizdnirady.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Row of a paged list that says it is loading: a small progress spinner and a text.
 */
public class LoadingView extends LinearLayout
{
	public final ProgressBar progressBar;
	public final TextView textView;

	public LoadingView(Context context)
	{
		this(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		textView = new TextView(context);
		// 8 dp in pixels, truncated by the cast: at density 2.0 this is 16 px, and at 0.75 it is 6
		// px.
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		textView.setPadding(pad, pad, pad, pad);
		addView(progressBar);
		addView(textView);
	}

	public void setProgresBarVisible(boolean visible)
	{
		// GONE rather than INVISIBLE, so the text takes the freed space and the row stays centred.
		progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setText(CharSequence text)
	{
		textView.setText(text);
	}

	public TextView getTextView()
	{
		return textView;
	}
}
