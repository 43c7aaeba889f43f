/*
 * Runs the sign-in screen, which offers three ways to log in: e-mail and password, Facebook, and
 * Google. Each way starts one named background task through the task fragment, and the task is
 * chosen by whether the app state holds a basket. While a task runs, the progress spinner shows
 * and the window ignores touches; onTaskCompleted clears that lock, stores the customer data in
 * the shared settings and opens a merge dialog that cannot be cancelled. Answering that dialog
 * reaches onDialogDismissed, which marks the login, may upload local history and favourites, and
 * finishes with RESULT_OK. fromAutoFill is the only screen state kept across recreation, through
 * SavedState.
 */
package cz.welnorex.jizdnirady.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import callback.CallbackHandler;
import callback.RequestCodeType;
import callback.ResultCallbackRegistry;

import com.bellenor.roboto.RobotoEditText;
import com.facebook.login.LoginCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import core.AppHolder;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.base.BaseActivity2;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.common.AccountSignOutHelper;
import cz.welnorex.jizdnirady.db.CommonDb;
import cz.welnorex.jizdnirady.db.ParamsDbItem;
import cz.welnorex.jizdnirady.dialog.AccountDialogsFragment;
import cz.welnorex.jizdnirady.dialog.DialogActionListener;
import cz.welnorex.jizdnirady.dialog.ErrorDialog;
import cz.welnorex.jizdnirady.dialog.MergePrefsDialog;
import cz.welnorex.jizdnirady.esws.EswsCustomer;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.dialog.DialogsFragment;
import cz.welnorex.jizdnirady.lib.task.TaskCompletionListener;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;
import cz.welnorex.jizdnirady.service.PrefsManagerService;
import cz.welnorex.jizdnirady.view.SwipeRefreshLayout;

import time.DateConstants;
import handlers.ActivityCallback;
import settings.AppSettings;
import ui.TextColorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the listener for task results, for the closing of error dialogs and for the
 * merge-preferences dialog; the last one is what ends the screen after a successful login.
 */
public class LoginActivity extends BaseActivity2 implements TaskCompletionListener, DialogActionListener, MergePrefsDialog.MergePrefsListener {
    /**
     * The four login task names are the set cancelLoginTasks cancels. The WITH_BASKET forms send
     * appContext.basket along, and the EXT forms log in with a Facebook or Google user id instead
     * of a password.
     */
    private static final String TASK_LOGIN = "TASK_LOGIN";
    private static final String TASK_LOGIN_WITH_BASKET = "TASK_LOGIN_WITH_BASKET";
    private static final String TASK_LOGIN_EXT = "TASK_LOGIN_EXT";
    private static final String TASK_LOGIN_EXT_WITH_BASKET = "TASK_LOGIN_EXT_WITH_BASKET";

    /**
     * Not one of the login tasks, so cancelLoginTasks leaves it running; it is cancelled only just
     * before it is started again.
     */
    private static final String TASK_RESET_PASSWORD = "TASK_RESET_PASSWORD";

    /**
     * Key under which SavedState goes into the instance-state bundle, in onSaveInstanceState, and
     * is read back in onCreate.
     */
    private static final String SAVED_STATE = "cz.welnorex.jizdnirady.activity.LoginActivity";

    /**
     * Request code of the Google sign-in intent. onActivityResult handles it after the result has
     * already been offered to the registered callback handlers.
     */
    private static final int GOOGLE_SIGNIN = 9001;

    public AppState appContext;

    /**
     * Filled from the intent extra set by createIntent; onResume acts on it.
     */
    public boolean shouldRestartAfterCrash;
    public boolean isInitialized;
    public boolean isReady;
    /**
     * Stays true while the e-mail field holds the prefilled last e-mail in the secondary colour.
     * The first user edit turns it false for good and switches the field to the primary text
     * colour.
     */
    public boolean fromAutoFill = true;

    /**
     * Holds the resolved text_primary_color theme attribute; its resourceId is used as the colour
     * of an e-mail the user typed.
     */
    public TypedValue typedValue;

    public AccountDialogsFragment dialogManager;

    public SwipeRefreshLayout swipeRefreshLayout;
    public ScrollView scrollView;
    public TextView noAccountText;
    public RobotoEditText emailField;
    public RobotoEditText passwordField;
    public ImageButton clearEmailButton;
    public ImageButton clearPasswordButton;
    public Button loginButton;
    public Button facebookLoginButton;
    public Button googleLoginButton;

    /**
     * Maps request codes to result handlers; onCreate registers the Facebook login handler here,
     * and onActivityResult looks it up.
     */
    public ResultCallbackRegistry callbackManager;
    public GoogleSignInClient googleSignInClient;
    public AccountSignOutHelper googleAuthManager;

    /**
     * Kind 2 in onButtonClick, which opens the registration screen.
     */
    public final ButtonClickListener noAccountClickListener = new ButtonClickListener(this, 2);

    public static final int defaultFlag = 0;

    @Override
    public final String getScreenName() {
        return "Login";
    }

    @Override
    public final boolean usesDrawer() {
        return false;
    }

    /**
     * Moves focus to the field an error code belongs to. For example, code 4115 focuses the
     * password field and 4112 the e-mail field; any other code leaves focus where it is.
     */
    @Override
    public final void onErrorDialogClosed(int errorCode) {
        // error codes that belong to the email field
        boolean email = (errorCode == 4114
                || errorCode == 4113
                || errorCode == 4112
                || errorCode == 4111
        );

        // error codes that belong to the password field
        boolean password = (errorCode == 4116
                || errorCode == 4115
        );

        if (email) {
            TextColorUtil.focusField(emailField, LoginActivity.this);
        } else if (password) {
            TextColorUtil.focusField(passwordField, LoginActivity.this);
        }
    }

    /**
     * Wraps the one name in a list and merges it into the passenger-name group read from the
     * settings. It then writes the merged group back, so the settings hold it only after
     * setPassengerNameGroup.
     */
    public final void savePassengerName(String name, String surname, String email) {
        List<CommonDb.PassengerName> passengerNameList = new ArrayList<>();
        passengerNameList.add(new CommonDb.PassengerName(name, surname, DateConstants.NONE, email, ""));
        AppSettings asi = appContext.getSettings();
        CommonDb.PassengerNameGroup filterGroup = appContext.getSettings().getPassengerNameGroup();
        filterGroup.mergeNames(passengerNameList);
        asi.setPassengerNameGroup(filterGroup);
    }

    /**
     * Delivers results in two stages. A handler in this activity's registry takes precedence, and
     * otherwise one from the static registry is used; a Facebook login result arrives through that
     * path. A Google sign-in result is then read separately below.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TextColorUtil.initWebView(new WebView(this), this);

        CallbackHandler callbackHandler = callbackManager.callbacks.get(requestCode);

        if (callbackHandler != null) {
            callbackHandler.onActivityResult(resultCode, data);
        } else {
            // The static map is shared, so it is read only while holding its lock.
            synchronized (ResultCallbackRegistry.staticLock) {
                callbackHandler = ResultCallbackRegistry.staticCallbacks.get(requestCode);
            }

            if (callbackHandler != null) {
                callbackHandler.onActivityResult(resultCode, data);
            }
        }

        // A Google result with no data intent skips the whole block, so no error dialog is shown
        // in that case.
        if (requestCode == GOOGLE_SIGNIN && data != null) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            boolean googleLoginComplete = false;
            int googleLoginError = -1;

            try {
                // getResult throws ApiException when sign-in failed; its status code is kept so
                // that a user cancel can be told apart from a real failure.
                GoogleSignInAccount account = task.getResult(ApiException.class);

                String googleId = account.getId();
                String googleEmail = account.getEmail();
                String googleFullName = account.getDisplayName();

                // All three of id, e-mail and display name must be non-empty. If any is missing,
                // googleLoginComplete stays false and googleLoginError stays -1, so the error
                // dialog below is shown.
                if (googleId != null && googleId.length() > 0
                        && googleEmail != null && googleEmail.length() > 0
                        && googleFullName != null && googleFullName.length() > 0) {
                    googleLoginComplete = true;
                }

                if (googleLoginComplete) {
                    String name = "";
                    String surname = googleFullName;

                    // Splits at the last space. "Jan Novak" gives name "Jan" and surname "Novak",
                    // "Anna Marie Svobodova" gives name "Anna Marie" and surname "Svobodova", and
                    // a name with no space becomes the whole surname with an empty first name.
                    int index = surname.lastIndexOf(" ");
                    if (index >= 0) {
                        name = surname.substring(0, index);
                        surname = surname.substring(index + 1);
                    }

                    // Customer type 2 marks a Google account, the same 2 passed to the login task
                    // below; Facebook uses 3. The id stays empty here, and the task result
                    // supplies the profile id later.
                    appContext.getSettings().setCustomerInfo(
                            "",
                            2,
                            googleEmail,
                            name,
                            surname,
                            "",
                            "",
                            DateConstants.NONE,
                            false);
                    appContext.getSettings().setCustomerEmail(googleEmail);
                    savePassengerName(name, surname, googleEmail);

                    // Shows the spinner and blocks touches until onTaskCompleted clears
                    // FLAG_NOT_TOUCHABLE, so no second login can be started meanwhile.
                    swipeRefreshLayout.setRefreshing(true);
                    getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    // Drops any earlier login task still running before the new one is started.
                    cancelLoginTasks();

                    // With a basket in the app state, the basket-carrying form of the external
                    // login is sent instead.
                    if(appContext.basket == null) {
                        EswsCustomer.EswsLoginExtParam param = new EswsCustomer.EswsLoginExtParam(2, googleId);
                        getTaskFragment().executeTask(TASK_LOGIN_EXT, param, null, true, null);
                    } else {
                        EswsCustomer.EswsLoginExtWithBasketParam param = new EswsCustomer.EswsLoginExtWithBasketParam(2, googleId, appContext.basket);
                        getTaskFragment().executeTask(TASK_LOGIN_EXT_WITH_BASKET, param, null, true, null);
                    }

                    appContext.analytics.logEvent("Login", "Login", "OnTap:Action", "GoogleLogin");
                }
            } catch (ApiException e) {
                googleLoginError = e.getStatusCode();
            }

            // A user cancel stays silent. Every other failure, including an account missing id,
            // e-mail or name, shows the failed-external-login dialog.
            if (!googleLoginComplete && googleLoginError != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                dialogManager.showErrorDialog(
                        this.getString(R.string.login_ext_failed),
                        CustomApplication.getDialogAccentColor(),
                        CustomApplication.getDialogTextColor(),
                        CustomApplication.getDialogBackgroundColor(),
                        CustomApplication.getDialogButtonColor());
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // Leaving the screen also cancels pending login tasks.
        super.onBackPressed();
        cancelLoginTasks();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        setTitle(getResources().getString(R.string.login_title));

        shouldRestartAfterCrash = getIntent().getBooleanExtra("shouldRestartAfterCrash", false);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // The layout serves only as the progress spinner driven by setRefreshing; it is disabled
        // so that a pull gesture does not start it.
        swipeRefreshLayout.setEnabled(false);

        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        // Lets the scroll view take focus ahead of its children, so that neither text field is
        // focused from the start.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        initScrollView(scrollView);

        appContext = AppHolder.appState;
        dialogManager = getDialogsFragment();
        isInitialized = true;
        isReady = true;

        typedValue = new TypedValue();
        // With resolveRefs true, typedValue.resourceId holds the colour resource that
        // onFieldChanged and the restore branch below use.
        getTheme().resolveAttribute(R.attr.text_primary_color, typedValue, true);

        emailField = (RobotoEditText) findViewById(R.id.et_user_email);
        passwordField = (RobotoEditText) findViewById(R.id.et_user_passw);

        clearEmailButton = (ImageButton) findViewById(R.id.btn_clear_email);
        clearPasswordButton = (ImageButton) findViewById(R.id.btn_clear_passw);
        loginButton = (Button) findViewById(R.id.btn_login_normal);
        facebookLoginButton = (Button) findViewById(R.id.btn_login_facebook);
        googleLoginButton = (Button) findViewById(R.id.btn_login_google);
        noAccountText = (TextView) findViewById(R.id.tv_no_account);

        noAccountText.setOnClickListener(noAccountClickListener);

        clearEmailButton.setOnClickListener(new ButtonClickListener(this, 3));

        // On a fresh start the last used e-mail is prefilled in the secondary colour, and
        // fromAutoFill stays true. On recreation the colour follows the saved flag, and the field
        // text is restored by the view itself.
        if (savedInstanceState == null) {
            if (appContext.getSettings().lastEmail != null) {
                String lastEmail = appContext.getSettings().lastEmail;
                emailField.setTextColor(getResources().getColor(R.color.text_secondary_light));
                emailField.setText(lastEmail);
            }
        } else {
            // onSaveInstanceState always puts this entry, so a restored bundle is expected to
            // contain it.
            SavedState state = savedInstanceState.getParcelable(SAVED_STATE);
            fromAutoFill = state.isFromAutoFill;
            emailField.setTextColor(getResources().getColor(fromAutoFill ? R.color.text_secondary_light : typedValue.resourceId));
        }

        clearPasswordButton.setOnClickListener(new ButtonClickListener(this, 4));

        // Kind 0 is the e-mail field and kind 1 the password field, matching the kinds
        // onFieldChanged tells apart.
        emailField.addOnFocusChangeListener(new FieldFocusListener(this, 0));
        emailField.addTextChangedListener(new FieldTextWatcher(this, 0));

        passwordField.addOnFocusChangeListener(new FieldFocusListener(this, 1));
        passwordField.addTextChangedListener(new FieldTextWatcher(this, 1));
        passwordField.setOnEditorActionListener(new EditorActionHandler(this, 1));

        // facebook

        callbackManager = new ResultCallbackRegistry();

        LoginManager loginManager = LoginManager.getInstance();
        ActivityCallback facebookCallback = new ActivityCallback(this, 8);
        if (callbackManager == null) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        // registers the Facebook login callback under the login request code
        int requestCode = RequestCodeType.Login.getRequestCode();
        LoginCallback loginCallback = new LoginCallback(loginManager, facebookCallback);
        // The Facebook handler is stored under the Login request code, and onActivityResult finds
        // it there when the Facebook result returns.
        callbackManager.callbacks.put(requestCode, loginCallback);

        loginButton.setOnClickListener(new ButtonClickListener(this, 5));
        facebookLoginButton.setOnClickListener(new ButtonClickListener(this, 0));

        // google

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // The options ask for the e-mail address, which onActivityResult needs before the login
        // counts as complete.
        googleSignInClient = GoogleSignIn.getClient(this, gso);
        googleLoginButton.setOnClickListener(new ButtonClickListener(this, 1));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.login_activity_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            case R.id.reset_password: {
                TextColorUtil.hideKeyboard(this, noAccountText);

                String email = emailField.getText().toString();
                Matcher matcherForEmail = Pattern.compile(".+@.+\\.[a-z]+").matcher(email);

                if (matcherForEmail.matches()) {

                    swipeRefreshLayout.setRefreshing(true);

                    EswsCustomer.EswsResetPwdParam param = new EswsCustomer.EswsResetPwdParam(emailField.getText().toString());

                    // Cancels any reset request still pending so that only the newest one reports
                    // back.
                    getTaskFragment().cancelTask(TASK_RESET_PASSWORD, null);
                    getTaskFragment().executeTask(TASK_RESET_PASSWORD, param, null, true, null);

                } else {
                    dialogManager.showDialog(DialogsFragment.ErrorMsgDialog.newInstance(this.getString(R.string.account_password_reset_incorrect_email),
                            false, CustomApplication.getDialogAccentColor(), CustomApplication.getDialogTextColor(), CustomApplication.getDialogBackgroundColor(), CustomApplication.getDialogButtonColor()));

                }
                // The reset item is handled here in full; the home item breaks out and still
                // reaches the superclass call.
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The restart runs only when the flag came in the intent and the app state has not been
        // through its start (a new process).
        if (shouldRestartAfterCrash && appContext.getLanguageMode() == 0) {
            this.restartApp();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only fromAutoFill is kept; the field contents survive through the views' own saved
        // state.
        outState.putParcelable(SAVED_STATE, new SavedState(fromAutoFill));
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Keeps the helper so that a failed external login can sign out of Google in
        // onTaskCompleted.
        googleAuthManager = AccountSignOutHelper.getInstance();
        googleAuthManager.getGoogleSignInClient();
    }

    @Override
    public final void onTaskCompleted(String taskName, TaskResult taskResult, Bundle userData) {

        // Runs for every task, including the password reset, which never set the flag; clearing an
        // unset flag changes nothing.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        if (taskName.equals(TASK_LOGIN)) {
            if (taskResult.isValidResult()) {

                EswsCustomer.EswsLoginResult tResult = (EswsCustomer.EswsLoginResult) taskResult;

                // Copies the account fields returned by the server into the settings, then
                // refreshes the customer state from them.
                appContext.getSettings().setCustomerInfo(tResult.getInfo().getId(),
                        tResult.getInfo().getType(),
                        tResult.getInfo().getMail(),
                        tResult.getInfo().getName(),
                        tResult.getInfo().getSurname(),
                        tResult.getInfo().getPhone(),
                        tResult.getInfo().getLastLogin(),
                        DateConstants.NONE,
                        tResult.getInfo().isRememberedCard());
                appContext.getSettings().setCustomerEmail(tResult.getInfo().getMail());
                savePassengerName(tResult.getInfo().getName(), tResult.getInfo().getSurname(), tResult.getInfo().getMail());
                appContext.getCustomerState().refresh();

                // Remembers the typed e-mail for prefilling the next time, but only when the field
                // is not empty.
                if (!emailField.getText().toString().equals("")) {
                    AppSettings asi = appContext.getSettings();
                    asi.lastEmail = emailField.getText().toString();
                    asi.save();
                }

                makeToast(this, this.getResources().getString(R.string.login_success), Toast.LENGTH_SHORT).show();
                TextColorUtil.hideKeyboard(this, loginButton);

                // The login is finished only once the merge dialog has been answered, through
                // onDialogDismissed.
                showMergePrefsDialog();

            } else {

                // On failure the spinner stops and an ErrorDialog shows the server's error id and
                // message, while the screen stays open for another try.
                swipeRefreshLayout.setRefreshing(false);
                showErrorDialog(taskResult);
            }
        } else if (taskName.equals(TASK_LOGIN_WITH_BASKET)) {
            // Same steps as TASK_LOGIN, read from the basket-carrying result type.
            if (taskResult.isValidResult()) {

                EswsCustomer.EswsLoginWithBasketResult tResult = (EswsCustomer.EswsLoginWithBasketResult) taskResult;

                appContext.getSettings().setCustomerInfo(tResult.getInfo().getId(),
                        tResult.getInfo().getType(),
                        tResult.getInfo().getMail(),
                        tResult.getInfo().getName(),
                        tResult.getInfo().getSurname(),
                        tResult.getInfo().getPhone(),
                        tResult.getInfo().getLastLogin(),
                        DateConstants.NONE,
                        tResult.getInfo().isRememberedCard());
                appContext.getSettings().setCustomerEmail(tResult.getInfo().getMail());
                savePassengerName(tResult.getInfo().getName(), tResult.getInfo().getSurname(), tResult.getInfo().getMail());
                appContext.getCustomerState().refresh();

                if (!emailField.getText().toString().equals("")) {
                    AppSettings asi = appContext.getSettings();
                    asi.lastEmail = emailField.getText().toString();
                    asi.save();
                }

                makeToast(this, this.getResources().getString(R.string.login_success), Toast.LENGTH_SHORT).show();
                TextColorUtil.hideKeyboard(this, loginButton);

                showMergePrefsDialog();

            } else {

                swipeRefreshLayout.setRefreshing(false);
                showErrorDialog(taskResult);
            }
        } else
            if (taskName.equals(TASK_LOGIN_EXT)) {

                // The customer info was already filled from the provider before this task started.
                // Only the returned data string is stored here, as the profile id, under the
                // settings lock and then saved.
                if (taskResult.isValidResult()) {

                    EswsCustomer.EswsLoginExtResult tResult = (EswsCustomer.EswsLoginExtResult) taskResult;
                    AppSettings asi = appContext.getSettings();
                    String loginData = tResult.getInfo().getData();
                    synchronized (asi) {
                        appContext.getSettings().userProfile.setId(loginData);
                        asi.save();
                    }
                    appContext.getCustomerState().refresh();

                    makeToast(this, this.getResources().getString(R.string.login_success), Toast.LENGTH_SHORT).show();

                    showMergePrefsDialog();

                } else {
                    // On failure the settings are logged out and the Google client is signed out;
                    // this runs whether the sign-in came from Google or from Facebook.
                    swipeRefreshLayout.setRefreshing(false);
                    appContext.getSettings().logout();
                    googleAuthManager.signOutGoogle();

                    dialogManager.showTaskError(appContext, taskResult, false,
                            CustomApplication.getDialogAccentColor(),
                            CustomApplication.getDialogTextColor(),
                            CustomApplication.getDialogBackgroundColor(),
                            CustomApplication.getDialogButtonColor());
                }
            } else
                if (taskName.equals(TASK_LOGIN_EXT_WITH_BASKET)) {

                    // Same handling as TASK_LOGIN_EXT, for the result that carried the basket.
                    if (taskResult.isValidResult()) {

                        EswsCustomer.EswsLoginExtWithBasketResult tResult = (EswsCustomer.EswsLoginExtWithBasketResult) taskResult;
                        AppSettings asi = appContext.getSettings();
                        String loginData = tResult.getInfo().getData();
                        synchronized (asi) {
                            appContext.getSettings().userProfile.setId(loginData);
                            asi.save();
                        }
                        appContext.getCustomerState().refresh();

                        makeToast(this, this.getResources().getString(R.string.login_success), Toast.LENGTH_SHORT).show();

                        showMergePrefsDialog();

                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                        appContext.getSettings().logout();
                        googleAuthManager.signOutGoogle();

                        dialogManager.showTaskError(appContext, taskResult, false,
                                CustomApplication.getDialogAccentColor(),
                                CustomApplication.getDialogTextColor(),
                                CustomApplication.getDialogBackgroundColor(),
                                CustomApplication.getDialogButtonColor());
                    }
                } else
                    if (taskName.equals(TASK_RESET_PASSWORD)) {

                        // The spinner stops for both outcomes. On success an alert reports that
                        // the reset was sent, and on failure the error dialog is shown.
                        swipeRefreshLayout.setRefreshing(false);

                        if (taskResult.isValidResult()) {
                            dialogManager.showDialog(DialogsFragment.AlertMsgDialog.newInstance(
                                    LoginActivity.this.getString(R.string.account_password_reset_success),
                                    false, CustomApplication.getDialogAccentColor(), CustomApplication.getDialogTextColor(), CustomApplication.getDialogBackgroundColor(), CustomApplication.getDialogButtonColor()));
                        } else {
                            showErrorDialog(taskResult);
                        }
                    }
    }

    /**
     * The dialog cannot be cancelled, so only an answer dismisses it. commitAllowingStateLoss lets
     * it be added even when the task completes after the activity state has been saved.
     */
    public final void showMergePrefsDialog() {
        DialogFragment dialog = new MergePrefsDialog();
        dialog.setCancelable(false);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(dialog, "MergePrefsAfterLoginDialog");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Cancels all four login variants, whichever one is running; the password-reset task is left
     * alone.
     */
    public final void cancelLoginTasks() {
        getTaskFragment().cancelTask(TASK_LOGIN, null);
        getTaskFragment().cancelTask(TASK_LOGIN_EXT, null);
        getTaskFragment().cancelTask(TASK_LOGIN_WITH_BASKET, null);
        getTaskFragment().cancelTask(TASK_LOGIN_EXT_WITH_BASKET, null);
    }

    /**
     * Passes the error id and the message, resolved against the app state, to ErrorDialog as
     * arguments before showing it under ErrorDialog.TAG.
     */
    public final void showErrorDialog(TaskResult taskResult) {
        DialogFragment errorDialog = new ErrorDialog();
        Bundle args = new Bundle();
        args.putInt(ErrorDialog.ARG_ERROR_ID, taskResult.getError().getId());
        args.putString(ErrorDialog.ARG_ERROR_MSG, taskResult.getError().getMsg(appContext).toString());
        errorDialog.setArguments(args);
        errorDialog.show(getSupportFragmentManager(), ErrorDialog.TAG);
    }

    /**
     * The flag placed here is what onCreate reads into shouldRestartAfterCrash.
     */
    public static Intent createIntent(Context context, boolean shouldRestartAfterCrash) {
        return new Intent(context, LoginActivity.class).putExtra("shouldRestartAfterCrash", shouldRestartAfterCrash);
    }

    /**
     * Taps of the screen's buttons (ButtonClickListener): 0 Facebook, 1 Google, 2 no account yet,
     * 3 and 4 clear the e-mail and the password, 5 log in with them.
     */
    public final void onButtonClick(int kind) {
        switch (kind) {
            case 0:
                try {
                    // Asks Facebook for the profile and e-mail permissions; the result comes back
                    // through the callback registry in onActivityResult.
                    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
                } catch (FacebookException e) {
                    // The SDK found no Facebook login screen to start: a failed sign-in.
                    new ActivityCallback(this, 8).onError(e);
                }
                break;
            case 1:
                // The result returns to onActivityResult under GOOGLE_SIGNIN.
                startActivityForResult(googleSignInClient.getSignInIntent(), GOOGLE_SIGNIN);
                break;
            case 2:
                startActivity(new Intent(this, RegistrationActivity.class));
                break;
            case 3:
                emailField.setText("");
                break;
            case 4:
                passwordField.setText("");
                break;
            // Kind 5 lands here, as would any other unlisted kind.
            default:
                login();
        }
    }

    /**
     * Logs in with the e-mail and password typed; the result comes to onTaskCompleted under
     * TASK_LOGIN, or TASK_LOGIN_WITH_BASKET when there is a basket.
     */
    public final void login() {
        // The e-mail is trimmed, but the password is sent exactly as typed, spaces included.
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();
        TextColorUtil.hideKeyboard(this, loginButton);
        swipeRefreshLayout.setRefreshing(true);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        cancelLoginTasks();
        if (appContext.basket == null) {
            getTaskFragment().executeTask(TASK_LOGIN, new EswsCustomer.EswsLoginParam(email, password), null, true, null);
        } else {
            getTaskFragment().executeTask(TASK_LOGIN_WITH_BASKET, new EswsCustomer.EswsLoginWithBasketParam(email, password, appContext.basket), null, true, null);
        }
        appContext.analytics.logEvent("Login", "Login", "OnTap:Action", "Login");
    }

    /**
     * Facebook sign-in succeeded (ActivityCallback): the shop login runs with the Facebook user id,
     * as the Google one does with the Google id.
     */
    public final void onFacebookLogin(LoginResult result) {
        // The profile can be null, and then both names are stored empty. Customer type 3 marks a
        // Facebook account.
        Profile profile = Profile.getCurrentProfile();
        appContext.getSettings().setCustomerInfo("", 3, "", profile != null ? profile.getFirstName() : "",
                profile != null ? profile.getLastName() : "", "", "", DateConstants.NONE, false);
        swipeRefreshLayout.setRefreshing(true);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        cancelLoginTasks();
        // The Facebook user id from the access token is what the server's external login receives,
        // with type 3.
        String facebookId = result.getAccessToken().getUserId();
        if (appContext.basket == null) {
            getTaskFragment().executeTask(TASK_LOGIN_EXT, new EswsCustomer.EswsLoginExtParam(3, facebookId), null, true, null);
        } else {
            getTaskFragment().executeTask(TASK_LOGIN_EXT_WITH_BASKET, new EswsCustomer.EswsLoginExtWithBasketParam(3, facebookId, appContext.basket), null, true, null);
        }
    }

    /**
     * The e-mail (0) or password (1) field changed its focus or text (FieldFocusListener,
     * FieldTextWatcher): its clear button shows while it has focus and text, and an edited e-mail
     * no longer counts as auto-filled.
     */
    public final void onFieldChanged(int kind, boolean edited) {
        // Kind 0 selects the e-mail field, and any other kind selects the password field.
        RobotoEditText field = kind == 0 ? emailField : passwordField;
        ImageButton clearButton = kind == 0 ? clearEmailButton : clearPasswordButton;
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift while
        // typing.
        clearButton.setVisibility(field.hasFocus() && field.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        // Only a real edit of the e-mail field ends the autofill state, and it does so once; focus
        // changes alone do not.
        if (edited && kind == 0 && fromAutoFill) {
            fromAutoFill = false;
            emailField.setTextColor(getResources().getColor(typedValue.resourceId));
        }
    }

    /**
     * The merge question after a login was answered (MergePrefsDialog): the login takes effect and,
     * while the preferences are synced with the account, the history and favourites of this device
     * go to it.
     */
    @Override
    public final void onDialogDismissed() {
        CommonDb db = appContext.getCommonDb();
        // The logged-in mark is set only here, after the merge dialog has been answered.
        db.setLoggedIn(true);
        if (db.isSyncUserPrefsEnabled()) {
            // Lists from the two parameter databases are joined, Fj entries first and then Fd, for
            // both history and favourites.
            ArrayList<ParamsDbItem> history = new ArrayList<>(appContext.getFjParamsDb().getHistory());
            history.addAll(appContext.getFdParamsDb().getHistory());
            ArrayList<ParamsDbItem> favourites = new ArrayList<>(appContext.getFjParamsDb().getFavorites());
            favourites.addAll(appContext.getFdParamsDb().getFavorites());
            // Each uploaded favourite is put first again, so the last one goes first.
            Collections.reverse(favourites);
            Intent intent = new Intent(this, PrefsManagerService.class)
                    .putParcelableArrayListExtra("paramsDbHistItems", history)
                    .putParcelableArrayListExtra("paramsDbFavItems", favourites);
            // The two name strings identify the caller and the action, for the service's start
            // helper.
            PrefsManagerService.startServiceSafely(this, intent, "LoginActivity", "mergePrefsAfterLogin");
        }
        swipeRefreshLayout.setRefreshing(false);
        // RESULT_OK tells the caller that the login went through before this screen closes.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Parcelable holder for the one flag kept across recreation; CREATOR rebuilds it from a
     * parcel.
     */
    public static class SavedState extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new SavedStateCreator();

        public final boolean isFromAutoFill;

        public SavedState(boolean isFromAutoFill) {
            this.isFromAutoFill = isFromAutoFill;
        }

        @Override
        public void save(ParcelWriter writer, int flags) {
            // The constructor that reads a parcel must read exactly what is written here, in the
            // same order: a single boolean.
            writer.write(isFromAutoFill);
        }

        public SavedState(ParcelReader reader) {
            this.isFromAutoFill = reader.readBoolean();
        }
    }
}
