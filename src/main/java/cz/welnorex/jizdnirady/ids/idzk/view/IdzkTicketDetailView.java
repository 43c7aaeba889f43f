/*
 * Shows one IDZK ticket as a stack of themed cards with tariff, stations, validity dates, a QR
 * code, a live countdown and a list of passenger lines. Once inflation has bound the child views,
 * setData fills the static fields and starts a background QrCodeLoadTask to draw the QR bitmap. It
 * also starts a once-per-second Handler loop whose runnable calls updateTimeDisplay, which
 * recolours the time section, moves the progress bar and refreshes the QR code on 30-second
 * boundaries. The handler, runnable and animator are shared state: attaching to a window restarts
 * the loop and animation, and detaching stops them.
 */
package cz.welnorex.jizdnirady.ids.idzk.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.esws.EswsBasket.EswsBasketTicketsInfo;
import cz.welnorex.jizdnirady.ids.idzk.models.IdzkTicket;
import cz.welnorex.jizdnirady.style.CustomHtml;
import cz.welnorex.jizdnirady.view.FjResultJourney;
import cz.welnorex.jizdnirady.view.TicketHistoryPassengerLine;

import app.util2.TimeFormat;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import qr.QrCodeDecoder;
import qr.TicketKeyProvider;

import ticket.util.TicketUtils;

import time.TimeZones;
import time.ZonedClock;

import app.util.Logger;
import app.util.ServerTime;
import app.util.TimeSyncListener;

public class IdzkTicketDetailView extends LinearLayout implements TimeSyncListener {
  
  public static final String TAG = "IdzkTicketDetailView";
  
  /**
   * Ticket last passed to setData, kept even when null; onTimeSynchronized reads it to redraw the
   * QR code.
   */
  public IdzkTicket ticket;
  /**
   * Passenger list last passed to setData; setupTickets builds one line per entry and does nothing
   * while it is null.
   */
  public List<EswsBasketTicketsInfo> passengers;
  
  public LinearLayout rootLayout;
  public FrameLayout container;
  public TextView warningText;
  public IdzkTicketSectionView titleSection;
  public TextView titleView;
  public IdzkTicketSectionView warningSection;
  public IdzkTicketSectionView contentSection;
  public IdzkTicketSectionView timeSection;
  public IdzkTicketSectionView qrSection;
  public TextView tariffText;
  public TextView fromLabel;
  public TextView toLabel;
  public TextView validFromLabel;
  public TextView validToLabel;
  public TextView fromValue;
  public TextView toValue;
  public TextView validFromValue;
  public TextView validToValue;
  public TextView ticketNumber;
  public TextView animatedTime;
  /**
   * Running bob animation of the clock text; replaced on each start and cancelled on detach.
   */
  public ObjectAnimator animator;
  public ImageView qrImage;
  public TextView qrMissingText;
  /**
   * Live countdown or expiry text written on every tick, unlike validToValue, which holds the
   * fixed end date.
   */
  public TextView validToTimeText;
  public ProgressBar progressBar;
  
  /**
   * Set by setData only after the QR load and tick loop have started, which is why the
   * passenger-line callbacks check it for null.
   */
  public TicketActionListener listener;
  /**
   * Created lazily by scheduleTimeUpdates; together with refreshRunnable it drives the per-second
   * tick loop, and both stay null until the first ticket is set.
   */
  public Handler handler;
  public Runnable refreshRunnable;
  /**
   * Edge length in pixels passed to the QR decoder for every bitmap.
   */
  public int qrSize;
  
  /**
   * Callbacks to the host: onPassengerClicked comes from a tap on a passenger line or its
   * restrictions text, onRefreshRequested from a long press on its barcode.
   */
  public interface TicketActionListener {
    void onPassengerClicked(EswsBasketTicketsInfo passenger);
    
    void onRefreshRequested();
  }
  
  public IdzkTicketDetailView(Context context) {
    super(context);
    initQrSize(context);
  }
  
  public IdzkTicketDetailView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initQrSize(context);
  }
  
  public IdzkTicketDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initQrSize(context);
  }
  
  /**
   * Uses 64% of the shorter screen side, e.g. 1080 x 2340 pixels gives (int)(1080 * 0.64) = 691;
   * the dimension resource is used only when no display metrics are available.
   */
  private void initQrSize(Context context) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    if (metrics != null) {
      qrSize = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.64f);
    } else {
      qrSize = context.getResources().getDimensionPixelSize(R.dimen.active_ticket_visualization_size);
    }
  }
  
  // Bolds the text from the first digit up to the trailing "remaining" word
  private CharSequence styleRemainingTime(String text) {
    SpannableStringBuilder spannable = new SpannableStringBuilder(text);
    Matcher matcher = Pattern.compile("\\d").matcher(text);
    // With no digit the text is returned unstyled. Example: for "1 h 20 min left" with the word
    // "left", bold starts at index 0 and ends at index 10, the space before the word, so "1 h 20
    // min" is bold.
    if (matcher.find()) {
      int start = matcher.start();
      int end = text.length();
      String word = getContext().getString(R.string.tickets_history_time_remaining_word);
      // The word matches case-insensitively and only at the very end after whitespace; if it is
      // absent, bold runs to the end of the text.
      Matcher wordMatcher = Pattern.compile("\\s+(?i)(" + word + ")\\s*$").matcher(text);
      if (wordMatcher.find())
        end = wordMatcher.start();
      if (start < end)
        spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return spannable;
  }
  
  @Override
  public void onFinishInflate() {
    // Binds every child view; setData and applyColorTheme dereference these fields, so data must
    // be set only after inflation has finished.
    super.onFinishInflate();
    rootLayout = (LinearLayout) findViewById(R.id.root);
    container = findViewById(R.id.fl_container);
    warningText = findViewById(R.id.tv_warning);
    titleSection = findViewById(R.id.v_title_section);
    titleView = findViewById(R.id.tv_title);
    warningSection = findViewById(R.id.v_warning_section);
    contentSection = findViewById(R.id.v_content_section);
    timeSection = findViewById(R.id.v_time_section);
    qrSection = findViewById(R.id.v_qr_section);
    tariffText = findViewById(R.id.tv_tariff);
    fromLabel = findViewById(R.id.tv_from_label);
    toLabel = findViewById(R.id.tv_to_label);
    validFromLabel = findViewById(R.id.tv_valid_from_label);
    validToLabel = findViewById(R.id.tv_valid_to_label);
    fromValue = findViewById(R.id.tv_from_value);
    toValue = findViewById(R.id.tv_to_value);
    validFromValue = findViewById(R.id.tv_valid_from_value);
    validToValue = findViewById(R.id.tv_valid_to_static_value);
    ticketNumber = findViewById(R.id.tv_ticket_number);
    animatedTime = findViewById(R.id.tv_animated_time);
    qrImage = findViewById(R.id.iv_qr_code);
    qrMissingText = findViewById(R.id.tv_qr_missing);
    validToTimeText = findViewById(R.id.tv_valid_to_value);
    progressBar = findViewById(R.id.pb_ticket);
  }
  
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Restarts only when scheduleTimeUpdates has run; removing first keeps a single tick chain on
    // reattach, and the immediate post redraws the time at once.
    if (handler != null && refreshRunnable != null) {
      handler.removeCallbacks(refreshRunnable);
      handler.post(refreshRunnable);
      scheduleAnimation();
    }
  }
  
  @Override
  protected void onDetachedFromWindow() {
    // Stops the tick loop and the endless animation so neither keeps running while the view is off
    // screen.
    if (handler != null && refreshRunnable != null)
      handler.removeCallbacks(refreshRunnable);
    if (animator != null)
      animator.cancel();
    super.onDetachedFromWindow();
  }
  
  /**
   * Resolves the colours from the global dark-theme flag on each call and spreads them over the
   * sections; the time section's own background is not set here because updateTimeDisplay
   * recolours it on every tick.
   */
  public final void applyColorTheme() {
    boolean darkTheme = CommonApplication.getInstance().isDarkTheme();
    
    int backgroundColor = ContextCompat.getColor(getContext(), darkTheme ? R.color.idzk_color_background : R.color.idzk_color_background_dark);
    int cardBg = ContextCompat.getColor(getContext(), darkTheme ? R.color.idzk_card_bg : R.color.idzk_card_bg_dark);
    int textPrimary = ContextCompat.getColor(getContext(), darkTheme ? R.color.idzk_text_primary : R.color.idzk_text_primary_dark);
    int textSecondary = ContextCompat.getColor(getContext(), darkTheme ? R.color.idzk_text_secondary : R.color.idzk_text_secondary_dark);
    int warningBg = ContextCompat.getColor(getContext(), darkTheme ? R.color.idzk_warning_bg : R.color.idzk_warning_bg_dark);
    int warningTextColor = ContextCompat.getColor(getContext(), darkTheme ? R.color.idzk_warning_text : R.color.idzk_warning_text_dark);
    int qrSideText = ContextCompat.getColor(getContext(), darkTheme ? R.color.idzk_qr_side_text : R.color.idzk_qr_side_text_dark);
    
    container.setBackgroundColor(backgroundColor);
    
    titleView.setTextColor(textPrimary);
    
    // Title, content and QR cards cut out in the page background on both edges, while the warning
    // and time sections use the card colour for their top and bottom cutouts.
    titleSection.setSectionBackgroundColor(cardBg);
    titleSection.setCutoutColor(backgroundColor);
    titleSection.setCutoutTopColor(backgroundColor);
    titleSection.setCutoutBottomColor(backgroundColor);
    
    warningSection.setSectionBackgroundColor(warningBg);
    warningSection.setCutoutColor(backgroundColor);
    warningSection.setCutoutTopColor(cardBg);
    warningSection.setCutoutBottomColor(cardBg);
    
    warningText.setTextColor(warningTextColor);
    
    contentSection.setSectionBackgroundColor(cardBg);
    contentSection.setCutoutColor(backgroundColor);
    contentSection.setCutoutTopColor(backgroundColor);
    contentSection.setCutoutBottomColor(backgroundColor);
    
    timeSection.setCutoutColor(backgroundColor);
    timeSection.setCutoutTopColor(cardBg);
    timeSection.setCutoutBottomColor(cardBg);
    
    qrSection.setSectionBackgroundColor(cardBg);
    qrSection.setCutoutColor(backgroundColor);
    qrSection.setCutoutTopColor(backgroundColor);
    qrSection.setCutoutBottomColor(backgroundColor);
    
    tariffText.setTextColor(textPrimary);
    fromLabel.setTextColor(textSecondary);
    toLabel.setTextColor(textSecondary);
    validFromLabel.setTextColor(textSecondary);
    validToLabel.setTextColor(textSecondary);
    fromValue.setTextColor(textPrimary);
    toValue.setTextColor(textPrimary);
    validFromValue.setTextColor(textPrimary);
    validToValue.setTextColor(textPrimary);
    
    ticketNumber.setTextColor(qrSideText);
    animatedTime.setTextColor(qrSideText);
    qrMissingText.setTextColor(ContextCompat.getColor(getContext(), darkTheme ? R.color.idzk_main : R.color.idzk_main_dark));
    // The QR image gets a white background in both themes.
    qrImage.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
  }
  
  /**
   * Fills the static text, using "-" for a missing tariff, station or date, and shows the warning
   * section only when the ticket has warning text.
   */
  private void setupTicketParams(IdzkTicket ticket) {
    applyColorTheme();
    
    String tariffName = ticket.getTariffName();
    tariffText.setText(!tariffName.isEmpty() ? tariffName : "-");
    
    String stationFrom = ticket.getStationFrom();
    fromValue.setText(stationFrom != null && !stationFrom.isEmpty() ? stationFrom : "-");
    
    String stationTo = ticket.getStationTo();
    toValue.setText(stationTo != null && !stationTo.isEmpty() ? stationTo : "-");
    
    validFromValue.setText(ticket.getValidFrom() != null
        ? TimeFormat.formatPattern(ticket.getValidFrom().toDate(), "d. M. yyyy HH:mm")
        : "-");
    
    validToValue.setText(ticket.getValidTo() != null
        ? TimeFormat.formatPattern(ticket.getValidTo().toDate(), "d. M. yyyy HH:mm")
        : "-");
    
    String number = ticket.getTicketCode();
    ticketNumber.setText(!number.isEmpty() ? number : "");
    
    String warning = ticket.getTariffWarning();
    // A visible warning sits between title and content, so their adjoining wave edges are switched
    // off; without it, the title's bottom wave and the content's top wave are drawn.
    if (warning != null && !warning.isEmpty()) {
      warningText.setText(warning);
      warningSection.setVisibility(View.VISIBLE);
      titleSection.setWaveBottom(false);
      contentSection.setWaveTop(false);
    } else {
      warningSection.setVisibility(View.GONE);
      titleSection.setWaveBottom(true);
      contentSection.setWaveTop(true);
    }
    
    // The edge between the content and QR cards is flat whatever the warning state.
    contentSection.setWaveBottom(false);
    qrSection.setWaveTop(false);
  }
  
  /**
   * Builds the QR bitmap on the thread pool and sets it on the UI thread; params[0] must be the
   * byte array and an optional params[1] the key string for dynamic codes.
   */
  public class QrCodeLoadTask extends AsyncTask<Object, Void, Bitmap> {
    
    @Override
    public Bitmap doInBackground(Object... params) {
      byte[] binaryQrData = (byte[]) params[0];
      if (params.length > 1) {
        String key = (String) params[1];
        return QrCodeDecoder.createBitmapWithKey(binaryQrData, key, qrSize);
      }
      return QrCodeDecoder.createBitmap(binaryQrData, qrSize);
    }
    
    @Override
    public void onPostExecute(Bitmap bitmap) {
      showQrBitmap(bitmap);
    }
    
    public void showQrBitmap(Bitmap bitmap) {
      // A null bitmap leaves whatever image or placeholder is already shown.
      if (bitmap != null) {
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
        // Filtering is turned off so the modules stay sharp-edged when the drawable is scaled.
        bitmapDrawable.getPaint().setFilterBitmap(false);
        qrImage.setImageDrawable(bitmapDrawable);
        qrImage.setVisibility(View.VISIBLE);
        qrMissingText.setVisibility(View.GONE);
      }
    }
  }
  
  /**
   * Adapts passenger-line callbacks to the host listener; activation does nothing here, and
   * setupTickets also hides the activation controls.
   */
  private TicketHistoryPassengerLine.TicketActionListener createPassengerLineListener() {
    return new TicketHistoryPassengerLine.TicketActionListener() {
      @Override
      public void onActivateTicket(String zoneCode) {
      }
      
      @Override
      public void onBarcodeLongClick() {
        if (listener != null)
          listener.onRefreshRequested();
      }
      
      @Override
      public void onTicketClick(EswsBasketTicketsInfo ticket) {
        if (listener != null)
          listener.onPassengerClicked(ticket);
      }
    };
  }
  
  private void scheduleAnimation() {
    // Posting defers the start until after layout, when startTimeAnimation can read non-zero
    // heights.
    animatedTime.post(() -> startTimeAnimation());
  }
  
  private void startTimeAnimation() {
    View parent = (View) animatedTime.getParent();
    // Skips when either view is not laid out yet. Example: a 400-pixel parent gives maxMove 50, so
    // the clock swings between -50 and +50 pixels, 2.5 s each way, reversing at each end without
    // stopping.
    if (parent != null && parent.getHeight() != 0 && animatedTime.getHeight() != 0) {
      float maxMove = Math.max(0.0f, parent.getHeight() * 0.125f);
      // Cancelling the previous animator leaves only one animation writing translationY.
      if (animator != null)
        animator.cancel();
      
      animatedTime.setTranslationY(0.0f);
      animator = ObjectAnimator.ofFloat(animatedTime, View.TRANSLATION_Y, -maxMove, maxMove);
      animator.setDuration(2500L);
      animator.setRepeatCount(-1);
      animator.setRepeatMode(ValueAnimator.REVERSE);
      animator.start();
    }
  }
  
  // TimeSyncListener
  @Override
  public void onTimeSynchronized() {
    // Dynamic QR keys are picked by the current time, so a corrected server clock triggers a
    // redraw; nothing happens before setData stores a ticket.
    if (null != ticket) {
      Logger.logDebug(TAG, "IdzkTicket on time synchronized");
      refreshQrCode(ticket);
    }
  }
  
  /**
   * Chooses among three outcomes: placeholder text when there is no QR data or no key for the
   * current timestamp, a plain decode for tickets without dynamic keys, and a keyed decode
   * otherwise. Each decode call starts a new background task.
   */
  public final void refreshQrCode(IdzkTicket ticket) {
    byte[] qrData = ticket.getQrBinaryData();
    if (qrData == null) {
      // INVISIBLE rather than GONE keeps the image's space so the layout does not jump.
      qrMissingText.setVisibility(View.VISIBLE);
      qrImage.setImageDrawable(null);
      qrImage.setVisibility(View.INVISIBLE);
      return;
    }
    if (!ticket.hasDynamicKeys()) {
      new QrCodeLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[]{qrData});
      return;
    }
    
    // The key is looked up for the current timestamp, so the same data can yield a different image
    // as time moves on.
    String aesKey = ticket.getKeyForTimestamp(TicketKeyProvider.toTimestamp(TicketKeyProvider.currentTime()));
    if (aesKey.isEmpty()) {
      qrMissingText.setVisibility(View.VISIBLE);
      qrImage.setImageDrawable(null);
      qrImage.setVisibility(View.INVISIBLE);
      return;
    }
    new QrCodeLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, qrData, aesKey);
  }
  
  /**
   * Runs on each tick. nowDate receives the ticket's valid-from date and inactiveEndTime its
   * millisecond value from scheduleTimeUpdates, while the current time comes from ServerTime.
   * Three states follow: before valid-from (red, activation countdown), active (green or orange
   * with remaining time) and expired (plain card with the end time).
   */
  public final void updateTimeDisplay(Date nowDate, long validToMs, Date validToDate, int duration, int protection, boolean darkTheme,
                                 int inactiveDurationInSeconds, long inactiveEndTime, IdzkTicket ticket) {
    timeSection.setVisibility(VISIBLE);
    
    Date now = ServerTime.getInstance().now();
    // The clock text is shown in Prague time whatever the device zone.
    ZonedClock clock = new ZonedClock(now.getTime(), TimeZones.forId("Europe/Prague"));
    long nowMs = now.getTime();
    long timeInSeconds = clock.getSeconds();
    animatedTime.setText(clock.format("HH:mm:ss"));
    
    if (now.after(nowDate)) {
      long diffMs = validToMs - nowMs;
      // Seconds are truncated toward zero, so up to 999 ms past the end still counts as 0 seconds
      // remaining and stays in the active branch.
      int remainingSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(diffMs);
      
      if (remainingSeconds >= 0) {
        String remaining = TicketUtils.formatRemaining(getContext(), now, validToDate, false);
        // Any remaining time from 3600 to 3659 seconds is shown with the one-hour string instead
        // of the formatted value.
        if (remainingSeconds >= 3600 && remainingSeconds < 3660) {
          remaining = getContext().getString(R.string.tickets_hours_remaining, 1);
        }
        
        int elapsed = duration - remainingSeconds;
        // Since elapsed is duration minus remaining, this holds once remainingSeconds is at most
        // protection. Example: duration 1800 and protection 180 with 150 s left gives elapsed 1650
        // >= 1620, so orange; with 600 s left, elapsed 1200 stays green.
        if (elapsed >= duration - protection) {
          validToTimeText.setTextColor(ContextCompat.getColor(getContext(),
              darkTheme ? R.color.idzk_time_orange_text : R.color.idzk_time_orange_text_dark));
          int bg = ContextCompat.getColor(getContext(),
              darkTheme ? R.color.idzk_time_orange_bg : R.color.idzk_time_orange_bg_dark);
          timeSection.setSectionBackgroundColor(bg);
          progressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(),
              darkTheme ? R.drawable.progressbar_ticket_active_percentage_idzk : R.drawable.progressbar_ticket_active_percentage_idzk_dark));
        } else {
          validToTimeText.setTextColor(ContextCompat.getColor(getContext(),
              darkTheme ? R.color.idzk_time_green_text : R.color.idzk_time_green_text_dark));
          int bg = ContextCompat.getColor(getContext(),
              darkTheme ? R.color.idzk_time_green_bg : R.color.idzk_time_green_bg_dark);
          timeSection.setSectionBackgroundColor(bg);
          progressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(),
              darkTheme ? R.drawable.progressbar_ticket_active_idzk : R.drawable.progressbar_ticket_active_idzk_dark));
        }
        
        // The bar fills as time is spent: with 150 s left of 1800 it shows 1650 of 1800.
        progressBar.setMax(duration);
        progressBar.setProgress(elapsed);
        progressBar.setVisibility(View.VISIBLE);
        validToTimeText.setText(styleRemainingTime(remaining));
      } else {
        // Expired: the bar is hidden and the end time is shown, time only if the end falls today,
        // otherwise with the date.
        progressBar.setVisibility(View.GONE);
        timeSection.setSectionBackgroundColor(ContextCompat.getColor(getContext(), R.color.idzk_card_bg));
        
        String format = TimeFormat.isToday(validToDate) ? "HH:mm" : "dd.MM.yyyy HH:mm";
        String formattedTime = TimeFormat.formatPattern(validToDate, format);
        validToTimeText.setTextColor(ContextCompat.getColor(getContext(), R.color.idzk_text_primary));
        validToTimeText.setText(CustomHtml.toSpanned(getContext(), getContext().getString(R.string.tickets_expired_at, formattedTime)));
      }
    } else {
      // Not yet valid: red section, and the bar measures the activation delay in seconds.
      validToTimeText.setTextColor(ContextCompat.getColor(getContext(),
          darkTheme ? R.color.idzk_time_red_text : R.color.idzk_time_red_text_dark));
      int bg = ContextCompat.getColor(getContext(),
          darkTheme ? R.color.idzk_time_red_bg : R.color.idzk_time_red_bg_dark);
      timeSection.setSectionBackgroundColor(bg);
      
      progressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(),
          darkTheme ? R.drawable.progressbar_ticket_inactive_idzk : R.drawable.progressbar_ticket_inactive_idzk_dark));
      progressBar.setMax(inactiveDurationInSeconds);
      progressBar.setVisibility(View.VISIBLE);
      
      // The countdown starts only within the delay plus 2 seconds before valid-from. Example: with
      // a 120 s delay it begins 122 s before; at 60 s left, minutes is 1 and seconds 0, shown as
      // 60 seconds, and progress is 120 - 60 = 60. Earlier than that the bar stays at 0 and a
      // begins-at warning is shown.
      if (inactiveEndTime - (2 + inactiveDurationInSeconds) * 1000L <= now.getTime()) {
        long remainingMs = inactiveEndTime - now.getTime();
        int totalSec = (int) TimeUnit.MILLISECONDS.toSeconds(remainingMs);
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(remainingMs);
        int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(remainingMs) - TimeUnit.MINUTES.toSeconds(minutes));
        
        progressBar.setProgress(inactiveDurationInSeconds - totalSec);
        
        // exactly one minute left is shown as 60 seconds
        if (minutes == 1 && seconds == 0) {
          seconds = 60;
          minutes = 0;
        }
        validToTimeText.setText(CustomHtml.toSpanned(getContext(),
            TicketUtils.getActiveWarningTitle(getContext(), minutes, seconds)));
      } else {
        progressBar.setProgress(0);
        validToTimeText.setText(TicketUtils.formatBeginsWarning(getContext(), nowDate));
      }
    }
    
    // This re-posts the same runnable, so each tick schedules the next one and the loop runs until
    // refreshRunnable is removed from the handler. The next tick lands at the start of the next
    // second.
    if (refreshRunnable != null) {
      // The delay comes from a fresh ServerTime read, e.g. 750 ms when the clock is 250 ms into a
      // second.
      handler.postDelayed(refreshRunnable, 1000L - ServerTime.getInstance().now().getTime() % 1000L);
    }
    
    // refresh the QR code every 30 seconds
    if (timeInSeconds % 30L == 0L) {
      // The check sees only the second values that ticks actually land on, so a late tick that
      // passes over a multiple of 30 also passes over that refresh.
      refreshQrCode(ticket);
    }
  }
  
  /**
   * Reads validity, activation delay and duration once and bakes them, plus the dark-theme flag,
   * into a new runnable, so later changes to the ticket or theme show only after another call.
   * Valid-from and valid-to must be non-null.
   */
  public final void scheduleTimeUpdates(IdzkTicket ticket) {
    boolean darkTheme = CommonApplication.getInstance().isDarkTheme();
    
    Date validFrom = ticket.getValidFrom().toDate();
    Date validTo = ticket.getValidTo().toDate();
    
    long validFromMs = validFrom.getTime();
    long validToMs = validTo.getTime();
    int delayInSeconds = ticket.getActivationProtection();
    int duration = (int) ticket.getDuration();
    // protection is the orange-warning threshold that updateTimeDisplay compares with the
    // remaining seconds.
    int protection = TicketUtils.hundredsToTens(duration);
    
    if (handler == null) {
      // new Handler() binds to the calling thread's looper, so every tick runs on the thread that
      // first called this method.
      handler = new Handler();
    }
    
    if (refreshRunnable != null) {
      // Removing the old runnable first keeps one tick chain when a new ticket is set.
      handler.removeCallbacks(refreshRunnable);
    }
    
    refreshRunnable = () -> updateTimeDisplay(validFrom, validToMs, validTo, duration, protection, darkTheme, delayInSeconds, validFromMs, ticket);
    
    handler.post(refreshRunnable);
  }
  
  /**
   * Stores ticket and passengers even when the ticket is null, then logs and stops before any
   * drawing. Otherwise it fills the static fields, starts the QR load, the tick loop and the clock
   * animation, then stores the listener and rebuilds the passenger lines.
   */
  public void setData(IdzkTicket ticket, List<EswsBasketTicketsInfo> allPassengers, TicketActionListener listener) {
    this.ticket = ticket;
    this.passengers = allPassengers;
    
    if (ticket == null) {
      Logger.logError(TAG, "Failed to set data for IdzkTicketDetailView");
      return;
    }
    
    setupTicketParams(ticket);
    refreshQrCode(ticket);
    scheduleTimeUpdates(ticket);
    scheduleAnimation();
    this.listener = listener;
    setupTickets();
  }
  
  /**
   * Rebuilds the passenger lines inside rootLayout and needs both passengers and the bound
   * rootLayout.
   */
  public void setupTickets() {
    if (passengers == null || rootLayout == null)
      return;
    
    // Old passenger lines are removed first so repeated calls do not stack duplicates; i--
    // compensates for the shift after each removal.
    for (int i = 0; i < rootLayout.getChildCount(); i++) {
      View view = rootLayout.getChildAt(i);
      if (view instanceof TicketHistoryPassengerLine) {
        rootLayout.removeViewAt(i);
        i--;
      }
    }
    
    for (int i = 0; i < passengers.size(); i++) {
      EswsBasketTicketsInfo passenger = passengers.get(i);
      TicketHistoryPassengerLine.TicketActionListener adapterListener = createPassengerLineListener();
      TicketHistoryPassengerLine passengerLine = (TicketHistoryPassengerLine) LayoutInflater.from(rootLayout.getContext())
          .inflate(R.layout.ticket_history_passenger_item, rootLayout, false);
      
      FjResultJourney.JourneyPassengerPosition position;
      // Index 0 gets JUST_ONE, the last index LAST_FROM_MORE and any other index NEXT_FROM_MORE;
      // for two passengers that is JUST_ONE, then LAST_FROM_MORE.
      if (i == 0)
        position = FjResultJourney.JourneyPassengerPosition.JUST_ONE;
      else if (i == passengers.size() - 1)
        position = FjResultJourney.JourneyPassengerPosition.LAST_FROM_MORE;
      else
        position = FjResultJourney.JourneyPassengerPosition.NEXT_FROM_MORE;
      
      // The background comes from the theme's background_color attribute, resolved to its resource
      // id.
      TypedValue value = new TypedValue();
      getContext().getTheme().resolveAttribute(R.attr.background_color, value, true);
      passengerLine.setBackgroundColor(ContextCompat.getColor(getContext(), value.resourceId));
      
      passengerLine.setParam(adapterListener, passenger, position, true);
      
      // A tap opens the passenger through the host listener; a long press shows the copy menu
      // anchored to the table layout when that layout exists, and always consumes the event.
      View rootLayoutClick = passengerLine.findViewById(R.id.root_layout);
      if (rootLayoutClick != null) {
        rootLayoutClick.setOnClickListener(v -> adapterListener.onTicketClick(passenger));
        
        View tableLayout = passengerLine.findViewById(R.id.table_layout);
        rootLayoutClick.setOnLongClickListener(v -> {
          if (tableLayout != null) {
            passengerLine.showCopyPopupMenu(rootLayoutClick.getContext(), tableLayout);
          }
          return true;
        });
        
        rootLayoutClick.setClickable(true);
        rootLayoutClick.setLongClickable(true);
      }
      
      // Both activation controls are hidden and lose their click handlers, so this view offers no
      // activation.
      View btnActivateTicket = passengerLine.findViewById(R.id.btn_activate_ticket);
      if (btnActivateTicket != null) {
        btnActivateTicket.setOnClickListener(null);
        btnActivateTicket.setVisibility(View.GONE);
      }
      
      View llIdsActivateTicket = passengerLine.findViewById(R.id.ll_ids_activate_ticket);
      if (llIdsActivateTicket != null) {
        llIdsActivateTicket.setOnClickListener(null);
        llIdsActivateTicket.setVisibility(View.GONE);
      }
      
      // The restrictions text routes taps to the same passenger callback as the row.
      View detailRestrictionsView = passengerLine.findViewById(R.id.tv_detail_restrictions);
      if (detailRestrictionsView != null) {
        detailRestrictionsView.setClickable(true);
        detailRestrictionsView.setOnClickListener(v -> adapterListener.onTicketClick(passenger));
      }
      
      rootLayout.addView(passengerLine);
    }
  }
}
