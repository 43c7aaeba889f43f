package com.google.android.gms.internal.ads;

/** An error with its message only: the failed 3-D Secure payment the payment screen records. */
public class j7_2 extends RuntimeException {
    public j7_2(String message) {
        super(message);
    }
}
