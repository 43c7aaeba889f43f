/*
 * Shows the details of a single ticket: text fields, a QR image decoded off the UI thread, a
 * sliding clock, a per-second validity countdown, and one passenger line per basket entry.
 * `setData` is the entry point and needs the child views bound by `onFinishInflate` first. It
 * stores the ticket, which later drives `onTimeSynchronized`, the countdown restart in
 * `onAttachedToWindow`, and the QR reload every 30 seconds from `updateCountdown`. The countdown
 * runnable re-posts itself on the shared handler, aligned to the next server-time second, and
 * detaching the view removes it.
 */
package cz.welnorex.jizdnirady.ids.idpk.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.Logger;
import app.util.ServerTime;
import app.util.TimeSyncListener;
import app.util2.TextHelper;
import app.util2.TimeFormat;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.ids.idpk.models.IdpkTicket;
import cz.welnorex.jizdnirady.style.CustomHtml;
import cz.welnorex.jizdnirady.view.FjResultJourney;
import cz.welnorex.jizdnirady.view.TicketHistoryPassengerLine;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import qr.QrCodeDecoder;
import qr.TicketKeyProvider;

import time.TimeZones;
import time.ZonedClock;

import ticket.util.TicketUtils;

/**
 * Custom view showing the details of an IDPK ticket.
 */
public class IdpkTicketDetailView extends LinearLayout implements TimeSyncListener {

	public static final String TAG = "IdpkTicketDetailView";

	/**
	 * Side length in pixels handed to the QR decoder. Each constructor computes it once from the
	 * display metrics.
	 */
	public int qrSize;

	public LinearLayout rootLayout;
	public TextView titleView;
	public TextView stationFromView;
	public TextView stationToView;
	public TextView validFromView;
	public TextView validToView;
	public TextView connectionInfoView;
	public TextView passengerCountView;
	public TextView profileView;
	public TextView zoneInfoLabelView;
	public TextView zoneInfoView;
	public TextView priceView;
	public TextView animatedTimeView;
	/**
	 * Kept so a restart can cancel the previous animator and so `onDetachedFromWindow` can stop
	 * it.
	 */
	public ObjectAnimator translationAnimator;
	public TextView timerView;
	public ProgressBar progressBar;
	public ImageView qrImageView;
	public TextView qrMissingView;

	public TicketActionListener listener;
	/**
	 * Retained after `setData` so time sync and reattachment can reload the QR code and restart
	 * the countdown for the same ticket.
	 */
	public IdpkTicket ticket;
	public List<EswsBasket.EswsBasketTicketsInfo> tickets;

	/** Callback for user actions on the detail view. */
	public interface TicketActionListener {
		/**
		 * Fired when a passenger line reports a barcode long click, through
		 * `createPassengerLineListener`.
		 */
		void onActivateClick();
		/** Called when a passenger line is clicked. */
		void onTicketClick(EswsBasket.EswsBasketTicketsInfo tickets);
	}

	public IdpkTicketDetailView(Context context) {
		super(context);
		computeQrSize(context);
	}

	public IdpkTicketDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		computeQrSize(context);
	}

	public IdpkTicketDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		computeQrSize(context);
	}

	/**
	 * Uses 64 % of the shorter screen side. For example, 1080 x 1920 gives 1080 * 0.64 = 691.2,
	 * cast to 691 px. The dimension resource is used only when no display metrics are returned.
	 */
	private void computeQrSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if (dm != null) {
			qrSize = (int) (Math.min(dm.widthPixels, dm.heightPixels)
					* 0.64F);
		} else {
			qrSize = context.getResources()
					.getDimensionPixelSize(R.dimen.active_ticket_visualization_size);
		}
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		rootLayout = (LinearLayout) findViewById(R.id.root);
		titleView = (TextView) findViewById(R.id.tv_title);
		stationFromView = (TextView) findViewById(R.id.tv_from_value);
		stationToView = (TextView) findViewById(R.id.tv_to_value);
		validFromView = (TextView) findViewById(R.id.tv_valid_from_value);
		validToView = (TextView) findViewById(R.id.tv_valid_to_value);
		connectionInfoView = (TextView) findViewById(R.id.tv_connection_info_value);
		passengerCountView = (TextView) findViewById(R.id.tv_passenger_count_value);
		profileView = (TextView) findViewById(R.id.tv_profile_value);
		zoneInfoLabelView = (TextView) findViewById(R.id.tv_zone_info_label);
		zoneInfoView = (TextView) findViewById(R.id.tv_zone_info_value);
		priceView = (TextView) findViewById(R.id.tv_price_value);
		animatedTimeView = (TextView) findViewById(R.id.tv_animated_time);
		timerView = (TextView) findViewById(R.id.tv_timer_value);
		progressBar = (ProgressBar) findViewById(R.id.pb_ticket);
		qrImageView = (ImageView) findViewById(R.id.iv_qr_code);
		qrMissingView = (TextView) findViewById(R.id.tv_qr_missing);
	}

	/**
	 * Binds an IDPK ticket to this view and renders all static fields,
	 * starts the QR code loading and countdown timer.
	 *
	 * @param idpkTicket the IDPK ticket shown in detail
	 * @param listener   callback for user interactions
	 */
	public void setData(IdpkTicket idpkTicket, List<EswsBasket.EswsBasketTicketsInfo> tickets, TicketActionListener listener) {
		this.ticket = idpkTicket;
		this.tickets = tickets;
		this.listener = listener;

		// Tickets and listener are still stored when the ticket is null, but nothing is rendered.
		// onTimeSynchronized then stays a no-op.
		if (idpkTicket == null) {
			Logger.logError(TAG, "Failed to set data for " + TAG);
			return;
		}

		// Static text comes first. The clock animation is posted rather than started so the widths
		// are measured before it runs. The QR load, countdown and passenger lines follow, all
		// reading the same ticket.
		setupTicketParams(idpkTicket);
		scheduleTimeAnimation();
		loadQrCode(idpkTicket);
		scheduleCountdown(idpkTicket);
		populatePassengerLines();
	}

	// ---- Build: adds TicketHistoryPassengerLine children ----

	private void populatePassengerLines() {
		// With no tickets or no root layout, the method returns before removing anything, so lines
		// added earlier stay.
		if (tickets == null || rootLayout == null) {
			return;
		}
		// Remove previously added passenger lines
		for (int i = 0; i < rootLayout.getChildCount(); i++) {
			View child = rootLayout.getChildAt(i);
			if (child instanceof TicketHistoryPassengerLine) {
				rootLayout.removeViewAt(i);
				// Removing a child shifts the later children down by one. Stepping back rechecks
				// the same index, so adjacent passenger lines are not skipped.
				i--;
			}
		}
		for (int t = 0; t < tickets.size(); t++) {
			EswsBasket.EswsBasketTicketsInfo ticket = tickets.get(t);
			TicketHistoryPassengerLine passengerLine = (TicketHistoryPassengerLine) LayoutInflater.from(rootLayout.getContext())
					.inflate(R.layout.ticket_history_passenger_item, rootLayout, false);
			
			// With three tickets the positions are `JUST_ONE`, `NEXT_FROM_MORE`, `LAST_FROM_MORE`.
			// Index 0 is tested first, so a single ticket gets `JUST_ONE`.
			FjResultJourney.JourneyPassengerPosition position = (t == 0) ? FjResultJourney.JourneyPassengerPosition.JUST_ONE
					: (t == tickets.size() - 1) ? FjResultJourney.JourneyPassengerPosition.LAST_FROM_MORE : FjResultJourney.JourneyPassengerPosition.NEXT_FROM_MORE;
			// Each line gets its own adapter, which reads this view's `listener` field when a
			// click happens rather than when the line is built.
			TicketHistoryPassengerLine.TicketActionListener taListener = createPassengerLineListener();
			passengerLine.setParam(taListener, ticket, position, true);
			
			int bgColor = resolveThemeColor(R.attr.background_color);
			passengerLine.setBackgroundColor(bgColor);
			// This local variable shadows the `rootLayout` field, which is why the line is later
			// added through `this.rootLayout`.
			View rootLayout = passengerLine.findViewById(R.id.root_layout);
			if (rootLayout != null) {
				rootLayout.setBackgroundColor(bgColor);
				// A click anywhere on the line passes that line's own basket entry to the
				// listener.
				rootLayout.setOnClickListener(v -> taListener.onTicketClick(ticket));
				View tableLayout = passengerLine.findViewById(R.id.table_layout);
				rootLayout.setOnLongClickListener(v -> {
					if (tableLayout != null) {
						passengerLine.showCopyPopupMenu(rootLayout.getContext(), tableLayout);
					}
					// Returning true consumes the long click, so the click listener does not also fire.
					return true;
				});
				rootLayout.setClickable(true);
				rootLayout.setLongClickable(true);
			}
			
			View btnActivate = passengerLine.findViewById(R.id.btn_activate_ticket);
			if (btnActivate != null) {
				// The activate controls are detached and hidden on every line. In this view,
				// activation is reached only through the barcode long click.
				btnActivate.setOnClickListener(null);
				btnActivate.setVisibility(View.GONE);
			}
			View llIdsActivate = passengerLine.findViewById(R.id.ll_ids_activate_ticket);
			if (llIdsActivate != null) {
				llIdsActivate.setOnClickListener(null);
				llIdsActivate.setVisibility(View.GONE);
			}
				
			View tvDetailRestrictions = passengerLine.findViewById(R.id.tv_detail_restrictions);
			if (tvDetailRestrictions != null) {
				tvDetailRestrictions.setClickable(true);
				// The restrictions text opens the same ticket callback as the rest of the line.
				tvDetailRestrictions.setOnClickListener(v -> taListener.onTicketClick(ticket));
			}
				
			// Uses `this.` because the local `rootLayout` above refers to the line's inner view.
			this.rootLayout.addView(passengerLine);
		}
	}
	
	/**
	 * Resolves the theme attribute to a resource id, then loads that color. The attribute must
	 * point at a color resource, since only `resourceId` is read.
	 */
	public final int resolveThemeColor(int attrId) {
		TypedValue typedValue = new TypedValue();
		getContext().getTheme().resolveAttribute(attrId, typedValue, true);        
		return ContextCompat.getColor(getContext(), typedValue.resourceId);
	}
	
    /**
     * Adapts the passenger line callbacks to this view's listener. A ticket click passes straight
     * through, a barcode long click becomes `onActivateClick`, and token activation is ignored.
     * Each call checks for a null listener.
     */
    public final TicketHistoryPassengerLine.TicketActionListener createPassengerLineListener() {
                                return new  TicketHistoryPassengerLine.TicketActionListener() {
                                        @Override
                                        public void onTicketClick(EswsBasket.EswsBasketTicketsInfo tickets) {
											if (listener != null) {
												listener.onTicketClick(tickets);
											}
                                        }
                                        @Override
                                        public void onActivateTicket(String token) {
                                        }

                                        @Override
                                        public void onBarcodeLongClick() {
                                                if (listener != null) {
													listener.onActivateClick();
												}
                                        }
                                };
    }

	 // ---- Static field setup ----

	private void setupTicketParams(IdpkTicket idpkTicket) {
		// Uses the ticket's title when present, otherwise a transfer or non-transfer title string.
		// The other text fields fall back to "-".
		titleView.setText(!TextUtils.isEmpty(idpkTicket.getTitle())
				? idpkTicket.getTitle() : getContext().getString(idpkTicket.isTransferTicket()
				? R.string.tickets_idpk_title_transfer : R.string.tickets_idpk_title_nontransfer));
		stationFromView.setText(!TextUtils.isEmpty(idpkTicket.getStationFrom()) ? idpkTicket.getStationFrom() : "-");
		stationToView.setText(!TextUtils.isEmpty(idpkTicket.getStationTo()) ? idpkTicket.getStationTo() : "-");
		validFromView.setText(idpkTicket.getValidFrom() != null
				? TimeFormat.formatPattern(idpkTicket.getValidFrom().toDate(), "d. M. yyyy, HH:mm") : "-");
		validToView.setText(idpkTicket.getValidTo() != null
				? TimeFormat.formatPattern(idpkTicket.getValidTo().toDate(), "d. M. yyyy, HH:mm") : "-");
		connectionInfoView.setText(!TextUtils.isEmpty(idpkTicket.getConnectionInfo())
				? idpkTicket.getConnectionInfo() : "-");
		passengerCountView.setText(String.valueOf(idpkTicket.getPassengerCount()));
		profileView.setText(!TextUtils.isEmpty(idpkTicket.getProfileName())
				? idpkTicket.getProfileName() : "-");
		zoneInfoView.setText(!TextUtils.isEmpty(idpkTicket.getZoneDisplayText())
				? idpkTicket.getZoneDisplayText() : "-");
		// The price is given in cents, and 0 is passed as the formatter's second argument.
		priceView.setText(TextHelper.formatPrice(idpkTicket.getPriceInCents(), 0, getContext()));

		// The zone label and value are shown or hidden together, so an empty zone leaves no orphan
		// label.
		boolean zoneVisible = !TextUtils.isEmpty(idpkTicket.getZoneDisplayText());
		zoneInfoLabelView.setVisibility(zoneVisible ? VISIBLE : GONE);
		zoneInfoView.setVisibility(zoneVisible ? VISIBLE : GONE);

		boolean connectionEmpty = TextUtils.isEmpty(idpkTicket.getConnectionInfo());
		// Hides the whole connection row, not just the value, when there is no connection text.
		findViewById(R.id.row_connection_info).setVisibility(connectionEmpty ? GONE : VISIBLE);
	}

	@Override
	public void onTimeSynchronized() {
		if (ticket != null) {
			loadQrCode(ticket);
		}
	}
	
	// ---- QR Code loading and periodic refresh ----

	public final void loadQrCode(IdpkTicket idpkTicket) {
		if (idpkTicket.getQrBinaryData() == null) {
			qrMissingView.setVisibility(VISIBLE);
			qrImageView.setImageDrawable(null);
			qrImageView.setVisibility(INVISIBLE);
			return;
		}

		if (!idpkTicket.hasDynamicKeys()) {
			new QrBitmapTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, idpkTicket.getQrBinaryData());
		} else {
			String decryptionKey = idpkTicket.getKeyForTimestamp(
					TicketKeyProvider.keyIndexForTime(TicketKeyProvider.currentTime()));
			if (decryptionKey.isEmpty()) {
				qrMissingView.setVisibility(VISIBLE);
				qrImageView.setImageDrawable(null);
				qrImageView.setVisibility(INVISIBLE);
				return;
			}
			new QrBitmapTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					idpkTicket.getQrBinaryData(), decryptionKey);
		}
	}

	/**
	 * The number of parameters selects the decoding: one means static data only, two means data
	 * plus a key for dynamic decoding.
	 */
	public class QrBitmapTask extends AsyncTask {
		@Override
		public Bitmap doInBackground(Object... params) {
			byte[] rawData = (byte[]) params[0];
			if (params.length > 1) {
				return QrCodeDecoder.decodeDynamic(rawData, (String) params[1], qrSize);
			}
			return QrCodeDecoder.decodeStatic(rawData, qrSize);
		}

		@Override
		public void onPostExecute(Object object) {
			// `onPostExecute` runs on the main thread, so the views can be updated directly here.
			showQrBitmap((Bitmap) object);
		}

		public void showQrBitmap(Bitmap bitmap) {
			// A null bitmap leaves the current image and placeholder exactly as they were.
			if (bitmap != null) {
				BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
				// Turning off bitmap filtering keeps the QR modules hard-edged when the drawable
				// is scaled, instead of smoothing them.
				drawable.getPaint().setFilterBitmap(false);
				qrImageView.setImageDrawable(drawable);
				qrImageView.setVisibility(VISIBLE);
				qrMissingView.setVisibility(GONE);
			}
		}
	}

	// ---- Time animation ----

	public final void scheduleTimeAnimation() {
		if (animatedTimeView == null) {
			return;
		}
		animatedTimeView.post(this::startTimeAnimation);
	}

	public final void startTimeAnimation() {
		View container = (View) animatedTimeView.getParent();
		if (container == null || container.getWidth() == 0 || animatedTimeView.getWidth() == 0) {
			return;
		}

		// A 400 px container with a 250 px text gives 150, so the text slides between -150 and
		// +150. Text as wide as or wider than the container falls back to a 6 px swing.
		float translation = Math.max(6f, Math.max(0f, container.getWidth() - animatedTimeView.getWidth()));
		if (translationAnimator != null) {
			// Cancelled before being replaced so two animators never drive the same translation.
			translationAnimator.cancel();
		}
		animatedTimeView.setTranslationX(0f);
		translationAnimator = ObjectAnimator.ofFloat(animatedTimeView, View.TRANSLATION_X, -translation, translation);
		translationAnimator.setDuration(2500);
		translationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		translationAnimator.setRepeatMode(ObjectAnimator.REVERSE);
		translationAnimator.start();
	}

	@Override
	public void onDetachedFromWindow() {
		if (translationAnimator != null) {
			translationAnimator.cancel();
			translationAnimator = null;
		}
		if (handler != null && countdownRunnable != null) {
			handler.removeCallbacks(countdownRunnable);
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (ticket != null) {
			scheduleCountdown(ticket);
		}
	}

	// ---- Countdown ----

	public Handler handler;
	public Runnable countdownRunnable;

	/**
	 * Reads the validity window once and captures it in a new runnable, removing any pending one
	 * so only one tick chain runs. The first tick is posted immediately. Without both validity
	 * bounds there is no countdown and no periodic QR reload.
	 */
	public final void scheduleCountdown(IdpkTicket idpkTicket) {
		if (idpkTicket.getValidFrom() == null || idpkTicket.getValidTo() == null) {
			return;
		}

		final Date validFrom = idpkTicket.getValidFrom().toDate();
		final Date validTo = idpkTicket.getValidTo().toDate();
		final int activationProtection = idpkTicket.getActivationProtection();
		final int durationSeconds = (int) idpkTicket.getDuration();
		final int durationTens = TicketUtils.hundredsToTens(durationSeconds);
		final long fromMillis = validFrom.getTime();
		final long toMillis = validTo.getTime();

		if (handler == null) {
			handler = new Handler();
		}
		if (countdownRunnable != null) {
			handler.removeCallbacks(countdownRunnable);
		}
		countdownRunnable = () -> updateCountdown(validFrom, toMillis, validTo,
				durationTens, durationSeconds, activationProtection, fromMillis, idpkTicket);
		handler.post(countdownRunnable);
	}

	/**
	 * Picks one of three states: active (after `validFrom`, not past `validTo`), expired, or not
	 * yet valid. It then schedules the next tick and may reload the QR code.
	 */
	public final void updateCountdown(Date validFrom, long toMillis, Date validTo,
									 int durationTens, int durationSeconds,
									 int activationProtection, long fromMillis, IdpkTicket idpkTicket) {
		Date now = ServerTime.getInstance().now();
		// The displayed clock and the QR refresh second both use the Prague zone, whatever the
		// device zone is.
		ZonedClock nowInZone = new ZonedClock(now.getTime(), TimeZones.getZone("Europe/Prague"));
		long tsInMillis = now.getTime();

		updateAnimatedTime(nowInZone);

		if (now.after(validFrom)) {
			// Whole seconds left until expiry, truncated. For example, 90 500 ms gives 90, and any
			// time past expiry gives a negative value.
			int diff = (int) TimeUnit.MILLISECONDS.toSeconds(toMillis - tsInMillis);
			if (diff >= 0) {
				String remainingTime = TicketUtils.formatRemaining(getContext(), now, validTo, false);
				// When the remaining seconds fall to `durationTens` or below, the text, background
				// and bar switch to the percentage colors.
				if (diff <= durationTens) {
					timerView.setTextColor(ContextCompat.getColor(getContext(), R.color.ticket_active_percentage_bottom_text_color));
					findViewById(R.id.rl_time).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ticket_active_percentage_bottom_bg_color));
					progressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progressbar_ticket_active_percentage));
				} else {
					timerView.setTextColor(ContextCompat.getColor(getContext(), R.color.ticket_active_bottom_text_color));
					findViewById(R.id.rl_time).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ticket_active_bottom_bg_color));
					progressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progressbar_ticket_active));
				}
				// The bar drains with time. A 3600 s duration with 900 s left shows 25 % full.
				progressBar.setMax(durationSeconds);
				progressBar.setProgress(diff);
				progressBar.setVisibility(View.VISIBLE);
				timerView.setText(styleTimeText(remainingTime));
			} else {
				progressBar.setVisibility(View.GONE);
				findViewById(R.id.rl_time).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.secondary_xlight));
				// The expiry moment is shown as a time only when it falls today, otherwise with
				// its date.
				String dateInValidPeriod = TimeFormat.formatPattern(validTo, TimeFormat.isToday(validTo) ? "HH:mm" : "dd.MM.yyyy HH:mm");
				timerView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
				timerView.setText(CustomHtml.toSpanned(getContext(), getContext().getString(R.string.tickets_expired_at, dateInValidPeriod)));
			}
		} else {
			findViewById(R.id.rl_time).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ticket_inactive_bottom_bg_color));
			timerView.setTextColor(ContextCompat.getColor(getContext(), R.color.ticket_inactive_bottom_text_color));
			progressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progressbar_ticket_inactive));
			// Before validity starts, the bar fills toward activation with the activation
			// protection time as its maximum.
			progressBar.setMax(activationProtection);
			progressBar.setVisibility(View.VISIBLE);
			// Example: an activation protection of 120 s gives a threshold of 122000 ms. The
			// countdown branch runs only when validFrom minus this threshold is at or before the
			// current time; otherwise the "begins" warning is shown with an
			// empty progress bar.
			long threshold = (activationProtection + 2) * 1000L;
			if (fromMillis - threshold <= tsInMillis) {
				int diff = (int) TimeUnit.MILLISECONDS.toSeconds(fromMillis - now.getTime());
				// With 120 s of protection and 30 s to go, the progress is 120 - 30 = 90.
				progressBar.setProgress(activationProtection - diff);
				int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(fromMillis - now.getTime());
				// Splits the time to go into minutes and leftover seconds. For example, 95 s gives
				// 1 and 35.
				int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(fromMillis - now.getTime()) - TimeUnit.MINUTES.toSeconds(minutes));
				// Exactly one minute left is shown as 0 minutes and 60 seconds instead of 1:00.
				if (minutes == 1 && seconds == 0) {
					minutes = 0;
					seconds = 60;
				}
				timerView.setText(CustomHtml.toSpanned(getContext(), TicketUtils.getActiveWarningTitle(getContext(), minutes, seconds)));
			} else {
				progressBar.setProgress(0);
				timerView.setText(TicketUtils.formatBeginsWarning(getContext(), validFrom));
			}
		}

		if (countdownRunnable != null) {
			// Schedules the next tick at the next whole server second. If the current millisecond
			// part is 300, the delay is 700 ms.
			handler.postDelayed(countdownRunnable, 1000L - ServerTime.getInstance().now().getTime() % 1000L);
		}

		// Reloads the QR code at seconds :00 and :30 of the zone clock.
		if (nowInZone.getSecond() % 30 == 0) {
			loadQrCode(idpkTicket);
		}
	}

	/**
	 * Prints the zone time and cycles its color every two seconds. Seconds 0–1 are blue, 2–3 main,
	 * 4–5 yellow, and the cycle repeats from 6.
	 */
	public final void updateAnimatedTime(ZonedClock nowInZone) {
		if (animatedTimeView == null) {
			return;
		}
		animatedTimeView.setText(nowInZone.format("d. M. yyyy HH:mm:ss"));
		int reserve = (nowInZone.getSecond() / 2) % 3;
		int colorRes;
		switch (reserve) {
			case 1:
				colorRes = R.color.idpk_main;
				break;
			case 2:
				colorRes = R.color.idpk_yellow;
				break;
			default:
				colorRes = R.color.idpk_blue;
				break;
		}
		animatedTimeView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
	}

	/** Makes the text bold from its first digit up to the trailing remaining-time word. */
	public final CharSequence styleTimeText(String timeString) {
		SpannableStringBuilder builder = new SpannableStringBuilder(timeString);
		// The bold range starts at the first digit. A string with no digits is returned without
		// styling.
		Matcher matcher = Pattern.compile("\\d").matcher(timeString);
		if (matcher.find()) {
			int start = matcher.start();
			int end = timeString.length();
			// The resource text is inserted unquoted into the pattern, so it is read as a regular
			// expression and matched case-insensitively at the end of the string. The whitespace
			// before the word is excluded from the bold range.
			Matcher pattern = Pattern.compile("\\s+(?i)(" + getContext().getString(R.string.tickets_history_time_remaining_word) + ")\\s*$")
					.matcher(timeString);
			if (pattern.find()) {
				end = pattern.start();
			}
			// Guards against an empty or inverted range when the trailing word starts at or before
			// the first digit.
			if (start < end) {
				builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return builder;
	}
}
