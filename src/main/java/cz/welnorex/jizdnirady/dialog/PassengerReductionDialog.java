/*
 * Lets the user choose which reductions apply to a passenger. build reads the passenger from the
 * arguments under PASSENGER_KEY and walks every reduction from the ticket types in the common
 * database. It adds one checkbox for each reduction whose id is among the passenger type's allowed
 * ids, and checks it when the passenger already has that reduction. shownReductions and checkBoxes
 * grow together, so index i in one matches index i in the other. The OK handler relies on that
 * pairing to collect the checked reductions and pass them to the listener set through setListener.
 */
package cz.welnorex.jizdnirady.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.db.CommonDb;

import eu.inmite.android.lib.dialogs.a_2;

import java.util.ArrayList;
import java.util.Iterator;

import collect.ImmutableList;

public class PassengerReductionDialog extends a_2 {
    public static final String REDUCTION_DIALOG_KEY = PassengerReductionDialog.class.getName() + ".REDUCTION_DIALOG";
    public static final String PASSENGER_KEY = PassengerReductionDialog.class.getName() + ".BUNDLE_PASSENGER";
    public CommonApplication appSession;
    public ViewGroup checkBoxContainer;
    public CommonDb.Passenger passenger;
    /**
     * Holds the reductions that received a checkbox, in the order they were added, parallel to
     * checkBoxes.
     */
    public ArrayList shownReductions;
    /**
     * Only addCheckBox appends to this list, once per shown reduction.
     */
    public ArrayList checkBoxes;
    /**
     * Must be set through setListener before OK is pressed, because the OK handler calls it
     * without a null check.
     */
    public PassengerReductionDialog.ReductionsListener listener;

    @Override
    public a_3 build(a_3 builder, Bundle savedInstanceState) {
        builder.n(R.string.passengers_reductions_dialog_title);
        builder.p(CustomApplication.getDialogTitleStyle());
        builder.d(CustomApplication.getDialogButtonStyle());
        builder.e(CustomApplication.getDialogBackgroundStyle());

        this.appSession = CommonApplication.getInstance();
        this.appSession.getEngineHolder().trackScreen(this.getActivity(), "CardsAndPasses");
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.passenger_reduction_dialog, null);
        this.checkBoxContainer = (ViewGroup) view.findViewById(R.id.root_checkboxes);

        // The passenger must be in the arguments under PASSENGER_KEY, because getReductions is
        // called on it right away.
        this.passenger = (CommonDb.Passenger) this.getArguments().get(PASSENGER_KEY);

        ImmutableList reductions = this.passenger.getReductions();
        this.shownReductions = new ArrayList();
        ImmutableList allReductions = this.appSession.getCommonDb().getTicketTypes().getReductions();

        this.checkBoxes = new ArrayList();

        int i;
        // The outer loop follows the order of allReductions, so checkboxes appear in database
        // order however the type orders its ids. Example: all reductions are A(1), B(2), C(3), the
        // type allows ids 3 and 1, and the passenger has C. The result is a box for A, unchecked,
        // followed by a box for C, checked.
        for (i = 0; i < allReductions.size(); i++) {
            CommonDb.PassengerReduction reduction = (CommonDb.PassengerReduction) allReductions.get(i);
            Iterator reductionIdIterator = this.passenger.getType().getReductionIds().itemIterator();

            // Only reductions allowed for the passenger's type are offered
            while (reductionIdIterator.hasNext()) {
                Integer reductionId = (Integer) reductionIdIterator.next();
                // If the type lists the same id twice, the reduction gets a checkbox and a
                // shownReductions entry for each occurrence.
                if (reductionId == reduction.getId()) {
                    boolean activeItem = false;
                    Iterator activeIterator = reductions.itemIterator();

                    // The scan runs over the whole active list, but activeItem can only change to
                    // true, so a duplicate match changes nothing.
                    while (activeIterator.hasNext()) {
                        CommonDb.PassengerReduction activeReduction = (CommonDb.PassengerReduction) activeIterator.next();
                        if (activeReduction.getId() == reduction.getId()) {
                            activeItem = true;
                        }
                    }

                    // Adding the checkbox and the reduction in the same step keeps the two lists
                    // aligned.
                    this.addCheckBox(this.checkBoxContainer, inflater, reduction, activeItem);
                    this.shownReductions.add(reduction);
                }
            }
        }

        builder.q(view);
        builder.k(R.string.passengers_dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImmutableList.ZoneListBuilder result = new ImmutableList.ZoneListBuilder();
                int i = 0;

                // i advances with the iterator, so checkBoxes.get(i) is the box created for this
                // reduction. Example: shown reductions A and C with boxes unchecked and checked
                // give a result holding only C.
                for (Iterator reductionIterator = PassengerReductionDialog.this.shownReductions.iterator(); reductionIterator.hasNext(); ++i) {
                    CommonDb.PassengerReduction checkBoxContainerItem = (CommonDb.PassengerReduction) reductionIterator.next();
                    if (((CheckBox) PassengerReductionDialog.this.checkBoxes.get(i)).isChecked()) {
                        result.add(checkBoxContainerItem);
                    }
                }

                // The listener receives the list before the dialog is dismissed. If no box is
                // checked, the list it receives is empty.
                PassengerReductionDialog.this.listener.onReductionsSelected(result.build());
                PassengerReductionDialog.this.dismiss();
            }
        });
        builder.h(R.string.passengers_dialog_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without calling the listener, so the passenger's
                // reductions are not reported as changed.
                PassengerReductionDialog.this.dismiss();
            }
        });
        return builder;
    }

    public final void addCheckBox(ViewGroup root, LayoutInflater inflater, CommonDb.PassengerReduction reduction, boolean isChecked) {
        // Inflating with root but attachToRoot false gives the checkbox the container's layout
        // params. It is then added by hand so it can also be recorded in checkBoxes.
        CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.settings_checkbox, root, false);
        checkBox.setText(reduction.getDescription());
        checkBox.setChecked(isChecked);
        root.addView(checkBox);
        this.checkBoxes.add(checkBox);
    }

    public void setListener(PassengerReductionDialog.ReductionsListener listener) {
        this.listener = listener;
    }

    public interface ReductionsListener {
        void onReductionsSelected(ImmutableList reductions);
    }
}
