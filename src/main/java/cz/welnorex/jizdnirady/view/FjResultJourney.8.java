package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.AppStateHolder;
import base.Clock;
import base.Logger;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.TicketSummaryActivity;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.crws.CrwsConnections$CrwsConnectionInfo;
import cz.welnorex.jizdnirady.crws.CrwsConnections$CrwsConnectionTrainInfo;
import cz.welnorex.jizdnirady.crws.CrwsDateFormatter;
import cz.welnorex.jizdnirady.crws.CrwsTrains$CrwsFixedCodeInfo;
import cz.welnorex.jizdnirady.crws.CrwsTrains$CrwsStationInfo;
import cz.welnorex.jizdnirady.crws.CrwsTrains$CrwsTrainDataInfo;
import cz.welnorex.jizdnirady.crws.CrwsTrains$CrwsTrainInfo;
import cz.welnorex.jizdnirady.crws.CrwsTrains$CrwsTrainRouteInfo;
import cz.welnorex.jizdnirady.esws.EswsBasket$EswsBasketTicketsInfo;
import cz.welnorex.jizdnirady.esws.EswsBasket$EswsBasketTicketsTrainsInfo;
import cz.welnorex.jizdnirady.ids.ideska.models.IdeskaTicket;
import cz.welnorex.jizdnirady.ids.idpk.models.IdpkTicket;
import cz.welnorex.jizdnirady.model.TicketPlacesWrapper;
import cz.welnorex.jizdnirady.style.StyleUtils;
import delays.DelayRules;
import display.DisplayId;
import fonts.FontProvider;
import textformat.TextFormatter;
import utils.DateFormatter;
import utils.TextColorUtil;
import widgets.TextViewUtils;

import java.util.ArrayList;
import java.util.List;

public class FjResultJourney extends LinearLayout {
    public static TypedValue inactiveColorValue;
    /**
     * The key is the TicketSummaryActivity class name plus ".BUNDLE_CURRENT_CLASS", e.g.
     * "cz.welnorex.jizdnirady.activity.TicketSummaryActivity.BUNDLE_CURRENT_CLASS".
     */
    public static final String CURRENT_CLASS_BUNDLE_KEY = TicketSummaryActivity.class.getName().concat(".BUNDLE_CURRENT_CLASS");
    public String currentClass;
    public final ArrayList items = new ArrayList<>();
    public final ImageView imageView;
    public final ImageButton imageButton;
    public final View topView;
    public final TextView titleText;
    public final TextView subtitleText;
    public final ProgressBar progressBar;
    public final ImageView secondImageView;
    public final View bottomView;

    /**
     * Binds one ticket-history trip row. It can be a full connection summary or one of the
     * per-issuer "gone" layouts, which hide the times and show a logo instead of the vehicle icon.
     */
    public static class ViewHolderTrip extends ViewHolderBase {
        private final TextView txtVehIcon;
        private final TextView txtVehName;
        private boolean isCurrent;
        private RelativeLayout rlRoot;

        private final View view;

        private final TextView txtDepTime;
        private final TextView txtDepStop;
        private final TextView txtArrTime;
        private final TextView txtArrStop;
        private final LinearLayout llDelay;
        private TextView tvFindConnection;
        private TableLayout tableLayout;
        private ImageView ivDukLogo;
        private ImageView ivIdsJmkLogo;
        private ImageView ivIdpkLogo;
        private ImageView ivIdeskaLogo;
        private LinearLayout llSeats;
        private final DotLineView dotLineView;
        private AppState gct;

        /**
         * checkFinished is stored in isCurrent and also passed to the delay helpers.
         * currentTimeValid only feeds isConnectionFinished.
         */
        public void setupForHistoryConnectionSummary(EswsBasket$EswsBasketTicketsInfo eswsBasketTicketsInfo, List<CrwsConnections$CrwsConnectionTrainInfo> connectionTrainList, CrwsConnections$CrwsConnectionInfo crwsConnectionInfo, List<TicketPlacesWrapper> ticketPlacesWrappers, boolean checkFinished, TicketHistoryContext historyContext, boolean currentTimeValid, String searchDetailKey, Context context) {
            isCurrent = checkFinished;

            // The gone-state setups hide the times and the table, show the find-connection link
            // and widen the stop margins. A reused holder has to restore all of that here.
            setAllHistoryIdsLogoGone();

            dotLineView.setVisibility(GONE);
            tableLayout.setVisibility(GONE);
            tvFindConnection.setVisibility(GONE);

            txtDepTime.setVisibility(VISIBLE);
            txtArrTime.setVisibility(VISIBLE);
            txtDepStop.setVisibility(VISIBLE);
            txtArrStop.setVisibility(VISIBLE);
            int margin = context.getResources().getDimensionPixelOffset(R.dimen.margin_hor_medium);
            setStartMargin(txtDepStop, margin);
            setStartMargin(txtArrStop, margin);

            boolean isLightTheme = gct.isLightTheme();

            // connectionTrainList must be non-empty. With one entry, first and last are the same
            // train.
            CrwsConnections$CrwsConnectionTrainInfo firstCtInfo = connectionTrainList.get(0);
            CrwsConnections$CrwsConnectionTrainInfo lastCtInfo = connectionTrainList.get(connectionTrainList.size() - 1);
            CrwsTrains$CrwsTrainDataInfo firstTrInfo = firstCtInfo.getTrainData();

            txtVehIcon.setVisibility(VISIBLE);
            txtVehIcon.setText(StyleUtils.getVehicleIcon(
                    context, StyleUtils.getVehicleType(
                            CrwsTrains$CrwsTrainInfo.getTrTypeFromTrTypeId(firstTrInfo.getInfo().getId()))));
            txtVehIcon.setTextColor(firstTrInfo.getInfo().getColor(isLightTheme));

            SpannableStringBuilder vehName = new SpannableStringBuilder();
            for (int i = 0; i < connectionTrainList.size(); i++) {
                CrwsConnections$CrwsConnectionTrainInfo connectionTrainInfo = connectionTrainList.get(i);
                CrwsTrains$CrwsTrainDataInfo trainDataInfo = connectionTrainInfo.getTrainData();
                int len = vehName.length();
                vehName.append(ticketListTrainName(trainDataInfo));
                if (i + 1 < connectionTrainList.size()) {
                    vehName.append(", ");
                }
                // len is read before the append, so each span covers one train name plus its
                // trailing ", ", and the comma takes that train's colour. For example, if the
                // first name is 5 chars, the first span is 0..7 and the second starts at 7.
                vehName.setSpan(new ForegroundColorSpan(trainDataInfo.getInfo().getColor(isLightTheme)),
                        len, vehName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The base colour is the first train's, and the spans above override it segment by
            // segment.
            txtVehName.setTextColor(firstTrInfo.getInfo().getColor(isLightTheme));
            txtVehName.setText(vehName);

            boolean connectionFinished = eswsBasketTicketsInfo.isConnectionFinished(currentTimeValid);
            // Stops are looked up in each train's own route: getFrom on the first train and getTo
            // on the last.
            CrwsTrains$CrwsTrainRouteInfo firstRoute = (CrwsTrains$CrwsTrainRouteInfo) firstTrInfo.getRoute().get(firstCtInfo.getFrom());
            CrwsTrains$CrwsTrainRouteInfo lastRoute = (CrwsTrains$CrwsTrainRouteInfo) lastCtInfo.getTrainData().getRoute().get(lastCtInfo.getTo());
            txtDepTime.setText(DateFormatter.formatTime(
                    firstCtInfo.getDateTime1(), false, true));
            txtArrTime.setText(DateFormatter.formatTime(
                    lastCtInfo.getDateTime2(), true, true));
            // Finished connections show bare station names. Otherwise the label also carries the
            // station and route fixed codes.
            if (connectionFinished) {
                txtDepStop.setText(firstRoute.getStation().getName());
                txtArrStop.setText(lastRoute.getStation().getName());
            } else {
                txtDepStop.setText(StyleUtils.getStationLabel(
                        context, firstRoute.getStation().getName(), firstRoute.getStation().getFixedCodes(),
                        firstRoute.getFixedCodes(), DisplayId.NONE));
                txtArrStop.setText(StyleUtils.getStationLabel(
                        context, lastRoute.getStation().getName(), lastRoute.getStation().getFixedCodes(),
                        lastRoute.getFixedCodes(), DisplayId.NONE));
            }
            TextColorUtil.applyTrainColor(context, firstTrInfo.getInfo(), txtDepTime);
            TextColorUtil.applyTrainColor(context, lastCtInfo.getTrainData().getInfo(), txtArrTime);

            rlRoot.setClickable(true);
            // The click opens the whole connection passed in, not a single train.
            rlRoot.setOnClickListener(v -> historyContext.onShowConnection(crwsConnectionInfo));

            // When the first train reports isDRT, its note replaces the delay line entirely.
            if (firstTrInfo.getInfo().isDRT()) {
                setDrtNote();
            }
            else {
                // Delay text and marks appear only when DelayRules allows it at the current Clock
                // time. If not, setDelay gets an empty description and hasDelayMarks false, but
                // the colour is still computed.
                boolean isDelayed = DelayRules.canShowDelay(firstCtInfo, Clock.current.now());
                boolean hasDelayMarks = isDelayed && !StyleUtils.getDelayMarks(
                        context, firstCtInfo.getDelay(), firstCtInfo.getDelayText(), firstCtInfo.getFromTable(), checkFinished,
                        isLightTheme).isEmpty();
                String delayDesc = isDelayed ? StyleUtils.getDelayDescription(
                        context, firstCtInfo, firstCtInfo.getDelay(), firstCtInfo.getDelayText(), firstCtInfo.getFromTable(),
                        checkFinished, isLightTheme) : "";
                setDelay(delayDesc, StyleUtils.getDelayColor(
                        context, firstCtInfo, firstCtInfo.getDelay(), firstCtInfo.getDelayText(), checkFinished,
                        isLightTheme), hasDelayMarks, firstCtInfo);
            }

            // Holders are reused, so old rows are cleared first. This also lets getChildCount() ==
            // 0 below mean "first row added in this call".
            llSeats.removeAllViews();
            TypedValue colorPrimary = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.primary_color, colorPrimary, true);
            // Wrappers line up with connectionTrainList by index. The loop stops at the shorter
            // list, so extra entries on either side are ignored. Null entries are skipped.
            for (int i = 0; i < connectionTrainList.size() && i < ticketPlacesWrappers.size(); i++) {
                TicketPlacesWrapper placesWrapper = ticketPlacesWrappers.get(i);
                if (placesWrapper == null)
                    continue;
                // Rows with no places or an empty placesText are dropped before inflating, so they
                // never count as the first row.
                if (placesWrapper.places.isEmpty() || placesWrapper.placesText.getValue().isEmpty())
                    continue;

                View v = LayoutInflater.from(context).inflate(R.layout.ticket_history_seats_line, llSeats, false);
                // Only the first row actually added shows the seat icon; later rows keep the space
                // with INVISIBLE so the text lines up. Skipped wrappers are never added, so the
                // icon goes to the first row shown, not to index 0.
                v.findViewById(R.id.iv_seat).setVisibility(llSeats.getChildCount() == 0 ? View.VISIBLE : View.INVISIBLE);
                TextView tvSeats = v.findViewById(R.id.tv_seats);

                String trainName = ticketSeatsTrainName(connectionTrainList.get(i).getTrainData(), crwsConnectionInfo.getCombId());
                // The row text is "<train name>: <seats text>". Only the changeable branch runs it
                // through TextFormatter.
                String text = trainName + ": " + placesWrapper.seatsText.getValue();
                TextViewUtils.applyFont(tvSeats, FontProvider.getFont(context, 8));

                // A seats row is clickable only when it is changeable and the connection is not
                // finished. Otherwise it shows plain text in the inactive colour with no listener.
                // inactiveColorValue is static and must be resolved before this runs.
                if (!placesWrapper.changeable || connectionFinished) {
                    tvSeats.setText(text);
                    tvSeats.setTextColor(ContextCompat.getColor(context, FjResultJourney.inactiveColorValue.resourceId));
                }
                else {
                    tvSeats.setText(TextFormatter.format(text));
                    tvSeats.setTextColor(ContextCompat.getColor(context, colorPrimary.resourceId));
                    // The listener captures this call's searchDetailKey and wrapper.
                    v.setOnClickListener(v1 -> historyContext.onShowSeats(searchDetailKey, placesWrapper));
                }

                llSeats.addView(v);
            }
            // The container collapses when every wrapper was skipped or the list was empty.
            llSeats.setVisibility(llSeats.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        }

        /**
         * Expects non-null searchDetailInfo and a non-empty ticketsTrainsInfo. Each entry's
         * getConnIndex selects a train in searchDetailInfo.getTrains().
         */
        public void setupForHistoryDukGoneState(EswsBasket$EswsBasketTicketsInfo ticket, t5.i_2 ticketsTrainsInfo, CrwsConnections$CrwsConnectionInfo searchDetailInfo, TicketHistoryContext ticketHistoryContext, Context context) {
            Logger.debug("FjResultJourney", "setupForHistoryDukGone: start");

            txtVehIcon.setVisibility(GONE);

            setAllHistoryIdsLogoGone();
            ivDukLogo.setVisibility(VISIBLE);

            dotLineView.setVisibility(GONE);
            llDelay.setVisibility(View.GONE);
            tableLayout.setVisibility(GONE);

            txtVehName.setText(R.string.tickets_history_duk_ticket_veh_name);
            txtVehName.setTextColor(ContextCompat.getColor(context, R.color.green_2));
            txtDepTime.setVisibility(GONE);
            txtArrTime.setVisibility(GONE);

            // With the times hidden, the stops get the wider column_width_large start margin. The
            // connection summary resets it to margin_hor_medium.
            int margin = (int) context.getResources().getDimension(R.dimen.column_width_large);
            setStartMargin(txtArrStop, margin);
            setStartMargin(txtDepStop, margin);

            // The first and last ticket entries give the departure stop and the arrival stop.
            CrwsConnections$CrwsConnectionTrainInfo firstConnectionTrainInfo = (CrwsConnections$CrwsConnectionTrainInfo) searchDetailInfo.getTrains().get(
                    ((EswsBasket$EswsBasketTicketsTrainsInfo) ticketsTrainsInfo.get(0)).getConnIndex());
            CrwsConnections$CrwsConnectionTrainInfo lastConnectionTrainInfo = (CrwsConnections$CrwsConnectionTrainInfo) searchDetailInfo.getTrains().get(
                    ((EswsBasket$EswsBasketTicketsTrainsInfo) ticketsTrainsInfo.get(ticketsTrainsInfo.size() - 1)).getConnIndex());

            CrwsTrains$CrwsStationInfo firstStation = firstConnectionTrainInfo.getDepStop().getStation();
            CrwsTrains$CrwsStationInfo lastStation = lastConnectionTrainInfo.getArrStop().getStation();

            String depStopName = firstStation.getName();
            String arrStopName = lastStation.getName();
            String depStopHistoryName = ticket.getThere().getFrom();
            String arrStopHistoryName = ticket.getThere().getTo();
            // The station name from the search detail is combined with the from/to stored on the
            // ticket's outbound leg.
            txtDepStop.setText(StyleUtils.getPlainStationLabel(context, depStopName, depStopHistoryName));
            txtArrStop.setText(StyleUtils.getPlainStationLabel(context, arrStopName, arrStopHistoryName));

            tvFindConnection.setVisibility(VISIBLE);
            tvFindConnection.setText(TextFormatter.format(tvFindConnection.getText().toString()));

            String startStationId = firstStation.getName();
            // The search strings are built from the category, subcategory and station name of the
            // first and last trains. They are evaluated now and captured by the listener.
            String startDateString = CrwsDateFormatter.formatLabel(firstConnectionTrainInfo.getCategory(), firstConnectionTrainInfo.getSubCategory(), startStationId);
            String endStationId = lastStation.getName();
            String endDateString = CrwsDateFormatter.formatLabel(lastConnectionTrainInfo.getCategory(), lastConnectionTrainInfo.getSubCategory(), endStationId);

            rlRoot.setOnClickListener(
                    v -> ticketHistoryContext.onFindConnection(startDateString, endDateString, searchDetailInfo));
        }

        public void setupForHistoryIdeskaGoneState(EswsBasket$EswsBasketTicketsInfo ticket, t5.i_2 ticketsTrainsInfo, CrwsConnections$CrwsConnectionInfo searchDetailInfo, TicketHistoryContext ticketHistoryContext, Context context) {
            txtVehIcon.setVisibility(GONE);

            setAllHistoryIdsLogoGone();
            ivIdeskaLogo.setVisibility(VISIBLE);
            // The logo drawable and the name colour both follow the light or dark theme.
            ivIdeskaLogo.setImageDrawable(ContextCompat.getDrawable(context, AppStateHolder.instance.isLightTheme() ? R.drawable.ic_ideska_logo : R.drawable.ic_ideska_logo_dark));

            dotLineView.setVisibility(GONE);
            llDelay.setVisibility(GONE);
            tableLayout.setVisibility(GONE);

            txtVehName.setText(R.string.tickets_history_ideska_ticket_veh_name);
            txtVehName.setTextColor(ContextCompat.getColor(context, AppStateHolder.instance.isLightTheme() ? R.color.ideska_primary : R.color.ideska_accent));
            txtDepTime.setVisibility(GONE);
            txtArrTime.setVisibility(GONE);

            int margin = (int) context.getResources().getDimension(R.dimen.column_width_large);
            setStartMargin(txtArrStop, margin);
            setStartMargin(txtDepStop, margin);

            // This variant tolerates missing search detail or empty lists. In that case only the
            // link is hidden, and the stop texts and click listener are left as they were.
            if (searchDetailInfo != null && searchDetailInfo.getTrains() != null && !searchDetailInfo.getTrains().isEmpty() &&
                ticketsTrainsInfo != null && !ticketsTrainsInfo.isEmpty()) {
                CrwsConnections$CrwsConnectionTrainInfo firstConnectionTrainInfo = (CrwsConnections$CrwsConnectionTrainInfo)
                        searchDetailInfo.getTrains().get(((EswsBasket$EswsBasketTicketsTrainsInfo) ticketsTrainsInfo.get(0)).getConnIndex());
                CrwsConnections$CrwsConnectionTrainInfo lastConnectionTrainInfo = (CrwsConnections$CrwsConnectionTrainInfo)
                        searchDetailInfo.getTrains().get(((EswsBasket$EswsBasketTicketsTrainsInfo) ticketsTrainsInfo.get(ticketsTrainsInfo.size() - 1)).getConnIndex());

                CrwsTrains$CrwsStationInfo firstStation = firstConnectionTrainInfo.getDepStop().getStation();
                CrwsTrains$CrwsStationInfo lastStation = lastConnectionTrainInfo.getArrStop().getStation();
                IdeskaTicket ideskaTicket = IdeskaTicket.fromEsws(ticket);

                // Zone names from the parsed ticket take priority. A null ticket or an empty zone
                // falls back to the station name.
                String depStopName = ideskaTicket != null ? ideskaTicket.getZoneFrom() : "";
                String arrStopName = ideskaTicket != null ? ideskaTicket.getZoneTo() : "";
                txtDepStop.setText(depStopName.isEmpty() ? firstStation.getName() : depStopName);
                txtArrStop.setText(arrStopName.isEmpty() ? lastStation.getName() : arrStopName);

                tvFindConnection.setVisibility(VISIBLE);
                tvFindConnection.setText(TextFormatter.format(tvFindConnection.getText().toString()));

                String startStationId = firstStation.getName();
                String startDateString = CrwsDateFormatter.formatLabel(firstConnectionTrainInfo.getCategory(), firstConnectionTrainInfo.getSubCategory(), startStationId);
                String endStationId = lastStation.getName();
                String endDateString = CrwsDateFormatter.formatLabel(lastConnectionTrainInfo.getCategory(), lastConnectionTrainInfo.getSubCategory(), endStationId);
                rlRoot.setOnClickListener(v -> ticketHistoryContext.onFindConnection(startDateString, endDateString, searchDetailInfo));
            }
            else
                tvFindConnection.setVisibility(GONE);
        }

        public void setupForHistoryIdpkGoneState(EswsBasket$EswsBasketTicketsInfo ticket, t5.i_2 ticketsTrainsInfo, CrwsConnections$CrwsConnectionInfo searchDetailInfo, TicketHistoryContext ticketHistoryContext, Context context) {
            txtVehIcon.setVisibility(GONE);

            setAllHistoryIdsLogoGone();
            ivIdpkLogo.setVisibility(VISIBLE);

            dotLineView.setVisibility(GONE);
            llDelay.setVisibility(GONE);
            tableLayout.setVisibility(GONE);

            txtVehName.setText(R.string.tickets_history_idpk_ticket_veh_name);
            // The name colour follows gct's theme, while the Ideska variant reads
            // AppStateHolder.instance.
            txtVehName.setTextColor(ContextCompat.getColor(context, gct.isLightTheme() ?
                R.color.idpk_blue : R.color.idpk_yellow));
            txtDepTime.setVisibility(GONE);
            txtArrTime.setVisibility(GONE);

            int margin = (int) context.getResources().getDimension(R.dimen.column_width_large);
            setStartMargin(txtArrStop, margin);
            setStartMargin(txtDepStop, margin);

            String depStopName = "";
            String arrStopName = "";

            // Stop texts come only from the parsed ticket. If parsing yields null they are set to
            // "". Station names are used only for the find-connection search.
            IdpkTicket idpkTicket = IdpkTicket.fromEsws(ticket);
            if (idpkTicket != null) {
                depStopName = idpkTicket.getStationFrom();
                arrStopName = idpkTicket.getStationTo();
            }

            // ticketsTrainsInfo is expected non-null here; only searchDetailInfo and its trains
            // are null-checked.
            if (searchDetailInfo == null || ticketsTrainsInfo.isEmpty() ||
                    searchDetailInfo.getTrains() == null || searchDetailInfo.getTrains().isEmpty()) {
                tvFindConnection.setVisibility(GONE);
            }
            else {
                CrwsConnections$CrwsConnectionTrainInfo firstConnectionTrainInfo = (CrwsConnections$CrwsConnectionTrainInfo)
                        searchDetailInfo.getTrains().get(((EswsBasket$EswsBasketTicketsTrainsInfo) ticketsTrainsInfo.get(0)).getConnIndex());
                CrwsConnections$CrwsConnectionTrainInfo lastConnectionTrainInfo = (CrwsConnections$CrwsConnectionTrainInfo)
                        searchDetailInfo.getTrains().get(((EswsBasket$EswsBasketTicketsTrainsInfo) ticketsTrainsInfo.get(ticketsTrainsInfo.size() - 1)).getConnIndex());

                CrwsTrains$CrwsStationInfo firstStation = firstConnectionTrainInfo.getDepStop().getStation();
                CrwsTrains$CrwsStationInfo lastStation = lastConnectionTrainInfo.getArrStop().getStation();

                tvFindConnection.setVisibility(VISIBLE);
                tvFindConnection.setText(TextFormatter.format(tvFindConnection.getText().toString()));

                String startStationId = firstStation.getName();
                String startDateString = CrwsDateFormatter.formatLabel(firstConnectionTrainInfo.getCategory(), firstConnectionTrainInfo.getSubCategory(), startStationId);

                String endStationId = lastStation.getName();
                String endDateString = CrwsDateFormatter.formatLabel(lastConnectionTrainInfo.getCategory(), lastConnectionTrainInfo.getSubCategory(), endStationId);

                rlRoot.setOnClickListener(
                        v -> ticketHistoryContext.onFindConnection(startDateString, endDateString, searchDetailInfo));
            }

            // These are set after the branch so they apply whether or not the link is shown.
            txtDepStop.setText(depStopName);
            txtArrStop.setText(arrStopName);
        }

        /**
         * Takes no ticket. The zone labels come from the stops' fixed codes. Expects non-null
         * searchDetailInfo and a non-empty ticketsTrainsInfo.
         */
        public void setupForHistoryIdsJmkGoneState(t5.i_2 ticketsTrainsInfo, CrwsConnections$CrwsConnectionInfo searchDetailInfo, TicketHistoryContext ticketHistoryContext, Context context) {
            txtVehIcon.setVisibility(GONE);

            setAllHistoryIdsLogoGone();
            ivIdsJmkLogo.setVisibility(VISIBLE);

            dotLineView.setVisibility(GONE);
            llDelay.setVisibility(GONE);
            tableLayout.setVisibility(GONE);

            txtVehName.setText(R.string.tickets_history_idsjmk_ticket_veh_name);
            txtVehName.setTextColor(ContextCompat.getColor(context, R.color.ids_jmk));
            txtDepTime.setVisibility(GONE);
            txtArrTime.setVisibility(GONE);

            int margin = (int) context.getResources().getDimension(R.dimen.column_width_large);
            setStartMargin(txtArrStop, margin);
            setStartMargin(txtDepStop, margin);

            CrwsConnections$CrwsConnectionTrainInfo firstConnectionTrainInfo = (CrwsConnections$CrwsConnectionTrainInfo)
                    searchDetailInfo.getTrains().get(((EswsBasket$EswsBasketTicketsTrainsInfo) ticketsTrainsInfo.get(0)).getConnIndex());
            CrwsConnections$CrwsConnectionTrainInfo lastConnectionTrainInfo = (CrwsConnections$CrwsConnectionTrainInfo)
                    searchDetailInfo.getTrains().get(((EswsBasket$EswsBasketTicketsTrainsInfo) ticketsTrainsInfo.get(ticketsTrainsInfo.size() - 1)).getConnIndex());

            CrwsTrains$CrwsStationInfo firstStation = firstConnectionTrainInfo.getDepStop().getStation();
            CrwsTrains$CrwsStationInfo lastStation = lastConnectionTrainInfo.getArrStop().getStation();

            String depStopName = firstStation.getName();
            String arrStopName = lastStation.getName();
            // These stay empty when the stop has no zone fixed code. When there are several, the
            // last one wins.
            String depStopHistoryName = "";
            String arrStopHistoryName = "";

            // the last zone code of the departure and arrival stop is shown next to the stop name
            t5.e depFixedCodes = firstConnectionTrainInfo.getDepStop().getFixedCodes().listIterator(0);
            while (depFixedCodes.hasNext()) {
                CrwsTrains$CrwsFixedCodeInfo fixedCodeInfo = (CrwsTrains$CrwsFixedCodeInfo) depFixedCodes.next();
                if (fixedCodeInfo.getIsZone())
                    depStopHistoryName = fixedCodeInfo.getText();
            }
            t5.e arrFixedCodes = lastConnectionTrainInfo.getArrStop().getFixedCodes().listIterator(0);
            while (arrFixedCodes.hasNext()) {
                CrwsTrains$CrwsFixedCodeInfo fixedCodeInfo = (CrwsTrains$CrwsFixedCodeInfo) arrFixedCodes.next();
                if (fixedCodeInfo.getIsZone())
                    arrStopHistoryName = fixedCodeInfo.getText();
            }

            txtDepStop.setText(StyleUtils.getPlainStationLabel(context, depStopName, depStopHistoryName));
            txtArrStop.setText(StyleUtils.getPlainStationLabel(context, arrStopName, arrStopHistoryName));

            tvFindConnection.setVisibility(VISIBLE);
            tvFindConnection.setText(TextFormatter.format(tvFindConnection.getText().toString()));

            String startStationId = firstStation.getName();
            String startDateString = CrwsDateFormatter.formatLabel(firstConnectionTrainInfo.getCategory(), firstConnectionTrainInfo.getSubCategory(), startStationId);
            String endStationId = lastStation.getName();
            String endDateString = CrwsDateFormatter.formatLabel(lastConnectionTrainInfo.getCategory(), lastConnectionTrainInfo.getSubCategory(), endStationId);

            rlRoot.setOnClickListener(
                    v -> ticketHistoryContext.onFindConnection(startDateString, endDateString, searchDetailInfo));
        }

    }

}
