/*
 * Displays an active transit ticket: a flipper holding a signed QR code and an identicon of the
 * time signature, plus ticket number, zones, validity dates, duration and price, tariff, super
 * zones, a live server-time clock with a moving trains animation, and a bottom bar with progress.
 * onFinishInflate must bind the child views before setData, the entry point that fills the texts,
 * renders the images and starts a once-per-second refresh loop on a Handler. Each tick of
 * updateTimer updates the clock and bottom bar. It calls generateQr whenever a new 30-second
 * window begins. generateQr runs an InspectionImagesTask that signs and renders off the UI thread
 * and then applies the bitmaps or an error row. Size changes recompute qrSize and re-render
 * through reloadQr, and a server time sync re-renders at once.
 */
package cz.welnorex.jizdnirady.ids.duk.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import ticket.util.TicketUtils;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.ids.duk.models.DukTicket;
import cz.welnorex.jizdnirady.ids.duk.models.InspectionImagesResult;
import cz.welnorex.jizdnirady.ids.duk.models.Zone;
import cz.welnorex.jizdnirady.style.CustomHtml;
import cz.welnorex.jizdnirady.view.ArrowView;
import cz.welnorex.jizdnirady.view.ViewFlipperIndicator;

import com.google.common.io.BaseEncoding;
import com.google.zxing.WriterException;

import ui.Identicon;
import ui.SwipeGestureListener;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import sc.g_2;
import time.DateTime;

import app.util.DimensionUtils;
import app.util.Logger;
import app.util.ServerTime;
import app.util.TimeSyncListener;

import app.util2.TimeFormat;

public class DukTicketDetailView extends RelativeLayout implements TimeSyncListener
{

	public static final String TAG = DukTicketDetailView.class.getSimpleName();

	/**
	 * Receives the flipper's new child index after a click advances it; swiping changes the image
	 * without calling it.
	 */
	public interface DisplayedImageListener
	{
		void onImageChanged(int imageIndex);
	}

	/**
	 * qrSize of the last rendered images; reloadQr does nothing while it still equals qrSize.
	 */
	public int lastQrSize;
	public Context context;
	public ImageView qrCode;
	public ImageView rviCode;
	/**
	 * Epoch seconds passed to the last generateQr call; updateTimer compares its 30-second window
	 * with the current one.
	 */
	public long lastTimestamp;
	public TextView validSinceView;
	public TextView validUntilView;
	/**
	 * Taken from the ticket in setData, then replaced by the signed QR content after each valid
	 * render.
	 */
	public String etd;
	public DukTicket ticket;
	public ProgressBar progressBar;
	public TextView bottomTicketView;
	/**
	 * Created lazily by scheduleTimer and used for the one-second refresh loop.
	 */
	public Handler handler;
	/**
	 * Body of the current refresh loop; replaced for each ticket and removed on detach, and
	 * updateTimer re-posts it only while it is non-null.
	 */
	public Runnable refreshRunnable;
	/**
	 * Flipper child to show, kept so reloadQr can restore it after re-rendering.
	 */
	public int displayIndex;
	public DisplayedImageListener listener;
	public DukTicketView ticketView;
	public RelativeLayout topLayout;
	public LinearLayout bottomLayout;
	/**
	 * Guards setData's one-time setup of touch handling, bottom layout and trains animation;
	 * onSizeChanged clears it so the setup runs again.
	 */
	public boolean initialized;
	public HorizontalScrollView timeScroll;
	public ImageView trainsFirst;
	public TextView timeView;
	public ImageView trainsSecond;
	public ViewFlipperIndicator imageFlipper;
	public LinearLayout ticketIdLayout;
	public TextView ticketIdView;
	public TextView typeView;
	public LinearLayout fromToLayout;
	public TextView fromZoneView;
	public TextView fromStationView;
	public TextView toZoneView;
	public TextView toStationView;
	public ArrowView arrowView;
	public TextView durationPriceView;
	public RelativeLayout tariffBackground;
	public ImageView tariffInfoIcon;
	public TextView tariffTypeView;
	public LinearLayout errorLayout;
	public TextView errorView;
	public TextView superZonesView;
	public FrameLayout bottomFrame;
	/**
	 * Side in pixels of both bitmaps and their square views; see computeQrSize.
	 */
	public int qrSize;
	/**
	 * Running trains animation; paused while detached and cancelled before it is rebuilt.
	 */
	public ValueAnimator animator;

	public DukTicketDetailView(Context context)
	{
		super(context);
		init(context);
	}

	public DukTicketDetailView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public DukTicketDetailView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Shared by all constructors: stores the context and computes an initial qrSize from the
	 * display metrics; the child views are bound later, in onFinishInflate.
	 */
	public void init(Context context)
	{
		this.context = context;
		computeQrSize();
	}

	/**
	 * Binds the child views of the inflated layout; every other method dereferences these fields,
	 * so setData must not run before inflation has finished.
	 */
	@Override
	public void onFinishInflate()
	{
		super.onFinishInflate();

		ticketView = (DukTicketView) findViewById(R.id.ticket_view);
		topLayout = (RelativeLayout) findViewById(R.id.rl_top);
		timeScroll = (HorizontalScrollView) findViewById(R.id.hsv_time);
		trainsFirst = (ImageView) findViewById(R.id.iv_trains_first);
		timeView = (TextView) findViewById(R.id.tv_time);
		trainsSecond = (ImageView) findViewById(R.id.iv_trains_second);
		imageFlipper = (ViewFlipperIndicator) findViewById(R.id.vf_images);
		qrCode = (ImageView) findViewById(R.id.iv_qr_code);
		rviCode = (ImageView) findViewById(R.id.iv_rvi);
		ticketIdLayout = (LinearLayout) findViewById(R.id.ll_tid);
		ticketIdView = (TextView) findViewById(R.id.tv_tid);
		typeView = (TextView) findViewById(R.id.tv_type);
		fromToLayout = (LinearLayout) findViewById(R.id.ll_from_to);
		fromZoneView = (TextView) findViewById(R.id.tv_from_zone);
		fromStationView = (TextView) findViewById(R.id.tv_from_station);
		toZoneView = (TextView) findViewById(R.id.tv_to_zone);
		toStationView = (TextView) findViewById(R.id.tv_to_station);
		validSinceView = (TextView) findViewById(R.id.tv_valid_since);
		arrowView = (ArrowView) findViewById(R.id.v_arrow_validity);
		validUntilView = (TextView) findViewById(R.id.tv_valid_until);
		durationPriceView = (TextView) findViewById(R.id.tv_duration_and_price);
		tariffBackground = (RelativeLayout) findViewById(R.id.rl_tariff_info_background);
		tariffInfoIcon = (ImageView) findViewById(R.id.iv_tariff_info);
		tariffTypeView = (TextView) findViewById(R.id.tv_tariff_type);
		superZonesView = (TextView) findViewById(R.id.tv_super_zones);
		bottomFrame = (FrameLayout) findViewById(R.id.fl_bottom);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		bottomTicketView = (TextView) findViewById(R.id.tv_ticket_bottom);
		progressBar = (ProgressBar) findViewById(R.id.pb_ticket);
		errorLayout = (LinearLayout) findViewById(R.id.ll_error);
		errorView = (TextView) findViewById(R.id.tv_error);
	}

	/**
	 * Reacts only to a real, non-empty size change; the first layout pass also counts, because its
	 * old size is 0x0.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		if (w != 0 && h != 0 && (w != oldw || h != oldh))
		{
			// The trains bounds depend on the old size, so the animation stops; clearing
			// initialized makes the next setData redo its one-time setup.
			if (animator != null)
			{
				animator.cancel();
			}
			initialized = false;
			computeQrSize();

			// Re-renders only when a ticket with an ETD is shown and the recomputed size differs;
			// it is posted so that it runs after this callback returns.
			if (ticket != null && !TextUtils.isEmpty(ticket.getEtd()) && qrSize != lastQrSize)
			{
				post(new Runnable()
				{
					@Override
					public void run()
					{
						reloadQr();
					}
				});
			}
		}
	}

	public final void reloadQr()
	{
		// Nothing to do when the current images were already rendered at this size.
		if (qrSize == lastQrSize)
		{
			return;
		}

		// Resizes the views first, then renders with the current server time so the code belongs
		// to the present 30-second window.
		layoutQrViews();

		// update according to current time
		generateQr(ticket, new TimeSnapshot(ServerTime.getInstance().now()).getSeconds());

		// Re-selects the shown image without animation and reinstalls the click listener.
		showImage(displayIndex, listener);

		// Recorded right away, before the async task ends, so a second call in the meantime
		// returns early.
		lastQrSize = qrSize;

		// The trains margins depend on qrSize, so the animation is rebuilt.
		restartTrainsAnimation();
	}

	/**
	 * Makes the QR and identicon views qrSize squares centred horizontally and gives the ticket-id
	 * row full width and qrSize height, then requests a new layout of them and of the ticket view.
	 */
	public final void layoutQrViews()
	{
		// update layout params
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(qrSize, qrSize);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		qrCode.setLayoutParams(params);
		rviCode.setLayoutParams(params);

		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, qrSize);
		ticketIdLayout.setLayoutParams(params);

		// request re-measuring and re-layouting
		qrCode.requestLayout();
		rviCode.requestLayout();
		ticketIdLayout.requestLayout();

		if (ticketView != null)
		{
			ticketView.requestLayout();
			ticketView.invalidate();
		}
	}

	/**
	 * Re-signs the images with the newly synchronised server time at once instead of waiting for
	 * updateTimer's next 30-second boundary; this also resets lastTimestamp.
	 */
	@Override
	public void onTimeSynchronized()
	{
		if (ticket != null)
		{
			Logger.logDebug("Ticket detail", "On time synchronized");
			generateQr(ticket, new TimeSnapshot(ServerTime.getInstance().now()).getSeconds());
		}
	}

	/**
	 * Stops the refresh loop and pauses the trains animation; onAttachedToWindow resumes the
	 * animation but not the loop, which only scheduleTimer (through setData) starts again.
	 */
	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if (handler != null && refreshRunnable != null)
		{
			handler.removeCallbacks(refreshRunnable);
		}
		if (animator != null)
		{
			animator.pause();
		}
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (animator != null)
		{
			animator.resume();
		}
	}

	/**
	 * Stores the ticket, renders the images for the current time, fills every text, restarts the
	 * refresh loop and shows image imageIndex. A null ticket, or one with an empty ETD, still
	 * replaces this.ticket but leaves every view as it was.
	 */
	public void setData(DukTicket newTicket, int imageIndex, final DisplayedImageListener listener)
	{
		this.ticket = newTicket;

		if (ticket == null || TextUtils.isEmpty(ticket.getEtd()))
		{
			return;
		}

		etd = ticket.getEtd();

		displayIndex = imageIndex;
		this.listener = listener;

		computeQrSize();

		layoutQrViews();

		// update according to current time
		generateQr(ticket, new TimeSnapshot(ServerTime.getInstance().now()).getSeconds());
		// The size is recomputed and the views resized before rendering so the bitmaps match their
		// views; recording lastQrSize stops reloadQr from rendering the same size again.
		lastQrSize = qrSize;

		Zone zoneFrom = ticket.getZoneFrom();
		Zone zoneTo = ticket.getZoneTo();

		ticketIdView.setText(TicketUtils.formatTicketNumber(ticket.getTid()));

		// With both zones known, shows the zone ids and names; otherwise the ticket is shown as
		// network-wide, with the arrow.
		if (zoneFrom != null && zoneTo != null)
		{
			typeView.setVisibility(GONE);
			fromToLayout.setVisibility(VISIBLE);
			arrowView.setVisibility(GONE);
			fromZoneView.setText(String.valueOf(zoneFrom.getId()));
			fromStationView.setText(zoneFrom.getName());
			toZoneView.setText(String.valueOf(zoneTo.getId()));
			toStationView.setText(zoneTo.getName());
		}
		else
		{
			typeView.setVisibility(VISIBLE);
			fromToLayout.setVisibility(GONE);
			arrowView.setVisibility(VISIBLE);
			typeView.setText(context.getString(R.string.tickets_network_wide_type));
		}

		// setDates then posts a check that may switch both dates to the two-line format.
		setDates(ticket.getValidSinceDate(), ticket.getValidUntilDate());

		String durationString;
		// Products of type "single" state their validity in minutes, all others in days.
		if ("single".equals(ticket.getProduct().getType()))
		{
			durationString = TicketUtils.formatMinutesDuration(getContext(), ticket.getProduct().getValidDurationMinutes(), true);
		}
		else
		{
			durationString = TicketUtils.formatDuration(getContext(), ticket.getProduct().getDays(), true);
		}
		durationPriceView.setText(String.format("%s / %s", durationString, context.getString(R.string.tickets_purchase_price_hint, TicketUtils.formatDecimal(ticket.getPrice()))));
		tariffTypeView.setText(ticket.getProduct().getCpName());
		// The super-zone list arrives dash-separated and is shown comma-separated, e.g. "A-B-C"
		// becomes "A, B, C".
		if (ticket.getAllowedSuperZones() != null)
		{
			superZonesView.setVisibility(VISIBLE);
			superZonesView.setText(context.getString(R.string.tickets_inspection_superzones_hint, ticket.getAllowedSuperZones().getSuperZones().replace("-", ", ")));
		}
		else
		{
			superZonesView.setVisibility(GONE);
		}

		// Replaces any previous refresh loop and runs the first tick at once.
		scheduleTimer(ticket);

		showImage(imageIndex, listener);

		//  highlighted ticket type
		if (ticket.getProduct() != null && ticket.getProduct().isHighlightedTariffType())
		{
			// A highlighted tariff gets the orange background, the info icon and white text;
			// otherwise the grey background, no icon and the default text style.
			tariffBackground.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_orange));
			tariffInfoIcon.setVisibility(View.VISIBLE);
			TextViewCompat.setTextAppearance(tariffTypeView, R.style.AppTheme_SmallerText_White_Bold);
		}
		else
		{
			tariffBackground.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_grey));
			tariffInfoIcon.setVisibility(View.GONE);
			TextViewCompat.setTextAppearance(tariffTypeView, R.style.AppTheme_SmallerText_Bold);
		}

		// Done only on the first call after construction or after a size change: swipe handling,
		// bottom-layout adjustment, a scroll block and the trains animation.
		if (!initialized)
		{
			// init gesture listener
			SwipeGestureListener swipeGestureListener = new SwipeGestureListener();
			// Swiping down moves to the next image and swiping up to the previous one, each with a
			// matching slide animation.
			swipeGestureListener.setListener(new SwipeGestureListener.SwipeCallback()
			{
				@Override
				public void onSwipeDown()
				{
					// display next picture
					setViewAnimations(R.anim.anim_slide_in_down, R.anim.anim_slide_out_down);
					imageFlipper.showNext();
				}

				@Override
				public void onSwipeUp()
				{
					// display previous picture
					setViewAnimations(R.anim.anim_slide_in_up, R.anim.anim_slide_out_up);
					imageFlipper.showPrevious();
				}
			});
			final GestureDetector gestureDetector = new GestureDetector(context, swipeGestureListener);
			// Touches on the flipper go to the gesture detector, whose return value decides
			// whether the event is consumed.
			imageFlipper.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					return gestureDetector.onTouchEvent(event);
				}
			});

			// Waits until bottomLayout has been laid out so that its real height can be compared
			// with the text height.
			DimensionUtils.runAfterLayout(bottomLayout, new Runnable()
			{
				@Override
				public void run()
				{
					adjustBottomLayout();
				}
			});

			// block time scroll
			timeScroll.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// Consuming every touch stops the user from scrolling the clock strip, which
					// the trains animation moves itself.
					return true;
				}
			});

			restartTrainsAnimation();
		}

		initialized = true;
	}

	/**
	 * One text line plus vertical padding is the height needed; e.g. 14 px text with 4 px padding
	 * on each side needs 22 px. If bottomLayout is shorter, the bottom frame is pinned to the
	 * parent bottom and the top layout placed above it, replacing the layout params from XML.
	 */
	public final void adjustBottomLayout()
	{
		int textSizePx = (int) (bottomTicketView.getTextSize() + bottomTicketView.getPaddingTop() + bottomTicketView.getPaddingBottom());

		if (bottomLayout.getHeight() < textSizePx)
		{
			// bottom text does not fit, pin the bottom frame to the parent bottom and place the top layout above it
			RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			bottomParams.addRule(ALIGN_PARENT_BOTTOM);
			topParams.addRule(ABOVE, R.id.fl_bottom);

			bottomFrame.setLayoutParams(bottomParams);
			topLayout.setLayoutParams(topParams);
		}
	}

	/**
	 * Cancels and drops any running animation, then defers startTrainsAnimation until trainsFirst
	 * has been laid out and has real bounds.
	 */
	public final void restartTrainsAnimation()
	{
		if (animator != null)
		{
			animator.cancel();
			animator = null;
		}

		DimensionUtils.runAfterLayout(trainsFirst, new Runnable()
		{
			@Override
			public void run()
			{
				startTrainsAnimation();
			}
		});
	}

	public final void startTrainsAnimation()
	{
		// get elements dimensions (only drawable dimensions)
		Rect timeViewRect = new Rect();
		// Drawing rects give each view's bounds in its own coordinates before they are moved into
		// the scroll view's coordinates.
		Rect trainsImgRect = new Rect();
		timeView.getDrawingRect(timeViewRect);
		trainsFirst.getDrawingRect(trainsImgRect);

		// get dimensions relative to the scroll view
		timeScroll.offsetDescendantRectToMyCoords(timeView, timeViewRect);
		timeScroll.offsetDescendantRectToMyCoords(trainsFirst, trainsImgRect);

		// One train image width, used below to shift the strip just after the animation starts.
		int horizontalOffset = trainsFirst.getWidth();
		// Free margin on each side of the centred QR; e.g. a 1080 px ticket view with a 756 px QR
		// gives 162 px.
		int spaces = (ticketView.getWidth() - qrSize) / 2;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// In landscape the margin shrinks by 24 dp.
		if (metrics != null && metrics.widthPixels > metrics.heightPixels)
		{
			spaces -= DimensionUtils.dpToPx(getContext(), 24.0F);
		}

		Logger.logDebug(TAG, "Animation spaces: " + spaces);

		// A non-positive margin, or a train image that was not measured, skips the animation and
		// only logs a warning; animator then stays null.
		if (spaces > 0 && trainsImgRect.width() != 0)
		{
			ObjectAnimator horizontalAnimator;
			boolean isLandscapeMode = metrics != null && metrics.widthPixels > metrics.heightPixels;
			View timeScrollChild = timeScroll.getChildAt(0);
			// Landscape slides the strip's child by translationX from -0.15×spaces to spaces;
			// portrait scrolls the strip itself from 1.8×spaces to the trains' right edge minus
			// spaces, e.g. with spaces 162 from 291 to right−162.
			if (isLandscapeMode && timeScrollChild != null)
			{
				horizontalAnimator = ObjectAnimator.ofFloat(timeScrollChild, "translationX", -spaces * 0.15f, spaces);
			}
			else
			{
				horizontalAnimator = ObjectAnimator.ofInt(timeScroll, "scrollX", (int) (spaces * 1.8), (trainsImgRect.right - spaces));
			}
			// Each pass takes 2 s and then runs backwards, endlessly, until it is cancelled or
			// paused; every reversal calls ScaleFlipListener.onAnimationRepeat.
			horizontalAnimator.setDuration(2000);

			horizontalAnimator.setRepeatCount(ValueAnimator.INFINITE);
			horizontalAnimator.setRepeatMode(ValueAnimator.REVERSE);
			animator = horizontalAnimator;

			// on repeat change trains mirror
			horizontalAnimator.addListener(new ScaleFlipListener(this));

			horizontalAnimator.start();
			timeScroll.scrollBy(horizontalOffset, 0);
		}
		else
		{
			Logger.logWarning(TAG, "Invalid spaces for trains animation");
		}
	}

	/**
	 * Loads the given in and out animation resources into the flipper for its next child change.
	 */
	public final void setViewAnimations(int in, int out)
	{
		if ((imageFlipper.getInAnimation()) != null)
		{
			imageFlipper.setInAnimation(null);
		}
		if ((imageFlipper.getOutAnimation()) != null)
		{
			imageFlipper.setOutAnimation(null);
		}

		imageFlipper.setInAnimation(context, in);
		imageFlipper.setOutAnimation(context, out);
	}

	/**
	 * Shows both dates in the one-line format first; after layout, updateDates checks whether the
	 * until text wrapped.
	 */
	public final void setDates(Date validSince, Date validUntil)
	{
		// set valid since/until time
		final String format = context.getString(R.string.tickets_active_date_format);
		final String formatTwoLines = context.getString(R.string.tickets_active_date_format_two_lines);
		if (context != null && validSinceView != null && validUntilView != null)
		{
			validSinceView.setText(TimeFormat.formatPattern(validSince, format));
			validUntilView.setText(TimeFormat.formatPattern(validUntil, format));

			// Posted because getLineCount only reflects the new text after a layout pass.
			validUntilView.post(new Runnable()
			{
				@Override
				public void run()
				{
					updateDates(validSince, formatTwoLines, validUntil);
				}
			});
		}
	}

	/**
	 * Switches both dates to the two-line format when needed, then reveals them 200 ms later
	 * through a Handler on the calling thread's looper, which is the UI thread for these posts.
	 */
	public final void updateDates(Date validSince, String formatTwoLines, Date validUntil)
	{
		// Switches only when the one-line text wrapped on its own; text that already contains a
		// newline is left as it is.
		if (validUntilView.getLineCount() > 1 && !validUntilView.getText().toString().contains("\n"))
		{
			validSinceView.setText(TimeFormat.formatPattern(validSince, formatTwoLines));
			validUntilView.setText(TimeFormat.formatPattern(validUntil, formatTwoLines));
		}

		// show both dates after a short delay
		new Handler().postDelayed(new DatesVisibilityRunnable(this), 200);
	}

	/**
	 * Reads the validity bounds, the activation-protection seconds, the duration and the colours
	 * once, then replaces any earlier loop with a runnable that runs updateTimer at once;
	 * updateTimer re-posts it every second.
	 */
	public final void scheduleTimer(DukTicket ticket)
	{
		final Date validSince = ticket.getValidSinceDate();
		final Date validUntil = ticket.getValidUntilDate();
		final long validSinceMillis = validSince.getTime();
		final long validUntilMillis = validUntil.getTime();
		final int tariffValidityBeforeActivation = ticket.getActivationProtection();

		// Treated by updateTimer as seconds, both as the progress maximum and in comparison with
		// the remaining seconds.
		final int durationValue = (int) ticket.getDuration();
		final int activeTicketTextColor = ContextCompat.getColor(context, R.color.black);
		final int invalidTicketTextColor = ContextCompat.getColor(context, R.color.duk_red);
		// Remaining seconds at or below which the bottom bar switches to its ending-soon colours.
		final int percentageLimit = TicketUtils.hundredsToTens(durationValue);

		if (handler == null)
		{
			handler = new Handler();
		}

		// Removing the old runnable leaves one refresh loop when setData is called again.
		if (refreshRunnable != null)
		{
			handler.removeCallbacks(refreshRunnable);
		}

		refreshRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				updateTimer(activeTicketTextColor, invalidTicketTextColor, validSince, validUntil, validUntilMillis, durationValue, percentageLimit, tariffValidityBeforeActivation, validSinceMillis, ticket);
			}
		};

		handler.removeCallbacks(refreshRunnable);
		// start immediately
		handler.post(refreshRunnable);
	}

	/**
	 * A single tick: shows the server time, colours the clock and dates with the invalid colour
	 * while time is not synced, updates the bottom bar and progress for the active or
	 * not-yet-active phase, re-posts itself and re-renders at each new 30-second window.
	 */
	public final void updateTimer(int activeTicketTextColor, int invalidTicketTextColor, Date validSince, Date validUntil, long validUntilMillis, int durationValue, int percentageLimit, int tariffValidityBeforeActivation, long validSinceMillis, DukTicket ticket)
	{
		if (context == null)
		{
			return;
		}
		TimeSnapshot validationLocalTime = new TimeSnapshot(ServerTime.getInstance().now());

		timeView.setText(validationLocalTime.getZonedDateTime().E("HH:mm:ss"));
		// if time is not synchronized, red
		int expectedTicketTextColor = ServerTime.getInstance().isSynced() ? activeTicketTextColor : invalidTicketTextColor;
		// The three views are recoloured and the dates laid out again only when the colour
		// changes, not on every tick.
		if (timeView.getCurrentTextColor() != expectedTicketTextColor)
		{
			timeView.setTextColor(expectedTicketTextColor);
			validSinceView.setTextColor(expectedTicketTextColor);
			validUntilView.setTextColor(expectedTicketTextColor);
			setDates(validSince, validUntil);
		}

		// Active phase: the current time is after validSince.
		if (validationLocalTime.getDate().after(validSince))
		{
			long timeToValidityEnd = validUntilMillis - validationLocalTime.getMillis();
			int validityEndSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(timeToValidityEnd);
			// Once validity has passed the count turns negative, and the bottom bar and progress
			// keep their last state.
			if (validityEndSeconds >= 0)
			{
				String bottomText = TicketUtils.formatRemaining(context, validationLocalTime.getDate(), validUntil, true);
				// Simplifies to validityEndSeconds, so progress shows the remaining seconds out of
				// the duration, e.g. 90 of 1800.
				int secondsRemaining = durationValue - (durationValue - validityEndSeconds);

				// At or below percentageLimit the ending-soon colours and progress drawable are
				// used.
				if (secondsRemaining <= percentageLimit)
				{
					bottomTicketView.setTextColor(ContextCompat.getColor(context, R.color.ticket_active_percentage_bottom_text_color));
					bottomTicketView.setBackground(ContextCompat.getDrawable(context, R.color.ticket_active_percentage_bottom_bg_color));
					progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progressbar_ticket_active_percentage));
				}
				else
				{
					bottomTicketView.setTextColor(ContextCompat.getColor(context, R.color.ticket_active_bottom_text_color));
					bottomTicketView.setBackground(ContextCompat.getDrawable(context, R.color.ticket_active_bottom_bg_color));
					progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progressbar_ticket_active));
				}

				progressBar.setMax(durationValue);
				progressBar.setProgress(secondsRemaining);

				bottomTicketView.setText(CustomHtml.toSpanned(context, bottomText));
			}
		}
		else
		{
			// Not yet active: progress fills over the activation-protection window of
			// tariffValidityBeforeActivation seconds.
			bottomTicketView.setTextColor(ContextCompat.getColor(context, R.color.ticket_inactive_bottom_text_color));
			bottomTicketView.setBackground(ContextCompat.getDrawable(context, R.color.ticket_inactive_bottom_bg_color));
			progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progressbar_ticket_inactive));
			progressBar.setMax(tariffValidityBeforeActivation);

			// Inside that window; e.g. with 120 s of protection and validSince 45 s away, progress
			// is 120−45 = 75 and the text shows 0 min 45 s.
			if (validSinceMillis - tariffValidityBeforeActivation * 1000 <= validationLocalTime.getMillis())
			{
				long timeToValidityStart = validSinceMillis - validationLocalTime.getMillis();
				int validitySeconds = (int) TimeUnit.MILLISECONDS.toSeconds(timeToValidityStart);
				int validityMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(timeToValidityStart);
				// Seconds left over after the whole minutes, e.g. 125 s gives 2 min and 5 s.
				int validitySecondsResiduum = (int) (TimeUnit.MILLISECONDS.toSeconds(timeToValidityStart) - TimeUnit.MINUTES.toSeconds(validityMinutes));
				progressBar.setProgress(tariffValidityBeforeActivation - validitySeconds);

				bottomTicketView.setText(CustomHtml.toSpanned(context, TicketUtils.getActiveWarningTitle(context, validityMinutes, validitySecondsResiduum)));
			}
			else
			{
				// Before the window: empty progress and a notice of when validity begins.
				progressBar.setProgress(0);
				bottomTicketView.setText(TicketUtils.formatBeginsWarning(context, validSince));
			}
		}

		// Schedules the next tick one second after this one ends.
		if (refreshRunnable != null)
		{
			handler.postDelayed(refreshRunnable, 1000);
		}

		// Integer division groups epoch seconds into 30-second windows, e.g. 59 and 60 fall into
		// windows 1 and 2, so crossing a boundary re-renders with the current seconds.
		if (lastTimestamp / 30 != validationLocalTime.getSeconds() / 30)
		{
			Logger.logVerbose("DukTicketDetailView - startTimer", "displayedQRTimeSeconds: " + lastTimestamp + ", appSeconds: " + validationLocalTime.getSeconds());
			generateQr(ticket, validationLocalTime.getSeconds());
		}
	}

	/**
	 * Jumps to child index without animation, installs a click listener that advances and reports
	 * the image, then sets the slide-down animations for later changes.
	 */
	public void showImage(final int index, final DisplayedImageListener listener)
	{
		if (imageFlipper == null)
		{
			return;
		}

		// do not animate by default
		if ((imageFlipper.getInAnimation()) != null)
		{
			imageFlipper.setInAnimation(null);
		}
		if ((imageFlipper.getOutAnimation()) != null)
		{
			imageFlipper.setOutAnimation(null);
		}

		imageFlipper.setDisplayedChild(index);

		// show next on click
		imageFlipper.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onImageClick(listener, v);
			}
		});

		setViewAnimations(R.anim.anim_slide_in_down, R.anim.anim_slide_out_down);
	}

	public final void onImageClick(DisplayedImageListener listener, View v)
	{
		setViewAnimations(R.anim.anim_slide_in_down, R.anim.anim_slide_out_down);
		imageFlipper.showNext();
		// Reports the index after the flipper has advanced.
		listener.onImageChanged(imageFlipper.getDisplayedChild());
	}

	/**
	 * The QR side is 70 % of the screen width, or 55 % of the height when the screen is wider than
	 * tall; e.g. 1080×2340 gives 756 px and 2340×1080 gives 594 px. Without display metrics a
	 * dimension resource is used.
	 */
	public final void computeQrSize()
	{
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		if (metrics != null)
		{
			int baseSize = metrics.widthPixels;
			float percentageSize = 0.7f;
			if (metrics.heightPixels > 0 && baseSize > metrics.heightPixels)
			{
				percentageSize = 0.55f;
				baseSize = metrics.heightPixels;
			}
			qrSize = (int) (percentageSize * baseSize);
		}
		else if (context != null)
		{
			qrSize = context.getResources().getDimensionPixelSize(R.dimen.active_ticket_visualization_size);
		}
	}

	/**
	 * Starts a background render of the signed QR and the identicon for the given epoch seconds,
	 * or shows an error when the ticket has no ETD; in both cases lastTimestamp records these
	 * seconds.
	 */
	public final synchronized void generateQr(DukTicket ticket, long seconds)
	{
		if (ticket.getEtd() != null)
		{
			InspectionImagesTask inspectionImagesTask = new InspectionImagesTask();
			// Set explicitly so the task signs with this argument rather than whatever the ticket
			// field holds.
			inspectionImagesTask.requestTicket = ticket;
			inspectionImagesTask.execute(new QrRequest(seconds, TicketUtils.formatTicketNumber(ticket.getTid()), ticket.getEtd()));
		}
		else
		{
			Logger.logDebugInt("ETD string is null. TID: %d", ticket.getTid());
			showError(R.string.tickets_inspection_qr_code_generation_error, TicketUtils.formatTicketNumber(ticket.getTid()), null);
		}
		lastTimestamp = seconds;
	}

	/**
	 * Shows the error row with the formatted message; the row is clickable only when a listener is
	 * given, and it stays visible until a later render with both images hides it.
	 */
	public final void showError(int textId, String args, View.OnClickListener l)
	{
		errorLayout.setVisibility(VISIBLE);
		errorView.setText(context.getString(textId, args));
		errorLayout.setOnClickListener(l);
		errorLayout.setClickable(l != null);
	}

	/**
	 * Holds one instant in several forms so that a tick works with consistent values: the Date, a
	 * DateTime built from its millis and the "Europe/Prague" id for the clock, epoch millis, and
	 * epoch seconds.
	 */
	public static class TimeSnapshot
	{
		public final Date date;
		public final DateTime zonedDateTime;
		public final long millis;
		public final long seconds;

		public TimeSnapshot(Date date)
		{
			this.date = date;
			this.zonedDateTime = new DateTime(date.getTime(), g_2.h("Europe/Prague"));
			this.millis = date.getTime();
			// Truncates, e.g. 1999 ms gives 1 s.
			this.seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
		}

		public Date getDate()
		{
			return date;
		}

		public DateTime getZonedDateTime()
		{
			return zonedDateTime;
		}

		public long getMillis()
		{
			return millis;
		}

		public long getSeconds()
		{
			return seconds;
		}
	}

	/**
	 * Input for one render: the epoch seconds to sign, the formatted ticket number used in error
	 * messages, and the ETD.
	 */
	public class QrRequest
	{
		public final long timestamp;
		public final String etd;
		public final String tid;

		public QrRequest(long timestamp, String tid, String etd)
		{
			this.timestamp = timestamp;
			this.tid = tid;
			this.etd = etd;
		}

		public String getEtd()
		{
			return etd;
		}

		public String getTid()
		{
			return tid;
		}

		public long getTimestamp()
		{
			return timestamp;
		}
	}

	/**
	 * Signs and renders off the UI thread, then applies the result on it; generateQr creates a new
	 * instance for each render, because an AsyncTask can be executed only once.
	 */
	public class InspectionImagesTask extends AsyncTask<QrRequest, Void, InspectionImagesResult>
	{
		/**
		 * Defaults to the view's ticket when the task is created; generateQr overwrites it with
		 * its argument.
		 */
		private DukTicket requestTicket = ticket;

		@Override
		public InspectionImagesResult doInBackground(QrRequest... params)
		{
			// Only the first request is used.
			QrRequest request = params[0];
			String originalEtd = request.getEtd();
			boolean validEtd = false;
			String signature = null;
			String imageStringFront = null;

			if (!TextUtils.isEmpty(originalEtd))
			{
				// calculate signature and QR content
				String key = requestTicket.getKeyForTimestamp(TicketUtils.roundDownToFiveMinutes(request.getTimestamp()));
				// validEtd is false when there is no key for the five-minute slot holding the
				// timestamp; content and signature are still computed with that key.
				validEtd = !TextUtils.isEmpty(key);
				imageStringFront = TicketUtils.appendTimestampSignature(originalEtd, key, request.getTimestamp());
				signature = TicketUtils.computeSignature(key, request.getTimestamp());
			}

			// generate QR
			Bitmap qrBitmap = null;
			// A null bitmap ends as an error message in onPostExecute.
			if (imageStringFront != null)
			{
				qrBitmap = renderQrCode(imageStringFront, qrSize);
			}

			// generate RVI
			Bitmap rviBitmap = null;
			if (signature != null)
			{
				rviBitmap = renderBarcode(signature, qrSize);
			}

			// return result
			return new InspectionImagesResult(request.getTid(), imageStringFront, qrBitmap, rviBitmap, validEtd);
		}

		public final Bitmap renderBarcode(String signature, int width)
		{
			// TicketUtils.computeSignature gives base32; the identicon reads hex digits.
			return new Identicon().createIdenticon(BaseEncoding.base16().encode(BaseEncoding.base32().decode(signature)), width);
		}

		/**
		 * Encodes with low error correction, paints each module as one black or white pixel, then
		 * scales to width×width; a WriterException is logged and gives null.
		 */
		public final Bitmap renderQrCode(String inString, int width)
		{
			Bitmap bitmap = null;
			ByteMatrix matrix;

			try
			{
				matrix = Encoder.encode(inString, ErrorCorrectionLevel.L).getMatrix();
				int matrixWidth = matrix.getWidth();
				int matrixHeight = matrix.getHeight();
				int[] pixels = new int[matrixWidth * matrixHeight];

				int black = Color.BLACK;
				int white = Color.WHITE;

				for (int yPos = 0; yPos < matrixHeight; yPos++)
				{
					int offset = yPos * matrixWidth;
					for (int xPos = 0; xPos < matrixWidth; xPos++)
					{
						int value = matrix.get(xPos, yPos);
						// Cells holding 1 are dark modules; any other value becomes white.
						pixels[offset + xPos] = (value == 1 ? black : white);
					}
				}

				Bitmap prescaled = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);

				prescaled.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
				// Without filtering the modules stay hard-edged, e.g. a 25×25 matrix at 756 px
				// gives blocks of about 30 px.
				bitmap = Bitmap.createScaledBitmap(prescaled, width, width, false);

				prescaled.recycle();
			}
			catch (WriterException e)
			{
				Logger.logErrorWithThrowable(TAG, "Error generating QR code", e);
			}
			return bitmap;
		}

		/**
		 * Runs on the UI thread. With content present and a key found, it stores the signed ETD,
		 * may update the stored location name and sets both images; otherwise it shows the
		 * QR-generation or ETD-generation error with the ticket number.
		 */
		@Override
		public void onPostExecute(InspectionImagesResult result)
		{
			if (result.getEtd() != null)
			{
				if (result.isValid())
				{
					etd = result.getEtd();

					// The part before the first "TS" is compared below; with no "TS" the part is
					// empty.
					int newIndex = etd.indexOf("TS");
					String oldLocalEtd = CommonApplication.getInstance().getLocationName();
					String newLocalEtdSub = "";
					int oldIndex;
					if (newIndex != -1)
					{
						newLocalEtdSub = etd.substring(0, newIndex);
					}

					String oldLocalEtdSub = "";

					if (oldLocalEtd != null)
					{
						oldIndex = oldLocalEtd.indexOf("TS");

						if (oldIndex != -1)
						{
							oldLocalEtdSub = oldLocalEtd.substring(0, oldIndex);
						}
					}

					// The stored value is replaced when absent, equal to the new prefix, or
					// sharing its prefix, e.g. stored "ABCTS1" and new "ABCTS2" both give "ABC";
					// when neither holds "TS", both prefixes are empty and it is always replaced.
					if (oldLocalEtd == null || oldLocalEtd.equals(newLocalEtdSub) || oldLocalEtdSub.equals(newLocalEtdSub))
					{
						CommonApplication.getInstance().setLocationName(etd);
					}

					boolean error = false;

					// set QR image
					if (result.getFrontImage() != null)
					{
						qrCode.setImageBitmap(result.getFrontImage());
					}
					else
					{
						error = true;
						showError(R.string.tickets_inspection_qr_code_generation_error, result.getTitle(), null);
					}

					// set RVI image
					if (result.getBackImage() != null)
					{
						rviCode.setImageBitmap(result.getBackImage());
					}
					else
					{
						error = true;
						showError(R.string.tickets_inspection_qr_code_generation_error, result.getTitle(), null);
					}

					if (!error)
					{
						// hide error
						errorLayout.setVisibility(GONE);
					}
				}
				else
				{
					// Content exists, but no key was found for the time slot.
					showError(R.string.tickets_inspection_etd_generation_error, result.getTitle(), null);
				}
			}
			else
			{
				// No content at all, because the request carried an empty ETD.
				showError(R.string.tickets_inspection_qr_code_generation_error, result.getTitle(), null);
			}
		}
	}

}
