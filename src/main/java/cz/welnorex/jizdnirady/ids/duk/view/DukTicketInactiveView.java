/*
 * Renders one ticket as a card: a header with the product icon, price, origin and destination
 * zones and product duration, plus a bottom strip whose content depends on the ticket's state.
 * setData is the single entry point, and it needs onFinishInflate to have bound the child views
 * first. It removes any earlier CountdownTicker from the shared handler and fills the header. It
 * then shows either a live progress bar for an active ticket, or, for one that is not active, a
 * status line (refunded, cancelled, expired) or an activation button. After layout,
 * updateActiveTextWidths or updateInactiveTextWidths splits the header width so both zone labels
 * fit around the arrow.
 */
package cz.welnorex.jizdnirady.ids.duk.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.ids.duk.models.DukTicket;
import cz.welnorex.jizdnirady.ids.duk.models.Zone;
import cz.welnorex.jizdnirady.style.CustomHtml;
import cz.welnorex.jizdnirady.view.ArrowView;

import app.util.DimensionUtils;
import app.util.ServerTime;
import app.util2.TimeFormat;
import ticket.util.TicketUtils;
import ui.CountdownTicker;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DukTicketInactiveView extends RelativeLayout {

    /**
     * Callback run when the user taps the activation strip of a ticket that is not refunded,
     * cancelled or used.
     */
    public interface ActivateListener{
        void onActivate();
    }

    public Context context;

    public RelativeLayout topLayout;
    public ImageView typeIcon;
    public TextView priceText;
    public ImageView optionsIcon;
    public TextView fromText;
    public ArrowView arrowView;
    public TextView toText;
    public TextView fromDateText;
    public TextView toDateText;
    public TextView typeTimeText;
    public ProgressBar progressBar;
    public LinearLayout bottomLayout;
    public TextView activateText;
    public TextView bottomText;
    public View divider;
    /**
     * Handler created once in initialize and bound to the looper of the constructing thread; since
     * the ticker is posted to it, removeCallbacks here only clears runs posted to this same
     * handler.
     */
    public Handler handler;
    /**
     * Ticker that updates the progress bar and the bottom text; setData replaces it on every call.
     */
    public CountdownTicker progressUpdater;

    public DukTicketInactiveView(Context context) {
        super(context);
        initialize(context);
    }

    public DukTicketInactiveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public DukTicketInactiveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * All three constructors call this; it only stores the context and the handler, because the
     * child views do not exist until onFinishInflate.
     */
    public final void initialize(Context context) {
        this.context = context;

        handler = new Handler();
    }

    /**
     * Used as the ticker's expiry listener, so pending runs of the current ticker are removed from
     * the handler once the ticket runs out.
     */
    public final void cancelProgressUpdates() {
        // remove old ticker if any
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * Both click handlers forward the tap to the options icon, so a tap on the whole card acts
     * like a tap on the icon.
     */
    public final void onInactiveTicketClick(View v) {
        optionsIcon.performClick();
    }

    public final void onActiveTicketClick(View v) {
        optionsIcon.performClick();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        topLayout = findViewById(R.id.rl_top);
        typeIcon = findViewById(R.id.iv_ticket_type);
        priceText = findViewById(R.id.tv_ticket_price);
        optionsIcon = findViewById(R.id.iv_ticket_options);

        fromText = findViewById(R.id.tv_ticket_from);
        arrowView = findViewById(R.id.v_arrow);
        toText = findViewById(R.id.tv_ticket_to);
        fromDateText = findViewById(R.id.tv_from_date);
        toDateText = findViewById(R.id.tv_to_date);
        typeTimeText = findViewById(R.id.tv_type_time);

        bottomLayout = findViewById(R.id.ll_bottom);
        activateText = findViewById(R.id.tv_ticket_activate);
        bottomText = findViewById(R.id.tv_ticket_bottom);
        divider = findViewById(R.id.v_ticket_divider);
        progressBar = findViewById(R.id.pb_ticket);
    }

    public void setData(DukTicket ticket, @Nullable ActivateListener listener) {
        // A null ticket leaves the earlier content and any running ticker as they are.
        if (ticket == null) {
            return;
        }

        // cancel old ticker if any
        handler.removeCallbacks(progressUpdater);
        // A new ticker is built on every call, so a reused view does not keep counting down for
        // the ticket it showed before.
        progressUpdater = new CountdownTicker(getContext(), handler, progressBar, bottomText);

        typeIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), TicketUtils.getTicketIconRes(ticket)));
        Zone zoneFrom = ticket.getZoneFrom();
        Zone zoneTo = ticket.getZoneTo();

        // click on whole
        this.setOnClickListener(this::onActiveTicketClick);

        priceText.setText(context.getString(R.string.tickets_purchase_price_hint, TicketUtils.formatDecimal(ticket.getPrice())));

        // The two date rows are hidden in every state.
        fromDateText.setVisibility(View.GONE);
        toDateText.setVisibility(View.GONE);


        // Without both zones the ticket is shown as network-wide: the arrow and destination are
        // hidden and a single label remains.
        if (zoneFrom == null || zoneTo == null) {
            arrowView.setVisibility(View.GONE);
            toText.setVisibility(View.GONE);
            fromText.setText(context.getString(R.string.tickets_network_wide_type));
        } else {
            arrowView.setVisibility(View.VISIBLE);
            toText.setVisibility(View.VISIBLE);
            // Each label is built from the zone id and name through the same string resource and
            // rendered as HTML.
            fromText.setText(CustomHtml.toSpanned(context, context.getString(R.string.tickets_purchase_zones_selection_zone_hint, String.valueOf(zoneFrom.getId()), zoneFrom.getName())));
            toText.setText(CustomHtml.toSpanned(context, context.getString(R.string.tickets_purchase_zones_selection_zone_hint, String.valueOf(zoneTo.getId()), zoneTo.getName())));
        }
        // The label widths depend on the measured header, so the calculation waits until topLayout
        // has been laid out.
        DimensionUtils.runAfterLayout(topLayout, this::updateActiveTextWidths);

        String typeTime;
        // Single tickets show their validity in minutes and every other product type in days; the
        // result is joined after getCpName with " / ".
        if ("single".equals(ticket.getProduct().getType())) {
            typeTime = TicketUtils.formatMinutesDuration(getContext(), ticket.getProduct().getValidDurationMinutes(), true);
        } else {
            typeTime = TicketUtils.formatDuration(getContext(), ticket.getProduct().getDays(), true);
        }
        typeTimeText.setText(String.format("%s / %s", ticket.getProduct().getCpName(), typeTime));

        if (ticket.isActive()) {
            // valid
            Integer serverSeconds = ticket.getActivationProtection();
            final float duration = ticket.getDuration();
            Date validStart = ticket.getValidSinceDate();
            Date validEnd = ticket.getValidUntilDate();
            Date now = ServerTime.getInstance().now();

            // click on bottom
            bottomLayout.setOnClickListener(null);

            // Only an active ticket with a positive duration gets the progress bar and ticker;
            // otherwise the bottom strip keeps the visibility it already had.
            if (duration > 0) {
                progressBar.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
                activateText.setVisibility(View.GONE);
                bottomText.setVisibility(View.VISIBLE);

                // After validStart the ticket is running; before it, the activation protection
                // countdown is shown instead.
                if (now.after(validStart)) {
                    // active
                    int durationSeconds = (int) duration;
                    // Milliseconds left until validEnd; for example, validEnd ten minutes away
                    // gives nowDiff 600000 and progress 600.
                    long nowDiff = validEnd.getTime() - now.getTime();
                    int threshold = TicketUtils.hundredsToTens(durationSeconds);
                    int progress = (int) TimeUnit.MILLISECONDS.toSeconds(nowDiff);
                    // The expression reduces to progress, so the bar shows the remaining seconds
                    // out of durationSeconds and shrinks toward zero, for example 600 of 3600.
                    int progressActive = (durationSeconds - (durationSeconds - progress));

                    // Once the remaining seconds fall to or below the threshold that
                    // hundredsToTens derives from the duration, the card switches to the alternate
                    // colours and progress drawable.
                    if (progressActive <= threshold) {
                        // SECOND active ticket appearance!
                        bottomText.setTextColor(ContextCompat.getColor(context, R.color.ticket_active_percentage_bottom_text_color));
                        bottomText.setBackgroundColor(ContextCompat.getColor(context, R.color.ticket_active_percentage_bottom_bg_color));
                        progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progressbar_ticket_active_percentage));
                    } else {
                        // standard active ticket appearance
                        bottomText.setTextColor(ContextCompat.getColor(context, R.color.ticket_active_bottom_text_color));
                        bottomText.setBackgroundColor(ContextCompat.getColor(context, R.color.ticket_active_bottom_bg_color));
                        progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progressbar_ticket_active));
                    }

                    String bottomTextFormatted = TicketUtils.formatRemaining(context, now, validEnd, true);
                    bottomText.setText(CustomHtml.toSpanned(context, bottomTextFormatted));
                    progressBar.setMax(durationSeconds);
                    progressBar.setProgress(progressActive);
                } else {
                    // activation protection period
                    bottomText.setTextColor(ContextCompat.getColor(context, R.color.ticket_inactive_bottom_text_color));
                    bottomText.setBackgroundColor(ContextCompat.getColor(context, R.color.ticket_inactive_bottom_bg_color));
                    progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progressbar_ticket_inactive));
                    // During protection the bar is scaled to the protection length in seconds, not
                    // to the ticket duration.
                    progressBar.setMax(serverSeconds);

                    // True once now is within serverSeconds before validStart, meaning the
                    // protection window has begun.
                    if (validStart.getTime() - (serverSeconds * 1000) <= now.getTime()) {
                        // For example, 95000 ms before the start gives seconds 95, minutes 1 and
                        // remainingSeconds 35; with a 120 s window the bar shows 25, and it fills
                        // as the start approaches.
                        long diffMillis = validStart.getTime() - now.getTime();
                        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(diffMillis);
                        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(diffMillis);
                        int remainingSeconds = (int) (TimeUnit.MILLISECONDS.toSeconds(diffMillis) - TimeUnit.MINUTES.toSeconds(minutes));
                        int progress = serverSeconds - seconds;
                        progressBar.setProgress(progress);
                        bottomText.setText(CustomHtml.toSpanned(context, TicketUtils.getActiveWarningTitle(context, minutes, remainingSeconds)));
                    } else {
                        // Before the window opens, the bar stays empty and the text announces when
                        // validity begins.
                        progressBar.setProgress(0);
                        bottomText.setText(TicketUtils.formatBeginsWarning(context, validStart));
                    }
                }

                // The ticker gets the same bounds used above, so its later updates carry on from
                // this first frame; posting it to the handler starts them.
                progressUpdater.configure(validStart, validEnd, (int) duration, serverSeconds);
                progressUpdater.setExpiryListener(this::cancelProgressUpdates);
                handler.post(progressUpdater);
            }
        } else {
            // Replaces the active-ticket click handler set earlier in this method.
            setOnClickListener(this::onInactiveTicketClick);
            // The header is filled again here with the same values set before the branch.
            priceText.setText(context.getString(R.string.tickets_purchase_price_hint, TicketUtils.formatDecimal(ticket.getPrice())));

            if (zoneFrom == null || zoneTo == null) {
                arrowView.setVisibility(View.GONE);
                toText.setVisibility(View.GONE);
                fromText.setText(context.getString(R.string.tickets_network_wide_type));
            } else {
                arrowView.setVisibility(View.VISIBLE);
                toText.setVisibility(View.VISIBLE);
                fromText.setText(CustomHtml.toSpanned(context, context.getString(R.string.tickets_purchase_zones_selection_zone_hint, String.valueOf(zoneFrom.getId()), zoneFrom.getName())));
                toText.setText(CustomHtml.toSpanned(context, context.getString(R.string.tickets_purchase_zones_selection_zone_hint, String.valueOf(zoneTo.getId()), zoneTo.getName())));
            }
            DimensionUtils.runAfterLayout(topLayout, this::updateInactiveTextWidths);

            String typeTimeTwo;
            if ("single".equals(ticket.getProduct().getType())) {
                typeTimeTwo = TicketUtils.formatMinutesDuration(getContext(), ticket.getProduct().getValidDurationMinutes(), true);
            } else {
                typeTimeTwo = TicketUtils.formatDuration(getContext(), ticket.getProduct().getDays(), true);
            }
            typeTimeText.setText(String.format("%s / %s", ticket.getProduct().getCpName(), typeTimeTwo));

            // Default history look: plain bottom text on the history background. The cases below
            // override the text and colours.
            progressBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            activateText.setVisibility(View.GONE);
            bottomText.setVisibility(View.VISIBLE);

            bottomText.setBackgroundColor(ContextCompat.getColor(context, R.color.ticket_history_bottom_bg_color));
            bottomText.setTextColor(ContextCompat.getColor(context, R.color.black));

            bottomLayout.setOnClickListener(null);
            // A refund takes precedence over the cancelled and used states.
            if (ticket.isRefunded()) {
                bottomText.setBackgroundColor(ContextCompat.getColor(context, R.color.ticket_inactive_bottom_bg_color));
                bottomText.setTextColor(ContextCompat.getColor(context, R.color.duk_red));
                bottomText.setText(CustomHtml.toSpanned(context, context.getString(R.string.tickets_duk_refunded)));
            } else {
                if (ticket.getCancelledAt() != null) {
                    // The cancellation time is shown as hours and minutes only, without the date.
                    String stringFormattedCancel = TimeFormat.formatInstant(ticket.getCancelledAt(), "HH:mm");
                    String cancelReason = ticket.getCancelReason();
                    boolean hasTransferTo = false;
                    int baseText = R.string.tickets_cancelled_at;
                    String cancelText = "";
                    int cancelledTariffChange = 0;
                    String transferredTo = ticket.getTransferredTo();
                    if (cancelReason != null) {
                        // Only "transfer" and "tariffChange" change the message; any other reason,
                        // including null, keeps the generic cancelled text with the time.
                        switch(cancelReason) {
                            case "transfer":
                                // A transfer with a recipient names that recipient; an empty or
                                // null recipient uses the text without a name.
                                if (!TextUtils.isEmpty(transferredTo)) {
                                    baseText = R.string.tickets_transferred_to_at;
                                    hasTransferTo = true;
                                } else {
                                    baseText = R.string.tickets_transferred_at;
                                }
                                break;
                            case "tariffChange":
                                cancelledTariffChange = 1;
                                baseText = R.string.tickets_cancelled_tariff_change;
                                break;
                            case "userBan":
                            case "rma":
                            case "other":
                            default:
                                // keeps the generic cancelled text
                                break;
                        }
                    }

                    // The tariff-change text takes no format arguments, while the other texts take
                    // the time and, for a named transfer, the recipient first.
                    if (cancelledTariffChange != 0) {
                        bottomText.setText(CustomHtml.toSpanned(context, context.getString(baseText)));
                    } else {
                        if (hasTransferTo) {
                            cancelText = transferredTo;
                            bottomText.setText(CustomHtml.toSpanned(context, context.getString(baseText, cancelText, stringFormattedCancel)));
                        } else {
                            bottomText.setText(CustomHtml.toSpanned(context, context.getString(baseText, stringFormattedCancel)));
                        }
                    }
                } else if (ticket.isUsed()) {
                    String dateFormat = "HH:mm";
                    // Expiry shows only the time when it falls today, and the full date with time
                    // otherwise.
                    if (!TimeFormat.isToday(ticket.getValidUntilDate())) {
                        dateFormat = "dd.MM.yyyy HH:mm";
                    }

                    String stringFormattedEnd = TimeFormat.formatPattern(ticket.getValidUntilDate(), dateFormat);
                    bottomText.setText(CustomHtml.toSpanned(context, context.getString(R.string.tickets_expired_at, stringFormattedEnd)));
                } else {
                    // A ticket that is neither refunded, cancelled nor used is still waiting for
                    // activation, so the bottom strip becomes the activation button.
                    progressBar.setVisibility(View.GONE);
                    divider.setVisibility(View.VISIBLE);
                    activateText.setVisibility(View.VISIBLE);
                    bottomText.setVisibility(View.GONE);

                    activateText.setText(context.getString(R.string.tickets_activate_btn));
                    // Tapping the strip hands activation to the caller's listener.
                    bottomLayout.setOnClickListener(v -> listener.onActivate());
                }
            }

            optionsIcon.setOnClickListener(null);
        }

        // The options icon is hidden in every state, after either branch.
        optionsIcon.setVisibility(View.GONE);
    }

    /**
     * Gives each zone label half of the header width left after the labels' margins, minus half
     * the arrow's minimum width. For example, a 1000 px header with margins 16+16+16 gives 952 / 2
     * = 476, and a 40 px arrow minimum leaves 456 px for each label.
     */
    public final void updateActiveTextWidths() {
        int rlWeight = this.topLayout.getWidth();
        int arrowMinMargins = context.getResources().getDimensionPixelSize(R.dimen.arrow_min_width);
        RelativeLayout.LayoutParams fromTextLayoutParams = (RelativeLayout.LayoutParams) this.fromText.getLayoutParams();
        RelativeLayout.LayoutParams toTextLayoutParams = (RelativeLayout.LayoutParams) this.toText.getLayoutParams();
        int freeForAllWidthMax = rlWeight - (fromTextLayoutParams.getMarginEnd() + toTextLayoutParams.getMarginStart() + toTextLayoutParams.getMarginEnd());
        freeForAllWidthMax = freeForAllWidthMax / 2;
        freeForAllWidthMax = freeForAllWidthMax - arrowMinMargins / 2;

        this.fromText.setMaxWidth(freeForAllWidthMax);
        this.toText.setMaxWidth(freeForAllWidthMax);
    }

    /**
     * Same calculation as updateActiveTextWidths, run after layout for tickets that are not
     * active.
     */
    public final void updateInactiveTextWidths() {
        int rlWeight = this.topLayout.getWidth();
        int arrowMinMargins = context.getResources().getDimensionPixelSize(R.dimen.arrow_min_width);
        RelativeLayout.LayoutParams fromTextLayoutParams = (RelativeLayout.LayoutParams) this.fromText.getLayoutParams();
        RelativeLayout.LayoutParams toTextLayoutParams = (RelativeLayout.LayoutParams) this.toText.getLayoutParams();
        int freeForAllWidthMax = rlWeight - (fromTextLayoutParams.getMarginEnd() + toTextLayoutParams.getMarginStart() + toTextLayoutParams.getMarginEnd());
        freeForAllWidthMax = freeForAllWidthMax / 2;
        freeForAllWidthMax = freeForAllWidthMax - arrowMinMargins / 2;

        this.fromText.setMaxWidth(freeForAllWidthMax);
        this.toText.setMaxWidth(freeForAllWidthMax);
    }
}
