/*
 * Shows the detail of one connection: each leg as a swipeable pager, walking and transfer rows,
 * traffic restrictions and notices, important notes, carriers, fares and emission estimates, plus
 * a ticket-buy button and a menu for favourites, watching, map, sharing and refresh. State arrives
 * as a StateStore id, lives in FjDetailViewModel as an FjDetailState, and saveState writes it back
 * when the fragment is hidden or saved. onViewCreated picks the source of the connection (saved
 * state, a search result with a request handle, a stored saved or watched journey keyed by
 * auxDesc, or a given connection) and starts the first load. Loads run as named tasks in the
 * shared TaskFragment under taskTag, and onTaskCompleted stores each result, persists it, calls
 * renderConnection and then shows the offer or calls requestPrice. Price and purchase state move
 * through priceOffer, priceRequestParam and the buy-button methods, and PriceRequestHelper sees
 * every task result first.
 */
package cz.welnorex.jizdnirady.fragment

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.SpannableString
import android.text.SpannedString
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import base.BaseFragment
import beeper.BeeperFormatter
import collect.ImmutableList
import collect.RegularImmutableList
import core.ApiCreator
import core.ApiDataInput
import core.ApiDataOutput
import core.AppHolder
import cz.welnorex.jizdnirady.R
import cz.welnorex.jizdnirady.activity.AddWatchedJourneyActivity
import cz.welnorex.jizdnirady.activity.JourneyMapActivity
import cz.welnorex.jizdnirady.activity.MainActivity
import cz.welnorex.jizdnirady.activity.PassengersActivity
import cz.welnorex.jizdnirady.activity.ShareDialogActivity
import cz.welnorex.jizdnirady.activity.TicketPaymentActivity
import cz.welnorex.jizdnirady.activity.base.BaseActivity2
import cz.welnorex.jizdnirady.common.AppState
import cz.welnorex.jizdnirady.common.CustomApplication
import cz.welnorex.jizdnirady.common.PurchaseResult
import cz.welnorex.jizdnirady.cpp.CppDataFileClasses.CppDataFile
import cz.welnorex.jizdnirady.cpp.CppDataFileClasses.CppTtInfo
import cz.welnorex.jizdnirady.crws.BeeperEvent
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsClientInfo
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsConnectionInfo
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsConnectionTrainInfo
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsGetConnectionAuxDescParam
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsGetConnectionAuxDescResult
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsGetConnectionParam
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsGetConnectionTrainAlternativesResult
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsGetConnectionTrainParam
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsGetConnectionWithPriceRequestParam
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsGetConnectionWithPriceRequestResult
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsLinkHintInfo
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsMapConnectionAuxDescParam
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsMapConnectionAuxDescResult
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsPriceInfo
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsSectionPriceInfo
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsSubsectionPriceInfo
import cz.welnorex.jizdnirady.crws.CrwsDepartures.CrwsMapTrainDataAuxDescParam
import cz.welnorex.jizdnirady.crws.CrwsPlaces.CrwsObjectName
import cz.welnorex.jizdnirady.crws.CrwsPlaces.CrwsTimetableObjectInfo
import cz.welnorex.jizdnirady.crws.CrwsRestrictions.CrwsRestriction
import cz.welnorex.jizdnirady.crws.CrwsTrains.CrwsRemarkInfo
import cz.welnorex.jizdnirady.crws.CrwsTrains.CrwsTrainRouteInfo
import cz.welnorex.jizdnirady.crws.CrwsTrains.ICrwsGetTripDetailParam
import cz.welnorex.jizdnirady.crws.CrwsUtils
import cz.welnorex.jizdnirady.db.CommonDb.Passenger
import cz.welnorex.jizdnirady.db.CommonDb.PassengerReduction
import cz.welnorex.jizdnirady.db.CommonDb.Ticket
import cz.welnorex.jizdnirady.db.FjParamsDb.FjParam
import cz.welnorex.jizdnirady.db.SavedJourney
import cz.welnorex.jizdnirady.db.WatchedJourneysDb.WatchedJourney
import cz.welnorex.jizdnirady.dialog.AccountDialogsFragment
import cz.welnorex.jizdnirady.dialog.BuyTicketListener
import cz.welnorex.jizdnirady.dialog.BuyTicketPartRouteDialog
import cz.welnorex.jizdnirady.dialog.ConnectionErrorDialog
import cz.welnorex.jizdnirady.dialog.DialogResultListener
import cz.welnorex.jizdnirady.dialog.DialogResultListener2
import cz.welnorex.jizdnirady.dialog.LegendDialog
import cz.welnorex.jizdnirady.dialog.PostNotificationRationaleDialog
import cz.welnorex.jizdnirady.esws.EswsBase.EswsParam
import cz.welnorex.jizdnirady.esws.EswsBasket.EswsBasketOffersInfo
import cz.welnorex.jizdnirady.esws.EswsBasket.EswsBasketOffersPartsInfo
import cz.welnorex.jizdnirady.esws.EswsPrefs.EswsDeletePrefsFavoriteParam
import cz.welnorex.jizdnirady.lib.base.ApiBase.ApiParcelable
import cz.welnorex.jizdnirady.lib.dialog.DialogsFragment
import cz.welnorex.jizdnirady.lib.task.TaskCompletionListener
import cz.welnorex.jizdnirady.lib.task.TaskFragment
import cz.welnorex.jizdnirady.lib.task.TaskResult
import cz.welnorex.jizdnirady.service.PrefsManagerService
import cz.welnorex.jizdnirady.style.StyleUtils
import cz.welnorex.jizdnirady.view.CustomViewPager
import cz.welnorex.jizdnirady.view.DetailNote
import cz.welnorex.jizdnirady.view.DotLineView
import cz.welnorex.jizdnirady.view.FjResultJourney
import cz.welnorex.jizdnirady.view.GYMEmissionsLine
import cz.welnorex.jizdnirady.view.SwipeRefreshLayout
import helper.ContextProvider
import helper.DateFormatter
import helper.EmissionsCalculator
import helper.PriceRequestHelper
import helper.ShareLinkBuilder
import helper.ShareSourceAlt
import helper.ShareSourceMain
import host.JourneyResultHost
import layout.LayoutUtils
import review.AppReviewHelper
import settings.Settings
import share.ShareSource
import state.FjDetailState
import state.JourneyMapState
import state.TripDetailState
import store.StateStore
import strings.StringUtils
import text.TextFormatter
import time.DateRange
import time.DateTime
import timebase.BaseInterval
import util.DateTimeUtils
import util.Logger
import util.TaskTagFactory
import util.VersionUtils
import viewmodel.FjDetailViewModel
import java.util.ArrayList
import java.util.Collections
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Serves as its own task, dialog-result, buy-ticket and context listener, so the task fragment,
 * dialogs and PriceRequestHelper call straight back into it. Every lateinit view field is bound in
 * onCreateView, so no method that touches them may run before the view exists.
 */
class FjDetailFragment : BaseFragment(), TaskCompletionListener, DialogResultListener2, BuyTicketListener, DialogResultListener, ContextProvider {

    companion object {

        const val REQUEST_NONE: Int = 0

        /**
         * Walks only the direct children of rootContent, where renderConnection places the leg
         * pagers, and refreshes each ViewPager's adapter. The adapter!! relies on renderConnection
         * setting the adapter before it adds a pager.
         */
        @JvmStatic
        fun notifyPagers(fragment: FjDetailFragment) {
            for (i in 0 until fragment.rootContent.childCount) {
                if (fragment.rootContent.getChildAt(i) is ViewPager) {
                    (fragment.rootContent.getChildAt(i) as ViewPager).adapter!!.notifyDataSetChanged()
                }
            }
        }

        /**
         * Puts a fresh FjDetailState into StateStore and passes only the returned id under
         * "state_id", so the bundle carries no large objects; onCreate hands these arguments to
         * the view-model factory. The state's values are passed by position, so their order must
         * match FjDetailState's constructor.
         */
        @JvmStatic
        fun newInstance(auxDesc: String?, fjParam: FjParam?, watchedMode: Boolean, connectionOnly: Boolean, loadingConnection: Boolean, priceOffer: EswsBasketOffersInfo?, connectionInfo: CrwsConnectionInfo?): FjDetailFragment {
            val stateId = StateStore.put(FjDetailState(null, loadingConnection, false, null, priceOffer, auxDesc, fjParam, watchedMode, connectionOnly, connectionInfo))
            val fragment = FjDetailFragment()
            val arguments = Bundle()
            arguments.putString("state_id", stateId)
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Moved into and out of FjDetailState by saveState and onViewCreated, each time as a new
     * HashSet, so the fragment and the saved state never hold the same set instance.
     */
    var stateSet: HashSet<Any?> = HashSet()

    lateinit var priceCaption: TextView

    /**
     * Created by maybeStartRefreshTimer; non-null means the timer was started, which the map
     * aux-desc branch of onTaskCompleted checks before it starts the timer.
     */
    var handler: Handler? = null

    lateinit var buyProgressBar: ProgressBar

    /**
     * The runnable started by maybeStartRefreshTimer; onFragmentHidden3 removes it from handler,
     * so it is set whenever handler is.
     */
    var pendingRunnable: DelayedAction? = null

    lateinit var buyPriceArea: View

    /**
     * The passengers the current price was requested for; requestPrice sends them and
     * updatePassengers replaces them when the settings' group changes.
     */
    var passengers: MutableList<Passenger> = ArrayList()

    lateinit var buyDivider: View

    /**
     * Runs parallel to savedPassengers: entry i here is the offer that was shown for passenger
     * list i there, so returning to an earlier passenger set restores its price with no request.
     * Both lists must be added to and removed from at the same index.
     */
    var savedOffers: ArrayList<EswsBasketOffersInfo?>? = null

    var buyMoreButton: ImageView? = null

    var savedPassengers: ArrayList<MutableList<Passenger>> = ArrayList()

    lateinit var restrictionsDivider: View

    @JvmField
    var taskFragment: TaskFragment? = null

    lateinit var restrictionsText: TextView

    /**
     * Made by TaskTagFactory in onViewCreated and passed with each task start, cancel and running
     * check here, alongside the task id.
     */
    @JvmField
    var taskTag: String? = null

    lateinit var importantNotesDivider: View

    var addWatchedLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * The activity's dialogs fragment; shows progress and errors for the aux-desc fetch and the
     * watched-journey limit dialogs.
     */
    var dialogHost: AccountDialogsFragment? = null

    lateinit var importantNotesText: TextView

    var journeyHost: JourneyResultHost? = null

    lateinit var agenciesDivider: View

    var viewModel: FjDetailViewModel? = null

    lateinit var agenciesText: TextView

    /**
     * The FjDetailState object from the view model; saveState writes the live fields back into
     * this same object and hands it to viewModel.save.
     */
    var savedState: FjDetailState? = null

    lateinit var fareDivider: View

    var priceHelper: PriceRequestHelper? = null

    lateinit var fareText: View

    lateinit var fareRoot: ViewGroup

    lateinit var gymEmissionsLayout: LinearLayout

    lateinit var fragmentRoot: View

    var globalContext: AppState? = null

    var errorDialog: AccountDialogsFragment? = null

    var cppDataFile: CppDataFile? = null

    /**
     * Search context of the shown connection: optional request param and id list, search param,
     * aux desc, arrival flag and interval start. The buy, map and trip paths read
     * activityParam!!.fjParam!!, so they assume it is set by then.
     */
    var activityParam: FjDetailActivityParam? = null

    var watchedJourney: WatchedJourney? = null

    var savedJourney: SavedJourney? = null

    /**
     * Carries combId, handle and connection id for reloads, price requests and opening the map or
     * a trip. Null means no live handle is known yet; refresh then reloads by aux desc instead.
     */
    var priceRequestParam: CrwsGetConnectionWithPriceRequestParam? = null

    var connIdsList: JourneyMapActivity.JourneyMapConnIdsList? = null

    var connectionInfo: CrwsConnectionInfo? = null

    /**
     * Run once when the next price request succeeds, after showBuyLoading, then cleared; any
     * failed price request also clears it.
     */
    var pendingAction: Runnable? = null

    /**
     * Set by onTicketLoaded; onFragmentResumed then restarts the purchase through priceHelper
     * instead of a plain price request, and cancelPriceRefresh clears it.
     */
    var priceRefreshPending: Boolean = false

    /**
     * Key of the connection in the saved and watched journey stores and the input of the aux-desc
     * load; when empty the connection cannot be watched until TASK_GET_CONNECTION_AUX_DESC
     * supplies it.
     */
    var auxDesc: String? = null

    var watchedMode: Boolean = false

    /**
     * True when a bare connection was given: no stored journey is read or written, favourites are
     * hidden and getInterval uses a window around departure.
     */
    var connectionOnly: Boolean = false

    var swipeRefresh: SwipeRefreshLayout? = null

    /**
     * Set only for a given connection, as its normalized combId; used for the aux-desc load and
     * the part-route and buy-ticket calls.
     */
    var combId: String? = null

    lateinit var delayIndicator: ImageView

    var fjParam: FjParam? = null

    lateinit var headerLeftText: TextView

    /**
     * True when loadFromStorage found no saved journey and fell back to loading by aux desc; if
     * that load fails the screen goes back, since there is nothing to show.
     */
    var journeyMissing: Boolean = false

    lateinit var headerRightText: TextView

    /**
     * While true the buy button stays hidden and requestPrice does nothing; cleared when the
     * aux-desc load succeeds.
     */
    var loadingConnection: Boolean = false

    /**
     * Memo for getInterval; reset to null when a new connection is mapped so the interval is
     * worked out again from current data.
     */
    var intervalCache: DateRange? = null

    lateinit var loadingBar: View

    var scrollView: ScrollView? = null

    var ticket: Ticket? = null

    lateinit var rootContent: ViewGroup

    /**
     * True when this detail picks the return leg of a ticket: price requests then include the
     * outward handle and connection id, buying sets the ticket's return connection, and the
     * aux-desc load passes lastConnHandle.
     */
    var returnTrip: Boolean = false

    var priceOffer: EswsBasketOffersInfo? = null

    lateinit var buyButtonLayout: ViewGroup

    var hintShown: Boolean = false

    /**
     * One pager per leg, in train order, rebuilt on each renderConnection.
     */
    var pagers: ArrayList<ViewPager> = ArrayList()

    lateinit var buyTicketWrapper: View

    /**
     * Heights of the previous render's pagers; the new pager at the same position gets that height
     * as its minimum, so a redraw keeps each leg's height.
     */
    var pagerHeights: IntArray? = null

    lateinit var basketIcon: ImageView

    var pendingSave: Boolean = false

    lateinit var buyLabel: TextView

    var textColorValue: TypedValue? = null

    lateinit var buyWarningIcon: ImageView

    /**
     * Resolved from the theme in onViewCreated; only its resourceId is used, as the colour of
     * clickable transfer hints.
     */
    var primaryColorValue: TypedValue? = null

    lateinit var priceValue: TextView

    var detailViews: ArrayList<Any?> = ArrayList()

    /**
     * True when connectionInfo is already available during onViewCreated (saved state, stored
     * journey or given connection), which makes it render at once instead of after a task.
     */
    var restored: Boolean = false

    var lastTimestamp: Long = 0L

    /**
     * Registered while the fragment is being constructed, as activity-result launchers must be
     * registered before the fragment is created; the permission result goes to FjDetailCallback
     * selector 1.
     */
    val permissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.RequestPermission(), FjDetailCallback(this, 1))

    /**
     * This and the next two helpers are registered with the context in onFragmentShown2 and
     * unregistered in onFragmentHidden3.
     */
    val resumeHelper = ResumeHelper(this)

    val showNotifHelper = ShowNotifHelper(this)

    val syncHelper = SyncHelper(this)

    /**
     * Puts the buy button in its waiting state: the click listener is removed so a second tap
     * starts nothing, price text is hidden (8 is View.GONE) and the progress bar shown (0 is
     * View.VISIBLE). The more button appears only once a connection exists.
     */
    fun showBuyLoading() {
        buyButtonLayout.setOnClickListener(null)
        priceValue.visibility = 8
        priceCaption.visibility = 8
        buyProgressBar.visibility = 0
        buyWarningIcon.visibility = 8
        buyPriceArea.visibility = 0
        if (connectionInfo != null) {
            showBuyMoreButton()
        }
    }

    /**
     * When the more button is bound, shows it and its divider and routes its clicks to
     * FjDetailClickListener selector 0.
     */
    fun showBuyMoreButton() {
        if (buyMoreButton != null) {
            buyDivider.visibility = 0
            buyMoreButton!!.visibility = 0
            buyMoreButton!!.setOnClickListener(FjDetailClickListener(this, 0))
            return
        }
        buyDivider.visibility = 8
        buyMoreButton!!.visibility = 8
    }

    /**
     * Uses commitAllowingStateLoss because it is also called from task callbacks, which can arrive
     * after the state was saved; in that case the dialog may be lost instead of the commit
     * throwing.
     */
    fun showRetryDialog() {
        val dialog = ConnectionErrorDialog()
        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
        transaction.add(dialog, ConnectionErrorDialog.TAG)
        transaction.commitAllowingStateLoss()
    }

    /**
     * Stops the spinner and calls setKeepScreenOn(true), which clears the window's
     * FLAG_NOT_TOUCHABLE that onRefreshStarted set, so touches get through again.
     */
    override fun onRefreshFinished() {
        val refreshLayout = swipeRefresh
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false)
        }
        setKeepScreenOn(true)
    }

    /**
     * Needs both a connection and a non-empty auxDesc; when auxDesc is empty, toggleWatchedJourney
     * fetches it and TASK_GET_CONNECTION_AUX_DESC calls back here. The new WatchedJourney takes
     * the search param, arrival flag and interval start from activityParam, with fixed starting
     * values for the rest, and goes to AddWatchedJourneyActivity through addWatchedLauncher, whose
     * result FjDetailCallback selector 0 receives.
     */
    fun addWatchedJourney() {
        if (connectionInfo != null && !TextUtils.isEmpty(auxDesc)) {
            val param = activityParam!!
            val journey = WatchedJourney(connectionInfo, auxDesc, param.fjParam, param.isArr, param.normalIntervalStart, -1, -1, false, false, -1, 0L, true, 0, 0L, false, RegularImmutableList.EMPTY, false)
            addWatchedLauncher!!.launch(Intent(fragmentContext, AddWatchedJourneyActivity::class.java).putExtra("cz.welnorex.jizdnirady.activity.AddWatchedJourneyActivity", journey))
            globalContext!!.analytics.logEvent("ConnectionDetail", "ConnectionDetail", "OnTap:Action", "WatchJourneyAdd")
        }
    }

    override fun onRetryRequested() {
        showRetryDialog()
    }

    /**
     * Needs the connection, its request param and the id list; when any is missing it returns
     * false, and the map menu item then loads them by aux desc with BUNDLE_SHOW_MAP so
     * onTaskCompleted opens the map afterwards. Running tasks are cancelled first, and the map
     * state is passed through StateStore by id.
     */
    fun openMap(): Boolean {
        if (connectionInfo != null && priceRequestParam != null && connIdsList != null) {
            cancelTasks()
            val param = priceRequestParam!!
            val ttInfo: CppTtInfo? = if (cppDataFile != null && param.combId != null) cppDataFile!!.getTtInfo(param.combId) else null
            // Bit 0x100 of the timetable flags for this combId becomes the last boolean of the
            // request; with no data file, no combId or no timetable entry it reads as unset. The
            // same test is repeated for every request built in this class.
            val mapParam = JourneyMapActivity.JourneyMapActivityParam(CrwsGetConnectionParam(param.combId, param.handle, param.connId, param.isArr, true, ttInfo != null && (ttInfo.flags and 0x100) != 0), false, connIdsList)
            val fromName = activityParam!!.fjParam!!.from.item.name
            val toName = activityParam!!.fjParam!!.to.item.name
            val searchMillis = activityParam!!.fjParam!!.dateTime.millis
            val stateId = StateStore.put(JourneyMapState(mapParam, returnTrip, ticket, fromName, toName, searchMillis))
            startActivity(Intent(fragmentContext, JourneyMapActivity::class.java).putExtra("state_id", stateId))
            globalContext!!.analytics.logEvent("ConnectionDetail", "ConnectionDetail", "OnTap:Action", "Map")
            return true
        }
        return false
    }

    /**
     * close true closes the whole screen; false only navigates up in the activity.
     */
    override fun onLoadingChanged(close: Boolean) {
        if (close) {
            closeScreen()
            return
        }
        baseActivity!!.navigateUp()
    }

    /**
     * index is a pager position. The train that pager's adapter holds is matched back to a slot in
     * connectionInfo.trains by train number and boarding station, and that slot's
     * selectedTrainIndex decides how the trip is fetched. Returns false without a request param or
     * when index is past the last leg.
     */
    fun openTripDetail(index: Int): Boolean {
        if (priceRequestParam != null) {
            val info = connectionInfo
            if (info != null && index < info.trains.size) {
                cancelTasks()
                val ttInfo: CppTtInfo? = if (cppDataFile != null && priceRequestParam!!.combId != null) cppDataFile!!.getTtInfo(priceRequestParam!!.combId) else null
                val pagerTrain = (pagers[index].adapter as PagerAdapterAlias).trainInfo
                val trainIndex = findTrainIndex(pagerTrain.trainData.info.train, (pagerTrain.trainData.route[pagerTrain.from] as CrwsTrainRouteInfo).station.station)
                val train = connectionInfo!!.trains[trainIndex] as CrwsConnectionTrainInfo
                val host = activityHost
                // Index 0 means the connection's own train, fetched by handle, connection id and
                // leg index; any other value means an alternative was chosen, fetched by its own
                // aux desc, boarding station and time with a stop count of to minus from (boarding
                // at route entry 2 and leaving at 7 gives 5).
                val param: ICrwsGetTripDetailParam = if (train.selectedTrainIndex == 0) {
                    CrwsGetConnectionTrainParam(priceRequestParam!!.combId, priceRequestParam!!.handle, priceRequestParam!!.connId, index, (connectionInfo!!.trains[index] as CrwsConnectionTrainInfo).delayQuery, false, ttInfo != null && (ttInfo.flags and 0x100) != 0)
                } else {
                    CrwsMapTrainDataAuxDescParam(priceRequestParam!!.combId, (train.trainData.route[train.from] as CrwsTrainRouteInfo).station.station, train.dateTime1, false, (connectionInfo!!.trains[index] as CrwsConnectionTrainInfo).delayQuery, false, ttInfo != null && (ttInfo.flags and 0x100) != 0, train.currentTrain.trainData.auxDesc, train.to - train.from)
                }
                val searchTime = activityParam!!.fjParam!!.dateTime
                val tripAuxDesc = train.currentTrain.trainData.auxDesc
                val stateId = StateStore.put(TripDetailState(param, train, searchTime, tripAuxDesc))
                val fragment = TripDetailFragment()
                val bundle = Bundle()
                bundle.putString("state_id", stateId)
                bundle.putBoolean("ARG_RETURN_TO_MAP", false)
                bundle.putString("ARG_MAP_STATE_ID", null)
                fragment.arguments = bundle
                (host as MainActivity).showFragment(fragment)
                return true
            }
        }
        return false
    }

    /**
     * Acts only when the price helper exists, no basket task is running and the connection carries
     * an offer, so taps while a purchase is under way are ignored. A return leg is set on the
     * existing ticket; an outward leg starts a new ticket with the search's end names and stores
     * its handle in lastConnHandle, which the return-leg price request and onFragmentShown2 read
     * later.
     */
    fun buyTicket(info: CrwsConnectionInfo) {
        if (priceHelper != null && !isBuyTaskRunning() && info.priceOffer != null) {
            if (returnTrip) {
                ticket!!.returnConnection = info
            } else {
                val newTicket = Ticket()
                ticket = newTicket
                newTicket.connection = info
                newTicket.fromName = activityParam!!.fjParam!!.from.item.name
                ticket!!.toName = activityParam!!.fjParam!!.to.item.name
                globalContext!!.lastConnHandle = priceRequestParam!!.handle
            }
            // The next step is DelayedAction selector 4; it runs straight away, or as the
            // part-route dialog's onContinue when the offer calls for that dialog and the user has
            // not switched the dialog off.
            val action = DelayedAction(this, 4)
            if (info.showTicketPartRouteDialog(returnTrip) && !globalContext!!.settings.isPartRouteDialogDisabled()) {
                val dialog = BuyTicketPartRouteDialog.newInstance(priceRequestParam!!.handle, ticket, combId, returnTrip)
                dialog.onContinue = action
                dialog.show(baseActivity!!.supportFragmentManager, "BuyTicketPartRouteDialog")
                return
            }
            action.run()
        }
    }

    /**
     * Asks for a price only when nothing is loading, no connection or price task runs, a
     * connection exists, its first train has not left, every leg can follow the one before and the
     * connection is sellable (buyTicketType not 0). Otherwise it returns without doing anything,
     * so callers may call it whenever the price might be stale.
     */
    fun requestPrice() {
        if (!loadingConnection && !taskFragment!!.isTaskRunning("TASK_GET_CONNECTION_WITH_PRICE_REQUEST", taskTag) && !taskFragment!!.isTaskRunning("TASK_GET_CONNECTION", taskTag) && connectionInfo != null && !isDeparted() && connectionInfo!!.allTrainsCanFollow() && connectionInfo!!.buyTicketType != 0) {
            showBuyLoading()
            val requestInfo = JSONObject()
            try {
                // The body sent is {"priceRequestInfo": {...}} holding connMask, priceDetails,
                // currency, passengers, clientInfo and, for a return leg, the outward handle, id
                // and mask. A JSONException only stops the spinner and logs; the request is still
                // sent with whatever was built.
                requestInfo.put("connMask", -1)
                requestInfo.put("priceDetails", 34)
                requestInfo.put("currency", 0)
                val passengersArray = JSONArray()
                // A configured maximum of 0 means no limit; otherwise only the first passengers
                // are sent, e.g. 3 out of 5 when the maximum is 3.
                var maxPassengers = Settings.getConfig().maxPassengers
                if (maxPassengers == 0) {
                    maxPassengers = Int.MAX_VALUE
                }
                var i = 0
                while (i < passengers.size && i < maxPassengers) {
                    val passenger = passengers[i]
                    val passengerObject = JSONObject()
                    passengerObject.put("passengerId", passenger.category.id)
                    val reductions = JSONArray()
                    for (reduction in passenger.reductions) {
                        reductions.put((reduction as PassengerReduction).id)
                    }
                    // reductionId is left out when the passenger has no reductions, rather than
                    // sent as an empty array.
                    if (reductions.length() > 0) {
                        passengerObject.put("reductionId", reductions)
                    }
                    passengerObject.put("name", passenger.person.firstName)
                    passengerObject.put("surname", passenger.person.lastName)
                    val birthDate = passenger.person.birthDate
                    passengerObject.put("birthdate", CrwsUtils.DATE_FORMATTER.format(birthDate))
                    // Flag bits add up: selected gives 1, default gives 2, both give 3.
                    passengerObject.put("flags", (if (passenger.isSelected) 1 else 0) + (if (passenger.isDefault) 2 else 0))
                    passengersArray.put(passengerObject)
                    i++
                }
                requestInfo.put("passengers", passengersArray)
                requestInfo.put("clientInfo", CrwsClientInfo(EswsParam.USER_ID).createJSON())
                // The outward leg is referenced by the handle stored in lastConnHandle when the
                // outward ticket was started, and by that ticket's connection id.
                if (returnTrip) {
                    requestInfo.put("connHandleThere", globalContext!!.lastConnHandle)
                    requestInfo.put("connIdThere", ticket!!.connection.id)
                    requestInfo.put("connMaskThere", -1)
                }
            } catch (e: JSONException) {
                swipeRefresh!!.setRefreshing(false)
                Logger.exception("FjDetailFragment", e.message, e)
            }
            val request = JSONObject()
            try {
                request.put("priceRequestInfo", requestInfo)
            } catch (e: JSONException) {
                swipeRefresh!!.setRefreshing(false)
                Logger.exception("FjDetailFragment", e.message, e)
            }
            // Cancelling first drops any earlier price request and stops the spinner, so at most
            // one price request of this fragment runs; the spinner is turned on again just before
            // the task starts.
            cancelTasks()
            val param = priceRequestParam
            val handle: Int = if (param != null) param.handle else 0
            // No request param, or a handle of 0, leaves nothing to price against, so an
            // unknown-error message is shown and no task starts.
            if (handle == 0) {
                showError(1, getString(R.string.err_unknown_error))
                return
            }
            val ttInfo: CppTtInfo? = if (cppDataFile != null && param!!.combId != null) cppDataFile!!.getTtInfo(param!!.combId) else null
            val requestParam = CrwsGetConnectionWithPriceRequestParam(param!!.combId, handle, connectionInfo!!.id, false, false, request.toString(), ttInfo != null && (ttInfo.flags and 0x100) != 0)
            swipeRefresh!!.setRefreshing(true)
            taskFragment!!.executeTask("TASK_GET_CONNECTION_WITH_PRICE_REQUEST", requestParam, null, true, taskTag)
        }
    }

    /**
     * Switches the passenger set that is priced. The current passengers and offer are always
     * pushed onto the caches; if the new list equals a cached list element by element, that list
     * and its offer are taken back out and shown without a request. Example: caches hold [A] with
     * offer O1, current is [A,B] with O2, new list [A]: index 0 matches, [A,B]/O2 are appended,
     * then [A]/O1 are removed and shown. Otherwise the new list is copied, the offer dropped and a
     * price requested if the buy button is enabled.
     */
    fun updatePassengers(list: List<Passenger>?) {
        if (savedOffers == null) {
            savedOffers = ArrayList()
        }
        // Looks for an earlier passenger list equal to the new one
        var index = -1
        if (list != null) {
            // Lists of different size never match, and a null list matches nothing, so it always
            // leads to a new request.
            search@ for (i in 0 until savedPassengers.size) {
                if (savedPassengers[i].size == list.size) {
                    var j = 0
                    while (true) {
                        if (j >= list.size) {
                            index = i
                            break@search
                        }
                        if (savedPassengers[i][j] != list[j]) {
                            break
                        }
                        j++
                    }
                }
            }
        }
        // The index found above stays valid because these adds append to the end of both lists.
        savedPassengers.add(passengers)
        savedOffers!!.add(priceOffer)
        if (index != -1) {
            priceOffer = savedOffers!!.removeAt(index)
            passengers = savedPassengers.removeAt(index)
            showBuyButton(priceOffer)
            return
        }
        passengers = ArrayList()
        // Copies are made only while a passenger group is set; the list!! relies on the callers,
        // which pass that group's passengers.
        if (globalContext!!.settings.passengerGroup != null) {
            for (passenger in list!!) {
                passengers.add(Passenger(passenger))
            }
        }
        priceOffer = null
        if (buyButtonLayout.isEnabled) {
            requestPrice()
        }
    }

    /**
     * Reports the connection to the host before going back, merged with the current offer when
     * both exist, or as it is (possibly null) otherwise. Always returns true, so the back press
     * counts as handled.
     */
    override fun onBackPressed(): Boolean {
        if (baseActivity != null) {
            val host = journeyHost
            if (host != null) {
                val offer = priceOffer
                if (offer != null) {
                    val info = connectionInfo
                    if (info != null) {
                        journeyHost!!.onJourneyResult(CrwsConnectionInfo(info, offer))
                    } else {
                        host.onJourneyResult(connectionInfo)
                    }
                } else {
                    host.onJourneyResult(connectionInfo)
                }
            }
            baseActivity!!.goBack()
        }
        return true
    }

    /**
     * Every index gives the same request code, -75.
     */
    override fun getRequestCode(index: Int): Int {
        return -75
    }

    override fun getTitleRes(): Int {
        return R.string.fj_detail_title
    }

    /**
     * Undoes what onFragmentShown2 set up (helper receivers and the refresh timer) and then saves
     * state. This runs only when the activity, context, AppState and a search param are all
     * present; otherwise it only logs a warning.
     */
    override fun onFragmentHidden3() {
        super.onFragmentHidden3()
        if (isFragmentHidden && activity != null) {
            val context = fragmentContext
            if (context != null && globalContext != null) {
                val param = activityParam
                if (param != null && param.fjParam != null) {
                    resumeHelper.unregister(context)
                    showNotifHelper.unregister(fragmentContext)
                    syncHelper.unregister(fragmentContext)
                    val refreshHandler = handler
                    if (refreshHandler != null) {
                        refreshHandler.removeCallbacks(pendingRunnable!!)
                    }
                    saveState()
                    return
                }
            }
        }
        Logger.warn("FjDetailFragment", "onFragmentHidden() called after fragment removed.", false)
    }

    /**
     * Runs only when isFragmentHidden is true, an activity is attached and a state with a search
     * param was restored; otherwise it logs and returns.
     */
    override fun onFragmentShown2() {
        super.onFragmentShown2()
        val ready = isFragmentHidden
        var i = 0
        if (ready && activity != null && savedState != null) {
            val param = activityParam
            if (param != null && param.fjParam != null) {
                // globalContext is taken from AppHolder when still null; if that also gives null
                // the method stops here.
                if (globalContext == null) {
                    globalContext = AppHolder.instance
                }
                if (globalContext == null) {
                    Logger.error("FjDetailFragment", "onFragmentShown() called with null GlobalContext.")
                    return
                }
                if (activity is BaseActivity2) {
                    (activity as BaseActivity2).setHeaderState(0)
                }
                // A return-leg detail with no outward handle (lastConnHandle 0) has no outward
                // connection to price against, so the activity returns to its start screen.
                if (returnTrip && globalContext!!.lastConnHandle == 0) {
                    val host = baseActivity
                    if (host != null) {
                        host.returnToStart()
                        return
                    }
                }
                if (isAdded) {
                    resumeHelper.register(fragmentContext, true)
                    if (showNotifHelper.register(fragmentContext)) {
                        showNotifHelper.update()
                    }
                    syncHelper.register(fragmentContext)
                    maybeStartRefreshTimer()
                    // Hint 32 is switched off as soon as any journey is watched; while none is, it
                    // is shown.
                    if (globalContext!!.settings.isHintEnabled(32)) {
                        if (!globalContext!!.watchedJourneysDb.getJourneys().isEmpty()) {
                            globalContext!!.settings.disableHint(32)
                        } else {
                            showHint(32, resources.getString(R.string.show_notif_hint), true, true)
                        }
                    }
                    // If the settings' passenger group differs from the priced passengers in size
                    // or in any element, updatePassengers switches to it; the loop stops at the
                    // first difference.
                    if (globalContext!!.settings.passengerGroup != null) {
                        if (globalContext!!.settings.passengerGroup.passengers.size == passengers.size) {
                            while (i < passengers.size) {
                                if (globalContext!!.settings.passengerGroup.passengers[i] != passengers[i]) {
                                    updatePassengers(globalContext!!.settings.passengerGroup.passengers)
                                    break
                                }
                                i++
                            }
                        } else {
                            updatePassengers(globalContext!!.settings.passengerGroup.passengers)
                        }
                    }
                    // With no offer yet but a known request param, a price is requested;
                    // requestPrice checks the remaining conditions itself.
                    if (priceOffer == null && priceRequestParam != null) {
                        requestPrice()
                    }
                }
                return
            }
        }
        Logger.warn("FjDetailFragment", "onFragmentShown() called before fragment init (state missing).", false)
    }

    override fun hasBackNavigation(): Boolean {
        return true
    }

    override fun getTaskTag(): String? {
        return taskTag
    }

    /**
     * Task errors are shown through the dialogs fragment with the app's dialog colours; with no
     * dialogs fragment nothing is shown.
     */
    override fun showTaskError(result: TaskResult) {
        val dialogs: DialogsFragment? = dialogHost
        if (dialogs != null) {
            dialogs.showResultError(globalContext, result, false, CustomApplication.getDialogTitleColor(), CustomApplication.getDialogTextColor(), CustomApplication.getDialogAccentColor(), CustomApplication.getDialogBackgroundColor())
        }
    }

    override fun getAnalyticsScreen(): String {
        return "ConnectionDetail"
    }

    /**
     * Appends one caption/value row to fareRoot; first marks the start of a fare section with
     * larger top padding and a bullet icon.
     */
    fun addPriceRow(captionRes: Int, value: String, first: Boolean) {
        val view = layoutInflater.inflate(R.layout.fj_detail_price_row, fareRoot, false)
        if (first) {
            view.setPadding(view.paddingLeft, resources.getDimensionPixelOffset(R.dimen.margin_vert_normal_large), view.paddingRight, view.paddingBottom)
            (view.findViewById<View>(R.id.icon) as ImageView).setImageResource(R.drawable.content_ic_detail_bullet)
        }
        (view.findViewById<View>(R.id.txt_caption) as TextView).setText(captionRes)
        (view.findViewById<View>(R.id.txt_value) as TextView).text = value
        fareRoot.addView(view)
    }

    /**
     * Turns the spinner on and calls setKeepScreenOn(false), which sets FLAG_NOT_TOUCHABLE on the
     * window while the refresh runs; onRefreshFinished clears it.
     */
    override fun onRefreshStarted() {
        val refreshLayout = swipeRefresh
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true)
        }
        setKeepScreenOn(false)
    }

    /**
     * Inserts a note into rootContent at the given index, so callers pass the index of the divider
     * the note must sit before; renderConnection later removes such notes by the range between a
     * section title and the next divider.
     */
    fun addNote(iconRes: Int, text: SpannedString?, index: Int, tinted: Boolean, actionText: SpannableString?): DetailNote {
        val note = layoutInflater.inflate(R.layout.detail_note, rootContent, false) as DetailNote
        note.setIcon(iconRes, tinted)
        note.setText(text)
        note.setActionButton(actionText)
        rootContent.addView(note, index)
        return note
    }

    /**
     * Drops the current offer, marks a price refresh so onFragmentResumed restarts the purchase,
     * and puts the buy button in its warning state with every click going to
     * FjDetailItemClickListener selector 3 with text. When attached, that listener also fires once
     * at once with a null view.
     */
    override fun onTicketLoaded(text: String, loadedTicket: Ticket, isReturn: Boolean) {
        priceOffer = null
        priceRefreshPending = true
        val listener = FjDetailItemClickListener(this, text, 3)
        buyButtonLayout.visibility = 0
        buyButtonLayout.isEnabled = true
        applyBuyButtonStyle()
        priceValue.visibility = 8
        priceCaption.visibility = 8
        buyProgressBar.visibility = 8
        buyWarningIcon.visibility = 0
        buyPriceArea.visibility = 0
        buyDivider.visibility = 0
        buyMoreButton!!.visibility = 0
        buyButtonLayout.setOnClickListener(listener)
        buyWarningIcon.setOnClickListener(listener)
        val moreButton: View? = buyMoreButton
        if (moreButton != null) {
            moreButton.setOnClickListener(FjDetailItemClickListener(this, listener, 1))
        }
        if (isAdded) {
            listener.onClick(null)
        }
    }

    /**
     * Builds one walking or transfer row and inserts it just before buyTicketWrapper, so rows keep
     * the order they are added in. startName makes a walk from the search origin with an extra 8
     * dp top margin; endName a walk to the destination, with the dotted line hidden because no leg
     * follows; otherwise a transfer of distance with desc and an optional hint.
     */
    fun addTransferRow(distance: Int, desc: String?, followState: Int, startName: String?, endName: String?, hint: CrwsLinkHintInfo?) {
        val inflater = layoutInflater
        val root = rootContent
        val view = inflater.inflate(R.layout.fj_detail_transfer, root, false)
        val iconText = view.findViewById<View>(R.id.txt_transfer_icon) as TextView
        iconText.text = StyleUtils.toSpanned(fragmentContext, StyleUtils.getIconText(248))
        // followState 1 or 2 colours the icon and text red; any other value, such as -1 for the
        // start and end walks, keeps them in the secondary colour.
        iconText.setTextColor(ContextCompat.getColor(fragmentContext, if (followState != 2 && followState != 1) R.color.text_secondary_light else R.color.red_3))
        val transferRow: View = view.findViewById<View>(R.id.rl_transfer) as RelativeLayout
        val transferText = view.findViewById<View>(R.id.txt_transfer) as TextView
        val hintText = view.findViewById<View>(R.id.txt_transfer_hint) as TextView
        val dotLine = view.findViewById<View>(R.id.dot_line_view) as DotLineView
        if (startName != null) {
            transferText.text = TextFormatter.formatTransferWalk(fragmentContext, true, distance, startName)
            (transferRow.layoutParams as LinearLayout.LayoutParams).topMargin = TypedValue.applyDimension(1, 8.0f, resources.displayMetrics).toInt()
        } else if (endName != null) {
            transferText.text = TextFormatter.formatTransferWalk(fragmentContext, false, distance, endName)
        } else {
            // For a plain transfer the distance text shows only when distance is above 0, while a
            // hint can still show on its own.
            transferText.visibility = if (distance > 0) 0 else 8
            if (distance > 0) {
                transferText.text = getString(R.string.transfer_cca, distance, desc)
            }
            if (hint != null) {
                hintText.visibility = 0
                hintText.text = hint.hint
                hintText.setTextColor(ContextCompat.getColor(fragmentContext, if (hint.shouldOpenTransferDescriptionActivity()) primaryColorValue!!.resourceId else R.color.text_secondary_light))
            }
        }
        transferText.setTextColor(ContextCompat.getColor(fragmentContext, if (followState != 2 && followState != 1) (if (hint != null && hint.shouldOpenTransferDescriptionActivity()) primaryColorValue!!.resourceId else R.color.text_secondary_light) else R.color.red_3))
        // Only hints that open the transfer description get a click listener, and they are the
        // same hints tinted with the primary colour above.
        if (hint != null && hint.shouldOpenTransferDescriptionActivity()) {
            view.setOnClickListener(FjDetailItemClickListener(this, hint, 2))
        }
        dotLine.setBottomOverdraw(app.util.DimensionUtils.dpToPx(fragmentContext, 14.0f))
        dotLine.visibility = if (endName != null) 8 else 0
        val rootView = rootContent
        rootView.addView(view, rootView.indexOfChild(buyTicketWrapper))
    }

    /**
     * Stops the spinner and cancels the connection load, both aux-desc loads and the price
     * request, plus whatever priceHelper is running; TASK_GET_TRAIN_ALTERNATIVES is not cancelled
     * here.
     */
    fun cancelTasks() {
        swipeRefresh!!.setRefreshing(false)
        taskFragment!!.cancelTask("TASK_GET_CONNECTION", taskTag)
        taskFragment!!.cancelTask("TASK_GET_CONNECTION_AUX_DESC", taskTag)
        taskFragment!!.cancelTask("TASK_MAP_CONNECTION_AUX_DESC", taskTag)
        taskFragment!!.cancelTask("TASK_GET_CONNECTION_WITH_PRICE_REQUEST", taskTag)
        val helper = priceHelper
        if (helper != null) {
            helper.cancel()
        }
    }

    /**
     * The first train counts as gone once its departure plus any known delay is before now:
     * leaving 10:00 with a 5-minute delay is departed from 10:05 on. A null or empty connection is
     * never departed.
     */
    fun isDeparted(): Boolean {
        val info = connectionInfo
        if (info != null && !info.trains.isEmpty()) {
            val train = connectionInfo!!.trains[0] as CrwsConnectionTrainInfo
            return train.dateTime1.plusMinutes(if (train.hasDelay()) train.delay else 0).isBefore(DateTime())
        }
        return false
    }

    /**
     * Only the first passenger, if any, goes to TicketPaymentActivity, and EXTRA_FROM_DETAIL marks
     * the start as coming from this screen.
     */
    override fun openPayment(offers: EswsBasketOffersInfo, text: String, paymentTicket: Ticket, passengerList: ArrayList<Passenger>, mode: Int) {
        val passenger: Passenger? = if (passengerList.isEmpty()) null else passengerList[0]
        startActivity(TicketPaymentActivity.createIntent(fragmentContext, offers.price, mode, text, paymentTicket, passenger, offers.flags).putExtra(TicketPaymentActivity.EXTRA_FROM_DETAIL, true))
    }

    /**
     * Loads the connection by its aux desc, only when no request param exists yet and no such load
     * runs. The aux desc and combId come from the first source present: the watched journey in
     * watched mode, the saved journey, the search param, or in connection-only mode the connection
     * itself with combId. A missing combId falls back to the settings' combId, and a return leg
     * sends lastConnHandle where others send -1. extras goes along to onTaskCompleted to choose
     * the follow-up.
     */
    fun loadMapAuxDesc(extras: Bundle?) {
        if (priceRequestParam == null && !taskFragment!!.isTaskRunning("TASK_MAP_CONNECTION_AUX_DESC", taskTag)) {
            var ttInfo: CppTtInfo? = null
            if (!connectionOnly) {
                // Watched mode with no watched journey loaded falls through to the saved-journey
                // source.
                if (watchedMode) {
                    val journey = watchedJourney
                    if (journey != null) {
                        if (cppDataFile != null && journey.fjParam.combId != null) {
                            ttInfo = cppDataFile!!.getTtInfo(watchedJourney!!.fjParam.combId)
                        }
                        val param = CrwsMapConnectionAuxDescParam(if (watchedJourney!!.fjParam.combId != null) watchedJourney!!.fjParam.combId else globalContext!!.settings.combId, watchedJourney!!.auxDesc, false, ttInfo != null && (ttInfo.flags and 0x100) != 0, if (returnTrip) globalContext!!.lastConnHandle else -1)
                        swipeRefresh!!.setRefreshing(true)
                        taskFragment!!.executeTask("TASK_MAP_CONNECTION_AUX_DESC", param, extras, true, taskTag)
                        return
                    }
                }
                val saved = savedJourney
                if (saved != null) {
                    val dataFile = cppDataFile
                    if (dataFile != null) {
                        val savedCombId = saved.fjParam.combId
                        if (savedCombId != null) {
                            ttInfo = dataFile.getTtInfo(savedCombId)
                        }
                    }
                    val savedCombId = savedJourney!!.fjParam.combId
                    val param = CrwsMapConnectionAuxDescParam(if (savedCombId == null) globalContext!!.settings.combId else savedCombId, savedJourney!!.auxDesc, false, ttInfo != null && (ttInfo.flags and 0x100) != 0, if (returnTrip) globalContext!!.lastConnHandle else -1)
                    swipeRefresh!!.setRefreshing(true)
                    taskFragment!!.executeTask("TASK_MAP_CONNECTION_AUX_DESC", param, extras, true, taskTag)
                    return
                }
                // When none of the sources exists outside connection-only mode, no load starts.
                val searchParam = fjParam
                if (searchParam != null) {
                    val dataFile = cppDataFile
                    if (dataFile != null) {
                        val searchCombId = searchParam.combId
                        if (searchCombId != null) {
                            ttInfo = dataFile.getTtInfo(searchCombId)
                        }
                    }
                    val searchCombId = fjParam!!.combId
                    val param = CrwsMapConnectionAuxDescParam(if (searchCombId == null) globalContext!!.settings.combId else searchCombId, auxDesc, false, ttInfo != null && (ttInfo.flags and 0x100) != 0, if (returnTrip) globalContext!!.lastConnHandle else -1)
                    swipeRefresh!!.setRefreshing(true)
                    taskFragment!!.executeTask("TASK_MAP_CONNECTION_AUX_DESC", param, extras, true, taskTag)
                    return
                }
            } else {
                val dataFile = cppDataFile
                if (dataFile != null) {
                    val currentCombId = combId
                    if (currentCombId != null) {
                        ttInfo = dataFile.getTtInfo(currentCombId)
                    }
                }
                val currentCombId = combId
                val param = CrwsMapConnectionAuxDescParam(if (currentCombId == null) globalContext!!.settings.combId else currentCombId, connectionInfo!!.auxDesc, false, ttInfo != null && (ttInfo.flags and 0x100) != 0, if (returnTrip) globalContext!!.lastConnHandle else -1)
                swipeRefresh!!.setRefreshing(true)
                taskFragment!!.executeTask("TASK_MAP_CONNECTION_AUX_DESC", param, extras, true, taskTag)
            }
        }
    }

    /**
     * Opens passenger selection with the settings' group, or an empty list when there is none;
     * extra names the source for PassengersActivity.
     */
    override fun onPassengersRequested(requestCode: Int, passengerTicket: Ticket?, extra: String, isReturn: Boolean) {
        val appState = globalContext!!
        startActivity(PassengersActivity.createIntent(appState.appContext, passengerTicket, isReturn, requestCode, if (appState.settings.passengerGroup != null) globalContext!!.settings.passengerGroup.passengers else ArrayList<Passenger>()).putExtra(PassengersActivity.EXTRA_SOURCE, extra))
    }

    /**
     * Works out and caches the interval used when formatting departure times, taking the first
     * source that applies: the saved journey while loading, a window around departure in
     * connection-only mode, the watched journey, the activity param, the search date, and finally
     * today. Every source except connection-only spans exactly one day from its start.
     */
    fun getInterval(): DateRange {
        if (intervalCache == null) {
            if (loadingConnection) {
                val saved = savedJourney
                if (saved != null) {
                    val start = saved.normalIntervalStart
                    intervalCache = DateRange(start, start.plusOneDay())
                }
            }
            if (intervalCache == null && connectionOnly) {
                val info = connectionInfo
                if (info != null && info.depDateTime != null) {
                    // Example: a departure at 14:30 gives 14:29 to 14:31.
                    intervalCache = DateRange(connectionInfo!!.depDateTime.minusMinutes(1), connectionInfo!!.depDateTime.plusMinutes(1))
                }
            }
            if (intervalCache == null) {
                val journey = watchedJourney
                if (journey != null) {
                    intervalCache = DateRange(journey.normalIntervalStart, watchedJourney!!.normalIntervalStart.plusOneDay())
                }
            }
            if (intervalCache == null) {
                val param = activityParam
                if (param != null) {
                    val start = param.normalIntervalStart!!
                    intervalCache = DateRange(start, start.plusOneDay())
                }
            }
            if (intervalCache == null) {
                val searchParam = fjParam
                if (searchParam != null) {
                    val searchTime = searchParam.dateTime
                    if (searchTime != null) {
                        // The NOW sentinel stands for the current time; either way the interval
                        // starts at that day's midnight.
                        var start = (if (DateTimeUtils.NOW == searchTime) DateTime() else fjParam!!.dateTime).withTimeAtStartOfDay()
                        val current = fjParam!!
                        // An arrival search at exactly midnight shifts the start one day back:
                        // arriving by 00:00 on the 5th gives an interval starting at the start of
                        // the 4th.
                        if (current.isArr && current.dateTime.timeOfDay == 0) {
                            start = start.minusDays(1)
                        }
                        intervalCache = DateRange(start, start.plusOneDay())
                    }
                }
            }
            if (intervalCache == null) {
                val start = DateTime().withTimeAtStartOfDay()
                intervalCache = DateRange(start, start.plusOneDay())
            }
        }
        return intervalCache!!
    }

    override fun getTaskFragment(): TaskFragment? {
        return taskFragment
    }

    /**
     * Returns the first leg of connectionInfo whose train number matches and whose boarding stop
     * (route entry at from) is the given station, or -1 when no leg matches.
     */
    fun findTrainIndex(train: Int, station: Int): Int {
        for (i in 0 until connectionInfo!!.trains.size) {
            val info = connectionInfo!!.trains[i] as CrwsConnectionTrainInfo
            if (info.trainData.info.train == train && (info.trainData.route[info.from] as CrwsTrainRouteInfo).station.station == station) {
                return i
            }
        }
        return -1
    }

    /**
     * True while any of the three basket tasks runs under this tag: price with request, basket
     * creation or adding to the basket.
     */
    fun isBuyTaskRunning(): Boolean {
        return taskFragment!!.isTaskRunning("TASK_TC_GET_CONNECTION_WITH_PRICE_REQUEST", taskTag) || taskFragment!!.isTaskRunning("TASK_TC_CREATE_BASKET", taskTag) || taskFragment!!.isTaskRunning("TASK_TC_ADD_TO_BASKET", taskTag)
    }

    override fun provideContext(): Context {
        return fragmentContext
    }

    /**
     * Loads the connection for auxDesc from the local stores and throws if auxDesc is empty. The
     * request param and id list are cleared and loadingConnection set, because a stored connection
     * has no live handle. Watched mode reads only the watched store and closes the screen if the
     * entry is gone; otherwise the saved store is read, and a missing entry sets journeyMissing
     * and starts the aux-desc load instead. A found entry sets restored so the caller can render
     * it.
     */
    fun loadFromStorage() {
        if (TextUtils.isEmpty(auxDesc)) {
            throw IllegalStateException("FjDetailActivity: neither activityParam, neither auxDesc was set in activity intent")
        }
        priceRequestParam = null
        connIdsList = null
        loadingConnection = true
        if (watchedMode) {
            val journey = globalContext!!.watchedJourneysDb.getJourney(auxDesc) as WatchedJourney?
            watchedJourney = journey
            if (journey == null) {
                showError(0, getString(R.string.err_unknown_error))
                closeScreen()
                return
            }
            activityParam = FjDetailActivityParam(null, null, journey.fjParam, watchedJourney!!.auxDesc, watchedJourney!!.isArr, watchedJourney!!.normalIntervalStart)
            connectionInfo = watchedJourney!!.info
            restored = true
            return
        }
        val journey = globalContext!!.savedJourneysDb.getJourney(auxDesc) as SavedJourney?
        savedJourney = journey
        if (journey == null) {
            journeyMissing = true
            loadMapAuxDesc(null)
            return
        }
        activityParam = FjDetailActivityParam(null, null, journey.fjParam, journey.auxDesc, journey.isArr, journey.normalIntervalStart)
        connectionInfo = savedJourney!!.info
        restored = true
    }

    /**
     * Builds a new outward ticket like buyTicket's outward branch, but without its busy check, and
     * ends in MainActivity's buy-ticket intent. When the part-route dialog is needed, the ticket
     * goes to it through TicketDialogCallback selector 1 instead of being started here.
     */
    fun startBuyTicket(info: CrwsConnectionInfo) {
        globalContext!!.lastConnHandle = priceRequestParam!!.handle
        val newTicket = Ticket()
        newTicket.connection = info
        newTicket.fromName = activityParam!!.fjParam!!.from.item.name
        newTicket.toName = activityParam!!.fjParam!!.to.item.name
        if (info.priceOffer != null && info.showTicketPartRouteDialog(false) && !globalContext!!.settings.isPartRouteDialogDisabled()) {
            val dialog = BuyTicketPartRouteDialog.newInstance(priceRequestParam!!.handle, newTicket, combId, false)
            dialog.onTicketSelected = TicketDialogCallback(1, this, newTicket)
            dialog.show(baseActivity!!.supportFragmentManager, "BuyTicketPartRouteDialog")
            return
        }
        startActivity(MainActivity.createBuyTicketIntent(baseActivity, newTicket, combId))
    }

    /**
     * The arguments bundle, holding state_id, is passed to SavedStateViewModelFactory as its
     * default arguments; onViewCreated reads the state back as viewModel.state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val factory = SavedStateViewModelFactory(requireActivity().application, this, arguments)
        viewModel = ViewModelProvider(this, factory).get(FjDetailViewModel::class.java)
    }

    /**
     * The menu is inflated only once both activityParam and a connection exist; the load branches
     * of onTaskCompleted call supportInvalidateOptionsMenu so it is built again. Icons are mutated
     * before tinting so the shared drawable is not recoloured elsewhere; white marks the on state
     * and the inactive colour the off state.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        if (activityParam != null && connectionInfo != null) {
            inflater.inflate(R.menu.fj_detail_activity_menu, menu)
            var watched = false
            if (!connectionOnly) {
                val favorite = globalContext!!.fjParamsDb.isFavorite(activityParam!!.fjParam)
                val favoriteIcon: Drawable = AppCompatResources.getDrawable(fragmentContext, R.drawable.actionbar_ic_favorite)!!.mutate()
                DrawableCompat.setTint(favoriteIcon, ContextCompat.getColor(fragmentContext, if (favorite) R.color.white else R.color.primary_normal_inactive))
                val item = menu.findItem(R.id.favorites)
                item.icon = favoriteIcon
                if (favorite) {
                    item.setTitle(R.string.remove_from_fav)
                }
            } else {
                menu.findItem(R.id.favorites).isVisible = false
            }
            val info = connectionInfo
            // The legend item is hidden when the connection has no legends.
            if (info == null || info.legends.size == 0) {
                menu.findItem(R.id.legend).isVisible = false
            }
            val item = menu.findItem(R.id.watched_journey)
            // Watched state is found by looking the connection up in the watched store, not from
            // watchedJourney.
            if (globalContext!!.watchedJourneysDb.findJourney(connectionInfo) != null) {
                watched = true
            }
            val watchedIcon: Drawable = AppCompatResources.getDrawable(fragmentContext, R.drawable.ic_notifications)!!.mutate()
            DrawableCompat.setTint(watchedIcon, ContextCompat.getColor(fragmentContext, if (watched) R.color.white else R.color.primary_normal_inactive))
            item.icon = watchedIcon
            item.setTitle(if (watched) R.string.fj_detail_remove_watched_journey else R.string.fj_detail_add_watched_journey)
        }
    }

    /**
     * Only inflates and binds views; every lateinit view field and the nullable swipeRefresh,
     * scrollView and buyMoreButton are set here, which is why later code uses !! on the nullable
     * ones.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fj_detail_fragment, container, false)
        swipeRefresh = view.findViewById<View>(R.id.swipe_refresh_layout) as SwipeRefreshLayout
        delayIndicator = view.findViewById<View>(R.id.iv_delay_indicator_header) as ImageView
        headerLeftText = view.findViewById<View>(R.id.txt_header_left) as TextView
        headerRightText = view.findViewById<View>(R.id.txt_header_right) as TextView
        loadingBar = view.findViewById(R.id.progress_bar)
        scrollView = view.findViewById<View>(R.id.scroll_view) as ScrollView
        rootContent = view.findViewById<View>(R.id.root_content) as ViewGroup
        buyButtonLayout = view.findViewById<View>(R.id.btn_buy_ticket_layout) as ViewGroup
        buyTicketWrapper = view.findViewById(R.id.buy_ticket_wrapper)
        basketIcon = view.findViewById<View>(R.id.iv_basket_icon) as ImageView
        buyLabel = view.findViewById<View>(R.id.tv_buy_label) as TextView
        buyWarningIcon = view.findViewById<View>(R.id.buy_btn_warning_icon) as ImageView
        priceValue = view.findViewById<View>(R.id.tv_btn_price_value) as TextView
        priceCaption = view.findViewById<View>(R.id.tv_btn_price_caption) as TextView
        buyProgressBar = view.findViewById<View>(R.id.buy_btn_progress_bar) as ProgressBar
        buyPriceArea = view.findViewById(R.id.buy_price_area)
        buyDivider = view.findViewById(R.id.buy_btn_divider)
        buyMoreButton = view.findViewById<View>(R.id.btn_buy_more) as ImageView
        restrictionsDivider = view.findViewById(R.id.divider_traffic_restrictions)
        restrictionsText = view.findViewById<View>(R.id.txt_traffic_restrictions) as TextView
        importantNotesDivider = view.findViewById(R.id.divider_important_notes)
        importantNotesText = view.findViewById<View>(R.id.txt_important_notes) as TextView
        agenciesDivider = view.findViewById(R.id.divider_agencies)
        agenciesText = view.findViewById<View>(R.id.txt_agencies) as TextView
        fareDivider = view.findViewById(R.id.divider_fare)
        fareText = view.findViewById(R.id.txt_fare)
        fareRoot = view.findViewById<View>(R.id.root_fare) as ViewGroup
        gymEmissionsLayout = view.findViewById<View>(R.id.ll_root_gym_emissions) as LinearLayout
        fragmentRoot = view.findViewById(R.id.fragment_root)
        return view
    }

    /**
     * Every menu tap first cancels running loads and price requests. The legend branch, and the
     * map branch when openMap succeeded at once, fall through to the final return true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        cancelTasks()
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.favorites -> {
                // The stored favourite is looked up first because it carries prefsId; the current
                // search param is used when none is stored.
                var param = globalContext!!.fjParamsDb.findFavorite(activityParam!!.fjParam) as FjParam?
                if (param == null) {
                    param = activityParam!!.fjParam
                }
                if (globalContext!!.fjParamsDb.isFavorite(param)) {
                    // A favourite known to the server (logged in, prefsId not -1) is also deleted
                    // remotely, as a task with no tag, before the local entry is removed.
                    if (globalContext!!.settings.isLoggedIn() && (globalContext!!.fjParamsDb.getFavorite(param) as FjParam).prefsId != -1) {
                        val deleteParam = EswsDeletePrefsFavoriteParam(globalContext!!.settings.account.userId, (globalContext!!.fjParamsDb.getFavorite(param) as FjParam).prefsId)
                        taskFragment!!.executeTask("TASK_DELETE_PREFS_FAVORITE", deleteParam, null, true, null)
                    }
                    globalContext!!.fjParamsDb.removeFavorite(param)
                    globalContext!!.analytics.logEvent("ConnectionDetail", "ConnectionDetail", "OnTap:Action", "FavoriteRemove")
                } else {
                    globalContext!!.fjParamsDb.addFavorite(param)
                    // When logged in, a new favourite is sent to PrefsManagerService as a one-item
                    // list.
                    if (globalContext!!.settings.isLoggedIn()) {
                        val list = ArrayList<FjParam?>()
                        list.add(param)
                        val intent = Intent(globalContext!!.appContext, PrefsManagerService::class.java)
                        intent.putParcelableArrayListExtra("paramsDbFavItems", list)
                        PrefsManagerService.enqueue(baseActivity, intent, "FjDetailFragment", "addToPrefsFavorite")
                    }
                    globalContext!!.analytics.logEvent("ConnectionDetail", "ConnectionDetail", "OnTap:Action", "FavoriteAdd")
                    AppReviewHelper.onEvent(activity, "ConnectionDetail", "AppReviewFavorite")
                }
                // Runs after both adding and removing.
                PurchaseResult.getInstance().sync(fragmentContext, true)
                return true
            }
            R.id.legend -> {
                // Colours of trains that have recommended coaches are passed to LegendDialog with
                // the legends, and the dialog opens when either is non-empty.
                val coachColors = HashSet<Int>()
                for (train in connectionInfo!!.trains) {
                    val info = train as CrwsConnectionTrainInfo
                    if (info.recommendedCoaches != null && info.recommendedCoaches.count > 0 && !info.recommendedCoaches.coaches.isEmpty()) {
                        coachColors.add(info.trainData.info.getColor(globalContext!!.isNightMode()))
                    }
                }
                val info = connectionInfo
                if (info != null && (!info.legends.isEmpty() || !coachColors.isEmpty())) {
                    LegendDialog.newInstance(LegendDialog.LegendDialogParam(connectionInfo!!.legends, coachColors)).show(baseActivity!!.supportFragmentManager, "cz.welnorex.jizdnirady.dialog.LegendDialog")
                    globalContext!!.analytics.logEvent("ConnectionDetail", "ConnectionDetail", "OnTap:Action", "Legend")
                }
            }
            R.id.map -> {
                if (!openMap()) {
                    val bundle = Bundle()
                    bundle.putBoolean("BUNDLE_SHOW_MAP", true)
                    loadMapAuxDesc(bundle)
                    return true
                }
            }
            R.id.passengers -> {
                startActivity(PassengersActivity.createListIntent(fragmentContext, if (globalContext!!.settings.passengerGroup != null) globalContext!!.settings.passengerGroup.passengers else ArrayList<Passenger>()))
                return true
            }
            R.id.share -> {
                val info = connectionInfo
                if (info != null) {
                    // Share text is the first departure's date, then for each leg an optional
                    // transfer line, trip name, departure time and stop, arrival time and stop;
                    // legs are separated by blank lines and restrictions come last. Two legs give:
                    // date, trip, "08:00 A", "09:00 B", blank line, transfer, blank line, trip,
                    // times.
                    val firstTrain = info.trains[0] as CrwsConnectionTrainInfo
                    val lastTrain = info.trains[info.trains.size - 1] as CrwsConnectionTrainInfo
                    val builder = StringBuilder()
                    for (train in info.trains) {
                        val trainInfo = train as CrwsConnectionTrainInfo
                        if (builder.length > 0) {
                            builder.append("\n\n")
                        } else {
                            builder.append(DateFormatter.formatDateTime(fragmentContext, trainInfo.dateTime1, false, null, true, false, false))
                            builder.append("\n")
                        }
                        if (trainInfo.linkDist > 0) {
                            builder.append(getString(R.string.transfer_cca, trainInfo.linkDist, trainInfo.formattedLinkDesc))
                            builder.append("\n\n")
                        }
                        val fromStop = trainInfo.trainData.route[trainInfo.from] as CrwsTrainRouteInfo
                        val toStop = trainInfo.trainData.route[trainInfo.to] as CrwsTrainRouteInfo
                        builder.append(trainInfo.trip.name)
                        builder.append("\n")
                        builder.append(DateFormatter.formatTime(trainInfo.dateTime1, false, false))
                        builder.append(" ")
                        builder.append(fromStop.station.name)
                        builder.append("\n")
                        builder.append(DateFormatter.formatTime(trainInfo.dateTime2, true, false))
                        builder.append(" ")
                        builder.append(toStop.station.name)
                    }
                    if (!info.restrictions.isEmpty()) {
                        builder.append("\n\n")
                        builder.append(TextFormatter.formatRestrictions(fragmentContext, info.restrictions))
                    }
                    val fromName = (firstTrain.trainData.route[firstTrain.from] as CrwsTrainRouteInfo).station.name
                    val toName = (lastTrain.trainData.route[lastTrain.to] as CrwsTrainRouteInfo).station.name
                    val title = StringUtils.concat(StringBuilder().append(getString(R.string.share_journey_title)).append(" ").append(fromName), " - ", toName)
                    // The link source depends on LayoutUtils.isSupported for this context.
                    val source: ShareSource = if (LayoutUtils.isSupported(fragmentContext)) ShareSourceMain.INSTANCE else ShareSourceAlt.INSTANCE
                    val param = activityParam
                    var linkCombId: String? = null
                    // searchCombId comes only from the search param, while linkCombId prefers the
                    // connection's own combId and falls back to the search's.
                    val searchCombId: String? = if (param != null && param.fjParam != null) param.fjParam.combId else null
                    val current = connectionInfo
                    if (current != null && !TextUtils.isEmpty(current.combId)) {
                        linkCombId = connectionInfo!!.combId
                    } else {
                        val currentParam = activityParam
                        if (currentParam != null) {
                            val currentFjParam = currentParam.fjParam
                            if (currentFjParam != null) {
                                linkCombId = currentFjParam.combId
                            }
                        }
                    }
                    val link = ShareLinkBuilder.build(source, searchCombId, linkCombId, auxDesc)
                    // The calendar entry runs from the first leg's departure to the last leg's
                    // arrival.
                    val shareParam = ShareDialogActivity.ShareDialogActivityParam(title, builder.toString(), ShareDialogActivity.CalendarData(title, builder.toString(), firstTrain.dateTime1, lastTrain.dateTime2), "ConnectionDetail", null, link)
                    val intent = Intent(fragmentContext, ShareDialogActivity::class.java)
                    intent.putExtra("ShareDialogActivity", shareParam)
                    startActivity(intent)
                    globalContext!!.analytics.logEvent("ConnectionDetail", "ConnectionDetail", "OnTap:Action", "Share")
                    return true
                }
            }
            // Menu-driven refresh, counted as not automatic, so failures are reported.
            R.id.update -> {
                refresh(false, false)
                return true
            }
            R.id.watched_journey -> {
                toggleWatchedJourney()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        // Clears FLAG_NOT_TOUCHABLE through setKeepScreenOn, so a refresh still running does not
        // leave the window blocked.
        setKeepScreenOn(true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveState()
    }

    /**
     * Every task started here reports back to this method. PriceRequestHelper sees each result
     * first, and when it handles one nothing else runs; the rest is split by task id.
     */
    override fun onTaskCompleted(taskId: String, result: TaskResult, extras: Bundle?) {
        val helper = priceHelper
        if (helper == null || !helper.handleTaskResult(taskId, result)) {
            // A fresh connection by handle: its alternatives are cleared, it is written back to
            // the watched or saved store under its key (a new saved entry is built from
            // activityParam when none exists), the screen is redrawn, and the existing offer is
            // shown or a price requested.
            if (taskId == "TASK_GET_CONNECTION") {
                if (result.isValidResult) {
                    connectionInfo = (result as CrwsGetConnectionWithPriceRequestResult).info
                    connectionInfo!!.clearAllAlternatives()
                    if (!connectionOnly) {
                        val journey = watchedJourney
                        if (watchedMode && journey != null) {
                            watchedJourney = journey.cloneWtNewData(connectionInfo)
                            globalContext!!.watchedJourneysDb.putJourney(watchedJourney, true)
                        } else {
                            val saved = savedJourney
                            if (saved != null) {
                                savedJourney = SavedJourney(connectionInfo, saved.auxDesc, saved.fjParam, saved.isArr, saved.normalIntervalStart, saved.timestamp)
                                globalContext!!.savedJourneysDb.putJourney(savedJourney, true)
                            } else {
                                val param = activityParam!!
                                savedJourney = SavedJourney(connectionInfo, auxDesc, param.fjParam, param.isArr, param.normalIntervalStart)
                                globalContext!!.savedJourneysDb.putJourney(savedJourney, true)
                            }
                        }
                    }
                    renderConnection()
                    baseActivity!!.supportInvalidateOptionsMenu()
                    val offer = priceOffer
                    if (offer != null && connectionInfo != null) {
                        showBuyButton(offer)
                        return
                    }
                    requestPrice()
                    return
                }
                // Errors 22 and 1003 open the retry dialog; other errors show their message, and
                // when nothing is shown yet the screen also goes back. Failures of automatic
                // refreshes stay silent. extras!! relies on both starters of this task passing an
                // automaticRefresh flag.
                swipeRefresh!!.setRefreshing(false)
                if (connectionInfo == null) {
                    // With nothing loaded, a copy kept in the saved store is shown instead of an
                    // error.
                    if (auxDesc != null && globalContext!!.savedJourneysDb.containsJourney(auxDesc)) {
                        loadFromStorage()
                        renderConnection()
                        return
                    }
                    if (!extras!!.getBoolean("automaticRefresh")) {
                        if (result.error.id != 22 && result.error.id != 1003) {
                            showInfo(result.error.getMsg(globalContext), 0)
                            baseActivity!!.goBack()
                            return
                        }
                        showRetryDialog()
                        return
                    }
                } else if (!extras!!.getBoolean("automaticRefresh")) {
                    if (result.error.id != 22 && result.error.id != 1003) {
                        showInfo(result.error.getMsg(globalContext), 0)
                        return
                    }
                    showRetryDialog()
                    return
                }
            } else if (taskId == "TASK_GET_CONNECTION_AUX_DESC") {
                // The aux desc was fetched for a watch request, so on success addWatchedJourney
                // completes it.
                dialogHost!!.dismissProgress()
                if (result.isValidResult) {
                    auxDesc = (result as CrwsGetConnectionAuxDescResult).auxDesc
                    addWatchedJourney()
                    return
                }
                dialogHost!!.showResultError(globalContext, result, false, CustomApplication.getDialogTitleColor(), CustomApplication.getDialogTextColor(), CustomApplication.getDialogAccentColor(), CustomApplication.getDialogBackgroundColor())
                return
            } else if (taskId == "TASK_MAP_CONNECTION_AUX_DESC") {
                swipeRefresh!!.setRefreshing(false)
                if (result.isValidResult) {
                    val mapResult = result as CrwsMapConnectionAuxDescResult
                    // Only the first connection of the result is used. Its handle and id become
                    // priceRequestParam, so later refreshes, price requests, map and trip openings
                    // use the live handle, and connIdsList holds just this connection with the
                    // server's previous and next flags.
                    connectionInfo = mapResult.info.connections[0] as CrwsConnectionInfo
                    val ttInfo: CppTtInfo? = if (cppDataFile != null && (mapResult.param as CrwsMapConnectionAuxDescParam).combId != null) cppDataFile!!.getTtInfo((mapResult.param as CrwsMapConnectionAuxDescParam).combId) else null
                    val resultCombId = (mapResult.param as CrwsMapConnectionAuxDescParam).combId
                    val handle = mapResult.handle
                    val id = connectionInfo!!.id
                    val param = activityParam
                    val isArr: Boolean
                    if (param != null) {
                        isArr = param.isArr
                    } else {
                        val searchParam = fjParam
                        isArr = if (searchParam != null) searchParam.isArr else false
                    }
                    val extendedSearch = ttInfo != null && (ttInfo.flags and 0x100) != 0
                    priceRequestParam = CrwsGetConnectionWithPriceRequestParam(resultCombId, handle, id, isArr, false, null, extendedSearch)
                    val connections = ImmutableList.of(connectionInfo)
                    val allowPrev = mapResult.info.allowPrev
                    val allowNext = mapResult.info.allowNext
                    connIdsList = JourneyMapActivity.JourneyMapConnIdsList(connections, 0, allowPrev, allowNext)
                    intervalCache = null
                    if (!connectionOnly) {
                        val journey = watchedJourney
                        if (watchedMode && journey != null) {
                            watchedJourney = journey.cloneWtNewData(connectionInfo)
                            globalContext!!.watchedJourneysDb.putJourney(watchedJourney, true)
                        } else {
                            val saved = savedJourney
                            if (saved != null) {
                                savedJourney = SavedJourney(connectionInfo, saved.auxDesc, saved.fjParam, saved.isArr, saved.normalIntervalStart, saved.timestamp)
                                globalContext!!.savedJourneysDb.putJourney(savedJourney, true)
                            } else {
                                // A connection opened from a search and never saved is saved now,
                                // with the interval start from getInterval, and activityParam is
                                // built from the same search so menus and buying have a search
                                // context.
                                val searchParam = fjParam!!
                                val isArrival = searchParam.isArr
                                val interval: BaseInterval = getInterval()
                                val start = DateTime(interval.startMillis, interval.chronology)
                                val newJourney = SavedJourney(connectionInfo, auxDesc, searchParam, isArrival, start)
                                savedJourney = newJourney
                                savedJourney = SavedJourney(connectionInfo, newJourney.auxDesc, newJourney.fjParam, newJourney.isArr, newJourney.normalIntervalStart, newJourney.timestamp)
                                globalContext!!.savedJourneysDb.putJourney(savedJourney, true)
                                val currentParam = fjParam!!
                                val currentAuxDesc = auxDesc
                                val currentIsArr = currentParam.isArr
                                val currentInterval: BaseInterval = getInterval()
                                val currentStart = DateTime(currentInterval.startMillis, currentInterval.chronology)
                                activityParam = FjDetailActivityParam(null, null, currentParam, currentAuxDesc, currentIsArr, currentStart)
                            }
                        }
                    }
                    loadingConnection = false
                    renderConnection()
                    baseActivity!!.supportInvalidateOptionsMenu()
                    // extras choose the follow-up: BUNDLE_SHOW_MAP opens the map, BUNDLE_TRIP_IND
                    // opens that leg's trip detail; with no extras the refresh timer starts unless
                    // it already has.
                    if (extras != null) {
                        if (extras.getBoolean("BUNDLE_SHOW_MAP", false)) {
                            openMap()
                        } else {
                            val tripIndex = extras.getInt("BUNDLE_TRIP_IND", -1)
                            if (tripIndex >= 0) {
                                openTripDetail(tripIndex)
                            }
                        }
                    } else if (handler == null) {
                        maybeStartRefreshTimer()
                    }
                } else {
                    // With no stored journey there is nothing to fall back to, so the screen shows
                    // a message and goes back; error 33 has its own text. Loads the user started
                    // (manual refresh, map or trip) report their error; others report nothing.
                    if (journeyMissing) {
                        if (result.error.id == 33) {
                            showMessage(R.string.fj_detail_aux_desc_error, 0)
                        } else {
                            showError(0, getString(R.string.err_connection_error_communication))
                        }
                        baseActivity!!.goBack()
                    }
                    if (extras != null && (extras.containsKey("BUNDLE_MANUAL_REFRESH") || extras.containsKey("BUNDLE_SHOW_MAP") || extras.containsKey("BUNDLE_TRIP_IND"))) {
                        if (result.error.id == 33) {
                            showMessage(R.string.fj_detail_aux_desc_error, 0)
                        } else {
                            showInfo(result.error.getMsg(globalContext), 0)
                        }
                    }
                }
                // A price is requested on both outcomes; requestPrice does nothing unless a
                // connection is present and loading has finished.
                requestPrice()
                return
            } else if (taskId == "TASK_GET_CONNECTION_WITH_PRICE_REQUEST") {
                // On success the offer is stored and either the queued pendingAction runs or the
                // button shows the offer; on failure the queued action is dropped and an error or
                // retry dialog appears.
                if (result.isValidResult) {
                    val offer = (result as CrwsGetConnectionWithPriceRequestResult).info.priceOffer
                    priceOffer = offer
                    if (pendingAction != null) {
                        showBuyLoading()
                        val action = pendingAction
                        pendingAction = null
                        action!!.run()
                    } else {
                        showBuyButton(offer)
                    }
                } else if (result.error.id != 22 && result.error.id != 1003) {
                    pendingAction = null
                    errorDialog!!.showResultError(globalContext, result, false, CustomApplication.getDialogTitleColor(), CustomApplication.getDialogTextColor(), CustomApplication.getDialogAccentColor(), CustomApplication.getDialogBackgroundColor())
                } else {
                    pendingAction = null
                    showRetryDialog()
                }
                // The BuyTicket event is logged for every outcome, and the buy spinner and refresh
                // spinner are stopped either way.
                globalContext!!.analytics.logEvent("ConnectionDetail", "ConnectionDetail", "OnTap:Action", "BuyTicket")
                buyProgressBar.visibility = 8
                swipeRefresh!!.setRefreshing(false)
                return
            } else if (taskId == "TASK_GET_TRAIN_ALTERNATIVES") {
                // pager_index names the pager whose page change asked for alternatives; its train
                // picks the leg. On success previous and next trains are set and the selected
                // index becomes page minus 7 (page 9 gives 2, page 7 gives 0), then DelayedAction
                // selector 1 runs after 300 ms. On failure the leg returns to index 0 and the
                // screen is redrawn.
                val pagerIndex = extras!!.getInt("pager_index")
                if (result.isValidResult) {
                    val alternatives = result as CrwsGetConnectionTrainAlternativesResult
                    val pagerTrain = (pagers[pagerIndex].adapter as PagerAdapterAlias).trainInfo
                    val trainIndex = findTrainIndex(pagerTrain.trainData.info.train, (pagerTrain.trainData.route[pagerTrain.from] as CrwsTrainRouteInfo).station.station)
                    (connectionInfo!!.trains[trainIndex] as CrwsConnectionTrainInfo).setPrevTrains(alternatives.trainInfo.prevTrains)
                    (connectionInfo!!.trains[trainIndex] as CrwsConnectionTrainInfo).setNextTrains(alternatives.trainInfo.nextTrains)
                    (connectionInfo!!.trains[trainIndex] as CrwsConnectionTrainInfo).setSelectedTrainIndex(pagers[pagerIndex].currentItem - 7)
                    Handler().postDelayed(DelayedAction(this, 1), 300L)
                    return
                }
                val pagerTrain = (pagers[pagerIndex].adapter as PagerAdapterAlias).trainInfo
                val trainIndex = findTrainIndex(pagerTrain.trainData.info.train, (pagerTrain.trainData.route[pagerTrain.from] as CrwsTrainRouteInfo).station.station)
                (connectionInfo!!.trains[trainIndex] as CrwsConnectionTrainInfo).setSelectedTrainIndex(0)
                renderConnection()
                if (result.error.id != 22 && result.error.id != 1003) {
                    showInfo(result.error.getMsg(globalContext), 0)
                    return
                }
                showRetryDialog()
            }
        }
    }

    /**
     * Restores or builds the fragment's state and starts the first load; with no state in the view
     * model the screen goes back at once.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        taskTag = TaskTagFactory.create(this)
        taskFragment = baseActivity!!.getTaskFragment()
        dialogHost = baseActivity!!.getDialogsFragment()
        pagers = ArrayList()
        val state = viewModel!!.state as FjDetailState?
        savedState = state
        if (state == null) {
            Logger.warn("FjDetailFragment", "Could not restore state. ViewModel returned null.", false)
            baseActivity!!.goBack()
            return
        }
        loadingConnection = state.loadingConnection
        returnTrip = state.returnTrip
        ticket = state.ticket
        priceOffer = state.priceOffer
        // The set is copied, so later changes here do not alter the stored state.
        stateSet = if (state.stateSet != null) HashSet(savedState!!.stateSet) else HashSet()
        if (activity is JourneyResultHost) {
            journeyHost = activity as JourneyResultHost
        }
        // Swipe refresh and its animation check go to FjDetailCallback selectors 2 and 3.
        swipeRefresh!!.setOnRefreshListener(FjDetailCallback(this, 2))
        swipeRefresh!!.setOnCanStartAnimListener(FjDetailCallback(this, 3))
        globalContext = AppHolder.instance
        errorDialog = baseActivity!!.getDialogsFragment()
        priceHelper = PriceRequestHelper(this, globalContext)
        textColorValue = TypedValue()
        primaryColorValue = TypedValue()
        baseActivity!!.theme.resolveAttribute(R.attr.text_primary_color, textColorValue, true)
        baseActivity!!.theme.resolveAttribute(R.attr.primary_color, primaryColorValue, true)
        cppDataFile = globalContext!!.cppDataManager.dataFile
        passengers = ArrayList()
        // Passengers start as copies of the settings' group, or empty when there is none.
        if (globalContext!!.settings.passengerGroup != null) {
            for (passenger in globalContext!!.settings.passengerGroup.passengers) {
                passengers.add(Passenger(passenger))
            }
        }
        gymEmissionsLayout.setOnClickListener(FjDetailClickListener(this, 2))
        val currentState = savedState!!
        // A state saved earlier by saveState restores every live field and renders at once;
        // DelayedAction selector 0 is posted to scrollView's message queue.
        if (currentState.isSaved) {
            activityParam = currentState.activityParam
            watchedJourney = currentState.watchedJourney
            priceRequestParam = currentState.priceRequestParam
            connIdsList = currentState.connIdsList
            connectionInfo = currentState.connectionInfo
            priceOffer = currentState.priceOffer
            auxDesc = currentState.auxDesc
            fjParam = currentState.fjParam
            watchedMode = currentState.watchedMode
            connectionOnly = currentState.connectionOnly
            restored = true
            stateSet = if (currentState.stateSet != null) HashSet(savedState!!.stateSet) else HashSet()
            scrollView!!.post(DelayedAction(this, 0))
        } else {
            // A search result supplies the request param and id list; the connection itself is
            // fetched below with TASK_GET_CONNECTION.
            val param = currentState.activityParam
            if (param != null) {
                activityParam = param
                watchedJourney = null
                savedJourney = null
                priceRequestParam = param.optParam
                connIdsList = param.optConnIdsList
                connectionInfo = null
                auxDesc = param.auxDesc
            } else {
                auxDesc = currentState.auxDesc
                watchedMode = currentState.watchedMode
                connectionOnly = currentState.connectionOnly
                fjParam = currentState.fjParam
                // Without a param, the stored journey is loaded by aux desc, or in connection-only
                // mode the given connection is used and a search param is built from its departure
                // and arrival stops when the data file knows its normalized combId.
                if (!connectionOnly) {
                    loadFromStorage()
                } else {
                    val info = currentState.connectionInfo
                    connectionInfo = info
                    if (info == null) {
                        Logger.error("FjDetailFragment", "Missing connection info in state.")
                        baseActivity!!.goBack()
                        return
                    }
                    combId = CrwsUtils.normalizeCombId(info.combId)
                    val ttInfo = cppDataFile!!.getTtInfo(combId)
                    if (ttInfo != null) {
                        fjParam = FjParam(combId, ttInfo.type, CrwsTimetableObjectInfo(connectionInfo!!.depStop.station.name), CrwsTimetableObjectInfo(connectionInfo!!.arrStop.station.name), globalContext!!.fjParamsDb.getSearchOptions(combId), DateTime(), false, null, intArrayOf(0, 0), -1)
                    }
                    activityParam = FjDetailActivityParam(null, null, fjParam, connectionInfo!!.auxDesc, false, DateTime())
                    auxDesc = connectionInfo!!.auxDesc
                    restored = true
                }
            }
        }
        // The passenger cache starts empty with each new view.
        savedPassengers = ArrayList()
        val offer = priceOffer
        if (offer != null) {
            // A skipped offer is dropped so a fresh price is requested later; any other offer is
            // shown at once.
            if (offer.priceOfferSkipped()) {
                priceOffer = null
            } else {
                showBuyButton(priceOffer)
            }
        }
        val param = activityParam
        // Fetches by handle when there is a param, nothing is loaded or loading and the handle is
        // not 0; otherwise tries the aux-desc load, which does nothing when a request param is
        // already known or that load runs. The optParam!! expects every activity param reaching
        // here to carry a request param.
        if (connectionInfo == null && !taskFragment!!.isTaskRunning("TASK_GET_CONNECTION", taskTag) && !loadingConnection && param != null && param.optParam!!.handle != 0) {
            val bundle = Bundle()
            bundle.putBoolean("automaticRefresh", false)
            taskFragment!!.executeTask("TASK_GET_CONNECTION", activityParam!!.optParam, bundle, true, taskTag)
        } else {
            loadMapAuxDesc(null)
        }
        if (restored) {
            renderConnection()
        }
        setHasOptionsMenu(true)
        // Results of AddWatchedJourneyActivity go to FjDetailCallback selector 0.
        addWatchedLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), FjDetailCallback(this, 0))
    }

    /**
     * A showing hint 32 is hidden and switched off first. On API 33 and up, without the
     * POST_NOTIFICATIONS grant, it asks for it, through a rationale dialog when the system says
     * one is due, and stops there.
     */
    fun toggleWatchedJourney() {
        if (baseActivity!!.shownHintId == 32) {
            hideHint()
            globalContext!!.settings.disableHint(32)
        }
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(fragmentContext, "android.permission.POST_NOTIFICATIONS") != 0) {
            if (shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
                PostNotificationRationaleDialog().show(baseActivity!!.supportFragmentManager, "PostNotificationRationaleDialog")
                return
            }
            permissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
            return
        }
        if (connectionInfo != null) {
            // An already watched connection is removed; otherwise adding is refused once 6
            // journeys are watched, or when arrival plus 120 minutes is already past (arrival
            // 10:00 blocks adding from 12:00 on).
            val journey = globalContext!!.watchedJourneysDb.findJourney(connectionInfo) as WatchedJourney?
            if (journey != null) {
                globalContext!!.watchedJourneysDb.removeJourney(journey.auxDesc, true)
                watchedJourney = null
                baseActivity!!.supportInvalidateOptionsMenu()
                showError(0, getString(R.string.fj_detail_watched_journey_removed))
                globalContext!!.analytics.logEvent("ConnectionDetail", "ConnectionDetail", "OnTap:Action", "WatchJourneyRemove")
                return
            }
            if (globalContext!!.watchedJourneysDb.getJourneys().size >= 6) {
                // ^d^ in the message is replaced by the limit, 6.
                dialogHost!!.showInfoDialog(getString(R.string.fj_detail_too_many_watched_journeys).replace("^d^", 6.toString()), CustomApplication.getDialogTitleColor(), CustomApplication.getDialogTextColor(), CustomApplication.getDialogAccentColor(), CustomApplication.getDialogBackgroundColor())
                globalContext!!.analytics.logEvent("ConnectionDetail", "ConnectionDetail", "OnTap:Action", "WatchJourneyLimitReached")
                return
            }
            if (connectionInfo!!.arrDateTime.plusMinutes(120).isBeforeNow()) {
                dialogHost!!.showInfoDialog(getString(R.string.fj_detail_cant_add_watched_journey_after_arr), CustomApplication.getDialogTitleColor(), CustomApplication.getDialogTextColor(), CustomApplication.getDialogAccentColor(), CustomApplication.getDialogBackgroundColor())
                globalContext!!.analytics.logEvent("ConnectionDetail", "ConnectionDetail", "OnTap:Action", "WatchJourneyTooLate")
                return
            }
            if (TextUtils.isEmpty(auxDesc)) {
                // The aux description is fetched first; the journey is added when it arrives
                if (!taskFragment!!.isTaskRunning("TASK_GET_CONNECTION_AUX_DESC", taskTag) && priceRequestParam != null) {
                    val param = CrwsGetConnectionAuxDescParam(priceRequestParam!!.combId, priceRequestParam!!.handle, priceRequestParam!!.connId)
                    dialogHost!!.showProgress(getString(R.string.loading))
                    taskFragment!!.executeTask("TASK_GET_CONNECTION_AUX_DESC", param, null, true, taskTag)
                    return
                }
            } else {
                addWatchedJourney()
            }
        }
    }

    override fun cancelPriceRefresh() {
        priceRefreshPending = false
    }

    /**
     * Starts the timer only for searches dated within one day either side of now and when an
     * auto-refresh interval is set; at 20:00 a search for tomorrow 08:00 qualifies, one for next
     * week does not. The runnable runs at once and is kept in pendingRunnable so onFragmentHidden3
     * can remove it.
     */
    fun maybeStartRefreshTimer() {
        val now = DateTime()
        val param = activityParam
        if (param != null && param.fjParam!!.dateTime.isAfter(now.minusDays(1)) && activityParam!!.fjParam!!.dateTime.isBefore(now.plusOneDay()) && globalContext!!.settings.autoRefreshInterval != 0) {
            handler = Handler()
            val runnable = DelayedAction(this, 5)
            pendingRunnable = runnable
            runnable.run()
        }
    }

    /**
     * Ignored while a connection load runs. With a request param it reloads by handle and passes
     * automatic, so failed automatic refreshes stay silent; without one it reloads by aux desc
     * marked as manual, so errors are reported. Analytics logs swipe and menu refreshes apart.
     */
    fun refresh(fromSwipe: Boolean, automatic: Boolean) {
        if (!taskFragment!!.isTaskRunning("TASK_GET_CONNECTION", taskTag)) {
            if (priceRequestParam != null) {
                swipeRefresh!!.setRefreshing(true)
                val bundle = Bundle()
                bundle.putBoolean("automaticRefresh", automatic)
                taskFragment!!.executeTask("TASK_GET_CONNECTION", priceRequestParam, bundle, true, taskTag)
            } else {
                val bundle = Bundle()
                bundle.putBoolean("BUNDLE_MANUAL_REFRESH", true)
                loadMapAuxDesc(bundle)
            }
            if (fromSwipe) {
                globalContext!!.analytics.logEvent("ConnectionDetail", "ConnectionDetail", "OnSwipe", "Update")
                return
            }
            globalContext!!.analytics.logEvent("ConnectionDetail", "ConnectionDetail", "OnTap:Action", "Update")
        }
    }

    /**
     * Rebuilds the whole connection view from connectionInfo, only while attached. Everything
     * before buyTicketWrapper is removed and added again; the sections after it (restrictions,
     * important notes, carriers, fares, emissions) keep their fixed titles and dividers and only
     * replace the notes added between them, so those views must sit after buyTicketWrapper and in
     * this order.
     */
    fun renderConnection() {
        if (isAdded && activity != null) {
            // Heights are read before the old pagers are removed, so the new pagers can start at
            // the same height.
            pagerHeights = IntArray(pagers.size)
            for (i in 0 until pagers.size) {
                pagerHeights!![i] = pagers[i].height
            }
            val root = rootContent
            root.removeViews(0, root.indexOfChild(buyTicketWrapper))
            detailViews = ArrayList()
            // With no connection only the loading bar shows and the header is cleared.
            if (connectionInfo == null) {
                loadingBar.visibility = 0
                scrollView!!.visibility = 8
                swipeRefresh!!.setRefreshing(false)
                headerLeftText.text = ""
                headerRightText.text = ""
                return
            }
            loadingBar.visibility = 8
            scrollView!!.visibility = 0
            // The spinner stays on only while a connection or aux-desc load runs.
            swipeRefresh!!.setRefreshing(taskFragment!!.isTaskRunning("TASK_GET_CONNECTION", taskTag) || taskFragment!!.isTaskRunning("TASK_MAP_CONNECTION_AUX_DESC", taskTag))
            val info = connectionInfo!!
            renderHeader()
            pagers.clear()
            // A walk to the first stop is shown before the first leg, named after the search
            // origin without its region.
            if (info.linkDistStart > 0) {
                addTransferRow(info.linkDistStart, "", -1, CrwsObjectName.getNameWithoutRegion(activityParam!!.fjParam!!.from.item.name), null, null)
            }
            var i = 0
            var hasNoFollow = false
            while (true) {
                val size = info.trains.size
                var hint: CrwsLinkHintInfo? = null
                if (i >= size) {
                    break
                }
                val train = connectionInfo!!.trains[i] as CrwsConnectionTrainInfo
                // canFollow compares this leg with the previous leg's arrival; the first leg
                // always gets 0.
                val canFollow: Int = if (i > 0) train.canFollow((connectionInfo!!.trains[i - 1] as CrwsConnectionTrainInfo).dateTime2) else 0
                if (train.linkDist > 0 || train.linkHint != null && !train.linkHint.hint.isEmpty()) {
                    val linkDist = train.linkDist
                    val formattedLinkDesc = train.formattedLinkDesc
                    // The transfer hint appears only before the first pager or when the previous
                    // pager is on page 7, meaning its selected index is 0.
                    if (pagers.isEmpty() || (StringUtils.fromEnd(pagers, 1) as ViewPager).currentItem == 7) {
                        hint = train.linkHint
                    }
                    addTransferRow(linkDist, formattedLinkDesc, canFollow, null, null, hint)
                }
                // canFollow 1 adds a no-follow notice and also disables buying below.
                if (canFollow == 1) {
                    val view = layoutInflater.inflate(R.layout.ll_no_follow, rootContent, false)
                    val rootView = rootContent
                    rootView.addView(view, rootView.indexOfChild(buyTicketWrapper))
                    hasNoFollow = true
                }
                val pager = layoutInflater.inflate(R.layout.fj_result_trip_pager, rootContent, false) as CustomViewPager
                val heights = pagerHeights
                if (heights != null && i < heights.size) {
                    val height = heights[i]
                    if (height > 0) {
                        pager.minimumHeight = height
                    }
                }
                pager.adapter = PagerAdapterAlias(this, fragmentContext, train, i)
                pager.offscreenPageLimit = 0
                // Page equals selectedTrainIndex plus 7, so index 0 opens on page 7 and -2 on page
                // 5; TripPageChangeListener reports later page changes.
                pager.currentItem = (info.trains[i] as CrwsConnectionTrainInfo).selectedTrainIndex + 7
                pager.addOnPageChangeListener(TripPageChangeListener(this, pager))
                pagers.add(pager)
                val rootView = rootContent
                rootView.addView(pager, rootView.indexOfChild(buyTicketWrapper))
                i++
            }
            if (info.linkDistEnd > 0) {
                addTransferRow(info.linkDistEnd, "", -1, null, CrwsObjectName.getNameWithoutRegion(activityParam!!.fjParam!!.to.item.name), null)
            }
            // Sellable connections show the button once loading is done; it is disabled when the
            // trip has left, a leg cannot follow, or any leg has an alternative selected.
            // Otherwise the offer is shown or a price requested.
            if (info.buyTicketType != 0 && !loadingConnection) {
                buyButtonLayout.visibility = 0
                var alternativeSelected = false
                for (train in connectionInfo!!.trains) {
                    if ((train as CrwsConnectionTrainInfo).selectedTrainIndex != 0) {
                        alternativeSelected = true
                        break
                    }
                }
                if (isDeparted()) {
                    showBuyDisabled()
                } else if (!hasNoFollow && !alternativeSelected) {
                    buyButtonLayout.isEnabled = true
                    buyMoreButton!!.isEnabled = true
                    applyBuyButtonStyle()
                    val offer = priceOffer
                    if (offer != null) {
                        showBuyButton(offer)
                    } else {
                        requestPrice()
                    }
                } else {
                    showBuyDisabled()
                }
            } else {
                buyButtonLayout.visibility = 8
            }
            val beeperEvents: List<BeeperEvent>? = info.beeperEvents
            val hasBeeperEvents = beeperEvents != null && !beeperEvents.isEmpty()
            // The section shows when there are restrictions or notices; the title changes when
            // notices are present.
            if (info.restrictions.isEmpty() && !hasBeeperEvents) {
                restrictionsText.visibility = 8
                restrictionsDivider.visibility = 8
            } else {
                restrictionsText.visibility = 0
                restrictionsText.setText(if (hasBeeperEvents) R.string.traffic_restrictions_with_beeps else R.string.traffic_restrictions)
                restrictionsDivider.visibility = 0
                val indexOfChild = rootContent.indexOfChild(restrictionsText)
                val rootView = rootContent
                // Notes from the previous render lie between restrictionsText and
                // importantNotesDivider and are removed first, which relies on restrictionsText
                // coming before that divider.
                rootView.removeViews(indexOfChild + 1, rootView.indexOfChild(importantNotesDivider) - indexOfChild - 1)
                if (hasBeeperEvents) {
                    for (event in beeperEvents!!) {
                        val text = BeeperFormatter.format(fragmentContext, event, true, null)
                        val detail = event.detail
                        // Warnings get the red icon, type 7 the green info icon and the rest blue;
                        // notices with detail text get a link line and open through
                        // FjDetailItemClickListener selector 0.
                        val note = addNote(if (event.isWarning()) R.drawable.ic_warning_red else if (event.type == 7) R.drawable.ic_info_green else R.drawable.ic_info_blue, StyleUtils.toSpanned(fragmentContext, text), rootContent.indexOfChild(importantNotesDivider), true, if (detail != null && !detail.isEmpty()) TextFormatter.createLinkText(getString(R.string.train_restrictions_exclusion_more)) else null)
                        if (detail != null && !detail.isEmpty()) {
                            note.isClickable = true
                            note.isFocusable = true
                            com.android.billingclient.api.ViewHelpers.n(note)
                            note.setOnClickListener(FjDetailItemClickListener(this, event, 0))
                        }
                    }
                }
                for (restrictionIndex in 0 until info.restrictions.size) {
                    val restriction = info.restrictions[restrictionIndex] as CrwsRestriction
                    Logger.debug("FjDetailFragment", "Restriction: $restriction")
                    var section = restriction.section
                    val enableDetail: Boolean
                    // Only restrictions with isFromJmk go through this path: paragraph and
                    // line-break tags become separators and the HTML is turned into plain text.
                    if (restriction.isFromJmk) {
                        val html = section.replace("<p>", " ").replace("</p>", ". ").replace("<br>", ". ")
                        var text: String = if (VersionUtils.IS_NOUGAT) {
                            Html.fromHtml(html, 0).toString()
                        } else {
                            Html.fromHtml(html).toString()
                        }
                        val length = text.length
                        var cut = 150
                        // Long texts are shortened at the last whitespace before 150 characters
                        if (length > 150) {
                            // Line breaks with their surrounding spaces become single spaces
                            // first. Example: a 300-character text whose last space within the
                            // first 150 characters is at index 140 keeps indexes 0 to 139 plus the
                            // three-dots string; with no space there the cut stays at 150.
                            val singleLine = text.replace(Regex("\\s*[\r\n]+\\s*"), " ")
                            for (j in minOf(149, singleLine.length - 1) downTo 0) {
                                if (Character.isWhitespace(singleLine[j])) {
                                    cut = j
                                    break
                                }
                            }
                            text = singleLine.substring(0, minOf(cut, singleLine.length)) + getString(R.string.text_three_dots)
                        }
                        // Compared against the raw section, so any change made by the tag
                        // stripping or shortening switches the detail on.
                        enableDetail = text.length != section.length
                        section = text
                    } else {
                        enableDetail = false
                    }
                    val prefixedSection = restriction.getPrefixedSection(globalContext, section)
                    Logger.debug("FjDetailFragment", "enableJmkRestrictionDetail: " + enableDetail + " | result restriction text: " + prefixedSection)
                    // Exceptions get the red warning icon, others yellow; every restriction note
                    // is clickable and goes to RestrictionClickListener with enableDetail.
                    val note = addNote(if (restriction.isException) R.drawable.ic_warning_red else R.drawable.ic_warning_yellow, StyleUtils.toSpanned(fragmentContext, prefixedSection), rootContent.indexOfChild(importantNotesDivider), true, TextFormatter.createLinkText(getString(R.string.train_restrictions_exclusion_more)))
                    note.isClickable = true
                    note.isFocusable = true
                    com.android.billingclient.api.ViewHelpers.n(note)
                    note.setOnClickListener(RestrictionClickListener(this, enableDetail, restriction, 0))
                }
            }
            val importantNotes = ArrayList<String>()
            for (remark in info.remarks.remarks) {
                val remarkInfo = remark as CrwsRemarkInfo
                // Remarks with bit 0x10 in their type count as important notes.
                if ((remarkInfo.type and 0x10) != 0) {
                    importantNotes.add(remarkInfo.text)
                }
            }
            if (!importantNotes.isEmpty()) {
                importantNotesDivider.visibility = 0
                importantNotesText.visibility = 0
                val indexOfChild = rootContent.indexOfChild(importantNotesText)
                val rootView = rootContent
                // Notes from the previous render, between importantNotesText and agenciesDivider,
                // are removed first.
                rootView.removeViews(indexOfChild + 1, rootView.indexOfChild(agenciesDivider) - indexOfChild - 1)
                for (noteIndex in 0 until importantNotes.size) {
                    var text = importantNotes[noteIndex]
                    var quoteStart = -1
                    var braceStart = -1
                    // Text in {} is shown in the timetable font
                    while (true) {
                        // Each {...} group becomes a ttfont span; the search resumes at the old
                        // closing brace's index plus one, and a '{' with no later '}' is left as
                        // it is.
                        braceStart = text.indexOf('{', braceStart + 1)
                        if (braceStart < 0) {
                            break
                        }
                        val contentStart = braceStart + 1
                        var braceEnd = text.indexOf('}', contentStart)
                        if (braceEnd > braceStart) {
                            val builder = StringBuilder().append(text.substring(0, braceStart))
                            val code = text.substring(contentStart, braceEnd)
                            // The third styleText flag is on when the code contains 90 or 240 as
                            // checked by StyleUtils.hasCode.
                            val styled = builder.append(StyleUtils.styleText(StringUtils.surround("<span class=\"ttfont\">", StyleUtils.encodeFont(code), "</span>"), false, false, StyleUtils.hasCode(90, code) || StyleUtils.hasCode(240, code)))
                            braceEnd++
                            text = styled.append(text.substring(braceEnd)).toString()
                            braceStart = braceEnd
                        }
                    }
                    // Text in «» is styled as a quotation
                    while (true) {
                        // Each «...» run is replaced by StyleUtils.styleQuote of its inner text; a
                        // '«' with no later '»' stays in the text.
                        quoteStart = text.indexOf('\u00ab', quoteStart + 1)
                        if (quoteStart < 0) {
                            break
                        }
                        val contentStart = quoteStart + 1
                        var quoteEnd = text.indexOf('\u00bb', contentStart)
                        if (quoteEnd > quoteStart) {
                            val prefix = text.substring(0, quoteStart)
                            val quoted = StyleUtils.styleQuote(text.substring(contentStart, quoteEnd))
                            quoteEnd++
                            text = prefix + quoted + text.substring(quoteEnd)
                            quoteStart = quoteEnd
                        }
                    }
                    val note = addNote(R.drawable.content_ic_detail_bullet, StyleUtils.toSpanned(fragmentContext, text), rootContent.indexOfChild(agenciesDivider), false, null)
                    LayoutUtils.applyLinks(baseActivity, fragmentContext, note)
                }
            } else {
                importantNotesDivider.visibility = 8
                importantNotesText.visibility = 8
            }
            val agencies = ArrayList<String>()
            for (remark in info.remarks.remarks) {
                val remarkInfo = remark as CrwsRemarkInfo
                // Remarks with bit 2 in their type list carriers, split on '|': "A|B" gives two
                // notes.
                if ((remarkInfo.type and 2) != 0) {
                    Collections.addAll(agencies, *Pattern.compile("\\|").split(remarkInfo.text))
                }
            }
            if (!agencies.isEmpty()) {
                agenciesText.visibility = 0
                agenciesDivider.visibility = 0
                val indexOfChild = rootContent.indexOfChild(agenciesText)
                val rootView = rootContent
                // Notes from the previous render, between agenciesText and fareDivider, are
                // removed first.
                rootView.removeViews(indexOfChild + 1, rootView.indexOfChild(fareDivider) - indexOfChild - 1)
                agenciesText.setText(R.string.agencies)
                for (agencyIndex in 0 until agencies.size) {
                    val text = agencies[agencyIndex]
                    val note = addNote(R.drawable.content_ic_detail_bullet, StyleUtils.toSpanned(fragmentContext, text), rootContent.indexOfChild(fareDivider), false, null)
                    LayoutUtils.applyLinks(baseActivity, fragmentContext, note)
                }
            } else {
                agenciesText.visibility = 8
                agenciesDivider.visibility = 8
            }
            fareRoot.removeAllViews()
            // Fare rows come from the first price entry, and only when prices exist and complete
            // purchase is not available; the other entries only add alternative values.
            if (!info.prices.isEmpty() && !info.isCompletePurchaseAvailable) {
                var sectionIndex = 0
                var hasFare = false
                while (sectionIndex < (info.prices[0] as CrwsPriceInfo).sections.size) {
                    val section = (info.prices[0] as CrwsPriceInfo).sections[sectionIndex] as CrwsSectionPriceInfo
                    var lastTrain = connectionInfo!!.trains.size - 1
                    val sectionTrains: List<*>
                    if (connectionInfo!!.trains.isEmpty()) {
                        sectionTrains = RegularImmutableList.EMPTY
                    } else {
                        // Finds the trains between the section's first and last station
                        var firstTrain = 0
                        // Each leg's stops from boarding to alighting are scanned; the last leg
                        // that passes station1 becomes firstTrain, the last that passes station2
                        // becomes lastTrain, and a null station or stop name matches every leg.
                        // Example: legs 0 A-B and 1 B-C, section B to C: B matches both legs so
                        // firstTrain is 1, C gives lastTrain 1, and the slice is trains 1 up to 2.
                        var trainIndex = 0
                        for (train in connectionInfo!!.trains) {
                            val trainInfo = train as CrwsConnectionTrainInfo
                            for (from in trainInfo.from..trainInfo.to) {
                                val stationName = (trainInfo.trainData.route[from] as CrwsTrainRouteInfo).station.name
                                if (section.station1 == null || stationName == null || section.station1 == stationName) {
                                    firstTrain = trainIndex
                                }
                                if (section.station2 == null || stationName == null || section.station2 == stationName) {
                                    lastTrain = trainIndex
                                }
                            }
                            trainIndex++
                        }
                        lastTrain++
                        sectionTrains = if (lastTrain < firstTrain) RegularImmutableList.EMPTY else connectionInfo!!.trains.subList(firstTrain, lastTrain)
                    }
                    var internalSale = false
                    // A section that includes any internal-sale train gets no fare rows.
                    for (train in sectionTrains) {
                        if ((train as CrwsConnectionTrainInfo).trainData.isForInternalSale) {
                            internalSale = true
                            break
                        }
                    }
                    if (!internalSale) {
                        addPriceRow(R.string.fj_detail_price_section, section.station1 + " - " + section.station2, true)
                        for (priceIndex in 0 until section.prices.size) {
                            val subsection = section.prices[priceIndex] as CrwsSubsectionPriceInfo
                            val destBuilder = StringBuilder()
                            val priceBuilder = StringBuilder()
                            val prices = info.prices
                            val price = subsection.price
                            val priceDest = subsection.priceDest
                            // The same section and subsection of every other price entry adds its
                            // value after " / " when it differs: prices[0] "100" and prices[1]
                            // "80" give "100 / 80". Entries too short for that index are skipped.
                            for (otherIndex in 1 until prices.size) {
                                if ((prices[otherIndex] as CrwsPriceInfo).sections.size > sectionIndex) {
                                    val otherSection = (prices[otherIndex] as CrwsPriceInfo).sections[sectionIndex] as CrwsSectionPriceInfo
                                    if (otherSection.prices.size > priceIndex) {
                                        val otherSubsection = otherSection.prices[priceIndex] as CrwsSubsectionPriceInfo
                                        if (!TextUtils.equals(price, otherSubsection.price)) {
                                            priceBuilder.append(" / ")
                                            priceBuilder.append(otherSubsection.price)
                                        }
                                        if (!TextUtils.equals(priceDest, otherSubsection.priceDest)) {
                                            destBuilder.append(" / ")
                                            destBuilder.append(otherSubsection.priceDest)
                                        }
                                    }
                                }
                            }
                            // Extra price info is put in parentheses after the price, or left out
                            // when empty.
                            val priceInfo = if (!TextUtils.isEmpty(subsection.priceInfo)) " (" + subsection.priceInfo + ")" else ""
                            addPriceRow(R.string.fj_detail_price_tariff, subsection.priceDest + destBuilder.toString(), false)
                            addPriceRow(R.string.fj_detail_price_price, subsection.price + priceBuilder.toString() + priceInfo, false)
                        }
                        hasFare = true
                    }
                    sectionIndex++
                }
                fareText.visibility = if (hasFare) 0 else 8
                fareRoot.visibility = if (hasFare) 0 else 8
                fareDivider.visibility = if (hasFare) 0 else 8
            } else {
                fareText.visibility = 8
                fareRoot.visibility = 8
                fareDivider.visibility = 8
            }
            // Emissions show only where LayoutUtils.isSupported holds, settings flag bit 0x100000
            // is clear (read under the settings lock) and the language is neither cs nor sk.
            if (LayoutUtils.isSupported(requireContext())) {
                val settings = globalContext!!.settings
                val gymEnabled = synchronized(settings) {
                    (settings.flags and 0x100000) == 0
                }
                if (gymEnabled && Locale.getDefault().language != "cs" && Locale.getDefault().language != "sk") {
                    val group = gymEmissionsLayout
                    // The first two children of the emissions layout are fixed; everything after
                    // them is rebuilt.
                    group.removeViews(2, group.childCount - 2)
                    var totalEmissions = 0L
                    for (trainIndex in 0 until info.trains.size) {
                        val train = connectionInfo!!.trains[trainIndex] as CrwsConnectionTrainInfo
                        val duration = train.dateTime2.millis - train.dateTime1.millis
                        // Duration goes in whole minutes: a leg from 10:00 to 11:30 passes 90.
                        // Legs with no emissions add no line.
                        val emissions = EmissionsCalculator.calculate(train.trainData.info.id, TimeUnit.MILLISECONDS.toMinutes(duration))
                        if (emissions > 0L) {
                            totalEmissions += emissions
                            val line = layoutInflater.inflate(R.layout.gym_emissions_line, rootContent, false) as GYMEmissionsLine
                            line.setTrip(train)
                            if (trainIndex > 0) {
                                val divider = layoutInflater.inflate(R.layout.divider_hor_thin, gymEmissionsLayout, false)
                                (divider.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = resources.getDimensionPixelOffset(R.dimen.column_width_small_normal)
                                (divider.layoutParams as ViewGroup.MarginLayoutParams).topMargin = resources.getDimensionPixelOffset(R.dimen.margin_vert_small_normal)
                                gymEmissionsLayout.addView(divider)
                            }
                            gymEmissionsLayout.addView(line)
                        }
                    }
                    // With no leg above zero the section hides and no summary is added.
                    if (totalEmissions == 0L) {
                        gymEmissionsLayout.visibility = 8
                        return
                    }
                    gymEmissionsLayout.visibility = 0
                    val divider = layoutInflater.inflate(R.layout.divider_hor_thin, gymEmissionsLayout, false)
                    (divider.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = resources.getDimensionPixelOffset(R.dimen.column_width_small_normal)
                    (divider.layoutParams as ViewGroup.MarginLayoutParams).topMargin = resources.getDimensionPixelOffset(R.dimen.margin_vert_small_normal)
                    gymEmissionsLayout.addView(divider)
                    val note = layoutInflater.inflate(R.layout.detail_note, rootContent, false) as DetailNote
                    note.setIcon(R.drawable.content_ic_detail_bullet, false)
                    note.icon.drawable.mutate().setColorFilter(ContextCompat.getColor(fragmentContext, R.color.green_2), PorterDuff.Mode.SRC_IN)
                    note.setText(getString(R.string.gym_emissions_summary, totalEmissions))
                    (note.layoutParams as LinearLayout.LayoutParams).leftMargin = TypedValue.applyDimension(1, 6.0f, resources.displayMetrics).toInt()
                    (note.layoutParams as LinearLayout.LayoutParams).topMargin = resources.getDimensionPixelOffset(R.dimen.margin_vert_small_normal)
                    gymEmissionsLayout.addView(note)
                    return
                }
                gymEmissionsLayout.visibility = 8
                return
            }
            return
        }
    }

    /**
     * Any running price request is cancelled first. After onTicketLoaded the purchase is restarted
     * through priceHelper with the settings' passengers, when no basket task runs and a ticket and
     * connection exist; otherwise a plain price request follows.
     */
    override fun onFragmentResumed() {
        taskFragment!!.cancelTask("TASK_GET_CONNECTION_WITH_PRICE_REQUEST", taskTag)
        if (priceRefreshPending) {
            priceRefreshPending = false
            if (priceHelper != null && !isBuyTaskRunning() && ticket != null && connectionInfo != null) {
                val list = if (globalContext!!.settings.passengerGroup != null) ArrayList(globalContext!!.settings.passengerGroup.passengers) else ArrayList<Passenger>()
                showBuyLoading()
                priceHelper!!.startPurchase(ticket, returnTrip, priceRequestParam!!.handle, list, 0)
                return
            }
        }
        requestPrice()
    }

    /**
     * Fills the header with the first departure and, unless an alternative train is shown,
     * duration and distance. Needs a connection and an attached fragment.
     */
    fun renderHeader() {
        if (connectionInfo != null && isAdded) {
            val firstTrain = connectionInfo!!.trains[0] as CrwsConnectionTrainInfo
            // The delay is added only when delays are shown; once the delayed departure has
            // passed, the plain time is shown and the delay indicator is hidden.
            val passed = DateFormatter.hasPassed(firstTrain.dateTime1.plusMinutes(if (globalContext!!.settings.showDelays && firstTrain.hasDelay()) firstTrain.delay else 0))
            val context = fragmentContext
            val text: SpannedString = StyleUtils.toSpanned(context, DateFormatter.formatDateTime(context, firstTrain.dateTime1.plusMinutes(if (globalContext!!.settings.showDelays && firstTrain.hasDelay() && !passed) firstTrain.delay else 0), false, getInterval(), false, true, false))
            headerLeftText.text = text
            // The delay counts as fresh while its timestamp is under 300000 ms, five minutes, old.
            val delayColor = StyleUtils.getDelayColor(fragmentContext, firstTrain, firstTrain.delay, firstTrain.delayText, firstTrain.timestamp + 300000L > System.currentTimeMillis(), globalContext!!.isNightMode())
            if (globalContext!!.settings.showDelays && !passed) {
                delayIndicator.visibility = 0
                headerLeftText.setPadding(TypedValue.applyDimension(1, 8.0f, resources.displayMetrics).toInt(), 0, headerLeftText.paddingRight, 0)
                // A delay of -1 or less with no delay text gets the grey indicator rather than the
                // delay colour.
                if (firstTrain.delay <= -1 && firstTrain.delayText.isEmpty()) {
                    delayIndicator.drawable.mutate().setColorFilter(ContextCompat.getColor(fragmentContext, R.color.text_secondary_light), PorterDuff.Mode.SRC_IN)
                } else {
                    delayIndicator.drawable.mutate().setColorFilter(delayColor, PorterDuff.Mode.SRC_IN)
                }
            } else {
                delayIndicator.visibility = 8
                val leftText = headerLeftText
                leftText.setPadding(0, 0, leftText.paddingRight, 0)
            }
            fragmentRoot.findViewById<View>(R.id.ll_header_left).setOnClickListener(com.google.android.material.datepicker.AppClickListener(this, 11))
            // The right side joins duration and distance with ", " when both exist, e.g. "1 h 20
            // min, 85 km"; HeaderPreDrawListener gets both texts and whether the left text has no
            // spans.
            if (!connectionInfo!!.isSomeAlternativeTrainShown) {
                val noSpans = text.getSpans(0, text.length - 1, Any::class.java).size == 0
                val builder = StringBuilder(connectionInfo!!.timeLength)
                if (connectionInfo!!.distance.length > 0) {
                    if (connectionInfo!!.timeLength.length > 0) {
                        builder.append(", ")
                    }
                    builder.append(connectionInfo!!.distance)
                }
                headerRightText.text = builder
                headerRightText.viewTreeObserver.addOnPreDrawListener(HeaderPreDrawListener(this, builder, text, noSpans, 0))
            } else {
                headerRightText.text = ""
            }
            // ^s^ and ^c^ in the accessibility text are replaced by the left and right header
            // texts.
            fragmentRoot.findViewById<View>(R.id.root_header).contentDescription = resources.getString(R.string.fj_result_header_description).replace("^s^", headerLeftText.text.toString()).replace("^c^", headerRightText.text.toString())
        }
    }

    /**
     * Enabled look: the themed buy colour on icon, label, divider and more button, with the
     * outlined background.
     */
    fun applyBuyButtonStyle() {
        val value = TypedValue()
        fragmentContext.theme.resolveAttribute(R.attr.buy_btn_color, value, true)
        val color = value.data
        val icon = basketIcon
        val mode = PorterDuff.Mode.SRC_IN
        icon.setColorFilter(color, mode)
        buyLabel.setTextColor(color)
        buyDivider.setBackgroundColor(color)
        buyMoreButton!!.setColorFilter(color, mode)
        buyButtonLayout.setBackgroundResource(R.drawable.btn_buy_ticket_outlined)
    }

    /**
     * Writes every live field into the view model's FjDetailState and marks it isSaved, so the
     * next onViewCreated restores from it instead of from the start-up values. Does nothing
     * without a view model or state.
     */
    fun saveState() {
        if (viewModel != null) {
            val state = savedState
            if (state != null) {
                state.activityParam = activityParam
                state.watchedJourney = watchedJourney
                state.priceRequestParam = priceRequestParam
                state.connIdsList = connIdsList
                state.connectionInfo = connectionInfo
                state.priceOffer = priceOffer
                state.auxDesc = auxDesc
                state.fjParam = fjParam
                state.watchedMode = watchedMode
                state.connectionOnly = connectionOnly
                state.stateSet = HashSet(stateSet)
                val scroll: View? = scrollView
                savedState!!.scrollY = if (scroll != null) scroll.scrollY else 0
                val current = savedState!!
                current.loadingConnection = loadingConnection
                current.returnTrip = returnTrip
                current.ticket = ticket
                current.isSaved = true
                viewModel!!.save(current)
            }
        }
    }

    /**
     * Acts only while isFragmentHidden is true. enable true clears FLAG_NOT_TOUCHABLE on the
     * activity window; false sets it, and while it is set the window receives no touches.
     */
    fun setKeepScreenOn(enable: Boolean) {
        if (!isFragmentHidden) {
            return
        }
        if (enable) {
            baseActivity!!.window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            return
        }
        baseActivity!!.window.setFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    /**
     * For a connection that has not left and an offer: a buyable price shows price, caption and
     * the more button, with clicks going to BuyClickListener selector 0; an offer that cannot be
     * bought here (buyTicketType 0 or getCanBuyTicketEsws false) shows the warning icon, with
     * selector 1 on every part; a merged connection without an offer sends clicks to
     * FjDetailClickListener selector 1. A departed connection shows the disabled button instead.
     */
    fun showBuyButton(offers: EswsBasketOffersInfo?) {
        if (connectionInfo != null && offers != null) {
            if (isDeparted()) {
                showBuyDisabled()
                return
            }
            buyProgressBar.visibility = 8
            val info = CrwsConnectionInfo(connectionInfo, offers)
            buyButtonLayout.visibility = 0
            buyButtonLayout.isEnabled = true
            applyBuyButtonStyle()
            if (info.priceOffer != null) {
                buyButtonLayout.setOnClickListener(BuyClickListener(this, info, 0))
                if (info.buyTicketType != 0 && info.priceOffer.getCanBuyTicketEsws(returnTrip)) {
                    // Currency comes from the first outward part, else the first return part, else
                    // -1.
                    val currency = if (!info.priceOffer.parts.isEmpty()) {
                        (info.priceOffer.parts[0] as EswsBasketOffersPartsInfo).currency
                    } else if (!info.priceOffer.partsBack.isEmpty()) {
                        (info.priceOffer.partsBack[0] as EswsBasketOffersPartsInfo).currency
                    } else {
                        -1
                    }
                    priceValue.text = TextFormatter.formatPrice(info.priceOffer.price, currency, -1, fragmentContext, true)
                    priceValue.visibility = 0
                    val context = fragmentContext
                    val isReturn = returnTrip
                    // An empty caption hides the caption view instead of showing blank text.
                    val caption: String = FjResultJourney.getPriceCaption(context, isReturn, info.showTicketPartRouteDialog(isReturn))
                    if (caption.isEmpty()) {
                        priceCaption.visibility = 8
                    } else {
                        priceCaption.text = caption
                        priceCaption.visibility = 0
                    }
                    buyWarningIcon.visibility = 8
                    buyPriceArea.visibility = 0
                    showBuyMoreButton()
                    return
                }
                buyWarningIcon.visibility = 0
                priceValue.visibility = 8
                priceCaption.visibility = 8
                buyPriceArea.visibility = 0
                val listener = BuyClickListener(this, info, 1)
                buyButtonLayout.setOnClickListener(listener)
                buyDivider.visibility = 0
                buyMoreButton!!.visibility = 0
                val moreButton: View? = buyMoreButton
                if (moreButton != null) {
                    moreButton.setOnClickListener(FjDetailItemClickListener(this, listener, 1))
                }
                buyWarningIcon.setOnClickListener(listener)
                return
            }
            val listener = FjDetailClickListener(this, 1)
            buyButtonLayout.setOnClickListener(listener)
            buyDivider.visibility = 0
            buyMoreButton!!.visibility = 0
            val moreButton: View? = buyMoreButton
            if (moreButton != null) {
                moreButton.setOnClickListener(FjDetailItemClickListener(this, listener, 1))
            }
            buyWarningIcon.setOnClickListener(listener)
        }
    }

    override fun onDialogClosed() {
    }

    /**
     * Disabled look: the button stays visible but takes no clicks, the price area is hidden, and
     * everything is tinted with the disabled colour and background.
     */
    fun showBuyDisabled() {
        buyButtonLayout.visibility = 0
        buyButtonLayout.isEnabled = false
        buyMoreButton!!.isEnabled = false
        buyPriceArea.visibility = 8
        priceValue.visibility = 8
        priceCaption.visibility = 8
        buyProgressBar.visibility = 8
        buyWarningIcon.visibility = 8
        buyDivider.visibility = 0
        buyMoreButton!!.visibility = 0
        val color = ContextCompat.getColor(fragmentContext, R.color.primary_normal_disabled)
        val icon = basketIcon
        val mode = PorterDuff.Mode.SRC_IN
        icon.setColorFilter(color, mode)
        buyLabel.setTextColor(color)
        buyDivider.setBackgroundColor(color)
        buyMoreButton!!.setColorFilter(color, mode)
        buyButtonLayout.setBackgroundResource(R.drawable.btn_buy_ticket_outlined_disabled)
    }

    /**
     * Parcelable search context for the detail. The reading constructor must take the fields in
     * the order save writes them, optional objects through readOptObject and writeOpt, so a change
     * to one side must be made on the other too.
     */
    class FjDetailActivityParam : ApiParcelable {

        companion object {
            @JvmField
            val CREATOR: ApiCreator<FjDetailActivityParam> = FjDetailActivityParamCreator()
        }

        @JvmField
        val optParam: CrwsGetConnectionWithPriceRequestParam?

        @JvmField
        val optConnIdsList: JourneyMapActivity.JourneyMapConnIdsList?

        @JvmField
        val fjParam: FjParam?

        @JvmField
        val auxDesc: String?

        @JvmField
        val isArr: Boolean

        @JvmField
        val normalIntervalStart: DateTime?

        constructor(optParam: CrwsGetConnectionWithPriceRequestParam?, optConnIdsList: JourneyMapActivity.JourneyMapConnIdsList?, fjParam: FjParam?, auxDesc: String?, isArr: Boolean, normalIntervalStart: DateTime?) : super() {
            this.optParam = optParam
            this.optConnIdsList = optConnIdsList
            this.fjParam = fjParam
            this.auxDesc = auxDesc
            this.isArr = isArr
            this.normalIntervalStart = normalIntervalStart
        }

        constructor(input: ApiDataInput) : super() {
            optParam = input.readOptObject(CrwsGetConnectionWithPriceRequestParam.CREATOR) as CrwsGetConnectionWithPriceRequestParam?
            optConnIdsList = input.readOptObject(JourneyMapActivity.JourneyMapConnIdsList.CREATOR) as JourneyMapActivity.JourneyMapConnIdsList?
            fjParam = input.readOptObject(FjParam.CREATOR) as FjParam?
            auxDesc = input.readString()
            isArr = input.readBoolean()
            normalIntervalStart = input.readDateTime()
        }

        override fun save(output: ApiDataOutput, flags: Int) {
            output.writeOpt(optParam, flags)
            output.writeOpt(optConnIdsList, flags)
            output.writeOpt(fjParam, flags)
            output.write(auxDesc)
            output.write(isArr)
            output.write(normalIntervalStart)
        }
    }
}
