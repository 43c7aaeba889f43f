/*
 * Shows a non-cancelable notice that a refund is done and which email address the confirmation
 * goes to. The arguments carry the mail, whether a new ticket was issued, and the ticket id. build
 * picks one of two texts by isNewTicket and highlights the address. The ok action dismisses and
 * opens MainActivity through its payment result intent for that ticket.
 */
package cz.welnorex.jizdnirady.dialog;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;

import com.bellenor.roboto.RobotoTextView;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.MainActivity;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.common.CustomApplication;
import eu.inmite.android.lib.dialogs.a_2;
import font.TypefaceLoader;

public class RefundTicketFinishDialog extends a_2 {

    /**
     * Captured in build and used by the ok handler to get the context for the intent.
     */
    public CommonApplication appManager;

    public static RefundTicketFinishDialog newInstance(String mail, boolean isNewTicket, String ticketId) {
        Bundle args = new Bundle();
        args.putString("mail", mail);
        args.putBoolean("isNewTicket", isNewTicket);
        args.putString("ticketId", ticketId);

        RefundTicketFinishDialog fragment = new RefundTicketFinishDialog();
        fragment.setArguments(args);
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public a_3 build(a_3 builder, Bundle savedInstanceState) {
        builder.n(R.string.refund_ticket);
        builder.p(CustomApplication.getTitleColor());
        builder.d(CustomApplication.getButtonTextColor());
        builder.e(CustomApplication.getButtonBackground());

        Bundle args = getArguments();
        String mail = args.getString("mail");
        boolean isNewTicket = args.getBoolean("isNewTicket");
        String ticketId = args.getString("ticketId");

        appManager = CommonApplication.getInstance();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View contentView = inflater.inflate(R.layout.refund_ticket_finish_dialog, null, false);

        RobotoTextView refundText1 = contentView.findViewById(R.id.tv_refund_finish1);
        RobotoTextView refundText2 = contentView.findViewById(R.id.tv_refund_finish2);

        // Three ints are read with defaults 0, 4 and 0 for TypefaceLoader, and recycle then
        // releases the TypedArray.
        TypedArray attributes = getActivity().obtainStyledAttributes(getTheme(), R.styleable.RobotoTextView);
        final int fontStyle = attributes.getInt(1, 0);
        final int fontWeight = attributes.getInt(3, 4);
        final int fontVariant = attributes.getInt(2, 0);
        attributes.recycle();

        // Overriding updateDrawState gives the address both the highlight colour and the loaded
        // typeface.
        ForegroundColorSpan emailSpan = new ForegroundColorSpan(getActivity().getResources().getColor(CustomApplication.getHighlightColor())) {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setTypeface(TypefaceLoader.getTypeface(getActivity(), fontStyle, fontWeight, fontVariant));
            }
        };

        // When isNewTicket is true, text2b is chosen; when false, text2a.
        String mailText = isNewTicket ? getString(R.string.refund_ticket_dialog_finish_text2b) : getString(R.string.refund_ticket_dialog_finish_text2a);
        int startEmailIndex = mailText.indexOf("^s^");
        String mailSentText = mailText.replace("^s^", mail);

        SpannableStringBuilder span = new SpannableStringBuilder(mailSentText);
        // A template without "^s^" gives -1, and the text stays unhighlighted.
        if (startEmailIndex >= 0) {
            span.setSpan(emailSpan, startEmailIndex,
                    startEmailIndex + mail.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        refundText1.setText(getString(R.string.refund_ticket_dialog_finish_text1));
        refundText2.setText(span);

        builder.q(contentView);
        // The lambda captures ticketId as read from the arguments in this build.
        builder.k(R.string.passengers_dialog_ok, (View v) -> onOkClicked(ticketId, v));
        return builder;
    }

    private void onOkClicked(String ticketId, View v) {
        dismiss();
        // Passes true and the ticket id, and builds the intent with the context held in
        // appManager.
        startActivity(MainActivity.createPaymentResultIntent(appManager.getContext(), true, ticketId));
    }
}
