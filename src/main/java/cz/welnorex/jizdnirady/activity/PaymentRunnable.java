package cz.welnorex.jizdnirady.activity;

import com.albedor.threeds.sdk.api.exceptions.SDKAlreadyInitializedException;

import cz.welnorex.jizdnirady.esws.EswsPayment;
import cz.welnorex.jizdnirady.utils.ThreeDSUtils;

/**
 * Steps of a payment run off the screen's click: 0 a remembered card's payment, which starts the
 * 3-D Secure SDK (on a worker thread) and then the shop's 3-D Secure exchange; 1 another check of a
 * payment still in progress; 2 the Google Pay token sent to finish the payment.
 */
public class PaymentRunnable implements Runnable {
    private final TicketPaymentActivity activity;
    private final int kind;

    public PaymentRunnable(TicketPaymentActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                if (ThreeDSUtils.isInitialized) {
                    activity.handler.post(activity::startThreeDsPayment);
                } else {
                    try {
                        ThreeDSUtils.init3dsSdk(activity, activity.authCallback);
                    } catch (SDKAlreadyInitializedException e) {
                        activity.authCallback.onCompleted();
                    } catch (RuntimeException e) {
                        activity.authCallback.onError(e);
                    }
                }
                break;
            case 1:
                activity.doCheckPayment(true, true);
                break;
            case 2:
                activity.handler.post(() -> activity.getTaskHandler().executeTask("TASK_PAYMENT_FINISH",
                        new EswsPayment.EswsPaymentFinished2Param(activity.basketId, activity.paymentToken), null, true, null));
                break;
            default:
                break;
        }
    }
}
