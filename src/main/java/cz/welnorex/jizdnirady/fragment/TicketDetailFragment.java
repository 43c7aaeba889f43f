/*
 * Shows one purchased ticket, picked by index from the application's billing state list, with its
 * journey rows, its per-type IDS views and its refund controls. onViewCreated builds journey items
 * for the ticket's leg and passes them to applyTickets. applyTickets fills the list, asks for
 * fresh connection details and decides which DUK, IdsJmk, IdsOk, Idzk or Idpk view to bind; each
 * bind method then posts a re-render on stateHandler at the ticket's next validity edge. Network
 * work runs on the activity's TaskFragment under string tags plus taskTag, and results come back
 * through onTaskCompleted, which drives activation and the refund steps (operation mask, start,
 * then finish or release). While the fragment is on screen, attachToActivity forces portrait,
 * keeps the screen on, sets brightness and the secure flag and may start an auto-refresh loop;
 * detachFromActivity undoes all of this and saves refundState back to the ViewModel.
 */
package cz.welnorex.jizdnirady.fragment;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModelProvider;

import app.navigation.BaseNavigationFragment;
import app.state.ConnectionViewModel;
import app.state2.ShowPlacesBgParam;
import app.state2.TicketDetailArgs;
import app.state2.TicketDetailState;
import app.ticket.TicketExpiryKt;
import app.dao.AllowedSuperZonesDao;
import app.dao.CustomerProfileTranslationDao;
import app.dao.TariffDao;
import app.dao.TariffProfileDao;
import app.dao.ZoneDao;
import app.util.DialogFragmentHelper;
import app.util.FeatureFlags;
import app.util.Logger;
import app.util.ServerTime;
import app.util2.TextHelper;
import app.util2.TicketSchemaHelper;
import app.util2.TicketTextBuilder;
import apidata.DataChangeListener;
import time.DateTime;
import store.StateIdStore;

import com.bellenor.roboto.RobotoButton;
import com.bellenor.roboto.RobotoTextView;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.MainActivity;
import cz.welnorex.jizdnirady.activity.ShowPlacesBgActivity;
import cz.welnorex.jizdnirady.activity.TicketSupportActivity;
import cz.welnorex.jizdnirady.activity.WebActivity;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.cpp.CppDataFileClasses.CppDataFile;
import cz.welnorex.jizdnirady.cpp.CppDataFileClasses.CppTtInfo;
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsConnectionInfo;
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsConnectionTrainInfo;
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsMapConnectionAuxDescParam;
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsMapConnectionAuxDescResult;
import cz.welnorex.jizdnirady.db.TicketsHistoryDb;
import cz.welnorex.jizdnirady.dialog.ActivateTicketDialog;
import cz.welnorex.jizdnirady.dialog.RefundTicketFinishDialog;
import cz.welnorex.jizdnirady.dialog.RefundDirectionDialog;
import cz.welnorex.jizdnirady.dialog.ActivationFailureDialog;
import cz.welnorex.jizdnirady.dialog.RefundTicketDialog;
import cz.welnorex.jizdnirady.dialog.RefundDirectionDialog2;
import cz.welnorex.jizdnirady.esws.EswsBasket.EswsBasketOffersPricesInfo;
import cz.welnorex.jizdnirady.esws.EswsBasket.EswsBasketTicketsAttachmentInfo;
import cz.welnorex.jizdnirady.esws.EswsBasket.EswsBasketTicketsInfo;
import cz.welnorex.jizdnirady.esws.EswsBasket.EswsBasketTicketsThereAndBackInfo;
import cz.welnorex.jizdnirady.esws.EswsBasket.EswsBasketTicketsTrainsInfo;
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsActivateTicketParam;
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsActivateTicketResult;
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsGetReturnOperationMaskParam;
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsGetReturnOperationMaskResult;
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsGetTicketTrainSchemaParam;
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsGetTicketTrainSchemaResult;
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsRefundTicketFinishParam;
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsRefundTicketFinishResult;
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsRefundTicketStartParam;
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsRefundTicketStartResult;
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsReleaseRefundParam;
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsTicketTrainSchemaInfo;
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsTicketsNewTicketInfo;
import cz.welnorex.jizdnirady.ids.duk.db.ProductsDatabase;
import cz.welnorex.jizdnirady.ids.duk.models.CustomerProfileTranslation;
import cz.welnorex.jizdnirady.ids.duk.models.DukTicket;
import cz.welnorex.jizdnirady.ids.duk.models.Tariff;
import cz.welnorex.jizdnirady.ids.duk.models.TariffProfile;
import cz.welnorex.jizdnirady.ids.duk.models.Zone;
import cz.welnorex.jizdnirady.ids.duk.view.DukTicketDetailView;
import cz.welnorex.jizdnirady.ids.duk.view.DukTicketInactiveView;
import cz.welnorex.jizdnirady.ids.idpk.models.IdpkTicket;
import cz.welnorex.jizdnirady.ids.idpk.view.IdpkTicketDetailView;
import cz.welnorex.jizdnirady.ids.idsjmk.models.IdsJmkTicket;
import cz.welnorex.jizdnirady.ids.idsjmk.view.IdsJmkTicketDetailView;
import cz.welnorex.jizdnirady.ids.idsok.models.IdsOkTicket;
import cz.welnorex.jizdnirady.ids.idsok.view.IdsOkTicketDetailView;
import cz.welnorex.jizdnirady.ids.idzk.models.IdzkTicket;
import cz.welnorex.jizdnirady.ids.idzk.view.IdzkTicketDetailView;
import cz.welnorex.jizdnirady.lib.base.Exceptions;
import cz.welnorex.jizdnirady.lib.task.TaskCallback;
import cz.welnorex.jizdnirady.lib.task.TaskFragment;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;
import cz.welnorex.jizdnirady.lib.view.CustomListView;
import cz.welnorex.jizdnirady.lib.view.PaddedLinearLayout;
import cz.welnorex.jizdnirady.model.TicketPlacesWrapper;
import cz.welnorex.jizdnirady.model.TicketTrainSchemaRequest;
import cz.welnorex.jizdnirady.view.DisallowInterceptNestedScrollView;
import cz.welnorex.jizdnirady.view.FjResultJourney;
import cz.welnorex.jizdnirady.view.SwipeRefreshLayout;

import ui.list.ItemListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * TaskCallback delivers task results to onTaskCompleted, and the three dialog listener interfaces
 * carry the user's refund choices back into this fragment: confirm or cancel, and the direction to
 * refund.
 */
public class TicketDetailFragment extends BaseNavigationFragment implements TaskCallback, RefundTicketDialog.RefundTicketListener, RefundDirectionDialog2.RefundDirectionListener, RefundDirectionDialog.RefundDirectionListener {

    public static final String TAG = "TicketDetailFragment";

    @Keep
    public static class ItemBase {
        public final FjResultJourney.JourneyCallbacks callbacks;
        public final List<CrwsConnectionTrainInfo> trains;
        public final EswsBasketTicketsInfo ticketsInfo;


        public ItemBase(EswsBasketTicketsInfo ticketInfo, List<CrwsConnectionTrainInfo> trains, FjResultJourney.JourneyCallbacks callbacks)
        {
            this.ticketsInfo = ticketInfo;
            this.trains = trains;
            this.callbacks = callbacks;
        }
    }

    /**
     * Adapter for the journey list; each row is an FjResultJourney built from one ItemBase.
     */
    public class JourneyAdapter extends ItemListAdapter {
        public JourneyAdapter(CustomListView listView) {
            super(listView);
        }

        public void clear() {
            clearItems();
        }

        public void setItems(List<ItemBase> items, int position) {
            setItemsAndSelect(items, position);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            // convertView is a recycled row or null, so it is cast straight to FjResultJourney;
            // this list holds no other row type.
            FjResultJourney fjResultJourney = (FjResultJourney) convertView;

            final ItemBase item = (ItemBase) getItem(position);

            // A null item is not expected here and fails loudly instead of drawing an empty row.
            if (item == null) {
                throw new Exceptions.NotImplementedException();
            }

            // A new row view gets the shared viewCache before its first use, so every row draws
            // from the same cached resources.
            if (fjResultJourney == null) {
                fjResultJourney = new FjResultJourney(context);
                fjResultJourney.setViewCache(viewCache);
            }

            final FjResultJourney.JourneyCallbacks callbacks = item.callbacks;
            final List<CrwsConnectionTrainInfo> trains = item.trains;
            final EswsBasketTicketsInfo ticketsInfo = item.ticketsInfo;

            // The row API takes a list of tickets, so the single ticket of this item is wrapped in
            // a one-element list.
            List<EswsBasketTicketsInfo> ticketsList = new ArrayList<>();
            ticketsList.add(item.ticketsInfo);

            // The reference time comes from the fragment's current ticket, not from the item, so
            // every row is drawn against the ticket this fragment shows.
            fjResultJourney.setJourneyTicketDetail(ticketsInfo, trains, callbacks, ticketsList, forwardDirection,  ticket.getRefTime().getMillis(), getPanelTag());

            return fjResultJourney;
        }
    }

    /**
     * Bundle key under which requestTrainSchema stores its TicketTrainSchemaRequest, so the
     * TASK_GET_TICKET_TRAIN_SCHEMA result can read it back from passData.
     */
    public static final String SCHEMA_BUNDLE_KEY = TicketDetailFragment.class.getName() + "_get_schema";

    /**
     * Stores the state object in StateIdStore and passes only the returned id as the "state_id"
     * argument. onCreate hands these arguments to the SavedStateViewModelFactory as default state,
     * and onViewCreated reads the state back through the ViewModel.
     */
    public static TicketDetailFragment newInstance(TicketDetailArgs stateArg) {

        TicketDetailState stateId = new TicketDetailState(stateArg.getTicketIndex());
        String clearId = StateIdStore.INSTANCE.put(stateId);
        TicketDetailFragment frag = new TicketDetailFragment();
        

        Bundle args = new Bundle();
        args.putString("state_id", clearId);

        frag.setArguments(args);

        return frag;
    }

    /**
     * Task runner shared with the main activity; every task this fragment starts is keyed by a tag
     * string together with taskTag.
     */
    public TaskFragment taskFragment;

    public CommonApplication appModel;
    public CppDataFile cppDataFile;
    
    /**
     * Holds the ticket index, the operation mask, its display state code (0 to 3, see
     * onViewCreated) and the refund handle; it is saved back to the ViewModel in
     * detachFromActivity.
     */
    public TicketDetailState refundState;
    
    public SwipeRefreshLayout swipeRefresh;
    public DisallowInterceptNestedScrollView rootScrollView;
    public CustomListView listView;
    public JourneyAdapter journeyAdapter;
    public FjResultJourney.FjResultJourneyViewCache viewCache;

    public RobotoTextView ticketIdText;
    public RobotoButton refundButton;
    public MenuItem refundMenuItem;

    public LinearLayout operationMaskLayout;
    public RobotoTextView operationMaskText;
    public ProgressBar operationMaskProgress;
    public RobotoTextView operationMaskCheckText;

    public PaddedLinearLayout supportLayout;
    public RobotoTextView supportText;

    public ConnectionViewModel viewModel;

    public IdsJmkTicketDetailView idsJmkDetailView;
    public IdsOkTicketDetailView idsOkDetailView;
    public IdzkTicketDetailView idzkDetailView;
    public IdpkTicketDetailView idpkDetailView;
    /**
     * One handler for every per-type re-render tick. Each schedule method clears it first, so at
     * most one tick is pending at a time.
     */
    public Handler stateHandler;
    public DukTicketInactiveView dukInactiveView;

    /**
     * Handler and runnable of the auto-refresh loop. They are created in attachToActivity and the
     * runnable is removed in detachFromActivity.
     */
    public Handler refreshHandler;
    public Runnable refreshRunnable;
    /**
     * Set after the first run of startRefreshLoop. The first run only schedules the next one;
     * later runs also reload connection details.
     */
    public boolean refreshStarted;
    public DukTicketDetailView dukDetailView;
    /**
     * Per-type models of the current ticket, cached so the attach path, the state ticks and the QR
     * checks can reuse them without converting the ticket again.
     */
    public DukTicket dukTicket;
    public IdsJmkTicket idsJmkTicket;
    public IdsOkTicket idsOkTicket;
    public IdzkTicket idzkTicket;
    public IdpkTicket idpkTicket;

    /**
     * Display mode last chosen in the DUK detail view; it is passed back in on each bind so a
     * re-render keeps the user's choice.
     */
    public int dukDisplayMode = 0;

    /**
     * Tag built from this fragment and passed with every task, so a result can be matched to this
     * fragment and a running task can be found or cancelled.
     */
    public String taskTag;

    /**
     * True only for a ticket with direction 3 that is not the back leg. buildJourneyItems and the
     * refund direction choice read it, so it must be set for the current ticket before they run.
     */
    public boolean forwardDirection;

    /**
     * Copy of the billing state list. Activation replaces entries in this copy, so the list held
     * by the application is left as it was.
     */
    public List<EswsBasketTicketsInfo> ticketList;
    /**
     * Ticket this fragment shows, taken from ticketList at the state's index. Activation may swap
     * in a new instance.
     */
    public EswsBasketTicketsInfo ticket;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() becomes the default saved state of the ViewModel, which is how the
        // "state_id" set in newInstance reaches it.
        SavedStateViewModelFactory factory = new SavedStateViewModelFactory(
                requireActivity().getApplication(),
                this,
                getArguments()
        );

        viewModel = new ViewModelProvider(this, factory).get(ConnectionViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only binds views here. All data work waits for onViewCreated, which needs these fields
        // to be set.
        View view = inflater.inflate(R.layout.fragment_ticket_detail, container, false);

        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
        rootScrollView = view.findViewById(R.id.root_scroll_view);
        listView = view.findViewById(R.id.list);
        ticketIdText = view.findViewById(R.id.tv_ticket_id_value);
        refundButton = view.findViewById(R.id.btn_refund_ticket);
        operationMaskLayout = view.findViewById(R.id.ll_operation_mask_state);
        operationMaskText = view.findViewById(R.id.tv_operation_mask_state);
        operationMaskCheckText = view.findViewById(R.id.tv_operation_mask_check_again);
        operationMaskProgress = view.findViewById(R.id.pb_operation_mask);
        supportLayout = view.findViewById(R.id.ll_support);
        supportText = view.findViewById(R.id.tv_detail_support);
        dukDetailView = view.findViewById(R.id.duk_ticket_detail);
        dukInactiveView = view.findViewById(R.id.duk_ticket_inactive);

        idsJmkDetailView = view.findViewById(R.id.idsjmk_ticket_detail);
        idsOkDetailView = view.findViewById(R.id.idsok_ticket_detail);
        idzkDetailView = view.findViewById(R.id.idzk_ticket_detail);

        idpkDetailView = view.findViewById(R.id.idpk_ticket_detail);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        // refundMenuItem stays null until this runs, so setRefundButtonVisibility checks it before
        // use.
        menuInflater.inflate(R.menu.ticket_detail_activity_menu, menu);
        refundMenuItem = menu.findItem(R.id.refund_ticket);

        // The menu item copies the button's visibility at the moment the menu is built; after that
        // setRefundButtonVisibility keeps both in step.
        if (refundButton !=null) {
            boolean menuVisible = refundButton.getVisibility() == View.VISIBLE;

            refundMenuItem.setVisible(menuVisible);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.refund_ticket) {
            onRefundClicked();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // taskTag and taskFragment must be set before anything below can start or cancel a task.
        taskTag = DialogFragmentHelper.tagFor(this);
        taskFragment = mainActivity.getTaskFragment();

        appModel = CommonApplication.getInstance();
        cppDataFile = appModel.getCppEngine().getDataFile();

        // If the state cannot be restored, the fragment asks to be removed and returns early,
        // leaving ticket null; code that reads ticket must allow for that.
        refundState = (TicketDetailState)viewModel.getState();

        if (refundState == null || refundState.getCurrentTicketIndex() < 0) {

            Logger.logError(TAG, "Could not restore state. ViewModel returned null.");
            notifyDetached();

            return;
        }

        // A null or empty billing state leaves ticketList null, which the next check turns into an
        // error message and removal.
        if (appModel.getBillingState() != null && !appModel.getBillingState().isEmpty()) {

            ticketList = new ArrayList<>(appModel.getBillingState());
        }

        if (ticketList == null) {

            Logger.logError(TAG, "tickets is null");
            showMessageRes(R.string.ticket_detail_cannot_show_ticket, 1);
            notifyDetached();

            return;
        }

        // The index is the one stored by newInstance.
        ticket = ticketList.get(refundState.getCurrentTicketIndex());
        // For example direction 3 and not back gives true; direction 3 on the back leg, or any
        // other direction, gives false.
        forwardDirection = ticket.getDirection() == 3 && !ticket.isBack();
        viewCache = new FjResultJourney.FjResultJourneyViewCache((AppState) appModel, context);
        // Pull-to-refresh is disabled as a gesture; the layout only shows a spinner through
        // setRefreshing while tasks run.
        swipeRefresh.setEnabled(false);
        journeyAdapter = new JourneyAdapter(listView);
        listView.setAdapter(journeyAdapter);

        refundButton.setOnClickListener(this::onRefundButtonClick);
        supportLayout.setOnClickListener(this::onSupportClick);

        // A fresh start shows the journey and runs the full refresh. A restore rebuilds the refund
        // UI from the saved state code instead of asking the server again, then applies the items
        // in restore mode.
        if (savedInstanceState == null) {

            List<ItemBase> items = buildJourneyItems(ticket, null);
            applyTickets(items, false);
        } else {

            ticket = ticketList.get(refundState.getCurrentTicketIndex());

            // Refund button state.
            // 0: not requested yet, 1: request failed, 2: refund not possible, 3: refund possible
            if (canRefund()) {
                // Only state 0 sends a new request; states 1 to 3 redraw the saved result, so
                // rotation does not repeat a finished query.
                switch(refundState.getOperationMaskState()) {
                    case 0: {
                        setRefundButtonVisibility(View.GONE);
                        operationMaskText.setVisibility(View.VISIBLE);
                        requestOperationMask();
                        break;
                    }
                    case 1: {
                        setRefundButtonVisibility(View.GONE);

                        operationMaskLayout.setVisibility(View.VISIBLE);
                        operationMaskText.setText(getString(R.string.ticket_detail_operation_mask_not_returned));
                        operationMaskProgress.setVisibility(View.GONE);
                        break;
                    }
                    case 2: {
                        setRefundButtonVisibility(View.GONE);

                        operationMaskLayout.setVisibility(View.VISIBLE);
                        operationMaskProgress.setVisibility(View.GONE);
                        operationMaskText.setText(getString(R.string.ticket_detail_operation_mask_not_possible));
                        break;
                    }
                    case 3: {

                        // State 3 is the only one that shows the refund button.
                        operationMaskLayout.setVisibility(View.GONE);
                        setRefundButtonVisibility(View.VISIBLE);
                        break;
                    }
                }
            }

            else if (ticket.isRefundInProgress()){

                // A refund already in progress shows its status and an "update" link; a click on
                // that link opens the payment result screen (see onStatusCheckClick).
                setRefundButtonVisibility(View.GONE);

                operationMaskLayout.setVisibility(View.VISIBLE);
                operationMaskProgress.setVisibility(View.GONE);
                operationMaskText.setText(getString(R.string.tickets_history_refund_in_progress));

                operationMaskCheckText.setVisibility(View.VISIBLE);
                operationMaskCheckText.setText(R.string.update);
            }

            else {
                setRefundButtonVisibility(View.GONE);
                operationMaskLayout.setVisibility(View.GONE);
            }

            // The ticket may differ from the one read before, so the direction is worked out again
            // before building items. restore=true skips the connection reload and the refund
            // refresh.
            forwardDirection = ticket.getDirection() == 3 && !ticket.isBack();
            List<ItemBase> items = buildJourneyItems(ticket, null);
            applyTickets(items, true);
        }

        // Runs after both branches, so the per-type views match the ticket even on restore.
        updateTicketViews(ticket);
        formatSupportText();
        makeStatusTextClickable();
        // The click listener does the work; the span added just before only changes how the text
        // looks.
        operationMaskCheckText.setOnClickListener(this::onStatusCheckClick);

        setHasOptionsMenu(true);
    }

    public final void formatSupportText() {
        // Underlines whatever text the layout put in the view.
        supportText.setText(TextHelper.underline(supportText.getText().toString()));
    }

    public final void makeStatusTextClickable(){

        // The empty onClick leaves handling to the view's click listener. super.updateDrawState
        // gives the text link colour and underline.
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View textView) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
        };

        SpannableStringBuilder tv = new SpannableStringBuilder();
        // The span covers the view's text as it is now; a later setText replaces the text and
        // drops the span.
        tv.append(operationMaskCheckText.getText());

        tv.setSpan(clickableSpan, 0, tv.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        operationMaskCheckText.setText(tv);
    }

    /**
     * Builds the journey rows for one ticket. Given connection trains it makes one row from them;
     * otherwise it picks one leg of the ticket and maps its trains into the leg's connection. An
     * empty result makes applyTickets remove the fragment.
     */
    public final List<ItemBase> buildJourneyItems(EswsBasketTicketsInfo ticketsInfo, List<CrwsConnectionTrainInfo> connTrains) {

        List<ItemBase> items = new ArrayList<>();

        // Used with the refreshed trains from TASK_MAP_CONNECTION_AUX_DESC, so the leg lookup
        // below is skipped.
        if (connTrains != null && !connTrains.isEmpty()) {
            items.add(new ItemBase(ticketsInfo, connTrains, createJourneyCallbacks()));
            return items;
        }

        EswsBasketTicketsThereAndBackInfo info = null;

        if (ticketsInfo != null) {
            // Direction 3 is the only value for which the back leg can be chosen, by
            // forwardDirection; every other value, including those not listed, uses the there leg.
            if(ticketsInfo.getDirection() == 3)
            {
                if (forwardDirection)
                    info = ticketsInfo.getThere();
                else
                    info = ticketsInfo.getBack();
            }
            else if(ticketsInfo.getDirection() == 0)
            {
                info = ticketsInfo.getThere();
            }
            else if(ticketsInfo.getDirection() == 1)
            {
                info = ticketsInfo.getThere();
            }
            else if(ticketsInfo.getDirection() == 2)
            {
                info = ticketsInfo.getThere();
            }
            else
            {
                info = ticketsInfo.getThere();
            }

            // A null leg or a leg without trains leaves items empty.
            connTrains = new ArrayList<>();
            if (info != null && info.getTrains() != null) {
                // Each ticket train gives its index into the connection's train list. For example
                // indexes 0 and 2 with connection trains [A, B, C] produce [A, C], in the ticket's
                // order.
                final List<CrwsConnectionTrainInfo> connTrainsList = info.getConn().getTrains();
                if (connTrainsList != null && !connTrainsList.isEmpty()) {
                    for (EswsBasketTicketsTrainsInfo train : info.getTrains()) {
                        connTrains.add(connTrainsList.get(train.getConnIndex()));
                    }

                    items.add(new ItemBase(ticketsInfo, connTrains, createJourneyCallbacks()));
                } else if (ticketsInfo.isRegional()) {
                    // A regional ticket has no connection; FjResultJourney shows it as such.
                    items.add(new ItemBase(ticketsInfo, connTrains, createJourneyCallbacks()));
                }
            }
        }
        return items;
    }

    public final FjResultJourney.JourneyCallbacks createJourneyCallbacks()
    {
        // Callbacks shared by every journey row; they send row actions to the activity or to
        // methods of this fragment.
        final FjResultJourney.JourneyCallbacks callbacks = new FjResultJourney.JourneyCallbacks() {
            @Override
            public void onOpenMenu() {
                mainActivity.openOptionsMenu();
            }

            @Override
            public void onSearchConnection(String fromId, String toId, String typedName) {
                mainActivity.openFjParamWithPlaces(fromId, toId, typedName);
            }

            @Override
            public void onShowPlaces(TicketPlacesWrapper ticketPlacesWrapper) {
                requestTrainSchema(ticketPlacesWrapper);
            }

            @Override
            public void onShowTicketPrices(EswsBasketTicketsInfo ticketsInfo) {
                showTicketPrices(ticketsInfo);
            }

            @Override
            public void onJourneysChanged() {
                // Visible rows are refreshed directly first; notifyDataSetChanged then makes the
                // adapter rebind its rows.
                for (int i = 0; i < listView.getChildCount(); i++) {
                    View view = listView.getChildAt(i);
                    if (view instanceof FjResultJourney) {
                        ((FjResultJourney) view).refreshView();
                    }
                }

                journeyAdapter.notifyDataSetChanged();
            }

            @Override
            public void onActivateTicket(String errorMsg) {
                // The dialog and its confirmation both use the id of the fragment's current
                // ticket.
                ActivateTicketDialog dialog = ActivateTicketDialog.newInstance(ticket.getId());
                dialog.setListener(ticketId -> activateTicket(ticket.getId()));
                dialog.show(getActivity().getSupportFragmentManager(), ActivateTicketDialog.activationTypeDialogTag);
            }

            @Override
            public void onActivateClick(String ticketId) {
                // The ticket's passenger line asks under this name.
                onActivateTicket(ticketId);
            }

            @Override
            public void onShowConnection(CrwsConnectionInfo connInfo) {
                // The detail screen is opened only for a connection with a non-empty combination
                // id; otherwise an error message is shown.
                if(connInfo != null && connInfo.getCombId() != null && connInfo.getCombId().length() > 0) {

                    startActivity(MainActivity.createFjDetailIntent(appModel.getAppContext(), null, null, false,true, false, null, connInfo));
                }
                else
                {
                    showMessage(getString(R.string.tickets_summary_journey_detail_error), 0);
                }
            }
        };

        return  callbacks;
    }

    public final IdzkTicketDetailView.TicketActionListener createIdzkCallbacks() {

        // The four factories below follow one pattern: the first action opens the activity's
        // options menu, where the refund item sits, and the second shows the ticket's price terms.
        return new IdzkTicketDetailView.TicketActionListener() {
            @Override
            public void onRefreshRequested() {
                mainActivity.openOptionsMenu();
            }

            @Override
            public void onPassengerClicked(EswsBasketTicketsInfo ticketInfo) {
                showTicketPrices(ticketInfo);
            }
        };
    }

    public final IdpkTicketDetailView.TicketActionListener createIdpkCallbacks() {

        return new IdpkTicketDetailView.TicketActionListener() {
            @Override
            public void onActivateClick() {
                mainActivity.openOptionsMenu();
            }

            @Override
            public void onTicketClick(EswsBasketTicketsInfo ticketInfo) {
                showTicketPrices(ticketInfo);
            }
        };
    }


    public final IdsOkTicketDetailView.TicketDetailListener createIdsOkCallbacks() {

        return new IdsOkTicketDetailView.TicketDetailListener() {
            @Override
            public void onClearRequested() {
                mainActivity.openOptionsMenu();
            }

            @Override
            public void onTicketSelected(EswsBasketTicketsInfo ticketInfo) {
                showTicketPrices(ticketInfo);
            }
        };
    }

    public final IdsJmkTicketDetailView.TicketActionListener createIdsJmkCallbacks() {

        return new IdsJmkTicketDetailView.TicketActionListener() {
            @Override
            public void onTicketTapped() {
                mainActivity.openOptionsMenu();
            }

            @Override
            public void onTicketSelected(EswsBasketTicketsInfo ticketInfo) {
                showTicketPrices(ticketInfo);
            }

        };
    }

    public final void showTicketPrices(EswsBasketTicketsInfo ticketInfo) {
        // Forwards to the static version with this fragment as host.
        showTicketPrices(this, ticketInfo);
    }

    /** The same for any screen with tickets (the detail and the ticket list's cards). */
    public static void showTicketPrices(BaseNavigationFragment fragment, EswsBasketTicketsInfo ticketInfo) {

        StringBuilder html = new StringBuilder();
        // One HTML block per price is appended, so a ticket with two fares gives two blocks on one
        // page; with no prices the page still opens with empty content.
        for (EswsBasketOffersPricesInfo price : ticketInfo.getPrices()) {

            String priceText = TextHelper.formatPrice(price.getPrice(), price.getCurrency(), fragment.getContext());

            // The last argument is true for a ticket of any of the five IDS types and false
            // otherwise.
            html.append(TicketTextBuilder.buildTicketDetailHtml(
                    fragment.context,
                    price.getFareType(),
                    priceText,
                    price.getWarning(),
                    price.getTarInfo(),
                    price.getAnnul(),
                    ticketInfo.getTicketCode(),
                    ticketInfo.isDuk() || ticketInfo.isIdsJmk() || ticketInfo.isIdsOk() || ticketInfo.isIdzk() || ticketInfo.isIdpk()
            ));
        }

        fragment.startActivity(WebActivity.createIntent(fragment.context, "", fragment.getString(R.string.tickets_summary_restrictions), false, html.toString(), "TermsOfTravel"));
        // The event is logged under the host fragment's panel tag for both tag fields.
        CommonApplication.getInstance().getEngineHolder().logEvent(fragment.getPanelTag(), fragment.getPanelTag(),"OnTap:Action", "ShowTransportConditions", 0L);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only a visible fragment sets up the window, so one resumed off screen leaves brightness
        // and flags alone.
        if (isVisible()) {
            attachToActivity();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (stateHandler != null) {
            stateHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void attachToActivity() {
        super.attachToActivity();

        // Inside a TicketsFragment, only the fragment whose ticket id matches the parent's
        // current ticket sets up the window, so a fragment that is not on screen leaves brightness
        // and flags alone.
        if (isAttachedAndReady() && ticket != null && ticketList != null && (!(getParentFragment() instanceof TicketsFragment) || ticket.getId().equals(((TicketsFragment) getParentFragment()).getCurrentTicketId()))) {
            Log.d(TAG, "onFragmentShown, ticket: " + ticket.getId());

            // Portrait is forced while the ticket is on screen; detachFromActivity sets it back to
            // unspecified.
            setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            updateTicketViews(ticket);

            // Brightness depends on the QR checks, which read the per-type models, so it is set
            // after updateTicketViews has had a chance to bind them.
            updateScreenBrightness();

            // Keep-screen-on is cleared again after 3 * 60 * 1000 = 180000 ms (three minutes);
            // clearKeepScreenOn does nothing once the fragment is no longer attached and ready.
            mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            updateSecureFlag();

            new Handler().postDelayed(this::clearKeepScreenOn, 3 * 60 * 1000);

            // Registered here and unregistered in detachFromActivity, so data changes refresh the
            // journey list only while the ticket is shown.
            adapterRefresher.register(context, true);

            if (appModel.getCommonDb().getAutoRefreshMode() != 0) {
                // Periodic refresh only runs while no IDS ticket is shown as valid
                if (!((ticket.isIdsJmk() && idsJmkTicket != null && idsJmkTicket.isNowValidOrProtected()) ||
                        (ticket.isIdsOk() && idsOkTicket != null && idsOkTicket.isNowValid()) ||
                        (ticket.isIdzk() && idzkTicket != null && idzkTicket.isNowValid()) ||
                        (ticket.isIdpk() && idpkTicket != null && idpkTicket.isNowValid()))) {

                    // The first run happens right away; startRefreshLoop then reposts the runnable
                    // after the configured delay.
                    refreshHandler = new Handler();

                    refreshRunnable = () -> startRefreshLoop();
                    refreshRunnable.run();
                }
            }

            // ServerTime updates go to the IdsOk, Idzk or Idpk view for those types; every other
            // ticket, IdsJmk and non-IDS included, uses the DUK detail view.
            if(ticket.isIdsOk()){
                ServerTime.getInstance().setListener(idsOkDetailView);
            }
            else if(ticket.isIdzk()){
                ServerTime.getInstance().setListener(idzkDetailView);
            }
            else if(ticket.isIdpk()){
                ServerTime.getInstance().setListener(idpkDetailView);
            }
            else {
                ServerTime.getInstance().setListener(dukDetailView);
            }

            // Rebinding a cached model redraws its view and schedules its next state tick. At most
            // one branch runs, chosen by the ticket's type.
            if(dukTicket != null && ticket.isDuk()) {
                bindDukTicket(dukTicket);
            }
            else if(idsJmkTicket != null && ticket.isIdsJmk()) {
                bindIdsJmkTicket(idsJmkTicket);
            }
            else if(idsOkTicket != null && ticket.isIdsOk()) {
                bindIdsOkTicket(idsOkTicket);
            }
            else if(idzkTicket != null && ticket.isIdzk()) {
                bindIdzkTicket(idzkTicket);
            }
            else if(idpkTicket != null && ticket.isIdpk()) {
                bindIdpkTicket(idpkTicket);
            }
        }
    }

    /**
     * Auto-refresh step. The first run only schedules the next; later runs reload the first
     * journey row's connection details and then reschedule, so the loop repeats until
     * detachFromActivity removes the runnable. refreshStarted is not reset in this class, so after
     * a later attach the very first run reloads too.
     */
    private void startRefreshLoop() {
        // From the second tick on, reload the current connection info of the first journey
        if (refreshStarted && journeyAdapter != null && !journeyAdapter.isEmpty() && journeyAdapter.getItemAt(0) != null)
            loadConnectionAux((ItemBase) journeyAdapter.getItemAt(0));

        refreshStarted = true;
        refreshHandler.postDelayed(refreshRunnable, appModel.getCommonDb().getAutoRefreshDelay());
    }

    /**
     * Decides whether to ask the server which refunds are possible, to show a fixed status, or to
     * hide the refund area. Hiding and "not possible" both store state code 2.
     */
    public final void updateOperationMaskState() {

        if (ticket == null) {
            return;
        }

        //If ticket is expired and not activated
        if (TicketExpiryKt.isExpired(ticket) && !ticket.isActivated()) {
            showOperationMaskNotPossible();
            return;
        }

        // For IDS tickets three cases ask: automatic activation before departure, manual
        // activation already activated before departure, and manual activation not yet activated
        // and not expired. Non-IDS tickets ask only while their connection has not started.
        if (canRefund()) {
            if (ticket.isIds()) {

                //automatic activation before departure
                if (ticket.isAutomaticActivation() && ticket.isBeforeDeparture()){

                    requestOperationMask();
                }

                //manual activation, activated before departure
                else if (ticket.isManualActivation() && ticket.isBeforeDeparture() && ticket.isActivated()){

                    requestOperationMask();
                }

                //manual activation, not activated and not expired
                else if (ticket.isManualActivation() && !ticket.isActivated() && !TicketExpiryKt.isExpired(ticket)) {

                    requestOperationMask();
                }
                else {

                    hideOperationMask();
                }
            }
            else {
                if (!ticket.isConnectionStarted()) {

                    requestOperationMask();
                }
                else {

                    hideOperationMask();
                }
            }
        }
        else  if (ticket.isRefundInProgress()){

            // Same status view as the refund-in-progress branch of onViewCreated: status text plus
            // an "update" link.
            setRefundButtonVisibility(View.GONE);

            operationMaskLayout.setVisibility(View.VISIBLE);
            operationMaskProgress.setVisibility(View.GONE);
            operationMaskText.setText(getString(R.string.tickets_history_refund_in_progress));

            operationMaskCheckText.setVisibility(View.VISIBLE);
            operationMaskCheckText.setText(R.string.update);
        }
        else {

            hideOperationMask();
        }
    }

    // Plans the next re-render of the DUK ticket at its next state change
    public final void scheduleDukStateUpdate() {

        // The handler is created lazily and emptied first, so a new plan replaces any earlier one.
        if (stateHandler == null) {
            stateHandler = new Handler();
        }
        stateHandler.removeCallbacksAndMessages(null);

        Runnable runnable = () -> onDukStateTick();

        long nowMillis = ServerTime.getInstance().nowTimestamp().getMillis();
        // Milliseconds from now to the ticket's expiry, or -1 when the ticket has no expiry.
        long ticketExpiryTime = TicketExpiryKt.hasExpiry(ticket) ? TicketExpiryKt.getExpiry(ticket).getMillis() - nowMillis : -1;
        // While the DUK ticket is valid or protected, this is the time to validUntil; otherwise it
        // is the time to validSince minus the activation protection in seconds. For example
        // validSince 300000 ms ahead with protection 60 gives 300000 - 60000 = 240000 ms.
        long ticketDukTime = dukTicket.getValidUntil() != null && dukTicket.isNowValidOrProtected() ?
                dukTicket.getValidUntil().getMillis() - nowMillis
                :
                dukTicket.getValidSince() != null ? dukTicket.getValidSince().getMillis() - dukTicket.getActivationProtection().intValue() * 1000 - nowMillis : -1;
        long delay = -1;

        // Pick nearest time needed to call refresh
        if (ticketExpiryTime < 0) {
            // With no expiry the DUK time is used alone. With an expiry, the nearer of the two is
            // used only when the DUK time is not negative; an expiry alone plans nothing.
            delay = ticketDukTime;
        } else if (ticketDukTime >= 0) {
            delay = Math.min(ticketExpiryTime, ticketDukTime);
        }

        // A negative delay means no future edge is left, so no tick is posted.
        if (delay < 0) {
            Logger.logDebug(TAG, "startDukTicketStateRunnable - end of runnable planning");
            return;
        }

        // 500 ms is added so the tick lands just after the edge. For example edges 600000 ms and
        // 120000 ms ahead give min 120000, posted at 120500 ms.
        delay += 500;

        Logger.logDebug(TAG, "startDukTicketStateRunnable - runnable planned with delay: " + delay + " ms");

        stateHandler.postDelayed(runnable, delay);
    }

    public final void scheduleIdsJmkStateUpdate() {

        if (stateHandler == null) {
            stateHandler = new Handler();
        }
        stateHandler.removeCallbacksAndMessages(null);

        Runnable runnable = () -> onIdsJmkStateTick();

        long nowMillis = ServerTime.getInstance().nowTimestamp().getMillis();
        long ticketExpiryTime = TicketExpiryKt.hasExpiry(ticket) ? TicketExpiryKt.getExpiry(ticket).getMillis() - nowMillis : -1;
        // Same plan as for DUK, but before validity the lead is a fixed 5 * 60 * 1000 = 300000 ms.
        // For example validFrom 900000 ms ahead gives 900000 - 300000 = 600000 ms, then 600500 ms
        // after adding 500.
        long ticketIdsJmkTime = idsJmkTicket.getValidTo() != null && idsJmkTicket.isNowValidOrProtected() ?
                idsJmkTicket.getValidTo().getMillis() - nowMillis
                :
                idsJmkTicket.getValidFrom() != null ? idsJmkTicket.getValidFrom().getMillis() - 5 * 60 * 1000 - nowMillis : -1;
        long delay = -1;

        // Pick nearest time needed to call refresh
        if (ticketExpiryTime < 0) {
            delay = ticketIdsJmkTime;
        } else if (ticketIdsJmkTime >= 0) {
            delay = Math.min(ticketExpiryTime, ticketIdsJmkTime);
        }

        if (delay < 0) {
            Logger.logDebug(TAG, "startIdsJmkTicketStateRunnable - end of runnable planning");
            return;
        }

        delay += 500;

        Logger.logDebug(TAG, "startIdsJmkTicketStateRunnable - runnable planned with delay: " + delay + " ms");

        stateHandler.postDelayed(runnable, delay);
    }

    public final void scheduleIdsOkStateUpdate() {
        Logger.logDebug(TAG, "startIdsOkTicketStateRunnable - runnable start attempted");

        if (stateHandler == null) {
            stateHandler = new Handler();
        }
        stateHandler.removeCallbacksAndMessages(null);

        Runnable runnable = () -> onIdsOkStateTick();

        long nowMillis = ServerTime.getInstance().nowTimestamp().getMillis();
        long ticketExpiryTime = TicketExpiryKt.hasExpiry(ticket) ? TicketExpiryKt.getExpiry(ticket).getMillis() - nowMillis : -1;
        // Uses isNowValid, not a protected state, to choose between the validTo edge and the
        // validFrom edge minus activation protection in seconds.
        long ticketIdsOkTime = idsOkTicket.getValidTo() != null && idsOkTicket.isNowValid() ?
                idsOkTicket.getValidTo().getMillis() - nowMillis
                :
                idsOkTicket.getValidFrom() != null ? idsOkTicket.getValidFrom().getMillis() - idsOkTicket.getActivationProtection() * 1000L - nowMillis : -1;
        long delay = -1;

        // Pick nearest time needed to call refresh
        if (ticketExpiryTime < 0) {
            delay = ticketIdsOkTime;
        } else if (ticketIdsOkTime >= 0) {
            delay = Math.min(ticketExpiryTime, ticketIdsOkTime);
        }

        if (delay < 0) {
            Logger.logDebug(TAG, "startIdsOkTicketStateRunnable - end of runnable planning");
            return;
        }

        delay += 500;

        Logger.logDebug(TAG, "startIdsOkTicketStateRunnable - runnable planned with delay: " + delay + " ms");

        stateHandler.postDelayed(runnable, delay);
    }

    public final void scheduleIdzkStateUpdate() {

        if (stateHandler == null) {
            stateHandler = new Handler();
        }
        stateHandler.removeCallbacksAndMessages(null);

        Runnable runnable = () -> onIdzkStateTick();

        long nowMillis = ServerTime.getInstance().nowTimestamp().getMillis();
        long ticketExpiryTime = TicketExpiryKt.hasExpiry(ticket) ? TicketExpiryKt.getExpiry(ticket).getMillis() - nowMillis : -1;
        // Same rule as for IdsOk: validTo while valid, otherwise validFrom minus activation
        // protection, and 500 ms added to the nearer edge.
        long ticketIdzkTime = idzkTicket.getValidTo() != null && idzkTicket.isNowValid() ?
                idzkTicket.getValidTo().getMillis() - nowMillis
                :
                idzkTicket.getValidFrom() != null ? idzkTicket.getValidFrom().getMillis() - idzkTicket.getActivationProtection() * 1000L - nowMillis : -1;
        long delay = -1;

        // Pick nearest time needed to call refresh
        if (ticketExpiryTime < 0) {
            delay = ticketIdzkTime;
        } else if (ticketIdzkTime >= 0) {
            delay = Math.min(ticketExpiryTime, ticketIdzkTime);
        }

        if (delay < 0) {
            return;
        }

        delay += 500;

        stateHandler.postDelayed(runnable, delay);
    }

    public final void scheduleIdpkStateUpdate() {

        if (stateHandler == null) {
            stateHandler = new Handler();
        }
        stateHandler.removeCallbacksAndMessages(null);

        Runnable runnable = () -> onIdpkStateTick();

        long nowMillis = ServerTime.getInstance().nowTimestamp().getMillis();
        long ticketExpiryTime = TicketExpiryKt.hasExpiry(ticket) ? TicketExpiryKt.getExpiry(ticket).getMillis() - nowMillis : -1;
        // Chooses the validTo edge while the ticket is valid or protected, otherwise validFrom
        // minus activation protection; the rest matches the other schedule methods.
        long ticketIdpkTime = idpkTicket.getValidTo() != null && idpkTicket.isNowValidOrProtected() ?
                idpkTicket.getValidTo().getMillis() - nowMillis
                :
                idpkTicket.getValidFrom() != null ? idpkTicket.getValidFrom().getMillis() - idpkTicket.getActivationProtection() * 1000L - nowMillis : -1;
        long delay = -1;

        // Pick nearest time needed to call refresh
        if (ticketExpiryTime < 0) {
            delay = ticketIdpkTime;
        } else if (ticketIdpkTime >= 0) {
            delay = Math.min(ticketExpiryTime, ticketIdpkTime);
        }

        if (delay < 0) {
            return;
        }

        delay += 500;

        stateHandler.postDelayed(runnable, delay);
    }

    public final void setScreenOrientation(int orientation) {
        Logger.logVerbose(TAG, "Set requested orientation: " + orientation);
        // Requests are made only while attached and ready, so a late call during teardown changes
        // nothing.
        if (isAttachedAndReady() && getActivity() != null) {
            requireActivity().setRequestedOrientation(orientation);
        }
    }

    public final void updateScreenBrightness() {
        // Flags are reloaded before deciding, as the QR and setting checks may depend on them.
        FeatureFlags.update();

        WindowManager.LayoutParams lp = mainActivity.getWindow().getAttributes();

        // For IDS tickets full brightness (1.0) is set only while the QR is both valid now and
        // available. BRIGHTNESS_OVERRIDE_NONE hands brightness back to the user's setting.
        if (ticket != null && ticket.isIds()) {
            lp.screenBrightness = isTicketQrValid() ? 1.F : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;

        }
        else if(TicketExpiryKt.isExpired(ticket)) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;

        }
        else if (canRefund() && isQrAvailable()){
            lp.screenBrightness = 1.F;
        }
        else
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;

        mainActivity.getWindow().setAttributes(lp);
    }

    @Override
    public void detachFromActivity() {
        super.detachFromActivity();

        // Undoes each window change made in attachToActivity: keep-screen-on, brightness, the
        // secure flag, orientation, the data listener, the refresh loop and the ServerTime
        // listener.
        Log.d(TAG, "onFragmentHidden, ticket: " + ticket);

        mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        WindowManager.LayoutParams layoutParams = mainActivity.getWindow().getAttributes();
        layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        mainActivity.getWindow().setAttributes(layoutParams);
        
        mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        adapterRefresher.unregister(context);

        if (refreshHandler != null)
            refreshHandler.removeCallbacks(refreshRunnable);

        setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        ServerTime.getInstance().clearListener();

        // Saving here lets a restore in onViewCreated redraw the refund UI from the stored state
        // code.
        if(viewModel != null && refundState != null){
            viewModel.saveState(refundState);
        }
    }

    public final void updateSecureFlag() {
        FeatureFlags.update();

        // Screenshots are blocked only for an IDS ticket when the stored setting does not allow
        // them; a null ticket or a non-IDS ticket allows them.
        boolean allowSS = ticket == null || !ticket.isIds() || appModel.getCommonDb().isScreenshotAllowed();

        if (!allowSS) {
            mainActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Per-type views are bound only for tickets that are no longer valid or are refunded; a valid
     * ticket hides them all, and a valid DUK ticket is loaded (its enrichment binds it). When
     * enforce is true, the brightness and refund refresh is skipped, which applyTickets uses on
     * restore.
     */
    public final void updateTicketViewsAndState(EswsBasketTicketsInfo tickets, boolean enforce) {

        // Only a ticket that is no longer valid or is refunded binds its per-type view here; each
        // branch first hides the views of the other types.
        if (tickets != null && (!TicketExpiryKt.isValid(tickets) || tickets.isRefunded() )) {
            if (tickets.isDuk()) {
                // DUK goes through loadDukTicket, which binds asynchronously once the background
                // enrichment finishes.
                loadDukTicket(tickets);
                hideIdsJmkView();
                hideIdsOkView();
                hideIdzkView();
                hideIdpkView();
            } else if (tickets.isIdsJmk()) {
                hideDukViews();
                hideIdsOkView();
                hideIdzkView();
                hideIdpkView();
                bindIdsJmkTicket(IdsJmkTicket.fromEsws(tickets));
            } else if (tickets.isIdsOk()) {
                hideDukViews();
                hideIdsJmkView();
                hideIdzkView();
                hideIdpkView();
                bindIdsOkTicket(IdsOkTicket.fromEsws(tickets));
            } else if (tickets.isIdzk()) {
                hideDukViews();
                hideIdsJmkView();
                hideIdsOkView();
                hideIdpkView();
                bindIdzkTicket(IdzkTicket.fromEsws(tickets));
            } else if (tickets.isIdpk()) {
                hideDukViews();
                hideIdsJmkView();
                hideIdsOkView();
                hideIdzkView();
                bindIdpkTicket(IdpkTicket.fromEsws(tickets));
            } else {
                hideIdsJmkView();
                hideIdsOkView();
                hideIdzkView();
                hideIdpkView();
                hideDukViews();
            }
        }

        else {
            hideIdsJmkView();
            hideIdsOkView();
            hideIdzkView();
            hideIdpkView();
            hideDukViews();
            // A valid DUK ticket is still loaded, so its view appears when the enrichment task
            // binds it.
            if (tickets != null && tickets.isDuk()) loadDukTicket(tickets);
        }

        // applyTickets passes its restore flag here, so a restore skips the brightness and refund
        // refresh.
        if (!enforce) {
            refreshAll();
        }
    }

    /**
     * Binds an IdsJmk model. A null model hides the view and changes nothing else; otherwise the
     * model is cached, shown in its detail view while valid or protected, and the next state tick
     * is planned.
     */
    public final void bindIdsJmkTicket(IdsJmkTicket ticket) {

        if (ticket == null) {
            idsJmkDetailView.setVisibility(View.GONE);
            return;
        }

        idsJmkTicket = ticket;

        if (ticket.isNowValidOrProtected()) {
            idsJmkDetailView.setVisibility(View.VISIBLE);

            List<EswsBasketTicketsInfo> ticketsList = new ArrayList<>();
            // The detail view gets the first journey row's ticket info, or an empty list when no
            // row can be built.
            List<ItemBase> items = buildJourneyItems(this.ticket, null);
            if (!items.isEmpty()) {
                ticketsList.add(items.get(0).ticketsInfo);
            }

            // The journey list is cleared while the detail view is shown, so the ticket is not
            // drawn twice.
            journeyAdapter.clear();
            idsJmkDetailView.setData(ticket, ticketsList, createIdsJmkCallbacks());

        } else {
            idsJmkDetailView.setVisibility(View.GONE);
        }

        journeyAdapter.notifyDataSetChanged();

        // Each bind plans the next tick, whose handler binds again, so re-renders continue until
        // no future edge is left.
        scheduleIdsJmkStateUpdate();
    }

    /**
     * Same as bindIdsJmkTicket, but validity is isNowValid, and once the ticket is after its
     * validity the journey rows are put back and the detail view is hidden.
     */
    public final void bindIdsOkTicket(IdsOkTicket ticket) {

        if (ticket == null) {
            idsOkDetailView.setVisibility(View.GONE);
            return;
        }

        idsOkTicket = ticket;

        if (ticket.isNowValid()) {
            idsOkDetailView.setVisibility(View.VISIBLE);

            List<EswsBasketTicketsInfo> ticketsList = new ArrayList<>();
            List<ItemBase> items = buildJourneyItems(this.ticket, null);
            if (!items.isEmpty()) {
                ticketsList.add(items.get(0).ticketsInfo);
            }

            journeyAdapter.clear();
            idsOkDetailView.setData(ticket, ticketsList, createIdsOkCallbacks());
        } else if (ticket.isAfterValidity()) {
            List<ItemBase> items = buildJourneyItems(this.ticket, null);
            journeyAdapter.setItems(items, 1);
            idsOkDetailView.setVisibility(View.GONE);
        } else {
            idsOkDetailView.setVisibility(View.GONE);
        }

        journeyAdapter.notifyDataSetChanged();

        scheduleIdsOkStateUpdate();
    }

    /**
     * Same flow as bindIdsOkTicket for the Idzk view.
     */
    public final void bindIdzkTicket(IdzkTicket ticket) {

        if (ticket == null) {
            idzkDetailView.setVisibility(View.GONE);
            return;
        }

        idzkTicket = ticket;

        if (ticket.isNowValid()) {
            idzkDetailView.setVisibility(View.VISIBLE);

            List<EswsBasketTicketsInfo> ticketsList = new ArrayList<>();
            List<ItemBase> items = buildJourneyItems(this.ticket, null);
            if (!items.isEmpty()) {
                ticketsList.add(items.get(0).ticketsInfo);
            }

            journeyAdapter.clear();
            idzkDetailView.setData(ticket, ticketsList, createIdzkCallbacks());
        } else if (ticket.isAfterValidity()) {
            List<ItemBase> items = buildJourneyItems(this.ticket, null);
            journeyAdapter.setItems(items, 1);
            idzkDetailView.setVisibility(View.GONE);
        } else {
            idzkDetailView.setVisibility(View.GONE);
        }

        journeyAdapter.notifyDataSetChanged();

        scheduleIdzkStateUpdate();
    }

    /**
     * Same flow as bindIdsOkTicket for the Idpk view.
     */
    public final void bindIdpkTicket(IdpkTicket ticket) {

        if (ticket == null) {
            idpkDetailView.setVisibility(View.GONE);
            return;
        }

        idpkTicket = ticket;

        if (ticket.isNowValid()) {
            idpkDetailView.setVisibility(View.VISIBLE);

            List<EswsBasketTicketsInfo> ticketsList = new ArrayList<>();
            List<ItemBase> items = buildJourneyItems(this.ticket, null);
            if (!items.isEmpty()) {
                ticketsList.add(items.get(0).ticketsInfo);
            }

            journeyAdapter.clear();
            idpkDetailView.setData(ticket, ticketsList, createIdpkCallbacks());
        } else if (ticket.isAfterValidity()) {
            List<ItemBase> items = buildJourneyItems(this.ticket, null);
            journeyAdapter.setItems(items, 1);
            idpkDetailView.setVisibility(View.GONE);
        } else {
            idpkDetailView.setVisibility(View.GONE);
        }

        journeyAdapter.notifyDataSetChanged();

        scheduleIdpkStateUpdate();
    }

    /**
     * Binds a DUK model: the detail view while valid or protected, otherwise the inactive view,
     * whose action opens the activation dialog. A null model hides both views and plans no tick.
     */
    public final void bindDukTicket(DukTicket ticket) {

        if (ticket == null) {
            dukDetailView.setVisibility(View.GONE);
            dukInactiveView.setVisibility(View.GONE);
            return;
        }

        dukTicket = ticket;

        if (ticket.isNowValidOrProtected()) {
            dukDetailView.setVisibility(View.VISIBLE);
            dukInactiveView.setVisibility(View.GONE);
            // The current display mode goes in and changes come back through
            // onDukDisplayModeChanged, so the next bind keeps it.
            dukDetailView.setData(ticket, dukDisplayMode, this::onDukDisplayModeChanged);
        } else {
            dukDetailView.setVisibility(View.GONE);
            dukInactiveView.setVisibility(View.VISIBLE);
            dukInactiveView.setData(ticket, this::showActivateTicketDialog);
        }

        scheduleDukStateUpdate();
    }

    public final boolean isTicketQrValid() {

        // True only when the IDS ticket is valid now and its QR data is present;
        // updateScreenBrightness uses it.
        return isTicketValidNow() && isQrAvailable();
    }

    public final boolean isTicketValidNow() {
        // Non-IDS tickets are never counted as valid here, whatever their dates.
        if (ticket == null || !ticket.isIds()) {
            return false;
        }

        // DUK, IdsJmk and Idzk count as valid when valid or protected; IdsOk and Idpk only when
        // valid now. A type whose model is not cached yet returns false.
        if (ticket.isDuk() && dukTicket != null && dukTicket.isNowValidOrProtected()) {
            return true;
        }
        else if(ticket.isIdsJmk() && idsJmkTicket != null && idsJmkTicket.isNowValidOrProtected()) {
            return true;
        }
        else if (ticket.isIdsOk() && idsOkTicket != null && idsOkTicket.isNowValid()) {
            return true;
        }
        else if (ticket.isIdzk() && idzkTicket != null && idzkTicket.isNowValidOrProtected()) {
            return true;
        }
        else if (ticket.isIdpk() && idpkTicket != null && idpkTicket.isNowValid()) {
            return true;
        }

        return false;
    }

    public final boolean isQrAvailable() {
        // A null ticket counts as available.
        if (ticket == null) {
            return true;
        }

        // An empty code attachment or a ticket code that says the device is not supported rules
        // out a QR for every type.
        if (hasEmptyAttachments() || isDeviceUnsupported()){
            return false;
        }

        if (ticket.isIdsJmk()){
            return idsJmkTicket != null && idsJmkTicket.getQrCode() != null && !idsJmkTicket.getQrCode().isEmpty();
        }

        if (ticket.isIdsOk()){
            return idsOkTicket != null && idsOkTicket.getQrBinaryData() != null && idsOkTicket.getTimeKeys() != null && !idsOkTicket.getTimeKeys().isEmpty();
        }

        if (ticket.isIdzk()){
            return idzkTicket != null && idzkTicket.getQrBinaryData() != null;
        }

        if (ticket.isIdpk()){
            return idpkTicket != null && idpkTicket.getQrBinaryData() != null;
        }

        // DUK and non-IDS tickets need a non-empty ticket code or an attachment with content.
        return (ticket.getTicketCode() != null && !ticket.getTicketCode().isEmpty()) || hasAttachmentContent();
    }

    public final boolean hasEmptyAttachments(){
        // One empty attachment of type 4, 5, 6 or 8 is enough to return true, even if others have
        // content; for an Idpk ticket an empty attachment of any type counts.
        if(ticket != null && ticket.getAttachments() != null && !ticket.getAttachments().isEmpty()){

            for(EswsBasketTicketsAttachmentInfo attachment : ticket.getAttachments()){
                if( attachment != null &&
                        (
                                attachment.getType() == 4 ||
                                        attachment.getType() == 5 ||
                                        attachment.getType() == 6 ||
                                        attachment.getType() == 8 ||
                                        ticket.isIdpk()
                        ) && (attachment.getContent() == null || attachment.getContent().isEmpty()))
                    return true;
            }
        }

        return false;
    }

    public final boolean hasAttachmentContent(){
        // True on the first attachment of type 1, 2, 4, 5, 6 or 8 (any type for Idpk) that has
        // non-empty content.
        if(ticket != null && ticket.getAttachments() != null && !ticket.getAttachments().isEmpty()){

            for(EswsBasketTicketsAttachmentInfo attachment : ticket.getAttachments()){
                if( attachment != null &&
                        (
                                attachment.getType() == 1 ||
                                        attachment.getType() == 2 ||
                                        attachment.getType() == 4 ||
                                        attachment.getType() == 5 ||
                                        attachment.getType() == 6 ||
                                        attachment.getType() == 8 ||
                                        ticket.isIdpk()
                        ) && attachment.getContent() != null && !attachment.getContent().isEmpty())
                    return true;
            }
        }

        return false;
    }

    public final boolean isDeviceUnsupported(){
        if(ticket == null){
            return false;
        }
        else if(ticket.getTicketCode() != null && !ticket.getTicketCode().isEmpty()){
            // Lower-cased with Locale.ROOT so the match does not depend on the device's locale;
            // the ticket code text is searched for fixed phrases.
            String code = ticket.getTicketCode().toLowerCase(Locale.ROOT);
            return code.contains("not possible on this device") ||    // EN
                    code.contains("v tomto za\u0159\u00edzen\u00ed nen\u00ed mo\u017en\u00e9") ||        // CZ (with diacritics)
                    code.contains("v tomto zarizeni neni mozne");      // CZ (without diacritics)
        }

        return false;
    }

    public final boolean canRefund() {
        // Any of the four refund flags blocks a refund; the ticket must not be null.
        return !ticket.isRefunded() && !ticket.isRefundInProgress() && !ticket.isRefundInProcess() && !ticket.isRefundDeclined();
    }

    public final void hideIdsJmkView() {
        idsJmkDetailView.setVisibility(View.GONE);
    }

    public final void hideIdsOkView() {
        idsOkDetailView.setVisibility(View.GONE);
    }

    public final void hideIdzkView() {
        idzkDetailView.setVisibility(View.GONE);
    }

    public final void hideIdpkView() {
        idpkDetailView.setVisibility(View.GONE);
    }

    public final void hideDukViews() {
        dukDetailView.setVisibility(View.GONE);
        dukInactiveView.setVisibility(View.GONE);
    }

    public final void onDukDisplayModeChanged(int mode) {
        // Called by the DUK detail view; the value is only stored and is used on the next bind.
        this.dukDisplayMode = mode;
    }

    /**
     * Lighter form of updateTicketViewsAndState used on attach and after onViewCreated: it runs no
     * refresh, and for an invalid DUK ticket it only hides the other views without loading it.
     */
    public final void updateTicketViews(EswsBasketTicketsInfo tickets) {

        if (tickets != null && (!TicketExpiryKt.isValid(tickets) || tickets.isRefunded())) {
            if (tickets.isDuk()) {
                hideIdsJmkView();
                hideIdsOkView();
                hideIdzkView();
                return;
            }

            if (tickets.isIdsJmk()) {
                hideDukViews();
                hideIdsOkView();
                hideIdzkView();
                bindIdsJmkTicket(IdsJmkTicket.fromEsws(tickets));
                return;
            }

            if (tickets.isIdsOk()) {
                hideDukViews();
                hideIdsJmkView();
                hideIdzkView();
                hideIdpkView();
                bindIdsOkTicket(IdsOkTicket.fromEsws(tickets));
                return;
            }

            if (tickets.isIdzk()) {
                hideDukViews();
                hideIdsJmkView();
                hideIdsOkView();
                hideIdpkView();
                bindIdzkTicket(IdzkTicket.fromEsws(tickets));
                return;
            }

            if (tickets.isIdpk()) {
                hideDukViews();
                hideIdsJmkView();
                hideIdsOkView();
                hideIdzkView();
                bindIdpkTicket(IdpkTicket.fromEsws(tickets));
                return;
            }

            hideIdsJmkView();
            hideIdsOkView();
            hideIdzkView();
            hideIdpkView();
            hideDukViews();
            return;
        }

        hideIdsJmkView();
        hideIdsOkView();
        hideIdzkView();
        hideDukViews();
    }

    public final void loadDukTicket(EswsBasketTicketsInfo tickets) {
        // A ticket that cannot be converted hides the DUK views and starts no task.
        DukTicket ticket = DukTicket.fromEsws(tickets);

        if (ticket == null) {
            hideDukViews();
            return;
        }

        // The refund flag is copied onto the DUK model so its views can show it.
        ticket.setRefunded(tickets.isRefunded());

        // A new task each call; it looks up product data off the main thread and binds in
        // onPostExecute.
        new DukTicketEnrichTask().execute(ticket);
    }

    public final void refreshAll() {
        // Brightness goes first; the refund area update that follows may start a network request.
        updateScreenBrightness();
        updateOperationMaskState();
    }

    public void scrollToTop() {
        Logger.logVerbose(TAG, "safeScrollToTop");
        // Skipped when the fragment is not added or its view is gone.
        if (isAdded() && rootScrollView != null) {
            rootScrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * Shows the journey rows and per-type views for the current ticket. restore=false also reloads
     * connection details and runs the brightness and refund refresh; restore=true skips both,
     * which stops the reload result from requesting itself again.
     */
    public final void applyTickets(List<ItemBase> items, boolean restore) {

        // Without rows there is nothing to show, so the fragment asks to be removed.
        if (items == null || items.isEmpty()) {
            Logger.logWarning(TAG, "setTickets - list is null or empty");
            notifyDetached();

            return;
        }

        // The models are rebuilt from the current ticket, not from items, so the validity check
        // below uses fresh data.
        if(ticket.isIdsJmk()){
            idsJmkTicket = IdsJmkTicket.fromEsws(ticket);
        }

        if (ticket.isIdsOk()) {
            idsOkTicket = IdsOkTicket.fromEsws(ticket);
        }

        if (ticket.isIdzk()) {
            idzkTicket = IdzkTicket.fromEsws(ticket);
        }

        if (ticket.isIdpk()) {
            idpkTicket = IdpkTicket.fromEsws(ticket);
        }

        ticketIdText.setText(ticket.getId());

        // Worked out again because the TASK_ACTIVATE_TICKET result may have replaced the ticket.
        forwardDirection = ticket.getDirection() == 3 && !ticket.isBack();
        journeyAdapter.clear();

        // Journey items are shown only while no IDS ticket is valid or protected
        if (!((ticket.isIdsJmk() && idsJmkTicket != null && idsJmkTicket.isNowValidOrProtected()) ||
                (ticket.isIdsOk() && idsOkTicket != null && idsOkTicket.isNowValid()) ||
                (ticket.isIdzk() && idzkTicket != null && idzkTicket.isNowValid()) ||
                (ticket.isIdpk() && idpkTicket != null && idpkTicket.isNowValid()))) {
            journeyAdapter.setItems(items, 1);

            // Only the first row's connection is reloaded; the result comes back under
            // TASK_MAP_CONNECTION_AUX_DESC.
            if (!restore)
                loadConnectionAux(items.get(0));
        }

        updateTicketViewsAndState(ticket, restore);
    }

    public final void onRefundButtonClick(View view)
    {
        onRefundClicked();
    }

    public final void onSupportClick(View view)
    {
        // A signed-in user's name and e-mail are used; otherwise the first passenger's name and
        // the ticket's e-mail. Both start as empty strings.
        String name = "";
        String mail = "";
        
        if(appModel.getCommonDb().getUser() != null) {
            name = appModel.getCommonDb().getUser().getName();
            mail = appModel.getCommonDb().getUser().getEmail();
        } else {
            if(ticket.getPassengers() != null && !ticket.getPassengers().isEmpty()) {
                name = ticket.getPassengers().get(0).getName();
            }

            mail = ticket.getMail();
        }

        startActivity(TicketSupportActivity.createIntent(view.getContext(), name, mail, ticket.getId(), false));
    }

    public final void onStatusCheckClick(View view) {

        // While a refund is in progress the link opens the payment result screen; otherwise it
        // asks for the operation mask again.
        if (ticket.isRefundInProgress())
            startActivity(MainActivity.createPaymentResultIntent(appModel.getAppContext(), true, ticket.getId()));
        else
            requestOperationMask();
    }

    @Override
    public void onTaskCompleted(String tag, TaskResult result, Bundle passData) {

        // Results that arrive after the fragment is gone are dropped.
        if (!isAttachedAndReady()) {
            return;
        }

        if (tag.equals("TASK_GET_RETURN_OPERATION_MASK")) {

            if (result.isValidResult()) {
                EswsGetReturnOperationMaskResult res = (EswsGetReturnOperationMaskResult) result;
                int operationMask = res.getInfo().getData();

                // The mask is stored before the expiry check so a refund started later can still
                // read it.
                refundState.setOperationMask(operationMask);

                if (TicketExpiryKt.isExpired(ticket)) {
                    showOperationMaskNotPossible();
                    return;
                }

                // Mask 0 blocks the refund. On the forward leg a mask with bit 2 but neither bit 1
                // nor 4 blocks it as well. For example mask 2 while forward gives "not possible"
                // (state 2), mask 2 on another leg shows the button (state 3), and mask 1 shows
                // it.
                if (operationMask == 0 || ((operationMask & 4) == 0 && forwardDirection && (operationMask & 1) == 0 && (operationMask & 2) != 0)) {
                    setRefundButtonVisibility(View.GONE);

                    operationMaskLayout.setVisibility(View.VISIBLE);
                    operationMaskProgress.setVisibility(View.GONE);
                    operationMaskText.setText(getString(R.string.ticket_detail_operation_mask_not_possible));
                    refundState.setOperationMaskState(2);

                } else {

                    operationMaskLayout.setVisibility(View.GONE);
                    setRefundButtonVisibility(View.VISIBLE);
                    refundState.setOperationMaskState(3);
                }

            } else { // There is a some exception when refund is in process

                // The server's message is shown as a toast and the area keeps a status text; error
                // id 4229 gets the refund-in-progress text, any other error the "not returned"
                // text. State 1 is stored.
                showMessageText(result.getError().getMsg(appModel), 0);
                setRefundButtonVisibility(View.GONE);
                operationMaskLayout.setVisibility(View.VISIBLE);

                operationMaskText.setText(result.getError().getId() == 4229 ? getString(R.string.tickets_history_refund_in_progress) : getString(R.string.ticket_detail_operation_mask_not_returned));
                operationMaskProgress.setVisibility(View.GONE);
                refundState.setOperationMaskState(1);
            }

        } else if (tag.equals("TASK_REFUND_TICKET_START")) {

            if (result.isValidResult()) {
                EswsRefundTicketStartResult res = (EswsRefundTicketStartResult) result;
                // The handle is kept in refundState because the later finish or release call must
                // send it back.
                refundState.setRefundHandle(res.getInfo().getRefundHandle());

                // The dialog offers both directions when the ticket has direction 3 and the
                // started operation is not 4. The busy state stays until the user answers.
                RefundTicketDialog.newInstance(res.getInfo(), ticket.getPrice(), ticket.getDirection() == 3 && res.getInfo().getOperation() != 4).show(mainActivity.getSupportFragmentManager(), "RefundTicketStartDialog");
            } else {
                // On failure the busy state is cleared so the button can be used again.
                showMessageText(result.getError().getMsg(appModel), 0);

                setRefundUiBusy(false);
            }

        } else if (tag.equals("TASK_REFUND_TICKET_FINISH")) {

            if (result.isValidResult()) {
                EswsRefundTicketFinishResult res = (EswsRefundTicketFinishResult) result;

                EswsTicketsNewTicketInfo newTicketInfo = res.getInfo().getNewTicket();
                // Success means a new ticket id came back; the finish dialog then shows that id,
                // otherwise the old ticket's id.
                boolean success = (newTicketInfo != null && newTicketInfo.getTicketId() != null && newTicketInfo.getTicketId().length() != 0);

                RefundTicketFinishDialog.newInstance(ticket.getMail(), success, success ? res.getInfo().getNewTicket().getTicketId() : ticket.getId()).show(mainActivity.getSupportFragmentManager(), "RefundTicketFinishDialog");

            } else {
                showMessageText(result.getError().getMsg(appModel), 0);
                setRefundUiBusy(false);
            }

        } else if (tag.equals("TASK_REFUND_TICKET_RELEASE")) {
            if (!result.isValidResult()) {
                showMessageText(result.getError().getMsg(appModel), 0);
            }

            // Released or not, the busy state ends here.
            setRefundUiBusy(false);

        } else if (tag.equals("TASK_MAP_CONNECTION_AUX_DESC")) {

            // Clears the spinner that loadConnectionAuxDesc turned on, also on failure.
            swipeRefresh.setRefreshing(false);

            if (result.isValidResult()) {
                CrwsMapConnectionAuxDescResult res = (CrwsMapConnectionAuxDescResult) result;

                List<CrwsConnectionTrainInfo> trains = new ArrayList<>();
                if (journeyAdapter != null && !journeyAdapter.isEmpty()) {

                    // For each train of the first row, the first train of the reply's first
                    // connection with an equal getDateTime1 is taken. The row's order is kept and
                    // unmatched trains are dropped.
                    for (CrwsConnectionTrainInfo aux : ((ItemBase) journeyAdapter.getItemAt(0)).trains) {
                        for (CrwsConnectionTrainInfo train : res.getInfo().getConnections().get(0).getTrains()) {
                            if (aux.getDateTime1().equals(train.getDateTime1())) {
                                trains.add(train);
                                break;
                            }
                        }
                    }
                }

                // Non-empty trains make one row from them; an empty list falls back to the
                // ticket's own leg. restore=true stops another reload.
                List<ItemBase> items = buildJourneyItems(ticket, trains);
                applyTickets(items, true);
            }
        } else if (tag.equals("TASK_ACTIVATE_TICKET")) {

            swipeRefresh.setRefreshing(false);

            if (result.isValidResult()) {
                EswsActivateTicketResult res = (EswsActivateTicketResult) result;

                // An answer whose ticket is not activated is handled like a failure.
                if (res.getTicket().isActivated()) {

                    // Every entry with the returned id is replaced; back entries get a clone that
                    // keeps isBack and their own reference time.
                    final int maxTickets = ticketList.size();
                    List<Integer> replaced = new ArrayList<>();

                    for (int i = 0; i < maxTickets; i++) {
                        if (ticketList.get(i).getId().equals(res.getTicket().getId()))
                            replaced.add(i);
                    }

                    if (!replaced.isEmpty()) {
                        for (int i : replaced) {
                            if (ticketList.get(i).isBack())
                                ticketList.set(i, res.getTicket().cloneWithIsBackAndRefTime(true, ticketList.get(i).getRefTime()));
                            else
                                ticketList.set(i, res.getTicket());
                        }
                    }

                    // The current ticket is swapped in the history database and in this fragment,
                    // with its reference time and back flag kept, then shown again with a full
                    // refresh.
                    if (ticket.getId().equals(res.getTicket().getId())) {

                        appModel.getTicketsHistoryDb().replaceHistory(new TicketsHistoryDb.TicketHistory(ticket), new TicketsHistoryDb.TicketHistory(ticket.isBack() ? res.getTicket().cloneWithIsBackAndRefTime(true, ticket.getRefTime()) : res.getTicket().cloneWithRefTime(ticket.getRefTime())));

                        ticket = ticket.isBack() ? res.getTicket().cloneWithIsBackAndRefTime(true, ticket.getRefTime()) : res.getTicket().cloneWithRefTime(ticket.getRefTime());
                        List<ItemBase> items = buildJourneyItems(ticket, null);
                        applyTickets(items, false);
                    }

                    // After activation the ticket history is opened with the current ticket.
                    mainActivity.showTicketHistory(false, ticket);
                } else {
                    showActivationError(null);
                }
            } else {
                // Only error id 3017 shows the server's message; every other failure shows the
                // generic activation error.
                if (result.getError() == null) {
                    showActivationError(null);
                } else if (result.getError().getId() == 3017) {
                    showActivationError(result.getError().getMsg(appModel).toString());
                } else {
                    showActivationError(null);
                }
            }
        } else if (tag.equals("TASK_GET_TICKET_TRAIN_SCHEMA")) {
            swipeRefresh.setRefreshing(false);

            if (result.isValidResult() && isAttachedAndReady()) {
                EswsGetTicketTrainSchemaResult res = (EswsGetTicketTrainSchemaResult) result;

                // The request stored by requestTrainSchema is read back from passData; without it
                // params stays null.
                TicketTrainSchemaRequest params = null;
                if(passData != null)
                    params = passData.getParcelable(SCHEMA_BUNDLE_KEY);

                if(res.getInfo() != null ) {
                    EswsTicketTrainSchemaInfo tIsI = TicketSchemaHelper.normalizeTrainSchemaInfo(res.getInfo(), params);

                    // Only a normalized schema with a vehicle background opens the seat screen;
                    // every other answer shows the placeholder error.
                    if (TicketSchemaHelper.hasVehicleBgSchema(tIsI)) {
                        startActivity(ShowPlacesBgActivity.createIntent(requireContext(), new ShowPlacesBgParam(tIsI, params)));
                        return;
                    }

                    showMessage(getString(R.string.show_places_bg_empty_error_placeholder), 1);
                    Logger.logError(TAG, "onTaskComplete: TASK_GET_TICKET_TRAIN_SCHEMA: empty data or unsupported schema");
                } else {
                    showMessage(getString(R.string.show_places_bg_empty_error_placeholder), 1);
                    Logger.logError(TAG, "onTaskComplete: TASK_GET_TICKET_TRAIN_SCHEMA: empty data");
                }

            } else {
                Logger.logError(TAG, "onTaskComplete: TASK_GET_TICKET_TRAIN_SCHEMA failed with: " + result.getError());
                if(result.getError() == null) {
                    showMessage(getString(R.string.show_places_bg_empty_error_placeholder), 1);
                } else {
                    showMessageText(result.getError().getMsg(appModel), 1);
                }
            }
        }
    }

    public final void setRefundUiBusy(boolean busy) {
        // Busy shows the spinner, disables the button and greys its text; not busy restores both.
        swipeRefresh.setRefreshing(busy);
        refundButton.setEnabled(!busy);
        refundButton.setTextColor(ContextCompat.getColor(context, busy ? R.color.secondary_normal : R.color.btn_raised_primary_text));
    }

    public final void setRefundButtonVisibility(int visible)
    {
        // Button and menu item always change together, so the two ways into the refund stay in
        // step.
        refundButton.setVisibility(visible);
        if(refundMenuItem != null)
            refundMenuItem.setVisible(visible == View.VISIBLE);
    }

    // Operation mask bits: 1 refund there, 2 refund back, 4 refund both directions
    public void onRefundClicked() {
        // The UI stays busy until a task result or a dialog answer clears it.
        setRefundUiBusy(true);

        // Bit 4 with bit 1 or 2 offers a choice between one leg and both legs; bit 4 alone offers
        // only both legs; without bit 4 one leg is refunded at once. For example mask 5 opens the
        // two-way dialog and mask 4 the both-only dialog.
        if( ((refundState.getOperationMask() & 4) != 0 && (refundState.getOperationMask() & 1) != 0) ||
            ((refundState.getOperationMask() & 4) != 0 && (refundState.getOperationMask() & 2) != 0) ) {
            RefundDirectionDialog2.newInstance().show(mainActivity.getSupportFragmentManager(), "RefundBothDirectionTicketDialog");
        }
        else if( (refundState.getOperationMask() & 4) != 0 ) {
            RefundDirectionDialog.newInstance().show(mainActivity.getSupportFragmentManager(), "RefundOnlyBothDirectionTicketDialog");
        }
        else {
            // Bit 1 picks operation 1, otherwise 2; for example mask 3 gives 1 and mask 2 gives 2.
            startRefund((refundState.getOperationMask() & 1) != 0
                    ? 1
                    : 2);
        }

        appModel.getEngineHolder().logEvent(getPanelTag(), getPanelTag(),"OnTap:Action", "Refund", 0L);
    }

    @Override
    public void onRefundConfirmed(boolean confirmed) {
        // Other refund and mask tasks are cancelled first, so an older result cannot arrive during
        // finish or release.
        cancelPendingTasks();

        if (confirmed) {
            // Both paths send the handle stored from TASK_REFUND_TICKET_START.
            EswsRefundTicketFinishParam params = new EswsRefundTicketFinishParam(refundState.getRefundHandle());
            taskFragment.executeTask("TASK_REFUND_TICKET_FINISH", params, null, true, taskTag);
            appModel.getEngineHolder().logEvent(getPanelTag(), getPanelTag(),"OnTap:Action", "ConfirmRefund", 0L);

        } else {
            EswsReleaseRefundParam params = new EswsReleaseRefundParam(refundState.getRefundHandle());
            taskFragment.executeTask("TASK_REFUND_TICKET_RELEASE", params, null, true, taskTag);
            appModel.getEngineHolder().logEvent(getPanelTag(), getPanelTag(),"OnTap:Action", "CancelRefund", 0L);
        }
    }

    public final void showOperationMaskNotPossible() {
        setRefundButtonVisibility(View.GONE);
        // Also hides the "update" link, which only applies to a refund in progress.
        operationMaskCheckText.setVisibility(View.GONE);
        operationMaskLayout.setVisibility(View.VISIBLE);
        operationMaskProgress.setVisibility(View.GONE);
        operationMaskText.setText(getString(R.string.ticket_detail_operation_mask_not_possible));
        refundState.setOperationMaskState(2);
    }

    @Override
    public void onRefundCancelled() {
        // Dialog callbacks can arrive after the fragment is gone, so the UI is touched only while
        // attached.
        if (isAttachedAndReady()) {
            setRefundUiBusy(false);
        }
    }

    public final void hideOperationMask() {
        setRefundButtonVisibility(View.GONE);
        operationMaskLayout.setVisibility(View.GONE);
        // State 2 is stored as for "not possible", so a restore keeps the refund area closed.
        refundState.setOperationMaskState(2);
    }

    public void requestOperationMask() {
        // A request already running is not repeated or cancelled.
        if (taskFragment.isTaskRunning("TASK_GET_RETURN_OPERATION_MASK", taskTag)) {
            return;
        }
        cancelPendingTasks();

        // The progress view is shown and the button hidden until the result sets state 1, 2 or 3.
        if (isAdded() && context != null) {
            operationMaskLayout.setVisibility(View.VISIBLE);
            operationMaskProgress.setVisibility(View.VISIBLE);
            operationMaskText.setText(context.getResources().getString(R.string.ticket_detail_operation_mask_in_progress));
            setRefundButtonVisibility(View.GONE);
            // Without a signed-in user the id "anonymous" is sent.
            EswsGetReturnOperationMaskParam params = new EswsGetReturnOperationMaskParam(ticket.getId(), appModel.getCommonDb().getUser() != null ? appModel.getCommonDb().getUser().getId() : "anonymous");
            taskFragment.executeTask("TASK_GET_RETURN_OPERATION_MASK", params, null, true, taskTag);
        }
    }

    public void cancelPendingTasks() {
        // Cancels the mask, refund and train schema tasks; activation and connection reload tasks
        // keep running.
        taskFragment.cancelTask("TASK_GET_RETURN_OPERATION_MASK", taskTag);
        taskFragment.cancelTask("TASK_REFUND_TICKET_START", taskTag);
        taskFragment.cancelTask("TASK_REFUND_TICKET_RELEASE", taskTag);
        taskFragment.cancelTask("TASK_REFUND_TICKET_FINISH", taskTag);
        taskFragment.cancelTask("TASK_GET_TICKET_TRAIN_SCHEMA", taskTag);
    }

    private void activateTicket(String ticketId) {
        // A second tap while activation runs is ignored.
        if (taskFragment.isTaskRunning("TASK_ACTIVATE_TICKET", taskTag)) {
            return;
        }

        swipeRefresh.setRefreshing(true);

        cancelPendingTasks();

        EswsActivateTicketParam param = new EswsActivateTicketParam(ticketId);
        // An empty bundle is passed; the result handler reads nothing from it.
        Bundle passData = new Bundle();
        taskFragment.executeTask("TASK_ACTIVATE_TICKET", param, passData, true, taskTag);
    }

    public final void clearKeepScreenOn() {
        // Skipped once the fragment is no longer attached, since detachFromActivity has already
        // cleared the flag.
        if (isAttachedAndReady()) {
            mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public final void loadConnectionAux(ItemBase journeyInfo) {

        // The leg is chosen by isBack. A reload is asked only when that leg has trains and the
        // first shown train passes the DateTime check on its time.
        if (journeyInfo != null) {
            if (!journeyInfo.ticketsInfo.isBack()) {
                if (journeyInfo.ticketsInfo.getThere().getTrains() != null && !journeyInfo.ticketsInfo.getThere().getTrains().isEmpty())
                    if (journeyInfo.trains != null && !journeyInfo.trains.isEmpty() && new DateTime().s(journeyInfo.trains.get(0).getDateTime1().T(2)))
                        loadConnectionAuxDesc(journeyInfo.ticketsInfo.getThere().getConn().getCombId(), journeyInfo.ticketsInfo.getThere().getConn().getAuxDesc());
            } else {
                if (journeyInfo.ticketsInfo.getBack().getTrains() != null && !journeyInfo.ticketsInfo.getBack().getTrains().isEmpty())
                    if (journeyInfo.trains != null && !journeyInfo.trains.isEmpty() && new DateTime().s(journeyInfo.trains.get(0).getDateTime1().T(2)))
                        loadConnectionAuxDesc(journeyInfo.ticketsInfo.getBack().getConn().getCombId(), journeyInfo.ticketsInfo.getBack().getConn().getAuxDesc());
            }
        }
    }

    public void requestTrainSchema(TicketPlacesWrapper ticketPlacesWrapper){

        Logger.logDebug(TAG, "getTrainSchema starting...");

        // Nothing is sent while not attached, or when no request can be built from the places.
        if (isAttachedAndReady()) {

            TicketTrainSchemaRequest params = TicketSchemaHelper.createTrainSchemaRequest(ticketPlacesWrapper);
            if(params != null) {
                // Refund and mask tasks are cancelled so their results do not mix with the schema
                // request.
                cancelPendingTasks();

                EswsGetTicketTrainSchemaParam param = TicketSchemaHelper.createTrainSchemaParam(mainActivity, params);
                Logger.logDebug(TAG, "getTrainSchema: param: " + param);

                Bundle passData = new Bundle();
                passData.putParcelable(SCHEMA_BUNDLE_KEY, params);

                swipeRefresh.setRefreshing(true);

                // The request travels in passData so the result handler can pair it with the
                // answer.
                taskFragment.executeTask("TASK_GET_TICKET_TRAIN_SCHEMA", param, passData, false, taskTag);
            }
        }
    }

    public final void loadConnectionAuxDesc(String combId, String auxDesc) {
        // A reload already running is not repeated, which also guards the auto-refresh loop.
        if (taskFragment.isTaskRunning("TASK_MAP_CONNECTION_AUX_DESC", taskTag)) {
            return;
        }

        // Timetable info is looked up only when the data file and combId exist; flag 0x100 of that
        // info sets one boolean argument of the request.
        final CppTtInfo cppInfo = cppDataFile != null && combId != null ? cppDataFile.getTtInfo(combId) : null;
        // A null combId falls back to the stored default combination id.
        final CrwsMapConnectionAuxDescParam params = new CrwsMapConnectionAuxDescParam(combId == null ? appModel.getCommonDb().getDefaultCombId() : combId, auxDesc, false, cppInfo != null && (cppInfo.getFlags() & 0x100) != 0, -1);
        swipeRefresh.setRefreshing(true);
        taskFragment.executeTask("TASK_MAP_CONNECTION_AUX_DESC", params, null, true, taskTag);
    }

    public final void showActivationError(String errorTxt) {

        ActivationFailureDialog dialog = ActivationFailureDialog.newInstance(errorTxt);
        // When the dialog closes, the ticket history is opened.
        dialog.setListener(this::onActivationDialogDismissed);
        dialog.show(getActivity().getSupportFragmentManager(), ActivationFailureDialog.activationFailureDialogTag);
    }

    @Override
    public void onRefundBothDirections() {

        // Ignored once the fragment is gone; otherwise refunds with operation 4 (both directions).
        if (isAttachedAndReady()) {
            startRefund(4);
        }
    }

    public void startRefund(int operation){
        // Starting a refund cancels other refund and mask tasks first; the result arrives as
        // TASK_REFUND_TICKET_START.
        cancelPendingTasks();
        EswsRefundTicketStartParam params = new EswsRefundTicketStartParam(ticket.getId(), appModel.getCommonDb().getUser() != null ? appModel.getCommonDb().getUser().getId() : "anonymous", operation);
        taskFragment.executeTask("TASK_REFUND_TICKET_START", params, null, true, taskTag);
    }

    /** The title while the ticket is shown (the pager's, TicketsFragment). */
    @Override
    public int getTitleResId() {
        return R.string.tickets_activity_ticket_title;
    }

    @Override
    public String getPanelTag() {
        // Used as the panel tag for the journey rows and both tag fields of logged events.
        return "TicketDetail";
    }

    public final void onActivationDialogDismissed(boolean showHistory) {
        // Opens the ticket history without a ticket to select.
        mainActivity.showTicketHistory(true, null);
    }

    public final void onDukStateTick() {
        // Ticks that fire after the fragment is gone do nothing.
        if (!isAttachedAndReady()) {
            return;
        }

        Logger.logInfo(TAG, "startDukTicketStateRunnable - runnable tick now");
        // Rebinding plans the next tick; the refresh and state update then bring brightness, the
        // refund area and the other views in line.
        bindDukTicket(dukTicket);
        refreshAll();
        updateTicketViewsAndState(ticket, false);
    }

    public final void onActivateConfirmed(String ticketId) {
        // Activates the fragment's current ticket.
        activateTicket(ticket.getId());
    }

    public final void showActivateTicketDialog() {
        // Used by the DUK inactive view; confirming calls onActivateConfirmed.
        ActivateTicketDialog dialog = ActivateTicketDialog.newInstance(ticket.getId());
        dialog.setListener(this::onActivateConfirmed);
        dialog.show(getActivity().getSupportFragmentManager(), ActivateTicketDialog.activationTypeDialogTag);
    }

    public final void onIdsJmkStateTick(){
        // Same tick flow as onDukStateTick for IdsJmk.
        if (!isAttachedAndReady()) {
            return;
        }

        Logger.logInfo(TAG, "startIdsJmkTicketStateRunnable - runnable tick now");
        bindIdsJmkTicket(idsJmkTicket);
        refreshAll();
        updateTicketViewsAndState(ticket, false);
    }

    public final void onIdsOkStateTick() {
        // Same tick flow as onDukStateTick for IdsOk.
        if (!isAttachedAndReady()) {
            return;
        }

        Logger.logInfo(TAG, "startIdsOkTicketStateRunnable - runnable tick now");
        bindIdsOkTicket(idsOkTicket);
        refreshAll();
        updateTicketViewsAndState(ticket, false);
    }

    public final void onIdzkStateTick() {
        // Same tick flow for Idzk.
        if (!isAttachedAndReady()) {
            return;
        }

        bindIdzkTicket(idzkTicket);
        refreshAll();
        updateTicketViewsAndState(ticket, false);
    }

    public final void onIdpkStateTick() {
        // Same tick flow for Idpk.
        if (!isAttachedAndReady()) {
            return;
        }

        bindIdpkTicket(idpkTicket);
        refreshAll();
        updateTicketViewsAndState(ticket, false);
    }

    @Override
    public void onRefundCancelled2() {
        // Same handling as onRefundCancelled for the second direction dialog.
        if (isAttachedAndReady()) {
            setRefundUiBusy(false);
        }
    }

    @Override
    public void onDirectionChosen(boolean b) {
        if(!isAttachedAndReady())
            return;

        // true refunds both directions (4); false refunds one leg: 1 on the forward leg, otherwise
        // 2.
        if(b)
            startRefund(4);
        else
            startRefund(forwardDirection ? 1 : 2);
    }

    /**
     * Data change listener registered while the ticket is on screen; it redraws the journey rows
     * only while attached and ready.
     */
    public final DataChangeListener adapterRefresher = new DataChangeListener() {
        @Override
        public void onDataChanged() {
            if (isAttachedAndReady() && journeyAdapter != null) {
                journeyAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Fills a DUK model with product data from the local products database in the background, then
     * binds it on the main thread.
     */
    public class DukTicketEnrichTask extends AsyncTask<DukTicket, Void, DukTicket> {

        @Override
        public DukTicket doInBackground(DukTicket... dukTickets) {

            final DukTicket fromEsws = dukTickets[0];

            if (fromEsws != null) {
                // English keeps "en"; every other language uses "cs".
                String locale = Locale.getDefault().getLanguage();
                if (!locale.equals(Locale.ENGLISH.getLanguage())) {
                    // Use Czech for all languages except English
                    locale = "cs";
                }

                // Each run opens the products database with the fragment's context.
                final ProductsDatabase db = ProductsDatabase.openDatabase(context);

                final CustomerProfileTranslationDao customerProfileTranslationDao = db.getCustomerProfileTranslationDao();
                final TariffDao tariffDao = db.getTariffDao();
                final ZoneDao zoneDao = db.getZoneDao();
                final TariffProfileDao tariffProfileDao = db.getTariffProfileDao();
                final AllowedSuperZonesDao allowedSuperZonesDao = db.getAllowedSuperZonesDao();

                // The tariff is found by the product's cptp; the translation and the tariff
                // profile are then looked up from the tariff's fields.
                final Tariff tariff = tariffDao.findTariff(fromEsws.getProduct().getCptp());

                final CustomerProfileTranslation translation = customerProfileTranslationDao.findTranslation(tariff.getCp(), locale);
                final TariffProfile tariffProfile = tariffProfileDao.findTariffProfile(tariff.getTariffProfileId());

                fromEsws.getProduct().setCpName(translation.getName());

                final Zone zoneFrom = zoneDao.findZone(fromEsws.getValidZoneFrom());
                final Zone zoneTo = zoneDao.findZone(fromEsws.getValidZoneTo());

                // Type and days are set only when a tariff profile is found.
                if (tariffProfile != null) {
                    fromEsws.getProduct().setType(tariffProfile.getType());
                    fromEsws.getProduct().setDays(tariffProfile.getDays());
                }

                // Zones and allowed super zones are set only when both zones are found.
                if (zoneFrom != null && zoneTo != null) {
                    fromEsws.setZoneFrom(zoneFrom);
                    fromEsws.setZoneTo(zoneTo);

                    fromEsws.setAllowedSuperZones(allowedSuperZonesDao.findAllowedSuperZones(zoneFrom.getSuperZoneId(), zoneTo.getSuperZoneId()));
                }
            }

            return fromEsws;
        }

        @Override
        public void onPostExecute(DukTicket ticket) {
            // A result that arrives after the fragment is removed is dropped.
            if (!isAdded()) {
                return;
            }

            // Binds the enriched ticket and then runs brightness and the refund update, as they
            // depend on the cached DUK model.
            bindDukTicket(ticket);
            refreshAll();
        }
    }
}
