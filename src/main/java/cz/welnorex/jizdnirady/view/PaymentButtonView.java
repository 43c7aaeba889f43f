/*
 * Shows up to two payment-method buttons from an inflated layout and reports which one the user
 * taps. onFinishInflate binds the two containers and their logos, so setParam must run after
 * inflation. For each payment that has something to show, setParam makes its container visible and
 * sets the logo. The logo is a bundled card image or a remote image loaded with Picasso. The
 * selected payment gets the big background and every other one is shrunk. A click on a container
 * passes that payment to the listener.
 */
package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.esws.EswsPayment;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;


import app.util2.ViewUtils;

/**
 * Najde 1 nebo 2 tlačítka platebních metod a přiřadí je k správnému kontejneru. V logu sleduje úspěšné načtení obrázku.
 */
public class PaymentButtonView extends LinearLayout {

    public LinearLayout firstLayout;

    public LinearLayout secondLayout;

    public ImageView firstLogo;

    public ImageView secondLogo;

    /**
     * 12 dp in pixels, for example 24 px at density 2. Field initializers run after the
     * LinearLayout constructor, so getResources is already usable here.
     */
    public int paddingPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

    public PaymentButtonView(Context context)
    {
        super(context);
    }

    public PaymentButtonView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PaymentButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Until this runs, the four view fields are null.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        firstLayout = findViewById(R.id.ll_first);
        secondLayout = findViewById(R.id.ll_second);
        firstLogo = findViewById(R.id.iv_logo1);
        secondLogo = findViewById(R.id.iv_logo2);
    }

    /**
     * Metoda pro nastavení možností. Vždy je potřeba poslat platbu 1.
     * @param firstPayment platba 1
     * @param secondPayment platba 2, může být null
     * @param selectedPayment vybraná platební metoda
     * @param picasso picasso kvůli nastavení obrázku
     * @param listener listener pro výběr platby
     */
    public void setParam(final EswsPayment.EswsPaymentTypeInfo firstPayment, final EswsPayment.EswsPaymentTypeInfo secondPayment, EswsPayment.EswsPaymentTypeInfo selectedPayment, Picasso picasso, final OnPaymentSelectedListener listener)
    {
        // A button appears only for a card payment, which uses a bundled image, or for a payment
        // with a non-empty image URL. firstPayment must be non-null because it is dereferenced
        // here.
        if (!firstPayment.getImageUrl().isEmpty() || firstPayment.isPaymentByCard()) {
            // Containers are only ever made visible here, never hidden, so a skipped payment keeps
            // the visibility set by the layout.
            firstLayout.setVisibility(VISIBLE);
            if (firstPayment.isPaymentByCard()) {
                firstLogo.setImageResource(R.drawable.pay_cards);
            } else {
                // The load is asynchronous. If the download fails, a short toast with the
                // download-error text is shown.
                picasso
                        .load(firstPayment.getImageUrl())
                        .into(firstLogo, new Callback() {
                            @Override
                            public void onSuccess() {
                                Log.d("TAG", "onSuccess");
                            }

                            @Override
                            public void onError(Exception e) {
                                ViewUtils.createTextToastForView(getContext(), getResources().getString(R.string.payment_download_type_picture_error), Toast.LENGTH_SHORT, PaymentButtonView.this).show();
                            }
                        });
            }
            // Selection is decided by EswsPaymentTypeInfo.equals. The selected button keeps its
            // scale, while any other gets the small background at 90 % size.
            if (firstPayment.equals(selectedPayment)) {
                firstLayout.setBackgroundResource(R.drawable.content_btn_big_normal);
            } else {
                firstLayout.setBackgroundResource(R.drawable.content_btn_small_normal);
                firstLayout.setScaleX(0.9f);
                firstLayout.setScaleY(0.9f);
            }

            // Padding is applied after the background because setting a background drawable can
            // replace the view's padding with the drawable's own.
            firstLayout.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
            firstLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener must be non-null by the time the button is tapped.
                    listener.onPaymentSelected(firstPayment);
                }
            });
        }

        // !(empty && !card) is the same as !empty || card, so this is the first payment's test
        // plus a null check for the optional second payment.
        if (secondPayment != null && !(secondPayment.getImageUrl().isEmpty() && !secondPayment.isPaymentByCard())) {
            secondLayout.setVisibility(VISIBLE);
            if (secondPayment.isPaymentByCard()) {
                secondLogo.setImageResource(R.drawable.pay_cards);
            } else {
                picasso
                        .load(secondPayment.getImageUrl())
                        .into(secondLogo, new Callback() {
                            @Override
                            public void onSuccess() {
                                Log.d("TAG", "onSuccess");
                            }

                            @Override
                            public void onError(Exception e) {
                                ViewUtils.createTextToastForView(getContext(), getResources().getString(R.string.payment_download_type_picture_error), Toast.LENGTH_SHORT, PaymentButtonView.this).show();
                            }
                        });
            }

            if (secondPayment.equals(selectedPayment)) {
                secondLayout.setBackgroundResource(R.drawable.content_btn_big_normal);
            } else {
                secondLayout.setBackgroundResource(R.drawable.content_btn_small_normal);
                secondLayout.setScaleX(0.9f);
                secondLayout.setScaleY(0.9f);
            }

            secondLayout.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
            secondLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onPaymentSelected(secondPayment);
                }
            });
        }
    }

    public interface OnPaymentSelectedListener {
        void onPaymentSelected(EswsPayment.EswsPaymentTypeInfo type);
    }
}
