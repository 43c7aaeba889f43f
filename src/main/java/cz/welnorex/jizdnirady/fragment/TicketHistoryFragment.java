/*
 * Shows the tickets of the signed-in user, or of an anonymous user, as a list in which tickets for
 * the same connection, day, class and vehicles share one row, and lets the user open, activate or
 * inspect them. Network work runs as named tasks on the activity's shared TaskFragment under
 * requestTag, and each result comes back to onTaskCompleted, which turns ticket lists into rows
 * with buildItems and shows them with setTickets. Those two methods also rebuild the flat tickets
 * list in row order, so openTicketAt can hand an index into it to TicketsFragment. Pulling down
 * fetches older pages, a repeating handler refreshes delay data of past connections, and a profile
 * header slides away as the list scrolls.
 */
package cz.welnorex.jizdnirady.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Keep;

import app.navigation.BaseNavigationFragment;

import com.bellenor.roboto.RobotoTextView;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.LoginActivity;
import cz.welnorex.jizdnirady.activity.LogoutActivity;
import cz.welnorex.jizdnirady.activity.RegionalTicketsActivity;
import cz.welnorex.jizdnirady.activity.ShowPlacesBgActivity;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.cpp.CppDataFileClasses;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.db.TicketsHistoryDb;
import cz.welnorex.jizdnirady.dialog.ActivateTicketDialog;
import cz.welnorex.jizdnirady.dialog.ActivationFailureDialog;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.esws.EswsCustomer;
import cz.welnorex.jizdnirady.esws.EswsTicket;
import cz.welnorex.jizdnirady.ids.duk.models.DukTicket;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.base.Exceptions;
import cz.welnorex.jizdnirady.lib.task.TaskCallback;
import cz.welnorex.jizdnirady.lib.task.TaskFragment;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;
import cz.welnorex.jizdnirady.lib.view.CustomListView;
import cz.welnorex.jizdnirady.lib.view.PaddedListView;
import cz.welnorex.jizdnirady.lib.view.PaddingCallback;
import cz.welnorex.jizdnirady.model.TicketPlacesWrapper;
import cz.welnorex.jizdnirady.model.TicketTrainSchemaRequest;
import cz.welnorex.jizdnirady.view.FjResultJourney;
import cz.welnorex.jizdnirady.view.SwipeRefreshLayout;

import app.state2.ShowPlacesBgParam;
import app.util.DialogFragmentHelper;
import app.util.DimensionUtils;
import app.util.Logger;
import app.util.ServerTime;
import app.util2.TicketSchemaHelper;
import app.util2.TimeFormat;
import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import apidata.DataChangeListener;
import parcel.ParcelReader;
import ui.list.SimpleListAdapter;
import collect.ImmutableList;
import time.DateTime;
import timebase.TicketCalendar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements TaskCallback so that every task started through taskFragment with requestTag reports
 * back to onTaskCompleted, which tells the tasks apart only by comparing taskName with the TASK_
 * constants below.
 */
public class TicketHistoryFragment extends BaseNavigationFragment implements TaskCallback {

    /**
     * Bundle key under which onSaveInstanceState stores the SavedState parcel and under which
     * onViewCreated reads it back when the fragment is recreated.
     */
    public static final String                        SAVED_STATE_KEY = TicketHistoryFragment.class.getName();
    /**
     * Key in a task's tag Bundle that carries the TicketTrainSchemaRequest from loadTrainSchema to
     * the TASK_GET_TICKET_TRAIN_SCHEMA branch of onTaskCompleted.
     */
    public static final String                        TRAIN_SCHEMA_KEY = TicketHistoryFragment.class.getName() + "_get_schema";

    public static final String                        TAG = TicketHistoryFragment.class.getSimpleName();

    /**
     * Gates the header-hiding animation in the scroll listener. onViewCreated sets it false while
     * it restores a saved scroll position by code, so that scroll does not collapse the header,
     * and sets it true again in the same posted runnable.
     */
    private boolean                                   canAnimate = true;
    /**
     * Set by the refresh menu action and cleared when TASK_GET_TICKET_HISTORY completes. While
     * set, that completion leaves the header visibility alone and shows the server message for an
     * error with id -3 instead of the last sync time.
     */
    private boolean                                   manualRefresh = false;
    /**
     * Profile id used for the last completed history load, or "anonymous" when there was no
     * profile. attachToActivity compares it with the current profile to reload after a login,
     * logout or account change, and SavedState carries it across recreation.
     */
    private String                                    lastUserId = "";

    private TicketAdapter                             adapter;

    private SwipeRefreshLayout                        swipeRefresh;
    private View                                      headerView;
    private View                                      shadowView;
    private View                                      fakeBarView;

    private PaddedListView                            listView;
    private RobotoTextView                            nameText;
    private RobotoTextView                            mailText;
    private RobotoTextView                            noHistoryText;
    private CommonApplication                         appState;
    private String                                    requestTag;
    /**
     * Large line height in pixels, read in onViewCreated. It is both the distance the header
     * slides and the negative top offset used when the list is scrolled to a chosen row.
     */
    private int                                       lineHeight;
    /**
     * Created in attachToActivity only when the update mode is not 0, so it can be null;
     * detachFromActivity removes the pending periodicRunnable from it.
     */
    private android.os.Handler handler;
    private Runnable periodicRunnable;

    private TaskFragment                              taskFragment;
    private Animator                                  currentAnimator;

    private CppDataFileClasses.CppDataFile cppDataFile;
    private View rootView;
    /**
     * Both are recomputed on every global layout of swipeRefresh. headerOffset is the progress bar
     * height plus a tiny vertical margin and is the first-row offset below which the scroll
     * listener hides the header.
     */
    private int                  progressBarHeight;
    private int                  headerOffset;
    /**
     * Rows from the last setTickets call or from the activation patch. Pages added by load-more go
     * only into the adapter, so delay lookups and the activation handler see only these rows.
     */
    private List<ItemBase>             items;
    /**
     * Every ticket of the rows in row order, the tickets of one row kept next to each other.
     * buildItems and setTickets rebuild it; openTicketAt and onTicketClick index into it, so it
     * must match the order of the rows that are shown.
     */
    private ImmutableList<EswsBasket.EswsBasketTicketsInfo> tickets = ImmutableList.empty();
    /**
     * Row that buildItems chose as the current journey, or -1 when none was chosen; setTickets
     * scrolls to it.
     */
    private int                  activeTicketIndex = -1;
    /**
     * Row holding scrollTargetTicketId as found by buildItems. 0 also means not found, and
     * setTickets scrolls to it only when it is not 0.
     */
    private int                  scrollTargetIndex = 0;
    /**
     * False until the first run of periodicRefresh, which only schedules the next run; later runs
     * load delay data.
     */
    private boolean              periodicStarted;

    /**
     * Reference time returned with each history result. canLoadMore sends it to ask for the next
     * older page and uses the current time while it is null.
     */
    private DateTime                                  historyReferenceTime;
    /**
     * Epoch milliseconds of the last successful history load, seeded from the application
     * timestamp. 0 means never: isDataStale is then true and updateActualizeInfo shows nothing.
     */
    private long                                      lastUpdateTime;
    /**
     * elapsedRealtime of the last scroll away from the top of the list. The swipe refresh
     * animation may start only more than 400 ms after it.
     */
    private long                                      lastScrollTime;
    /**
     * The index the next new row will get in buildItems. It is reset to 0 at the start of each
     * build and in setTickets.
     */
    private int                          unjoinedCount = 0;

    /**
     * Set by setScrollTarget. The ticket id is consumed by setTickets after it scrolls;
     * hasScrollTarget forces a reload in attachToActivity and makes back select tab 0, and is
     * cleared on detach or back.
     */
    private String                                    scrollTargetTicketId;
    private boolean                                   joinPending;
    private boolean                                   hasScrollTarget;
    /**
     * Registered in onViewCreated with onActivityResultReceived, so a login or logout screen that
     * returns RESULT_OK reloads the tickets.
     */
    private ActivityResultLauncher activityLauncher;

    /**
     * Registered in attachToActivity and unregistered in detachFromActivity; any data change only
     * redraws the current rows without reloading them.
     */
    private final DataChangeListener dataListener = new DataChangeListener() {
        @Override
        public void onDataChanged() {
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public int getTitleResId() {
        return R.string.title_tickets;
    }

    /**
     * One list row. ticket is the first ticket grouped into the row and drives drawing and
     * matching; listOfTicketsToJoin holds every ticket of the row, that first one included; trains
     * are the trains of the row's leg, taken from the connection by each ticket train's connection
     * index.
     */
    @Keep
    public static class ItemBase
    {
        public List<EswsBasket.EswsBasketTicketsInfo>          listOfTicketsToJoin;
        public EswsBasket.EswsBasketTicketsInfo ticket;
        public List<CrwsConnections.CrwsConnectionTrainInfo>        trains;
        public final FjResultJourney.JourneyCallbacks   callbacks;
        public boolean                                  shouldJoin;
        public boolean                                  fromLoadMore;

        public ItemBase(EswsBasket.EswsBasketTicketsInfo ticket, List<CrwsConnections.CrwsConnectionTrainInfo> trains, FjResultJourney.JourneyCallbacks callbacks, boolean shouldJoin, boolean fromLoadMore, List<EswsBasket.EswsBasketTicketsInfo>
                listOfTicketsToJoin)
        {
            super();
            this.ticket = ticket;
            this.trains = trains;
            this.callbacks = callbacks;
            this.shouldJoin = shouldJoin;
            this.fromLoadMore = fromLoadMore;
            this.listOfTicketsToJoin = listOfTicketsToJoin;
        }
    }

    /**
     * Adapter for the ticket rows; it gets the loading text and the texts for no previous and no
     * next tickets from the fragment's resources.
     */
    public class TicketAdapter extends SimpleListAdapter {

        public TicketAdapter(CustomListView listView) {
            super(listView, getString(R.string.loading), getString(R.string.tickets_history_no_prev_tickets), getString(R.string.tickets_history_no_next_tickets));
        }

        /**
         * Builds a fresh FjResultJourney and view cache on every call and ignores convertView. A
         * position without an ItemBase throws NotImplementedException.
         */
        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ItemBase itm = (ItemBase) getItem(position);
            if (itm == null) {
                throw new Exceptions.NotImplementedException();
            }

            FjResultJourney v = new FjResultJourney(getContext2());
            v.setViewCache(new FjResultJourney.FjResultJourneyViewCache((AppState) appState, getContext2()));


            FjResultJourney.JourneyCallbacks callbacks = itm.callbacks;
            EswsBasket.EswsBasketTicketsInfo ticket = itm.ticket;
            List<CrwsConnections.CrwsConnectionTrainInfo> trains = itm.trains;
            boolean shouldJoin = itm.shouldJoin;
            boolean fromLoadMore = itm.fromLoadMore;
            List<EswsBasket.EswsBasketTicketsInfo> listOfTicketsToJoin = itm.listOfTicketsToJoin;

            // Only the outbound leg of a direction 3 ticket is drawn as a multi-connection
            // journey; its return leg, where isBack is true, is not.
            boolean isMultiConnection = itm.ticket.getDirection() == 3 && !ticket.isBack();
            v.setJourneyTicketHistory(ticket, trains, callbacks, listOfTicketsToJoin, isMultiConnection, false, getPanelTag());
            return v;
        }

        /**
         * Starts one TASK_GET_OLDER_TICKETS unless one is already running, and returns true in
         * both cases. The page arrives in onTaskCompleted, where buildItems(newTickets, true) and
         * showHistoryItems add it.
         */
        @Override
        public boolean canLoadMore()
        {
            if (!taskFragment.isRunning(TASK_GET_OLDER_TICKETS, requestTag)) {
                swipeRefresh.setRefreshing(true);
                // Cancels both history tasks; since the older-tickets task was just checked not to
                // be running, this stops a pending load of current tickets, whose result would
                // otherwise replace the list.
                cancelPendingTasks();
                EswsCustomer.EswsGetHistoryTicketsParam param = new EswsCustomer.EswsGetHistoryTicketsParam(appState.getCommonDb().getProfile() == null ? "anonymous" : appState.getCommonDb().getProfile().getId(), appState.getLanguageCode(), 3,
                        historyReferenceTime != null ? historyReferenceTime : new DateTime(System.currentTimeMillis()), true);
                Bundle tp = new Bundle();
                taskFragment.execute(TASK_GET_OLDER_TICKETS, param, tp, true, requestTag);
                appState.getEngineHolder().trackEvent(getPanelTag(), getPanelTag(), "Swipe", "PreviousTickets", 0);
            }
            return true;
        }
    }

    /**
     * Task names, passed with requestTag to taskFragment.execute, isRunning and cancel, and
     * matched with equals in onTaskCompleted.
     */
    private static final String TASK_GET_TICKET_HISTORY = "TASK_GET_TICKET_HISTORY";
    private static final String TASK_MAP_CONNECTION_AUX_DESC = "TASK_MAP_CONNECTION_AUX_DESC";
    private static final String TASK_ACTIVATE_TICKET = "TASK_ACTIVATE_TICKET";

    private static final String TASK_GET_OLDER_TICKETS = "TASK_GET_OLDER_TICKETS";
    private static final String TASK_GET_TICKET_TRAIN_SCHEMA = "TASK_GET_TICKET_TRAIN_SCHEMA";

    public static TicketHistoryFragment newInstance() {
        return new TicketHistoryFragment();
    }

    /**
     * Each row gets its own callbacks object; every callback reaches back into the fragment's
     * current state such as tickets, listView and adapter rather than the row it was made for.
     */
    private FjResultJourney.JourneyCallbacks createJourneyCallbacks() {
        return new FjResultJourney.JourneyCallbacks() {
            private void activate(String ticketId) {
                startActivation(ticketId);
            }

            @Override
            public void onUpdated() {
            }

            @Override
            public void onTicketClick(EswsBasket.EswsBasketTicketsInfo ticket) {
                // A ticket is found by id, isBack and reference time together, because both legs
                // of one ticket share an id and a ticket can recur on other days. The first match
                // is opened; without a match nothing happens.
                for (int i = 0; i <= tickets.size() - 1; i++) {
                    if (tickets.get(i).getId().equals(ticket.getId()) && tickets.get(i).isBack() == ticket.isBack() && tickets.get(i).getRefTime().equals(ticket.getRefTime())) {
                        openTicketAt(i);
                        return;
                    }
                }
            }

            @Override
            public void onRefreshRequested() {
                // Refreshes the row views now on screen first, then notifies the adapter so
                // off-screen rows are rebuilt when they are shown.
                for (int i = 0; i < listView.getChildCount(); i++) {
                    if (listView.getChildAt(i) instanceof FjResultJourney) {
                        ((FjResultJourney) listView.getChildAt(i)).refresh();
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onActivateClick(String ticketId) {
                ActivateTicketDialog dialog = ActivateTicketDialog.newInstance(ticketId);
                // The dialog reports the chosen ticket id, which goes to startActivation.
                dialog.setListener(id -> activate(id));
                dialog.show(getActivity().getSupportFragmentManager(), ActivateTicketDialog.activationTypeDialogTag);
            }

            @Override
            public void onConnectionDetailClick(CrwsConnections.CrwsConnectionInfo info) {
                // Opens the journey detail only when the connection has a non-empty combId;
                // otherwise shows an error message.
                if (info != null && info.getCombId() != null && info.getCombId().length() > 0) {
                    listener.showFragment(FjDetailFragment.newInstance(null, null, false, true, false, null, info));
                    return;
                }
                showMessage(getString(R.string.tickets_summary_journey_detail_error), 0);
            }

            @Override
            public void onShowInfo(String first, String second, String third) {
                mainActivity.showInfo(first, second, third);
            }

            @Override
            public void onShowPlacesClick(TicketPlacesWrapper data) {
                loadTrainSchema(data);
            }

            @Override
            public void onShowTicketPrices(EswsBasket.EswsBasketTicketsInfo ticket) {
                TicketDetailFragment.showTicketPrices(TicketHistoryFragment.this, ticket);
            }
        };
    }

    /**
     * Does nothing while an activation task is running, so repeated taps start one request. The
     * result is handled in the TASK_ACTIVATE_TICKET branch of onTaskCompleted, which patches
     * tickets and rows in place.
     */
    public void startActivation(String ticketId) {
        if (taskFragment.isRunning(TASK_ACTIVATE_TICKET, requestTag)) {
            return;
        }

        swipeRefresh.setRefreshing(true);
        cancelPendingTasks();
        EswsTicket.EswsActivateTicketParam param = new EswsTicket.EswsActivateTicketParam(ticketId);
        Bundle tp = new Bundle();
        taskFragment.execute(TASK_ACTIVATE_TICKET, param, tp, true, requestTag);

    }


    /**
     * Handles a page from load-more. An empty page disables pull-to-refresh, shows the
     * no-previous-tickets message and tells the adapter loading is finished; otherwise the rows
     * are added to the adapter only, not to the items field.
     */
    private void showHistoryItems(List<ItemBase> items) {
        if (items == null || items.isEmpty()) {
            swipeRefresh.setEnabled(false);
            showMessageRes(R.string.tickets_history_no_prev_tickets, 0);
            adapter.finishLoading(true);
        } else {
            adapter.finishLoading(false);
            adapter.addPage(items);

        }
    }

    /**
     * Only the two history loads are cancelled; delay, activation and schema tasks keep running.
     */
    public void cancelPendingTasks() {
        taskFragment.cancel(TASK_GET_TICKET_HISTORY, requestTag);
        taskFragment.cancel(TASK_GET_OLDER_TICKETS, requestTag);
    }

    /**
     * Requests current delay data for one connection leg. The fourth parameter is true only when
     * timetable info for combId exists and has flag bit 0x100 set. The tag carries the first
     * train's name and the leg so that onTaskCompleted can find the row again.
     */
    private void loadConnectionAuxDesc(String combId, String desc, String fullName, boolean b) {

        CppDataFileClasses.CppTtInfo cppTtInfo = cppDataFile != null && combId != null ? cppDataFile.getTtInfo(combId) : null;

        CrwsConnections.CrwsMapConnectionAuxDescParam param = new CrwsConnections.CrwsMapConnectionAuxDescParam(appState.getCommonDb().getTtId(), desc, false, cppTtInfo != null && (cppTtInfo.getFlags() & 0x100) != 0, -1);
        swipeRefresh.setRefreshing(true);

        Bundle tp = new Bundle();
        tp.putString("firstTrainFullName", fullName);
        tp.putBoolean("forBackConnection", b);
        taskFragment.execute(TASK_MAP_CONNECTION_AUX_DESC, param, tp, true, requestTag);
    }


    /**
     * Does nothing until onViewCreated has set swipeRefresh. Asks for tickets up to the start of
     * tomorrow: when called at 15:30, the request reference time is 00:00 of the next day.
     */
    public void loadTickets()
    {
        if (swipeRefresh != null) {
            swipeRefresh.setEnabled(true);
            swipeRefresh.setRefreshing(true);
            cancelPendingTasks();
            EswsCustomer.EswsGetTicketsParam param = new EswsCustomer.EswsGetTicketsParam(appState.getCommonDb().getProfile() == null ? "anonymous" : appState.getCommonDb().getProfile().getId(), appState.getLanguageCode(), new DateTime(System.currentTimeMillis()).plusDays(1).startOfDay(), false, true);
            taskFragment.execute(TASK_GET_TICKET_HISTORY, param, null, true, requestTag);
        }
    }

    /**
     * Returns early when the fragment is not attached and ready, or when the helper cannot build a
     * schema request from the places data. The request travels in the task tag so the result can
     * be normalised against it.
     */
    public void loadTrainSchema(TicketPlacesWrapper data) {
        Logger.logDebug(TAG, "getTrainSchema starting...");
        if (!isAttachedAndReady()) {
            return;
        }

        TicketTrainSchemaRequest schemaRequest = TicketSchemaHelper.createTrainSchemaRequest(data);
        if (schemaRequest != null) {
            cancelPendingTasks();

            EswsTicket.EswsGetTicketTrainSchemaParam param = TicketSchemaHelper.createTrainSchemaParam(mainActivity, schemaRequest);

            Logger.logDebug(TAG, "getTrainSchema: param: " + param);

            Bundle tp = new Bundle();
            tp.putParcelable(TRAIN_SCHEMA_KEY, schemaRequest);
            swipeRefresh.setRefreshing(true);

            taskFragment.execute(TASK_GET_TICKET_TRAIN_SCHEMA, param, tp, false, requestTag);
        }
    }

    /**
     * hasScrollTarget is cleared so a later attach does not force another reload. handler is null
     * when no periodic refresh was started.
     */
    @Override
    public void detachFromActivity()
    {
        super.detachFromActivity();
        hasScrollTarget = false;
        dataListener.unregister(getContext());

        if (handler != null) {
            handler.removeCallbacks(periodicRunnable);
        }
    }

    /**
     * The branches are tried in order and only the first match acts. A pending scroll target
     * always reloads; missing state or a running load only updates the user line; otherwise a
     * reload follows data older than two minutes, a login after an anonymous load, a logout after
     * a signed-in load, or a different profile.
     */
    @Override
    public void attachToActivity()
    {
        super.attachToActivity();
        if (getActivity() == null) {
            return;
        }

        dataListener.register(getContext(), true);

        if (hasScrollTarget) {
            updateUserInfo();
            refreshTickets(true);
        } else if (taskFragment == null || appState == null || appState.getCommonDb() == null || taskFragment.isRunning(TASK_GET_TICKET_HISTORY, requestTag)) {
            updateUserInfo();
        } else if (isDataStale() || (appState.getCommonDb().getProfile() != null && lastUserId.equals("anonymous"))) {
            refreshTickets(true);
        } else if (appState.getCommonDb().getProfile() == null && lastUserId != null && !lastUserId.equals("anonymous")) {
            refreshTickets(true);
        } else if (appState.getCommonDb().getProfile() != null && lastUserId != null && !appState.getCommonDb().getProfile().getId().equals(lastUserId)) {
            refreshTickets(true);
        } else {
            updateUserInfo();

        }

        // Each attach with an update mode other than 0 creates a new handler and runs the refresh
        // at once; that first run only schedules itself, and detachFromActivity stops it.
        if (appState != null && appState.getCommonDb().getUpdateModeValue() != 0)
        {

            handler = new android.os.Handler();
            periodicRunnable = this::periodicRefresh;
            periodicRunnable.run();
        }

        updateActualizeInfo();

    }
    /**
     * Login and logout screens are launched through activityLauncher; only RESULT_OK reloads, so a
     * cancelled screen leaves the list as it is.
     */
    private void onActivityResultReceived(ActivityResult activityResult) {

            if (activityResult.getResultCode() == android.app.Activity.RESULT_OK) {
                refreshTickets(true);
            }

    }
    /**
     * Reschedules itself after the configured interval on every run, so it repeats until
     * detachFromActivity removes it. The first run after periodicStarted is set false only
     * schedules; later runs call loadAuxDescriptions.
     */
    private void periodicRefresh(){
        if (periodicStarted) {
            loadAuxDescriptions();
        }
        periodicStarted = true;
        handler.postDelayed(periodicRunnable, appState.getCommonDb().getUpdateIntervalMs());

    }

    /**
     * Matches the listener shape of ActivationFailureDialog and passes its flag on as the retry
     * flag of refreshTickets.
     */
    private void refreshFromDialog(boolean fromDialog){
        refreshTickets(fromDialog);
    }

    /**
     * Whole minutes since the last successful load, rounded down: 150 000 ms ago gives 2. 0 both
     * right after a load and when there has never been one.
     */
    private int getMinutesSinceUpdate(){
        if (lastUpdateTime == 0) return 0;
        return (int) ((new Date().getTime() - lastUpdateTime) / 60000);
    }
    // Keeps refunded tickets (and those being refunded) at the end of the list
    private List<EswsBasket.EswsBasketTicketsInfo> sortRefundedLast(List<EswsBasket.EswsBasketTicketsInfo> listOfTicketsToJoin) {
        // Returns a new list and keeps the relative order inside both groups. Example [R1, A, R2,
        // B] with R refunded: R1 gives [R1]; A goes before the first refunded entry, [A, R1]; R2
        // is appended, [A, R1, R2]; B goes before R1, giving [A, B, R1, R2]. An empty input gives
        // an empty list.
        List<EswsBasket.EswsBasketTicketsInfo> sortedList = new ArrayList<>();
        if (!listOfTicketsToJoin.isEmpty()) {
            for (int i = 0; i < listOfTicketsToJoin.size(); i++) {

                EswsBasket.EswsBasketTicketsInfo ticket = listOfTicketsToJoin.get(i);

                if (!listOfTicketsToJoin.get(i).isRefunded() && !listOfTicketsToJoin.get(i).isRefundInProgress()) {

                    int insertIndex = -1;
                    for (int j = 0; j < sortedList.size(); j++) {
                        if (sortedList.get(j).isRefunded() || sortedList.get(j).isRefundInProgress()) {
                            insertIndex = j;
                            break;
                        }
                    }
                    if (insertIndex == -1) {
                        insertIndex = sortedList.size();
                    }
                    sortedList.add(insertIndex, ticket);
                } else {
                    sortedList.add(sortedList.size(), ticket);

                }
            }
        }

        return sortedList;
    }

    /**
     * Only records the target; attachToActivity then reloads, and buildItems and setTickets find
     * and scroll to the row once.
     */
    public void setScrollTarget(String ticketId){
        hasScrollTarget = true;
        scrollTargetTicketId = ticketId;
    }
    /**
     * For each row in items not added by load-more, asks for delay data of each leg that has
     * trains, once the row's first train departed more than two hours ago: a first train at 10:00
     * qualifies from just after 12:00. Both legs use the row's own trains for the time and train
     * name.
     */
    private void loadAuxDescriptions(){

        if (items != null) {

            for (ItemBase item : items) {

                if (item.ticket.getThere().getTrains() != null && !item.ticket.getThere().getTrains().isEmpty() && !item.fromLoadMore && item.trains != null && !item.trains.isEmpty() && new DateTime().isAfter(item.trains.get(0).getDateTime1().plusHours(2))) {
                    loadConnectionAuxDesc(item.ticket.getThere().getConn().getCombId(), item.ticket.getThere().getConn().getAuxDesc(), item.trains.get(0).getTrainData().getName(), false);
                }
                if (item.ticket.getBack().getTrains() != null && !item.ticket.getBack().getTrains().isEmpty() && !item.fromLoadMore && item.trains != null && !item.trains.isEmpty() && new DateTime().isAfter(item.trains.get(0).getDateTime1().plusHours(2))) {
                    loadConnectionAuxDesc(item.ticket.getBack().getConn().getCombId(), item.ticket.getBack().getConn().getAuxDesc(), item.trains.get(0).getTrainData().getName(), true);
                }
            }
        }
    }

    /**
     * Before the fragment is added, a call with retry true tries once more after 200 ms with retry
     * false, so at most one retry is queued per call.
     */
    public void refreshTickets(final boolean retry) {
        if (!isAdded()) {
            if (retry) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            refreshTickets(false);
                        }
                    }
                }, 200);
            }
            return;
        }
        updateUserInfo();
        loadTickets();
    }

    /**
     * Does nothing until the view exists. With a profile it shows name, surname and e-mail;
     * without one it shows the login text and hides the e-mail line.
     */
    public void updateUserInfo()
    {
        if (nameText == null) {
            return;
        }

        if (appState != null && appState.getCommonDb() != null && appState.getCommonDb().getProfile() != null) {
            nameText.setText(appState.getCommonDb().getProfile().getName() + " " + appState.getCommonDb().getProfile().getSurname());
            mailText.setText(appState.getCommonDb().getProfile().getEmailOrDefault(getContext()));
            mailText.setVisibility(View.VISIBLE);
        } else {
            nameText.setText(R.string.login_normal);
            mailText.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the flat tickets list from the rows in row order, which the indexes in openTicketAt
     * rely on, then replaces the adapter content. Scrolls are posted so they run after the list
     * has taken the new rows.
     */
    private void setTickets(List<ItemBase> items, boolean allowScroll, boolean checkJoin, boolean loadAux)
    {
        List<EswsBasket.EswsBasketTicketsInfo> tmpTickets = new ArrayList<>();
        for (ItemBase x : items) {
            tmpTickets.addAll(x.listOfTicketsToJoin);
        }
        tickets = ImmutableList.of(tmpTickets);
        this.items = items;

            adapter.clearItems();
            adapter.setItemsAndSelect(this.items, 1);


        // The code hint is shown only when the last row's reference time is today.
        if (!items.isEmpty() && items.get(items.size() - 1).ticket.getRefTime().isToday()) {
            showCodeHint();
        }

        unjoinedCount = 0;

        // The active row is scrolled to only when no scroll target is pending; rows after the
        // first are placed one line height higher.
        if (activeTicketIndex != -1 && allowScroll && scrollTargetTicketId == null) {
            canAnimate = true;
            listView.post(new Runnable() {
                public void run() {
                    currentAnimator = null;
                    listView.setSelectionFromTop(activeTicketIndex, activeTicketIndex > 0 ? -lineHeight : 0);
                }
            });
        }


        // The target id is cleared here, so the scroll to it happens once; a target on row 0 is
        // not scrolled to.
        if (scrollTargetTicketId != null && scrollTargetIndex != 0 && allowScroll) {
            canAnimate = true;
            scrollTargetTicketId = null;
            listView.post(new Runnable() {
                public void run() {
                    currentAnimator = null;
                    listView.setSelectionFromTop(scrollTargetIndex, scrollTargetIndex > 0 ? -lineHeight : 0);
                }
            });
        }

        if (checkJoin && joinPending && activeTicketIndex != -1 && items.get(activeTicketIndex).ticket.getRefTime().isBefore(new DateTime().minusDays(1))) {
            joinPending = false;

            for (int i = 0; i <= tickets.size() - 1; i++) {
                if (tickets.get(i).getId().equals(items.get(activeTicketIndex).ticket.getId()) && tickets.get(i).isBack() == items.get(activeTicketIndex).ticket.isBack() && tickets.get(i).getRefTime().equals(items.get(activeTicketIndex).ticket.getRefTime())) {
                    openTicketAt(i);
                    break;
                }
            }
        }

        // Delay requests for past connections are sent only when the caller asks for them.
        if (loadAux) {
            loadAuxDescriptions();
        }
    }

    // Groups tickets for the same connection into one list item and picks the item to scroll to
    private List<ItemBase> buildItems(ImmutableList<EswsBasket.EswsBasketTicketsInfo> tk, boolean fromLoadMore) {
        // The active row, the scroll target row and the row counter are reset on every build.
        activeTicketIndex = -1;
        // stopChoosingScrollTarget and stopChoosingActiveRailTicket are true while a choice is
        // still open and turn false after it is made, so the first matching ticket in input order
        // wins.
        scrollTargetIndex = 0;
        unjoinedCount = 0;
        List<ItemBase> result = new ArrayList<>();
        EswsBasket.EswsBasketTicketsThereAndBackInfo tab = null;
        TicketCalendar activeTicketPointTime = null;
        boolean stopChoosingScrollTarget = true;
        boolean stopChoosingActiveRailTicket = true;

        // An exception stops the loop but is only logged; the rows built so far are still
        // flattened and returned.
        try {
            for (EswsBasket.EswsBasketTicketsInfo eswsBasketTicketsInfo : tk) {
                boolean isDirection;
                if (eswsBasketTicketsInfo != null) {
                    // Only direction 3 uses isBack to pick the leg and sets isDirection false for
                    // the return leg; every other direction uses the outbound leg with isDirection
                    // true.
                    if (eswsBasketTicketsInfo.getDirection() == 3) {
                        if (!eswsBasketTicketsInfo.isBack()) {
                            tab = eswsBasketTicketsInfo.getThere();
                            isDirection = true;
                        }
                        else
                        {
                            tab = eswsBasketTicketsInfo.getBack();
                            isDirection = false;
                        }
                    }


                    else if (eswsBasketTicketsInfo.getDirection() == 0) {
                        tab = eswsBasketTicketsInfo.getThere();
                        isDirection = true;
                    } else if (eswsBasketTicketsInfo.getDirection() == 1) {
                        tab = eswsBasketTicketsInfo.getThere();
                        isDirection = true;
                    } else if (eswsBasketTicketsInfo.getDirection() == 2) {
                        tab = eswsBasketTicketsInfo.getThere();
                        isDirection = true;
                    } else {
                        tab = eswsBasketTicketsInfo.getThere();
                        isDirection = true;
                    }
                } else {
                    isDirection = false;
                }
                // The row's trains are looked up through each ticket train's connection index into
                // the connection's train list, so those indexes must be valid for that list.
                List<CrwsConnections.CrwsConnectionTrainInfo> trains = new ArrayList<>();
                // Tickets whose leg and connection have trains become or join rail rows; otherwise
                // only regional tickets get a row and other tickets are dropped.
                if (tab != null && tab.getTrains() != null) {

                    List<CrwsConnections.CrwsConnectionTrainInfo> tempTrains = tab.getConn().getTrains();
                    if (tempTrains != null && !tempTrains.isEmpty()) {
                        for (EswsBasket.EswsBasketTicketsTrainsInfo n : (tab.getTrains())) {
                            trains.add(tempTrains.get(n.getConnIndex()));
                        }

                        boolean joined = false;
                        int firstJoinIndex = -1;
                        int xx = 0;
                        // The ticket is compared with every existing row: same connection
                        // description on the matching leg of the row's first ticket, same
                        // reference time, equal non-null class info, compatible vehicles and a
                        // direction match. It is added to every row that matches, and
                        // firstJoinIndex ends as the last such row.
                        for (ItemBase o : result) {


                            if (isDirection) {
                                if (tab.getConn().getAuxDesc().equals(o.ticket.getThere().getConn().getAuxDesc()) && eswsBasketTicketsInfo.getRefTime().equals(o.ticket.getRefTime()) && eswsBasketTicketsInfo.getClassTicketInfo() != null && eswsBasketTicketsInfo.getClassTicketInfo().equals(o.ticket.getClassTicketInfo()) && allTrains(tab.getTrains(), o.ticket.getThere().getTrains()) && isDirectionMatch(eswsBasketTicketsInfo, o)) {
                                    ItemBase test = o;
                                    test.shouldJoin = true;
                                    test.listOfTicketsToJoin.add(eswsBasketTicketsInfo);
                                    joined = true;
                                    firstJoinIndex = xx;
                                } else if (tab.getConn().getAuxDesc().equals(o.ticket.getBack().getConn().getAuxDesc()) && eswsBasketTicketsInfo.getRefTime().equals(o.ticket.getRefTime()) && eswsBasketTicketsInfo.getClassTicketInfo() != null && eswsBasketTicketsInfo.getClassTicketInfo().equals(o.ticket.getClassTicketInfo()) && allTrains(tab.getTrains(), o.ticket.getBack().getTrains()) && isDirectionMatch(eswsBasketTicketsInfo, o)) {
                                    ItemBase test = o;
                                    test.shouldJoin = true;
                                    test.listOfTicketsToJoin.add(eswsBasketTicketsInfo);
                                    joined = true;
                                    firstJoinIndex = xx;
                                }
                            } else {
                                if (tab.getConn().getAuxDesc().equals(o.ticket.getBack().getConn().getAuxDesc()) && eswsBasketTicketsInfo.getRefTime().equals(o.ticket.getRefTime()) && eswsBasketTicketsInfo.getClassTicketInfo() != null && eswsBasketTicketsInfo.getClassTicketInfo().equals(o.ticket.getClassTicketInfo()) && allTrains(tab.getTrains(), o.ticket.getBack().getTrains()) && isDirectionMatch(eswsBasketTicketsInfo, o)) {
                                    ItemBase test = o;
                                    test.shouldJoin = true;
                                    test.listOfTicketsToJoin.add(eswsBasketTicketsInfo);
                                    joined = true;
                                    firstJoinIndex = xx;
                                }
                            }
                            xx++;
                        }
                        // The target row is the joined row or, for a new row, unjoinedCount, which
                        // is the index the row is about to get.
                        if (eswsBasketTicketsInfo.getId() != null) {
                            if (eswsBasketTicketsInfo.getId().equals(scrollTargetTicketId) && stopChoosingScrollTarget) {
                                scrollTargetIndex = joined ? firstJoinIndex : unjoinedCount;
                                stopChoosingScrollTarget = false;
                            }
                        }

                        // activeTicketPointTime is non-null only after a row was chosen here or by
                        // the DukTicket branch below, so departureInProgress stays false until
                        // then.
                        TicketCalendar departure = trains.get(0).getDateTime1();
                        DateTime now = ServerTime.getInstance().nowTimestamp();
                        boolean departureInProgress = activeTicketPointTime != null && (!departure.isBefore(now) || !departure.isAfter(activeTicketPointTime) && !activeTicketPointTime.isAfter(now));
                        // A ticket has not ended while its last train arrives more than ten
                        // minutes from now: arrival 14:20 counts at 14:05 but not at 14:15.
                        boolean ticketNotEnded = !trains.isEmpty() &&  trains.get(trains.size() - 1).getDateTime2().isAfter(new DateTime().plusMinutes(10));
                        if (ticketNotEnded && stopChoosingActiveRailTicket && !departureInProgress) {
                            activeTicketIndex = joined ? firstJoinIndex : unjoinedCount;
                            activeTicketPointTime = trains.get(0).getDateTime1();
                            stopChoosingActiveRailTicket = false;
                        }

                        // An activated, valid DukTicket that is now valid or protected can take
                        // over the active row when none was chosen, when its protection starts
                        // after the chosen time, or when the chosen time is still in the future.
                        if (eswsBasketTicketsInfo.isActivated() && eswsBasketTicketsInfo.isValid() && eswsBasketTicketsInfo.isDuk()) {
                            DukTicket ticket = DukTicket.fromEsws(eswsBasketTicketsInfo);
                            if (ticket != null && ticket.isNowValidOrProtected()) {
                                boolean departureInProgressJust = activeTicketPointTime == null || ticket.getActivationProtectionStart().isAfter(activeTicketPointTime) || activeTicketPointTime.isAfter(now);
                                if (departureInProgressJust){
                                    activeTicketPointTime = ticket.getActivationProtectionStart();
                                    if (firstJoinIndex >= 0) {
                                        activeTicketIndex = firstJoinIndex;
                                    } else {
                                        activeTicketIndex = unjoinedCount;
                                    }
                                }
                            }
                        }

                        // unjoinedCount grows once per new row, so it always equals result.size()
                        // before the next row is added.
                        if (!joined) {
                            unjoinedCount += 1;
                        }
                        if (!joined) {
                            List<EswsBasket.EswsBasketTicketsInfo>          listOfTicketsToJoin = new ArrayList<>();
                            listOfTicketsToJoin.add(eswsBasketTicketsInfo);
                            result.add(new ItemBase(eswsBasketTicketsInfo, trains, createJourneyCallbacks(), false, fromLoadMore, listOfTicketsToJoin));
                        }
                    } else if (eswsBasketTicketsInfo.isRegional()) {
                        // A regional ticket has no connection: a row of its own, which FjResultJourney
                        // shows as a regional ticket.
                        if (eswsBasketTicketsInfo.getId() != null && eswsBasketTicketsInfo.getId().equals(scrollTargetTicketId) && stopChoosingScrollTarget) {
                            scrollTargetIndex = unjoinedCount;
                            stopChoosingScrollTarget = false;
                        }
                        unjoinedCount += 1;
                        List<EswsBasket.EswsBasketTicketsInfo> listOfTicketsToJoin = new ArrayList<>();
                        listOfTicketsToJoin.add(eswsBasketTicketsInfo);
                        result.add(new ItemBase(eswsBasketTicketsInfo, trains, createJourneyCallbacks(), false, fromLoadMore, listOfTicketsToJoin));
                    }
                }
            }

        } catch (Exception e) {
            Logger.logError("TicketHistoryFragment", "setupNewTicketsForHistoryAdapter: " + e);
        }
        // After sorting each row's tickets, the page is flattened in row order. For a load-more
        // page the existing tickets follow the page's tickets, which matches older rows being
        // shown above the current ones.
        List<EswsBasket.EswsBasketTicketsInfo> onePageTickets = new ArrayList<>();
        for (ItemBase itemBase : result) {
            itemBase.listOfTicketsToJoin = sortRefundedLast(itemBase.listOfTicketsToJoin);
            onePageTickets.addAll(itemBase.listOfTicketsToJoin);
        }

        if (fromLoadMore) {
            onePageTickets.addAll(tickets);
        }
        tickets = ImmutableList.of(onePageTickets);

        return result;
    }

    /**
     * Stale means more than 120 000 ms (two minutes) since the last successful load; a value of 0
     * is always stale.
     */
    private boolean isDataStale() {
        if (new Date().getTime() - lastUpdateTime > 120000) return true;
        return false;
    }

    /**
     * Shows the hint only when extra flag 256 is set; navigateTo gets the same number with the
     * hint text.
     */
    public void showCodeHint(){
        if (appState.getCommonDb().hasExtraFlag(256)) {
            navigateTo(256,
                    getResources().getString(R.string.code_for_check_hint));
        }
    }

    /**
     * Nothing is shown before the first successful load. Under one minute the text says now;
     * otherwise the minutes are formatted as a delay.
     */
    private void updateActualizeInfo(){
        if (lastUpdateTime == 0) {
            return;
        }
        String interval = "";
        if (getMinutesSinceUpdate() == 0) {
            interval = getResources().getString(R.string.tickets_history_actualize_now);
        } else {
            interval = TimeFormat.formatDelay(context, getMinutesSinceUpdate());
        }
        showMessage(getResources().getString(R.string.tickets_history_actualize_info) + " " + interval, 0);
    }

    /**
     * The index is into the flat tickets list, which is stored whole in the application state for
     * TicketsFragment; the list must not be rebuilt in another order between finding the index and
     * this call.
     */
    public void openTicketAt(int index) {
        appState.setBillingState(tickets);
        mainActivity.showFragment(TicketsFragment.newInstance(index));
    }

    /**
     * Direction 3 on either side matches any direction other than 0 on the other; otherwise the
     * directions must be equal. Examples: 3 and 1 match, 3 and 0 do not, 2 and 2 match, 1 and 2 do
     * not.
     */
    private boolean isDirectionMatch(EswsBasket.EswsBasketTicketsInfo eswsBasketTicketsInfo, ItemBase o) {
        if (eswsBasketTicketsInfo.getDirection() == 3 && o.ticket.getDirection() != 0) {
            return true;
        } else
        if (o.ticket.getDirection() == 3 && eswsBasketTicketsInfo.getDirection() != 0) {
            return true;
        } else
        if (eswsBasketTicketsInfo.getDirection() == o.ticket.getDirection()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Vehicles are compared position by position, and only where both sides name a non-empty
     * vehicle. ["A", ""] against ["A", "B"] is true; ["A"] against ["C"] is false. trains2 is read
     * at every index of trains1, so it needs at least as many entries.
     */
    private boolean allTrains(ImmutableList<EswsBasket.EswsBasketTicketsTrainsInfo> trains1, ImmutableList<EswsBasket.EswsBasketTicketsTrainsInfo> trains2)
    {
        for (int i = 0; i < trains1.size(); i++)
        {
            if (trains1.get(i).getVehicle() != null && !"".equals(trains1.get(i).getVehicle()) &&
                    trains2.get(i).getVehicle() != null && !"".equals(trains2.get(i).getVehicle()) &&
                    !trains1.get(i).getVehicle().equals(trains2.get(i).getVehicle()))
                return false;
        }
        return true;
    }

    /**
     * The failure dialog's listener reloads the tickets through refreshFromDialog.
     */
    private void showActivationError(String error) {
        ActivationFailureDialog dialog = ActivationFailureDialog.newInstance(error);
        dialog.setListener(this::refreshFromDialog);
        dialog.show(getActivity().getSupportFragmentManager(), ActivationFailureDialog.activationFailureDialogTag);
    }

    /**
     * Runs after layout so the header has its real height. Top padding only grows to the header
     * height, never shrinks; the rows are then cleared and set again across two posts so the list
     * lays out with the new padding.
     */
    private void refreshListWithHeaderPadding()
    {
        headerView.post(new Runnable() {
            @Override
            public void run() {
                int headerHeight = headerView.getHeight();
                if (headerHeight > listView.getPaddingTop()) {
                    listView.setPadding(listView.getPaddingLeft(), headerHeight, listView.getPaddingRight(), listView.getPaddingBottom());
                    listView.post(this::clearAndRestore);
                }
            }

            private void clearAndRestore() {
                listView.requestLayout();

                final List<ItemBase> items = new ArrayList<>(adapter.getItems());

                adapter.clearItems();
                adapter.notifyDataSetChanged();

                listView.post(() -> restoreItems(items));
            }

            private void restoreItems(List<ItemBase> items) {
                adapter.setItemsAndSelect(items, 1);
                adapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Every entry with the same id, both legs included, is replaced by the same given object; the
     * rows and the flat list are then rebuilt and delay requests are sent again.
     */
    public void replaceTicket(final EswsBasket.EswsBasketTicketsInfo ticket) {
        List<EswsBasket.EswsBasketTicketsInfo> newTickets = new ArrayList<>();
        for (EswsBasket.EswsBasketTicketsInfo t : tickets) {
            if (t.getId().equals(ticket.getId())) {
                newTickets.add(ticket);
            } else {
                newTickets.add(t);
            }
        }

        tickets = ImmutableList.of(newTickets);
        List<ItemBase> result = buildItems(tickets, false);
        setTickets(result, true, false, true);
    }

    /**
     * Same single delayed retry as refreshTickets: one more try after 200 ms, only if the fragment
     * is added by then.
     */
    public void replaceTicketWhenAdded(final boolean retry, final EswsBasket.EswsBasketTicketsInfo ticket) {
        if (!isAdded()) {
            if (retry) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            replaceTicketWhenAdded(false, ticket);
                        }
                    }
                }, 200);
            }
            return;
        }
        replaceTicket(ticket);
    }

    /**
     * With a scroll target pending, back selects tab 0 instead of the default handling. Returns
     * false in both cases.
     */
    @Override
    public boolean onBackPressed() {

        if (hasScrollTarget) {
            hasScrollTarget = false;
            mainActivity.selectTab(0);
        } else {
            super.onBackPressed();
        }

        return false;
    }

    @Override
    public String getPanelTag() {
        return "Tickets";
    }

    /**
     * Rebuilds rows after the next layout without auto-scroll, then restores the first visible
     * position; nothing happens when the list shows no children.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        View root = rootView.findViewById(R.id.list);
        final int firstVisible = listView.getFirstVisiblePosition();
        if (listView.getChildCount() > 0) {
            DimensionUtils.addOnGlobalLayoutListener(root, new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    List<ItemBase> result = buildItems(tickets, false);
                    setTickets(result, false, false, false);
                    listView.setSelection(firstVisible);
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.ticket_history_activity_menu, menu);

    }

    /**
     * Only builds views and the adapter; appState and taskFragment are set in onViewCreated, and
     * adapter callbacks that use them must not run before that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_ticket_history, container, false);
        headerView = rootView.findViewById(R.id.root_header);
        shadowView = rootView.findViewById(R.id.shadow_tts);
        fakeBarView = rootView.findViewById(R.id.ll_fake_bar);
        nameText = (RobotoTextView) rootView.findViewById(R.id.tv_name);
        mailText = (RobotoTextView) rootView.findViewById(R.id.tv_mail);
        listView = (PaddedListView) rootView.findViewById(R.id.list);
        noHistoryText = (RobotoTextView) rootView.findViewById(R.id.tv_no_history);
        // The regional tickets button opens the purchase of regional (IDS) tickets.
        rootView.findViewById(R.id.fab_regional_tickets).setOnClickListener(v -> startActivity(RegionalTicketsActivity.createIntent(getActivity())));

        adapter = new TicketAdapter(listView);
        listView.setAdapter(adapter);

        return rootView;
    }


    /**
     * Home falls through to the default handling after onBackPressed. Refresh sets manualRefresh
     * before reloading so the completion handles the header and errors the manual way.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.actualize:
                manualRefresh = true;
                refreshTickets(true);
                appState.getEngineHolder().trackEvent(getPanelTag(), getPanelTag(), "OnTap:Action", "Refresh", 0);
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The ticket list goes into the application state rather than the bundle; the bundle holds
     * only the scroll position and the last user id.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        appState.setBillingState(tickets);
        outState.putParcelable(SAVED_STATE_KEY, new SavedState(listView.getFirstVisiblePosition(), listView.getFirstVisiblePositionOffset(), lastUserId));
    }

    /**
     * Written and read in the same field order: position, offset, user id. save ignores the
     * version argument.
     */
    @Keep
    public static class SavedState extends ApiBase.ApiParcelable
    {
        public final int    firstVisiblePosition;
        public final int    firstVisiblePositionOffset;
        public final String lastRefreshUserId;

        public SavedState(int firstVisiblePosition, int firstVisiblePositionOffset, String lastRefreshUserId)
        {
            this.firstVisiblePosition = firstVisiblePosition;
            this.firstVisiblePositionOffset = firstVisiblePositionOffset;
            this.lastRefreshUserId = lastRefreshUserId;
        }

        @Override
        public void save(ApiDataWriter dst, int version)
        {
            dst.write(firstVisiblePosition);
            dst.write(firstVisiblePositionOffset);
            dst.write(lastRefreshUserId);
        }

        public static final ApiParcelCreator<SavedState> CREATOR = new ApiParcelCreator<SavedState>() {
            @Override
            public SavedState readFrom(ParcelReader src) {
                return new SavedState(src);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public SavedState(ParcelReader src)
        {
            firstVisiblePosition = src.readInt();
            firstVisiblePositionOffset = src.readInt();
            lastRefreshUserId = src.readString();
        }
    }

    /**
     * Any completion stops the refresh spinner first, even when the branch later starts nothing
     * else.
     */
    @Override
    public void onTaskCompleted(String taskName, TaskResult result, Bundle tag)
    {

        swipeRefresh.setRefreshing(false);
        if (taskName.equals(TASK_GET_TICKET_HISTORY))
        {
            // Automatic loads show the header again; a manual refresh leaves it as the user
            // scrolled it.
            if (!manualRefresh) {

                headerView.setVisibility(View.VISIBLE);
                shadowView.setVisibility(View.VISIBLE);
                fakeBarView.setVisibility(View.VISIBLE);
                manualRefresh = false;
            }
            refreshListWithHeaderPadding();

            // lastUserId is updated whether or not the load succeeded, so attachToActivity will
            // not retry for the same account on its own.
            lastUserId = appState.getCommonDb().getProfile() == null ? "anonymous" : appState.getCommonDb().getProfile().getId();

            // On success the load time is saved both here and in the application state so
            // staleness survives recreation, and the tickets are also written to TicketsHistoryDb
            // after clearing it, which serves as the cache shown at the next start or after a
            // failed load.
            if (result.isValidResult())
            {
                Date date = new Date();
                lastUpdateTime = date.getTime();
                appState.setTimestamp(lastUpdateTime);
                appState.getCommonDb().setLastSyncTime(System.currentTimeMillis());
                showMessage(getResources().getString(R.string.tickets_history_actualize_info) + " " + getResources().getString(R.string.tickets_history_actualize_now), 1);

                EswsCustomer.EswsGetTicketsResult r = (EswsCustomer.EswsGetTicketsResult) result;
                tickets = ImmutableList.of(r.getInfo().getTickets());
                historyReferenceTime = r.getHistoryReferenceTime();

                if (tickets.isEmpty()) {
                    adapter.clearItems();
                    adapter.notifyDataSetChanged();
                    noHistoryText.setVisibility(View.VISIBLE);
                    noHistoryText.setText(getString(R.string.tickets_history_no_actual));
                    headerView.setVisibility(View.VISIBLE);
                    shadowView.setVisibility(View.VISIBLE);
                    fakeBarView.setVisibility(View.VISIBLE);
                    headerView.setTranslationY(0);
                    shadowView.setTranslationY(0);
                } else {
                    noHistoryText.setVisibility(View.GONE);
                    List<ItemBase> items = buildItems(r.getInfo().getTickets(), false);
                    setTickets(items, true, false, true);

                    appState.getTicketsHistoryDb().clear();
                    for (EswsBasket.EswsBasketTicketsInfo ticket : r.getInfo().getTickets()) {
                        appState.getTicketsHistoryDb().addHistory(new TicketsHistoryDb.TicketHistory(ticket));
                    }

                }


            } else if (!appState.getTicketsHistoryDb().getHistories().isEmpty() && tickets.isEmpty()) {
                noHistoryText.setVisibility(View.GONE);
                List<EswsBasket.EswsBasketTicketsInfo> temp = new ArrayList<>();

                for (TicketsHistoryDb.TicketHistory ticket : appState.getTicketsHistoryDb().getHistories()) {
                    temp.add(ticket.getTicketInfo());
                }

                tickets = ImmutableList.of(temp);
                List<ItemBase> items = buildItems(tickets, false);
                setTickets(items, true, false, true);

            } else if (tickets.isEmpty()) {
                noHistoryText.setVisibility(View.VISIBLE);
                noHistoryText.setText(getString(R.string.tickets_history_no_actual));
                headerView.setVisibility(View.VISIBLE);
                shadowView.setVisibility(View.VISIBLE);
                fakeBarView.setVisibility(View.VISIBLE);
                headerView.setTranslationY(0);
                shadowView.setTranslationY(0);

            }



            // For an error with id -3, a manual refresh shows the server message; otherwise the
            // last sync time plus one minute is shown when a sync has ever been recorded.
            if (result.getError().getId() == -3) {
                if (manualRefresh) {
                    showMessageText(result.getError().getMsg(appState), 0);
                } else if( appState.getCommonDb().getLastSyncTime() != 0) {
                    String text = getResources().getString(R.string.tickets_history_actualize_info) + " " + TimeFormat.formatHistoryTime( appState.getAppContext( ), new DateTime(appState.getCommonDb().getLastSyncTime()).plusMinutes(1) );
                    showMessage(text, 1);
                }

            }
            manualRefresh = false;
        }
        else if (taskName.equals(TASK_GET_OLDER_TICKETS))
        {
            // A valid older page hides the header because the list is now scrolled into history.
            if (result.isValidResult()) {

                headerView.setVisibility(View.GONE);
                shadowView.setVisibility(View.GONE);
                fakeBarView.setVisibility(View.GONE);
                currentAnimator = null;


                noHistoryText.setVisibility(View.GONE);

                EswsCustomer.EswsGetTicketHistoryResult r = (EswsCustomer.EswsGetTicketHistoryResult) result;
                historyReferenceTime = r.getHistoryReferenceTime();

                ImmutableList<EswsBasket.EswsBasketTicketsInfo> newTickets = r.getInfo().getTickets().copy();

                List<ItemBase> items;
                // An empty page with nothing loaded shows the no-history text; with tickets loaded
                // it disables pull-to-refresh and says there are no previous tickets. Either way
                // the adapter stops loading.
                if (newTickets.size() == 0) {
                    if (tickets.size() == 0) {
                        noHistoryText.setVisibility(View.VISIBLE);
                        noHistoryText.setText(getString(R.string.tickets_history_no_history));
                        headerView.setVisibility(View.VISIBLE);
                        shadowView.setVisibility(View.VISIBLE);
                        fakeBarView.setVisibility(View.VISIBLE);
                    }
                    if (tickets.size() != 0 ) {
                        swipeRefresh.setEnabled(false);
                        showMessageRes(R.string.tickets_history_no_prev_tickets, 0);
                    }
                    adapter.finishLoading(true);

                } else {
                    // buildItems resets the active and target rows and counts them within this
                    // page only.
                    items = buildItems(newTickets,true);
                    showHistoryItems(items);
                }
            } else {
                adapter.finishLoading(true);
                showMessageText(result.getError().getMsg(appState), 0);

            }
        }
        else if (taskName.equals(TASK_MAP_CONNECTION_AUX_DESC))
        {
            // The first row in items whose leg's connection description equals the request's and
            // whose first train name equals the tag's gets the delay fields, each train matched by
            // departure time against the first returned connection; the search stops at that row.
            swipeRefresh.setRefreshing(false);
            if (result.isValidResult()) {

                CrwsConnections.CrwsMapConnectionAuxDescResult mcadr = (CrwsConnections.CrwsMapConnectionAuxDescResult) result;


                for (ItemBase item : items) {
                    boolean bothMatch = false;

                    if (tag.getBoolean("forBackConnection")) {
                        bothMatch = item.ticket.getBack().getTrains() != null && !item.ticket.getBack().getTrains().isEmpty() && item.ticket.getBack().getConn().getAuxDesc().equals(((CrwsConnections.CrwsMapConnectionAuxDescParam) result.getParam()).getDesc());
                    } else {
                        bothMatch = item.ticket.getThere().getTrains() != null && !item.ticket.getThere().getTrains().isEmpty() && item.ticket.getThere().getConn().getAuxDesc().equals(((CrwsConnections.CrwsMapConnectionAuxDescParam) result.getParam()).getDesc());
                    }
                    if (bothMatch && item.trains.get(0).getTrainData().getName().equals(tag.getString("firstTrainFullName"))) {


                        for (CrwsConnections.CrwsConnectionTrainInfo trainInfo : item.trains) {
                            List<CrwsConnections.CrwsConnectionTrainInfo> items2 = mcadr.getInfo().getConnections().get(0).getTrains();
                            for (CrwsConnections.CrwsConnectionTrainInfo i2 : items2) {
                                if (trainInfo.getDateTime1().equals(i2.getDateTime1())) {
                                    trainInfo.setDelay(i2.getDelay());
                                    trainInfo.setDelayQuery(i2.getDelayQuery());
                                    trainInfo.setDelayText(i2.getDelayText());
                                    trainInfo.setTimestamp(i2.getTimestamp());

                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
                // The redraw is skipped while another delay task is still running, so a burst of
                // results ends with a redraw for the last one.
                if (!taskFragment.isRunning(TASK_MAP_CONNECTION_AUX_DESC, requestTag)) {
                    adapter.notifyDataSetChanged();
                }
            }
        }else if (taskName.equals(TASK_ACTIVATE_TICKET)) {

            // Error 3017 shows the server's message; any other error, a missing error or a ticket
            // that came back not activated shows the generic failure dialog.
            swipeRefresh.setRefreshing(false);
            if (!result.isValidResult()) {
                if (result.getError() == null) {
                    showActivationError(null);
                } else if ( result.getError().getId() == 3017 ) {
                    showActivationError(result.getError().getMsg(appState).toString());
                } else {
                    showActivationError(null);
                }

                return;
            }
            EswsTicket.EswsActivateTicketResult res = (EswsTicket.EswsActivateTicketResult) result;
            if (!res.getTicket().isActivated()) {
                showActivationError(null);
                return;
            }
            // Every flat-list entry with the activated id is replaced by a clone keeping that
            // entry's leg and reference time, so both legs of one ticket stay apart.
            List<Integer> indexes = new ArrayList<>();
            for (int i = 0; i < tickets.size(); i++) {
                if (tickets.get(i).getId().equals(res.getTicket().getId())) {
                    indexes.add(i);
                }
            }
            if (!indexes.isEmpty()) {
                List<EswsBasket.EswsBasketTicketsInfo> newTickets = new ArrayList<>(tickets);
                for (int index : indexes) {
                    if (tickets.get(index).isBack()) {
                        newTickets.set(index, res.getTicket().cloneWithIsBackAndRefTime(true, tickets.get(index).getRefTime()));
                    } else {
                        newTickets.set(index, res.getTicket().cloneWithRefTime(tickets.get(index).getRefTime()));
                    }
                }
                tickets = ImmutableList.of(newTickets);
            }

            // Collects (row, position in row) pairs for the activated id. Example: row 2 holding
            // [X, Y] with Y activated gives (2, 1); row 2's first ticket stays X and its list
            // becomes [X, Y'].
            List<Pair<Integer, Integer>> itemIndexes = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                ItemBase item = items.get(i);
                for (int j = 0; j < item.listOfTicketsToJoin.size(); j++) {
                    if (item.listOfTicketsToJoin.get(j).getId().equals(res.getTicket().getId())) {
                        itemIndexes.add(new Pair<>(i, j));
                    }
                }
            }
            if (!itemIndexes.isEmpty()) {
                List<ItemBase> newItems = new ArrayList<>(items);
                for (Pair<Integer, Integer> index : itemIndexes) {
                    if (items.get(index.first).ticket.isBack() ) {
                        // The new ItemBase shares the old row's listOfTicketsToJoin, so the remove
                        // and add below change that same list in place.
                        ItemBase temp = new ItemBase(!items.get(index.first).ticket.getId().equals(res.getTicket().getId()) ? items.get(index.first).ticket : res.getTicket().cloneWithIsBackAndRefTime(true,
                                items.get(index.first).ticket.getRefTime()),
                                items.get(index.first).trains, items.get(index.first).callbacks,
                                items.get(index.first).shouldJoin,
                                items.get(index.first).fromLoadMore,
                                items.get(index.first).listOfTicketsToJoin);
                        temp.listOfTicketsToJoin.remove((int) index.second);
                        temp.listOfTicketsToJoin.add(index.second, res.getTicket().cloneWithIsBackAndRefTime(true, items.get(index.first).ticket.getRefTime()));
                        newItems.set(index.first, temp);

                    } else {
                        ItemBase temp = new ItemBase(!items.get(index.first).ticket.getId().equals(res.getTicket().getId()) ? items.get(index.first).ticket : res.getTicket().cloneWithRefTime(
                                items.get(index.first).ticket.getRefTime()),
                                items.get(index.first).trains,
                                items.get(index.first).callbacks,
                                items.get(index.first).shouldJoin,
                                items.get(index.first).fromLoadMore,
                                items.get(index.first).listOfTicketsToJoin);
                        temp.listOfTicketsToJoin.remove((int) index.second);
                        temp.listOfTicketsToJoin.add(index.second, res.getTicket().cloneWithRefTime(items.get(index.first).ticket.getRefTime()));
                        newItems.set(index.first, temp);
                    }

                }

                this.items = newItems;
                // Rows of older history, which addPage puts above these rows, are kept above the
                // patched rows.
                List<ItemBase> currentItems = new ArrayList<>(adapter.getItems());
                List<ItemBase> shownItems = new ArrayList<>(currentItems.subList(0, Math.max(0, currentItems.size() - newItems.size())));
                shownItems.addAll(newItems);
                adapter.clearItems();
                adapter.setItemsAndSelect(shownItems, 0);
            }

        } else if(taskName.equals(TASK_GET_TICKET_TRAIN_SCHEMA)) {
            swipeRefresh.setRefreshing(false);
            if (result.isValidResult() && isAttachedAndReady()) {
                EswsTicket.EswsGetTicketTrainSchemaResult value = (EswsTicket.EswsGetTicketTrainSchemaResult) result;

                TicketTrainSchemaRequest schemaRequest = null;
                if (tag != null) {
                    schemaRequest = tag.getParcelable(TRAIN_SCHEMA_KEY);
                }

                if (value.getInfo() != null) {
                    EswsTicket.EswsTicketTrainSchemaInfo info = TicketSchemaHelper.normalizeTrainSchemaInfo(value.getInfo(), schemaRequest);
                    if (TicketSchemaHelper.hasVehicleBgSchema(info)) {
                        startActivity(ShowPlacesBgActivity.createIntent(requireContext(), new ShowPlacesBgParam(info, schemaRequest)));
                    } else {
                        // No schema available
                        showMessage(getString(R.string.show_places_bg_empty_error_placeholder), 1);
                        Logger.logError(TAG, "onTaskComplete: TASK_GET_TICKET_TRAIN_SCHEMA: empty data or unsupported schema");
                    }
                } else {
                    // No schema available
                    showMessage(getString(R.string.show_places_bg_empty_error_placeholder), 1);
                    Logger.logError(TAG, "onTaskComplete: TASK_GET_TICKET_TRAIN_SCHEMA: empty data");
                }

            } else {
                // Failures show the server's message when there is one, otherwise the generic
                // empty-schema text.
                Logger.logError(TAG, "onTaskComplete: TASK_GET_TICKET_TRAIN_SCHEMA failed with: " + result.getError());

                if (result.getError() == null) {
                    showMessage(getString(R.string.show_places_bg_empty_error_placeholder), 1);
                } else {
                    showMessageText(result.getError().getMsg(appState), 1);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // appState, swipeRefresh, requestTag and taskFragment are set before anything below can
        // start a task or read them.
        appState = CommonApplication.getInstance();

        cppDataFile = appState.getCppEngine().getDataFile();
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        // AndroidX requires this registration before the fragment is started, which onViewCreated
        // satisfies.
        activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),this::onActivityResultReceived);

        // Tag that ties this fragment's tasks in the shared TaskFragment to this panel.
        requestTag = DialogFragmentHelper.getRequestTag(this);

        // The activity must implement TaskFragment.TaskHost; otherwise this cast throws.
        taskFragment = ((TaskFragment.TaskHost) getActivity()).getTaskFragment();
        currentAnimator = null;

        lineHeight = getResources().getDimensionPixelOffset(R.dimen.line_height_large);
        lastUpdateTime = appState.getTimestamp();

        // Runs on every global layout, so headerOffset follows the progress bar height; the
        // activity check skips the resource lookup after detach.
        DimensionUtils.addOnGlobalLayoutListener(swipeRefresh, new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                if (getActivity() == null)
                    return;

                headerOffset = swipeRefresh.getmProgressBarHeight() + getResources().getDimensionPixelOffset(R.dimen.margin_vert_tiny);
                progressBarHeight = swipeRefresh.getmProgressBarHeight();
            }
        });
        // Hides the header with a 120 ms slide of one line height once the first row's offset
        // drops below headerOffset, and reveals it again at the top of the list. currentAnimator
        // being non-null blocks a second animation from starting.
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {}

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (listView.getFirstVisiblePositionOffset() < headerOffset && headerView.getVisibility() == View.VISIBLE && currentAnimator == null && listView.getCount() > 0 && canAnimate) {
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(
                            ObjectAnimator.ofFloat(headerView, View.TRANSLATION_Y, -lineHeight),
                            ObjectAnimator.ofFloat(shadowView, View.TRANSLATION_Y, -lineHeight)
                    );
                    fakeBarView.setVisibility(View.GONE);
                    set.setDuration(120);
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            headerView.setVisibility(View.GONE);
                            shadowView.setVisibility(View.GONE);
                            currentAnimator = null;
                        }
                    });
                    currentAnimator = set;
                    currentAnimator.start();

                } else if (firstVisibleItem == 0 && listView.getFirstVisiblePositionOffset() > headerOffset && headerView.getVisibility() == View.GONE && currentAnimator == null) {

                    if (currentAnimator != null) {
                        currentAnimator.end();
                        currentAnimator = null;
                    }
                    headerView.setVisibility(View.VISIBLE);
                    shadowView.setVisibility(View.VISIBLE);
                    fakeBarView.setVisibility(View.VISIBLE);


                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(
                            ObjectAnimator.ofFloat(headerView, View.TRANSLATION_Y, 0),
                            ObjectAnimator.ofFloat(shadowView, View.TRANSLATION_Y, 0));
                    set.setDuration(120);
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            currentAnimator = null;
                        }
                    });
                    currentAnimator = set;
                    currentAnimator.start();
                    // After revealing the header, the list's top padding is matched to its height
                    // again.
                    refreshListWithHeaderPadding();
                }
            }
        });

        // Anonymous users get the login screen and signed-in users the logout screen, both through
        // activityLauncher so a successful return reloads.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appState.getCommonDb().getProfile() == null) {
                    activityLauncher.launch(LoginActivity.createIntent(appState.getAppContext(), appState.getLanguageMode() != 0));
                } else {
                    activityLauncher.launch(LogoutActivity.createIntent(appState.getAppContext(), appState.getLanguageMode() != 0));
                }
            }
        });

        appState.setSessionId(null);
        lastScrollTime = 0;
        // -8 dp in pixels; a first-row offset below it counts as scrolled away from the top.
        int minOffset = DimensionUtils.dpToPx(getContext(), -8);


        // Records the time whenever the list is past its first row or its first row is more than 8
        // dp above the top.
        listView.setOnScrollChangedListener(new PaddingCallback() {
            @Override
            public void onPaddingChanged(int currentPx, int maxPx, int valuePx, int changeFrim) {

                if (listView.getFirstVisiblePosition() > 0 || listView.getFirstVisiblePositionOffset() < minOffset) {
                    lastScrollTime = SystemClock.elapsedRealtime();
                }
            }
        });

        // Pulling down asks the adapter for more older tickets; when it refuses, the spinner stops
        // and the no-previous-tickets message is shown.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                adapter.setLoadingMore(false);
                if (!adapter.loadMore()) {
                    swipeRefresh.setRefreshing(false);
                    showMessageRes(R.string.tickets_history_no_prev_tickets, 0);
                } else {
                    appState.getEngineHolder().trackEvent(getPanelTag(), getPanelTag(), "Swipe", "", 1);
                }
            }
        });
        // The refresh animation may start only more than 400 ms after the last scroll away from
        // the top: a scroll at 1000 ms blocks a pull at 1300 ms but allows one at 1500 ms.
        swipeRefresh.setOnCanStartAnimListener(new SwipeRefreshLayout.OnCanStartAnimListener() {
            @Override
            public boolean canStart() {
                return Math.abs(SystemClock.elapsedRealtime() - lastScrollTime) > 400;
            }
        });
        // Shows the spinner again when an older-page load from before recreation is still running.
        swipeRefresh.setRefreshing(taskFragment.isRunning(TASK_GET_OLDER_TICKETS, requestTag));

        // On a fresh start the cached tickets are shown at once, then a network reload follows.
        // With a scroll target pending, auto-scroll waits for the network result.
        if (savedInstanceState == null)
        {
            if (!appState.getTicketsHistoryDb().getHistories().isEmpty()) {
                noHistoryText.setVisibility(View.GONE);
                List<EswsBasket.EswsBasketTicketsInfo> temp = new ArrayList<>();
                for (TicketsHistoryDb.TicketHistory ticket : appState.getTicketsHistoryDb().getHistories()) {
                    temp.add(ticket.getTicketInfo());
                }
                tickets = ImmutableList.of(temp);
                List<ItemBase> items = buildItems(tickets, false);
                setTickets(items, !hasScrollTarget, true,false);
            }
            refreshTickets(true);

        }
        else
        {
            // On recreation the tickets come from the application state stored by
            // onSaveInstanceState or openTicketAt, and the pending scroll target id is dropped.
            SavedState parcelable = savedInstanceState.getParcelable(SAVED_STATE_KEY);
            scrollTargetTicketId = null;

            updateUserInfo();

            if (appState.getBillingState() != null && !appState.getBillingState().isEmpty()) {

                tickets = (ImmutableList<EswsBasket.EswsBasketTicketsInfo>) appState.getBillingState();
            }
            lastUserId = parcelable.lastRefreshUserId;

            if (tickets.size() > 0) {
                List<ItemBase> result = buildItems(tickets, false);
                setTickets(result, false, false,false);

                // canAnimate stays false until the posted scroll restore has run, so restoring the
                // position does not trigger the header slide.
                canAnimate = false;
                listView.post(new Runnable() {
                    public void run() {
                        listView.setSelectionFromTop(parcelable.firstVisiblePosition, parcelable.firstVisiblePositionOffset - lineHeight);
                        canAnimate = true;
                    }
                });
                // The header is shown again only when the saved view was at the top with a
                // first-row offset between headerOffset and lineHeight + 1.
                if (parcelable.firstVisiblePosition == 0) {
                    if (parcelable.firstVisiblePositionOffset <= lineHeight + 1 && parcelable.firstVisiblePositionOffset >= headerOffset) {
                        headerView.setVisibility(View.VISIBLE);
                        shadowView.setVisibility(View.VISIBLE);
                        fakeBarView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                headerView.setVisibility(View.VISIBLE);
                shadowView.setVisibility(View.VISIBLE);
                fakeBarView.setVisibility(View.VISIBLE);
                noHistoryText.setVisibility(View.VISIBLE);
                noHistoryText.setText(getString(R.string.tickets_history_no_actual));
            }
        }
        setHasOptionsMenu(true);

    }
}
