package cz.welnorex.jizdnirady.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.db.CommonDb;

/**
 * The rows of the support screen: 0 the ticket support form with the signed-in customer's name and
 * e-mail, 1 an e-mail to the support, 2 the app's page in the store.
 */
public class ActivityLinkListener implements View.OnClickListener {

    public final SupportActivity activity;
    public final int id;

    public ActivityLinkListener(SupportActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        CommonApplication app = CommonApplication.getInstance();
        switch (id) {
            case 0: {
                CommonDb.UserProfile profile = app.getCommonDb().getProfile();
                activity.startActivity(TicketSupportActivity.createIntent(activity, profile != null ? profile.getName() + " " + profile.getSurname() : "",
                        profile != null ? profile.getEmailOrDefault(activity) : "", "", false));
                break;
            }
            case 1: {
                // The install id lets the support find the device's records.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                        .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " " + app.getCommonDb().getInstallId());
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    activity.openExternalUrl("mailto:");
                }
                break;
            }
            default:
                activity.openExternalUrl("market://details?id=" + activity.getPackageName());
                break;
        }
    }
}
