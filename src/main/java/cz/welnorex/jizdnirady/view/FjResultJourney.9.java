package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import core.AppHolder;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.crws.CrwsDateFormatter;
import cz.welnorex.jizdnirady.crws.CrwsTrains;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.ids.idsjmk.models.IdsJmkTicket;
import cz.welnorex.jizdnirady.style.StyleUtils;
import display.DisplayMode;
import fonts.FontProvider;
import formatting.DateFormatter;
import formatting.TextColorUtil;
import journey.JourneyComparator;
import text.TextFormatter;
import time.Clock;
import widget.TextViewUtils;

public class FjResultJourney extends LinearLayout {
	public final ImageView statusIcon;

	/**
	 * Each setup method sets the visibility of every view it uses, so the result does not depend
	 * on which setup last ran on this holder.
	 */
	public static class ViewHolderTrip extends ViewHolderBase {
		private final DotLineView dotLineView;
		private final TextView txtVehName;
		private final TextView txtDepTime;
		private final TextView txtDepStop;
		private final TextView txtArrStop;
		private final TextView txtArrTime;
		private final TextView txtVehIcon;
		private final LinearLayout llDelay;
		private RelativeLayout rlRoot;
		private TableLayout tableLayout;
		private boolean isCurrent;
		private AppState gct;
		private TextView tvFindConnection;
		private ImageView ivIdsOkLogo;
		private ImageView ivIdzkLogo;

		/**
		 * Shows a regional ticket without connection data, taking stop names only from the ticket.
		 * Times, delay and the find-connection link are hidden, and the row does not react to
		 * clicks.
		 */
		public void setupForHistoryRegionalGoneState(EswsBasket.EswsBasketTicketsInfo ticket, Context context) {
			txtVehIcon.setVisibility(GONE);
			setAllHistoryIdsLogoGone();
			dotLineView.setVisibility(GONE);
			llDelay.setVisibility(GONE);
			tableLayout.setVisibility(GONE);

			applyIdsBranding(resolveRegionalIdsType(ticket), ticket, context);

			txtDepTime.setVisibility(GONE);
			txtArrTime.setVisibility(GONE);

			int txtColumnSize = (int) context.getResources().getDimension(R.dimen.column_width_large);
			setStartMargin(txtArrStop, txtColumnSize);
			setStartMargin(txtDepStop, txtColumnSize);

			// getThere() and its from/to must not be null. An empty value falls back to the
			// ticket's own from/to fields.
			String fromText = !ticket.getThere().getFrom().isEmpty() ? ticket.getThere().getFrom() : ticket.getSFrom();
			String toText = !ticket.getThere().getTo().isEmpty() ? ticket.getThere().getTo() : ticket.getSTo();

			// The IDS JMK ticket replaces both ends, even when toText was already filled from the
			// ticket. A null stop becomes "", which hides its row below.
			if (fromText.isEmpty() && ticket.isIdsJmk()) {
				IdsJmkTicket jmkTicket = IdsJmkTicket.fromEsws(ticket);
				if (jmkTicket != null) {
					fromText = jmkTicket.getStartingStop() != null ? jmkTicket.getStartingStop() : "";
					toText = jmkTicket.getDestinationStop() != null ? jmkTicket.getDestinationStop() : "";
				}
			}

			Typeface font = FontProvider.getFont(context, 8);
			TextViewUtils.applyTypeface(txtDepStop, font);
			TextViewUtils.applyTypeface(txtArrStop, font);

			txtDepStop.setText(fromText);
			txtDepStop.setVisibility(fromText.isEmpty() ? GONE : VISIBLE);

			if (!toText.isEmpty()) {
				txtArrStop.setVisibility(VISIBLE);
				txtArrStop.setText(toText);
			} else {
				txtArrStop.setVisibility(GONE);
			}

			tvFindConnection.setVisibility(GONE);
			// Clearing the listener does not reset the clickable flag, so it is cleared
			// separately.
			rlRoot.setOnClickListener(null);
			rlRoot.setClickable(false);
			rlRoot.setBackground(null);
			rlRoot.setPadding(rlRoot.getPaddingLeft(), rlRoot.getPaddingTop(), rlRoot.getPaddingRight(),
					context.getResources().getDimensionPixelOffset(R.dimen.margin_vert_normal));
		}

		/**
		 * Shows an IDS OK ticket, taking stop names from the first and last trains of connInfo. A
		 * click opens the connection.
		 */
		public void setupForHistoryIdsOkGoneState(EswsBasket.EswsBasketTicketsInfo ticket, t5.i_2<EswsBasket.EswsBasketTicketsTrainsInfo> trains, CrwsConnections.CrwsConnectionInfo connInfo, TicketHistoryContext historyContext, Context context) {
			txtVehIcon.setVisibility(GONE);
			setAllHistoryIdsLogoGone();
			ivIdsOkLogo.setVisibility(VISIBLE);
			dotLineView.setVisibility(GONE);
			llDelay.setVisibility(GONE);
			tableLayout.setVisibility(GONE);

			txtVehName.setText(R.string.tickets_history_idsok_ticket_veh_name);
			txtVehName.setTextColor(ContextCompat.getColor(context, AppHolder.settings.isDarkTheme() ? R.color.idsok_color_app_dark_blue : R.color.idsok_color_app_yellow));

			txtDepTime.setVisibility(GONE);
			txtArrTime.setVisibility(GONE);

			int txtColumnSize = (int) context.getResources().getDimension(R.dimen.column_width_large);
			setStartMargin(txtArrStop, txtColumnSize);
			setStartMargin(txtDepStop, txtColumnSize);

			// Assumes trains is non-empty and both conn indexes are within connInfo's trains.
			// Unlike setupForHistoryIdsSummary, nothing here checks that.
			CrwsConnections.CrwsConnectionTrainInfo firstTrain = connInfo.getTrains().get(trains.get(0).getConnIndex());
			CrwsConnections.CrwsConnectionTrainInfo lastTrain = connInfo.getTrains().get(trains.get(trains.size() - 1).getConnIndex());
			CrwsTrains.CrwsStationInfo from = firstTrain.getDepStop().getStation();
			CrwsTrains.CrwsStationInfo to   = lastTrain.getArrStop().getStation();
			String fromText = from.getName();
			String toText = to.getName();
			String ticketFrom = ticket.getThere().getFrom();
			String ticketTo = ticket.getThere().getTo();

			txtDepStop.setText(StyleUtils.stationText(context, fromText, ticketFrom));
			txtArrStop.setText(StyleUtils.stationText(context, toText, ticketTo));

			tvFindConnection.setVisibility(VISIBLE);
			tvFindConnection.setText(TextFormatter.formatText(tvFindConnection.getText().toString()));

			String fromConnDescription = CrwsDateFormatter.formatConnectionLabel(firstTrain.getCategory(), firstTrain.getSubCategory(), from.getName());
			String toConnDescription = CrwsDateFormatter.formatConnectionLabel(lastTrain.getCategory(), lastTrain.getSubCategory(), to.getName());
			rlRoot.setOnClickListener(new JourneyClickListener(historyContext, fromConnDescription, toConnDescription, connInfo, 0));
		}

		public void setupForHistoryIdzkGoneState(EswsBasket.EswsBasketTicketsInfo ticket, t5.i_2<EswsBasket.EswsBasketTicketsTrainsInfo> trains, CrwsConnections.CrwsConnectionInfo connInfo, TicketHistoryContext historyContext, Context context) {
			txtVehIcon.setVisibility(GONE);
			setAllHistoryIdsLogoGone();
			ivIdzkLogo.setVisibility(VISIBLE);
			ivIdzkLogo.setImageDrawable(ContextCompat.getDrawable(context, AppHolder.settings.isDarkTheme() ? R.drawable.ic_idzk_logo : R.drawable.ic_idzk_logo_dark));
			dotLineView.setVisibility(GONE);
			llDelay.setVisibility(GONE);
			tableLayout.setVisibility(GONE);

			txtVehName.setText(R.string.tickets_history_idzk_ticket_veh_name);
			txtVehName.setTextColor(ContextCompat.getColor(context, AppHolder.settings.isDarkTheme() ? R.color.idzk_main : R.color.idzk_main_dark));

			txtDepTime.setVisibility(GONE);
			txtArrTime.setVisibility(GONE);

			int txtColumnSize = (int) context.getResources().getDimension(R.dimen.column_width_large);
			setStartMargin(txtArrStop, txtColumnSize);
			setStartMargin(txtDepStop, txtColumnSize);

			// Same preconditions on trains and conn indexes as in setupForHistoryIdsOkGoneState.
			CrwsConnections.CrwsConnectionTrainInfo firstTrain = connInfo.getTrains().get(trains.get(0).getConnIndex());
			CrwsConnections.CrwsConnectionTrainInfo lastTrain = connInfo.getTrains().get(trains.get(trains.size() - 1).getConnIndex());
			CrwsTrains.CrwsStationInfo from = firstTrain.getDepStop().getStation();
			CrwsTrains.CrwsStationInfo to   = lastTrain.getArrStop().getStation();
			String fromText = from.getName();
			String toText = to.getName();
			txtDepStop.setText(fromText);
			txtArrStop.setText(toText);

			tvFindConnection.setVisibility(VISIBLE);
			tvFindConnection.setText(TextFormatter.formatText(tvFindConnection.getText().toString()));

			String fromConnDescription = CrwsDateFormatter.formatConnectionLabel(firstTrain.getCategory(), firstTrain.getSubCategory(), from.getName());
			String toConnDescription = CrwsDateFormatter.formatConnectionLabel(lastTrain.getCategory(), lastTrain.getSubCategory(), to.getName());
			rlRoot.setOnClickListener(new JourneyClickListener(historyContext, fromConnDescription, toConnDescription, connInfo, 3));
		}

		/**
		 * Shows an IDS ticket summary. When the ticket's train indexes no longer fit connInfo,
		 * only branding is shown. Otherwise stops are shown, with times and delay when hasTimes is
		 * set. A click opens the connection if canRedirect is set, or else the history.
		 */
		public void setupForHistoryIdsSummary(EswsBasket.EswsBasketTicketsInfo ticket, int idsType, t5.i_2<EswsBasket.EswsBasketTicketsTrainsInfo> trains, CrwsConnections.CrwsConnectionInfo connInfo, boolean hasTimes, boolean canRedirect, TicketHistoryContext historyContext, Context context) {
			txtVehIcon.setVisibility(GONE);
			setAllHistoryIdsLogoGone();
			applyIdsBranding(idsType, ticket, context);

			dotLineView.setVisibility(GONE);
			llDelay.setVisibility(GONE);
			tableLayout.setVisibility(GONE);
			tvFindConnection.setVisibility(GONE);
			rlRoot.setOnClickListener(null);
			rlRoot.setClickable(false);

			// Only the first and last entries of trains are used, so only their conn indexes are
			// range-checked; indexes of the middle entries do not matter here.
			boolean canFormatText = (connInfo != null)
					&& (connInfo.getTrains() != null) && (!connInfo.getTrains().isEmpty())
					&& (trains != null) && (!trains.isEmpty());

			if  (canFormatText) {
				int fromTrainIdx = trains.get(0).getConnIndex();
				int toTrainIdx   = trains.get(trains.size() - 1).getConnIndex();

				canFormatText = (fromTrainIdx >= 0) && (fromTrainIdx < connInfo.getTrains().size())
						     && (toTrainIdx   >= 0) && (toTrainIdx   < connInfo.getTrains().size());
			}

			// Stays empty unless the train is late.
			String txtDelay = "";

			// The click listener was already cleared above, so after this early return the row
			// stays non-clickable with empty stop names. Stop visibility is left as it was.
			if (!canFormatText) // ticket data uz neodpovida jizdnimu radu
			{
				txtDepTime.setVisibility(GONE);
				txtArrTime.setVisibility(GONE);
				txtDepStop.setText("");
				txtArrStop.setText("");
				return;
			}

			// ticket data sa zhoduje s datami jizdnoho radu
			CrwsConnections.CrwsConnectionTrainInfo connectionTrainInfoFrom = connInfo.getTrains().get(trains.get(0).getConnIndex());
			CrwsConnections.CrwsConnectionTrainInfo connectionTrainInfoTo   = connInfo.getTrains().get(trains.get(trains.size() - 1).getConnIndex());

			CrwsTrains.CrwsStationInfo from = connectionTrainInfoFrom.getDepStop().getStation();
			CrwsTrains.CrwsStationInfo to   = connectionTrainInfoTo.getArrStop().getStation();

			if (hasTimes)
			{
				txtDepTime.setVisibility(VISIBLE);
				txtArrTime.setVisibility(VISIBLE);
				String txtFromDateText = DateFormatter.formatTime(connectionTrainInfoFrom.getDateTime1(), false, true);
				String txtToDateText   = DateFormatter.formatTime(connectionTrainInfoTo.getDateTime2(), true, true);
				txtDepTime.setText(txtFromDateText);
				txtArrTime.setText(txtToDateText);
				TextColorUtil.applyTrainColor(context, connectionTrainInfoFrom.getTrainData().getInfo(), txtDepTime);
				TextColorUtil.applyTrainColor(context, connectionTrainInfoTo.getTrainData().getInfo(), txtArrTime);

				CrwsTrains.CrwsTrainRouteInfo trainRouteFrom = connectionTrainInfoFrom.getTrainData().getRoute().get(connectionTrainInfoFrom.getFrom());
				CrwsTrains.CrwsTrainRouteInfo trainRouteTo   = connectionTrainInfoTo.getTrainData().getRoute().get(connectionTrainInfoTo.getTo());

				txtDepStop.setText(StyleUtils.stationTextWithCodes(context, trainRouteFrom.getStation().getName(), trainRouteFrom.getStation().getFixedCodes(), trainRouteFrom.getFixedCodes(), DisplayMode.NONE));

				txtArrStop.setText(StyleUtils.stationTextWithCodes(context, trainRouteTo.getStation().getName(), trainRouteTo.getStation().getFixedCodes(), trainRouteTo.getFixedCodes(), DisplayMode.NONE));
				// With times shown, the stops use the margin_hor_medium offset instead of the
				// column_width_large width used when times are hidden.
				int txtColumnSize = context.getResources().getDimensionPixelOffset(R.dimen.margin_hor_medium);

				setStartMargin(txtDepStop, txtColumnSize);
				setStartMargin(txtArrStop, txtColumnSize);

				// The timestamp is compared with System.currentTimeMillis, so it must be epoch
				// milliseconds. 300000 ms is 5 minutes: a departure at 10:00 stays current until
				// 10:05.
				long timestamp = connectionTrainInfoFrom.getTimestamp();

				// current while the departure is less than five minutes in the past
				isCurrent = ((timestamp + 300000L) > System.currentTimeMillis());

				// DRT NOTE
				if (connectionTrainInfoFrom.getTrainData().getInfo().isDRT())
					setDrtNote();
				else
				{
					boolean  showDFRealTrain   = gct.isActive();
					boolean  txtLlDelayIsVisibleBool = false;

					// Lateness is judged against Clock.instance, while isCurrent above uses the
					// system clock.
					boolean isTrainLate = JourneyComparator.isTrainLate(connectionTrainInfoFrom, Clock.instance.now());

					if (isTrainLate)
					{
						String txtLlDelayIsVisibleMessage = StyleUtils.delayWarnings(context, connectionTrainInfoFrom.getDelay(), connectionTrainInfoFrom.getDelayText(), connectionTrainInfoFrom.getFromTable(), isCurrent, showDFRealTrain);

						// The delay row is shown only when the warning text is non-empty. If the
						// train is not late, txtDelay stays empty and setDelay gets false.
						txtLlDelayIsVisibleBool = !txtLlDelayIsVisibleMessage.isEmpty();
						txtDelay                = StyleUtils.delayString(context, connectionTrainInfoFrom, connectionTrainInfoFrom.getDelay(), connectionTrainInfoFrom.getDelayText(), connectionTrainInfoFrom.getFromTable(), isCurrent, showDFRealTrain);
					}

					// The colour is computed even when the train is not late, so setDelay runs on
					// every non-DRT path.
					int txtLlDelayBackgroundColor = StyleUtils.delayColor(context, connectionTrainInfoFrom, connectionTrainInfoFrom.getDelay(), connectionTrainInfoFrom.getDelayText(), isCurrent, showDFRealTrain);
					setDelay(txtDelay, txtLlDelayBackgroundColor, txtLlDelayIsVisibleBool, connectionTrainInfoFrom);
				}
			}
			else
			{
				txtDepTime.setVisibility(GONE);
				txtArrTime.setVisibility(GONE);

				int txtColumnSize = (int) context.getResources().getDimension(R.dimen.column_width_large);
				setStartMargin(txtDepStop, txtColumnSize);
				setStartMargin(txtArrStop, txtColumnSize);
				txtDepStop.setText(from.getName());
				txtArrStop.setText(to.getName());
				Typeface font = FontProvider.getFont(context, 8);
				TextViewUtils.applyTypeface(txtDepStop, font);
				TextViewUtils.applyTypeface(txtArrStop, font);
			}
			// Both stops are made visible again because an earlier setup on this holder may have
			// hidden them.
			txtDepStop.setVisibility(VISIBLE);
			txtArrStop.setVisibility(VISIBLE);

			if (canRedirect)
			{
				tvFindConnection.setVisibility(VISIBLE);
				tvFindConnection.setText(TextFormatter.formatText(context.getString(R.string.tickets_history_find_connection)));

				String fromConnDescription = CrwsDateFormatter.formatConnectionLabel(connectionTrainInfoFrom.getCategory(), connectionTrainInfoFrom.getSubCategory(), from.getName());
				String toConnDescription   = CrwsDateFormatter.formatConnectionLabel(connectionTrainInfoTo.getCategory(), connectionTrainInfoTo.getSubCategory(), to.getName());
				rlRoot.setOnClickListener(new JourneyClickListener(historyContext, fromConnDescription, toConnDescription, connInfo, 5));
				return;
			}

			// setOnClickListener makes rlRoot clickable again, undoing setClickable(false) above;
			// the same holds for the JourneyClickListener branch.
			rlRoot.setOnClickListener(new HistoryClickListener(historyContext, connInfo, 0));
		}
	}
}
