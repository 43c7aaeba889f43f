/*
 * Screen for editing the service addresses and two display switches. onCreate fills the fields
 * from the current parameter classes and preferences. Choosing the "use" menu item writes every
 * field into the preferences and saves the addresses. If the banner switch changed, the whole
 * process is restarted through the splash screen; otherwise the screen just closes.
 */
package cz.welnorex.jizdnirady.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.MenuItemCompat;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.base.BaseActivityWithActionBar;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.crws.CrwsBase.CrwsParam;
import cz.welnorex.jizdnirady.esws.EswsBase.EswsParam;
import cz.welnorex.jizdnirady.fragment.TripDetailFragment.OrderingParam;
import cz.welnorex.jizdnirady.view.ActionButton;

public class ChangeServerUrlActivity extends BaseActivityWithActionBar {

	/**
	 * These views are bound in onCreate and read back in onOptionsItemSelected, so that method
	 * relies on onCreate having run first.
	 */
	public CommonApplication appSettings;
	public EditText crwsUrlEdit, crwsResourcesUrlEdit, eswsUrlEdit, trainOrderingUrlEdit, ticketServerUrlEdit;
	public SwitchCompat allowDukScreenshotsSwitch, hideBannerSwitch;

	@Override
	public String getScreenName() {
		return "ChangeServerUrl";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appSettings = CommonApplication.getInstance();
		// The theme is set before setContentView so that the inflated layout picks it up.
		setTheme(appSettings.getThemeResId(false));
		setContentView(R.layout.activity_change_server_url);
		setTitle(getResources().getString(R.string.change_server_url_title));

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}

		crwsUrlEdit = (EditText)findViewById(R.id.et_crws);
		crwsResourcesUrlEdit = (EditText)findViewById(R.id.et_crws_resources);
		eswsUrlEdit = (EditText)findViewById(R.id.et_esws);
		trainOrderingUrlEdit = (EditText)findViewById(R.id.et_train_ordering);
		ticketServerUrlEdit = (EditText)findViewById(R.id.et_ticket_server);
		ticketServerUrlEdit = (EditText)findViewById(R.id.et_ticket_server);
		allowDukScreenshotsSwitch = (SwitchCompat)findViewById(R.id.sc_allow_duk_screenshots);
		hideBannerSwitch = (SwitchCompat)findViewById(R.id.sc_hide_banner);

		setupScrollView(findViewById(R.id.scroll_view));

		// Each field starts with the value currently in effect, so saving without edits writes the
		// same values back.
		crwsUrlEdit.setText(CrwsParam.getServerUrlForChange());
		crwsResourcesUrlEdit.setText(CrwsParam.getServerUrlResourcesForChange());
		eswsUrlEdit.setText(EswsParam.getServerUrlForChange());
		trainOrderingUrlEdit.setText(OrderingParam.getBaseUrl());
		// The ticket field is filled only for a non-null, non-empty stored value; otherwise it
		// keeps whatever the layout gives it.
		if (appSettings.getPrefs().getTicketServerUrl() != null && !appSettings.getPrefs().getTicketServerUrl().isEmpty()) {
			ticketServerUrlEdit.setText(appSettings.getPrefs().getTicketServerUrl());
		}

		allowDukScreenshotsSwitch.setChecked(appSettings.getPrefs().isDukScreenshotsAllowed());
		hideBannerSwitch.setChecked(appSettings.getPrefs().isBannerHidden());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.change_server_url_activity_menu, menu);
		// The vert_line item's action view is handed the menu and its own id so it can act for
		// that item.
		ActionButton actionButton = (ActionButton)MenuItemCompat.getActionView(menu.findItem(R.id.vert_line));
		actionButton.setMenuData(menu, R.id.vert_line);
		// The drawable is wrapped so that the tint applies to it on every API level.
		Drawable drawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.actionbar_vert_line));
		DrawableCompat.setTint(drawable, getResources().getColor(R.color.primary_normal_inactive));
		menu.findItem(R.id.vert_line).setIcon(drawable);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.use:
				// Every text is stored as typed, and saveServerUrls runs only after all five
				// setters.
				appSettings.getPrefs().setCrwsServerUrl(crwsUrlEdit.getText().toString());
				appSettings.getPrefs().setCrwsResourcesServerUrl(crwsResourcesUrlEdit.getText().toString());
				appSettings.getPrefs().setEswsServerUrl(eswsUrlEdit.getText().toString());
				appSettings.getPrefs().setTrainOrderingUrl(trainOrderingUrlEdit.getText().toString());
				appSettings.getPrefs().setTicketServerUrl(ticketServerUrlEdit.getText().toString());
				appSettings.getPrefs().saveServerUrls();
				// A change of the banner setting needs the app to be restarted
				boolean restartApp = (appSettings.getPrefs().isBannerHidden() && !hideBannerSwitch.isChecked()) || (!appSettings.getPrefs().isBannerHidden() && hideBannerSwitch.isChecked());
				// restartApp must be computed before setBannerHidden, because it compares the
				// stored value with the switch. For example, stored true and switch unchecked
				// gives true; after the setter, both would match and it would always be false.
				appSettings.getPrefs().setDukScreenshotsAllowed(allowDukScreenshotsSwitch.isChecked());
				appSettings.getPrefs().setBannerHidden(hideBannerSwitch.isChecked());
				if (restartApp) {
                    restartApp();
                } else {
                    finish();
                }
				return true;

		}
		// Items other than "use" reach the superclass, including home, whose break falls through
		// here after onBackPressed.
		return super.onOptionsItemSelected(item);
	}

    /**
     * Starts the splash screen in a new task, closes this screen, then ends the process with
     * status 0, so the next run starts from the splash screen with the new banner setting.
     */
    public final void restartApp() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
        Runtime.getRuntime().exit(0);
    }

}
