/*
 * Runs a screen for buying regional tickets. It picks a region from the saved id, the last used
 * region, the user's location or the first region in the list. It shows that region's tickets
 * grouped by section, with a count for each ticket. The region config comes from a
 * TASK_GET_SPECIAL_OFFERS_CONFIG task started in onCreate and on pull to refresh; a new config
 * calls resolveSelectedRegion, which calls updateViews to rebuild the stop row, filter row,
 * activation text, ticket list and totals. Ticket counts live in the activity's ticketCounts map
 * and are copied into a RegionalTicketsState in a StateViewModel, while favorites mode, filters,
 * stops and the activation mode are kept in the shared RegionsStore. Checkout is a chain of
 * background tasks handled in onTaskCompleted: an optional station-key lookup, then basket
 * creation, adding the offers and the payment screen, with checkoutInProgress and a window-wide
 * touch block held until a step ends or fails.
 */
package cz.welnorex.jizdnirady.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.OneShotPreDrawListener;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bellenor.roboto.RobotoTextView;

import actions.ActivityAction;
import analytics.Analytics;
import core.AppHolder;
import store.StateIdStore;
import collect.FrozenArrayList;
import collect.FrozenList;
import collect.FrozenListBuilder;
import collect.FrozenListIterator;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.base.BaseActivity2;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.cpp.CppAcAlgClasses;
import cz.welnorex.jizdnirady.crws.CrwsAutocomplete;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import cz.welnorex.jizdnirady.db.RegionalTicketsDb;
import cz.welnorex.jizdnirady.dialog.ActivationDialog;
import cz.welnorex.jizdnirady.dialog.ActivationDialogListener;
import cz.welnorex.jizdnirady.dialog.CountWarningDialog;
import cz.welnorex.jizdnirady.dialog.CountWarningDialogListener;
import cz.welnorex.jizdnirady.dialog.FilterDialog;
import cz.welnorex.jizdnirady.dialog.FilterDialogListener;
import cz.welnorex.jizdnirady.dialog.MessageDialog;
import cz.welnorex.jizdnirady.dialog.MessageDialogListener;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.esws.EswsSpecialOffers;
import cz.welnorex.jizdnirady.lib.location.LocPoint;
import cz.welnorex.jizdnirady.lib.task.TaskCompletionListener;
import cz.welnorex.jizdnirady.lib.task.TaskFragment;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;
import cz.welnorex.jizdnirady.lib.task.ws.WsBase;
import cz.welnorex.jizdnirady.view.SwipeRefreshLayout;
import data.AppSettings;
import data.RegionsStore;
import font.TypefaceLoader;
import model.RegionalTicketsState;
import text.TextFormatter;
import app.util.ActivityResults;
import app.util.Logger;
import viewmodel.StateViewModel;

import java.text.Collator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class RegionalTicketsActivity extends BaseActivity2 implements TaskCompletionListener, FilterDialogListener,
        ActivationDialogListener, CountWarningDialogListener, MessageDialogListener {

    /**
     * Log tag passed to Logger for every message of this screen.
     */
    private static final String TAG = "RegionalTicketsActivity";
    /**
     * Passed twice as the group name of every analytics event and action logged by
     * logAnalyticsEvent and logTapAction.
     */
    private static final String EVENT_GROUP_NAME = "RegionalTickets";
    /**
     * Fragment tag of the dialog saying that tickets are unavailable; onTaskCompleted looks it up
     * first, so repeated config loads with an empty region list add the dialog only once,
     * including after recreation.
     */
    public static final String UNAVAILABLE_DIALOG_TAG =
            RegionalTicketsActivity.class.getName() + ".UNAVAILABLE_DIALOG";
    public static final int[] ACTIVATION_ORDER_BASIC = {0, 1, 2};
    // Activation modes: 0 = automatic, 1 = manual together, 2 = manual individually, 3 = automatic individually
    public static final int[] ACTIVATION_ORDER_DEFAULT = {0, 3, 1, 2};

    /**
     * Holds the RegionalTicketsState; onCreate reads it back and saveState writes the updated
     * object into it again through setState.
     */
    public StateViewModel stateViewModel;
    /**
     * The mutable state object shared with the view model; saveState overwrites its fields with
     * copies of the activity's collections.
     */
    public RegionalTicketsState savedState;

    /**
     * Process-wide AppState taken from AppHolder in onCreate; all reads of settings and of the
     * RegionsStore go through it.
     */
    public AppState appServices;

    /**
     * Region id the screen was restored with, replaced by onRegionChosen; resolveSelectedRegion
     * tries it first, and getRegionId and saveState fall back to it while no region is selected.
     */
    public String initialRegionId;
    /**
     * True only when onCreate got a saved bundle, and reset by the first resolveSelectedRegion, so
     * a restored screen keeps its favorites mode even if that region now has no favorite to show.
     */
    public boolean restoringState;

    // runtime data
    public EswsSpecialOffers.EswsSpecialOffersRegionInfo selectedRegion;
    /**
     * Raw map from offer id to an Integer count. changeTicketCount removes an entry instead of
     * storing 0, so every stored value is positive, and refreshTicketList drops ids that are not
     * displayed now.
     */
    public final HashMap ticketCounts = new HashMap<>();        // offerId → count
    /**
     * Null whenever favorites mode was not entered from this screen; onOptionsItemSelected sets it
     * on entering and clears it after restoring the counts.
     */
    public HashMap favoritesBackup;    // ticket counts saved while the favorites mode is on
    /**
     * Regions for which the nearest-stop lookup was already started; updateViews adds the id
     * before starting the task, so a failed or empty lookup is not repeated for that region.
     */
    public final HashSet prefilledRegionIds = new HashSet<>();
    /**
     * First-launch hint that waits until regions exist; resolveSelectedRegion consumes it on its
     * first run with a non-empty region list.
     */
    public boolean regionSelectionPending = false;
    /**
     * Target state of animateRegionsHeader; compared first so that a stream of scroll events does
     * not restart the same animation.
     */
    public boolean topRowsHidden = false;
    /**
     * The region hint runnable needs both this flag and loaded regions; whichever comes second
     * posts it (onEnterAnimationComplete or resolveSelectedRegion).
     */
    public boolean enterAnimationComplete = false;
    /**
     * Set when the hint is due but the enter animation may still be running; onRegionHint clears
     * it.
     */
    public boolean showRegionHintPending = false;
    /**
     * Limits the message about a region replaced by the user's location to once per activity
     * instance.
     */
    public boolean regionHintShown = false;
    /**
     * Set by the filter clear button (onClick case 6) just before applyFilters, so applyFilters
     * logs a clear instead of an apply; every path through applyFilters resets it.
     */
    public boolean filterClearRequested;
    // Stops prefilled from the current location: regionId → station (only displayed, not stored)
    public final HashMap prefilledStops = new HashMap<>();
    /**
     * Region the running prefill lookup was started for; a result that arrives after the user
     * switched region is ignored.
     */
    public String pendingPrefillRegionId;
    /**
     * Guards against starting a second checkout while the task chain runs and blocks pull to
     * refresh through RegionalTicketsRefreshListener.canStart.
     */
    public boolean checkoutInProgress = false;
    /**
     * Station key resolved for the chosen stop at checkout, 0 when the region needs no stop;
     * onTaskCompleted narrows it to int as the number of the station sent with each request.
     */
    public long stationKey = 0L;

    public TicketsAdapter ticketAdapter;
    public RegionsAdapter regionAdapter;
    // A-Z index: letter → position in the region list
    public final LinkedHashMap letterPositions = new LinkedHashMap<>();

    /**
     * Posted on regionsOverlay once the hint is due; every post is preceded by removeCallbacks, so
     * at most one copy waits at a time, and onPause removes it.
     */
    public final ActivityAction regionHintRunnable = new ActivityAction(this, 18);

    // views
    public MenuItem favoritesMenuItem;
    /**
     * View fields are found once in onCreate and read by the methods and nested listener classes
     * below.
     */
    public LinearLayout regionHeader;
    public ImageView regionArrow;
    public RobotoTextView regionNameView;
    public View regionsOverlay;
    public RecyclerView regionsList;
    public LinearLayout alphabetIndex;
    public RobotoTextView alphabetActiveLetter;
    public LinearLayout stopRow;
    public View stopDivider;
    public LinearLayout filterRow;
    public LinearLayout topRows;
    public RobotoTextView stopNameView;
    public ImageView stopMapButton;
    public ImageView filterIcon;
    public RobotoTextView filterText;
    public ImageView filterClearButton;
    public RecyclerView ticketsList;
    public RobotoTextView emptyView;
    public LinearLayout activationRow;
    public ImageView activationInfoIcon;
    public RobotoTextView activationText;
    public RobotoTextView totalCountView;
    public RobotoTextView totalPriceView;
    public RobotoTextView paymentButton;
    public SwipeRefreshLayout swipeRefresh;

    /**
     * Registers a fresh default state with StateIdStore and puts its id into the state_id extra;
     * onCreate passes the intent extras to SavedStateViewModelFactory.
     */
    public static Intent createIntent(Context context) {
        String intentStateId = StateIdStore.newId(new RegionalTicketsState());
        return new Intent(context, RegionalTicketsActivity.class)
                .putExtra("state_id", intentStateId);
    }

    /**
     * Set-up order matters: state first, then views and adapters, then listeners, then
     * resolveSelectedRegion, whose updateViews needs the views and adapters, and the config load
     * last.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindowSettings();
        setContentView(R.layout.activity_regional_tickets);
        setupToolbar();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        setTitle(R.string.regional_tickets_title);

        appServices = AppHolder.appState;

        SavedStateViewModelFactory factory = new SavedStateViewModelFactory(getApplication(), this,
                getIntent().getExtras());
        // The view model can return no state; a default state is then created and registered, so
        // saveState always has an object to write into.
        stateViewModel = new ViewModelProvider(this, factory).get(StateViewModel.class);
        savedState = (RegionalTicketsState) stateViewModel.getState();
        if (savedState == null) {
            Logger.info(TAG, "State not found in the cache, starting with the default state.");
            savedState = new RegionalTicketsState();
            stateViewModel.setState(savedState);
        }
        // The activity works on its own copies of the saved collections; the stored state changes
        // only when saveState copies them back.
        initialRegionId = savedState.regionId;
        restoringState = savedInstanceState != null;
        ticketCounts.putAll(savedState.ticketCounts);
        favoritesBackup = savedState.favoritesBackup != null ? new HashMap<>(savedState.favoritesBackup) : null;
        prefilledStops.putAll(savedState.prefilledStops);
        prefilledRegionIds.addAll(savedState.prefilledRegionIds);

        // region selection hint on first launch
        boolean pending = false;
        // The first-launch hint is due only when the saved state still asks for it, the screen was
        // not restored or opened with a region, the settings say it was never shown, and no region
        // was ever chosen (empty lastRegionId).
        if (savedState.showRegionSelectionHint && (initialRegionId == null || initialRegionId.isEmpty())
                && !appServices.getSettings().regionSelectionHintShown) {
            RegionsStore store = appServices.getRegionsStore();
            String lastRegionId;
            synchronized (store) {
                lastRegionId = store.lastRegionId;
            }
            pending = lastRegionId.isEmpty();
        }
        regionSelectionPending = pending;

        // views
        regionHeader = (LinearLayout) findViewById(R.id.ll_region);
        regionArrow = (ImageView) findViewById(R.id.iv_region_arrow);
        regionNameView = (RobotoTextView) findViewById(R.id.tv_region_name);
        regionsOverlay = findViewById(R.id.fl_regions_overlay);
        regionsList = (RecyclerView) findViewById(R.id.rv_regions);
        alphabetIndex = (LinearLayout) findViewById(R.id.ll_alphabet_index);
        alphabetActiveLetter = (RobotoTextView) findViewById(R.id.tv_alphabet_active_letter);
        stopRow = (LinearLayout) findViewById(R.id.ll_stop);
        stopDivider = findViewById(R.id.divider_stop);
        filterRow = (LinearLayout) findViewById(R.id.ll_filter);
        topRows = (LinearLayout) findViewById(R.id.ll_top_rows);
        stopNameView = (RobotoTextView) findViewById(R.id.tv_stop_name);
        stopMapButton = (ImageView) findViewById(R.id.ib_stop_map);
        filterIcon = (ImageView) findViewById(R.id.iv_filter);
        filterText = (RobotoTextView) findViewById(R.id.tv_filter);
        filterClearButton = (ImageView) findViewById(R.id.ib_filter_clear);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        ticketsList = (RecyclerView) findViewById(R.id.rv_tickets);
        emptyView = (RobotoTextView) findViewById(R.id.tv_empty);
        activationRow = (LinearLayout) findViewById(R.id.ll_activation);
        activationInfoIcon = (ImageView) findViewById(R.id.iv_activation_info);
        activationText = (RobotoTextView) findViewById(R.id.tv_activation);
        totalCountView = (RobotoTextView) findViewById(R.id.tv_total_count);
        totalPriceView = (RobotoTextView) findViewById(R.id.tv_total_price);
        paymentButton = (RobotoTextView) findViewById(R.id.btn_go_to_payment);

        setupBottomBar(findViewById(R.id.ll_bottom_bar));

        // ticket list
        ticketAdapter = new TicketsAdapter(this);
        ticketsList.setLayoutManager(new LinearLayoutManager(this));
        ticketsList.setAdapter(ticketAdapter);
        // Change animations are off, so notifyItemChanged after a plus or minus tap redraws the
        // row in place without a cross-fade.
        if (ticketsList.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) ticketsList.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        // 8 dp converted to pixels is the scroll delta a single event must exceed before
        // TicketsScrollListener hides or shows the header; on a density 2.0 screen that is 16 px.
        int shadowDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        ticketsList.addOnScrollListener(new TicketsScrollListener(this, shadowDp));

        // region list
        topRows.addOnLayoutChangeListener(new com.google.android.material.navigation.AppLayoutChangeListener(this, 1));
        regionAdapter = new RegionsAdapter(this);
        regionsList.setLayoutManager(new LinearLayoutManager(this));
        regionsList.setAdapter(regionAdapter);

        // listeners
        regionHeader.setOnClickListener(new RegionalTicketsClickListener(this, 2));
        // Each click listener carries the onClick case it triggers: 2 for the region header above,
        // 3 stop row, 4 map button, 5 filter row, 6 filter clear button, 7 activation row, 0
        // activation info icon and 1 payment button.
        stopRow.setOnClickListener(new RegionalTicketsClickListener(this, 3));
        stopMapButton.setOnClickListener(new RegionalTicketsClickListener(this, 4));
        RegionalTicketsClickListener filterClickListener = new RegionalTicketsClickListener(this, 5);
        filterRow.setOnClickListener(filterClickListener);
        filterClearButton.setOnClickListener(new RegionalTicketsClickListener(this, 6));
        activationRow.setOnClickListener(new RegionalTicketsClickListener(this, 7));
        activationInfoIcon.setOnClickListener(new RegionalTicketsClickListener(this, 0));
        // One listener type serves both roles: onRefresh reloads the config, and canStart refuses
        // the pull during checkout or while the region list is open.
        swipeRefresh.setOnRefreshListener(new RegionalTicketsRefreshListener(this));
        swipeRefresh.setOnCanStartAnimListener(new RegionalTicketsRefreshListener(this));
        paymentButton.setOnClickListener(new RegionalTicketsClickListener(this, 1));

        // Runs against the regions already in the store, so the screen is filled before the
        // network answers; a newly loaded config calls it again.
        resolveSelectedRegion();

        // Reopen the region list if it was open before the restart
        if (savedState.regionsOpen) {
            toggleRegionsOverlay(true, false);
        }

        // Load the region config unless today's config is already cached
        RegionsStore store = appServices.getRegionsStore();
        boolean cached = false;
        synchronized (store) {
            // The cache counts only when it holds regions and its config date equals today's date
            // from the store's own date source.
            if (!store.regionList.isEmpty() && store.configDate.equals(store.dateSource.today())) {
                cached = true;
            }
        }
        // The config is always requested; the cache only decides whether the spinner shows during
        // the load.
        loadConfig(!cached);
    }

    @Override
    public final String getScreenName() {
        return "RegionalTickets";
    }

    /**
     * If regions arrived while the enter animation ran, the pending hint runnable is posted now;
     * removing it first keeps a single pending copy.
     */
    @Override
    public final void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        enterAnimationComplete = true;
        if (showRegionHintPending && regionsOverlay != null) {
            regionsOverlay.removeCallbacks(regionHintRunnable);
            regionsOverlay.post(regionHintRunnable);
        }
    }

    /**
     * Cancels a hint runnable that has not run yet, then saves state because the activity may be
     * destroyed after pausing.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (regionsOverlay != null) {
            regionsOverlay.removeCallbacks(regionHintRunnable);
        }
        saveState();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState();
    }

    /**
     * Both the view model and the state must exist; before onCreate has set them up this does
     * nothing.
     */
    public final void saveState() {
        if (stateViewModel == null || savedState == null) {
            return;
        }
        // Without a selected region the id the screen was opened or restored with is kept, so an
        // empty region list does not erase the saved choice.
        savedState.regionId = selectedRegion != null ? selectedRegion.getId() : initialRegionId;
        savedState.ticketCounts = new HashMap<>(ticketCounts);
        savedState.favoritesBackup = favoritesBackup != null ? new HashMap<>(favoritesBackup) : null;
        // The overlay stays VISIBLE during its slide-out and becomes GONE only in the end action,
        // so a save during that animation records the list as open.
        savedState.regionsOpen = regionsOverlay != null && regionsOverlay.getVisibility() == View.VISIBLE;
        savedState.prefilledStops = new HashMap<>(prefilledStops);
        savedState.prefilledRegionIds = new HashSet<>(prefilledRegionIds);
        stateViewModel.setState(savedState);
    }

    /**
     * The menu item is kept so that updateFavoritesIcon, which does nothing while it is null, can
     * change its icon later.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.regional_tickets_menu, menu);
        favoritesMenuItem = menu.findItem(R.id.favorites_filter);
        updateFavoritesIcon();
        return true;
    }

    /**
     * Home closes the screen; the favorites item toggles favorites mode for the selected region
     * and then redraws the whole screen.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.favorites_filter) {
            // Without a region there is no favorites state to toggle; the event is still consumed.
            if (selectedRegion == null) return true;
            boolean enteringFavorites = !isFavoritesMode();

            if (enteringFavorites) {
                // The region state is read before the mode is switched, so savedFromStation is the
                // fromStation stored before the change.
                RegionalTicketsDb.RegionState rs = appServices.getRegionsStore().getRegionState(selectedRegion.getId());
                EswsSpecialOffers.EswsStandaloneOfferStation savedFromStation = rs.fromStation;
                appServices.getRegionsStore().setFavoritesMode(selectedRegion.getId(), true);
                logTapAction("RegionalFavoritesMode", "on");

                // Use the stop remembered for favorites when no stop is selected
                if (selectedRegion.hasRequiredStopSelection() && rs.toStation == null && savedFromStation != null) {
                    // Only a region that needs a stop, has no chosen stop (toStation null) and has
                    // a remembered fromStation gets that station set; an existing chosen stop is
                    // never replaced.
                    appServices.getRegionsStore().setStation(selectedRegion.getId(), savedFromStation);
                }

                // Backup tickets
                favoritesBackup = new HashMap<>(ticketCounts);
                // Entering favorites parks the whole current order in favoritesBackup and starts
                // with no counts.
                ticketCounts.clear();
            } else {
                appServices.getRegionsStore().setFavoritesMode(selectedRegion.getId(), false);
                logTapAction("RegionalFavoritesMode", "off");

                // Restore tickets
                if (favoritesBackup != null) {
                    // Leaving favorites replaces whatever was counted in favorites mode with the
                    // backup; with no backup the current counts stay as they are.
                    ticketCounts.clear();
                    ticketCounts.putAll(favoritesBackup);
                    favoritesBackup = null;
                }
            }

            // The icon, rows, list and totals are redrawn, the header is slid back in and the list
            // returns to the top, because its content changed completely.
            updateFavoritesIcon();
            updateViews();
            updateTotals();
            animateRegionsHeader(false);
            ticketsList.scrollToPosition(0);
            ticketsList.announceForAccessibility(
                    getString(isFavoritesMode() ? R.string.regional_tickets_favorites_mode_on : R.string.regional_tickets_favorites_mode_off));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two stop-picker request codes are handled (8801 from the search picker, 8802
        // from the map picker, see onClick cases 3 and 4), and only with a result and a selected
        // region.
        if ((requestCode == 8801 || requestCode == 8802) && resultCode == RESULT_OK && data != null
                && selectedRegion != null) {
            Parcelable pickerResult = data.getParcelableExtra(ActivityResults.RESULT_PARCELABLE_KEY);
            // The compound name is read from whichever of the two picker result types came back;
            // any other parcelable passes null to getNameWithoutRegion.
            String stopName = CrwsPlaces.CrwsObjectName.getNameWithoutRegion(pickerResult instanceof AcActivity.AcActivityResult
                    ? ((AcActivity.AcActivityResult) pickerResult).name.getCompoundName()
                    : pickerResult instanceof AcMapActivity.AcMapActivityResult
                    ? ((AcMapActivity.AcMapActivityResult) pickerResult).name.getCompoundName() : null);
            // A null or empty stop name leaves the stored stop unchanged.
            if (stopName != null && !stopName.isEmpty()) {
                // The picked stop is stored with number 0 and an empty third field; its station
                // key is resolved only at checkout.
                appServices.getRegionsStore().setStation(selectedRegion.getId(),
                        new EswsSpecialOffers.EswsStandaloneOfferStation(0, stopName, ""));
                logTapAction("RegionalStopSelected", getRegionId());
                updateViews();
            }
        }
    }

    // --- Data/presentation logic ---

    public final void resolveSelectedRegion() {
        // Chooses a region in three steps, then redraws. First the saved or chosen id. Failing
        // that, the last used region, which a region containing the user may replace. Failing
        // both, the first region of the list.
        RegionsStore store = appServices.getRegionsStore();
        FrozenArrayList regions = store.getRegions();

        // 1. Try initial/saved region from previous session
        EswsSpecialOffers.EswsSpecialOffersRegionInfo newRegion = findRegionById(regions, initialRegionId);
        // True only when a region found by location replaced an existing last region; it leads to
        // the one-time message at the end.
        boolean usedLocationMatch;
        if (newRegion == null) {
            String lastRegionId;
            synchronized (store) {
                lastRegionId = store.lastRegionId;
            }
            newRegion = findRegionById(regions, lastRegionId);

            // 2. Regions containing the user's current location
            ArrayList filteredRegions = filterRegionsByLocation(regions);

            // With regionalRegionMode 1 the location only fills the gap when there is no last
            // region; in any other mode a location region also replaces a last region that does
            // not contain the user.
            if (appServices.getSettings().regionalRegionMode == 1) {
                if (newRegion == null) {
                    newRegion = filteredRegions.isEmpty() ? null
                            : (EswsSpecialOffers.EswsSpecialOffersRegionInfo) filteredRegions.get(0);
                }
                usedLocationMatch = false;
            } else if ((newRegion == null || !filteredRegions.contains(newRegion)) && !filteredRegions.isEmpty()) {
                // Example: last region A, user inside B and C in list order gives B and
                // usedLocationMatch true; no last region and user inside B gives B and false; user
                // inside A keeps A.
                EswsSpecialOffers.EswsSpecialOffersRegionInfo locationRegion =
                        (EswsSpecialOffers.EswsSpecialOffersRegionInfo) filteredRegions.get(0);
                // Only a replaced earlier region is worth a hint
                usedLocationMatch = newRegion != null;
                newRegion = locationRegion;
            } else {
                usedLocationMatch = false;
            }
        } else {
            usedLocationMatch = false;
        }

        // 3. Fallback to first available region
        if (newRegion == null && !regions.isEmpty()) {
            // The first region in the store's order is the last resort; with no regions at all
            // selectedRegion becomes null.
            newRegion = (EswsSpecialOffers.EswsSpecialOffersRegionInfo) regions.get(0);
        }

        // A change to null is not counted, so an empty region list neither scrolls the list nor
        // touches favorites mode.
        boolean regionChanged = (selectedRegion == null && newRegion != null)
                || (selectedRegion != null && newRegion != null && !selectedRegion.getId().equals(newRegion.getId()));
        selectedRegion = newRegion;
        Logger.info(TAG, "region resolved: " + (selectedRegion != null ? selectedRegion.getId() : "none") + (regionChanged ? " (changed)" : ""));

        // Leave the favorites mode of a newly selected region that has no favorite ticket to show
        if (regionChanged && !restoringState && isFavoritesMode() && !hasFavoriteTicket()) {
            // Favorites mode of a newly shown region is switched off in the store when it would
            // show an empty list; a restored screen keeps the mode it had.
            appServices.getRegionsStore().setFavoritesMode(selectedRegion.getId(), false);
        }
        // restoringState applies to the first resolution only, so later region changes follow the
        // rule above.
        restoringState = false;

        updateViews();
        if (regionChanged) {
            animateRegionsHeader(false);
            ticketsList.scrollToPosition(0);
        }

        // The first-launch hint is consumed once regions exist: it is recorded in savedState and
        // in the persisted settings, so it is not shown again. The hint runnable is posted now if
        // the enter animation has ended, else onEnterAnimationComplete posts it.
        if (regionSelectionPending && !regions.isEmpty()) {
            regionSelectionPending = false;
            savedState.showRegionSelectionHint = false;
            AppSettings settings = appServices.getSettings();
            synchronized (settings) {
                if (!settings.regionSelectionHintShown) {
                    settings.regionSelectionHintShown = true;
                    settings.save();
                }
            }
            showRegionHintPending = true;
            if (enterAnimationComplete && regionsOverlay != null) {
                regionsOverlay.removeCallbacks(regionHintRunnable);
                regionsOverlay.post(regionHintRunnable);
            }
            MessageDialog.newInstance(32768, getString(R.string.regional_tickets_region_selection_hint))
                    .show(getSupportFragmentManager(), MessageDialog.TAG);
            // Returning here skips the location message, so a single resolution opens at most one
            // message dialog.
            return;
        }

        // The message about a region chosen by location appears once per activity, with id 65536,
        // which openRegionSettings accepts.
        if (usedLocationMatch && !regionHintShown) {
            regionHintShown = true;
            MessageDialog.newInstance(65536, getString(R.string.regional_tickets_region_selection_hint))
                    .show(getSupportFragmentManager(), MessageDialog.TAG);
        }
    }

    /**
     * Linear scan by id; a null or empty id returns null without scanning, and if ids repeat the
     * first match wins.
     */
    public static EswsSpecialOffers.EswsSpecialOffersRegionInfo findRegionById(FrozenArrayList regions, String id) {
        if (id == null || id.isEmpty()) return null;
        FrozenListIterator iterator = regions.listIterator(0);
        while (iterator.hasNext()) {
            EswsSpecialOffers.EswsSpecialOffersRegionInfo r = (EswsSpecialOffers.EswsSpecialOffersRegionInfo) iterator.next();
            if (r.getId()
                    .equals(id)) return r;
        }
        return null;
    }

    /**
     * Filtruje regiony podle souřadnic uživatele v polygoně.
     * Vrací seznam regionů, u kterých uživatelova poloha spadá do polygonu areaCoordinates.
     * Používá ray-casting algoritmus. Pokud nemá uživatel platnou polohu nebo region
     * nemá areaCoordinates, je vyřazen.
     */
    public final ArrayList filterRegionsByLocation(FrozenArrayList regions) {
        // Area coordinates are whitespace-separated "x,y" pairs in which the first number is
        // compared with longitude and the second with latitude.
        ArrayList result = new ArrayList<>();

        // The location provider's last fix is used; an invalid fix yields an empty list, which
        // callers read as no location match.
        LocPoint currentLocation = getLocationProvider().getLastLocation(this).point;
        if (!currentLocation.isValid()) return result;

        double userLat = currentLocation.lat;
        double userLon = currentLocation.lon;

        FrozenListIterator iterator = regions.listIterator(0);
        while (iterator.hasNext()) {
            EswsSpecialOffers.EswsSpecialOffersRegionInfo region = (EswsSpecialOffers.EswsSpecialOffersRegionInfo) iterator.next();
            boolean inside = false;

            String coords = region.getAreaCoordinates();
            if (coords != null && !coords.isEmpty()) {
                String[] points = coords.trim()
                        .split("\\s+");
                // Fewer than three points cannot enclose an area, so the region is skipped without
                // further parsing.
                if (points.length < 3) continue;

                // The last point closes the polygon and starts the first edge
                double px = 0, py = 0;
                boolean hasFirst = false;
                // Seeding the previous point with the last pair makes the first loop step test the
                // closing edge from the last point to the first.
                String[] firstParts = points[points.length - 1].split(",");
                if (firstParts.length >= 2) {
                    try {
                        px = Double.parseDouble(firstParts[0]);
                        py = Double.parseDouble(firstParts[1]);
                        hasFirst = true;
                    } catch (NumberFormatException e) {
                        // skip
                    }
                }

                // Unparsable pairs are skipped and the edge joins their neighbours; if the last
                // pair is unparsable, the first valid point only seeds the previous point and the
                // closing edge is not tested.
                for (String point : points) {
                    String[] parts = point.split(",");
                    if (parts.length < 2) continue;

                    double x, y;
                    try {
                        x = Double.parseDouble(parts[0]);
                        y = Double.parseDouble(parts[1]);
                    } catch (NumberFormatException e) {
                        continue;
                    }

                    if (hasFirst) {
                        // Does the ray from the user's position cross the edge to the previous point?
                        boolean intersect = ((y > userLat) != (py > userLat))
                                && (userLon < (px - x) * (userLat - y) / (py - y) + x);
                        // The ray runs from the user towards larger longitude. An edge counts when
                        // its ends lie on different sides of userLat and the crossing lies east of
                        // userLon. Example: square 0,0 10,0 10,10 0,10 with the user at 5,5: edge
                        // x=0 crosses at 0, not east of 5; edge x=10 crosses at 10. One crossing
                        // means inside.
                        if (intersect) {
                            inside = !inside;
                        }
                    }

                    py = y;
                    px = x;
                    hasFirst = true;
                }
            }

            if (inside) {
                result.add(region);
            }
        }
        return result;
    }

    // --- UI logic ---

    public final void updateViews() {
        // stop selector visibility
        boolean showStop = selectedRegion != null && selectedRegion.hasRequiredStopSelection();
        // Everything below is recomputed from selectedRegion, the store and the activity's maps,
        // so updateViews can follow any change.
        stopRow.setVisibility(showStop ? View.VISIBLE : View.GONE);
        stopDivider.setVisibility(showStop ? View.VISIBLE : View.GONE);

        // filter row visibility (hidden in favorites mode)
        boolean showFilter = selectedRegion != null && !selectedRegion.getFilters()
                .isEmpty() && !isFavoritesMode();
        // Favorites mode hides the filter row, matching isTicketVisible, which ignores filters in
        // that mode.
        filterRow.setVisibility(showFilter ? View.VISIBLE : View.GONE);
        findViewById(R.id.divider_filter).setVisibility(showFilter ? View.VISIBLE : View.GONE);

        // region name
        if (selectedRegion == null) {
            // Without a region the ticket list is emptied and the empty text hidden too, leaving
            // zero totals.
            regionNameView.setText("");
            FrozenListIterator emptyIterator = FrozenList.EMPTY_ITERATOR;
            ticketAdapter.setGroups(FrozenArrayList.EMPTY);
            emptyView.setVisibility(View.GONE);
            updateTotals();
            return;
        }

        regionNameView.setText(selectedRegion.getName());

        // stop name
        if (selectedRegion.hasRequiredStopSelection()) {
            RegionalTicketsDb.RegionState rs = appServices.getRegionsStore().getRegionState(
                    selectedRegion.getId());
            // Selected stop > stop prefilled from the location > hint
            EswsSpecialOffers.EswsStandaloneOfferStation prefilled = (EswsSpecialOffers.EswsStandaloneOfferStation) prefilledStops.get(selectedRegion.getId());
            if (rs.toStation != null) {
                stopNameView.setText(CrwsPlaces.CrwsObjectName.getNameWithoutRegion(rs.toStation.getName()));
                stopNameView.setTextColor(resolveThemeColor(R.attr.text_primary_color));
            } else if (prefilled != null) {
                stopNameView.setText(CrwsPlaces.CrwsObjectName.getNameWithoutRegion(prefilled.getName()));
                // A stop prefilled from the location is drawn in a secondary color to set it apart
                // from a stop the user chose.
                stopNameView.setTextColor(ContextCompat.getColor(this, R.color.text_secondary_light));
            } else {
                stopNameView.setText(R.string.regional_tickets_stop_hint);
                stopNameView.setTextColor(resolveThemeColor(R.attr.text_primary_color));

                // Look up the nearest stop once per region to prefill it
                if (selectedRegion != null && !getCrwsCombinationId().isEmpty() && !prefilledRegionIds.contains(selectedRegion.getId())) {
                    LocPoint loc = getLocationProvider().getLastLocation(this).point;
                    if (loc.isValid()) {
                        // The region is marked before the task starts, so a repeated updateViews
                        // during the lookup does not start a second one.
                        prefilledRegionIds.add(selectedRegion.getId());
                        pendingPrefillRegionId = selectedRegion.getId();
                        // Asks the suggestion engine of the region's combination for a blank query
                        // near the current location; the result is handled under the
                        // TASK_REGIONAL_PREFILL_STOP tag in onTaskCompleted.
                        getTaskFragment().executeTask("TASK_REGIONAL_PREFILL_STOP",
                                new CppAcAlgClasses.CppAcGetSuggestionsParam(
                                        new CppAcAlgClasses.CppAcAlgId(getCrwsCombinationId()),
                                        " ", 0, loc,
                                        6, "", "", 0),
                                null, true, null);
                    }
                }
            }
        }

        // activation type
        int mode = getActivationMode();
        // Modes 0 and 3 both read as automatic on this row; only the purchase requests tell them
        // apart.
        activationText.setText(
                mode == 1 ? R.string.regional_tickets_activation_manual_together
                        : mode == 2 ? R.string.regional_tickets_activation_manual_individually
                        : R.string.regional_tickets_activation_automatic);

        // filter text and color
        if (selectedRegion != null && !selectedRegion.getFilters()
                .isEmpty()) {
            // The current selection comes from the store, or from the preselected set when nothing
            // valid is stored.
            HashSet selectedIds = getSelectedFilterIds(selectedRegion);
            // When every filter is selected the row looks neutral: primary colors, the all-types
            // text and no clear button.
            if (selectedIds.size() == selectedRegion.getFilters()
                    .size()) {
                // All selected = no filter
                filterIcon.setColorFilter(resolveThemeColor(R.attr.primary_color));
                filterText.setTextColor(resolveThemeColor(R.attr.primary_color));
                filterText.setText(R.string.regional_tickets_all_ticket_types);
                filterClearButton.setVisibility(View.GONE);
            } else {
                // Partial selection = filter active
                filterIcon.setColorFilter(ContextCompat.getColor(this, R.color.red_3));
                filterText.setTextColor(resolveThemeColor(R.attr.primary_color));
                // Up to 3 unchecked filters are listed as excluded, otherwise the checked ones are listed
                ArrayList checkedNames = new ArrayList<>();
                ArrayList uncheckedNames = new ArrayList<>();
                FrozenListIterator fi = selectedRegion.getFilters()
                        .listIterator(0);
                while (fi.hasNext()) {
                    EswsSpecialOffers.EswsSpecialOffersFilterInfo f = (EswsSpecialOffers.EswsSpecialOffersFilterInfo) fi.next();
                    if (selectedIds.contains(f.getId())) {
                        checkedNames.add(f.getName());
                    } else {
                        uncheckedNames.add(f.getName());
                    }
                }
                // With one to three filters off, the text lists the ones off. With four or more
                // off, it lists the checked ones. Example: five filters with one off lists that
                // one; with four off it lists the single checked one.
                if (!uncheckedNames.isEmpty() && uncheckedNames.size() <= 3) {
                    filterText.setText(TextFormatter.toStyledText(
                            getString(R.string.fj_param_vehicles_off) + " " + TextUtils.join(", ", uncheckedNames)));
                } else {
                    filterText.setText(
                            !checkedNames.isEmpty() ? TextUtils.join(", ", checkedNames) : getString(R.string.regional_tickets_all_ticket_types));
                }
                filterClearButton.setVisibility(View.VISIBLE);
            }
        } else {
            filterIcon.setColorFilter(resolveThemeColor(R.attr.primary_color));
            filterText.setTextColor(resolveThemeColor(R.attr.primary_color));
            filterText.setText(R.string.regional_tickets_all_ticket_types);
            filterClearButton.setVisibility(View.GONE);
        }

        // The list and totals are rebuilt last, since they depend on the favorites mode and
        // filters drawn above.
        updateFavoritesIcon();
        refreshTicketList();
        updateTotals();
        // Runs before the next draw, when the new rows are laid out, and slides the header back in
        // if the list can no longer scroll.
        OneShotPreDrawListener.add(ticketsList, new TicketsLayoutAction(this, 0));
    }

    public final void refreshTicketList() {
        // Drop counts of tickets that are no longer offered
        HashSet visibleIds = new HashSet<>();
        // Needs a selected region; updateViews returns before this point when there is none.
        FrozenListIterator br = selectedRegion.getGroups()
                .listIterator(0);
        while (br.hasNext()) {
            FrozenListIterator tr = ((EswsSpecialOffers.EswsSpecialOffersGroupInfo) br.next())
                    .getRegionalTickets()
                    .listIterator(0);
            while (tr.hasNext()) {
                EswsSpecialOffers.EswsStandaloneTicketInfo st = (EswsSpecialOffers.EswsStandaloneTicketInfo) tr.next();
                if (st.isDisplayedNow()) {
                    visibleIds.add(st.getOfferId());
                }
            }
        }
        // retainAll reports whether a count was removed; e.g. counts {a:2, b:1} with only a
        // displayed now leave {a:2} and lead to updateTotals.
        boolean countsChanged = ticketCounts.keySet()
                .retainAll(visibleIds);

        ticketAdapter.setGroups(selectedRegion.getGroups());

        // The empty text tells an empty favorites list apart from a region with nothing to show;
        // it is visible whenever setGroups found no visible ticket.
        boolean emptyFavorites = isFavoritesMode() && !hasFavoriteTicket();
        emptyView.setText(emptyFavorites ? R.string.regional_tickets_no_favorites : R.string.regional_tickets_empty);
        emptyView.setVisibility(ticketAdapter.hasItems ? View.GONE : View.VISIBLE);
        if (countsChanged) {
            updateTotals();
        }
    }

    // Is there a favorite ticket that is offered now?
    public final boolean hasFavoriteTicket() {
        // Only tickets displayed now count, as in isTicketVisible, so a favorite outside its
        // display time leaves the favorites list empty.
        if (selectedRegion == null) return false;
        FrozenListIterator br = selectedRegion.getGroups()
                .listIterator(0);
        while (br.hasNext()) {
            FrozenListIterator tr = ((EswsSpecialOffers.EswsSpecialOffersGroupInfo) br.next())
                    .getRegionalTickets()
                    .listIterator(0);
            while (tr.hasNext()) {
                EswsSpecialOffers.EswsStandaloneTicketInfo st = (EswsSpecialOffers.EswsStandaloneTicketInfo) tr.next();
                if (!st.isDisplayedNow()) continue;
                if (appServices.getRegionsStore()
                        .isFavorite(selectedRegion.getId(), st.getOfferId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Favorites mode is the active flag of the region's state in the store, so each region keeps
     * its own mode.
     */
    public final boolean isFavoritesMode() {
        if (selectedRegion == null) return false;
        return appServices.getRegionsStore()
                .getRegionState(selectedRegion.getId()).active;
    }

    /**
     * Checks in order: displayed now, no region, already ordered, favorites mode, no filters, all
     * filters selected, ticket without a filter id, filter selected. Example: in favorites mode a
     * non-favorite with count 1 still shows; with a partial filter a ticket with an empty filter
     * id always shows.
     */
    public final boolean isTicketVisible(EswsSpecialOffers.EswsStandaloneTicketInfo ticket) {
        if (!ticket.isDisplayedNow()) {
            return false;
        }
        if (selectedRegion == null) {
            return true;
        }
        // Tickets already in the order stay visible
        if (getTicketCount(ticket.getOfferId()) > 0) {
            return true;
        }
        if (isFavoritesMode()) {
            return appServices.getRegionsStore().isFavorite(selectedRegion.getId(), ticket.getOfferId());
        }
        if (selectedRegion.getFilters().isEmpty()) {
            return true;
        }
        HashSet selectedIds = getSelectedFilterIds(selectedRegion);
        if (selectedIds.size() == selectedRegion.getFilters().size()) {
            return true;
        }
        if (ticket.getFilterId().isEmpty()) {
            return true;
        }
        return selectedIds.contains(ticket.getFilterId());
    }

    /**
     * Currency code as returned by the ticket, 0 when the region or its first group has no ticket.
     */
    public final int getCurrency() {
        // Currency of the first ordered ticket, else of the first ticket of the region
        if (selectedRegion != null) {
            FrozenListIterator br = selectedRegion.getGroups()
                    .listIterator(0);
            while (br.hasNext()) {
                FrozenListIterator tr = ((EswsSpecialOffers.EswsSpecialOffersGroupInfo) br.next())
                        .getRegionalTickets()
                        .listIterator(0);
                while (tr.hasNext()) {
                    EswsSpecialOffers.EswsStandaloneTicketInfo st = (EswsSpecialOffers.EswsStandaloneTicketInfo) tr.next();
                    if (getTicketCount(st.getOfferId()) > 0) {
                        return st.getCurrency();
                    }
                }
            }
            // With nothing ordered, the first ticket of the first group decides; an empty first
            // group gives 0 even if later groups have tickets.
            if (!selectedRegion.getGroups()
                    .isEmpty() && !((EswsSpecialOffers.EswsSpecialOffersGroupInfo) selectedRegion.getGroups()
                    .get(0)).getRegionalTickets()
                    .isEmpty()) {
                return ((EswsSpecialOffers.EswsStandaloneTicketInfo) ((EswsSpecialOffers.EswsSpecialOffersGroupInfo) selectedRegion.getGroups()
                        .get(0)).getRegionalTickets()
                        .get(0)).getCurrency();
            }
        }
        return 0;
    }

    /**
     * Shows the count, its spoken plural for accessibility, and the total price in the currency
     * from getCurrency.
     */
    public final void updateTotals() {
        int totalCount = getTotalTicketCount();
        totalCountView.setText(String.valueOf(totalCount));
        totalCountView.setContentDescription(getResources().getQuantityString(R.plurals.regional_tickets_total_count, totalCount, totalCount));
        totalPriceView.setText(TextFormatter.formatPrice(getTotalPrice(), getCurrency(), -1, this, true));
    }

    /**
     * Offers without an entry count as 0.
     */
    public final int getTicketCount(String offerId) {
        Integer count = (Integer) ticketCounts.get(offerId);
        return count != null ? count : 0;
    }

    /**
     * Sums counts only of offers in the selected region's groups, so ids from elsewhere add
     * nothing; e.g. counts {a:2, x:5} where only a is in the region give 2.
     */
    public final int getTotalTicketCount() {
        if (selectedRegion == null) return 0;
        int total = 0;
        FrozenListIterator br = selectedRegion.getGroups()
                .listIterator(0);
        while (br.hasNext()) {
            FrozenListIterator tr = ((EswsSpecialOffers.EswsSpecialOffersGroupInfo) br.next())
                    .getRegionalTickets()
                    .listIterator(0);
            while (tr.hasNext()) {
                EswsSpecialOffers.EswsStandaloneTicketInfo st = (EswsSpecialOffers.EswsStandaloneTicketInfo) tr.next();
                total += getTicketCount(st.getOfferId());
            }
        }
        return total;
    }

    /**
     * Ticket price times count, summed over the region's tickets; e.g. two tickets at 3000 and one
     * at 1500 give 7500.
     */
    public final int getTotalPrice() {
        if (selectedRegion == null) return 0;
        int total = 0;
        FrozenListIterator br = selectedRegion.getGroups()
                .listIterator(0);
        while (br.hasNext()) {
            FrozenListIterator tr = ((EswsSpecialOffers.EswsSpecialOffersGroupInfo) br.next())
                    .getRegionalTickets()
                    .listIterator(0);
            while (tr.hasNext()) {
                EswsSpecialOffers.EswsStandaloneTicketInfo st = (EswsSpecialOffers.EswsStandaloneTicketInfo) tr.next();
                int count = getTicketCount(st.getOfferId());
                total += st.getPrice() * count;
            }
        }
        return total;
    }

    /**
     * The region's own combination id wins; an empty one falls back to the app-wide setting. Needs
     * a selected region.
     */
    public final String getCrwsCombinationId() {
        String regionCombo = selectedRegion.getCrwsCombinationId();
        if (!regionCombo.isEmpty()) return regionCombo;
        return appServices.getSettings()
                .getCrwsCombinationId();
    }

    /**
     * The chosen stop from the store comes first, then the stop prefilled from the location, else
     * null; checkout uses this, so a prefilled stop is enough to buy.
     */
    public final EswsSpecialOffers.EswsStandaloneOfferStation getSelectedStation() {
        EswsSpecialOffers.EswsStandaloneOfferStation savedStation = appServices.getRegionsStore()
                .getRegionState(selectedRegion.getId()).toStation;
        if (savedStation != null) return savedStation;
        // A stop prefilled from the location is kept by the activity only
        return (EswsSpecialOffers.EswsStandaloneOfferStation) prefilledStops.get(selectedRegion.getId());
    }

    /**
     * Accepts only the two ids that resolveSelectedRegion gives its region hint messages, and
     * opens the settings screen on its regional region selection.
     */
    @Override
    public final void openRegionSettings(int mdid) {
        if (mdid != 32768 && mdid != 65536) {
            return;
        }
        startActivity(new Intent(this, SettingsActivity.class)
                .putExtra("showRegionalRegionSelection", true));
    }

    // --- Region overlay ---

    public final void toggleRegionsOverlay(boolean showOverlay, boolean userInvoked) {
        // Showing rebuilds the sections, adapter and A-Z index from scratch, makes the overlay
        // visible and slides it in after layout; hiding slides it up and hides it in the end
        // action.
        if (showOverlay) {
            // Cancelling a running slide-out drops its end action, which the framework runs only
            // on a normal end, so the overlay is not set GONE just after being shown again.
            regionsOverlay.animate()
                    .cancel();
            // Sections: regions at the location, saved, top, the rest sorted by name
            FrozenArrayList regions = appServices.getRegionsStore().getRegions();
            ArrayList items = new ArrayList();

            // Only the saved section consults these ids; the top and name-sorted sections take
            // regions by type alone.
            HashSet seen = new HashSet();

            // 1. Preselected (filtered by GPS)
            ArrayList preselected = new ArrayList();
            for (EswsSpecialOffers.EswsSpecialOffersRegionInfo r : (ArrayList<EswsSpecialOffers.EswsSpecialOffersRegionInfo>) filterRegionsByLocation(regions)) {
                preselected.add(new RegionItem(r, true));
                seen.add(r.getId());
            }

            // 2. Saved regions (excluding preselected)
            ArrayList saved = new ArrayList();
            RegionsStore store = appServices.getRegionsStore();
            FrozenList savedIds;
            synchronized (store) {
                savedIds = store.savedRegionIds;
            }
            FrozenListIterator sidIt = savedIds.listIterator(0);
            while (sidIt.hasNext()) {
                EswsSpecialOffers.EswsSpecialOffersRegionInfo r = findRegionById(regions, (String) sidIt.next());
                if (r != null && !seen.contains(r.getId())) {
                    saved.add(new RegionItem(r, false));
                    seen.add(r.getId());
                }
            }

            // 3. Top regions
            ArrayList top = new ArrayList();
            FrozenListIterator it = regions.listIterator(0);
            while (it.hasNext()) {
                EswsSpecialOffers.EswsSpecialOffersRegionInfo r = (EswsSpecialOffers.EswsSpecialOffersRegionInfo) it.next();
                // Type 0 regions form the top section in store order; every other type goes to the
                // section sorted by name.
                if (r.getRegionType() == 0) {
                    top.add(new RegionItem(r, false));
                }
            }

            // 4. The other regions, sorted by name
            ArrayList grouped = new ArrayList<>();
            it = regions.listIterator(0);
            while (it.hasNext()) {
                EswsSpecialOffers.EswsSpecialOffersRegionInfo r = (EswsSpecialOffers.EswsSpecialOffersRegionInfo) it.next();
                if (r.getRegionType() != 0) {
                    grouped.add(r);
                }
            }
            // Czech collation orders names by Czech alphabet rules, not by char codes, so names
            // with diacritics sit among their letters.
            Collator collator = Collator.getInstance(new Locale("cs"));
            Collections.sort(grouped, new RegionNameComparator(collator));
            ArrayList groupedItems = new ArrayList();
            for (EswsSpecialOffers.EswsSpecialOffersRegionInfo r : (ArrayList<EswsSpecialOffers.EswsSpecialOffersRegionInfo>) grouped) {
                groupedItems.add(new RegionItem(r, false));
            }

            // 5. Join the non-empty sections with a separator between them
            // and remember where the sorted section starts for the A-Z index.
            ArrayList sections = new ArrayList();
            sections.add(preselected);
            sections.add(saved);
            sections.add(top);
            sections.add(groupedItems);
            // Example: preselected [A], no saved, top [T1, T2], sorted [B, C] give A, separator,
            // T1, T2, separator, B, C, with groupedStart 5.
            int groupedStart = -1;
            for (int s = 0; s < sections.size(); s++) {
                List section = (List) sections.get(s);
                if (section.isEmpty()) continue;
                if (!items.isEmpty()) {
                    items.add(RegionsAdapter.SEPARATOR);
                }
                if (section == groupedItems) {
                    groupedStart = items.size();
                }
                items.addAll(section);
            }
            // The adapter's list is refilled in place and fully re-bound; selectedRegionId makes
            // the current region bold.
            RegionsAdapter adapter = regionAdapter;
            EswsSpecialOffers.EswsSpecialOffersRegionInfo currentRegion = selectedRegion;
            String currentRegionId = currentRegion != null ? currentRegion.getId() : null;
            ArrayList adapterItems = adapter.items;
            adapterItems.clear();
            adapterItems.addAll(items);
            adapter.selectedRegionId = currentRegionId;
            adapter.notifyDataSetChanged();

            // A-Z index for the sorted section
            letterPositions.clear();
            // The A-Z index is rebuilt from the sorted section only, so letters map to positions
            // in the full adapter list.
            alphabetIndex.removeAllViews();
            if (groupedStart >= 0) {
                for (int i = groupedStart; i < items.size(); i++) {
                    Object token = items.get(i);
                    if (!(token instanceof RegionItem)) continue;
                    String name = ((RegionItem) token).region.getName();
                    if (name.isEmpty()) continue;
                    char first = name.charAt(0);
                    // Letters with diacritics belong to their base letter
                    String shaved = Normalizer.normalize(String.valueOf(first), Normalizer.Form.NFD)
                            .replaceAll("\\p{M}", "");
                    // Example: a name starting with Š decomposes to S plus a combining caron; the
                    // mark is removed and the name is indexed under S.
                    if (!shaved.isEmpty()) {
                        first = shaved.charAt(0);
                    }
                    // Only the first position of each letter is recorded. Letters that stay
                    // outside A-Z after stripping, and digits, are recorded here but get no index
                    // entry below.
                    char letter = Character.toUpperCase(first);
                    if (!letterPositions.containsKey(letter)) {
                        letterPositions.put(letter, i);
                    }
                }
                if (!letterPositions.isEmpty()) {
                    // Entries are added in A to Z order and only for letters present, so child i
                    // is the i-th present letter; AlphabetIndexTouchListener maps a touch to a
                    // child by that order.
                    for (char c = 'A'; c <= 'Z'; c++) {
                        if (letterPositions.containsKey(c)) {
                            TextView tv = new RobotoTextView(this);
                            tv.setText(String.valueOf(c));
                            tv.setTextSize(11);
                            tv.setTextColor(resolveThemeColor(R.attr.primary_color));
                            tv.setGravity(Gravity.CENTER);
                            tv.setTypeface(TypefaceLoader.loadTypeface(this, 6));
                            alphabetIndex.addView(tv, new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                        }
                    }
                    if (alphabetIndex.getChildCount() != 0) {
                        alphabetIndex.setOnTouchListener(new AlphabetIndexTouchListener(this));
                    }
                }
            }

            regionsOverlay.setVisibility(View.VISIBLE);
            // Hide the ticket list under the overlay from accessibility services
            swipeRefresh.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            regionHeader.bringToFront();
            // 350 ms when userInvoked is true (a header tap or the hint runnable), 250 ms when
            // reopened on restore.
            long duration = userInvoked ? 350L : 250L;
            // The slide starts before the next draw, when the overlay has its height, because the
            // start offset is that height.
            OneShotPreDrawListener.add(regionsOverlay, new RegionsOverlayShowAction(this, duration));
            regionArrow.animate()
                    .rotation(180f)
                    .setDuration(userInvoked ? 350L : 250L)
                    .start();
        } else {
            regionsOverlay.animate()
                    .cancel();
            // Before the first layout the height is 0, so the screen height is used to slide the
            // overlay fully out.
            int h = regionsOverlay.getHeight() > 0 ? regionsOverlay.getHeight() : getResources().getDisplayMetrics().heightPixels;
            // End action 1 sets the overlay GONE and lets accessibility services reach the ticket
            // list again.
            regionsOverlay.animate()
                    .translationY(-h)
                    .setDuration(250)
                    .withEndAction(new RegionalTicketsEndAction(this, 1))
                    .start();
            regionArrow.animate()
                    .rotation(0f)
                    .setDuration(250)
                    .start();
        }
    }

    /**
     * Shows the touched letter in a bubble centered on that index entry; lifting the finger or
     * touching outside the entries hides it. Example: index top 100, child top 40 and height 20,
     * bubble height 30 give translationY 100 + 40 + 10 − 15 = 135.
     */
    public static void updateAlphabetIndicator(RegionalTicketsActivity activity, int letterIndex, boolean touching) {
        if (!touching) {
            activity.alphabetActiveLetter.setVisibility(View.GONE);
            return;
        }
        if (letterIndex >= 0 && letterIndex < activity.alphabetIndex.getChildCount()) {
            View child = activity.alphabetIndex.getChildAt(letterIndex);
            activity.alphabetActiveLetter.setText(((RobotoTextView) child).getText());
            activity.alphabetActiveLetter.setVisibility(View.VISIBLE);
            // Center the active letter on the touched index letter
            float letterAbsY = activity.alphabetIndex.getTop() + child.getTop();
            float targetY = letterAbsY + child.getHeight() / 2f
                    - activity.alphabetActiveLetter.getHeight() / 2f;
            activity.alphabetActiveLetter.setTranslationY(targetY);
        } else {
            activity.alphabetActiveLetter.setVisibility(View.GONE);
        }
    }

    // Text after a leading number (or the whole text) gets the given size in sp
    public static CharSequence formatTicketName(RegionalTicketsActivity activity, String text, int sizeSp) {
        // Example: "30 minutes" at 14 sp resizes only "minutes"; "Day ticket" resizes the whole
        // text; "30" alone, with no space, is returned as plain text.
        int start = 0;
        if (!text.isEmpty() && Character.isDigit(text.charAt(0))) {
            int space = text.indexOf(' ');
            if (space <= 0) {
                return text;
            }
            start = space + 1;
        }
        SpannableString spannable = new SpannableString(text);
        int sizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp, activity.getResources().getDisplayMetrics());
        spannable.setSpan(new AbsoluteSizeSpan(sizePx), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    // Makes the first occurrence of part bold, skipping occurrences inside the excluded text
    public static void boldFirstOccurrence(SpannableString spannable, String text, String part, String excluded) {
        // Only the first occurrence of excluded is considered. Example: text "Station Praha,
        // Praha", part "Praha", excluded "Station Praha": the match at 8 ends at 13, inside the
        // excluded range, so the one at 15 is made bold.
        if (part == null || part.isEmpty()) {
            return;
        }
        int excludedStart = excluded != null && !excluded.isEmpty() ? text.indexOf(excluded) : -1;
        int excludedEnd = excludedStart >= 0 ? excluded.length() + excludedStart : -1;
        int index = text.indexOf(part);
        // A match counts as excluded only if it lies entirely within the excluded range; one
        // overlapping its end is bolded.
        while (index >= 0 && excludedStart >= 0 && index >= excludedStart && part.length() + index <= excludedEnd) {
            index = text.indexOf(part, index + 1);
        }
        if (index >= 0) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), index, part.length() + index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * The spinner top follows the header: one large line height plus the header's translation,
     * negative while hidden, and never below 0.
     */
    public final void updateRefreshOffset() {
        int top = getResources().getDimensionPixelSize(R.dimen.line_height_large) + (int) regionHeader.getTranslationY();
        swipeRefresh.setProgressBarTop(Math.max(0, top));
    }

    // Slides the region header and the top rows out of view (hide) or back
    public final void animateRegionsHeader(boolean hide) {
        if (topRowsHidden == hide) return;
        topRowsHidden = hide;
        // Views set INVISIBLE by the end of a hide must be visible again before they slide back.
        if (!hide) {
            regionHeader.setVisibility(View.VISIBLE);
            topRows.setVisibility(View.VISIBLE);
        }
        float offset = hide
                ? -(topRows.getHeight() + getResources().getDimensionPixelSize(R.dimen.line_height_large))
                : 0f;
        topRows.animate()
                .translationY(offset)
                .setDuration(120)
                .start();
        regionHeader.animate()
                .translationY(offset)
                .setDuration(120)
                .setUpdateListener(new com.google.android.material.search.AppAnimatorUpdateListener(this, 6))
                .withEndAction(new RegionalTicketsEndAction(this, 0))
                .start();
    }

    /**
     * Does nothing before the menu exists; onCreateOptionsMenu calls it again once the item is
     * known.
     */
    public final void updateFavoritesIcon() {
        if (favoritesMenuItem != null) {
            favoritesMenuItem.setIcon(
                    isFavoritesMode() ? R.drawable.ic_fav_filter_filled : R.drawable.ic_fav_filter_outline);
            MenuItemCompat.setContentDescription(favoritesMenuItem,
                    getString(isFavoritesMode() ? R.string.regional_tickets_favorites_mode_on : R.string.regional_tickets_favorites_mode_off));
        }
    }

    /**
     * Stored ids count only if the region still offers them; when none remain, or none were
     * stored, the region's preselected set is used. Example: stored [bus, old] with filters bus
     * and tram give {bus}; stored [old] gives the preselected set.
     */
    public final HashSet getSelectedFilterIds(EswsSpecialOffers.EswsSpecialOffersRegionInfo region) {
        HashSet allFilterIds = allFilterIds(region);
        HashSet stored = new HashSet();
        FrozenListIterator it = appServices.getRegionsStore()
                .getRegionState(region.getId()).filterIds.listIterator(0);
        while (it.hasNext()) {
            String id = (String) it.next();
            if (allFilterIds.contains(id)) {
                stored.add(id);
            }
        }
        if (stored.isEmpty()) {
            return preselectedFilterIds(region);
        }
        return stored;
    }

    // Filters marked as preselected, or all filters when none is marked
    public static HashSet preselectedFilterIds(EswsSpecialOffers.EswsSpecialOffersRegionInfo region) {
        HashSet preselected = new HashSet();
        FrozenListIterator it = region.getFilters()
                .listIterator(0);
        while (it.hasNext()) {
            EswsSpecialOffers.EswsSpecialOffersFilterInfo f = (EswsSpecialOffers.EswsSpecialOffersFilterInfo) it.next();
            if (f.isPreselected()) {
                preselected.add(f.getId());
            }
        }
        // A region with no filter marked as preselected starts with all its filters selected.
        return preselected.isEmpty() ? allFilterIds(region) : preselected;
    }

    public static HashSet allFilterIds(EswsSpecialOffers.EswsSpecialOffersRegionInfo region) {
        HashSet ids = new HashSet();
        FrozenListIterator it = region.getFilters()
                .listIterator(0);
        while (it.hasNext()) {
            ids.add(((EswsSpecialOffers.EswsSpecialOffersFilterInfo) it.next()).getId());
        }
        return ids;
    }

    /**
     * Stores a new filter selection for the selected region and redraws; onClick case 6 passes the
     * preselected set to clear the filter.
     */
    public final void applyFilters(HashSet selectedFilterIds) {
        if (selectedRegion == null) {
            filterClearRequested = false;
            return;
        }
        // Nothing changed
        if (selectedFilterIds.equals(getSelectedFilterIds(selectedRegion))) {
            filterClearRequested = false;
            return;
        }
        if (filterClearRequested) {
            logAnalyticsEvent(selectedRegion.getFilters()
                    .size(), "OnTap:Action", "RegionalTicketFiltersClear", getRegionId());
            filterClearRequested = false;
        } else {
            logAnalyticsEvent(selectedFilterIds.size(), "OnTap:Action", "RegionalTicketFiltersApply", getRegionId());
        }
        // The preselected set is stored as an empty list
        RegionsStore store = appServices.getRegionsStore();
        String regionId = selectedRegion.getId();
        // Storing the preselected set as an empty list makes getSelectedFilterIds follow the
        // region's current preselected filters when it reads them.
        FrozenList storedIds = selectedFilterIds.equals(preselectedFilterIds(selectedRegion)) ? FrozenArrayList.EMPTY : FrozenList.copyOf(selectedFilterIds);
        // The region state is rebuilt with only filterIds replaced, under the store lock, so the
        // read and the write are not split by another synchronized writer.
        synchronized (store) {
            RegionalTicketsDb.RegionState rs = store.getRegionState(regionId);
            store.putRegionState(new RegionalTicketsDb.RegionState(
                    rs.regionName, rs.favoriteTickets, rs.fromStation, rs.toStation,
                    rs.validFrom, storedIds,
                    rs.active));
        }
        updateViews();
        animateRegionsHeader(false);
        ticketsList.scrollToPosition(0);
    }

    // --- Regional action handlers ---

    public static void changeTicketCount(RegionalTicketsActivity activity, EswsSpecialOffers.EswsStandaloneTicketInfo ticket, int delta) {
        // Called from a ticket row's minus and plus buttons with −1 or +1. A drop below 0 is
        // ignored.
        HashMap ticketCounts = activity.ticketCounts;
        int newCount = activity.getTicketCount(ticket.getOfferId()) + delta;
        if (newCount < 0) {
            return;
        }
        // A getMaxCount of 0 means no limit. Example: limit 10 with 10 counted shows the dialog on
        // plus, while minus still works.
        if (delta > 0 && activity.selectedRegion.getMaxCount() > 0
                && activity.getTotalTicketCount() >= activity.selectedRegion.getMaxCount()) {
            MessageDialog.newInstance(activity.getString(R.string.regional_tickets_no_selection_title),
                            activity.getString(R.string.regional_tickets_max_count_reached,
                                    activity.selectedRegion.getMaxCount()), false, null)
                    .show(activity.getSupportFragmentManager(), MessageDialog.TAG);
            return;
        }
        if (newCount == 0) {
            ticketCounts.remove(ticket.getOfferId());
        } else {
            ticketCounts.put(ticket.getOfferId(), newCount);
        }
        // A ticket that drops to 0 and is otherwise hidden, such as a non-favorite in favorites
        // mode or one outside the filter, leaves the list, so the list is rebuilt; otherwise only
        // its rows are re-bound.
        if (newCount == 0 && !activity.isTicketVisible(ticket)) {
            activity.refreshTicketList();
        } else {
            activity.ticketAdapter.notifyOfferChanged(ticket.getOfferId());
        }
        activity.updateTotals();
        activity.ticketsList.announceForAccessibility(activity.getResources()
                .getQuantityString(R.plurals.regional_tickets_selected_count, newCount, newCount));
    }

    /**
     * With no regions loaded the screen is closed instead of storing a mode.
     */
    @Override
    public final void saveActivationMode() {
        // Called back after the activation dialog, it stores the mode and redraws the activation
        // row.
        if (appServices.getRegionsStore()
                .getRegions()
                .isEmpty()) {
            finish();
            return;
        }
        RegionsStore store = appServices.getRegionsStore();
        // The chosen mode is stored as the region allows it (3 stays 3, read back with the order
        // {3, 0, 2, 1}).
        int mode = getActivationMode();
        synchronized (store) {
            store.activationMode = mode;
            store.save();
        }

        int currentMode = getActivationMode();
        activationText.setText(currentMode == 1 ? R.string.regional_tickets_activation_manual_together
                : currentMode == 2 ? R.string.regional_tickets_activation_manual_individually
                : R.string.regional_tickets_activation_automatic);
    }

    /**
     * Reads the mode under the store lock; −1 means none saved yet and reads as 0.
     */
    public final int getStoredActivationMode() {
        RegionsStore store = appServices.getRegionsStore();
        int mode;
        synchronized (store) {
            mode = store.activationMode;
        }
        if (mode != -1) {
            return mode;
        }
        return 0;
    }

    /**
     * Maps a mode to a bit of the region's allowed mask: 0 to 1, 1 to 2, 2 to 4, 3 to 8; any other
     * value is treated like 0.
     */
    public static boolean isActivationTypeAllowed(EswsSpecialOffers.EswsSpecialOffersRegionInfo region, int mode) {
        return region.isActivationTypeAllowed(mode == 1 ? 2 : mode == 2 ? 4 : mode == 3 ? 8 : 1);
    }

    // The stored mode if the region allows it, else the closest allowed one
    public final int getActivationMode() {
        EswsSpecialOffers.EswsSpecialOffersRegionInfo region = selectedRegion;
        if (region == null) {
            return 0;
        }
        int stored = getStoredActivationMode();
        int[] order;
        // Each stored mode has its own fallback order. Example: stored 2 in a region allowing only
        // modes 1 and 3 walks 2, 1, 3, 0 and gives 1; a region allowing none gives 0.
        if (stored == 1) {
            order = new int[] {1, 2, 0, 3};
        } else if (stored == 2) {
            order = new int[] {2, 1, 3, 0};
        } else if (stored == 3) {
            order = new int[] {3, 0, 2, 1};
        } else {
            order = ACTIVATION_ORDER_DEFAULT;
        }
        for (int mode : order) {
            if (isActivationTypeAllowed(region, mode)) {
                return mode;
            }
        }
        return 0;
    }

    /**
     * Used as the analytics label; before any region is selected it is the initial id, which can
     * be null or empty.
     */
    public final String getRegionId() {
        if (selectedRegion != null) {
            return selectedRegion.getId();
        }
        return initialRegionId;
    }

    // --- Payment/buy flow ---

    public final void startBuyFlow() {
        // Example: 11 tickets in mode 0 show the count warning; 11 tickets in mode 2, or 10 in any
        // mode, go straight to checkout.
        int totalTickets = getTotalTicketCount();
        // Warn about many tickets unless they are activated individually by hand
        if (totalTickets >= 11 && getActivationMode() != 2) {
            Bundle args = new Bundle();
            args.putInt(CountWarningDialog.ARG_COUNT, totalTickets);
            CountWarningDialog dialog = new CountWarningDialog();
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), CountWarningDialog.TAG);
            return;
        }

        startCheckout();
    }

    public final void startCheckout() {
        // A second start while the chain runs is ignored. Each ending path clears
        // checkoutInProgress: the missing stop, an unresolved key, onCheckoutFailed, and a filled
        // basket.
        if (selectedRegion == null || checkoutInProgress) return;
        Logger.info(TAG, "checkout started, region: " + selectedRegion.getId() + ", tickets: " + getTotalTicketCount()
                + ", activation: " + getActivationMode());
        int mode = getActivationMode();
        String activationStr = mode == 1 ? "manual_together"
                : mode == 2 ? "manual_individually"
                : mode == 3 ? "automatic_individually"
                : "automatic";
        logAnalyticsEvent(getTotalTicketCount(), "OnBuy:Attempt", "BuyTicket", getRegionId() + "|" + activationStr);
        // The spinner and the window-wide touch block stay on until the chain ends, so counts and
        // region cannot be changed during checkout.
        checkoutInProgress = true;
        swipeRefresh.setRefreshing(true);
        setTouchEnabled(false);

        // A region that needs a stop first resolves the stop's name to a station key; the chain
        // continues in onTaskCompleted.
        if (selectedRegion.hasRequiredStopSelection()) {
            EswsSpecialOffers.EswsStandaloneOfferStation selectedStation = getSelectedStation();
            if (selectedStation == null) {
                checkoutInProgress = false;
                swipeRefresh.setRefreshing(false);
                setTouchEnabled(true);
                MessageDialog.newInstance(getString(R.string.regional_tickets_no_selection_title),
                                getString(R.string.regional_tickets_stop_required),
                                false,
                                "RegionalStopRequired")
                        .show(getSupportFragmentManager(), MessageDialog.TAG);
                return;
            }
            String stName = CrwsPlaces.CrwsObjectName.getNameWithoutRegion(selectedStation.getName());
            getTaskFragment().executeTask("TASK_REGIONAL_RESOLVE_STATION_KEY",
                    new CrwsAutocomplete.CrwsResolveStationKeyParam(getCrwsCombinationId(), stName), null, true, null);
            return;
        }
        // No stop is needed: the key is 0 and the basket is created at once.
        stationKey = 0L;
        createBasket();
    }

    /**
     * Without an account the basket is requested with an empty account id; the answer arrives as
     * TASK_CREATE_BASKET_SPECIAL.
     */
    public final void createBasket() {
        String accountId = appServices.getSettings().account != null
                ? appServices.getSettings().account.id : "";
        getTaskFragment().executeTask("TASK_CREATE_BASKET_SPECIAL",
                new EswsBasket.EswsCreateBasketParam(accountId), null, true, null);
    }

    // --- Task handling ---

    @Override
    public final void onTaskCompleted(String tag, TaskResult result, Bundle outState) {
        // Results are told apart by tag: the config load, the stop prefill, and the three checkout
        // steps, each of which starts the next task; a failed checkout step goes to
        // onCheckoutFailed.
        if ("TASK_GET_SPECIAL_OFFERS_CONFIG".equals(tag)) {
            swipeRefresh.setRefreshing(false);
            if (result.isValidResult()) {
                EswsSpecialOffers.EswsGetSpecialOffersConfigResult p = (EswsSpecialOffers.EswsGetSpecialOffersConfigResult) result;
                // A not-modified answer only touches the store, and resolveSelectedRegion does not
                // run again because the regions did not change.
                if (p.isNotModified()) {
                    Logger.info(TAG, "specialOffers config not modified (304)");
                    appServices.getRegionsStore()
                            .touch();
                } else {
                    Logger.info(TAG, "specialOffers config loaded, regions: " + p.getRegions()
                            .size());
                    RegionsStore store = appServices.getRegionsStore();
                    collect.ImmutableList regions = p.getRegions();
                    store.setConfig(p.getVersionTimestamp(), regions);
                    resolveSelectedRegion();
                }
                // After a valid answer of either kind, an empty region list shows a dialog that
                // cannot be cancelled, added once thanks to the tag check.
                if (appServices.getRegionsStore()
                        .getRegions()
                        .isEmpty()) {
                    FragmentManager supportFragmentManager = getSupportFragmentManager();
                    if (supportFragmentManager.findFragmentByTag(UNAVAILABLE_DIALOG_TAG) == null) {
                        DialogFragment dialog = MessageDialog.newInstance(getString(R.string.regional_tickets_no_selection_title),
                                getString(R.string.regional_tickets_unavailable), true, null);
                        dialog.setCancelable(false);
                        dialog.show(getSupportFragmentManager(), UNAVAILABLE_DIALOG_TAG);
                    }
                    return;
                }
            } else {
                Logger.error(TAG, "Failed to load the specialOffers config: " + result.getError()
                        .getMsg(appServices));
                // An error is only shown when no config is cached
                RegionsStore store = appServices.getRegionsStore();
                boolean noCache;
                synchronized (store) {
                    noCache = store.regionList.isEmpty();
                }
                if (noCache) {
                    showToast(getString(R.string.regional_tickets_config_error), Toast.LENGTH_LONG);
                }
            }
        } else if ("TASK_REGIONAL_PREFILL_STOP".equals(tag)) {
            // The suggestions are used only if the region they were started for is still shown,
            // still needs a stop, and still has no stop chosen.
            if (result.isValidResult() && selectedRegion != null
                    && selectedRegion.getId()
                    .equals(pendingPrefillRegionId)
                    && selectedRegion.hasRequiredStopSelection()
                    // the user may have picked a stop meanwhile
                    && appServices.getRegionsStore()
                    .getRegionState(selectedRegion.getId()).toStation == null) {
                CppAcAlgClasses.CppAcGetSuggestionsResult p = (CppAcAlgClasses.CppAcGetSuggestionsResult) result;
                FrozenListIterator sit = p.getSuggestions().listIterator(0);
                while (sit.hasNext()) {
                    CppAcAlgClasses.CppAcSuggestion suggestion = (CppAcAlgClasses.CppAcSuggestion) sit.next();
                    // The first suggestion of type 2 with a non-empty name is taken and the rest
                    // are ignored; with none, the stop row keeps its hint.
                    if (suggestion.getType() != 2 || suggestion.getName()
                            .isEmpty()) {
                        continue;
                    }
                    Logger.info(TAG, "stop prefilled by location: " + suggestion.getName());
                    prefilledStops.put(selectedRegion.getId(),
                            new EswsSpecialOffers.EswsStandaloneOfferStation(0,
                                    CrwsPlaces.CrwsObjectName.getNameWithoutRegion(suggestion.getName()),
                                    ""));
                    updateViews();
                    break;
                }
            }
        } else if ("TASK_REGIONAL_RESOLVE_STATION_KEY".equals(tag)) {
            if (result.isValidResult()) {
                CrwsAutocomplete.CrwsResolveStationKeyResult p = (CrwsAutocomplete.CrwsResolveStationKeyResult) result;
                // A zero key is treated as unresolved: checkout stops, all guards are released and
                // the stop-required message is shown.
                if (p.getStationKey() == 0) {
                    Logger.error(TAG, "CRWS station key not resolved for the selected stop, checkout stopped");
                    checkoutInProgress = false;
                    swipeRefresh.setRefreshing(false);
                    setTouchEnabled(true);
                    animateRegionsHeader(false);
                    MessageDialog.newInstance(getString(R.string.regional_tickets_no_selection_title),
                                    getString(R.string.regional_tickets_stop_required),
                                    false,
                                    "RegionalStopRequired")
                            .show(getSupportFragmentManager(), MessageDialog.TAG);
                    return;
                }
                Logger.info(TAG, "station key resolved: " + p.getStationKey());
                // The key is kept on the activity because the basket step runs in a later callback
                // and needs it.
                stationKey = p.getStationKey();
                createBasket();
            } else {
                onCheckoutFailed(result);
            }
        } else if ("TASK_CREATE_BASKET_SPECIAL".equals(tag)) {
            if (result.isValidResult()) {
                String basketId = ((EswsBasket.EswsCreateBasketResult) result).getInfo().getData();
                Logger.info(TAG, "basket created: " + basketId);
                TaskFragment tf = getTaskFragment();
                Object creator = EswsSpecialOffers.EswsAddToBasketSpecialParam.CREATOR;
                EswsSpecialOffers.EswsStandaloneOfferStation stationMeta = null;
                // Every request carries the same station: the resolved key as its number and the
                // chosen or prefilled stop name; regions without a stop send null.
                if (selectedRegion.hasRequiredStopSelection()) {
                    EswsSpecialOffers.EswsStandaloneOfferStation s = getSelectedStation();
                    stationMeta = new EswsSpecialOffers.EswsStandaloneOfferStation((int) stationKey,
                            s != null ? CrwsPlaces.CrwsObjectName.getNameWithoutRegion(s.getName()) : "", "");
                }
                // 1 = manual activation
                int activationMode = getActivationMode();
                int activationType = 0;
                if (activationMode == 1 || activationMode == 2) {
                    activationType = 1;
                }
                // Individually activated tickets are requested one by one
                int individualMode = getActivationMode();
                // Example: 3 of one offer in mode 2 or 3 become three requests with count 1; in
                // mode 0 or 1 they become one request with count 3.
                boolean expandCount = individualMode == 2 || individualMode == 3;
                FrozenListBuilder reqBuilder = new FrozenListBuilder(4);
                FrozenListIterator br = selectedRegion.getGroups()
                        .listIterator(0);
                while (br.hasNext()) {
                    FrozenListIterator tr = ((EswsSpecialOffers.EswsSpecialOffersGroupInfo) br.next()).getRegionalTickets()
                            .listIterator(0);
                    while (tr.hasNext()) {
                        EswsSpecialOffers.EswsStandaloneTicketInfo st = (EswsSpecialOffers.EswsStandaloneTicketInfo) tr.next();
                        int count = getTicketCount(st.getOfferId());
                        if (count <= 0) continue;
                        if (expandCount) {
                            for (int j = 0; j < count; j++) {
                                reqBuilder.add(new EswsSpecialOffers.EswsStandaloneOfferRequest(
                                        selectedRegion.getId(),
                                        st.getOfferId(),
                                        1,
                                        stationMeta,
                                        activationType));
                            }
                        } else {
                            reqBuilder.add(new EswsSpecialOffers.EswsStandaloneOfferRequest(
                                    selectedRegion.getId(),
                                    st.getOfferId(),
                                    count,
                                    stationMeta,
                                    activationType));
                        }
                    }
                }
                FrozenArrayList standaloneRequests = reqBuilder.build();
                tf.executeTask("TASK_ADD_TO_BASKET_SPECIAL", new EswsSpecialOffers.EswsAddToBasketSpecialParam(basketId, standaloneRequests),
                        null, true, null);
            } else {
                onCheckoutFailed(result);
            }
        } else if ("TASK_ADD_TO_BASKET_SPECIAL".equals(tag)) {
            // The basket is filled, so the guards are released before the payment screen starts.
            if (result.isValidResult()) {
                // Basket ready, go to payment
                checkoutInProgress = false;
                swipeRefresh.setRefreshing(false);
                setTouchEnabled(true);
                WsBase.WsResult p = (EswsSpecialOffers.EswsAddToBasketSpecialResult) result;
                Logger.info(TAG, "addSpecial ok, starting the payment, price: " + getTotalPrice());
                logAnalyticsEvent(getTotalPrice(), "OnTap:Purchase", "DirectToPayment", getRegionId());
                int price = getTotalPrice();
                int currency = getCurrency();

                // The basket id is read back from the parameters of the finished request rather
                // than kept on the activity.
                String basketId = ((EswsSpecialOffers.EswsAddToBasketSpecialParam) p.getParam())
                        .getBasketId();
                // offerFlags is the OR of the flags of every ordered offer; e.g. flags 1 and 4
                // give 5.
                int offerFlags = 0;
                FrozenListIterator br = selectedRegion.getGroups()
                        .listIterator(0);
                while (br.hasNext()) {
                    FrozenListIterator tr = ((EswsSpecialOffers.EswsSpecialOffersGroupInfo) br.next()).getRegionalTickets()
                            .listIterator(0);
                    while (tr.hasNext()) {
                        EswsSpecialOffers.EswsStandaloneTicketInfo st = (EswsSpecialOffers.EswsStandaloneTicketInfo) tr.next();
                        if (getTicketCount(st.getOfferId()) > 0) {
                            offerFlags |= st.getOfferFlags();
                        }
                    }
                }
                int n = getTotalTicketCount();
                startActivity(TicketPaymentActivity.createIntent(this, price, currency, basketId, null, null, offerFlags)
                        .putExtra("regionalTicketCount", n));
            } else {
                onCheckoutFailed(result);
            }
        }
    }

    /**
     * Sends the stored version timestamp with the request; the answer, modified or not, arrives in
     * onTaskCompleted under TASK_GET_SPECIAL_OFFERS_CONFIG.
     */
    public final void loadConfig(boolean showSpinner) {
        if (showSpinner) swipeRefresh.setRefreshing(true);
        getTaskFragment().executeTask("TASK_GET_SPECIAL_OFFERS_CONFIG",
                new EswsSpecialOffers.EswsGetSpecialOffersConfigParam(appServices.getRegionsStore()
                        .getVersionTimestamp()), null, true, null);
    }

    /**
     * Logs the failed step by its parameter class name, releases the checkout guards and shows the
     * error text as a long toast.
     */
    public final void onCheckoutFailed(TaskResult result) {
        Logger.error(TAG, "Checkout failed at " + result.getParam()
                .getClass()
                .getSimpleName() + ": "
                + result.getError()
                .getMsg(appServices));
        checkoutInProgress = false;
        swipeRefresh.setRefreshing(false);
        setTouchEnabled(true);
        showToast(result.getError()
                .getMsg(appServices), Toast.LENGTH_LONG);
    }

    // --- Helpers ---

    public final int resolveThemeColor(int attrRes) {
        // The attribute must resolve to a color resource, since getColor is called with
        // tv.resourceId.
        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(attrRes, tv, true);
        return ContextCompat.getColor(this, tv.resourceId);
    }

    // Back closes the region list first
    @Override
    public final void onBackPressed() {
        if (regionsOverlay.getVisibility() == View.VISIBLE) {
            toggleRegionsOverlay(false, false);
            return;
        }
        super.onBackPressed();
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the window ignore all touches, so every path that sets it must
     * clear it again.
     */
    public final void setTouchEnabled(boolean enabled) {
        if (enabled) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * The value and label go with the category and action to Analytics, under this screen's group
     * name.
     */
    public final void logAnalyticsEvent(long value, String category, String action, String label) {
        Analytics.logEvent(EVENT_GROUP_NAME, EVENT_GROUP_NAME, category, action, value, label);
    }

    public final void logTapAction(String action, String label) {
        Analytics.logAction(EVENT_GROUP_NAME, EVENT_GROUP_NAME, "OnTap:Action", action, label);
    }

    // --- Callbacks of the screen's listeners ---

    /** The region hint posted after the enter animation: the region list opens. */
    public final void onRegionHint() {
        showRegionHintPending = false;
        toggleRegionsOverlay(true, true);
    }

    /**
     * Keeps the refresh spinner just below the header while the header slides.
     */
    public final void onRegionHeaderMoved() {
        updateRefreshOffset();
    }

    /** The ticket list starts below the region header and the top rows. */
    public final void onTopRowsLayoutChanged(int height, int oldHeight) {
        // An unchanged height skips the padding update. Example: top rows 96 px and a large line
        // of 48 px give a list top padding of 144 px.
        if (height == oldHeight) {
            return;
        }
        int top = getResources().getDimensionPixelSize(R.dimen.line_height_large) + height;
        ticketsList.setPadding(ticketsList.getPaddingLeft(), top, ticketsList.getPaddingRight(), ticketsList.getPaddingBottom());
        updateRefreshOffset();
    }

    /** A region tapped in the region list becomes the shown one. */
    public final void onRegionChosen(EswsSpecialOffers.EswsSpecialOffersRegionInfo region) {
        // The choice is stored as lastRegionId and as initialRegionId, so resolveSelectedRegion
        // takes it in its first step now and in its second step on later launches.
        RegionsStore store = appServices.getRegionsStore();
        synchronized (store) {
            store.lastRegionId = region.getId();
            store.save();
        }
        initialRegionId = region.getId();
        logTapAction("RegionalRegionSelected", region.getId());
        toggleRegionsOverlay(false, true);
        resolveSelectedRegion();
    }

    /**
     * Case numbers match the listeners created in onCreate; cases that need a region return early
     * without one, and an unknown number throws.
     */
    public final void onClick(int id) {
        switch (id) {
            case 0:
                MessageDialog.newInstance(getString(R.string.regional_tickets_activation_title),
                        getString(R.string.regional_tickets_activation_info), false, null)
                        .show(getSupportFragmentManager(), MessageDialog.TAG);
                break;
            case 1:
                if (getTotalTicketCount() == 0) {
                    MessageDialog.newInstance(getString(R.string.regional_tickets_no_selection_title),
                            getString(R.string.regional_tickets_no_selection), false, null)
                            .show(getSupportFragmentManager(), MessageDialog.TAG);
                } else {
                    startBuyFlow();
                }
                break;
            case 2:
                toggleRegionsOverlay(regionsOverlay.getVisibility() != View.VISIBLE, true);
                break;
            case 3:
            case 4:
                if (selectedRegion == null) {
                    return;
                }
                CppAcAlgClasses.CppAcAlgId algId = new CppAcAlgClasses.CppAcAlgId(getCrwsCombinationId());
                String hint = getString(R.string.regional_tickets_stop_hint);
                // Case 3 opens the search picker with request code 8801 and case 4 the map picker
                // with 8802; onActivityResult accepts both and reads whichever result type comes
                // back.
                startActivityForResult(id == 3
                        ? AcActivity.createIntent(this, new AcActivity.AcActivityParam(algId, true, false, hint, "", "", null, true, null))
                        : AcMapActivity.createIntent(this, new AcMapActivity.AcMapActivityParam(algId, true, false, hint, "", true)),
                        id == 3 ? 8801 : 8802);
                break;
            case 5: {
                if (selectedRegion == null) {
                    return;
                }
                // The filter dialog gets parallel lists of ids and names in the region's filter
                // order, plus the current selection.
                ArrayList<String> ids = new ArrayList<>();
                ArrayList<String> names = new ArrayList<>();
                FrozenListIterator it = selectedRegion.getFilters().listIterator(0);
                while (it.hasNext()) {
                    EswsSpecialOffers.EswsSpecialOffersFilterInfo f = (EswsSpecialOffers.EswsSpecialOffersFilterInfo) it.next();
                    ids.add(f.getId());
                    names.add(f.getName());
                }
                FilterDialog.newInstance(ids, names, new ArrayList<String>(getSelectedFilterIds(selectedRegion)))
                        .show(getSupportFragmentManager(), FilterDialog.TAG);
                break;
            }
            case 6:
                if (selectedRegion != null) {
                    filterClearRequested = true;
                    applyFilters(preselectedFilterIds(selectedRegion));
                }
                break;
            case 7: {
                if (selectedRegion == null) {
                    return;
                }
                // Only modes the region allows are offered, in ACTIVATION_ORDER_DEFAULT order,
                // with the current mode preselected.
                ArrayList<Integer> allowed = new ArrayList<>();
                for (int mode : ACTIVATION_ORDER_DEFAULT) {
                    if (isActivationTypeAllowed(selectedRegion, mode)) {
                        allowed.add(mode);
                    }
                }
                int[] modes = new int[allowed.size()];
                for (int i = 0; i < modes.length; i++) {
                    modes[i] = allowed.get(i);
                }
                ActivationDialog.newInstance(modes, getActivationMode()).show(getSupportFragmentManager(), ActivationDialog.TAG);
                break;
            }
            default:
                throw new IllegalStateException("Unknown click " + id);
        }
    }

    /** The clicks of the screen's rows and buttons, the case chosen by a number (see onClick). */
    public static class RegionalTicketsClickListener implements View.OnClickListener {
        /**
         * The activity whose onClick handles the case; the listener holds a strong reference to
         * it.
         */
        public final RegionalTicketsActivity activity;
        public final int id;

        public RegionalTicketsClickListener(RegionalTicketsActivity activity, int id) {
            this.activity = activity;
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            activity.onClick(id);
        }
    }

    /** Pulling the list reloads the regions config; not while the region list is open or a purchase starts. */
    public static class RegionalTicketsRefreshListener implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnCanStartAnimListener {
        public final RegionalTicketsActivity activity;

        public RegionalTicketsRefreshListener(RegionalTicketsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRefresh() {
            activity.loadConfig(true);
        }

        @Override
        public boolean canStart() {
            // Pull to refresh can start only when no checkout runs and the region list is not
            // visible.
            return !activity.checkoutInProgress && activity.regionsOverlay.getVisibility() != View.VISIBLE;
        }
    }

    /** End of an animation: 0 the region header's slide (hidden rows leave the layout), 1 the region list's slide out. */
    public static class RegionalTicketsEndAction implements Runnable {
        public final RegionalTicketsActivity activity;
        public final int id;

        public RegionalTicketsEndAction(RegionalTicketsActivity activity, int id) {
            this.activity = activity;
            this.id = id;
        }

        @Override
        public void run() {
            // Case 0 runs after the header's slide: hidden views become INVISIBLE and the spinner
            // offset is updated either way.
            if (id == 0) {
                if (activity.topRowsHidden) {
                    activity.regionHeader.setVisibility(View.INVISIBLE);
                    activity.topRows.setVisibility(View.INVISIBLE);
                }
                activity.updateRefreshOffset();
            } else {
                activity.regionsOverlay.setVisibility(View.GONE);
                activity.swipeRefresh.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
        }
    }

    /** Slides the laid-out region list in from above. */
    public static class RegionsOverlayShowAction implements Runnable {
        public final RegionalTicketsActivity activity;
        public final long duration;

        public RegionsOverlayShowAction(RegionalTicketsActivity activity, long duration) {
            this.activity = activity;
            this.duration = duration;
        }

        @Override
        public void run() {
            View overlay = activity.regionsOverlay;
            // Starts fully above its own top, so the slide covers exactly the overlay's height.
            overlay.setTranslationY(-overlay.getHeight());
            overlay.animate().translationY(0f).setDuration(duration).start();
        }
    }

    /** After the ticket list is laid out: a list too short to scroll keeps the header shown. */
    public static class TicketsLayoutAction implements Runnable {
        public final RegionalTicketsActivity activity;
        public final int id;

        public TicketsLayoutAction(RegionalTicketsActivity activity, int id) {
            this.activity = activity;
            this.id = id;
        }

        @Override
        public void run() {
            // A list that cannot scroll either way could never scroll the header back in, so it is
            // shown now.
            if (!activity.ticketsList.canScrollVertically(1) && !activity.ticketsList.canScrollVertically(-1)) {
                activity.animateRegionsHeader(false);
            }
        }
    }

    /** Scrolling down the tickets hides the region header and the top rows, scrolling up shows them. */
    public static class TicketsScrollListener extends RecyclerView.OnScrollListener {
        public final RegionalTicketsActivity activity;
        public final int threshold;

        public TicketsScrollListener(RegionalTicketsActivity activity, int threshold) {
            this.activity = activity;
            this.threshold = threshold;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // dy is one event's delta: beyond the threshold downwards hides, beyond it upwards
            // shows, and reaching the top always shows.
            if (dy > threshold) {
                activity.animateRegionsHeader(true);
            } else if (dy < -threshold || !recyclerView.canScrollVertically(-1)) {
                activity.animateRegionsHeader(false);
            }
        }
    }

    /** Touching the A-Z index scrolls the region list to the touched letter. */
    public static class AlphabetIndexTouchListener implements View.OnTouchListener {
        public final RegionalTicketsActivity activity;

        public AlphabetIndexTouchListener(RegionalTicketsActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            LinearLayout index = activity.alphabetIndex;
            int count = index.getChildCount();
            boolean touching = event.getActionMasked() != MotionEvent.ACTION_UP && event.getActionMasked() != MotionEvent.ACTION_CANCEL;
            // Example: an index 260 px tall with 13 letters touched at y 45 gives 45 × 13 / 260 =
            // 2, the third letter; a zero height gives −1 and no scroll.
            int letterIndex = index.getHeight() > 0 ? (int) (event.getY() * count / index.getHeight()) : -1;
            if (touching && letterIndex >= 0 && letterIndex < count) {
                // The char is boxed as a Character, so the lookup matches the char keys put into
                // letterPositions.
                Object letter = ((TextView) index.getChildAt(letterIndex)).getText().charAt(0);
                Integer position = (Integer) activity.letterPositions.get(letter);
                if (position != null) {
                    ((LinearLayoutManager) activity.regionsList.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                }
            }
            updateAlphabetIndicator(activity, letterIndex, touching);
            // The touch is always consumed, so the whole gesture stays with the index.
            return true;
        }
    }

    /** A region of the region list; preselected when it contains the user's location. */
    public static class RegionItem {
        public final EswsSpecialOffers.EswsSpecialOffersRegionInfo region;
        public final boolean preselected;

        public RegionItem(EswsSpecialOffers.EswsSpecialOffersRegionInfo region, boolean preselected) {
            this.region = region;
            this.preselected = preselected;
        }
    }

    /**
     * Compares region names with the given collator; toggleRegionsOverlay sorts the name section
     * with it.
     */
    public static class RegionNameComparator implements Comparator {
        public final Collator collator;

        public RegionNameComparator(Collator collator) {
            this.collator = collator;
        }

        @Override
        public int compare(Object a, Object b) {
            return collator.compare(((EswsSpecialOffers.EswsSpecialOffersRegionInfo) a).getName(),
                    ((EswsSpecialOffers.EswsSpecialOffersRegionInfo) b).getName());
        }
    }

    /**
     * Bare holder; the bind methods look their views up by id on every bind.
     */
    public static class SimpleHolder extends RecyclerView.ViewHolder {
        public SimpleHolder(View view) {
            super(view);
        }
    }

    /** The region list: regions (RegionItem) and SEPARATOR lines between the sections. */
    public static class RegionsAdapter extends RecyclerView.Adapter<SimpleHolder> {
        /**
         * Marker object compared by identity, so no region item can be mistaken for a separator.
         */
        public static final Object SEPARATOR = new Object();

        public final RegionalTicketsActivity activity;
        public final ArrayList items = new ArrayList();
        public String selectedRegionId;

        public RegionsAdapter(RegionalTicketsActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getItemViewType(int position) {
            // View type 1 is the separator layout and 0 a region row.
            return items.get(position) == SEPARATOR ? 1 : 0;
        }

        @Override
        public SimpleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new SimpleHolder(inflater.inflate(viewType == 1 ? R.layout.regional_tickets_separator : R.layout.regional_tickets_region_item, parent, false));
        }

        @Override
        public void onBindViewHolder(SimpleHolder holder, int position) {
            Object item = items.get(position);
            // Separator rows have nothing to bind.
            if (!(item instanceof RegionItem)) {
                return;
            }
            final RegionItem regionItem = (RegionItem) item;
            TextView name = holder.itemView.findViewById(R.id.tv_region_item_name);
            name.setText(regionItem.region.getName());
            // The current region is bold, and the location icon marks regions from the location
            // section.
            name.setTypeface(null, regionItem.region.getId().equals(selectedRegionId) ? Typeface.BOLD : Typeface.NORMAL);
            holder.itemView.findViewById(R.id.iv_region_item_location).setVisibility(regionItem.preselected ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onRegionChosen(regionItem.region);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * The tickets of the region by group: a header per group with a ticket shown now, then its
     * tickets (name, validity and zones, price) with their count and the minus and plus buttons.
     */
    public static class TicketsAdapter extends RecyclerView.Adapter<SimpleHolder> {
        public final RegionalTicketsActivity activity;
        public final ArrayList rows = new ArrayList();
        public boolean hasItems;

        public TicketsAdapter(RegionalTicketsActivity activity) {
            this.activity = activity;
        }

        /**
         * Rebuilds the flat row list as each group's header followed by its visible tickets,
         * leaving out groups with none. Example: G1 [a visible, b hidden] and G2 [c hidden] give
         * rows G1, a. hasItems tells refreshTicketList whether to show the empty text.
         */
        public void setGroups(collect.ImmutableList groups) {
            rows.clear();
            hasItems = false;
            for (Object g : groups) {
                EswsSpecialOffers.EswsSpecialOffersGroupInfo group = (EswsSpecialOffers.EswsSpecialOffersGroupInfo) g;
                ArrayList visible = new ArrayList();
                for (Object t : group.getRegionalTickets()) {
                    if (activity.isTicketVisible((EswsSpecialOffers.EswsStandaloneTicketInfo) t)) {
                        visible.add(t);
                    }
                }
                if (!visible.isEmpty()) {
                    rows.add(group);
                    rows.addAll(visible);
                    hasItems = true;
                }
            }
            notifyDataSetChanged();
        }

        /**
         * An offer id can appear in several rows, so every matching row is re-bound.
         */
        public void notifyOfferChanged(String offerId) {
            for (int i = 0; i < rows.size(); i++) {
                Object row = rows.get(i);
                if (row instanceof EswsSpecialOffers.EswsStandaloneTicketInfo
                        && ((EswsSpecialOffers.EswsStandaloneTicketInfo) row).getOfferId().equals(offerId)) {
                    notifyItemChanged(i);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // View type 1 is a group header and 0 a ticket row.
            return rows.get(position) instanceof EswsSpecialOffers.EswsSpecialOffersGroupInfo ? 1 : 0;
        }

        @Override
        public SimpleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new SimpleHolder(inflater.inflate(viewType == 1 ? R.layout.regional_tickets_group_item : R.layout.regional_tickets_ticket_item, parent, false));
        }

        @Override
        public void onBindViewHolder(SimpleHolder holder, int position) {
            Object row = rows.get(position);
            View view = holder.itemView;
            if (row instanceof EswsSpecialOffers.EswsSpecialOffersGroupInfo) {
                ((TextView) view.findViewById(R.id.tv_group_name)).setText(((EswsSpecialOffers.EswsSpecialOffersGroupInfo) row).getName());
                return;
            }
            final EswsSpecialOffers.EswsStandaloneTicketInfo ticket = (EswsSpecialOffers.EswsStandaloneTicketInfo) row;
            // The count is read from the activity at bind time, so re-binding a row after
            // changeTicketCount shows the new value.
            int count = activity.getTicketCount(ticket.getOfferId());
            ((TextView) view.findViewById(R.id.tv_ticket_name)).setText(formatTicketName(activity, ticket.getTariffName(), 14));
            ((TextView) view.findViewById(R.id.tv_ticket_description)).setText(
                    TextUtils.isEmpty(ticket.getZonesDescription()) ? ticket.getValidity() : ticket.getValidity() + ", " + ticket.getZonesDescription());
            ((TextView) view.findViewById(R.id.tv_ticket_price)).setText(TextFormatter.formatPrice(ticket.getPrice(), ticket.getCurrency(), -1, activity, true));
            ((TextView) view.findViewById(R.id.tv_ticket_count)).setText(String.valueOf(count));
            // Minus is disabled at 0; changeTicketCount also ignores a drop below 0.
            View minus = view.findViewById(R.id.btn_ticket_minus);
            minus.setEnabled(count > 0);
            // New listeners are set on every bind, so a recycled row always acts on the ticket it
            // now shows.
            minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeTicketCount(activity, ticket, -1);
                }
            });
            view.findViewById(R.id.btn_ticket_plus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeTicketCount(activity, ticket, 1);
                }
            });
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
