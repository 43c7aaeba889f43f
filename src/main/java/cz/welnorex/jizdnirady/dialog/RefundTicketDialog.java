/*
 * Asks the user to confirm a ticket refund and reports the answer to the host activity through
 * RefundTicketListener. Yes reports true; no and cancel both report false. newInstance puts the
 * refund info, the ticket price and a back-price-warning flag into the arguments, and build reads
 * them back. When the refund message is empty, the dialog shows the price, the refund and the
 * difference between them. Otherwise it hides the price block and shows the message.
 */
package cz.welnorex.jizdnirady.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bellenor.roboto.RobotoTextView;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.esws.EswsTicket;

import eu.inmite.android.lib.dialogs.a_2;

import app.util2.TextHelper;

public class RefundTicketDialog extends a_2 {
	/**
	 * Despite its BUNDLE_TITLE suffix, this key holds the refund info Parcelable.
	 */
	public static final String REFUND_INFO_KEY = RefundTicketDialog.class.getName() + ".BUNDLE_TITLE";

    /**
     * Both button handlers dismiss the dialog first and then notify the host, which must implement
     * RefundTicketListener or the cast throws.
     */
    private void onYesClicked(View v) {
        dismiss();
        ((RefundTicketDialog.RefundTicketListener)getActivity()).onRefundConfirmed(true);
    }

    private void onNoClicked(View v) {
        dismiss();
        ((RefundTicketDialog.RefundTicketListener)getActivity()).onRefundConfirmed(false);
    }

    public interface RefundTicketListener {
        void onRefundConfirmed(boolean accept);
    }

    public static RefundTicketDialog newInstance(EswsTicket.EswsRefundTicketInfo refundTicketInfo, int price, boolean displayBackPriceWarning) {
        Bundle b = new Bundle();
        b.putParcelable(REFUND_INFO_KEY, refundTicketInfo);
		// The price and the warning flag use plain string keys, and build must read them back
		// under the same names.
		b.putInt("price", price);
		b.putBoolean("back_price_warning", displayBackPriceWarning);
        RefundTicketDialog df = new RefundTicketDialog();
        df.setArguments(b);
        return df;
    }

    @Override
    public a_2.a_3 build(a_2.a_3 builder, Bundle savedInstanceState) {
        builder.n(R.string.refund_ticket);
        builder.p(CustomApplication.getThemeColor());
        builder.d(CustomApplication.getDialogPrimaryColor());
        builder.e(CustomApplication.getDialogSecondaryColor());
        Bundle args = this.getArguments();
        EswsTicket.EswsRefundTicketInfo refundTicketInfo = args.getParcelable(REFUND_INFO_KEY);
        boolean backPriceWarning = args.getBoolean("back_price_warning");
		int price = args.getInt("price");
        View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.refund_ticket_start_dialog, null, false);
        View tvPriceWarning = (RobotoTextView) view.findViewById(R.id.tv_refund_back_price_warning);
        TextView tvPrice = (RobotoTextView) view.findViewById(R.id.tv_price);
        TextView tvAnnulPrice = (RobotoTextView) view.findViewById(R.id.tv_annul_term);
        TextView tvRefundPrice = (RobotoTextView) view.findViewById(R.id.tv_refund_price);
		RobotoTextView tvRefundMessage = (RobotoTextView) view.findViewById(R.id.tv_refund_message);

		// With null refund info, the layout is shown as inflated: no prices are filled in and the
		// warning keeps its layout visibility.
		if (refundTicketInfo != null) {
			tvPriceWarning.setVisibility(backPriceWarning ? View.VISIBLE : View.GONE);
			if (refundTicketInfo.getRefundMessage().isEmpty()) {
				String priceStr = TextHelper.formatPrice(price, refundTicketInfo.getCurrency(), this.getContext());
				// The annulment amount is the price minus the refund. For example, a price of
				// 25000 with a refund of 20000 gives 5000. All three amounts are formatted in the
				// refund info's currency.
				String annulPriceStr = TextHelper.formatPrice(price - refundTicketInfo.getRefund(), refundTicketInfo.getCurrency(), this.getContext());
				String refundPriceStr = TextHelper.formatPrice(refundTicketInfo.getRefund(), refundTicketInfo.getCurrency(), this.getContext());
				tvPrice.setText(priceStr);
				tvAnnulPrice.setText(annulPriceStr);
				tvRefundPrice.setText(refundPriceStr);
			} else {
				// A non-empty refund message hides the whole price block, so the three price views
				// filled in the other branch are never shown together with the message.
				view.findViewById(R.id.ll_refund_prices).setVisibility(View.GONE);
				tvRefundMessage.setVisibility(View.VISIBLE);
				tvRefundMessage.setText(refundTicketInfo.getRefundMessage());
			}
		}
        builder.q(view);
        builder.k(R.string.yes, v -> onYesClicked(v));
        builder.h(R.string.no, v -> onNoClicked(v));
        return builder;
    }

    /**
     * Cancelling counts as declining: the dialog is dismissed and the host receives false, exactly
     * as with the no button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        dismiss();
        ((RefundTicketDialog.RefundTicketListener)getActivity()).onRefundConfirmed(false);
    }
}
