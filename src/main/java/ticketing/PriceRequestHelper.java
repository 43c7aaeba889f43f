/*
 * Prices a connection for a list of passengers and puts it into a new basket by chaining three
 * tasks through the host's TaskFragment. requestBasketOffers builds the price request and starts
 * the first task. Each later task is started from handleTaskCompleted when the previous one
 * succeeds, so the screen must pass every completion there. The fields set by requestBasketOffers,
 * plus priceHandle and basketId filled in by the first two tasks, carry the request from one step
 * to the next. A failure at any step ends the chain in onError, which hides the progress and picks
 * the listener callback from the error id.
 */
package ticketing;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.util.Logger;
import app.util2.TicketText;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.crws.CrwsDateFormatter;
import cz.welnorex.jizdnirady.db.CommonDb;
import cz.welnorex.jizdnirady.dialog.BuyTicketListener;
import cz.welnorex.jizdnirady.esws.EswsBase;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;
import cz.welnorex.jizdnirady.lib.task.TaskErrors;
import cz.welnorex.jizdnirady.lib.task.TaskFragment;

/**
 * Puts a connection with its passengers into a new basket, in three tasks one after another: the
 * connection's price for these passengers (CRWS), a new basket and the priced offer added to it
 * (ESWS). The screen (BuyTicketListener, an activity) gets the basket's offer or the reason why the
 * ticket cannot be bought; it hands every task result to handleTaskCompleted first.
 */
public class PriceRequestHelper {
    /**
     * These names are the keys under which TaskFragment runs and cancels the tasks, and the cases
     * handleTaskCompleted switches on.
     */
    public static final String TASK_PRICE = "TASK_TC_GET_CONNECTION_WITH_PRICE_REQUEST";
    public static final String TASK_CREATE_BASKET = "TASK_TC_CREATE_BASKET";
    public static final String TASK_ADD_TO_BASKET = "TASK_TC_ADD_TO_BASKET";

    private final BuyTicketListener listener;
    private final AppState appState;

    /**
     * These are set by requestBasketOffers and read by the later steps; priceHandle and basketId
     * come from the first two tasks. A new request overwrites them all, so only one purchase can
     * be in progress per helper.
     */
    private CommonDb.Ticket ticket;
    private boolean backTicket;
    private int handle;
    private ArrayList<CommonDb.Passenger> passengers;
    private int flags;
    private String priceHandle;
    private String basketId;

    public PriceRequestHelper(BuyTicketListener listener, AppState appState) {
        this.listener = listener;
        this.appState = appState;
    }

    /**
     * The host context must be a FragmentActivity, because of this cast.
     */
    private TaskFragment tasks() {
        return TaskFragment.getInstance((FragmentActivity) listener.getHostContext());
    }

    /**
     * Starts the purchase of the ticket's connection (its back connection for a back ticket, which
     * also needs the outbound handle kept in the app state) for these passengers.
     */
    public void requestBasketOffers(CommonDb.Ticket ticket, boolean backTicket, int handle, List<CommonDb.Passenger> passengers, int flags) {
        this.ticket = ticket;
        this.backTicket = backTicket;
        this.handle = handle;
        // The list is copied, so later changes to the caller's list do not alter what the later
        // steps send or hand back.
        this.passengers = new ArrayList<>(passengers);
        this.flags = flags;
        CrwsConnections.CrwsConnectionInfo connection = backTicket ? ticket.getReturnConnectionInfo() : ticket.getConnectionInfo();
        String request;
        try {
            // If the request cannot be built, the error is only logged: no progress is shown and
            // earlier tasks are not cancelled.
            request = createPriceRequest(connection).toString();
        } catch (JSONException e) {
            Logger.logException("PriceRequestHelper", "Creation of priceRequestInfo failed", e);
            return;
        }
        // Cancels the three tasks of any earlier request before the new price task starts.
        cancel();
        listener.showProgress();
        tasks().executeTask(TASK_PRICE, new CrwsConnections.CrwsGetConnectionWithPriceRequestParam(appState.getSettings().getCombId(),
                handle, connection.getId(), false, false, request, false), null, false, null);
    }

    private JSONObject createPriceRequest(CrwsConnections.CrwsConnectionInfo connection) throws JSONException {
        // With no price offer on the connection the flags are 0, so no names, birthdates or
        // passenger flags are sent.
        int offerFlags = connection.getPriceOffer() != null ? connection.getPriceOffer().getFlags() : 0;
        JSONObject info = new JSONObject();
        // A back ticket also names the outbound connection: its handle kept in the app state and
        // its id from the ticket.
        if (backTicket) {
            info.put("connHandleThere", appState.connHandleThere);
            info.put("connIdThere", ticket.getConnectionInfo().getId());
            info.put("connMaskThere", -1);
        }
        info.put("connMask", -1);
        info.put("priceDetails", 66);
        info.put("currency", 0);
        JSONArray list = new JSONArray();
        for (int i = 0; i < passengers.size(); i++) {
            CommonDb.Passenger passenger = passengers.get(i);
            JSONObject p = new JSONObject();
            p.put("passengerId", passenger.type.id);
            JSONArray reductions = new JSONArray();
            for (CommonDb.PassengerReduction reduction : passenger.reductions) {
                reductions.put(reduction.id);
            }
            // The reductionId key is left out entirely for a passenger without reductions.
            if (reductions.length() > 0) {
                p.put("reductionId", reductions);
            }
            // The same rules as the passengers screen: names when the offer asks for them (4 all,
            // 512 the first), the birthdate on 128, a baby carriage (offer 16) and a child (offer 32) in flags.
            if ((offerFlags & 4) != 0 || (i == 0 && (offerFlags & 512) != 0)) {
                p.put("name", passenger.profile.name);
                p.put("surname", passenger.profile.surname);
            }
            if ((offerFlags & 128) != 0) {
                p.put("birthdate", CrwsDateFormatter.DATE_FORMAT.c(passenger.profile.birthdate));
            }
            // This is true if any of the passenger's reductions has bit 2.
            boolean childReduction = false;
            for (CommonDb.PassengerReduction reduction : passenger.reductions) {
                childReduction |= (reduction.flags & 2) != 0;
            }
            // For example, with offer flags 48, a special passenger whose type has bit 1 adds 1,
            // and a child reduction with a card adds 2, giving 3. If neither applies, the result
            // is 0.
            p.put("flags", ((offerFlags & 16) != 0 && (passenger.type.flags & 1) != 0 && passenger.special ? 1 : 0)
                    + ((offerFlags & 32) != 0 && childReduction && passenger.card ? 2 : 0));
            list.put(p);
        }
        info.put("passengers", list);
        info.put("clientInfo", new CrwsConnections.CrwsClientInfo(EswsBase.EswsParam.USER_ID).createJSON());
        // The server receives the info wrapped under the single key priceRequestInfo.
        return new JSONObject().put("priceRequestInfo", info);
    }

    public void cancel() {
        // Cancels only while the host is a FragmentActivity that is not finishing; otherwise
        // nothing is cancelled.
        if (listener.getHostContext() instanceof FragmentActivity && !((FragmentActivity) listener.getHostContext()).isFinishing()) {
            TaskFragment t = tasks();
            t.cancelTask(TASK_PRICE, null);
            t.cancelTask(TASK_CREATE_BASKET, null);
            t.cancelTask(TASK_ADD_TO_BASKET, null);
        }
    }

    /** Takes the result of one of the three tasks; false for any other task. */
    public boolean handleTaskCompleted(String taskName, TaskResult result) {
        switch (taskName) {
            case TASK_PRICE:
                if (!result.isValidResult()) {
                    onError(result);
                    return true;
                }
                CrwsConnections.CrwsConnectionInfo info = ((CrwsConnections.CrwsGetConnectionWithPriceRequestResult) result).getInfo();
                EswsBasket.EswsBasketOffersInfo offer = info.getPriceOffer();
                // If there is no offer or no price handle, the chain stops here. The screen gets
                // the first error message of the offer's outbound and back parts, or an empty text
                // when there is no offer at all.
                if (offer == null || offer.getPriceHandle() == null || offer.getPriceHandle().isEmpty()) {
                    listener.hideProgress();
                    listener.onCannotBuyTicketYet(offer == null ? "" : TicketText.firstErrorMessage(listener.getHostContext(), offer.getParts(), offer.getPartsBack()), ticket, backTicket);
                    return true;
                }
                priceHandle = offer.getPriceHandle();
                // A signed-in user's profile id becomes the basket's customer; otherwise an empty
                // id is sent.
                CommonDb.UserProfile customer = appState.getSettings().isLoggedIn() ? appState.getSettings().userProfile : null;
                tasks().executeTask(TASK_CREATE_BASKET, new EswsBasket.EswsCreateBasketParam(customer != null ? customer.id : ""), null, false, null);
                return true;
            case TASK_CREATE_BASKET:
                if (!result.isValidResult()) {
                    onError(result);
                    return true;
                }
                basketId = ((EswsBasket.EswsCreateBasketResult) result).getInfo().getData();
                // For a back ticket, the outbound handle and id come first and then the return
                // handle and id. A one-way ticket sends -1 for the second pair.
                EswsBasket.EswsAddToBasketParam add = backTicket
                        ? new EswsBasket.EswsAddToBasketParam(basketId, priceHandle, appState.connHandleThere, ticket.getConnectionInfo().getId(), handle, ticket.getReturnConnectionInfo().getId())
                        : new EswsBasket.EswsAddToBasketParam(basketId, priceHandle, handle, ticket.getConnectionInfo().getId(), -1, -1);
                tasks().executeTask(TASK_ADD_TO_BASKET, add, null, false, null);
                return true;
            case TASK_ADD_TO_BASKET:
                if (!result.isValidResult()) {
                    onError(result);
                    return true;
                }
                EswsBasket.EswsGetBasketInfo basket = ((EswsBasket.EswsAddToBasketResult) result).getInfo();
                listener.hideProgress();
                // An empty offer list is reported as the unknown error. Otherwise the last offer
                // of the basket is handed to the screen, along with the passengers and flags of
                // the request.
                if (basket.getOffers().isEmpty()) {
                    listener.onCannotBuyTicket(TaskErrors.BaseError.ERR_UNKNOWN_ERROR.getId(), ticket, "", backTicket);
                } else {
                    listener.onBasketOffersReceived((EswsBasket.EswsBasketOffersInfo) basket.getOffers().get(basket.getOffers().size() - 1), basketId, ticket, passengers, flags);
                }
                return true;
            default:
                return false;
        }
    }

    private void onError(TaskResult result) {
        listener.hideProgress();
        int id = result.getError().getId();
        // Error ids 22 and 1003 show the connection error dialog instead of the generic task
        // error.
        if (id == 22 || id == 1003) {
            listener.showConnectionErrorDialog();
        } else if (id == 4224) {
            // The price handle is no longer known to the timetable server.
            listener.onPriceRequestFailed(false);
        } else {
            listener.onTaskError(result);
        }
    }
}
