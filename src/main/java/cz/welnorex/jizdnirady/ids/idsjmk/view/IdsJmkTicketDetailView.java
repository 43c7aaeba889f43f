/*
 * Custom LinearLayout that shows one IDS JMK ticket: its QR bitmap, the passenger name, a subtitle
 * with the ticket code and a server-time clock, a status line with a progress bar, and one row per
 * basket ticket. Child views are looked up in onFinishInflate, so setData must come after
 * inflation. setData binds the ticket and list, then scheduleUpdates creates a Runnable that calls
 * updateCountdown. updateCountdown redraws everything and re-posts itself on the Handler every
 * 1000 ms, and attaching to or detaching from a window restarts or stops that loop.
 */
package cz.welnorex.jizdnirady.ids.idsjmk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ticket.util.TicketUtils;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.ids.idsjmk.models.IdsJmkTicket;
import cz.welnorex.jizdnirady.style.CustomHtml;
import cz.welnorex.jizdnirady.view.FjResultJourney;
import cz.welnorex.jizdnirady.view.TicketHistoryPassengerLine;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import sc.g_2;
import time.DateTime;

import app.util.IconCache;
import app.util.ServerTime;

import app.util2.TimeFormat;

public class IdsJmkTicketDetailView extends LinearLayout {

    public IdsJmkTicket ticket;
    /**
     * Raw list of ESWS basket entries; setupTickets casts each element back, and the list must be
     * non-null whenever setupTickets runs.
     */
    public List tickets;
    public ImageView qrCodeView;
    public TextView nameView;
    public TextView bottomView;
    public ProgressBar progressBar;
    public TextView subtitleView;
    public LinearLayout rootLayout;
    /**
     * Side length in pixels of the square QR view, computed in init.
     */
    public int visualizationSize;
    public TicketActionListener listener;
    /**
     * Makes setData size the QR view only on its first call with a ticket.
     */
    public boolean layoutInitialized;
    public Context context;
    /**
     * Created on the thread that first calls scheduleUpdates, using that thread's Looper, so the
     * countdown runs on that thread.
     */
    public Handler handler;
    /**
     * The current countdown step; it is replaced on each scheduleUpdates and re-posts itself.
     */
    public Runnable tickUpdater;

    public IdsJmkTicketDetailView(Context context) {
        super(context);
        init(context);
    }

    public IdsJmkTicketDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IdsJmkTicketDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Sizes the QR view from screen metrics: 90% of the width in portrait, or 85% of the height in
     * landscape so it fits the shorter side. For 1080x2400 that is 972 px; for 2400x1080 it is 918
     * px. The dimension resource is used only when no metrics are available.
     */
    public void init(Context context) {
        this.context = context;

        // Try to retrieve the device width
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (metrics != null) {
            int w = metrics.widthPixels;
            int h = metrics.heightPixels;
            float sizePercent = 0.90f;

            // Check if we are in landscape mode
            if (h > 0 && w > h) {
                w = h;
                sizePercent = 0.85f;
            }

            visualizationSize = (int) (w * sizePercent);
        } else {
            // Fallback to default value
            visualizationSize = context.getResources()
                    .getDimensionPixelSize(R.dimen.active_ticket_visualization_size);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        rootLayout = (LinearLayout) findViewById(R.id.root);
        subtitleView = (TextView) findViewById(R.id.tv_idsjmk_subtitle);
        qrCodeView = (ImageView) findViewById(R.id.iv_qr_code);
        nameView = (TextView) findViewById(R.id.tv_idsjmk_name);
        bottomView = (TextView) findViewById(R.id.tv_ticket_bottom);
        progressBar = (ProgressBar) findViewById(R.id.pb_ticket);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before posting keeps a single copy of the loop when the view is re-attached
        // after scheduleUpdates has run.
        if (handler != null && tickUpdater != null) {
            handler.removeCallbacks(tickUpdater);
            handler.post(tickUpdater);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the one-second loop so it does not keep redrawing a detached view.
        if (handler != null && tickUpdater != null) {
            handler.removeCallbacks(tickUpdater);
        }
        super.onDetachedFromWindow();
    }

    /**
     * A null ticket stores the fields and returns before anything is drawn, and the listener is
     * kept only for a non-null ticket. The ticket must have validFrom, validTo and ESWS info set,
     * because scheduleUpdates reads all three.
     */
    public void setData(IdsJmkTicket ticket, List<EswsBasket.EswsBasketTicketsInfo> tickets,
                        TicketActionListener listener) {
        this.ticket = ticket;
        this.tickets = tickets;

        if (this.ticket == null) return;

        if (!layoutInitialized) {
            // Set new width information
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(visualizationSize,
                    visualizationSize);
            // The QR view's parent must be a RelativeLayout for these params and the centring
            // rule.
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            qrCodeView.setLayoutParams(params);
        }

        Bitmap qrBitmap = IconCache.decodeBase64Bitmap(this.ticket.getQrCode());
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), qrBitmap);
        // Filtering is turned off so the scaled QR code keeps hard pixel edges instead of being
        // smoothed.
        bitmapDrawable.getPaint().setFilterBitmap(false);
        qrCodeView.setImageDrawable(bitmapDrawable);

        nameView.setText(this.ticket.getPassengerName());

        // Starts the countdown before the listener is stored; this is fine because the rows built
        // by setupTickets read the listener only when tapped.
        scheduleUpdates(this.ticket);

        layoutInitialized = true;

        this.listener = listener;
        setupTickets();
    }

    /**
     * Values are captured once, so later changes to the ticket's dates show only after another
     * scheduleUpdates call. The protection is 60 s when the ESWS activation type is 1 and 300 s
     * otherwise, the same values as the model's two constants. Any previous Runnable is removed
     * first so two loops do not share the handler.
     */
    public final void scheduleUpdates(IdsJmkTicket ticket) {
        final Date validFrom = ticket.getValidFrom().B();
        final Date validTo = ticket.getValidTo().B();

        long validFromMillis = validFrom.getTime();
        long validToMillis = validTo.getTime();

        final int activationProtection = ticket.getIdsInfo().getActivationType() == 1 ? 60 : 300;
        // The duration is truncated to whole seconds; it would be -1 for a missing date, but the
        // lines above already need both dates.
        int intDuration = (int) ticket.getDuration();
        final int activationThreshold = TicketUtils.hundredsToTens(intDuration);

        if (handler == null) {
            handler = new Handler();
        }
        if (tickUpdater != null) {
            handler.removeCallbacks(tickUpdater);
        }

        tickUpdater = () -> updateCountdown(validFrom, validToMillis, validTo, intDuration,
                activationThreshold, activationProtection, validFromMillis);
        handler.removeCallbacks(tickUpdater);
        handler.post(tickUpdater);
    }

    /**
     * Each step redraws the subtitle and picks one of three states from server time: expired,
     * running or not yet started. It then rebuilds the passenger rows and re-posts itself after
     * 1000 ms.
     */
    public final void updateCountdown(Date validFrom, long validToMillis, Date validTo, int intDuration,
                                      int activationThreshold, int activationProtection, long validFromMillis) {
        // Stops the loop without drawing if no context or ticket is held.
        if (context == null || ticket == null)
            return;

        Date now = ServerTime.getInstance().now();
        // The subtitle clock comes from server time, built with the Europe/Prague zone id, and is
        // shown with the pattern HH:mm:ss.
        DateTime clock = new DateTime(now.getTime(), g_2.h("Europe/Prague"));
        long currentTimeMillis = now.getTime();

        int color;
        // A new colour out of five is drawn on every tick. nextInt(0, 5) yields 0 to 4, and the
        // default label only lets the compiler see color as always assigned.
        switch (ThreadLocalRandom.current().nextInt(0, 5)) {
            case 0:
            default:
                color = R.color.ids_jmk_ticket_color1;
                break;
            case 1:
                color = R.color.ids_jmk_ticket_color2;
                break;
            case 2:
                color = R.color.ids_jmk_ticket_color3;
                break;
            case 3:
                color = R.color.ids_jmk_ticket_color4;
                break;
            case 4:
                color = R.color.ids_jmk_ticket_color5;
                break;
        }
        int finalColor = color;
        subtitleView.setTextColor(ContextCompat.getColor(context,
                finalColor));
        subtitleView.setText(getResources().getString(R.string.tickets_idsjmk_subtitle,
                ticket.getTicketCode(), clock.E("HH:mm:ss")));
        // A validFrom in the past means the ticket has started; the remaining time is truncated to
        // whole seconds.
        if (now.after(validFrom)) {
            int remainingDurationSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(validToMillis - currentTimeMillis);
            // Expired: the bar is hidden and the text shows the end time, as HH:mm when it fell
            // today and with the full date otherwise.
            if (remainingDurationSeconds < 0) {
                this.progressBar.setVisibility(View.GONE);
                this.bottomView.setBackgroundColor(ContextCompat.getColor(context,R.color.secondary_xlight));

                String formatString = TimeFormat.isToday(validTo) ? "HH:mm" : "dd.MM.yyyy HH:mm";

                String validToString = TimeFormat.formatPattern(validTo, formatString);
                this.bottomView.setTextColor(ContextCompat.getColor(context,R.color.black));
                this.bottomView.setText(CustomHtml.toSpanned(context,context.getString(R.string.tickets_expired_at, validToString)));
            } else {
                String remaining = TicketUtils.formatRemaining(context, now, validTo, true);
                // This reduces to remainingDurationSeconds. For example, a duration of 5400 with
                // 600 left gives 600, so the bar drains toward zero as validTo nears. Zero seconds
                // left still counts as running.
                int remainingSeconds = intDuration - (intDuration - remainingDurationSeconds);

                // Remaining time within the threshold => highlighted progress style
                if (remainingSeconds <= activationThreshold) {
                    bottomView.setTextColor(ContextCompat.getColor(context,
                            R.color.ticket_active_percentage_bottom_text_color));
                    bottomView.setBackground(ContextCompat.getDrawable(context,
                            R.color.ticket_active_percentage_bottom_bg_color));

                    //Set the appropriate progressbar style
                    progressBar.setProgressDrawable(ContextCompat.getDrawable(context,
                            R.drawable.progressbar_ticket_active_percentage));
                } else {
                    bottomView.setTextColor(ContextCompat.getColor(context,
                            R.color.ticket_active_bottom_text_color));
                    bottomView.setBackground(ContextCompat.getDrawable(context,
                            R.color.ticket_active_bottom_bg_color));

                    //Set the appropriate progressbar style
                    progressBar.setProgressDrawable(ContextCompat.getDrawable(
                            context,
                            R.drawable.progressbar_ticket_active));
                }
                // Progress is measured in seconds, with the full validity as the maximum.
                progressBar.setMax(intDuration);
                progressBar.setProgress(remainingSeconds);
                progressBar.setVisibility(View.VISIBLE);

                bottomView.setText(CustomHtml.toSpanned(context,remaining));

            }
        } else {

            // Ticket is not yet active
            bottomView.setTextColor(ContextCompat.getColor(context,
                    R.color.ticket_inactive_bottom_text_color));
            bottomView.setBackground(ContextCompat.getDrawable(context,
                    R.color.ticket_inactive_bottom_bg_color));

            //Set the appropriate progressbar style
            progressBar.setProgressDrawable(ContextCompat.getDrawable(context,
                    R.drawable.progressbar_ticket_inactive));

            //The activation protection period is the max value
            progressBar.setMax(activationProtection);
            progressBar.setVisibility(View.VISIBLE);

            //Now we need to decide whether the bottom should show the "Ticket is about to begin" message or just regular "Ticket is about to begin on 19:32"
            int t = 2;
            long serverTime = now.getTime();
            // t adds a 2-second margin. With 300 s protection and validFrom 12:00:00, the plain
            // start text shows until 11:54:58 and the live countdown from then on.
            if (!(validFromMillis - (activationProtection + t) * 1000 <= serverTime)) {
                // Just regular ticket is about to begin on 19:32
                progressBar.setProgress(0);
                bottomView.setText(TicketUtils.formatBeginsWarning(context,validFrom));
            } else {
                // Ticket is about to begin message
                long activatingRemaining = validFromMillis - now.getTime();
                // The bar fills as the start nears: 120 s left of 300 gives progress 180. A gap of
                // 90,500 ms splits into 1 minute and 30 seconds.
                int s = (int) TimeUnit.MILLISECONDS.toSeconds(activatingRemaining);
                int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(activatingRemaining);
                int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(activatingRemaining) - TimeUnit.MINUTES.toSeconds(minutes));
                progressBar.setProgress(activationProtection - s);

                // Exactly one minute is shown as 0 minutes and 60 seconds.
                if (minutes == 1 && seconds == 0) {
                    minutes = 0;
                    seconds = 60;
                }
                bottomView.setText(CustomHtml.toSpanned(context,TicketUtils.getActiveWarningTitle(context,minutes, seconds)));
            }
        }

        // Passenger rows are rebuilt on every tick, not just in setData.
        setupTickets();
        // Schedule another update of the countdown
        if (tickUpdater != null) {
            // The loop goes on only while tickUpdater is set. Detaching removes the pending post
            // but keeps the field, so attaching again can restart it.
            handler.postDelayed(tickUpdater, 1000);
        }
    }

    /**
     * Removes only TicketHistoryPassengerLine children, walking backwards so removals do not shift
     * the indices still to be visited, then inflates one row per entry. Index 0 gets JUST_ONE, the
     * last of several gets LAST_FROM_MORE, and any rows between get NEXT_FROM_MORE. Each row's
     * background comes from the theme's background_color attribute.
     */
    public void setupTickets() {

        for (int i = rootLayout.getChildCount() - 1; i >= 0; i--) {
            View child = rootLayout.getChildAt(i);
            if (child instanceof TicketHistoryPassengerLine)
                rootLayout.removeViewAt(i);
        }
        for (int i = 0; i < tickets.size(); i++) {
            TicketHistoryPassengerLine.TicketActionListener listener = createPassengerLineListener();
            TicketHistoryPassengerLine passengerLine = (TicketHistoryPassengerLine) LayoutInflater.from(rootLayout.getContext())
                    .inflate(R.layout.ticket_history_passenger_item, rootLayout, false);
            FjResultJourney.JourneyPassengerPosition position;
            if (i == 0)
                position = FjResultJourney.JourneyPassengerPosition.JUST_ONE;
            else if (i == tickets.size() - 1)
                position = FjResultJourney.JourneyPassengerPosition.LAST_FROM_MORE;
            else
                position = FjResultJourney.JourneyPassengerPosition.NEXT_FROM_MORE;
            TypedValue typedValue = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.background_color, typedValue, true);
            passengerLine.setBackgroundColor(ContextCompat.getColor(context, typedValue.resourceId));
            passengerLine.setParam(listener, (EswsBasket.EswsBasketTicketsInfo) tickets.get(i), position, true);
            rootLayout.addView((View) passengerLine); // adding view to linear layout
        }
    }

    /**
     * The listener is looked up when a row is tapped, so the one passed to the latest setData is
     * used.
     */
    public final TicketHistoryPassengerLine.TicketActionListener createPassengerLineListener() {
        return new TicketHistoryPassengerLine.TicketActionListener() {
            @Override
            public void onBarcodeLongClick() {
                getListener(IdsJmkTicketDetailView.this).onTicketTapped();
            }

            @Override
            public void onTicketClick(EswsBasket.EswsBasketTicketsInfo passenger) {
                getListener(IdsJmkTicketDetailView.this).onTicketSelected
                        (passenger);
            }

            @Override
            public void onActivateTicket(String passengerId) {

            }
        };
    }

    /**
     * Static accessor for the listener field, which is null until setData has run with a non-null
     * ticket.
     */
    public static TicketActionListener getListener(IdsJmkTicketDetailView idsJmkTicketDetailView) {
        return idsJmkTicketDetailView.listener;
    }

    /**
     * Callbacks to the host: onTicketTapped on a long press on a row's barcode, and
     * onTicketSelected with the basket entry of the tapped row.
     */
    public interface TicketActionListener {
        void onTicketTapped();

        void onTicketSelected(EswsBasket.EswsBasketTicketsInfo passenger);
    }
}
