package cz.welnorex.jizdnirady.common;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.base.BaseActivity;

import p5.b_2;
import p5.c_2;
import p5.d_2;
import p5.e;
import p5.f;

/**
 * Requests consent information and shows the consent form to the user
 */
public class ConsentManager {

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    public static volatile ConsentManager instance;

    /**
     * Set by requestConsentInfo. showFormIfAvailable and showConsentForm read it, so they must run
     * only after a request.
     */
    public c_2 consentInformation;
    public b_2 consentForm;

    public static ConsentManager getInstance() {
        if (instance == null) {
            synchronized (ConsentManager.class) {
                if (instance == null) {
                    instance = new ConsentManager();
                }
            }
        }
        return instance;
    }

    /**
     * get error message based on consent form error code
     * @param context Context
     * @param error ConsentForm error
     * @return String message
     */
    public String getErrorMessage(Context context, e error) {
        // Any other code falls back to the generic error message.
        switch(error.a()) {
            // codes 2 and 4 are reported as connection errors
            case 2:
            case 4:
                return context.getString(R.string.err_connection_error_communication);
            default:
                return context.getString(R.string.err_unknown_error);
        }
    }

    /**
     * Request the consent info update
     * @param activity Activity
     * @param show boolean show the user consent form or not
     */
    public void requestConsentInfo(Activity activity, boolean show) {
        d_2 params = new d_2.a_2()
                .a();

        consentInformation = f.a(activity);

        // The result arrives later through callbacks. Success continues in showFormIfAvailable,
        // and failure shows a toast.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> showFormIfAvailable(activity, show),
                error -> showRequestError(activity, error));
    }

    /**
     * Error getting consent info has occurred
     * @param activity Activity
     * @param error ConsentForm error
     */
    public final void showRequestError(Activity activity, e error) {
        ((BaseActivity) activity).createToastFromText(activity, getErrorMessage(activity, error), Toast.LENGTH_LONG).show();
    }

    /**
     * Load the consent form if it is available, otherwise report it when the form was requested
     * @param activity Activity
     * @param show boolean consent form should be shown or not
     */
    public final void showFormIfAvailable(Activity activity, boolean show) {
        if (consentInformation.isConsentFormAvailable()) {
            loadConsentForm(activity, show);
        } else if (show) {
            // The activity must be a BaseActivity; any other Activity type fails this cast.
            BaseActivity baseActivity = (BaseActivity) activity;
            baseActivity.createToastFromText(baseActivity, activity.getString(R.string.cmp_cannot_load_cmp), Toast.LENGTH_LONG).show();
            // Unavailability is recorded only when the user asked for the form explicitly.
            AppComponent.getInstance().getCommonDb().onConsentUnavailable();
        }
    }

    /**
     * Load the actual form
     * @param activity Activity
     * @param show boolean consent form should be shown or not
     */
    public void loadConsentForm(Activity activity, boolean show) {
        // The show flag is passed through unchanged to whichever callback runs.
        f.b(
                activity,
                loadedConsentForm -> showConsentForm(show, activity, loadedConsentForm),
                error -> showLoadError(activity, error)
        );
    }

    /**
     * Error loading consent form has occurred
     * @param activity Activity
     * @param error ConsentForm error
     */
    public final void showLoadError(Activity activity, e error) {
        ((BaseActivity) activity).createToastFromText(activity, getErrorMessage(activity, error), Toast.LENGTH_LONG).show();
    }

    /**
     * Show the consent form to user
     * @param show boolean consent form should be shown or not
     * @param activity Activity
     * @param loadedConsentForm ConsentForm
     */
    public final void showConsentForm(boolean show, Activity activity, b_2 loadedConsentForm) {
        // Kept even when the form is skipped and not shown.
        consentForm = loadedConsentForm;

        if (!show && consentInformation.getConsentStatus() != 2) {
            /*
            The form was not requested explicitly, so it is shown only when
            the consent status is 2 (consent required).
            */
            AppComponent.getInstance().getCommonDb().onConsentSkipped();
        } else {
            // handleFormResult treats a null error as a finished form.
            consentForm.show(activity,
                    error -> handleFormResult(activity, show, error));
        }
    }

    /**
     * Consent form was dismissed; on error load the form again, otherwise mark the consent as done
     * @param activity Activity
     * @param show boolean consent form should be shown or not
     * @param error ConsentForm error
     */
    public final void handleFormResult(Activity activity, boolean show, e error) {
        if (error != null) {
            ((BaseActivity) activity).createToastFromText(activity, getErrorMessage(activity, error), Toast.LENGTH_LONG).show();
            // Each error loads the form again with the same show flag.
            loadConsentForm(activity, show);
        } else {
            // Both markers are set after a successful dismissal. onConsentSkipped is also the only
            // marker set when the form was not needed.
            AppComponent.getInstance().getCommonDb().onConsentSkipped();
            AppComponent.getInstance().getCommonDb().onConsentCompleted();
        }
    }
}
