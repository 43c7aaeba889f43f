/*
 * Table row that shows a ticket price in a text view bound during inflation, so setText must be
 * called after onFinishInflate.
 */
package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableRow;
import android.widget.TextView;

import cz.welnorex.jizdnirady.R;

public class PriceView extends TableRow {

    public TextView priceText;


    public PriceView(Context context) {
        super(context);
    }

    public PriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        this.priceText = findViewById(R.id.tv_price);
    }

    /**
     * When third is true the text switches to the secondary light colour. When it is false the
     * current colour is left unchanged.
     */
    public void setText(CharSequence text, boolean third) {
        if (third) {
            priceText.setTextColor(getResources().getColor(R.color.text_secondary_light));
        }
        priceText.setText(text);
    }
}
