/*
 * Shows one passenger's ticket line in an order summary: name, tariff, passenger count, price or
 * error text, a print-needed note and a restrictions link. onFinishInflate finds the child views
 * of the inflated layout and must run before setParam. setParam fills those views from a price
 * record and a parts record and sets the separator lines based on the line's position in its
 * group. Tapping the line opens a web page with the ticket conditions built from the stored price
 * record and logs an analytics event. When the parts record reports an error, the line hides most
 * details and stops handling taps.
 */
package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.WebActivity;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.db.CommonDb;
import cz.welnorex.jizdnirady.esws.EswsBasket.EswsBasketOffersPartsInfo;
import cz.welnorex.jizdnirady.esws.EswsBasket.EswsBasketOffersPricesInfo;

import java.util.List;

import app.util2.TicketText;
import app.util2.TextHelper;
import app.util2.TicketTextBuilder;

public class TicketSummaryPassengerLine extends LinearLayout implements View.OnClickListener{
	public final Context context;
    public TextView nameLabel, tariffLabel, personCountLabel, priceErrorLabel, ticketNeedPrint;
    public TextView nameView, tariffView, personCountView, priceErrorView, restrictionsView;
    public ImageView restrictionIcon;
    public LinearLayout bottomPart;
    public View bottomLine, topLine;
    public ImageView bulletIcon;

    /**
     * Assigned together with pricesInfo in setParam, so onClick only uses it after setParam has
     * run.
     */
    public CommonApplication commonApplication;
    public String analyticsId;

    /**
     * Price record from the last setParam call; when it is null, onClick does nothing.
     */
    public EswsBasketOffersPricesInfo pricesInfo;

    public TicketSummaryPassengerLine(Context context) {
        super(context);
        this.context = context;
    }

    public TicketSummaryPassengerLine(Context context, AttributeSet attrs) {
	    super(context, attrs);
        this.context = context;
    }

    @SuppressWarnings("unused")
    public TicketSummaryPassengerLine(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
        this.context = context;
    }


    /**
     * Showing the warning turns the tariff text red; hiding it does not restore the previous
     * color.
     */
    public final void setWarningVisibility(boolean show) {
        restrictionIcon.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show)
            tariffView.setTextColor(ContextCompat.getColor(context, R.color.red_3));
    }

    @Override
    public void onClick(View view) {
        if (pricesInfo == null)
            return;
        // The conditions page is built from the fare type, warning, tariff info and cancellation
        // info of the stored price record.
        Intent intent = WebActivity.createIntent(getContext(), "", getContext().getString(R.string.tickets_summary_restrictions), false,
                TicketTextBuilder.buildTicketDetailHtml(getContext(), pricesInfo.getFareType(), "", pricesInfo.getWarning(), pricesInfo.getTarInfo(), pricesInfo.getAnnul(), null, false),
                "TermsOfTravel");
        getContext().startActivity(intent);
        commonApplication.getEngineHolder().logEvent(analyticsId, analyticsId, "OnTap:Action", "ShowTransportConditions", 0L);
    }

    public void onFinishInflate () {
        super.onFinishInflate ();
        nameLabel = (TextView)findViewById(R.id.tv_name_label);
        tariffLabel = (TextView)findViewById(R.id.tv_tariff_label);
        personCountLabel = (TextView)findViewById(R.id.tv_person_count_label);
        priceErrorLabel = (TextView)findViewById(R.id.tv_price_or_glag_error_label);
        ticketNeedPrint = (TextView)findViewById(R.id.tv_ticket_need_print);

        nameView = (TextView)findViewById(R.id.tv_name);
        tariffView = (TextView)findViewById(R.id.tv_tariff);
        personCountView = (TextView)findViewById(R.id.tv_person_count);
        priceErrorView = (TextView)findViewById(R.id.tv_price_or_flag_error);
        restrictionIcon = (ImageView)findViewById(R.id.ib_restriction_icon);
        restrictionsView = (TextView)findViewById(R.id.tv_restrictions);

        bottomPart = (LinearLayout)findViewById(R.id.ll_line_bottom_part);
        bottomLine = findViewById(R.id.v_line_bottom_full);
        topLine = findViewById(R.id.v_line_top);
        bulletIcon = (ImageView)findViewById(R.id.iv_bullet_icon);

        // mutate gives this drawable its own state, so the theme-color tint does not change other
        // drawables loaded from the same resource.
        Drawable icn = ResourcesCompat.getDrawable(getResources(), R.drawable.content_ic_detail_bullet, null);

        if (icn != null) {
            icn.mutate().setColorFilter(ContextCompat.getColor(getContext(), CustomApplication.getThemeColorRes()), PorterDuff.Mode.SRC_IN);
        }

        bulletIcon.setImageDrawable(icn);

        // Makes the whole line tappable; the error branch of setParam removes this listener.
        setOnClickListener(this);
    }

    public void setParam(EswsBasketOffersPartsInfo partsInfo, EswsBasketOffersPricesInfo prices, List<CommonDb.Passenger> passengers, int passIdx, boolean lastPP, boolean lastPPInOI, boolean firstPP, String analyticsId) {
        this.pricesInfo = prices;
        commonApplication = CommonApplication.getInstance();
        this.analyticsId = analyticsId;

        // When prices is null, every view that depends on prices keeps its previous visibility and
        // text.
        if (prices != null) {
            // Bit 1 of the ticket flags shows the print-needed note.
            if ((prices.getTicketFlags() & 1) != 0)
                ticketNeedPrint.setVisibility(View.VISIBLE);
            else
                ticketNeedPrint.setVisibility(View.GONE);

            // The name is hidden when there are no passenger indices, no passengers, or bit 4 of
            // the ticket flags is clear.
            if (prices.getPassengerIdx().isEmpty() || passengers.isEmpty() || (prices.getTicketFlags() & 4) == 0) {
                nameLabel.setVisibility(View.GONE);
                nameView.setVisibility(View.GONE);
            } else {
                // passIdx must be a valid index into passengers here. The name is hidden when both
                // first name and surname are empty; if only one is set, the text gets a leading or
                // trailing space.
                if (passengers.get(passIdx).getProfile().getName().length() == 0 && passengers.get(passIdx).getProfile().getSurname().length() == 0) {
                    nameLabel.setVisibility(View.GONE);
                    nameView.setVisibility(View.GONE);
                } else {
                    nameLabel.setVisibility(View.VISIBLE);
                    nameView.setVisibility(View.VISIBLE);
                    String name = passengers.get(passIdx).getProfile().getName() + " " + passengers.get(passIdx).getProfile().getSurname();
                    nameView.setText(name);
                }
            }

            if (prices.getFareType().length() == 0) {
                tariffLabel.setVisibility(View.GONE);
                tariffView.setVisibility(View.GONE);
            } else {
                tariffLabel.setVisibility(View.VISIBLE);
                tariffView.setVisibility(View.VISIBLE);
                tariffView.setText(TextHelper.capitalize(prices.getFareType()));
            }

            // The count appears only for two or more passenger indices; for example, 3 indices
            // show "3".
            if (prices.getPassengerIdx().isEmpty() || prices.getPassengerIdx().size() == 1) {
                personCountView.setVisibility(View.GONE);
                personCountLabel.setVisibility(View.GONE);
            } else {
                personCountLabel.setVisibility(View.VISIBLE);
                personCountView.setVisibility(View.VISIBLE);
                personCountView.setText(String.valueOf(prices.getPassengerIdx().size()));
            }
        }

        // Bit value 1 clear in the part flags means the error state. err is shown, with
        // TicketText supplying the default text.
        final int cntErr = partsInfo.getFlags();
        final String err = partsInfo.getErrInfo();

        // This branch also hides everything the prices block above may have made visible, so the
        // error state always wins over price data.
        if ((cntErr & 1) == 0) {
            priceErrorLabel.setVisibility(View.GONE);
            priceErrorView.setVisibility(View.VISIBLE);
            priceErrorView.setText(TicketText.errorOrDefault(getContext(), err));
            priceErrorView.setTextColor(ContextCompat.getColor(context, R.color.red_3));
            priceErrorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_body_1));
            Drawable icn = ResourcesCompat.getDrawable(getResources(), R.drawable.content_ic_detail_bullet_warning, null);

            if (icn != null) {
                icn.mutate().setColorFilter(ContextCompat.getColor(getContext(), R.color.red_3), PorterDuff.Mode.SRC_IN);
            }

            bulletIcon.setImageDrawable(icn);
            restrictionIcon.setVisibility(View.GONE);
            restrictionsView.setVisibility(View.GONE);
            nameLabel.setVisibility(View.GONE);
            nameView.setVisibility(View.GONE);
            tariffLabel.setVisibility(View.GONE);
            tariffView.setVisibility(View.GONE);
            personCountLabel.setVisibility(View.GONE);
            personCountView.setVisibility(View.GONE);
            ticketNeedPrint.setVisibility(View.GONE);
            // Nothing in setParam sets the listener or clickability back, so a line that once
            // showed an error stays non-clickable.
            setOnClickListener(null);
            setClickable(false);
        } else {
            if (prices != null) {
                // The price and the error share one view; an empty formatted price hides both the
                // label and the view.
                String priceTxt = TextHelper.formatPrice(prices.getPrice(), prices.getCurrency(), getContext());
                if (priceTxt.isEmpty()) {
                    priceErrorLabel.setVisibility(View.GONE);
                    priceErrorView.setVisibility(View.GONE);
                } else {
                    priceErrorLabel.setVisibility(View.VISIBLE);
                    priceErrorView.setVisibility(View.VISIBLE);
                    priceErrorView.setText(priceTxt);
                }
                restrictionsView.setText(TextHelper.underline(getContext().getString(R.string.tickets_summary_restrictions)));
                // The restriction icon appears only when the price record has a non-empty warning.
                setWarningVisibility(!prices.getWarning().isEmpty());
            }
            else {
                priceErrorLabel.setVisibility(View.GONE);
                priceErrorView.setVisibility(View.GONE);
            }
        }

        // The last line of a group hides its bottom part. It then either shows a full-width
        // closing line, or, when lastPPInOI is false, adds bottom padding on top of the current
        // padding, so repeating this call increases the padding each time.
        if (lastPP) {
            bottomPart.setVisibility(View.GONE);
            if (lastPPInOI) {
                bottomLine.setVisibility(View.VISIBLE);
            } else {
                bottomLine.setVisibility(View.GONE);
                setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + getResources().getDimensionPixelOffset(R.dimen.margin_vert_small_mid));
            }
        } else {
            bottomPart.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.GONE);
        }

        // Only the first line in the group shows the top separator.
        if (firstPP) {
            topLine.setVisibility(View.VISIBLE);
        } else {
            topLine.setVisibility(View.GONE);
        }
    }
}
