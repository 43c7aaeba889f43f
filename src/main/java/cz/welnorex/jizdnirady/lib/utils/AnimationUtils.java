package cz.welnorex.jizdnirady.lib.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Holder of the AnimationUtils nested classes.
 */
public class AnimationUtils {

    /**
     * Switches the target view to a hardware layer while the animation runs
     * and restores its previous layer type when the animation ends.
     */
    public static class LayerEnablingAnimatorListener extends AnimatorListenerAdapter {

    	/**
    	 * The view whose layer type is switched for the animation's duration.
    	 */
    	private final View mTargetView;
    	private int mLayerType;

    	public LayerEnablingAnimatorListener(View targetView) {
    		mTargetView = targetView;
    	}

    	public View getTargetView() {
    		return mTargetView;
    	}

    	@Override
    	public void onAnimationEnd(Animator animation) {
    		super.onAnimationEnd(animation);
    		mTargetView.setLayerType(mLayerType, null);
    	}

    	@Override
    	public void onAnimationStart(Animator animation) {
    		super.onAnimationStart(animation);
    		// Remember the prior layer type so onAnimationEnd restores it rather than forcing none.
    		mLayerType = mTargetView.getLayerType();
    		mTargetView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    	}
    }
}
