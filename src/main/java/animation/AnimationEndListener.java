/*
 * Ends the swap animation of FjParamFragment, and acts only for id 9. The buttons lose their
 * vertical offset, the from and to names trade places along with their suggestion flags, and the
 * animator reference is dropped.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import cz.welnorex.jizdnirady.fragment.FjParamFragment;

/**
 * End of the journey form's swap animation (9): from and to change places and the buttons go
 * back to their own positions.
 */
public class AnimationEndListener extends AnimatorListenerAdapter {
    private final FjParamFragment fragment;
    private final int id;

    public AnimationEndListener(FjParamFragment fragment, int id) {
        this.fragment = fragment;
        this.id = id;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (id != 9) {
            return;
        }
        final FjParamFragment f = fragment;
        f.fromButton.setTranslationY(0);
        f.toButton.setTranslationY(0);
        // from and its flag are saved first, since setFromName overwrites fromName before
        // setToName needs the old value.
        final CrwsPlaces.CrwsObjectName from = f.fromName;
        final boolean fromIsSuggestion = f.fromIsSuggestion;
        f.setFromName(f.toIsSuggestion, f.toName, false);
        f.setToName(fromIsSuggestion, from);
        // Cleared only when it is still this animator, so an animator started since is not
        // forgotten.
        if (f.switchAnimator == animation) {
            f.switchAnimator = null;
        }
    }
}
