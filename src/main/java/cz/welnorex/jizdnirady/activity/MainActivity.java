package cz.welnorex.jizdnirady.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.navigation.BaseNavigationFragment;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.dialog.RefundDirectionDialog;
import cz.welnorex.jizdnirady.dialog.RefundDirectionDialog2;
import cz.welnorex.jizdnirady.dialog.RefundTicketDialog;
import cz.welnorex.jizdnirady.dialog.WaitingForLocationDialog;
import cz.welnorex.jizdnirady.fragment.TicketsFragment;
import cz.welnorex.jizdnirady.activity.base.BaseActivityWithActionBar;
import cz.welnorex.jizdnirady.common.AppRoot;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.common.ShortcutHelper;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import cz.welnorex.jizdnirady.db.CommonDb;
import cz.welnorex.jizdnirady.db.FdParamsDb;
import cz.welnorex.jizdnirady.db.FjParamsDb;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.fragment.FdParamFragment;
import cz.welnorex.jizdnirady.fragment.FjDetailFragment;
import cz.welnorex.jizdnirady.fragment.FjParamFragment;
import cz.welnorex.jizdnirady.fragment.FjResultFragment;
import cz.welnorex.jizdnirady.fragment.MoreFragment;
import cz.welnorex.jizdnirady.fragment.TicketHistoryFragment;
import eu.inmite.android.lib.dialogs.b_2;
import fragments.BaseFragment;
import listeners.FragmentListener;

/**
 * The main screen: four tabs in a bottom bar (journeys = home, departures, tickets, more), each
 * fragment added once and then shown or hidden, and the screens pushed over them on the fragment
 * back stack. Started in back-ticket mode it shows only the journey search, which then looks for the
 * way back of the ticket. The toolbar follows the top navigation fragment; its "navigation
 * requests" are the hints shown under the toolbar.
 */
public class MainActivity extends BaseActivityWithActionBar implements FragmentListener, b_2,
        RefundTicketDialog.RefundTicketListener, RefundDirectionDialog.RefundDirectionListener, RefundDirectionDialog2.RefundDirectionListener,
        WaitingForLocationDialog.OnLocationSkipListener {

    public static final String MAX_ARC_LENGTH_FROM_KEY = "maxArcLengthFrom";
    public static final String MAX_ARC_LENGTH_TO_KEY = "maxArcLengthTo";

    public static int initState;

    public static final int TAB_JOURNEYS = 0, TAB_DEPARTURES = 1, TAB_TICKETS = 2, TAB_MORE = 3;
    private static final String TAB_TAG = "MainActivity.tab";
    private static final String STATE_TAB = "MainActivity.currentTab";
    private static final String EXTRA_TAB = "EXTRA_TAB", EXTRA_BACK_TICKET = "EXTRA_BACK_TICKET",
            EXTRA_BACK_TICKET_COMB_ID = "EXTRA_BACK_TICKET_COMB_ID", EXTRA_WATCHED_AUX_DESC = "EXTRA_WATCHED_AUX_DESC",
            EXTRA_PAID_TICKET_ID = "EXTRA_PAID_TICKET_ID", EXTRA_REFRESH_TICKETS = "EXTRA_REFRESH_TICKETS",
            EXTRA_FJ_DETAIL = "EXTRA_FJ_DETAIL";

    public boolean backTicketMode;
    public CommonDb.Ticket backTicket;
    public String backTicketCombId;
    public TicketHistoryFragment ticketHistoryFragment;
    public BottomNavigationView tabs;
    public int currentTab;
    /** Navigation fragments in the order they came to front; the last one drives the toolbar. */
    public final List<BaseNavigationFragment> toolbarListeners = new ArrayList<>();

    /** The app at the given tab, over what it showed before (pushed screens close). */
    public static Intent createIntent(Context context, int tab) {
        return new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra(EXTRA_TAB, tab);
    }

    /** As createIntent(Context, int), from any context. */
    public static void start(Context context, int tab) {
        context.startActivity(createIntent(context, tab).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void startMainActivity(Context context, int tab) {
        start(context, tab);
    }

    /** Back-ticket mode: a new main screen whose journey search looks for the way back of the ticket. */
    public static Intent createIntent(Context context, CommonDb.Ticket ticket, String combId) {
        return new Intent(context, MainActivity.class)
                .putExtra(EXTRA_BACK_TICKET, ticket)
                .putExtra(EXTRA_BACK_TICKET_COMB_ID, combId);
    }

    public static Intent createBackTicketIntent(Context context, CommonDb.Ticket ticket, String combId) {
        return createIntent(context, ticket, combId);
    }

    /** The tickets tab after a payment or refund, scrolled to the ticket and reloaded when refresh is set. */
    public static Intent createPaymentResultIntent(Context context, boolean refresh, String ticketId) {
        return createIntent(context, TAB_TICKETS)
                .putExtra(EXTRA_PAID_TICKET_ID, ticketId)
                .putExtra(EXTRA_REFRESH_TICKETS, refresh);
    }

    /** A journey's detail pushed over the app; the arguments are those of FjDetailFragment.newInstance. */
    public static Intent createFjDetailIntent(Context context, String auxDesc, FjParamsDb.FjParam fjParam,
            boolean fromWatched, boolean fromConnectionInfo, boolean returnTrip,
            EswsBasket.EswsBasketOffersInfo body, CrwsConnections.CrwsConnectionInfo connInfo) {
        return new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra(EXTRA_FJ_DETAIL, true)
                .putExtra("auxDesc", auxDesc)
                .putExtra("fjParam", fjParam)
                .putExtra("fromWatched", fromWatched)
                .putExtra("fromConnectionInfo", fromConnectionInfo)
                .putExtra("returnTrip", returnTrip)
                .putExtra("body", body)
                .putExtra("connInfo", connInfo);
    }

    /** A watched journey's detail (from its notification, through SplashActivity). */
    public static Intent createIntent(Context context, String auxDesc, FjParamsDb.FjParam fjParam,
            boolean fromNotification, boolean fromTicketsHistory, CrwsConnections.CrwsConnectionInfo connInfo) {
        return createFjDetailIntent(context, auxDesc, fjParam, fromNotification, fromTicketsHistory, false, null, connInfo);
    }

    /** The screen under a watched journey's detail: the search form filled from that journey. */
    public static Intent createNotificationIntent(Context context, String auxDesc, boolean fromNotification) {
        return new Intent(context, MainActivity.class).putExtra(EXTRA_WATCHED_AUX_DESC, auxDesc);
    }

    @Override
    public String getScreenName() {
        return "MainActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app has been through its start: screens brought back in a new process without it
        // (seats, login, account) go back to the start.
        CommonApplication.getInstance().setLanguageMode(1);
        setContentView(R.layout.main_activity);
        // The launcher's shortcuts (last search, tickets) are made on the first start; later calls keep them.
        ShortcutHelper.getInstance().updateShortcuts(this, false);
        backTicket = getIntent().getParcelableExtra(EXTRA_BACK_TICKET);
        backTicketMode = backTicket != null;
        backTicketCombId = getIntent().getStringExtra(EXTRA_BACK_TICKET_COMB_ID);
        tabs = findViewById(R.id.main_tabs);
        getSupportFragmentManager().addOnBackStackChangedListener(this::updateToolbar);
        tabs.setVisibility(backTicketMode ? View.GONE : View.VISIBLE);
        tabs.setOnItemSelectedListener(item -> {
            selectTab(item.getOrder());
            return true;
        });
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt(STATE_TAB);
            ticketHistoryFragment = (TicketHistoryFragment) getSupportFragmentManager().findFragmentByTag(TAB_TAG + TAB_TICKETS);
            return;
        }
        currentTab = -1;
        selectTab(getIntent().getIntExtra(EXTRA_TAB, TAB_JOURNEYS));
        handleIntent(getIntent());
        AppRoot.getInstance().getServiceController().startAutoUpdatesIfDue();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.hasExtra(EXTRA_BACK_TICKET)) {
            // As in onCreate: the tabs hide and a fresh journey form searches the way back.
            backTicket = intent.getParcelableExtra(EXTRA_BACK_TICKET);
            backTicketMode = backTicket != null;
            backTicketCombId = intent.getStringExtra(EXTRA_BACK_TICKET_COMB_ID);
            tabs.setVisibility(backTicketMode ? View.GONE : View.VISIBLE);
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Fragment form = findTab(TAB_JOURNEYS);
            if (form != null) {
                getSupportFragmentManager().beginTransaction().remove(form).commitNow();
            }
            selectTab(TAB_JOURNEYS);
        }
        if (intent.hasExtra(EXTRA_TAB)) {
            selectTab(intent.getIntExtra(EXTRA_TAB, TAB_JOURNEYS));
        }
        handleIntent(intent);
        try {
            handleShortcutIntent();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_TAB, currentTab);
    }

    private void handleIntent(Intent intent) {
        String paidTicketId = intent.getStringExtra(EXTRA_PAID_TICKET_ID);
        if (paidTicketId != null) {
            ticketHistoryFragment.setScrollTarget(paidTicketId);
            if (intent.getBooleanExtra(EXTRA_REFRESH_TICKETS, false)) {
                ticketHistoryFragment.refreshTickets(true);
            }
        }
        if (intent.getBooleanExtra(EXTRA_FJ_DETAIL, false)) {
            intent.removeExtra(EXTRA_FJ_DETAIL);
            getSupportFragmentManager().executePendingTransactions();
            pushFragment(FjDetailFragment.newInstance(intent.getStringExtra("auxDesc"),
                    intent.getParcelableExtra("fjParam"), intent.getBooleanExtra("fromWatched", false),
                    intent.getBooleanExtra("fromConnectionInfo", false), intent.getBooleanExtra("returnTrip", false),
                    intent.getParcelableExtra("body"), intent.getParcelableExtra("connInfo")));
        }
    }

    /**
     * Applies the app-shortcut extras that SplashActivity put on the intent to the tab fragments
     * that exist (each tab fragment asks for it when it is created); each extra is used once.
     */
    public void handleShortcutIntent() throws JSONException {
        Intent intent = getIntent();
        FjParamFragment fjParamFragment = (FjParamFragment) findTab(TAB_JOURNEYS);
        if (intent.getBooleanExtra("EXTRA_TICKETS_SHORTCUT", false)) {
            intent.removeExtra("EXTRA_TICKETS_SHORTCUT");
            selectTab(TAB_TICKETS);
        }
        if (fjParamFragment != null && intent.getBooleanExtra("EXTRA_LAST_HISTORY_ITEM", false)) {
            intent.removeExtra("EXTRA_LAST_HISTORY_ITEM");
            fjParamFragment.openLastHistory = true;
        }
        String fjParam = intent.getStringExtra("EXTRA_FJ_PARAM_SHORTCUT");
        if (fjParamFragment != null && fjParam != null) {
            intent.removeExtra("EXTRA_FJ_PARAM_SHORTCUT");
            fjParamFragment.savedParam = new FjParamsDb.FjParam(new JSONObject(fjParam));
            fjParamFragment.pendingSearch = true;
        }
        String fdParam = intent.getStringExtra("EXTRA_FD_PARAM_SHORTCUT");
        if (fdParam != null) {
            FdParamFragment fdParamFragment = (FdParamFragment) findTab(TAB_DEPARTURES);
            if (fdParamFragment != null) {
                intent.removeExtra("EXTRA_FD_PARAM_SHORTCUT");
                fdParamFragment.deferParam(new FdParamsDb.FdParam(new JSONObject(fdParam)));
            }
            if (currentTab != TAB_DEPARTURES) {
                selectTab(TAB_DEPARTURES);
            }
        }
    }

    // ---- tabs and pushed screens ----

    public Fragment findTab(int tab) {
        return getSupportFragmentManager().findFragmentByTag(TAB_TAG + tab);
    }

    private Fragment newTab(int tab) {
        switch (tab) {
            case TAB_DEPARTURES:
                return FdParamFragment.newInstance(false);
            case TAB_TICKETS:
                return ticketHistoryFragment = TicketHistoryFragment.newInstance();
            case TAB_MORE:
                return MoreFragment.newInstance();
            default:
                FjParamFragment fragment = FjParamFragment.newInstance(false);
                fragment.getArguments().putString("optJourneyAuxDesc", getIntent().getStringExtra(EXTRA_WATCHED_AUX_DESC));
                return fragment;
        }
    }

    /** Closes the pushed screens and shows the tab, creating its fragment the first time. */
    public void selectTab(int tab) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment current = findTab(currentTab);
        if (current != null && tab != currentTab) {
            transaction.hide(current);
        }
        Fragment fragment = findTab(tab);
        if (fragment == null) {
            transaction.add(R.id.main_content, newTab(tab), TAB_TAG + tab);
        } else {
            transaction.show(fragment);
        }
        transaction.runOnCommit(this::updateToolbar).commit();
        currentTab = tab;
        tabs.getMenu().getItem(tab).setChecked(true);
    }

    public void showTicketHistory(boolean refresh, EswsBasket.EswsBasketTicketsInfo ticket) {
        selectTab(TAB_TICKETS);
        if (ticket != null) {
            ticketHistoryFragment.replaceTicketWhenAdded(true, ticket);
        } else if (refresh) {
            ticketHistoryFragment.refreshTickets(true);
        }
    }

    /** The journey search with these places, searched again. */
    public void openFjParamWithPlaces(String from, String to, String combId) {
        selectTab(TAB_JOURNEYS);
        getSupportFragmentManager().executePendingTransactions();
        FjParamFragment fragment = (FjParamFragment) findTab(TAB_JOURNEYS);
        fragment.fromName = new CrwsPlaces.CrwsObjectName(from, false);
        fragment.toName = new CrwsPlaces.CrwsObjectName(to, false);
        fragment.pendingCombId = combId;
        fragment.pendingResetAndSearch = true;
    }

    /** Skip in the waiting-for-location dialog: the journey search runs with the less accurate fix. */
    @Override
    public void onLocationSkipped(CrwsConnections.CrwsSearchConnectionsParam paramCon, FjParamsDb.FjParam optFjParamToSave) {
        ((FjParamFragment) findTab(TAB_JOURNEYS)).findJourneys(paramCon, optFjParamToSave);
    }

    @Override
    public void showFragment(Fragment fragment) {
        pushFragment(fragment);
    }

    public void pushFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment visible = getVisibleFragment();
        if (visible != null) {
            transaction.hide(visible);
        }
        String tag = fragment.getClass().getName();
        transaction.add(R.id.main_content, fragment, tag).addToBackStack(tag).commit();
    }

    /** Leaves the back-ticket mode: the form becomes the ordinary search again. */
    public void closeBackTicketMode() {
        backTicketMode = false;
        backTicket = null;
        backTicketCombId = null;
        tabs.setVisibility(View.VISIBLE);
    }

    @Override
    public void closeFragment() {
        getSupportFragmentManager().popBackStack();
    }

    public void navigateBack() {
        closeFragment();
    }

    public void goBack() {
        closeFragment();
    }

    /** Back to the connection list the shown detail was opened from. */
    public void popToFjResult() {
        getSupportFragmentManager().popBackStack(FjResultFragment.class.getName(), 0);
    }

    /** The pushed screen on top, or the selected tab. */
    public Fragment getVisibleFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment.getId() == R.id.main_content && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    @Override
    public boolean isUpEnabled() {
        return backTicketMode || getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    @Override
    public boolean handleBackPressed() {
        Fragment visible = getVisibleFragment();
        if (visible instanceof BaseFragment && ((BaseFragment) visible).onBackPressed()) {
            return true;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            closeFragment();
            return true;
        }
        if (!backTicketMode && currentTab != TAB_JOURNEYS) {
            selectTab(TAB_JOURNEYS);
            return true;
        }
        return false;
    }

    // ---- toolbar (BaseNavigationFragment) ----

    public void moveListenerToTop(BaseNavigationFragment fragment) {
        toolbarListeners.remove(fragment);
        toolbarListeners.add(fragment);
    }

    public void removeListener(BaseNavigationFragment fragment) {
        toolbarListeners.remove(fragment);
        // A screen's hint goes with it (hidden or closed); attachToActivity shows it again.
        if (fragment.pendingRequest != null && fragment.pendingRequest.isActive()
                && fragment.pendingRequest.getRequestCode() == shownHintId) {
            hideTip();
        }
    }

    /** Title (or the fragment's header view), Up arrow and menu of the top screen. */
    public void updateToolbar() {
        int title = 0;
        View header = null;
        if (!toolbarListeners.isEmpty()) {
            BaseNavigationFragment top = toolbarListeners.get(toolbarListeners.size() - 1);
            title = top.getTitleResId();
            header = top.getHeaderView();
        } else if (getVisibleFragment() instanceof BaseFragment) {
            title = ((BaseFragment) getVisibleFragment()).getTitleRes();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(header != null);
            actionBar.setDisplayShowTitleEnabled(header == null);
            if (header != null && header.getParent() == null) {
                actionBar.setCustomView(header);
            }
        }
        // FdResultFragment adds its spinner to the toolbar itself: shown only while it is the header.
        View spinner = getToolbar() == null ? null : getToolbar().findViewById(R.id.toolbar_spinner);
        if (spinner != null) {
            ((View) spinner.getParent()).setVisibility(spinner == header ? View.VISIBLE : View.GONE);
        }
        if (title != 0) {
            setTitle(title);
        }
        refreshToolbar();
        supportInvalidateOptionsMenu();
    }

    public void setShadowVisible(boolean visible) {
        setContentShadowVisible(visible);
    }

    /** Shows the requested hint under the toolbar, with an arrow above (arrowUp) or below it. */
    public boolean setupActionBar(int hintId, String text, boolean arrow, boolean arrowUp, boolean hasAction,
            boolean fromFragment) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        showTip(hintId, text, arrow, arrowUp, true);
        return true;
    }

    public void handleNavigationTarget(BaseNavigationFragment.NavigationRequest request) {
        if (request != null && request.isActive()) {
            setupActionBar(request.getRequestCode(), request.getTarget(), request.isClearStack(), request.isAnimated(),
                    false, true);
        }
    }

    public void resetActionBar() {
        hideTip();
    }

    /** The hint shown under the toolbar, 0 for none. */
    public int getSelectedMenuItemId() {
        return shownHintId;
    }

    // ---- misc ----

    public void showInfo(String first, String second, String third) {
        List<String> parts = new ArrayList<>();
        for (String part : new String[] {first, second, third}) {
            if (!TextUtils.isEmpty(part)) {
                parts.add(part);
            }
        }
        getDialogs().showInfo(TextUtils.join("\n\n", parts), CustomApplication.getTextPrimaryColor(),
                CustomApplication.getDialogButtonColor(), CustomApplication.getDialogBackgroundColor(),
                CustomApplication.getSecondaryColor());
    }

    /** A setting changed elsewhere takes effect: the screen is built again. */
    public void applyPendingChange() {
        recreate();
    }

    /** Nothing in the app keeps a vehicles list to fetch into; the departures tab only asks at this point. */
    public void fetchVehicles() {
    }

    /** The clear-favourites/history dialogs of the journey (0 to 2) and departure (3, 4) tabs. */
    @Override
    public void M(int requestCode) {
        CommonApplication app = CommonApplication.getInstance();
        switch (requestCode) {
            case 0:
                app.getFjParamsDb().clearFavorites();
                break;
            case 1:
                app.getFjParamsDb().clearHistory();
                break;
            case 2:
                app.getWatchedJourneysDb().clear();
                break;
            case 3:
                app.getFdParamsDb().clearFavorites();
                break;
            case 4:
                app.getFdParamsDb().clearHistory();
                break;
        }
    }

    // The refund dialogs answer the activity; the shown ticket page is the one they were opened for.
    private TicketsFragment ticketsFragment() {
        Fragment fragment = getVisibleFragment();
        return fragment instanceof TicketsFragment ? (TicketsFragment) fragment : null;
    }

    @Override
    public void onRefundConfirmed(boolean accept) {
        if (ticketsFragment() != null) ticketsFragment().onRefundConfirmed(accept);
    }

    @Override
    public void onRefundBothDirections() {
        if (ticketsFragment() != null) ticketsFragment().onRefundBothDirections();
    }

    @Override
    public void onRefundCancelled() {
        if (ticketsFragment() != null) ticketsFragment().onRefundCancelled();
    }

    @Override
    public void onDirectionChosen(boolean twoWays) {
        if (ticketsFragment() != null) ticketsFragment().onDirectionChosen(twoWays);
    }

    @Override
    public void onRefundCancelled2() {
        if (ticketsFragment() != null) ticketsFragment().onRefundCancelled2();
    }
}
