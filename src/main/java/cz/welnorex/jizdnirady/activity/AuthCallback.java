package cz.welnorex.jizdnirady.activity;

import com.albedor.threeds.sdk.api.ThreeDS2Service;

import app.util.Logger;
import cz.welnorex.jizdnirady.utils.ThreeDSUtils;

/** The 3-D Secure SDK started (the payment goes on with the shop) or failed (the payment stops). */
public class AuthCallback implements ThreeDS2Service.InitializationCallback {
    private final TicketPaymentActivity activity;

    public AuthCallback(TicketPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted() {
        ThreeDSUtils.isInitialized = true;
        activity.handler.post(activity::startThreeDsPayment);
    }

    @Override
    public void onError(Exception e) {
        Logger.logError("TicketPaymentActivity_esws_3ds", "3DS SDK initialization failed: " + e);
        activity.handler.post(activity::cancelPayment);
    }
}
