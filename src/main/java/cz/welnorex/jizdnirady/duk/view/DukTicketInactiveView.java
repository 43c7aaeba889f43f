/*
 * Shows one ticket card for a DukTicket, filling views that onFinishInflate binds by id, so
 * setData may only be called after inflation. setData first fills the shared top section: the
 * price, the from/to zones or a network-wide label, and the product name with its duration. It
 * then branches. For an active ticket with a positive duration, it sets up a progress bar and
 * text, then posts a TicketProgressTicker on the view's Handler to keep them moving. For an
 * inactive ticket, it shows a refunded, cancelled or expired note, or an activate button that
 * calls the supplied ActionCallback. Each setData removes the previous ticker before creating a
 * new one, and stopTicker removes it again when the ticker calls back.
 */
package cz.welnorex.jizdnirady.duk.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.duk.models.DukTicket;
import cz.welnorex.jizdnirady.duk.models.TariffProfile;
import cz.welnorex.jizdnirady.duk.models.Zone;
import cz.welnorex.jizdnirady.style.CustomHtml;
import cz.welnorex.jizdnirady.view.ArrowView;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import common.LayoutUtils;
import common.TimeProvider;

import dates.DateFormatter;

import tickets.TicketProgressTicker;
import tickets.TicketUtils;

/**
 * A RelativeLayout whose child views come from its XML layout and are looked up by id rather than
 * created in code.
 */
public class DukTicketInactiveView extends RelativeLayout {

    /**
     * The context passed to the constructor, used for strings, colours, drawables and dimensions.
     */
    public Context context;
    /**
     * A Handler built with no arguments, so it uses the Looper of the thread that constructs the
     * view; tickers are posted to it and removed from it.
     */
    public Handler handler;

    /**
     * These stay null until onFinishInflate runs; setData dereferences them without checks.
     */
    public DukTicketView ticketView;
    public RelativeLayout topLayout;
    public RelativeLayout priceLayout;
    public ImageView ticketTypeIcon;
    public TextView priceText;
    public ImageView optionsIcon;
    public TextView fromText;
    public ArrowView arrow;
    public TextView toText;
    public TextView fromDateText;
    public TextView toDateText;
    public TextView typeTimeText;
    public LinearLayout bottomLayout;
    public TextView activateText;
    public TextView bottomText;
    public LinearLayout dividerLayout;
    public View ticketDivider;
    public ProgressBar progressBar;

    /**
     * Replaced on every setData call; the old instance is removed from the handler first.
     */
    public TicketProgressTicker ticker;

    public DukTicketInactiveView(Context context) {
        super(context);
        initialize(context);
    }

    public DukTicketInactiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public DukTicketInactiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Binds every child view by id once the layout has been inflated.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        ticketView = (DukTicketView) findViewById(R.id.ticket_view);
        topLayout = (RelativeLayout) findViewById(R.id.rl_top);
        priceLayout = (RelativeLayout) findViewById(R.id.rl_price);
        ticketTypeIcon = (ImageView) findViewById(R.id.iv_ticket_type);
        priceText = (TextView) findViewById(R.id.tv_ticket_price);
        optionsIcon = (ImageView) findViewById(R.id.iv_ticket_options);
        fromText = (TextView) findViewById(R.id.tv_ticket_from);
        arrow = (ArrowView) findViewById(R.id.v_arrow);
        toText = (TextView) findViewById(R.id.tv_ticket_to);
        fromDateText = (TextView) findViewById(R.id.tv_from_date);
        toDateText = (TextView) findViewById(R.id.tv_to_date);
        typeTimeText = (TextView) findViewById(R.id.tv_type_time);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        activateText = (TextView) findViewById(R.id.tv_ticket_activate);
        bottomText = (TextView) findViewById(R.id.tv_ticket_bottom);
        dividerLayout = (LinearLayout) findViewById(R.id.ll_divider);
        ticketDivider = (View) findViewById(R.id.v_ticket_divider);
        progressBar = (ProgressBar) findViewById(R.id.pb_ticket);
    }

    /**
     * Shared by all three constructors, so context and handler are ready before any setData call.
     */
    public final void initialize(Context context) {
        this.context = context;
        handler = new Handler();
    }

    /**
     * Removes any pending posts of the current ticker; setData passes this method as the ticker's
     * stop callback.
     */
    public final void stopTicker(){
        handler.removeCallbacks(ticker);
    }

    /**
     * Action run when the user taps the activate area of an unused, inactive ticket.
     */
    public interface ActionCallback {

        void invoke();

    }

    /**
     * The view argument is ignored; this only adapts a click lambda to ActionCallback.invoke.
     */
    public static void runAction(ActionCallback action, View v) {
        action.invoke();
    }

    /**
     * A null ticket returns at once, leaving the previous content and any running ticker as they
     * were.
     */
    public void setData(final DukTicket ticket, final ActionCallback action) {
        if (ticket == null)
            return;

        Zone zFrom;
        Zone zTo;

        // Removing the old ticker before creating a new one keeps two tickers from updating the
        // same progressBar and bottomText.
        handler.removeCallbacks(ticker);
        // A ticker is created on every call, but it is posted only in the active branch with a
        // positive duration.
        ticker = new TicketProgressTicker(getContext(), handler, progressBar, bottomText);

        ticketTypeIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), TicketUtils.getTicketTypeIcon(ticket)));

        zFrom = ticket.getZoneFrom();
        zTo = ticket.getZoneTo();

        // A tap on the whole card is forwarded to optionsIcon.performClick.
        setOnClickListener(this::onOptionsIconClick);
        priceText.setText(context.getString(R.string.tickets_purchase_price_hint, TicketUtils.formatPrice(ticket.getPrice())));
        fromDateText.setVisibility(GONE);
        toDateText.setVisibility(GONE);

        // Both zones are needed for a from→to label; otherwise the arrow and toText are hidden and
        // a network-wide label is shown.
        if (zFrom != null && zTo != null) {
            arrow.setVisibility(VISIBLE);
            toText.setVisibility(VISIBLE);
            fromText.setText(CustomHtml.a(context, context.getString(R.string.tickets_purchase_zones_selection_zone_hint, String.valueOf(zFrom.getId()), zFrom.getName())));
            toText.setText(CustomHtml.a(context, context.getString(R.string.tickets_purchase_zones_selection_zone_hint, String.valueOf(zTo.getId()), zTo.getName())));
        } else {
            arrow.setVisibility(GONE);
            toText.setVisibility(GONE);
            fromText.setText(context.getString(R.string.tickets_network_wide_type));
        }

        // The width math reads topLayout.getWidth(), which is 0 until the view has been laid out,
        // so it is handed to LayoutUtils.runOnLayout instead of running now.
        LayoutUtils.runOnLayout(topLayout, this::updateZoneTextMaxWidth);

        String duration;
        // Single tickets show their valid duration in minutes; any other product type shows days,
        // giving text such as "name / duration".
        if (TariffProfile.TYPE_SINGLE.equals(ticket.getProduct().getType())) {
            duration = TicketUtils.formatDurationMinutes(getContext(), ticket.getProduct().getValidDurationMinutes(), true);
        } else {
            duration = TicketUtils.formatDurationDays(getContext(), ticket.getProduct().getDays(), true);
        }
        typeTimeText.setText(String.format("%s / %s", ticket.getProduct().getCpName(), duration));

        if (ticket.isActive()) {
            // Treated as seconds: it becomes the progress maximum and is multiplied by 1000 before
            // being compared with millisecond timestamps.
            final Integer logicTimeout = ticket.getActivationProtection();
            // Cast to int for the progress maximum, so any fraction of a second is dropped.
            final float durationSeconds = ticket.getDuration();
            final Date validSince = ticket.getValidSinceDate();
            final Date validUntil = ticket.getValidUntilDate();
            final Date now = TimeProvider.getInstance().getCurrentDate();

            int progress;
            long leftMillis;
            String bottomString;

            bottomLayout.setOnClickListener(null);

            // With a duration of 0 or less, the bottom area is left untouched and no ticker is
            // posted.
            if (durationSeconds > 0) {
                progressBar.setVisibility(VISIBLE);
                ticketDivider.setVisibility(GONE);
                activateText.setVisibility(GONE);
                bottomText.setVisibility(VISIBLE);

                // Validity has started, so the bar shows the time remaining.
                if (now.after(validSince)) {
                    // Worked example: duration 3600 and 900 s left give absoluteLeftSeconds 2700
                    // and currentProgress 900, so the bar is a quarter full and shrinks as time
                    // passes; currentProgress always equals leftSeconds.
                    int totalProgress = (int) durationSeconds;
                    leftMillis = validUntil.getTime() - now.getTime();
                    long leftSeconds = TimeUnit.MILLISECONDS.toSeconds(leftMillis);
                    int absoluteLeftSeconds = (int) (totalProgress - leftSeconds);
                    int alertLeftSeconds = TicketUtils.getAlertThresholdSeconds(totalProgress);
                    int currentProgress = totalProgress - absoluteLeftSeconds;

                    // Once the remaining seconds reach the threshold derived from the total, the
                    // alert colours and drawable replace the normal active style.
                    if (currentProgress <= alertLeftSeconds) {
                        bottomText.setTextColor(ContextCompat.getColor(context, R.color.ticket_active_percentage_bottom_text_color));
                        bottomText.setBackgroundColor(ContextCompat.getColor(context, R.color.ticket_active_percentage_bottom_bg_color));
                        progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progressbar_ticket_active_percentage));
                    } else {
                        bottomText.setTextColor(ContextCompat.getColor(context, R.color.ticket_active_bottom_text_color));
                        bottomText.setBackgroundColor(ContextCompat.getColor(context, R.color.ticket_active_bottom_bg_color));
                        progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progressbar_ticket_active));
                    }
                    bottomString = TicketUtils.formatRemainingTime(context, now, validUntil, true);
                    bottomText.setText(CustomHtml.a(context, bottomString));
                    progressBar.setMax(totalProgress);
                    progressBar.setProgress(currentProgress);
                } else {
                    bottomText.setTextColor(ContextCompat.getColor(context, R.color.ticket_inactive_bottom_text_color));
                    bottomText.setBackgroundColor(ContextCompat.getColor(context, R.color.ticket_inactive_bottom_bg_color));
                    progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progressbar_ticket_inactive));
                    progressBar.setMax(logicTimeout);

                    // Inside the last logicTimeout seconds before validSince, a countdown is
                    // shown. Example: with logicTimeout 120 and validSince 90 s away, diff is
                    // 90000 ms, giving 1 minute 30 seconds and progress 120 − 90 = 30.
                    if ((validSince.getTime() - (logicTimeout * 1000)) <= now.getTime()) {
                        long diff = validSince.getTime() - now.getTime();
                        int leftSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(diff);
                        int leftMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(diff);
                        // Seconds left over after the whole minutes are taken out, for an
                        // m:ss-style countdown.
                        int leftMinutesSeconds = (int) (TimeUnit.MILLISECONDS.toSeconds(diff) - (TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(diff))));
                        progress = logicTimeout - leftSeconds;
                        progressBar.setProgress(progress);
                        bottomText.setText(CustomHtml.a(context, TicketUtils.formatActivationCountdown(context, leftMinutes, leftMinutesSeconds)));
                    } else {
                        progressBar.setProgress(0);
                        bottomText.setText(TicketUtils.formatValidSince(context, validSince));
                    }
                }

                // The ticker gets the same times and limits used above, so it can keep redrawing
                // progressBar and bottomText as time passes.
                ticker.setTimes(
                        validSince,
                        validUntil,
                        (int) durationSeconds,
                        logicTimeout
                );

                ticker.setStopCallback(this::stopTicker);

                // The first run is queued on the handler's thread rather than run inline.
                handler.post(ticker);
            }
        } else {
            // For an inactive ticket the top section is filled a second time with the same values,
            // and the zone width math is queued again through refreshZoneTextMaxWidth.
            setOnClickListener(this::onInactiveOptionsClick);
            priceText.setText(context.getString(R.string.tickets_purchase_price_hint, TicketUtils.formatPrice(ticket.getPrice())));

            if (zFrom != null && zTo != null) {
                arrow.setVisibility(VISIBLE);
                toText.setVisibility(VISIBLE);
                fromText.setText(CustomHtml.a(context, context.getString(R.string.tickets_purchase_zones_selection_zone_hint, String.valueOf(zFrom.getId()), zFrom.getName())));
                toText.setText(CustomHtml.a(context, context.getString(R.string.tickets_purchase_zones_selection_zone_hint, String.valueOf(zTo.getId()), zTo.getName())));
            } else {
                arrow.setVisibility(GONE);
                toText.setVisibility(GONE);
                fromText.setText(context.getString(R.string.tickets_network_wide_type));
            }

            LayoutUtils.runOnLayout(topLayout, this::refreshZoneTextMaxWidth);

            String durationInactive;
            if (TariffProfile.TYPE_SINGLE.equals(ticket.getProduct().getType())) {
                durationInactive = TicketUtils.formatDurationMinutes(getContext(), ticket.getProduct().getValidDurationMinutes(), true);
            } else {
                durationInactive = TicketUtils.formatDurationDays(getContext(), ticket.getProduct().getDays(), true);
            }
            typeTimeText.setText(String.format("%s / %s", ticket.getProduct().getCpName(), durationInactive));

            // Base history style; the branches below override it, checked in this order: refunded,
            // then cancelled, then used, then still activatable.
            progressBar.setVisibility(GONE);
            ticketDivider.setVisibility(GONE);
            activateText.setVisibility(GONE);
            bottomText.setVisibility(VISIBLE);
            bottomText.setBackgroundColor(ContextCompat.getColor(context, R.color.ticket_history_bottom_bg_color));
            bottomText.setTextColor(ContextCompat.getColor(context, R.color.black));
            bottomLayout.setOnClickListener(null);

            if (ticket.isRefunded()) {
                bottomText.setBackgroundColor(ContextCompat.getColor(context, R.color.ticket_inactive_bottom_bg_color));
                bottomText.setTextColor(ContextCompat.getColor(context, R.color.duk_red));
                bottomText.setText(CustomHtml.a(context, context.getString(R.string.tickets_duk_refunded)));
            } else if (ticket.getCancelledAt() != null) {
                // The cancellation note shows only the time (HH:mm), without the date.
                String time = DateFormatter.formatDateTime(ticket.getCancelledAt(), "HH:mm");
                String cancelReason = ticket.getCancelReason();
                String transferTo = ticket.getTransferredTo();
                int stringRes = R.string.tickets_cancelled_at;
                boolean hasTransferTo = false;
                boolean isTariffChange = false;

                // "transfer" with a non-empty recipient gives a "transferred to X at time" string,
                // and without one "transferred at time"; "tariffChange" gives a string with no
                // arguments; any other reason, including null, keeps the generic "cancelled at
                // time".
                if (cancelReason != null) {
                    switch (cancelReason) {
                        case "transfer":
                            if (!TextUtils.isEmpty(transferTo)) {
                                hasTransferTo = true;
                                stringRes = R.string.tickets_transferred_to_at;
                            } else {
                                stringRes = R.string.tickets_transferred_at;
                            }
                            break;
                        case "tariffChange":
                            isTariffChange = true;
                            stringRes = R.string.tickets_cancelled_tariff_change;
                            break;
                        case "rma":
                            break;
                        case "userBan":
                            break;
                        case "other":
                            break;
                    }
                }

                // The number of format arguments matches the string picked above: none, recipient
                // plus time, or time alone.
                if (isTariffChange) {
                    bottomText.setText(CustomHtml.a(context, context.getString(stringRes)));
                } else if (hasTransferTo) {
                    bottomText.setText(CustomHtml.a(context, context.getString(stringRes, transferTo, time)));
                } else {
                    bottomText.setText(CustomHtml.a(context, context.getString(stringRes, time)));
                }
            } else if (ticket.isUsed()) {
                // An expiry earlier today shows only the time; any other day shows the full date
                // and time.
                String format = DateFormatter.isToday(ticket.getValidUntilDate()) ? "HH:mm" : "dd.MM.yyyy HH:mm";
                String expiredAly = DateFormatter.formatDate(ticket.getValidUntilDate(), format);
                bottomText.setText(CustomHtml.a(context, context.getString(R.string.tickets_expired_at, expiredAly)));
            } else {
                // Never used yet: the bottom text is swapped for an activate button, and tapping
                // it runs the caller's action.
                progressBar.setVisibility(GONE);
                ticketDivider.setVisibility(VISIBLE);
                activateText.setVisibility(VISIBLE);
                bottomText.setVisibility(GONE);
                activateText.setText(context.getString(R.string.tickets_activate_btn));
                bottomLayout.setOnClickListener(v -> runAction(action, v));
            }

            // The options icon gets no listener here, so the card-wide forwarding set above
            // reaches an icon with no click handler.
            optionsIcon.setOnClickListener(null);
        }

        // Reached on every non-null path, so the options icon is always hidden after setData.
        optionsIcon.setVisibility(GONE);
    }

    /**
     * Used as the card click listener; it only forwards the tap to optionsIcon.
     */
    public final void onOptionsIconClick(View view) {
        optionsIcon.performClick();
    }

    /**
     * Each zone label gets half the row width left after the three margins, minus half the arrow's
     * minimum width. Example: width 1000, margins 16+16+16, arrow 40 gives (952/2) − 20 = 456 px;
     * integer division drops remainders.
     */
    public final void refreshZoneTextMaxWidth() {
        int parentWidth = topLayout.getWidth();
        Resources res = context.getResources();
        int arrowMinWidth = res.getDimensionPixelSize(R.dimen.arrow_min_width);
        LayoutParams fromZoneLp = (LayoutParams) fromText.getLayoutParams();
        LayoutParams toZoneLp = (LayoutParams) toText.getLayoutParams();
        int maxWidth = (((parentWidth - (fromZoneLp.getMarginEnd() + toZoneLp.getMarginStart() + toZoneLp.getMarginEnd())) / 2) - (arrowMinWidth / 2));
        fromText.setMaxWidth(maxWidth);
        toText.setMaxWidth(maxWidth);
    }

    /**
     * Same formula as refreshZoneTextMaxWidth; this copy is queued for every ticket from the
     * shared top-section code.
     */
    public final void updateZoneTextMaxWidth() {
        int parentWidth = topLayout.getWidth();
        Resources res = context.getResources();
        int arrowMinWidth = res.getDimensionPixelSize(R.dimen.arrow_min_width);
        LayoutParams fromZoneLp = (LayoutParams) fromText.getLayoutParams();
        LayoutParams toZoneLp = (LayoutParams) toText.getLayoutParams();
        int maxWidth = (((parentWidth - (fromZoneLp.getMarginEnd() + toZoneLp.getMarginStart() + toZoneLp.getMarginEnd())) / 2) - (arrowMinWidth / 2));
        fromText.setMaxWidth(maxWidth);
        toText.setMaxWidth(maxWidth);
    }

    /**
     * Inactive-ticket card listener; it behaves exactly like onOptionsIconClick.
     */
    public final void onInactiveOptionsClick(View view) {
        optionsIcon.performClick();
    }

}
