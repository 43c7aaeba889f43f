/*
 * Drives a once-per-second countdown in a progress bar and text view, reposting itself on the
 * given Handler. configure must be called before the first run, because run reads startTime and
 * endTime without null checks. Before the start time it shows inactive colours and, inside the
 * lead window, a countdown to the start. After the start it counts down to the end, switches to
 * warning colours near the end, and calls the ExpiryListener once the end has passed, at which
 * point it stops reposting. applyColorState caches the last applied state, so views are restyled
 * only when the state changes.
 */
package ui;

import android.content.Context;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.style.CustomHtml;

import ticket.util.TicketUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CountdownTicker implements Runnable {
    public final Context context;
    public final Handler handler;
    public final ProgressBar progressBar;
    public final TextView textView;
    /**
     * Length of the active period in seconds; it is the progress maximum while active.
     */
    public int totalSeconds;
    /**
     * Seconds before startTime during which the pre-start countdown is shown; it is the progress
     * maximum while inactive.
     */
    public int leadSeconds;
    /**
     * Remaining-seconds threshold at or below which the warning colours are used.
     */
    public int warningSeconds;
    public Date startTime;
    public Date endTime;
    public ExpiryListener expiryListener;
    /**
     * Set once the not-yet-started message has been written, so that message is not rewritten
     * every tick; configure resets it.
     */
    public boolean expiredShown;
    /**
     * Colour resource id of the last applied state; applyColorState compares against it for its
     * early return.
     */
    public int colorState;

    public CountdownTicker(
            Context context,
            Handler handler,
            ProgressBar progressBar,
            TextView textView
    ) {
        this.context = context;
        this.handler = handler;
        this.progressBar = progressBar;
        this.textView = textView;
        this.colorState = R.color.ticket_active_bottom_text_color;
        this.expiredShown = false;
    }

    /**
     * Restyles the text and the progress bar for one of three states keyed by a text colour
     * resource id, and any id other than the two active ones gets the inactive look. The active
     * state fills the bar. The warning state keeps the current progress. The inactive state
     * rescales the bar to leadSeconds and empties it. The method is synchronized, and a repeat
     * call with the same id returns without touching any view.
     */
    public final synchronized void applyColorState(final int color) {
        if (this.colorState == color) return;

        this.colorState = color;

        if (color == R.color.ticket_active_bottom_text_color) {
            this.textView.setTextColor(ContextCompat.getColor(
                    this.context,
                    R.color.ticket_active_bottom_text_color
            ));
            this.textView.setBackground(ContextCompat.getDrawable(
                    this.context,
                    R.color.ticket_active_bottom_bg_color
            ));
            this.progressBar.setProgressDrawable(
                    ContextCompat.getDrawable(this.context, R.drawable.progressbar_ticket_active)
            );
            this.progressBar.setMax(this.totalSeconds);
            this.progressBar.setProgress(this.totalSeconds);
        } else if (color == R.color.ticket_active_percentage_bottom_text_color) {
            this.textView.setTextColor(ContextCompat.getColor(
                    this.context,
                    R.color.ticket_active_percentage_bottom_text_color
            ));
            this.textView.setBackground(ContextCompat.getDrawable(
                    this.context,
                    R.color.ticket_active_percentage_bottom_bg_color
            ));
            this.progressBar.setProgressDrawable(
                    ContextCompat.getDrawable(this.context, R.drawable.progressbar_ticket_active_percentage)
            );
            this.progressBar.setMax(this.totalSeconds);
        } else {
            this.textView.setTextColor(ContextCompat.getColor(
                    this.context,
                    R.color.ticket_inactive_bottom_text_color
            ));
            this.textView.setBackground(ContextCompat.getDrawable(
                    this.context,
                    R.color.ticket_inactive_bottom_bg_color
            ));
            this.progressBar.setProgressDrawable(
                    ContextCompat.getDrawable(this.context, R.drawable.progressbar_ticket_inactive)
            );
            this.progressBar.setMax(this.leadSeconds);
            this.progressBar.setProgress(0);
        }
    }

    public void setExpiryListener(ExpiryListener listener) {
        this.expiryListener = listener;
    }

    public void configure(
            Date startTime,
            Date endTime,
            int totalSeconds,
            int leadSeconds
    ) {
        this.totalSeconds = totalSeconds;
        this.leadSeconds = leadSeconds;
        this.startTime = startTime;
        this.endTime = endTime;
        this.expiredShown = false;
        // No resource id is 0, so the next applyColorState always redraws.
        this.colorState = 0;
        this.warningSeconds = TicketUtils.hundredsToTens(this.totalSeconds);
    }

    @Override
    public void run() {
        Date now = new Date();

        // A start time exactly equal to now is treated as not yet started.
        if (now.after(this.startTime)) {
            long count = this.endTime.getTime() - now.getTime();
            // Conversion truncates toward zero, so a count of -500 ms gives 0 and the ticket still
            // counts as running; the listener fires only once the end is at least one whole second
            // in the past.
            final int remainSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(count);

            // No repost happens on this path, so expiry ends the ticking loop until something
            // posts the ticker again.
            if (remainSeconds < 0) {
                if (this.expiryListener != null) {
                    this.expiryListener.onExpired();
                }

                return;
            }

            String text = TicketUtils.formatRemaining(this.context, now, this.endTime, true);

            // Evaluates to remainSeconds itself: with a total of 3600 and 120 remaining, 3600 -
            // 3480 = 120, so the bar shrinks from totalSeconds toward 0.
            int remainSecondsReversed = this.totalSeconds - ((this.totalSeconds - remainSeconds));

            if (remainSecondsReversed <= this.warningSeconds) {
                this.applyColorState(R.color.ticket_active_percentage_bottom_text_color);
            } else {
                this.applyColorState(R.color.ticket_active_bottom_text_color);
            }

            this.progressBar.setProgress(remainSecondsReversed);
            this.textView.setText(CustomHtml.toSpanned(this.context, text));

            this.handler.postDelayed(this, 1000);

            return;
        }

        this.applyColorState(R.color.ticket_inactive_bottom_text_color);

        // True once now lies within leadSeconds of startTime. For example, with a lead of 300 s
        // and the start 90.5 s away, secondsLeft is 90, minutesLeft is 1, secondsInMinutes is 30
        // and progress is 300 - 90 = 210, so the bar fills as the start nears.
        if (this.startTime.getTime() - (this.leadSeconds * 1000L) <= now.getTime()) {
            long count2 = this.startTime.getTime() - now.getTime();
            final int secondsLeft = (int) TimeUnit.MILLISECONDS.toSeconds(count2);
            final int minutesLeft = (int) TimeUnit.MILLISECONDS.toMinutes(count2);
            final int secondsInMinutes = (int) (
                    TimeUnit.MILLISECONDS.toSeconds(count2) - TimeUnit.MINUTES.toSeconds(minutesLeft));
            final int remainingSeconds = this.leadSeconds - secondsLeft;

            this.progressBar.setProgress(remainingSeconds);
            this.textView.setText(CustomHtml.toSpanned(
                    this.context,
                    TicketUtils.getActiveWarningTitle(this.context, minutesLeft, secondsInMinutes)
            ));
        } else {
            // Outside the lead window the message does not change, so it is written once and only
            // the repost continues.
            if (!this.expiredShown) {
                this.expiredShown = true;
                this.progressBar.setProgress(0);
                this.textView.setText(TicketUtils.formatBeginsWarning(this.context, this.startTime));
            }
        }

        // Both pre-start branches reschedule, so the ticker keeps running until the start time and
        // then moves to the active branch.
        this.handler.postDelayed(this, 1000);
    }

    public interface ExpiryListener {
        void onExpired();
    }
}
