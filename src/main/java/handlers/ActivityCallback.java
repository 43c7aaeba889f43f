package handlers;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.LoginActivity;
import cz.welnorex.jizdnirady.common.CustomApplication;

/**
 * Result of a sign-in service's login, one kind per screen: 8 = Facebook on the login screen (a
 * success logs in to the shop, an error is shown, a cancel does nothing).
 */
public class ActivityCallback implements FacebookCallback<LoginResult> {
    private final Object owner;
    private final int kind;

    public ActivityCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onSuccess(LoginResult result) {
        if (kind == 8) {
            ((LoginActivity) owner).onFacebookLogin(result);
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException error) {
        if (kind == 8) {
            LoginActivity activity = (LoginActivity) owner;
            activity.dialogManager.showErrorDialog(activity.getString(R.string.login_ext_failed),
                    CustomApplication.getDialogAccentColor(), CustomApplication.getDialogTextColor(),
                    CustomApplication.getDialogBackgroundColor(), CustomApplication.getDialogButtonColor());
        }
    }
}
