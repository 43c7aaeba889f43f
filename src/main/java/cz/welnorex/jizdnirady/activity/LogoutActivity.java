/*
 * Shows the signed-in account (login method, name and mail) and lets the user refresh it from the
 * shop service or log out. Work runs through the task fragment under two names: TASK_UPDATE
 * fetches customer info and merges it into the stored account, and TASK_LOGOFF ends the server
 * session. Both answers come back to onTaskCompleted. The account in AppHolder.appState settings
 * is state shared with the rest of the app, and nearly every method returns early or hides actions
 * when it is null. AccountSignOutHelper is fetched in onStart so that it is ready before a logoff
 * answer needs it for Google or Facebook sign-out.
 */
package cz.welnorex.jizdnirady.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.bellenor.roboto.RobotoButton;
import com.bellenor.roboto.RobotoTextView;

import core.AppHolder;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.base.BaseActivity2;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.common.AccountSignOutHelper;
import cz.welnorex.jizdnirady.dialog.DialogActionListener;
import cz.welnorex.jizdnirady.dialog.ErrorDialog;
import cz.welnorex.jizdnirady.dialog.LogoutDeleteDialog;
import cz.welnorex.jizdnirady.esws.EswsCustomer;
import cz.welnorex.jizdnirady.lib.task.TaskCompletionListener;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;
import cz.welnorex.jizdnirady.view.SwipeRefreshLayout;

public class LogoutActivity extends BaseActivity2 implements TaskCompletionListener, DialogActionListener, LogoutDeleteDialog.LogoutListener {

    public static final int NO_FLAGS = 0;

    public AppState session;
    /**
     * Read in onCreate from the "shouldRestartAfterCrash" extra, the same key createIntent writes,
     * and checked on each onResume.
     */
    public boolean restartAfterCrash;
    public SwipeRefreshLayout swipeRefreshLayout;

    //LABELS
    public RobotoTextView loginMethodView;
    public RobotoTextView nameView;
    public RobotoTextView mailView;
    public RobotoButton logoutButton;

    /**
     * Set in onStart, so it is non-null by the time any task completes, since tasks are only
     * started from onResume or later.
     */
    public AccountSignOutHelper taskController;
    @Override
    public final boolean useNavigationDrawer() {
        return false;
    }

    @Override
    public final String getScreenName() {
        return "Account";
    }

    public final void onTaskProgress(int progress) {
        // nothing to do
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Pull-to-refresh is disabled here; the layout is only used as a progress spinner that the
        // task methods switch on and off.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);
        setTitle(getResources().getString(R.string.title_activity_logout));

        Intent intent = getIntent();
        restartAfterCrash = intent.getBooleanExtra("shouldRestartAfterCrash", false);

        if (getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Shares the app-wide state object rather than a copy, so account changes made here are
        // seen by every other screen.
        this.session = AppHolder.appState;

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setEnabled(false);
        loginMethodView = (RobotoTextView) findViewById(R.id.tv_logout_with);
        nameView = (RobotoTextView) findViewById(R.id.tv_logout_name);
        mailView = (RobotoTextView) findViewById(R.id.tv_logout_mail);
        logoutButton = (RobotoButton) findViewById(R.id.btn_logout);
        setupContentView(findViewById(R.id.scroll_view));

        logoutButton.setOnClickListener(new com.google.android.material.datepicker.AppClickListener(this, 4));

    }


    /**
     * Cancels any pending update first so that two customer-info answers never race to overwrite
     * the account. The spinner is switched on before the null check so that it is switched off
     * again on that early return.
     */
    public final void loadCustomerInfo() {
        getTaskFragment().cancelTask("TASK_UPDATE", null);
        swipeRefreshLayout.setRefreshing(true);
        if (session.getSettings().account == null) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        // Only the account id is sent; the stored auth token is kept locally and reused when the
        // answer is merged.
        EswsCustomer.EswsGetCustomerInfoParam param = new EswsCustomer.EswsGetCustomerInfoParam(session.getSettings().account.id);
        getTaskFragment().executeTask("TASK_UPDATE", param, null, true, null);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.logout_activity_menu, menu);
        // Without an account, refresh, profile edit and delete request all need an account id, so
        // they are hidden instead of failing on tap.
        if(session.getSettings().account == null){
            menu.findItem(R.id.refresh).setVisible(false);
            menu.findItem(R.id.update_profile).setVisible(false);
            menu.findItem(R.id.account_delete_request).setVisible(false);
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.update_profile:
                startActivity(new Intent(this,AccountActivity.class));
                return true;
            case R.id.refresh:
                loadCustomerInfo();
                session.analytics.sendEvent("Account", "Account", "OnTap:Action", "Update");
                return true;
            case android.R.id.home:
                onBackPressed();
                // Home breaks instead of returning, so it also falls through to the base class
                // handler after going back.
                break;
            case R.id.account_delete_request:
                // With no account, the support ticket gets empty strings for name and mail instead
                // of failing on a null account.
                startActivity(TicketSupportActivity.createIntent(this,session.getSettings().account!=null? session.getSettings().account.getFullName():"",
                        session.getSettings().account!=null? session.getSettings().account.mail:"",
                        "", true));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The app is restarted only when the crash flag is set and the app state has not been
        // through its start (a new process). Otherwise a missing account closes the screen.
        if (restartAfterCrash && session.getLanguageMode() == 0) {
            restartApp();
        } else if (session.getSettings().account==null) {
            finish();
            return;
        } else {
            loadCustomerInfo();
            showAccountInfo();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Runs on every start, so the helper and its sign-in client are in place before a logoff
        // answer calls signOutGoogle or revokeFacebookPermissions.
        taskController = AccountSignOutHelper.getInstance();
        taskController.ensureSignInClient();
    }

    @Override
    public final void onTaskCompleted(String taskName, TaskResult result, Bundle extras) {
        if (taskName.equals("TASK_UPDATE")) {
            swipeRefreshLayout.setRefreshing(false);
            if (result.isValidResult()) {
                EswsCustomer.EswsGetCustomerInfoResult result2 = (EswsCustomer.EswsGetCustomerInfoResult) result;

                // Merges the server answer with the stored account: each empty string from the
                // server keeps the stored value, so a reply with mail "" keeps the saved mail.
                // Last login and the remembered-card flag always come from the server, and the
                // auth token always from the stored account.
                session.getSettings().setAccount(result2.getInfo().getId(),
                        result2.getInfo().getType(),
                        result2.getInfo().getMail().isEmpty()?session.getSettings().account.mail:result2.getInfo().getMail(),
                        result2.getInfo().getName().isEmpty()?session.getSettings().account.name:result2.getInfo().getName(),
                        result2.getInfo().getSurname().isEmpty()?session.getSettings().account.surname:result2.getInfo().getSurname(),
                        result2.getInfo().getPhone().isEmpty()?session.getSettings().account.phone:result2.getInfo().getPhone(),
                        result2.getInfo().getLastLogin(),
                        session.getSettings().account.authToken,
                        result2.getInfo().isRememberedCard());
                // The same empty-keeps-stored rule applies to the login mail and lastMail, and
                // save() then persists all three changes together.
                session.getSettings().setLoginMail(result2.getInfo().getMail().isEmpty()?session.getSettings().account.mail:result2.getInfo().getMail());
                session.getSettings().lastMail = result2.getInfo().getMail().isEmpty()?session.getSettings().account.mail:result2.getInfo().getMail();
                session.getSettings().save();
                showAccountInfo();
            } else {
                ErrorDialog dialog = new ErrorDialog();
                Bundle dialogArgs = new Bundle();
                dialogArgs.putInt(ErrorDialog.ARG_ERROR_ID, result.getError().getId());
                // The message is resolved against the session, then passed as a plain string so
                // that the dialog arguments hold only bundle-safe values.
                dialogArgs.putString(ErrorDialog.ARG_ERROR_MSG, result.getError().getMsg(session).toString());
                dialog.setArguments(dialogArgs);
                dialog.show(getSupportFragmentManager(), ErrorDialog.TAG);
            }
        } else if (taskName.equals("TASK_LOGOFF")) {
            swipeRefreshLayout.setRefreshing(false);
            // The device signs out whatever the server answered, so that a lost connection does
            // not keep the user logged in here.
            int type = session.getSettings().account.type;
            // Type 2 is a Google login and type 3 a Facebook login, matching the labels in
            // showAccountInfo; other types need no provider sign-out.
            if (type == 2) {
                taskController.signOutGoogle();
            } else if (type == 3) {
                taskController.revokeFacebookPermissions();
            }
            // Local logout runs after the provider sign-out because that step reads the account
            // type, which is no longer there once logout has run.
            session.getSettings().logout();
            session.getSettings().refresh();
            showDeletePrefsAfterLogoutDialog(false);
        }
    }

    /**
     * Callers pass true when this screen is opened after a crash, so onResume may restart the app
     * when its state was never started.
     */
    public static Intent createIntent(Context context, boolean shouldRestartAfterCrash) {
        return new Intent(context, LogoutActivity.class).putExtra("shouldRestartAfterCrash", shouldRestartAfterCrash);
    }

    /**
     * The logout button: the shop session ends under TASK_LOGOFF, and onTaskCompleted then signs
     * out on the device and asks whether to keep the local favourites and history.
     */
    public final void onLogoutClicked() {
        if (session.getSettings().account == null) {
            return;
        }
        // Both tasks are cancelled so that a late update answer cannot write account data back
        // after logoff, and a second tap does not queue a second logoff.
        getTaskFragment().cancelTask("TASK_UPDATE", null);
        getTaskFragment().cancelTask("TASK_LOGOFF", null);
        swipeRefreshLayout.setRefreshing(true);
        // The session basket is sent along with the account id, which ties the server-side logoff
        // to the current basket.
        EswsCustomer.EswsLogOffParam param = new EswsCustomer.EswsLogOffParam(session.getSettings().account.id, session.basket);
        getTaskFragment().executeTask("TASK_LOGOFF", param, null, false, null);
        session.analytics.sendEvent("Account", "Account", "OnTap:Action", "Logout");
    }

    /**
     * The keep-or-delete question after the logout was answered (LogoutDeleteDialog).
     */
    @Override
    public final void onDismissed() {
        finish();
    }

    /**
     * Type 1, 2 or 3 selects the label for the login method; any other type leaves it empty, so
     * "^s^" in the template is replaced with nothing.
     */
    public final void showAccountInfo() {
        if (session.getSettings().account==null) {
            return;
        }
        String loginStr = "";
        if(session.getSettings().account.type == 1)
            loginStr = getResources().getString(R.string.login_idos);
        else if(session.getSettings().account.type == 2)
            loginStr = getResources().getString(R.string.login_google);
        else if(session.getSettings().account.type == 3)
            loginStr = getResources().getString(R.string.login_facebook);
        loginMethodView.setText(getString(R.string.logout_with).replace("^s^", loginStr));

        nameView.setText(session.getSettings().account.name + " " + session.getSettings().account.surname);
        mailView.setText(session.getSettings().account.getDisplayMail(this));

    }
}
