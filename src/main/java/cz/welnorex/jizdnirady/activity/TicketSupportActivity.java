package cz.welnorex.jizdnirady.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.AppComponent;

/**
 * The customer support form (a web page) with the customer's name, e-mail and ticket id filled in,
 * the same link that a shared ticket carries (TicketsFragment.shareCurrentTicket). Opened from a
 * ticket's detail and, for an account deletion request, from the account screen.
 */
public class TicketSupportActivity extends WebActivity {

    public static Intent createIntent(Context context, String name, String mail, String ticketId, boolean accountDeletion) {
        Uri.Builder uriBuilder = Uri.parse("https://support.example/IDOS").buildUpon();
        uriBuilder.appendQueryParameter("lang", AppComponent.getInstance().getLanguageCode());
        if (!TextUtils.isEmpty(name)) {
            uriBuilder.appendQueryParameter("name", name);
        }
        if (!TextUtils.isEmpty(mail)) {
            uriBuilder.appendQueryParameter("email", mail);
        }
        if (!TextUtils.isEmpty(ticketId)) {
            uriBuilder.appendQueryParameter("trnkod", ticketId);
        }
        uriBuilder.appendQueryParameter("custom", "403");

        String title = context.getString(accountDeletion ? R.string.ticket_support_account_delete_title : R.string.ticket_support_title);
        return WebActivity.createIntent(context, uriBuilder.build().toString(), title, false, null, "TicketSupport")
                .setClass(context, TicketSupportActivity.class);
    }

    @Override
    public String getScreenName() {
        return "TicketSupport";
    }
}
