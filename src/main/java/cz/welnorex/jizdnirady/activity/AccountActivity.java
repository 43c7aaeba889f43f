/*
 * Edits the signed-in user's profile. Fields are prefilled from the stored CommonDb profile and
 * wired to per-field watchers, clear buttons and focus listeners; updateSaveButtonState enables
 * the save button and menu item only when input is valid and differs from what is stored. Saving
 * checks the password confirmation, blocks touches, shows the spinner and runs the
 * TASK_CHANGE_CUSTOMER_PROFILE task. onTaskCompleted then unblocks the window and either stores
 * the new name and surname with a success dialog or shows an error dialog. Accounts whose type is
 * not 1 get read-only fields and no password rows.
 */
package cz.welnorex.jizdnirady.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.MenuItemCompat;

import com.bellenor.roboto.RobotoCheckBox;
import com.bellenor.roboto.RobotoEditText;
import com.bellenor.roboto.RobotoTextView;

import core.AppHolder;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.base.BaseActivity2;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.db.CommonDb;
import cz.welnorex.jizdnirady.dialog.AccountDialogsFragment;
import cz.welnorex.jizdnirady.dialog.DialogActionListener;
import cz.welnorex.jizdnirady.dialog.ErrorDialog;
import cz.welnorex.jizdnirady.esws.EswsCustomer;
import cz.welnorex.jizdnirady.lib.dialog.DialogsFragment;
import cz.welnorex.jizdnirady.lib.task.TaskCompletionListener;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;
import cz.welnorex.jizdnirady.lib.task.ws.WsBase;
import cz.welnorex.jizdnirady.view.ActionButton;
import cz.welnorex.jizdnirady.view.SwipeRefreshLayout;

import java.util.regex.Pattern;

import ui.TextColorUtil;

public class AccountActivity extends BaseActivity2 implements TaskCompletionListener,DialogActionListener{
	
	public static final int DEFAULT_VALUE = 0;

	public LinearLayout rememberedCardLayout;
	public AppState session;
	public RobotoEditText emailField, oldPasswordField, passwordField, passwordConfirmField, nameField, surnameField;
	public RobotoCheckBox rememberedCardCheckBox;
	public SwipeRefreshLayout swipeRefreshLayout;
	public MenuItem saveMenuItem;
	public Button saveButton;
	public ScrollView scrollView;
	public ImageButton clearEmailButton, clearOldPasswordButton, clearPasswordButton, clearPasswordConfirmButton, clearNameButton, clearSurnameButton;
	public AccountDialogsFragment dialogsFragment;
	public boolean emailFieldReady, oldPasswordFieldReady, passwordFieldReady, passwordConfirmFieldReady, nameFieldReady;
	/**
	 * Built with code 3 and attached to the save button in onCreate; the clear buttons use the
	 * same class with codes 0, 1, 2, 4, 5 and 6.
	 */
	public final ClearFieldClickListener saveClickListener;

	public AccountActivity() {
		Pattern pattern = Patterns.EMAIL_ADDRESS;
		saveClickListener = new ClearFieldClickListener(this, 3);
	}
	
    @Override
    public final String getScreenName() {
        return "EditAccount";
    }

    @Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_account);
		
		setTitle(getResources().getString(R.string.account_title));
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		// Pull-to-refresh is disabled; the layout serves only as a progress spinner, toggled by
		// setRefreshing around a save.
		swipeRefreshLayout.setEnabled(false);
        
        scrollView = (ScrollView)findViewById(R.id.scroll_view);
        // The scroll view is offered focus before its children and can hold it in touch mode.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        setupScrollView(scrollView);

		session = AppHolder.appState;
		dialogsFragment = getDialogsFragment();

		emailField = (RobotoEditText)findViewById(R.id.et_user_email);
		oldPasswordField = (RobotoEditText)findViewById(R.id.et_user_passw_old);
		passwordField = (RobotoEditText)findViewById(R.id.et_user_passw);
		passwordConfirmField = (RobotoEditText)findViewById(R.id.et_user_passw_2);
		nameField = (RobotoEditText)findViewById(R.id.et_user_name);
		surnameField = (RobotoEditText)findViewById(R.id.et_user_surname);
		rememberedCardLayout = (LinearLayout)findViewById(R.id.ll_delete_remembered_card);
		rememberedCardCheckBox = (RobotoCheckBox)findViewById(R.id.chb_delete_remembered_card);
		clearEmailButton = (ImageButton)findViewById(R.id.btn_clear_email);
		clearOldPasswordButton = (ImageButton)findViewById(R.id.btn_clear_passw_old);
		clearPasswordButton = (ImageButton)findViewById(R.id.btn_clear_passw);
		clearPasswordConfirmButton = (ImageButton)findViewById(R.id.btn_clear_passw_2);
		clearNameButton = (ImageButton)findViewById(R.id.btn_clear_name);
		clearSurnameButton = (ImageButton)findViewById(R.id.btn_clear_surname);
		saveButton = (Button)findViewById(R.id.btn_save_changes);
		
        emailFieldReady = oldPasswordFieldReady = passwordFieldReady = passwordConfirmFieldReady = nameFieldReady = true;
        
		// Text is set before the listeners below are attached, so prefilling triggers none of
		// them.
		emailField.setText(session.getCommonDb().userProfile.email);
		nameField.setText(session.getCommonDb().userProfile.name);
		surnameField.setText(session.getCommonDb().userProfile.surname);
		saveButton.setOnClickListener(saveClickListener);
		
		// The delete-card row appears only when the stored profile has a remembered card.
		rememberedCardLayout.setVisibility(session.getCommonDb().userProfile.hasRememberedCard ? View.VISIBLE : View.GONE);
		
		// Type 1 is treated as password login in updateSaveButtonState. Any other type gets no
		// password rows and read-only email, name and surname, leaving the delete-card box as the
		// only input that can change.
		if (session.getCommonDb().userProfile.accountType != 1) {
			((RobotoTextView)findViewById(R.id.tv_account_title)).setText(getString(R.string.account_update_others));
			findViewById(R.id.rl_passw_old).setVisibility(View.GONE);
			findViewById(R.id.divider_passw_old).setVisibility(View.GONE);
			findViewById(R.id.rl_passw).setVisibility(View.GONE);
			findViewById(R.id.divider_passw).setVisibility(View.GONE);
			findViewById(R.id.rl_passw_2).setVisibility(View.GONE);
			findViewById(R.id.divider_passw_2).setVisibility(View.GONE);
			
			emailField.setEnabled(false);
			emailField.setFocusableInTouchMode(false);
			emailField.setClickable(false);
			nameField.setEnabled(false);
			nameField.setFocusableInTouchMode(false);
			nameField.setClickable(false);
			surnameField.setEnabled(false);
			surnameField.setFocusableInTouchMode(false);
			surnameField.setClickable(false);			
		}

		// Watcher and focus listener share one code per field (email 3, old password 4, new
		// password 5, confirmation 0, name 1, surname 2). Clear-button codes match for the last
		// three but are 4, 5 and 6 for the first three.
		emailField.addTextChangedListener(new FieldTextWatcher(this, 3));
		clearEmailButton.setOnClickListener(new ClearFieldClickListener(this, 4));
		emailField.addOnFocusChangeListener(new FieldFocusChangeListener(this, 3));
		
		oldPasswordField.addTextChangedListener(new FieldTextWatcher(this, 4));
		clearOldPasswordButton.setOnClickListener(new ClearFieldClickListener(this, 5));
		oldPasswordField.addOnFocusChangeListener(new FieldFocusChangeListener(this, 4));		
		
		passwordField.addTextChangedListener(new FieldTextWatcher(this, 5));
		clearPasswordButton.setOnClickListener(new ClearFieldClickListener(this, 6));
		passwordField.addOnFocusChangeListener(new FieldFocusChangeListener(this, 5));
		
		passwordConfirmField.addTextChangedListener(new FieldTextWatcher(this, 0));
		clearPasswordConfirmButton.setOnClickListener(new ClearFieldClickListener(this, 0));
		passwordConfirmField.addOnFocusChangeListener(new FieldFocusChangeListener(this, 0));
		
		nameField.addTextChangedListener(new FieldTextWatcher(this, 1));
		clearNameButton.setOnClickListener(new ClearFieldClickListener(this, 1));
		nameField.addOnFocusChangeListener(new FieldFocusChangeListener(this, 1));
		
		surnameField.addTextChangedListener(new FieldTextWatcher(this, 2));
		clearSurnameButton.setOnClickListener(new ClearFieldClickListener(this, 2));
		surnameField.addOnFocusChangeListener(new FieldFocusChangeListener(this, 2));
		
		surnameField.setOnEditorActionListener(new EditorActionHandler(this, 0));
		rememberedCardCheckBox.setOnCheckedChangeListener(new DeleteCardCheckedListener(this, 0));
	}

    public final boolean isCancelable() {
        return false;
    }

	@Override
    public final boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.account_activity_menu, menu);
        
        // The divider item's action view gets the menu data, and its icon is tinted with the
        // inactive primary colour through DrawableCompat.
        ActionButton vertLineActionButton = (ActionButton)MenuItemCompat.getActionView(menu.findItem(R.id.vert_line));
        vertLineActionButton.setMenuData(menu,R.id.vert_line);
        Drawable vertLineDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.actionbar_vert_line));
        DrawableCompat.setTint(vertLineDrawable, getResources().getColor(R.color.primary_normal_inactive));
        menu.findItem(R.id.vert_line).setIcon(vertLineDrawable);
        
        saveMenuItem = menu.findItem(R.id.save);
        // The menu item exists only from here on, so its state is synced now; before this,
        // saveMenuItem is null and updateSaveButtonState skips it.
        updateSaveButtonState();
        
        return true;
    }
	
	/**
	 * Enables saving only when input is valid and something changed. For example, a type 1 account
	 * with an empty old password stays disabled even after the name is edited. A type 2 account
	 * with filled, unchanged fields becomes savable once the delete-card box is checked.
	 */
	public final void updateSaveButtonState() {
		CommonDb.UserProfile profile = session.getCommonDb().userProfile;
		final boolean hasPasswordLogin = profile.accountType == 1;
		final boolean isValid = (!hasPasswordLogin || oldPasswordField.getText().length() > 0) && emailField.getText().length() > 0 && nameField.getText().length() > 0 && surnameField.getText().length() > 0;
		// Text is compared exactly with the stored values, so a case-only change in the email
		// counts as a change; any text in either new-password field counts too.
		final boolean changed = !emailField.getText().toString().equals(profile.email)
				|| !nameField.getText().toString().equals(profile.name)
				|| !surnameField.getText().toString().equals(profile.surname)
				|| passwordField.getText().length() > 0
				|| passwordConfirmField.getText().length() > 0
				|| rememberedCardCheckBox.isChecked();
		
		if (isValid && changed) {
			saveButton.setBackgroundResource(R.drawable.btn_raised_primary);
			saveButton.setEnabled(true);
			if (saveMenuItem != null)
				saveMenuItem.setEnabled(true);
		} else {
			saveButton.setBackgroundResource(R.drawable.btn_disable);
			saveButton.setEnabled(false);
			if (saveMenuItem != null)
				saveMenuItem.setEnabled(false);
		}
	}
	
	@Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            // Home runs onBackPressed, which also cancels the save task, then falls through to the
            // superclass call.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.save:
            	saveChanges();
            	return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
	
	@Override
    public final void onBackPressed() {
		super.onBackPressed();
		
		// Cancels a save still running on leaving, after the superclass has already handled back.
		getTaskFragment().cancelTask("TASK_CHANGE_CUSTOMER_PROFILE", null);
    }
	
	// Focuses the input field that the given server error code refers to
	@Override
	public final void onErrorDialogClosed(int id) {
		// Error ids select the field: 4112 to 4114 email, 4115 and 4121 new password, 4101 and
		// 4102 name, 4103 and 4104 surname, 4116 old password. Any other id, like the local 4999,
		// focuses nothing.
		boolean emailError = id == 4114 || id == 4113 || id == 4112;
		boolean passwordError = id == 4115 || id == 4121;
		boolean nameError = id == 4101 || id == 4102;
		boolean surnameError = id == 4103 || id == 4104;
		boolean oldPasswordError = id == 4116;
		
		if (emailError) TextColorUtil.focusField(emailField, this);
		else if (passwordError) TextColorUtil.focusField(passwordField, this);
		else if (nameError) TextColorUtil.focusField(nameField, this);
		else if (surnameError) TextColorUtil.focusField(surnameField, this);
		else if (oldPasswordError) TextColorUtil.focusField(oldPasswordField, this);
	}
	
	public final void saveChanges() {
		// Compared as strings, so two empty fields pass and the save goes ahead without a new
		// password; a mismatch shows id 4999 and sends nothing.
		if (!passwordField.getText().toString().equals(passwordConfirmField.getText().toString())) {
			showErrorDialog(null, getString(R.string.register_password_confirmation_not_valid), 4999);
		} else {
			swipeRefreshLayout.setRefreshing(true);
			// Cancels any earlier save under the same tag before starting a new one.
			getTaskFragment().cancelTask("TASK_CHANGE_CUSTOMER_PROFILE", null);
			// Uses "anonymous" as the customer id when no profile is stored; the checkbox state
			// goes along as the last argument.
			EswsCustomer.EswsChangeCustomerProfileParam param = new EswsCustomer.EswsChangeCustomerProfileParam(session.getCommonDb().userProfile != null ? session.getCommonDb().userProfile.customerId : "anonymous",
				emailField.getText().toString(), oldPasswordField.getText().toString(), passwordField.getText().toString(),
				nameField.getText().toString(), surnameField.getText().toString(), rememberedCardCheckBox.isChecked());
			// Blocks all touches until onTaskCompleted clears this flag, on success or failure.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			getTaskFragment().executeTask("TASK_CHANGE_CUSTOMER_PROFILE", param, null, true, null);
			// The analytics event is sent as soon as the task starts, before its outcome is known.
			session.analytics.sendEvent("EditAccount", "EditAccount", "OnTap:Action", "AccountChanges");
		}
	}
	
	/**
	 * With a result, the id and message come from its error; with null, the given defaults are
	 * used, as saveChanges does with 4999.
	 */
	public final void showErrorDialog(TaskResult result, String defMsg, int defId) {
		ErrorDialog errorDialog = new ErrorDialog();
		Bundle args = new Bundle();
		args.putInt(ErrorDialog.ARG_ERROR_ID, result != null ? result.getError().getId(): defId);
		args.putString(ErrorDialog.ARG_ERROR_MSG, result != null ? result.getError().getMsg(session).toString(): defMsg);
		errorDialog.setArguments(args);
		errorDialog.show(getSupportFragmentManager(), ErrorDialog.TAG);
	}

	@Override
	public final void onTaskCompleted(String taskTag, TaskResult result, Bundle params) {
		// Results for other task tags are ignored.
		if (taskTag.equals("TASK_CHANGE_CUSTOMER_PROFILE")) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			if (result.isValidResult()) {
				swipeRefreshLayout.setRefreshing(false);
		    	WsBase.WsResult res = (EswsCustomer.EswsChangeCustomerProfileResult) result;
		    	TextColorUtil.hideKeyboard(this, saveButton);
		    	EswsCustomer.EswsChangeCustomerProfileParam param = (EswsCustomer.EswsChangeCustomerProfileParam) res.getParam();
		    						
		    	final boolean mailChanged = !param.getEmail().toUpperCase().equals(session.getCommonDb().userProfile.email.toUpperCase());

                DialogsFragment dialogs = dialogsFragment;
                dialogs.showDialog(DialogsFragment.AlertMsgDialog.newInstance(!mailChanged ? getString(R.string.account_success) : getString(R.string.account_success_mail_changed),
                    true, CustomApplication.getTextPrimaryColor(), CustomApplication.getDialogButtonColor(), CustomApplication.getDialogBackgroundColor(), CustomApplication.getSecondaryColor()));
		    	// Only name and surname come from the submitted parameter; customer id, type,
		    	// email, phone, address, company and the remembered-card flag are written back
		    	// from the stored profile.
		    	session.getCommonDb().updateUserProfile(session.getCommonDb().userProfile.customerId, session.getCommonDb().userProfile.accountType, session.getCommonDb().userProfile.email, 
		    			((EswsCustomer.EswsChangeCustomerProfileParam) res.getParam()).getName(), ((EswsCustomer.EswsChangeCustomerProfileParam) res.getParam()).getSurname(),
		    			session.getCommonDb().userProfile.phone, session.getCommonDb().userProfile.address, session.getCommonDb().userProfile.company, session.getCommonDb().userProfile.hasRememberedCard);
			} else {
				swipeRefreshLayout.setRefreshing(false);
				// No default message or id is given here; both are taken from the failed result's
				// error.
				showErrorDialog(result, null, 0);
			}
		}
	}
}
