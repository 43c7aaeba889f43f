package cz.welnorex.jizdnirady.activity;

import androidx.viewpager.widget.ViewPager;

import cz.welnorex.jizdnirady.esws.EswsBasket;

/** The seat screen's pages: the vehicle shown is the current one, also in the row of vehicles. */
public class VehiclePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final PlacesActivity activity;

    public VehiclePageChangeListener(PlacesActivity activity, EswsBasket.EswsGetTrainSchemaInfo schema) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.previousVehicle = activity.vehiclePosition;
        activity.vehiclePosition = position;
        activity.scrollToVehicle(position);
        activity.placesAdapter.notifyDataSetChanged();
    }
}
