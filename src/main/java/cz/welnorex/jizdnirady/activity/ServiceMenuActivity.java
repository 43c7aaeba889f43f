/*
 * Lets the user edit the service URLs and three switch flags and stores them in the shared
 * settings from CommonApplication. onCreate fills the URL fields from CrwsParam, EswsParam and
 * TripDetailFragment.OrderingParam, and fills the ticket field and switches from the settings. The
 * "use" menu action writes every field back and calls applyServerUrls. It then closes the screen,
 * or relaunches the app through restartApp when the banner switch no longer matches the stored
 * flag.
 */
package cz.welnorex.jizdnirady.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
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
import cz.welnorex.jizdnirady.fragment.TripDetailFragment;
import cz.welnorex.jizdnirady.view.ActionButton;

public class ServiceMenuActivity extends BaseActivityWithActionBar {
  /**
   * Assigned in onCreate before the views are read; the menu handler reaches the settings through
   * it, so it is only usable after onCreate has run.
   */
  public CommonApplication appServices;

  public EditText crwsUrlField;
  public EditText crwsResourcesUrlField;
  public EditText eswsUrlField;
  public EditText orderingUrlField;
  public EditText ticketServerUrlField;
  public SwitchCompat hideBannerSwitch;
  public SwitchCompat allowDukScreenshotsSwitch;
  public SwitchCompat showAnalyticsSwitch;

  @Override
  public String getScreenName() {
    return "ServiceMenu";
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    appServices = CommonApplication.getInstance();

    // The theme is set before setContentView so that the inflated layout uses it.
    setTheme(appServices.getThemeResId(false));
    setContentView(R.layout.activity_service_menu);
    setTitle(this.getResources().getString(R.string.service_menu_title));
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
    }

    crwsUrlField = (EditText)findViewById(R.id.et_crws);
    crwsResourcesUrlField = (EditText)findViewById(R.id.et_crws_resources);
    eswsUrlField = (EditText)findViewById(R.id.et_esws);
    orderingUrlField = (EditText) findViewById(R.id.et_train_ordering);
    ticketServerUrlField = (EditText)findViewById(R.id.et_ticket_server);
    ticketServerUrlField = (EditText)findViewById(R.id.et_ticket_server);
    allowDukScreenshotsSwitch = (SwitchCompat)findViewById(R.id.sc_allow_duk_screenshots);
    hideBannerSwitch = (SwitchCompat)findViewById(R.id.sc_hide_banner);
    showAnalyticsSwitch = (SwitchCompat)findViewById(R.id.sc_show_analytics_message);
    applyNavigationBarInsetToView(findViewById(R.id.scroll_view));

    // The URL fields start from the values reported by the parameter classes; the ticket field and
    // the switches start from the settings object.
    crwsUrlField.setText(CrwsParam.getServerUrlForChange());
    crwsResourcesUrlField.setText(CrwsParam.getServerUrlResourcesForChange());
    eswsUrlField.setText(EswsParam.getServerUrlForChange());
    orderingUrlField.setText(TripDetailFragment.OrderingParam.getBaseUrl());

    // Only a non-null, non-empty stored ticket URL is shown; otherwise the field keeps its layout
    // text, and saving writes that text back as the ticket URL.
    if (appServices.getSettings().getTicketServerUrl() != null && !appServices.getSettings().getTicketServerUrl().isEmpty()) {
      ticketServerUrlField.setText(appServices.getSettings().getTicketServerUrl());
    }
    allowDukScreenshotsSwitch.setChecked(appServices.getSettings().isDukScreenshotsAllowed());
    hideBannerSwitch.setChecked(appServices.getSettings().isBannerHidden());
    showAnalyticsSwitch.setChecked(appServices.getSettings().isAnalyticsMessageShown());
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.change_server_url_activity_menu, menu);

    // Vertical line in action bar
    ActionButton vertLineView = (ActionButton) MenuItemCompat.getActionView(menu.findItem(R.id.vert_line));
    vertLineView.setMenuData(menu, R.id.vert_line);
    // The drawable is wrapped before tinting so DrawableCompat.setTint can tint it on every
    // supported API level; the tinted copy then replaces the menu item's icon.
    Drawable vert_line = getResources().getDrawable(R.drawable.actionbar_vert_line);
    vert_line = DrawableCompat.wrap(vert_line);
    DrawableCompat.setTint(vert_line, getResources().getColor(R.color.primary_normal_inactive));
    menu.findItem(R.id.vert_line).setIcon(vert_line);

    return true;
  }

  /**
   * Starts SplashActivity in a new task, finishes this screen and then ends the whole process, so
   * the app comes back as a fresh process entering through the splash screen.
   */
  public final void restartApp() {
    final Intent intent = new Intent(this, SplashActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
    finish();
    Runtime.getRuntime().exit(0);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.use:
        // All URL setters run before applyServerUrls, so the values it applies are the ones just
        // typed.
        appServices.getSettings().setCrwsServerUrl(crwsUrlField.getText().toString());
        appServices.getSettings().setCrwsResourcesServerUrl(crwsResourcesUrlField.getText().toString());
        appServices.getSettings().setEswsServerUrl(eswsUrlField.getText().toString());
        appServices.getSettings().setTrainOrderingUrl(orderingUrlField.getText().toString());
        appServices.getSettings().setTicketServerUrl(ticketServerUrlField.getText().toString());
        appServices.getSettings().applyServerUrls();
        // This is an exclusive or between the stored banner flag and the switch. For example,
        // stored hidden true with the switch off gives true, and both true gives false. It must be
        // read before setBannerHidden below replaces the stored value, or it could never be true.
        final boolean shouldRestart = (appServices.getSettings().isBannerHidden() && !hideBannerSwitch.isChecked())
            || (!appServices.getSettings().isBannerHidden() && hideBannerSwitch.isChecked());

        appServices.getSettings().setDukScreenshotsAllowed(allowDukScreenshotsSwitch.isChecked());
        appServices.getSettings().setBannerHidden(hideBannerSwitch.isChecked());
        appServices.getSettings().setAnalyticsMessageShown(showAnalyticsSwitch.isChecked());
        if (shouldRestart) {
          restartApp();
        } else {
          this.finish();
        }
        return true;
      // Home calls onBackPressed and then breaks, so super.onOptionsItemSelected still runs and
      // its result is returned.
      case android.R.id.home:
        onBackPressed();
        break;
    }
    return super.onOptionsItemSelected(item);
  }
}
