/*
 * Shows a ticket's inspection screen: a running clock, the ticket's zones and validity, a progress
 * bar with bottom text, and a flipper holding two generated code images and the TID.
 * onFinishInflate binds the child views, and setData fills them from a DukTicket. setData also
 * starts a one-second ticker (startTicker posts refreshTicketState, which reposts itself on the
 * shared handler) and requests the code bitmaps on a background AsyncTask. The ticker requests the
 * bitmaps again whenever the app clock enters a new 30-second window, and so does
 * onTimeSynchronized. One-time setup is guarded by dataBound, and the attach and detach callbacks
 * restart or cancel the scroll animation and stop the ticker.
 */
package cz.welnorex.jizdnirady.duk.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.AppRoot;
import cz.welnorex.jizdnirady.duk.models.DukTicket;
import cz.welnorex.jizdnirady.duk.models.InspectionImagesResult;
import cz.welnorex.jizdnirady.duk.models.Zone;
import cz.welnorex.jizdnirady.style.CustomHtml;
import cz.welnorex.jizdnirady.view.ArrowView;
import cz.welnorex.jizdnirady.view.ViewFlipperIndicator;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import util.Logger;
import util.TimeSyncListener;
import util.TimeManager;
import util.ViewUtils;

import dates.DateFormatter;

import tickets.TicketUtils;
import tickets.RviCodeGenerator;
import tickets.SwipeGestureDetector;

/**
 * Viewer for displaying active/inactive ticket details.
 */
public class DukTicketDetailView extends RelativeLayout implements TimeSyncListener {

    /**
     * Pixel side of both code images and the height of the TID layout, set in init. For example,
     * 33% of a 1920-pixel-high display truncates 633.6 to 633.
     */
    public int qrSize;
    public DukTicketView ticketView;
    public RelativeLayout topLayout;
    public HorizontalScrollView timeScrollView;
    public ImageView trainsFirstImage;
    public TextView timeText;
    public ImageView trainsSecondImage;
    public RelativeLayout codesLayout;
    public ViewFlipperIndicator imagesFlipper;
    public ImageView qrCodeImage;
    public ImageView rviImage;
    public LinearLayout tidLayout;
    public TextView tidText;
    public ScrollView scrollView;
    public LinearLayout typeInfoLayout;
    public TextView typeText;
    public LinearLayout fromToLayout;
    public TextView fromZoneText;
    public TextView fromStationText;
    public ArrowView arrowView;
    public TextView toZoneText;
    public TextView toStationText;
    public LinearLayout validityLayout;
    public TextView validSinceText;
    public ArrowView validityArrow;
    public TextView validUntilText;
    public TextView durationPriceText;
    public RelativeLayout tariffBackground;
    public ImageView tariffIcon;
    public RelativeLayout tariffLayout;
    public TextView tariffTypeText;
    public TextView superZonesText;
    public FrameLayout bottomFrame;
    public LinearLayout bottomLayout;
    public TextView ticketBottomText;
    public LinearLayout dividerLayout;
    public ProgressBar progressBar;
    public LinearLayout errorLayout;
    public ImageView errorImage;
    public TextView errorText;
    public Context context;
    /**
     * App-clock second at which code images were last requested; refreshTicketState compares its
     * 30-second bucket with the current one to decide when to regenerate.
     */
    public long displayedQrTimeSeconds;
    /**
     * Starts as the ticket's ETD in setData and is replaced by the result's ETD after each
     * successful image build.
     */
    public String etd;
    /**
     * False until the first setData finishes. It keeps layout params, gesture and touch listeners
     * and the scroll animation from being installed again when setData is called for another
     * ticket.
     */
    public boolean dataBound;
    public DukTicket ticket;
    /**
     * Created lazily in startTicker on the calling thread's looper and shared by every tick;
     * onDetachedFromWindow removes the ticker from it.
     */
    public Handler handler;
    /**
     * The ticker that currently calls refreshTicketState; replaced by each startTicker call and
     * null before the first one.
     */
    public Runnable tickRunnable;
    /**
     * Created by startScrollAnimation once the train image is laid out; the attach callback
     * restarts it and the detach callback cancels it.
     */
    private ObjectAnimator timeTextAnimation;

    public DukTicketDetailView(Context context) {
        super(context);
        init(context);
    }

    public DukTicketDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DukTicketDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    // accessors used by the helper listener classes
    public static TextView getValidSinceText(DukTicketDetailView view) {
        return view.validSinceText;
    }

    public static TextView getValidUntilText(DukTicketDetailView view) {
        return view.validUntilText;
    }

    public static ImageView getTrainsFirstImage(DukTicketDetailView view) {
        return view.trainsFirstImage;
    }

    public static ImageView getTrainsSecondImage(DukTicketDetailView view) {
        return view.trainsSecondImage;
    }

    /**
     * Runs from every constructor, before onFinishInflate and before setData, so qrSize is ready
     * by the time setData sizes the images.
     */
    public void init(Context context) {
        this.context = context;

        // find optimal size for both QR codes and scan comfort
        // first try taking 33%
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (displayMetrics != null) {
            qrSize = (int) (displayMetrics.heightPixels * 0.33);
        }

        // if it doesn't have any size information, just take default size
        else {
            // Fallback to a fixed dimension resource when the display metrics are missing.
            qrSize = context.getResources().getDimensionPixelSize(R.dimen.active_ticket_visualization_size);
        }
    }

    @Override
    public void onFinishInflate() {
        // Every child must be found here before setData runs, because setData uses them without
        // null checks; only showImage guards against an uninflated flipper.
        super.onFinishInflate();
        ticketView = (DukTicketView) findViewById(R.id.ticket_view);
        topLayout = (RelativeLayout) findViewById(R.id.rl_top);
        timeScrollView = (HorizontalScrollView) findViewById(R.id.hsv_time);
        trainsFirstImage = (ImageView) findViewById(R.id.iv_trains_first);
        timeText = (TextView) findViewById(R.id.tv_time);
        trainsSecondImage = (ImageView) findViewById(R.id.iv_trains_second);
        codesLayout = (RelativeLayout) findViewById(R.id.rl_codes);
        imagesFlipper = (ViewFlipperIndicator) findViewById(R.id.vf_images);
        qrCodeImage = (ImageView) findViewById(R.id.iv_qr_code);
        rviImage = (ImageView) findViewById(R.id.iv_rvi);
        tidLayout = (LinearLayout) findViewById(R.id.ll_tid);
        tidText = (TextView) findViewById(R.id.tv_tid);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        typeInfoLayout = (LinearLayout) findViewById(R.id.ll_type_info);
        typeText = (TextView) findViewById(R.id.tv_type);
        fromToLayout = (LinearLayout) findViewById(R.id.ll_from_to);
        fromZoneText = (TextView) findViewById(R.id.tv_from_zone);
        fromStationText = (TextView) findViewById(R.id.tv_from_station);
        arrowView = (ArrowView) findViewById(R.id.arrow_view);
        toZoneText = (TextView) findViewById(R.id.tv_to_zone);
        toStationText = (TextView) findViewById(R.id.tv_to_station);
        validityLayout = (LinearLayout) findViewById(R.id.ll_validity);
        validSinceText = (TextView) findViewById(R.id.tv_valid_since);
        validityArrow = (ArrowView) findViewById(R.id.v_arrow_validity);
        validUntilText = (TextView) findViewById(R.id.tv_valid_until);
        durationPriceText = (TextView) findViewById(R.id.tv_duration_and_price);
        tariffBackground = (RelativeLayout) findViewById(R.id.rl_tariff_info_background);
        tariffIcon = (ImageView) findViewById(R.id.iv_tariff_info);
        tariffLayout = (RelativeLayout) findViewById(R.id.rl_tariff_info);
        tariffTypeText = (TextView) findViewById(R.id.tv_tariff_type);
        superZonesText = (TextView) findViewById(R.id.tv_super_zones);
        bottomFrame = (FrameLayout) findViewById(R.id.fl_bottom);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        ticketBottomText = (TextView) findViewById(R.id.tv_ticket_bottom);
        dividerLayout = (LinearLayout) findViewById(R.id.ll_divider);
        progressBar = (ProgressBar) findViewById(R.id.pb_ticket);
        errorLayout = (LinearLayout) findViewById(R.id.ll_error);
        errorImage = (ImageView) findViewById(R.id.iv_error);
        errorText = (TextView) findViewById(R.id.tv_error);
    }


    /**
     * Image change listener for informing of changes in
     * displayed qr code.
     */
    public interface ImageChangeListener {
        /**
         * Receives the flipper's displayed child index after a tap flips it; the caller can later
         * pass that index back to setData to restore the same image.
         */
        void onImageShown(int imageIndex);
    }

    /**
     * Loads inspection screen from given ticket information.
     */
    public void setData(DukTicket ticket, int imageIndex, final ImageChangeListener listener) {
        // The ticket is stored before the early return, so onTimeSynchronized still sees it even
        // if nothing else gets bound because the ETD is empty.
        this.ticket = ticket;
        if (ticket == null || TextUtils.isEmpty(ticket.getEtd()))
            return;

        this.etd = this.ticket.getEtd();

        if (!dataBound) {
            // code bitmaps
            FrameLayout.LayoutParams codesParams = new FrameLayout.LayoutParams(qrSize, qrSize);
            codesParams.gravity = Gravity.CENTER_HORIZONTAL;
            qrCodeImage.setLayoutParams(codesParams);
            rviImage.setLayoutParams(codesParams);

            FrameLayout.LayoutParams tidParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, qrSize);
            tidLayout.setLayoutParams(tidParams);
        }

        // Uses TimeManager's app time rather than the device clock. loadInspectionImages also
        // records these seconds in displayedQrTimeSeconds, which starts the 30-second bucketing.
        final long appSeconds = TimeInfo.getSeconds(new TimeInfo(TimeManager.getInstance().getNow()));
        loadInspectionImages(this.ticket, appSeconds);

        Zone zoneFrom = this.ticket.getZoneFrom();
        Zone zoneTo = this.ticket.getZoneTo();

        // TID
        tidText.setText(TicketUtils.formatTid(this.ticket.getTid()));

        // type
        if (zoneFrom != null && zoneTo != null) {
            typeText.setVisibility(GONE);
            fromToLayout.setVisibility(VISIBLE);
            validityArrow.setVisibility(GONE);
            fromZoneText.setText(String.valueOf(zoneFrom.getId()));
            fromStationText.setText(zoneFrom.getName());
            toZoneText.setText(String.valueOf(zoneTo.getId()));
            toStationText.setText(zoneTo.getName());
        } else {
            typeText.setVisibility(VISIBLE);
            fromToLayout.setVisibility(GONE);
            validityArrow.setVisibility(VISIBLE);
            typeText.setText(context.getString(R.string.tickets_network_wide_type));
        }

        // validity
        Date validSince = this.ticket.getValidSinceDate();
        Date validUntil = this.ticket.getValidUntilDate();
        // Writes one-line dates first; setValidityDates then posts a check that may switch both
        // dates to the two-line format once the line count is known.
        setValidityDates(validSince, validUntil);

        // duration and price
        String duration;
        // Only the "single" product type shows its length in minutes; every other type shows a
        // number of days.
        if ("single".equals(this.ticket.getProduct().getType())) {
            duration = TicketUtils.formatDurationMinutes(getContext(), this.ticket.getProduct().getValidDurationMinutes(), true);
        } else {
            duration = TicketUtils.formatDurationDays(getContext(), this.ticket.getProduct().getDays(), true);
        }
        String price = TicketUtils.formatPrice(this.ticket.getPrice());
        String pricePurchase = context.getString(R.string.tickets_purchase_price_hint, price);
        // Joins the two parts with a slash, duration first and then the purchase-price hint.
        durationPriceText.setText(String.format("%s / %s", duration, pricePurchase));

        // tariff
        tariffTypeText.setText(this.ticket.getProduct().getCpName());
        // The superzone string is shown with its hyphens turned into comma separators, so "1-2-3"
        // becomes "1, 2, 3".
        if (this.ticket.getAllowedSuperZones() != null) {
            superZonesText.setVisibility(VISIBLE);
            superZonesText.setText(context.getString(R.string.tickets_inspection_superzones_hint,
                    this.ticket.getAllowedSuperZones().getSuperZones().replace("-", ", ")));
        } else {
            superZonesText.setVisibility(GONE);
        }

        // bottom
        startTicker(this.ticket);

        // Jumps the flipper to the caller's index without animation and installs the tap handler
        // that reports later flips to the listener.
        showImage(imageIndex, listener);

        // tariff info
        if (this.ticket.getProduct() != null && this.ticket.getProduct().isHighlightedTariffType()) {
            tariffBackground.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_orange));
            tariffIcon.setVisibility(VISIBLE);
            TextViewCompat.setTextAppearance(tariffTypeText, R.style.AppTheme_SmallerText_White_Bold);
        } else {
            tariffBackground.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_grey));
            tariffIcon.setVisibility(GONE);
            TextViewCompat.setTextAppearance(tariffTypeText, R.style.AppTheme_SmallerText_Bold);
        }

        if (!dataBound) {
            // Gesture detection
            SwipeGestureDetector customGestureDetector = new SwipeGestureDetector();
            // A swipe up advances with the downward slide animations and a swipe down goes back
            // with the upward ones. Animations are set before each flip because
            // applyFlipAnimations replaces whatever was installed before.
            customGestureDetector.setSwipeListener(new SwipeGestureDetector.SwipeListener() {
                @Override
                public void onSwipeUp() {
                    applyFlipAnimations(R.anim.anim_slide_in_down, R.anim.anim_slide_out_down);
                    imagesFlipper.showNext();
                }

                @Override
                public void onSwipeDown() {
                    applyFlipAnimations(R.anim.anim_slide_in_up, R.anim.anim_slide_out_up);
                    imagesFlipper.showPrevious();
                }
            });

            // The GestureDetector feeds the flipper's touch events into SwipeGestureDetector,
            // which decides when a swipe happened.
            final GestureDetector gestureDetector = new GestureDetector(context, customGestureDetector);

            imagesFlipper.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });

            // adjustBottomLayout needs the measured height of bottomLayout, so it waits until that
            // view has been laid out.
            ViewUtils.doOnLayout(bottomLayout, () -> adjustBottomLayout());

            // Consumes every touch so the user cannot scroll the time strip; only the animator in
            // startScrollAnimation moves it.
            timeScrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // prevent the scrollView from scrolling; consume the touch
                    return true;
                }
            });

            // start scrollView animation if we have width and height
            runWhenLaidOut();
        }

        dataBound = true;
    }

    /**
     * Finds out if text in bottom layout fits or not and depending on that redraws layout if needed.
     */
    public final void adjustBottomLayout() {
        // Estimates the needed height as text size plus vertical padding; for example, 14 px text
        // with 8 px top and bottom padding needs 30 px. If the laid-out height is smaller, the
        // bottom frame is pinned to the parent's bottom and the top layout is placed above it.
        int bottomTextHeight = (int) (ticketBottomText.getTextSize() + ticketBottomText.getPaddingTop() +
                ticketBottomText.getPaddingBottom());
        if (bottomLayout.getHeight() < bottomTextHeight) {
            RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            frameParams.addRule(ALIGN_PARENT_BOTTOM);
            topParams.addRule(ABOVE, R.id.fl_bottom);

            bottomFrame.setLayoutParams(frameParams);
            topLayout.setLayoutParams(topParams);
        }
    }

    /**
     * Apply two-line format strings for validSince and validUntil text views.
     */
    public final void applyTwoLineDates(Date validSince, String twoLinesFormat, Date validUntil) {
        // if we don't have two lines in validUntilText yet, but: one line is not enough
        if (validUntilText.getLineCount() > 1 && !validUntilText.getText().toString().contains("\n")) {
            validSinceText.setText(DateFormatter.format(validSince, twoLinesFormat));
            validUntilText.setText(DateFormatter.format(validUntil, twoLinesFormat));
        }
        // Whether or not the format changed, both validity texts are made visible 200 ms later
        // through ShowTimeViewsRunnable.
        Handler handler = new Handler();
        Runnable runnable = new ShowTimeViewsRunnable(this);
        handler.postDelayed(runnable, 200);
    }

    public final void scrollTimeBy(int scrollX) {
        // The argument is negated, so a positive value scrolls left; startScrollAnimation uses
        // this to undo its earlier shift by the train image width.
        timeScrollView.scrollBy(-scrollX, 0);
    }

    /**
     * Starts animation of trains flowing.
     */
    public final void startScrollAnimation() {
        // returns coordinates of the left top corner of the view from which is called minus scroll coordinates
        Rect textFirstPosition = new Rect();
        Rect secondImagePosition = new Rect();

        // get the hit rectangle in parent's coordinates
        timeText.getDrawingRect(textFirstPosition);
        // Both rects start in each view's own coordinates and are then converted into
        // timeScrollView's coordinates; only the train image's right edge feeds the animation.
        trainsFirstImage.getDrawingRect(secondImagePosition);
        timeScrollView.offsetDescendantRectToMyCoords(timeText, textFirstPosition);
        timeScrollView.offsetDescendantRectToMyCoords(trainsFirstImage, secondImagePosition);

        int trainsOffset = trainsFirstImage.getWidth();
        // Horizontal gap on each side of a qrSize-wide centred code inside ticketView. For
        // example, (1080 - 633) / 2 = 223, so the scroll runs from 401 (223 × 1.8, truncated) to
        // the train image's right edge minus 223.
        int margin = (ticketView.getWidth() - qrSize) / 2;

        // animate timeScrollView
        timeTextAnimation = ObjectAnimator.ofInt(timeScrollView, "scrollX", (int) (margin * 1.8),
                secondImagePosition.right - margin);
        // Runs 2 s in each direction and reverses forever; on every reversal FlipAnimationListener
        // mirrors the train images horizontally.
        timeTextAnimation.setDuration(2000);
        timeTextAnimation.setRepeatCount(ObjectAnimator.INFINITE);
        timeTextAnimation.setRepeatMode(Animation.REVERSE);
        timeTextAnimation.addListener(new FlipAnimationListener(this));
        timeTextAnimation.start();

        // Shifts the strip right by one train-image width now, and the posted runnable shifts it
        // back by the same amount 3 s later.
        timeScrollView.scrollBy(trainsOffset, 0);
        Handler handler = new Handler();
        Runnable runnable = () -> scrollTimeBy(trainsOffset);
        handler.postDelayed(runnable, 3000);
    }

    /**
     * Reload current active ticket state.
     */
    public final void refreshTicketState(final int normalColor, int failColor, Date validSince, Date validUntil,
                                         long validUntilMillis, int duration, int progressBarMiddlePoint,
                                         int activationProtection, long validSinceMillis, DukTicket ticket) {
        // Returning here also skips the repost below, so a missing context ends the ticker chain.
        if (context == null)
            return;

        final TimeInfo appTimeInfo = new TimeInfo(TimeManager.getInstance().getNow());

        // The clock text is formatted with the pattern HH:mm:ss from the value that TimeInfo built
        // for the current app time.
        timeText.setText(TimeInfo.getZone(appTimeInfo).C("HH:mm:ss"));

        // we may need to update, if wasn't yet synchronized
        int currentColor = TimeManager.getInstance().isSynchronized() ? normalColor : failColor;
        if (timeText.getCurrentTextColor() != currentColor) {
            timeText.setTextColor(currentColor);
            validSinceText.setTextColor(currentColor);
            validUntilText.setTextColor(currentColor);

            setValidityDates(validSince, validUntil);
        }

        // After validSince the ticket counts as active and shows remaining time; otherwise the
        // inactive branch shows the activation countdown or the start date.
        if (TimeInfo.getDate(appTimeInfo).after(validSince)) {
            // calculate ticking time until the end of ticket validity since now
            long syncMillis = TimeInfo.getMillis(appTimeInfo);
            long difference = validUntilMillis - syncMillis;
            // Seconds left until validUntil; for example, ending at 10:30:00 with the app clock at
            // 10:29:15 gives 45. When the result is negative, the bottom text and progress bar are
            // left as they are.
            int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(difference);

            if (seconds >= 0) {
                String bottomText = TicketUtils.getRemainingTimeText(context, TimeInfo.getDate(appTimeInfo),
                        validUntil, true);
                // The arithmetic reduces to the remaining seconds, so the bar has duration as its
                // maximum and shrinks as time runs out.
                int countedSeconds = duration - (duration - seconds);

                // progress bar, color and background depending on position in progress
                if (countedSeconds <= progressBarMiddlePoint) {
                    ticketBottomText.setTextColor(ContextCompat.getColor(context, R.color.ticket_active_percentage_bottom_text_color));
                    ticketBottomText.setBackground(ContextCompat.getDrawable(context, R.color.ticket_active_percentage_bottom_bg_color));
                    progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progressbar_ticket_active_percentage));
                } else {
                    ticketBottomText.setTextColor(ContextCompat.getColor(context, R.color.ticket_active_bottom_text_color));
                    ticketBottomText.setBackground(ContextCompat.getDrawable(context, R.color.ticket_active_bottom_bg_color));
                    progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progressbar_ticket_active));
                }
                progressBar.setMax(duration);
                progressBar.setProgress(countedSeconds);

                ticketBottomText.setText(CustomHtml.fromHtml(context, bottomText));
            }
        } else {
            // In the inactive state, the bar's maximum is the activation-protection length and its
            // progress is how much of that window has already passed.
            ticketBottomText.setTextColor(ContextCompat.getColor(context, R.color.ticket_inactive_bottom_text_color));
            ticketBottomText.setBackground(ContextCompat.getDrawable(context, R.color.ticket_inactive_bottom_bg_color));
            progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progressbar_ticket_inactive));
            progressBar.setMax(activationProtection);
            // Inside the protection window before validSince, a countdown is shown. For example,
            // with 120 s of protection and validSince 10:00:00 at 09:59:10, the difference is 50
            // 000 ms, so the countdown reads 0 min 50 s and the progress is 70 of 120. Earlier
            // than the window, the progress is 0 and the start date is shown.
            if ((validSinceMillis - (activationProtection * 1000)) <= TimeInfo.getMillis(appTimeInfo)) {
                // show remaining activation protection
                long difference = validSinceMillis - TimeInfo.getMillis(appTimeInfo);
                int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(difference);
                int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(difference);
                // Seconds within the last partial minute; for example, 130 000 ms gives 2 minutes
                // and 10 remaining seconds.
                int remainingSeconds = (int) (TimeUnit.MILLISECONDS.toSeconds(difference) - TimeUnit.MINUTES.toSeconds(minutes));
                progressBar.setProgress(activationProtection - seconds);
                ticketBottomText.setText(CustomHtml.fromHtml(context, TicketUtils.getActivationCountdownText(context, minutes, remainingSeconds)));
            } else {
                progressBar.setProgress(0);
                ticketBottomText.setText(TicketUtils.formatValidSince(context, validSince));
            }
        }

        // assign recurrent check
        if (tickRunnable != null) {
            // Reposting makes this method run again a second later. startTicker removes the
            // previous runnable, so only one chain runs per ticket.
            handler.postDelayed(tickRunnable, 1000);
        }

        // Integer division groups app seconds into 30-second windows. For example, 1000 and 1019
        // both give 33, while 1020 gives 34 and triggers a reload; loadInspectionImages then
        // stores the new seconds.
        if ((displayedQrTimeSeconds / 30) != (TimeInfo.getSeconds(appTimeInfo) / 30)) {
            Logger.debug("DukTicketDetailView - startTimer", "displayedQRTimeSeconds: " + displayedQrTimeSeconds + ", appSeconds: " + TimeInfo.getSeconds(appTimeInfo));
            loadInspectionImages(ticket, TimeInfo.getSeconds(appTimeInfo));
        }
    }

    /**
     * Change image when shown when it's tapped on.
     */
    public final void onImagesClicked(final ImageChangeListener listener, View v) {
        // A tap always advances with the downward slide, and the listener must be non-null because
        // it is called without a check.
        applyFlipAnimations(R.anim.anim_slide_in_down, R.anim.anim_slide_out_down);
        imagesFlipper.showNext();

        // tell the listener that we changed image
        listener.onImageShown(imagesFlipper.getDisplayedChild());
    }

    /**
     * Shows error message to user.
     */
    public final void showError(int errorMsgRes, String tid, OnClickListener listener) {
        // The TID is passed as the format argument of the message resource. The layout is
        // clickable only when a listener is given, and it stays visible until showResult hides it
        // after both images succeed.
        errorLayout.setVisibility(VISIBLE);
        errorText.setText(context.getString(errorMsgRes, tid));
        errorLayout.setOnClickListener(listener);
        errorLayout.setClickable(listener != null);
    }

    /**
     * Sets strings to text views for ticket validity.
     */
    public final void setValidityDates(Date validSince, Date validUntil) {
        final String validityDateFormat = context.getString(R.string.tickets_active_date_format);
        final String twoLinesFormat = context.getString(R.string.tickets_active_date_format_two_lines);
        if (context != null && validSinceText != null && validUntilText != null) {
            validSinceText.setText(DateFormatter.format(validSince, validityDateFormat));
            validUntilText.setText(DateFormatter.format(validUntil, validityDateFormat));
            // Posted to validUntilText so applyTwoLineDates reads a line count after the new text
            // has been laid out.
            validUntilText.post(() -> applyTwoLineDates(validSince, twoLinesFormat, validUntil));
        }
    }

    /**
     * Sets flipping animations on views.
     */
    public final void applyFlipAnimations(int inAnimationId, int outAnimationId) {
        // Clears the current animations, then loads fresh ones from the resource ids, so each call
        // replaces the previous pair and its listener.
        if (imagesFlipper.getInAnimation() != null)
            imagesFlipper.setInAnimation(null);
        if (imagesFlipper.getOutAnimation() != null)
            imagesFlipper.setOutAnimation(null);
        imagesFlipper.setInAnimation(context, inAnimationId);
        imagesFlipper.setOutAnimation(context, outAnimationId);
        imagesFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                if (imagesFlipper.getCurrentView() != qrCodeImage) {
                    View current = imagesFlipper.getCurrentView();
                    ImageView next = rviImage;
                }
            }
        });
    }

    /**
     * Waiting until time scroll view is laid out and starts scroll animation.
     */
    public final void runWhenLaidOut() {
        // startScrollAnimation needs measured widths of the train image and ticketView, so it
        // waits until trainsFirstImage is laid out.
        ViewUtils.doOnLayout(trainsFirstImage, () -> startScrollAnimation());
    }

    /**
     * Starts ticker to inform customer about
     * the time to end of ticket validity and to everybody
     * about current scheme and codes if needed.
     */
    public final void startTicker(DukTicket ticket) {
        // All ticket values are captured once into final locals that every tick reuses. The
        // validity dates must be non-null here, because getTime is called on both.
        final Date validSince = ticket.getValidSinceDate();
        final Date validUntil = ticket.getValidUntilDate();
        final long validSinceMillis = validSince.getTime();
        final long validUntilMillis = validUntil.getTime();
        final int activationProtection = ticket.getActivationProtection();
        final int duration = (int) ticket.getDuration();
        final int normalColor = ContextCompat.getColor(context, R.color.black);
        final int failColor = ContextCompat.getColor(context, R.color.duk_red);
        final int progressBarMiddlePoint = TicketUtils.getProgressBarMiddlePoint(duration);

        if (handler == null) {
            // new Handler() binds to the current thread's looper, so the first startTicker call
            // decides where the ticks run.
            handler = new Handler();
        }

        // drop recurrent check if ticket changed
        if (tickRunnable != null) {
            // Removes the previous ticket's chain so that two tickers never refresh the view at
            // once.
            handler.removeCallbacks(tickRunnable);
            tickRunnable = null;
        }

        if (tickRunnable == null) {
            // The lambda closes over the values captured above, so a later ticket change has to go
            // through startTicker again.
            tickRunnable = () -> {
                refreshTicketState(normalColor, failColor, validSince, validUntil, validUntilMillis, duration,
                        progressBarMiddlePoint, activationProtection, validSinceMillis, ticket);
            };
        }

        handler.removeCallbacks(tickRunnable);
        // Posting rather than calling directly makes the first refresh run on the handler's next
        // loop; it then reschedules itself every second.
        handler.post(tickRunnable);
    }

    /**
     * Sets one of the given images in flipper as current shown image.
     *
     * @param index    index of image to show
     * @param listener onImageChange notifier
     */
    public void showImage(int index, final ImageChangeListener listener) {
        // the imagesFlipper can be null when the view is not inflated yet
        if (imagesFlipper != null) {
            // Animations are cleared before setDisplayedChild so the jump to the requested index
            // happens without sliding; they are reinstalled afterwards for later taps.
            if (imagesFlipper.getInAnimation() != null)
                imagesFlipper.setInAnimation(null);
            if (imagesFlipper.getOutAnimation() != null)
                imagesFlipper.setOutAnimation(null);
            imagesFlipper.setDisplayedChild(index);

            imagesFlipper.setOnClickListener((View.OnClickListener) v -> onImagesClicked(listener, v));

            applyFlipAnimations(R.anim.anim_slide_in_down, R.anim.anim_slide_out_down);
        }
    }

    /**
     * Loads inspection images in separate thread.
     */
    public final synchronized void loadInspectionImages(DukTicket ticket, long appSeconds) {
        // Each call starts a new one-shot AsyncTask, and its result is applied in onPostExecute on
        // the UI thread. requestTicket must be set before execute, because the background step
        // reads keys from it.
        if (ticket.getEtd() != null) {
            InspectionImagesTask inspectionImagesTask = new InspectionImagesTask();
            inspectionImagesTask.requestTicket = ticket;
            inspectionImagesTask.execute(new InspectionRequest(appSeconds, TicketUtils.formatTid(ticket.getTid()), ticket.getEtd()));
        } else {
            // A null ETD shows an error with no click action. The timestamp is still recorded
            // below, so the ticker does not retry until the next 30-second window.
            Logger.warn("ETD string is null. TID: %d", ticket.getTid());
            showError(R.string.tickets_inspection_qr_code_generation_error, TicketUtils.formatTid(ticket.getTid()), null);
        }

        displayedQrTimeSeconds = appSeconds;
    }

    @Override
    public void onTimeSynchronized() {
        // Regenerates the codes for the synchronized app time right away instead of waiting for
        // the ticker to reach the next 30-second window.
        if (ticket != null) {
            Logger.info("Ticket detail", "On time synchronized");

            long appSeconds = TimeInfo.getSeconds(new TimeInfo(TimeManager.getInstance().getNow()));
            loadInspectionImages(this.ticket, appSeconds);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // resume the trains animation when the view returns to the window
        if (timeTextAnimation != null && !timeTextAnimation.isStarted()) {
            // There is nothing to restart until startScrollAnimation has run after the first
            // layout.
            timeTextAnimation.start();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // stop the endless trains animation while detached
        if (timeTextAnimation != null) {
            timeTextAnimation.cancel();
        }

        // dismiss ticket ticker task
        if (handler != null && tickRunnable != null) {
            // The runnable reference is kept, but the ticker resumes only through startTicker,
            // which setData calls.
            handler.removeCallbacks(tickRunnable);
        }
    }

    /**
     * Class containing additional time info associated with given time.
     */
    public static class TimeInfo {
        /**
         * Takes one snapshot of the app time, so every value read during a tick comes from the
         * same instant.
         */
        public final Date date;
        public final fc.q_2 zone;
        public final long millis;
        public final long seconds;

        public TimeInfo(Date time) {
            this.date = time;
            this.zone = new fc.q_2(time.getTime(), fc.g_2.g("Europe/Prague"));
            this.millis = time.getTime();
            // Truncated to whole seconds; for example, 1 700 000 000 999 ms gives 1 700 000 000 s.
            this.seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        }

        public static Date getDate(TimeInfo object) {
            return object.date;
        }

        public static fc.q_2 getZone(TimeInfo object) {
            return object.zone;
        }

        public static long getMillis(TimeInfo object) {
            return object.millis;
        }

        public static long getSeconds(TimeInfo object) {
            return object.seconds;
        }
    }

    /**
     * Class containing information about what should be requested.
     */
    public class InspectionRequest {
        /**
         * Holds app seconds (the same value stored in displayedQrTimeSeconds), the TID already
         * formatted by TicketUtils, and the ticket's ETD string.
         */
        public long timestamp;
        public String tid;
        public String etd;

        public InspectionRequest(long timestamp, String tid, String etd) {
            this.timestamp = timestamp;
            this.tid = tid;
            this.etd = etd;
        }

        public String getEtd() {
            return etd;
        }

        public String getTid() {
            return tid;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    public class InspectionImagesTask extends AsyncTask<InspectionRequest, Void, InspectionImagesResult> {
        /**
         * Set by loadInspectionImages just before execute and read on the background thread to
         * look up the key.
         */
        private DukTicket requestTicket;

        @Override
        public InspectionImagesResult doInBackground(InspectionRequest... request) {
            // Builds both bitmaps off the UI thread; onPostExecute then hands the result to
            // showResult on the UI thread.
            return buildResult(request);
        }

        @Override
        public void onPostExecute(InspectionImagesResult result) {
            showResult(result);
        }

        public InspectionImagesResult buildResult(InspectionRequest... request) {
            // Only the first request is used; loadInspectionImages always passes exactly one.
            InspectionRequest req = request[0];

            String qrContent = null;
            String rviContent = null;

            boolean ok = true;

            // With an empty ETD, no content is built, both bitmaps stay null and the result is
            // marked unsuccessful.
            if (TextUtils.isEmpty(req.getEtd())) {
                ok = false;
            }

            if (ok) {
                // The key id is derived from the timestamp and the key is fetched from the ticket.
                // ok becomes false when the key is empty, but both contents are still built from
                // it.
                String kid = TicketUtils.getKeyId(req.getTimestamp());
                String key = requestTicket.getKeyForTimestamp(kid);

                ok = !TextUtils.isEmpty(key);
                qrContent = TicketUtils.createQrContent(req.getEtd(), key, req.getTimestamp());
                rviContent = TicketUtils.createRviContent(key, req.getTimestamp());
            }

            Bitmap qrBitmap = null;
            if (qrContent != null) {
                // Both codes are generated square at qrSize: the QR content through
                // createMatrixBitmap and the RVI content through RviCodeGenerator.
                qrBitmap = createMatrixBitmap(qrContent, qrSize);
            }

            Bitmap rviBitmap = null;
            if (rviContent != null) {
                rviBitmap = createQrBitmap(rviContent, qrSize);
            }

            return new InspectionImagesResult(req.getTid(), qrContent, qrBitmap, rviBitmap, ok);
        }

        /**
         * Creates bitmap from given content and desired size.
         */
        public final Bitmap createQrBitmap(String content, int codeSize) {
            return new RviCodeGenerator().generate(content, codeSize);
        }

        /**
         * Creates bitmap from given content and desired size.
         *
         * @return null if generating fails
         */
        public final Bitmap createMatrixBitmap(String content, int codeSize) {
            try {
                n6.b_2 matrix = n6.c_2.n(content, m6.a_2.L).a();
                int width = matrix.e();
                int height = matrix.d();

                // Fills a row-major pixel array, where row y starts at y × width (for a width of
                // 25, row 2 starts at index 50). Cells whose lookup returns 1 are black and all
                // others are white.
                int[] pixels = new int[width * height];
                for (int y = 0; y < height; y++) {
                    int offset = y * width;
                    for (int x = 0; x < width; x++) {
                        pixels[offset + x] = (matrix.b(x, y) == 1) ? Color.BLACK : Color.WHITE;
                    }
                }

                Bitmap source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                source.setPixels(pixels, 0, width, 0, 0, width, height);

                // Scales to codeSize without filtering, so each cell becomes a sharp block instead
                // of a blurred edge.
                Bitmap bitmap = Bitmap.createScaledBitmap(source, codeSize, codeSize, false);
                source.recycle();

                return bitmap;
            } catch (b6.h ignored) {
                return null;
            }
        }

        public void showResult(InspectionImagesResult result) {
            if (result.getEtd() != null) {
                if (result.isSuccessful()) {
                    // remember ETD string
                    etd = result.getEtd();

                    //trim ts parameter of etd string
                    int indexTs = etd.indexOf("TS");

                    // get value of ts from app's settings
                    String ts = AppRoot.getInstance().getSavedEtd();

                    String tsFromUserSettings = "";
                    String tsReceivedInTid = "";

                    if (indexTs != -1) {
                        tsReceivedInTid = etd.substring(0, indexTs);
                    }

                    if (ts != null) {
                        indexTs = ts.indexOf("TS");
                    } else {
                        indexTs = -1;
                    }

                    if (indexTs != -1) {
                        tsFromUserSettings = ts.substring(0, indexTs);
                    }

                    // if it is the first time that app requests contact time or
                    // if contact time is the same or
                    // ts from contact time is the same as ts is received in the tid
                    // then save it into user's settings
                    if (ts == null || ts.equals(tsReceivedInTid) || tsFromUserSettings.equals(tsReceivedInTid)) {
                        AppRoot.getInstance().setSavedEtd(etd);
                    }

                    // Each missing bitmap shows the QR generation error; the error layout is
                    // hidden only when both bitmaps exist.
                    boolean requestFailed = false;

                    Bitmap qrCodeBitmap = result.getQrBitmap();

                    // show QR code
                    if (qrCodeBitmap != null) {
                        qrCodeImage.setImageBitmap(result.getQrBitmap());
                    } else {
                        requestFailed = true;
                        showError(R.string.tickets_inspection_qr_code_generation_error, result.getTid(), null);
                    }

                    // show RVI
                    if (result.getRviBitmap() != null) {
                        rviImage.setImageBitmap(result.getRviBitmap());
                    } else {
                        requestFailed = true;
                        showError(R.string.tickets_inspection_qr_code_generation_error, result.getTid(), null);
                    }

                    // drop error screen if all succeeded
                    if (!requestFailed) {
                        errorLayout.setVisibility(GONE);
                    }
                } else {
                    // An unsuccessful build, such as one with an empty key, shows the ETD
                    // generation error instead of the code images.
                    showError(R.string.tickets_inspection_etd_generation_error, result.getTid(), null);
                }
            } else {
                showError(R.string.tickets_inspection_qr_code_generation_error, result.getTid(), null);
            }
        }
    }
}
