/*
 * Shows one IdsjmkTicket: a QR code sized to most of the screen width, the passenger name, a
 * subtitle with the ticket code, a bottom progress bar with validity text, and one passenger line
 * per basket ticket. setData draws the QR code and calls showTicket, which builds a refresh
 * Runnable bound to the ticket's validity times and posts it on a Handler. updateTicketView then
 * re-posts that Runnable every second, redrawing the subtitle, the bottom area and the passenger
 * lines. The loop is cancelled on detach or on a null ticket, and restarted on attach.
 * onFinishInflate must bind the child views before setData is called.
 */
package cz.welnorex.jizdnirady.idsjmk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.esws.EswsBasket$EswsBasketTicketsInfo;
import cz.welnorex.jizdnirady.idsjmk.models.IdsjmkTicket;
import cz.welnorex.jizdnirady.style.CustomHtml;
import cz.welnorex.jizdnirady.view.FjResultJourney;
import cz.welnorex.jizdnirady.view.TicketHistoryPassengerLine;

import fc.g_2;
import fc.q_2;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import utils.QrCodeHelper;
import utils.TimeProvider;

import dates.DateHelper;

import tickets.TicketTexts;

public class IdsjmkTicketDetailView extends LinearLayout {
    /**
     * Container whose TicketHistoryPassengerLine children setupTickets removes and rebuilds; its
     * other children stay.
     */
    public LinearLayout rootLayout;

    public Context context;
    public TextView subtitleView;
    public ImageView qrCodeView;
    public TextView nameView;

    public FrameLayout bottomFrame;
    public LinearLayout bottomLayout;
    public TextView bottomText;
    public LinearLayout dividerLayout;
    public ProgressBar progressBar;

    public LinearLayout errorLayout;
    public ImageView errorImage;
    public TextView errorText;

    /**
     * Created lazily in showTicket; refreshTask is only ever set after it exists, so any code that
     * sees a non-null refreshTask can use handler.
     */
    public Handler handler;
    /**
     * The self-rescheduling update for the current ticket; null means no refresh loop is running.
     */
    public Runnable refreshTask;

    public IdsjmkTicket ticket;
    public List<EswsBasket$EswsBasketTicketsInfo> tickets;
    public TicketDetailListener listener;
    /**
     * Set after the first non-null ticket, so the QR layout params are applied only once.
     */
    public boolean dataLoaded;
    /**
     * Side length in pixels of the square QR view.
     */
    public int qrSize;

    public IdsjmkTicketDetailView(Context context) {
        super(context);
        initialize(context);
    }

    public IdsjmkTicketDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public IdsjmkTicketDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Runs from every constructor before inflation, so only context and qrSize are set here.
     * Example: a 1080 px wide screen gives qrSize 1026 (1080 × 0.95).
     */
    public void initialize(Context context) {
        this.context = context;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (displayMetrics != null) {
            qrSize = (int) (displayMetrics.widthPixels * 0.95);
        } else {
            qrSize = context.getResources().getDimensionPixelSize(R.dimen.active_ticket_visualization_size);
        }
    }

    /**
     * Works in three states: active (now is after validFrom and not past validTo), expired, and
     * not yet valid. The long arguments are epoch milliseconds, while durationTotal, threshold and
     * ticketTypeTime are seconds. Each run reschedules itself at the end.
     */
    public final void updateTicketView(Date validFrom, long validToInMiliseconds, Date validTo, int durationTotal, int threshold, int ticketTypeTime, long validFromInMiliseconds) {
        if (context == null)
            return;

        Date currentUtc = TimeProvider.getInstance().getCurrentDate();
        q_2 prague = new q_2(currentUtc.getTime(), g_2.g("Europe/Prague"));

        long now = currentUtc.getTime();
        // subtitle color changes randomly on every refresh
        switch (ThreadLocalRandom.current().nextInt(0, 4 + 1)) {
            // nextInt(0, 5) excludes 5, so each of the five cases can be picked.
            case 0:
                subtitleView.setTextColor(ContextCompat.getColor(context, R.color.ids_jmk_ticket_color1));
                break;
            case 1:
                subtitleView.setTextColor(ContextCompat.getColor(context, R.color.ids_jmk_ticket_color2));
                break;
            case 2:
                subtitleView.setTextColor(ContextCompat.getColor(context, R.color.ids_jmk_ticket_color3));
                break;
            case 3:
                subtitleView.setTextColor(ContextCompat.getColor(context, R.color.ids_jmk_ticket_color4));
                break;
            case 4:
                subtitleView.setTextColor(ContextCompat.getColor(context, R.color.ids_jmk_ticket_color5));
                break;

        }

        subtitleView.setText(getResources().getString(R.string.tickets_idsjmk_subtitle, ticket.getTicketCode(), prague.C("HH:mm:ss")));

            // after() is strict, so at exactly validFrom the not-yet-valid branch still runs.
            if (currentUtc.after(validFrom)) {
                long diff = validToInMiliseconds - now;
                // toSeconds truncates toward zero, so a diff of -900 ms gives 0 and the ticket
                // still counts as active for that last fraction of a second.
                int remainingSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(diff);

                if (remainingSeconds >= 0) {
                    progressBar.setVisibility(VISIBLE);
                    String validityEnd = TicketTexts.getValidityText(context, currentUtc, validTo, true);

                    // This equals remainingSeconds, so the bar shows time left out of
                    // durationTotal and shrinks as the ticket runs. Example: with durationTotal
                    // 3600, 300 s left and a threshold of 600, the bar reads 300/3600 and uses the
                    // warning style.
                    int progress = durationTotal - (durationTotal - remainingSeconds);
                    if (progress <= threshold) {
                        bottomText.setTextColor(ContextCompat.getColor(context, R.color.ticket_active_percentage_bottom_text_color));
                        bottomText.setBackground(ContextCompat.getDrawable(context, R.color.ticket_active_percentage_bottom_bg_color));
                        progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progressbar_ticket_active_percentage));
                    } else {
                        bottomText.setTextColor(ContextCompat.getColor(context, R.color.ticket_active_bottom_text_color));
                        bottomText.setBackground(ContextCompat.getDrawable(context, R.color.ticket_active_bottom_bg_color));
                        progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progressbar_ticket_active));
                    }

                    progressBar.setMax(durationTotal);
                    progressBar.setProgress(progress);
                    bottomText.setText(CustomHtml.fromHtml(context, validityEnd));
                } else {

                    // ticket has expired
                    progressBar.setVisibility(GONE);

                    // Once hidden above, the progress bar stays hidden until a valid or not yet
                    // valid ticket is shown.
                    bottomText.setBackgroundColor(ContextCompat.getColor(context, R.color.secondary_xlight));
                    // An expiry earlier today shows only "HH:mm"; any other day adds the date.
                    final boolean useShortFormat = DateHelper.isToday(validTo);
                    final String formattedDateTime = DateHelper.format(validTo, useShortFormat ? "HH:mm" : "dd.MM.yyyy HH:mm");
                    bottomText.setTextColor(ContextCompat.getColor(context, R.color.black));
                    bottomText.setText(CustomHtml.fromHtml(context,context.getString(R.string.tickets_expired_at, formattedDateTime)));
                }
            } else {

                bottomText.setTextColor(ContextCompat.getColor(context, R.color.ticket_inactive_bottom_text_color));
                bottomText.setBackground(ContextCompat.getDrawable(context, R.color.ticket_inactive_bottom_bg_color));

                progressBar.setVisibility(VISIBLE);
                progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progressbar_ticket_inactive));

                // Not yet valid: the bar's max is the countdown window, 60 s for activation type 1
                // and 300 s otherwise.
                progressBar.setMax(ticketTypeTime);
                int additionalMargin = 2;
                // The countdown starts ticketTypeTime + 2 seconds before validFrom. Example with
                // 60: it shows once validFrom - 62000 ms <= now.
                if (validFromInMiliseconds - ((ticketTypeTime + additionalMargin) * 1000) <= currentUtc.getTime()) {

                    long diff = validFromInMiliseconds - currentUtc.getTime();
                    // Example with ticketTypeTime 60: a diff of 45000 ms gives min 0, sec 45 and
                    // progress 60 - 45 = 15. In the first two seconds of the window, diff exceeds
                    // ticketTypeTime and progress goes below 0.
                    int min = (int) TimeUnit.MILLISECONDS.toMinutes(diff);
                    int sec = (int) (TimeUnit.MILLISECONDS.toSeconds(diff) - TimeUnit.MINUTES.toSeconds(min));

                    progressBar.setProgress(ticketTypeTime - (int) TimeUnit.MILLISECONDS.toSeconds(diff));

                    // a full minute is shown as 60 seconds
                    if (min == 1 && sec == 0)  {
                        min = 0;
                        sec = 60;
                    }
                    bottomText.setText(CustomHtml.fromHtml(context, TicketTexts.getCountdownText(context, min, sec)));
                } else {
                    // default progress
                    progressBar.setProgress(0);

                    // Outside the countdown window the bar stays empty and only the start time is
                    // shown.
                    bottomText.setText(TicketTexts.getValidFromText(context, validFrom));
                }
            }
            // Runs on every tick, so the passenger lines are removed and re-inflated once per
            // second.
            setupTickets();
            // A null refreshTask means the loop was stopped by a null ticket, so this run does not
            // reschedule.
            if (refreshTask != null)
                handler.postDelayed(refreshTask, 1000);
        }
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // updateTicketView and setData use these fields without null checks, so these lookups must
        // run first.
        rootLayout = findViewById(R.id.root);
        subtitleView = findViewById(R.id.tv_idsjmk_subtitle);
        qrCodeView = findViewById(R.id.iv_qr_code);
        nameView = findViewById(R.id.tv_idsjmk_name);

        bottomFrame = findViewById(R.id.fl_bottom);
        bottomLayout = findViewById(R.id.ll_bottom);
        bottomText = findViewById(R.id.tv_ticket_bottom);
        dividerLayout = findViewById(R.id.ll_divider);
        progressBar = findViewById(R.id.pb_ticket);

        errorLayout = findViewById(R.id.ll_error);
        errorImage = findViewById(R.id.iv_error);
        errorText = findViewById(R.id.tv_error);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps only one pending chain; post() runs an update at once, so the
        // display is current after reattaching.
        if (handler != null && refreshTask != null) {
            handler.removeCallbacks(refreshTask);
            handler.post(refreshTask);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the one-second loop while the view is off screen. The task is kept so
        // onAttachedToWindow can restart it.
        if (handler != null && refreshTask != null)
            handler.removeCallbacks(refreshTask);
        super.onDetachedFromWindow();
    }

    /**
     * A null ticket overwrites the ticket and tickets fields and stops the refresh. The views and
     * listener stay as they were.
     */
    public void setData(IdsjmkTicket ticket, List<EswsBasket$EswsBasketTicketsInfo> tickets, TicketDetailListener listener) {
        this.ticket = ticket;
        this.tickets = tickets;

        if (this.ticket != null) {

            if (!dataLoaded) {
                // A qrSize × qrSize square centered in its RelativeLayout parent, applied only for
                // the first ticket.
                RelativeLayout.LayoutParams qrLayoutParams = new RelativeLayout.LayoutParams(qrSize, qrSize);
                qrLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                qrCodeView.setLayoutParams(qrLayoutParams);
            }

            // vygenerovat kod do qr code
            Bitmap bitmap = QrCodeHelper.createBitmap(this.ticket.getQrCode());
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            drawable.getPaint().setFilterBitmap(false); // vypnuti bilinearni interpolace

            qrCodeView.setImageDrawable(drawable);

            nameView.setText(this.ticket.getPassengerName());

            // showTicket replaces any running loop, so calling setData with another ticket
            // switches the refresh to it.
            showTicket(this.ticket);
            dataLoaded = true;
            // Stored only when the ticket is non-null; the passenger line callbacks forward to it.
            this.listener = listener;

            // Draws the passenger lines at once instead of waiting for the first posted refresh.
            setupTickets();
        } else if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
            refreshTask = null;
        }
    }


    /**
     * Each passenger line gets its own adapter. Ticket selection and dismiss requests are
     * forwarded to listener; text selection is ignored.
     */
    public final TicketHistoryPassengerLine.PassengerLineListener createPassengerListener() {
        return new TicketHistoryPassengerLine.PassengerLineListener() {
            @Override
            public void onTicketSelected(EswsBasket$EswsBasketTicketsInfo ticketInfo) {
                listener.onTicketSelected(ticketInfo);
            }

            @Override
            public void onTextSelected(String ticketInfo) {

            }

            @Override
            public void onDismissRequested() {
                listener.onDismissRequested();
            }
        };
    }


    /**
     * Reads the validity dates once and captures them, with the derived values, in a new
     * refreshTask, so later refreshes do not read the ticket again. durationTotal is compared with
     * seconds in updateTicketView.
     */
    public final void showTicket(IdsjmkTicket idsjmkTicket) {
        final Date validFrom = idsjmkTicket.getValidFrom().A();
        final Date validTo = idsjmkTicket.getValidTo().A();
        long validFromInMiliseconds = validFrom.getTime();
        long validToInMiliseconds = validTo.getTime();

        int ticketTypeTime = (idsjmkTicket.getIdsInfo().getActivationType() == 1) ? 60 : 300;
        int durationTotal = (int) idsjmkTicket.getDuration();
        int threshold = TicketTexts.getWarningThreshold(durationTotal);

        // new Handler() binds to the current thread's Looper, so this must run on a thread that
        // has one.
        if (handler == null)
            handler = new Handler();

        // The old task holds the previous ticket's times; it is cancelled so two loops never run
        // at once.
        if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
            refreshTask = null;
        }

        if (refreshTask == null)
            refreshTask = () -> updateTicketView(validFrom, validToInMiliseconds, validTo, durationTotal, threshold, ticketTypeTime, validFromInMiliseconds);

        // Only the first update is posted here; later updates come from updateTicketView's own
        // postDelayed.
        handler.removeCallbacks(refreshTask);
        handler.post(refreshTask);
    }

    public void setupTickets() {
        // clear
        for (int i = rootLayout.getChildCount() - 1; i >= 0; i--) {
            View v = rootLayout.getChildAt(i);
            if (v instanceof TicketHistoryPassengerLine)
                rootLayout.removeViewAt(i);
        }

        for (int i = 0; i < tickets.size(); i++) {
            TicketHistoryPassengerLine.PassengerLineListener passengerListener = createPassengerListener();
            TicketHistoryPassengerLine item_passenger = (TicketHistoryPassengerLine) LayoutInflater.from(rootLayout.getContext())
                    .inflate(R.layout.ticket_history_passenger_item, rootLayout, false);

            // Example with three tickets: JUST_ONE, NEXT_FROM_MORE, LAST_FROM_MORE. With one
            // ticket, index 0 is also the last, and the first test gives JUST_ONE.
            FjResultJourney.JourneyPosition position =
                    (i == 0) ? FjResultJourney.JourneyPosition.JUST_ONE :
                            (i == tickets.size() - 1) ? FjResultJourney.JourneyPosition.LAST_FROM_MORE : FjResultJourney.JourneyPosition.NEXT_FROM_MORE;

            TypedValue typedValue = new TypedValue();
            // Resolves the theme's background_color attribute to a color resource id, once per
            // line.
            this.getContext().getTheme().resolveAttribute(R.attr.background_color, typedValue, true);
            item_passenger.setBackgroundColor(ContextCompat.getColor(context, typedValue.resourceId));

            item_passenger.setParam(passengerListener, tickets.get(i), position, true);
            rootLayout.addView(item_passenger);
        }
    }

    /**
     * Implemented by the host to receive passenger line selections and dismiss requests.
     */
    public interface TicketDetailListener {
        void onTicketSelected(EswsBasket$EswsBasketTicketsInfo ticketInfo);
        void onDismissRequested();
    }
}
