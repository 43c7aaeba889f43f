/*
 * Span that draws its text in a fixed colour and in a typeface picked by family, weight and style,
 * bound to the refund-finish dialog.
 */
package cz.welnorex.jizdnirady.dialog;

import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

import fonts.FontProvider;

class RefundTicketFinishDialog$1 extends ForegroundColorSpan {
    public final RefundTicketFinishDialog dialog;
    public final int val$fontFamily;
    public final int val$fontWeight;
    public final int val$fontStyle;

    public RefundTicketFinishDialog$1(RefundTicketFinishDialog refundTicketFinishDialog, int color, int fontFamily, int fontWeight, int fontStyle) {
        super(color);
        this.dialog = refundTicketFinishDialog;
        this.val$fontFamily = fontFamily;
        this.val$fontWeight = fontWeight;
        this.val$fontStyle = fontStyle;
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // The typeface is looked up again at each draw, using the dialog's activity at that moment
        // rather than one captured when the span was made.
        ds.setTypeface(FontProvider.getTypeface(this.dialog.getActivity(), this.val$fontFamily, this.val$fontWeight, this.val$fontStyle));
    }
}
