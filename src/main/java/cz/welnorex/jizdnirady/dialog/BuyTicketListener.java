package cz.welnorex.jizdnirady.dialog;

import android.content.Context;

import java.util.ArrayList;

import cz.welnorex.jizdnirady.db.CommonDb;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;

/**
 * The screen behind a ticket purchase (ticketing.PriceRequestHelper): it is told the steps of
 * price request, basket and offers, and the reasons a ticket cannot be bought.
 */
public interface BuyTicketListener {
    void openMainActivity();

    /** The basket holds the priced offer: the summary of the offer can open. */
    void onBasketOffersReceived(EswsBasket.EswsBasketOffersInfo offersInfo, String basketId, CommonDb.Ticket ticket, ArrayList passengers, int flags);

    void onCannotBuyTicket(int errCode, CommonDb.Ticket ticket, String message, boolean isBackTicket);

    void onCannotBuyTicketYet(String message, CommonDb.Ticket ticket, boolean isBackTicket);

    void showProgress();

    void hideProgress();

    Context getHostContext();

    void showConnectionErrorDialog();

    /** The connection is no longer known to the server; without a retry it must be looked up again. */
    void onPriceRequestFailed(boolean allowRetry);

    void onTaskError(TaskResult result);
}
