package cz.welnorex.jizdnirady.activity;

import androidx.viewpager.widget.ViewPager;

import cz.welnorex.jizdnirady.esws.EswsBasket;

/**
 * The seat screen's pages: the vehicle shown (previousVehicle) is marked in the row of vehicles; the
 * chosen seats' vehicle (vehiclePosition, which "use" sends) stays.
 */
public class VehiclePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final PlacesActivity activity;

    public VehiclePageChangeListener(PlacesActivity activity, EswsBasket.EswsGetTrainSchemaInfo schema) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.previousVehicle = position;
        activity.scrollToVehicle(position);
        activity.placesAdapter.notifyDataSetChanged();
    }
}
