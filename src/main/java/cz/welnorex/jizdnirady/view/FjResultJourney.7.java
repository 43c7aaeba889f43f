package cz.welnorex.jizdnirady.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import beeper.BeeperText;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.crws.CrwsConnections$CrwsConnectionInfo;
import cz.welnorex.jizdnirady.crws.CrwsConnections$CrwsConnectionTrainInfo;
import cz.welnorex.jizdnirady.crws.CrwsTrains$CrwsTrainDataInfo;
import cz.welnorex.jizdnirady.crws.CrwsTrains$CrwsTrainInfo;
import cz.welnorex.jizdnirady.crws.CrwsTrains$CrwsTrainRouteInfo;
import cz.welnorex.jizdnirady.esws.EswsBasket$EswsBasketTicketsInfo;
import cz.welnorex.jizdnirady.esws.EswsBasket$EswsBasketTicketsTrainsInfo;
import cz.welnorex.jizdnirady.model.TicketPlacesWrapper;
import cz.welnorex.jizdnirady.style.StyleUtils;
import format.DisplayMode;
import routes.RouteUtils;
import text.TextFormatter;
import util.DateFormatter;
import util.TextColorUtil;

import java.util.ArrayList;

public class FjResultJourney extends LinearLayout {
    /**
     * This holds -1 until the first ticket row is measured in setupForHistory, which fills it in
     * place inside the ternary. It is static, so every instance reuses the value taken from the
     * first context that needed it.
     */
    public static int cachedLayoutValue = -1;

    public String auxDesc;
    public final ArrayList items = new ArrayList<>();

    public final ImageView iconView;
    public final View viewDivider;
    public final View buyMoreContainer;
    public final ImageView statusIcon;
    public final TextView priceText;
    public final ImageView arrowView;
    public final View contentView;

    public static class ViewHolderTrip extends ViewHolderBase {

        private final TextView txtVehIcon;
        private final TextView txtVehName;

        private final TextView txtDepTime;
        private final TextView txtDepStop;
        private final TextView txtArrTime;
        private final TextView txtArrStop;

        private final LinearLayout llDelay;
        private final ImageView ivDelayIndicator;
        private final TextView txtDelay;
        private final ImageView ivDelayHistoryIndicator;
        private final TextView txtExtraordinaryChange;
        private final TextView fakeViewConnId;
        private final TextView fakeViewTripInd;
        private final TextView fakeViewDelayQuery;
        private final DotLineView dotLineView;
        private final View fakeSpace;

        /**
         * This replaces the delay row content with the DRT note in secondary text colour, with
         * both delay icons hidden.
         */
        public void setDrtNote() {
            llDelay.setVisibility(View.VISIBLE);
            ivDelayIndicator.setVisibility(View.GONE);
            ivDelayHistoryIndicator.setVisibility(View.GONE);
            txtDelay.setVisibility(View.VISIBLE);
            txtDelay.setText(getView().getContext().getString(R.string.drt_note));
            txtDelay.setTextColor(ContextCompat.getColor(context, R.color.text_secondary_light));
        }

        /**
         * Showing the label hides the delay icon, the delay text and the history icon. Hiding it
         * touches only the label, so the delay views keep whatever the next setDelay or setDrtNote
         * call gives them.
         */
        public void setExtraordinaryChange(boolean bShow, boolean bShowCancelled){
            if (bShow) {
                ivDelayIndicator.setVisibility(View.GONE);
                txtDelay.setVisibility(View.GONE);
                ivDelayHistoryIndicator.setVisibility(View.GONE);
                txtExtraordinaryChange.setVisibility(View.VISIBLE);
                if (bShowCancelled) {
                    txtExtraordinaryChange.setText(getView().getContext().getString(R.string.trip_detail_cancelled_train));
                }
                else {
                    txtExtraordinaryChange.setText(getView().getContext().getString(R.string.trip_detail_extraordinary_change));
                }
                // In dark mode red_3 is used as is; otherwise a lighter shade of it is used.
                txtExtraordinaryChange.setTextColor(gct.isDarkMode()
                        ? ContextCompat.getColor(context, R.color.red_3)
                        : CrwsTrains$CrwsTrainInfo.getLighterColor(ContextCompat.getColor(context, R.color.red_3)));
            }
            else {
                txtExtraordinaryChange.setVisibility(View.GONE);
            }
        }

        private CrwsConnections$CrwsConnectionTrainInfo connectionTrainInfo;
        TripCallbacks callbacks;
        private final View view;
        private RelativeLayout rlRoot;
        private CustomViewPager viewPager;
        ViewPager.OnPageChangeListener onPageChangeListener;
        private final Context context;


        private TableLayout tableLayout;
        private TableRow trClass;
        private TableRow trVehicle;
        private TableRow trPlace;
        private TextView txtClassValue;
        private TextView txtVehicleValue;
        private TextView txtPlaceValue;
        private TextView txtPlaceButton;

        private ImageView anomalyIndicator;
        private AppState gct;


        private boolean isCurrent;

        @SuppressLint({"CheckResult", "SetTextI18n"})
        public void setup(CrwsConnections$CrwsConnectionTrainInfo connectionTrainInfo, boolean showDelay,boolean isFirst, boolean isCurrent,
                          int connectionId, int detailsTripId, int detailsRoutePageId, boolean lastRoutePage) {
            this.connectionTrainInfo = connectionTrainInfo;
            this.isCurrent = isCurrent;
            // This cast assumes the callbacks are ResultTripCallbacks; any other type throws
            // ClassCastException here. In two-pane mode the static row is shown and the pager is
            // hidden, otherwise the reverse.
            if (((cz.welnorex.jizdnirady.fragment.ResultTripCallbacks) callbacks).fragment.isTwoPaneOn) {
                rlRoot.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
            }
            else {
                rlRoot.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
            }
            // Rows whose selected train index is not 0 are drawn at 45% opacity.
            if (connectionTrainInfo.getSelectedTrainIndex() == 0) {
                rlRoot.setAlpha(1f);
            }
            else {
                rlRoot.setAlpha(0.45f);
            }
            viewPager.setAdapter(new TrainRoutePagerAdapter(this, this.context, detailsTripId, detailsRoutePageId, lastRoutePage));
            // The pager opens at the selected train index plus 7, so index 0 opens page 7 and
            // index 2 opens page 9.
            viewPager.setCurrentItem(connectionTrainInfo.getSelectedTrainIndex() + 7);
            // The listener is added only once per holder. addOnPageChangeListener keeps every
            // listener it is given, so adding one on each bind would make every page change fire
            // once per bind.
            if (onPageChangeListener==null) {
                onPageChangeListener = new RoutePageChangeListener(this);
                viewPager.addOnPageChangeListener(onPageChangeListener);
            }

            CrwsTrains$CrwsTrainDataInfo trainInfo = connectionTrainInfo.getTrainData();
            // getFrom and getTo index into the route list, so an index outside it throws before
            // any view is touched.
            CrwsTrains$CrwsTrainRouteInfo routeFrom = trainInfo.getRoute().get(connectionTrainInfo.getFrom());
            CrwsTrains$CrwsTrainRouteInfo routeTo = trainInfo.getRoute().get(connectionTrainInfo.getTo());


            txtVehIcon.setText(StyleUtils.getVehicleIcon(context, StyleUtils.getTrainTypeIcon(CrwsTrains$CrwsTrainInfo.getTrTypeFromTrTypeId(trainInfo.getInfo().getId()))));
            txtVehIcon.setTextColor(trainInfo.getInfo().getColor(gct.isDarkMode()));
            txtVehName.setText(StyleUtils.formatTrainName(context, trainInfo.getName(), trainInfo.getInfo().getFixedCodes(), DisplayMode.COMMON));
            txtVehName.setTextColor(trainInfo.getInfo().getColor(gct.isDarkMode()));

            if (RouteUtils.isStopCancelled(routeFrom, true)) {
                String rawTime = DateFormatter.format(connectionTrainInfo.getDateTime1(), false, true);
                SpannableString spanRawTime = new SpannableString(rawTime);
                // a leading figure space is left out of the strikethrough
                int startPos = rawTime.length() > 0 && rawTime.charAt(0) == '\u2007' ? 1 : 0;
                spanRawTime.setSpan(new StrikethroughSpan(), startPos, spanRawTime.length(), 0);
                txtDepTime.setText(spanRawTime, TextView.BufferType.SPANNABLE);
                SpannableString spanRawName = new SpannableString(StyleUtils.formatStationName(context, routeFrom.getStation().getName(), routeFrom.getStation().getFixedCodes(), routeFrom.getFixedCodes(), DisplayMode.NONE));
                // The strike covers only the first name.length() characters of the formatted text.
                // This relies on the formatted string starting with the plain station name, and a
                // formatted string shorter than the name would make setSpan throw.
                spanRawName.setSpan(new StrikethroughSpan(), 0, routeFrom.getStation().getName().length(), 0);
                txtDepStop.setText(spanRawName, TextView.BufferType.SPANNABLE);
            }
            else {
                this.txtDepTime.setText(DateFormatter.format(connectionTrainInfo.getDateTime1(), false, true));
                this.txtDepStop.setText(StyleUtils.formatStationName(context, routeFrom.getStation().getName(), routeFrom.getStation().getFixedCodes(), routeFrom.getFixedCodes(), DisplayMode.COMMON));
            }
            TextColorUtil.apply(context, trainInfo.getInfo(), txtDepTime);

            if (RouteUtils.isStopCancelled(routeTo, false)) {
                String rawTime = DateFormatter.format(connectionTrainInfo.getDateTime2(), true, true);
                SpannableString spanRawTime = new SpannableString(rawTime);
                int startPos = rawTime.length() > 0 && rawTime.charAt(0) == '\u2007' ? 1 : 0;
                spanRawTime.setSpan(new StrikethroughSpan(), startPos, spanRawTime.length(), 0);
                txtArrTime.setText(spanRawTime, TextView.BufferType.SPANNABLE);
                SpannableString spanRawName = new SpannableString(StyleUtils.formatStationName(context, routeTo.getStation().getName(), routeTo.getStation().getFixedCodes(), routeTo.getFixedCodes(), DisplayMode.COMMON));
                spanRawName.setSpan(new StrikethroughSpan(), 0, routeTo.getStation().getName().length(), 0);
                txtArrStop.setText(spanRawName, TextView.BufferType.SPANNABLE);
            }
            else {
                this.txtArrTime.setText(DateFormatter.format(connectionTrainInfo.getDateTime2(), true, true));
                this.txtArrStop.setText(StyleUtils.formatStationName(context, routeTo.getStation().getName(), routeTo.getStation().getFixedCodes(), routeTo.getFixedCodes(), DisplayMode.COMMON));
            }
            TextColorUtil.apply(context, trainInfo.getInfo(), txtArrTime);

            fakeViewConnId.setText(String.valueOf(connectionId));
            fakeViewTripInd.setText(String.valueOf(detailsTripId));
            fakeViewDelayQuery.setText(connectionTrainInfo.getDelayQuery());

            // A cancelled departure or arrival shows the extraordinary label. Only when both ends
            // are cancelled does the label read as a cancelled train. In that case delayCaption
            // stays empty.
            boolean bShowExtraordinaryStart = RouteUtils.isStopCancelled(routeFrom, true);
            boolean bShowExtraordinaryEnd = RouteUtils.isStopCancelled(routeTo, false);
            boolean bShowExtraordinary = bShowExtraordinaryStart || bShowExtraordinaryEnd;
            boolean bShowExtraordinaryCancelled = bShowExtraordinaryStart && bShowExtraordinaryEnd;
            String delayCaption = "";
            if (bShowExtraordinary) {
                // This runs before setDelay or setDrtNote below, so those calls have the last say
                // on the delay views.
                setExtraordinaryChange(true, bShowExtraordinaryCancelled);
            } else {
                setExtraordinaryChange(false, bShowExtraordinaryCancelled);
                delayCaption = StyleUtils.getDelayCaption(context, connectionTrainInfo, connectionTrainInfo.getDelay(), connectionTrainInfo.getDelayText(), connectionTrainInfo.getFromTable(), isCurrent, gct.isDarkMode());
            }

            // The delay is shown only when it is allowed, a departure time exists, neither end is
            // cancelled and the delay details are not empty.
            boolean bShowDelay = showDelay && !DateFormatter.isMissing(connectionTrainInfo.getDateTime1())
                    && !bShowExtraordinary &&
                    (StyleUtils.getDelayDetails(context, connectionTrainInfo.getDelay(), connectionTrainInfo.getDelayText(), connectionTrainInfo.getFromTable(), isCurrent, gct.isDarkMode()).isEmpty() ? false : true);

            int delayIconId = StyleUtils.getDelayIconRes(context,
                    connectionTrainInfo, connectionTrainInfo.getDelay(), connectionTrainInfo.getDelayText(),
                    isCurrent, gct.isDarkMode());
            // DRT trains always get the note in place of the delay, whatever was computed above.
            if (connectionTrainInfo.getTrainData().getInfo().isDRT())
                setDrtNote();
            else
                setDelay(delayCaption, delayIconId, bShowDelay, connectionTrainInfo);


            t5.i_2 restrictions = connectionTrainInfo.getTrainData().getRestrictions();

            final @DrawableRes int anomalyIndicatorId = BeeperText.getAnomalyIcon(connectionTrainInfo.getTrainData().getRemarks().getBeeperEvents(), restrictions);

            // A positive id is a drawable to show; 0 or less hides the indicator.
            if (anomalyIndicatorId > 0) {
                anomalyIndicator.setVisibility(View.VISIBLE);
                anomalyIndicator.setImageResource(anomalyIndicatorId);
                anomalyIndicator.setContentDescription(context.getString(R.string.fj_result_restriction_on_connection));
            } else {
                anomalyIndicator.setVisibility(View.GONE);
            }


            // The first row hides the connecting line unless this is the last route page.
            if (isFirst && !lastRoutePage) {
                dotLineView.setVisibility(View.GONE);
            } else {
                dotLineView.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams rlParamsFakeSpace = (RelativeLayout.LayoutParams )fakeSpace.getLayoutParams();
                // With no caption, no DRT note and no extraordinary label, the delay row has
                // nothing to show, so the spacer hangs below the arrival stop instead.
                int idAbove = delayCaption.isEmpty() && !connectionTrainInfo.getTrainData().getInfo().isDRT() && !bShowExtraordinary
                        ? R.id.txt_arr_stop : R.id.ll_delay;
                // The rule is rewritten and a layout requested only when the anchor changes, so
                // rebinding with the same state costs no extra layout pass.
                if (rlParamsFakeSpace.getRules()[RelativeLayout.BELOW] != idAbove) {
                    rlParamsFakeSpace.addRule(RelativeLayout.BELOW, idAbove);
                    fakeSpace.requestLayout();
                    dotLineView.requestLayout();
                }
                dotLineView.setBottomOverdraw(com.android.billingclient.api.i0_2.i(context, 16.0F));
            }
        }

        /**
         * This is the ticket-history binding. It sets no pager, does not strike out cancelled
         * stops and ignores cancellation when deciding on the delay.
         */
        @SuppressLint("CutPasteId")
        public void setupForHistory(EswsBasket$EswsBasketTicketsInfo ticketsInfo, EswsBasket$EswsBasketTicketsTrainsInfo ticketsTrainsInfo, CrwsConnections$CrwsConnectionInfo unsortedConnectionInfo, final CrwsConnections$CrwsConnectionTrainInfo connectionTrainInfo, boolean showDelay, boolean lastTrain, TicketPlacesWrapper tpWrapper, boolean isCurrent, TicketHistoryContext historyContext, boolean lastRoutePage, String orderID) {
            CrwsTrains$CrwsTrainDataInfo trainInfo = connectionTrainInfo.getTrainData();
            CrwsTrains$CrwsTrainRouteInfo routeFrom = trainInfo.getRoute().get(connectionTrainInfo.getFrom());
            CrwsTrains$CrwsTrainRouteInfo routeTo = trainInfo.getRoute().get(connectionTrainInfo.getTo());
            this.isCurrent = isCurrent;

            // The history logos start hidden on every bind, so a recycled row keeps none from an
            // earlier ticket.
            setAllHistoryIdsLogoGone();

            txtVehIcon.setText(StyleUtils.getVehicleIcon(context, StyleUtils.getTrainTypeIcon(CrwsTrains$CrwsTrainInfo.getTrTypeFromTrTypeId(trainInfo.getInfo().getId()))));
            txtVehIcon.setTextColor(trainInfo.getInfo().getColor(gct.isDarkMode()));
            txtVehName.setText(StyleUtils.formatTrainName(context, trainInfo.getName(), trainInfo.getInfo().getFixedCodes(), DisplayMode.NONE));
            txtVehName.setTextColor(trainInfo.getInfo().getColor(gct.isDarkMode()));

            this.txtDepTime.setText(DateFormatter.format(connectionTrainInfo.getDateTime1(), false, true));
            this.txtDepStop.setText(StyleUtils.formatStationName(context, routeFrom.getStation().getName(), routeFrom.getStation().getFixedCodes(), routeFrom.getFixedCodes(), DisplayMode.NONE));

            this.txtArrTime.setText(DateFormatter.format(connectionTrainInfo.getDateTime2(), true, true));
            this.txtArrStop.setText(StyleUtils.formatStationName(context, routeTo.getStation().getName(), routeTo.getStation().getFixedCodes(), routeTo.getFixedCodes(), DisplayMode.NONE));
            TextColorUtil.apply(context, trainInfo.getInfo(), txtArrTime);
            TextColorUtil.apply(context, trainInfo.getInfo(), txtDepTime);

            final View rootOverlay = view.findViewById(R.id.rl_root_overlay);
            // A new listener is set on every bind, replacing the one left from a previous ticket.
            rootOverlay.setOnClickListener(new HistoryRootClickListener(historyContext, unsortedConnectionInfo));

            boolean rowOne = false;
            int classRowHeight = 0;
            int vehicleRowHeight = 0;
            int placeRowHeight = 0;

            // The class row needs non-empty class text, a valid ticket and a provider other than
            // "CD".
            if (ticketsInfo.getClassTicketInfo() != null && !ticketsInfo.getClassTicketInfo().isEmpty() &&
                    ticketsInfo.isValid() && !"CD".equals(ticketsInfo.getProvider())) {
                trClass.setVisibility(View.VISIBLE);
                txtClassValue.setText(ticketsInfo.getClassTicketInfo());
                // Each visible ticket row records its measured height. Hidden rows leave theirs at
                // 0 for the line length computed below.
                classRowHeight = com.android.billingclient.api.i0_2.k(txtClassValue, cachedLayoutValue == -1 ? (cachedLayoutValue = com.android.billingclient.api.i0_2.j(getView().getContext())) : cachedLayoutValue);
                rowOne = true;
            } else {
                trClass.setVisibility(View.GONE);
            }


            // The bottom padding is 16dp under the last train and 4dp otherwise, truncated to
            // whole pixels. At density 2.0 that is 32 px or 8 px.
            rootOverlay.setPadding(0, 0, 0,
                    (int) (lastTrain ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics())
                            : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics())));
            String sPlace = "";
            // The rendered places are read only when there are places. Otherwise sPlace stays
            // empty and the place row is hidden.
            if(!tpWrapper.places.isEmpty()) {
                sPlace = (String) tpWrapper.renderedPlaces.getValue();
            }
            if (!sPlace.isEmpty()) {
                trPlace.setVisibility(View.VISIBLE);
                txtPlaceValue.setText(sPlace);
                placeRowHeight = com.android.billingclient.api.i0_2.k(txtPlaceValue, cachedLayoutValue == -1 ? (cachedLayoutValue = com.android.billingclient.api.i0_2.j(getView().getContext())) : cachedLayoutValue);
                rowOne = true;
                // The show-place button appears only for an explicit place on a connection that
                // has not finished.
                if (tpWrapper.hasExplicitPlaceToShow && !ticketsInfo.isConnectionFinished(lastRoutePage)) {
                    txtPlaceButton.setVisibility(View.VISIBLE);
                    txtPlaceButton.setText(TextFormatter.format(getView().getContext().getString(R.string.tickets_history_place_show_btn)));
                    txtPlaceButton.setOnClickListener(new PlaceButtonClickListener(this, ticketsInfo, ticketsTrainsInfo, orderID, historyContext, tpWrapper));
                }
                else {
                    txtPlaceButton.setVisibility(View.GONE);
                }
            } else {
                trPlace.setVisibility(View.GONE);
            }

            // The vehicle row is shown only together with a place, even when vehicle text exists.
            if (!ticketsTrainsInfo.getVehicle().isEmpty() && !sPlace.isEmpty()) {
                trVehicle.setVisibility(View.VISIBLE);
                txtVehicleValue.setText(ticketsTrainsInfo.getVehicle());
                vehicleRowHeight = com.android.billingclient.api.i0_2.k(txtVehicleValue, cachedLayoutValue == -1 ? (cachedLayoutValue = com.android.billingclient.api.i0_2.j(getView().getContext())) : cachedLayoutValue);
                rowOne = true;
            } else {
                trVehicle.setVisibility(View.GONE);
            }
            // The table is hidden when none of its three rows is shown.
            tableLayout.setVisibility(rowOne ? View.VISIBLE : View.GONE);

            // Unlike setup, no cancelled-stop check takes part here.
            boolean bShowDelay = showDelay && !DateFormatter.isMissing(connectionTrainInfo.getDateTime1())
                    &&
                    (StyleUtils.getDelayDetails(context, connectionTrainInfo.getDelay(), connectionTrainInfo.getDelayText(), connectionTrainInfo.getFromTable(), isCurrent, gct.isDarkMode()).isEmpty() ? false : true);
            String delayCaption = StyleUtils.getDelayCaption(context, connectionTrainInfo, connectionTrainInfo.getDelay(), connectionTrainInfo.getDelayText(), connectionTrainInfo.getFromTable(), isCurrent, gct.isDarkMode());
            int delayIconId = StyleUtils.getDelayIconRes(context,
                    connectionTrainInfo, connectionTrainInfo.getDelay(), connectionTrainInfo.getDelayText(),
                    isCurrent, gct.isDarkMode());
            if (connectionTrainInfo.getTrainData().getInfo().isDRT())
                setDrtNote();
            else
                setDelay(delayCaption, delayIconId, bShowDelay, connectionTrainInfo);

            // The last train has no line to the next one.
            if (lastTrain) {
                dotLineView.setVisibility(View.GONE);
            } else {
                dotLineView.setVisibility(View.VISIBLE);
                // Hidden rows add 0, so this is the height of the shown rows plus the table
                // padding. It is added below only when some row is shown.
                int lineHeight= classRowHeight + vehicleRowHeight + placeRowHeight + tableLayout.getPaddingTop() + tableLayout.getPaddingBottom();
                RelativeLayout.LayoutParams rlParamsDotLine = (RelativeLayout.LayoutParams)dotLineView.getLayoutParams();
                int idAbove = R.id.txt_arr_stop;
                // The line is aligned to the bottom of the arrival stop, and the rule is rewritten
                // only when it differs, to avoid needless layout requests.
                if (rlParamsDotLine.getRules()[RelativeLayout.ALIGN_BOTTOM] != idAbove) {
                    rlParamsDotLine.addRule(RelativeLayout.ALIGN_BOTTOM, idAbove);
                    dotLineView.requestLayout();
                }
                // the line reaches below the arrival stop, past the ticket table when it is shown
                dotLineView.setBottomOverdraw(com.android.billingclient.api.i0_2.i(context,
                        (int) ((delayCaption.isEmpty() && !connectionTrainInfo.getTrainData().getInfo().isDRT()
                                ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics())
                                : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics())))) +
                        (rowOne ? lineHeight : 0));
            }
        }
    }

}
