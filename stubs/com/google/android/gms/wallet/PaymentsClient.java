/*
 * Stand-in for Google Pay (com.google.android.gms:play-services-wallet, not served): there is no Google Pay sheet on this device, so every request for payment data ends as cancelled by the user.
 */
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {
    private final int environment;

    PaymentsClient(int environment) {
        this.environment = environment;
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        return Tasks.forCanceled();
    }
}
