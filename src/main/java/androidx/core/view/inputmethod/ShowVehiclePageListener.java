package androidx.core.view.inputmethod;

import cz.welnorex.jizdnirady.activity.PlacesActivity;
import cz.welnorex.jizdnirady.activity.PlacesAdapter;

/** A tap on a vehicle of the seat screen's row (new ShowVehiclePageListener(screen, 23)): its page is shown. */
public class ShowVehiclePageListener implements PlacesAdapter.VehicleClickListener {
    private final PlacesActivity activity;

    public ShowVehiclePageListener(PlacesActivity activity, int kind) {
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
