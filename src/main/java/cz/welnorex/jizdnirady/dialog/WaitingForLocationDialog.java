/*
 * Shows a non-cancelable dialog while a connection search waits for a location fix. newInstance
 * packs the search parameters, an optional parameter set to save and a validity flag into the
 * arguments. build reads them back, enables the skip view only when the flag is true, and wires up
 * the back and skip views. Skip closes the dialog and hands the stored parameters to the host
 * activity. The text and skip views are kept in fields so the host can update them after the
 * dialog is built.
 */
package cz.welnorex.jizdnirady.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bellenor.roboto.RobotoTextView;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.db.FjParamsDb;

import eu.inmite.android.lib.dialogs.a_2;

public class WaitingForLocationDialog extends a_2 {

    public static WaitingForLocationDialog newInstance(CrwsConnections.CrwsSearchConnectionsParam paramCon, FjParamsDb.FjParam optFjParamToSave, boolean isValid) {

        Bundle args = new Bundle();
        args.putParcelable("paramCon", paramCon);
        args.putParcelable("optFjParamToSave", optFjParamToSave);
        args.putBoolean("isValid", isValid);
        WaitingForLocationDialog fragment = new WaitingForLocationDialog();
        fragment.setArguments(args);
        // The dialog can only be left through its back or skip views, not the system back key or
        // outside taps.
        fragment.setCancelable(false);
        return fragment;
    }

    /**
     * Implemented by the host activity, which receives the same parameter objects read back from
     * the arguments.
     */
    public interface OnLocationSkipListener {
        void onLocationSkipped(CrwsConnections.CrwsSearchConnectionsParam paramCon, FjParamsDb.FjParam optFjParamToSave);
    }

    /**
     * These fields are assigned in build, so the getters below return null until it has run.
     */
    private RobotoTextView backButton;
    private RobotoTextView skipButton;
    private RobotoTextView waitingText;

    @Override
    public a_3 build(a_3 builder, Bundle savedInstanceState) {
        Bundle args = getArguments();
        CrwsConnections.CrwsSearchConnectionsParam paramCon = args.getParcelable("paramCon");
        FjParamsDb.FjParam optFjParamToSave = args.getParcelable("optFjParamToSave");
        boolean isValid = args.getBoolean("isValid");

        builder.p(CustomApplication.getTitleColorRes());
        builder.d(CustomApplication.getDialogColorRes());
        builder.e(CustomApplication.getButtonColorRes());

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.waiting_for_location_dialog, null, false);

        backButton = view.findViewById(R.id.tv_waiting_for_location_back);
        skipButton = view.findViewById(R.id.tv_waiting_for_location_skip);
        waitingText = view.findViewById(R.id.tv_waiting_for_location);

        // When isValid is false, the skip view and waiting text keep the state the layout gives
        // them.
        if(isValid) {
            skipButton.setEnabled(true);
            skipButton.setTextColor(ContextCompat.getColor(getActivity(), CustomApplication.getButtonColorRes()));
            waitingText.setText(getResources().getString(R.string.waiting_for_location));
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only closes the dialog. Allowing state loss lets the dismissal go through
                // even after the activity state has been saved.
                dismissAllowingStateLoss();
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first and the listener is called after. The host
                // activity must implement OnLocationSkipListener, or the cast throws
                // ClassCastException.
                dismiss();
                ((OnLocationSkipListener)getActivity()).onLocationSkipped(paramCon, optFjParamToSave);
            }
        });

        builder.q(view);

        return builder;
    }

    public RobotoTextView getWaitingText() {
        return waitingText;
    }

    public RobotoTextView getSkipButton() {
        return skipButton;
    }
}
