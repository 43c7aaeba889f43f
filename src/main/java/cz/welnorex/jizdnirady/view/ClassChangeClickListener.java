/*
 * Opens the vehicle class dialog for a ticket summary trip row. The listener keeps the row's class
 * filter, train info, direction type and class description markup, and on a click hands them to
 * the static showClassDialog, which CdClassChangeClickListener calls as well. The dialog receives
 * everything through its argument bundle.
 */
package cz.welnorex.jizdnirady.view;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import cz.welnorex.jizdnirady.dialog.VehicleClassDialog;
import cz.welnorex.jizdnirady.esws.EswsBasket;

/**
 * "Change" of the vehicle class on a ticket summary trip row: the class dialog opens with the
 * offered classes, the chosen one and the class descriptions.
 */
public class ClassChangeClickListener implements View.OnClickListener {
    private final FjResultJourney.ViewHolderTrip holder;
    private final VehicleClassFilter classes;
    private final EswsBasket.EswsBasketOffersTrainsInfo trainsInfo;
    private final int directionType;
    private final StringBuilder classesHtml;
    private final String action;

    public ClassChangeClickListener(FjResultJourney.ViewHolderTrip holder, VehicleClassFilter classes, EswsBasket.EswsBasketOffersTrainsInfo trainsInfo,
            int directionType, StringBuilder classesHtml, String action) {
        this.holder = holder;
        this.classes = classes;
        this.trainsInfo = trainsInfo;
        this.directionType = directionType;
        this.classesHtml = classesHtml;
        this.action = action;
    }

    /** Opens the class dialog of a ticket summary trip row. */
    public static void showClassDialog(View view, VehicleClassFilter classes, EswsBasket.EswsBasketOffersTrainsInfo trainsInfo, int directionType, StringBuilder classesHtml) {
        // The values go into an argument Bundle rather than into the dialog object, so the
        // fragment framework can hand them back when it recreates the dialog.
        final Bundle args = new Bundle();
        args.putString(FjResultJourney.ARG_SELECTED_CLASS_ID, classes.selectedClassId);
        args.putSerializable(FjResultJourney.ARG_CLASSES, classes.partsClasses);
        args.putInt("connectionTrain", trainsInfo.getConnectionTrain());
        args.putString("vehicleNum", trainsInfo.getVehicleNum());
        args.putInt("ticketSummaryDirectionType", directionType);
        // The dialog gets a String copy of the builder as it is at tap time. Anything appended to
        // the builder later does not reach a dialog that is already open.
        args.putString("offlineHtmlContent", classesHtml.toString());
        final VehicleClassDialog dialog = new VehicleClassDialog();
        dialog.setArguments(args);
        // The view's context must be a FragmentActivity, or this cast throws a ClassCastException.
        // The dialog is shown under DIALOG_TAG on that activity's fragment manager.
        dialog.show(((FragmentActivity) view.getContext()).getSupportFragmentManager(), VehicleClassDialog.DIALOG_TAG);
    }

    @Override
    public void onClick(View view) {
        showClassDialog(view, classes, trainsInfo, directionType, classesHtml);
    }
}
