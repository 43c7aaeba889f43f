/*
 * Shows a non-cancelable confirmation after a payment, telling where the tickets were emailed,
 * with an action to view them. newInstance stores the mail, ticket id and sent flag as arguments;
 * build reads them, clears the session id and renders the email line through updateEmailText.
 * refreshEmailStatus rewrites the same arguments and the line once the view exists. The action
 * hands ticketId to the host, which must implement PaymentSuccessListener.
 */
package cz.welnorex.jizdnirady.dialog;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.common.CustomApplication;
import eu.inmite.android.lib.dialogs.a_2;
import font.TypefaceLoader;

public class PaymentSuccessDialog extends a_2 {

    public interface PaymentSuccessListener {
        void onTicketsRequested(String ticketId);
    }

    public View contentView;
    public TextView emailText;
    /**
     * Kept in a field so the click handler passes the latest id, including one set by
     * refreshEmailStatus.
     */
    public String ticketId;

    public static PaymentSuccessDialog newInstance(String mail, String ticketId, boolean isMailSent) {
        Bundle args = new Bundle();
        args.putString("email", mail);
        args.putString("ticketId", ticketId);
        args.putBoolean("emailSent", isMailSent);

        PaymentSuccessDialog fragment = new PaymentSuccessDialog();
        fragment.setArguments(args);
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public a_3 build(a_3 builder, Bundle savedInstanceState) {
        builder.n(R.string.payment_success);
        builder.p(CustomApplication.getTitleColor());
        builder.d(CustomApplication.getButtonTextColor());
        builder.e(CustomApplication.getButtonBackground());

        Bundle args = getArguments();
        ticketId = args.getString("ticketId");
        String mail = args.getString("email");
        boolean isMailSent = args.getBoolean("emailSent");

        // Runs on every call to build, not only the first.
        CommonApplication.getInstance().setSessionId(null);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        contentView = inflater.inflate(R.layout.payment_success_dialog, null, false);

        emailText = (TextView) contentView.findViewById(R.id.tv_send_to_mail);
        updateEmailText(isMailSent, mail);
        builder.q(contentView);

        builder.k(R.string.payment_show_tickets, (v) -> onShowTicketsClicked(v));

        return builder;
    }

    private void onShowTicketsClicked(View v) {
        // Ignores a click that arrives after the fragment has left its activity.
        if (getActivity() == null)
            return;

        dismiss();
        ((PaymentSuccessListener) getActivity()).onTicketsRequested(ticketId);
    }

    public final void updateEmailText(boolean isMailSent, String mail) {
        if (isMailSent) {

            // Three ints are read with defaults 0, 4 and 0 and handed to TypefaceLoader for the
            // highlighted address. The TypedArray must be recycled once read.
            TypedArray attributes = getActivity().obtainStyledAttributes(getTheme(), R.styleable.RobotoTextView);
            final int fontStyle = attributes.getInt(1, 0);
            final int fontWeight = attributes.getInt(3, 4);
            final int fontVariant = attributes.getInt(2, 0);
            attributes.recycle();

            // Overriding updateDrawState gives the email range both the highlight colour and that
            // typeface.
            ForegroundColorSpan emailSpan = new ForegroundColorSpan(getActivity().getResources().getColor(CustomApplication.getHighlightColor())) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setTypeface(TypefaceLoader.getTypeface(getActivity(), fontStyle, fontWeight, fontVariant));
                }
            };

            String mailText = getString(R.string.payment_send_to_mail);
            int startEmailIndex = mailText.indexOf("^s^");
            String mailSentText;
            if (mail != null) {
                mailSentText = mailText.replace("^s^", mail);
            } else {
                // Null mail yields an empty line and no span.
                mailSentText = "";
            }
            SpannableStringBuilder span = new SpannableStringBuilder(mailSentText);
            // When the template has no "^s^", indexOf returns -1 and no span is applied.
            if (startEmailIndex >= 0 && mail != null) {
                span.setSpan(emailSpan, startEmailIndex,
                        startEmailIndex + (mail != null ? mail.length() : 0),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            emailText.setText(span);
            // LinkMovementMethod lets any link spans in the text react to taps.
            emailText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // When the mail was not sent, the address is ignored and the failure string is shown.
            emailText.setText(R.string.payment_send_to_mail_failed);
        }
    }

    public void refreshEmailStatus(String mail, String ticketId, boolean isMailSent) {
        // Before build or after detaching there is no view to update, so the call is dropped and
        // the arguments keep their old values.
        if (getActivity() == null || !isAdded() || contentView == null) {
            return;
        }
        this.ticketId = ticketId;
        // The arguments are updated too, so a later build shows the same state.
        getArguments().putString("email", mail);
        getArguments().putString("ticketId", ticketId);
        getArguments().putBoolean("emailSent", isMailSent);
        updateEmailText(isMailSent, mail);
    }
}
