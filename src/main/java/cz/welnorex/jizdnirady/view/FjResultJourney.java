package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import cz.welnorex.ads.presentation.ui.DelayClickListener;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.TicketSummaryActivity;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.crws.CrwsConnections$CrwsConnectionInfo;
import cz.welnorex.jizdnirady.crws.CrwsConnections$CrwsConnectionTrainInfo;
import cz.welnorex.jizdnirady.esws.EswsBasket$EswsBasketOffersInfo;
import cz.welnorex.jizdnirady.esws.EswsBasket$EswsBasketOffersPartsInfo;
import cz.welnorex.jizdnirady.esws.EswsBasket$EswsBasketTicketsInfo;
import cz.welnorex.jizdnirady.esws.EswsBasket$EswsBasketTicketsThereAndBackInfo;
import cz.welnorex.jizdnirady.esws.EswsBasket$EswsBasketTicketsTrainsInfo;
import cz.welnorex.jizdnirady.model.TicketPlace;
import cz.welnorex.jizdnirady.model.TicketPlacesWrapper;
import cz.welnorex.jizdnirady.style.StyleUtils;

import formatting.TextFormatter;
import handlers.CustomerProfileTranslationDao;
import handlers.JourneyListener;
import logging.Logger;
import time.DateTime;
import tuples.ValueTriple;
import utils.DateFormatter;
import utils.TextColorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Vertical layout showing a journey's trip and transfer rows as child views, with a header and a
 * buy button area. The button area switches between the setBuyBtn* states. Child views are reused
 * or returned to viewCache rather than always being rebuilt.
 */
public class FjResultJourney extends LinearLayout {
    public TicketHistoryContext historyContext;

    /**
     * Builds the seat list for the train at trainIndex across all tickets. Each ticket gets a
     * group of (id, isBack, trains), so invalid tickets, or tickets whose leg has no train at that
     * index, keep an empty group and add no places. A trainIndex out of range for a leg is
     * skipped, never thrown.
     */
    public static TicketPlacesWrapper buildTicketPlacesWrapper(int trainIndex, List tickets) {
        TicketPlacesWrapper twr = new TicketPlacesWrapper();
        ArrayList groups = new ArrayList<>();
        for (int i = 0; i < tickets.size(); ++i) {
            EswsBasket$EswsBasketTicketsInfo ticketInfo = (EswsBasket$EswsBasketTicketsInfo) tickets.get(i);
            groups.add(new ValueTriple(ticketInfo.getId(), Boolean.valueOf(ticketInfo.isBack()), new ArrayList<>()));
            if (ticketInfo.isValid()) {
                boolean useThere = true;
                // Direction 3 picks the back leg for back tickets. Every other direction reads the
                // there leg.
                if (ticketInfo.getDirection() == 3) {
                    useThere = !ticketInfo.isBack();
                } else if (ticketInfo.getDirection() != 0 && ticketInfo.getDirection() != 1) {
                    ticketInfo.getDirection();
                }
                EswsBasket$EswsBasketTicketsThereAndBackInfo thereAndBack = useThere ? ticketInfo.getThere() : ticketInfo.getBack();
                List trains = thereAndBack != null ? thereAndBack.getTrains() : null;
                if (trains != null && trainIndex >= 0 && trainIndex < trains.size()) {
                    ((List) ((ValueTriple) groups.get(i)).third).add((EswsBasket$EswsBasketTicketsTrainsInfo) trains.get(trainIndex));
                }
            }
        }
        for (int i = 0; i < groups.size(); ++i) {
            ValueTriple group = (ValueTriple) groups.get(i);
            Object trainsInfo = group.third;
            Object isBack = group.second;
            Object ticketId = group.first;
            for (EswsBasket$EswsBasketTicketsTrainsInfo jclassInfo : (List<EswsBasket$EswsBasketTicketsTrainsInfo>) trainsInfo) {
                ListIterator places = jclassInfo.getPlace().listIterator(0);
                while (places.hasNext()) {//passengers iterator
                    String place = (String) places.next();
                    if (place == null || place.isEmpty()) {
                        continue;
                    }
                    TicketPlace m;
                    // Places holding "/" need exactly two parts, or the place is dropped. "12/45"
                    // gives "12" and "45". "/45" gives "" and "45". "12/" is dropped, because
                    // split drops trailing empty strings and leaves one part. "1/2/3" is also
                    // dropped.
                    if (place.contains("/")) {
                        String[] parts = place.split("/");
                        if (parts.length != 2)
                            continue;
                        m = new TicketPlace(place, parts[0], parts[1], (String) ticketId, (Boolean) isBack, jclassInfo.getConnIndex(), jclassInfo.getTicketSchemaEnabled());
                    } else {
                        // The pattern is anchored at the start, and find() matches only a prefix:
                        // non-digits, then digits. "A12" gives "A" and "12". "A12B" also gives "A"
                        // and "12", ignoring the tail.
                        Pattern pattern = Pattern.compile("^(\\D+)(\\d+)");
                        Matcher matcher = pattern.matcher(place);
                        if (matcher.find()) {
                            String seat = matcher.group(1);
                            String carrigeNumber = matcher.group(2);
                            m = new TicketPlace(place, seat != null ? seat : "", carrigeNumber != null ? carrigeNumber : "", (String) ticketId, (Boolean) isBack, jclassInfo.getConnIndex(), jclassInfo.getTicketSchemaEnabled());
                        } else {
                            // No leading non-digits followed by digits, for example "12" or "AB".
                            // The vehicle becomes the second value and the whole place the third.
                            m = new TicketPlace(place, jclassInfo.getVehicle(), place, (String) ticketId, (Boolean) isBack, jclassInfo.getConnIndex(), jclassInfo.getTicketSchemaEnabled());
                        }
                    }
                    // schemaEnabled is only ever set to true here. One train with the schema
                    // enabled marks the whole wrapper.
                    if (jclassInfo.getTicketSchemaEnabled()) {
                        twr.schemaEnabled = true;
                    }
                    twr.places.add(m);
                }
            }
        }
        return twr;
    }

    /**
     * Returns an empty string when both flags are false. Both together are joined with ", ".
     */
    public static String buildPriceCaption(Context context, boolean hasThereAndBack, boolean hasSecondDirection)
    {
        StringBuilder sb = new StringBuilder();
        if (hasThereAndBack)
            sb.append(context.getString(R.string.buy_price_caption_there_and_back));
        if (hasSecondDirection)
        {
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(context.getString(R.string.buy_price_caption_part_of_route));
        }
        return sb.toString();
    }

    /**
     * Bundle keys are prefixed with the TicketSummaryActivity class name, for example "<that
     * name>.BUNDLE_CURRENT_CLASS".
     */
    public static final String CURRENT_CLASS_BUNDLE_KEY = TicketSummaryActivity.class.getName().concat(".BUNDLE_CURRENT_CLASS");
    public static final String EXTRA_VEHICLE_CLASSES = TicketSummaryActivity.class.getName().concat(".BUNDLE_VEHICLE_CLASSES");
    public static final String EXTRA_CURRENT_RESERVATION_TYPE = TicketSummaryActivity.class.getName().concat(".BUNDLE_CURRENT_RESERVATION_TYPE");
    public static final String EXTRA_RESERVATIONS_INFO = TicketSummaryActivity.class.getName().concat(".BUNDLE_RESERVATIONS_INFO");
    public JourneyListener pendingTask;
    public static int cachedLayoutValue = -1;

    public FjResultJourneyViewCache viewCache;

    public final LayoutInflater inflater;

    /**
     * The buy button and its "more" part are shown only when a purchase URL exists. Price,
     * caption, warning and divider are hidden.
     */
    public void setBuyBtnInit(boolean hasUrlAvailable, Context ctx) {
        setBuyBtnOutlined();
        btnBuyMoreIcon.setEnabled(true);
        txtPrice.setVisibility(GONE);
        txtCaption.setVisibility(GONE);
        setLoading(false);
        btnBuyWarning.setVisibility(GONE);
        divider.setVisibility(GONE);
        btnBuyTicket.setVisibility(hasUrlAvailable ? VISIBLE : GONE);
        btnBuyTicket.setEnabled(true);
        setBuyMoreVisibility(hasUrlAvailable ? VISIBLE : GONE);
    }

    public void setBuyBtnPrice(EswsBasket$EswsBasketOffersInfo offer, boolean showPartOfRoute, Context ctx) {
        // Restores the outlined background and normal tint, which setBuyBtnDisabledGrayed
        // replaces. The other enabled states do the same.
        setBuyBtnOutlined();
        btnBuyMoreIcon.setEnabled(true);
        int currency = -1;
        // Currency comes from the first there part, else the first back part, else stays -1.
        if (!offer.getParts().isEmpty())
            currency = ((EswsBasket$EswsBasketOffersPartsInfo) offer.getParts().get(0)).getCurrency();
        else if (!offer.getPartsBack().isEmpty())
            currency = ((EswsBasket$EswsBasketOffersPartsInfo) offer.getPartsBack().get(0)).getCurrency();
        String priceStr = TextFormatter.formatPrice(offer.getPrice(), currency, -1, getContext(), true);
        txtPrice.setText(priceStr);
        txtPrice.setVisibility(VISIBLE);
        String captionStr = buildPriceCaption(getContext(), isThereAndBack, showPartOfRoute);
        if (captionStr.isEmpty()) {
            txtCaption.setVisibility(GONE);
        } else {
            txtCaption.setText(captionStr);
            txtCaption.setVisibility(VISIBLE);
        }
        setLoading(false);
        btnBuyWarning.setVisibility(GONE);
        divider.setVisibility(VISIBLE);
        btnBuyTicket.setVisibility(VISIBLE);
        btnBuyTicket.setEnabled(true);
        setBuyMoreVisibility(VISIBLE);
    }

    public void setBuyBtnLoading(Context ctx, int currentClass) {
        setBuyBtnOutlined();
        btnBuyMoreIcon.setEnabled(true);
        txtPrice.setVisibility(GONE);
        setLoading(true);
        txtCaption.setVisibility(GONE);
        btnBuyWarning.setVisibility(GONE);
        divider.setVisibility(VISIBLE);
        btnBuyTicket.setVisibility(VISIBLE);
        setBuyMoreVisibility(VISIBLE);
    }

    public void setBuyBtnFailed(Context ctx) {
        setBuyBtnOutlined();
        btnBuyMoreIcon.setEnabled(true);
        txtPrice.setVisibility(GONE);
        setLoading(false);
        txtCaption.setVisibility(GONE);
        btnBuyWarning.setVisibility(VISIBLE);
        divider.setVisibility(VISIBLE);
        btnBuyTicket.setVisibility(VISIBLE);
        btnBuyTicket.setEnabled(true);
        setBuyMoreVisibility(VISIBLE);
    }

    public void setBuyBtnDisabled(Context ctx) {
        btnBuyTicket.setVisibility(GONE);
        txtPrice.setVisibility(GONE);
        txtCaption.setVisibility(GONE);
        setLoading(false);
        btnBuyWarning.setVisibility(GONE);
        divider.setVisibility(GONE);
        setBuyMoreVisibility(GONE);
    }

    /**
     * Keeps the buy button visible but disabled and greyed. It is the only state that swaps the
     * background and tint away from the outlined look.
     */
    public void setBuyBtnDisabledGrayed(Context ctx) {
        btnBuyTicket.setVisibility(VISIBLE);
        btnBuyTicket.setEnabled(false);
        btnBuyMoreIcon.setEnabled(false);
        txtPrice.setVisibility(GONE);
        setLoading(false);
        btnBuyWarning.setVisibility(GONE);
        txtCaption.setVisibility(GONE);
        divider.setVisibility(GONE);
        setBuyMoreVisibility(VISIBLE);
        setBuyBtnTintColor(btnBuyDisabledColor);
        btnBuyTicket.setBackgroundResource(R.drawable.btn_buy_ticket_outlined_disabled);
    }

    public void setBuyBtnClearAndEnabled(Context ctx) {
        setBuyBtnOutlined();
        btnBuyMoreIcon.setEnabled(true);
        txtPrice.setVisibility(GONE);
        txtCaption.setVisibility(GONE);
        setLoading(false);
        btnBuyWarning.setVisibility(GONE);
        divider.setVisibility(GONE);
        btnBuyTicket.setVisibility(VISIBLE);
        btnBuyTicket.setEnabled(true);
        setBuyMoreVisibility(VISIBLE);
    }

    public void setBuyBtnOnClickListener(OnClickListener listener) {
        btnBuyTicket.setOnClickListener(listener);
    }

    /**
     * Walks the holders in order. i counts only ViewHolderTrip entries and indexes
     * connection.getTrains(), so every trip path must increment i exactly once. Otherwise later
     * holders read the wrong train's delay.
     */
    public final void updateDelayIndicators() {
        int i = 0;
        for (ViewHolderBase item : items) {
            if (item instanceof ViewHolderTrip) {
                CrwsConnections$CrwsConnectionTrainInfo t = (CrwsConnections$CrwsConnectionTrainInfo) connection.getTrains().get(i);
                ViewHolderTrip itemRef = (ViewHolderTrip) item;
                // Trip views lacking either delay view are skipped without changes.
                if (ViewHolderTrip.getPager(itemRef).findViewWithTag("txtDelay") == null
                        || ViewHolderTrip.getPager(itemRef).findViewWithTag("ivDelayIndicator") == null) {
                    i++;
                    continue;
                }
                View trainChangeTxt = ViewHolderTrip.getPager(itemRef).findViewWithTag("txtExtraordinaryChange");
                // A visible extraordinary-change text takes priority, so the delay views are left
                // as they are.
                if (trainChangeTxt != null && trainChangeTxt.getVisibility() == View.VISIBLE) {
                    i++;
                    continue;
                }
                // 300000 ms is five minutes. The delay data counts as fresh while its timestamp is
                // younger than that.
                String historyStr = StyleUtils.getDelayText(getContext(), t, t.getDelay(), t.getDelayText(), t.getFromTable(), t.getTimestamp() + 300000 > System.currentTimeMillis(), settings.getDelayStyleOption());
                int color = StyleUtils.getDelayColor(getContext(), t, t.getDelay(), t.getDelayText(), t.getTimestamp() + 300000 > System.currentTimeMillis(), settings.getDelayStyleOption());
                // An empty delay text hides all delay views, except for DRT trains, which always
                // show their note instead.
                if (historyStr.isEmpty() && !t.getTrainData().getInfo().isDRT()) {
                    ViewHolderTrip.getPager(itemRef).findViewWithTag("txtDelay").setVisibility(GONE);
                    ViewHolderTrip.getPager(itemRef).findViewWithTag("ivDelayIndicator").setVisibility(GONE);
                    ViewHolderTrip.getPager(itemRef).findViewWithTag("ivDelayHistoryIndicator")
                            .setVisibility(GONE);
                } else if (t.getTrainData().getInfo().isDRT()) {
                    ViewHolderTrip.getPager(itemRef).findViewWithTag("llDelay").setVisibility(VISIBLE);
                    ViewHolderTrip.getPager(itemRef).findViewWithTag("ivDelayIndicator").setVisibility(GONE);
                    ViewHolderTrip.getPager(itemRef).findViewWithTag("ivDelayHistoryIndicator")
                            .setVisibility(GONE);

                    ViewHolderTrip.getPager(itemRef).findViewWithTag("txtDelay").setVisibility(VISIBLE);
                    ((TextView) ViewHolderTrip.getPager(itemRef).findViewWithTag("txtDelay"))
                            .setText(getContext().getString(R.string.drt_note));
                    ((TextView) ViewHolderTrip.getPager(itemRef).findViewWithTag("txtDelay"))
                            .setTextColor(ContextCompat.getColor(getContext(), R.color.text_secondary_light));
                } else {
                    // the indicator is shown only for the first train that has not departed yet
                    boolean hasSignificantDelay = i == 0 && !DateFormatter.isPast(t.getDateTime1().plusMinutes(settings.getSettings().delaysEnabled && t.hasDelay() ? t.getDelay() : 0))
                            && !StyleUtils.getShortDelayText(getContext(), t.getDelay(), t.getDelayText(), t.getFromTable(), t.getTimestamp() + 300000 > System.currentTimeMillis(), settings.getDelayStyleOption()).isEmpty();
                    if (!settings.getSettings().delaysEnabled || !hasSignificantDelay) {
                        ViewHolderTrip.getPager(itemRef).findViewWithTag("ivDelayIndicator").setVisibility(GONE);
                    } else {
                        ViewHolderTrip.getPager(itemRef).findViewWithTag("ivDelayIndicator").setVisibility(VISIBLE);
                        Drawable img = ((ImageView) ViewHolderTrip.getPager(itemRef).findViewWithTag("ivDelayIndicator"))
                                .getDrawable();
                        // mutate() gives this view its own drawable state. Without it, the color
                        // filter could tint other views sharing the same drawable.
                        img = img.mutate();
                        img.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    }

                    ViewHolderTrip.getPager(itemRef).findViewWithTag("txtDelay").setVisibility(VISIBLE);
                    ((TextView) ViewHolderTrip.getPager(itemRef).findViewWithTag("txtDelay"))
                            .setText(StyleUtils.formatDelayText(getContext(), historyStr));
                    if (t.hasSomethingInDelayHistory()) {
                        ViewHolderTrip.getPager(itemRef).findViewWithTag("ivDelayHistoryIndicator")
                                .setVisibility(VISIBLE);
                        Drawable img;
                        img = ((ImageView) ViewHolderTrip.getPager(itemRef).findViewWithTag("ivDelayHistoryIndicator"))
                                .getDrawable();

                        img = img.mutate();
                        img.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                        // The delay row opens the history only when there is history to show.
                        ViewHolderTrip.getPager(itemRef).findViewWithTag("llDelay").setOnClickListener(new DelayClickListener(9, this, t));
                    } else {
                        ViewHolderTrip.getPager(itemRef).findViewWithTag("ivDelayHistoryIndicator")
                                .setVisibility(GONE);
                    }
                }
                i++;
            }
        }
    }

    /**
     * True when getDateTime1() of the first train, shifted by its delay if any, is already before
     * now. Throws when the connection has no trains.
     */
    public final boolean isFirstTrainLate() {
        CrwsConnections$CrwsConnectionTrainInfo t = (CrwsConnections$CrwsConnectionTrainInfo) connection.getTrains().get(0);
        return t.getDateTime1().plusMinutes(t.hasDelay() ? t.getDelay() : (0)).isBefore(new DateTime());
    }

    public final ArrayList<ViewHolderBase> items = new ArrayList<>();
    public AppState settings;
    public CrwsConnections$CrwsConnectionInfo connection;
    public boolean isThereAndBack = false;
    public static Toast currentToast;

    public String auxDesc;

    public final ImageView iconView;
    public final TextView headerText;
    public final TextView directionText;
    public final View contentView;

    public final ImageButton arrowView;

    public final View divider;
    public final TextView txtPrice;
    public final TextView txtCaption;
    public final ImageView btnBuyWarning;
    public final ProgressBar pgsLoading;

    public final View btnBuyTicket;
    public final View btnBuyMore;
    public final ImageView btnBuyMoreIcon;
    public final ImageView btnBuyIcon;
    public final TextView btnBuyText;
    public final int btnBuyColor;
    public final int btnBuyDisabledColor;

    public final int baseChildIndex;
    public int childInsertIndex;

    public boolean hasSecondDirection;

    public final CustomerProfileTranslationDao clickHandler = new CustomerProfileTranslationDao(this, 12);

    public static FragmentManager fragmentManager;
    public static TypedValue typedValue;

    public CrwsConnections$CrwsConnectionInfo getConnection() {
        return connection;
    }

    public String getAuxDesc() {
        return auxDesc;
    }

    public void setAuxDesc(String auxDesc) {
        this.auxDesc = auxDesc;
    }

    public View getBtnBuyTicket() {
        return btnBuyTicket;
    }

    public ImageView getBtnBuyMore() {
        return btnBuyMoreIcon;
    }

    public ImageView getBtnBuyWarningIcon() {
        return btnBuyWarning;
    }

    /**
     * currentToast is static, so a new toast cancels the one shown by any instance and only one is
     * visible at a time.
     */
    public final void showToast(Context ctx, int stringId) {
        if (currentToast != null) {
            currentToast.cancel();
        }
        currentToast = TextColorUtil.makeToast(ctx, this, stringId);
        currentToast.show();
    }

    /**
     * Pridava polozky spoju a prestupu pro historii jizdenek.
     */
    public final void showRegularConnectionWidget(List connInfoThere,
                                             EswsBasket$EswsBasketTicketsThereAndBackInfo thereAndBack,
                                             EswsBasket$EswsBasketTicketsInfo conn,
                                             List tickets,
                                             TicketHistoryContext ticketHistoryContext,
                                             boolean hasSecondDirection,
                                             String auxDesc){
        Logger.log("FjResultJourney", "showRegularConnectionWidget");
        final View rootHeader = findViewById(R.id.root_header);
        rootHeader.setVisibility(VISIBLE);
        // Trips are built only when the connection trains and the ticket trains pair up one to
        // one. Otherwise only the header is shown.
        if(connInfoThere.size()==thereAndBack.getTrains().size()) {
            for (int i = 0; i < thereAndBack.getTrains().size(); ++i) {
                CrwsConnections$CrwsConnectionTrainInfo trainInfo = (CrwsConnections$CrwsConnectionTrainInfo) connInfoThere.get(i);
                EswsBasket$EswsBasketTicketsTrainsInfo trainsInfo = (EswsBasket$EswsBasketTicketsTrainsInfo) thereAndBack.getTrains().get(i);
                // nextChild is looked up before any transfer is inserted. An inserted transfer
                // shifts it to childInsertIndex, where the trip branch below then reuses it.
                View nextChild = getTripViewAt(childInsertIndex);

                final TicketPlacesWrapper tickets_the = buildTicketPlacesWrapper(i, tickets);

                // Every train after the first is preceded by a transfer item. childInsertIndex
                // then points past it.
                if (i > 0) {
                    childInsertIndex = addTransferItem(nextChild, childInsertIndex,
                            trainsInfo.getConnIndex(), ((EswsBasket$EswsBasketTicketsTrainsInfo) thereAndBack.getTrains().get(i - 1)).getConnIndex(),
                            trainInfo, ticketHistoryContext);
                }
                final boolean isFirstItem = i == 0;
                final boolean isLastItem = i+1 >= thereAndBack.getTrains().size();
                if (nextChild != null && nextChild.getTag() instanceof ViewHolderTrip) {
                    ViewHolderTrip holderTrip = (ViewHolderTrip)nextChild.getTag();
                    holderTrip.setupForHistory(conn, trainsInfo, thereAndBack.getConn(), trainInfo, isFirstItem, isLastItem, tickets_the,
                            trainInfo.getTimestamp() + 300 * 1000 > System.currentTimeMillis(), ticketHistoryContext, hasSecondDirection, auxDesc);
                    childInsertIndex++;
                }
                else
                {
                    // Whatever view sits at the slot, if not a trip, goes back to the cache and is
                    // replaced by a newly loaded trip view.
                    removeTripViewAt(childInsertIndex);
                    addView(viewCache.loadTripForHistory(this, conn, trainsInfo, thereAndBack.getConn(), trainInfo, isFirstItem, isLastItem, tickets_the, ticketHistoryContext, hasSecondDirection, auxDesc).getView(), childInsertIndex++);
                }
            }
        }
    }

    /**
     * numTrains and numTrainsBack are the connection indexes of the current and previous train.
     * Consecutive indexes show the real link distance, and only when it is above zero. A gap shows
     * a transfer with distance -1. An existing transfer view at the slot is reused. Returns the
     * index after the last reused or added view, unchanged when nothing was added.
     */
    public final int addTransferItem(View nextChild, int childIndex, int numTrains, int numTrainsBack,
                                CrwsConnections$CrwsConnectionTrainInfo ctrain, TicketHistoryContext ticketHistoryContext){
        if(numTrains-1 == numTrainsBack) {
            if (ctrain.getLinkDist() > 0) {
                if (nextChild != null && nextChild.getTag() instanceof ViewHolderTransfer) {
                    ViewHolderTransfer tt = (ViewHolderTransfer) nextChild.getTag();
                    tt.setup(ctrain.getLinkDist(), 0, connection.getId(), ctrain.getFormattedLinkDesc(), null, null);
                    items.add(tt);
                    childIndex++;
                }else{
                    addView(viewCache.loadTransferForHistory(this, ctrain.getLinkDist(), 0, null, connection.getId(), ctrain.getFormattedLinkDesc(), ticketHistoryContext, connection, null, null).getView(), childIndex++);
                }
            }
        }else{
            if (nextChild != null && nextChild.getTag() instanceof ViewHolderTransfer) {
                ViewHolderTransfer tt = (ViewHolderTransfer) nextChild.getTag();
                tt.setup(-1, 0, connection.getId(), ctrain.getFormattedLinkDesc(), null, null);
                items.add(tt);
                childIndex++;
            }else {
                addView(viewCache.loadTransferForHistory(this, -1, 0, null, connection.getId(), ctrain.getFormattedLinkDesc(), ticketHistoryContext, connection,
                        null, null).getView(), childIndex++);
            }
        }
        return childIndex;
    }

    /**
     * The last child is never offered for reuse. With 5 children, indexes 0 to 3 return a view and
     * 4 or more return null.
     */
    public final View getTripViewAt(int childIndex){
        return childIndex < getChildCount()-1 ? getChildAt(childIndex) : null;
    }

    /**
     * Same bound as getTripViewAt, so the last child is never removed here. The removed holder is
     * returned to viewCache for reuse.
     */
    public final void removeTripViewAt(int childIndex){
        if(childIndex < getChildCount()-1){
            View nextChild = getChildAt(childIndex);
            removeViewAt(childIndex);
            viewCache.save((ViewHolderBase) nextChild.getTag());
        }
    }

    /**
     * Turns the header into the ticket-validity title, with no direction, no click action and no
     * icon. Then reuses a trip view at childIndex or loads an inactive one. Always returns
     * childIndex + 1.
     */
    public final int addTicketHistoryItem(EswsBasket$EswsBasketTicketsInfo ticket, int childIndex, boolean showBottomSep) {
        String headerStr = getContext().getString(R.string.tickets_history_by_ticket_validity);
        headerText.setText(headerStr);
        headerText.setPadding(0, 0, headerText.getPaddingRight(), 0);
        directionText.setText("");
        findViewById(R.id.ll_header_left).setOnClickListener(null);
        iconView.setVisibility(GONE);
        findViewById(R.id.root_header).setVisibility(VISIBLE);

        int ticketHisotryChildIndex = childIndex;

        View nextChild = getTripViewAt(ticketHisotryChildIndex);
        ViewHolderTrip holderTrip = null;
        if (nextChild != null && nextChild.getTag() instanceof ViewHolderTrip) {
            holderTrip = (ViewHolderTrip)nextChild.getTag();
            holderTrip.setupForHistoryRegionalGoneState(ticket, getContext());
        }else{
            removeTripViewAt(ticketHisotryChildIndex);
            holderTrip = viewCache.loadTripForHistoryRegionalInactive(this, ticket, getContext());
            addView(holderTrip.getView(), childIndex);
        }
        if (showBottomSep)
            holderTrip.setBottomPadding(getResources().getDimensionPixelOffset(R.dimen.margin_vert_large));

        return childIndex + 1;
    }

    public FjResultJourney(Context context) {
        this(context, null);
    }

    private void setBuyMoreVisibility(int visibility) {
        btnBuyMoreIcon.setVisibility(visibility);
        btnBuyMore.setVisibility(visibility);
    }

    private void setBuyBtnTintColor(int color) {
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
        btnBuyIcon.setColorFilter(color, mode);
        btnBuyText.setTextColor(color);
        btnBuyMore.setBackgroundColor(color);
        btnBuyMoreIcon.setColorFilter(color, mode);
    }

    public final void setBuyBtnOutlined() {
        btnBuyTicket.setBackgroundResource(R.drawable.btn_buy_ticket_outlined);
        setBuyBtnTintColor(btnBuyColor);
    }
}
