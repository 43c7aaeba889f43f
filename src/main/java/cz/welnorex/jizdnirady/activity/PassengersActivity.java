/*
 * Collects the passengers for a connection's ticket, or, in passenger-only mode, just edits the
 * stored passenger list. The passengers list drives the screen: each change edits it, then
 * rebuildPassengerLines recreates every ParamsPassengerLine row and savePassengers writes the list
 * to the app settings. Passenger types come from settings, and the task fragment fetches them from
 * the timetable server when none are stored. Continuing checks the rows against the price offer's
 * flag bits, then either sends a JSON price request for alternative offers or hands the passengers
 * to PriceRequestHelper for basket offers.
 */
package cz.welnorex.jizdnirady.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bellenor.roboto.RobotoTextView;

import settings.AppSettings;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.base.BaseActivity2;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.cpp.CppDataFileClasses;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.crws.CrwsDateFormatter;
import cz.welnorex.jizdnirady.crws.CrwsPassengerTypes;
import cz.welnorex.jizdnirady.db.CommonDb;
import cz.welnorex.jizdnirady.dialog.AccountDialogsFragment;
import cz.welnorex.jizdnirady.dialog.BuyTicketListener;
import cz.welnorex.jizdnirady.dialog.CannotBuyTicketDialog;
import cz.welnorex.jizdnirady.dialog.ConnectionErrorDialog;
import cz.welnorex.jizdnirady.dialog.DialogResultListener2;
import cz.welnorex.jizdnirady.dialog.BirthdatePickerDialog;
import cz.welnorex.jizdnirady.dialog.PassengerReductionDialog;
import cz.welnorex.jizdnirady.dialog.PassengerTypeDialog;
import cz.welnorex.jizdnirady.esws.EswsBase;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.esws.EswsPrefs;
import cz.welnorex.jizdnirady.lib.task.TaskCompletionListener;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;
import cz.welnorex.jizdnirady.lib.view.CustomScrollView;
import cz.welnorex.jizdnirady.view.ParamsPassengerLine;
import cz.welnorex.jizdnirady.view.SwipeRefreshLayout;

import time.DateConstants;
import app.util.Logger;
import util.ScreenSizeUtils;
import dao.CustomerProfileTranslationDao;
import ticketing.ContextProvider;
import ticketing.NetworkUtils;
import ticketing.PriceRequestHelper;
import text.TextFormatter;
import core.AppHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassengersActivity extends BaseActivity2 implements DialogResultListener2, TaskCompletionListener,
        BuyTicketListener, ContextProvider {
    /**
     * Extra key built from the class name. createIntent stores the Ticket under it and onCreate
     * reads the ticket back from the same key, so both sides must keep using this constant.
     */
    public static final String BUNDLE_TITLE = PassengersActivity.class.getName() + ".BUNDLE_TITLE";
    /**
     * Optional extra that no factory method here sets. onCreate shows its text in an error dialog
     * only when savedInstanceState is null, so recreating the activity does not show the dialog
     * again.
     */
    public static final String EXTRA_INITIAL_ERROR_MESSAGE =
            PassengersActivity.class.getName() + ".EXTRA_INITIAL_ERROR_MESSAGE";

    /**
     * Null in passenger-only mode, because those intents carry no ticket. Every offer-flag check
     * tests notForTicket first and short-circuits before it would touch the ticket.
     */
    public CommonDb.Ticket ticket;
    /**
     * When true, the return connection is priced. The flag checks then combine the return and
     * outbound offers, and any request needs a positive appState.connHandleThere.
     */
    public boolean backTicket;
    public boolean notForTicket;
    /**
     * Connection handle passed on to the price request and to the alternative offers screen. It is
     * 0 when the intent lacks it.
     */
    public int handle;
    /**
     * Baseline that savePassengers compares the working list with. After preferences load it is
     * replaced by copies of the settings' passengers.
     */
    public ArrayList<CommonDb.Passenger> defaultPassengers;

    /**
     * Working list, kept in the same order as the rows of passengersContainer by each
     * rebuildPassengerLines. A rebuild leaves at least one entry in it.
     */
    public ArrayList<CommonDb.Passenger> passengers;
    public FragmentManager fragmentManager;
    public AppState appState;
    public AccountDialogsFragment accountDialogsFragment;
    public TypedValue textColorValue;

    public RobotoTextView passengersNumberText;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RelativeLayout gotoSummaryLayout;
    public ImageButton addPassengerButton;
    public LinearLayout passengersContainer;
    public CustomScrollView scrollView;

    public PriceRequestHelper priceRequestHelper;

    public int defaultTypeId;
    /**
     * Limit on adding passengers and on how many are snapshotted, named or sent. It stays 6 until
     * the passenger-type data gives a positive limit.
     */
    public int maxPassengers = 6;
    /**
     * Guards against registering the layout listener twice, and stops onDestroy from removing a
     * listener that was never added.
     */
    public boolean layoutListenerAdded = false;
    public long lastUpdateTime = 0;

    /**
     * The default type's description, reduction ids and flags, cached by applyPassengerTypes so
     * createPassenger and onPassengerTypesLoaded can build PassengerType objects. They keep their
     * previous values if no type has the default id.
     */
    public String typeName;
    public collect.ImmutableList typeReductions;
    public int typeCount;

    /**
     * 120dp in pixels, set in onCreate. It is the container's bottom padding while no keyboard
     * shows, and the floor of the padding while one does.
     */
    public int minBottomPadding;
    public int currentBottomPadding;

    /**
     * Registered on the swipe layout's view tree once in onCreate and removed in onDestroy.
     */
    public final LayoutChangeListener layoutListener = new LayoutChangeListener(this);
    /**
     * These instances are created once and reused. onCreate gives the bottom bar either the first
     * or the second, depending on notForTicket.
     */
    public final ButtonClickListener summaryClickListener = new ButtonClickListener(this, 0);
    public final ButtonClickListener notForTicketClickListener = new ButtonClickListener(this, 1);
    public final ButtonClickListener addPassengerClickListener = new ButtonClickListener(this, 2);

    /**
     * Ticket mode. The list is copied into an ArrayList because putParcelableArrayListExtra takes
     * one. onCreate reads it back only as the defaultPassengers baseline; the rows shown come from
     * settings.
     */
    public static Intent createIntent(Context context, CommonDb.Ticket ticket, boolean backTicket, int handle, List<CommonDb.Passenger> defaultPassengerTypes) {
        return new Intent(context, PassengersActivity.class)
                .putExtra(BUNDLE_TITLE, ticket)
                .putExtra("backTicket", backTicket)
                .putExtra("handle", handle)
                .putParcelableArrayListExtra("defaultPassengers", new ArrayList<>(defaultPassengerTypes));
    }

    /**
     * Passenger-only mode. No ticket, backTicket or handle extras are set, so onCreate reads null,
     * false and 0 for them and skips checkLogin.
     */
    public static Intent createNotForTicketIntent(Context context, List<CommonDb.Passenger> passengers) {
        return new Intent(context, PassengersActivity.class)
                .putExtra("notForTicket", true)
                .putParcelableArrayListExtra("defaultPassengers", new ArrayList<>(passengers));
    }

    /** The passenger list alone (from the connection detail's menu): no ticket is bought. */
    public static Intent createEditIntent(Context context, List<CommonDb.Passenger> passengers) {
        return createNotForTicketIntent(context, passengers);
    }

    /** The passenger list alone (from the More tab): no ticket is bought. */
    public static Intent createIntent(Context context, List<CommonDb.Passenger> passengers) {
        return createNotForTicketIntent(context, passengers);
    }

    @Override
    public final String getScreenName() {
        return "Passengers";
    }

    public final String getAnalyticsLabel() {
        return null;
    }

    /**
     * Hides the soft keyboard using v's window token, then drops focus from whichever view holds
     * it. With a null v, only the focus is cleared.
     */
    public void clearFocusOnEditText(View v) {
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
        View focused = getCurrentFocus();
        if (focused != null) {
            focused.clearFocus();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passengers);

        // Setup toolbar
        String title = getResources().getString(R.string.passengers_title);
        setTitle(title);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Get data from application
        appState = AppHolder.appState;
        accountDialogsFragment = getAccountDialogs();
        priceRequestHelper = new PriceRequestHelper(this, appState);
        fragmentManager = getSupportFragmentManager();
        textColorValue = new TypedValue();
        // Resolved once here. Its resourceId is handed to every passenger row each time the rows
        // are built.
        getTheme().resolveAttribute(R.attr.text_primary_color, textColorValue, true);

        // Data from intent
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // The swipe layout serves only as a progress spinner: pulling is turned off, and
        // setRefreshing is driven by the tasks and the progress callbacks.
        swipeRefreshLayout.setEnabled(false);
        ticket = getIntent().getParcelableExtra(BUNDLE_TITLE);
        backTicket = getIntent().getBooleanExtra("backTicket", false);
        handle = getIntent().getIntExtra("handle", 0);
        notForTicket = getIntent().getBooleanExtra("notForTicket", false);

        // The login state is checked only when a ticket will be bought.
        if (!notForTicket) {
            checkLogin();
        }

        // Only a comparison baseline for savePassengers; the rows come from the settings'
        // passenger group below.
        defaultPassengers = getIntent().getParcelableArrayListExtra("defaultPassengers");

        // Views
        passengersContainer = (LinearLayout) findViewById(R.id.root_passenegers);
        gotoSummaryLayout = (RelativeLayout) findViewById(R.id.rl_goto_summary);
        RobotoTextView gotoSummaryText = (RobotoTextView) findViewById(R.id.tv_goto_summary);
        addPassengerButton = (ImageButton) findViewById(R.id.fab_add_passenger);
        scrollView = (CustomScrollView) findViewById(R.id.scroll_view);
        passengersNumberText = (RobotoTextView) findViewById(R.id.tv_passengers_number);

        // 120dp converted to pixels, e.g. 360 px on a display with density 3.0.
        minBottomPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());

        fitBottomInsets(gotoSummaryLayout);
        // In passenger-only mode the bottom bar is hidden, so the add button is aligned to the
        // bottom instead.
        if (notForTicket) {
            BaseActivity2.alignToBottom(addPassengerButton);
        }

        // Letting the scroll view take focus before its children means that clearing focus from a
        // field can move focus to the scroll view rather than to another field.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        gotoSummaryLayout.setOnClickListener(notForTicket ? notForTicketClickListener : summaryClickListener);

        // Changes for notForTicket
        gotoSummaryLayout.setVisibility(notForTicket ? View.GONE : View.VISIBLE);

        // The label follows the connection being priced, the return one when backTicket is set. If
        // that connection's info allows alternative offers, the button names that step; otherwise
        // it names the ticket summary. onButtonClick makes the same choice.
        if (!notForTicket) {
            gotoSummaryText.setText(getString((backTicket && ticket.getReturnConnectionInfo().canShowAlternativeOffers())
                    ? R.string.passengers_goto_alternative_offers
                    : ((!backTicket && ticket.getConnectionInfo().canShowAlternativeOffers())
                    ? R.string.passengers_goto_alternative_offers
                    : R.string.passengers_goto_tickets_summary)));
        }
        addPassengerButton.setOnClickListener(addPassengerClickListener);

        // Starts from the passengers saved in settings, not from the intent's list. A null group
        // leaves the list empty, and rebuildPassengerLines then adds one passenger.
        passengers = new ArrayList<>();
        if (appState.getSettings().passengerGroup != null) {
            passengers.addAll(appState.getSettings().passengerGroup.passengers);
        }

        // Applies whatever types are stored now. If the server list arrives later,
        // onPassengerTypesLoaded applies them again and retypes passengers whose type is gone.
        applyPassengerTypes();
        // The passenger types come from the timetable server; they are asked for while none are known.
        if (AppSettings.getPassengerTypesAndReductions().isEmpty()) {
            swipeRefreshLayout.setRefreshing(true);
            // The task name must match the one tested in onTaskCompleted, which stops the spinner
            // when the result arrives.
            getTaskFragment().executeTask("TASK_GET_PASSENGER_TYPES",
                    new CrwsPassengerTypes.CrwsGetPassengerTypeListParam(appState.getSettings().getCombId()), null, true, null);
        }

        rebuildPassengerLines();

        // The flag ensures the listener is registered at most once per activity instance.
        if (!layoutListenerAdded) {
            swipeRefreshLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            layoutListenerAdded = true;
        }

        if (passengers != null) {
            passengersNumberText.setText(String.valueOf(passengers.size()));
        }

        // Load the passengers stored in the user's preferences
        if (appState.getSettings().isLoggedIn()) {
            // Runs after the rows exist. On success, onTaskCompleted may replace both passengers
            // and defaultPassengers with the merged preferences and rebuild the rows.
            swipeRefreshLayout.setRefreshing(true);
            EswsPrefs.EswsGetPrefsPassengersParam param = new EswsPrefs.EswsGetPrefsPassengersParam(appState.getSettings().userProfile.userId);
            getTaskFragment().executeTask("TASK_GET_PREFS_PASSENGERS", param, null, false, null);
        }

        // Show error dialog if present
        if (savedInstanceState == null) {
            String error = getIntent().getStringExtra(EXTRA_INITIAL_ERROR_MESSAGE);
            if (!TextUtils.isEmpty(error)) {
                accountDialogsFragment.showErrorMessage(error,
                        CustomApplication.getTextPrimaryColor(), CustomApplication.getDialogButtonColor(),
                        CustomApplication.getDialogBackgroundColor(), CustomApplication.getSecondaryColor());
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Removes the listener only if onCreate registered it.
        if (layoutListenerAdded) {
            swipeRefreshLayout.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Ticket mode depends on appState.connHandleThere. When it is 0, the connection is
        // reloaded and the rows are left as they are.
        if (appState.connHandleThere == 0 && !notForTicket) {
            onConnectionHandleMissing();
        } else {
            // Touch can still be off when the user returns from a later screen, because
            // submitPassengers turns it off and the success paths start the next activity without
            // turning it back on.
            setTouchEnabled(true);

            // Prefill name
            if (isNameRequired() || isFirstPassengerNameRequired()) {
                // Fills the first row from the profile only when both its name and its surname
                // fields are empty, so names the user typed are not replaced.
                if (appState.getSettings().userProfile != null
                        && ((ParamsPassengerLine) passengersContainer.getChildAt(0)).getEtUserName().getText().length() == 0
                        && ((ParamsPassengerLine) passengersContainer.getChildAt(0)).getEtUserSurname().getText().length() == 0) {
                    ((ParamsPassengerLine) passengersContainer.getChildAt(0)).setProfile(appState.getSettings().userProfile);
                }
            }

            // Suggestions are refreshed on each resume because submitPassengers and the back paths
            // may have stored new names in settings.
            for (int i = 0; i < passengersContainer.getChildCount(); i++) {
                ParamsPassengerLine child = (ParamsPassengerLine) passengersContainer.getChildAt(i);
                child.setNameSuggestions(appState.getSettings().getPassengerNameGroup().names);
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Saving on every stop keeps the list even when the activity is left without the back or
        // up button.
        savePassengers();
    }

    @Override
    public final void onBackPressed() {
        savePassengers();
        // Back and up also store the passengers' names, reusing stored entries that match them
        // (see getPassengerNames).
        appState.getSettings().setPassengerNameGroup(new CommonDb.PassengerNameGroup(getPassengerNames()));
        super.onBackPressed();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.passengers_activity_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar menu items
        switch (item.getItemId()) {
            case android.R.id.home:
                savePassengers();
                appState.getSettings().setPassengerNameGroup(new CommonDb.PassengerNameGroup(getPassengerNames()));
                return super.onOptionsItemSelected(item);
            case R.id.clear_forms:
                // Clearing empties the list, and rebuildPassengerLines then adds one default
                // passenger back, so the counter shows 1, not 0.
                passengers.clear();
                passengersContainer.removeAllViews();
                rebuildPassengerLines();
                passengersNumberText.setText(String.valueOf(passengers.size()));
                savePassengers();
                updateAddButtonVisibility();
                appState.analytics.sendEvent("Passengers", "Passengers", "OnTap:Action", "RemoveAllPassengers");
                return true;
            case R.id.clear_names:
                AppSettings settings = appState.getSettings();
                CommonDb.PassengerNameGroup nameGroup = settings.passengerNameGroup;
                // Replaces the stored name list and saves the settings, then refreshes every row's
                // suggestions from settings so the rows reflect the change at once.
                nameGroup.names = collect.ImmutableList.k(new ArrayList<>());
                settings.save();
                for (int i = 0; i < passengersContainer.getChildCount(); i++) {
                    ParamsPassengerLine child = (ParamsPassengerLine) passengersContainer.getChildAt(i);
                    child.setNameSuggestions(appState.getSettings().getPassengerNameGroup().names);
                }
                makeText(this, R.string.passengers_saved_names_cleared, Toast.LENGTH_LONG).show();
                appState.analytics.sendEvent("Passengers", "Passengers", "OnTap:Action", "RemoveSavedNames");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Handles three task names here; any other task reaching this method is ignored unless the
     * price helper claims it.
     */
    @Override
    public final void onTaskCompleted(String taskName, TaskResult result, Bundle resultData) {
        // The price helper sees each completed task first. Only tasks it does not claim fall
        // through to this activity's handling.
        boolean processed = false;
        if (priceRequestHelper != null) {
            processed = priceRequestHelper.handleTaskCompleted(taskName, result);
        }
        if (!processed && taskName.equals("TASK_GET_PASSENGER_TYPES")) {
            swipeRefreshLayout.setRefreshing(false);
            if (result.isValidResult()) {
                onPassengerTypesLoaded(((CrwsPassengerTypes.CrwsGetPassengerTypeListResult) result).getInfo());
            } else {
                onTaskError(result);
            }
            processed = true;
        }
        if (!processed) {
            if (taskName.equals("TASK_GET_CONNECTION_WITH_PRICE_REQUEST_ALTERNATIVE_OFFERS")) {
                swipeRefreshLayout.setRefreshing(false);
                if (result.isValidResult()) {
                    CrwsConnections.CrwsGetConnectionWithPriceRequestResult connectionResult =
                            (CrwsConnections.CrwsGetConnectionWithPriceRequestResult) result;
                    // The choice screen opens only with more than one alternative. With one or
                    // none, the user is told and the plain basket path runs through
                    // submitPassengers(false).
                    if (connectionResult.getInfo().getPriceOffer().getAlternativeOffers().size() > 1) {
                        // Currency comes from the first outbound part, or from the first return
                        // part when there are no outbound parts. With neither, it stays 0.
                        int currency = 0;
                        if (!connectionResult.getInfo().getPriceOffer().getParts().isEmpty()) {
                            currency = ((EswsBasket.EswsBasketOffersPartsInfo) connectionResult.getInfo().getPriceOffer().getParts().get(0)).getCurrency();
                        } else if (!connectionResult.getInfo().getPriceOffer().getPartsBack().isEmpty()) {
                            currency = ((EswsBasket.EswsBasketOffersPartsInfo) connectionResult.getInfo().getPriceOffer().getPartsBack().get(0)).getCurrency();
                        }
                        Context context = appState.context;
                        AlternativeOffersActivity.AlternativeOffersActivityParam param =
                                new AlternativeOffersActivity.AlternativeOffersActivityParam(
                                        connectionResult.getInfo().getPriceOffer().getAlternativeOffers(),
                                        connectionResult.getParam(),
                                        backTicket,
                                        handle,
                                        currency,
                                        ticket,
                                        getPassengersSnapshot());
                        startActivity(new Intent(context, AlternativeOffersActivity.class)
                                .putExtra(AlternativeOffersActivity.class.getName(), param));
                    } else {
                        showToast(getString(R.string.passengers_cant_choose_alternative), Toast.LENGTH_LONG);
                        submitPassengers(false);
                    }
                } else {
                    // Touch comes back on before either dialog is shown.
                    setTouchEnabled(true);
                    // Error ids 22 and 1003 get the connection-error dialog. Any other error goes
                    // to the account dialogs' generic task-error display.
                    if (result.getError().getId() == 22 || result.getError().getId() == 1003) {
                        swipeRefreshLayout.setRefreshing(false);
                        showConnectionErrorDialog();
                    } else {
                        accountDialogsFragment.showTaskError(
                                appState, result, false,
                                CustomApplication.getTextPrimaryColor(), CustomApplication.getDialogButtonColor(),
                                CustomApplication.getDialogBackgroundColor(), CustomApplication.getSecondaryColor());
                    }
                }
            } else if (taskName.equals("TASK_GET_PREFS_PASSENGERS")) {
                swipeRefreshLayout.setRefreshing(false);
                if (result.isValidResult()) {
                    EswsPrefs.EswsGetPrefsPassengersResult prefsResult = (EswsPrefs.EswsGetPrefsPassengersResult) result;
                    // updatePassengersFromPrefs tells whether the stored group changed, and only
                    // then are the list and the baseline replaced and the rows rebuilt. The
                    // baseline is built with new Passenger objects, separate from the working
                    // list's.
                    if (appState.getSettings().updatePassengersFromPrefs(this, prefsResult.getInfo())) {
                        passengers = new ArrayList<>(appState.getSettings().passengerGroup.passengers);
                        defaultPassengers = new ArrayList<>();
                        for (CommonDb.Passenger passenger : appState.getSettings().passengerGroup.passengers) {
                            defaultPassengers.add(new CommonDb.Passenger(passenger));
                        }
                        rebuildPassengerLines();
                        passengersNumberText.setText(String.valueOf(passengers.size()));
                    }
                } else if (result.getError().getId() == 4119) {
                    appState.getSettings().logout();
                    onLoggedOut(true);
                }
            }
        }
    }

    /** The default type of new passengers and the passenger limit, from the passenger types known. */
    public final void applyPassengerTypes() {
        // defaultTypeId is taken even when no type carries it; typeName, typeReductions and
        // typeCount then keep their old values. A non-positive maxPassengers keeps the current
        // limit, which starts at 6.
        CommonDb.PassengerTypesAndReductions typesAndReductions = AppSettings.getPassengerTypesAndReductions();
        defaultTypeId = typesAndReductions.defaultPassengerId;
        if (typesAndReductions.maxPassengers > 0) {
            maxPassengers = typesAndReductions.maxPassengers;
        }

        // If several types share the default id, the last one found wins.
        for (CommonDb.PassengerType type : AppSettings.getPassengerTypesAndReductions().passengerTypes) {
            if (type.id == defaultTypeId) {
                typeName = TextFormatter.format(type.description);
                typeReductions = type.reductionIds;
                typeCount = type.flags;
            }
        }
    }

    /** The timetable server's passenger types become the app's; passengers of an unknown type get the default one. */
    public final void onPassengerTypesLoaded(CrwsPassengerTypes.CrwsGetPassengerTypeListInfo info) {
        // Server types and reductions are turned into CommonDb objects before they are stored and
        // applied.
        ArrayList<CommonDb.PassengerType> types = new ArrayList<>();
        for (CrwsPassengerTypes.CrwsPassengerTypesInfo type : info.getPassengerTypes()) {
            types.add(new CommonDb.PassengerType(type.getPassengerId(), type.getDescription(), type.getReductionId(), type.getFlags()));
        }
        ArrayList<CommonDb.PassengerReduction> reductions = new ArrayList<>();
        for (CrwsPassengerTypes.CrwsReductionsInfo reduction : info.getReductions()) {
            reductions.add(new CommonDb.PassengerReduction(reduction.getReductionId(), reduction.getDescription(), reduction.getFlags()));
        }
        // Stored together with the current time, the default id and the limit, so
        // applyPassengerTypes below reads the new values.
        appState.getSettings().setPassengerTypesAndReductions(collect.ImmutableList.copyOf(types), collect.ImmutableList.copyOf(reductions),
                System.currentTimeMillis(), info.getDefaultPassengerId(), info.getMaxPassengers());
        applyPassengerTypes();
        // contains uses PassengerType.equals. A passenger whose type equals none of the new types
        // is replaced in the list by a copy with the default type, so the original object, which
        // the settings' group may also hold, is left as it was.
        for (int i = 0; i < passengers.size(); i++) {
            if (!types.contains(passengers.get(i).type)) {
                CommonDb.Passenger passenger = new CommonDb.Passenger(passengers.get(i));
                passenger.type = new CommonDb.PassengerType(defaultTypeId, typeName, typeReductions, typeCount);
                passengers.set(i, passenger);
            }
        }
        rebuildPassengerLines();
    }

    /**
     * A purchase runs with a valid login or without any: a customer profile kept without its login
     * is dropped, so the basket is not made for a customer who is no longer signed in.
     */
    public final void checkLogin() {
        if (!appState.getSettings().isLoggedIn() && appState.getSettings().userProfile != null) {
            appState.getSettings().logout();
        }
    }

    /** The outbound connection's handle is gone: the connection has to be looked up again. */
    public final void onConnectionHandleMissing() {
        NetworkUtils.reloadConnection(this, this);
    }

    /** Taps of ButtonClickListener: 0 = on to the summary, 1 = done (passengers only), 2 = add a passenger. */
    public final void onButtonClick(int kind, View v) {
        // Every kind hides the keyboard and drops focus before acting.
        clearFocusOnEditText(getCurrentFocus());
        switch (kind) {
            case 0:
                savePassengers();
                appState.analytics.sendEvent("Passengers", "Passengers", "OnTap:Action", "Continue");
                // Alternative offers are requested only when the priced connection allows them;
                // otherwise the basket path runs.
                submitPassengers(backTicket ? ticket.getReturnConnectionInfo().canShowAlternativeOffers() : ticket.getConnectionInfo().canShowAlternativeOffers());
                break;
            case 1:
                savePassengers();
                appState.getSettings().setPassengerNameGroup(new CommonDb.PassengerNameGroup(getPassengerNames()));
                finish();
                break;
            case 2:
                // Taps at the limit do nothing. updateAddButtonVisibility, run by the rebuild,
                // also hides the button once the limit is reached.
                if (passengers.size() < maxPassengers) {
                    passengers.add(createPassenger(null));
                    rebuildPassengerLines();
                    savePassengers();
                    passengersNumberText.setText(String.valueOf(passengers.size()));
                    appState.analytics.sendEvent("Passengers", "Passengers", "OnTap:Action", "AddPassenger");
                }
                break;
            default:
                break;
        }
    }

    /** A passenger row's clear button (CustomerProfileTranslationDao): the row's passenger goes. */
    public final void removePassenger(ParamsPassengerLine line) {
        // A row's index in the container matches its index in passengers, because rebuilds add
        // rows in list order. The last remaining passenger is never removed.
        int index = passengersContainer.indexOfChild(line);
        if (index >= 0 && index < passengers.size() && passengers.size() > 1) {
            passengers.remove(index);
            rebuildPassengerLines();
            savePassengers();
            passengersNumberText.setText(String.valueOf(passengers.size()));
        }
    }

    /** The server ended the login (4119): the purchase goes on without the account. */
    public final void onLoggedOut(boolean notify) {
        if (notify) {
            showToast(getString(R.string.passengers_logged_out), Toast.LENGTH_LONG);
        }
    }

    @Override
    public final void onOk2() {
        setTouchEnabled(true);
    }

    @Override
    public final void onGoToMainScreen() {
        openMainActivity();
    }

    @Override
    public final void openMainActivity() {
        MainActivity.start(AppHolder.appState.context, 0);
    }

    @Override
    public final void onBasketOffersReceived(EswsBasket.EswsBasketOffersInfo eswsOffersInfo, String errorMsgId, CommonDb.Ticket ticket, ArrayList data, int flags) {
        Context context = appState.context;
        TicketSummaryActivity.TicketsSummaryActivityParam param =
                new TicketSummaryActivity.TicketsSummaryActivityParam(eswsOffersInfo, ticket, getPassengersSnapshot(), errorMsgId);
        startActivity(new Intent(context, TicketSummaryActivity.class)
                .putExtra(TicketSummaryActivity.class.getName(), param));
    }

    @Override
    public final void onCannotBuyTicket(int ERR_CODE, CommonDb.Ticket ticket, String errorMsgId, boolean isBackTicket) {
        CannotBuyTicketDialog.newInstance(errorMsgId).show(getSupportFragmentManager(), "CannotBuyTicketYetDialog");
    }

    @Override
    public final void onCannotBuyTicketYet(String errorMsgId, CommonDb.Ticket ticket, boolean isBackTicket) {
        setTouchEnabled(true);
        CannotBuyTicketDialog.newInstance(errorMsgId).show(getSupportFragmentManager(), "CannotBuyTicketYetDialog");
    }

    @Override
    public final void showProgress() {
        swipeRefreshLayout.setRefreshing(true);
        setTouchEnabled(false);
    }

    @Override
    public final void hideProgress() {
        swipeRefreshLayout.setRefreshing(false);
        setTouchEnabled(true);
    }

    @Override
    public final Context getHostContext() {
        return this;
    }

    @Override
    public final void showConnectionErrorDialog() {
        ConnectionErrorDialog dialog = new ConnectionErrorDialog();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog, ConnectionErrorDialog.TAG);
        ft.commitAllowingStateLoss();
    }

    @Override
    public final void onPriceRequestFailed(boolean allowRetry) {
        // Only a failure that allows no retry reloads the connection; otherwise nothing happens
        // here.
        if (!allowRetry) {
            NetworkUtils.reloadConnection(this, this);
        }
    }

    @Override
    public final void onTaskError(TaskResult result) {
        setTouchEnabled(true);
        accountDialogsFragment.showTaskError(
                appState, result, false,
                CustomApplication.getTextPrimaryColor(), CustomApplication.getDialogButtonColor(),
                CustomApplication.getDialogBackgroundColor(), CustomApplication.getSecondaryColor());
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the whole window ignore touches. Each early return in
     * submitPassengers clears it again.
     */
    public final void setTouchEnabled(boolean enabled) {
        if (enabled) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * For a return ticket, bit 4 counts if it is set on either the return offer's flags or the
     * outbound offer's; otherwise only the outbound offer counts. False in passenger-only mode,
     * where ticket is null.
     */
    public final boolean isNameRequired() {
        return !notForTicket && (backTicket
                ? (ticket.getReturnConnectionInfo().getPriceOffer().getFlags() & 4) != 0
                || (ticket.getConnectionInfo().getPriceOffer().getFlags() & 4) != 0
                : (ticket.getConnectionInfo().getPriceOffer().getFlags() & 4) != 0);
    }

    /**
     * Same rule with bit 128. It drives the birthdate check in submitPassengers and the birthdate
     * key in the JSON request.
     */
    public final boolean isBirthdateRequired() {
        return !notForTicket && (backTicket
                ? (ticket.getReturnConnectionInfo().getPriceOffer().getFlags() & 128) != 0
                || (ticket.getConnectionInfo().getPriceOffer().getFlags() & 128) != 0
                : (ticket.getConnectionInfo().getPriceOffer().getFlags() & 128) != 0);
    }

    /**
     * Same rule with bit 16. It is the first condition for setting bit 1 in a passenger's request
     * flags.
     */
    public final boolean isBabyCarriageAvailable() {
        return !notForTicket && (backTicket
                ? (ticket.getReturnConnectionInfo().getPriceOffer().getFlags() & 16) != 0
                || (ticket.getConnectionInfo().getPriceOffer().getFlags() & 16) != 0
                : (ticket.getConnectionInfo().getPriceOffer().getFlags() & 16) != 0);
    }

    /**
     * Same rule with bit 32. It gates bit 2 of a passenger's request flags.
     */
    public final boolean isReductionSelectable() {
        return !notForTicket && (backTicket
                ? (ticket.getReturnConnectionInfo().getPriceOffer().getFlags() & 32) != 0
                || (ticket.getConnectionInfo().getPriceOffer().getFlags() & 32) != 0
                : (ticket.getConnectionInfo().getPriceOffer().getFlags() & 32) != 0);
    }

    /**
     * Same rule with bit 512. It applies to row 0 only: the name check, the name suggestions merge
     * and the name keys in the request.
     */
    public final boolean isFirstPassengerNameRequired() {
        return !notForTicket && (backTicket
                ? (ticket.getReturnConnectionInfo().getPriceOffer().getFlags() & 512) != 0
                || (ticket.getConnectionInfo().getPriceOffer().getFlags() & 512) != 0
                : (ticket.getConnectionInfo().getPriceOffer().getFlags() & 512) != 0);
    }

    /**
     * Removes every row and makes sure there is one passenger, then inflates one row per passenger
     * in list order and rebinds restored dialogs to their rows. It ends by updating the clear and
     * add buttons.
     */
    public final void rebuildPassengerLines() {
        passengersContainer.removeAllViews();
        if (passengers.isEmpty()) {
            // The empty list gets a passenger whose UserProfile is rebuilt field by field from the
            // logged-in profile, so it is a separate object, or gets blank fields when no profile
            // exists.
            passengers.add(createPassenger(appState.getSettings().userProfile != null ? new CommonDb.UserProfile(
                    appState.getSettings().userProfile.userId,
                    appState.getSettings().userProfile.userType,
                    appState.getSettings().userProfile.email,
                    appState.getSettings().userProfile.name,
                    appState.getSettings().userProfile.surname,
                    appState.getSettings().userProfile.phone,
                    appState.getSettings().userProfile.city,
                    appState.getSettings().userProfile.birthdate,
                    appState.getSettings().userProfile.confirmed) : null));
        }

        CustomerProfileTranslationDao customerProfileTranslationDao =
                new CustomerProfileTranslationDao(this, 7);
        // In ticket mode without a ticket, no rows are inflated, although passengers still holds
        // its entries.
        if (ticket != null || notForTicket) {
            for (int i = 0; i < passengers.size(); i++) {
                ParamsPassengerLine child = (ParamsPassengerLine) LayoutInflater
                        .from(passengersContainer.getContext())
                        .inflate(R.layout.passenger_item, passengersContainer, false);
                if (notForTicket) {
                    // In passenger-only mode, the positional arguments come from the passenger's
                    // own surname, special and card values; in ticket mode, from the offer-flag
                    // checks.
                    child.setParam(passengers.get(i), customerProfileTranslationDao, fragmentManager, false,
                            !TextUtils.isEmpty(passengers.get(i).profile.surname),
                            false,
                            passengers.get(i).special,
                            passengers.get(i).card,
                            true,
                            textColorValue.resourceId,
                            (i == 0) & !TextUtils.isEmpty(passengers.get(i).profile.surname));
                } else {
                    child.setParam(passengers.get(i), customerProfileTranslationDao, fragmentManager, false,
                            isNameRequired(),
                            isBirthdateRequired(),
                            isBabyCarriageAvailable(),
                            isReductionSelectable(),
                            true,
                            textColorValue.resourceId,
                            i == 0 && isFirstPassengerNameRequired());
                }
                passengersContainer.addView(child);
            }
        }

        // Reattach listeners
        String[] fragments = new String[]{
                "cz.welnorex.jizdnirady.dialog.n",
                BirthdatePickerDialog.TAG,
                PassengerReductionDialog.REDUCTION_DIALOG_KEY};

        // Dialogs the fragment manager restores after recreation keep a row index in their
        // arguments, but their listeners are not restored. Each dialog found is rebound to the row
        // now at that index; a missing argument (-1) or an index outside the current rows is
        // skipped.
        for (int i = 0; i < fragments.length; i++) {
            Fragment f = fragmentManager.findFragmentByTag(fragments[i]);
            int id = -1;
            if (f != null && f.getArguments() != null) {
                id = f.getArguments().getInt(ParamsPassengerLine.BUNDLE_LINE_INDEX, -1);
            }
            if (id >= 0 && id < passengersContainer.getChildCount() && passengersContainer.getChildAt(id) instanceof ParamsPassengerLine) {
                ParamsPassengerLine passengerLine = (ParamsPassengerLine) passengersContainer.getChildAt(id);
                if (f instanceof PassengerTypeDialog) {
                    ((PassengerTypeDialog) f).listener = passengerLine::onTypeSelected;
                } else if (f instanceof BirthdatePickerDialog) {
                    ((BirthdatePickerDialog) f).dateListener = passengerLine::onBirthdateSelected;
                } else if (f instanceof PassengerReductionDialog) {
                    ((PassengerReductionDialog) f).listener = passengerLine::onReductionsSelected;
                }
            }
        }
        updateClearButtons();
        updateAddButtonVisibility();
    }

    public final void updateClearButtons() {
        // Clear buttons show only when there are two or more rows, which matches removePassenger
        // refusing to remove the last passenger.
        int n = passengersContainer.getChildCount();
        for (int i = 0; i < n; i++) {
            ((ParamsPassengerLine) passengersContainer.getChildAt(i)).setClearButtonVisible(n > 1);
        }
    }

    public final void updateAddButtonVisibility() {
        // The >= test also hides the button when the list is longer than a lowered limit.
        if (passengers.size() >= maxPassengers) {
            addPassengerButton.setVisibility(View.GONE);
        } else {
            addPassengerButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In ticket mode, hides the bottom bar, lifts the add button above the keyboard and pads the
     * list so the focused field can be scrolled into view.
     */
    public final void onKeyboardShown(int keyboardHeight) {
        if (!notForTicket) {
            gotoSummaryLayout.setVisibility(View.GONE);
        }
        updateAddButtonVisibility();
        int navBarHeight = 0;
        int imeHeight = 0;
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(addPassengerButton);
        if (insets != null) {
            // tappableElement gives the navigation bar height. The IME inset is preferred, and
            // keyboardHeight is used only when insets are missing or report 0.
            navBarHeight = insets.getInsets(WindowInsetsCompat.Type.tappableElement()).bottom;
            imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
        }
        if (imeHeight <= 0) {
            imeHeight = keyboardHeight;
        }
        int fabMargin = ((ViewGroup.MarginLayoutParams) addPassengerButton.getLayoutParams()).bottomMargin;
        // The button already sits bottomMargin above the edge, so it moves up by the keyboard
        // height minus that margin and never downward; e.g. imeHeight 800 and margin 48 give a
        // translation of -752.
        addPassengerButton.setTranslationY(-Math.max(0, imeHeight - fabMargin));

        int px24 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        // E.g. keyboard 800, navigation bar 48 and 24dp = 72 px at density 3 give 920. The result
        // never drops below minBottomPadding.
        currentBottomPadding = Math.max(keyboardHeight + navBarHeight + px24, minBottomPadding);
        // The padding is set on the container, with the scroll view's own left, top and right
        // padding values copied.
        passengersContainer.setPadding(
                scrollView.getPaddingLeft(),
                scrollView.getPaddingTop(),
                scrollView.getPaddingRight(),
                currentBottomPadding);

        View focused = scrollView.findFocus();
        if (focused != null) {
            // Posted rather than run now, so the scroll happens on a later pass of the main
            // thread, after this padding change.
            scrollView.post(new FocusScrollRunnable(this, focused, 1));
        }
    }

    public final void onKeyboardHidden() {
        if (!notForTicket) {
            gotoSummaryLayout.setVisibility(View.VISIBLE);
        }
        updateAddButtonVisibility();
        addPassengerButton.setTranslationY(0);
        // Returns to the baseline padding; currentBottomPadding 0 records that no keyboard padding
        // applies.
        currentBottomPadding = 0;
        passengersContainer.setPadding(
                scrollView.getPaddingLeft(),
                scrollView.getPaddingTop(),
                scrollView.getPaddingRight(),
                minBottomPadding);
    }

    public final void savePassengers() {
        // Saves the capped snapshot. The last argument is whether the list differs from
        // defaultPassengers by List.equals, which compares element by element with
        // Passenger.equals; a null baseline counts as different.
        appState.getSettings().setPassengerGroup(this, new CommonDb.PassengerGroup(getPassengersSnapshot()), !passengers.equals(defaultPassengers));
    }

    public final CommonDb.Passenger createPassenger(CommonDb.UserProfile profile) {
        // A null profile becomes one with empty strings, 0, DateConstants.DEFAULT_DATE and false.
        // The passenger takes the cached default type and false for both trailing flags.
        if (profile == null) {
            profile = new CommonDb.UserProfile(
                    "", 0, "", "", "", "", "", DateConstants.DEFAULT_DATE, false);
        }
        return new CommonDb.Passenger(profile, new CommonDb.PassengerType(defaultTypeId, typeName, typeReductions, typeCount), collect.ImmutableList.h(0, new Object[4]), false, false);
    }

    public final collect.ImmutableList getPassengersSnapshot() {
        // Copies at most maxPassengers passengers, in order, into a buffer that starts with 4
        // slots. The buffer is replaced by a larger copy whenever the next passenger would not
        // fit, e.g. when the fifth one is added.
        Object[] buffer = new Object[4];
        int size = 0;
        for (int i = 0; i < passengers.size() && i < maxPassengers; i++) {
            CommonDb.Passenger passenger = passengers.get(i);
            // null elements are not allowed
            passenger.getClass();

            int y = size + 1;
            if (buffer.length < y) {
                buffer = Arrays.copyOf(buffer, t5.b.c(buffer.length, y));
            }
            buffer[size] = passenger;
            size = y;
        }
        return collect.ImmutableList.h(size, buffer);
    }

    /**
     * For each passenger, in order, a PassengerName is built from the profile. If a stored name
     * matches it, the stored entry is used instead of the new one. The labeled continue goes on to
     * the next passenger after the first match, so later stored names are not considered for that
     * passenger.
     */
    public final collect.ImmutableList getPassengerNames() {
        t5.d builder = new t5.d(4);
        mainloop:
        for (CommonDb.Passenger passenger : this.passengers) {
            CommonDb.PassengerName name = new CommonDb.PassengerName(passenger.profile.name, passenger.profile.surname, passenger.profile.birthdate, passenger.profile.email, passenger.profile.phone);
            for (CommonDb.PassengerName cachedName : appState.getSettings().getPassengerNameGroup().names) {
                if (cachedName.matches(name)) {
                    builder.a(cachedName);
                    continue mainloop;
                }
            }
            builder.a(name);
        }
        return builder.f();
    }

    public final void submitPassengers(boolean reloadOffers) {
        // The spinner and the touch block go on first, and each validation failure below turns
        // both off again and shows a dialog before returning.
        swipeRefreshLayout.setRefreshing(true);
        setTouchEnabled(false);

        boolean nameRequired = isNameRequired();
        boolean firstNameRequired = isFirstPassengerNameRequired();

        // Checks run in order: the first row's name, then every row's name, then every row's
        // birthdate. The first failing check decides the message. The checks read the rows'
        // fields, not the passengers list.
        if (firstNameRequired && !((ParamsPassengerLine) passengersContainer.getChildAt(0)).isNameFilled()) {
            swipeRefreshLayout.setRefreshing(false);
            setTouchEnabled(true);
            accountDialogsFragment.showErrorMessage(getString(R.string.passengers_name_surname_for_first_passenger_not_filled),
                    CustomApplication.getTextPrimaryColor(), CustomApplication.getDialogButtonColor(),
                    CustomApplication.getDialogBackgroundColor(), CustomApplication.getSecondaryColor());
            return;
        }

        if (nameRequired) {
            for (int i = 0; i < passengersContainer.getChildCount(); i++) {
                if (!((ParamsPassengerLine) passengersContainer.getChildAt(i)).isNameFilled()) {
                    swipeRefreshLayout.setRefreshing(false);
                    setTouchEnabled(true);
                    accountDialogsFragment.showErrorMessage(getString(R.string.passengers_name_surname_not_filled),
                            CustomApplication.getTextPrimaryColor(), CustomApplication.getDialogButtonColor(),
                            CustomApplication.getDialogBackgroundColor(), CustomApplication.getSecondaryColor());
                    return;
                }
            }
        }

        if (isBirthdateRequired()) {
            for (int i = 0; i < passengersContainer.getChildCount(); i++) {
                if (((ParamsPassengerLine) passengersContainer.getChildAt(i)).etUserBirthdate.getText().length() == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                    setTouchEnabled(true);
                    accountDialogsFragment.showErrorMessage(getString(R.string.passengers_birthdate_not_filled),
                            CustomApplication.getTextPrimaryColor(), CustomApplication.getDialogButtonColor(),
                            CustomApplication.getDialogBackgroundColor(), CustomApplication.getSecondaryColor());
                    return;
                }
            }
        }

        // Names of passengers that had to be named (all of them, or only the first) are merged
        // into the stored name group, which feeds the rows' suggestions on later visits.
        if (nameRequired || firstNameRequired) {
            ArrayList<CommonDb.PassengerName> newPassengerNames = new ArrayList<>();
            for (int i = 0; i < passengers.size() && i < maxPassengers; i++) {
                if (nameRequired || (firstNameRequired && i == 0)) {
                    newPassengerNames.add(new CommonDb.PassengerName(
                            passengers.get(i).profile.name,
                            passengers.get(i).profile.surname,
                            passengers.get(i).profile.birthdate,
                            passengers.get(i).profile.email,
                            passengers.get(i).profile.phone));
                }
            }
            AppSettings settings = appState.getSettings();
            CommonDb.PassengerNameGroup passengerNames = appState.getSettings().getPassengerNameGroup();
            passengerNames.mergeNames(newPassengerNames);
            settings.setPassengerNameGroup(passengerNames);
        }

        if (reloadOffers) {
            JSONObject priceRequestInfo = new JSONObject();
            try {
                // A return-ticket request must also name the outbound connection. Without a
                // positive connHandleThere the request is dropped, the user sees a toast and the
                // connection is reloaded.
                if (backTicket) {
                    if (appState.connHandleThere > 0) {
                        priceRequestInfo.put("connHandleThere", appState.connHandleThere);
                        priceRequestInfo.put("connIdThere", ticket.getConnectionInfo().getId());
                        priceRequestInfo.put("connMaskThere", -1);
                    } else {
                        Logger.logError("PassengersActivity", "Missing handle there value: connHandleThere == " + appState.connHandleThere);
                        swipeRefreshLayout.setRefreshing(false);
                        setTouchEnabled(true);
                        showToast(getString(R.string.tickets_summary_basket_error), Toast.LENGTH_SHORT);
                        NetworkUtils.reloadConnection(this, this);
                        return;
                    }
                }
                priceRequestInfo.put("connMask", -1);
                priceRequestInfo.put("priceDetails", 66);
                priceRequestInfo.put("currency", 0);

                // The screen's width and height go into schemaParam as width and maxHeight.
                int[] size = ScreenSizeUtils.getScreenSize(this);
                JSONObject schemaParam = new JSONObject();
                schemaParam.put("width", size[0]);
                schemaParam.put("maxHeight", size[1]);
                priceRequestInfo.put("schemaParam", schemaParam);

                JSONArray jsonPassengers = new JSONArray();
                // Only the first maxPassengers passengers are sent, the same cap the snapshot
                // applies.
                for (int i = 0; i < passengers.size() && i < maxPassengers; i++) {
                    CommonDb.Passenger passenger = passengers.get(i);

                    JSONObject jsonPassenger = new JSONObject();
                    jsonPassenger.put("passengerId", passenger.type.id);

                    JSONArray reductions = new JSONArray();
                    for (CommonDb.PassengerReduction reduction : passenger.reductions) {
                        reductions.put(reduction.id);
                    }

                    // The reductionId key is left out entirely for a passenger with no reductions.
                    if (reductions.length() > 0) {
                        jsonPassenger.put("reductionId", reductions);
                    }
                    // Names are sent by the same rule as the name validation above.
                    if ((firstNameRequired && i == 0) || nameRequired) {
                        jsonPassenger.put("name", passenger.profile.name);
                        jsonPassenger.put("surname", passenger.profile.surname);
                    }
                    if (isBirthdateRequired()) {
                        jsonPassenger.put("birthdate", CrwsDateFormatter.DATE_FORMAT.c(passenger.profile.birthdate));
                    }

                    // Bit 1 is set only when isBabyCarriageAvailable holds, the passenger type's
                    // flags have bit 1 and passenger.special is true. Bit 2 is set only when
                    // reductions are selectable, some reduction has flag bit 2 and passenger.card
                    // is true; the loop stops at the first such reduction. Both together give
                    // flags 3.
                    int flags = 0;
                    if (isBabyCarriageAvailable()
                            && (passenger.type.flags & 1) != 0
                            && passenger.special) {
                        flags += 1;
                    }
                    if (isReductionSelectable()) {
                        for (CommonDb.PassengerReduction reduction : passenger.reductions) {
                            if ((reduction.flags & 2) != 0) {
                                if (passenger.card) {
                                    flags += 2;
                                }
                                break;
                            }
                        }
                    }
                    jsonPassenger.put("flags", flags);
                    jsonPassengers.put(jsonPassenger);
                }
                priceRequestInfo.put("passengers", jsonPassengers);
                priceRequestInfo.put("clientInfo", new CrwsConnections.CrwsClientInfo(EswsBase.EswsParam.USER_ID).createJSON());
            } catch (JSONException e) {
                setTouchEnabled(true);
                swipeRefreshLayout.setRefreshing(false);
                Logger.logException("PassengersActivity", "Parsing of priceRequestInfo for alternative offers failed", e);
                return;
            }

            // The request is wrapped under a priceRequestInfo key, and the string of that wrapper
            // is what the task parameter carries.
            JSONObject priceRequestInfoWrap = new JSONObject();
            try {
                priceRequestInfoWrap.put("priceRequestInfo", priceRequestInfo);
            } catch (JSONException e) {
                setTouchEnabled(true);
                swipeRefreshLayout.setRefreshing(false);
                Logger.logException("PassengersActivity", "Creation of priceRequestInfoWrap for alternative offers failed", e);
                return;
            }
            // Any earlier alternative-offers task and any helper request are cancelled first, so
            // an older answer does not reach onTaskCompleted after this one starts.
            getTaskFragment().cancelTask("TASK_GET_CONNECTION_WITH_PRICE_REQUEST_ALTERNATIVE_OFFERS", null);
            if (priceRequestHelper != null) {
                priceRequestHelper.cancel();
            }

            // The last constructor argument is true only when the data file has timetable info for
            // the current comb id and that info's flags have bit 256.
            CppDataFileClasses.CppTtInfo tt = null;
            CppDataFileClasses.CppDataFile file = appState.getCppData().getDataFile();
            if (file != null && appState.getSettings().getCombId() != null) {
                tt = file.getTtInfo(appState.getSettings().getCombId());
            }

            CrwsConnections.CrwsGetConnectionWithPriceRequestParam param = new CrwsConnections.CrwsGetConnectionWithPriceRequestParam(
                    appState.getSettings().getCombId(),
                    handle,
                    backTicket ? ticket.getReturnConnectionInfo().getId() : ticket.getConnectionInfo().getId(),
                    false,
                    false,
                    priceRequestInfoWrap.toString(),
                    tt != null && (tt.getFlags() & 256) != 0);
            getTaskFragment().executeTask("TASK_GET_CONNECTION_WITH_PRICE_REQUEST_ALTERNATIVE_OFFERS", param, null, false, null);
        } else {
            // The basket path applies the same connHandleThere check for return tickets before
            // cancelling and requesting.
            if (backTicket && appState.connHandleThere <= 0) {
                Logger.logError("PassengersActivity", "Missing handle there value: connHandleThere == " + appState.connHandleThere);
                swipeRefreshLayout.setRefreshing(false);
                setTouchEnabled(true);
                showToast(getString(R.string.tickets_summary_basket_error), Toast.LENGTH_SHORT);
                NetworkUtils.reloadConnection(this, this);
                return;
            }
            getTaskFragment().cancelTask("TASK_GET_CONNECTION_WITH_PRICE_REQUEST_ALTERNATIVE_OFFERS", null);
            if (priceRequestHelper != null) {
                priceRequestHelper.cancel();
            }

            // The helper gets a new list of at most maxPassengers passengers, separate from the
            // working list, so later adds or removals do not change what was requested.
            ArrayList<CommonDb.Passenger> list = new ArrayList<>();
            for (int i = 0; i < passengers.size() && i < maxPassengers; i++) {
                list.add(passengers.get(i));
            }
            priceRequestHelper.requestBasketOffers(ticket, backTicket, handle, list, 0);
        }
    }
}
