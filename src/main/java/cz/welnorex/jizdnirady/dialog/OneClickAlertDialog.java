/*
 * Builds an informational dialog from the one_click_alert_dialog layout with a fixed title, an OK
 * button that only dismisses it, and a help button that opens HelpActivity at the "jizdenky"
 * topic. It reads no arguments; newInstance attaches an empty bundle.
 */
package cz.welnorex.jizdnirady.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.HelpActivity;
import cz.welnorex.jizdnirady.common.CustomApplication;

import eu.inmite.android.lib.dialogs.a_2;

public class OneClickAlertDialog extends a_2 {
    public static final String INFO_DIALOG_TAG = OneClickAlertDialog.class.getName() + ".INFO_DIALOG";


    public static OneClickAlertDialog newInstance() {
        Bundle b = new Bundle();
        OneClickAlertDialog df = new OneClickAlertDialog();
        df.setArguments(b);
        return df;
    }

    @Override
    public a_2.a_3 build(a_2.a_3 builder, Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.one_click_alert_dialog, null);
        builder.o(getString(R.string.payment_one_click_dialog_title));
        builder.p(CustomApplication.getThemeColor());
        builder.d(CustomApplication.getDialogPrimaryColor());
        builder.e(CustomApplication.getDialogSecondaryColor());
        builder.q(view);
        builder.f(true);
        // The help listener starts HelpActivity without dismissing the dialog, so the alert is
        // still showing when the user comes back.
        builder.j(R.string.payment_one_click_dialog_help, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelp();
            }
        });
        builder.k(R.string.passengers_dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return builder;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * The topic string "jizdenky" is passed to HelpActivity.createIntent, which chooses the help
     * content to open.
     */
    public void openHelp() {
        startActivity(HelpActivity.createIntent(getActivity(), "jizdenky"));
    }

}
