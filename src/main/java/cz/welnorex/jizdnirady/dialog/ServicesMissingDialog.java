/*
 * Shows a non-cancelable dialog saying Google Play services are missing or outdated, chosen by the
 * boolean in the arguments. true selects the missing texts and false the outdated ones. One action
 * calls onInstallOrUpdateClicked and the other calls onContinueClicked with that same flag. Both
 * call a host activity that must implement ServicesMissingListener, and each then dismisses with
 * state loss allowed.
 */
package cz.welnorex.jizdnirady.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CustomApplication;
import eu.inmite.android.lib.dialogs.a_2;

public class ServicesMissingDialog extends a_2 {

    public interface ServicesMissingListener {
        void onInstallOrUpdateClicked();
        void onContinueClicked(boolean forcedFinish);
    }

    public static ServicesMissingDialog newInstance(boolean flag) {
        Bundle args = new Bundle();
        args.putBoolean("servicesMissing", flag);

        ServicesMissingDialog fragment = new ServicesMissingDialog();
        fragment.setArguments(args);
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public a_3 build(a_3 builder, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // True means services are missing. The value is forwarded unchanged to onContinueClicked,
        // so the host can tell which case it came from.
        final boolean forceFinish = args.getBoolean("servicesMissing");

        builder.n(forceFinish ? R.string.missing_services_dialog_missing_text : R.string.missing_services_dialog_old_text);
        builder.p(CustomApplication.getTitleColor());
        builder.d(CustomApplication.getButtonTextColor());
        builder.e(CustomApplication.getButtonBackground());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View contentView = inflater.inflate(R.layout.missing_google_play_services_dialog, null);
        builder.q(contentView);

        builder.h(forceFinish ? R.string.missing_services_dialog_missing_install : R.string.missing_services_dialog_old_update, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ServicesMissingListener) getActivity()).onInstallOrUpdateClicked();
                // The callback runs before dismissing, and dismissAllowingStateLoss avoids failing
                // if the activity has already saved its state.
                dismissAllowingStateLoss();
            }
        });

        builder.k(forceFinish ? R.string.missing_services_dialog_missing_finish : R.string.missing_services_dialog_old_continue, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ServicesMissingListener) getActivity()).onContinueClicked(forceFinish);
                // Like the other action, this notifies the host first and then dismisses without
                // requiring unsaved state.
                dismissAllowingStateLoss();
            }
        });

        return builder;
    }
}
