/*
 * Settings screen whose rows mostly summarise stored AppSettings values and open a dialog
 * fragment, or start an action, through SettingsClickListener. Most dialogs start from the stored
 * value and keep the pending choice in their own fields across recreation. The OK listeners
 * defined in this class store that choice through AppSettings and call refreshHost to redraw the
 * summaries, except the language one, which restarts the app. The data-check row starts a
 * background task whose answer reaches onTaskCompleted and may lead, through a prompt and
 * onPromptResult, to starting UpdateService. onResume refreshes the summaries and registers the
 * download and billing receivers, which onPause unregisters.
 */
package cz.welnorex.jizdnirady.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.bellenor.roboto.RobotoRadioButton;

import core.AppHolder;
import app.util2.Language;
import util.JourneyComparator;
import dialogs.PromptDialog;
import dialogs.PromptDialogHost;
import layout.LayoutUtils;
import settings.AppSettings;
import text.StringUtils;
import ui.TextColorUtil;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.base.BaseActivity2;
import cz.welnorex.jizdnirady.billing.BillingFragment;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.cpp.CppDataFileClasses;
import cz.welnorex.jizdnirady.crws.CrwsResources;
import cz.welnorex.jizdnirady.lib.base.Exceptions;
import cz.welnorex.jizdnirady.lib.task.TaskCompletionListener;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;
import cz.welnorex.jizdnirady.service.UpdateService;
import cz.welnorex.jizdnirady.view.ShortcutOptionView;
import cz.welnorex.jizdnirady.view.SwipeRefreshLayout;

import java.util.ArrayList;

/**
 * Host of the download prompt, whose answers reach onPromptResult, and listener of background
 * tasks, whose answers reach onTaskCompleted; the nested dialogs and listeners reach back to it
 * through getActivity or a stored reference.
 */
public class SettingsActivity extends BaseActivity2 implements PromptDialogHost, TaskCompletionListener
{
    /**
     * Listens for the offline-data download broadcast and is registered only between onResume and
     * onPause; while the screen is paused, the version text is brought up to date by
     * refreshSummaries in onResume instead.
     */
    public final SettingsPromptReceiver pauseListener = new SettingsPromptReceiver(this);
    /**
     * Receives billing state changes for the ads-off row; it is registered only while resumed, and
     * onResume also hands it the current state so the row is filled before any broadcast arrives.
     */
    public final SettingsBillingReceiver updateCheckListener = new SettingsBillingReceiver(this);
    public final SettingsDialogsListener prefsListener = new SettingsDialogsListener(this);

    /**
     * Shared application state, taken from AppHolder in onCreate; every summary method reads
     * settings through it, so it must be set before the first refreshSummaries in onResume.
     */
    public AppState app;
    /**
     * Headless billing fragment, reused by tag after recreation; AdsOffDialog and AdsOffOkListener
     * cast their activity to this class to reach it, so those dialogs work only over this screen.
     */
    public BillingFragment billingFragment;

    /**
     * Last shown download prompt, looked up by tag in onCreate so that PromptDialog.show receives
     * the surviving instance after recreation rather than null.
     */
    public PromptDialog promptDownloadDialog;

    /**
     * Used only as a progress indicator: its pull gesture is disabled in onCreate, and
     * updateRefreshState turns the spinner on and off.
     */
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Scrolled to a row by SettingsLayoutListener when the screen opens on the region row or the
     * ads-off row.
     */
    public ScrollView scrollView;

    /**
     * Each Root view below is a clickable row and each Text view its summary; refreshSummaries and
     * the update methods write the summaries, except idosWithoutAdsText, which comes from the
     * billing state.
     */
    public View autoUpdatesRoot;
    public TextView autoUpdatesText;
    public View checkUpdatesRoot;
    public TextView checkUpdatesText;
    /**
     * Row of the ads-off offer; it is enabled and clickable only while the billing state reports
     * it active, see SettingsBillingReceiver.
     */
    public View idosWithoutAdsRoot;
    /**
     * Row that asks ConsentManager for consent info, click id 12.
     */
    public View cmpRoot;
    public View idosWithoutAdsDivider;
    public TextView idosWithoutAdsText;
    public View departuresAtFavoritesRoot;
    public TextView departuresAtFavoritesText;
    public View fjextRoot;
    public TextView fjextText;
    /**
     * Typed as LinearLayout to match the cast in onCreate; hidden unless transportPreset is 0.
     */
    public LinearLayout presetParametersRoot;
    public TextView presetParametersText;
    public View preloadFromRoot;
    public TextView preloadFromText;
    public View automaticRefreshRoot;
    public TextView automaticRefreshText;
    /**
     * Shown only when a sync account is set.
     */
    public View syncUserPrefsRoot;
    public TextView syncUserPrefsText;
    public View regionalRegionSelectionRoot;
    public TextView regionalRegionSelectionText;
    public View warningsRoot;
    public TextView warningsText;
    /**
     * Hidden below API level 25, where it also gets no click listener.
     */
    public View shortcutsRoot;
    public TextView shortcutsText;
    public View themeRoot;
    public TextView themeText;
    public View languageRoot;
    public TextView languageText;
    /**
     * Shown only when gym emissions are available and the language code is en.
     */
    public View gymEmissionsRoot;
    public TextView gymEmissionsText;

    // Relaunches the app in a fresh task
    public static void restartApp(SettingsActivity activity)
    {
        TextColorUtil.applyToWebView(new WebView(activity), activity);
        // Looks up the launcher intent of the app's own package through the PackageManager, so the
        // relaunch goes to that activity and not back to this screen.
        Intent launchIntent = activity.getApplication().getPackageManager()
                .getLaunchIntentForPackage(activity.getApplication().getPackageName());
        // CLEAR_TASK together with NEW_TASK finishes every activity of the existing task before
        // the launcher activity starts, so no screen built before the restart stays on the back
        // stack.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(launchIntent);
    }

    /**
     * Builds the intent that opens this screen; onCreate acts on at most one of these extras, with
     * showExtParams winning over showPreloadFrom, and showPreloadFrom over scrollToIdosWithoutAds.
     */
    public static Intent createIntent(Context context, boolean showExtParams, boolean showPreloadFrom, boolean scrollToIdosWithoutAds)
    {
        return new Intent(context, SettingsActivity.class).putExtra("showExtParams", showExtParams).putExtra("showPreloadFrom", showPreloadFrom)
                .putExtra("scrollToIdosWithoutAds", scrollToIdosWithoutAds);
    }

    /**
     * Dialog for the four automatic-update modes. Only selectedMode is kept in instance state; the
     * checked button still reflects the stored setting after recreation.
     */
    public static class AutoUpdatesDialog extends eu.inmite.android.lib.dialogs.b
    {
        /**
         * Pending mode, 0 to 3, written by AutoUpdatesRadioListener and stored only when OK is
         * pressed; the numbers are those of AppSettings.autoUpdatesMode, so the off button is 1.
         */
        public int selectedMode;

        /**
         * Fills the builder with title, colours, buttons and the radio layout; the checked button
         * and selectedMode start from the stored mode. Any mode outside 0 to 3 throws
         * NotImplementedException, so the dialog never opens on an unknown value.
         */
        @Override
        public final eu.inmite.android.lib.dialogs.a_2 build(eu.inmite.android.lib.dialogs.a_2 builder, Bundle savedInstanceState)
        {
            final AppState app = AppHolder.appState;
            app.analytics.logScreen(getActivity(), "AutomaticUpdatesSettings");

            builder.c(R.string.settings_auto_updates);
            // The app's current text, accent and background colours go to the builder, the same
            // three assignments every dialog here makes.
            builder.t = CustomApplication.getTextColor();
            builder.r = CustomApplication.getAccentColor();
            builder.s = CustomApplication.getBackgroundColor();

            // Cancel only dismisses; OK writes selectedMode through setAutoUpdatesMode and
            // refreshes the host.
            builder.a(android.R.string.cancel, new AutoUpdatesCancelListener(this));
            builder.b(android.R.string.ok, new AutoUpdatesOkListener(this, app));

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View root = inflater.inflate(R.layout.settings_auto_updates_dialog, null, false);
            builder.d(root);

            RadioGroup radioGroup = (RadioGroup) root.findViewById(R.id.root_auto_updates);
            AppSettings settings = app.getSettings();
            int mode;
            // autoUpdatesMode is read under the settings monitor, the same lock
            // updateAutoUpdatesText and the flag reads of the host take.
            synchronized (settings)
            {
                mode = settings.autoUpdatesMode;
            }
            switch (mode)
            {
                case 0:
                    radioGroup.check(R.id.btn_auto_updates_on_wifi);
                    selectedMode = 0;
                    break;
                case 1:
                    radioGroup.check(R.id.btn_auto_updates_off);
                    selectedMode = 1;
                    break;
                case 2:
                    radioGroup.check(R.id.btn_auto_updates_notify_only);
                    selectedMode = 2;
                    break;
                case 3:
                    radioGroup.check(R.id.btn_auto_updates_always);
                    selectedMode = 3;
                    break;
                default:
                    throw new Exceptions.NotImplementedException();
            }

            if (savedInstanceState != null)
                selectedMode = savedInstanceState.getInt("mode");

            // One listener serves all four buttons; it maps the clicked id back to a mode by its
            // place in its id list, which follows the same numbering as this switch.
            AutoUpdatesRadioListener clickListener = new AutoUpdatesRadioListener(this);
            radioGroup.findViewById(R.id.btn_auto_updates_off).setOnClickListener(clickListener);
            radioGroup.findViewById(R.id.btn_auto_updates_notify_only).setOnClickListener(clickListener);
            radioGroup.findViewById(R.id.btn_auto_updates_on_wifi).setOnClickListener(clickListener);
            radioGroup.findViewById(R.id.btn_auto_updates_always).setOnClickListener(clickListener);

            return builder;
        }

        /**
         * Keeps the pending mode under the key mode, which build reads back whenever
         * savedInstanceState is not null.
         */
        @Override
        public final void onSaveInstanceState(Bundle outState)
        {
            super.onSaveInstanceState(outState);
            outState.putInt("mode", selectedMode);
        }
    }

    /**
     * Dialog for departuresAtFavoritesCount, 0 to 4; it works like AutoUpdatesDialog, and on OK
     * the pending count is stored through setSortMode.
     */
    public static class DeparturesAtFavoritesDialog extends eu.inmite.android.lib.dialogs.b
    {
        public int selectedMode;

        @Override
        public final eu.inmite.android.lib.dialogs.a_2 build(eu.inmite.android.lib.dialogs.a_2 builder, Bundle savedInstanceState)
        {
            final AppState app = AppHolder.appState;
            app.analytics.logScreen(getActivity(), "DeparturesAtFavoritesSettings");

            builder.c(R.string.settings_departures_at_favorites);
            builder.t = CustomApplication.getTextColor();
            builder.r = CustomApplication.getAccentColor();
            builder.s = CustomApplication.getBackgroundColor();

            builder.a(android.R.string.cancel, new DeparturesCancelListener(this));
            // OK passes the dialog and app state to DeparturesOkListener, which reads selectedMode
            // at click time.
            builder.b(android.R.string.ok, new DeparturesOkListener(this, app));

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View root = inflater.inflate(R.layout.settings_departures_at_favorites_dialog, null);
            builder.d(root);

            RadioGroup radioGroup = (RadioGroup) root.findViewById(R.id.root_departures_at_favorites_radio_group);
            // A stored count outside 0 to 4 throws NotImplementedException, and the dialog is not
            // built.
            switch (app.getSettings().departuresAtFavoritesCount)
            {
                case 0:
                    radioGroup.check(R.id.btn_off);
                    selectedMode = 0;
                    break;
                case 1:
                    radioGroup.check(R.id.btn_one);
                    selectedMode = 1;
                    break;
                case 2:
                    radioGroup.check(R.id.btn_two);
                    selectedMode = 2;
                    break;
                case 3:
                    radioGroup.check(R.id.btn_three);
                    selectedMode = 3;
                    break;
                case 4:
                    radioGroup.check(R.id.btn_four);
                    selectedMode = 4;
                    break;
                default:
                    throw new Exceptions.NotImplementedException();
            }

            // After recreation, selectedMode comes from the saved state instead of the stored
            // count.
            if (savedInstanceState != null)
                selectedMode = savedInstanceState.getInt("mode");

            // The button order off, one, two, three, four gives modes 0 to 4, matching the switch
            // above.
            DeparturesRadioListener clickListener = new DeparturesRadioListener(this);
            radioGroup.findViewById(R.id.btn_off).setOnClickListener(clickListener);
            radioGroup.findViewById(R.id.btn_one).setOnClickListener(clickListener);
            radioGroup.findViewById(R.id.btn_two).setOnClickListener(clickListener);
            radioGroup.findViewById(R.id.btn_three).setOnClickListener(clickListener);
            radioGroup.findViewById(R.id.btn_four).setOnClickListener(clickListener);

            return builder;
        }

        @Override
        public final void onSaveInstanceState(Bundle outState)
        {
            super.onSaveInstanceState(outState);
            outState.putInt("mode", selectedMode);
        }
    }

    /**
     * Dialog that picks which advanced parameters the search form shows; each checkbox carries one
     * bit in its tag, checked means the bit is set, and OK stores the union through
     * FjextOkListener.
     */
    public static class AdvancedSearchParametersDialog extends eu.inmite.android.lib.dialogs.b
    {
        /**
         * Argument key for the name of the screen that opened the dialog; SettingsClickListener
         * passes this class's name.
         */
        public static final String PARAM_SOURCE = "source";

        /**
         * Checkboxes in the order they were added; collectFlags walks them, so the list is cleared
         * on each build to keep views of an earlier build out of the result.
         */
        public final ArrayList<CheckBox> chk = new ArrayList<>();

        /**
         * Builds thirteen checkboxes, or twelve when transportPreset is 2, into root_content; each
         * is checked from the saved bits when present, otherwise from the stored flags.
         */
        @Override
        public final eu.inmite.android.lib.dialogs.a_2 build(eu.inmite.android.lib.dialogs.a_2 builder, Bundle savedInstanceState)
        {
            final AppState app = AppHolder.appState;
            app.analytics.logScreen(getActivity(), "AdvancedSearchParametersSettings");
            // A missing argument gives an empty source rather than null.
            final String source = getArguments().getString(PARAM_SOURCE, "");

            builder.c(R.string.settings_fjext_short);
            builder.t = CustomApplication.getTextColor();
            builder.r = CustomApplication.getAccentColor();
            builder.s = CustomApplication.getBackgroundColor();

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View root = inflater.inflate(R.layout.settings_dialog, null);
            ViewGroup vg = (ViewGroup) root.findViewById(R.id.root_content);

            // -1 marks the absence of saved state; collectFlags only ORs the positive tag values
            // below, at most 0x2a7fe0, so a saved value can never be -1.
            final int savedStateFlags = savedInstanceState != null ? savedInstanceState.getInt("savedStateFlags") : -1;

            chk.clear();

            // The tags are single bits that together make up 0x2a7fe0, the mask updateFjextText
            // tests; a bit added here but not to that mask is ignored by the summary.
            addCheckBox(vg, inflater, app, R.string.fj_param_via, 32, savedStateFlags);
            addCheckBox(vg, inflater, app, R.string.vehicles_title, 8192, savedStateFlags);
            addCheckBox(vg, inflater, app, R.string.agencies_title, 131072, savedStateFlags);
            addCheckBox(vg, inflater, app, R.string.fj_param_direct_journeys_only, 16384, savedStateFlags);
            // The walking-at-ends checkbox is left out when transportPreset is 2, so collectFlags
            // then never carries bit 2097152 (0x200000).
            if (app.getSettings().transportPreset != 2)
                addCheckBox(vg, inflater, app, R.string.fj_param_walking_beginning_end, 2097152, savedStateFlags);
            addCheckBox(vg, inflater, app, R.string.fj_param_max_changes, 64, savedStateFlags);
            addCheckBox(vg, inflater, app, R.string.fj_param_min_interchange_time, 128, savedStateFlags);
            addCheckBox(vg, inflater, app, R.string.fj_param_no_reservation_required, 524288, savedStateFlags);
            addCheckBox(vg, inflater, app, R.string.fj_param_barrierless_journeys, 256, savedStateFlags);
            addCheckBox(vg, inflater, app, R.string.fj_param_low_floor_vehicles_city, 512, savedStateFlags);
            addCheckBox(vg, inflater, app, R.string.fj_param_low_floor_vehicles_train_bus, 1024, savedStateFlags);
            addCheckBox(vg, inflater, app, R.string.fj_param_bikes, 2048, savedStateFlags);
            addCheckBox(vg, inflater, app, R.string.fj_param_children, 4096, savedStateFlags);

            builder.a(android.R.string.cancel, new FjextCancelListener(this));
            // source goes to the OK listener together with the dialog whose checkboxes it reads.
            builder.b(android.R.string.ok, new FjextOkListener(this, app, source));

            builder.d(root);

            return builder;
        }

        @Override
        public final void onSaveInstanceState(Bundle outState)
        {
            super.onSaveInstanceState(outState);
            // The checkbox states are saved as one bit set; with via (32) and max changes (64)
            // checked, 96 is saved, and addCheckBox tests each tag against it on rebuild.
            outState.putInt("savedStateFlags", collectFlags());
        }

        // Here a set flag means the parameter is shown
        public final int collectFlags()
        {
            int newFlags = 0;
            // Checked boxes contribute their tag: with only via (32) and bikes (2048) checked, the
            // result is 2080; with none checked, it is 0.
            for (CheckBox cb : chk)
            {
                newFlags |= cb.isChecked() ? (Integer) cb.getTag() : 0;
            }
            return newFlags;
        }

        /**
         * Inflates one checkbox, tags it with its bit and adds it both to the layout and to chk;
         * the checked state comes from the saved bits when present, otherwise from
         * AppSettings.isFlagSet.
         */
        public final void addCheckBox(ViewGroup vg, LayoutInflater inflater, AppState app, int titleRes, int flags, int savedStateFlags)
        {
            CheckBox chk = (CheckBox) inflater.inflate(R.layout.settings_checkbox, vg, false);
            chk.setText(getString(titleRes));
            chk.setTag(flags);
            // With saved bits 96, the box tagged 64 is checked and the one tagged 128 is not.
            if (savedStateFlags != -1)
                chk.setChecked((savedStateFlags & flags) != 0);
            else
                chk.setChecked(app.getSettings().isFlagSet(flags));
            vg.addView(chk);
            this.chk.add(chk);
        }
    }

    /**
     * Dialog offering ads off for a year or permanently; it reads the purchase state from the
     * host's billingFragment and starts the purchase through AdsOffOkListener. Nothing is saved in
     * instance state, so a rebuild starts again from the purchase state.
     */
    public static class AdsOffDialog extends eu.inmite.android.lib.dialogs.b
    {
        /**
         * Whether the permanent offer is chosen; set in build and by AdsOffClickListener when a
         * radio button is clicked.
         */
        public boolean adsOffForever;

        @Override
        public final eu.inmite.android.lib.dialogs.a_2 build(eu.inmite.android.lib.dialogs.a_2 builder, Bundle savedInstanceState)
        {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.settings_ads_off, null, false);
            builder.t = CustomApplication.getTextColor();
            builder.r = CustomApplication.getAccentColor();
            builder.s = CustomApplication.getBackgroundColor();
            builder.d(view);
            RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.root_ads_off);

            // With id 0, the listener records the clicked button's choice; the same instance
            // serves both radio buttons.
            AdsOffClickListener radioListener = new AdsOffClickListener(this, 0);
            final RadioButton rbYearOff = (RadioButton) radioGroup.findViewById(R.id.btn_ads_off_for_year);
            rbYearOff.setOnClickListener(radioListener);

            // The cast assumes the dialog is shown over SettingsActivity; any other host throws
            // ClassCastException here.
            final SettingsActivity settingsActivity = (SettingsActivity) getActivity();

            final RadioButton rbForeverOff = (RadioButton) radioGroup.findViewById(R.id.btn_ads_off_forever);
            rbForeverOff.setOnClickListener(radioListener);
            // Once the permanent offer is bought, the yearly one is disabled and the permanent one
            // preselected; otherwise the yearly offer is preselected.
            if (settingsActivity.billingFragment.getPurchased())
            {
                rbYearOff.setEnabled(false);
                rbForeverOff.setChecked(true);
                adsOffForever = true;
            }
            else
            {
                rbYearOff.setChecked(true);
                adsOffForever = false;
            }
            builder.d = settingsActivity.getString(R.string.billing_ads_off);
            builder.a(android.R.string.cancel, new AdsOffClickListener(this, 1));
            // Both radio buttons are handed to the OK listener, so it can read the checked one
            // directly at click time.
            builder.b(android.R.string.ok, new AdsOffOkListener(this, rbYearOff, rbForeverOff, 0));

            return builder;
        }
    }

    /**
     * Dialog for themeMode, 0 to 3; it remembers the starting mode and a name for the pending one,
     * and its OK button goes to CopyInstallIdClickListener with id 4, which receives this dialog
     * and the app state.
     */
    public static class ThemeSettingsDialog extends eu.inmite.android.lib.dialogs.b
    {
        /**
         * Name of the pending mode: light, dark, automatic or system; build and
         * ThemeDialogListener set it together with selectedMode.
         */
        public String selectedThemeName;
        public int selectedMode;
        /**
         * Mode stored when the dialog was built; clicks and restore leave it unchanged, so it can
         * be compared with selectedMode.
         */
        public int initialMode;

        @Override
        public final eu.inmite.android.lib.dialogs.a_2 build(eu.inmite.android.lib.dialogs.a_2 builder, Bundle savedInstanceState)
        {
            final AppState app = AppHolder.appState;
            app.analytics.logScreen(getActivity(), "ApplicationAppearanceSettings");

            builder.c(R.string.settings_theme);
            builder.t = CustomApplication.getTextColor();
            builder.r = CustomApplication.getAccentColor();
            builder.s = CustomApplication.getBackgroundColor();

            // Cancel uses ThemeDialogListener with id 0, which only dismisses.
            builder.a(android.R.string.cancel, new ThemeDialogListener(this, 0));
            builder.b(android.R.string.ok, new CopyInstallIdClickListener(4, this, app));

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View root = inflater.inflate(R.layout.settings_theme_dialog, null, false);
            builder.d(root);

            RadioGroup radioGroup = (RadioGroup) root.findViewById(R.id.root_theme_radio_group);
            // A stored themeMode outside 0 to 3 throws NotImplementedException.
            switch (app.getSettings().themeMode)
            {
                case 0:
                    radioGroup.check(R.id.btn_light);
                    selectedMode = 0;
                    selectedThemeName = "light";
                    initialMode = 0;
                    break;
                case 1:
                    radioGroup.check(R.id.btn_dark);
                    selectedMode = 1;
                    selectedThemeName = "dark";
                    initialMode = 1;
                    break;
                case 2:
                    radioGroup.check(R.id.btn_automatic);
                    selectedMode = 2;
                    selectedThemeName = "automatic";
                    initialMode = 2;
                    break;
                case 3:
                    radioGroup.check(R.id.btn_system);
                    selectedMode = 3;
                    selectedThemeName = "system";
                    initialMode = 3;
                    break;
                default:
                    throw new Exceptions.NotImplementedException();
            }

            if (savedInstanceState != null)
                selectedMode = savedInstanceState.getInt("mode");

            // Id 1 makes the listener record the clicked mode; its button order light, dark,
            // automatic, system gives 0 to 3, as in the switch above.
            ThemeDialogListener clickListener = new ThemeDialogListener(this, 1);
            radioGroup.findViewById(R.id.btn_system).setOnClickListener(clickListener);
            radioGroup.findViewById(R.id.btn_light).setOnClickListener(clickListener);
            radioGroup.findViewById(R.id.btn_dark).setOnClickListener(clickListener);
            radioGroup.findViewById(R.id.btn_automatic).setOnClickListener(clickListener);

            return builder;
        }

        @Override
        public final void onSaveInstanceState(Bundle outState)
        {
            super.onSaveInstanceState(outState);
            outState.putInt("mode", selectedMode);
        }
    }

    /**
     * Dialog for autoRefreshMode, 0 to 3; OK stores the pending mode through setUpdateMode.
     */
    public static class AutoRefreshDialog extends eu.inmite.android.lib.dialogs.b
    {
        public int selectedMode;

        @Override
        public final eu.inmite.android.lib.dialogs.a_2 build(eu.inmite.android.lib.dialogs.a_2 builder, Bundle savedInstanceState)
        {
            final AppState app = AppHolder.appState;
            app.analytics.logScreen(getActivity(), "ResultsAutorefreshSettings");

            builder.c(R.string.settings_automatic_refresh);
            builder.t = CustomApplication.getTextColor();
            builder.r = CustomApplication.getAccentColor();
            builder.s = CustomApplication.getBackgroundColor();

            builder.a(android.R.string.cancel, new AutoRefreshCancelListener(this));
            builder.b(android.R.string.ok, new AutoRefreshOkListener(this, app));

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View root = inflater.inflate(R.layout.settings_automatic_refresh_dialog, null);
            builder.d(root);

            RadioGroup radioGroup = (RadioGroup) root.findViewById(R.id.root_automatic_refresh_radio_group);
            // Modes map to the off, one-minute, two-minute and five-minute buttons; a stored value
            // outside 0 to 3 throws NotImplementedException.
            switch (app.getSettings().autoRefreshMode)
            {
                case 0:
                    radioGroup.check(R.id.btn_off);
                    selectedMode = 0;
                    break;
                case 1:
                    radioGroup.check(R.id.btn_one_minute);
                    selectedMode = 1;
                    break;
                case 2:
                    radioGroup.check(R.id.btn_two_minutes);
                    selectedMode = 2;
                    break;
                case 3:
                    radioGroup.check(R.id.btn_five_minutes);
                    selectedMode = 3;
                    break;
                default:
                    throw new Exceptions.NotImplementedException();
            }

            if (savedInstanceState != null)
                selectedMode = savedInstanceState.getInt("mode");

            // The button order off, one, two, five minutes matches modes 0 to 3.
            AutoRefreshRadioListener clickListener = new AutoRefreshRadioListener(this);
            radioGroup.findViewById(R.id.btn_off).setOnClickListener(clickListener);
            radioGroup.findViewById(R.id.btn_one_minute).setOnClickListener(clickListener);
            radioGroup.findViewById(R.id.btn_two_minutes).setOnClickListener(clickListener);
            radioGroup.findViewById(R.id.btn_five_minutes).setOnClickListener(clickListener);

            return builder;
        }

        @Override
        public final void onSaveInstanceState(Bundle outState)
        {
            super.onSaveInstanceState(outState);
            outState.putInt("mode", selectedMode);
        }
    }

    /**
     * Dialog with a single checkbox for gym emissions; a checked box means bit 0x100000 is clear,
     * the reverse of AdvancedSearchParametersDialog, and GymEmissionsOkListener writes the bit
     * back.
     */
    public static class GymEmissionsDialog extends eu.inmite.android.lib.dialogs.b
    {
        public final ArrayList<CheckBox> chk = new ArrayList<>();

        @Override
        public final eu.inmite.android.lib.dialogs.a_2 build(eu.inmite.android.lib.dialogs.a_2 builder, Bundle savedInstanceState)
        {
            final AppState app = AppHolder.appState;
            app.analytics.logScreen(getActivity(), "GymEmissions");

            builder.c(R.string.settings_gym_emissions_title);
            builder.t = CustomApplication.getTextColor();
            builder.r = CustomApplication.getAccentColor();
            builder.s = CustomApplication.getBackgroundColor();

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View root = inflater.inflate(R.layout.gym_emissions_settings_dialog, null);
            ViewGroup vg = (ViewGroup) root.findViewById(R.id.root_content);

            // -1 means no saved state; the saved bits hold at most 0x100000, so they never reach
            // -1.
            final int savedStateFlags = savedInstanceState != null ? savedInstanceState.getInt("savedStateFlags") : -1;

            chk.clear();

            CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.settings_checkbox, vg, false);
            checkBox.setText(getString(R.string.settings_gym_emissions_dialog_text));
            // 1048576 is 0x100000, the same bit masked in the saved bits just below and in
            // refreshSummaries.
            checkBox.setTag(1048576);
            // The test is inverted: a clear saved bit checks the box, so saved 0 checks it and
            // saved 0x100000 leaves it unchecked.
            if (savedStateFlags != -1)
                checkBox.setChecked((savedStateFlags & 0x100000) == 0);
            else
                checkBox.setChecked(app.getSettings().isFlagClear(1048576));
            vg.addView(checkBox);
            chk.add(checkBox);

            builder.a(android.R.string.cancel, new GymEmissionsCancelListener(this));
            // OK passes the app state to GymEmissionsOkListener, which reads the first entry of
            // chk.
            builder.b(android.R.string.ok, new GymEmissionsOkListener(this, app));

            builder.d(root);

            return builder;
        }

        /**
         * Saves the tags of unchecked boxes, so an unchecked box gives 0x100000 and a checked one
         * gives 0, the polarity build expects.
         */
        @Override
        public final void onSaveInstanceState(Bundle outState)
        {
            super.onSaveInstanceState(outState);
            // A set flag means the option is switched off
            int newFlags = 0;
            for (CheckBox cb : chk)
            {
                newFlags |= !cb.isChecked() ? (Integer) cb.getTag() : 0;
            }
            outState.putInt("savedStateFlags", newFlags);
        }
    }

    /**
     * Dialog for language: 0 default, 1 Czech, 2 English; OK changes the setting and restarts the
     * app only when the choice differs from initialMode.
     */
    public static class LanguageSettingsDialog extends eu.inmite.android.lib.dialogs.b
    {
        public int selectedMode;
        /**
         * Stored language at build time; LanguageOkListener compares it with selectedMode to skip
         * the restart when nothing changed.
         */
        public int initialMode;

        @Override
        public final eu.inmite.android.lib.dialogs.a_2 build(eu.inmite.android.lib.dialogs.a_2 builder, Bundle savedInstanceState)
        {
            final AppState app = AppHolder.appState;
            app.analytics.logScreen(getActivity(), "LanguageSettings");

            builder.c(R.string.settings_language);
            builder.t = CustomApplication.getTextColor();
            builder.r = CustomApplication.getAccentColor();
            builder.s = CustomApplication.getBackgroundColor();

            builder.a(android.R.string.cancel, new LanguageCancelListener(this));
            builder.b(android.R.string.ok, new LanguageOkListener(this, app));

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View root = inflater.inflate(R.layout.setting_language_dialog, null, false);
            builder.d(root);
            RadioGroup radioGroup = (RadioGroup) root.findViewById(R.id.root_language_radio_group);
            switch (app.getSettings().language)
            {
                case 0:
                    radioGroup.check(R.id.btn_default);
                    // Both fields start equal; only selectedMode is replaced by the restored value
                    // below, so initialMode keeps the stored setting across recreation.
                    initialMode = selectedMode = 0;
                    break;
                case 1:
                    radioGroup.check(R.id.btn_czech);
                    initialMode = selectedMode = 1;
                    break;
                case 2:
                    radioGroup.check(R.id.btn_english);
                    initialMode = selectedMode = 2;
                    break;
                default:
                    throw new Exceptions.NotImplementedException();
            }

            if (savedInstanceState != null)
                selectedMode = savedInstanceState.getInt("mode");

            LanguageRadioListener clickListener = new LanguageRadioListener(this);
            radioGroup.findViewById(R.id.btn_default).setOnClickListener(clickListener);
            radioGroup.findViewById(R.id.btn_czech).setOnClickListener(clickListener);
            radioGroup.findViewById(R.id.btn_english).setOnClickListener(clickListener);

            return builder;
        }

        @Override
        public final void onSaveInstanceState(Bundle outState)
        {
            super.onSaveInstanceState(outState);
            outState.putInt("mode", selectedMode);
        }
    }

    /**
     * Dialog for preset parameter values; it adds a walking checkbox only when transportPreset is
     * 0, the same condition that shows the row, and there checked means bit 0x400000 is clear. OK
     * goes to CopyInstallIdClickListener with id 1, and the reset button to AppButtonClickListener
     * with id 4.
     */
    public static class PresetParametersDialog extends eu.inmite.android.lib.dialogs.b
    {
        public final ArrayList<CheckBox> chk = new ArrayList<>();

        @Override
        public final eu.inmite.android.lib.dialogs.a_2 build(eu.inmite.android.lib.dialogs.a_2 builder, Bundle savedInstanceState)
        {
            final AppState app = AppHolder.appState;
            app.analytics.logScreen(getActivity(), "DefaultParameterValuesSettings");

            builder.c(R.string.settings_preset_dialog_title);
            builder.t = CustomApplication.getTextColor();
            builder.r = CustomApplication.getAccentColor();
            builder.s = CustomApplication.getBackgroundColor();

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View root = inflater.inflate(R.layout.settings_dialog, null);
            ViewGroup vg = (ViewGroup) root.findViewById(R.id.root_content);

            // -1 means no saved state; collectFlags yields at most 0x400000 and so never -1.
            final int savedStateFlags = savedInstanceState != null ? savedInstanceState.getInt("savedStateFlags") : -1;

            chk.clear();

            // For any other preset the dialog has no checkboxes, and collectFlags returns 0.
            if (app.getSettings().transportPreset == 0)
            {
                CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.settings_checkbox, vg, false);
                checkBox.setText(getString(R.string.settings_preset_dialog_walking));
                // 4194304 is 0x400000, the bit updatePresetText tests.
                checkBox.setTag(4194304);
                // A clear saved bit checks the box; without saved state, isPresetWalkingEnabled
                // decides.
                if (savedStateFlags != -1)
                    checkBox.setChecked((savedStateFlags & 0x400000) == 0);
                else
                    checkBox.setChecked(app.getSettings().isPresetWalkingEnabled());
                vg.addView(checkBox);
                chk.add(checkBox);
            }

            builder.b(android.R.string.ok, new CopyInstallIdClickListener(1, this, app));
            builder.a(R.string.settings_preset_dialog_reset, new com.google.android.material.textfield.AppButtonClickListener(this, 4));

            builder.d(root);

            return builder;
        }

        @Override
        public final void onSaveInstanceState(Bundle outState)
        {
            super.onSaveInstanceState(outState);
            // Saves the bits of unchecked boxes, the same polarity build reads back.
            outState.putInt("savedStateFlags", collectFlags());
        }

        // A set flag means the option is switched off
        public final int collectFlags()
        {
            int newFlags = 0;
            for (CheckBox cb : chk)
            {
                // An unchecked walking box gives 0x400000 and a checked one 0; with no boxes, the
                // result is 0.
                newFlags |= !cb.isChecked() ? (Integer) cb.getTag() : 0;
            }
            return newFlags;
        }

        /** Goes back to the preset values: every option on, stored at once. */
        public final void onResetClicked()
        {
            // The boxes are checked first so the dialog shows the reset state; then
            // setNotificationFlags(0) stores it, the host summaries are refreshed and the dialog
            // closes.
            for (CheckBox cb : chk)
                cb.setChecked(true);
            AppHolder.appState.getSettings().setNotificationFlags(0);
            refreshHost(this);
            dismiss();
        }
    }

    /**
     * Dialog with one checkbox for where departures are prefilled from; checked means bit 0x40000
     * is clear, and PreloadFromOkListener writes the bit back.
     */
    public static class PreloadFromDialog extends eu.inmite.android.lib.dialogs.b
    {
        public final ArrayList<CheckBox> chk = new ArrayList<>();

        @Override
        public final eu.inmite.android.lib.dialogs.a_2 build(eu.inmite.android.lib.dialogs.a_2 builder, Bundle savedInstanceState)
        {
            final AppState app = AppHolder.appState;
            app.analytics.logScreen(getActivity(), "PrefillingFromSettings");

            builder.c(R.string.settings_preload_from);
            builder.t = CustomApplication.getTextColor();
            builder.r = CustomApplication.getAccentColor();
            builder.s = CustomApplication.getBackgroundColor();

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View root = inflater.inflate(R.layout.settings_preload_from_dialog, null);
            ViewGroup vg = (ViewGroup) root.findViewById(R.id.root_content);

            // -1 means no saved state; the saved bits hold at most 0x40000.
            final int savedStateFlags = savedInstanceState != null ? savedInstanceState.getInt("savedStateFlags") : -1;

            chk.clear();

            CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.settings_checkbox, vg, false);
            checkBox.setText(getString(R.string.settings_preload_checkbox_my_location));
            // 262144 is 0x40000, tested below and in refreshSummaries.
            checkBox.setTag(262144);
            // A clear saved bit checks the box; without saved state, isFlagClear(262144) decides.
            if (savedStateFlags != -1)
                checkBox.setChecked((savedStateFlags & 0x40000) == 0);
            else
                checkBox.setChecked(app.getSettings().isFlagClear(262144));
            vg.addView(checkBox);
            chk.add(checkBox);

            builder.a(android.R.string.cancel, new PreloadFromCancelListener(this));
            builder.b(android.R.string.ok, new PreloadFromOkListener(this, app));

            builder.d(root);

            return builder;
        }

        @Override
        public final void onSaveInstanceState(Bundle outState)
        {
            super.onSaveInstanceState(outState);
            // Same inverted polarity as build: an unchecked box saves 0x40000 and a checked one 0.
            int newFlags = 0;
            for (CheckBox cb : chk)
            {
                newFlags |= !cb.isChecked() ? (Integer) cb.getTag() : 0;
            }
            outState.putInt("savedStateFlags", newFlags);
        }
    }

    /**
     * Dialog for syncing user preferences, mode 1 on and 0 off; cancel goes to
     * AppButtonClickListener with id 5 and OK to CopyInstallIdClickListener with id 3.
     */
    public static class SyncUserPrefsDialog extends eu.inmite.android.lib.dialogs.b
    {
        public int selectedMode;

        @Override
        public final eu.inmite.android.lib.dialogs.a_2 build(eu.inmite.android.lib.dialogs.a_2 builder, Bundle savedInstanceState)
        {
            final AppState app = AppHolder.appState;
            app.analytics.logScreen(getActivity(), "SyncAcrossDevicesSettings");

            builder.c(R.string.settings_sync_user_prefs);
            builder.t = CustomApplication.getTextColor();
            builder.r = CustomApplication.getAccentColor();
            builder.s = CustomApplication.getBackgroundColor();

            builder.a(android.R.string.cancel, new com.google.android.material.textfield.AppButtonClickListener(this, 5));
            builder.b(android.R.string.ok, new CopyInstallIdClickListener(3, this, app));

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View root = inflater.inflate(R.layout.settings_user_preferences_dialog, null);
            builder.d(root);

            RadioGroup radioGroup = (RadioGroup) root.findViewById(R.id.root_sync_user_prefs_radio_group);
            // isSyncUserPrefsEnabled decides the start: true checks btn_on with mode 1, otherwise
            // btn_off with mode 0.
            if (app.getSettings().isSyncUserPrefsEnabled())
            {
                radioGroup.check(R.id.btn_on);
                selectedMode = 1;
            }
            else
            {
                radioGroup.check(R.id.btn_off);
                selectedMode = 0;
            }

            if (savedInstanceState != null)
                selectedMode = savedInstanceState.getInt("mode");

            // The button order off, on gives modes 0 and 1, matching the branch above.
            SyncUserPrefsRadioListener clickListener = new SyncUserPrefsRadioListener(this);
            radioGroup.findViewById(R.id.btn_off).setOnClickListener(clickListener);
            radioGroup.findViewById(R.id.btn_on).setOnClickListener(clickListener);

            return builder;
        }

        @Override
        public final void onSaveInstanceState(Bundle outState)
        {
            super.onSaveInstanceState(outState);
            outState.putInt("mode", selectedMode);
        }
    }

    /**
     * Dialog that lists the shortcut combinations, one ShortcutOptionView each; a click makes one
     * the pending combination, and OK stores it only when it differs from the stored one.
     */
    public static class ShortcutsSettingsDialog extends eu.inmite.android.lib.dialogs.b
    {
        /**
         * Pending combination; it stays null until a click or a restore, and with null, OK stores
         * nothing.
         */
        public String chosenShortcutsCombination;

        @Override
        public final eu.inmite.android.lib.dialogs.a_2 build(eu.inmite.android.lib.dialogs.a_2 builder, Bundle savedInstanceState)
        {
            final AppState app = AppHolder.appState;
            app.analytics.logScreen(getActivity(), "AppShortcutsSettings");

            builder.c(R.string.settings_shortcuts);
            builder.t = CustomApplication.getTextColor();
            builder.r = CustomApplication.getAccentColor();
            builder.s = CustomApplication.getBackgroundColor();

            builder.a(android.R.string.cancel, new ShortcutsCancelListener(this));
            builder.b(android.R.string.ok, new ShortcutsOkListener(this, app));

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View root = inflater.inflate(R.layout.settings_shortcuts_dialog, null, false);
            builder.d(root);

            LinearLayout vgRoot = (LinearLayout) root.findViewById(R.id.root_shortcuts);

            TextView tvDescription = (TextView) root.findViewById(R.id.tv_description);

            // The eight combination keys offered, in display order; shortcutLabelRes gives each
            // its label.
            ArrayList<String> lstShortcuts = new ArrayList<>();
            lstShortcuts.add("sshj");
            lstShortcuts.add("sssh");
            lstShortcuts.add("sssj");
            lstShortcuts.add("ssss");
            lstShortcuts.add("ssso");
            lstShortcuts.add("ssho");
            lstShortcuts.add("ssoj");
            lstShortcuts.add("oooj");

            // Only the pending combination is restored; the radio that starts checked below and
            // the description both come from the stored setting.
            if (savedInstanceState != null)
                chosenShortcutsCombination = savedInstanceState.getString("chosenShortcutsCombination");

            // One listener for every option; it keeps at most one radio checked within vgRoot and
            // rewrites tvDescription.
            ShortcutsClickListener clickListener = new ShortcutsClickListener(this, vgRoot, tvDescription);

            for (int i = 0; i <= lstShortcuts.size() - 1; i++)
            {
                String shortcutSetting = lstShortcuts.get(i);

                ShortcutOptionView chkx = new ShortcutOptionView(vgRoot.getContext());
                // 3001 is the id the option view gets here and later looks up with findViewById,
                // both below and in ShortcutsClickListener.
                chkx.setParam(shortcutSetting, 3001);
                chkx.setOnClickListener(clickListener);
                // The tag carries the key, so the click listener can read which combination was
                // picked.
                chkx.setTag(shortcutSetting);

                // Only the option equal to the stored combination starts checked; if no key
                // matches, none is checked.
                if (shortcutSetting.equals(app.getSettings().shortcutsCombination))
                {
                    RobotoRadioButton rdo = (RobotoRadioButton) chkx.findViewById(3001);
                    rdo.setChecked(true);
                }

                vgRoot.addView(chkx);
            }

            // The ^s^ placeholder in the description is replaced by the label of the stored
            // combination; shortcutLabelRes falls back to the sshj label for an unknown key.
            tvDescription.setText(getString(R.string.settings_shortcuts_description).replace("^s^", getString(shortcutLabelRes(app.getSettings().shortcutsCombination))));

            return builder;
        }

        @Override
        public final void onSaveInstanceState(Bundle outState)
        {
            super.onSaveInstanceState(outState);
            // Saved under chosenShortcutsCombination; a null value is saved as null and restores
            // to null.
            outState.putString("chosenShortcutsCombination", chosenShortcutsCombination);
        }
    }

    /**
     * Dialog with two warning checkboxes; checked means the tag's bit is clear, and together the
     * tags make 0x800004, the mask updateWarningsText tests. Cancel goes to AppButtonClickListener
     * with id 6 and OK to CopyInstallIdClickListener with id 5.
     */
    public static class WarningsSettingsDialog extends eu.inmite.android.lib.dialogs.b
    {
        public final ArrayList<CheckBox> chk = new ArrayList<>();

        @Override
        public final eu.inmite.android.lib.dialogs.a_2 build(eu.inmite.android.lib.dialogs.a_2 builder, Bundle savedInstanceState)
        {
            final AppState app = AppHolder.appState;
            app.analytics.logScreen(getActivity(), "QuestionsAndWarningsSettings");

            builder.c(R.string.settings_warnings);
            builder.t = CustomApplication.getTextColor();
            builder.r = CustomApplication.getAccentColor();
            builder.s = CustomApplication.getBackgroundColor();

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View root = inflater.inflate(R.layout.settings_dialog, null);
            ViewGroup vg = (ViewGroup) root.findViewById(R.id.root_content);

            // -1 means no saved state; collectFlags yields at most 0x800004.
            final int savedStateFlags = savedInstanceState != null ? savedInstanceState.getInt("savedStateFlags") : -1;

            chk.clear();

            // Tag 4 and tag 8388608 (0x800000) are the two bits of 0x800004.
            addCheckBox(vg, inflater, app, R.string.settings_warnings_route_without_ticket, 4, savedStateFlags);
            addCheckBox(vg, inflater, app, R.string.settings_warnings_regional_stop, 8388608, savedStateFlags);

            builder.a(android.R.string.cancel, new com.google.android.material.textfield.AppButtonClickListener(this, 6));
            builder.b(android.R.string.ok, new CopyInstallIdClickListener(5, this, app));

            builder.d(root);

            return builder;
        }

        @Override
        public final void onSaveInstanceState(Bundle outState)
        {
            super.onSaveInstanceState(outState);
            // With the first box checked and the second unchecked, 8388608 is saved.
            outState.putInt("savedStateFlags", collectFlags());
        }

        // A set flag means the warning is switched off
        public final int collectFlags()
        {
            int newFlags = 0;
            for (CheckBox cb : chk)
            {
                newFlags |= !cb.isChecked() ? (Integer) cb.getTag() : 0;
            }
            return newFlags;
        }

        /**
         * Same shape as AdvancedSearchParametersDialog.addCheckBox but with inverted polarity: the
         * box is checked when its bit is clear.
         */
        public final void addCheckBox(ViewGroup vg, LayoutInflater inflater, AppState app, int titleRes, int flags, int savedStateFlags)
        {
            CheckBox chk = (CheckBox) inflater.inflate(R.layout.settings_checkbox, vg, false);
            chk.setText(getString(titleRes));
            chk.setTag(flags);
            // Saved 8388608 checks the box tagged 4 and leaves the one tagged 8388608 unchecked.
            if (savedStateFlags != -1)
                chk.setChecked((savedStateFlags & flags) == 0);
            else
                chk.setChecked(app.getSettings().isFlagClear(flags));
            vg.addView(chk);
            this.chk.add(chk);
        }
    }

    /**
     * Dialog for regionSelectionMode: 1 is manual and any other value is by location. Unlike the
     * other radio dialogs, the checked button is set after the restore. Cancel dismisses through
     * RegionSelectionListener with id 0, and OK goes to CopyInstallIdClickListener with id 2.
     */
    public static class RegionalRegionSelectionDialog extends eu.inmite.android.lib.dialogs.b
    {
        public int selectedMode;

        @Override
        public final eu.inmite.android.lib.dialogs.a_2 build(eu.inmite.android.lib.dialogs.a_2 builder, Bundle savedInstanceState)
        {
            final AppState app = AppHolder.appState;
            app.analytics.logScreen(getActivity(), "RegionalTicketsRegionSelectionSettings");

            builder.c(R.string.settings_regional_region_selection);
            builder.t = CustomApplication.getTextColor();
            builder.r = CustomApplication.getAccentColor();
            builder.s = CustomApplication.getBackgroundColor();

            builder.a(android.R.string.cancel, new RegionSelectionListener(this, 0));
            builder.b(android.R.string.ok, new CopyInstallIdClickListener(2, this, app));

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View root = inflater.inflate(R.layout.settings_regional_region_selection_dialog, null);
            builder.d(root);

            RadioGroup radioGroup = (RadioGroup) root.findViewById(R.id.root_regional_region_selection_radio_group);
            // Taken straight from the setting with no range check; values other than 0 and 1 show
            // as by location below, and a click replaces them with 0 or 1.
            selectedMode = app.getSettings().regionSelectionMode;

            if (savedInstanceState != null)
                selectedMode = savedInstanceState.getInt("mode");

            // Runs after the restore, so the check mark follows the restored selectedMode.
            radioGroup.check(selectedMode == 1 ? R.id.btn_manually : R.id.btn_by_location);

            // Listener ids 1 and 2 become modes 0 and 1 in RegionSelectionListener.
            radioGroup.findViewById(R.id.btn_by_location).setOnClickListener(new RegionSelectionListener(this, 1));
            radioGroup.findViewById(R.id.btn_manually).setOnClickListener(new RegionSelectionListener(this, 2));

            return builder;
        }

        @Override
        public final void onSaveInstanceState(Bundle outState)
        {
            super.onSaveInstanceState(outState);
            outState.putInt("mode", selectedMode);
        }
    }

    @Override
    public final String getScreenName()
    {
        return "Settings";
    }

    @Override
    public final boolean isUpEnabled()
    {
        return true;
    }

    /**
     * Binds every row, reuses or adds the billing fragment, finds a surviving download prompt,
     * wires each row to a SettingsClickListener id, acts on at most one intent extra, and shows
     * the gym emissions row only when it applies.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, which return null otherwise.
        this.setContentView(R.layout.settings_activity);

        this.setTitle(getResources().getString(R.string.title_settings));

        // getSupportActionBar returns null when the theme has no action bar, hence the check.
        if (this.getSupportActionBar() != null)
        {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setHomeButtonEnabled(true);
        }

        new Handler();

        // Must be set before the visibility checks below, which read settings through it.
        app = AppHolder.appState;

        this.swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        this.scrollView = (ScrollView) findViewById(R.id.scroll_view);

        this.autoUpdatesRoot = findViewById(R.id.root_auto_updates);
        this.autoUpdatesText = (TextView) findViewById(R.id.txt_auto_updates);
        this.checkUpdatesRoot = findViewById(R.id.root_check_updates);
        this.checkUpdatesText = (TextView) findViewById(R.id.txt_check_updates);
        this.idosWithoutAdsRoot = findViewById(R.id.root_idos_without_ads);
        this.cmpRoot = findViewById(R.id.root_cmp);
        this.idosWithoutAdsDivider = findViewById(R.id.root_idos_without_ads_divider);
        this.idosWithoutAdsText = (TextView) findViewById(R.id.txt_idos_without_ads);
        this.departuresAtFavoritesRoot = findViewById(R.id.root_departures_at_favorites);
        this.departuresAtFavoritesText = (TextView) findViewById(R.id.txt_departures_at_favorites);
        this.fjextRoot = findViewById(R.id.root_fjext);
        this.fjextText = (TextView) findViewById(R.id.txt_fjext);
        this.presetParametersRoot = (LinearLayout) findViewById(R.id.root_preset_parameters);
        this.presetParametersText = (TextView) findViewById(R.id.tv_preset_parameters_value);
        this.preloadFromRoot = findViewById(R.id.root_preload_from);
        this.preloadFromText = (TextView) findViewById(R.id.txt_preload_from);
        this.automaticRefreshRoot = findViewById(R.id.root_automatic_refresh);
        this.automaticRefreshText = (TextView) findViewById(R.id.txt_automatic_refresh);
        this.syncUserPrefsRoot = findViewById(R.id.root_sync_user_prefs);
        this.syncUserPrefsText = (TextView) findViewById(R.id.txt_sync_user_prefs);
        this.regionalRegionSelectionRoot = findViewById(R.id.root_regional_region_selection);
        this.regionalRegionSelectionText = (TextView) findViewById(R.id.txt_regional_region_selection);
        this.warningsRoot = findViewById(R.id.root_warnings);
        this.warningsText = (TextView) findViewById(R.id.txt_warnings);
        this.shortcutsRoot = findViewById(R.id.root_shortcuts);
        this.shortcutsText = (TextView) findViewById(R.id.txt_shortcuts);
        this.themeRoot = findViewById(R.id.root_theme);
        this.themeText = (TextView) findViewById(R.id.txt_theme);
        this.languageRoot = findViewById(R.id.root_language);
        this.languageText = (TextView) findViewById(R.id.txt_language);
        this.gymEmissionsRoot = findViewById(R.id.root_gym_emissions);
        this.gymEmissionsText = (TextView) findViewById(R.id.txt_gym_emissions);

        // The ads-off row and its divider are made visible here; SettingsBillingReceiver then
        // decides whether the row is enabled.
        idosWithoutAdsRoot.setVisibility(View.VISIBLE);
        idosWithoutAdsDivider.setVisibility(View.VISIBLE);

        // The sync row and its divider appear only when a sync account is set.
        final int syncUserPreferencesVisibility = app.getSettings().syncAccount != null ? View.VISIBLE : View.GONE;
        syncUserPrefsRoot.setVisibility(syncUserPreferencesVisibility);
        findViewById(R.id.divider_sync_user_prefs).setVisibility(syncUserPreferencesVisibility);

        boolean showExtParams = getIntent().getBooleanExtra("showExtParams", false);
        boolean showPreloadFrom = getIntent().getBooleanExtra("showPreloadFrom", false);
        boolean scrollToIdosWithoutAds = getIntent().getBooleanExtra("scrollToIdosWithoutAds", false);
        // Fourth extra, checked after showPreloadFrom and before scrollToIdosWithoutAds.
        boolean showRegionalRegionSelection = getIntent().getBooleanExtra("showRegionalRegionSelection", false);

        // BILLING
        FragmentManager fm = getSupportFragmentManager();
        // After recreation, the fragment manager still holds the earlier billing fragment under
        // CLASS_NAME, so it is reused and not added twice.
        billingFragment = (BillingFragment) fm.findFragmentByTag(BillingFragment.CLASS_NAME);
        if (billingFragment == null)
        {
            billingFragment = new BillingFragment();
            // Added without a container, as a fragment with no view of its own.
            getSupportFragmentManager().beginTransaction().add(billingFragment, BillingFragment.CLASS_NAME).commit();
        }

        // MISC
        this.swipeRefreshLayout.setEnabled(false);

        // Null unless a download prompt survived recreation.
        this.promptDownloadDialog = (PromptDialog) getSupportFragmentManager().findFragmentByTag("DIALOG_PROMPT_DOWNLOAD_NOW");


        // Click ids follow SettingsClickListener's table: 0 opens AutoUpdatesDialog and 11 checks
        // for new data.
        this.autoUpdatesRoot.setOnClickListener(new SettingsClickListener(this, 0));
        this.checkUpdatesRoot.setOnClickListener(new SettingsClickListener(this, 11));
        this.cmpRoot.setOnClickListener(new SettingsClickListener(this, 12));
        this.departuresAtFavoritesRoot.setOnClickListener(new SettingsClickListener(this, 13));
        this.fjextRoot.setOnClickListener(new SettingsClickListener(this, 14));

        // The preset row is shown only for transportPreset 0, the case in which
        // PresetParametersDialog has its checkbox; it still gets a listener when hidden.
        this.presetParametersRoot.setVisibility(app.getSettings().transportPreset != 0 ? View.GONE : View.VISIBLE);
        this.presetParametersRoot.setOnClickListener(new SettingsClickListener(this, 1));
        this.preloadFromRoot.setOnClickListener(new SettingsClickListener(this, 2));
        this.automaticRefreshRoot.setOnClickListener(new SettingsClickListener(this, 3));
        this.syncUserPrefsRoot.setOnClickListener(new SettingsClickListener(this, 4));
        this.regionalRegionSelectionRoot.setOnClickListener(new SettingsClickListener(this, 5));
        this.warningsRoot.setOnClickListener(new SettingsClickListener(this, 7));
        // Below API level 25, the shortcuts row is hidden and gets no listener.
        if (Build.VERSION.SDK_INT >= 25)
            this.shortcutsRoot.setOnClickListener(new SettingsClickListener(this, 8));
        else
            this.shortcutsRoot.setVisibility(View.GONE);
        this.themeRoot.setOnClickListener(new SettingsClickListener(this, 9));
        this.languageRoot.setOnClickListener(new SettingsClickListener(this, 10));

        // At most one extra acts, in this order; performClick runs the row's listener as a tap
        // would, so the matching dialog opens on arrival.
        if (showExtParams)
            this.fjextRoot.performClick();
        else if (showPreloadFrom)
            this.preloadFromRoot.performClick();
        else if (showRegionalRegionSelection)
        {
            // The scroll waits until the scroll view has been laid out, because row.getTop() is 0
            // before layout; the dialog opens right away.
            com.android.billingclient.api.ViewHelpers.afterNextLayout(this.scrollView, new SettingsLayoutListener(this, 1));
            this.regionalRegionSelectionRoot.performClick();
        }
        else if (scrollToIdosWithoutAds)
            com.android.billingclient.api.ViewHelpers.afterNextLayout(this.scrollView, new ScrollLayoutListener(this, 3));

        // The gym emissions row needs both LayoutUtils.isGymEmissionsAvailable and the stored
        // language resolving to the code en; otherwise the row and its divider are hidden and get
        // no listener.
        boolean enableGymEmissions = LayoutUtils.isGymEmissionsAvailable(this) && "en".equals(Language.languageCode(app.getSettings().language));
        if (enableGymEmissions)
        {
            this.gymEmissionsRoot.setVisibility(View.VISIBLE);
            this.findViewById(R.id.divider_gym_emissions).setVisibility(View.VISIBLE);
            this.gymEmissionsRoot.setOnClickListener(new SettingsClickListener(this, 6));
        }
        else
        {
            this.gymEmissionsRoot.setVisibility(View.GONE);
            this.findViewById(R.id.divider_gym_emissions).setVisibility(View.GONE);
        }
    }

    /**
     * Unregisters both receivers, so no broadcast updates the views while the screen is paused.
     */
    @Override
    public final void onPause()
    {
        super.onPause();
        pauseListener.unregister(this);
        updateCheckListener.unregister(this);
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // Summaries are refreshed on each resume, so changes made while the screen was hidden show
        // up.
        refreshSummaries();

        pauseListener.register(this);
        updateCheckListener.register(this);
        // The current billing state is pushed at once, so the ads-off row does not wait for the
        // next broadcast; setState ignores a null state.
        updateCheckListener.setState(billingFragment.getBillingState());
    }

    /** Sets the summary of every row from the stored settings. */
    public final void refreshSummaries()
    {
        // Each row's summary is set in turn; the single-bit rows are worked out inline below, the
        // rest in their update methods.
        updateAutoUpdatesText();
        updateDataVersionText();
        updateDeparturesText();
        updateFjextText();
        updatePresetText();
        AppSettings preloadSettings = app.getSettings();
        int preloadRes;
        synchronized (preloadSettings)
        {
            // Bit 0x40000 clear shows settings_preload_my_location and set shows
            // settings_preload_nearest_station; the flags are read under the settings lock.
            preloadRes = (preloadSettings.flags & 0x40000) == 0 ? R.string.settings_preload_my_location : R.string.settings_preload_nearest_station;
        }
        preloadFromText.setText(preloadRes);
        updateAutoRefreshText();
        syncUserPrefsText.setText((app.getSettings().isSyncUserPrefsEnabled() ? R.string.settings_sync_user_prefs_on : R.string.settings_sync_user_prefs_off));
        // regionSelectionMode 1 reads as manual and any other value as by location, as in
        // RegionalRegionSelectionDialog.
        regionalRegionSelectionText.setText((app.getSettings().regionSelectionMode == 1 ? R.string.settings_regional_region_selection_manually : R.string.settings_regional_region_selection_by_location));
        updateWarningsText();
        // Falls back to the sshj label for an unknown combination.
        shortcutsText.setText(shortcutLabelRes(app.getSettings().shortcutsCombination));
        updateThemeText();
        updateLanguageText();
        AppSettings gymSettings = app.getSettings();
        int gymRes;
        synchronized (gymSettings)
        {
            // Bit 0x100000 clear reads as on and set as off, matching the checkbox polarity of
            // GymEmissionsDialog.
            gymRes = (gymSettings.flags & 0x100000) == 0 ? R.string.settings_gym_emissions_on : R.string.settings_gym_emissions_off;
        }
        gymEmissionsText.setText(gymRes);
    }

    /**
     * Handles the answer of the check started in checkForUpdates; any other task id throws
     * NotImplementedException.
     */
    @Override
    public final void onTaskCompleted(String taskId, TaskResult result, Bundle customData)
    {
        if (taskId.equals("TASK_CHECK_UPDATES"))
        {
            // The spinner is recomputed first, whatever the outcome, from the download state and
            // the task fragment.
            updateRefreshState();

            if (result.isValidResult())
            {
                CrwsResources.CrwsCheckOfflineDataUpdateResult taskResult = (CrwsResources.CrwsCheckOfflineDataUpdateResult) result;
                String msg = taskResult.getMessage();
                // A non-empty exception text wins: the warning shows the message when there is
                // one, otherwise the exception text itself.
                if (!TextUtils.isEmpty(taskResult.getException()))
                {
                    String showMsg = TextUtils.isEmpty(msg) ? taskResult.getException() : msg;
                    getMessages().showWarning(showMsg, CustomApplication.getTextColor(), CustomApplication.getBackgroundColor(), CustomApplication.getAccentColor(), CustomApplication.getSecondaryTextColor());
                }
                else
                {
                    // No new hash means the local data is current: the stored hash is cleared, so
                    // the version text drops any out-of-date mark.
                    if (TextUtils.isEmpty(taskResult.getNewHash()))
                    {
                        app.getSettings().setNewDataHash(null, true);
                        updateDataVersionText();

                        msg = getString(R.string.settings_data_is_up_to_date);
                        getMessages().showInfo(msg, CustomApplication.getTextColor(), CustomApplication.getBackgroundColor(), CustomApplication.getAccentColor(), CustomApplication.getSecondaryTextColor());
                    }
                    else
                    {
                        String newHash = taskResult.getNewHash();

                        // The new hash is stored so updateDataVersionText can compare it with the
                        // local file's hash and mark the data out of date.
                        app.getSettings().setNewDataHash(newHash, false);
                        updateDataVersionText();

                        // The hash travels in the prompt's custom data and comes back in
                        // onPromptResult, which passes it to UpdateService.
                        Bundle customDataRequest = new Bundle();
                        customDataRequest.putString("hash", newHash);

                        msg = getString(R.string.settings_data_is_out_of_date);
                        // Passing the earlier promptDownloadDialog lets PromptDialog.show reuse
                        // it; the returned instance is kept for the next check.
                        promptDownloadDialog = PromptDialog.show(getSupportFragmentManager(), promptDownloadDialog, "DIALOG_PROMPT_DOWNLOAD_NOW", "DIALOG_PROMPT_DOWNLOAD_NOW", "", msg, true, true, true,
                                customDataRequest, getString(R.string.yes), getString(R.string.no), CustomApplication.getTextColor(), CustomApplication.getBackgroundColor(), CustomApplication.getAccentColor(), CustomApplication.getSecondaryTextColor());
                    }
                }
            }
            else
            {
                // For an invalid result, the error's message, resolved with app, is shown as a
                // toast.
                String msg = result.getError().getMsg(app).toString();
                showToast(msg, 0);
            }
        }
        else
            throw new Exceptions.NotImplementedException();
    }

    /**
     * Answer of a prompt shown by this screen; only DIALOG_PROMPT_DOWNLOAD_NOW is handled, and
     * other ids are ignored.
     */
    public final void onPromptResult(Bundle customData, String dialogId, boolean negativeOrCancel)
    {
        if (dialogId.equals("DIALOG_PROMPT_DOWNLOAD_NOW"))
        {
            // Only a positive answer starts the download; a negative answer or cancel leaves
            // everything as it is.
            if (!negativeOrCancel)
            {
                // The download is started for the hash that onTaskCompleted placed in customData.
                Intent i = UpdateService.createIntent(this, new UpdateService.UpdateServiceParam(customData.getString("hash"), false));
                this.startService(i);
            }
        }
    }

    /**
     * Summary for autoUpdatesMode, with the same mapping as the dialog in a different case order:
     * 0 on wifi, 1 off, 2 notify only, 3 always; other values throw NotImplementedException.
     */
    public final void updateAutoUpdatesText()
    {
        AppSettings settings = app.getSettings();
        int s;
        synchronized (settings)
        {
            s = settings.autoUpdatesMode;
        }
        switch (s)
        {
            case 1:
                autoUpdatesText.setText(R.string.settings_auto_updates_off);
                break;
            case 2:
                autoUpdatesText.setText(R.string.settings_auto_updates_notify_only);
                break;
            case 0:
                autoUpdatesText.setText(R.string.settings_auto_updates_on_wifi);
                break;
            case 3:
                autoUpdatesText.setText(R.string.settings_auto_updates_always);
                break;
            default:
                throw new Exceptions.NotImplementedException();
        }
    }

    /**
     * Summary for autoRefreshMode: 0 off, then 1, 2 or 5 minutes for modes 1 to 3; other values
     * throw.
     */
    public final void updateAutoRefreshText()
    {
        switch (app.getSettings().autoRefreshMode)
        {
            case 0:
                automaticRefreshText.setText(R.string.settings_automatic_refresh_off);
                break;
            case 1:
                automaticRefreshText.setText(R.string.settings_automatic_refresh_1_minute);
                break;
            case 2:
                automaticRefreshText.setText(R.string.settings_automatic_refresh_2_minutes);
                break;
            case 3:
                automaticRefreshText.setText(R.string.settings_automatic_refresh_5_minutes);
                break;
            default:
                throw new Exceptions.NotImplementedException();
        }
    }

    /**
     * Summary for the walking preset: bit 0x400000 set reads settings_preset_by_user, clear reads
     * settings_preset_by_idos.
     */
    public final void updatePresetText()
    {
        AppSettings settings = app.getSettings();
        int presetFlags;
        synchronized (settings)
        {
            // Only the walking bit is kept, so other flags do not change the summary.
            presetFlags = settings.flags & 0x400000;
        }
        if (presetFlags == 0x400000)
            presetParametersText.setText(R.string.settings_preset_by_user);
        else
            presetParametersText.setText(R.string.settings_preset_by_idos);
    }

    /**
     * Turns the spinner on while a data download runs or a check task is pending, and off
     * otherwise.
     */
    public final void updateRefreshState()
    {
        UpdateService.DownloadAcState state;
        // The lock object is the interned string literal, so this read excludes only code that
        // synchronizes on the same literal.
        synchronized ("UpdateService")
        {
            state = UpdateService.downloadState;
        }

        // A null state counts as not downloading.
        swipeRefreshLayout.setRefreshing((state != null && state.downloading) || getTaskFragment().containsTask("TASK_CHECK_UPDATES", null));
    }

    /**
     * Writes the data version row: the current data file's formatted version plus its suffix,
     * followed by the out-of-date mark when a differing new hash is stored.
     */
    public final void updateDataVersionText()
    {
        // With no current data file, the row shows err_unknown_error instead.
        CppDataFileClasses.CppDataFile cppDataFile = app.getDataFiles().getCurrentFile();
        String txt;
        if (cppDataFile != null)
        {
            // The version date uses the pattern y.M.d. and is followed by the version suffix.
            txt = getString(R.string.settings_data_version) + ": " + cppDataFile.getVersion().formatDate("y.M.d.") + cppDataFile.getVersion().getSuffix();

            AppSettings settings = app.getSettings();
            boolean hasChangedParameters;
            synchronized (settings)
            {
                // When bit 8 is set, the out-of-date comparison below is skipped.
                hasChangedParameters = (settings.flags & 8) != 0;
            }
            if (!hasChangedParameters)
            {
                String audHash;
                synchronized (settings)
                {
                    audHash = settings.newDataHash;
                }
                // An empty or null stored hash means no newer data is known; onTaskCompleted
                // clears it when the server reports none.
                if (!TextUtils.isEmpty(audHash))
                {
                    String localHash = cppDataFile.getHash().toString();
                    // The mark is added only when JourneyComparator.isSame finds the local hash
                    // and the stored one different.
                    if (!JourneyComparator.isSame(localHash, audHash))
                    {
                        txt = StringUtils.builderOf(txt, " ").append(getString(R.string.settings_out_of_date)).toString();
                    }
                }
            }
        }
        else
            txt = getString(R.string.err_unknown_error);

        checkUpdatesText.setText(txt);
    }

    /**
     * Summary of the two warning bits: none set, both set, or one of them.
     */
    public final void updateWarningsText()
    {
        AppSettings settings = app.getSettings();
        int selectedFlags;
        synchronized (settings)
        {
            // 0x800004 keeps bits 0x800000 and 4, the two tags of WarningsSettingsDialog.
            selectedFlags = settings.flags & 0x800004;
        }

        // Flags with only 0x800000 set give 0x800000, neither 0 nor the full mask, so
        // settings_warnings_some_params is shown.
        if (selectedFlags == 0)
            warningsText.setText(R.string.settings_warnings_no_params);
        else if (selectedFlags == 0x800004)
            warningsText.setText(R.string.settings_warnings_all_params);
        else
            warningsText.setText(R.string.settings_warnings_some_params);
    }

    /**
     * Summary for departuresAtFavoritesCount, 0 to 4; other values throw.
     */
    public final void updateDeparturesText()
    {
        switch (app.getSettings().departuresAtFavoritesCount)
        {
            case 0:
                departuresAtFavoritesText.setText(R.string.settings_departures_at_favorites_off);
                break;
            case 1:
                departuresAtFavoritesText.setText(R.string.settings_departures_at_favorites_1);
                break;
            case 2:
                departuresAtFavoritesText.setText(R.string.settings_departures_at_favorites_2);
                break;
            case 3:
                departuresAtFavoritesText.setText(R.string.settings_departures_at_favorites_3);
                break;
            case 4:
                departuresAtFavoritesText.setText(R.string.settings_departures_at_favorites_4);
                break;
            default:
                throw new Exceptions.NotImplementedException();
        }
    }

    /**
     * Maps a combination key to its label resource; any key not listed here, including sshj
     * itself, gets the sshj label.
     */
    public static int shortcutLabelRes(String shortcutSettings)
    {
        // A switch on a String throws NullPointerException for null, so a null key fails here.
        switch (shortcutSettings)
        {
            case "oooj":
                return R.string.settings_shortcuts_oooj;
            case "ssho":
                return R.string.settings_shortcuts_ssho;
            case "ssoj":
                return R.string.settings_shortcuts_ssoj;
            case "sssh":
                return R.string.settings_shortcuts_sssh;
            case "sssj":
                return R.string.settings_shortcuts_sssj;
            case "ssso":
                return R.string.settings_shortcuts_ssso;
            case "ssss":
                return R.string.settings_shortcuts_ssss;
        }
        return R.string.settings_shortcuts_sshj;
    }

    /**
     * Summary for themeMode: 0 light, 1 dark, 2 automatic, 3 system; other values throw.
     */
    public final void updateThemeText()
    {
        switch (app.getSettings().themeMode)
        {
            case 0:
                themeText.setText(R.string.settings_theme_light);
                break;
            case 1:
                themeText.setText(R.string.settings_theme_dark);
                break;
            case 2:
                themeText.setText(R.string.settings_theme_automatic);
                break;
            case 3:
                themeText.setText(R.string.settings_theme_system);
                break;
            default:
                throw new Exceptions.NotImplementedException();
        }
    }

    /**
     * Summary of the advanced parameters: none shown, all shown, or some.
     */
    public final void updateFjextText()
    {
        AppSettings settings = app.getSettings();
        int flagsSelected;
        synchronized (settings)
        {
            // 0x2a7fe0 is the union of the thirteen tags in AdvancedSearchParametersDialog, so
            // bits outside it do not count.
            flagsSelected = settings.flags & 0x2a7fe0;
        }

        // With only bits 32 and 64 set, the masked value is 96, so settings_fjext_some_params is
        // shown.
        if (flagsSelected == 0)
            fjextText.setText(R.string.settings_fjext_no_params);
        else if (flagsSelected == 0x2a7fe0)
            fjextText.setText(R.string.settings_fjext_all_params);
        else
            fjextText.setText(R.string.settings_fjext_some_params);
    }

    /**
     * Summary for language: 0 default, 1 Czech, 2 English; other values throw.
     */
    public final void updateLanguageText()
    {
        switch (app.getSettings().language)
        {
            case 0:
                languageText.setText(R.string.settings_language_default);
                break;
            case 1:
                languageText.setText(R.string.settings_language_czech);
                break;
            case 2:
                languageText.setText(R.string.settings_language_english);
                break;
            default:
                throw new Exceptions.NotImplementedException();
        }
    }

    // ---- listeners of the rows and dialogs ----

    /** Shows a dialog of this screen under its class name. */
    public static void showDialog(SettingsActivity activity, eu.inmite.android.lib.dialogs.b dialog)
    {
        // The tag is the dialog's class name, such as the package name followed by
        // SettingsActivity$AutoUpdatesDialog, so each dialog type has its own tag.
        dialog.show(activity.getSupportFragmentManager(), dialog.getClass().getName());
    }

    /** Updates the row summaries when the dialog was shown over this screen. */
    public static void refreshHost(androidx.fragment.app.DialogFragment dialog)
    {
        // Does nothing when the dialog sits over another screen or is detached, because a null
        // getActivity also fails the instanceof test.
        if (dialog.getActivity() instanceof SettingsActivity)
            ((SettingsActivity) dialog.getActivity()).refreshSummaries();
    }

    /** Click on a row: 0 auto updates, 1 preset parameters, 2 preload from, 3 auto refresh, 4 sync, 5 regional
     *  region selection, 6 gym emissions, 7 warnings, 8 shortcuts, 9 theme, 10 language, 11 check for new data,
     *  12 consent form, 13 departures at favourites, 14 advanced search parameters. */
    public static class SettingsClickListener implements View.OnClickListener
    {
        /**
         * Screen whose task fragment, app state and fragment manager the click uses.
         */
        public final SettingsActivity activity;
        /**
         * Row id from the table above; ids outside 0 to 14 throw NotImplementedException on click.
         */
        public final int id;

        public SettingsClickListener(SettingsActivity activity, int id)
        {
            this.activity = activity;
            this.id = id;
        }

        @Override
        public void onClick(View v)
        {
            // Every click creates a fresh dialog instance and shows it under its class name.
            switch (id)
            {
                case 0: showDialog(activity, new AutoUpdatesDialog()); break;
                case 1: showDialog(activity, new PresetParametersDialog()); break;
                case 2: showDialog(activity, new PreloadFromDialog()); break;
                case 3: showDialog(activity, new AutoRefreshDialog()); break;
                case 4: showDialog(activity, new SyncUserPrefsDialog()); break;
                case 5: showDialog(activity, new RegionalRegionSelectionDialog()); break;
                case 6: showDialog(activity, new GymEmissionsDialog()); break;
                case 7: showDialog(activity, new WarningsSettingsDialog()); break;
                case 8: showDialog(activity, new ShortcutsSettingsDialog()); break;
                case 9: showDialog(activity, new ThemeSettingsDialog()); break;
                case 10: showDialog(activity, new LanguageSettingsDialog()); break;
                case 11: checkForUpdates(); break;
                case 12: cz.welnorex.jizdnirady.common.ConsentManager.getInstance().requestConsentInfo(activity, true); break;
                case 13: showDialog(activity, new DeparturesAtFavoritesDialog()); break;
                // Id 14 passes this class's name as the source argument before showing the
                // advanced parameters dialog.
                case 14:
                {
                    AdvancedSearchParametersDialog dialog = new AdvancedSearchParametersDialog();
                    Bundle args = new Bundle();
                    args.putString(AdvancedSearchParametersDialog.PARAM_SOURCE, SettingsActivity.class.getName());
                    dialog.setArguments(args);
                    showDialog(activity, dialog);
                    break;
                }
                default:
                    throw new Exceptions.NotImplementedException();
            }
        }

        /** Asks the resources server whether newer offline data exists; onTaskCompleted takes the answer. */
        public final void checkForUpdates()
        {
            // Does nothing without a current data file, while a download runs, or while a check is
            // already pending, so repeated taps do not start a second check.
            CppDataFileClasses.CppDataFile dataFile = activity.app.getDataFiles().getCurrentFile();
            UpdateService.DownloadAcState state = UpdateService.downloadState;
            if (dataFile == null || (state != null && state.downloading) || activity.getTaskFragment().containsTask("TASK_CHECK_UPDATES", null))
                return;
            // The local data hash goes to the server check; the answer arrives in
            // SettingsActivity.onTaskCompleted under the same task id.
            activity.getTaskFragment().executeTask("TASK_CHECK_UPDATES", new CrwsResources.CrwsCheckOfflineDataUpdateParam(dataFile.getHash().toString()), null, false, null);
            // Called right after starting the task, so the spinner can reflect the pending check.
            activity.updateRefreshState();
        }
    }

    /** Runs once the scroll view is laid out: 1 opens on the regional region row, 3 on the ads-off row. */
    public static class SettingsLayoutListener implements Runnable
    {
        public final SettingsActivity activity;
        public final int id;

        public SettingsLayoutListener(SettingsActivity activity, int id)
        {
            this.activity = activity;
            this.id = id;
        }

        @Override
        public void run()
        {
            // Any id other than 1 targets the ads-off row; ScrollLayoutListener uses 3.
            View row = id == 1 ? activity.regionalRegionSelectionRoot : activity.idosWithoutAdsRoot;
            // Scrolls so that the row's top edge sits at the top of the scroll view, with x kept
            // at 0.
            activity.scrollView.smoothScrollTo(0, row.getTop());
        }
    }

    /**
     * Behaves the same as SettingsLayoutListener; onCreate uses it with id 3 for the ads-off row.
     */
    public static class ScrollLayoutListener extends SettingsLayoutListener
    {
        public ScrollLayoutListener(SettingsActivity activity, int id)
        {
            super(activity, id);
        }
    }

    /** Follows the offline data download while the screen is shown. */
    public static class SettingsPromptReceiver extends apidata.ApiBroadcastReceiver
    {
        public final SettingsActivity activity;

        public SettingsPromptReceiver(SettingsActivity activity)
        {
            // Listens only for ACTION_DOWNLOAD_AC_STATE broadcasts.
            super(cz.welnorex.jizdnirady.service.ServiceBroadcasts.ACTION_DOWNLOAD_AC_STATE);
            this.activity = activity;
        }

        @Override
        public void onReceiveIntent(Context context, Intent intent)
        {
            // Each broadcast updates the spinner and the version text, which may gain or lose its
            // out-of-date mark.
            activity.updateRefreshState();
            activity.updateDataVersionText();
        }
    }

    /** Shows the ads-off offer of the billing fragment; the row opens the offer while it can be bought. */
    public static class SettingsBillingReceiver extends BillingFragment.BillingStateReceiver
    {
        public final SettingsActivity activity;

        public SettingsBillingReceiver(SettingsActivity activity)
        {
            this.activity = activity;
        }

        /**
         * Each received state goes through setState, so a null state is ignored here too.
         */
        @Override
        public void onStateReceived(BillingFragment.BillingFragmentState state)
        {
            setState(state);
        }

        /**
         * Also called by onResume with the billing fragment's current state.
         */
        public void setState(BillingFragment.BillingFragmentState state)
        {
            if (state == null)
                return;
            // The row's summary text is the state's message.
            activity.idosWithoutAdsText.setText(state.message);
            activity.idosWithoutAdsRoot.setEnabled(state.active);
            // An inactive state removes the listener as well as disabling the row, so a tap does
            // nothing; an active one opens AdsOffDialog.
            activity.idosWithoutAdsRoot.setOnClickListener(state.active ? v -> showDialog(activity, new AdsOffDialog()) : null);
        }
    }

    /** Holds the screen for the settings dialogs; the screen keeps it but registers it nowhere. */
    public static class SettingsDialogsListener
    {
        public final SettingsActivity activity;

        public SettingsDialogsListener(SettingsActivity activity)
        {
            this.activity = activity;
        }
    }

    /** Closes a dialog without storing anything. */
    public static class DismissListener implements View.OnClickListener
    {
        public final androidx.fragment.app.DialogFragment dialog;

        public DismissListener(androidx.fragment.app.DialogFragment dialog)
        {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v)
        {
            // Nothing is written to AppSettings; the pending choice is dropped with the dialog.
            dialog.dismiss();
        }
    }

    /**
     * The typed cancel listeners only fix the dialog type passed to DismissListener and add no
     * behaviour.
     */
    public static class AutoUpdatesCancelListener extends DismissListener
    {
        public AutoUpdatesCancelListener(AutoUpdatesDialog dialog) { super(dialog); }
    }

    public static class DeparturesCancelListener extends DismissListener
    {
        public DeparturesCancelListener(DeparturesAtFavoritesDialog dialog) { super(dialog); }
    }

    public static class FjextCancelListener extends DismissListener
    {
        public FjextCancelListener(AdvancedSearchParametersDialog dialog) { super(dialog); }
    }

    public static class AutoRefreshCancelListener extends DismissListener
    {
        public AutoRefreshCancelListener(AutoRefreshDialog dialog) { super(dialog); }
    }

    public static class GymEmissionsCancelListener extends DismissListener
    {
        public GymEmissionsCancelListener(GymEmissionsDialog dialog) { super(dialog); }
    }

    public static class LanguageCancelListener extends DismissListener
    {
        public LanguageCancelListener(LanguageSettingsDialog dialog) { super(dialog); }
    }

    public static class PreloadFromCancelListener extends DismissListener
    {
        public PreloadFromCancelListener(PreloadFromDialog dialog) { super(dialog); }
    }

    public static class ShortcutsCancelListener extends DismissListener
    {
        public ShortcutsCancelListener(ShortcutsSettingsDialog dialog) { super(dialog); }
    }

    /** Click on a radio button: the mode is the button's place in ids. */
    public static class RadioModeListener implements View.OnClickListener
    {
        /**
         * Receives the mode of the clicked button; in the subclasses it is a lambda that writes
         * the dialog's selectedMode.
         */
        public final java.util.function.IntConsumer target;
        public final int[] ids;

        /**
         * The varargs ids come in mode order: ids[0] is mode 0, ids[1] is mode 1, and so on.
         */
        public RadioModeListener(java.util.function.IntConsumer target, int... ids)
        {
            this.target = target;
            this.ids = ids;
        }

        @Override
        public void onClick(View v)
        {
            // A click on a view whose id is not listed changes nothing; with ids on_wifi, off,
            // notify_only, always, a click on off gives mode 1.
            for (int mode = 0; mode < ids.length; mode++)
                if (ids[mode] == v.getId())
                    target.accept(mode);
        }
    }

    public static class AutoUpdatesRadioListener extends RadioModeListener
    {
        public AutoUpdatesRadioListener(AutoUpdatesDialog d)
        {
            // The order matches AutoUpdatesDialog.build: on wifi 0, off 1, notify only 2, always
            // 3.
            super(mode -> d.selectedMode = mode, R.id.btn_auto_updates_on_wifi, R.id.btn_auto_updates_off, R.id.btn_auto_updates_notify_only, R.id.btn_auto_updates_always);
        }
    }

    public static class DeparturesRadioListener extends RadioModeListener
    {
        public DeparturesRadioListener(DeparturesAtFavoritesDialog d)
        {
            // off, one, two, three and four give modes 0 to 4.
            super(mode -> d.selectedMode = mode, R.id.btn_off, R.id.btn_one, R.id.btn_two, R.id.btn_three, R.id.btn_four);
        }
    }

    public static class AutoRefreshRadioListener extends RadioModeListener
    {
        public AutoRefreshRadioListener(AutoRefreshDialog d)
        {
            // off, one, two and five minutes give modes 0 to 3.
            super(mode -> d.selectedMode = mode, R.id.btn_off, R.id.btn_one_minute, R.id.btn_two_minutes, R.id.btn_five_minutes);
        }
    }

    public static class LanguageRadioListener extends RadioModeListener
    {
        public LanguageRadioListener(LanguageSettingsDialog d)
        {
            // default gives 0, czech 1 and english 2, as in the dialog's switch.
            super(mode -> d.selectedMode = mode, R.id.btn_default, R.id.btn_czech, R.id.btn_english);
        }
    }

    public static class SyncUserPrefsRadioListener extends RadioModeListener
    {
        public SyncUserPrefsRadioListener(SyncUserPrefsDialog d)
        {
            // off gives 0 and on gives 1.
            super(mode -> d.selectedMode = mode, R.id.btn_off, R.id.btn_on);
        }
    }

    /** 0 cancels the theme dialog, 1 is a click on one of its modes. */
    public static class ThemeDialogListener implements View.OnClickListener
    {
        public final ThemeSettingsDialog dialog;
        public final int id;

        public ThemeDialogListener(ThemeSettingsDialog dialog, int id)
        {
            this.dialog = dialog;
            this.id = id;
        }

        @Override
        public void onClick(View v)
        {
            if (id == 0)
            {
                dialog.dismiss();
                return;
            }
            // The index in ids is the mode, and the same index in names is its name; btn_automatic
            // gives 2 and automatic.
            int[] ids = {R.id.btn_light, R.id.btn_dark, R.id.btn_automatic, R.id.btn_system};
            String[] names = {"light", "dark", "automatic", "system"};
            for (int mode = 0; mode < ids.length; mode++)
                if (ids[mode] == v.getId())
                {
                    dialog.selectedMode = mode;
                    dialog.selectedThemeName = names[mode];
                }
        }
    }

    /** 0 cancels, 1 picks region selection by location, 2 picks manual selection. */
    public static class RegionSelectionListener implements View.OnClickListener
    {
        public final RegionalRegionSelectionDialog dialog;
        public final int id;

        public RegionSelectionListener(RegionalRegionSelectionDialog dialog, int id)
        {
            this.dialog = dialog;
            this.id = id;
        }

        @Override
        public void onClick(View v)
        {
            // Id 0 dismisses; id 2 stores mode 1 (manual) and id 1 stores mode 0 (by location).
            if (id == 0)
                dialog.dismiss();
            else
                dialog.selectedMode = id == 2 ? 1 : 0;
        }
    }

    /** 0 is a click on the yearly or the permanent choice, 1 cancels. */
    public static class AdsOffClickListener implements View.OnClickListener
    {
        public final AdsOffDialog dialog;
        public final int id;

        public AdsOffClickListener(AdsOffDialog dialog, int id)
        {
            this.dialog = dialog;
            this.id = id;
        }

        @Override
        public void onClick(View v)
        {
            // Id 1 dismisses; otherwise the choice is permanent only when the clicked view is
            // btn_ads_off_forever.
            if (id == 1)
                dialog.dismiss();
            else
                dialog.adsOffForever = v.getId() == R.id.btn_ads_off_forever;
        }
    }

    /** Starts the purchase of the chosen offer; when the store cannot start it, its state is shown. */
    public static class AdsOffOkListener implements View.OnClickListener
    {
        public final AdsOffDialog dialog;
        public final RadioButton rbYearOff, rbForeverOff;

        public AdsOffOkListener(AdsOffDialog dialog, RadioButton rbYearOff, RadioButton rbForeverOff, int id)
        {
            this.dialog = dialog;
            this.rbYearOff = rbYearOff;
            this.rbForeverOff = rbForeverOff;
        }

        @Override
        public void onClick(View v)
        {
            SettingsActivity activity = (SettingsActivity) dialog.getActivity();
            // Either source counts: the checked permanent button or the recorded choice.
            boolean forever = rbForeverOff.isChecked() || dialog.adsOffForever;
            // A false return from launchPurchaseFlow means the purchase did not start; the toast
            // then shows the billing state's message, or err_unknown_error when there is no state.
            if (!activity.billingFragment.launchPurchaseFlow(activity, forever))
            {
                BillingFragment.BillingFragmentState state = activity.billingFragment.getBillingState();
                activity.showToast(state != null ? state.message : activity.getString(R.string.err_unknown_error), 0);
            }
            // The dialog closes whether or not the purchase started.
            dialog.dismiss();
        }
    }

    public static class AutoUpdatesOkListener implements View.OnClickListener
    {
        public final AutoUpdatesDialog dialog;
        public final AppState app;

        public AutoUpdatesOkListener(AutoUpdatesDialog dialog, AppState app)
        {
            this.dialog = dialog;
            this.app = app;
        }

        @Override
        public void onClick(View v)
        {
            // Stores the pending mode, then refreshes the host's summaries before dismissing.
            app.getSettings().setAutoUpdatesMode(dialog.selectedMode);
            refreshHost(dialog);
            dialog.dismiss();
        }
    }

    public static class DeparturesOkListener implements View.OnClickListener
    {
        public final DeparturesAtFavoritesDialog dialog;
        public final AppState app;

        public DeparturesOkListener(DeparturesAtFavoritesDialog dialog, AppState app)
        {
            this.dialog = dialog;
            this.app = app;
        }

        @Override
        public void onClick(View v)
        {
            // The pending count, 0 to 4, is stored through setSortMode, and the departures summary
            // is refreshed with the rest.
            app.getSettings().setSortMode(dialog.selectedMode);
            refreshHost(dialog);
            dialog.dismiss();
        }
    }

    public static class AutoRefreshOkListener implements View.OnClickListener
    {
        public final AutoRefreshDialog dialog;
        public final AppState app;

        public AutoRefreshOkListener(AutoRefreshDialog dialog, AppState app)
        {
            this.dialog = dialog;
            this.app = app;
        }

        @Override
        public void onClick(View v)
        {
            // The pending mode, 0 to 3, is stored through setUpdateMode.
            app.getSettings().setUpdateMode(dialog.selectedMode);
            refreshHost(dialog);
            dialog.dismiss();
        }
    }

    /** Stores which advanced parameters the search form shows (a set bit shows the parameter); source names
     *  the screen that opened the dialog. */
    public static class FjextOkListener implements View.OnClickListener
    {
        public final AdvancedSearchParametersDialog dialog;
        public final AppState app;
        public final String source;

        public FjextOkListener(AdvancedSearchParametersDialog dialog, AppState app, String source)
        {
            this.dialog = dialog;
            this.app = app;
            this.source = source;
        }

        @Override
        public void onClick(View v)
        {
            // collectFlags gives the bits of the checked boxes, for example 96 for via and max
            // changes.
            app.getSettings().setExtraFlags(dialog.collectFlags());
            refreshHost(dialog);
            dialog.dismiss();
        }
    }

    /** Bit 0x100000 set means the gym emissions are switched off. */
    public static class GymEmissionsOkListener implements View.OnClickListener
    {
        public final GymEmissionsDialog dialog;
        public final AppState app;

        public GymEmissionsOkListener(GymEmissionsDialog dialog, AppState app)
        {
            this.dialog = dialog;
            this.app = app;
        }

        @Override
        public void onClick(View v)
        {
            // A checked box clears 0x100000 and an unchecked one sets it, matching the polarity of
            // build and refreshSummaries.
            if (dialog.chk.get(0).isChecked())
                app.getSettings().clearFlags(0x100000);
            else
                app.getSettings().addFlags(0x100000);
            refreshHost(dialog);
            dialog.dismiss();
        }
    }

    /** A changed language is stored, the app shortcuts are rebuilt in it and the app starts again. */
    public static class LanguageOkListener implements View.OnClickListener
    {
        public final LanguageSettingsDialog dialog;
        public final AppState app;

        public LanguageOkListener(LanguageSettingsDialog dialog, AppState app)
        {
            this.dialog = dialog;
            this.app = app;
        }

        @Override
        public void onClick(View v)
        {
            // The host is taken before dismissing; updateShortcuts and restartApp both receive it.
            SettingsActivity activity = (SettingsActivity) dialog.getActivity();
            dialog.dismiss();
            // An unchanged language only closes the dialog, without a restart.
            if (dialog.selectedMode != dialog.initialMode)
            {
                // The chosen value, 0 to 2, is passed to setReducId.
                app.getSettings().setReducId(dialog.selectedMode);
                cz.welnorex.jizdnirady.common.ShortcutHelper.getInstance().updateShortcuts(activity, true);
                // restartApp clears the task, so this screen does not come back after the
                // relaunch.
                restartApp(activity);
            }
        }
    }

    /** Bit 0x40000 set means departures are prefilled from the nearest station, not from my location. */
    public static class PreloadFromOkListener implements View.OnClickListener
    {
        public final PreloadFromDialog dialog;
        public final AppState app;

        public PreloadFromOkListener(PreloadFromDialog dialog, AppState app)
        {
            this.dialog = dialog;
            this.app = app;
        }

        @Override
        public void onClick(View v)
        {
            // An unchecked box passes true and a checked one false to setFlag40000;
            // refreshSummaries then reads bit 0x40000.
            app.getSettings().setFlag40000(!dialog.chk.get(0).isChecked());
            refreshHost(dialog);
            dialog.dismiss();
        }
    }

    /** Click on a shortcut combination: it becomes the only checked one and the description names it. */
    public static class ShortcutsClickListener implements View.OnClickListener
    {
        public final ShortcutsSettingsDialog dialog;
        public final LinearLayout root;
        public final TextView description;

        public ShortcutsClickListener(ShortcutsSettingsDialog dialog, LinearLayout root, TextView description)
        {
            this.dialog = dialog;
            this.root = root;
            this.description = description;
        }

        @Override
        public void onClick(View v)
        {
            // Every child's radio is set, checked only for the clicked option, so at most one
            // stays checked.
            for (int i = 0; i < root.getChildCount(); i++)
            {
                // Children without a RadioButton under id 3001 are skipped.
                View radio = root.getChildAt(i).findViewById(3001);
                if (radio instanceof RadioButton)
                    ((RadioButton) radio).setChecked(root.getChildAt(i) == v);
            }
            // The clicked option's tag is its combination key, set in build.
            dialog.chosenShortcutsCombination = (String) v.getTag();
            // The description is rewritten with the new choice's label, the same text build
            // produces for the stored one.
            description.setText(dialog.getString(R.string.settings_shortcuts_description).replace("^s^", dialog.getString(shortcutLabelRes(dialog.chosenShortcutsCombination))));
        }
    }

    /** Stores the chosen combination and rebuilds the app shortcuts from it. */
    public static class ShortcutsOkListener implements View.OnClickListener
    {
        public final ShortcutsSettingsDialog dialog;
        public final AppState app;

        public ShortcutsOkListener(ShortcutsSettingsDialog dialog, AppState app)
        {
            this.dialog = dialog;
            this.app = app;
        }

        @Override
        public void onClick(View v)
        {
            String chosen = dialog.chosenShortcutsCombination;
            // Nothing is stored when no option was clicked or the chosen key equals the stored
            // one; the summaries are still refreshed on both paths.
            if (chosen != null && !chosen.equals(app.getSettings().shortcutsCombination))
            {
                app.getSettings().setTicketProfile(chosen);
                cz.welnorex.jizdnirady.common.ShortcutHelper.getInstance().updateShortcuts(dialog.requireContext(), true);
            }
            refreshHost(dialog);
            dialog.dismiss();
        }
    }
}
