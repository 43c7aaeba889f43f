/*
 * Flips both train images between normal and mirrored (scaleX 1 and -1) on every reversal of the
 * repeating trains animation; start, end and cancel need no action.
 */
package cz.welnorex.jizdnirady.ids.duk.view;

import android.animation.Animator;

public class ScaleFlipListener implements Animator.AnimatorListener
{
	private final DukTicketDetailView view;

	public ScaleFlipListener(DukTicketDetailView view)
	{
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animator animation)
	{
	}

	@Override
	public void onAnimationEnd(Animator animation)
	{
	}

	@Override
	public void onAnimationCancel(Animator animation)
	{
	}

	@Override
	public void onAnimationRepeat(Animator animation)
	{
		// Only the first image's scale is read; the second is always set to match it.
		if (view.trainsFirst.getScaleX() < 0)
		{
			view.trainsFirst.setScaleX(1);
			view.trainsSecond.setScaleX(1);
		}
		else
		{
			view.trainsFirst.setScaleX(-1);
			view.trainsSecond.setScaleX(-1);
		}
	}
}
