package androidx.core.view.inputmethod;

import cz.welnorex.jizdnirady.activity.PlacesActivity;
import cz.welnorex.jizdnirady.activity.PlacesAdapter;

/** A tap on a vehicle of the seat screen's row (new a_2(screen, 23)): its page is shown. */
public class a_2 implements PlacesAdapter.VehicleClickListener {
    private final PlacesActivity activity;

    public a_2(PlacesActivity activity, int kind) {
        // kind numbers the call site; this class serves only one.
        this.activity = activity;
    }

    @Override
    public void onVehicleClick(int position) {
        if (position >= 0) {
            activity.viewPager.setCurrentItem(position);
        }
    }
}
