/*
 * Shows a dialog, titled from the arguments, offering refresh and storno choices. Each choice
 * dismisses the dialog and then calls onRefresh or onStorno on the host activity through
 * NoPaymentTypesListener. The host activity must implement that interface, or the cast in either
 * listener throws ClassCastException. Because newInstance makes the dialog non-cancelable, these
 * two buttons are the only intended ways to close it.
 */
package cz.welnorex.jizdnirady.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CustomApplication;

import eu.inmite.android.lib.dialogs.a_2;

public class NoPaymentTypesDialog extends a_2
{
    public static final String BUNDLE_TITLE_KEY = NoPaymentTypesDialog.class.getName() + ".BUNDLE_TITLE";

	public static final String INFO_DIALOG_TAG = NoPaymentTypesDialog.class.getName() + ".INFO_DIALOG";

	public static NoPaymentTypesDialog newInstance(String title)
	{
		Bundle b = new Bundle();
		b.putString(BUNDLE_TITLE_KEY, title);
		NoPaymentTypesDialog df = new NoPaymentTypesDialog();
		df.setArguments(b);
		// Cancelling is disabled only in newInstance, so an instance created any other way keeps
		// the default cancel behaviour.
		df.setCancelable(false);
		return df;
	}

	@Override
	public a_2.a_3 build(a_2.a_3 builder, Bundle savedInstanceState)
	{
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_no_payment_types, null);
        builder.o(getArguments().getString(BUNDLE_TITLE_KEY));
        builder.p(CustomApplication.getThemeColor());
        builder.d(CustomApplication.getDialogPrimaryColor());
        builder.e(CustomApplication.getDialogSecondaryColor());
        builder.q(view);
        // The host is notified after dismiss(), through the activity the dialog is attached to at
        // click time.
        builder.k(R.string.payment_no_payment_types_dialog_refresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ((NoPaymentTypesListener) getActivity()).onRefresh();
            }
        });
        builder.h(R.string.payment_no_payment_types_dialog_storno, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ((NoPaymentTypesListener) getActivity()).onStorno();
            }
        });

		return builder;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
	}

    public interface NoPaymentTypesListener
    {
        void onRefresh();
        void onStorno();
    }
}
