package cz.welnorex.jizdnirady.activity;

import android.view.View;
import android.text.style.ClickableSpan;

/**
 * The link to the terms inside an agreement text, one kind per screen: 0 = the registration
 * screen's terms (RegistrationActivity.conditionsUrl), 1 = the payment screen's
 * agreement with the conditions of carriage (TicketPaymentActivity.conditionsUrl).
 */
public class AgreementLinkSpan extends ClickableSpan {
    private final Object owner;
    private final int kind;

    public AgreementLinkSpan(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(View widget) {
        if (kind == 0) {
            RegistrationActivity activity = (RegistrationActivity) owner;
            activity.startActivity(WebActivity.createIntent(activity, RegistrationActivity.conditionsUrl,
                    activity.getString(cz.welnorex.jizdnirady.R.string.agreement_text_link), false, null, "Conditions"));
        } else if (kind == 1) {
            TicketPaymentActivity activity = (TicketPaymentActivity) owner;
            activity.startActivity(WebActivity.createIntent(activity, TicketPaymentActivity.conditionsUrl,
                    activity.getString(cz.welnorex.jizdnirady.R.string.agreement_text_link), false, null, "Conditions"));
        }
    }
}
