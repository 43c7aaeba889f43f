/*
 * Builds one scrollable seat grid for each vehicle schema that PlacesActivity holds, and colours
 * each seat as chosen, taken or free. A seat tap changes the activity's shared selectedPlaces and
 * vehiclePosition and then calls notifyDataSetChanged. Because getItemPosition answers
 * POSITION_NONE, the pager then rebuilds every page from the new state. Taps on another vehicle
 * clear the earlier choices first, so choices made here stay within one vehicle.
 */
package cz.welnorex.jizdnirady.activity;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.esws.EswsBasket;

/**
 * One page a vehicle of the seat screen: its seats in their rows and columns. A free seat of the
 * class being bought can be chosen (it replaces the oldest choice when all are chosen; on another
 * vehicle than vehiclePosition, the chosen seats', it starts a new choice there); a taken one (flag
 * 1) cannot.
 */
public class VehiclePagerAdapter extends PagerAdapter {
    private final PlacesActivity activity;
    private final Context context;

    public VehiclePagerAdapter(PlacesActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public int getCount() {
        return activity.vehicleSchemas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager drop and recreate each page on notifyDataSetChanged, which is how seat
        // colours follow a new choice.
        return POSITION_NONE;
    }

    /**
     * Matching on both the seat number and the vehicle number keeps the same seat number on
     * another vehicle from counting as chosen.
     */
    private boolean isSelected(String vehicle, int num) {
        for (EswsBasket.EswsBasketOffersPlacesDescInfo place : activity.selectedPlaces) {
            if (place.getNum() == num && vehicle.equals(place.getVehicleNum())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        EswsBasket.EswsBasketOffersVehicleSchemaInfo vehicle = (EswsBasket.EswsBasketOffersVehicleSchemaInfo) activity.vehicleSchemas.get(position);
        // The grid size is the largest row and column index plus one. Seats at rows 0 to 3 and
        // columns 0 to 4 give a 4 by 5 grid, and cells with no seat stay blank.
        int rows = 0, cols = 0;
        for (EswsBasket.EswsBasketOffersPlacesInfo place : vehicle.getPlaces()) {
            rows = Math.max(rows, place.getRow() + 1);
            cols = Math.max(cols, place.getCol() + 1);
        }
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        // Square cells split the container width across the columns, with a floor of 1 px, and a
        // vehicle with no seats has cols 0, which skips the division.
        int size = cols == 0 ? 0 : Math.max(1, container.getWidth() / cols);
        TextView[][] cells = new TextView[rows][cols];
        for (int r = 0; r < rows; r++) {
            LinearLayout row = new LinearLayout(context);
            for (int c = 0; c < cols; c++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                row.addView(cell, new LinearLayout.LayoutParams(size, size));
                cells[r][c] = cell;
            }
            grid.addView(row);
        }
        for (EswsBasket.EswsBasketOffersPlacesInfo place : vehicle.getPlaces()) {
            TextView cell = cells[place.getRow()][place.getCol()];
            // Bit 1 of the flags marks a taken seat. A chosen seat's colour wins over taken, and
            // taken wins over free.
            boolean taken = (place.getFlags() & 1) != 0;
            boolean selected = isSelected(vehicle.getNum(), place.getNum());
            cell.setText(String.valueOf(place.getNum()));
            cell.setTextColor(ContextCompat.getColor(context, R.color.white));
            cell.setBackgroundColor(ContextCompat.getColor(context, selected ? R.color.place_selected : taken ? R.color.place_taken : R.color.place_free));
            cell.setContentDescription(context.getString(R.string.places_horizontal_list_item).replace("^d^", vehicle.getNum()) + " " + place.getNum());
            // Only free seats that are not yet chosen get a click listener, so a chosen seat
            // cannot be added a second time.
            if (!taken && !selected) {
                cell.setOnClickListener(v -> {
                    // A seat on a different vehicle from the current choice starts over: the
                    // earlier choices are cleared before this one is added.
                    if (activity.vehiclePosition != position) {
                        activity.selectedPlaces.clear();
                    }
                    activity.vehiclePosition = position;
                    activity.selectedPlaces.add(place.convertPlaceToPlaceDesc(vehicle.getNum()));
                    notifyDataSetChanged();
                });
            }
        }
        ScrollView page = new ScrollView(context);
        page.addView(grid);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
