/*
 * Binds each vehicle to a button labelled with its number, widened to the activity's
 * vehicleItemWidth and marked active when its position equals the activity's previousVehicle. A
 * tap only reports the position to the listener.
 */
package cz.welnorex.jizdnirady.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bellenor.roboto.RobotoButton;

import java.util.ArrayList;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.esws.EswsBasket;

/** The seat screen's row of vehicles: one button a vehicle, the shown one marked; a tap shows it. */
public class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.Holder> {
    public interface VehicleClickListener {
        void onVehicleClick(int position);
    }

    private final PlacesActivity activity;
    private final VehicleClickListener listener;
    /**
     * Each item must be an EswsBasketOffersVehicleSchemaInfo, or the cast in onBindViewHolder
     * fails.
     */
    public ArrayList items;

    public PlacesAdapter(PlacesActivity activity, ArrayList items, VehicleClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final RobotoButton button;

        Holder(View view) {
            super(view);
            button = (RobotoButton) view.findViewById(R.id.btn_vehicle_number);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.places_horizontal_recycleview_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        EswsBasket.EswsBasketOffersVehicleSchemaInfo vehicle = (EswsBasket.EswsBasketOffersVehicleSchemaInfo) items.get(position);
        // The resource text's "^d^" is replaced by the vehicle number.
        holder.button.setText(activity.getString(R.string.places_horizontal_list_item).replace("^d^", vehicle.getNum()));
        // A width of 0 or less keeps the layout's own width.
        if (activity.vehicleItemWidth > 0) {
            holder.button.setWidth(activity.vehicleItemWidth);
        }
        // Set on every bind because holders are reused; otherwise a recycled button could keep an
        // old mark.
        holder.button.setBackgroundResource(position == activity.previousVehicle ? R.drawable.btn_flat_active_round_corners : R.drawable.btn_flat_inactive_round_corners);
        // The position is read at tap time so it follows items that have moved since binding.
        holder.button.setOnClickListener(v -> listener.onVehicleClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
