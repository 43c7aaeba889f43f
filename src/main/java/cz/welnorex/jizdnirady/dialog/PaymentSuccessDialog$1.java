/*
 * Colours its text like a plain foreground span, then on every draw sets a typeface built from the
 * stored family, weight and style, using the owning dialog's activity.
 */
package cz.welnorex.jizdnirady.dialog;

import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

import fonts.FontProvider;

class PaymentSuccessDialog$1 extends ForegroundColorSpan {
    public final PaymentSuccessDialog dialog;
    public final int val$fontFamily;
    public final int val$fontWeight;
    public final int val$fontStyle;

    public PaymentSuccessDialog$1(PaymentSuccessDialog paymentSuccessDialog, int color, int fontFamily, int fontWeight, int fontStyle) {
        super(color);
        this.dialog = paymentSuccessDialog;
        this.val$fontFamily = fontFamily;
        this.val$fontWeight = fontWeight;
        this.val$fontStyle = fontStyle;
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        // The parent call applies the colour first, and the typeface is then set on the same
        // paint.
        super.updateDrawState(ds);
        ds.setTypeface(FontProvider.getTypeface(this.dialog.getActivity(), this.val$fontFamily, this.val$fontWeight, this.val$fontStyle));
    }
}
