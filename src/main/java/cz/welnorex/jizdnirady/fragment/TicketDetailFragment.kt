package cz.welnorex.jizdnirady.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.core.content.ContextCompat
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider

import com.bellenor.roboto.RobotoButton
import com.bellenor.roboto.RobotoTextView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import app.GlobalContext
import base.BaseFragment
import callbacks.IdeskaJourneyCallback
import callbacks.IdpkJourneyCallback
import callbacks.IdsJmkJourneyCallback
import callbacks.IdsOkJourneyCallback
import callbacks.IdzkJourneyCallback
import cz.welnorex.jizdnirady.R
import cz.welnorex.jizdnirady.activity.ShowPlacesBgActivity
import cz.welnorex.jizdnirady.activity.TicketSupportActivity
import cz.welnorex.jizdnirady.activity.WebActivity
import cz.welnorex.jizdnirady.common.AppState
import cz.welnorex.jizdnirady.common.TicketJourneyCallbacks
import cz.welnorex.jizdnirady.cpp.CppDataFileClasses.CppDataFile
import cz.welnorex.jizdnirady.cpp.CppDataFileClasses.CppTtInfo
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsConnectionInfo
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsConnectionTrainInfo
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsMapConnectionAuxDescParam
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsMapConnectionAuxDescResult
import cz.welnorex.jizdnirady.db.TicketsHistoryDb.TicketHistory
import cz.welnorex.jizdnirady.dialog.ActivationErrorDialog
import cz.welnorex.jizdnirady.dialog.RefundBothDirectionListener
import cz.welnorex.jizdnirady.dialog.RefundBothDirectionTicketDialog
import cz.welnorex.jizdnirady.dialog.RefundOnlyBothDirectionListener
import cz.welnorex.jizdnirady.dialog.RefundOnlyBothDirectionTicketDialog
import cz.welnorex.jizdnirady.dialog.RefundTicketFinishDialog
import cz.welnorex.jizdnirady.dialog.RefundTicketStartDialog
import cz.welnorex.jizdnirady.dialog.RefundTicketStartListener
import cz.welnorex.jizdnirady.esws.EswsBasket.EswsBasketTicketsInfo
import cz.welnorex.jizdnirady.esws.EswsBasket.EswsBasketTicketsThereAndBackInfo
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsActivateTicketParam
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsActivateTicketResult
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsGetReturnOperationMaskParam
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsGetReturnOperationMaskResult
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsGetTicketInfoParam
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsGetTicketTrainSchemaResult
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsRefundTicketFinishParam
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsRefundTicketFinishResult
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsRefundTicketStartParam
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsRefundTicketStartResult
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsReleaseRefundParam
import cz.welnorex.jizdnirady.ids.duk.models.DukTicket
import cz.welnorex.jizdnirady.ids.duk.view.DukTicketDetailView
import cz.welnorex.jizdnirady.ids.duk.view.DukTicketInactiveView
import cz.welnorex.jizdnirady.ids.ideska.models.IdeskaTicket
import cz.welnorex.jizdnirady.ids.ideska.view.IdeskaTicketDetailView
import cz.welnorex.jizdnirady.ids.idpk.models.IdpkTicket
import cz.welnorex.jizdnirady.ids.idpk.view.IdpkTicketDetailView
import cz.welnorex.jizdnirady.ids.idsjmk.models.IdsJmkTicket
import cz.welnorex.jizdnirady.ids.idsjmk.view.IdsJmkTicketDetailView
import cz.welnorex.jizdnirady.ids.idsok.models.IdsOkTicket
import cz.welnorex.jizdnirady.ids.idsok.view.IdsOkTicketDetailView
import cz.welnorex.jizdnirady.ids.idzk.models.IdzkTicket
import cz.welnorex.jizdnirady.ids.idzk.view.IdzkTicketDetailView
import cz.welnorex.jizdnirady.lib.task.TaskCompletionListener
import cz.welnorex.jizdnirady.lib.task.TaskFragment
import cz.welnorex.jizdnirady.lib.task.TaskResult
import cz.welnorex.jizdnirady.lib.view.CustomListView
import cz.welnorex.jizdnirady.lib.view.PaddedLinearLayout
import cz.welnorex.jizdnirady.model.TicketTrainSchemaRequest
import cz.welnorex.jizdnirady.view.DisallowInterceptNestedScrollView
import cz.welnorex.jizdnirady.view.FjResultJourney
import cz.welnorex.jizdnirady.view.JourneyCallbacks
import cz.welnorex.jizdnirady.view.SwipeRefreshLayout
import dates.DateChecker
import format.TextFormatter
import html.RestrictionsHtml
import schema.TrainSchemaUtils
import state.TicketDetailState
import state.TrainSchemaState
import store.StateStore
import text.StringUtils
import utils.Clock
import utils.Logger
import utils.TaskTagFactory
import viewmodel.TicketDetailViewModel
import viewmodel.TicketState
import viewmodel.TicketsViewModel

import java.util.ArrayList
import kotlin.math.min

/**
 * Receives task results as a TaskCompletionListener and answers the three refund dialogs through
 * their listener interfaces, so all of these callbacks must come back to this same fragment
 * instance.
 */
class TicketDetailFragment : BaseFragment(), TaskCompletionListener, RefundTicketStartListener, RefundBothDirectionListener, RefundOnlyBothDirectionListener {

    /**
     * Bound in onCreateView; besides showing content, one of these views is set as the Clock tick
     * listener while the page is shown.
     */
    lateinit var idsOkTicketDetailView: IdsOkTicketDetailView
    lateinit var ideskaTicketDetailView: IdeskaTicketDetailView
    lateinit var idzkTicketDetailView: IdzkTicketDetailView
    lateinit var idpkTicketDetailView: IdpkTicketDetailView

    /**
     * Created in onViewCreated; every list handed to it in this class comes from buildItems, which
     * yields at most one ItemBase.
     */
    var ticketAdapter: TicketItemAdapter? = null
    /**
     * Built with SavedStateViewModelFactory in onCreate; its state is read once in onViewCreated
     * and written back in onFragmentHidden.
     */
    var detailViewModel: TicketDetailViewModel? = null
    /**
     * State that outlives view recreation: the lookup keys for the ticket, plus operationMaskState
     * (0 not requested, 1 not returned, 2 refund not possible, 3 refund possible),
     * returnOperationMask bits and the refundHandle from refund start.
     */
    var restoredState: TicketDetailState? = null
    /**
     * Taken from the parent fragment, so every ticket page shares one ticket list, one per-ticket
     * TicketState map and one ticketLiveData.
     */
    lateinit var ticketsViewModel: TicketsViewModel

    lateinit var session: AppState
    var dataFile: CppDataFile? = null
    var viewCache: FjResultJourney.FjResultJourneyViewCache? = null

    /**
     * Set in onViewCreated; most methods dereference it with !!, so they may only run after
     * onViewCreated found a ticket.
     */
    var ticket: EswsBasketTicketsInfo? = null
    /**
     * True only for the outbound half of a there-and-back ticket (direction 3 and not isBack);
     * buildItems uses it to pick the half to list and the refund flow uses it to pick direction 1
     * or 2.
     */
    var isThereDirection: Boolean = false

    /**
     * Found in onCreateOptionsMenu; setRefundButtonVisibility keeps it in step with refundButton.
     */
    var refundMenuItem: MenuItem? = null

    /**
     * Created in onFragmentShown only when auto refresh applies; onFragmentHidden removes the
     * pending onFragmentShownAction from it.
     */
    var refreshHandler: Handler? = null
    var onFragmentShownAction: StateAction? = null

    var isRefreshBlocked: Boolean = false

    /**
     * The tag identifies this fragment to the TaskFragment; every execute, cancel and
     * isTaskRunning call passes it so results come back to onTaskCompleted.
     */
    var taskManager: TaskFragment? = null
    var taskListener: String? = null
    /**
     * Created lazily by the typed update methods; each of them clears all its messages before
     * posting, so at most one planned StateAction is pending, and onDestroy clears it.
     */
    var stateHandler: Handler? = null

    /**
     * Parsed typed tickets, filled by setTickets and the update methods and read by
     * updateBrightness, canShowQrCode and onFragmentShown; a null model counts as not valid
     * everywhere.
     */
    var dukTicket: DukTicket? = null
    var idsJmkTicket: IdsJmkTicket? = null
    var idsOkTicket: IdsOkTicket? = null
    var ideskaTicket: IdeskaTicket? = null
    var idzkTicket: IdzkTicket? = null
    var idpkTicket: IdpkTicket? = null

    lateinit var swipeRefresh: SwipeRefreshLayout
    lateinit var scrollView: DisallowInterceptNestedScrollView
    lateinit var listView: CustomListView
    lateinit var refundButton: RobotoButton
    lateinit var operationMaskLayout: LinearLayout
    lateinit var operationMaskStateText: RobotoTextView
    lateinit var checkAgainText: RobotoTextView
    lateinit var operationMaskProgress: ProgressBar
    lateinit var ticketIdText: RobotoTextView
    lateinit var supportLayout: PaddedLinearLayout
    lateinit var supportText: RobotoTextView
    lateinit var dukDetailView: DukTicketDetailView
    lateinit var dukInactiveView: DukTicketInactiveView
    lateinit var idsJmkDetailView: IdsJmkTicketDetailView

    /**
     * True between onFragmentShown and onPause or onFragmentHidden; updateBrightness does nothing
     * while it is false.
     */
    var isShown: Boolean = false

    /**
     * hideRunnable is posted 180000 ms (three minutes) after the page is shown and removed on
     * pause and in hideHandlerCallbacks.
     */
    val hideHandler = Handler()
    val hideRunnable = StateAction(this, 6)

    /**
     * Passed to dukDetailView.setData for valid DUK tickets.
     */
    var ticketMode: Int = 0

    /**
     * Registered with appContext in onFragmentShown and unregistered in onFragmentHidden, so it
     * only listens while the page is shown.
     */
    val refreshState = TicketStateReceiver(this)

    // region support
    fun hasRefundInProgress(): Boolean {
        // False when no ticket is loaded; this check guards the mask, refund and activation paths
        // so they do nothing for a ticket already in a refund state.
        return ticket?.hasRefundStatus() ?: false
    }

    fun getRefundState(): TicketState? {
        // Looks up the shared TicketState by ticket id; null when there is no ticket or nothing
        // has been stored for it yet.
        val currentTicket = ticket ?: return null
        return ticketsViewModel.states[currentTicket.id]
    }
    // endregion

    // region setters
    fun setLoading(loading: Boolean) {
        // The spinner and refund button are switched together: while loading the button is
        // disabled and drawn with the secondary color, and on false the raised-button text color
        // comes back.
        swipeRefresh.isRefreshing = loading
        refundButton.isEnabled = !loading
        val textColorRes = if (loading) R.color.secondary_normal else R.color.btn_raised_primary_text
        refundButton.setTextColor(ContextCompat.getColor(appContext, textColorRes))
    }

    fun setRefundButtonVisibility(visibility: Int) {
        refundButton.visibility = visibility
        // The menu may not exist yet; in that case onCreateOptionsMenu later copies the button's
        // visibility instead.
        refundMenuItem?.let { it.isVisible = visibility == View.VISIBLE }
    }

    fun setTickets(tickets: ArrayList<ItemBase>, forceUpdate: Boolean) {
        // An empty list means there is nothing to show, so the fragment closes instead of leaving
        // a blank page.
        if (tickets.isEmpty()) {
            Logger.warn("TicketDetailFragment", "setTickets - list is null or empty")
            finish()
            return
        }

        // Only models whose flag is set are rebuilt here; the others keep whatever value they
        // already had.
        if (ticket!!.isIdsJmk) {
            idsJmkTicket = IdsJmkTicket.fromEsws(ticket)
        }

        if (ticket!!.isIdsOk) {
            idsOkTicket = IdsOkTicket.fromEsws(ticket)
        }

        if (ticket!!.isIdeska) {
            ideskaTicket = IdeskaTicket.fromEsws(ticket)
        }

        if (ticket!!.isIdzk) {
            idzkTicket = IdzkTicket.fromEsws(ticket)
        }

        if (ticket!!.isIdpk) {
            idpkTicket = IdpkTicket.fromEsws(ticket)
        }

        ticketIdText.text = ticket!!.id
        isThereDirection = ticket!!.direction == 3 && !ticket!!.isBack

        // The list is cleared first so that it stays empty when the condition below fails and a
        // valid typed view takes its place.
        ticketAdapter!!.clearItems()
        val currentIdsJmkTicket = idsJmkTicket
        val currentIdsOkTicket = idsOkTicket
        val currentIdeskaTicket = ideskaTicket
        val currentIdzkTicket = idzkTicket
        val currentIdpkTicket = idpkTicket

        // Train items are shown only when no IDS ticket view is currently valid.
        if ((!ticket!!.isIdsJmk || currentIdsJmkTicket?.isNowValidOrProtected != true)
            && (!ticket!!.isIdsOk || currentIdsOkTicket?.isNowValid != true)
            && (!ticket!!.isIdeska || currentIdeskaTicket?.isNowValid != true)
            && (!ticket!!.isIdzk || currentIdzkTicket?.isNowValid != true)
            && (!ticket!!.isIdpk || currentIdpkTicket?.isNowValidOrProtected != true)
        ) {
            ticketAdapter!!.setItems(tickets)
            // forceUpdate comes from the map result in onTaskCompleted; skipping the request there
            // stops a map result from starting another map request. tickets[0] is safe because an
            // empty list returned above.
            if (!forceUpdate) {
                requestMapForConnection(tickets[0])
            }
        }

        // Update current ticket.
        applyTicket(ticket!!, forceUpdate)
    }
    // endregion

    // region item building
    fun buildItems(anchor: EswsBasketTicketsInfo?, newTrains: ArrayList<CrwsConnectionTrainInfo>?): ArrayList<ItemBase> {
        val items = ArrayList<ItemBase>()

        if (newTrains != null && !newTrains.isEmpty()) {
            // Only update ItemBase with new trains without recreation.
            items.add(ItemBase(anchor, newTrains, TicketJourneyCallbacks(this, 12)))
            return items
        }

        // A null anchor gives an empty list.
        anchor?.let { anchorInternal ->
            // Get tickets info of current direction.
            val currentDirectionTicketInfo: EswsBasketTicketsThereAndBackInfo?

            if (anchorInternal.direction == 3) {
                currentDirectionTicketInfo = if (isThereDirection) anchorInternal.there else anchorInternal.back
            } else if (anchorInternal.direction == 0) {
                currentDirectionTicketInfo = anchorInternal.there
            } else if (anchorInternal.direction == 1) {
                currentDirectionTicketInfo = anchorInternal.there
            } else if (anchorInternal.direction == 2) {
                currentDirectionTicketInfo = anchorInternal.there
            } else {
                currentDirectionTicketInfo = anchorInternal.there
            }

            // Get complete train information objects.
            val expandedTrains = ArrayList<CrwsConnectionTrainInfo>()

            // Without direction info or ticket trains no item is built.
            if (currentDirectionTicketInfo != null && currentDirectionTicketInfo.trains != null) {
                val orderedTrains = currentDirectionTicketInfo.conn.trains

                if (orderedTrains != null && !orderedTrains.isEmpty()) {
                    for (ticketsTrain in currentDirectionTicketInfo.trains) {
                        if (ticketsTrain.connIndex >= 0 && ticketsTrain.connIndex < orderedTrains.size) {
                            val connectionTrainInfo = orderedTrains[ticketsTrain.connIndex] as CrwsConnectionTrainInfo
                            expandedTrains.add(connectionTrainInfo)
                        }
                    }
                } else if (!anchorInternal.isRegional) {
                    return items
                }
            } else {
                return items
            }

            items.add(ItemBase(anchorInternal, expandedTrains, TicketJourneyCallbacks(this, 12)))
        }

        return items
    }
    // endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fragment's arguments are given to the factory as default values for the view model's
        // saved state.
        super.onCreate(savedInstanceState)

        val factory = SavedStateViewModelFactory(requireActivity().application, this, arguments)
        detailViewModel = ViewModelProvider(this, factory).get(TicketDetailViewModel::class.java)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Can run before or after onCreateView, so the isInitialized check avoids reading the
        // lateinit refundButton too early.
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.ticket_detail_activity_menu, menu)
        refundMenuItem = menu.findItem(R.id.refund_ticket)
        if (::refundButton.isInitialized) {
            refundMenuItem!!.isVisible = refundButton.visibility == View.VISIBLE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Only binds views; listeners and data are set in onViewCreated once the ticket is known.
        val rootView = inflater.inflate(R.layout.fragment_ticket_detail, container, false)

        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout)

        scrollView = rootView.findViewById(R.id.root_scroll_view)
        listView = rootView.findViewById(R.id.list)

        ticketIdText = rootView.findViewById(R.id.tv_ticket_id_value)
        refundButton = rootView.findViewById(R.id.btn_refund_ticket)

        operationMaskLayout = rootView.findViewById(R.id.ll_operation_mask_state)
        operationMaskStateText = rootView.findViewById(R.id.tv_operation_mask_state)
        checkAgainText = rootView.findViewById(R.id.tv_operation_mask_check_again)
        operationMaskProgress = rootView.findViewById(R.id.pb_operation_mask)

        supportLayout = rootView.findViewById(R.id.ll_support)
        supportText = rootView.findViewById(R.id.tv_detail_support)

        dukDetailView = rootView.findViewById(R.id.duk_ticket_detail)
        dukInactiveView = rootView.findViewById(R.id.duk_ticket_inactive)
        idsJmkDetailView = rootView.findViewById(R.id.idsjmk_ticket_detail)
        idsOkTicketDetailView = rootView.findViewById(R.id.idsok_ticket_detail)
        ideskaTicketDetailView = rootView.findViewById(R.id.ideska_ticket_detail)
        idzkTicketDetailView = rootView.findViewById(R.id.idzk_ticket_detail)
        idpkTicketDetailView = rootView.findViewById(R.id.idpk_ticket_detail)

        return rootView
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The menu item starts the same refund path as refundButton.
        if (item.itemId == R.id.refund_ticket) {
            onRefundClicked()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Called immediately after [.onCreateView]
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     * they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     * @param view The View returned by [.onCreateView].
     * *
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * * from a previous saved state as given here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set before any task call below, since every task call uses this tag.
        taskListener = TaskTagFactory.tagFor(this)
        taskManager = mainActivity.getTaskFragment()

        session = GlobalContext.appState
        dataFile = session.cppData().dataFile

        restoredState = detailViewModel!!.state as TicketDetailState?
        ticketsViewModel = ViewModelProvider(requireParentFragment()).get(TicketsViewModel::class.java)

        val state = restoredState
        // Missing state means the ticket cannot be found, so the fragment closes and returns
        // before any view is set up.
        if (state == null) {
            Logger.errorWithReport("TicketDetailFragment", "Could not restore state. ViewModel returned null.", false)
            finish()
            return
        }

        // A negative index cannot address the shared ticket list, so the fragment closes here too.
        if (state.index < 0) {
            Logger.error("TicketDetailFragment", "Could not restore state. ViewModel returned null.")
            finish()
            return
        }

        // The ticket is looked up by list index together with its id, direction and refunded flag.
        ticket = ticketsViewModel.getTicket(state.index, state.ticketId, state.isBack, state.isRefunded)
        if (ticket == null) {
            Logger.error("TicketDetailFragment", "currentTicket is null")
            showToastWithRes(R.string.ticket_detail_cannot_show_ticket, 1)
            finish()
            return
        }

        isThereDirection = ticket!!.direction == 3 && !ticket!!.isBack

        viewCache = FjResultJourney.FjResultJourneyViewCache(session, appContext)
        // Pull to refresh is off; isRefreshing is only set from code as a busy indicator for
        // tasks.
        swipeRefresh.isEnabled = false
        ticketAdapter = TicketItemAdapter(this, listView)
        listView.adapter = ticketAdapter
        refundButton.setOnClickListener(TicketDetailClickListener(this, 0))
        supportLayout.setOnClickListener(TicketDetailClickListener(this, 1))

        // A fresh start goes through setTickets with forceUpdate false, so applyTicket then runs
        // updateTicketState, which decides refund availability and may request the mask.
        if (savedInstanceState == null) {
            // No saved instance, set current ticket and request refund operation mask info.
            setTickets(buildItems(ticket, null), false)

        } else {
            // On recreation the mask UI is rebuilt from the stored operationMaskState, and only
            // state 0 sends a new request.
            if (!hasRefundInProgress()) {
                // Restore refund operation mask info.
                when (restoredState!!.operationMaskState) {
                    0 -> { // Operation mask not requested yet
                        setRefundButtonVisibility(View.GONE)
                        operationMaskStateText.visibility = View.VISIBLE
                        requestReturnOperationMask()
                    }
                    1 -> { // Operation mask was not returned
                        setRefundButtonVisibility(View.GONE)
                        operationMaskLayout.visibility = View.VISIBLE
                        operationMaskStateText.text = getString(R.string.ticket_detail_operation_mask_not_returned)
                        operationMaskProgress.visibility = View.GONE
                    }
                    2 -> { // Refund is not possible
                        setRefundButtonVisibility(View.GONE)
                        operationMaskLayout.visibility = View.VISIBLE
                        operationMaskProgress.visibility = View.GONE
                        operationMaskStateText.text = getString(R.string.ticket_detail_operation_mask_not_possible)
                    }
                    3 -> { // Refund is possible
                        operationMaskLayout.visibility = View.GONE
                        setRefundButtonVisibility(View.VISIBLE)
                    }
                }
            } else {
                // A ticket still marked as refund in progress gets the "Update" link; any other
                // refund status hides the refund UI.
                if (ticket!!.isRefundInProgress) {
                    setRefundButtonVisibility(View.GONE)
                    operationMaskLayout.visibility = View.VISIBLE
                    operationMaskProgress.visibility = View.GONE
                    operationMaskStateText.text = getString(R.string.tickets_history_refund_in_progress)
                    checkAgainText.visibility = View.VISIBLE
                    checkAgainText.setText(R.string.update)
                } else {
                    setRefundButtonVisibility(View.GONE)
                    operationMaskLayout.visibility = View.GONE
                }
            }

            // Because forceUpdate is false, applyTicketState runs again here and may change the UI
            // set just above.
            setTickets(buildItems(ticket, null), false)
        }

        showTicketByType(ticket!!)

        // Mirrors the shared refreshing flag: while the parent refreshes this ticket the spinner
        // runs, the refund button is disabled and the check-again link is disabled.
        getRefundState()?.let { refundState ->
            setLoading(refundState.isRefreshing)
            checkAgainText.isEnabled = !refundState.isRefreshing
        }

        supportText.text = TextFormatter.formatSupportText(supportText.text.toString())

        // The span covers the link's whole current text, including the text set on the restore
        // path above.
        val clickableSpan = CheckAgainSpan()
        val spannableString = SpannableStringBuilder()
        spannableString.append(checkAgainText.text)
        spannableString.setSpan(clickableSpan, 0, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        checkAgainText.text = spannableString
        checkAgainText.setOnClickListener(TicketDetailClickListener(this, 2))

        // The values posted to ticketLiveData in this class are ticket ids of changed tickets.
        ticketsViewModel.ticketLiveData.observe(viewLifecycleOwner, TicketObserver(this, 0))

        // Asked for last so that onCreateOptionsMenu finds refundButton initialized with its final
        // visibility.
        setHasOptionsMenu(true)
    }

    /**
     * Like applyTicket, but the DUK branch only hides views and parses nothing, and
     * updateTicketState is never called, so it is cheap enough to run on every show. Each typed
     * branch re-parses its model from the ticket and updates that view.
     */
    fun showTicketByType(ticket: EswsBasketTicketsInfo) {
        if (isNotShowable(ticket)) {
            hideIdsJmkView()
            hideIdsOkView()
            hideIdeskaView()
            hideIdzkView()
            hideIdpkView()
            hideDukViews()
        } else if (ticket.isDuk) {
            hideIdsJmkView()
            hideIdsOkView()
            hideIdeskaView()
            hideIdzkView()
        } else if (ticket.isIdsJmk) {
            hideDukViews()
            hideIdsOkView()
            hideIdeskaView()
            hideIdzkView()

            val idsJmk = IdsJmkTicket.fromEsws(ticket)
            updateIdsJmkTicket(idsJmk)
        } else if (ticket.isIdsOk) {
            hideDukViews()
            hideIdsJmkView()
            hideIdeskaView()
            hideIdzkView()
            hideIdpkView()

            val ids = IdsOkTicket.fromEsws(ticket)
            updateIdsOkTicket(ids)
        } else if (ticket.isIdeska) {
            hideDukViews()
            hideIdsJmkView()
            hideIdsOkView()
            hideIdzkView()
            hideIdpkView()

            val ideska = IdeskaTicket.fromEsws(ticket)
            updateIdeskaTicket(ideska)

        } else if (ticket.isIdzk) {
            hideDukViews()
            hideIdsJmkView()
            hideIdsOkView()
            hideIdeskaView()
            hideIdpkView()

            val idzk = IdzkTicket.fromEsws(ticket)
            updateIdzkTicket(idzk)
        } else if (ticket.isIdpk) {
            hideDukViews()
            hideIdsJmkView()
            hideIdsOkView()
            hideIdeskaView()
            hideIdzkView()

            val idpk = IdpkTicket.fromEsws(ticket)
            updateIdpkTicket(idpk)
        } else {
            hideIdsJmkView()
            hideIdsOkView()
            hideIdeskaView()
            hideIdzkView()
            hideIdpkView()
            hideDukViews()
        }
    }

    /**
     * Dispatches on the first matching type, where isNotShowable wins over every flag: the
     * matching typed view is updated and the others are hidden. For DUK a failed parse hides the
     * DUK views.
     */
    fun applyTicket(info: EswsBasketTicketsInfo, forceUpdate: Boolean) {
        if (isNotShowable(info)) {
            hideIdsJmkView()
            hideIdsOkView()
            hideIdeskaView()
            hideIdzkView()
            hideIdpkView()
            hideDukViews()
        } else if (info.isDuk) {
            val duk = DukTicket.fromEsws(info)
            if (duk == null) {
                hideDukViews()
            } else {
                duk.setRefunded(info.isRefunded)
                com.google.android.gms.ads.internal.e(this, 1).execute(duk)
            }
            hideIdsJmkView()
            hideIdsOkView()
            hideIdeskaView()
            hideIdzkView()
            hideIdpkView()
        } else if (info.isIdsJmk) {
            hideDukViews()
            hideIdsOkView()
            hideIdeskaView()
            hideIdzkView()
            hideIdpkView()
            updateIdsJmkTicket(IdsJmkTicket.fromEsws(info))
        } else if (info.isIdsOk) {
            hideDukViews()
            hideIdsJmkView()
            hideIdeskaView()
            hideIdzkView()
            hideIdpkView()
            updateIdsOkTicket(IdsOkTicket.fromEsws(info))
        } else if (info.isIdeska) {
            hideDukViews()
            hideIdsJmkView()
            hideIdsOkView()
            hideIdzkView()
            hideIdpkView()
            updateIdeskaTicket(IdeskaTicket.fromEsws(info))
        } else if (info.isIdzk) {
            hideDukViews()
            hideIdsJmkView()
            hideIdsOkView()
            hideIdeskaView()
            hideIdpkView()
            updateIdzkTicket(IdzkTicket.fromEsws(info))
        } else if (info.isIdpk) {
            hideDukViews()
            hideIdsJmkView()
            hideIdsOkView()
            hideIdeskaView()
            hideIdzkView()
            updateIdpkTicket(IdpkTicket.fromEsws(info))
        } else {
            hideIdsJmkView()
            hideIdsOkView()
            hideIdeskaView()
            hideIdzkView()
            hideIdpkView()
            hideDukViews()
        }

        // Skipped for the map result refresh so brightness and refund checks are not repeated for
        // a train update.
        if (!forceUpdate) {
            updateTicketState()
        }
    }

    fun hideDukViews() {
        dukDetailView.visibility = View.GONE
        dukInactiveView.visibility = View.GONE
    }

    /**
     * Called when the fragment is no longer resumed.  This is generally
     * tied to [Activity.onPause] of the containing
     * Activity's lifecycle.
     */
    override fun onPause() {
        // Clearing isShown stops updateBrightness, and removing hideRunnable keeps it from firing
        // while the page is paused.
        isShown = false
        hideHandler.removeCallbacks(hideRunnable)
        super.onPause()
    }

    /**
     * Called when the Fragment is visible to the user.  This is generally
     * tied to [Activity.onResume] of the containing
     * Activity's lifecycle.
     */
    override fun onResume() {
        super.onResume()
        // Only a visible page runs the show logic on resume; the pager's other pages stay passive.
        if (isVisible) {
            onFragmentShown()
        }
    }

    override fun getScreenName(): String {
        return "TicketDetail"
    }

    override fun onDestroy() {
        // Drops any planned validity-boundary StateAction so none runs after the fragment is
        // destroyed.
        stateHandler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Undoes what onFragmentShown set up (screenshot flag, receiver, auto refresh, orientation
     * lock, tick listener) and then stores restoredState in the view model.
     */
    override fun onFragmentHidden() {
        super.onFragmentHidden()
        Log.d("TicketDetailFragment", "onFragmentHidden, ticket: $ticket")

        isShown = false

        // Also clears keep-screen-on and returns brightness to the system value.
        hideHandlerCallbacks()

        mainActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        refreshState.unregister(appContext)
        val handler = refreshHandler
        if (handler != null) {
            onFragmentShownAction?.let { handler.removeCallbacks(it) }
        }

        // -1 is ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, which releases the portrait lock set
        // on show.
        requestOrientation(-1)
        // Cleared so that a hidden typed view no longer receives clock ticks.
        Clock.instance.tickListener = null

        // Keep the current state in the view model.
        val viewModel = detailViewModel
        // Saving on hide keeps operationMaskState, the mask bits and the refund handle for a later
        // recreation.
        if (viewModel != null) {
            val state = restoredState
            if (state != null) {
                viewModel.saveState(state)
            }
        }
    }

    override fun onFragmentShown() {
        super.onFragmentShown()

        if (isFragmentReady()) {
            ticket?.let {
                // Several pager pages can be resumed at once, so only the page whose ticket id
                // matches the pager's current item goes on. If the parent is not ready or lacks
                // tickets or a pager, currentId stays null and the method returns. Example: the
                // pager shows ticket "B" while this page holds "A", so nothing is changed.
                if (parentFragment is TicketsPagerFragment) {
                    val anchorId = it.id
                    val parentFragment = parentFragment as TicketsPagerFragment
                    var currentId: String? = null

                    // Ensure parent fragment is completely prepared in order to prevent crashes.
                    if (parentFragment.isFragmentReady()) {
                        parentFragment.tickets?.let { tickets ->
                            parentFragment.pager?.let { pager ->
                                currentId = (tickets[pager.currentItem] as EswsBasketTicketsInfo).id
                            }
                        }
                    }

                    if (anchorId != currentId) {
                        return
                    }
                }

                Log.d("TicketDetailFragment", "onFragmentShown, ticket: ${it.id}")

                // 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, held until onFragmentHidden.
                requestOrientation(1)
                showTicketByType(it)
                // Clearing first and then setting the flags and timer again makes a repeated show
                // restart the three-minute timer instead of stacking a second one.
                hideHandlerCallbacks()
                isShown = true
                // Must follow isShown = true, since updateBrightness returns early otherwise.
                updateBrightness()
                mainActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                // 180000 ms is three minutes.
                hideHandler.postDelayed(hideRunnable, 180000L)

                // Security - Disallow taking screenshots of IDS tickets.
                val remoteConfig = FirebaseRemoteConfig.getInstance()
                val currentTicket = ticket

                // FLAG_SECURE is set only when the remote flag is on, the ticket is IDS and the
                // user has not allowed screenshots; otherwise it is cleared, because the window is
                // shared with the other pages.
                if (remoteConfig.getBoolean("isTicketDetailSecured") && currentTicket != null && currentTicket.isIds && !session.settings().allowScreenshots) {
                    mainActivity.window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

                } else {
                    mainActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
                }

                refreshState.register(appContext, true)
                val currentIdsJmkTicket = idsJmkTicket
                val currentIdsOkTicket = idsOkTicket
                val currentIdeskaTicket = ideskaTicket
                val currentIdzkTicket = idzkTicket
                val currentIdpkTicket = idpkTicket

                // Auto refresh starts only when the setting is non-zero and no typed ticket view
                // is currently valid, the same condition setTickets uses to show the list. A new
                // Handler is made on each show and the action runs at once.
                if (session.settings().ticketsAutoRefresh != 0
                    && (!it.isIdsJmk || currentIdsJmkTicket?.isNowValidOrProtected != true)
                    && (!it.isIdsOk || currentIdsOkTicket?.isNowValid != true)
                    && (!it.isIdeska || currentIdeskaTicket?.isNowValid != true)
                    && (!it.isIdzk || currentIdzkTicket?.isNowValid != true)
                    && (!it.isIdpk || currentIdpkTicket?.isNowValidOrProtected != true)
                ) {
                    refreshHandler = Handler()
                    onFragmentShownAction = StateAction(this, 0)
                    onFragmentShownAction!!.run()
                }

                // DUK, IDS JMK and plain tickets all fall through to dukDetailView as tick
                // listener.
                if (it.isIdsOk) {
                    Clock.instance.tickListener = idsOkTicketDetailView

                } else if (it.isIdeska) {
                    Clock.instance.tickListener = ideskaTicketDetailView

                } else if (it.isIdzk) {
                    Clock.instance.tickListener = idzkTicketDetailView

                } else if (it.isIdpk) {
                    Clock.instance.tickListener = idpkTicketDetailView

                } else {
                    Clock.instance.tickListener = dukDetailView
                }
                // Re-runs the cached model's update so visibility and the planned StateAction
                // match the current time; a model that was never parsed skips this.
                if (dukTicket != null && it.isDuk) {
                    updateDukTicket(dukTicket)
                } else if (idsJmkTicket != null && it.isIdsJmk) {
                    updateIdsJmkTicket(idsJmkTicket)
                } else if (idsOkTicket != null && it.isIdsOk) {
                    updateIdsOkTicket(idsOkTicket)
                } else if (ideskaTicket != null && it.isIdeska) {
                    updateIdeskaTicket(ideskaTicket)
                } else if (idzkTicket != null && it.isIdzk) {
                    updateIdzkTicket(idzkTicket)
                } else if (idpkTicket != null && it.isIdpk) {
                    updateIdpkTicket(idpkTicket)
                }
            }
        }
    }

    override fun onTaskCompleted(task: String, taskResult: TaskResult, params: Bundle?) {
        // Results that arrive while the fragment is not ready are dropped, so they never touch
        // detached views.
        if (isFragmentReady()) {
            when (task) {
                "TASK_GET_RETURN_OPERATION_MASK" -> {
                    // Ignore result of pending task if there is a refund in progress.
                    if (!hasRefundInProgress()) {
                        if (taskResult.isValidResult) {
                            val returnOperationMaskResult = taskResult as EswsGetReturnOperationMaskResult
                            val refundDirections = returnOperationMaskResult.info.data
                            // The mask is stored before any decision so that onRefundClicked can
                            // read it later.
                            restoredState!!.returnOperationMask = refundDirections

                            // Tickets that need activation are never offered a refund here,
                            // whatever the mask says.
                            if (TextFormatter.requiresActivation(ticket)) {
                                showMaskNotPossible()
                                return
                            }

                            // Bit 4 is both directions, bit 1 the there half and bit 2 the back
                            // half, matching the directions sent by the refund methods. Refund
                            // shows when the mask is non-zero and bit 4 is set, or the page is not
                            // the there half, or bit 1 is set, or bit 2 is clear. Example: the
                            // there half with mask 2 fails every clause and is not possible (state
                            // 2), while mask 0 is never possible.
                            if (refundDirections != 0 && ((refundDirections and 4) != 0 || !isThereDirection
                                    || (refundDirections and 1) != 0 || (refundDirections and 2) == 0)) {
                                // Refund available
                                operationMaskLayout.visibility = View.GONE
                                setRefundButtonVisibility(View.VISIBLE)
                                restoredState!!.operationMaskState = 3
                                return
                            }

                            setRefundButtonVisibility(View.GONE)
                            operationMaskLayout.visibility = View.VISIBLE
                            operationMaskProgress.visibility = View.GONE
                            operationMaskStateText.text = getString(R.string.ticket_detail_operation_mask_not_possible)
                            restoredState!!.operationMaskState = 2
                        } else {
                            // A failed request stores state 1 either way, but error id 4229 shows
                            // the refund-in-progress text instead of "not returned"; after
                            // recreation state 1 shows "not returned".
                            showErrorDialog(taskResult.error.getMsg(session), 0)
                            setRefundButtonVisibility(View.GONE)
                            operationMaskLayout.visibility = View.VISIBLE
                            operationMaskStateText.text = if (taskResult.error.id == 4229) {
                                getString(R.string.tickets_history_refund_in_progress)
                            } else {
                                getString(R.string.ticket_detail_operation_mask_not_returned)
                            }

                            operationMaskProgress.visibility = View.GONE
                            restoredState!!.operationMaskState = 1
                        }
                    }
                }
                "TASK_REFUND_TICKET_START" -> {
                    if (taskResult.isValidResult) {
                        // Show Refund ticket dialog
                        val ticketStartResult = taskResult as EswsRefundTicketStartResult
                        // The handle is kept because finish and release must send the same one.
                        restoredState!!.refundHandle = ticketStartResult.info.refundHandle
                        // The dialog is told to treat this as a two-direction refund when the
                        // ticket is there and back and the returned operation is not 4. Loading
                        // stays on until a dialog callback arrives.
                        val fragment = RefundTicketStartDialog.newInstance(ticketStartResult.info, ticket!!.price,
                            ticket!!.direction == 3 && ticketStartResult.info.operation != 4)
                        fragment.show(mainActivity.supportFragmentManager, "RefundTicketStartDialog")
                    } else {
                        showErrorDialog(taskResult.error.getMsg(session), 0)
                        setLoading(false)
                    }
                }
                "TASK_REFUND_TICKET_FINISH" -> {
                    if (taskResult.isValidResult) {
                        val ticketFinishResult = taskResult as EswsRefundTicketFinishResult
                        val newTicket = ticketFinishResult.info.newTicket
                        // True only when a new ticket came back with a non-empty ticketId; the
                        // finish dialog receives it as "isNewTicket".
                        val isNewTicket = !(newTicket == null || newTicket.ticketId == null || newTicket.ticketId.length == 0)
                        // update ticket state
                        val ticketId = ticket!!.id
                        // Replaces any earlier state for this id, leaving only isRefunded set.
                        ticketsViewModel.states[ticketId] = TicketState(isRefunded = true)
                        // update ticket with new status
                        val tickets = ticketsViewModel.tickets
                        if (tickets != null) {
                            val size = tickets.size
                            // Every list entry with this id gets the clone with status 16, not
                            // only the first one.
                            for (i in 0 until size) {
                                if (tickets[i].id == ticketId) {
                                    tickets[i] = tickets[i].cloneWithStatus(16)
                                }
                            }
                        }
                        // Posting the id lets observers on every page redraw this ticket.
                        ticketsViewModel.mutableTicketLiveData.value = ticketId

                        // Asks the parent to fetch fresh data for the refunded ticket.
                        notifyParentTicketRefunded()

                        // Show success dialog with show mail button
                        val mail = ticket!!.mail
                        val args = Bundle()
                        args.putString("mail", mail)
                        args.putBoolean("isNewTicket", isNewTicket)
                        val fragment = RefundTicketFinishDialog()
                        fragment.setArguments(args)
                        // Not cancelable, so the user has to act on the result dialog.
                        fragment.setCancelable(false)
                        fragment.show(mainActivity.supportFragmentManager, "RefundTicketFinishDialog")
                    } else {
                        showErrorDialog(taskResult.error.getMsg(session), 0)
                        setLoading(false)
                    }
                }
                "TASK_REFUND_TICKET_RELEASE" -> {
                    if (!taskResult.isValidResult) {
                        showErrorDialog(taskResult.error.getMsg(session), 0)
                    }
                    // Refund handle is released
                    setLoading(false)
                }
                "TASK_MAP_CONNECTION_AUX_DESC" -> {
                    // Clears the spinner that requestConnectionAuxDesc turned on.
                    swipeRefresh.isRefreshing = false
                    if (taskResult.isValidResult) {
                        val info = taskResult as CrwsMapConnectionAuxDescResult
                        val updatedTrains = ArrayList<CrwsConnectionTrainInfo>()

                        // add only exists trains
                        val adapter = ticketAdapter
                        // Each current train is matched to the first new train with the same
                        // dateTime1; trains missing from the result are dropped. If nothing
                        // matches, buildItems falls back to the ticket's own trains because the
                        // list is empty.
                        if (adapter != null && !adapter.isEmpty) {
                            val currentTicket = adapter.items[0] as ItemBase
                            val currentTrains = currentTicket.trains

                            for (currentTrain in currentTrains) {
                                // Only the first connection of the result is read.
                                val realTrains = (info.info.connections[0] as CrwsConnectionInfo).trains
                                for (newTrain in realTrains) {
                                    if (currentTrain.dateTime1 == newTrain.dateTime1) {
                                        updatedTrains.add(newTrain)
                                        break
                                    }
                                }
                            }
                        }

                        // set new tickets
                        val tickets = buildItems(ticket, updatedTrains)
                        // forceUpdate true stops another map request and skips updateTicketState.
                        setTickets(tickets, true)
                    }
                }
                "TASK_ACTIVATE_TICKET" -> {
                    swipeRefresh.isRefreshing = false

                    // ignore result if refund in progress
                    if (!hasRefundInProgress()) {
                        val res = taskResult
                        if (!res.isValidResult) {
                            // Error 3017 shows the server message as the dialog title; a missing
                            // or other error shows the dialog with a null title.
                            if (res.error == null) {
                                showActivateErrorDialog(null)
                                return
                            }
                            if (res.error.id == 3017) {
                                showActivateErrorDialog(res.error.getMsg(session).toString())
                                return
                            }
                            showActivateErrorDialog(null)
                            return
                        }

                        val activateResult = res as EswsActivateTicketResult
                        // A valid reply for a ticket that is still not activated is treated as a
                        // failure too.
                        if (!activateResult.ticket.isActivated) {
                            showActivateErrorDialog(null)
                            return
                        }

                        // Applied only when the reply is for the shown ticket; the new ticket
                        // keeps isBack and refTime of the shown one.
                        if (ticket!!.id == activateResult.ticket.id) {
                            val newTicket = activateResult.ticket.cloneWithIsBackAndRefTime(ticket!!.isBack, ticket!!.refTime)

                            // save new data into db
                            session.ticketsHistoryDb().replace(TicketHistory(ticket), TicketHistory(newTicket))

                            // Update the ticket in the tickets history list.
                            val fragment = mainActivity.currentFragment
                            // The history fragment is updated whether it is the current fragment
                            // or the activity's stored one.
                            if (fragment != null && fragment is TicketHistoryFragment) {
                                fragment.updateTicket(newTicket, true)
                            } else {
                                mainActivity.ticketHistoryFragment?.updateTicket(newTicket, true)
                            }

                            // update ticket
                            val currentTicketState = ticketsViewModel.states[newTicket.id]
                            // The refunded flag from the shared state is kept while the ticket is
                            // replaced.
                            ticketsViewModel.updateTicket(newTicket, currentTicketState != null && currentTicketState.isRefunded)
                            ticketsViewModel.mutableTicketLiveData.value = newTicket.id
                        }
                    }
                }
                "TASK_GET_TICKET_TRAIN_SCHEMA" -> {
                    swipeRefresh.isRefreshing = false
                    if (taskResult.isValidResult && isFragmentReady()) {
                        val schemaResult = (taskResult as EswsGetTicketTrainSchemaResult)
                        // The request was passed in the task's params Bundle under
                        // TRAIN_SCHEMA_KEY.
                        val schemaRequest: TicketTrainSchemaRequest? = params?.getParcelable(TRAIN_SCHEMA_KEY)

                        schemaResult.info?.let { result ->
                            val schemaInfo = TrainSchemaUtils.buildInfo(result, schemaRequest)
                            if (TrainSchemaUtils.isSupported(schemaInfo)) {
                                val context = requireContext()
                                // Only an id from StateStore goes into the intent extra
                                // "state_id"; the schema object itself stays in the store.
                                val stateId = StateStore.put(TrainSchemaState(schemaInfo, schemaRequest))
                                val intent = Intent(context, ShowPlacesBgActivity::class.java).putExtra("state_id", stateId)
                                startActivity(intent)

                            } else {
                                showErrorDialogWithPlaceholder(1, getString(R.string.show_places_bg_empty_error_placeholder))
                                Logger.error("TicketDetailFragment", "onTaskComplete: TASK_GET_TICKET_TRAIN_SCHEMA: empty data or unsupported schema")
                            }

                        } ?: run {
                            showErrorDialogWithPlaceholder(1, getString(R.string.show_places_bg_empty_error_placeholder))
                            Logger.error("TicketDetailFragment", "onTaskComplete: TASK_GET_TICKET_TRAIN_SCHEMA: empty data")
                        }

                    } else {
                        Logger.error("TicketDetailFragment", "onTaskComplete: TASK_GET_TICKET_TRAIN_SCHEMA failed with: ${taskResult.error}")
                        // A failure with an error shows that error's message; one without an error
                        // shows the placeholder text.
                        taskResult.error?.let { error ->
                            showErrorDialog(error.getMsg(session), 1)

                        } ?: run {
                            showErrorDialogWithPlaceholder(1, getString(R.string.show_places_bg_empty_error_placeholder))
                        }
                    }
                }
            }
        }
    }

    fun activateTicket(ticker: String?) {
        // Does nothing during a refund state or while an activation is already running.
        if (hasRefundInProgress() || taskManager!!.isTaskRunning("TASK_ACTIVATE_TICKET", taskListener)) {
            return
        }

        swipeRefresh.isRefreshing = true
        // cancelPendingTasks does not cancel activation or map requests, so only refund, mask and
        // schema tasks stop.
        cancelPendingTasks()
        taskManager!!.executeTask("TASK_ACTIVATE_TICKET", EswsActivateTicketParam(ticker), Bundle(), true, taskListener)
    }

    fun showActivateErrorDialog(title: String?) {
        // The title is null for generic failures and the server message for error 3017.
        val errorDialog = ActivationErrorDialog.newInstance(title)
        errorDialog.callback = ActivateTicketCallback(this)
        errorDialog.show(activity!!.supportFragmentManager, ActivationErrorDialog.FRAGMENT_TAG)
    }

    fun requestReturnOperationMask() {
        if (hasRefundInProgress()) return

        // A request already running is left alone instead of being restarted.
        if (!taskManager!!.isTaskRunning("TASK_GET_RETURN_OPERATION_MASK", taskListener)) {
            cancelPendingTasks()
            // Views are only touched and the request only sent while the fragment is attached.
            if (isAdded && appContext != null) {
                operationMaskLayout.visibility = View.VISIBLE
                operationMaskProgress.visibility = View.VISIBLE
                operationMaskStateText.text = appContext.resources.getString(R.string.ticket_detail_operation_mask_in_progress)
                setRefundButtonVisibility(View.GONE)

                // Sends the account id, or the literal "anonymous" without an account.
                val anonymousId = if (session.settings().account != null) session.settings().account.id else "anonymous"
                taskManager!!.executeTask("TASK_GET_RETURN_OPERATION_MASK", EswsGetReturnOperationMaskParam(ticket!!.id, anonymousId), null, true, taskListener)
            }
        }
    }

    /**
     * Example with the stored mask: 5 (4 and 1) or 6 opens the direction choice dialog, 4 alone
     * opens the both-only confirmation, 2 refunds direction 2, and 1 or 3 refunds direction 1. &&
     * binds tighter than ||, so the first test is (both and 1) or (both and 2).
     */
    fun onRefundClicked() {
        if (hasRefundInProgress()) {
            return
        }
        // Loading goes on before the dialog; it ends in the cancel or dismiss callbacks, in task
        // errors or after release.
        setLoading(true)
        val refundDirections = restoredState!!.returnOperationMask
        val bothDirections = refundDirections and 4
        if (bothDirections != 0 && (refundDirections and 1) != 0 || bothDirections != 0 && (refundDirections and 2) != 0) {
            val dialog = RefundBothDirectionTicketDialog()
            dialog.setArguments(Bundle())
            dialog.show(mainActivity.supportFragmentManager, "RefundBothDirectionTicketDialog")
        } else if (bothDirections != 0) {
            val dialog = RefundOnlyBothDirectionTicketDialog()
            dialog.setArguments(Bundle())
            dialog.show(mainActivity.supportFragmentManager, "RefundOnlyBothDirectionTicketDialog")
        } else {
            startRefundTicket(if ((refundDirections and 1) == 0) 2 else 1)
        }
        session.analytics.logEvent("TicketDetail", "TicketDetail", "OnTap:Action", "Refund")
    }

    /**
     * Both directions send 4; otherwise the half this page shows is refunded, 1 for there and 2
     * for back.
     */
    override fun onRefundDirectionSelected(refundBoth: Boolean) {
        if (!isFragmentReady()) return
        if (refundBoth) {
            startRefundTicket(4)
            return
        }
        startRefundTicket(if (isThereDirection) 1 else 2)
    }

    /**
     * Confirmation from the both-only dialog always refunds both directions.
     */
    override fun onRefundBothDirectionsConfirmed() {
        if (isFragmentReady()) {
            startRefundTicket(4)
        }
    }

    override fun onRefundDialogCancelled() {
        if (isFragmentReady()) {
            setLoading(false)
        }
    }

    override fun onRefundDialogDismissed() {
        if (isFragmentReady()) {
            setLoading(false)
        }
    }

    /**
     * Both branches use the handle saved from the start result; confirming finishes the refund and
     * declining releases the handle. Loading stays on until the task result arrives.
     */
    override fun onRefundConfirmed(isRefundConfirmed: Boolean) {
        cancelPendingTasks()
        if (isRefundConfirmed) {
            taskManager!!.executeTask("TASK_REFUND_TICKET_FINISH", EswsRefundTicketFinishParam(restoredState!!.refundHandle), null, true, taskListener)

            session.analytics.logEvent("TicketDetail", "TicketDetail", "OnTap:Action", "ConfirmRefund")
        } else {
            taskManager!!.executeTask("TASK_REFUND_TICKET_RELEASE", EswsReleaseRefundParam(restoredState!!.refundHandle), null, true, taskListener)

            session.analytics.logEvent("TicketDetail", "TicketDetail", "OnTap:Action", "CancelRefund")
        }
    }

    /**
     * Start refund for ticket.
     *
     * @param direction Refund direction.
     */
    fun startRefundTicket(direction: Int) {
        if (hasRefundInProgress()) {
            return
        }
        // Other refund, mask and schema tasks are cancelled so only this start result arrives.
        cancelPendingTasks()

        val anonymousId = if (session.settings().account != null) session.settings().account.id else "anonymous"
        taskManager!!.executeTask("TASK_REFUND_TICKET_START", EswsRefundTicketStartParam(ticket!!.id, anonymousId, direction), null, true, taskListener)
    }

    /**
     * Cancels the five tasks this class starts for refund, mask and schema; activation and map
     * tasks keep running.
     */
    fun cancelPendingTasks() {
        taskManager!!.cancelTask("TASK_GET_RETURN_OPERATION_MASK", taskListener)
        taskManager!!.cancelTask("TASK_REFUND_TICKET_START", taskListener)
        taskManager!!.cancelTask("TASK_REFUND_TICKET_RELEASE", taskListener)
        taskManager!!.cancelTask("TASK_REFUND_TICKET_FINISH", taskListener)
        taskManager!!.cancelTask("TASK_GET_TICKET_TRAIN_SCHEMA", taskListener)
    }

    /**
     * Stores state 2 so recreation shows the same "not possible" text, and hides the check-again
     * link since retrying cannot help.
     */
    fun showMaskNotPossible() {
        setRefundButtonVisibility(View.GONE)
        checkAgainText.visibility = View.GONE
        operationMaskLayout.visibility = View.VISIBLE
        operationMaskProgress.visibility = View.GONE
        operationMaskStateText.text = getString(R.string.ticket_detail_operation_mask_not_possible)
        restoredState!!.operationMaskState = 2
    }

    /**
     * Unlike showMaskNotPossible it leaves operationMaskState unchanged and offers the "Update"
     * link for another check.
     */
    fun showMaskError(text: Int) {
        setRefundButtonVisibility(View.GONE)
        operationMaskLayout.visibility = View.VISIBLE
        operationMaskProgress.visibility = View.GONE
        operationMaskStateText.setText(text)
        checkAgainText.visibility = View.VISIBLE
        checkAgainText.setText(R.string.update)
    }

    fun hideHandlerCallbacks() {
        // The timer is removed even when the fragment is not ready; the window is only touched
        // when it is.
        hideHandler.removeCallbacks(hideRunnable)
        if (!isFragmentReady()) {
            return
        }

        mainActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val lp = mainActivity.window.attributes
        // BRIGHTNESS_OVERRIDE_NONE gives brightness back to the system setting.
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        mainActivity.window.attributes = lp
    }

    fun hideIdeskaView() {
        ideskaTicketDetailView.visibility = View.GONE
    }

    fun hideIdpkView() {
        idpkTicketDetailView.visibility = View.GONE
    }

    fun hideIdsJmkView() {
        idsJmkDetailView.visibility = View.GONE
    }

    fun hideIdsOkView() {
        idsOkTicketDetailView.visibility = View.GONE
    }

    fun hideIdzkView() {
        idzkTicketDetailView.visibility = View.GONE
    }

    /**
     * Checks in order, first match wins: refresh failed, refreshing, refund in progress,
     * activation needed but missing, then IDS rules, then rules for other tickets.
     */
    fun applyTicketState() {
        if (ticket == null) {
            return
        }

        val ticketState = getRefundState()

        if (ticketState != null && ticketState.isRefreshFailed) {
            // Refunded tickets get the refund-specific wording for each message.
            showMaskError(if (ticketState.isRefunded) R.string.ticket_detail_refund_refresh_failed else R.string.ticket_detail_refresh_failed)
            return
        }

        if (ticketState != null && ticketState.isRefreshing) {
            showMaskError(if (ticketState.isRefunded) R.string.tickets_history_refunded else R.string.tickets_history_refund_in_progress)
            // Set after showMaskError, which hides the progress bar.
            operationMaskProgress.visibility = View.VISIBLE
            return
        }

        if (ticket!!.isRefundInProgress) {
            showMaskError(R.string.tickets_history_refund_in_progress)
            return
        }

        if (TextFormatter.requiresActivation(ticket) && !ticket!!.isActivated) {
            showMaskNotPossible()
            return
        }

        // Check additional possibilities of refund.
        if (!hasRefundInProgress()) {
            // IDS tickets ask for the mask when activated automatically before departure,
            // activated by hand before departure, or manual but not needing activation; otherwise
            // the refund UI is hidden and state 2 is stored without any text.
            if (ticket!!.isIds || ticket!!.hasIdsInfo()) {
                if (ticket!!.isAutomaticActivation && ticket!!.isBeforeDeparture) {
                    requestReturnOperationMask()
                } else if (ticket!!.isManualActivation && ticket!!.isBeforeDeparture && ticket!!.isActivated) {
                    requestReturnOperationMask()
                } else if (ticket!!.isManualActivation && !ticket!!.isActivated && !TextFormatter.requiresActivation(ticket)) {
                    requestReturnOperationMask()
                } else {
                    setRefundButtonVisibility(View.GONE)
                    operationMaskLayout.visibility = View.GONE
                    restoredState!!.operationMaskState = 2
                }
            } else if (ticket!!.isAllConnectionThereStarted && (!ticket!!.isBothDirectionTicket || ticket!!.isAllConnectionBackStarted)) {
                setRefundButtonVisibility(View.GONE)
                operationMaskLayout.visibility = View.GONE
                restoredState!!.operationMaskState = 2
            } else {
                requestReturnOperationMask()
            }
        } else {
            setRefundButtonVisibility(View.GONE)
            operationMaskLayout.visibility = View.GONE
            restoredState!!.operationMaskState = 2
        }
    }

    /**
     * Full brightness (1.0f) only when a code that can be scanned is on screen; every other case
     * returns brightness to the system value.
     */
    fun updateBrightness() {
        if (!isShown) {
            return
        }

        val lp = mainActivity.window.attributes
        if (ticket != null && ticket!!.isIds) {
            // A null model or one outside its validity counts as disabled; DUK, IDS JMK, IDZK and
            // IDPK also accept the protected state.
            val isDisabled = when {
                ticket?.isDuk == true -> dukTicket == null || !dukTicket!!.isNowValidOrProtected
                ticket?.isIdsJmk == true -> idsJmkTicket == null || !idsJmkTicket!!.isNowValidOrProtected
                ticket?.isIdsOk == true -> idsOkTicket == null || !idsOkTicket!!.isNowValid
                ticket?.isIdeska == true -> ideskaTicket == null || !ideskaTicket!!.isNowValid
                ticket?.isIdzk == true -> idzkTicket == null || !idzkTicket!!.isNowValidOrProtected
                ticket?.isIdpk == true -> idpkTicket == null || !idpkTicket!!.isNowValidOrProtected
                else -> true
            }

            // Even a valid IDS ticket keeps system brightness when canShowQrCode says no code can
            // be drawn.
            lp.screenBrightness = if (isDisabled || !canShowQrCode()) WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE else 1.0f

        } else if (TextFormatter.requiresActivation(ticket)) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE

        } else if (!hasRefundInProgress() && canShowQrCode()) {
            lp.screenBrightness = 1.0f

        } else {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        }

        mainActivity.window.attributes = lp
    }

    /**
     * Returns if it is possible to display QR code or not.
     */
    fun canShowQrCode(): Boolean {
        // A null ticket returns true.
        val anchor = ticket ?: return true

        if (anchor.attachments != null && !anchor.attachments.isEmpty()) {
            for (attachment in anchor.attachments) {
                // Any attachment of type 4 to 8, or any attachment at all on an IDPK ticket, with
                // empty content makes the code impossible to show.
                if (attachment != null && (attachment.type == 4
                    || attachment.type == 5
                    || attachment.type == 6
                    || attachment.type == 7
                    || attachment.type == 8
                    || anchor.isIdpk)
                    && (attachment.content == null || attachment.content.isEmpty())) {
                    // If attachment with qr code is null or empty, it cannot be displayed.
                    return false
                }
            }
        }

        if (anchor.isCheckInDisabled) {
            return false
        }

        // The ticket code may state that the ticket cannot be shown on this device.
        anchor.ticketCode?.let {
            if (!it.isEmpty()) {
                // Compared after lowercase, as an English phrase and a Czech phrase with and
                // without diacritics.
                val ticketCodeCompared = it.lowercase()
                if (ticketCodeCompared.contains("not possible on this device")
                    || ticketCodeCompared.contains("v tomto zařízení není možné")
                    || ticketCodeCompared.contains("v tomto zarizeni neni mozne")) {
                    // If ticket code matches, qr code cannot be displayed.
                    return false
                }
            }
        }

        return if (anchor.isIdsJmk) {
            idsJmkTicket?.qrCode?.let {
                !it.isEmpty()
            } ?: false

        } else if (anchor.isIdsOk) {
            idsOkTicket?.let {
                it.qrBinaryData != null && it.timeKeys != null && !it.timeKeys.isEmpty()
            } ?: false

        } else if (anchor.isIdeska) {
            ideskaTicket?.let {
                // IDESKA without dynamic keys needs only the binary data; with dynamic keys it
                // also needs at least one time key.
                it.qrBinaryData != null && (!it.hasDynamicKeys() || (it.timeKeys != null && !it.timeKeys.isEmpty()))
            } ?: false

        } else if (anchor.isIdzk) {
            idzkTicket?.qrBinaryData != null

        } else if (anchor.isIdpk) {
            idpkTicket?.qrBinaryData != null

        } else if (!anchor.ticketCode.isEmpty()) {
            // For other tickets a non-empty ticket code is enough.
            true

        } else {
            // Barcode or qr should be present in attachment.
            anchor.attachments != null && !anchor.attachments.isEmpty() && anchor.attachments.any { attachment ->
                attachment != null && (attachment.type == 1
                    || attachment.type == 2
                    || attachment.type == 4
                    || attachment.type == 5
                    || attachment.type == 6
                    || attachment.type == 7
                    || attachment.type == 8
                    || anchor.isIdpk) && attachment.content != null && !attachment.content.isEmpty()
            }
        }
    }

    /**
     * Refresh ticket and update view.
     */
    fun updateTicketState() {
        // Brightness goes first, then the refund state, which may start a mask request.
        updateBrightness()
        applyTicketState()
    }

    fun requestConnectionAuxDesc(combId: String?, auxDesc: String?) {
        // Returns early while a map request runs, so repeated calls start only one.
        if (taskManager!!.isTaskRunning("TASK_MAP_CONNECTION_AUX_DESC", taskListener)) return

        val file = dataFile
        // The timetable info is read only when both the data file and combId exist.
        val ttInfo: CppTtInfo? = if (file != null && combId != null) file.getTtInfo(combId) else null

        // A null combId falls back to the combId from settings; whether bit 0x100 is set in the
        // timetable flags is passed as a boolean.
        val param = CrwsMapConnectionAuxDescParam(combId ?: session.settings().combId, auxDesc, false,
            ttInfo != null && (ttInfo.flags and 0x100) != 0, -1)
        swipeRefresh.isRefreshing = true
        taskManager!!.executeTask("TASK_MAP_CONNECTION_AUX_DESC", param, null, true, taskListener)
    }

    /**
     * Asks for updated train data only when the shown half has ticket trains, the item has
     * resolved trains and the first train's dateTime1 passes DateChecker.isWithinRange.
     * ticketsInfo is dereferenced with !!, so the item must carry a ticket.
     */
    fun requestMapForConnection(base: ItemBase?) {
        if (base == null) {
            return
        }

        if (!base.ticketsInfo!!.isBack) {
            if (base.ticketsInfo.there.trains != null && !base.ticketsInfo.there.trains.isEmpty()) {
                val trains = base.trains
                if (trains != null && !trains.isEmpty() && DateChecker().isWithinRange(base.trains[0].dateTime1.toDate())) {
                    requestConnectionAuxDesc(base.ticketsInfo.there.conn.combId, base.ticketsInfo.there.conn.auxDesc)
                    return
                }
            }
        } else if (base.ticketsInfo.back.trains != null && !base.ticketsInfo.back.trains.isEmpty()) {
            val trains = base.trains
            if (trains != null && !trains.isEmpty() && DateChecker().isWithinRange(base.trains[0].dateTime1.toDate())) {
                requestConnectionAuxDesc(base.ticketsInfo.back.conn.combId, base.ticketsInfo.back.conn.auxDesc)
            }
        }
    }

    fun requestOrientation(orientation: Int) {
        Logger.info("TicketDetailFragment", "Set requested orientation: $orientation")
        // The request is always logged but only applied while ready and attached.
        if (isFragmentReady() && activity != null) {
            requireActivity().requestedOrientation = orientation
        }
    }

    /**
     * A null ticket hides both DUK views. Otherwise the detail view shows while the ticket is
     * valid or protected and the inactive view shows at other times, and the next refresh is
     * planned for the nearer of first departure and the validity boundary.
     */
    fun updateDukTicket(ticket: DukTicket?) {
        if (ticket == null) {
            dukDetailView.visibility = View.GONE
            dukInactiveView.visibility = View.GONE
            return
        }

        // The refunded flag is copied from the shown ticket before the views read it.
        ticket.setRefunded(this.ticket!!.isRefunded)
        dukTicket = ticket

        if (ticket.isNowValidOrProtected) {
            dukDetailView.visibility = View.VISIBLE
            dukInactiveView.visibility = View.GONE
            val updateCallback = ActivateTicketCallback(this)
            dukDetailView.setData(ticket, ticketMode, updateCallback)

        } else {
            dukDetailView.visibility = View.GONE
            dukInactiveView.visibility = View.VISIBLE
            val updateCallback = ActivateTicketCallback(this)
            dukInactiveView.setData(ticket, updateCallback)
        }

        if (stateHandler == null) {
            stateHandler = Handler()
        }

        // Clears every pending message, so only the newest plan is active.
        stateHandler!!.removeCallbacksAndMessages(null)
        val onStateChanged = StateAction(this, 4)
        val now = Clock.instance.now().millis
        var waitForStart: Long = -1
        var waitForEnd: Long = -1

        // waitForStart stays -1 unless the connection check passes.
        if (TextFormatter.hasStartedConnection(this.ticket)) {
            waitForStart = TextFormatter.getFirstDeparture(this.ticket).millis - now
        }

        // While valid the boundary is the end of validity; before that it is the start minus
        // activationProtection seconds times 1000 ms.
        if (dukTicket!!.validUntil != null && dukTicket!!.isNowValidOrProtected) {
            waitForEnd = dukTicket!!.validUntil.millis - now
        } else if (dukTicket!!.validSince != null) {
            waitForEnd = dukTicket!!.validSince.millis - dukTicket!!.activationProtection.toInt() * 1000 - now
        }

        // A negative value means no boundary ahead; the nearer of two non-negative ones is used.
        // Example: start in 120000 ms and end in 300000 ms gives 120000; no start and end in
        // 300000 ms gives 300000.
        val nearestTriggerTime = when {
            waitForStart < 0 -> waitForEnd
            waitForEnd < 0 -> waitForStart
            else -> min(waitForStart, waitForEnd)
        }

        if (nearestTriggerTime < 0) {
            Logger.debug("TicketDetailFragment", "startDukTicketStateRunnable - end of runnable planning")
            return
        }

        // 500 ms are added so the action runs just after the boundary; 300000 becomes 300500.
        val timeToTrigger = nearestTriggerTime + 500
        Logger.debug("TicketDetailFragment", "startDukTicketStateRunnable - runnable planned with delay: $timeToTrigger ms")
        stateHandler!!.postDelayed(onStateChanged, timeToTrigger)
    }

    /**
     * A valid ticket shows the IDESKA view with the first item's ticket info and clears the list;
     * after validity the list comes back and the view hides; before validity only the view hides.
     */
    fun updateIdeskaTicket(ticket: IdeskaTicket?) {
        if (ticket == null) {
            ideskaTicketDetailView.visibility = View.GONE
            return
        }

        ideskaTicket = ticket
        if (ticket.isNowValid) {
            ideskaTicketDetailView.visibility = View.VISIBLE
            val trains = ArrayList<EswsBasketTicketsInfo>()
            val items = buildItems(this.ticket, null)

            if (!items.isEmpty()) {
                trains.add(items[0].ticketsInfo!!)
            }

            ticketAdapter!!.clearItems()
            ideskaTicketDetailView.setData(ticket, trains, IdeskaJourneyCallback(this, 13))

        } else if (ticket.isAfterValidity) {
            ticketAdapter!!.setItems(buildItems(this.ticket, null))
            ideskaTicketDetailView.visibility = View.GONE

        } else {
            ideskaTicketDetailView.visibility = View.GONE
        }

        // Called after any of the three branches so the list reflects the change.
        ticketAdapter!!.notifyDataSetChanged()

        if (stateHandler == null) {
            stateHandler = Handler()
        }

        // Clears every pending message, including one planned by another ticket type, so only the
        // newest plan is active.
        stateHandler!!.removeCallbacksAndMessages(null)
        val onStateChanged = StateAction(this, 2)
        val now = Clock.instance.now().millis
        var waitForStart: Long = -1
        var waitForEnd: Long = -1

        if (TextFormatter.hasStartedConnection(this.ticket)) {
            waitForStart = TextFormatter.getFirstDeparture(this.ticket).millis - now
        }

        // The end of validity counts only while valid; otherwise the boundary is validFrom minus
        // activationProtection seconds times 1000 ms.
        if (ideskaTicket!!.validTo != null && ideskaTicket!!.isNowValid) {
            waitForEnd = ideskaTicket!!.validTo.millis - now
        } else if (ideskaTicket!!.validFrom != null) {
            waitForEnd = ideskaTicket!!.validFrom.millis - ideskaTicket!!.activationProtection * 1000L - now
        }

        // Same choice as for DUK: a negative value means no boundary ahead, otherwise the nearer
        // one wins.
        val nearestTriggerTime = when {
            waitForStart < 0 -> waitForEnd
            waitForEnd < 0 -> waitForStart
            else -> min(waitForStart, waitForEnd)
        }

        if (nearestTriggerTime < 0) {
            return
        }

        val timeToTrigger = nearestTriggerTime + 500
        stateHandler!!.postDelayed(onStateChanged, timeToTrigger)
    }

    /**
     * Same scheme as IDESKA, but validity includes the protected state.
     */
    fun updateIdpkTicket(ticket: IdpkTicket?) {
        if (ticket == null) {
            idpkTicketDetailView.visibility = View.GONE
            return
        }

        idpkTicket = ticket
        if (ticket.isNowValidOrProtected) {
            idpkTicketDetailView.visibility = View.VISIBLE
            val trains = ArrayList<EswsBasketTicketsInfo>()
            val items = buildItems(this.ticket, null)

            if (!items.isEmpty()) {
                trains.add(items[0].ticketsInfo!!)
            }

            ticketAdapter!!.clearItems()
            idpkTicketDetailView.setData(ticket, trains, IdpkJourneyCallback(this, 11))

        } else if (ticket.isAfterValidity) {
            ticketAdapter!!.setItems(buildItems(this.ticket, null))
            idpkTicketDetailView.visibility = View.GONE

        } else {
            idpkTicketDetailView.visibility = View.GONE
        }

        ticketAdapter!!.notifyDataSetChanged()

        if (stateHandler == null) {
            stateHandler = Handler()
        }

        stateHandler!!.removeCallbacksAndMessages(null)
        val onStateChanged = StateAction(this, 1)
        val now = Clock.instance.now().millis
        var waitForStart: Long = -1
        var waitForEnd: Long = -1

        if (TextFormatter.hasStartedConnection(this.ticket)) {
            waitForStart = TextFormatter.getFirstDeparture(this.ticket).millis - now
        }

        if (idpkTicket!!.validTo != null && idpkTicket!!.isNowValidOrProtected) {
            // The end boundary is validTo plus displayAfterValidity, so the view stays until that
            // added time has passed.
            waitForEnd = idpkTicket!!.validTo.plusDuration(idpkTicket!!.displayAfterValidity).millis - now
        } else if (idpkTicket!!.validFrom != null) {
            waitForEnd = idpkTicket!!.validFrom.millis - idpkTicket!!.activationProtection * 1000L - now
        }

        val nearestTriggerTime = when {
            waitForStart < 0 -> waitForEnd
            waitForEnd < 0 -> waitForStart
            else -> min(waitForStart, waitForEnd)
        }

        if (nearestTriggerTime < 0) {
            return
        }

        val timeToTrigger = nearestTriggerTime + 500
        stateHandler!!.postDelayed(onStateChanged, timeToTrigger)
    }

    /**
     * Same scheme, but the list comes back only for a ticket reported as used.
     */
    fun updateIdsJmkTicket(ticket: IdsJmkTicket?) {
        if (ticket == null) {
            idsJmkDetailView.visibility = View.GONE
            return
        }

        idsJmkTicket = ticket
        if (ticket.isNowValidOrProtected) {
            idsJmkDetailView.visibility = View.VISIBLE
            val trains = ArrayList<EswsBasketTicketsInfo>()
            val items = buildItems(this.ticket, null)

            if (!items.isEmpty()) {
                trains.add(items[0].ticketsInfo!!)
            }

            ticketAdapter!!.clearItems()
            idsJmkDetailView.setData(ticket, trains, IdsJmkJourneyCallback(this, 12))

        } else if (ticket.isUsed) {
            ticketAdapter!!.setItems(buildItems(this.ticket, null))
            idsJmkDetailView.visibility = View.GONE

        } else {
            idsJmkDetailView.visibility = View.GONE
        }

        ticketAdapter!!.notifyDataSetChanged()

        if (stateHandler == null) {
            stateHandler = Handler()
        }

        stateHandler!!.removeCallbacksAndMessages(null)
        val onStateChanged = StateAction(this, 5)
        val now = Clock.instance.now().millis
        var waitForStart: Long = -1
        var waitForEnd: Long = -1

        if (TextFormatter.hasStartedConnection(this.ticket)) {
            waitForStart = TextFormatter.getFirstDeparture(this.ticket).millis - now
        }

        if (idsJmkTicket!!.validTo != null && idsJmkTicket!!.isNowValidOrProtected) {
            // As for IDPK, displayAfterValidity extends validTo before the wait is computed.
            waitForEnd = idsJmkTicket!!.validTo.plusDuration(idsJmkTicket!!.displayAfterValidity).millis - now
        } else if (idsJmkTicket!!.validFrom != null) {
            waitForEnd = idsJmkTicket!!.validFrom.millis - idsJmkTicket!!.activationProtection * 1000L - now
        }

        val nearestTriggerTime = when {
            waitForStart < 0 -> waitForEnd
            waitForEnd < 0 -> waitForStart
            else -> min(waitForStart, waitForEnd)
        }

        if (nearestTriggerTime < 0) {
            Logger.debug("TicketDetailFragment", "startIdsJmkTicketStateRunnable - end of runnable planning")
            return
        }

        val timeToTrigger = nearestTriggerTime + 500
        Logger.debug("TicketDetailFragment", "startIdsJmkTicketStateRunnable - runnable planned with delay: $timeToTrigger ms")
        stateHandler!!.postDelayed(onStateChanged, timeToTrigger)
    }

    /**
     * Same scheme as IDESKA, using isNowValid and ending at validTo.
     */
    fun updateIdsOkTicket(ticket: IdsOkTicket?) {
        if (ticket == null) {
            idsOkTicketDetailView.visibility = View.GONE
            return
        }

        idsOkTicket = ticket
        if (ticket.isNowValid) {
            idsOkTicketDetailView.visibility = View.VISIBLE
            val trains = ArrayList<EswsBasketTicketsInfo>()
            val items = buildItems(this.ticket, null)

            if (!items.isEmpty()) {
                trains.add(items[0].ticketsInfo!!)
            }

            ticketAdapter!!.clearItems()
            idsOkTicketDetailView.setData(ticket, trains, IdsOkJourneyCallback(this, 11))

        } else if (ticket.isAfterValidity) {
            ticketAdapter!!.setItems(buildItems(this.ticket, null))
            idsOkTicketDetailView.visibility = View.GONE

        } else {
            idsOkTicketDetailView.visibility = View.GONE
        }

        ticketAdapter!!.notifyDataSetChanged()
        Logger.debug("TicketDetailFragment", "startIdsOkTicketStateRunnable - runnable start attempted")

        if (stateHandler == null) {
            stateHandler = Handler()
        }

        stateHandler!!.removeCallbacksAndMessages(null)
        val onStateChanged = StateAction(this, 3)
        val now = Clock.instance.now().millis
        var waitForStart: Long = -1
        var waitForEnd: Long = -1

        if (TextFormatter.hasStartedConnection(this.ticket)) {
            waitForStart = TextFormatter.getFirstDeparture(this.ticket).millis - now
        }

        if (idsOkTicket!!.validTo != null && idsOkTicket!!.isNowValid) {
            waitForEnd = idsOkTicket!!.validTo.millis - now
        } else if (idsOkTicket!!.validFrom != null) {
            waitForEnd = idsOkTicket!!.validFrom.millis - idsOkTicket!!.activationProtection * 1000L - now
        }

        val nearestTriggerTime = when {
            waitForStart < 0 -> waitForEnd
            waitForEnd < 0 -> waitForStart
            else -> min(waitForStart, waitForEnd)
        }

        if (nearestTriggerTime < 0) {
            Logger.debug("TicketDetailFragment", "startIdsOkTicketStateRunnable - end of runnable planning")
            return
        }

        val timeToTrigger = nearestTriggerTime + 500
        Logger.debug("TicketDetailFragment", "startIdsOkTicketStateRunnable - runnable planned with delay: $timeToTrigger ms")
        stateHandler!!.postDelayed(onStateChanged, timeToTrigger)
    }

    /**
     * Same scheme as IDESKA, using isNowValid and ending at validTo.
     */
    fun updateIdzkTicket(ticket: IdzkTicket?) {
        if (ticket == null) {
            idzkTicketDetailView.visibility = View.GONE
            return
        }

        idzkTicket = ticket
        if (ticket.isNowValid) {
            idzkTicketDetailView.visibility = View.VISIBLE
            val trains = ArrayList<EswsBasketTicketsInfo>()
            val items = buildItems(this.ticket, null)

            if (!items.isEmpty()) {
                trains.add(items[0].ticketsInfo!!)
            }

            ticketAdapter!!.clearItems()
            idzkTicketDetailView.setData(ticket, trains, IdzkJourneyCallback(this, 12))

        } else if (ticket.isAfterValidity) {
            ticketAdapter!!.setItems(buildItems(this.ticket, null))
            idzkTicketDetailView.visibility = View.GONE

        } else {
            idzkTicketDetailView.visibility = View.GONE
        }

        ticketAdapter!!.notifyDataSetChanged()

        if (stateHandler == null) {
            stateHandler = Handler()
        }

        stateHandler!!.removeCallbacksAndMessages(null)
        val onStateChanged = StateAction(this, 7)
        val now = Clock.instance.now().millis
        var waitForStart: Long = -1
        var waitForEnd: Long = -1

        if (TextFormatter.hasStartedConnection(this.ticket)) {
            waitForStart = TextFormatter.getFirstDeparture(this.ticket).millis - now
        }

        if (idzkTicket!!.validTo != null && idzkTicket!!.isNowValid) {
            waitForEnd = idzkTicket!!.validTo.millis - now
        } else if (idzkTicket!!.validFrom != null) {
            waitForEnd = idzkTicket!!.validFrom.millis - idzkTicket!!.activationProtection * 1000L - now
        }

        val nearestTriggerTime = when {
            waitForStart < 0 -> waitForEnd
            waitForEnd < 0 -> waitForStart
            else -> min(waitForStart, waitForEnd)
        }

        if (nearestTriggerTime < 0) {
            return
        }

        val timeToTrigger = nearestTriggerTime + 500
        stateHandler!!.postDelayed(onStateChanged, timeToTrigger)
    }

    /**
     * Works only when the parent is a ready, attached TicketsPagerFragment. A ticket whose state
     * already refreshes is skipped, so no duplicate refresh is queued. Otherwise a new state keeps
     * isRefunded with the next two flags set true and false, and observers are notified.
     */
    fun notifyParentTicketRefunded() {
        val parentFragment = parentFragment

        if (isFragmentReady() && (parentFragment is TicketsPagerFragment)) {
            val fragment = parentFragment
            val ticketId = ticket!!.id

            if (fragment.isAdded) {
                val holder = fragment.ticketsViewModel
                val states = holder.states
                val state = states[ticketId] ?: TicketState()
                if (!state.isRefreshing) {
                    val isRefunded = state.isRefunded
                    states[ticketId] = TicketState(isRefunded, true, false)
                    holder.mutableTicketLiveData.value = ticketId

                    // Perform request for newer ticket data.
                    fragment.mainActivity.getTaskFragment().executeTask("TASK_REFRESH_REFUNDED_TICKET." + ticketId,
                        EswsGetTicketInfoParam(ticketId), null, true, TaskTagFactory.tagFor(fragment))

                    fragment.mainActivity.setDrawerEnabled(false, true)
                }
            }
        }
    }

    /**
     * One list row: the ticket info, its resolved trains and the journey callbacks.
     */
    class ItemBase(
        @JvmField val ticketsInfo: EswsBasketTicketsInfo?,
        @JvmField val trains: List<CrwsConnectionTrainInfo>,
        @JvmField val callbacks: JourneyCallbacks
    )

    companion object {

        /**
         * Bundle key built from the class name with "_get_schema"; the schema task's params carry
         * the request under it.
         */
        @JvmField
        val TRAIN_SCHEMA_KEY: String = StringUtils.withSuffix(TicketDetailFragment::class.java.name, "_get_schema")

        @JvmStatic
        fun isNotShowable(ticket: EswsBasketTicketsInfo?): Boolean {
            return ticket == null || (!ticket.isRefunded && (TextFormatter.isTicketTypeKnown(ticket) && if (ticket.isIdsJmk) {
                val idsJmkTicket = IdsJmkTicket.fromEsws(ticket)
                idsJmkTicket == null || !idsJmkTicket.isNowValidOrProtected
            } else if (ticket.isIdpk) {
                val idpkTicket = IdpkTicket.fromEsws(ticket)
                idpkTicket == null || !idpkTicket.isNowValidOrProtected
            } else {
                true
            }))
        }

        @JvmStatic
        fun openSupport(fragment: TicketDetailFragment, view: View) {
            // The account name wins, then the first passenger's name, then an empty string.
            val passengerName = when {
                fragment.session.settings().account != null -> fragment.session.settings().account.name
                fragment.ticket!!.passengers != null && !fragment.ticket!!.passengers.isEmpty() -> fragment.ticket!!.passengers[0].name
                else -> ""
            }

            // With an account its email is used, otherwise the ticket's mail.
            val email = if (fragment.session.settings().account != null) {
                fragment.session.settings().account.email
            } else {
                fragment.ticket!!.mail
            }

            fragment.startActivity(TicketSupportActivity.createIntent(view.context, passengerName, email, fragment.ticket!!.id, false))
        }

        @JvmStatic
        fun showTermsOfTravel(fragment: TicketDetailFragment, info: EswsBasketTicketsInfo) {
            val builder = StringBuilder()
            val iterator = info.prices.listIterator(0)
            while (iterator.hasNext()) {
                val priceInfo = iterator.next()
                builder.append(RestrictionsHtml.build(fragment.appContext, priceInfo.fareType,
                    TextFormatter.formatPrice(priceInfo.price, priceInfo.currency, -1, fragment.context, false),
                    priceInfo.warning, priceInfo.tarInfo, priceInfo.annul, info.ticketCode,
                    info.isDuk || info.isIdsJmk || info.isIdsOk || info.isIdeska || info.isIdzk || info.isIdpk))
            }
            fragment.startActivity(WebActivity.createIntent(fragment.appContext, "",
                fragment.getString(R.string.tickets_summary_restrictions), false, builder.toString(), "TermsOfTravel"))
            fragment.session.analytics.logEvent("TicketDetail", "TicketDetail", "OnTap:Action", "ShowTransportConditions")
        }
    }
}
