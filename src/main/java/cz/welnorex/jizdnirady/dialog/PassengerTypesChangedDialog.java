/*
 * Shows the passenger_types_change_dialog layout with a single button. The button closes the
 * dialog and opens PassengersActivity with the passengers from the stored email record, or with an
 * empty list when there is no record. newInstance sets no arguments and leaves the dialog
 * cancelable, so cancelling simply closes it with no follow-up.
 */
package cz.welnorex.jizdnirady.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.PassengersActivity;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.common.CustomApplication;

import eu.inmite.android.lib.dialogs.a_2;

import java.util.ArrayList;

public class PassengerTypesChangedDialog extends a_2 {
    public static cz.welnorex.jizdnirady.dialog.PassengerTypesChangedDialog newInstance() {
        cz.welnorex.jizdnirady.dialog.PassengerTypesChangedDialog fragment = new cz.welnorex.jizdnirady.dialog.PassengerTypesChangedDialog();
        return fragment;
    }

    @Override
    public a_3 build(a_3 builder, Bundle savedInstanceState) {
        builder.n(R.string.alert);
        builder.p(CustomApplication.getDialogTitleStyle());
        builder.d(CustomApplication.getDialogButtonStyle());
        builder.e(CustomApplication.getDialogBackgroundStyle());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogContentView = inflater.inflate(R.layout.passenger_types_change_dialog, null, false);
        builder.q(dialogContentView);
        builder.k(R.string.passengers_types_or_reductions_changed_check, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss lets the dismissal go through even after the host's
                // state has been saved. The activity is started right after it.
                PassengerTypesChangedDialog.this.dismissAllowingStateLoss();
                PassengerTypesChangedDialog.this.openPassengersActivity();
            }
        });
        return builder;
    }

    public void openPassengersActivity() {
        // getEmail is checked for null before getPassengers is read from it, and a missing record
        // gives an empty ArrayList instead.
        this.startActivity(PassengersActivity.createNotForTicketIntent(this.getContext(), CommonApplication.getInstance().getCommonDb().getEmail() != null ? CommonApplication.getInstance().getCommonDb().getEmail().getPassengers() : new ArrayList<>()));
    }
}
