/*
 * Shows one basket offer before payment and keeps it in step with the shop. onCreate takes the
 * parameter from the saved state or the intent, and render builds one row per part, the dog and
 * bike rows and the price. Each change from a dialog, row or returning screen goes out through
 * updateBasket, which blocks touches until onTaskCompleted. onTaskCompleted sends any queued
 * updates one at a time, then showBasket swaps in the offer matching the price handle and renders
 * again. A train-schema task opens one of the seat screens, and their results either carry a
 * basket or trigger a reload.
 */
package cz.welnorex.jizdnirady.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import collect.ImmutableList;
import core.AppHolder;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.base.BaseActivity2;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.db.CommonDb;
import cz.welnorex.jizdnirady.dialog.ActivationTypeDialog;
import cz.welnorex.jizdnirady.dialog.PlaceErrorFlagDialog2;
import cz.welnorex.jizdnirady.dialog.RemoveTicketPartDialog;
import cz.welnorex.jizdnirady.dialog.ReservationTypeDialog;
import cz.welnorex.jizdnirady.dialog.VehicleClassDialog;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.task.TaskCompletionListener;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;
import cz.welnorex.jizdnirady.lib.task.TaskInterfaces;
import cz.welnorex.jizdnirady.view.FjResultJourney;
import cz.welnorex.jizdnirady.view.SwipeRefreshLayout;
import cz.welnorex.jizdnirady.view.TicketSummaryCallbacks;
import cz.welnorex.jizdnirady.view.VehicleClassFilter;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import parcel.ParcelableCreator;
import util.ScreenSizeUtils;
import utils.PriceFormatter;

/**
 * The offer in the basket before payment: one row per part of the journey (there and back) with its
 * trains, class, reservation, seats and activation, the passengers' fares, dogs and bikes, the price,
 * and the way on to payment. Every change goes to the shop and the basket it answers is shown.
 */
public class TicketSummaryActivity extends BaseActivity2 implements TaskCompletionListener, TicketSummaryCallbacks,
        ActivationTypeDialog.ActivationTypeListener, ReservationTypeDialog.ReservationTypeListener,
        VehicleClassDialog.OnVehicleClassSelectedListener, RemoveTicketPartDialog.PartRemovalListener,
        PlaceErrorFlagDialog2.PlaceErrorFlagListener {

    /** Index of the part whose places could not be reserved (PlaceErrorFlagDialog2's argument). */
    public static final String ARG_PLACE_INDEX = TicketSummaryActivity.class.getName() + ".BUNDLE_PLACE_INDEX";

    /**
     * onActivityResult acts only on these two codes and returns early for any other.
     */
    private static final int REQUEST_PLACES = 1, REQUEST_DOGS_AND_BIKES = 2;
    /**
     * Every kind of basket change runs under the one name TASK_UPDATE_BASKET, so basketOf must
     * tell the result types apart.
     */
    private static final String TASK_GET_TRAIN_SCHEMA = "TASK_GET_TRAIN_SCHEMA", TASK_UPDATE_BASKET = "TASK_UPDATE_BASKET";

    /**
     * showBasket replaces this object, and onSaveInstanceState saves it. After recreation the last
     * answered offer is shown, not the one from the intent.
     */
    public TicketsSummaryActivityParam param;
    public AppState appState;
    public SwipeRefreshLayout swipeRefreshLayout;
    public LinearLayout journeysLayout;
    public TextView dogsView;
    public TextView bikesView;
    public TextView priceView;
    public View payLayout;
    /**
     * Comes back in DogsAndBikesActivity's result and is passed to its next launch. If the result
     * has no such extra, the previous value is kept.
     */
    public boolean lastBikeReservationWithoutPlace;
    public FjResultJourney.FjResultJourneyViewCache viewCache;
    /** Updates still to send one after another: a new TASK_UPDATE_BASKET cancels the one waiting. */
    private final List<TaskInterfaces.ITaskParam> pendingUpdates = new ArrayList<>();

    /**
     * The extra key is the class name, the same key onCreate reads and onSaveInstanceState writes.
     */
    public static Intent createIntent(Context context, TicketsSummaryActivityParam param) {
        return new Intent(context, TicketSummaryActivity.class).putExtra(TicketSummaryActivity.class.getName(), param);
    }

    @Override
    public String getScreenName() {
        return "TicketsSummary";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_summary);
        setTitle(getString(R.string.tickets_summary_title));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        appState = AppHolder.appState;
        // A saved bundle wins over the intent, so changes made before recreation are not lost.
        param = savedInstanceState != null ? (TicketsSummaryActivityParam) savedInstanceState.getParcelable(TicketSummaryActivity.class.getName())
                : (TicketsSummaryActivityParam) getIntent().getParcelableExtra(TicketSummaryActivity.class.getName());
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh stays off; setBusy only uses this layout's spinner to show progress.
        swipeRefreshLayout.setEnabled(false);
        journeysLayout = (LinearLayout) findViewById(R.id.root_journeys);
        dogsView = (TextView) findViewById(R.id.tv_dogs);
        bikesView = (TextView) findViewById(R.id.tv_bikes);
        priceView = (TextView) findViewById(R.id.tv_price);
        payLayout = findViewById(R.id.rl_pay);
        fitBottomInsets(payLayout);
        // One cache, created once, is handed to every row that render builds.
        viewCache = new FjResultJourney.FjResultJourneyViewCache(appState, this);
        dogsView.setOnClickListener(v -> openDogsAndBikes(true));
        bikesView.setOnClickListener(v -> openDogsAndBikes(false));
        payLayout.setOnClickListener(v -> openPayment());
        render();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(TicketSummaryActivity.class.getName(), param);
    }

    /**
     * Names this offer in the basket. It is sent with every change and used by showBasket to find
     * the offer again in the answer.
     */
    private String priceHandle() {
        return param.offersInfo.getPriceHandle();
    }

    private int currency() {
        // Uses the first outward part, or the first return part when there are no outward parts,
        // and 0 when both lists are empty.
        ImmutableList parts = !param.offersInfo.getParts().isEmpty() ? param.offersInfo.getParts() : param.offersInfo.getPartsBack();
        return parts.isEmpty() ? 0 : ((EswsBasket.EswsBasketOffersPartsInfo) parts.get(0)).getCurrency();
    }

    /** The part's own trains of the ticket's connection (there or back), in the part's order. */
    private CrwsConnections.CrwsConnectionInfo partConnection(EswsBasket.EswsBasketOffersPartsInfo part, boolean back) {
        // Each part train holds an index into the connection's trains, and indices outside its
        // range are skipped. For example, a 3-train connection with part indices 1 and 2 yields a
        // copy made by cloneWtTrains holding only trains 1 and 2.
        CrwsConnections.CrwsConnectionInfo connection = back ? param.ticket.getReturnConnectionInfo() : param.ticket.getConnectionInfo();
        List<CrwsConnections.CrwsConnectionTrainInfo> trains = new ArrayList<>();
        for (Object o : part.getTrains()) {
            int index = ((EswsBasket.EswsBasketOffersTrainsInfo) o).getConnectionTrain();
            if (index >= 0 && index < connection.getTrains().size()) {
                trains.add(connection.getTrains().get(index));
            }
        }
        return connection.cloneWtTrains(ImmutableList.copyOf(trains));
    }

    /** Builds the rows from the current offer. */
    public void render() {
        // Clears the old rows so that rendering again after each basket answer does not duplicate
        // them.
        journeysLayout.removeAllViews();
        EswsBasket.EswsBasketOffersInfo offers = param.offersInfo;
        boolean hasBack = !offers.getPartsBack().isEmpty();
        // Numbers the parts across both directions, outward first. With 2 outward parts and 1
        // return part, i = 0 and 1 are outward and i = 2 is return part 0.
        // onPlaceErrorFlagSelected decodes the same numbering.
        int partCount = offers.getParts().size() + offers.getPartsBack().size();
        int placeErrorPart = -1;
        for (int i = 0; i < partCount; i++) {
            boolean back = i >= offers.getParts().size();
            EswsBasket.EswsBasketOffersPartsInfo part = (EswsBasket.EswsBasketOffersPartsInfo) (back ? offers.getPartsBack().get(i - offers.getParts().size()) : offers.getParts().get(i));
            // A part with no trains gets no row but still takes up a number in i and in partCount.
            if (part.getTrains().isEmpty()) {
                continue;
            }
            // Only the first part flagged with a place error is remembered for the dialog.
            if (part.isPlaceErrorFlagSet() && placeErrorPart < 0) {
                placeErrorPart = i;
            }
            FjResultJourney row = new FjResultJourney(this);
            row.setViewCache(viewCache);
            EswsBasket.EswsBasketOffersTrainsInfo firstTrain = (EswsBasket.EswsBasketOffersTrainsInfo) part.getTrains().get(0);
            // The direction code is 2 for a return part, 1 for outward when a return exists, and 0
            // for a one-way trip. onChangePlaces treats only 2 as return.
            row.setJourneyTicketSummary(partConnection(part, back), part, param.passengers, this, getSupportFragmentManager(),
                    back ? 2 : hasBack ? 1 : 0, part.getProvider(), null, partCount > 1, v -> confirmRemovePart(firstTrain, back));
            journeysLayout.addView(row);
        }
        EswsBasket.EswsDogsInfo dogs = offers.getDogsInfo();
        // The row shows only when at least one dog is allowed. Its text is still set whenever the
        // info exists, even while hidden.
        dogsView.setVisibility(dogs != null && dogs.getMaxCount() > 0 ? View.VISIBLE : View.GONE);
        if (dogs != null) {
            dogsView.setText(getString(R.string.tickets_summary_dogs, dogs.getCount()));
        }
        EswsBasket.EswsBikesInfo bikes = offers.getBikesInfo();
        bikesView.setVisibility(bikes != null && bikes.getMaxCount() > 0 ? View.VISIBLE : View.GONE);
        if (bikes != null) {
            bikesView.setText(getString(R.string.tickets_summary_bikes, bikes.getCount()));
        }
        priceView.setText(PriceFormatter.format(offers.getPrice(), currency(), this, true));
        // The tag check keeps a second copy from opening when render runs again or when the
        // fragment manager has restored the dialog.
        if (placeErrorPart >= 0 && getSupportFragmentManager().findFragmentByTag(PlaceErrorFlagDialog2.DIALOG_TAG) == null) {
            PlaceErrorFlagDialog2 dialog = new PlaceErrorFlagDialog2();
            Bundle args = new Bundle();
            args.putInt(ARG_PLACE_INDEX, placeErrorPart);
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), PlaceErrorFlagDialog2.DIALOG_TAG);
        }
    }

    private void setBusy(boolean busy) {
        // Shows the spinner and sets FLAG_NOT_TOUCHABLE, so no tap can start another request.
        // onTaskCompleted clears both first on every outcome.
        swipeRefreshLayout.setRefreshing(busy);
        if (busy) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /** Sends one change of the offer; the basket it answers replaces the shown one. */
    private void updateBasket(TaskInterfaces.ITaskParam update) {
        setBusy(true);
        // Each change goes under the same task name, so completion handles them all in one branch.
        getTaskFragment().executeTask(TASK_UPDATE_BASKET, update, null, false, null);
    }

    /** The offer of this summary in the shop's answer: the one with its price handle, else the last. */
    private void showBasket(EswsBasket.EswsGetBasketInfo basket) {
        // With a null basket or no offers, the current offer and rows stay as they are.
        if (basket == null || basket.getOffers().isEmpty()) {
            return;
        }
        // Starts from the last offer, and the loop overrides it with any offer whose handle
        // matches, the last match winning. For offers A, B, C with a handle that matches A, A is
        // shown; if none matches, C is shown.
        EswsBasket.EswsBasketOffersInfo found = (EswsBasket.EswsBasketOffersInfo) basket.getOffers().get(basket.getOffers().size() - 1);
        for (Object o : basket.getOffers()) {
            if (priceHandle().equals(((EswsBasket.EswsBasketOffersInfo) o).getPriceHandle())) {
                found = (EswsBasket.EswsBasketOffersInfo) o;
            }
        }
        // Only the offer is replaced; the ticket, passengers and basket id carry over.
        param = new TicketsSummaryActivityParam(found, param.ticket, param.passengers, param.basketId);
        render();
    }

    private void confirmRemovePart(EswsBasket.EswsBasketOffersTrainsInfo train, boolean back) {
        SpannableStringBuilder message = new SpannableStringBuilder(getString(back ? R.string.tickets_summary_remove_part_back : R.string.tickets_summary_remove_part_there));
        RemoveTicketPartDialog.newInstance(train, back, message).show(getSupportFragmentManager(), RemoveTicketPartDialog.class.getName());
    }

    @Override
    public void onChangePlaces(EswsBasket.EswsBasketOffersTrainsInfo trainsInfo, int indexJourney, VehicleClassFilter classes, String action) {
        // Stays empty if building the JSON throws.
        String schemaParam = "";
        try {
            int[] size = ScreenSizeUtils.getScreenSize(this);
            schemaParam = new JSONObject().put("width", size[0]).put("maxHeight", size[1]).toString();
        } catch (JSONException e) {
            // the server takes its default size
        }
        // These extras travel with the task and come back in onTaskCompleted to build the seat
        // screen's parameter. back is true only for direction code 2, and placeCount is the number
        // of seats the train holds now.
        Bundle extras = new Bundle();
        extras.putInt("connectionTrain", trainsInfo.getConnectionTrain());
        extras.putBoolean("back", indexJourney == 2);
        extras.putString("class", classes != null ? classes.selectedClassId : null);
        extras.putInt("placeCount", trainsInfo.getPlaces().size());
        setBusy(true);
        getTaskFragment().executeTask(TASK_GET_TRAIN_SCHEMA, new EswsBasket.EswsGetTrainSchema1Param(param.basketId, priceHandle(),
                trainsInfo.getConnectionTrain(), indexJourney == 2, schemaParam), extras, false, null);
    }

    @Override
    public void onActivationChosen(int selectedActivationType, boolean backPart, int connectionIndex) {
        // The answer comes back through TASK_UPDATE_BASKET and is shown by showBasket.
        updateBasket(new EswsBasket.EswsSetActivationTypeParam(selectedActivationType, backPart, connectionIndex, param.basketId, priceHandle()));
    }

    @Override
    public void onReservationTypeChosen(int reservationType, int partIndex, EswsBasket.EswsBasketOffersTrainsInfo trainsInfo, int directionType) {
        // Without seats: seats sent are a seat choice (PlacesActivity sends them with type 1), the new type decides the seats.
        updateBasket(new EswsBasket.EswsSetTrainPlacesParam(param.basketId, priceHandle(), trainsInfo.getConnectionTrain(), directionType == 2, null,
                "", ImmutableList.empty(), null, reservationType));
    }

    @Override
    public void onVehicleClassSelected(String classId, int connectionTrain, String vehicleNum, int directionType) {
        // Seats belong to a class: a new class starts without them, the train keeps its reservation type.
        updateBasket(new EswsBasket.EswsSetTrainPlacesParam(param.basketId, priceHandle(), connectionTrain, directionType == 2, classId,
                "", ImmutableList.empty(), null, reservationType(connectionTrain, directionType == 2)));
    }

    /** The train's current reservation type in the shown offer; -1 (none sent) when it is not there. */
    private int reservationType(int connectionTrain, boolean back) {
        // Searches outward or return parts and returns the first train whose connection index
        // matches.
        for (Object part : back ? param.offersInfo.getPartsBack() : param.offersInfo.getParts()) {
            for (Object o : ((EswsBasket.EswsBasketOffersPartsInfo) part).getTrains()) {
                if (((EswsBasket.EswsBasketOffersTrainsInfo) o).getConnectionTrain() == connectionTrain) {
                    return ((EswsBasket.EswsBasketOffersTrainsInfo) o).getReservationType();
                }
            }
        }
        return -1;
    }

    @Override
    public void onPartRemoved(EswsBasket.EswsBasketOffersTrainsInfo train, boolean isBack) {
        // The train's connection index, together with the direction, tells the shop which part to
        // drop.
        updateBasket(new EswsBasket.EswsRemoveFromPriceOfferParam(param.basketId, priceHandle(), isBack, train.getConnectionTrain()));
    }

    /** The places of a part could not be reserved: the part goes on without them. */
    @Override
    public void onPlaceErrorFlagSelected(int placeIndex) {
        EswsBasket.EswsBasketOffersInfo offers = param.offersInfo;
        // Decodes the index with render's numbering: indices past the outward count point into the
        // return parts.
        boolean back = placeIndex >= offers.getParts().size();
        EswsBasket.EswsBasketOffersPartsInfo part = (EswsBasket.EswsBasketOffersPartsInfo) (back ? offers.getPartsBack().get(placeIndex - offers.getParts().size()) : offers.getParts().get(placeIndex));
        for (Object o : part.getTrains()) {
            EswsBasket.EswsBasketOffersTrainsInfo train = (EswsBasket.EswsBasketOffersTrainsInfo) o;
            // Queues one request per train of the part, each with no class, no seats and the
            // train's current reservation type.
            pendingUpdates.add(new EswsBasket.EswsSetTrainPlacesParam(param.basketId, priceHandle(), train.getConnectionTrain(), back, null,
                    "", ImmutableList.empty(), null, train.getReservationType()));
        }
        // Sends the first request now, and onTaskCompleted sends the rest one at a time. For a
        // part with 3 trains, 1 goes now and 2 wait, and only the third answer is shown. A part
        // with no trains sends nothing.
        if (!pendingUpdates.isEmpty()) {
            updateBasket(pendingUpdates.remove(0));
        }
    }

    private void openDogsAndBikes(boolean dogs) {
        EswsBasket.EswsBasketOffersInfo offers = param.offersInfo;
        // Only the info for the tapped row is passed; the other one is null.
        startActivityForResult(DogsAndBikesActivity.newIntent(this, new DogsAndBikesActivity.DogsAndBikesActivityParam(
                dogs ? offers.getDogsInfo() : null, dogs ? null : offers.getBikesInfo(), param.basketId, priceHandle(), currency(),
                lastBikeReservationWithoutPlace)), REQUEST_DOGS_AND_BIKES);
    }

    private void openPayment() {
        EswsBasket.EswsBasketOffersInfo offers = param.offersInfo;
        // The payment screen gets the first passenger, or null when there are no passengers.
        CommonDb.Passenger first = param.passengers.isEmpty() ? null : (CommonDb.Passenger) param.passengers.get(0);
        startActivity(TicketPaymentActivity.createIntent(this, offers.getPrice(), currency(), param.basketId, param.ticket, first, offers.getFlags()));
        // The analytics event is sent after the payment screen has been started.
        appState.analytics.sendEvent("TicketsSummary", "TicketsSummary", "OnTap:Action", "Pay");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PLACES && requestCode != REQUEST_DOGS_AND_BIKES) {
            return;
        }
        // A result that carries a basket is shown at once, without asking the shop again.
        if (resultCode == Activity.RESULT_OK && data != null) {
            lastBikeReservationWithoutPlace = data.getBooleanExtra("lastBikeReservationWithoutPlace", lastBikeReservationWithoutPlace);
            EswsBasket.EswsGetBasketInfo basket = data.getParcelableExtra("basketInfo");
            if (basket != null) {
                showBasket(basket);
                return;
            }
        }
        // Otherwise the basket is reloaded if the result was OK or came from a seat screen, even a
        // cancelled one. A cancelled dogs-and-bikes screen changes nothing.
        if (resultCode == Activity.RESULT_OK || requestCode == REQUEST_PLACES) {
            updateBasket(new EswsBasket.EswsGetBasketInfoParam(param.basketId, true));
        }
    }

    @Override
    public void onTaskCompleted(String taskName, TaskResult result, Bundle extras) {
        // Unblocks the screen first, whatever the outcome.
        setBusy(false);
        if (!result.isValidResult()) {
            // A failure drops every queued update, so the rest of a chain from
            // onPlaceErrorFlagSelected is not sent.
            pendingUpdates.clear();
            showToast(result.getError().getMsg(appState).toString(), Toast.LENGTH_LONG);
            return;
        }
        if (taskName.equals(TASK_GET_TRAIN_SCHEMA)) {
            EswsBasket.EswsGetTrainSchemaInfo schema = ((EswsBasket.EswsGetTrainSchema1Result) result).getInfo();
            int connectionTrain = extras.getInt("connectionTrain");
            boolean back = extras.getBoolean("back");
            // A non-empty bg schema opens PlacesBgActivity, whose seat count is at least 1 even
            // when the schema lists no place descriptions; any other schema opens PlacesActivity.
            if (schema.getVehicleBgSchema() != null && !schema.getVehicleBgSchema().isEmpty()) {
                startActivityForResult(PlacesBgActivity.createIntent(this, new PlacesBgActivity.PlacesActivityParam(param.basketId, priceHandle(), connectionTrain, back,
                        extras.getString("class"), extras.getInt("placeCount"), Math.max(1, schema.getPlaceDescs().size()), schema)), REQUEST_PLACES);
            } else {
                startActivityForResult(new Intent(this, PlacesActivity.class).putExtra(PlacesActivity.class.getName(),
                        new PlacesActivity.PlacesActivityParam(param.basketId, priceHandle(), connectionTrain, back, schema)), REQUEST_PLACES);
            }
        } else if (taskName.equals(TASK_UPDATE_BASKET)) {
            // While updates are queued, the intermediate baskets are not shown; only the answer to
            // the last update reaches showBasket.
            if (!pendingUpdates.isEmpty()) {
                updateBasket(pendingUpdates.remove(0));
                return;
            }
            // For a result type basketOf does not know, it gives null and showBasket leaves the
            // screen unchanged.
            showBasket(basketOf(result));
        }
    }

    /** The basket each of the change results carries. */
    private static EswsBasket.EswsGetBasketInfo basketOf(TaskResult result) {
        // Each result type of a change carries the basket it produced; anything else gives null.
        if (result instanceof EswsBasket.EswsSetTrainPlacesResult) return ((EswsBasket.EswsSetTrainPlacesResult) result).getInfo();
        if (result instanceof EswsBasket.EswsSetActivationTypeResult) return ((EswsBasket.EswsSetActivationTypeResult) result).getInfo();
        if (result instanceof EswsBasket.EswsRemoveFromPriceOfferResult) return ((EswsBasket.EswsRemoveFromPriceOfferResult) result).getInfo();
        if (result instanceof EswsBasket.EswsGetBasketInfoResult) return ((EswsBasket.EswsGetBasketInfoResult) result).getInfo();
        return null;
    }

    /**
     * The summary's input: the basket's offer, the ticket (its connections), the passengers and the
     * basket.
     */
    public static class TicketsSummaryActivityParam extends ApiBase.ApiParcelable {
        /**
         * Rebuilds the parameter when it is read from an intent or a saved bundle.
         */
        public static final ParcelableCreator<TicketsSummaryActivityParam> CREATOR = new ParcelableCreator<TicketsSummaryActivityParam>() {
            @Override
            public TicketsSummaryActivityParam createFromParcel(ParcelReader reader) {
                return new TicketsSummaryActivityParam(reader);
            }

            @Override
            public TicketsSummaryActivityParam[] newArray(int size) {
                return new TicketsSummaryActivityParam[size];
            }
        };

        public final EswsBasket.EswsBasketOffersInfo offersInfo;
        public final CommonDb.Ticket ticket;
        public final ImmutableList passengers;
        public final String basketId;

        public TicketsSummaryActivityParam(EswsBasket.EswsBasketOffersInfo offersInfo, CommonDb.Ticket ticket, ImmutableList passengers, String basketId) {
            this.offersInfo = offersInfo;
            this.ticket = ticket;
            this.passengers = passengers;
            this.basketId = basketId;
        }

        public TicketsSummaryActivityParam(ParcelReader reader) {
            // The read order (offer, ticket, passengers, basket id) must match the write order in
            // save, or the fields are read from the wrong place.
            offersInfo = (EswsBasket.EswsBasketOffersInfo) reader.readObject(EswsBasket.EswsBasketOffersInfo.CREATOR);
            ticket = (CommonDb.Ticket) reader.readObject(CommonDb.Ticket.CREATOR);
            passengers = reader.readImmutableList(CommonDb.Passenger.CREATOR);
            basketId = reader.readString();
        }

        @Override
        public void save(ParcelWriter writer, int flags) {
            // Writes in the order the reading constructor reads.
            writer.write(offersInfo, flags);
            writer.write(ticket, flags);
            writer.write(passengers, flags);
            writer.write(basketId);
        }
    }
}
