package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import clock.Clock;
import cz.welnorex.ads.presentation.ui.DelayClickListener;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.TicketSummaryActivity;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.crws.CrwsConnections$CrwsConnectionInfo;
import cz.welnorex.jizdnirady.crws.CrwsConnections$CrwsConnectionTrainInfo;
import cz.welnorex.jizdnirady.db.CommonDb$Passenger;
import cz.welnorex.jizdnirady.esws.EswsBasket$EswsBasketOffersPartsInfo;
import cz.welnorex.jizdnirady.esws.EswsBasket$EswsBasketOffersPricesInfo;
import cz.welnorex.jizdnirady.esws.EswsBasket$EswsBasketOffersTrainsInfo;
import cz.welnorex.jizdnirady.esws.EswsBasket$EswsBasketTicketsInfo;
import cz.welnorex.jizdnirady.esws.EswsBasket$EswsBasketTicketsThereAndBackInfo;
import cz.welnorex.jizdnirady.model.TicketPlacesWrapper;
import cz.welnorex.jizdnirady.style.StyleUtils;
import journey.JourneyComparator;
import listener.JourneyEventListener;
import listener.ViewActionHandler;
import price.PriceFormatter;
import text.StringHelper;
import util.DateFormatter;
import util.JourneyDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Vertical list for one journey: a header (time, direction, delay icon) followed by rows inserted
 * from baseChildIndex + 1 onward. On each refresh, rows are reused in place when their type
 * matches and replaced otherwise. ViewHolderBase tags of removed rows go back to viewCache.
 */
public class FjResultJourney extends LinearLayout {

	/**
	 * Static and shared by every instance; each constructor call overwrites it with the resolved
	 * theme value.
	 */
	public static TypedValue textPrimaryColorValue;
	public static final String EXTRA_VEHICLE_CLASSES = TicketSummaryActivity.class.getName() + ".BUNDLE_VEHICLE_CLASSES";
	public static final String EXTRA_CURRENT_RESERVATION_TYPE = TicketSummaryActivity.class.getName() +
			".BUNDLE_CURRENT_RESERVATION_TYPE";

	public TicketHistoryContext ctx;
	public String auxDesc;
	public boolean hasSecondDirection;
	public AppState settings;
	public FjResultJourneyViewCache viewCache;
	public JourneyEventListener eventListener;
	public CrwsConnections$CrwsConnectionInfo connection;
	public final ArrayList items = new ArrayList<>();
	public boolean expanded = false;
	public final ViewActionHandler clickHandler = new ViewActionHandler(this, 12);
	public final LayoutInflater inflater;
	public final ImageView iconView;
	public final TextView headerText;
	public final TextView directionText;
	public final ImageButton actionButton;
	public final View buyTicketButton;
	public final View buyTicketArea;
	public final View buyPriceArea;
	public final ImageView basketIcon;
	public final TextView buyLabel;
	public final TextView priceValueText;
	public final TextView priceCaptionText;
	public final ProgressBar progressBar;
	public final ImageView warningIcon;
	public final ImageView buyMoreButton;
	public final View buyButtonDivider;
	public final int baseChildIndex;
	public final int buyButtonColor;
	public final int disabledColor;

	/**
	 * Fills the view for a bought ticket. settings must be set before this call. The chosen leg
	 * must not be null, because its connection is read unconditionally below.
	 */
	public void setJourneyTicketHistory(final EswsBasket$EswsBasketTicketsInfo ticketsInfo,
			final List<CrwsConnections$CrwsConnectionTrainInfo> trains, final TicketHistoryContext ctx,
			List<EswsBasket$EswsBasketTicketsInfo> tickets, boolean onlyCurrentTickets, boolean showValidityTime,
			String message) {
		this.ctx = ctx;
		tb.c now = Clock.INSTANCE.now();
		JourneyDetails journeyDetails = JourneyComparator.getDetails(ticketsInfo,
				trains);
		tb.c firstValidityTime = journeyDetails.firstValidityTime;
		CrwsConnections$CrwsConnectionTrainInfo lastTrain = journeyDetails.lastTrain;
		tb.c finalPriceValidityTime = journeyDetails.finalValidityTime;
		boolean isLastPriceTime = journeyDetails.hasValidityTimes;
		boolean delayExist = false;
		int textColor = -1;
		if (!trains.isEmpty()) {
			delayExist = JourneyComparator.isTrainActive(trains
					.get(0), now);
			// Timestamp freshness: a train timestamp T counts as fresh while T + 300 000 ms (5
			// minutes) is later than now.
			textColor = StyleUtils.getDelayColor(getContext(), trains.get(0),
					trains.get(0).getDelay(), trains.get(0).getDelayText(),
					trains.get(0).getTimestamp() + TimeUnit.MINUTES.toMillis(5) > System.currentTimeMillis(),
					settings.getColorScheme());
		}
		// trains.get(0) is safe here because delayExist can only be true when trains is non-empty.
		if (settings.getPreferences().showDelays && delayExist) {
			// Negative delays are clamped to 0, so they never shift the shown time.
			headerText.setText(StyleUtils.styleHeaderText(
					getContext(),
					DateFormatter.formatDateTime(getContext(), ticketsInfo.getRefTime()
							.L(Math.max(trains.get(0).getDelay(), 0)), false, null, false, true, false)));
			iconView.setVisibility(View.VISIBLE);
			// An 8 dp left padding makes room for the visible delay icon. The else branch resets
			// it to 0, and the right padding is kept in both cases.
			headerText.setPadding((int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
							.getDisplayMetrics()), 0, headerText.getPaddingRight(), 0);
			// A delay of -1 or less with no delay text gets the neutral secondary tint instead of
			// the delay color.
			if (trains.get(0).getDelay() <= -1
					&& trains.get(0).getDelayText().isEmpty()) {
				// mutate() keeps the tint from spreading to other users of the same drawable.
				iconView.getDrawable().mutate()
						.setColorFilter(ContextCompat.getColor(getContext(), R.color.text_secondary_light), PorterDuff.Mode.SRC_IN);
			} else {
				iconView.getDrawable().mutate()
						.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
			}
		} else {
			headerText.setText(StyleUtils.styleHeaderText(getContext(), DateFormatter.formatDateTime(getContext(),
					ticketsInfo.getRefTime(), false, null, false, true, false)));
			iconView.setVisibility(View.GONE);
			headerText.setPadding(0, 0, headerText.getPaddingRight(), 0);
		}
		EswsBasket$EswsBasketTicketsThereAndBackInfo currentTrip = null;
		// For direction 3, onlyCurrentTickets selects the outbound leg; otherwise the return leg
		// is shown.
		if (ticketsInfo.getDirection() == 3) {
			if (onlyCurrentTickets) {
				directionText.setText(getResources().getText(
						R.string.tickets_summary_journey_there));
				currentTrip = ticketsInfo.getThere();
			} else {
				directionText.setText(getResources().getText(
						R.string.tickets_summary_journey_back));
				currentTrip = ticketsInfo.getBack();
			}
		} else if (ticketsInfo.getDirection() == 0) {
			directionText.setText("");
			currentTrip = ticketsInfo.getThere();
		} else if (ticketsInfo.getDirection() == 1) {
			directionText.setText(getResources().getText(
					R.string.tickets_summary_journey_there));
			currentTrip = ticketsInfo.getThere();
		} else if (ticketsInfo.getDirection() == 2) {
			directionText.setText(getResources().getText(
					R.string.tickets_summary_journey_back));
			currentTrip = ticketsInfo.getThere();
		} else {
			directionText.setText("");
			currentTrip = ticketsInfo.getThere();
		}
		auxDesc = currentTrip.getConn().getAuxDesc();
		connection = currentTrip.getConn();
		// Insertion cursor. Each block below writes at this index and advances it, so the row
		// order is trip, then one card per ticket.
		int divideIndexPly = baseChildIndex + 1;
		// Set on every call because the short-display branch below clears it.
		findViewById(R.id.ll_header_left).setOnClickListener(new DelayClickListener(8, this, ctx));
		findViewById(R.id.root_header).setVisibility(View.VISIBLE);
		if (ticketsInfo.isRegional()) {
			divideIndexPly = addTicketHistoryItem(ticketsInfo, divideIndexPly,
					false);
		} else if (isLastPriceTime && !trains.isEmpty()) {
			boolean shortFootDisplay = false;
			boolean aktualni = false;
			// This condition is repeated for the validity-time header further down; both copies
			// must change together.
			if (finalPriceValidityTime != null
					&& !now.i(finalPriceValidityTime
							.L(1))
					&& (lastTrain == null || !JourneyComparator.isTrainActive(lastTrain, now))) {
				shortFootDisplay = true;
			}
			if (shortFootDisplay && journeyDetails.isCurrent) {
				aktualni = true;
			}
			if (shortFootDisplay) {

				if (journeyDetails.showFirstValidityTime && firstValidityTime != null)
					headerText.setText(DateFormatter.formatTime(
							getContext(), firstValidityTime, false, false));
				else
					headerText.setText(getContext().getString(
							R.string.tickets_history_departure_at_validity));

				headerText.setPadding(0, 0, headerText.getPaddingRight(), 0);
				// In short display the header shows a validity time, not a departure, so the delay
				// click is disabled.
				findViewById(R.id.ll_header_left)
						.setOnClickListener(null);
				iconView.setVisibility(View.GONE);
			}

			int tripIdx = JourneyComparator
					.getTripIndex(ticketsInfo);
			View view = getTripViewAt(divideIndexPly);
			// A ViewHolderTrip already at the cursor is rebound; anything else there is replaced.
			if (view == null || !(view.getTag() instanceof ViewHolderTrip)) {
				removeTripViewAt(divideIndexPly);
				ViewHolderTrip actualViewHolder = viewCache.loadTripForHistoryIdsSummary(this,
						ticketsInfo, tripIdx, currentTrip.getTrains(), currentTrip.getConn(), !shortFootDisplay, aktualni, ctx, getContext());
				addView(actualViewHolder.getView(), divideIndexPly);
			} else {
				((ViewHolderTrip) view.getTag()).setupForHistoryIdsSummary(
						ticketsInfo, tripIdx, currentTrip.getTrains(),
						currentTrip.getConn(), !shortFootDisplay, aktualni, ctx, getContext());
			}
			divideIndexPly++;
		} else if (!trains.isEmpty()
				&& trains.size() == currentTrip.getTrains().size()) {
			ArrayList<TicketPlacesWrapper> ticketsPlacesWrappers = new ArrayList<TicketPlacesWrapper>();
			for (int i = 0; i < trains.size(); i++) {
				ticketsPlacesWrappers.add(buildTicketPlacesWrapper(i, tickets));
			}
			boolean isTimestampFresh = trains.get(0).getTimestamp() + TimeUnit.MINUTES.toMillis(5) > System
					.currentTimeMillis();

			View regularConnectionView = getTripViewAt(divideIndexPly);
			if (regularConnectionView == null
					|| !(regularConnectionView.getTag() instanceof ViewHolderTrip)) {
				removeTripViewAt(divideIndexPly);
				ViewHolderTrip actualViewHolder = viewCache.loadTripForHistoryConnectionSummary(this,
						ticketsInfo, trains, currentTrip.getConn(), ticketsPlacesWrappers, isTimestampFresh, ctx, onlyCurrentTickets, message, getContext());
				addView(actualViewHolder.getView(), divideIndexPly);
			} else {
				((ViewHolderTrip) regularConnectionView.getTag()).setupForHistoryConnectionSummary(
						ticketsInfo, trains, currentTrip.getConn(), ticketsPlacesWrappers, isTimestampFresh, ctx, onlyCurrentTickets, message, getContext());
			}
			divideIndexPly++;
		}
		// Shows the chosen validity time among all tickets, skipping nulls. If no ticket has one,
		// the reference time is shown instead.
		if (showValidityTime
				&& (ticketsInfo.isRegional() || (isLastPriceTime
						&& finalPriceValidityTime != null
						&& !now.i(finalPriceValidityTime
								.L(1)) && (lastTrain == null || !JourneyComparator
						.isTrainActive(lastTrain, now))))) {
			tb.c aa = null;
			for (EswsBasket$EswsBasketTicketsInfo ticketsInfoTmp : tickets) {
				// The current ticket reuses the details already computed instead of recomputing
				// them.
				tb.c gg = (ticketsInfoTmp == ticketsInfo ? journeyDetails
						: JourneyComparator.getDetails(
								ticketsInfoTmp, trains)).validityTime;
				if (gg != null && (aa == null || gg.f(aa))) {
					aa = gg;
				}
			}
			if (aa == null)
				aa = ticketsInfo.getRefTime();

			headerText.setText(DateFormatter.formatTime(getContext(),
					aa, false, false));
		}
		for (EswsBasket$EswsBasketTicketsInfo ticketsInfoTmp : tickets) {

			View fjTicketCard = getTripViewAt(divideIndexPly);
			TicketCardView fjItem;
			// A non-card child at the cursor is removed and its holder cached, then a fresh card
			// is inflated in its place.
			if (fjTicketCard instanceof TicketCardView) {
				fjItem = (TicketCardView) fjTicketCard;
			} else {
				if (fjTicketCard != null) {
					View view = getChildAt(divideIndexPly);
					removeViewAt(divideIndexPly);
					if (view.getTag() instanceof ViewHolderBase) {
						viewCache.save((ViewHolderBase) view.getTag());
					}
				}
				fjItem = (TicketCardView) inflater.inflate(
						R.layout.ticket_card, this, false);
				addView(fjItem, divideIndexPly);
			}


			JourneyDetails journeyDetails0 = ticketsInfoTmp == ticketsInfo ? journeyDetails : JourneyComparator.getDetails(
					ticketsInfoTmp, trains);
			EswsBasket$EswsBasketTicketsInfo cardTicket = journeyDetails0.ticketsInfo;
			String subtitle = journeyDetails0.subtitle;
			String previousTicketId = fjItem.ticketId;
			// the card only animates its state change when it keeps showing the same ticket
			boolean sameTicket = previousTicketId != null && previousTicketId.equals(cardTicket.getId());
			fjItem.ticketId = cardTicket.getId();
			fjItem.journeyDetails = journeyDetails0;
			fjItem.showValidityTime = showValidityTime;
			fjItem.clickHandler = clickHandler;
			fjItem.priceText.setText(PriceFormatter.format(cardTicket.getPrice(), cardTicket.getCurrency(), -1,
					fjItem.getContext(), true));
			fjItem.subtitleText.setText(subtitle);
			fjItem.subtitleText.setVisibility(subtitle.isEmpty() ? View.GONE : View.VISIBLE);
			fjItem.bind(sameTicket, Clock.INSTANCE.now());
			divideIndexPly++;
		}
		// Trims leftover rows but always keeps the final child. Example: cursor 3 with 6 children
		// removes two, leaving 4 children with the trailing one at index 3.
		while (getChildCount() - 1 > divideIndexPly) {
			View view = getChildAt(divideIndexPly);
			removeViewAt(divideIndexPly);
			if (view.getTag() instanceof ViewHolderBase) {
				viewCache.save((ViewHolderBase) view.getTag());
			}
		}
		// Buy controls are never shown for history entries. The bottom padding grows from the
		// constructor's small margin to the normal one.
		buyTicketButton.setVisibility(View.GONE);
		buyTicketArea.setVisibility(View.GONE);
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
				getResources().getDimensionPixelOffset(R.dimen.margin_vert_normal));

		// The spoken header is "time, direction", and the direction part is included only when
		// non-empty.
		String counterDesc = headerText.getText().toString();
		if (directionText.getText().length() > 0) {
			counterDesc = StringHelper.builder(counterDesc, ", ").append(directionText.getText()).toString();
		}
		findViewById(R.id.root_header).setContentDescription(counterDesc);
	}

	/**
	 * Fills the view for a ticket offer. The header is refreshed on every call, but rows are
	 * rebuilt only when the connection differs from the last one shown. partsInfo.getTrains()
	 * needs at least as many entries as the connection has trains.
	 */
	public void setJourneyTicketSummary(final CrwsConnections$CrwsConnectionInfo resultConnection,
			EswsBasket$EswsBasketOffersPartsInfo partsInfo, List<CommonDb$Passenger> passengers,
			final TicketSummaryCallbacks callbacks, FragmentManager fm, int direction,
			final String providerId, VehicleClassFilter frozenClasses,
			boolean showHeaderButton, View.OnClickListener ticketCancelListener) {
		if (resultConnection.getTrains().isEmpty()) {
			findViewById(R.id.root_header).setVisibility(View.GONE);
		} else {
			headerText.setText(StyleUtils
					.styleHeaderText(getContext(), DateFormatter.formatDateTime(getContext(),
					((CrwsConnections$CrwsConnectionTrainInfo) resultConnection.getTrains().get(0))
							.getDateTime1(), false, null, false, true, false)
			));
		}
		headerText.setPadding(0, 0, headerText.getPaddingRight(), 0);
		if (direction == 1) {
			directionText.setText(getResources().getText(
					R.string.tickets_summary_journey_there));
		} else if (direction == 2) {
			directionText.setText(getResources().getText(
					R.string.tickets_summary_journey_back));
		} else {
			directionText.setText("");
		}
		if (showHeaderButton) {
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setOnClickListener(ticketCancelListener);
			directionText.setPadding(directionText.getPaddingLeft(), directionText
					.getPaddingTop(), 0, directionText.getPaddingBottom());
		} else {
			actionButton.setVisibility(View.GONE);
			actionButton.setOnClickListener(null);
			directionText.setPadding(directionText.getPaddingLeft(), directionText
					.getPaddingTop(), (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 22, getContext().getResources()
					.getDisplayMetrics()), directionText.getPaddingBottom());
		}

		if (!JourneyComparator.isSameConnection(connection, resultConnection)) {
			connection = resultConnection;
			int journeyPosition = baseChildIndex + 1;

			for (int j = 0; j < resultConnection.getTrains().size(); j++) {
				CrwsConnections$CrwsConnectionTrainInfo train =
						(CrwsConnections$CrwsConnectionTrainInfo) resultConnection.getTrains().get(j);
				EswsBasket$EswsBasketOffersTrainsInfo mtchPair =
						(EswsBasket$EswsBasketOffersTrainsInfo) partsInfo.getTrains().get(j);

				View fjViewTmp = getTripViewAt(journeyPosition);
				// A transfer row precedes every train except the first; addTransferItem returns
				// the advanced cursor.
				if (j > 0) {
					journeyPosition = addTransferItem(
							fjViewTmp,
							journeyPosition,
							mtchPair.getConnectionTrain(),
							((EswsBasket$EswsBasketOffersTrainsInfo) partsInfo.getTrains().get(j - 1)).getConnectionTrain(),
							train, null);
				}
				boolean isPlatesLast = j + 1 >= resultConnection
						.getTrains()
						.size();
				// A divider is drawn when the next part's connection-train index is not
				// consecutive. Example: 2 followed by 4 gives a divider. A divider is also drawn
				// when the next train has a positive link distance.
				boolean isPlatesDivLinkLast = (j + 1) < partsInfo.getTrains()
						.size()
						&& (mtchPair.getConnectionTrain() + 1) != ((EswsBasket$EswsBasketOffersTrainsInfo) partsInfo
						.getTrains().get(j + 1)).getConnectionTrain();
				boolean withDivider = isPlatesDivLinkLast
						|| (!isPlatesLast && ((CrwsConnections$CrwsConnectionTrainInfo) resultConnection
						.getTrains().get(j + 1)).getLinkDist() > 0);
				if (fjViewTmp == null || !(fjViewTmp.getTag() instanceof ViewHolderTrip)) {
					removeTripViewAt(journeyPosition);
					ViewHolderTrip actualViewHolder = viewCache.loadTripForSummary(
							this, train, mtchPair, callbacks, isPlatesLast,
							withDivider,
							frozenClasses != null ? frozenClasses : new VehicleClassFilter(partsInfo.getCurrentClass(),
									partsInfo.getClasses()),
							direction, providerId, partsInfo.getProvider(), hasSecondDirection,
							(direction == 2 && partsInfo.getTherePart() != -1),
							partsInfo.getIndex());
					addView(actualViewHolder.getView(), journeyPosition);
					journeyPosition++;
				} else {
					((ViewHolderTrip) fjViewTmp.getTag()).setupForTicketSummary(
							train, mtchPair, callbacks, isPlatesLast, withDivider,
							frozenClasses != null ? frozenClasses : new VehicleClassFilter(partsInfo.getCurrentClass(),
									partsInfo.getClasses()),
							direction, providerId, partsInfo.getProvider(), hasSecondDirection,
							(direction == 2 && partsInfo.getTherePart() != -1),
							partsInfo.getIndex());
					journeyPosition++;
				}
				// Updated after each train, so the first train uses the value left by
				// setPrevJourneyCD or by the previous call.
				hasSecondDirection = "CD".equals(partsInfo.getProvider());
			}
			buyTicketButton.setVisibility(View.GONE);

			if (partsInfo != null && passengers != null) {
				boolean showManyTypesText = false;
				// Activation options are added only when more than one activation type exists. In
				// that case no passenger line shows its leading header.
				if (partsInfo.getActivationInfo() != null && partsInfo.getActivationInfo().getPossibleActivationTypes()
						.size() > 1) {
					TicketSummaryActivationOptions fj_result_activation_options =
							(TicketSummaryActivationOptions) inflater.inflate(R.layout.ticket_summary_activation_options,
									this, false);
					fj_result_activation_options.setParam(partsInfo.getActivationInfo(), fm,
							direction == 2,
							((EswsBasket$EswsBasketOffersTrainsInfo) partsInfo.getTrains().get(0)).getConnectionTrain());
					addView(fj_result_activation_options, journeyPosition);
					journeyPosition++;
					showManyTypesText = true;
				}

				// With flag bit 1 set, each price gets its own passenger line. A price covering
				// more than one passenger gets a single line marked as last and ends the loop
				// without advancing the cursor.
				if ((partsInfo.getFlags() & 1) != 0) {
					boolean first = true;
					for (int i = 0; i < partsInfo.getPrices().size(); i++) {
						EswsBasket$EswsBasketOffersPricesInfo price =
								(EswsBasket$EswsBasketOffersPricesInfo) partsInfo.getPrices().get(i);
						if (price.getPassengerIdx().size() > 1) {
							removeTripViewAt(journeyPosition);
							TicketSummaryPassengerLine fj_result_passenger_item =
									(TicketSummaryPassengerLine) inflater.inflate(R.layout.ticket_summary_passenger_item
											, this, false);
							fj_result_passenger_item.setParam(partsInfo, price, passengers, 0, true,
									false, first && !showManyTypesText, providerId);
							addView(fj_result_passenger_item, journeyPosition);
							break;
						} else {
							removeTripViewAt(journeyPosition);
							TicketSummaryPassengerLine fj_result_passenger_item =
									(TicketSummaryPassengerLine) inflater.inflate(R.layout.ticket_summary_passenger_item
											, this, false);
							fj_result_passenger_item.setParam(partsInfo, price, passengers,
									i, i == partsInfo.getPrices().size() - 1, false,
									first && !showManyTypesText, providerId);
							addView(fj_result_passenger_item, journeyPosition);
							journeyPosition++;
						}
						first = false;
					}
				} else {
					// Without the flag, one line without price or passengers is shown.
					removeTripViewAt(journeyPosition);
					TicketSummaryPassengerLine fj_result_passenger_item =
							(TicketSummaryPassengerLine) inflater.inflate(R.layout.ticket_summary_passenger_item, this,
									false);
					fj_result_passenger_item.setParam(partsInfo, null, null,
							0, true, false, !showManyTypesText, providerId);
					addView(fj_result_passenger_item, journeyPosition);
				}
			}

		}
		// The template's ^s^ and ^c^ placeholders are replaced by the header and direction texts.
		findViewById(R.id.root_header)
				.setContentDescription(
						getContext().getResources().getString(R.string.fj_result_header_description)
								.replace("^s^",
										headerText.getText().toString())
								.replace("^c^",
										directionText.getText().toString())
				);
	}

	public void setLoading(boolean isLoading) {
		progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
	}

	public void setPrevJourneyCD(boolean prevJourneyCD) {
		this.hasSecondDirection = prevJourneyCD;
	}

	public void setRightHeaderVisibility(int visibility) {
		directionText.setVisibility(visibility);
	}

	/**
	 * Clipping is off so children can draw outside their bounds. Descendants cannot take focus, so
	 * the list is navigated as a single unit.
	 */
	public FjResultJourney(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		LayoutInflater.from(context).inflate(R.layout.fj_result_journey, this);
		setOrientation(VERTICAL);
		setClipChildren(false);
		setClipToPadding(false);
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
				context.getResources().getDimensionPixelOffset(R.dimen.margin_vert_small));
		iconView = (ImageView) findViewById(R.id.iv_delay_indicator_header);
		headerText = (TextView) findViewById(R.id.txt_header_left);
		directionText = (TextView) findViewById(R.id.txt_header_right);
		actionButton = (ImageButton) findViewById(R.id.btn_header_remove);
		buyTicketButton = findViewById(R.id.btn_buy_ticket);
		buyTicketArea = findViewById(R.id.buy_ticket_area);
		buyPriceArea = findViewById(R.id.buy_price_area);
		basketIcon = (ImageView) findViewById(R.id.iv_basket_icon);
		buyLabel = (TextView) findViewById(R.id.tv_buy_label);
		priceValueText = (TextView) findViewById(R.id.tv_btn_price_value);
		priceCaptionText = (TextView) findViewById(R.id.tv_btn_price_caption);
		progressBar = (ProgressBar) findViewById(R.id.buy_btn_progress_bar);
		warningIcon = (ImageView) findViewById(R.id.buy_btn_warning_icon);
		buyMoreButton = (ImageView) findViewById(R.id.btn_buy_more);
		buyButtonDivider = findViewById(R.id.buy_btn_divider);
		// trip, ticket and summary rows are inserted right after the header
		baseChildIndex = indexOfChild(findViewById(R.id.root_header));
		headerText.setText("");
		directionText.setText("");
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		buyTicketButton.setOnClickListener(new JourneyClickListener(this, 0));
		textPrimaryColorValue = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.text_primary_color, textPrimaryColorValue, true);
		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.buy_btn_color, value, true);
		buyButtonColor = value.data;
		disabledColor = ContextCompat.getColor(context, R.color.primary_normal_disabled);
	}
}
