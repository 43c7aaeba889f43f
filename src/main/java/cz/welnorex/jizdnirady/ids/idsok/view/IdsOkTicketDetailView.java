/*
 * Displays one transport ticket as a card: zones, tariff, price, warnings, a QR code built off the
 * UI thread with a time-dependent key, and a clock with a validity progress bar that updates every
 * second. setData is the entry point; it binds the text fields, starts the clock's sway animation,
 * starts a QR load and calls scheduleUpdates, which builds tickRunnable around updateValidity.
 * Each tick reposts itself to the next whole second, rebuilds the passenger rows and reloads the
 * QR on seconds 0 and 30. The handler and tickRunnable fields are shared by scheduleUpdates and
 * the attach/detach hooks, so the chain runs only while the view is on a window. The view fields
 * are filled in onFinishInflate, so inflation must finish before setData is called.
 */
package cz.welnorex.jizdnirady.ids.idsok.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import ticket.util.TicketUtils;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.esws.EswsBasket.EswsBasketOffersPricesInfo;
import cz.welnorex.jizdnirady.esws.EswsBasket.EswsBasketTicketsInfo;
import cz.welnorex.jizdnirady.ids.idsok.models.IdsOkTicket;
import cz.welnorex.jizdnirady.ids.idsok.models.IdsOkZone;
import cz.welnorex.jizdnirady.style.CustomHtml;
import cz.welnorex.jizdnirady.view.FjResultJourney;
import cz.welnorex.jizdnirady.view.TicketHistoryPassengerLine;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;

import time.TimeZones;
import time.ZonedClock;

import app.util.Logger;
import app.util.ServerTime;
import app.util.TimeSyncListener;

import app.util2.TextHelper;
import app.util2.TimeFormat;

import qr.QrCodeDecoder;
import qr.TicketKeyProvider;

/**
 * Implements TimeSyncListener so that a server-time correction rebuilds the QR code with a key for
 * the corrected time.
 */
public class IdsOkTicketDetailView extends LinearLayout implements TimeSyncListener {

	public static final String TAG = "IdsOkTicketDetailView";

	/**
	 * Created lazily by scheduleUpdates, so it stays null until the first setData with a ticket;
	 * the lifecycle hooks check for null for this reason.
	 */
	public Handler handler;
	public Context context;
	/**
	 * Holds the current tick; scheduleUpdates replaces it and first removes the old one, so only
	 * one chain posts to the handler.
	 */
	public Runnable tickRunnable;
	public IdsOkTicket ticket;
	public List<EswsBasketTicketsInfo> ticketInfos;
	/**
	 * Set after the first full bind; the title text is only written on that first bind.
	 */
	public boolean dataBound;
	public LinearLayout rootLayout;
	public TextView titleView;
	public TextView timeView;
	public ImageView qrImage;
	public TextView qrMissingView;
	public CardView qrCard;
	public TextView ticketTypeView;
	public TextView customerView;
	public TextView durationView;
	public TextView priceView;
	public TextView validityTitleView;
	public TextView validityValueView;
	public TextView descriptionView;
	public RelativeLayout timeLayout;
	public TextView validToView;
	public ProgressBar progressBar;
	public TicketDetailListener listener;
	/**
	 * Edge length in pixels of the QR bitmap; computed once in initialize and read on the
	 * background thread by QrBitmapTask.
	 */
	public int qrSize;

	public interface TicketDetailListener {
		void onTicketSelected(EswsBasketTicketsInfo ticketInfo);
		void onClearRequested();
	}

	public IdsOkTicketDetailView(Context context) {
		super(context);
		initialize(context);
	}

	public IdsOkTicketDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public IdsOkTicketDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	/**
	 * In portrait, 1080x2340 gives (int)(1080 * 0.33) = 356 px. In landscape, 2340x1080 uses the
	 * height, so (int)(1080 * 0.85) = 918 px, because the shorter side limits the square.
	 */
	public void initialize(Context context) {
		this.context = context;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		if (metrics != null) {
			int width = metrics.widthPixels;
			int height = metrics.heightPixels;
			float factor = 0.33f;
			if (height > 0 && width > height) {
				width = height;
				factor = 0.85f;
			}
			qrSize = (int) (width * factor);
		} else {
			// The dimension resource is used only when no display metrics are available.
			qrSize = context.getResources().getDimensionPixelSize(R.dimen.active_ticket_visualization_size);
		}
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		rootLayout = (LinearLayout) findViewById(R.id.root);
		titleView = (TextView) findViewById(R.id.tv_idsok_title);
		timeView = (TextView) findViewById(R.id.tv_app_time);
		qrImage = (ImageView) findViewById(R.id.iv_qr_code);
		qrMissingView = (TextView) findViewById(R.id.tv_qr_missing);
		qrCard = (CardView) findViewById(R.id.cw_qr_code);
		ticketTypeView = (TextView) findViewById(R.id.tv_ticket_type);
		customerView = (TextView) findViewById(R.id.tv_customer_profile);
		durationView = (TextView) findViewById(R.id.tv_duration);
		priceView = (TextView) findViewById(R.id.tv_price);
		validityTitleView = (TextView) findViewById(R.id.tv_validity_title);
		validityValueView = (TextView) findViewById(R.id.tv_validity_value);
		descriptionView = (TextView) findViewById(R.id.tv_description);
		timeLayout = (RelativeLayout) findViewById(R.id.rl_time);
		validToView = (TextView) findViewById(R.id.tv_valid_to_value);
		progressBar = (ProgressBar) findViewById(R.id.pb_ticket);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (handler != null && tickRunnable != null) {
			handler.removeCallbacks(tickRunnable);
			handler.post(tickRunnable);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		// Stops further updates to the detached view, because no tick is pending to repost itself.
		if (handler != null && tickRunnable != null) {
			handler.removeCallbacks(tickRunnable);
		}
		super.onDetachedFromWindow();
	}

	/**
	 * A null ticket returns early and leaves the previous display and any running tick as they
	 * were, though ticketInfos is still replaced. The listener is read when a row is clicked, not
	 * when the row is built, so rows always forward to the latest listener.
	 */
	public void setData(IdsOkTicket ticketData, List<EswsBasketTicketsInfo> ticketInfos, TicketDetailListener listener) {
		ticket = ticketData;
		this.ticketInfos = ticketInfos;
		if (ticket == null) {
			return;
		}
		if (!dataBound) {
			titleView.setText(context.getString(R.string.tickets_idsok_title));
		}
		startSwayAnimation();
		bindTicket(ticket, ticketInfos);
		// The missing-QR text is hidden before loading; loadQrCode shows it again if no QR can be
		// built.
		qrMissingView.setVisibility(View.GONE);
		qrCard.setOnClickListener(null);
		loadQrCode(ticket);
		scheduleUpdates(ticket);
		dataBound = true;
		this.listener = listener;
		setupTickets();
	}

	/**
	 * The price comes from the first price of the first info. When there is no info, or the
	 * formatted text is empty, it falls back to the ticket's cents with 0 as the second argument.
	 * Each info's price list must be non-null. The validity title and value rows are always hidden
	 * here.
	 */
	public final void bindTicket(IdsOkTicket ticket, List<EswsBasketTicketsInfo> infos) {
		ticketTypeView.setText(getZonesText(ticket));
		customerView.setText(ticket.getTariffName());
		durationView.setText(ticket.getValidity());
		String priceText = "";
		if (infos != null && !infos.isEmpty() && !infos.get(0).getPrices().isEmpty()) {
			EswsBasketOffersPricesInfo price = infos.get(0).getPrices().get(0);
			priceText = TextHelper.formatPrice(price.getPrice(), price.getCurrency(), context);
		}
		if (priceText.isEmpty()) {
			priceText = TextHelper.formatPrice(ticket.getPriceInCents(), 0, context);
		}
		priceView.setText(priceText);
		validityTitleView.setVisibility(View.GONE);
		validityValueView.setVisibility(View.GONE);
		String warning = collectTariffWarnings(ticket);
		if (!warning.isEmpty()) {
			descriptionView.setVisibility(View.VISIBLE);
			descriptionView.setText(warning);
		} else {
			descriptionView.setVisibility(View.GONE);
		}
	}

	/**
	 * Zones 1, 3, 7 give "1, 3, 7" inside the zones string, and null or empty zones give "-". A
	 * zone numbered 999 anywhere returns the all-zones string at once, discarding the zones
	 * already appended.
	 */
	public final String getZonesText(IdsOkTicket ticket) {
		if (ticket.getZones() == null || ticket.getZones().isEmpty()) {
			return "-";
		}
		StringBuilder builder = new StringBuilder();
		Iterator<IdsOkZone> iterator = ticket.getZones().iterator();
		while (iterator.hasNext()) {
			IdsOkZone zone = iterator.next();
			if (zone.getNumber() == 999) {
				return getResources().getString(R.string.tickets_idsok_all_zones);
			}
			if (builder.length() > 0) {
				builder.append(", ");
			}
			builder.append(zone.getNumber());
		}
		return getResources().getString(R.string.tickets_idsok_zones, builder.toString());
	}

	/**
	 * LinkedHashSet drops duplicates and keeps first-seen order, with the ticket warning first and
	 * then zone warnings in zone order. For example, ticket "A" with zones "B" and "A" yields
	 * "A\nB"; with no warnings the result is "".
	 */
	public final String collectTariffWarnings(IdsOkTicket ticket) {
		Set<String> warnings = new LinkedHashSet<>();
		if (ticket.getTariffWarning() != null && !ticket.getTariffWarning().isEmpty()) {
			warnings.add(ticket.getTariffWarning());
		}
		if (ticket.getZones() != null) {
			Iterator<IdsOkZone> iterator = ticket.getZones().iterator();
			while (iterator.hasNext()) {
				IdsOkZone zone = iterator.next();
				if (zone.getTariffWarning() != null && !zone.getTariffWarning().isEmpty()) {
					warnings.add(zone.getTariffWarning());
				}
			}
		}
		if (warnings.isEmpty()) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (String warning : warnings) {
			if (builder.length() > 0) {
				builder.append("\n");
			}
			builder.append(warning);
		}
		return builder.toString();
	}

	/**
	 * Both early exits show the missing text and make the image INVISIBLE, which keeps its layout
	 * space. Otherwise a task builds the bitmap and applies it on the UI thread in onPostExecute.
	 */
	public final void loadQrCode(IdsOkTicket ticket) {
		if (ticket.getQrBinaryData() == null) {
			qrMissingView.setVisibility(View.VISIBLE);
			qrImage.setImageDrawable(null);
			qrImage.setVisibility(View.INVISIBLE);
			return;
		}
		// The key depends on the current time, which is why the QR is rebuilt every 30 seconds
		// from updateValidity and again after a time sync. getKeyForTimestamp must not return
		// null, because isEmpty is called on it.
		String key = ticket.getKeyForTimestamp(TicketKeyProvider.toTimestamp(TicketKeyProvider.currentTime()));
		if (key.isEmpty()) {
			qrMissingView.setVisibility(View.VISIBLE);
			qrImage.setImageDrawable(null);
			qrImage.setVisibility(View.INVISIBLE);
			return;
		}

		// THREAD_POOL_EXECUTOR runs the decode in parallel instead of queueing it behind other
		// AsyncTasks on the default serial executor. The array and key are passed in the order
		// doInBackground casts them.
		new QrBitmapTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ticket.getQrBinaryData(), key);
	}

	@Override
	public void onTimeSynchronized() {
		if (ticket != null) {
			Logger.logDebug(TAG, "IdsOkTicket on time synchronized");
			loadQrCode(ticket);
		}
	}

	/**
	 * Long-press on a barcode asks for a clear, a row click forwards its info, and activation
	 * requests are ignored.
	 */
	private TicketHistoryPassengerLine.TicketActionListener createPassengerListener() {
		return new TicketHistoryPassengerLine.TicketActionListener() {
			@Override
			public void onBarcodeLongClick() {
				listener.onClearRequested();
			}

			@Override
			public void onTicketClick(EswsBasketTicketsInfo info) {
				listener.onTicketSelected(info);
			}

			@Override
			public void onActivateTicket(String orderId) {
			}
		};
	}

	/**
	 * Updates the shown time and the validity state of the ticket and schedules the next update in one second.
	 * This method also calls {@link #loadQrCode} method once in 30 seconds to update the QR code.
	 * @param remains number of seconds for which this ticket is valid (maximum of the active progress bar)
	 * @param duration activation protection in seconds (maximum of the inactive progress bar)
	 * @param validFromDate start of the validity of ticket
	 * @param validToMillis end of the validity of ticket in milliseconds
	 * @param validToDate end of the validity of ticket
	 * @param progressRed number of remaining seconds from which the active progress bar uses the percentage style
	 * @param activeToDateMillis start of the validity of ticket in milliseconds
	 * @param ticket ticket whose QR code is refreshed
	 */
	public final void updateValidity(int remains, int duration, Date validFromDate, long validToMillis, Date validToDate, int progressRed, long activeToDateMillis, IdsOkTicket ticket) {
		if(context == null) {
			return;
		}
		Date nowDate = ServerTime.getInstance().now();
		// The clock is shown in the Europe/Prague zone, while the state comparisons use the raw
		// server-time milliseconds.
		ZonedClock calendar = new ZonedClock(nowDate.getTime(), TimeZones.forId("Europe/Prague"));
		long nowMillis = nowDate.getTime();
		long second = calendar.getSecondOfMinute();
		timeView.setText(calendar.format("HH:mm:ss"));
		Logger.logVerbose(TAG, "Max progress active: " + remains + ", max progress inactive: " + duration);
		// There are three states: not yet valid, active while secondsLeft >= 0, and otherwise
		// expired. When now equals validFrom exactly, after() is false, so that tick still counts
		// as not valid.
		if (nowDate.after(validFromDate)) {
			// Integer conversion truncates toward zero, so 500 ms past validTo gives 0 seconds and
			// the ticket still shows as active for that tick.
			int secondsLeft = (int) MILLISECONDS.toSeconds(validToMillis - nowMillis);
			if (secondsLeft >= 0) { // ticket is active
				String remainsString = TicketUtils.formatRemaining(context, nowDate, validToDate, true);
				// The expression simplifies to secondsLeft; with remains 3600 and 1200 seconds
				// left, the bar shows 1200 of 3600.
				int value = remains - (remains - secondsLeft);
				if (value <= progressRed) {
					validToView.setTextColor(ContextCompat.getColor(context, R.color.ticket_active_percentage_bottom_text_color));
					timeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.ticket_active_percentage_bottom_bg_color));
					progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progressbar_ticket_active_percentage));
				} else {
					validToView.setTextColor(ContextCompat.getColor(context, R.color.ticket_active_bottom_text_color));
					timeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.ticket_active_bottom_bg_color));
					progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progressbar_ticket_active));
				}
				progressBar.setMax(remains);
				progressBar.setProgress(value);
				progressBar.setVisibility(View.VISIBLE);
				validToView.setText(CustomHtml.toSpanned(context, remainsString));

			} else { // ticket is expired
				progressBar.setVisibility(View.GONE);
				timeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.secondary_xlight));
				String time;
				// An expiry today shows only HH:mm; any other day shows the full date as well.
				if(TimeFormat.isToday(validToDate)) {
					time = TimeFormat.formatPattern(validToDate, "HH:mm");
				} else {
					time = TimeFormat.formatPattern(validToDate, "dd.MM.yyyy HH:mm");
				}
				validToView.setTextColor(ContextCompat.getColor(context, R.color.black));
				validToView.setText(CustomHtml.toSpanned(context, context.getString(R.string.tickets_expired_at, time)));
			}
		} else { //ticket is not active
			validToView.setTextColor(ContextCompat.getColor(context, R.color.ticket_inactive_bottom_text_color));
			timeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.ticket_inactive_bottom_bg_color));
			progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progressbar_ticket_inactive));
			progressBar.setMax(duration);
			progressBar.setVisibility(View.VISIBLE);

			// ticket will be activated in future
			// only within the activation protection interval (+2 seconds) before the start show the downward progress
			if (activeToDateMillis - (duration + 2) * 1000L <= nowDate.getTime()) {
				long millis = activeToDateMillis - nowDate.getTime();
				int seconds = (int) MILLISECONDS.toSeconds(millis);
				int minutes = (int) MILLISECONDS.toMinutes(millis);
				int secondsOfMinute = (int) (MILLISECONDS.toSeconds(millis) - MINUTES.toSeconds(minutes));
				progressBar.setProgress(duration - seconds);
				// Exactly 60 seconds left would read 1 min 0 s; it is rewritten as 0 min 60 s.
				if (minutes == 1 && secondsOfMinute == 0) {
					secondsOfMinute = 60;
					minutes = 0;
				}
				validToView.setText(CustomHtml.toSpanned(context, TicketUtils.getActiveWarningTitle(context, minutes, secondsOfMinute)));
			} else {
				progressBar.setProgress(0);
				validToView.setText(TicketUtils.formatBeginsWarning(context, validFromDate));
			}
		}
		// The passenger rows are rebuilt on every tick as well as in setData.
		setupTickets();
		// If now ends in .250 s, the delay is 750 ms, so the next tick lands on a whole second and
		// the displayed seconds do not drift.
		if (tickRunnable != null) {
			// Each tick posts itself again at the start of the next second, which keeps the chain
			// going. Removing tickRunnable from the handler stops it.
			handler.postDelayed(tickRunnable, 1000L - ServerTime.getInstance().now().getTime() % 1000L);
		}
		// The second value is read at the top of the tick, so the QR reloads when the clock showed
		// :00 or :30.
		if (second % 30 == 0) {
			loadQrCode(ticket);
		}
	}

	/**
	 * The ticket values are captured once as finals for the lambda; validFrom and validTo must be
	 * non-null. The duration sets the active bar's maximum, activation protection sets the
	 * inactive maximum, hundredsToTens(duration) is the color threshold, and validFromMillis is
	 * passed as activeToDateMillis.
	 */
	public final void scheduleUpdates(final IdsOkTicket ticket) {
		final Date validFromDate = ticket.getValidFrom().toDate();
		final Date validToDate = ticket.getValidTo().toDate();
		final long validFromMillis = validFromDate.getTime();
		final long validToMillis = validToDate.getTime();
		final int duration = (int) ticket.getDuration();
		final int duration1 = ticket.getActivationProtection();
		final int duration2 = TicketUtils.hundredsToTens(duration);
		// new Handler() binds to the calling thread's looper, so setData must run on a looper
		// thread such as the UI thread.
		if (handler == null) {
			handler = new Handler();
		}
		// Drops the chain of a previous ticket so that rebinding does not double the tick rate.
		if (tickRunnable != null) {
			handler.removeCallbacks(tickRunnable);
		}
		tickRunnable = () -> updateValidity(duration, duration1, validFromDate, validToMillis, validToDate, duration2, validFromMillis, ticket);
		handler.removeCallbacks(tickRunnable);
		handler.post(tickRunnable);
	}

	/**
	 * Moves the clock text horizontally from -22.5% to +22.5% of the parent width and back, every
	 * 3.2 s, without end. Clearing first restarts the sway on each setData.
	 */
	public final void startSwayAnimation() {
		timeView.clearAnimation();
		Animation movement = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -0.225f,
				Animation.RELATIVE_TO_PARENT, 0.225f,
				Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0);
		movement.setDuration(3200L);
		movement.setRepeatCount(Animation.INFINITE);
		movement.setRepeatMode(Animation.REVERSE);
		movement.setFillAfter(true);
		timeView.startAnimation(movement);
	}

	/**
	 * Null infos leave the existing rows in place. Otherwise only TicketHistoryPassengerLine
	 * children are removed, keeping the other layout rows, and one row is inflated and appended
	 * per info in list order.
	 */
	public void setupTickets() {
		if (ticketInfos == null) {
			return;
		}
		// iterate backwards so removing a child does not skip the next one
		for (int i = rootLayout.getChildCount() - 1; i >= 0; i--) {
			if (rootLayout.getChildAt(i) instanceof TicketHistoryPassengerLine) {
				rootLayout.removeViewAt(i);
			}
		}
		for (int i = 0; i < ticketInfos.size(); i++) {
			TicketHistoryPassengerLine.TicketActionListener passengerListener = createPassengerListener();
			TicketHistoryPassengerLine view = (TicketHistoryPassengerLine) LayoutInflater.from(rootLayout.getContext()).inflate(R.layout.ticket_history_passenger_item, rootLayout, false);
			// For three infos the positions are JUST_ONE, NEXT_FROM_MORE and LAST_FROM_MORE; a
			// single info gets JUST_ONE.
			FjResultJourney.JourneyPassengerPosition position = i == 0 ? FjResultJourney.JourneyPassengerPosition.JUST_ONE : i == ticketInfos.size() - 1 ? FjResultJourney.JourneyPassengerPosition.LAST_FROM_MORE : FjResultJourney.JourneyPassengerPosition.NEXT_FROM_MORE;
			TypedValue typedValue = new TypedValue();
			// The theme attribute must resolve to a color resource, because its resourceId is
			// passed to ContextCompat.getColor.
			getContext().getTheme().resolveAttribute(R.attr.background_color, typedValue, true);
			view.setBackgroundColor(ContextCompat.getColor(context, typedValue.resourceId));
			view.setParam(passengerListener, ticketInfos.get(i), position, true);
			rootLayout.addView(view);
		}
	}

	/**
	 * As an inner class, the task reads qrSize and writes the outer view's QR views. It expects
	 * args in the order byte array, then key String.
	 */
	public class QrBitmapTask extends AsyncTask<Object, Void, Bitmap> {
		public QrBitmapTask() {
		}

		@Override
		public Bitmap doInBackground(Object... args) {
			byte[] data = (byte[]) args[0];
			String key = (String) args[1];
			return QrCodeDecoder.createBitmapWithKey(data, key, qrSize);
		}

		/**
		 * A null bitmap changes nothing, so whatever was shown before stays.
		 */
		public void showQrBitmap(Bitmap bitmap) {
			if (bitmap != null) {
				BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
				// Turning off filtering keeps the QR module edges sharp when the drawable is
				// scaled, instead of blurring them.
				drawable.getPaint().setFilterBitmap(false);
				qrImage.setImageDrawable(drawable);
				qrImage.setVisibility(View.VISIBLE);
				qrMissingView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPostExecute(Bitmap bitmap) {
			showQrBitmap(bitmap);
		}
	}
}
