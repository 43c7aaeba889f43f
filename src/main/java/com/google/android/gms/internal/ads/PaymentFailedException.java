package com.google.android.gms.internal.ads;

/** An error with its message only: the failed 3-D Secure payment the payment screen records. */
public class PaymentFailedException extends RuntimeException {
    public PaymentFailedException(String message) {
        super(message);
    }
}
