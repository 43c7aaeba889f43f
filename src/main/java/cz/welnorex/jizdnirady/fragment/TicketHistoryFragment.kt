/*
 * Shows the user's current tickets as a grouped, scrollable list. Tickets are loaded first from
 * the local ticket history store, then from the server through TaskFragment tasks. Every source
 * (stored history, the saved-state cache, server results, activation results) replaces the flat
 * tickets list. buildTicketGroups then turns that list into TicketGroup rows, reapplies cached
 * train delays and picks the row to scroll to; showTicketGroups or updateTicketGroups pushes those
 * rows into ticketAdapter. All task results come back through onTaskCompleted, which dispatches by
 * task name. That covers the history reload (with up to three delayed re-fetches while a just-paid
 * ticket is missing), per-connection delay queries, ticket activation, train seat schemas and the
 * special offers config. onCreateView must run before onViewCreated, because the latter reads the
 * views it binds; refreshTickets only sends a request while the fragment is added.
 */
package cz.welnorex.jizdnirady.fragment

import android.animation.AnimatorSet
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import apibase.ApiCreator
import apibase.ApiDataInput
import apibase.ApiDataOutput
import apibase.AppStateHolder
import com.bellenor.roboto.RobotoTextView
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import cz.welnorex.jizdnirady.R
import cz.welnorex.jizdnirady.activity.MainActivity
import cz.welnorex.jizdnirady.activity.ShowPlacesBgActivity
import cz.welnorex.jizdnirady.activity.ViewActions
import cz.welnorex.jizdnirady.activity.base.BaseActivity
import cz.welnorex.jizdnirady.common.AppState
import cz.welnorex.jizdnirady.common.DeferredAction
import cz.welnorex.jizdnirady.cpp.CppDataFileClasses.CppDataFile
import cz.welnorex.jizdnirady.cpp.CppDataFileClasses.CppTtInfo
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsConnectionTrainInfo
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsMapConnectionAuxDescParam
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsMapConnectionAuxDescResult
import cz.welnorex.jizdnirady.db.TicketsHistoryDb.TicketHistory
import cz.welnorex.jizdnirady.dialog.ActivationErrorDialog
import cz.welnorex.jizdnirady.dialog.ConfirmDialogListener
import cz.welnorex.jizdnirady.dialog.MessageDialogListener
import cz.welnorex.jizdnirady.dialog.TicketDialogListener
import cz.welnorex.jizdnirady.esws.EswsBasket.EswsBasketTicketsInfo
import cz.welnorex.jizdnirady.esws.EswsBasket.EswsBasketTicketsThereAndBackInfo
import cz.welnorex.jizdnirady.esws.EswsCustomer.EswsGetTicketsParam
import cz.welnorex.jizdnirady.esws.EswsCustomer.EswsGetTicketsResult
import cz.welnorex.jizdnirady.esws.EswsSpecialOffers.EswsGetSpecialOffersConfigParam
import cz.welnorex.jizdnirady.esws.EswsSpecialOffers.EswsGetSpecialOffersConfigResult
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsActivateTicketResult
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsGetTicketTrainSchemaResult
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsTicketTrainSchemaInfo
import cz.welnorex.jizdnirady.lib.base.ApiBase.ApiParcelable
import cz.welnorex.jizdnirady.lib.task.TaskCompletionListener
import cz.welnorex.jizdnirady.lib.task.TaskFragment
import cz.welnorex.jizdnirady.lib.task.TaskResult
import cz.welnorex.jizdnirady.lib.view.PaddedListView
import cz.welnorex.jizdnirady.model.TicketTrainSchemaRequest
import cz.welnorex.jizdnirady.view.SwipeRefreshLayout
import grouping.TicketGrouping
import places.ShowPlacesState
import schema.TrainSchemaUtils
import screens.BaseFragment
import state.StateStore
import support.AppLog
import support.Clock
import support.TaskTags
import ticketgroups.TicketGroup
import ticketing.DateFormats
import ticketing.TicketActionCallback
import ticketing.TicketActionHelper
import ticketing.TicketActionState
import ticketing.TicketListMode
import util.CollectionUtils
import validity.TicketValidityUtils
import java.util.Arrays
import java.util.Date

/**
 * Registers itself as the task, ticket-action and dialog listener, so task results and dialog
 * answers for this screen arrive through the overrides below.
 */
class TicketHistoryFragment :
    BaseFragment(),
    TaskCompletionListener,
    TicketActionCallback,
    TicketDialogListener,
    ConfirmDialogListener,
    MessageDialogListener {

    /**
     * Reset to false in onViewCreated together with headerAnimator.
     */
    @JvmField var headerAnimationRunning = false

    /**
     * The view fields below are bound in onCreateView, except swipeRefresh, which onViewCreated
     * looks up; most methods dereference them with !!, so they are usable only while the view
     * exists.
     */
    @JvmField var swipeRefresh: SwipeRefreshLayout? = null
    @JvmField var listView: PaddedListView? = null
    @JvmField var rootHeader: View? = null
    @JvmField var regionalTicketsFab: ExtendedFloatingActionButton? = null
    @JvmField var shadowTts: View? = null
    @JvmField var fakeBar: View? = null
    @JvmField var noHistoryText: RobotoTextView? = null
    @JvmField var userNameText: RobotoTextView? = null
    @JvmField var userMailText: RobotoTextView? = null
    /**
     * fabHandler holds only the delayed FAB update posted by updateFabState; it is cleared on
     * pause, on hide and before every new post, so at most one such post is pending.
     */
    @JvmField val fabHandler = Handler(Looper.getMainLooper())
    /**
     * mainHandler holds the delayed re-fetches scheduled after a payment; it is cleared by back,
     * by onFragmentHidden and by every refreshTickets call.
     */
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Created in onFragmentShown only when pending payments are non-zero; onFragmentHidden removes
     * pendingRunnable from it.
     */
    @JvmField var pendingHandler: Handler? = null
    @JvmField var pendingRunnable: TicketHistoryRunnable? = null
    @JvmField val refreshHandler = Handler(Looper.getMainLooper())
    /**
     * Posted on every onFragmentShown, removed on hide and in onDestroyView.
     */
    @JvmField val refreshRunnable = TicketHistoryRefresher(this, 1)
    @Suppress("UNCHECKED_CAST")
    @JvmField var tickets: t5.i_2<EswsBasketTicketsInfo> = t5.h1_2.e as t5.i_2<EswsBasketTicketsInfo>
    /**
     * Groups currently handed to ticketAdapter; updateTicketGroups and queryTrainDelays read it,
     * and the delay-result handler mutates trains inside it.
     */
    @JvmField var ticketGroups: List<TicketGroup> = ArrayList()
    /**
     * Reference snapshot of the shown groups; updateTicketGroups compares against it to detect
     * changes, and the failed-refresh branch checks whether it is empty.
     */
    @JvmField var ticketsSnapshot: t5.h1_2<*> = t5.h1_2.e
    /**
     * Keyed by connectionKey(auxDesc, train). Holds the latest known delay per train so
     * buildTicketGroups can copy delays onto freshly loaded tickets. It is seeded from stored
     * history and updated by TASK_MAP_CONNECTION_AUX_DESC results.
     */
    @JvmField val delayedConnections = HashMap<String, CrwsConnectionTrainInfo>()
    /**
     * Ids of tickets activated in this session; passed into TicketGrouping.group and cleared on
     * each successful history reload.
     */
    @JvmField val activatedTicketIds = HashSet<String>()
    @JvmField var taskFragment: TaskFragment? = null
    @JvmField var ticketAdapter: TicketHistoryAdapter? = null
    /**
     * Last resource passed to showEmptyMessage.
     */
    @JvmField var emptyMessageRes = 0
    /**
     * Group index buildTicketGroups picked to scroll to, or -1 when no group qualifies.
     */
    @JvmField var firstActiveIndex = -1
    /**
     * Id of the ticket to scroll to after a payment; showTicketGroups clears it once the matching
     * group is found. paymentTicketIndex is that group's index from the latest buildTicketGroups,
     * or -1.
     */
    @JvmField var paymentTicketId: String? = null
    @JvmField var paymentTicketIndex = -1
    /**
     * Set to false while a restored scroll position is pending, and back to true when
     * showTicketGroups scrolls to a chosen row.
     */
    @JvmField var ticketsLoaded = true
    @JvmField var fabHiddenByUser = false
    @JvmField var ticketTaskHelper: TicketActionHelper? = null
    @JvmField var ticketActionState: TicketActionState? = null
    /**
     * While true, back is consumed, and onFragmentShown takes the branch that refreshes unless
     * userInfoUpdated is set.
     */
    @JvmField var actualizeRequested = false
    /**
     * With paymentTicketId set, makes a successful history result check for that ticket and
     * re-fetch up to three times.
     */
    @JvmField var afterPaymentRefresh = false
    @JvmField var paymentRetryCount = 0
    /**
     * The flags below are one-shot: each is set before a refresh or navigation and consumed by
     * onTaskCompleted or onFragmentShown.
     */
    @JvmField var pullRefreshRequested = false
    @JvmField var refreshOnResume = false
    @JvmField var skipRefreshOnResume = false
    @JvmField var userInfoUpdated = false
    @JvmField var userRequestedRefresh = false
    /**
     * Only true while super.onReselected runs; onFragmentShown counts it like skipRefreshOnResume.
     */
    @JvmField var inTaskCompletion = false
    @JvmField var headerScrolled = false
    /**
     * Tag that scopes this fragment's tasks inside the shared TaskFragment; every isTaskRunning,
     * executeTask and cancelTask call passes it.
     */
    @JvmField var taskTag: String? = null
    /**
     * After each history result this becomes the user id, or "anonymous" when nobody is logged in;
     * onFragmentShown compares it with the current user to decide on a refresh.
     */
    @JvmField var lastRefreshUserId: String? = ""
    @JvmField var headerAnimator: AnimatorSet? = null
    /**
     * loginBarHeight comes from a dimension; it and loginBarHeightMin bound the restored offset
     * for which the header is shown again.
     */
    @JvmField var loginBarHeight = 0
    @JvmField var loginBarHeightMin = 0
    /**
     * Epoch millis of the last successful history load, 0 when none; it drives the two-minute
     * refresh rule and the age text.
     */
    @JvmField var lastRefreshTime: Long = 0
    @JvmField var savedScrollTime: Long = 0
    @JvmField var rootView: View? = null
    @JvmField var activityResultLauncher: ActivityResultLauncher<Intent>? = null
    @JvmField var appState: AppState? = null
    @JvmField var cppDataFile: CppDataFile? = null
    @JvmField val ticketsObserver = TicketHistoryObserver(this)
    @JvmField val ticketsCacheHelper = TicketsCacheHelper(this)
    @JvmField val deferredAction = DeferredAction(this, 13)

    // -------------------------------------------------------------------------
    // BaseFragment overrides
    // -------------------------------------------------------------------------

    override fun getTitleRes(): Int = R.string.title_tickets

    /**
     * Back is consumed only while actualizeRequested is set. In that case it clears the refresh
     * flags, drops any pending payment re-fetch and scrolls the list to the top; otherwise it
     * returns false.
     */
    override fun onBackPressed(): Boolean {
        return if (actualizeRequested) {
            actualizeRequested = false
            afterPaymentRefresh = false
            mainHandler.removeCallbacksAndMessages(null)
            listScroller.scrollToPosition(0)
            true
        } else false
    }

    // -------------------------------------------------------------------------
    // Fragment lifecycle
    // -------------------------------------------------------------------------

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.ticket_history_activity_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The result of onBackPressed is ignored here; the super call always decides the
            // return value.
            android.R.id.home -> {
                onBackPressed()
                super.onOptionsItemSelected(item)
            }
            R.id.actualize -> {
                // Marks the refresh as user-requested, so onTaskCompleted keeps the scroll
                // position and shows a -3 error as a message instead of a status line.
                userRequestedRefresh = true
                refreshTickets(true, false)
                appState!!.analytics.logEvent("Tickets", "Tickets", "OnTap:Action", "Refresh")
                true
            }
            R.id.ticket_history -> {
                // Opening previous tickets permanently disables hint 16384 and closes it if shown.
                appState!!.getSettings().disableHint(16384)
                dismissHint()
                appState!!.analytics.logEvent("Tickets", "Tickets", "OnTap:Action", "PreviousTickets")
                // Makes the next onFragmentShown count as fromNotification, so returning here does
                // not set refreshOnResume.
                skipRefreshOnResume = true
                val fragment = PreviousTicketsFragment()
                val host = activityHost
                if (host != null) {
                    (host as MainActivity).showFragment(fragment)
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Runs after onCreateView has bound the views. It seeds the delay cache and wires listeners
     * and the task helper. On a fresh start it shows stored tickets and starts a server refresh;
     * on recreation it shows the cached tickets and restores the saved scroll position.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appState = AppStateHolder.appState
        cppDataFile = appState!!.getDataFiles().getCurrent()
        // The delay cache is seeded from stored history only once per fragment instance; later
        // updates come from delay query results.
        if (delayedConnections.isEmpty()) {
            val store = appState!!.getTicketHistory()
            val storedTickets = synchronized(store) { store.tickets }
            for (info in storedTickets) {
                // Both directions of a stored ticket are scanned; a null back leg is skipped by
                // the null check below.
                val arr = arrayOfNulls<EswsBasketTicketsThereAndBackInfo>(2)
                arr[0] = info.ticketsInfo.getThere()
                arr[1] = info.ticketsInfo.getBack()
                for (trains2 in Arrays.asList(*arr)) {
                    if (trains2 != null && trains2.getConn() != null && trains2.getConn().getAuxDesc() != null && trains2.getConn().getTrains() != null) {
                        for (t in trains2.getConn().getTrains()) {
                            // Only trains that carry delay data (delay >= 0 or a non-empty delay
                            // text) are cached; the others would overwrite nothing useful.
                            if (t.getDelay() >= 0 || !TextUtils.isEmpty(t.getDelayText())) {
                                delayedConnections[connectionKey(trains2.getConn().getAuxDesc(), t)] = t
                            }
                        }
                    }
                }
            }
        }
        swipeRefresh = rootView!!.findViewById(R.id.swipe_refresh_layout)
        // Registration happens during view creation because activity-result launchers must be
        // registered before the fragment is started.
        activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), TicketHistoryListener(this))
        taskTag = TaskTags.create(this)
        val fragment = (activity as BaseActivity).obtainTaskFragment()
        taskFragment = fragment
        // The helper shares the TaskFragment and taskTag with this fragment, and onTaskCompleted
        // lets it claim results first.
        ticketTaskHelper = TicketActionHelper(this, fragment, taskTag, appState, this)
        headerAnimator = null
        headerAnimationRunning = false
        loginBarHeight = resources.getDimensionPixelOffset(R.dimen.login_bar_height)
        lastRefreshTime = appState!!.ticketsRefreshTime
        com.android.billingclient.api.ViewHelpers.afterNextLayout(swipeRefresh, ViewActions(this, 7))
        listView!!.setOnScrollListener(ListScrollListener(this, 1))
        rootHeader!!.setOnClickListener(TicketHistoryClickListener(this, 1))
        appState!!.pendingTicket = null
        savedScrollTime = 0
        val offset8dp = app.util.DimensionUtils.dpToPx(context, -8f)
        listView!!.setOnScrollChangedListener(ListScrollChangedListener(this, offset8dp))
        swipeRefresh!!.setOnRefreshListener(TicketHistoryListener(this))
        swipeRefresh!!.setOnCanStartAnimListener(TicketHistoryListener(this))
        // After recreation the spinner reflects a history task that may still be running from
        // before.
        swipeRefresh!!.setRefreshing(taskFragment!!.isTaskRunning("TASK_GET_TICKET_HISTORY", taskTag))
        // Fresh start: stored tickets are shown immediately so the list is not empty while the
        // server request runs.
        if (savedInstanceState == null) {
            val store = appState!!.getTicketHistory()
            val storedTickets = synchronized(store) { store.tickets }
            if (!storedTickets.isEmpty()) {
                tickets = loadStoredTickets()
                val groups = buildTicketGroups()
                if (!groups.isEmpty()) {
                    setEmptyViewVisibility(View.GONE)
                    // The list scrolls to the active ticket unless a refresh was explicitly
                    // requested.
                    showTicketGroups(groups, !actualizeRequested, true, false, false)
                }
            }
            // Makes the coming history result take the resume path, so it re-adds the groups and
            // scrolls instead of preserving the position.
            refreshOnResume = true
            refreshTickets(true, false)
        } else {
            // Recreation: only the scroll position and last user id come from the bundle; the
            // ticket list comes from appState.cachedTickets, which onSaveInstanceState filled.
            val ts = savedInstanceState.getParcelable<SavedState>("cz.welnorex.jizdnirady.fragment.TicketHistoryFragment")!!
            paymentTicketId = null
            updateUserHeader()
            val cached = appState!!.cachedTickets
            if (cached != null && !cached.isEmpty()) {
                tickets = appState!!.cachedTickets
            }
            lastRefreshUserId = ts.lastRefreshUserId
            val groups = buildTicketGroups()
            if (!groups.isEmpty()) {
                showTicketGroups(groups, false, false, false, false)
                // Cleared until SavedStateRestoreRunnable, posted below, reapplies the saved
                // position after the list is laid out.
                ticketsLoaded = false
                listView!!.post(SavedStateRestoreRunnable(this, ts))
                // The header is forced visible only when the saved list sat at the top. For
                // example, with loginBarHeight 48 and a minimum of 0, offsets 0 to 49 qualify.
                if (ts.firstVisiblePosition == 0 && ts.firstVisiblePositionOffset <= loginBarHeight + 1 && ts.firstVisiblePositionOffset >= loginBarHeightMin) {
                    rootHeader!!.visibility = View.VISIBLE
                    shadowTts!!.visibility = View.VISIBLE
                    fakeBar!!.visibility = View.VISIBLE
                }
            } else {
                rootHeader!!.visibility = View.VISIBLE
                shadowTts!!.visibility = View.VISIBLE
                fakeBar!!.visibility = View.VISIBLE
                setEmptyViewVisibility(View.VISIBLE)
                showEmptyMessage(R.string.tickets_history_no_actual)
            }
        }
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates the layout and binds every view field that onViewCreated and the list methods
        // use, then attaches the adapter.
        val rootView = inflater.inflate(R.layout.fragment_ticket_history, container, false)
        this.rootView = rootView
        rootHeader = rootView.findViewById(R.id.root_header)
        shadowTts = rootView.findViewById(R.id.shadow_tts)
        fakeBar = rootView.findViewById(R.id.ll_fake_bar)
        userNameText = rootView.findViewById(R.id.tv_name)
        userMailText = rootView.findViewById(R.id.tv_mail)
        listView = rootView.findViewById(R.id.list)
        noHistoryText = rootView.findViewById(R.id.tv_no_history)
        regionalTicketsFab = rootView.findViewById(R.id.fab_regional_tickets)
        val density = resources.displayMetrics.density
        // Two density-independent pixels; at density 3.0 this adds 6 px to both the top and the
        // bottom padding of the FAB.
        val vPadPx = (2 * density).toInt()
        regionalTicketsFab!!.setPadding(regionalTicketsFab!!.paddingLeft, regionalTicketsFab!!.paddingTop + vPadPx, regionalTicketsFab!!.paddingRight, regionalTicketsFab!!.paddingBottom + vPadPx)
        regionalTicketsFab!!.k(2)
        regionalTicketsFab!!.addOnLayoutChangeListener(FabLayoutListener(this))
        regionalTicketsFab!!.setOnClickListener(TicketHistoryClickListener(this, 0))
        // The adapter takes listView as an argument, so it is created only after the list is
        // bound.
        ticketAdapter = TicketHistoryAdapter(this, listView!!)
        listView!!.adapter = ticketAdapter
        return rootView
    }

    /**
     * The first visible position is read before the new configuration lays the list out again;
     * PositionRestoreRunnable runs after that layout, and only when the list had rows.
     */
    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
        val view = rootView!!.findViewById<View>(R.id.list)
        val firstVisiblePosition = listView!!.firstVisiblePosition
        if (listView!!.childCount > 0) {
            com.android.billingclient.api.ViewHelpers.afterNextLayout(view, PositionRestoreRunnable(this, firstVisiblePosition))
        }
    }

    override fun onDestroyView() {
        // Stops the periodic refresher so it does not run against views that are being destroyed.
        refreshHandler.removeCallbacks(refreshRunnable)
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The ticket list is parked in appState rather than the bundle; the bundle gets only the
        // scroll position and lastRefreshUserId, and onViewCreated reads both back.
        appState!!.cachedTickets = tickets
        outState.putParcelable("cz.welnorex.jizdnirady.fragment.TicketHistoryFragment", SavedState(listView!!.firstVisiblePosition, listView!!.firstVisiblePositionOffset, lastRefreshUserId))
    }

    override fun onResume() {
        super.onResume()
        // The FAB state is recomputed only when the FAB is absent or its d0 flag is false, and the
        // user-hidden flag is reset first.
        if (regionalTicketsFab == null || !regionalTicketsFab!!.d0) {
            fabHiddenByUser = false
            updateFabState()
        }
    }

    override fun onPause() {
        super.onPause()
        // Drops the delayed FAB update so it cannot fire while paused.
        fabHandler.removeCallbacksAndMessages(null)
    }

    override fun onHiddenChanged(isHidden: Boolean) {
        super.onHiddenChanged(isHidden)
        // Hidden: drop the pending FAB update. Shown again: same handling as onResume.
        if (isHidden) fabHandler.removeCallbacksAndMessages(null)
        else if (regionalTicketsFab == null || !regionalTicketsFab!!.d0) {
            fabHiddenByUser = false
            updateFabState()
        }
    }

    override fun onStart() {
        super.onStart()
        val ctx = context
        // The observer refreshes only when register reports success; onStop unregisters it, so it
        // is active only between start and stop.
        if (ticketsObserver.register(ctx)) {
            ticketsObserver.refresh()
        }
    }

    override fun onStop() {
        super.onStop()
        ticketsObserver.unregister(context)
    }

    /**
     * Hint 16384 is never allowed through this check, and getHintOffset places it 74 units up.
     */
    override fun canShowHint(resultCode: Int): Boolean = resultCode != 16384

    override fun getHintOffset(resultCode: Int): Int {
        if (resultCode == 16384) {
            return -74
        }
        return 0
    }

    override fun onShowMessage(info: CharSequence) {
        showMessage(info, 1)
    }

    override fun getScreenName(): String {
        return "Tickets"
    }

    override fun onFragmentHidden() {
        // Leaving the screen cancels everything scheduled on it: the payment re-fetch, the
        // periodic refresher and the pending-payment runnable. It also unregisters the cache
        // helper that onFragmentShown registers.
        super.onFragmentHidden()
        actualizeRequested = false
        afterPaymentRefresh = false
        mainHandler.removeCallbacksAndMessages(null)
        ticketsCacheHelper.unregister(context)
        refreshHandler.removeCallbacks(refreshRunnable)
        val handler = pendingHandler
        if (handler != null) {
            pendingRunnable?.let { handler.removeCallbacks(it) }
        }
    }

    /**
     * Runs each time the screen becomes visible. It restarts the refresher, decides whether the
     * ticket list must be re-fetched, shows the age of the last refresh and requests the special
     * offers config.
     */
    override fun onFragmentShown() {
        super.onFragmentShown()
        if (activity == null) return
        ticketsCacheHelper.register(context, true)
        refreshHandler.removeCallbacks(refreshRunnable)
        refreshHandler.post(refreshRunnable)
        // Read and reset once per show; true when coming back from previous tickets or the seat
        // schema screen, or when shown during onReselected.
        val fromNotification = skipRefreshOnResume || inTaskCompletion
        skipRefreshOnResume = false
        if (actualizeRequested) {
            updateUserHeader()
            // userInfoUpdated suppresses one refresh in this branch and is always reset
            // afterwards.
            if (!userInfoUpdated) {
                refreshTickets(true, false)
            }
            userInfoUpdated = false
        } else {
            var refreshStarted = false
            val app = appState
            if (taskFragment != null && app != null && app.getSettings() != null) {
                val taskRunning = taskFragment!!.isTaskRunning("TASK_GET_TICKET_HISTORY", taskTag)
                val nowMillis = Date().time
                // More than two minutes since the last load; for example, a load 150 000 ms ago
                // qualifies.
                val te24 = nowMillis - lastRefreshTime > 2 * (60 * 1000)
                val logged = app.getSettings().user != null
                val differentUser = logged && lastRefreshUserId != null && app.getSettings().user.id != lastRefreshUserId
                // A refresh starts when no history task is running and at least one rule holds:
                // the data is over two minutes old, a user logged in after an anonymous load, the
                // user logged out after a named load, or a different user id logged in.
                if (!taskRunning && (te24 || logged && lastRefreshUserId == "anonymous" || !logged && lastRefreshUserId != null && lastRefreshUserId != "anonymous" || differentUser)) {
                    // A refresh caused by returning from previous tickets or the seat schema keeps
                    // the scroll position; others scroll to the active ticket.
                    refreshOnResume = !fromNotification
                    refreshTickets(true, false)
                    refreshStarted = true
                }
            }
            if (!refreshStarted) {
                updateUserHeader()
                if (!fromNotification) {
                    // A still-running history task gets refreshOnResume so its result scrolls as a
                    // resume would; otherwise existing groups are rebuilt so validity reflects the
                    // current time.
                    if (taskFragment!!.isTaskRunning("TASK_GET_TICKET_HISTORY", taskTag)) {
                        refreshOnResume = true
                    } else {
                        if (!ticketGroups.isEmpty()) {
                            showHeader()
                            showTicketGroups(buildTicketGroups(), true, false, false, false)
                        }
                    }
                }
            }
        }
        val app = appState
        if (app != null && app.getSettings().pendingPayments != 0) {
            // pendingRunnable.run() is called directly, so its first run happens synchronously on
            // this thread.
            pendingHandler = Handler()
            pendingRunnable = TicketHistoryRunnable(this, 2)
            pendingRunnable!!.run()
        }
        // Age text example: 135 minutes gives before_time, "2", hour_abbrev, "15", minute_abbrev;
        // 120 minutes stops after hour_abbrev; 360 minutes or more switches to a formatted date
        // and time.
        if (lastRefreshTime != 0L) {
            val ageInMinutes = if (lastRefreshTime == 0L) 0 else ((Date().time - lastRefreshTime) / (60 * 1000)).toInt()
            val txt: String
            if (ageInMinutes == 0) {
                txt = resources.getString(R.string.tickets_history_actualize_now)
            } else {
                val ctx: Context = hostContext
                val minutes = if (lastRefreshTime == 0L) 0 else ((Date().time - lastRefreshTime) / (60 * 1000)).toInt()
                val builder = StringBuilder()
                if (minutes < 360) {
                    builder.append(ctx.getString(R.string.before_time))
                    builder.append(" ")
                    if (minutes >= 60) {
                        builder.append(minutes / 60)
                        builder.append(" ")
                        builder.append(ctx.getString(R.string.hour_abbrev))
                        if (minutes % 60 != 0) {
                            builder.append(" ")
                        }
                    }
                    val restMinutes = minutes % 60
                    if (restMinutes > 0) {
                        builder.append(restMinutes)
                        builder.append(" ")
                        builder.append(ctx.getString(R.string.minute_abbrev))
                    }
                } else {
                    // From six hours on, a time derived from the minute count is shown through
                    // DateFormats instead of relative text.
                    DateFormats.init()
                    val time = tb.c().G(minutes)
                    builder.append(DateFormats.formatDate(ctx, time, false, true, true))
                    builder.append(" ")
                    builder.append(DateFormats.formatTime(time, false, false))
                }
                txt = builder.toString()
            }
            showStatus(0, resources.getString(R.string.tickets_history_actualize_info) + " " + txt)
        }
        // The config is requested with the stored version on every show unless such a request is
        // already running; the result updates or confirms appState.getSpecialOffers().
        if (appState != null && taskFragment != null && !taskFragment!!.isTaskRunning("TASK_GET_SPECIAL_OFFERS_CONFIG_TAB", taskTag)) {
            val param = EswsGetSpecialOffersConfigParam(appState!!.getSpecialOffers().getVersion())
            taskFragment!!.executeTask("TASK_GET_SPECIAL_OFFERS_CONFIG_TAB", param, null, true, taskTag)
        }
    }

    /**
     * Rebuilds groups from tickets without a new download. When the new snapshot matches the old
     * one element by element (reference equality), rows are only redrawn. Otherwise the adapter is
     * refilled and the row that was on top is found again.
     */
    fun updateTicketGroups() {
        if (ticketAdapter == null || listView == null) return
        val groups = buildTicketGroups()
        val snapshot = TicketGrouping.snapshot(groups)
        var same = ticketsSnapshot.d == snapshot.d
        if (same) {
            for (i in 0 until ticketsSnapshot.d) {
                if (ticketsSnapshot[i] !== snapshot[i]) {
                    same = false
                    break
                }
            }
        }
        // Same groups: the stored list and snapshot are swapped in, but the adapter keeps its
        // rows, so the scroll position is untouched.
        if (same && !ticketGroups.isEmpty()) {
            ticketGroups = groups
            ticketsSnapshot = snapshot
            ticketAdapter!!.notifyDataSetChanged()
            return
        }
        // The top row and its pixel offset are captured before the adapter is cleared, because
        // clearing loses them.
        val firstPos = listView!!.firstVisiblePosition
        val top = listView!!.firstVisiblePositionOffset - listView!!.paddingTop
        val anchor = if (firstPos >= 0 && firstPos < ticketAdapter!!.items.size) ticketAdapter!!.items[firstPos] as TicketGroup else null
        ticketGroups = groups
        ticketsSnapshot = snapshot
        ticketAdapter!!.clear()
        ticketAdapter!!.addGroups(0, groups)
        if (groups.isEmpty()) {
            // With nothing loaded and no load ever completed, the empty message is not shown, so a
            // first launch does not flash it.
            if (tickets.isEmpty() && lastRefreshTime == 0L) return
            setEmptyViewVisibility(View.VISIBLE)
            showEmptyMessage(R.string.tickets_history_no_actual)
            showHeader()
        } else {
            setEmptyViewVisibility(View.GONE)
            restoreScrollPosition(anchor, firstPos, top)
        }
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    fun loadStoredTickets(): t5.i_2<EswsBasketTicketsInfo> {
        // Copies the ticket info out of the stored history entries under the store's lock and
        // wraps them in the list type that tickets uses.
        val cachedTickets = ArrayList<EswsBasketTicketsInfo>()
        val store = appState!!.getTicketHistory()
        val storedTickets = synchronized(store) { store.tickets }
        for (info in storedTickets) {
            cachedTickets.add(info.ticketsInfo)
        }
        return t5.i_2.k(cachedTickets)
    }

    /**
     * Finds the group that now holds the anchor group's first ticket id in the same direction,
     * then posts the scroll after the adapter change has been applied. newPos stays -1 when there
     * is no anchor, the id is null or no group matches, and ScrollRestoreRunnable then gets the
     * old position and offset.
     */
    fun restoreScrollPosition(a: TicketGroup?, pos: Int, offset: Int) {
        var newPos = -1
        if (a != null) {
            val list = ticketGroups
            val ticketId = a.ticket.getId()
            if (ticketId != null) {
                for (i in list.indices) {
                    // Matching also requires the same direction, because one ticket can appear in
                    // both a there and a back group.
                    if (list[i].isThere == a.isThere) {
                        for (info in list[i].tickets) {
                            if (ticketId == info.getId()) {
                                newPos = i
                                break
                            }
                        }
                        if (newPos != -1) break
                    }
                }
            }
        }
        listView!!.post(ScrollRestoreRunnable(this, newPos, pos, offset))
    }

    /**
     * Groups tickets for the current list mode at one fixed "now". It copies cached delays onto
     * matching trains and saves the history if anything changed. It also sets firstActiveIndex and
     * paymentTicketIndex, which showTicketGroups reads right after this call.
     */
    fun buildTicketGroups(): List<TicketGroup> {
        val c = Clock.instance.now()
        val groups = TicketGrouping.group(tickets, TicketListMode.CURRENT, c, activatedTicketIds).groups
        // Grouping builds trains without in-session delay data, so cached delays are copied back
        // and differing trains are overwritten.
        if (delayedConnections.isNotEmpty()) {
            var changed = false
            for (a in groups) {
                val there = a.isThere
                val trains2 = a.trains
                val set = a.ticket
                val ft = if (there) set.getThere() else set.getBack()
                if (!trains2.isEmpty() && ft != null && ft.getConn() != null && ft.getConn().getAuxDesc() != null) {
                    for (t in trains2) {
                        val dt = delayedConnections[connectionKey(ft.getConn().getAuxDesc(), t)]
                        if (dt != null) {
                            if (dt.getDelay() != t.getDelay() || !TextUtils.equals(dt.getDelayText(), t.getDelayText())) {
                                t.setDelay(dt.getDelay())
                                t.setDelayQuery(dt.getDelayQuery())
                                t.setDelayText(dt.getDelayText())
                                t.setTimestamp(dt.getTimestamp())
                                changed = true
                            }
                        }
                    }
                }
            }
            // The history is saved only when at least one train actually changed, not on every
            // rebuild.
            if (changed) {
                appState!!.getTicketHistory().save()
            }
        }
        // Scroll target priority: a group with a currently valid ticket, else the group picked
        // through the end-key comparison against now, else the first activatable, not yet
        // activated, unexpired ticket. Without a context all three stay -1.
        var firstActive = -1
        val ctx = context
        if (ctx != null) {
            var lastActive = -1
            var fallback = -1
            var bestKeyExpired: ub.c? = null
            var bestKeyActive: ub.c? = null
            for (i in groups.indices) {
                val group = groups[i]
                for (ti in group.tickets) {
                    val ctl = TicketValidityUtils.getStatus(ti, group.trains)
                    var k: ub.c? = ctl.endTime
                    var initialKey: ub.c? = ctl.startTime
                    val activated = ctl.isActivated
                    // Hidden statuses never compete for the scroll target.
                    if (ctl.isHidden) {
                        continue
                    }
                    // Time-limited tickets use their start key only once activated, and no key
                    // otherwise. For the rest, provider "CD" uses the end key as start, and the
                    // start key replaces the end key when it passes f against now.
                    if (ctl.isTimeLimited) {
                        k = if (activated) initialKey else null
                    } else {
                        if ("CD" == ctl.ticket.getProvider()) {
                            initialKey = k
                        }
                        if (initialKey != null && initialKey.f(c)) {
                            k = initialKey
                        }
                    }
                    if (TicketValidityUtils.getValidity(ctx, ctl, c, false).isValid) {
                        // Once a valid group is chosen, a later valid ticket replaces it only if
                        // its key is non-null and passes f against the current best key.
                        if (firstActive != -1 && (k == null || bestKeyActive != null && !k.f(bestKeyActive))) {
                            continue
                        }
                        firstActive = i
                        bestKeyActive = k
                        continue
                    }
                    if (k != null && k.f(c)) {
                        if (bestKeyExpired != null && !k.i(bestKeyExpired)) {
                            continue
                        }
                        lastActive = i
                        bestKeyExpired = k
                        continue
                    }
                    // Only the first qualifying group is kept as the fallback.
                    if (fallback == -1 && ctl.canActivate && !activated && !TicketValidityUtils.isExpired(ctl, c)) {
                        fallback = i
                    }
                }
            }
            if (firstActive == -1) {
                firstActive = if (lastActive != -1) lastActive else fallback
            }
        }
        firstActiveIndex = firstActive
        // The payment index is recomputed on every build, so it always refers to the group list
        // just returned.
        paymentTicketIndex = -1
        for (i in groups.indices) {
            val g = groups[i]
            if (paymentTicketId != null && paymentTicketIndex == -1) {
                for (o in g.tickets) {
                    if (paymentTicketId == o.getId()) {
                        paymentTicketIndex = i
                        break
                    }
                }
            }
        }
        return groups
    }

    /**
     * With the empty message showing, a visible FAB whose d0 is false gets k(3) right away.
     * Otherwise, unless the user hid it or the fragment is hidden, TicketHistoryRunnable code 0 is
     * posted for 3000 ms later; earlier posts are cleared first.
     */
    fun updateFabState() {
        fabHandler.removeCallbacksAndMessages(null)
        if (noHistoryText != null && noHistoryText!!.visibility == View.VISIBLE) {
            if (regionalTicketsFab != null && regionalTicketsFab!!.visibility == View.VISIBLE && !regionalTicketsFab!!.d0) {
                regionalTicketsFab!!.k(3)
            }
        } else if (!fabHiddenByUser && !isHidden) {
            fabHandler.postDelayed(TicketHistoryRunnable(this, 0), 3000)
        }
    }

    fun updateUserHeader() {
        if (userNameText == null) return
        val appState = this.appState
        // The name and email come from the logged-in user; without one, the login prompt is shown
        // and the email line is hidden.
        if (appState != null && appState.getSettings() != null && appState.getSettings().user != null) {
            userNameText!!.text = appState.getSettings().user.firstName + " " + appState.getSettings().user.lastName
            userMailText!!.text = appState.getSettings().user.formatEmail(context)
            userMailText!!.visibility = View.VISIBLE
        } else {
            userNameText!!.setText(R.string.login_normal)
            userMailText!!.visibility = View.GONE
        }
    }

    /**
     * Builds the empty-state text: the title, a blank line, then a hint whose wording depends on
     * whether special offer regions exist. Each label inside the hint becomes a colored link span,
     * so only labels actually present in the translated text are linked.
     */
    fun showEmptyMessage(msgResId: Int) {
        emptyMessageRes = msgResId
        val journeysLabel = getString(R.string.title_journeys)
        val ticketsLabel = getString(R.string.regional_tickets_title)
        val app = appState
        val hasRegions = app != null && !app.getSpecialOffers().getRegions().isEmpty()
        val followUp = if (hasRegions)
            getString(R.string.regional_tickets_empty_buy_hint, journeysLabel, ticketsLabel)
        else
            getString(R.string.regional_tickets_empty_buy_hint_no_regions, journeysLabel)
        val typedValue = TypedValue()
        requireContext().theme.resolveAttribute(R.attr.primary_color, typedValue, true)
        val primaryColor = ContextCompat.getColor(requireContext(), typedValue.resourceId)
        val titleText = getString(msgResId)
        val spannable = SpannableStringBuilder(titleText)
        spannable.append("\n\n").append(followUp)
        // Offset of the hint within the combined text. For example, a 20-character title plus
        // "\n\n" puts the hint at 22, so a label at hint index 5 spans 27 to 27 plus the label
        // length.
        val followUpStart = titleText.length + 2
        // Clickable journeys link
        val journeysIdx = followUp.indexOf(journeysLabel)
        // indexOf links only the first occurrence of a label; a translation without the label gets
        // no span.
        if (journeysIdx >= 0) {
            spannable.setSpan(EmptyHintLinkSpan(this, primaryColor, 0), followUpStart + journeysIdx, followUpStart + journeysIdx + journeysLabel.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Clickable regional-tickets link
        val ticketsIdx = followUp.indexOf(ticketsLabel)
        if (ticketsIdx >= 0) {
            spannable.setSpan(EmptyHintLinkSpan(this, primaryColor, 1), followUpStart + ticketsIdx, followUpStart + ticketsIdx + ticketsLabel.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        noHistoryText!!.text = spannable
        // LinkMovementMethod lets the spans in this TextView receive taps.
        noHistoryText!!.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * The FAB is touched only when the empty view actually switches between visible and not
     * visible. On hiding, a FAB with d0 set gets k(2) before updateFabState re-evaluates.
     */
    fun setEmptyViewVisibility(visibility: Int) {
        val wasVisible = noHistoryText!!.visibility == View.VISIBLE
        noHistoryText!!.visibility = visibility
        val nowVisible = visibility == View.VISIBLE
        if (wasVisible != nowVisible) {
            if (!nowVisible && regionalTicketsFab != null && regionalTicketsFab!!.d0) {
                regionalTicketsFab!!.k(2)
            }
            updateFabState()
        }
    }

    /**
     * Replaces the adapter contents with groups and handles scrolling. With preserveScroll the
     * previous top row is found again. Without it the list scrolls to firstActiveIndex, or to the
     * payment ticket, before the next draw. queryDelays starts delay queries for the new groups.
     */
    fun showTicketGroups(groups: List<TicketGroup>, scrollToActive: Boolean, initial: Boolean, queryDelays: Boolean, preserveScroll: Boolean) {
        ticketsSnapshot = TicketGrouping.snapshot(groups)
        val firstPos = listView!!.firstVisiblePosition
        val top = listView!!.firstVisiblePositionOffset - listView!!.paddingTop
        // The anchor is read from the adapter before clear(), while it still holds the old rows.
        val anchor = if (firstPos >= 0 && firstPos < ticketAdapter!!.items.size) ticketAdapter!!.items[firstPos] as TicketGroup else null
        ticketGroups = groups
        ticketAdapter!!.clear()
        // The first addGroups argument is 1 without preserveScroll and 0 with it; the scroll
        // target indexes below come from buildTicketGroups.
        ticketAdapter!!.addGroups(if (!preserveScroll) 1 else 0, ticketGroups)
        if (preserveScroll) restoreScrollPosition(anchor, firstPos, top)
        // Hint 256 is offered only when the last group's reference time is valid, hint 16384 is
        // disabled and hint 256 is still enabled.
        if (!groups.isEmpty() && (CollectionUtils.getFromEnd(1, groups) as TicketGroup).ticket.getRefTime().isValid() && !appState!!.getSettings().isHintEnabled(16384) && appState!!.getSettings().isHintEnabled(256)) {
            showHint(256, resources.getString(R.string.code_for_check_hint), false, false)
        }
        if (!preserveScroll) {
            val firstActive = firstActiveIndex
            // A pending payment ticket blocks scrolling to the active ticket, so the payment row
            // takes precedence.
            if (firstActive != -1 && scrollToActive && paymentTicketId == null) {
                ticketsLoaded = true
                showHeader()
                val list = listView!!
                list.viewTreeObserver.addOnPreDrawListener(ScrollToPositionListener(this, list, firstActive))
            }
        }
        if (paymentTicketId != null) {
            val paymentIndex = paymentTicketIndex
            // The payment target is consumed once found; if the group is missing, paymentTicketId
            // stays set for the next rebuild.
            if (paymentIndex != -1 && scrollToActive) {
                ticketsLoaded = true
                paymentTicketId = null
                showHeader()
                val list = listView!!
                list.viewTreeObserver.addOnPreDrawListener(ScrollToPositionListener(this, list, paymentIndex))
            }
        }
        if (queryDelays) {
            queryTrainDelays()
        }
    }

    fun showActivationError(message: String?) {
        val dialog = ActivationErrorDialog.newInstance(message)
        dialog.listener = TicketHistoryListener(this)
        dialog.show(activity!!.supportFragmentManager, ActivationErrorDialog.TAG)
    }

    /**
     * Starts one TASK_MAP_CONNECTION_AUX_DESC request per group with trains whose leg has trains
     * and a connection and passes both time checks. The spinner is turned on per request, and the
     * first train name and direction go along in the args so the result can find its group again.
     */
    fun queryTrainDelays() {
        val groups = ticketGroups
        for (a in groups) {
            val item = a.trains
            val set = a.ticket
            val there = a.isThere
            if (item.isEmpty()) continue
            val ft = (if (there) set.getThere() else set.getBack())
            if (ft == null) continue
            if (ft.getTrains() == null || ft.getTrains().isEmpty()) continue
            if (ft.getConn() == null) continue
            if (!tb.c().f(item[0].getDateTime1().toDateTime())) continue
            // Only trains that TicketValidityUtils accepts at the current moment are queried for
            // delays.
            if (!TicketValidityUtils.isDelayQueryable(item[0], Clock.instance.now())) continue
            var combinationId = ft.getConn().getCombId()
            val auxDesc = ft.getConn().getAuxDesc()
            val firstTrainFullName = item[0].getTrainData().getName()
            val forBackConnection = !there
            var ribbonsProfile: CppTtInfo? = null
            val df = cppDataFile
            // The timetable profile is looked up only for a known combination id; a missing id
            // falls back to the default after the lookup, so the flag below is false in that case.
            if (df != null && combinationId != null) {
                ribbonsProfile = df.getTtInfo(combinationId)
            }
            if (combinationId == null) combinationId = appState!!.getSettings().getDefaultCombId()
            val param = CrwsMapConnectionAuxDescParam(
                combinationId,
                auxDesc,
                false,
                ribbonsProfile != null && (ribbonsProfile.getFlags() and 0x100) != 0,
                -1,
            )
            swipeRefresh!!.setRefreshing(true)
            val args = Bundle()
            args.putString("firstTrainFullName", firstTrainFullName)
            args.putBoolean("forBackConnection", forBackConnection)
            taskFragment!!.executeTask("TASK_MAP_CONNECTION_AUX_DESC", param, args, true, taskTag)
        }
    }

    override fun onTicketDialogCancel() {
        // The ticket-dialog and confirm callbacks just below are forwarded to ticketTaskHelper,
        // which owns the pending ticket action.
        ticketTaskHelper!!.handleAction(4)
    }

    override fun onDialogConfirmed() {
        ticketTaskHelper!!.resumePending(null)
    }

    override fun onDialogClosed() {
        ticketTaskHelper!!.resumePending(null)
    }

    override fun onRefreshingChanged(rid: Boolean) {
        if (swipeRefresh != null) {
            swipeRefresh!!.setRefreshing(rid)
        }
    }

    override fun onDialogResult(valid: Boolean) {
        ticketTaskHelper!!.handleDialogResult(valid)
    }

    override fun onConfirmResult(a: Boolean) {
        ticketTaskHelper!!.handleConfirmResult(a)
    }

    override fun onRefreshTickets() {
        // Pull-to-refresh makes the coming history result keep the scroll position.
        pullRefreshRequested = true
        refreshTickets(true, false)
    }

    override fun onReselected() {
        // inTaskCompletion is true only during the super call, and finally resets it even if that
        // call throws.
        inTaskCompletion = true
        try {
            super.onReselected()
        } finally {
            inTaskCompletion = false
        }
    }

    /**
     * Dispatches finished tasks by name. The special offers result is handled first and returns;
     * then ticketTaskHelper may claim the result. Every other result stops the spinner and goes to
     * its own branch, with the history reload last.
     */
    override fun onTaskCompleted(taskName: String, result: TaskResult, taskParam: Bundle?) {
        if (taskName == "TASK_GET_SPECIAL_OFFERS_CONFIG_TAB") {
            if (result.isValidResult()) {
                val res = result as EswsGetSpecialOffersConfigResult
                // Not-modified only marks the stored config; otherwise the version timestamp and
                // regions are replaced.
                if (res.isNotModified()) {
                    appState!!.getSpecialOffers().markNotModified()
                } else {
                    appState!!.getSpecialOffers().update(res.getVersionTimestamp(), res.getRegions())
                }
            }
            return
        }
        // Results the helper handles never reach the spinner reset or the branches below.
        if (ticketTaskHelper != null && ticketTaskHelper!!.handleTaskResult(taskName, result)) return
        swipeRefresh!!.setRefreshing(false)
        if (taskName != "TASK_GET_TICKET_HISTORY") {
            if (taskName != "TASK_MAP_CONNECTION_AUX_DESC") {
                if (taskName == "TASK_ACTIVATE_TICKET") {
                    if (result.isValidResult()) {
                        val result2 = result as EswsActivateTicketResult
                        if (result2.getTicket().isActivated()) {
                            applyActivatedTicket(result2.getTicket())
                        } else {
                            showActivationError(null)
                        }
                    } else if (result.getError() == null) {
                        showActivationError(null)
                    } else if (result.getError().getId() == 3017) {
                        showActivationError(result.getError().getMsg(appState).toString())
                    } else {
                        showActivationError(null)
                    }
                } else if (taskName == "TASK_GET_TICKET_TRAIN_SCHEMA") {
                    // A failed request, or a result arriving while the screen is not shown, only
                    // reports an error and does not open the seat view.
                    if (!result.isValidResult() || !isShownToUser()) {
                        AppLog.error(TAG, "onTaskComplete: TASK_GET_TICKET_TRAIN_SCHEMA failed with: " + result.getError())
                        if (result.getError() == null) {
                            showStatus(1, getString(R.string.show_places_bg_empty_error_placeholder))
                        } else {
                            showMessage(result.getError().getMsg(appState), 1)
                        }
                        return
                    }
                    // The request sent with the task comes back in taskParam and narrows the
                    // returned schema to it.
                    val params = taskParam?.getParcelable<TicketTrainSchemaRequest>(KEY_TRAIN_SCHEMA_REQUEST)
                    val infoRaw = (result as EswsGetTicketTrainSchemaResult).getInfo()
                    if (infoRaw == null) {
                        showStatus(1, getString(R.string.show_places_bg_empty_error_placeholder))
                        AppLog.error(TAG, "onTaskComplete: TASK_GET_TICKET_TRAIN_SCHEMA: empty data")
                    } else {
                        val info: EswsTicketTrainSchemaInfo = TrainSchemaUtils.filterForRequest(infoRaw, params)
                        if (!TrainSchemaUtils.isSupported(info)) {
                            showStatus(1, getString(R.string.show_places_bg_empty_error_placeholder))
                            AppLog.error(TAG, "onTaskComplete: TASK_GET_TICKET_TRAIN_SCHEMA: empty data or unsupported schema")
                        } else {
                            // The schema state goes into StateStore and only its id travels in the
                            // Intent. skipRefreshOnResume makes the return here count as
                            // fromNotification.
                            skipRefreshOnResume = true
                            val ctx = requireContext()
                            val stateId = StateStore.put(ShowPlacesState(info, params))
                            startActivity(Intent(ctx, ShowPlacesBgActivity::class.java).putExtra("state_id", stateId))
                        }
                    }
                }
                return
            } else if (result.isValidResult()) {
                // The delay result is matched by the request's auxDesc plus the first train name
                // from the args, so two groups sharing a connection in different directions stay
                // apart.
                val result3 = result as CrwsMapConnectionAuxDescResult
                val auxDesc = (result.getParam() as CrwsMapConnectionAuxDescParam).getDesc()
                var changed = false
                for (a in ticketGroups) {
                    if (!a.trains.isEmpty()) {
                        val there = a.isThere
                        val box = a.ticket
                        val item = a.trains
                        val ft = (if (there) box.getThere() else box.getBack())
                        // The first group that matches gets the update; the break below stops the
                        // search there.
                        if (ft != null && ft.getConn() != null && ft.getConn().getAuxDesc() != null && ft.getConn().getAuxDesc() == auxDesc && item[0].getTrainData().getName() == taskParam!!.getString("firstTrainFullName")) {
                            for (f in item) {
                                for (newF in result3.getInfo().getConnections()[0].getTrains()) {
                                    // Trains are paired by their first date-time, and only the
                                    // first returned train with an equal value is used.
                                    if (f.getDateTime1() == newF.getDateTime1()) {
                                        // A train is updated when the new data has a delay or
                                        // delay text, or when the old train had neither. An empty
                                        // answer therefore never wipes an existing delay.
                                        if (newF.getDelay() >= 0 || !TextUtils.isEmpty(newF.getDelayText()) || (f.getDelay() < 0 && TextUtils.isEmpty(f.getDelayText()))) {
                                            val sameData = newF.getDelay() == f.getDelay() && TextUtils.equals(newF.getDelayText(), f.getDelayText())
                                            // changed becomes true only when delay or text differ,
                                            // so unchanged answers do not trigger a save.
                                            changed = changed or !sameData
                                            f.setDelay(newF.getDelay())
                                            f.setDelayQuery(newF.getDelayQuery())
                                            f.setDelayText(newF.getDelayText())
                                            f.setTimestamp(newF.getTimestamp())
                                            // The cache entry makes the delay survive the next
                                            // rebuild from tickets.
                                            delayedConnections[connectionKey(auxDesc, f)] = newF
                                        }
                                        break
                                    }
                                }
                            }
                            break
                        }
                    }
                }
                if (changed) {
                    appState!!.getTicketHistory().save()
                }
                // Redraw only once the last delay query has finished
                if (!taskFragment!!.isTaskRunning("TASK_MAP_CONNECTION_AUX_DESC", taskTag)) {
                    ticketAdapter!!.notifyDataSetChanged()
                }
                return
            } else {
                return
            }
        }
        // Silent refreshes (KEY_SILENT_REFRESH) skip the "updated now" status and the history
        // hint.
        val fromNotification: Boolean = taskParam != null && taskParam.getBoolean(KEY_SILENT_REFRESH, false)
        val preScrolled = userRequestedRefresh
        userRequestedRefresh = false
        // prepareForPending is true only for a resume refresh that was not a user-requested one
        // over an existing list.
        val prepareForPending = !(!refreshOnResume || preScrolled && !ticketGroups.isEmpty())
        refreshOnResume = false
        // doPendingAction becomes preserveScroll below. It is true for pull-to-refresh; otherwise
        // it is false for a resume refresh or a pending payment scroll. For example, a tap on the
        // refresh action without a payment keeps the position.
        val doPendingAction = pullRefreshRequested || !(prepareForPending || paymentTicketId != null)
        pullRefreshRequested = false
        if (!preScrolled && !doPendingAction) {
            showHeader()
        }
        // Posted so TicketHistoryRefresher code 0 runs after the current header changes.
        rootHeader!!.post(TicketHistoryRefresher(this, 0))
        // Recorded on success and on failure, so onFragmentShown compares against the user of the
        // latest attempt.
        lastRefreshUserId = if (appState!!.getSettings().user != null) appState!!.getSettings().user.id else "anonymous"
        if (result.isValidResult()) {
            val app = appState!!
            // The time is kept in three places: the field for this screen, appState for new
            // fragment instances and settings for the error-path age text.
            lastRefreshTime = Date().time
            app.ticketsRefreshTime = lastRefreshTime
            val ts = app.getSettings()
            ts.lastTicketsRefresh = System.currentTimeMillis()
            ts.save()
            val result4 = result as EswsGetTicketsResult
            // Up to three re-fetches run 2000 ms apart while the paid ticket is absent from the
            // response. Each posts TicketHistoryRunnable code 1 and returns before the list is
            // touched, keeping the spinner on.
            if (afterPaymentRefresh && paymentTicketId != null && paymentTicketId!!.isNotEmpty()) {
                val ticketIdToSearch: String? = paymentTicketId
                var found = false
                for (ticket in result4.getInfo().getTickets()) {
                    if (ticket != null && ticketIdToSearch == ticket.getId()) {
                        found = true
                        break
                    }
                }
                if (!found) {
                    if (paymentRetryCount < 3) {
                        paymentRetryCount++
                        AppLog.info(
                            TAG,
                            "Scheduling tickets refresh retry after payment, ticketId=" +
                                paymentTicketId +
                                ", attempt=" +
                                paymentRetryCount
                        )
                        swipeRefresh!!.setRefreshing(true)
                        mainHandler.postDelayed(TicketHistoryRunnable(this, 1), 2000)
                        return
                    }
                }
            }
            val receivedTickets = result4.getInfo().getTickets()
            // After the third re-fetch the list is shown anyway, and a still-missing ticket is
            // only logged.
            if (afterPaymentRefresh && paymentTicketId != null && paymentTicketId!!.isNotEmpty() && paymentRetryCount >= 3) {
                val ticketIdToSearch: String? = paymentTicketId
                var found = false
                for (ticket in receivedTickets) {
                    if (ticket != null && ticketIdToSearch == ticket.getId()) {
                        found = true
                        break
                    }
                }
                if (!found) {
                    AppLog.error(
                        TAG,
                        "Ticket missing after payment refresh retries, ticketId=" + paymentTicketId +
                            ", attempts=" + paymentRetryCount + ", ticketsCount=" + receivedTickets.size
                    )
                }
            }
            afterPaymentRefresh = false
            paymentRetryCount = 0

            if (!fromNotification) {
                showStatus(
                    1,
                    resources.getString(R.string.tickets_history_actualize_info) +
                        " " +
                        resources.getString(R.string.tickets_history_actualize_now)
                )
            }
            // The server list replaces tickets, and activated ids are cleared because the fresh
            // data carries the activation itself.
            tickets = t5.i_2.k(result4.getInfo().getTickets())
            activatedTicketIds.clear()
            // The history store is cleared and rebuilt ticket by ticket under its lock, so stored
            // history mirrors the last successful response.
            app.getTicketHistory().clear()
            for (o in tickets) {
                val store = app.getTicketHistory()
                val history = TicketHistory(o)
                synchronized(store) {
                    val list = ArrayList<TicketHistory>()
                    for (stored in store.tickets) {
                        list.add(stored)
                    }
                    list.add(history)
                    store.tickets = t5.i_2.k(list)
                    store.save()
                }
            }
            // Groups are rebuilt from the new list; an empty result resets the snapshot so a later
            // failed refresh can fall back to the cache.
            val activeGroups = buildTicketGroups()
            if (activeGroups.isEmpty()) {
                ticketGroups = activeGroups
                ticketsSnapshot = t5.h1_2.e
                ticketAdapter!!.clear()
                ticketAdapter!!.notifyDataSetChanged()
                setEmptyViewVisibility(View.VISIBLE)
                showEmptyMessage(R.string.tickets_history_no_actual)
                showHeader()
            } else {
                setEmptyViewVisibility(View.GONE)
                showTicketGroups(activeGroups, true, false, true, doPendingAction)
            }
            // Hint 16384 is closed when the server reports no tickets and no history ticket;
            // otherwise it is shown unless silent or disabled.
            if (tickets.isEmpty() && !result4.hasHistoryTicket()) {
                val hint = shownHint
                if (hint != null && hint.isShown && hint.id == 16384) {
                    dismissHint()
                }
            } else if (!fromNotification && app.getSettings().isHintEnabled(16384)) {
                showHint(16384, resources.getString(R.string.tickets_history_hint), true, true)
            }
        } else {
            // On failure, cached history is used only when the store has tickets and nothing is
            // shown yet; an existing list is left as it is.
            var useCache = false
            val store = appState!!.getTicketHistory()
            synchronized(store) {
                useCache = !store.tickets.isEmpty() && ticketsSnapshot.isEmpty()
            }
            if (useCache) {
                tickets = loadStoredTickets()
                val cachedActive = buildTicketGroups()
                if (cachedActive.isEmpty()) {
                    setEmptyViewVisibility(View.VISIBLE)
                    showEmptyMessage(R.string.tickets_history_no_actual)
                    showHeader()
                } else {
                    setEmptyViewVisibility(View.GONE)
                    showTicketGroups(cachedActive, true, false, true, doPendingAction)
                }
            } else {
                if (ticketsSnapshot.isEmpty()) {
                    setEmptyViewVisibility(View.VISIBLE)
                    showEmptyMessage(R.string.tickets_history_no_actual)
                    showHeader()
                }
            }
        }
        // Only error id -3 on a non-silent refresh gets extra feedback below; every other case
        // ends here.
        if (fromNotification || result.getError() == null || result.getError().getId() != -3) {
            return
        }
        // A user-requested refresh shows the error message itself; other refreshes show when the
        // data was last updated.
        if (preScrolled) {
            showMessage(result.getError().getMsg(appState), 0)
            return
        }
        if (appState!!.getSettings().lastTicketsRefresh != 0L) {
            val sb = StringBuilder()
            sb.append(resources.getString(R.string.tickets_history_actualize_info))
            sb.append(" ")
            val app = appState!!
            val ctxApp = app.context
            val cachedTime = tb.c(app.getSettings().lastTicketsRefresh).G(1)
            val nowDT = tb.c().R().Q()
            val cachedDT = cachedTime.R().Q()
            val diff = if (cachedDT === nowDT) 0L else com.bumptech.glide.e.p(nowDT.b(), cachedDT.b())
            val diffInMinutes = diff / 60000
            // Relative text is used for 0 to 179 minutes. For example, 0 gives "now", 45 gives "45
            // min", 120 gives "2 h" and 75 gives "1 h 15 min". Anything else, including a negative
            // difference, shows a formatted date and time.
            val tt: String = if (diffInMinutes >= 0 && diffInMinutes < 180) {
                if (diffInMinutes == 0L) {
                    ctxApp.getString(R.string.tickets_history_actualize_now)
                } else if (diffInMinutes < 60) {
                    ctxApp.getString(R.string.before_time) + " " + diffInMinutes + " " + ctxApp.getString(R.string.minute_abbrev)
                } else if (diffInMinutes % 60 == 0L) {
                    ctxApp.getString(R.string.before_time) + " " + diffInMinutes / 60 + " " + ctxApp.getString(R.string.hour_abbrev)
                } else {
                    ctxApp.getString(R.string.before_time) + " " + diffInMinutes / 60 + " " + ctxApp.getString(R.string.hour_abbrev) + " " + diffInMinutes % 60 + " " + ctxApp.getString(R.string.minute_abbrev)
                }
            } else {
                DateFormats.formatDate(ctxApp, cachedDT, false, true, true) + " " + DateFormats.formatTimeWithContext(ctxApp, cachedDT, false, false)
            }
            sb.append(tt)
            showStatus(1, sb.toString())
            return
        }
    }

    /**
     * A running header animation is stopped, and its listeners removed first so their end
     * callbacks do not fire. Header and shadow are then put back in place, fully visible.
     */
    fun showHeader() {
        if (headerAnimator != null) {
            headerAnimator!!.removeAllListeners()
            headerAnimator!!.cancel()
            headerAnimator = null
        }
        rootHeader!!.visibility = View.VISIBLE
        shadowTts!!.visibility = View.VISIBLE
        fakeBar!!.visibility = View.VISIBLE
        rootHeader!!.translationY = 0.0f
        shadowTts!!.translationY = 0.0f
    }

    /**
     * Sends TASK_GET_TICKET_HISTORY for the logged-in user id, or "anonymous", after cancelling
     * any running one, so only the newest request reports back. When the fragment is not added,
     * nothing is sent; with fromBottom, a runnable carrying fromNotification is posted 200 ms
     * later.
     */
    fun refreshTickets(fromBottom: Boolean, fromNotification: Boolean) {
        if (isAdded) {
            updateUserHeader()
            if (swipeRefresh != null) {
                val app = appState!!
                swipeRefresh!!.isEnabled = true
                swipeRefresh!!.setRefreshing(true)
                // Clearing mainHandler also drops a pending payment re-fetch; the new request
                // takes its place.
                mainHandler.removeCallbacksAndMessages(null)
                taskFragment!!.cancelTask("TASK_GET_TICKET_HISTORY", taskTag)
                val s = if (app.getSettings().user != null) app.getSettings().user.id else "anonymous"
                // Whether hint 16384 is still enabled is sent as a request parameter.
                val flags = app.getSettings().isHintEnabled(16384)
                val param = EswsGetTicketsParam(s, app.getDeviceId(), flags, true)
                val args = Bundle()
                args.putBoolean(KEY_SILENT_REFRESH, fromNotification)
                taskFragment!!.executeTask("TASK_GET_TICKET_HISTORY", param, args, true, taskTag)
            }
            return
        }
        if (fromBottom) {
            Handler().postDelayed(com.google.android.gms.ads.internal.b(this, fromNotification, 5), 200)
        }
    }

    fun onTicketActivated(ticket: EswsBasketTicketsInfo, delay: Boolean) {
        // When not yet added, one delayed attempt is made after 200 ms with delay false, so a
        // second miss drops the activation.
        if (isAdded) {
            applyActivatedTicket(ticket)
        } else if (delay) {
            Handler().postDelayed({ onTicketActivated(ticket, false) }, 200)
        }
    }

    /**
     * Replaces the matching entry in [tickets] with the activated [ticket] (keeping the
     * list entry's refTime and direction) and refreshes the list.
     */
    fun applyActivatedTicket(ticket: EswsBasketTicketsInfo) {
        // Recording the id lets TicketGrouping.group treat this ticket as activated until the next
        // successful reload clears the set.
        if (ticket.getId() != null) {
            activatedTicketIds.add(ticket.getId()!!)
        }

        val updatedTickets = ArrayList<EswsBasketTicketsInfo>()
        for (o in tickets) {
            // Tickets with a null id, or a different id, are kept unchanged; every entry with the
            // same id is replaced and also swapped in the history store.
            if (o.getId() == null || o.getId() != ticket.getId()) {
                updatedTickets.add(o)
            } else {
                val merged = if (o.isBack())
                    ticket.cloneWithIsBackAndRefTime(true, o.getRefTime())
                else
                    ticket.cloneWithRefTime(o.getRefTime())
                updatedTickets.add(merged)
                appState!!.getTicketHistory().replace(TicketHistory(o), TicketHistory(merged))
            }
        }
        tickets = t5.i_2.k(updatedTickets)

        // updateTicketGroups keeps the scroll position and only refills the adapter if the
        // grouping actually changed.
        updateTicketGroups()
    }

    /**
     * Adds bottom padding so the last card can scroll clear of a visible, laid-out FAB. The
     * padding is zero when the FAB is hidden or has no height, and it is never negative.
     */
    fun updateListBottomPadding() {
        if (!isShownToUser() || listView == null || regionalTicketsFab == null) return
        var bottomPadding = 0
        if (regionalTicketsFab!!.visibility == View.VISIBLE && regionalTicketsFab!!.height > 0) {
            val fabBottomMargin = (regionalTicketsFab!!.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
            val dp16 = resources.getDimensionPixelOffset(R.dimen.margin_vert_normal)
            val fabContentClearancePx = dp16 + resources.getDimensionPixelSize(R.dimen.ticket_card_margin_vertical)
            // For example, height 56 and bottom margin 16 give 88; minus a clearance of 16 + 8 =
            // 24, the padding is 64 px.
            bottomPadding = Math.max(0, regionalTicketsFab!!.height + fabBottomMargin * 2 - fabContentClearancePx)
        }
        listView!!.setPaddingIfDifferent(listView!!.paddingLeft, listView!!.paddingTop, listView!!.paddingRight, bottomPadding, false)
    }

    /**
     * Parcel form of the scroll position and lastRefreshUserId written in onSaveInstanceState; the
     * ticket list itself travels through appState.cachedTickets.
     */
    class SavedState : ApiParcelable {
        @JvmField val firstVisiblePosition: Int
        @JvmField val firstVisiblePositionOffset: Int
        @JvmField val lastRefreshUserId: String?

        constructor(firstVisiblePosition: Int, firstVisiblePositionOffset: Int, lastRefreshUserId: String?) {
            this.firstVisiblePosition = firstVisiblePosition
            this.firstVisiblePositionOffset = firstVisiblePositionOffset
            this.lastRefreshUserId = lastRefreshUserId
        }

        /**
         * The three values are written in this order and the ApiDataInput constructor reads them
         * back in the same order; the version argument is not used.
         */
        override fun save(output: ApiDataOutput, version: Int) {
            output.write(firstVisiblePosition)
            output.write(firstVisiblePositionOffset)
            output.write(lastRefreshUserId)
        }

        constructor(input: ApiDataInput) {
            this.firstVisiblePosition = input.readInt()
            this.firstVisiblePositionOffset = input.readInt()
            this.lastRefreshUserId = input.readString()
        }

        companion object {
            @JvmField
            val CREATOR: ApiCreator<SavedState> = SavedStateCreator()
        }
    }

    companion object {
        @JvmField
        val TAG: String = TicketHistoryFragment::class.java.simpleName
        @JvmField
        val KEY_TRAIN_SCHEMA_REQUEST: String = TicketHistoryFragment::class.java.name + "_get_schema"
        @JvmField
        val KEY_SILENT_REFRESH: String = TicketHistoryFragment::class.java.name + "_silent_refresh"

        /**
         * Joins auxDesc and the train's first date-time value with a pipe. A null auxDesc becomes
         * the text "null" through string concatenation, and equal auxDesc plus equal time map to
         * the same cache entry.
         */
        @JvmStatic
        fun connectionKey(auxDesc: String?, info: CrwsConnectionTrainInfo): String {
            return auxDesc + "|" + info.getDateTime1().value
        }
    }
}
