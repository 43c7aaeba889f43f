package cz.welnorex.jizdnirady.view;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Rounded-rectangle outline over the whole view, so that the elevation shadow follows the rounded
 * card shape.
 */
public class RoundedOutlineProvider extends ViewOutlineProvider {

    private final float cornerRadius;

    public RoundedOutlineProvider(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
    }
}
