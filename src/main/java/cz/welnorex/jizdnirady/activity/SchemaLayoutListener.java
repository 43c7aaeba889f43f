package cz.welnorex.jizdnirady.activity;

import android.view.ViewTreeObserver;

/**
 * Shows the seat screen's schema once its grid has a width (the first layout): 0 after recreation
 * at the restored vehicle, 1 on a fresh start at the vehicle of the first chosen seat.
 */
public class SchemaLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final PlacesActivity activity;
    private final int kind;

    public SchemaLayoutListener(PlacesActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onGlobalLayout() {
        if (activity.gridLayout.getWidth() == 0) {
            return;
        }
        activity.gridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        activity.showTrainSchema(activity.trainSchema);
        if (kind == 0) {
            activity.viewPager.setCurrentItem(activity.previousVehicle);
            activity.scrollToVehicle(activity.previousVehicle);
        } else {
            activity.viewPager.setOffscreenPageLimit(Math.max(1, activity.trainSchema.getVehicleSchema().size()));
            activity.viewPager.setCurrentItem(activity.vehiclePosition);
        }
    }
}
