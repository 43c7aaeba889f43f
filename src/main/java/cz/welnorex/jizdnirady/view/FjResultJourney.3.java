package cz.welnorex.jizdnirady.view;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.TicketSummaryActivity;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.crws.CrwsConnections$CrwsConnectionInfo;
import cz.welnorex.jizdnirady.crws.CrwsConnections$CrwsConnectionTrainInfo;
import cz.welnorex.jizdnirady.dialog.HeaderClickListener;
import cz.welnorex.jizdnirady.esws.EswsBasket$EswsBasketTicketsAttachmentInfo;
import cz.welnorex.jizdnirady.esws.EswsBasket$EswsBasketTicketsInfo;
import cz.welnorex.jizdnirady.esws.EswsBasket$EswsBasketTicketsThereAndBackInfo;
import cz.welnorex.jizdnirady.ids.duk.models.DukTicket;
import cz.welnorex.jizdnirady.ids.ideska.models.IdeskaTicket;
import cz.welnorex.jizdnirady.ids.idpk.models.IdpkTicket;
import cz.welnorex.jizdnirady.ids.idsjmk.models.IdsJmkTicket;
import cz.welnorex.jizdnirady.ids.idsok.models.IdsOkTicket;
import cz.welnorex.jizdnirady.ids.idzk.models.IdzkTicket;
import cz.welnorex.jizdnirady.style.StyleUtils;

import java.util.ArrayList;
import java.util.List;

import dateformat.DateTimeUtils;
import datetime.DateTime;
import listeners.JourneyListener;
import lists.ListUtils;
import ticketing.TextFormatter;
import util.Clock;
import util.Logger;

// Journey row of the ticket history: fills the header, direction text and delay indicator,
// then shows or hides the ticket-specific widgets and adds one passenger line per ticket.
public class FjResultJourney extends LinearLayout {
    /**
     * The keys carry the TicketSummaryActivity class name as a prefix, for example
     * "cz.welnorex.jizdnirady.activity.TicketSummaryActivity.BUNDLE_VEHICLE_CLASSES".
     */
    public static final String EXTRA_VEHICLE_CLASSES = TicketSummaryActivity.class.getName() + ".BUNDLE_VEHICLE_CLASSES";
    public static final String EXTRA_CURRENT_RESERVATION_TYPE = TicketSummaryActivity.class.getName() + ".BUNDLE_CURRENT_RESERVATION_TYPE";

    public TicketHistoryContext historyContext;
    public String auxDesc;
    public int childInsertIndex;
    public AppState settings;
    public FjResultJourneyViewCache viewCache;
    public CrwsConnections$CrwsConnectionInfo connection;
    public final ArrayList<Object> items = new ArrayList<>();
    public final LayoutInflater inflater;
    public final ImageView iconView;
    public final TextView headerText;
    public final TextView directionText;
    public final ImageButton actionButton;
    public final View viewDivider;
    public final View contentView;
    public final ImageView frameView;
    public final TextView delayText;
    public final ImageView statusIcon;
    public final int baseChildIndex;
    public final int baseChildsCount;


    /**
     * Fills the row for one journey of a ticket. trains and settings must be non-null.
     * passengerLineTicketsInfoList must be non-null whenever ticketInfo is. thereNotBack only
     * matters for direction 3. When ticketInfo is null, only the header, historyContext and the
     * content description are updated.
     */
    public void setJourneyTicketDetail(EswsBasket$EswsBasketTicketsInfo ticketInfo, List<CrwsConnections$CrwsConnectionTrainInfo> trains, TicketHistoryContext historyContext,
                                       List<EswsBasket$EswsBasketTicketsInfo> passengerLineTicketsInfoList, boolean thereNotBack, Long currentActivateSince, String no) {
        boolean isDelay = false;
        int delayColor = -1;
        if (trains.size() > 0) {
            // isDelay can only be true when trains is non-empty. That is what keeps every
            // trains.get(0) call in the showDelays branch below in bounds.
            isDelay = !DateTimeUtils.isInPast(trains.get(0).getDateTime1());
            // Delay data counts as fresh while the train timestamp is under 300000 ms (five
            // minutes) old. For example, a timestamp of 10:00:00 stays fresh until just before
            // 10:05:00.
            delayColor = StyleUtils.getDelayColor(getContext(), trains.get(0), trains.get(0).getDelay(), trains.get(0).getDelayText(), trains.get(0).getTimestamp() + 300000 > System.currentTimeMillis(), settings.getColorScheme());
        }
        if (settings.getSettings().showDelays && isDelay) {
            // Negative delays add nothing. A delay of 7 shows the activation time plus 7 minutes,
            // while a delay of -1 shows the activation time unchanged.
            headerText.setText(StyleUtils.styleText(getContext(), DateTimeUtils.formatDateTime(getContext(), new DateTime(currentActivateSince).plusMinutes(Math.max(trains.get(0).getDelay(), 0)), false, null, false, true, false)));
            iconView.setVisibility(View.VISIBLE);
            // 8 dp converted to pixels for the current density. At density 2.0 this gives 16 px of
            // left padding beside the visible icon.
            headerText.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()), 0, headerText.getPaddingRight(), 0);
            // A delay of -1 or less with no delay text tints the icon in the secondary text colour
            // instead of delayColor. mutate() keeps the tint off other users of the same drawable
            // resource.
            if (trains.get(0).getDelay() <= -1 && trains.get(0).getDelayText().isEmpty()) {
                iconView.getDrawable().mutate().setColorFilter(ContextCompat.getColor(getContext(), R.color.text_secondary_light), android.graphics.PorterDuff.Mode.SRC_IN);
            } else {
                iconView.getDrawable().mutate().setColorFilter(delayColor, android.graphics.PorterDuff.Mode.SRC_IN);
            }
        } else {
            headerText.setText(StyleUtils.styleText(getContext(), DateTimeUtils.formatDateTime(getContext(), new DateTime(currentActivateSince), false, null, false, true, false)));
            iconView.setVisibility(View.GONE);
            headerText.setPadding(0, 0, headerText.getPaddingRight(), 0);
        }
        // Assigned before the branches below, which pass it to click listeners and trip view
        // setup.
        this.historyContext = historyContext;
        if (ticketInfo != null) {
            EswsBasket$EswsBasketTicketsThereAndBackInfo trainInfo;
            // Direction 3 picks the outbound or return leg by thereNotBack. Direction 2 shows the
            // "back" label but still reads getThere(). Direction 0 and unknown values show no
            // label.
            if (ticketInfo.getDirection() == 3) {
                if (thereNotBack) {
                    directionText.setText(getResources().getText(R.string.tickets_summary_journey_there));
                    trainInfo = ticketInfo.getThere();
                } else {
                    directionText.setText(getResources().getText(R.string.tickets_summary_journey_back));
                    trainInfo = ticketInfo.getBack();
                }
            } else if (ticketInfo.getDirection() == 0) {
                directionText.setText("");
                trainInfo = ticketInfo.getThere();
            } else if (ticketInfo.getDirection() == 1) {
                directionText.setText(getResources().getText(R.string.tickets_summary_journey_there));
                trainInfo = ticketInfo.getThere();
            } else if (ticketInfo.getDirection() == 2) {
                directionText.setText(getResources().getText(R.string.tickets_summary_journey_back));
                trainInfo = ticketInfo.getThere();
            } else {
                directionText.setText("");
                trainInfo = ticketInfo.getThere();
            }
            // auxDesc and connection always come from the leg chosen by direction above.
            auxDesc = trainInfo.getConn().getAuxDesc();
            connection = trainInfo.getConn();
            // Trip and passenger views are inserted from one past baseChildIndex. Every view added
            // below advances childInsertIndex, so later views land after earlier ones. For
            // example, with baseChildIndex 2 the first view goes to 3 and the next to 4.
            childInsertIndex = baseChildIndex + 1;

            // Header clicks open mode 2 for this row. The IDS-specific widget branches below clear
            // this listener again.
            findViewById(R.id.ll_header_left).setOnClickListener(new HeaderClickListener(2, this, historyContext));

            if (ticketInfo.isRegional()) {
                // A regional DUK ticket skips the connection widget only when it parses, is not
                // expired-and-unrefunded, and is either valid or refunded. Any other regional
                // ticket gets a history item.
                if (ticketInfo.isDuk() && (DukTicket.fromEsws(ticketInfo) != null) && (!(TextFormatter.isExpired(ticketInfo) && !ticketInfo.isRefunded()))
                        && (ticketInfo.isValid() || ticketInfo.isRefunded())) {
                    Logger.debug("FjResultJourney", "setJourneyTicketDetail: regional ticket, no connection widget");
                    findViewById(R.id.root_header).setVisibility(View.GONE);
                    View tripView = getTripViewAt(childInsertIndex);
                    if (tripView != null && tripView.getTag() instanceof ViewHolderBase) {
                        // The child is read before removeViewAt, because after removal the same
                        // index holds the next child. Its holder goes back to viewCache for reuse.
                        View view = getChildAt(childInsertIndex);
                        removeViewAt(childInsertIndex);
                        viewCache.save((ViewHolderBase) view.getTag());
                    }
                } else {
                    Logger.debug("FjResultJourney", "setJourneyTicketDetail: regional ticket");
                    // addTicketHistoryItem returns the next free insertion index, which later
                    // passenger lines use.
                    childInsertIndex = addTicketHistoryItem(ticketInfo, childInsertIndex, true);
                }
            } else if (ticketInfo.isIdsJmk()) {
                IdsJmkTicket idsJmkTicket = IdsJmkTicket.fromEsws(ticketInfo);
                Logger.debug("FjResultJourney", "showIdsJmkTicket: ticket: " + idsJmkTicket);
                // A ticket that fails to parse, or that has expired without a refund, falls back
                // to the regular connection widget. Refunded tickets keep the IDS-specific
                // handling even after expiry.
                if (idsJmkTicket == null || (TextFormatter.isExpired(ticketInfo) && !ticketInfo.isRefunded())) {
                    Logger.debug("FjResultJourney", "showIdsJmkTicket: idsJmkTicket == null || expired");
                    showRegularConnectionWidget(trains, trainInfo, ticketInfo, passengerLineTicketsInfoList, historyContext, thereNotBack, no);
                } else if (idsJmkTicket.isNowValidOrProtected()) {
                    Logger.debug("FjResultJourney", "showIdsJmkTicket: no connection widget");
                    findViewById(R.id.root_header).setVisibility(View.GONE);
                    // remove IDSJMK passenger line
                    for (int i = 0; i < getChildCount(); i++) {
                        if (getChildAt(i) instanceof TicketHistoryPassengerLine) {
                            removeViewAt(i);
                        }
                    }
                } else {
                    // The specific widget is chosen when the train from ListUtils.getFromEnd(1,
                    // trains) has already reached its getDateTime2(). Otherwise it is chosen when
                    // activation type 1 makes the ticket valid only after that time.
                    boolean specificWidget = false;
                    if(!trains.isEmpty() && Clock.instance.now().isAfter(ListUtils.getFromEnd(1, trains).getDateTime2())){
                        specificWidget = true;
                    }else {
                        for (EswsBasket$EswsBasketTicketsInfo ticketsInfo : passengerLineTicketsInfoList) {
                            IdsJmkTicket idsJmkTicketX = IdsJmkTicket.fromEsws(ticketsInfo);
                            if (idsJmkTicketX != null && idsJmkTicket.getIdsInfo().getActivationType() == 1 && idsJmkTicket.getValidFrom() != null && idsJmkTicket.getValidFrom().isAfter(ListUtils.getFromEnd(1, trains).getDateTime2())) {
                                specificWidget = true;
                                break;
                            }
                        }
                    }
                    if (specificWidget) {
                        Logger.debug("FjResultJourney", "showIdsJmkTicket: ids specific widget");
                        // This overwrites the departure text set at the top of the method. Padding
                        // and icon visibility are reset to match the no-delay layout.
                        headerText.setText(getContext().getString(R.string.tickets_history_departure_at_validity));
                        headerText.setPadding(0, 0, headerText.getPaddingRight(), 0);
                        findViewById(R.id.root_header).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_header_left).setOnClickListener(null);
                        iconView.setVisibility(View.GONE);
                        // If a ViewHolderTrip already sits at the insertion slot, it is rebound in
                        // place. Otherwise the slot is cleared and a cached inactive trip view is
                        // inserted. Both paths advance childInsertIndex by exactly one, so
                        // passenger lines follow the trip view.
                        View tripView = getTripViewAt(childInsertIndex);
                        if (tripView != null && tripView.getTag() instanceof ViewHolderTrip) {
                            ViewHolderTrip tripVH = (ViewHolderTrip) tripView.getTag();
                            tripVH.setupForHistoryIdsJmkGoneState(trainInfo.getTrains(), trainInfo.getConn(), historyContext, getContext());
                            childInsertIndex++;
                        } else {
                            removeTripViewAt(childInsertIndex);
                            View view = viewCache.loadTripForHistoryIdsJmkInactive(this, ticketInfo, trainInfo.getTrains(), trainInfo.getConn(), historyContext, getContext()).getView();
                            addView(view, childInsertIndex++);
                        }
                    } else {
                        Logger.debug("FjResultJourney", "showIdsJmkTicket: regular connection widget");
                        showRegularConnectionWidget(trains, trainInfo, ticketInfo, passengerLineTicketsInfoList, historyContext, thereNotBack, no);
                    }
                }
            } else if (ticketInfo.isIdsOk()) {
                IdsOkTicket idsokTicket = IdsOkTicket.fromEsws(ticketInfo);
                Logger.debug("FjResultJourney", "showIdsOkTicket: ticket: " + idsokTicket);
                if (idsokTicket == null || (TextFormatter.isExpired(ticketInfo) && !ticketInfo.isRefunded())) {
                    Logger.debug("FjResultJourney", "showIdsOkTicket: idsokTicket == null || expired");
                    showRegularConnectionWidget(trains, trainInfo, ticketInfo, passengerLineTicketsInfoList, historyContext, thereNotBack, no);
                } else if (idsokTicket.isNowValid()) {
                    Logger.debug("FjResultJourney", "showIdsOkTicket: no connection widget");
                    findViewById(R.id.root_header).setVisibility(View.GONE);
                    // remove IDSOK passenger line
                    for (int i = 0; i < getChildCount(); i++) {
                        if (getChildAt(i) instanceof TicketHistoryPassengerLine) {
                            removeViewAt(i);
                        }
                    }
                } else {
                    boolean specificWidget = false;
                    if(!trains.isEmpty() && Clock.instance.now().isAfter(ListUtils.getFromEnd(1, trains).getDateTime2())){
                        specificWidget = true;
                    }else {
                        for (EswsBasket$EswsBasketTicketsInfo ticketsInfo : passengerLineTicketsInfoList) {
                            IdsOkTicket idsOkTicketX = IdsOkTicket.fromEsws(ticketsInfo);
                            if (idsOkTicketX != null && idsokTicket.getIdsInfo().getActivationType() == 1 && idsokTicket.getValidFrom() != null && idsokTicket.getValidFrom().isAfter(ListUtils.getFromEnd(1, trains).getDateTime2())) {
                                specificWidget = true;
                                break;
                            }
                        }
                    }
                    if (specificWidget) {
                        Logger.debug("FjResultJourney", "showIdsOkTicket: ids specific widget");
                        headerText.setText(getContext().getString(R.string.tickets_history_departure_at_validity));
                        headerText.setPadding(0, 0, headerText.getPaddingRight(), 0);
                        findViewById(R.id.root_header).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_header_left).setOnClickListener(null);
                        iconView.setVisibility(View.GONE);
                        View tripView = getTripViewAt(childInsertIndex);
                        if (tripView != null && tripView.getTag() instanceof ViewHolderTrip) {
                            ViewHolderTrip tripVH = (ViewHolderTrip) tripView.getTag();
                            tripVH.setupForHistoryIdsOkGoneState(ticketInfo, trainInfo.getTrains(), trainInfo.getConn(), historyContext, getContext());
                            childInsertIndex++;
                        } else {
                            removeTripViewAt(childInsertIndex);
                            View view = viewCache.loadTripForHistoryIdsOkInactive(this, ticketInfo, trainInfo.getTrains(), trainInfo.getConn(), historyContext, getContext()).getView();
                            addView(view, childInsertIndex++);
                        }
                    } else {
                        Logger.debug("FjResultJourney", "showIdsOkTicket: regular connection widget");
                        showRegularConnectionWidget(trains, trainInfo, ticketInfo, passengerLineTicketsInfoList, historyContext, thereNotBack, no);
                    }
                }
            } else if (ticketInfo.isIdeska()) {
                IdeskaTicket ideskaTicket = IdeskaTicket.fromEsws(ticketInfo);
                if (ideskaTicket == null || (TextFormatter.isExpired(ticketInfo) && !ticketInfo.isRefunded())) {
                    showRegularConnectionWidget(trains, trainInfo, ticketInfo, passengerLineTicketsInfoList, historyContext, thereNotBack, no);
                } else if (ideskaTicket.isNowValid()) {
                    findViewById(R.id.root_header).setVisibility(View.GONE);
                    // remove IDESKA passenger line
                    for (int i = 0; i < getChildCount(); i++) {
                        if (getChildAt(i) instanceof TicketHistoryPassengerLine) {
                            removeViewAt(i);
                        }
                    }
                } else {
                    boolean specificWidget = false;
                    if(!trains.isEmpty() && Clock.instance.now().isAfter(ListUtils.getFromEnd(1, trains).getDateTime2())){
                        specificWidget = true;
                    }else {
                        // Here the passenger ticket scan runs only when trains is non-empty, since
                        // it reads ListUtils.getFromEnd(1, trains).
                        if(!trains.isEmpty()){
                            for(EswsBasket$EswsBasketTicketsInfo ticketsInfo : passengerLineTicketsInfoList) {
                                IdeskaTicket ideskaTicketX = IdeskaTicket.fromEsws(ticketsInfo);
                                if(ideskaTicketX != null && ideskaTicketX.getIdsInfo().getActivationType() == 1 && ideskaTicketX.getValidFrom() != null
                                        && ideskaTicketX.getValidFrom().isAfter(ListUtils.getFromEnd(1, trains).getDateTime2())){
                                    specificWidget = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (specificWidget) {
                        headerText.setText(getContext().getString(R.string.tickets_history_departure_at_validity));
                        headerText.setPadding(0, 0, headerText.getPaddingRight(), 0);
                        findViewById(R.id.root_header).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_header_left).setOnClickListener(null);
                        iconView.setVisibility(View.GONE);
                        View tripView = getTripViewAt(childInsertIndex);
                        if (tripView != null && tripView.getTag() instanceof ViewHolderTrip) {
                            ViewHolderTrip tripVH = (ViewHolderTrip) tripView.getTag();
                            tripVH.setupForHistoryIdeskaGoneState(ticketInfo, trainInfo.getTrains(), trainInfo.getConn(), historyContext, getContext());
                            childInsertIndex++;
                        } else {
                            removeTripViewAt(childInsertIndex);
                            View view = viewCache.loadTripForHistoryIdeskaInactive(this, ticketInfo, trainInfo.getTrains(), trainInfo.getConn(), historyContext, getContext()).getView();
                            addView(view, childInsertIndex++);
                        }
                    } else {
                        showRegularConnectionWidget(trains, trainInfo, ticketInfo, passengerLineTicketsInfoList, historyContext, thereNotBack, no);
                    }
                }
            } else if (ticketInfo.isIdzk()) {
                IdzkTicket idzkTicket = IdzkTicket.fromEsws(ticketInfo);
                if (idzkTicket == null || (TextFormatter.isExpired(ticketInfo) && !ticketInfo.isRefunded())) {
                    showRegularConnectionWidget(trains, trainInfo, ticketInfo, passengerLineTicketsInfoList, historyContext, thereNotBack, no);
                } else if (idzkTicket.isNowValid()) {
                    findViewById(R.id.root_header).setVisibility(View.GONE);
                    // remove IDZK passenger line
                    for (int i = 0; i < getChildCount(); i++) {
                        if (getChildAt(i) instanceof TicketHistoryPassengerLine) {
                            removeViewAt(i);
                        }
                    }
                } else {
                    boolean specificWidget = false;
                    if(!trains.isEmpty() && Clock.instance.now().isAfter(ListUtils.getFromEnd(1, trains).getDateTime2())){
                        specificWidget = true;
                    }else {
                        for (EswsBasket$EswsBasketTicketsInfo ticketsInfo : passengerLineTicketsInfoList) {
                            IdzkTicket idzkTicketX = IdzkTicket.fromEsws(ticketsInfo);
                            if (idzkTicketX != null && idzkTicket.getIdsInfo().getActivationType() == 1 && idzkTicket.getValidFrom() != null && idzkTicket.getValidFrom().isAfter(ListUtils.getFromEnd(1, trains).getDateTime2())) {
                                specificWidget = true;
                                break;
                            }
                        }
                    }
                    if (specificWidget) {
                        headerText.setText(getContext().getString(R.string.tickets_history_departure_at_validity));
                        headerText.setPadding(0, 0, headerText.getPaddingRight(), 0);
                        findViewById(R.id.root_header).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_header_left).setOnClickListener(null);
                        iconView.setVisibility(View.GONE);
                        View tripView = getTripViewAt(childInsertIndex);
                        if (tripView != null && tripView.getTag() instanceof ViewHolderTrip) {
                            ViewHolderTrip tripVH = (ViewHolderTrip) tripView.getTag();
                            tripVH.setupForHistoryIdzkGoneState(ticketInfo, trainInfo.getTrains(), trainInfo.getConn(), historyContext, getContext());
                            childInsertIndex++;
                        } else {
                            removeTripViewAt(childInsertIndex);
                            View view = viewCache.loadTripForHistoryIdzkInactive(this, ticketInfo, trainInfo.getTrains(), trainInfo.getConn(), historyContext, getContext()).getView();
                            addView(view, childInsertIndex++);
                        }
                    } else {
                        showRegularConnectionWidget(trains, trainInfo, ticketInfo, passengerLineTicketsInfoList, historyContext, thereNotBack, no);
                    }
                }
            } else if (ticketInfo.isIdpk()) {
                IdpkTicket idpkTicket = IdpkTicket.fromEsws(ticketInfo);
                if (idpkTicket == null || (TextFormatter.isExpired(ticketInfo) && !ticketInfo.isRefunded())) {
                    showRegularConnectionWidget(trains, trainInfo, ticketInfo, passengerLineTicketsInfoList, historyContext, thereNotBack, no);
                } else if (idpkTicket.isNowValidOrProtected()) {
                    findViewById(R.id.root_header).setVisibility(View.GONE);
                    // remove IDPK passenger line
                    for (int i = 0; i < getChildCount(); i++) {
                        if (getChildAt(i) instanceof TicketHistoryPassengerLine) {
                            removeViewAt(i);
                        }
                    }
                } else {
                    boolean specificWidget = false;
                    if(!trains.isEmpty() && Clock.instance.now().isAfter(ListUtils.getFromEnd(1, trains).getDateTime2())){
                        specificWidget = true;
                    }else {
                        for (EswsBasket$EswsBasketTicketsInfo ticketsInfo : passengerLineTicketsInfoList) {
                            IdpkTicket idpkTicketX = IdpkTicket.fromEsws(ticketsInfo);
                            if (idpkTicketX != null && idpkTicket.getIdsInfo().getActivationType() == 1 && idpkTicket.getValidFrom() != null && idpkTicket.getValidFrom().isAfter(ListUtils.getFromEnd(1, trains).getDateTime2())) {
                                specificWidget = true;
                                break;
                            }
                        }
                    }
                    if (specificWidget) {
                        headerText.setText(getContext().getString(R.string.tickets_history_departure_at_validity));
                        headerText.setPadding(0, 0, headerText.getPaddingRight(), 0);
                        findViewById(R.id.root_header).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_header_left).setOnClickListener(null);
                        iconView.setVisibility(View.GONE);
                        View tripView = getTripViewAt(childInsertIndex);
                        if (tripView != null && tripView.getTag() instanceof ViewHolderTrip) {
                            ViewHolderTrip tripVH = (ViewHolderTrip) tripView.getTag();
                            tripVH.setupForHistoryIdpkGoneState(ticketInfo, trainInfo.getTrains(), trainInfo.getConn(), historyContext, getContext());
                            childInsertIndex++;
                        } else {
                            removeTripViewAt(childInsertIndex);
                            View view = viewCache.loadTripForHistoryIdpkInactive(this, ticketInfo, trainInfo.getTrains(), trainInfo.getConn(), historyContext, getContext()).getView();
                            addView(view, childInsertIndex++);
                        }
                    } else {
                        showRegularConnectionWidget(trains, trainInfo, ticketInfo, passengerLineTicketsInfoList, historyContext, thereNotBack, no);
                    }
                }
            } else if (ticketInfo.isDuk()) {
                DukTicket dukTicket = DukTicket.fromEsws(ticketInfo);
                Logger.debug("FjResultJourney", "showDukTicket: ticket: " + dukTicket);
                if (dukTicket == null || (TextFormatter.isExpired(ticketInfo) && !ticketInfo.isRefunded())) {
                    Logger.debug("FjResultJourney", "showDukTicket: dukTicket == null || expired");
                    showRegularConnectionWidget(trains, trainInfo, ticketInfo, passengerLineTicketsInfoList, historyContext, thereNotBack, no);
                } else if (ticketInfo.isValid() || (ticketInfo.isRefunded() && !ticketInfo.getAttachments().isEmpty())) {
                    findViewById(R.id.root_header).setVisibility(View.GONE);
                    // remove DUK passenger line
                    for (int i = 0; i < getChildCount(); i++) {
                        if (getChildAt(i) instanceof TicketHistoryPassengerLine) {
                            removeViewAt(i);
                        }
                    }
                } else {
                    boolean specificWidget = false;
                    if(!trains.isEmpty() && Clock.instance.now().isAfter(ListUtils.getFromEnd(1, trains).getDateTime2())){
                        specificWidget = true;
                    }else {
                        for (EswsBasket$EswsBasketTicketsInfo ticketsInfo : passengerLineTicketsInfoList) {
                            DukTicket dukTicketX = DukTicket.fromEsws(ticketsInfo);
                            if (dukTicketX != null && dukTicketX.getValidSince() != null && dukTicket.getValidSince().isAfter(ListUtils.getFromEnd(1, trains).getDateTime2())) {
                                specificWidget = true;
                                break;
                            }
                        }
                    }
                    if (specificWidget) {
                        headerText.setText(getContext().getString(R.string.tickets_history_departure_at_validity));
                        headerText.setPadding(0, 0, headerText.getPaddingRight(), 0);
                        findViewById(R.id.ll_header_left).setOnClickListener(null);
                        iconView.setVisibility(View.GONE);
                        View tripView = getTripViewAt(childInsertIndex);
                        if (tripView != null && tripView.getTag() instanceof ViewHolderTrip) {
                            ViewHolderTrip tripVH = (ViewHolderTrip) tripView.getTag();
                            tripVH.setupForHistoryDukGoneState(ticketInfo, trainInfo.getTrains(), trainInfo.getConn(), historyContext, getContext());
                            childInsertIndex++;
                        } else {
                            removeTripViewAt(childInsertIndex);
                            View view = viewCache.loadTripForHistoryDukInactive(this, ticketInfo, trainInfo.getTrains(), trainInfo.getConn(), historyContext, getContext()).getView();
                            addView(view, childInsertIndex++);
                        }
                    } else {
                        Logger.debug("FjResultJourney", "showDukTicket: regular connection widget");
                        showRegularConnectionWidget(trains, trainInfo, ticketInfo, passengerLineTicketsInfoList, historyContext, thereNotBack, no);
                    }
                }
            } else {
                Logger.debug("FjResultJourney", "setJourneyTicketDetail: other providers");
                // For other providers, the widgets are hidden only for a valid ticket whose first
                // attachment has type 3. An empty attachment list falls through to the regular
                // widget.
                if (ticketInfo.isValid() && !ticketInfo.getAttachments().isEmpty() && ((EswsBasket$EswsBasketTicketsAttachmentInfo) ticketInfo.getAttachments().get(0)).getType() == 3) {
                    Logger.debug("FjResultJourney", "setJourneyTicketDetail - hide all connections widgets");
                    findViewById(R.id.root_header).setVisibility(View.GONE);
                    if (ticketInfo.isIdsJmk() || ticketInfo.isIdsOk() || ticketInfo.isIdeska() || ticketInfo.isIdzk() || ticketInfo.isIdpk() || ticketInfo.isDuk()) {
                        // remove passenger lines
                        for (int i = 0; i < getChildCount(); i++) {
                            if (getChildAt(i) instanceof TicketHistoryPassengerLine) {
                                removeViewAt(i);
                            }
                        }
                    }
                } else {
                    showRegularConnectionWidget(trains, trainInfo, ticketInfo, passengerLineTicketsInfoList, historyContext, thereNotBack, no);
                }
            }
            // For IDSJMK, IDZK and IDPK tickets, passenger lines are stripped whatever branch ran
            // above. This has to happen before the loop below adds fresh lines, or the new lines
            // would be removed too.
            if (ticketInfo.isIdsJmk() || ticketInfo.isIdzk() || ticketInfo.isIdpk()) {
                for (int i = 0; i < getChildCount(); i++) {
                    if (getChildAt(i) instanceof TicketHistoryPassengerLine) {
                        removeViewAt(i);
                    }
                }
            }

            // ticket passenger line
            for (int a = 0; a < passengerLineTicketsInfoList.size(); a++) {
                // removeTripViewAt is called on the slot before each line is inserted there.
                removeTripViewAt(childInsertIndex);
                JourneyListener onClickTrips = new JourneyListener(this, 14);
                TicketHistoryPassengerLine vip = (TicketHistoryPassengerLine) inflater.inflate(R.layout.ticket_history_passenger_item, this, false);
                LinePosition cp;
                // Only the first line is JUST_ONE, even when more lines follow. For 3 tickets the
                // positions are JUST_ONE, NEXT_FROM_MORE, LAST_FROM_MORE. For 1 ticket the
                // position is JUST_ONE.
                if (a == 0) {
                    cp = LinePosition.JUST_ONE;
                    // A negative bottom padding pulls the following content up by that margin.
                    setPadding(this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingRight(), -getResources().getDimensionPixelOffset(R.dimen.margin_vert_normal));
                } else if (a == passengerLineTicketsInfoList.size() - 1) {
                    cp = LinePosition.LAST_FROM_MORE;
                    setPadding(this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingRight(), -getResources().getDimensionPixelOffset(R.dimen.margin_vert_normal));
                } else {
                    cp = LinePosition.NEXT_FROM_MORE;
                    setPadding(this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingRight(), -getResources().getDimensionPixelOffset(R.dimen.margin_vert_none));
                }
                vip.setParam(onClickTrips, passengerLineTicketsInfoList.get(a), cp, true);
                addView(vip, childInsertIndex++);
            }
            // After the loop the bottom padding is always -margin_vert_normal, whatever the last
            // iteration set, including when no passenger lines were added.
            setPadding(this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingRight(), -getResources().getDimensionPixelOffset(R.dimen.margin_vert_normal));

            View rootOverlay = findViewById(R.id.rl_root_overlay);
            // The layout may lack rl_root_overlay, so its top padding is only adjusted when the
            // view is present.
            if (rootOverlay != null) {
                rootOverlay.setPadding(rootOverlay.getPaddingLeft(), getResources().getDimensionPixelOffset(R.dimen.margin_vert_small_normal), rootOverlay.getPaddingRight(), rootOverlay.getPaddingBottom());
            }

            // The divider is hidden whenever a ticket is bound.
            viewDivider.setVisibility(View.GONE);
        } else {
            Logger.error("FjResultJourney", "setJourneyTicketHistory - null ticket");
        }


        // Runs for both null and non-null tickets. ^s^ becomes the header text and ^c^ the
        // direction text, so with direction 0 the ^c^ part is empty.
        findViewById(R.id.root_header).setContentDescription(
                getContext().getResources().getString(R.string.fj_result_header_description)
                        .replace("^s^", headerText.getText().toString())
                        .replace("^c^", directionText.getText().toString()));
    }

}
