/*
 * Runs the account sign-up screen: it collects an email, a password typed twice, a first name and
 * a surname, plus agreement to the terms, and sends them as a background customer-registration
 * task. The register button and menu item are enabled only while every field is non-empty and the
 * box is ticked, and updateRegisterButton does nothing until onCreateOptionsMenu has stored the
 * menu item. attemptRegistration checks the passwords locally, blocks touches and starts the task.
 * onTaskCompleted shows either a thanks dialog or an error dialog. When an error dialog closes,
 * its code decides which field receives focus.
 */
package cz.welnorex.jizdnirady.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;

import com.bellenor.roboto.RobotoEditText;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.base.BaseActivity2;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.crws.CrwsBase.CrwsParam;
import cz.welnorex.jizdnirady.dialog.AccountDialogsFragment;
import cz.welnorex.jizdnirady.dialog.DialogActionListener;
import cz.welnorex.jizdnirady.dialog.ErrorDialog;
import cz.welnorex.jizdnirady.esws.EswsCustomer.EswsRegisterCustomerParam;
import cz.welnorex.jizdnirady.esws.EswsCustomer.EswsRegisterCustomerResult;
import cz.welnorex.jizdnirady.lib.dialog.DialogsFragment;
import cz.welnorex.jizdnirady.lib.task.TaskCompletionListener;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;
import cz.welnorex.jizdnirady.view.ActionButton;
import cz.welnorex.jizdnirady.view.SwipeRefreshLayout;
import ui.TextColorUtil;
import core.AppHolder;

public class RegistrationActivity extends BaseActivity2 implements TaskCompletionListener, DialogActionListener {
    /**
     * Static, rebuilt on every onResume from the server resource URL and the app language, so it
     * follows the current language.
     */
    public static String conditionsUrl;

    public RobotoEditText emailField;
    public RobotoEditText passwordField;
    public RobotoEditText passwordConfirmField;
    public RobotoEditText nameField;
    public RobotoEditText surnameField;
    public ImageButton clearEmailButton;
    public ImageButton clearPasswordButton;
    public ImageButton clearPasswordConfirmButton;
    public ImageButton clearNameButton;
    public ImageButton clearSurnameButton;
    public CheckBox agreementCheckBox;
    public TextView agreementText;
    public Button registerButton;
    public MenuItem registerMenuItem;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set to true in onCreate. These fields are separate from the same-named locals in
     * onErrorDialogClosed.
     */
    public boolean emailFlag;
    public boolean passwordFlag;
    public boolean passwordConfirmFlag;
    public boolean nameFlag;
    public boolean surnameFlag;

    /**
     * Holds AppHolder.appState, assigned in onCreate. It is used for analytics events and for
     * resolving error messages in showErrorDialog.
     */
    public AppState settings;
    public AccountDialogsFragment dialogsFragment;

    @Override
    public void onErrorDialogClosed(int code){
        // These locals record the one field group matched by the switch. The if-chain below then
        // focuses at most one field and returns.
        boolean emailFlag = false;
        boolean passwordFlag = false;
        boolean nameFlag = false;
        boolean surnameFlag = false;
        boolean passwordConfirmationFlag = false;

        switch (code){
            // Each group of codes maps to a single field. For example, 4113 sets emailFlag, so the
            // email field is passed to focusField. A code outside every case, such as 0, leaves
            // all flags false and nothing is focused.
            case 4114:
            case 4113:
            case 4112:
                emailFlag = true;
                break;
            case 4121:
            case 4115:
                passwordFlag = true;
                break;
            case 4103:
            case 4104:
                surnameFlag = true;
                break;
            case 4101:
            case 4102:
                nameFlag = true;
                break;
            // 4999 is the code attemptRegistration itself uses for a password mismatch. It sends
            // focus to the first password field, not the confirmation field.
            case 4999 :
                passwordConfirmationFlag = true;

        }
        if(emailFlag){
            TextColorUtil.focusField(emailField,this);
            return;
        }
        if(passwordFlag){
            TextColorUtil.focusField(passwordField, this);
            return;
        }
        if(nameFlag){
            TextColorUtil.focusField(nameField,this);
            return;
        }
        if(surnameFlag){
            TextColorUtil.focusField(surnameField,this);
            return;
        }

        if(passwordConfirmationFlag){
            TextColorUtil.focusField(passwordField,this);
            return;
        }
    }

    public void attemptRegistration() {
        // Compares the two password texts before any network work. On a mismatch, only the error
        // dialog with code 4999 appears and no task starts.
        if (!passwordField.getText().toString().equals(passwordConfirmField.getText().toString())) {
            showErrorDialog(null, getString(R.string.register_password_confirmation_not_valid), 4999);
            return;
        }

        swipeRefreshLayout.setRefreshing(true);
        // Builds the request from the current field texts, read once at this moment. Later edits
        // do not change a task already running.
        EswsRegisterCustomerParam param = new EswsRegisterCustomerParam(
                "0",
                emailField.getText().toString(),
                passwordField.getText().toString(),
                nameField.getText().toString(),
                surnameField.getText().toString());

        // Cancels any earlier task with the same id first, so only the newest registration request
        // can complete.
        getTaskFragment().cancelTask("TASK_REGISTER_CUSTOMER", null);
        // Ignores touches on the whole window while the request runs. onTaskCompleted clears the
        // flag after either a success or a failure.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        TextColorUtil.hideKeyboard(RegistrationActivity.this, registerButton);
        // The task fragment later reports the result to onTaskCompleted under the same
        // "TASK_REGISTER_CUSTOMER" id.
        getTaskFragment().executeTask("TASK_REGISTER_CUSTOMER", param, null, true, null);
        settings.analytics.sendEvent("Registration", "Registration", "OnTap:Action", "Register");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Also drops any pending registration task, so its result is not delivered after the user
        // leaves.
        getTaskFragment().cancelTask("TASK_REGISTER_CUSTOMER", null);
    }

    // UI events
    public final View.OnClickListener registerClickListener = v -> attemptRegistration();

    @Override
    public boolean isDrawerEnabled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        setTitle(getResources().getString(R.string.registration_title));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        this.swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // The pull-to-refresh gesture is turned off. The layout is only used as a progress
        // indicator through setRefreshing.
        swipeRefreshLayout.setEnabled(false);

        // Reads the layout's own padding before the insets listener is attached. The values passed
        // are therefore unaffected by any later inset handling.
        final int padLeft = swipeRefreshLayout.getPaddingLeft();
        final int padTop = swipeRefreshLayout.getPaddingTop();
        final int padRight = swipeRefreshLayout.getPaddingRight();
        final int padBottom = swipeRefreshLayout.getPaddingBottom();

        ViewCompat.setOnApplyWindowInsetsListener(swipeRefreshLayout, new InsetsPaddingListener(this, padLeft, padTop, padRight, padBottom, 0));
        // Asks the framework to dispatch window insets now, so the listener runs for the initial
        // layout.
        ViewCompat.requestApplyInsets(swipeRefreshLayout);

        ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        // Lets the ScrollView take focus ahead of its children, so an edit field is not focused
        // automatically when the screen opens.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);

        settings = AppHolder.appState;

        this.dialogsFragment = getDialogsFragment();

        this.emailField          = (RobotoEditText) findViewById(R.id.et_user_email);
        this.passwordField       = (RobotoEditText) findViewById(R.id.et_user_passw);
        this.passwordConfirmField = (RobotoEditText) findViewById(R.id.et_user_passw_2);
        this.nameField           = (RobotoEditText) findViewById(R.id.et_user_name);
        this.surnameField        = (RobotoEditText) findViewById(R.id.et_user_surname);
        this.clearEmailButton    = (ImageButton) findViewById(R.id.btn_clear_email);
        this.clearPasswordButton = (ImageButton) findViewById(R.id.btn_clear_passw);
        this.clearPasswordConfirmButton = (ImageButton) findViewById(R.id.btn_clear_passw_2);
        this.clearNameButton     = (ImageButton) findViewById(R.id.btn_clear_name);
        this.clearSurnameButton  = (ImageButton) findViewById(R.id.btn_clear_surname);
        this.agreementCheckBox   = (CheckBox) findViewById(R.id.chb_agreement);
        this.agreementText       = (TextView) findViewById(R.id.tv_agreement);
        this.registerButton      = (Button) findViewById(R.id.btn_register);

        emailFlag = true;
        passwordFlag = true;
        passwordConfirmFlag = true;
        nameFlag = true;
        surnameFlag = true;

        AgreementLinkSpan conditionsLinkSpan = new AgreementLinkSpan(this, 0);

        // Set up a link for terms and conditions
        String agreementStringTemplate = getString(R.string.agreement_text);
        String conditionsLinkString = getString(R.string.agreement_text_link);
        int indexOfConditionsLink = agreementStringTemplate.indexOf("%s");
        String agreementString = agreementStringTemplate.replace("%s", conditionsLinkString);

        SpannableStringBuilder textBuilder = new SpannableStringBuilder(agreementString);
        if (indexOfConditionsLink >= 0) {
            textBuilder.setSpan(conditionsLinkSpan, indexOfConditionsLink, indexOfConditionsLink + conditionsLinkString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        agreementText.setText(textBuilder);
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        // Making the text clickable means taps on it, including the link, are consumed here. They
        // are not passed to the enclosing row, which would toggle the checkbox.
        agreementText.setOnClickListener(v -> {
            // Intentionally does nothing
        });
        findViewById(R.id.root_agreement_checkbox).setOnClickListener(v -> {
            // The row toggles the checkbox by hand, while a tap on the checkbox itself toggles it
            // natively. Both paths then re-evaluate the button state.
            agreementCheckBox.setChecked(!agreementCheckBox.isChecked());
            updateRegisterButton();
        });
        agreementCheckBox.setOnClickListener(v -> updateRegisterButton());

        registerButton.setOnClickListener(registerClickListener);

        // The integers passed to the watcher and listener constructors are the values this screen
        // uses for each field.
        emailField.addTextChangedListener(new FieldTextWatcher(this, 2));
        clearEmailButton.setOnClickListener(v -> emailField.setText(""));
        emailField.a(new FieldStateListener(this, 3));

        passwordField.addTextChangedListener(new FieldTextWatcher(this, 3));
        clearPasswordButton.setOnClickListener(v -> passwordField.setText(""));
        passwordField.a(new FieldStateListener(this, 4));

        passwordConfirmField.addTextChangedListener(new FieldTextWatcher(this, 4));
        clearPasswordConfirmButton.setOnClickListener(v -> passwordConfirmField.setText(""));
        passwordConfirmField.a(new FieldStateListener(this, 0));

        nameField.addTextChangedListener(new FieldTextWatcher(this, 0));
        clearNameButton.setOnClickListener(v -> nameField.setText(""));
        nameField.a(new FieldStateListener(this, 1));

        surnameField.addTextChangedListener(new FieldTextWatcher(this, 1));
        clearSurnameButton.setOnClickListener(v -> surnameField.setText(""));
        surnameField.a(new FieldStateListener(this, 2));

        // Only the last field, the surname, gets an editor-action handler.
        surnameField.setOnEditorActionListener(new EditorActionHandler(this, 2));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.registration_activity_menu, menu);

        ((ActionButton)MenuItemCompat.getActionView(menu.findItem(R.id.vert_line))).setMenuData(menu, R.id.vert_line);

        // Wraps the divider drawable before tinting it, so the tint is applied through
        // DrawableCompat on all API levels.
        Drawable d = DrawableCompat.wrap(getResources().getDrawable(R.drawable.actionbar_vert_line));
        DrawableCompat.setTint(d, getResources().getColor(R.color.primary_normal_inactive));
        menu.findItem(R.id.vert_line).setIcon(d);

        registerMenuItem = menu.findItem(R.id.registration);
        // Sets the initial enabled state. Until this point registerMenuItem was null and every
        // call to updateRegisterButton returned without effect.
        updateRegisterButton();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.registration) {
            attemptRegistration();
            return true;
        } else if (itemId == android.R.id.home) {
            // Home navigation behaves like Back. The method then still falls through to the
            // superclass call.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        String language = AppHolder.appState.getLanguage();
        // Only "cs" selects the "c" page. Any other language, for example "en", selects "e",
        // giving a URL ending in "content/conditions/spi.e.html".
        if (language.equals("cs"))
            language = "c";
        else
            language = "e";

        conditionsUrl = CrwsParam.getServerUrlResourcesForChange() + "content/conditions/spi." + language + ".html";
    }

    @Override
    public void onTaskCompleted(String id, TaskResult result, Bundle savedState) {
        if (id.equals("TASK_REGISTER_CUSTOMER")) {
            if (result.isValidResult()) {
                // Stops the progress indicator before the thanks dialog is shown.
                swipeRefreshLayout.setRefreshing(false);

                EswsRegisterCustomerResult newResult = (EswsRegisterCustomerResult) result;

                // The "^s^" placeholder in the message is replaced with the email currently in the
                // field.
                dialogsFragment.showDialog(DialogsFragment.ThanksMsgDialog.newInstance(
                        getString(R.string.register_dialog).replace("^s^", emailField.getText().toString()),
                        true,
                        CustomApplication.getTextPrimaryColor(),
                        CustomApplication.getDialogButtonColor(),
                        CustomApplication.getDialogBackgroundColor(),
                        CustomApplication.getSecondaryColor()
                ));
            } else {
                swipeRefreshLayout.setRefreshing(false);

                // Passes the failed result, so showErrorDialog takes its error id and message from
                // the result rather than from the code argument.
                showErrorDialog(result, null, 0);
            }

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    public void updateRegisterButton() {
        if (registerMenuItem != null) {
            // The result is true only when all five fields have at least one character and the
            // agreement is checked. For example, all fields filled with the box unticked disables
            // both the button and the menu item.
            boolean isEnabled =
                    emailField.getText().length() != 0 &&
                    passwordField.getText().length() != 0 &&
                    passwordConfirmField.getText().length() != 0 &&
                    nameField.getText().length() != 0 &&
                    surnameField.getText().length() != 0 &&
                    agreementCheckBox.isChecked();
            if (isEnabled) {
                // The button's background and enabled state are changed together with the menu
                // item, so both controls always agree.
                registerButton.setBackgroundResource(R.drawable.btn_raised_primary);
                registerButton.setEnabled(true);
                registerMenuItem.setEnabled(true);
            }
            else {
                registerButton.setBackgroundResource(R.drawable.btn_disable);
                registerButton.setEnabled(false);
                registerMenuItem.setEnabled(false);
            }
        }
    }

    /**
     * Needs either a result or a code and message. When result is non-null, its error id and its
     * message, localized through settings, replace the code and msg arguments entirely.
     */
    public void showErrorDialog(TaskResult result, String msg, int code) {
        ErrorDialog dialog = new ErrorDialog();

        Bundle bundle = new Bundle();
        bundle.putInt(ErrorDialog.ARG_ERROR_ID, (result != null) ? result.getError().getId() : code);
        bundle.putString(ErrorDialog.ARG_ERROR_MSG, (result != null) ? result.getError().getMsg(settings).toString() : msg);

        dialog.setArguments(bundle);
        // Uses the shared ErrorDialog tag, so the dialog is added under a known name in this
        // activity's fragment manager.
        dialog.show(getSupportFragmentManager(), ErrorDialog.TAG);
    }

    @Override
    public String getScreenName() {
        // Returns a fixed screen name for the base activity to use.
        return "Registration";
    }
}
