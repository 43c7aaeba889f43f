/*
 * Binds one ticket to a card layout: after inflation it looks up its child views, gives the card a
 * rounded outline and a small elevation, reads theme colors, and attaches click listeners to the
 * card, the more button and the activate button. updateCard turns the ticket data, the current
 * time and the return-trip flag into a TicketCardState and pushes it onto the children: stripe
 * color, progress, opacity, texts, text colors and which optional parts are visible. ticketData
 * and returnTrip are read from public fields, so they must be set before updateCard is called.
 */
package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import listener.TicketCardListener;
import ticket.TicketCardData;
import ticket.TicketCardState;
import time.DateTime;
import util.JourneyComparator;

public class TicketCardView extends FrameLayout {

    public TicketCardListener listener;
    public String ticketNumber;
    public TicketCardData ticketData;
    public boolean returnTrip;

    public View cardView;
    public TicketCardBackgroundView backgroundView;
    public TextView validityText;
    public TextView priceText;
    public ImageButton moreButton;
    public TextView tariffText;
    public ImageView warningBadge;
    public TextView checkInText;
    public TextView messageText;
    public TextView activateButton;

    /**
     * Colors read once in onFinishInflate and reused by every updateCard call.
     */
    public int textPrimaryColor;
    public int stripeColor;
    public int warningColor;
    public int greenColor;

    public TicketCardView(Context context) {
        super(context);
    }

    public TicketCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TicketCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();

        // Each id must exist in the inflated layout, because the later calls use these views
        // without null checks.
        cardView = findViewById(R.id.card);
        backgroundView = findViewById(R.id.card_background);
        validityText = findViewById(R.id.tv_validity);
        priceText = findViewById(R.id.tv_price);
        moreButton = findViewById(R.id.btn_more);
        tariffText = findViewById(R.id.tv_tariff);
        warningBadge = findViewById(R.id.iv_warning_badge);
        checkInText = findViewById(R.id.tv_check_in);
        messageText = findViewById(R.id.tv_message);
        activateButton = findViewById(R.id.btn_activate);

        float cornerRadius = getResources().getDimension(R.dimen.ticket_card_corner_radius);

        // Given the same corner radius dimension that TicketCardBackgroundView draws with.
        cardView.setOutlineProvider(new RoundedOutlineProvider(cornerRadius));
        // 1.5 dp converted to pixels for the current display density.
        cardView.setElevation(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, getResources().getDisplayMetrics()));

        textPrimaryColor = resolveThemeColor(R.attr.text_primary_color);
        stripeColor = resolveThemeColor(R.attr.ticket_card_stripe_color);
        warningColor = resolveThemeColor(R.attr.ticket_card_warning_color);

        greenColor = ContextCompat.getColor(getContext(), R.color.ticket_card_green);

        // All three listeners share one class and are told apart by the index passed with each.
        cardView.setOnClickListener(new TicketCardClickListener(this, 0));
        moreButton.setOnClickListener(new TicketCardClickListener(this, 1));
        activateButton.setOnClickListener(new TicketCardClickListener(this, 2));
    }

    public final int resolveThemeColor(int attr) {
        TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(attr, tv, true);
        if (tv.resourceId != 0) {
            return ContextCompat.getColor(getContext(), tv.resourceId);
        }
        return tv.data;
    }

    /**
     * Does nothing until ticketData is set; animated is handed on to the background view, which
     * animates only when progress was already enabled and stays enabled.
     */
    public final void updateCard(boolean animated, DateTime currentTime) {
        if (ticketData == null) return;

        // Every decision about what to show comes from this computed state; the rest of the method
        // only applies it.
        TicketCardState state = JourneyComparator.getCardState(getContext(), ticketData, currentTime, returnTrip);
        boolean isActive = state.active;
        float progress = state.progress;
        boolean isInvalid = state.invalid;

        // Active tickets get the green stripe and an enabled progress fill; inactive ones get the
        // themed stripe and have the progress hidden.
        backgroundView.setStripeColor(isActive ? greenColor : stripeColor);

        backgroundView.setProgress(isActive, progress, animated);
        // Half opacity when the ticket is disabled or inactive at currentTime, full opacity
        // otherwise.
        setAlpha(ticketData.disabled || JourneyComparator.isInactive(ticketData, currentTime) ? 0.5f : 1.0f);
        validityText.setText(state.validityText);
        // An invalid ticket never shows warning colors, even when the state flags a warning.
        validityText.setTextColor(!isInvalid && state.validityWarning ? warningColor : textPrimaryColor);

        priceText.setTextColor(textPrimaryColor);
        ImageViewCompat.setImageTintList(moreButton, ColorStateList.valueOf(textPrimaryColor));

        tariffText.setTextColor(!isInvalid && state.tariffWarning ? warningColor : textPrimaryColor);
        warningBadge.setVisibility(state.showWarningBadge ? VISIBLE : GONE);

        checkInText.setText(state.checkInText);
        // Empty texts hide their view so the layout reserves no space for them.
        checkInText.setVisibility(state.checkInText.isEmpty() ? GONE : VISIBLE);

        messageText.setText(state.messageText);
        messageText.setVisibility(state.messageText.isEmpty() ? GONE : VISIBLE);

        activateButton.setVisibility(state.showActivateButton ? VISIBLE : GONE);
    }

    public EswsBasket.EswsBasketTicketsInfo getTicket() {
        // Null when no ticket data is bound.
        return ticketData != null ? ticketData.ticket : null;
    }
}
