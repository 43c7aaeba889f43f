package cz.welnorex.jizdnirady.activity;

import com.albedor.threeds.sdk.api.transaction.challenge.ChallengeStatusReceiver;

import app.util.Logger;
import cz.welnorex.jizdnirady.esws.EswsPayment;

/**
 * The end of the card issuer's 3-D Secure challenge: done, the shop finishes the payment; cancelled
 * or timed out, the payment stops; an error is reported and the shop is asked how the payment ended.
 */
public class ChallengeCallback implements ChallengeStatusReceiver {
    private final TicketPaymentActivity activity;

    public ChallengeCallback(TicketPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void completed(String transactionStatus) {
        Logger.info("TicketPaymentActivity_esws_3ds", "challenge completed: " + transactionStatus);
        activity.getTaskHandler().executeTask("TASK_PAYMENT_FINISH", new EswsPayment.EswsPaymentFinished2Param(activity.basketId, ""), null, true, null);
    }

    @Override
    public void cancelled() {
        activity.cancelPayment();
    }

    @Override
    public void timedout() {
        activity.cancelPayment();
    }

    @Override
    public void protocolError(String errorDetails) {
        TicketPaymentActivity.reportThreeDsError(activity, true, "ProtocolError", errorDetails, "");
    }

    @Override
    public void runtimeError(String errorMessage) {
        TicketPaymentActivity.reportThreeDsError(activity, true, "RuntimeError", errorMessage, "");
    }
}
