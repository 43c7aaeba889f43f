package cz.welnorex.jizdnirady.fragment;

import android.view.View;

/**
 * Click of the journey form's swap button (0): from and to change places. Any other number does
 * nothing.
 */
public class TrainRoutePagerAdapter implements View.OnClickListener {
    private final FjParamFragment fragment;
    private final int id;

    public TrainRoutePagerAdapter(FjParamFragment fragment, int id) {
        this.fragment = fragment;
        this.id = id;
    }

    @Override
    public void onClick(View view) {
        if (id == 0) {
            fragment.switchDirection();
        }
    }
}
