/*
 * Lets the user pick one of several alternative ticket offers, shows its price, and then buys it
 * through a chain of three background tasks. Choosing an offer or tapping the summary bar calls
 * requestConnectionWithPrice, which locks touch and starts the price request. onTaskCompleted
 * routes each result by its task name: a non-empty price handle starts basket creation, the new
 * basket id starts adding to the basket, and that last result opens TicketSummaryActivity or
 * returns to MainActivity. priceHandle and basketId carry values from one step to the next, so the
 * three tasks must finish in that order. activityParam and chosenOffer survive recreation through
 * SavedState.
 */
package cz.welnorex.jizdnirady.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bellenor.roboto.RobotoTextView;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.base.BaseActivityWithActionBar;
import cz.welnorex.jizdnirady.common.AppRoot;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.db.CommonDb;
import cz.welnorex.jizdnirady.dialog.CannotBuyTicketDialog;
import cz.welnorex.jizdnirady.dialog.ErrorHandler;
import cz.welnorex.jizdnirady.dialog.ConnectionErrorDialog;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.esws.EswsBasket.EswsAlternativeOffer;
import cz.welnorex.jizdnirady.esws.EswsBasket.EswsBasketOffersInfo;
import cz.welnorex.jizdnirady.lib.base.ApiBase.ApiParcelable;
import cz.welnorex.jizdnirady.lib.task.TaskCallback;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;
import cz.welnorex.jizdnirady.lib.view.CustomScrollView;
import cz.welnorex.jizdnirady.view.AlternativeOfferView;
import cz.welnorex.jizdnirady.view.SwipeRefreshLayout;

import parcel.ParcelReader;
import parcel.ParcelWriter;
import parcel.ParcelableCreator;

import collect.ImmutableList;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.TicketText;
import utils.NetworkHelper;
import utils.PriceFormatter;

/**
 * Receives task results as TaskCallback and callbacks from CannotBuyTicketDialog and
 * ConnectionErrorDialog; most failure paths re-enable touch before showing an error.
 */
public class AlternativeOffersActivity extends BaseActivityWithActionBar implements TaskCallback, CannotBuyTicketDialog.OkListener, ConnectionErrorDialog.DialogListener {

    public LinearLayout offersContainer;
    public CustomScrollView scrollView;
    public RelativeLayout gotoSummaryLayout;
    public RobotoTextView gotoSummaryText;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RobotoTextView priceView;

    /**
     * Read from the intent extra on first start, or from SavedState after recreation.
     */
    public AlternativeOffersActivityParam activityParam;
    /**
     * Set from the create-basket result, then read both for the add-to-basket request and for the
     * summary screen; it is not kept in SavedState.
     */
    public String basketId;
    /**
     * Set from each price result and used in the add-to-basket request; like basketId, it is not
     * saved across recreation.
     */
    public String priceHandle;

    /**
     * Defaults to the first alternative offer; its offer id goes into the price request and tells
     * each offer view which one to mark as chosen.
     */
    public EswsAlternativeOffer chosenOffer;

    public AppRoot application;
    public ErrorHandler errorHandler;
    public FragmentManager fragmentManager;
    /**
     * Holds the resolved text_primary_color attribute; only its resourceId is used, passed to
     * every offer view.
     */
    public TypedValue typedValue;
    /**
     * elapsedRealtime of the last accepted summary tap; starting at 0 lets the first tap through.
     */
    public long lastClickTime = 0;

    public static final String SAVED_STATE_KEY = "cz.welnorex.jizdnirady.activity.AlternativeOffersActivity";


    /**
     * The parameter is stored under the class name, the same key onCreate reads with
     * getParcelableExtra.
     */
    public static Intent createIntent(Context context, AlternativeOffersActivityParam param) {
        return new Intent(context, AlternativeOffersActivity.class)
                .putExtra(AlternativeOffersActivity.class.getName(), param);
    }

    @Override
    public String getScreenName() {
        return "AlternativeOffers";
    }

    /**
     * Cancels any pending task of each of the three steps before the next step starts, so a
     * leftover request of an earlier step cannot complete after it.
     */
    public void cancelTasks() {
        getTaskManager().cancelTask("TASK_GET_CONNECTION_WITH_PRICE_REQUEST", null);
        getTaskManager().cancelTask("TASK_CREATE_BASKET", null);
        getTaskManager().cancelTask("TASK_ADD_TO_BASKET", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_alternative_offers);
        setTitle(getResources().getString(R.string.alternative_offers_title));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        application = AppRoot.getInstance();
        errorHandler = this.createErrorHandler();
        fragmentManager = getSupportFragmentManager();
        typedValue = new TypedValue();
        Resources.Theme theme = this.getTheme();
        // Passing true resolves references, so resourceId holds the resource the attribute finally
        // points to.
        theme.resolveAttribute(R.attr.text_primary_color, typedValue, true);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // The pull gesture is turned off; the layout is used only as a progress spinner through
        // setRefreshing.
        swipeRefreshLayout.setEnabled(false);
        offersContainer = (LinearLayout)findViewById(R.id.root_offers);
        gotoSummaryLayout = (RelativeLayout)findViewById(R.id.rl_goto_summary);
        gotoSummaryText = (RobotoTextView)findViewById(R.id.tv_goto_summary);
        scrollView = (CustomScrollView)findViewById(R.id.scroll_view);
        priceView = (RobotoTextView) findViewById(R.id.tv_price);

        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        gotoSummaryLayout.setOnClickListener(gotoSummaryClickListener);
        gotoSummaryText.setText(this.getString(R.string.passengers_goto_tickets_summary));

        // alternativeOffers must not be empty, since both branches may take its first element. A
        // restored null chosenOffer falls back to that first offer as well.
        if(savedInstanceState == null) {
            activityParam = getIntent().getParcelableExtra(AlternativeOffersActivity.class.getName());
            chosenOffer = (EswsAlternativeOffer) activityParam.alternativeOffers.get(0);
        } else {
            SavedState savedState = savedInstanceState.getParcelable(SAVED_STATE_KEY);
            activityParam = savedState.activityParam;
            if(savedState.chosenOffer == null) {
                chosenOffer = (EswsAlternativeOffer) activityParam.alternativeOffers.get(0);
            } else {
                chosenOffer = savedState.chosenOffer;
            }
        }
        // Offer views are built before the price, and both read chosenOffer, so it must be set
        // above first.
        refreshOfferViews();
        updatePrice();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Touch stays locked after a successful add to basket; re-enabling it here makes the
        // screen usable again when the user comes back.
        setTouchEnabled(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only activityParam and chosenOffer are saved; a recreated screen asks for a new price
        // before buying.
        outState.putParcelable(SAVED_STATE_KEY, new SavedState(activityParam, chosenOffer));
    }

    public void onConnectionStateChanged(boolean connected) {
        // Only losing the connection triggers a network check; regaining it does nothing here.
        if(!connected) {
            NetworkHelper.checkNetwork(this, this);
        }
    }

    @Override
    public void onTaskCompleted(String resultType, TaskResult result, Bundle args) {
        // Step one: the price result decides whether buying can go on.
        if(resultType.equals("TASK_GET_CONNECTION_WITH_PRICE_REQUEST")){
            if (result.isValidResult()) {
                CrwsConnections.CrwsGetConnectionWithPriceRequestResult connResult = (CrwsConnections.CrwsGetConnectionWithPriceRequestResult)result;
                // Stored before the emptiness check, so a later add to basket uses the latest
                // handle.
                priceHandle = connResult.getInfo().getPriceOffer().getPriceHandle();
                if (connResult.getInfo().getPriceOffer().getPriceHandle() != null && !connResult.getInfo().getPriceOffer().getPriceHandle().isEmpty()) {
                    cancelTasks();
                    EswsBasket.EswsCreateBasketParam param;
                    // The basket is tied to the primary customer's id when one is logged in;
                    // otherwise an empty string is sent.
                    if(application.getLoginData().getPrimaryCustomer() != null) {
                        param = new EswsBasket.EswsCreateBasketParam(application.getLoginData().getPrimaryCustomer().getId());
                    } else {
                        param = new EswsBasket.EswsCreateBasketParam("");
                    }
                    getTaskManager().startTask("TASK_CREATE_BASKET", param, null, true, null);
                } else {
                    //Nelze koupit jizdenky. Price handle je prazdny
                    swipeRefreshLayout.setRefreshing(false);
                    setTouchEnabled(true);
                    // The dialog text comes from the first error message of the outbound and
                    // return parts; touch is already re-enabled, and onOk2 enables it again.
                    CannotBuyTicketDialog.newInstance(TicketText.firstErrorMessage(AlternativeOffersActivity.this,
                            connResult.getInfo().getPriceOffer().getParts(),
                            connResult.getInfo().getPriceOffer().getPartsBack()))
                            .show(getSupportFragmentManager(), "CannotBuyTicketYetDialog");
                }
            } else {
                setTouchEnabled(true);
                swipeRefreshLayout.setRefreshing(false);
                // Error ids 22 and 1003 show the ticket-not-yet-available dialog instead of going
                // through the general error handler.
                if(result.getError().getId() == 22 || result.getError().getId() == 1003) {
                    swipeRefreshLayout.setRefreshing(false);
                    showTicketNotYetAvailableDialog();
                } else {
                    errorHandler.handleError(application,
                            result,
                            false,
                            CustomApplication.getAppVersion(),
                            CustomApplication.getDialogButtonColor(),
                            CustomApplication.getOsVersion(),
                            CustomApplication.getLocale());
                }
            }
        } else if(resultType.equals("TASK_CREATE_BASKET")){
            // Step two: the new basket id is kept and the chosen price is added to it.
            if (result.isValidResult()) {
                EswsBasket.EswsCreateBasketResult connResult = (EswsBasket.EswsCreateBasketResult)result;
                EswsBasket.EswsAddToBasketParam param;
                basketId = connResult.getInfo().getData();

                cancelTasks();

                // For a return ticket the request carries the user id and the return connection
                // id; otherwise the third argument is activityParam.handle and the last two are
                // -1.
                if(activityParam.isForBackTicket) {

                    param = new EswsBasket.EswsAddToBasketParam(
                            basketId,
                            priceHandle,
                            application.getUserId(),
                            activityParam.ticket.getConnectionInfo().getId(),
                            activityParam.handle,
                            activityParam.ticket.getReturnConnectionInfo().getId());
                } else {
                    param = new EswsBasket.EswsAddToBasketParam(
                            basketId,
                            priceHandle,
                            activityParam.handle,
                            activityParam.ticket.getConnectionInfo().getId(),
                            -1,
                            -1);
                }
                getTaskManager().startTask("TASK_ADD_TO_BASKET", param, null, true, null);
            } else {
                setTouchEnabled(true);
                swipeRefreshLayout.setRefreshing(false);
                errorHandler.handleError(application, result, false, CustomApplication.getAppVersion(), CustomApplication.getDialogButtonColor(), CustomApplication.getOsVersion(), CustomApplication.getLocale());
            }
        } else if(resultType.equals("TASK_ADD_TO_BASKET")) {
            // The spinner stops on both success and failure of the last step.
            swipeRefreshLayout.setRefreshing(false);
            if (result.isValidResult()) {
                EswsBasket.EswsAddToBasketResult connResult = (EswsBasket.EswsAddToBasketResult)result;
                if(connResult.getInfo().getOffers().get(0) == null) {
                    // No offer returned, go back to the search results (in MainActivity, under the
                    // connection's detail)
                    Intent searchResult = new Intent(application.getContext(), MainActivity.class);
                    // CLEAR_TOP with SINGLE_TOP finishes the activities above an existing
                    // MainActivity and reuses that instance instead of creating a new one.
                    searchResult.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(searchResult);
                } else {
                    // The summary screen gets the first returned offer together with the ticket,
                    // passengers and basket id it needs to go on.
                    startActivity(TicketSummaryActivity.createIntent(application.getContext(),
                            new TicketSummaryActivity.TicketsSummaryActivityParam(
                                    (EswsBasketOffersInfo) connResult.getInfo().getOffers().get(0),
                                    activityParam.ticket,
                                    activityParam.passengers,
                                    basketId)));
                }
            } else {
                // Touch is re-enabled here because the spinner was already stopped above.
                setTouchEnabled(true);
                errorHandler.handleError(application, result, false, CustomApplication.getAppVersion(), CustomApplication.getDialogButtonColor(), CustomApplication.getOsVersion(), CustomApplication.getLocale());
            }
        }
    }

    public final void onGotoSummaryClick(View v) {
        // Ignores taps less than 1000 ms apart: after a tap at 5000 ms, one at 5600 ms is dropped,
        // one at 6200 ms starts a request. Dropped taps do not move lastClickTime.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        requestConnectionWithPrice();
    }

    // Blocks touch input on the whole window while a request is running
    public final void setTouchEnabled(boolean touchEnabled) {
        // FLAG_NOT_TOUCHABLE stops touch events reaching any view of the window; the mask in
        // setFlags changes only that bit.
        if(touchEnabled) {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Picking an offer also starts the price request at once, so selection begins the purchase
     * chain just as the summary tap does.
     */
    public final AlternativeOfferView.OfferSelectionListener createOfferListener() {
        return new AlternativeOfferView.OfferSelectionListener() {
            @Override
            public void onOfferSelected(EswsAlternativeOffer offer) {
                chosenOffer = offer;
                // All offer views are rebuilt so the chosen mark moves to the new offer.
                refreshOfferViews();
                updatePrice();
                requestConnectionWithPrice();
            }
        };
    }

    /**
     * Reparses the stored priceRequestInfo string on each call, so the edits below never pile up
     * across calls. Example: {"priceRequestInfo":{…,"priceDetails":X}} becomes
     * {"priceRequestInfo":{…,"alternativeOfferId":id,"priceDetails":60}}.
     */
    public void requestConnectionWithPrice() {
        // Spinner and touch lock stay on until onTaskCompleted or a dialog callback releases them.
        swipeRefreshLayout.setRefreshing(true);
        setTouchEnabled(false);
        JSONObject priceRequestJson = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject(activityParam.priceRequestParam.getPriceRequestInfo())
                    .getJSONObject("priceRequestInfo");
            jsonObject.put("alternativeOfferId", chosenOffer.getOfferID());
            jsonObject.remove("priceDetails");
            jsonObject.put("priceDetails", 60);
            priceRequestJson.put("priceRequestInfo", jsonObject);
        } catch (JSONException e) {
            setTouchEnabled(true);
            swipeRefreshLayout.setRefreshing(false);
            e.printStackTrace();
        }
        // The task gets a copy of the stored request parameter carrying the new JSON string.
        getTaskManager().startTask("TASK_GET_CONNECTION_WITH_PRICE_REQUEST", activityParam.priceRequestParam.cloneWithPriceRequestInfo(priceRequestJson.toString()), null, false, null);
    }

    public void refreshOfferViews() {
        // Every offer gets a fresh view sharing one listener and the chosen offer id, so only the
        // matching view shows as chosen.
        offersContainer.removeAllViews();
        AlternativeOfferView.OfferSelectionListener listener = createOfferListener();
        for (int i = 0; i < activityParam.alternativeOffers.size(); i++) {

            // attachToRoot false returns the item itself so it can be cast and set up before being
            // added below.
            View view = LayoutInflater.from(offersContainer.getContext()).inflate(R.layout.alternative_offer_item, offersContainer, false);
            AlternativeOfferView offerView = (AlternativeOfferView)view;
            offerView.setParam((EswsAlternativeOffer) activityParam.alternativeOffers.get(i), listener, fragmentManager, typedValue.resourceId,
                    chosenOffer.getOfferID(),
                    activityParam.currency);
            offersContainer.addView(view);
        }
    }

    public void showTicketNotYetAvailableDialog() {
        ConnectionErrorDialog dialog = new ConnectionErrorDialog();
        // commitAllowingStateLoss lets the dialog be added even when the task result arrives after
        // the activity state was saved, where a plain commit would throw.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.add(dialog, ConnectionErrorDialog.TAG);
        transaction.commitAllowingStateLoss();
    }

    /**
     * A null chosenOffer leaves the price view untouched. The view is made visible first, so it
     * reappears after an earlier empty price hid it.
     */
    public void updatePrice() {
        if(chosenOffer != null) {
            priceView.setVisibility(View.VISIBLE);
            String priceStr = PriceFormatter.format(chosenOffer.getPrice(),
                    activityParam.currency, this, true);
            if (priceStr.isEmpty()) {
                priceView.setVisibility(View.GONE);
            } else {
                priceView.setText(priceStr);
            }
        }
    }

    /** The cannot-buy dialog closed: the offers can be chosen again. */
    @Override
    public void onOk2() {
        setTouchEnabled(true);
    }

    @Override
    public void onGoToMainScreen() {
        // Opens the main screen from the application context.
        MainActivity.startMainActivity(AppRoot.getInstance().getContext(), 0);
    }

    @Keep
    public static class SavedState extends ApiParcelable {
        public static final ParcelableCreator CREATOR = new ParcelableCreator() {
            @Override
            public SavedState createFromParcel(ParcelReader pr) {
                return new SavedState(pr);
            }

            @Override
            public SavedState[] newArray(int len) {
                return new SavedState[len];
            }
        };

        public final AlternativeOffersActivityParam activityParam;
        public final EswsAlternativeOffer chosenOffer;

        public SavedState(AlternativeOffersActivityParam activityParam, EswsAlternativeOffer chosenOffer) {
            this.activityParam = activityParam;
            this.chosenOffer = chosenOffer;
        }

        @Override
        public void save(ParcelWriter pw, int parcelFlags) {
            // The write order must match the read order in the ParcelReader constructor below.
            pw.write(activityParam, parcelFlags);
            pw.write(chosenOffer, parcelFlags);
        }

        public SavedState(ParcelReader pr) {
            // Reads back in the same order save wrote: parameter first, then chosen offer.
            activityParam = (AlternativeOffersActivityParam)pr.readObject(AlternativeOffersActivityParam.CREATOR);
            chosenOffer = (EswsAlternativeOffer)pr.readObject(EswsAlternativeOffer.CREATOR);
        }
    }

    /**
     * Everything the screen needs from its caller: the offers, the price request to replay,
     * ticket, passengers, currency and the back-ticket flag.
     */
    @Keep
    public static class AlternativeOffersActivityParam extends ApiParcelable {
        public static final ParcelableCreator CREATOR = new ParcelableCreator() {
            @Override
            public AlternativeOffersActivityParam createFromParcel(ParcelReader pr) {
                return new AlternativeOffersActivityParam(pr);
            }

            @Override
            public AlternativeOffersActivityParam[] newArray(int len) {
                return new AlternativeOffersActivityParam[len];
            }
        };

        private final ImmutableList alternativeOffers;
        private final boolean isForBackTicket;
        private final int handle;
        private final int currency;
        private final CommonDb.Ticket ticket;
        private final ImmutableList passengers;
        /**
         * Unlike the other fields it is not final, though nothing here reassigns it.
         */
        private CrwsConnections.CrwsGetConnectionWithPriceRequestParam priceRequestParam;

        public AlternativeOffersActivityParam(ImmutableList alternativeOffers, CrwsConnections.CrwsGetConnectionWithPriceRequestParam priceRequestParam, boolean isForBackTicket, int handle, int currency, CommonDb.Ticket ticket, ImmutableList passengers) {
            this.alternativeOffers = alternativeOffers;
            this.priceRequestParam = priceRequestParam;
            this.isForBackTicket = isForBackTicket;
            this.handle = handle;
            this.currency = currency;
            this.ticket = ticket;
            this.passengers = passengers;
        }

        /**
         * Reads fields in the exact order save writes them; changing one side without the other
         * breaks restored screens.
         */
        public AlternativeOffersActivityParam(ParcelReader pr) {
            this.alternativeOffers = pr.readImmutableList(EswsAlternativeOffer.CREATOR);
            this.priceRequestParam = (CrwsConnections.CrwsGetConnectionWithPriceRequestParam)pr.readObject(CrwsConnections.CrwsGetConnectionWithPriceRequestParam.CREATOR);
            this.isForBackTicket = pr.readBoolean();
            this.handle = pr.readInt();
            this.currency = pr.readInt();
            this.ticket = (CommonDb.Ticket) pr.readObject(CommonDb.Ticket.CREATOR);
            this.passengers = pr.readImmutableList(CommonDb.Passenger.CREATOR);
        }

        @Override
        public void save (ParcelWriter pw, int parcelFlags) {
            pw.write(this.alternativeOffers, parcelFlags);
            pw.write(this.priceRequestParam, parcelFlags);
            pw.write(this.isForBackTicket);
            pw.write(this.handle);
            pw.write(this.currency);
            pw.write(this.ticket, parcelFlags);
            pw.write(this.passengers, parcelFlags);
        }

        public ImmutableList getAlternativeOffers(){
            return this.alternativeOffers;
        }

        public int getCurrency(){
            return this.currency;
        }

        public int getHandle(){
            return this.handle;
        }

        public ImmutableList getPassengers(){
            return this.passengers;
        }

        public CrwsConnections.CrwsGetConnectionWithPriceRequestParam getPriceRequestParam(){
            return this.priceRequestParam;
        }

        public CommonDb.Ticket getTicket(){
            return this.ticket;
        }

        public boolean isForBackTicket() {
            return isForBackTicket;
        }
    }

    /**
     * Created as a field initializer, so it exists before onCreate attaches it to the summary bar.
     */
    public View.OnClickListener gotoSummaryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onGotoSummaryClick(v);
        }
    };

}
