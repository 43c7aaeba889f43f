/*
 * Click handler for the reservation change button on a ticket summary trip row. On click it packs
 * the train's reservation type and reservations info, the part index, the train info itself and
 * the direction type into a Bundle. It then shows a new ReservationTypeDialog with that Bundle as
 * its arguments.
 */
package cz.welnorex.jizdnirady.view;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import cz.welnorex.jizdnirady.dialog.ReservationTypeDialog;
import cz.welnorex.jizdnirady.esws.EswsBasket;

/**
 * "Change" of the reservation on a ticket summary trip row: the reservation type dialog opens
 * for the train's ticket part.
 */
public class ReservationChangeClickListener implements View.OnClickListener {
    private final FjResultJourney.ViewHolderTrip holder;
    private final EswsBasket.EswsBasketOffersTrainsInfo trainsInfo;
    private final int partIndex;
    private final int directionType;
    private final String action;

    public ReservationChangeClickListener(FjResultJourney.ViewHolderTrip holder, EswsBasket.EswsBasketOffersTrainsInfo trainsInfo, int partIndex,
            int directionType, String action) {
        this.holder = holder;
        this.trainsInfo = trainsInfo;
        this.partIndex = partIndex;
        this.directionType = directionType;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // The values travel as fragment arguments, so the dialog gets them back when the fragment
        // manager recreates it.
        final Bundle args = new Bundle();
        args.putInt(FjResultJourney.RESERVATION_TYPE_KEY, trainsInfo.getReservationType());
        args.putParcelable(FjResultJourney.RESERVATIONS_INFO_KEY, trainsInfo.getReservationsInfo());
        args.putInt("partIndex", partIndex);
        args.putParcelable("trainsInfo", trainsInfo);
        args.putInt("ticketSummaryDirectionType", directionType);
        final ReservationTypeDialog dialog = new ReservationTypeDialog();
        dialog.setArguments(args);
        // The cast requires the view's context to be a FragmentActivity; any other context makes
        // this click throw ClassCastException.
        dialog.show(((FragmentActivity) view.getContext()).getSupportFragmentManager(), ReservationTypeDialog.RESERVATION_TYPE_DIALOG_TAG);
    }
}
