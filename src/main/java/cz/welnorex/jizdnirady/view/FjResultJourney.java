/*
 * Builds one journey card: an inflated header with the departure time, a right-hand label and a
 * delay icon, followed by rows inserted from baseChildIndex + 1. The row helpers leave the final
 * child in place. setJourney binds a search result, setJourneyTicketDetail and
 * setJourneyTicketHistory bind a bought ticket, setJourneyTicketSummary binds a price offer, and
 * the setBuyBtn methods switch the look of the buy area. Trip and transfer rows are holders kept
 * in view tags and recycled through the stacks of FjResultJourneyViewCache. setViewCache must run
 * before any method that reads settings or viewCache, and a card must exist before ViewHolderTrip
 * reads inactiveColorValue.
 */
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
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.model.TicketPlace;
import cz.welnorex.jizdnirady.model.TicketPlacesWrapper;
import cz.welnorex.jizdnirady.style.CustomHtml;
import cz.welnorex.jizdnirady.style.StyleUtils;
import text.TextFormatter;
import handlers.CustomerProfileTranslationDao;
import handlers.JourneyListener;
import app.util.DimensionUtils;
import app.util.Logger;
import time.DateTime;
import tuples.ValueTriple;
import utils.DateFormatter;
import utils.TextColorUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.text.SpannedString;
import cz.welnorex.jizdnirady.dialog.HeaderClickListener;
import cz.welnorex.jizdnirady.fragment.PreDrawListener;
import tb.DateRange;
import util.JourneyComparator;
import cz.welnorex.jizdnirady.ids.duk.models.DukTicket;
import cz.welnorex.jizdnirady.ids.ideska.models.IdeskaTicket;
import cz.welnorex.jizdnirady.ids.idpk.models.IdpkTicket;
import cz.welnorex.jizdnirady.ids.idsjmk.models.IdsJmkTicket;
import cz.welnorex.jizdnirady.ids.idsok.models.IdsOkTicket;
import cz.welnorex.jizdnirady.ids.idzk.models.IdzkTicket;
import dateformat.DateTimeUtils;
import lists.ListUtils;
import time.Clock;
import android.util.AttributeSet;
import cz.welnorex.jizdnirady.db.CommonDb;
import listener.JourneyEventListener;
import utils.PriceFormatter;
import text.StringHelper;
import util.JourneyDetails;
import java.util.concurrent.TimeUnit;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import androidx.viewpager.widget.ViewPager;
import core.AppHolder;
import java.util.Stack;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import cz.welnorex.jizdnirady.activity.DelayHistoryActivity;
import cz.welnorex.jizdnirady.activity.WebActivity;
import cz.welnorex.jizdnirady.crws.CrwsTrains;
import cz.welnorex.jizdnirady.crws.CrwsUtils;
import font.TypefaceLoader;
import logging.LogUtils;
import tickets.RegionalIdsHelper;
import java.util.Collections;
import java.util.HashSet;
import android.annotation.SuppressLint;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import androidx.annotation.DrawableRes;
import app.util2.RestrictionFormatter;
import fixedcode.FixedCodeMode;
import helpers.RouteUtils;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import app.AppStateHolder;
import cz.welnorex.jizdnirady.crws.CrwsDateFormatter;
import font.RobotoTextViewHelper;
import com.android.billingclient.api.ViewHelpers;
import cz.welnorex.ads.presentation.ui.IndexedClickListener;
import cz.welnorex.jizdnirady.cpp.CppClassDescriptions.CppClassDescription;
import cz.welnorex.jizdnirady.cpp.CppUtils;
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsConnectionTrainInfo;
import cz.welnorex.jizdnirady.crws.CrwsTrains.CrwsTrainDataInfo;
import cz.welnorex.jizdnirady.crws.CrwsTrains.CrwsTrainInfo;
import cz.welnorex.jizdnirady.crws.CrwsTrains.CrwsTrainRouteInfo;
import cz.welnorex.jizdnirady.esws.EswsBasket.BasketOffersPartsInfoClass;
import cz.welnorex.jizdnirady.esws.EswsBasket.EswsBasketOffersPlacesDescInfo;
import cz.welnorex.jizdnirady.esws.EswsBasket.EswsReservationType;
import cz.welnorex.jizdnirady.wrp.WrpFileDef;
import text.StringUtils;
import java.util.Iterator;
import java.util.Set;
import ticket.TicketCardData;

/**
 * After construction the children are the views of fj_result_journey. The set methods insert,
 * reuse and remove rows between the header and the final child, using the header's index stored in
 * baseChildIndex. Many public fields are the same views under two names, assigned together at the
 * end of the constructor.
 */
public class FjResultJourney extends LinearLayout {
    /** Name of the ticket summary screen (absent here), the prefix of the summary dialogs' keys. */
    public static final String TICKET_SUMMARY_CLASS_NAME = "cz.welnorex.jizdnirady.activity.TicketSummaryActivity";

    /** Place of a passenger line among the lines of one journey. */
    public enum JourneyPassengerPosition {
        /**
         * Within this class, setJourneyTicketDetail assigns JUST_ONE, NEXT_FROM_MORE and
         * LAST_FROM_MORE; the other constants are not assigned here.
         */
        JUST_ONE, FIRST_FROM_MORE, NEXT_FROM_MORE, LAST_FROM_MORE, COMPLEX_LAST_FROM_MORE, JUST_ONE_COMPLEX_LAST
    }

    /**
     * What the ticket rows hand to their screen. Every method has a default, so a screen overrides
     * only what it handles; a few names stand for the same action under another name and pass on.
     */
    public interface JourneyCallbacks {
        default void onOpenMenu() {
        }

        default void onSearchConnection(String from, String to, String combId) {
        }

        /**
         * Forwards to onShowPlacesClick, so a screen that overrides only onShowPlacesClick still
         * receives taps routed through showPlaces, onShowSeats or onShowPlaces.
         */
        default void onShowPlaces(TicketPlacesWrapper places) {
            onShowPlacesClick(places);
        }

        default void onShowPlacesClick(TicketPlacesWrapper places) {
        }

        default void onShowTicketPrices(EswsBasket.EswsBasketTicketsInfo ticket) {
        }

        default void onJourneysChanged() {
        }

        default void onActivateTicket(String errorMsg) {
        }

        /**
         * With the defaults, onShowConnection and showConnectionDetail both end in
         * onConnectionDetailClick; overriding either one cuts the chain at that point.
         */
        default void onShowConnection(CrwsConnections.CrwsConnectionInfo connection) {
            onConnectionDetailClick(connection);
        }

        default void onConnectionDetailClick(CrwsConnections.CrwsConnectionInfo connection) {
        }

        default void onUpdated() {
        }

        default void onTicketClick(EswsBasket.EswsBasketTicketsInfo ticket) {
        }

        default void onRefreshRequested() {
        }

        default void onActivateClick(String ticketId) {
        }

        default void onShowInfo(String first, String second, String third) {
        }

        /**
         * The default drops searchDetailKey; only an override of onShowSeats receives it.
         */
        default void onShowSeats(String searchDetailKey, TicketPlacesWrapper places) {
            onShowPlaces(places);
        }

        /**
         * The default reduces the connection to its comb id by calling getCombId on it, so
         * connection must not be null unless a screen overrides this method.
         */
        default void onFindConnection(String from, String to, CrwsConnections.CrwsConnectionInfo connection) {
            onSearchConnection(from, to, connection.getCombId());
        }

        default void showPlaces(TicketPlacesWrapper places) {
            onShowPlaces(places);
        }

        default void showConnectionDetail(CrwsConnections.CrwsConnectionInfo connection) {
            onShowConnection(connection);
        }

        /**
         * Takes the same path as onSearchConnection; the gone-state click helpers of
         * ViewHolderTrip call this with the comb id of the connection.
         */
        default void showGoneTicket(String from, String to, String combId) {
            onSearchConnection(from, to, combId);
        }
    }

    /** The holder pool and, from its app state, the settings the rows read. */
    public void setViewCache(FjResultJourneyViewCache viewCache) {
        // settings is the cache's app state, so cards sharing one cache read the same settings
        // object. setJourney, updateDelayIndicators and the ticket methods dereference settings
        // and viewCache, so this has to be called first.
        this.viewCache = viewCache;
        this.settings = viewCache.getGct();
    }

    /** Shows the current delays again (the list screens call it on their refresh). */
    public void refresh() {
        // Touches only the delay views that updateDelayIndicators reaches through items; the
        // header and the row structure stay as they are.
        updateDelayIndicators();
    }

    public void refreshView() {
        updateDelayIndicators();
    }

    /**
     * Set by setJourneyTicketDetail to the callbacks it was given.
     */
    public JourneyCallbacks historyContext;
    /**
     * Collects the seat places of the train at trainIndex from every ticket in two passes. The
     * first pass builds one (ticket id, back flag, train list) triple per ticket; the second turns
     * each place string of the gathered trains into a TicketPlace. schemaEnabled becomes true when
     * any gathered train has its ticket schema enabled. An empty tickets list, or an index that no
     * ticket reaches, gives a wrapper with no places.
     */
    public static TicketPlacesWrapper buildTicketPlacesWrapper(int trainIndex, List tickets) {
        TicketPlacesWrapper twr = new TicketPlacesWrapper();
        ArrayList groups = new ArrayList<>();
        for (int i = 0; i < tickets.size(); ++i) {
            EswsBasket.EswsBasketTicketsInfo ticketInfo = (EswsBasket.EswsBasketTicketsInfo) tickets.get(i);
            // A triple is added for every ticket, valid or not, so groups stays index-aligned with
            // tickets; the add below finds its triple by the same i.
            groups.add(new ValueTriple(ticketInfo.getId(), Boolean.valueOf(ticketInfo.isBack()), new ArrayList<>()));
            if (ticketInfo.isValid()) {
                boolean useThere = true;
                // Direction 3 takes the back leg when the ticket is marked back and the there leg
                // otherwise. Every other direction leaves useThere true and reads the there leg.
                if (ticketInfo.getDirection() == 3) {
                    useThere = !ticketInfo.isBack();
                } else if (ticketInfo.getDirection() != 0 && ticketInfo.getDirection() != 1) {
                    ticketInfo.getDirection();
                }
                EswsBasket.EswsBasketTicketsThereAndBackInfo thereAndBack = useThere ? ticketInfo.getThere() : ticketInfo.getBack();
                List trains = thereAndBack != null ? thereAndBack.getTrains() : null;
                // A trainIndex outside the leg's train list leaves the ticket's list empty, so
                // that ticket adds no places. A null leg or a null train list does the same.
                if (trains != null && trainIndex >= 0 && trainIndex < trains.size()) {
                    ((List) ((ValueTriple) groups.get(i)).third).add((EswsBasket.EswsBasketTicketsTrainsInfo) trains.get(trainIndex));
                }
            }
        }
        for (int i = 0; i < groups.size(); ++i) {
            ValueTriple group = (ValueTriple) groups.get(i);
            Object trainsInfo = group.third;
            Object isBack = group.second;
            Object ticketId = group.first;
            for (EswsBasket.EswsBasketTicketsTrainsInfo jclassInfo : (List<EswsBasket.EswsBasketTicketsTrainsInfo>) trainsInfo) {
                // Walks the passenger entries of one train; each non-empty entry becomes at most
                // one TicketPlace.
                ListIterator places = jclassInfo.getPlace().listIterator(0);
                while (places.hasNext()) {//passengers iterator
                    String place = (String) places.next();
                    // Null and empty entries are skipped rather than producing a blank place.
                    if (place == null || place.isEmpty()) {
                        continue;
                    }
                    TicketPlace m;
                    // A slash form is split into exactly two parts, passed as the second and third
                    // TicketPlace arguments: "12/45" gives "12" and "45". "1/2/3" gives three
                    // parts and "12/" gives one, since String.split drops trailing empty strings;
                    // both are skipped.
                    if (place.contains("/")) {
                        String[] parts = place.split("/");
                        if (parts.length != 2)
                            continue;
                        m = new TicketPlace(place, parts[0], parts[1], (String) ticketId, (Boolean) isBack, jclassInfo.getConnIndex(), jclassInfo.getTicketSchemaEnabled());
                    } else {
                        // Without a slash, a run of non-digits followed by digits at the start is
                        // split: "A23" gives group 1 "A" and group 2 "23". "B12x" gives "B" and
                        // "12", because find only needs a prefix match. A place starting with a
                        // digit, such as "45", does not match and falls to the vehicle branch.
                        Pattern pattern = Pattern.compile("^(\\D+)(\\d+)");
                        Matcher matcher = pattern.matcher(place);
                        if (matcher.find()) {
                            String seat = matcher.group(1);
                            String carrigeNumber = matcher.group(2);
                            m = new TicketPlace(place, seat != null ? seat : "", carrigeNumber != null ? carrigeNumber : "", (String) ticketId, (Boolean) isBack, jclassInfo.getConnIndex(), jclassInfo.getTicketSchemaEnabled());
                        } else {
                            // With no usable split, the train's vehicle goes in the second
                            // argument and the whole place string in the third.
                            m = new TicketPlace(place, jclassInfo.getVehicle(), place, (String) ticketId, (Boolean) isBack, jclassInfo.getConnIndex(), jclassInfo.getTicketSchemaEnabled());
                        }
                    }
                    // Only ever switched on, never back off, so one schema-enabled train among
                    // those gathered marks the whole wrapper.
                    if (jclassInfo.getTicketSchemaEnabled()) {
                        twr.schemaEnabled = true;
                    }
                    twr.getPlaces().add(m);
                }
            }
        }
        return twr;
    }
    /**
     * Joins up to two captions with ", ". Both flags true give the there-and-back text, a comma,
     * then the part-of-route text; only the second flag gives just that text. Both false give an
     * empty string, which setBuyBtnPrice takes as the signal to hide the caption.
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
     * Each key is the summary screen name plus a suffix, so these keys stay distinct from keys of
     * other screens that use the same suffixes.
     */
    public static final String ARG_SELECTED_CLASS_ID = TICKET_SUMMARY_CLASS_NAME.concat(".BUNDLE_CURRENT_CLASS");
    public static final String ARG_CLASSES = TICKET_SUMMARY_CLASS_NAME.concat(".BUNDLE_VEHICLE_CLASSES");
    public static final String RESERVATION_TYPE_KEY = TICKET_SUMMARY_CLASS_NAME.concat(".BUNDLE_CURRENT_RESERVATION_TYPE");
    public static final String RESERVATIONS_INFO_KEY = TICKET_SUMMARY_CLASS_NAME.concat(".BUNDLE_RESERVATIONS_INFO");
    public JourneyListener pendingTask;
    /**
     * Static and shared by all cards and trip rows. It is -1 until the first row that measures a
     * text height stores the screen width from DimensionUtils; after that every measurement reuses
     * that width. Nothing in this class sets it back.
     */
    public static int cachedLayoutValue = -1;
    public FjResultJourneyViewCache viewCache;
    public final LayoutInflater inflater;
    /**
     * Each setBuyBtn method sets the visibility of the price, caption, progress bar, warning icon,
     * price area and buy-more views itself, so the result does not depend on the state that came
     * before. Here the price area is hidden, and the button and buy-more views follow
     * hasUrlAvailable.
     */
    public void setBuyBtnInit(boolean hasUrlAvailable, Context ctx) {
        // Restores the outlined background and the normal tint, undoing the gray look left by
        // setBuyBtnDisabledGrayed.
        setBuyBtnOutlined();
        btnBuyMoreIcon.setEnabled(true);
        txtPrice.setVisibility(GONE);
        txtCaption.setVisibility(GONE);
        setLoading(false);
        btnBuyWarning.setVisibility(GONE);
        divider.setVisibility(GONE);
        // Without a URL, the button and the buy-more views are hidden as well; the price and
        // caption are hidden in either case.
        btnBuyTicket.setVisibility(hasUrlAvailable ? VISIBLE : GONE);
        btnBuyTicket.setEnabled(true);
        setBuyMoreVisibility(hasUrlAvailable ? VISIBLE : GONE);
    }
    /**
     * Shows the formatted offer price with the outlined button. The currency comes from the first
     * there part, else from the first back part, else it stays -1 and is handed to
     * TextFormatter.formatPrice as is.
     */
    public void setBuyBtnPrice(EswsBasket.EswsBasketOffersInfo offer, boolean showPartOfRoute, Context ctx) {
        setBuyBtnOutlined();
        btnBuyMoreIcon.setEnabled(true);
        int currency = -1;
        // Only the first part of a list supplies the currency.
        if (!offer.getParts().isEmpty())
            currency = ((EswsBasket.EswsBasketOffersPartsInfo) offer.getParts().get(0)).getCurrency();
        else if (!offer.getPartsBack().isEmpty())
            currency = ((EswsBasket.EswsBasketOffersPartsInfo) offer.getPartsBack().get(0)).getCurrency();
        String priceStr = TextFormatter.formatPrice(offer.getPrice(), currency, -1, getContext(), true);
        txtPrice.setText(priceStr);
        txtPrice.setVisibility(VISIBLE);
        // The caption reads the isThereAndBack field together with showPartOfRoute; an empty
        // result hides txtCaption rather than showing a blank line.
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
    /**
     * Progress bar on, price and caption off, price area visible. btnBuyTicket's enabled flag
     * stays as the previous state set it, whereas the other visible states set it to true.
     */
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
    /**
     * Same as the price look, except that the warning icon takes the place of the price and
     * caption.
     */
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
    /**
     * Hides the buy button, price area and buy-more views. Enabled flags, tint and background are
     * left as they were. The later visible states restore them through setBuyBtnOutlined, which
     * every state method except this one and the grayed one calls.
     */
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
     * The button and buy-more stay visible but disabled, with the disabled tint and the disabled
     * outlined background. The next call to setBuyBtnOutlined restores the normal look.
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
    /**
     * Like setBuyBtnInit with a URL present: the button and buy-more are visible and enabled, and
     * the price area is hidden.
     */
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
     * Re-applies delay text and indicators to trip rows already built by setJourney. i counts only
     * the ViewHolderTrip entries of items and indexes connection.getTrains() with them, so trip
     * holders in items must be in train order, as setJourney adds them. Views are looked up by tag
     * inside each row's pager, not through the holder's fields.
     */
    public final void updateDelayIndicators() {
        int i = 0;
        for (ViewHolderBase item : items) {
            if (item instanceof ViewHolderTrip) {
                CrwsConnections.CrwsConnectionTrainInfo t = connection.getTrains().get(i);
                ViewHolderTrip itemRef = (ViewHolderTrip) item;
                // A row whose pager lacks the txtDelay or ivDelayIndicator tag is left alone, but
                // i still advances so the following rows stay paired with their trains.
                if (ViewHolderTrip.getPager(itemRef).findViewWithTag("txtDelay") == null
                        || ViewHolderTrip.getPager(itemRef).findViewWithTag("ivDelayIndicator") == null) {
                    i++;
                    continue;
                }
                // A visible extraordinary-change text owns the delay area, so the row is skipped
                // as it is.
                View trainChangeTxt = ViewHolderTrip.getPager(itemRef).findViewWithTag("txtExtraordinaryChange");
                if (trainChangeTxt != null && trainChangeTxt.getVisibility() == View.VISIBLE) {
                    i++;
                    continue;
                }
                // The freshness argument is true while the train data is under 300000 ms, five
                // minutes, old. A timestamp of 10:00:00 counts as fresh at 10:04:59 and not at
                // 10:05:01.
                String historyStr = CustomHtml.delayHtml(getContext(), t, t.getDelay(), t.getDelayText(), t.getFromTable(), t.getTimestamp() + 300000 > System.currentTimeMillis(), settings.getDelayStyleOption());
                int color = CustomHtml.getDelayColor(getContext(), t, t.getDelay(), t.getDelayText(), t.getTimestamp() + 300000 > System.currentTimeMillis(), settings.getDelayStyleOption());
                // Three cases are handled. No delay text on a non-DRT train hides the delay views.
                // A DRT train shows the DRT note in the secondary color with no indicators.
                // Otherwise the delay text is shown with optional indicators.
                if (historyStr.isEmpty() && !t.getTrainData().getInfo().isDRT()) {
                    ViewHolderTrip.getPager(itemRef).findViewWithTag("txtDelay").setVisibility(GONE);
                    ViewHolderTrip.getPager(itemRef).findViewWithTag("ivDelayIndicator").setVisibility(GONE);
                    ViewHolderTrip.getPager(itemRef).findViewWithTag("ivDelayHistoryIndicator")
                            .setVisibility(GONE);
                } else if (t.getTrainData().getInfo().isDRT()) {
                    // The whole delay row is made visible here, because the DRT note needs it even
                    // if an earlier case hid its parts.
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
                            && !CustomHtml.delayText(getContext(), t.getDelay(), t.getDelayText(), t.getFromTable(), t.getTimestamp() + 300000 > System.currentTimeMillis(), settings.getDelayStyleOption()).isEmpty();
                    // Example for the first train: departure 10:00, delay 7 minutes, delays
                    // enabled, now 10:05. Then 10:07 is not past and, with a non-empty delay text,
                    // the indicator shows. With delays disabled the shift is 0, 10:00 is past, and
                    // the indicator is hidden. For later trains i is not 0, so the indicator is
                    // hidden.
                    if (!settings.getSettings().delaysEnabled || !hasSignificantDelay) {
                        ViewHolderTrip.getPager(itemRef).findViewWithTag("ivDelayIndicator").setVisibility(GONE);
                    } else {
                        ViewHolderTrip.getPager(itemRef).findViewWithTag("ivDelayIndicator").setVisibility(VISIBLE);
                        Drawable img = ((ImageView) ViewHolderTrip.getPager(itemRef).findViewWithTag("ivDelayIndicator"))
                                .getDrawable();
                        // mutate gives this view its own drawable state, so the color filter does
                        // not reach other views that loaded the same drawable resource.
                        img = img.mutate();
                        img.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    }

                    ViewHolderTrip.getPager(itemRef).findViewWithTag("txtDelay").setVisibility(VISIBLE);
                    ((TextView) ViewHolderTrip.getPager(itemRef).findViewWithTag("txtDelay"))
                            .setText(CustomHtml.toSpanned(getContext(), historyStr));
                    // The history icon and the click on the delay row appear only when the train
                    // has delay history; otherwise the history icon is hidden.
                    if (t.hasSomethingInDelayHistory()) {
                        ViewHolderTrip.getPager(itemRef).findViewWithTag("ivDelayHistoryIndicator")
                                .setVisibility(VISIBLE);
                        Drawable img;
                        img = ((ImageView) ViewHolderTrip.getPager(itemRef).findViewWithTag("ivDelayHistoryIndicator"))
                                .getDrawable();

                        img = img.mutate();
                        img.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                        ViewHolderTrip.getPager(itemRef).findViewWithTag("llDelay").setOnClickListener(new DelayClickListener(9, this, t));
                    } else {
                        ViewHolderTrip.getPager(itemRef).findViewWithTag("ivDelayHistoryIndicator")
                                .setVisibility(GONE);
                    }
                }
                // Advanced once per trip row on the normal path, matching the increments on the
                // skip paths.
                i++;
            }
        }
    }
    /**
     * True when the first train's departure, plus its delay if it has one, lies before now: 10:00
     * with a 3-minute delay gives true at 10:04 and false at 10:02. The connection needs at least
     * one train, since get(0) on an empty list throws.
     */
    public final boolean isFirstTrainLate() {
        CrwsConnections.CrwsConnectionTrainInfo t = connection.getTrains().get(0);
        return t.getDateTime1().plusMinutes(t.hasDelay() ? t.getDelay() : (0)).isBefore(new DateTime());
    }
    /**
     * Holders of the rows setJourney built, in display order; addTransferItem also appends the
     * transfer holders it reuses. updateDelayIndicators relies on the order of the trips.
     */
    public final ArrayList<ViewHolderBase> items = new ArrayList<>();
    public AppState settings;
    public CrwsConnections.CrwsConnectionInfo connection;
    public boolean isThereAndBack = false;
    /**
     * Static, so a toast from any card cancels the one shown by any other card before it appears.
     */
    public static Toast currentToast;
    public String auxDesc;
    public final ImageView iconView;
    public final TextView headerText;
    public final TextView directionText;
    public View contentView;
    public ImageButton arrowView;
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
    /**
     * Next child index while a ticket detail is built. setJourneyTicketDetail resets it to
     * baseChildIndex + 1, and the helpers move it past each row they place.
     */
    public int childInsertIndex;
    /**
     * Set by setPrevJourneyCD and, inside setJourneyTicketSummary, from the provider of each part;
     * the summary rows read it as one of their setup flags.
     */
    public boolean hasSecondDirection;
    public final CustomerProfileTranslationDao clickHandler = new CustomerProfileTranslationDao(this, 12);
    public static FragmentManager fragmentManager;
    public static TypedValue typedValue;
    public CrwsConnections.CrwsConnectionInfo getConnection() {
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
     * Cancels the previous toast before showing the new one, so repeated taps replace the message
     * instead of queueing toasts.
     */
    public final void showToast(Context ctx, int stringId) {
        if (currentToast != null) {
            currentToast.cancel();
        }
        currentToast = app.util2.ViewUtils.createResToastForView(ctx, stringId, Toast.LENGTH_SHORT, this);
        currentToast.show();
    }
    /**
     * Pridava polozky spoju a prestupu pro historii jizdenek.
     */
    public final void showRegularConnectionWidget(List connInfoThere,
                                             EswsBasket.EswsBasketTicketsThereAndBackInfo thereAndBack,
                                             EswsBasket.EswsBasketTicketsInfo conn,
                                             List tickets,
                                             JourneyCallbacks ticketHistoryContext,
                                             boolean hasSecondDirection,
                                             String auxDesc){
        Logger.log("FjResultJourney", "showRegularConnectionWidget");
        final View rootHeader = findViewById(R.id.root_header);
        rootHeader.setVisibility(VISIBLE);
        // Rows are built only when the connection's trains and the ticket leg's trains have the
        // same count, because they are paired by index. On a mismatch only the header is made
        // visible and no row is added.
        if(connInfoThere.size()==thereAndBack.getTrains().size()) {
            for (int i = 0; i < thereAndBack.getTrains().size(); ++i) {
                CrwsConnections.CrwsConnectionTrainInfo trainInfo = (CrwsConnections.CrwsConnectionTrainInfo) connInfoThere.get(i);
                EswsBasket.EswsBasketTicketsTrainsInfo trainsInfo = thereAndBack.getTrains().get(i);
                // The child at the insertion index is read once per train. It is the reuse
                // candidate both for a transfer in addTransferItem and for a trip below.
                View nextChild = getTripViewAt(childInsertIndex);

                // One places wrapper per train, gathered from all tickets for that train index.
                final TicketPlacesWrapper tickets_the = buildTicketPlacesWrapper(i, tickets);

                // Transfers sit between trains, so none is added before the first one. The conn
                // indexes of this train and the previous ticket train decide what kind of transfer
                // it is.
                if (i > 0) {
                    childInsertIndex = addTransferItem(nextChild, childInsertIndex,
                            trainsInfo.getConnIndex(), thereAndBack.getTrains().get(i - 1).getConnIndex(),
                            trainInfo, ticketHistoryContext);
                }
                // For a single-train leg, isFirstItem and isLastItem are both true.
                final boolean isFirstItem = i == 0;
                final boolean isLastItem = i+1 >= thereAndBack.getTrains().size();
                if (nextChild != null && nextChild.getTag() instanceof ViewHolderTrip) {
                    ViewHolderTrip holderTrip = (ViewHolderTrip)nextChild.getTag();
                    // Arguments line up with setupForHistory's parameters: isFirstItem as
                    // showDelay, isLastItem as lastTrain, hasSecondDirection as lastRoutePage and
                    // auxDesc as orderID. The freshness flag is true under five minutes since the
                    // train's timestamp.
                    holderTrip.setupForHistory(conn, trainsInfo, thereAndBack.getConn(), trainInfo, isFirstItem, isLastItem, tickets_the,
                            trainInfo.getTimestamp() + 300 * 1000 > System.currentTimeMillis(), ticketHistoryContext, hasSecondDirection, auxDesc);
                    childInsertIndex++;
                }
                else
                {
                    // A non-trip child at this slot is removed and returned to the cache before
                    // the new row is added at the same index.
                    removeTripViewAt(childInsertIndex);
                    addView(viewCache.loadTripForHistory(this, conn, trainsInfo, thereAndBack.getConn(), trainInfo, isFirstItem, isLastItem, tickets_the, ticketHistoryContext, hasSecondDirection, auxDesc).getView(), childInsertIndex++);
                }
            }
        }
    }
    /**
     * Adds or reuses a transfer row before a train and returns the next free index. numTrains and
     * numTrainsBack are the conn indexes of this train and the previous one. Consecutive indexes,
     * such as 3 after 2, give a timed transfer only when the link distance is positive. A gap,
     * such as 4 after 2, gives duration -1, shown as the unknown-transfer text. connection must be
     * set. Reused holders are appended to items; newly loaded ones are only added as views.
     */
    public final int addTransferItem(View nextChild, int childIndex, int numTrains, int numTrainsBack,
                                CrwsConnections.CrwsConnectionTrainInfo ctrain, JourneyCallbacks ticketHistoryContext){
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
            // The gap case adds a transfer whatever the link distance is.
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
        // Unchanged when no transfer was placed, one higher otherwise.
        return childIndex;
    }
    /**
     * The last child is out of range: with five children, indexes 0 to 3 return a view and index 4
     * returns null. Callers therefore treat the final child as no reusable row.
     */
    public final View getTripViewAt(int childIndex){
        return childIndex < getChildCount()-1 ? getChildAt(childIndex) : null;
    }
    /**
     * Uses the same bound as getTripViewAt, so the last child is never removed. The child's tag is
     * cast to ViewHolderBase before the cache sees it, so it must be null or a holder; the cache
     * keeps only trip and transfer holders.
     */
    public final void removeTripViewAt(int childIndex){
        if(childIndex < getChildCount()-1){
            View nextChild = getChildAt(childIndex);
            removeViewAt(childIndex);
            viewCache.save((ViewHolderBase) nextChild.getTag());
        }
    }
    /**
     * Fills the header with the validity heading, with no time, icon or click. It then puts one
     * regional row at childIndex, reusing a trip holder there or replacing the child with a pooled
     * one. Returns childIndex + 1, the slot after the row.
     */
    public final int addTicketHistoryItem(EswsBasket.EswsBasketTicketsInfo ticket, int childIndex, boolean showBottomSep) {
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
        // Only the detail path passes true; the history path keeps the bottom padding that
        // setupForHistoryRegionalGoneState set.
        if (showBottomSep)
            holderTrip.setBottomPadding(getResources().getDimensionPixelOffset(R.dimen.margin_vert_large));

        return childIndex + 1;
    }
    public FjResultJourney(Context context) {
        this(context, null);
    }
    /**
     * btnBuyMore is the divider view next to the icon, so both parts of the buy-more control
     * appear and disappear together.
     */
    private void setBuyMoreVisibility(int visibility) {
        btnBuyMoreIcon.setVisibility(visibility);
        btnBuyMore.setVisibility(visibility);
    }
    /**
     * The same color goes to the button's icon and text and to both buy-more views, keeping the
     * control in one color.
     */
    private void setBuyBtnTintColor(int color) {
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
        btnBuyIcon.setColorFilter(color, mode);
        btnBuyText.setTextColor(color);
        btnBuyMore.setBackgroundColor(color);
        btnBuyMoreIcon.setColorFilter(color, mode);
    }
    /**
     * Called at the start of most state methods, so each of them starts from the enabled look.
     */
    public final void setBuyBtnOutlined() {
        btnBuyTicket.setBackgroundResource(R.drawable.btn_buy_ticket_outlined);
        setBuyBtnTintColor(btnBuyColor);
    }
    public final View headerRoot;
    public TextView delayText;
    public ImageView statusIcon;
    public final View viewDivider;
    public final ImageButton actionButton;
    /**
     * Binds a search result. The header shows the first departure, the time length and a delay
     * icon. Rows are rebuilt only when the connection differs from the one shown, or the shown one
     * has trains with previous or next trains. A second pass then refreshes the delay of trip rows
     * whose data is older than five minutes. setViewCache must have been called.
     */
    public void setJourney(CrwsConnections.CrwsConnectionInfo connectionInfo, DateRange dateRange,
                           boolean buyAllowed, ResultCallbacks callbacks, String origin, String destination) {
        // The whole header forwards taps with the connection just bound.
        headerRoot.setOnClickListener(new DelayClickListener(7, callbacks, connectionInfo));

        directionText.setVisibility(VISIBLE);

        SpannedString header;
        String direction;

        // The first departure is passed through L together with the delay, or 0, and then checked
        // by DateFormatter.isPast. The delay is used only when delays are enabled and the train
        // has one.
        boolean isConnectionStarted = DateFormatter.isPast(connectionInfo.getTrains().get(0).getDateTime1()
                .L(settings.getSettings().delaysEnabled && connectionInfo.getTrains().get(0).hasDelay() ? connectionInfo.getTrains().get(0).getDelay() : 0));

        // The color is computed in every case, but it is used only when the icon is shown below.
        int color = CustomHtml.getDelayColor(getContext(),
                connectionInfo.getTrains().get(0),
                connectionInfo.getTrains().get(0).getDelay(),
                connectionInfo.getTrains().get(0).getDelayText(),
                connectionInfo.getTrains().get(0).getTimestamp() + 5 * 60000 > System.currentTimeMillis(),
                settings.getDelayStyle());
        // The icon appears only when delays are enabled and the connection has not started. The
        // header then gets 8 dp of start padding to make room for it; otherwise the padding is 0.
        if (settings.getSettings().delaysEnabled && !isConnectionStarted) {
            iconView.setVisibility(VISIBLE);
            headerText.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            8, getResources().getDisplayMetrics()),
                    0,
                    headerText.getPaddingRight(), 0);
            // A delay of -1 or less with no delay text gets the neutral secondary color instead of
            // the delay color.
            if (connectionInfo.getTrains().get(0).getDelay() <= -1 && connectionInfo.getTrains().get(0).getDelayText().isEmpty()) {
                iconView.getDrawable().mutate().setColorFilter(ContextCompat.getColor(getContext(), R.color.text_secondary_light), PorterDuff.Mode.SRC_IN);
            } else {
                iconView.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);

            }

        } else {
            iconView.setVisibility(GONE);
            headerText.setPadding(0, 0, headerText.getPaddingRight(), 0);
        }

        findViewById(R.id.ll_header_left).setOnClickListener(new HeaderClickListener(1, this, callbacks));

        // Zda ma dosud zobrazeny spoj vlaky s predchozimi nebo nasledujicimi vlaky
        boolean isBroken = false;
        // Checks the connection currently shown, before it is replaced below. A card that showed a
        // train with previous or next trains is therefore rebuilt even when the new connection
        // compares equal.
        if (connection != null) {
            for (final CrwsConnections.CrwsConnectionTrainInfo train : connection.getTrains()) {
                if (train.getPrevTrains().size() > 0 || train.getNextTrains().size() > 0) {
                    isBroken = true;
                    break;
                }
            }
        }


        // The delay is handed to L only while delays are enabled, the train has a delay and the
        // connection has not started; otherwise 0 is passed.
        header = StyleUtils.styleText(getContext(),DateFormatter.formatDateTime(getContext(),
                connectionInfo.getTrains().get(0).getDateTime1().L(settings.getSettings().delaysEnabled && connectionInfo.getTrains().get(0).hasDelay() && !isConnectionStarted ?
                        connectionInfo.getTrains().get(0).getDelay() : 0), false,
                dateRange,
                false,
                true,
                false)
        );

        headerText.setText(header);

        // Whether the styled header carries any span; the result goes to the pre-draw listener
        // together with the header.
        boolean isTextUnspanned = header.getSpans(0, header.length() - 1, Object.class).length == 0;
            // The same builder object, holding the time length, is handed to the pre-draw listener
            // below.
            StringBuilder directionBuilder = new StringBuilder(connectionInfo.getTimeLength());
        direction = directionBuilder.toString();
        directionText.setText(direction);

        // Posluchac pred vykreslenim textu s delkou spoje
        directionText.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this, directionBuilder, header, isTextUnspanned, 1));
        // For the same connection, rebuilding is skipped and the rows, items and buy area stay as
        // they are. The header and the delay pass below still run.
        boolean isTheSameConnection = JourneyComparator.isSame(connection, connectionInfo);
        if(!isTheSameConnection||isBroken) {
            connection = connectionInfo;
            items.clear();
            // Rows start right after the header.
            int index = baseChildIndex + 1;

            ViewHolderTransfer holderTransfer;
            // A positive start link inserts a transfer from the cache at the first slot, without
            // reusing or removing the child there. Old rows shift down and are reused or trimmed
            // further on, and the next slot becomes baseChildIndex + 2.
            if (connectionInfo.getLinkDistStart() > 0) {
                holderTransfer = viewCache.loadTransfer(this, connectionInfo.getLinkDistStart(), 0, callbacks, connectionInfo.getId(), "", origin, null);
                addView(holderTransfer.getView(), index);
                items.add(holderTransfer);
                index = baseChildIndex + 2;
            }

            ViewHolderTrip holderTrip;
            boolean isNoFollow = false;
            boolean first;
            boolean last;
            boolean hasEndLink;
            for (int i = 0; i < connectionInfo.getTrains().size(); i++) {
                CrwsConnections.CrwsConnectionTrainInfo trainInfo = connectionInfo.getTrains().get(i);
                View trainInfoView = getTripViewAt(index);
                // followState comes from canFollow against the previous train's arrival and is 0
                // for the first train. It goes to the transfer row and, when it is 1, adds a
                // no-follow row.
                int followState = i > 0 ? trainInfo.canFollow(connectionInfo.getTrains().get(i - 1).getDateTime2()) : 0;
                if (trainInfo.getLinkDist() > 0) {
                    if (trainInfoView != null && trainInfoView.getTag() instanceof ViewHolderTransfer) {
                        holderTransfer = (ViewHolderTransfer) trainInfoView.getTag();
                        holderTransfer.setup(trainInfo.getLinkDist(), followState, connectionInfo.getId(), trainInfo.getFormattedLinkDesc(), null, null);
                        index++;
                    } else {
                        holderTransfer = viewCache.loadTransfer(this, trainInfo.getLinkDist(), followState, callbacks, connectionInfo.getId(), trainInfo.getFormattedLinkDesc(), null, null);
                        addView(holderTransfer.getView(), index);
                        index++;
                    }
                    items.add(holderTransfer);
                }

                // The no-follow row is inflated fresh and has no holder tag, so later trimming
                // passes a null tag that the cache ignores. Its presence also disables the buy
                // area below.
                if (followState == 1) {
                    addView(inflater.inflate(R.layout.ll_no_follow, this, false), index);
                    index++;
                    isNoFollow = true;
                }

                // first and last describe the train's position; both are true for a single-train
                // connection.
                first = i == 0;
                last = i + 1 >= connectionInfo.getTrains().size();
                hasEndLink = connectionInfo.getLinkDistEnd() > 0;

                // A trip holder at this slot is rebound; any other child is removed, returned to
                // the cache and replaced by a pooled or new trip holder. setup receives first as
                // showDelay, last as isFirst, i as detailsTripId, the train count as
                // detailsRoutePageId and hasEndLink as lastRoutePage.
                if (trainInfoView != null && trainInfoView.getTag() instanceof ViewHolderTrip) {
                    holderTrip = (ViewHolderTrip) trainInfoView.getTag();
                    holderTrip.setup(trainInfo, first, last, trainInfo.getTimestamp() + 5 * 60000 > System.currentTimeMillis(), connectionInfo.getId(), i, connectionInfo.getTrains().size(), hasEndLink);
                    index++;
                } else {
                    removeTripViewAt(index);
                    holderTrip = viewCache.loadTrip(this, trainInfo, first, last, trainInfo.getTimestamp() + 5 * 60000 > System.currentTimeMillis(), callbacks, connectionInfo.getId(), i, connectionInfo.getTrains().size(), hasEndLink);
                    addView(holderTrip.getView(), index);
                    index++;
                }
                items.add(holderTrip);
            }

            // The end link comes from the cache rather than from the child at the slot, and is
            // inserted at the current index.
            if (connectionInfo.getLinkDistEnd() > 0) {
                holderTransfer = viewCache.loadTransfer(this, connectionInfo.getLinkDistEnd(), 0, callbacks, connectionInfo.getId(), "", null, destination);
                addView(holderTransfer.getView(), index);
                items.add(holderTransfer);
                index++;
            }

            // Drops the leftover rows between index and the final child. They are collected first,
            // then removed, then handed to the cache, so no holder is reused while its view is
            // still attached. With 12 children and index 8, children 8, 9 and 10 go and child 11
            // stays.
            if (index < getChildCount() - 1) {
                final int unusedCount = getChildCount() - index - 1;
                View[] unusedViews = new View[unusedCount];
                for (int i = 0; i < unusedCount; i++) {
                    unusedViews[i] = getChildAt(index + i);
                }
                removeViews(index, unusedCount);

                for (int i = 0; i < unusedCount; i++) {
                    viewCache.save((ViewHolderBase) unusedViews[i].getTag());
                }
            }


            // The buy area shows for a buyable connection when buying is allowed. It is enabled
            // only when there is no no-follow row and no train has a selected train index other
            // than 0.
            if (connectionInfo.getBuyTicketType() != 0 && buyAllowed) {
                viewDivider.setVisibility(VISIBLE);
                boolean isTicketBought = false;
                for (final CrwsConnections.CrwsConnectionTrainInfo train : connection.getTrains()) {
                    if (train.getSelectedTrainIndex() != 0) {
                        isTicketBought = true;
                        break;
                    }
                }
                if(!isNoFollow && !isTicketBought) {
                    viewDivider.setEnabled(true);
                } else {
                    viewDivider.setEnabled(false);
                }

            } else {
                viewDivider.setVisibility(GONE);
            }
        }

        // The description template's ^s^ and ^c^ placeholders receive the header text and the
        // right-hand label, so screen readers hear both.
        findViewById(R.id.root_header).setContentDescription(
                getContext().getResources().getString(R.string.fj_result_header_description)
                        .replace("^s^", headerText.getText().toString()
                        ).replace("^c^", directionText.getText().toString())
        );

        // Walks the rows again from the first slot. At most one transfer is skipped before each
        // train; a slot holding anything other than a trip leaves that train without a delay
        // update and the index where it is.
        int index = baseChildIndex + 1;
        for (int i = 0; i < connectionInfo.getTrains().size(); i++) {
            CrwsConnections.CrwsConnectionTrainInfo trainInfo = connectionInfo.getTrains().get(i);
            View trainInfoView = getTripViewAt(index);
            if (trainInfoView != null && trainInfoView.getTag() instanceof ViewHolderTransfer) {
                index++;
                trainInfoView = getTripViewAt(index);
            }

            if (trainInfoView != null && trainInfoView.getTag() instanceof ViewHolderTrip) {

                // DRT trains get the note instead of a delay.
                if (trainInfo.getTrainData().getInfo().isDRT()) {
                    ((ViewHolderTrip) trainInfoView.getTag()).setDrtNote();
                }
                else {
                    // Only train data older than five minutes is redrawn here, with the freshness
                    // flag false. A timestamp of 10:00 is handled at 10:06, but at 10:03 it is
                    // left to what setup drew.
                    if (trainInfo.getTimestamp() + 5 * 60000 < System.currentTimeMillis()) {
                        boolean isFirstTrain = i == 0;
                        // Only the first train can show the delay marks, and only before its
                        // scheduled departure; the time is not shifted by the delay in this check.
                        boolean showDelay = isFirstTrain && !DateFormatter.isPast(trainInfo.getDateTime1()) && !
                                CustomHtml.delayText(
                                        getContext(),
                                        trainInfo.getDelay(),
                                        trainInfo.getDelayText(),
                                        trainInfo.getFromTable(),
                                        false, settings.getDelayStyle())

                                .isEmpty();
                        String delayText = CustomHtml.delayHtml(
                                getContext(),
                                trainInfo,
                                trainInfo.getDelay(),
                                trainInfo.getDelayText(),
                                trainInfo.getFromTable(),
                                false, settings.getDelayStyle());
                        int delayTextColor = CustomHtml.getDelayColor(
                                getContext(),
                                trainInfo,
                                trainInfo.getDelay(),
                                trainInfo.getDelayText(),
                                false, settings.getDelayStyle());
                        ((ViewHolderTrip) trainInfoView.getTag()).setDelay(delayText, delayTextColor, showDelay, trainInfo);
                    }
                }
                index++;
            }
        }
    }
    public ImageView frameView;
    public int baseChildsCount;
    /**
     * Binds one bought ticket. The header shows currentActivateSince, plus a non-negative delay
     * while the first train has not departed, and the right label and train leg follow the
     * direction. One provider branch then chooses the regular connection rows, a gone-state row,
     * or no rows with a hidden header. Passenger lines for passengerLineTicketsInfoList come last.
     */
    public void setJourneyTicketDetail(EswsBasket.EswsBasketTicketsInfo ticketInfo, List<CrwsConnections.CrwsConnectionTrainInfo> trains, JourneyCallbacks historyContext,
                                       List<EswsBasket.EswsBasketTicketsInfo> passengerLineTicketsInfoList, boolean thereNotBack, Long currentActivateSince, String no) {
        boolean isDelay = false;
        int delayColor = -1;
        // With no trains, isDelay stays false, so the branch below that reads trains.get(0) is not
        // reached.
        if (trains.size() > 0) {
            isDelay = !DateTimeUtils.isInPast(trains.get(0).getDateTime1());
            delayColor = CustomHtml.getDelayColor(getContext(), trains.get(0), trains.get(0).getDelay(), trains.get(0).getDelayText(), trains.get(0).getTimestamp() + 300000 > System.currentTimeMillis(), settings.getColorScheme());
        }
        // Negative delays are clamped to 0: a delay of -2 shows the activation time itself, and a
        // delay of 4 shows it plus 4 minutes.
        if (settings.getSettings().showDelays && isDelay) {
            headerText.setText(StyleUtils.styleText(getContext(), DateTimeUtils.formatDateTime(getContext(), new DateTime(currentActivateSince).plusMinutes(Math.max(trains.get(0).getDelay(), 0)), false, null, false, true, false)));
            iconView.setVisibility(View.VISIBLE);
            headerText.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()), 0, headerText.getPaddingRight(), 0);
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
        // Kept in the field as well as passed on to the rows.
        this.historyContext = historyContext;
        if (ticketInfo != null) {
            EswsBasket.EswsBasketTicketsThereAndBackInfo trainInfo;
            // Direction 3 picks the there or back leg by thereNotBack. Direction 0 and unknown
            // values give no label and the there leg. Direction 1 gives the there label. Direction
            // 2 gives the back label but still reads the there leg.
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
            // trainInfo and its connection must not be null here; the leg's connection replaces
            // the card's connection field.
            auxDesc = trainInfo.getConn().getAuxDesc();
            connection = trainInfo.getConn();
            // Rows restart right after the header.
            childInsertIndex = baseChildIndex + 1;

            findViewById(R.id.ll_header_left).setOnClickListener(new HeaderClickListener(2, this, historyContext));

            // The first matching flag picks the branch, in this order: regional, IdsJmk, IdsOk,
            // Ideska, Idzk, Idpk, Duk, then all other providers.
            if (ticketInfo.isRegional()) {
                // A regional Duk ticket that parses, is not expired-and-unrefunded, and is valid
                // or refunded shows no connection. The header is hidden, and the row at
                // childInsertIndex is removed and pooled if it is a holder. Every other regional
                // ticket gets the validity row.
                if (ticketInfo.isDuk() && (DukTicket.fromEsws(ticketInfo) != null) && (!(TextFormatter.isExpired(ticketInfo) && !ticketInfo.isRefunded()))
                        && (ticketInfo.isValid() || ticketInfo.isRefunded())) {
                    Logger.debug("FjResultJourney", "setJourneyTicketDetail: regional ticket, no connection widget");
                    findViewById(R.id.root_header).setVisibility(View.GONE);
                    View tripView = getTripViewAt(childInsertIndex);
                    if (tripView != null && tripView.getTag() instanceof ViewHolderBase) {
                        View view = getChildAt(childInsertIndex);
                        removeViewAt(childInsertIndex);
                        viewCache.save((ViewHolderBase) view.getTag());
                    }
                } else {
                    Logger.debug("FjResultJourney", "setJourneyTicketDetail: regional ticket");
                    childInsertIndex = addTicketHistoryItem(ticketInfo, childInsertIndex, true);
                }
            } else if (ticketInfo.isIdsJmk()) {
                IdsJmkTicket idsJmkTicket = IdsJmkTicket.fromEsws(ticketInfo);
                Logger.debug("FjResultJourney", "showIdsJmkTicket: ticket: " + idsJmkTicket);
                // Each IDS branch follows one pattern. A ticket that does not parse, or is expired
                // and not refunded, gets the regular rows. A currently valid one hides the header
                // and removes passenger lines. Otherwise a gone-state row is chosen by the train
                // and passenger-ticket checks below. thereNotBack and no reach
                // showRegularConnectionWidget as hasSecondDirection and auxDesc.
                if (idsJmkTicket == null || (TextFormatter.isExpired(ticketInfo) && !ticketInfo.isRefunded())) {
                    Logger.debug("FjResultJourney", "showIdsJmkTicket: idsJmkTicket == null || expired");
                    showRegularConnectionWidget(trains, trainInfo, ticketInfo, passengerLineTicketsInfoList, historyContext, thereNotBack, no);
                } else if (idsJmkTicket.isNowValidOrProtected()) {
                    Logger.debug("FjResultJourney", "showIdsJmkTicket: no connection widget");
                    // The scan removes TicketHistoryPassengerLine children as it meets them.
                    findViewById(R.id.root_header).setVisibility(View.GONE);
                    // remove IDSJMK passenger line
                    for (int i = 0; i < getChildCount(); i++) {
                        if (getChildAt(i) instanceof TicketHistoryPassengerLine) {
                            removeViewAt(i);
                        }
                    }
                } else {
                    // The gone-state row is chosen when either of the two checks below holds.
                    boolean specificWidget = false;
                    // The train compared is the one ListUtils.getFromEnd(1, trains) returns; an
                    // arrival of that train before the Clock's now selects the gone-state row.
                    if(!trains.isEmpty() && Clock.instance.now().isAfter(ListUtils.getFromEnd(1, trains).getDateTime2())){
                        specificWidget = true;
                    }else {
                        // Only passenger tickets with activation type 1 and a validFrom after that
                        // train's arrival count, and the first one found settles it.
                        for (EswsBasket.EswsBasketTicketsInfo ticketsInfo : passengerLineTicketsInfoList) {
                            IdsJmkTicket idsJmkTicketX = IdsJmkTicket.fromEsws(ticketsInfo);
                            if (!trains.isEmpty() && idsJmkTicketX != null && idsJmkTicketX.getIdsInfo().getActivationType() == 1 && idsJmkTicketX.getValidFrom() != null && idsJmkTicketX.getValidFrom().isAfter(ListUtils.getFromEnd(1, trains).getDateTime2())) {
                                specificWidget = true;
                                break;
                            }
                        }
                    }
                    // The gone-state row replaces the time header with the validity heading and
                    // removes the header click and icon. It reuses a trip holder at the slot or
                    // loads one.
                    if (specificWidget) {
                        Logger.debug("FjResultJourney", "showIdsJmkTicket: ids specific widget");
                        headerText.setText(getContext().getString(R.string.tickets_history_departure_at_validity));
                        headerText.setPadding(0, 0, headerText.getPaddingRight(), 0);
                        findViewById(R.id.root_header).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_header_left).setOnClickListener(null);
                        iconView.setVisibility(View.GONE);
                        // Rebinding the holder in place keeps the slot; otherwise the child there
                        // is pooled before the new row is added.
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
                // Same decision as the IdsJmk branch, with isNowValid in place of
                // isNowValidOrProtected.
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
                            removeViewAt(i--);
                        }
                    }
                } else {
                    boolean specificWidget = false;
                    if(!trains.isEmpty() && Clock.instance.now().isAfter(ListUtils.getFromEnd(1, trains).getDateTime2())){
                        specificWidget = true;
                    }else {
                        for (EswsBasket.EswsBasketTicketsInfo ticketsInfo : passengerLineTicketsInfoList) {
                            IdsOkTicket idsOkTicketX = IdsOkTicket.fromEsws(ticketsInfo);
                            if (!trains.isEmpty() && idsOkTicketX != null && idsOkTicketX.getIdsInfo().getActivationType() == 1 && idsOkTicketX.getValidFrom() != null && idsOkTicketX.getValidFrom().isAfter(ListUtils.getFromEnd(1, trains).getDateTime2())) {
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
                // Same decision as the other IDS branches; the passenger-ticket scan is skipped
                // entirely when trains is empty.
                IdeskaTicket ideskaTicket = IdeskaTicket.fromEsws(ticketInfo);
                if (ideskaTicket == null || (TextFormatter.isExpired(ticketInfo) && !ticketInfo.isRefunded())) {
                    showRegularConnectionWidget(trains, trainInfo, ticketInfo, passengerLineTicketsInfoList, historyContext, thereNotBack, no);
                } else if (ideskaTicket.isNowValid()) {
                    findViewById(R.id.root_header).setVisibility(View.GONE);
                    // remove IDESKA passenger line
                    for (int i = 0; i < getChildCount(); i++) {
                        if (getChildAt(i) instanceof TicketHistoryPassengerLine) {
                            removeViewAt(i--);
                        }
                    }
                } else {
                    boolean specificWidget = false;
                    if(!trains.isEmpty() && Clock.instance.now().isAfter(ListUtils.getFromEnd(1, trains).getDateTime2())){
                        specificWidget = true;
                    }else {
                        if(!trains.isEmpty()){
                            for(EswsBasket.EswsBasketTicketsInfo ticketsInfo : passengerLineTicketsInfoList) {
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
                // Same decision as the IdsJmk branch, using isNowValid.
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
                        for (EswsBasket.EswsBasketTicketsInfo ticketsInfo : passengerLineTicketsInfoList) {
                            IdzkTicket idzkTicketX = IdzkTicket.fromEsws(ticketsInfo);
                            if (!trains.isEmpty() && idzkTicketX != null && idzkTicketX.getIdsInfo().getActivationType() == 1 && idzkTicketX.getValidFrom() != null && idzkTicketX.getValidFrom().isAfter(ListUtils.getFromEnd(1, trains).getDateTime2())) {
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
                // Same decision as the IdsJmk branch, using isNowValidOrProtected.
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
                        for (EswsBasket.EswsBasketTicketsInfo ticketsInfo : passengerLineTicketsInfoList) {
                            IdpkTicket idpkTicketX = IdpkTicket.fromEsws(ticketsInfo);
                            if (!trains.isEmpty() && idpkTicketX != null && idpkTicketX.getIdsInfo().getActivationType() == 1 && idpkTicketX.getValidFrom() != null && idpkTicketX.getValidFrom().isAfter(ListUtils.getFromEnd(1, trains).getDateTime2())) {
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
                // Duk tickets follow the same pattern, with their own validity test and date
                // field.
                DukTicket dukTicket = DukTicket.fromEsws(ticketInfo);
                Logger.debug("FjResultJourney", "showDukTicket: ticket: " + dukTicket);
                if (dukTicket == null || (TextFormatter.isExpired(ticketInfo) && !ticketInfo.isRefunded())) {
                    Logger.debug("FjResultJourney", "showDukTicket: dukTicket == null || expired");
                    showRegularConnectionWidget(trains, trainInfo, ticketInfo, passengerLineTicketsInfoList, historyContext, thereNotBack, no);
                } else if (ticketInfo.isValid() || (ticketInfo.isRefunded() && !ticketInfo.getAttachments().isEmpty())) {
                    // A valid Duk ticket, or a refunded one with attachments, hides the header and
                    // the passenger lines.
                    findViewById(R.id.root_header).setVisibility(View.GONE);
                    // remove DUK passenger line
                    for (int i = 0; i < getChildCount(); i++) {
                        if (getChildAt(i) instanceof TicketHistoryPassengerLine) {
                            removeViewAt(i--);
                        }
                    }
                } else {
                    boolean specificWidget = false;
                    if(!trains.isEmpty() && Clock.instance.now().isAfter(ListUtils.getFromEnd(1, trains).getDateTime2())){
                        specificWidget = true;
                    }else {
                        for (EswsBasket.EswsBasketTicketsInfo ticketsInfo : passengerLineTicketsInfoList) {
                            DukTicket dukTicketX = DukTicket.fromEsws(ticketsInfo);
                            // Duk passenger tickets are compared by getValidSince, with no
                            // activation type check.
                            if (!trains.isEmpty() && dukTicketX != null && dukTicketX.getValidSince() != null && dukTicketX.getValidSince().isAfter(ListUtils.getFromEnd(1, trains).getDateTime2())) {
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
                // For other providers, a valid ticket whose first attachment has type 3 hides the
                // header; any other ticket gets the regular rows.
                if (ticketInfo.isValid() && !ticketInfo.getAttachments().isEmpty() && ticketInfo.getAttachments().get(0).getType() == 3) {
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
            // For IdsJmk, Idzk and Idpk tickets, passenger lines left from an earlier bind are
            // removed. The i-- keeps the scan on the child that slid into the removed slot.
            if (ticketInfo.isIdsJmk() || ticketInfo.isIdzk() || ticketInfo.isIdpk()) {
                for (int i = 0; i < getChildCount(); i++) {
                    if (getChildAt(i) instanceof TicketHistoryPassengerLine) {
                        removeViewAt(i--);
                    }
                }
            }

            // ticket passenger line
            for (int a = 0; a < passengerLineTicketsInfoList.size(); a++) {
                // Each passenger line first removes the child at the slot, returning any holder to
                // the cache, and then inserts a newly inflated line there.
                removeTripViewAt(childInsertIndex);
                JourneyListener onClickTrips = new JourneyListener(this, 14);
                TicketHistoryPassengerLine vip = (TicketHistoryPassengerLine) inflater.inflate(R.layout.ticket_history_passenger_item, this, false);
                JourneyPassengerPosition cp;
                // Positions follow the index: three tickets give JUST_ONE, NEXT_FROM_MORE,
                // LAST_FROM_MORE, and a single ticket gives JUST_ONE. The bottom padding set on
                // each pass is overwritten by the next pass and, after the loop, by the final
                // setPadding.
                if (a == 0) {
                    cp = JourneyPassengerPosition.JUST_ONE;
                    setPadding(this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingRight(), -getResources().getDimensionPixelOffset(R.dimen.margin_vert_normal));
                } else if (a == passengerLineTicketsInfoList.size() - 1) {
                    cp = JourneyPassengerPosition.LAST_FROM_MORE;
                    setPadding(this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingRight(), -getResources().getDimensionPixelOffset(R.dimen.margin_vert_normal));
                } else {
                    cp = JourneyPassengerPosition.NEXT_FROM_MORE;
                    setPadding(this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingRight(), -getResources().getDimensionPixelOffset(R.dimen.margin_vert_none));
                }
                vip.setParam(onClickTrips, passengerLineTicketsInfoList.get(a), cp, true);
                addView(vip, childInsertIndex++);
            }
            // Negative bottom padding of margin_vert_normal is the value in effect after the
            // passenger loop.
            setPadding(this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingRight(), -getResources().getDimensionPixelOffset(R.dimen.margin_vert_normal));

            // The overlay view may be absent; when it is present, its top padding becomes
            // margin_vert_small_normal.
            View rootOverlay = findViewById(R.id.rl_root_overlay);
            if (rootOverlay != null) {
                rootOverlay.setPadding(rootOverlay.getPaddingLeft(), getResources().getDimensionPixelOffset(R.dimen.margin_vert_small_normal), rootOverlay.getPaddingRight(), rootOverlay.getPaddingBottom());
            }

            // Ticket detail cards show no buy area.
            viewDivider.setVisibility(View.GONE);
        } else {
            // A null ticket leaves the header as set above and builds no rows.
            Logger.error("FjResultJourney", "setJourneyTicketHistory - null ticket");
        }


        // Runs for a null ticket too, describing whatever header text is left.
        findViewById(R.id.root_header).setContentDescription(
                getContext().getResources().getString(R.string.fj_result_header_description)
                        .replace("^s^", headerText.getText().toString())
                        .replace("^c^", directionText.getText().toString()));
    }
	public static TypedValue textPrimaryColorValue;
	public JourneyCallbacks ctx;
	public JourneyEventListener eventListener;
	public boolean expanded = false;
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
	public final int buyButtonColor;
	public final int disabledColor;
	/**
	 * Binds one ticket of the history list with its ticket cards. The header shows the reference
	 * time, plus a non-negative delay while the first train is active. One summary row follows: a
	 * regional row, an IDS summary row when JourneyDetails has validity times, or a connection
	 * summary when the train counts match. Then one TicketCardView per ticket follows, the rest is
	 * trimmed and the buy area is hidden.
	 */
	public void setJourneyTicketHistory(final EswsBasket.EswsBasketTicketsInfo ticketsInfo,
			final List<CrwsConnections.CrwsConnectionTrainInfo> trains, final JourneyCallbacks ctx,
			List<EswsBasket.EswsBasketTicketsInfo> tickets, boolean onlyCurrentTickets, boolean showValidityTime,
			String message) {
		this.ctx = ctx;
		// One reading of the Clock serves the activity checks below; the card update reads the
		// Clock again later.
		time.DateTime now = Clock.INSTANCE.now();
		// The details carry the validity times, the last train, the current flag and the subtitle
		// used throughout the method.
		JourneyDetails journeyDetails = JourneyComparator.getDetails(ticketsInfo,
				trains);
		time.DateTime firstValidityTime = journeyDetails.firstValidityTime;
		CrwsConnections.CrwsConnectionTrainInfo lastTrain = journeyDetails.lastTrain;
		time.DateTime finalPriceValidityTime = journeyDetails.finalValidityTime;
		// When false, no IDS summary row is built and the validity-time header is not used.
		boolean isLastPriceTime = journeyDetails.hasValidityTimes;
		boolean delayExist = false;
		int textColor = -1;
		// With no trains, delayExist stays false, so the header branch below does not read
		// trains.get(0).
		if (!trains.isEmpty()) {
			delayExist = JourneyComparator.isTrainActive(trains
					.get(0), now);
			textColor = CustomHtml.getDelayColor(getContext(), trains.get(0),
					trains.get(0).getDelay(), trains.get(0).getDelayText(),
					trains.get(0).getTimestamp() + TimeUnit.MINUTES.toMillis(5) > System.currentTimeMillis(),
					settings.getColorScheme());
		}
		// Negative delays are clamped to 0 before they go to L together with the reference time.
		if (settings.getPreferences().showDelays && delayExist) {
			headerText.setText(StyleUtils.styleText(
					getContext(),
					DateFormatter.formatDateTime(getContext(), ticketsInfo.getRefTime()
							.L(Math.max(trains.get(0).getDelay(), 0)), false, null, false, true, false)));
			iconView.setVisibility(View.VISIBLE);
			headerText.setPadding((int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
							.getDisplayMetrics()), 0, headerText.getPaddingRight(), 0);
			if (trains.get(0).getDelay() <= -1
					&& trains.get(0).getDelayText().isEmpty()) {
				iconView.getDrawable().mutate()
						.setColorFilter(ContextCompat.getColor(getContext(), R.color.text_secondary_light), PorterDuff.Mode.SRC_IN);
			} else {
				iconView.getDrawable().mutate()
						.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
			}
		} else {
			headerText.setText(StyleUtils.styleText(getContext(), DateFormatter.formatDateTime(getContext(),
					ticketsInfo.getRefTime(), false, null, false, true, false)));
			iconView.setVisibility(View.GONE);
			headerText.setPadding(0, 0, headerText.getPaddingRight(), 0);
		}
		// Same direction rules as setJourneyTicketDetail, with onlyCurrentTickets choosing between
		// there and back for direction 3.
		EswsBasket.EswsBasketTicketsThereAndBackInfo currentTrip = null;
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
		// currentTrip and its connection must not be null; the connection becomes the card's
		// connection.
		auxDesc = currentTrip.getConn().getAuxDesc();
		connection = currentTrip.getConn();
		// Insertion index for the summary row and the ticket cards after it.
		int divideIndexPly = baseChildIndex + 1;
		findViewById(R.id.ll_header_left).setOnClickListener(new DelayClickListener(8, this, ctx));
		findViewById(R.id.root_header).setVisibility(View.VISIBLE);
		// At most one of three rows is placed; when no case applies, the ticket cards start right
		// after the header.
		if (ticketsInfo.isRegional()) {
			divideIndexPly = addTicketHistoryItem(ticketsInfo, divideIndexPly,
					false);
		} else if (isLastPriceTime && !trains.isEmpty()) {
			boolean shortFootDisplay = false;
			boolean aktualni = false;
			// shortFootDisplay needs a final validity time, a false result from the now.i check on
			// it, and a last train that is missing or not active at now.
			if (finalPriceValidityTime != null
					&& !now.i(finalPriceValidityTime
							.L(1))
					&& (lastTrain == null || !JourneyComparator.isTrainActive(lastTrain, now))) {
				shortFootDisplay = true;
			}
			// aktualni can be true only together with shortFootDisplay.
			if (shortFootDisplay && journeyDetails.isCurrent) {
				aktualni = true;
			}
			// The short form drops the time header. The first validity time is shown when
			// JourneyDetails allows it, otherwise the validity heading, and the header loses its
			// click and icon.
			if (shortFootDisplay) {

				if (journeyDetails.showFirstValidityTime && firstValidityTime != null)
					headerText.setText(DateFormatter.formatTime(
							getContext(), firstValidityTime, false, false));
				else
					headerText.setText(getContext().getString(
							R.string.tickets_history_departure_at_validity));

				headerText.setPadding(0, 0, headerText.getPaddingRight(), 0);
				findViewById(R.id.ll_header_left)
						.setOnClickListener(null);
				iconView.setVisibility(View.GONE);
			}

			// The value arrives in setupForHistoryIdsSummary as idsType and picks the logo through
			// applyIdsBranding.
			int tripIdx = JourneyComparator
					.getTripIndex(ticketsInfo);
			// A trip holder at the slot is rebound; anything else gives way to a pooled or new
			// one.
			View view = getTripViewAt(divideIndexPly);
			if (view == null || !(view.getTag() instanceof ViewHolderTrip)) {
				removeTripViewAt(divideIndexPly);
				// !shortFootDisplay arrives as hasTimes and aktualni as canRedirect in
				// setupForHistoryIdsSummary.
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
			// One wrapper per train index, each gathered from all tickets of the list.
			ArrayList<TicketPlacesWrapper> ticketsPlacesWrappers = new ArrayList<TicketPlacesWrapper>();
			for (int i = 0; i < trains.size(); i++) {
				ticketsPlacesWrappers.add(buildTicketPlacesWrapper(i, tickets));
			}
			// This flag arrives in setupForHistoryConnectionSummary as checkFinished and becomes
			// the row's isCurrent. onlyCurrentTickets arrives as currentTimeValid and message as
			// searchDetailKey.
			boolean isTimestampFresh = trains.get(0).getTimestamp() + TimeUnit.MINUTES.toMillis(5) > System
					.currentTimeMillis();

			// Same reuse rule as the IDS summary row.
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
		// Repeats the shortFootDisplay condition, or accepts any regional ticket, and applies only
		// when showValidityTime is set. The header then shows a time picked from the tickets'
		// validity times.
		if (showValidityTime
				&& (ticketsInfo.isRegional() || (isLastPriceTime
						&& finalPriceValidityTime != null
						&& !now.i(finalPriceValidityTime
								.L(1)) && (lastTrain == null || !JourneyComparator
						.isTrainActive(lastTrain, now))))) {
			time.DateTime aa = null;
			for (EswsBasket.EswsBasketTicketsInfo ticketsInfoTmp : tickets) {
				// The main ticket reuses the details computed above instead of asking
				// JourneyComparator again.
				time.DateTime gg = (ticketsInfoTmp == ticketsInfo ? journeyDetails
						: JourneyComparator.getDetails(
								ticketsInfoTmp, trains)).validityTime;
				// A ticket's validityTime replaces aa when aa is still null or gg.f(aa) is true;
				// tickets without one are skipped.
				if (gg != null && (aa == null || gg.f(aa))) {
					aa = gg;
				}
			}
			// Without any validity time, the reference time is shown.
			if (aa == null)
				aa = ticketsInfo.getRefTime();

			headerText.setText(DateFormatter.formatTime(getContext(),
					aa, false, false));
		}
		// One card per ticket, in list order, starting after the summary row.
		for (EswsBasket.EswsBasketTicketsInfo ticketsInfoTmp : tickets) {

			View fjTicketCard = getTripViewAt(divideIndexPly);
			TicketCardView fjItem;
			// A TicketCardView at the slot is reused. Any other child is removed, its holder is
			// returned to the cache, and a new card is inflated into the slot.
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
			EswsBasket.EswsBasketTicketsInfo cardTicket = journeyDetails0.ticketsInfo;
			String subtitle = journeyDetails0.subtitle;
			// The previous id is read before it is overwritten, for the comparison below.
			String previousTicketId = fjItem.ticketNumber;
			// the card only animates its state change when it keeps showing the same ticket
			boolean sameTicket = previousTicketId != null && previousTicketId.equals(cardTicket.getId());
			fjItem.ticketNumber = cardTicket.getId();
			fjItem.ticketData = new TicketCardData(cardTicket);
			fjItem.listener = clickHandler;
			fjItem.priceText.setText(PriceFormatter.format(cardTicket.getPrice(), cardTicket.getCurrency(), -1,
					fjItem.getContext(), true));
			fjItem.tariffText.setText(subtitle);
			fjItem.tariffText.setVisibility(subtitle.isEmpty() ? View.GONE : View.VISIBLE);
			// Receives the Clock's time at this moment, not the now read at the start of the
			// method.
			fjItem.updateCard(sameTicket, Clock.INSTANCE.now());
			divideIndexPly++;
		}
		// Removes every row after the last card except the final child: with 10 children and
		// divideIndexPly 6, children 6, 7 and 8 go.
		while (getChildCount() - 1 > divideIndexPly) {
			View view = getChildAt(divideIndexPly);
			removeViewAt(divideIndexPly);
			if (view.getTag() instanceof ViewHolderBase) {
				viewCache.save((ViewHolderBase) view.getTag());
			}
		}
		buyTicketButton.setVisibility(View.GONE);
		buyTicketArea.setVisibility(View.GONE);
		// A positive bottom padding here, unlike the negative value the detail method leaves.
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
				getResources().getDimensionPixelOffset(R.dimen.margin_vert_normal));

		// The description is the header text, plus ", " and the right label when that label is not
		// empty.
		String counterDesc = headerText.getText().toString();
		if (directionText.getText().length() > 0) {
			counterDesc = StringHelper.builder(counterDesc, ", ").append(directionText.getText()).toString();
		}
		findViewById(R.id.root_header).setContentDescription(counterDesc);
	}
	/**
	 * Binds one part of a price offer. The header shows the first scheduled departure and a there
	 * or back label. When the connection differs from the one shown, trip rows with transfers
	 * between them are built from the offer's trains, followed by an optional activation options
	 * row and passenger lines. resultConnection's and partsInfo's train lists are read by the same
	 * index, so partsInfo needs at least as many trains.
	 */
	public void setJourneyTicketSummary(final CrwsConnections.CrwsConnectionInfo resultConnection,
			EswsBasket.EswsBasketOffersPartsInfo partsInfo, List<CommonDb.Passenger> passengers,
			final TicketSummaryCallbacks callbacks, FragmentManager fm, int direction,
			final String providerId, VehicleClassFilter frozenClasses,
			boolean showHeaderButton, View.OnClickListener ticketCancelListener) {
		// With no trains, the header is hidden and its text is left as it was.
		if (resultConnection.getTrains().isEmpty()) {
			findViewById(R.id.root_header).setVisibility(View.GONE);
		} else {
			headerText.setText(StyleUtils
					.styleText(getContext(), DateFormatter.formatDateTime(getContext(),
					resultConnection.getTrains().get(0)
							.getDateTime1(), false, null, false, true, false)
			));
		}
		headerText.setPadding(0, 0, headerText.getPaddingRight(), 0);
		// Direction 1 gives the there label, 2 the back label, and any other value no label.
		if (direction == 1) {
			directionText.setText(getResources().getText(
					R.string.tickets_summary_journey_there));
		} else if (direction == 2) {
			directionText.setText(getResources().getText(
					R.string.tickets_summary_journey_back));
		} else {
			directionText.setText("");
		}
		// With the header button, the button gets the cancel listener and the right label loses
		// its end padding. Without it, the label keeps 22 dp of end padding.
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

		// For the same connection, the rows, passenger lines and activation row stay as they are;
		// only the header is updated.
		if (!JourneyComparator.isSameConnection(connection, resultConnection)) {
			connection = resultConnection;
			// Rows restart right after the header.
			int journeyPosition = baseChildIndex + 1;

			for (int j = 0; j < resultConnection.getTrains().size(); j++) {
				CrwsConnections.CrwsConnectionTrainInfo train =
						resultConnection.getTrains().get(j);
				EswsBasket.EswsBasketOffersTrainsInfo mtchPair =
						(EswsBasket.EswsBasketOffersTrainsInfo) partsInfo.getTrains().get(j);

				View fjViewTmp = getTripViewAt(journeyPosition);
				// Transfers use the connection-train indexes of the offer trains, with the
				// consecutive rule of addTransferItem and no callbacks.
				if (j > 0) {
					journeyPosition = addTransferItem(
							fjViewTmp,
							journeyPosition,
							mtchPair.getConnectionTrain(),
							((EswsBasket.EswsBasketOffersTrainsInfo) partsInfo.getTrains().get(j - 1)).getConnectionTrain(),
							train, null);
				}
				// True for the last train of the connection.
				boolean isPlatesLast = j + 1 >= resultConnection
						.getTrains()
						.size();
				// True when the next offer train is not the directly following connection train:
				// indexes 2 then 4 give true, 2 then 3 give false. The last offer train gives
				// false.
				boolean isPlatesDivLinkLast = (j + 1) < partsInfo.getTrains()
						.size()
						&& (mtchPair.getConnectionTrain() + 1) != ((EswsBasket.EswsBasketOffersTrainsInfo) partsInfo
						.getTrains().get(j + 1)).getConnectionTrain();
				// A divider follows a train when the next offer train skips a connection train, or
				// when the next train has a positive link distance.
				boolean withDivider = isPlatesDivLinkLast
						|| (!isPlatesLast && resultConnection
						.getTrains().get(j + 1).getLinkDist() > 0);
				// A trip holder at the slot is rebound; anything else is removed and replaced by a
				// pooled or new holder.
				if (fjViewTmp == null || !(fjViewTmp.getTag() instanceof ViewHolderTrip)) {
					removeTripViewAt(journeyPosition);
					// Mapping into setupForTicketSummary: isPlatesLast as isLastTrip, withDivider
					// as isDetail, the class filter as state, direction as indexJourney,
					// providerId as action, the provider as category, hasSecondDirection as
					// isCatRegioOrHidden, the back-part test as isChangeClassButtonVisible, and
					// the part index as indexReservation. A frozen filter, when given, replaces
					// the one built from the part's classes.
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
				// Set after the row is set up, so the provider of this part reaches the next
				// train's row and any later call.
				hasSecondDirection = "CD".equals(partsInfo.getProvider());
			}
			// Summary cards show no buy button.
			buyTicketButton.setVisibility(View.GONE);

			if (partsInfo != null && passengers != null) {
				boolean showManyTypesText = false;
				// More than one possible activation type adds an options row before the passenger
				// lines and turns off the first-line flag of those lines.
				if (partsInfo.getActivationInfo() != null && partsInfo.getActivationInfo().getPossibleActivationTypes()
						.size() > 1) {
					TicketSummaryActivationOptions fj_result_activation_options =
							(TicketSummaryActivationOptions) inflater.inflate(R.layout.ticket_summary_activation_options,
									this, false);
					fj_result_activation_options.setParam(partsInfo.getActivationInfo(), fm,
							direction == 2,
							((EswsBasket.EswsBasketOffersTrainsInfo) partsInfo.getTrains().get(0)).getConnectionTrain());
					addView(fj_result_activation_options, journeyPosition);
					journeyPosition++;
					showManyTypesText = true;
				}

				// With flag bit 1, each price gets its own line in order. A price covering more
				// than one passenger index gets one line, with index 0 and the last-line flag, and
				// ends the loop. A single-passenger price followed by a two-passenger price gives
				// two lines.
				if ((partsInfo.getFlags() & 1) != 0) {
					boolean first = true;
					for (int i = 0; i < partsInfo.getPrices().size(); i++) {
						EswsBasket.EswsBasketOffersPricesInfo price =
								(EswsBasket.EswsBasketOffersPricesInfo) partsInfo.getPrices().get(i);
						// This line is inserted without advancing journeyPosition, since the loop
						// ends right after it.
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
							// Single-passenger prices give one line each, with the last-line flag
							// on the last price of the list.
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
					// Without the flag, a single line is added with no price and no passengers.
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
		// Updated on every call, including calls where the rows were kept.
		findViewById(R.id.root_header)
				.setContentDescription(
						getContext().getResources().getString(R.string.fj_result_header_description)
								.replace("^s^",
										headerText.getText().toString())
								.replace("^c^",
										directionText.getText().toString())
				);
	}
	/**
	 * Only the progress bar changes; the price and caption are left to the calling state method.
	 */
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
	 * Inflates fj_result_journey into this view and looks up the header and buy views. Descendant
	 * focus is blocked, so the card's children do not take focus. The static theme values
	 * textPrimaryColorValue and inactiveColorValue are resolved again by every instance, from the
	 * theme of the newest context.
	 */
	public FjResultJourney(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		LayoutInflater.from(context).inflate(R.layout.fj_result_journey, this);
		setOrientation(VERTICAL);
		// Clipping is off for children and padding, so children may draw outside their own bounds.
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
		// The header starts empty until a set method fills it.
		headerText.setText("");
		directionText.setText("");
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		// The buy button's click goes through JourneyClickListener with this card.
		buyTicketButton.setOnClickListener(new JourneyClickListener(this, 0));
		textPrimaryColorValue = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.text_primary_color, textPrimaryColorValue, true);
		inactiveColorValue = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.textColorSecondary, inactiveColorValue, true);
		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.buy_btn_color, value, true);
		buyButtonColor = value.data;
		disabledColor = ContextCompat.getColor(context, R.color.primary_normal_disabled);
		// The header and buy controls under the names the other row kinds use.
		headerRoot = findViewById(R.id.root_header);
		// The aliases below are the views found above. viewDivider is the buy area, divider is the
		// price area, and btnBuyMore is the divider view; the setBuyBtn methods and setJourney act
		// through these names.
		viewDivider = buyTicketArea;
		btnBuyTicket = buyTicketButton;
		btnBuyIcon = basketIcon;
		btnBuyText = buyLabel;
		txtPrice = priceValueText;
		txtCaption = priceCaptionText;
		pgsLoading = progressBar;
		btnBuyWarning = warningIcon;
		btnBuyMoreIcon = buyMoreButton;
		btnBuyMore = buyButtonDivider;
		divider = buyPriceArea;
		btnBuyColor = buyButtonColor;
		btnBuyDisabledColor = disabledColor;
	}
    public ImageView imageView;
    public ImageButton imageButton;
    /**
     * List that drops its oldest item once it holds more than the given number of items.
     */
    public static class LimitedSizeQueue<K> extends ArrayList<K> {
        private int maxSize;
        public LimitedSizeQueue(int maxSize) {
            this.maxSize = maxSize;
        }
        @Override
        public boolean add(K o1) {
            // Trims one item after each add: with a limit of 50, adding the 51st item drops the
            // item at index 0. Only this add trims; the other insert methods of ArrayList are not
            // overridden.
            boolean add = super.add(o1);
            if (size() > maxSize) {
                remove(0);
            }
            return add;
        }
        /**
         * Throws on an empty list, as getYongest does.
         */
        public K getOldest() {
            return get(0);
        }
        public K getYongest() {
            return get(size() - 1);
        }
    }
    /**
     * Pools row holders in two last-in, first-out stacks. Each load method pops a holder of the
     * matching kind or builds one, then binds it; save pushes a holder back. The pool does not
     * separate layouts: a trip holder built for results, history or summary can be popped by any
     * trip load method, and it keeps the layout and callbacks it was built with.
     */
    public static class FjResultJourneyViewCache {
        private final AppState gct;
        private final Context context;
        private final LayoutInflater inflater;
        private final Stack<ViewHolderTrip> trips = new Stack<>();
        private final Stack<ViewHolderTransfer> transfers = new Stack<>();
        public FjResultJourneyViewCache(AppState gct, Context context) {
            this.gct = gct;
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }
        public AppState getGct() {
            return gct;
        }
        /**
         * A new transfer holder is built with no history callbacks. A popped one keeps the
         * callbacks of its creation and ignores the ones passed here.
         */
        public ViewHolderTransfer loadTransfer(ViewGroup parent, int durationSeconds, int walkType,
                                               TripCallbacks callbacks, int connectionId,
                                               String lastStop, String start, String end) {
            final ViewHolderTransfer vh;
            if (transfers.isEmpty())
                vh = new ViewHolderTransfer(context, inflater, parent, callbacks, null);
            else
                vh = transfers.pop();
            vh.setup(durationSeconds, walkType, connectionId, lastStop, start, end);
            return vh;
        }
        /**
         * Binds through the seven-argument setup, which also stores the connection on the holder.
         */
        public ViewHolderTransfer loadTransferForHistory(ViewGroup parent, int durationSeconds, int walkType,
                                                         TripCallbacks callbacks,
                                                         int connectionId, String lastStop, JourneyCallbacks historyContext,
                                                         CrwsConnections.CrwsConnectionInfo crwsConnectionInfo,
                                                         String start, String end) {
            final ViewHolderTransfer vh;
            if (transfers.isEmpty())
                vh = new ViewHolderTransfer(context, inflater, parent, callbacks, historyContext);
            else
                vh = transfers.pop();
            vh.setup(durationSeconds, walkType, connectionId, lastStop, crwsConnectionInfo, start, end);
            return vh;
        }
        /**
         * A new holder uses the result-list layout. setup then casts the holder's callbacks to the
         * result callbacks type, so a popped holder built elsewhere must carry such callbacks.
         */
        public ViewHolderTrip loadTrip(ViewGroup parent, CrwsConnections.CrwsConnectionTrainInfo connectionTrainInfo,
                                       boolean isCdkw, boolean isLongNameOrCd, boolean isCurrent,
                                       TripCallbacks callbacks, int connection, int line, int tripIndex, boolean isTicketTripLeg) {
            final ViewHolderTrip vh;
            if (trips.size() > 0)
                vh = trips.pop();
            else
                vh = new ViewHolderTrip(context, inflater, parent, false, false, callbacks);
            vh.setup(connectionTrainInfo, isCdkw, isLongNameOrCd, isCurrent, connection, line, tripIndex, isTicketTripLeg);
            return vh;
        }
        public ViewHolderTrip loadTripForHistory(ViewGroup parent, EswsBasket.EswsBasketTicketsInfo eswsBasketTicketsInfo,
                                                 final EswsBasket.EswsBasketTicketsTrainsInfo eswsBasketTicketsTrainsInfo,
                                                 CrwsConnections.CrwsConnectionInfo ci,
                                                 final CrwsConnections.CrwsConnectionTrainInfo connectionTrainInfo,
                                                 boolean showHeader, boolean isCdkw, TicketPlacesWrapper ticketPlacesWrapper,
                                                 JourneyCallbacks historyContext,
                                                 boolean isBuyMoreVisible, String buyMoreUrl) {
            final ViewHolderTrip vh;
            if (trips.size() > 0)
                vh = trips.pop();
            else
                vh = new ViewHolderTrip(context, inflater, parent, false, true, null);
            // true while the train info is less than five minutes old
            boolean isUnknownReservation = (connectionTrainInfo.getTimestamp() + 300000L) > System.currentTimeMillis();
            // The value computed above goes into setupForHistory's isCurrent parameter.
            vh.setupForHistory(eswsBasketTicketsInfo, eswsBasketTicketsTrainsInfo, ci, connectionTrainInfo, showHeader, isCdkw, ticketPlacesWrapper, isUnknownReservation, historyContext, isBuyMoreVisible, buyMoreUrl);
            return vh;
        }
        /**
         * The Context parameter shadows the cache's context field here and in the loaders below
         * that take one, so a newly built holder gets the caller's context.
         */
        public ViewHolderTrip loadTripForHistoryConnectionSummary(ViewGroup parent, EswsBasket.EswsBasketTicketsInfo eswsBasketTicketsInfo,
                                                                  List<CrwsConnections.CrwsConnectionTrainInfo> connectionTrainInfos, CrwsConnections.CrwsConnectionInfo ci,
                                                                  List<TicketPlacesWrapper> ticketPlacesWrapper, boolean showHeader, JourneyCallbacks historyContext, boolean isBuyMoreVisible, String buyMoreUrl, Context context) {

            final ViewHolderTrip vh;
            if (trips.size() > 0)
                vh = trips.pop();
            else
                vh = new ViewHolderTrip(context, inflater, parent, false, true, null);
            vh.setupForHistoryConnectionSummary(eswsBasketTicketsInfo, connectionTrainInfos, ci, ticketPlacesWrapper, showHeader, historyContext, isBuyMoreVisible, buyMoreUrl, context);
            return vh;
        }
        public ViewHolderTrip loadTripForHistoryDukInactive(ViewGroup parent, EswsBasket.EswsBasketTicketsInfo eswsBasketTicketsInfo, collect.ImmutableList listOfDescs, CrwsConnections.CrwsConnectionInfo connectionInfo,
                                                            JourneyCallbacks historyContext, Context context) {
            final ViewHolderTrip vh;
            if (trips.size() > 0)
                vh = trips.pop();
            else
                vh = new ViewHolderTrip(context, inflater, parent, false, true, null);
            vh.setupForHistoryDukGoneState(eswsBasketTicketsInfo, listOfDescs, connectionInfo, historyContext, context);
            return vh;
        }
        public ViewHolderTrip loadTripForHistoryIdeskaInactive(ViewGroup parent, EswsBasket.EswsBasketTicketsInfo eswsBasketTicketsInfo, collect.ImmutableList listOfDescs, CrwsConnections.CrwsConnectionInfo connectionInfo,
                                                               JourneyCallbacks historyContext, Context context) {
            final ViewHolderTrip vh;
            if (trips.size() > 0)
                vh = trips.pop();
            else
                vh = new ViewHolderTrip(context, inflater, parent, false, true, null);
            vh.setupForHistoryIdeskaGoneState(eswsBasketTicketsInfo, listOfDescs, connectionInfo, historyContext, context);
            return vh;
        }
        public ViewHolderTrip loadTripForHistoryIdpkInactive(ViewGroup parent, EswsBasket.EswsBasketTicketsInfo eswsBasketTicketsInfo, collect.ImmutableList listOfDescs, CrwsConnections.CrwsConnectionInfo connectionInfo,
                                                             JourneyCallbacks historyContext, Context context) {
            final ViewHolderTrip vh;
            if (trips.size() > 0)
                vh = trips.pop();
            else
                vh = new ViewHolderTrip(context, inflater, parent, false, true, null);
            vh.setupForHistoryIdpkGoneState(eswsBasketTicketsInfo, listOfDescs, connectionInfo, historyContext, context);
            return vh;
        }
        public ViewHolderTrip loadTripForHistoryIdsJmkInactive(ViewGroup parent, EswsBasket.EswsBasketTicketsInfo eswsBasketTicketsInfo, collect.ImmutableList listOfDescs, CrwsConnections.CrwsConnectionInfo connectionInfo,
                                                               JourneyCallbacks historyContext, Context context) {
            final ViewHolderTrip vh;
            if (trips.size() > 0)
                vh = trips.pop();
            else
                vh = new ViewHolderTrip(context, inflater, parent, false, true, null);
            vh.setupForHistoryIdsJmkGoneState(listOfDescs, connectionInfo, historyContext, context);
            return vh;
        }
        public ViewHolderTrip loadTripForHistoryIdsOkInactive(ViewGroup parent, EswsBasket.EswsBasketTicketsInfo eswsBasketTicketsInfo, collect.ImmutableList listOfDescs, CrwsConnections.CrwsConnectionInfo connectionInfo,
                                                              JourneyCallbacks historyContext, Context context) {
            final ViewHolderTrip vh;
            if (trips.size() > 0)
                vh = trips.pop();
            else
                vh = new ViewHolderTrip(context, inflater, parent, false, true, null);
            vh.setupForHistoryIdsOkGoneState(eswsBasketTicketsInfo, listOfDescs, connectionInfo, historyContext, context);
            return vh;
        }
        public ViewHolderTrip loadTripForHistoryIdsSummary(ViewGroup parent, EswsBasket.EswsBasketTicketsInfo eswsBasketTicketsInfo, int indexOfTicket, collect.ImmutableList listOfDescs, CrwsConnections.CrwsConnectionInfo connectionInfo,
                                                           boolean isSeason, boolean isBuyMoreVisible, JourneyCallbacks historyContext, Context context) {
            final ViewHolderTrip vh;
            if (trips.size() > 0)
                vh = trips.pop();
            else
                vh = new ViewHolderTrip(context, inflater, parent, false, true, null);
            vh.setupForHistoryIdsSummary(eswsBasketTicketsInfo, indexOfTicket, listOfDescs, connectionInfo, isSeason, isBuyMoreVisible, historyContext, context);
            return vh;
        }
        public ViewHolderTrip loadTripForHistoryIdzkInactive(ViewGroup parent, EswsBasket.EswsBasketTicketsInfo eswsBasketTicketsInfo, collect.ImmutableList listOfDescs, CrwsConnections.CrwsConnectionInfo connectionInfo,
                                                             JourneyCallbacks historyContext, Context context) {
            final ViewHolderTrip vh;
            if (trips.size() > 0)
                vh = trips.pop();
            else
                vh = new ViewHolderTrip(context, inflater, parent, false, true, null);
            vh.setupForHistoryIdzkGoneState(eswsBasketTicketsInfo, listOfDescs, connectionInfo, historyContext, context);
            return vh;
        }
        public ViewHolderTrip loadTripForHistoryRegionalInactive(ViewGroup parent, EswsBasket.EswsBasketTicketsInfo eswsBasketTicketsInfo, Context context) {
            final ViewHolderTrip vh;
            if (trips.size() > 0)
                vh = trips.pop();
            else
                vh = new ViewHolderTrip(context, inflater, parent, false, true, null);
            vh.setupForHistoryRegionalGoneState(eswsBasketTicketsInfo, context);
            return vh;
        }
        /**
         * Builds the summary layout with no TripCallbacks; the summary callbacks and the class filter are passed to
         * setupForTicketSummary instead.
         */
        public ViewHolderTrip loadTripForSummary(ViewGroup parent, CrwsConnections.CrwsConnectionTrainInfo connectionTrainInfo, EswsBasket.EswsBasketOffersTrainsInfo eswsBasketConnectionTrainsInfo, TicketSummaryCallbacks ticketSummaryData,
                                                 boolean isCd, boolean isRb, VehicleClassFilter callbacks, int connectionIndex, String trId, String buyUrl, boolean isNeedsReservCza, boolean nightTicketVisible, int connTrainIndex) {
            // A new holder is inflated with the summary layout.
            final ViewHolderTrip vh;
            if (trips.size() > 0)
                vh = trips.pop();
            else
                vh = new ViewHolderTrip(context, inflater, parent, true, false, null);
            vh.setupForTicketSummary(connectionTrainInfo, eswsBasketConnectionTrainsInfo, ticketSummaryData, isCd, isRb, callbacks, connectionIndex, trId, buyUrl, isNeedsReservCza, nightTicketVisible, connTrainIndex);
            return vh;
        }
        /**
         * Holders of other kinds, and null, are ignored.
         */
        public void save(ViewHolderBase viewHolderBase) {
            if (viewHolderBase instanceof ViewHolderTrip)
                trips.push((ViewHolderTrip) viewHolderBase);
            else if (viewHolderBase instanceof ViewHolderTransfer)
                transfers.push((ViewHolderTransfer) viewHolderBase);
        }
    }
    /**
     * Row for a transfer between trains, or for a walk at the start or end of a connection. Its
     * view's tag is the holder itself, which FjResultJourney uses to find and reuse it.
     */
    public static class ViewHolderTransfer extends ViewHolderBase {
        private final Context context;
        private final View view;
        private final TextView txtTransferIcon;
        private final TextView txtTransfer;
        private final DotLineView dotLineView;
        private int connectionId;
        private CrwsConnections.CrwsConnectionInfo connInfo;
        public static int getConnectionId(ViewHolderTransfer viewHolderTransfer) {
            return viewHolderTransfer.connectionId;
        }
        public static CrwsConnections.CrwsConnectionInfo getConnInfo(ViewHolderTransfer viewHolderTransfer) {
            return viewHolderTransfer.connInfo;
        }
        public View getView() {
            return view;
        }
        public boolean isTransfer() {
            return true;
        }
        /**
         * Stores the connection after the shared setup; the six-argument form leaves connInfo as
         * an earlier bind left it.
         */
        public void setup(int durationSeconds, int walkType, int connectionId, String lastStop,
                          CrwsConnections.CrwsConnectionInfo connInfo, String start, String end) {
            this.setup(durationSeconds, walkType, connectionId, lastStop, start, end);
            this.connInfo = connInfo;
        }
        /**
         * Text choice: a duration above -1 gives the start form when start is set, the end form
         * when end is set, and otherwise the transfer_cca text with duration and lastStop. A
         * duration of -1 gives the transfer_unknown text with lastStop appended directly after it.
         */
        public void setup(int durationSeconds, int walkType, int connectionId, String lastStop, String start, String end) {
            this.connectionId = connectionId;

            if (durationSeconds > -1) {
                if (start != null)
                    txtTransfer.setText(TextFormatter.transferText(context, true, durationSeconds, start));
                else if (end != null)
                    txtTransfer.setText(TextFormatter.transferText(context, false, durationSeconds, end));
                else
                    txtTransfer.setText(context.getString(R.string.transfer_cca, durationSeconds, lastStop));
            } else
                txtTransfer.setText(context.getString(R.string.transfer_unknown) + lastStop);

            // walkType 1 or 2 colors the icon and the text red; any other value uses the secondary
            // color.
            txtTransferIcon.setTextColor(ContextCompat.getColor(context,
                    walkType == 2 || walkType == 1 ? R.color.red_3 : R.color.text_secondary_light));
            txtTransfer.setTextColor(ContextCompat.getColor(context,
                    walkType == 2 || walkType == 1 ? R.color.red_3 : R.color.text_secondary_light));

            // The dot line shows below every transfer except the end one, which is the one with
            // end set.
            dotLineView.setVisibility(end == null ? View.VISIBLE : View.GONE);
        }
        public ViewHolderTransfer(final Context context, LayoutInflater inflater, ViewGroup parent,
                                  TripCallbacks callbacks, JourneyCallbacks historyContext) {
            this.view = inflater.inflate(R.layout.fj_result_transfer, parent, false);
            this.txtTransferIcon = (TextView) view.findViewById(R.id.txt_transfer_icon);
            this.txtTransfer = (TextView) view.findViewById(R.id.txt_transfer);
            dotLineView = (DotLineView) view.findViewById(R.id.dot_line_view);

            this.context = context;
            // The icon is the same symbol for every transfer and is set once here, not on each
            // bind.
            this.txtTransferIcon.setText(CustomHtml.toSpanned(context, CustomHtml.ttSymbolSpan(248)));
            dotLineView.setBottomOverdraw(DimensionUtils.dpToPx(context, 8.0F));
            view.setTag(this);
            // The click listener receives the callbacks given at creation, which stay with the
            // holder while it is pooled and reused.
            view.setOnClickListener(new TransferClickListener(this, callbacks, historyContext));
        }
    }
    /**
     * Row for one train or, in the history modes, for a whole ticket or connection. The layout is
     * fixed at construction. Fields found only in the summary or history layout stay null in the
     * other layouts, so each setup method has to be used with its matching layout.
     */
    public static class ViewHolderTrip extends ViewHolderBase {
        TripCallbacks callbacks;
        private static final int DOT_LINE_HEIGHT = 16;
        private static final int SUMMARY_DOT_LINE_HEIGHT = 24;
        private static final int SUMMARY_DOT_LINE_HEIGHT_TRANSFER = 10;
        private long lastRefreshDragging;
        public static long lastRefreshIdle;
        public static String lastAuxDesc;
        public static int lastSelectedIndex;
        /**
         * Holds at most 50 pairs; the oldest is dropped on each add beyond that.
         */
        public static LimitedSizeQueue<Pair<Long, Integer>> lastPositionsSet = new LimitedSizeQueue<>(50);
        /**
         * Added once per holder by setup and kept across binds.
         */
        ViewPager.OnPageChangeListener onPageChangeListener;
        /**
         * Only set to true in this class; setupForTicketSummary reads it to decide on the vehicle
         * row.
         */
        private boolean isPlaceSet = false;
        private final Context context;
        private final View view;
        private RelativeLayout rlRoot;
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
        private final View fakeSpace;
        private final TextView fakeViewConnId;
        private final TextView fakeViewTripInd;
        private final TextView fakeViewDelayQuery;
        private CrwsConnections.CrwsConnectionTrainInfo connectionTrainInfo;
        private final DotLineView dotLineView;
        private boolean isCurrent;
        private ImageView anomalyIndicator;
        private long lastEdgeReturning;
        private long lastNextItem;
        private AppState gct;
        private CustomViewPager viewPager;
        private TextView tvFindConnection;
        private TableRow trPlace;
        private TextView txtPlaceButton;
        private TableRow trClass;
        private TableRow trVehicle;
        private RelativeLayout rlReservation;
        private LinearLayout llClassCD;
        private TextView txtClassValueCD;
        private TextView txtClassButtonCD;
        private TextView txtVehicleTitle;
        private TextView txtClassTitle;
        private TextView txtClassValue;
        private TextView txtVehicleValue;
        private TextView txtReservationValue;
        private TextView txtPlaceValue;
        private TextView txtClassButton;
        private TextView txtReservationButton;
        private TableLayout tableLayout;
        private TextView txtPlaceFlagsMessage;
        private LinearLayout llPlaceDetail;
        private TextView tvPlaceDetail;
        private Drawable rlRootBackground;
        private View dividerRegionalTop;
        private ImageView ivDukLogo;
        private ImageView ivIdsJmkLogo;
        private ImageView ivIdsOkLogo;
        private ImageView ivIdzkLogo;
        private ImageView ivIdpkLogo;
        private ImageView ivIdeskaLogo;
        private LinearLayout llSeats;
        public ViewHolderTrip(Context context, LayoutInflater inflater, ViewGroup parent, boolean isSummary, boolean isHistory, TripCallbacks callbacks) {
            // The summary layout takes precedence over the history layout when both flags are set.
            if (isSummary)
                view = inflater.inflate(R.layout.ticket_summary_result_trip, parent, false);
            else if (isHistory) {
                view = inflater.inflate(R.layout.ticket_history_result_trip, parent, false);
            } else {
                view = inflater.inflate(R.layout.fj_result_trip_parent, parent, false);
            }

            rlRoot = (RelativeLayout) view.findViewById(R.id.rl_root);
            txtVehIcon = (TextView) view.findViewById(R.id.txt_veh_icon);
            txtVehName = (TextView) view.findViewById(R.id.txt_veh_name);
            txtDepTime = (TextView) view.findViewById(R.id.txt_dep_time);
            txtDepStop = (TextView) view.findViewById(R.id.txt_dep_stop);
            txtArrTime = (TextView) view.findViewById(R.id.txt_arr_time);
            txtArrStop = (TextView) view.findViewById(R.id.txt_arr_stop);
            llDelay = (LinearLayout) view.findViewById(R.id.ll_delay);
            ivDelayIndicator = (ImageView) view.findViewById(R.id.iv_delay_indicator);
            txtDelay = (TextView) view.findViewById(R.id.txt_delay);
            ivDelayHistoryIndicator = (ImageView) view.findViewById(R.id.iv_delay_history_indicator);
            txtExtraordinaryChange = (TextView) view.findViewById(R.id.txt_extraordinary_change);
            viewPager = (CustomViewPager) view.findViewById(R.id.viewpager);
            fakeViewConnId = (TextView) view.findViewById(R.id.fake_view_connid);
            fakeViewTripInd = (TextView) view.findViewById(R.id.fake_view_tripind);
            fakeViewDelayQuery = (TextView) view.findViewById(R.id.fake_view_delayquery);


            tvFindConnection = view.findViewById(R.id.tv_find_connection);
            trPlace = view.findViewById(R.id.tableRowPlace);
            txtPlaceButton = view.findViewById(R.id.txt_place_button);


            if (isSummary) {
                txtClassTitle = view.findViewById(R.id.txt_class_title);
                txtVehicleTitle = view.findViewById(R.id.txt_vehicle_title);
                txtClassValueCD = view.findViewById(R.id.txt_class_value_CD);
                txtClassValue = view.findViewById(R.id.txt_class_value);
                txtVehicleValue = view.findViewById(R.id.txt_vehicle_value);
                txtReservationValue = view.findViewById(R.id.txt_reservation_value);
                txtPlaceValue = view.findViewById(R.id.txt_place_value);
                txtClassButton = view.findViewById(R.id.txt_class_button);
                txtReservationButton = view.findViewById(R.id.txt_reservation_button);

                txtClassButtonCD = view.findViewById(R.id.txt_class_button_CD);

                trClass = view.findViewById(R.id.tableRowClass);
                trVehicle = view.findViewById(R.id.tableRowVehicle);
                trPlace = view.findViewById(R.id.tableRowPlace);

                llClassCD = view.findViewById(R.id.ll_class_CD);


                rlReservation = view.findViewById(R.id.rlReservation);
                tableLayout = view.findViewById(R.id.table_layout);
                txtPlaceFlagsMessage = view.findViewById(R.id.place_flags_message);


                llPlaceDetail = view.findViewById(R.id.ll_place_detail);
                tvPlaceDetail = view.findViewById(R.id.tv_place_detail);


            } else if (isHistory) {
                // In the history layout, rlRoot points at the overlay instead of rl_root. Its
                // original background is kept so setAllHistoryIdsLogoGone can put it back.
                this.rlRoot = (RelativeLayout) view.findViewById(R.id.rl_root_overlay);
                rlRootBackground = rlRoot.getBackground();

                this.dividerRegionalTop = view.findViewById(R.id.divider_regional_top);
                this.trClass = view.findViewById(R.id.tableRowClass);
                this.trVehicle = view.findViewById(R.id.tableRowVehicle);

                txtClassTitle = view.findViewById(R.id.txt_class_title);
                txtVehicleTitle = view.findViewById(R.id.txt_vehicle_title);
                txtClassValue = view.findViewById(R.id.txt_class_value);
                txtVehicleValue = view.findViewById(R.id.txt_vehicle_value);
                txtPlaceValue = view.findViewById(R.id.txt_place_value);
                tableLayout = view.findViewById(R.id.table_layout);

                ivDukLogo = view.findViewById(R.id.iv_duk_logo);
                ivIdsJmkLogo = view.findViewById(R.id.iv_idsjmk_logo);
                ivIdsOkLogo = view.findViewById(R.id.iv_idsok_logo);
                ivIdzkLogo = view.findViewById(R.id.iv_idzk_logo);
                ivIdpkLogo = view.findViewById(R.id.iv_idpk_logo);
                ivIdeskaLogo = view.findViewById(R.id.iv_ideska_logo);

                llSeats = view.findViewById(R.id.ll_seats);


            }


            // Views present in every layout variant.
            fakeSpace = view.findViewById(R.id.fake_space);
            dotLineView = (DotLineView) view.findViewById(R.id.dot_line_view);
            anomalyIndicator = (ImageView) view.findViewById(R.id.anomaly_indicator);

            this.callbacks = callbacks;
            this.context = context;
            int screenWidth = AppState.screenWidth;
            // The app state comes from AppHolder, not from the cache's gct.
            gct = AppHolder.appState;
            // The tag lets FjResultJourney recognize the row as a reusable trip holder.
            view.setTag(this);
        }
        // Shows the logo, name and colors of the regional IDS ticket type, or the provider name otherwise
        private void applyIdsBranding(int idsType, EswsBasket.EswsBasketTicketsInfo info, Context context)
        {
            // idsType 4 to 9 each show one logo with its own name string and color, several of
            // them chosen by theme, and return. Any other value shows the provider name, or
            // nothing when it is null. The logo fields exist only in the history layout.
            boolean lightTheme = AppStateHolder.instance.isLightTheme();
            if (idsType == 4)
            {
                ivDukLogo.setVisibility(View.VISIBLE);
                txtVehName.setText(R.string.tickets_history_duk_ticket_veh_name);
                txtVehName.setTextColor(ContextCompat.getColor(context, R.color.green_2));
                return;
            }
            if (idsType == 5)
            {
                ivIdsJmkLogo.setVisibility(View.VISIBLE);
                txtVehName.setText(R.string.tickets_history_idsjmk_ticket_veh_name);
                txtVehName.setTextColor(ContextCompat.getColor(context, R.color.ids_jmk));
                return;
            }
            if (idsType == 6)
            {
                ivIdsOkLogo.setVisibility(View.VISIBLE);
                txtVehName.setText(R.string.tickets_history_idsok_ticket_veh_name);
                txtVehName.setTextColor(ContextCompat.getColor(context,
                        lightTheme ? R.color.idsok_color_app_dark_blue : R.color.idsok_color_app_yellow));
                return;
            }
            if (idsType == 7)
            {
                ivIdeskaLogo.setVisibility(View.VISIBLE);
                ivIdeskaLogo.setImageDrawable(ContextCompat.getDrawable(context,
                        lightTheme ? R.drawable.ic_ideska_logo : R.drawable.ic_ideska_logo_dark));
                txtVehName.setText(R.string.tickets_history_ideska_ticket_veh_name);
                txtVehName.setTextColor(ContextCompat.getColor(context,
                        lightTheme ? R.color.ideska_primary : R.color.ideska_accent));
                return;
            }
            if (idsType == 8)
            {
                ivIdzkLogo.setVisibility(View.VISIBLE);
                ivIdzkLogo.setImageDrawable(ContextCompat.getDrawable(context,
                        lightTheme ? R.drawable.ic_idzk_logo : R.drawable.ic_idzk_logo_dark));
                txtVehName.setText(R.string.tickets_history_idzk_ticket_veh_name);
                txtVehName.setTextColor(ContextCompat.getColor(context, lightTheme ? R.color.idzk_main : R.color.idzk_main_dark));
                return;
            }
            if (idsType == 9)
            {
                ivIdpkLogo.setVisibility(View.VISIBLE);
                txtVehName.setText(R.string.tickets_history_idpk_ticket_veh_name);
                txtVehName.setTextColor(ContextCompat.getColor(context, lightTheme ? R.color.idpk_blue : R.color.idpk_yellow));
                return;
            }
            txtVehName.setText(info.getProvider() != null ? info.getProvider() : "");
            txtVehName.setTextColor(ContextCompat.getColor(context, lightTheme ? R.color.text_primary : R.color.white));
        }
        // Sorted, comma separated vehicle numbers of the places without flag 1
        private String getVehicleString(EswsBasket.EswsBasketOffersTrainsInfo info)
        {
            // Returns the vehicle numbers of places without flag bit 1, deduplicated and sorted as
            // strings. Places "12", "3", "12" give "12, 3", since "12" sorts before "3".
            StringBuilder builder = new StringBuilder();
            HashSet<String> vehicles = new HashSet<>();
            collect.ImmutableList placesDescription = info.getPlacesDescription();
            t5.e iterator = placesDescription.listIterator(0);
            while (iterator.hasNext())
            {
                EswsBasket.EswsBasketOffersPlacesDescInfo place = (EswsBasket.EswsBasketOffersPlacesDescInfo) iterator.next();
                if ((place.getFlags() & 1) != 0)
                {
                    continue;
                }
                vehicles.add(place.getVehicleNum());
            }
            ArrayList<String> list = new ArrayList<>(vehicles);
            Collections.sort(list);
            for (int i = 0; i < list.size(); i++)
            {
                builder.append(list.get(i));
                if (i < list.size() - 1)
                {
                    builder.append(", ");
                }
            }
            return builder.toString();
        }
        private void openDelayHistory(CrwsConnections.CrwsConnectionTrainInfo trainInfo, View view)
        {
            // The intent is built from the app context and started from the holder's context.
            context.startActivity(DelayHistoryActivity.newIntent(gct.appContext, trainInfo));
        }
        /**
         * Logs the ticket, sends a ViewPlace analytics event and opens the places through the
         * callbacks.
         */
        void onHistoryPlacesClick(EswsBasket.EswsBasketTicketsInfo ticketInfo,
                EswsBasket.EswsBasketTicketsTrainsInfo trainInfo, String screenName, JourneyCallbacks listener,
                TicketPlacesWrapper wrapper, View view)
        {
            LogUtils.d("FjResultJourney",
                    "Show places info: ticketId: " + ticketInfo.getId() + ", back: " + ticketInfo.isBack() + ", connIndex: "
                    + trainInfo.getConnIndex());
            gct.analytics.sendEvent(screenName, screenName, "OnTap:Action", "ViewPlace");
            listener.showPlaces(wrapper);
        }
        private static void onConnectionSummaryClick(JourneyCallbacks listener, CrwsConnections.CrwsConnectionInfo info,
                View view)
        {
            listener.showConnectionDetail(info);
        }
        private void onConnectionSummaryPlacesClick(String screenName, JourneyCallbacks listener,
                TicketPlacesWrapper wrapper, View view)
        {
            gct.analytics.sendEvent(screenName, screenName, "OnTap:Action", "ViewPlace");
            listener.showPlaces(wrapper);
        }
        /**
         * The gone-state and summary helpers all end in showGoneTicket with the two labels and the
         * connection's comb id.
         */
        private static void onDukGoneStateClick(JourneyCallbacks listener, String first, String second,
                CrwsConnections.CrwsConnectionInfo info, View view)
        {
            listener.showGoneTicket(first, second, info.getCombId());
        }
        private static void onIdeskaGoneStateClick(JourneyCallbacks listener, String first, String second,
                CrwsConnections.CrwsConnectionInfo info, View view)
        {
            listener.showGoneTicket(first, second, info.getCombId());
        }
        private static void onIdpkGoneStateClick(JourneyCallbacks listener, String first, String second,
                CrwsConnections.CrwsConnectionInfo info, View view)
        {
            listener.showGoneTicket(first, second, info.getCombId());
        }
        private static void onIdsJmkGoneStateClick(JourneyCallbacks listener, String first, String second,
                CrwsConnections.CrwsConnectionInfo info, View view)
        {
            listener.showGoneTicket(first, second, info.getCombId());
        }
        private static void onIdsOkGoneStateClick(JourneyCallbacks listener, String first, String second,
                CrwsConnections.CrwsConnectionInfo info, View view)
        {
            listener.showGoneTicket(first, second, info.getCombId());
        }
        private static void onIdsSummaryClick(JourneyCallbacks listener, String first, String second,
                CrwsConnections.CrwsConnectionInfo info, View view)
        {
            listener.showGoneTicket(first, second, info.getCombId());
        }
        /**
         * Same route as onConnectionSummaryClick.
         */
        private static void onIdsSummaryConnectionClick(JourneyCallbacks listener, CrwsConnections.CrwsConnectionInfo info,
                View view)
        {
            listener.showConnectionDetail(info);
        }
        private static void onIdzkGoneStateClick(JourneyCallbacks listener, String first, String second,
                CrwsConnections.CrwsConnectionInfo info, View view)
        {
            listener.showGoneTicket(first, second, info.getCombId());
        }
        // Opens the place details of the offer as an HTML page
        public void onTicketSummaryPlaceDetailClick(EswsBasket.EswsBasketOffersTrainsInfo info, View view)
        {
            // Each detail becomes a bold header and a one-item list: header H and text T give
            // "<b>H</b><ul><li>T</li></ul>" plus a newline. The page opens with an empty URL.
            String title = context.getString(R.string.tickets_summary_place_detail_title);
            collect.ImmutableList placeDetails = info.getPlaceDetails();
            StringBuilder builder = new StringBuilder();
            t5.e iterator = placeDetails.listIterator(0);
            while (iterator.hasNext())
            {
                EswsBasket.EswsPriceOfferPlaceDetailInfo detail = (EswsBasket.EswsPriceOfferPlaceDetailInfo) iterator.next();
                builder.append("<b>");
                builder.append(detail.getHeader());
                builder.append("</b><ul><li>");
                builder.append(detail.getText());
                builder.append("</li></ul>\n");
            }
            Intent intent = WebActivity.createIntent(context, "", title, false, builder.toString(), "ChosenPlaceWarning");
            context.startActivity(intent);
        }
        private int resolveRegionalIdsType(EswsBasket.EswsBasketTicketsInfo info)
        {
            return RegionalIdsHelper.getRegionalIdsType(info);
        }
        /**
         * Resets what the gone-state and summary binds change on a pooled history holder: both
         * stops visible with typeface 4, seat lines cleared and hidden, the regional divider
         * hidden, large bottom padding, the stored background restored and the logos hidden. Each
         * history setup calls it first, before showing its own logo. The null checks cover layouts
         * without these views.
         */
        private void setAllHistoryIdsLogoGone()
        {
            if (txtArrStop != null)
            {
                txtArrStop.setVisibility(View.VISIBLE);
            }
            if (txtDepStop != null)
            {
                txtDepStop.setVisibility(View.VISIBLE);
            }
            if (txtDepStop != null && txtArrStop != null)
            {
                Typeface typeface = TypefaceLoader.loadTypeface(context, 4);
                RobotoTextViewHelper.applyTypeface(txtDepStop, typeface);
                RobotoTextViewHelper.applyTypeface(txtArrStop, typeface);
            }
            if (llSeats != null)
            {
                llSeats.removeAllViews();
                llSeats.setVisibility(View.GONE);
            }
            if (dividerRegionalTop != null)
            {
                dividerRegionalTop.setVisibility(View.GONE);
            }
            if (rlRoot != null)
            {
                rlRoot.setPadding(rlRoot.getPaddingLeft(), rlRoot.getPaddingTop(), rlRoot.getPaddingRight(),
                        rlRoot.getResources().getDimensionPixelOffset(R.dimen.margin_vert_large));
                rlRoot.setBackground(rlRootBackground);
            }
            if (ivDukLogo != null)
            {
                ivDukLogo.setVisibility(View.GONE);
            }
            if (ivIdsJmkLogo != null)
            {
                ivIdsJmkLogo.setVisibility(View.GONE);
            }
            if (ivIdsOkLogo != null)
            {
                ivIdsOkLogo.setVisibility(View.GONE);
            }
            if (ivIdzkLogo != null)
            {
                ivIdzkLogo.setVisibility(View.GONE);
            }
            if (ivIdpkLogo != null)
            {
                ivIdpkLogo.setVisibility(View.GONE);
            }
            if (ivIdeskaLogo != null)
            {
                ivIdeskaLogo.setVisibility(View.GONE);
            }
        }
        /**
         * Only views with margin layout params change; others are left as they are.
         */
        public static void setStartMargin(View view, int size)
        {
            LogUtils.d("FjResultJourney", "setLeftMargin: start for: " + view + " , size: " + size);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams)
            {
                ((ViewGroup.MarginLayoutParams) layoutParams).setMarginStart(size);
                view.requestLayout();
            }
        }
        private static String ticketListTrainName(CrwsTrains.CrwsTrainDataInfo trainData)
        {
            CrwsTrains.CrwsTrainInfo trainInfo = trainData.getInfo();
            int trType = CrwsTrains.CrwsTrainInfo.getTrTypeFromTrTypeId(trainInfo.getId());
            // trType 1 passes type flag 0, and every other type passes 1.
            int typeFlag = trType == 1 ? 0 : 1;
            return CrwsUtils.composeStationName(trainInfo.getType(), trainInfo.getNum1(), trainInfo.getNum2(), trainData.getIdsLine(),
                    trType, typeFlag, null);
        }
        // Prefixes the map name with the train type unless it already starts with it
        private static String ticketSeatsTrainName(CrwsTrains.CrwsTrainDataInfo trainData, String mapKey)
        {
            String nameForMap = trainData.getNameForMap(mapKey == null ? "" : mapKey);
            CrwsTrains.CrwsTrainInfo trainInfo = trainData.getInfo();
            String type = trainInfo.getType();
            // Type "R" with map name "123" gives "R 123". "R 123" stays as it is, and a train with
            // trType 1 or an empty type keeps the map name.
            if (CrwsTrains.CrwsTrainInfo.getTrTypeFromTrTypeId(trainInfo.getId()) != 1 && !TextUtils.isEmpty(type)
                    && !nameForMap.startsWith(type + " "))
            {
                return type + " " + nameForMap;
            }
            return nameForMap;
        }
        public void changeViewPagerVisibility()
        {
            // The pager takes the row's current height as its minimum before the row is hidden, so
            // the card keeps its height while switching.
            viewPager.setMinimumHeight(rlRoot.getHeight());
            rlRoot.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
        }
        public View getView()
        {
            return view;
        }
        public static CustomViewPager getPager(ViewHolderTrip holder)
        {
            return holder.viewPager;
        }
        public static CrwsConnections.CrwsConnectionTrainInfo getConnectionTrainInfo(ViewHolderTrip holder)
        {
            return holder.connectionTrainInfo;
        }
        public boolean isTransfer()
        {
            return false;
        }
        public void setBottomPadding(int bopt3)
        {
            rlRoot.setPadding(rlRoot.getPaddingLeft(), rlRoot.getPaddingTop(), rlRoot.getPaddingRight(), bopt3);
        }
        /**
         * An empty delayStr hides the whole delay row. delayColorResId is applied directly as a
         * color filter value. The indicator needs both the showDelayIndicator setting and isShow.
         * The history icon, and the click that opens the history, need delay history; without it
         * the click is removed.
         */
        public void setDelay(String delayStr, int delayColorResId, boolean isShow, CrwsConnections.CrwsConnectionTrainInfo trainInfo)
        {
            if (!delayStr.isEmpty())
            {
                llDelay.setVisibility(View.VISIBLE);

                if (gct.getSettings().showDelayIndicator && isShow)
                {
                    ivDelayIndicator.setVisibility(View.VISIBLE);
                    Drawable dr = ivDelayIndicator.getDrawable();
                    dr.mutate().setColorFilter(delayColorResId, PorterDuff.Mode.SRC_IN);
                } else {
                    ivDelayIndicator.setVisibility(View.GONE);
                }

                txtDelay.setVisibility(View.VISIBLE);
                CharSequence cDelay = CustomHtml.toSpanned(context, delayStr);
                txtDelay.setText(cDelay);

                if (trainInfo.hasSomethingInDelayHistory())
                {
                    ivDelayHistoryIndicator.setVisibility(View.VISIBLE);
                    ivDelayHistoryIndicator.getDrawable().mutate().setColorFilter(delayColorResId, PorterDuff.Mode.SRC_IN);

                    // Captures trainInfo, so the click opens the history of the train bound at
                    // that moment.
                    llDelay.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            openDelayHistory(trainInfo, v);
                        }
                    });
                } else {
                    ivDelayHistoryIndicator.setVisibility(View.GONE);
                    llDelay.setOnClickListener(null);
                }
            } else llDelay.setVisibility(View.GONE);
        }
        /**
         * Shows the DRT note in the secondary color with no indicators, whatever delay text the
         * row had.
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
         * bShow hides the delay text and indicators and shows either the cancelled text, when
         * bShowCancelled is set, or the change text. The text is red in dark mode and a lighter
         * red otherwise.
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
                txtExtraordinaryChange.setTextColor(gct.isDarkMode()
                        ? ContextCompat.getColor(context, R.color.red_3)
                        : CrwsTrains.CrwsTrainInfo.getLighterColor(ContextCompat.getColor(context, R.color.red_3)));
            }
            else {
                txtExtraordinaryChange.setVisibility(View.GONE);
            }
        }
        /**
         * Binds a result-list row. Through setJourney and loadTrip it receives first as showDelay,
         * last as isFirst, the freshness flag, the connection id, the train index as
         * detailsTripId, the train count as detailsRoutePageId and the end-link flag as
         * lastRoutePage. callbacks must be the result callbacks type, because its fragment decides
         * between the static row in two-pane mode and the pager.
         */
        @SuppressLint({"CheckResult", "SetTextI18n"})
        public void setup(CrwsConnections.CrwsConnectionTrainInfo connectionTrainInfo, boolean showDelay,boolean isFirst, boolean isCurrent,
                          int connectionId, int detailsTripId, int detailsRoutePageId, boolean lastRoutePage) {
            this.connectionTrainInfo = connectionTrainInfo;
            this.isCurrent = isCurrent;
            if (((cz.welnorex.jizdnirady.fragment.ResultTripCallbacks) callbacks).fragment.isTwoPaneOn) {
                rlRoot.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
            }
            else {
                rlRoot.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
            }
            // Trains with a selected train index other than 0 are drawn at 45% opacity.
            if (connectionTrainInfo.getSelectedTrainIndex() == 0) {
                rlRoot.setAlpha(1f);
            }
            else {
                rlRoot.setAlpha(0.45f);
            }
            // A new adapter is set on each bind, and the current item is the selected train index
            // plus 7.
            viewPager.setAdapter(new TrainRoutePagerAdapter(this, this.context, detailsTripId, detailsRoutePageId, lastRoutePage));
            viewPager.setCurrentItem(connectionTrainInfo.getSelectedTrainIndex() + 7);
            // The listener is added once per holder, so rebinding a pooled holder does not stack
            // listeners.
            if (onPageChangeListener==null) {
                onPageChangeListener = new RoutePageChangeListener(this);
                viewPager.addOnPageChangeListener(onPageChangeListener);
            }

            CrwsTrains.CrwsTrainDataInfo trainInfo = connectionTrainInfo.getTrainData();
            CrwsTrains.CrwsTrainRouteInfo routeFrom = trainInfo.getRoute().get(connectionTrainInfo.getFrom());
            CrwsTrains.CrwsTrainRouteInfo routeTo = trainInfo.getRoute().get(connectionTrainInfo.getTo());


            txtVehIcon.setText(StyleUtils.getVehicleIcon(context, StyleUtils.getTrainTypeIcon(CrwsTrains.CrwsTrainInfo.getTrTypeFromTrTypeId(trainInfo.getInfo().getId()))));
            txtVehIcon.setTextColor(trainInfo.getInfo().getColor(gct.isDarkMode()));
            txtVehName.setText(CustomHtml.getStyledTripName(context, trainInfo.getName(), trainInfo.getInfo().getFixedCodes(), FixedCodeMode.COMMON));
            txtVehName.setTextColor(trainInfo.getInfo().getColor(gct.isDarkMode()));

            // A filtered departure strikes through the time and the station name, but not the
            // fixed codes appended after the name, because the span ends at the name's length.
            if (RouteUtils.isRouteFiltered(routeFrom, true)) {
                String rawTime = DateFormatter.format(connectionTrainInfo.getDateTime1(), false, true);
                SpannableString spanRawTime = new SpannableString(rawTime);
                // a leading figure space is left out of the strikethrough
                int startPos = rawTime.length() > 0 && rawTime.charAt(0) == '\u2007' ? 1 : 0;
                spanRawTime.setSpan(new StrikethroughSpan(), startPos, spanRawTime.length(), 0);
                txtDepTime.setText(spanRawTime, TextView.BufferType.SPANNABLE);
                SpannableString spanRawName = new SpannableString(CustomHtml.appendFixedCodes(context, routeFrom.getStation().getName(), routeFrom.getStation().getFixedCodes(), routeFrom.getFixedCodes(), FixedCodeMode.NONE));
                spanRawName.setSpan(new StrikethroughSpan(), 0, routeFrom.getStation().getName().length(), 0);
                txtDepStop.setText(spanRawName, TextView.BufferType.SPANNABLE);
            }
            else {
                this.txtDepTime.setText(DateFormatter.format(connectionTrainInfo.getDateTime1(), false, true));
                this.txtDepStop.setText(CustomHtml.appendFixedCodes(context, routeFrom.getStation().getName(), routeFrom.getStation().getFixedCodes(), routeFrom.getFixedCodes(), FixedCodeMode.COMMON));
            }
            app.util2.ViewUtils.applyDrtTextColor(context, trainInfo.getInfo(), txtDepTime);

            if (RouteUtils.isRouteFiltered(routeTo, false)) {
                String rawTime = DateFormatter.format(connectionTrainInfo.getDateTime2(), true, true);
                SpannableString spanRawTime = new SpannableString(rawTime);
                int startPos = rawTime.length() > 0 && rawTime.charAt(0) == '\u2007' ? 1 : 0;
                spanRawTime.setSpan(new StrikethroughSpan(), startPos, spanRawTime.length(), 0);
                txtArrTime.setText(spanRawTime, TextView.BufferType.SPANNABLE);
                SpannableString spanRawName = new SpannableString(CustomHtml.appendFixedCodes(context, routeTo.getStation().getName(), routeTo.getStation().getFixedCodes(), routeTo.getFixedCodes(), FixedCodeMode.COMMON));
                spanRawName.setSpan(new StrikethroughSpan(), 0, routeTo.getStation().getName().length(), 0);
                txtArrStop.setText(spanRawName, TextView.BufferType.SPANNABLE);
            }
            else {
                this.txtArrTime.setText(DateFormatter.format(connectionTrainInfo.getDateTime2(), true, true));
                this.txtArrStop.setText(CustomHtml.appendFixedCodes(context, routeTo.getStation().getName(), routeTo.getStation().getFixedCodes(), routeTo.getFixedCodes(), FixedCodeMode.COMMON));
            }
            app.util2.ViewUtils.applyDrtTextColor(context, trainInfo.getInfo(), txtArrTime);

            fakeViewConnId.setText(String.valueOf(connectionId));
            fakeViewTripInd.setText(String.valueOf(detailsTripId));
            fakeViewDelayQuery.setText(connectionTrainInfo.getDelayQuery());

            // One filtered end shows the change text and both ends show the cancelled text. The
            // delay caption is built only when neither end is filtered.
            boolean bShowExtraordinaryStart = RouteUtils.isRouteFiltered(routeFrom, true);
            boolean bShowExtraordinaryEnd = RouteUtils.isRouteFiltered(routeTo, false);
            boolean bShowExtraordinary = bShowExtraordinaryStart || bShowExtraordinaryEnd;
            boolean bShowExtraordinaryCancelled = bShowExtraordinaryStart && bShowExtraordinaryEnd;
            String delayCaption = "";
            if (bShowExtraordinary) {
                setExtraordinaryChange(true, bShowExtraordinaryCancelled);
            } else {
                setExtraordinaryChange(false, bShowExtraordinaryCancelled);
                delayCaption = CustomHtml.delayHtml(context, connectionTrainInfo, connectionTrainInfo.getDelay(), connectionTrainInfo.getDelayText(), connectionTrainInfo.getFromTable(), isCurrent, gct.isDarkMode());
            }

            // Delay marks need showDelay, a departure time, no filtered end and a non-empty delay
            // text.
            boolean bShowDelay = showDelay && !DateFormatter.isMissing(connectionTrainInfo.getDateTime1())
                    && !bShowExtraordinary &&
                    (CustomHtml.delayText(context, connectionTrainInfo.getDelay(), connectionTrainInfo.getDelayText(), connectionTrainInfo.getFromTable(), isCurrent, gct.isDarkMode()).isEmpty() ? false : true);

            int delayIconId = CustomHtml.getDelayColor(context,
                    connectionTrainInfo, connectionTrainInfo.getDelay(), connectionTrainInfo.getDelayText(),
                    isCurrent, gct.isDarkMode());
            // DRT trains show the note instead of the delay computed above.
            if (connectionTrainInfo.getTrainData().getInfo().isDRT())
                setDrtNote();
            else
                setDelay(delayCaption, delayIconId, bShowDelay, connectionTrainInfo);


            collect.ImmutableList restrictions = connectionTrainInfo.getTrainData().getRestrictions();

            final @DrawableRes int anomalyIndicatorId = RestrictionFormatter.INSTANCE.getRestrictionIcon(restrictions, connectionTrainInfo.getTrainData().getRemarks().getBeeperEvents());

            // A positive icon id shows the restriction icon with its description; 0 or less hides
            // it.
            if (anomalyIndicatorId > 0) {
                anomalyIndicator.setVisibility(View.VISIBLE);
                anomalyIndicator.setImageResource(anomalyIndicatorId);
                anomalyIndicator.setContentDescription(context.getString(R.string.fj_result_restriction_on_connection));
            } else {
                anomalyIndicator.setVisibility(View.GONE);
            }


            // With the setJourney mapping, the dot line is hidden only for the last train of a
            // connection without an end link.
            if (isFirst && !lastRoutePage) {
                dotLineView.setVisibility(View.GONE);
            } else {
                dotLineView.setVisibility(View.VISIBLE);

                // The spacer sits below the arrival stop when there is no delay row, and below the
                // delay row otherwise. Layout is requested only when that rule changes.
                RelativeLayout.LayoutParams rlParamsFakeSpace = (RelativeLayout.LayoutParams )fakeSpace.getLayoutParams();
                int idAbove = delayCaption.isEmpty() && !connectionTrainInfo.getTrainData().getInfo().isDRT() && !bShowExtraordinary
                        ? R.id.txt_arr_stop : R.id.ll_delay;
                if (rlParamsFakeSpace.getRules()[RelativeLayout.BELOW] != idAbove) {
                    rlParamsFakeSpace.addRule(RelativeLayout.BELOW, idAbove);
                    fakeSpace.requestLayout();
                    dotLineView.requestLayout();
                }
                // 16 dp converted by DimensionUtils.dpToPx lets the line run past the bottom of
                // the row.
                dotLineView.setBottomOverdraw(DimensionUtils.dpToPx(context, 16.0F));
            }
        }
        /**
         * Binds one train of a bought ticket. From showRegularConnectionWidget it receives
         * isFirstItem as showDelay, isLastItem as lastTrain, the freshness flag as isCurrent,
         * thereNotBack as lastRoutePage and the auxDesc string as orderID. Class, place and
         * vehicle rows are shown as the ticket data allows, and their measured heights lengthen
         * the dot line.
         */
        @SuppressLint("CutPasteId")
        public void setupForHistory(EswsBasket.EswsBasketTicketsInfo ticketsInfo, EswsBasket.EswsBasketTicketsTrainsInfo ticketsTrainsInfo, CrwsConnections.CrwsConnectionInfo unsortedConnectionInfo, final CrwsConnections.CrwsConnectionTrainInfo connectionTrainInfo, boolean showDelay, boolean lastTrain, TicketPlacesWrapper tpWrapper, boolean isCurrent, JourneyCallbacks historyContext, boolean lastRoutePage, String orderID) {
            CrwsTrains.CrwsTrainDataInfo trainInfo = connectionTrainInfo.getTrainData();
            CrwsTrains.CrwsTrainRouteInfo routeFrom = trainInfo.getRoute().get(connectionTrainInfo.getFrom());
            CrwsTrains.CrwsTrainRouteInfo routeTo = trainInfo.getRoute().get(connectionTrainInfo.getTo());
            this.isCurrent = isCurrent;

            // Called first, so the pooled holder loses the logos and layout changes of a
            // gone-state bind.
            setAllHistoryIdsLogoGone();

            txtVehIcon.setText(StyleUtils.getVehicleIcon(context, StyleUtils.getTrainTypeIcon(CrwsTrains.CrwsTrainInfo.getTrTypeFromTrTypeId(trainInfo.getInfo().getId()))));
            txtVehIcon.setTextColor(trainInfo.getInfo().getColor(gct.isDarkMode()));
            txtVehName.setText(CustomHtml.getStyledTripName(context, trainInfo.getName(), trainInfo.getInfo().getFixedCodes(), FixedCodeMode.NONE));
            txtVehName.setTextColor(trainInfo.getInfo().getColor(gct.isDarkMode()));

            this.txtDepTime.setText(DateFormatter.format(connectionTrainInfo.getDateTime1(), false, true));
            this.txtDepStop.setText(CustomHtml.appendFixedCodes(context, routeFrom.getStation().getName(), routeFrom.getStation().getFixedCodes(), routeFrom.getFixedCodes(), FixedCodeMode.NONE));

            this.txtArrTime.setText(DateFormatter.format(connectionTrainInfo.getDateTime2(), true, true));
            this.txtArrStop.setText(CustomHtml.appendFixedCodes(context, routeTo.getStation().getName(), routeTo.getStation().getFixedCodes(), routeTo.getFixedCodes(), FixedCodeMode.NONE));
            app.util2.ViewUtils.applyDrtTextColor(context, trainInfo.getInfo(), txtArrTime);
            app.util2.ViewUtils.applyDrtTextColor(context, trainInfo.getInfo(), txtDepTime);

            final View rootOverlay = view.findViewById(R.id.rl_root_overlay);
            // The overlay opens the connection through the history callbacks.
            rootOverlay.setOnClickListener(new HistoryRootClickListener(historyContext, unsortedConnectionInfo));

            boolean rowOne = false;
            int classRowHeight = 0;
            int vehicleRowHeight = 0;
            int placeRowHeight = 0;

            // The class row appears for a valid ticket that has class text and a provider other
            // than "CD".
            if (ticketsInfo.getClassTicketInfo() != null && !ticketsInfo.getClassTicketInfo().isEmpty() &&
                    ticketsInfo.isValid() && !"CD".equals(ticketsInfo.getProvider())) {
                trClass.setVisibility(View.VISIBLE);
                txtClassValue.setText(ticketsInfo.getClassTicketInfo());
                // Heights are measured at the cached screen width; the first measurement stores
                // that width in cachedLayoutValue.
                classRowHeight = com.android.billingclient.api.ViewHelpers.heightAtWidth(txtClassValue, cachedLayoutValue == -1 ? (cachedLayoutValue = DimensionUtils.getScreenWidth(getView().getContext())) : cachedLayoutValue);
                rowOne = true;
            } else {
                trClass.setVisibility(View.GONE);
            }


            // 16 dp of bottom padding after the last train, 4 dp between trains.
            rootOverlay.setPadding(0, 0, 0,
                    (int) (lastTrain ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics())
                            : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics())));
            // The compound text is read only when the wrapper has places.
            String sPlace = "";
            if(!tpWrapper.getPlaces().isEmpty()) {
                sPlace = tpWrapper.getCompoundText();
            }
            if (!sPlace.isEmpty()) {
                trPlace.setVisibility(View.VISIBLE);
                txtPlaceValue.setText(sPlace);
                placeRowHeight = com.android.billingclient.api.ViewHelpers.heightAtWidth(txtPlaceValue, cachedLayoutValue == -1 ? (cachedLayoutValue = DimensionUtils.getScreenWidth(getView().getContext())) : cachedLayoutValue);
                rowOne = true;
                // The place button shows only when the schema is enabled and isConnectionFinished
                // with lastRoutePage reports false.
                if (tpWrapper.schemaEnabled && !ticketsInfo.isConnectionFinished(lastRoutePage)) {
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

            // The vehicle row appears only next to a place row.
            if (!ticketsTrainsInfo.getVehicle().isEmpty() && !sPlace.isEmpty()) {
                trVehicle.setVisibility(View.VISIBLE);
                txtVehicleValue.setText(ticketsTrainsInfo.getVehicle());
                vehicleRowHeight = com.android.billingclient.api.ViewHelpers.heightAtWidth(txtVehicleValue, cachedLayoutValue == -1 ? (cachedLayoutValue = DimensionUtils.getScreenWidth(getView().getContext())) : cachedLayoutValue);
                rowOne = true;
            } else {
                trVehicle.setVisibility(View.GONE);
            }
            // The table shows when at least one of its rows does.
            tableLayout.setVisibility(rowOne ? View.VISIBLE : View.GONE);

            // Delay marks need showDelay, a departure time and a non-empty delay text.
            boolean bShowDelay = showDelay && !DateFormatter.isMissing(connectionTrainInfo.getDateTime1())
                    &&
                    (CustomHtml.delayText(context, connectionTrainInfo.getDelay(), connectionTrainInfo.getDelayText(), connectionTrainInfo.getFromTable(), isCurrent, gct.isDarkMode()).isEmpty() ? false : true);
            String delayCaption = CustomHtml.delayHtml(context, connectionTrainInfo, connectionTrainInfo.getDelay(), connectionTrainInfo.getDelayText(), connectionTrainInfo.getFromTable(), isCurrent, gct.isDarkMode());
            int delayIconId = CustomHtml.getDelayColor(context,
                    connectionTrainInfo, connectionTrainInfo.getDelay(), connectionTrainInfo.getDelayText(),
                    isCurrent, gct.isDarkMode());
            if (connectionTrainInfo.getTrainData().getInfo().isDRT())
                setDrtNote();
            else
                setDelay(delayCaption, delayIconId, bShowDelay, connectionTrainInfo);

            // The last train has no connecting line below it.
            if (lastTrain) {
                dotLineView.setVisibility(View.GONE);
            } else {
                dotLineView.setVisibility(View.VISIBLE);
                // The total height of the shown rows plus the table padding; hidden rows count 0.
                int lineHeight= classRowHeight + vehicleRowHeight + placeRowHeight + tableLayout.getPaddingTop() + tableLayout.getPaddingBottom();
                RelativeLayout.LayoutParams rlParamsDotLine = (RelativeLayout.LayoutParams)dotLineView.getLayoutParams();
                int idAbove = R.id.txt_arr_stop;
                // The line is aligned to the bottom of the arrival stop; layout is requested only
                // when that rule changes.
                if (rlParamsDotLine.getRules()[RelativeLayout.ALIGN_BOTTOM] != idAbove) {
                    rlParamsDotLine.addRule(RelativeLayout.ALIGN_BOTTOM, idAbove);
                    dotLineView.requestLayout();
                }
                // the line reaches below the arrival stop, past the ticket table when it is shown
                dotLineView.setBottomOverdraw(DimensionUtils.dpToPx(context,
                        (int) ((delayCaption.isEmpty() && !connectionTrainInfo.getTrainData().getInfo().isDRT()
                                ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics())
                                : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics())))) +
                        (rowOne ? lineHeight : 0));
            }
        }
        /**
         * Binds a whole connection as one history row: the first train's icon, all train names in
         * their own colors, the first departure and last arrival, a delay for the first train
         * while it is active, and one seat line per train with places. connectionTrainList must
         * not be empty. searchDetailKey is passed on to onShowSeats.
         */
        public void setupForHistoryConnectionSummary(EswsBasket.EswsBasketTicketsInfo eswsBasketTicketsInfo, List<CrwsConnections.CrwsConnectionTrainInfo> connectionTrainList, CrwsConnections.CrwsConnectionInfo crwsConnectionInfo, List<TicketPlacesWrapper> ticketPlacesWrappers, boolean checkFinished, JourneyCallbacks historyContext, boolean currentTimeValid, String searchDetailKey, Context context) {
            isCurrent = checkFinished;

            // Clears the logo, padding and seat state left by an earlier bind before this one sets
            // its own.
            setAllHistoryIdsLogoGone();

            dotLineView.setVisibility(GONE);
            tableLayout.setVisibility(GONE);
            tvFindConnection.setVisibility(GONE);

            txtDepTime.setVisibility(VISIBLE);
            txtArrTime.setVisibility(VISIBLE);
            txtDepStop.setVisibility(VISIBLE);
            txtArrStop.setVisibility(VISIBLE);
            // The stops get the medium start margin, undoing the wider margin that the gone-state
            // binds set.
            int margin = context.getResources().getDimensionPixelOffset(R.dimen.margin_hor_medium);
            setStartMargin(txtDepStop, margin);
            setStartMargin(txtArrStop, margin);

            boolean isLightTheme = gct.isLightTheme();

            // The first and last trains give the row's departure and arrival ends.
            CrwsConnections.CrwsConnectionTrainInfo firstCtInfo = connectionTrainList.get(0);
            CrwsConnections.CrwsConnectionTrainInfo lastCtInfo = connectionTrainList.get(connectionTrainList.size() - 1);
            CrwsTrains.CrwsTrainDataInfo firstTrInfo = firstCtInfo.getTrainData();

            txtVehIcon.setVisibility(VISIBLE);
            txtVehIcon.setText(StyleUtils.getVehicleIcon(
                    context, StyleUtils.getTrainTypeIcon(
                            CrwsTrains.CrwsTrainInfo.getTrTypeFromTrTypeId(firstTrInfo.getInfo().getId()))));
            txtVehIcon.setTextColor(firstTrInfo.getInfo().getColor(isLightTheme));

            // Each name, plus the ", " that follows it, gets the color of its train: "R 1" and "Os
            // 2" give "R 1, " in the first color and "Os 2" in the second.
            SpannableStringBuilder vehName = new SpannableStringBuilder();
            for (int i = 0; i < connectionTrainList.size(); i++) {
                CrwsConnections.CrwsConnectionTrainInfo connectionTrainInfo = connectionTrainList.get(i);
                CrwsTrains.CrwsTrainDataInfo trainDataInfo = connectionTrainInfo.getTrainData();
                int len = vehName.length();
                vehName.append(ticketListTrainName(trainDataInfo));
                if (i + 1 < connectionTrainList.size()) {
                    vehName.append(", ");
                }
                vehName.setSpan(new ForegroundColorSpan(trainDataInfo.getInfo().getColor(isLightTheme)),
                        len, vehName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            txtVehName.setTextColor(firstTrInfo.getInfo().getColor(isLightTheme));
            txtVehName.setText(vehName);

            // Decided once and used for both the stop texts and the seat lines.
            boolean connectionFinished = eswsBasketTicketsInfo.isConnectionFinished(currentTimeValid);
            CrwsTrains.CrwsTrainRouteInfo firstRoute = firstTrInfo.getRoute().get(firstCtInfo.getFrom());
            CrwsTrains.CrwsTrainRouteInfo lastRoute = lastCtInfo.getTrainData().getRoute().get(lastCtInfo.getTo());
            txtDepTime.setText(DateFormatter.formatTime(
                    firstCtInfo.getDateTime1(), false, true));
            txtArrTime.setText(DateFormatter.formatTime(
                    lastCtInfo.getDateTime2(), true, true));
            // Finished connections show bare station names; others append the fixed codes.
            if (connectionFinished) {
                txtDepStop.setText(firstRoute.getStation().getName());
                txtArrStop.setText(lastRoute.getStation().getName());
            } else {
                txtDepStop.setText(CustomHtml.appendFixedCodes(
                        context, firstRoute.getStation().getName(), firstRoute.getStation().getFixedCodes(),
                        firstRoute.getFixedCodes(), FixedCodeMode.NONE));
                txtArrStop.setText(CustomHtml.appendFixedCodes(
                        context, lastRoute.getStation().getName(), lastRoute.getStation().getFixedCodes(),
                        lastRoute.getFixedCodes(), FixedCodeMode.NONE));
            }
            app.util2.ViewUtils.applyDrtTextColor(context, firstTrInfo.getInfo(), txtDepTime);
            app.util2.ViewUtils.applyDrtTextColor(context, lastCtInfo.getTrainData().getInfo(), txtArrTime);

            // The whole row opens the connection through onShowConnection.
            rlRoot.setClickable(true);
            rlRoot.setOnClickListener(v -> historyContext.onShowConnection(crwsConnectionInfo));

            // A DRT first train shows the note instead of any delay, whether or not it is active.
            if (firstTrInfo.getInfo().isDRT()) {
                setDrtNote();
            }
            else {
                // Delay text and marks appear only while the train is active at the current Clock
                // time. If not, setDelay gets an empty description and hasDelayMarks false, but
                // the colour is still computed.
                boolean isDelayed = JourneyComparator.isTrainActive(firstCtInfo, Clock.current.now());
                boolean hasDelayMarks = isDelayed && !CustomHtml.delayText(
                        context, firstCtInfo.getDelay(), firstCtInfo.getDelayText(), firstCtInfo.getFromTable(), checkFinished,
                        isLightTheme).isEmpty();
                String delayDesc = isDelayed ? CustomHtml.delayHtml(
                        context, firstCtInfo, firstCtInfo.getDelay(), firstCtInfo.getDelayText(), firstCtInfo.getFromTable(),
                        checkFinished, isLightTheme) : "";
                setDelay(delayDesc, CustomHtml.getDelayColor(
                        context, firstCtInfo, firstCtInfo.getDelay(), firstCtInfo.getDelayText(), checkFinished,
                        isLightTheme), hasDelayMarks, firstCtInfo);
            }

            // Seat lines are rebuilt from scratch on every bind.
            llSeats.removeAllViews();
            TypedValue colorPrimary = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.primary_color, colorPrimary, true);
            // Lines are paired with trains by index, up to the shorter of the two lists; null or
            // empty wrappers add no line.
            for (int i = 0; i < connectionTrainList.size() && i < ticketPlacesWrappers.size(); i++) {
                TicketPlacesWrapper placesWrapper = ticketPlacesWrappers.get(i);
                if (placesWrapper == null)
                    continue;
                if (placesWrapper.getPlaces().isEmpty() || placesWrapper.getCompoundText().isEmpty())
                    continue;

                View v = LayoutInflater.from(context).inflate(R.layout.ticket_history_seats_line, llSeats, false);
                // The seat icon is visible only on the first line added; later lines keep the same
                // indent with an invisible icon.
                v.findViewById(R.id.iv_seat).setVisibility(llSeats.getChildCount() == 0 ? View.VISIBLE : View.INVISIBLE);
                TextView tvSeats = v.findViewById(R.id.tv_seats);

                // The train name uses the connection's comb id as the map key.
                String trainName = ticketSeatsTrainName(connectionTrainList.get(i).getTrainData(), crwsConnectionInfo.getCombId());
                String text = trainName + ": " + placesWrapper.getCompoundText();
                RobotoTextViewHelper.applyTypeface(tvSeats, TypefaceLoader.loadTypeface(context, 8));

                // Without a schema, or once the connection is finished, the line is plain, in the
                // inactive color and not clickable. Otherwise it is formatted, in the primary
                // color, and opens the seats.
                if (!placesWrapper.schemaEnabled || connectionFinished) {
                    tvSeats.setText(text);
                    tvSeats.setTextColor(ContextCompat.getColor(context, FjResultJourney.inactiveColorValue.resourceId));
                }
                else {
                    tvSeats.setText(TextFormatter.format(text));
                    tvSeats.setTextColor(ContextCompat.getColor(context, colorPrimary.resourceId));
                    v.setOnClickListener(v1 -> historyContext.onShowSeats(searchDetailKey, placesWrapper));
                }

                llSeats.addView(v);
            }
            // The seat block is hidden when no line was added.
            llSeats.setVisibility(llSeats.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        }
        /**
         * Gone-state row for a Duk ticket: Duk logo, no times, a wide start margin, and stops from
         * the first and last ticket trains paired with the ticket's there stop names. A click
         * searches for the connection again. ticketsTrainsInfo must not be empty, and its conn
         * indexes must lie inside searchDetailInfo's trains.
         */
        public void setupForHistoryDukGoneState(EswsBasket.EswsBasketTicketsInfo ticket, collect.ImmutableList ticketsTrainsInfo, CrwsConnections.CrwsConnectionInfo searchDetailInfo, JourneyCallbacks ticketHistoryContext, Context context) {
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

            // The wide column margin takes the place of the hidden time column.
            int margin = (int) context.getResources().getDimension(R.dimen.column_width_large);
            setStartMargin(txtArrStop, margin);
            setStartMargin(txtDepStop, margin);

            // The ticket trains' conn indexes select the first and last trains of the connection.
            CrwsConnections.CrwsConnectionTrainInfo firstConnectionTrainInfo = searchDetailInfo.getTrains().get(
                    ((EswsBasket.EswsBasketTicketsTrainsInfo) ticketsTrainsInfo.get(0)).getConnIndex());
            CrwsConnections.CrwsConnectionTrainInfo lastConnectionTrainInfo = searchDetailInfo.getTrains().get(
                    ((EswsBasket.EswsBasketTicketsTrainsInfo) ticketsTrainsInfo.get(ticketsTrainsInfo.size() - 1)).getConnIndex());

            CrwsTrains.CrwsStationInfo firstStation = firstConnectionTrainInfo.getDepStop().getStation();
            CrwsTrains.CrwsStationInfo lastStation = lastConnectionTrainInfo.getArrStop().getStation();

            String depStopName = firstStation.getName();
            String arrStopName = lastStation.getName();
            // The names stored on the ticket's there leg are passed with the station names to
            // getPlainStationLabel.
            String depStopHistoryName = ticket.getThere().getFrom();
            String arrStopHistoryName = ticket.getThere().getTo();
            txtDepStop.setText(StyleUtils.getPlainStationLabel(context, depStopName, depStopHistoryName));
            txtArrStop.setText(StyleUtils.getPlainStationLabel(context, arrStopName, arrStopHistoryName));

            tvFindConnection.setVisibility(VISIBLE);
            tvFindConnection.setText(TextFormatter.format(tvFindConnection.getText().toString()));

            // The labels for the repeat search come from each train's category, subcategory and
            // station name.
            String startStationId = firstStation.getName();
            String startDateString = CrwsDateFormatter.formatLabel(firstConnectionTrainInfo.getCategory(), firstConnectionTrainInfo.getSubCategory(), startStationId);
            String endStationId = lastStation.getName();
            String endDateString = CrwsDateFormatter.formatLabel(lastConnectionTrainInfo.getCategory(), lastConnectionTrainInfo.getSubCategory(), endStationId);

            // The click captures the labels and connection computed for this bind.
            rlRoot.setOnClickListener(
                    v -> ticketHistoryContext.onFindConnection(startDateString, endDateString, searchDetailInfo));
        }
        public void setupForHistoryIdeskaGoneState(EswsBasket.EswsBasketTicketsInfo ticket, collect.ImmutableList ticketsTrainsInfo, CrwsConnections.CrwsConnectionInfo searchDetailInfo, JourneyCallbacks ticketHistoryContext, Context context) {
            txtVehIcon.setVisibility(GONE);

            setAllHistoryIdsLogoGone();
            ivIdeskaLogo.setVisibility(VISIBLE);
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

            // Without a connection or ticket trains, the stops keep their previous text and only
            // the search link is hidden.
            if (searchDetailInfo != null && searchDetailInfo.getTrains() != null && !searchDetailInfo.getTrains().isEmpty() &&
                ticketsTrainsInfo != null && !ticketsTrainsInfo.isEmpty()) {
                CrwsConnections.CrwsConnectionTrainInfo firstConnectionTrainInfo =
                        searchDetailInfo.getTrains().get(((EswsBasket.EswsBasketTicketsTrainsInfo) ticketsTrainsInfo.get(0)).getConnIndex());
                CrwsConnections.CrwsConnectionTrainInfo lastConnectionTrainInfo =
                        searchDetailInfo.getTrains().get(((EswsBasket.EswsBasketTicketsTrainsInfo) ticketsTrainsInfo.get(ticketsTrainsInfo.size() - 1)).getConnIndex());

                CrwsTrains.CrwsStationInfo firstStation = firstConnectionTrainInfo.getDepStop().getStation();
                CrwsTrains.CrwsStationInfo lastStation = lastConnectionTrainInfo.getArrStop().getStation();
                IdeskaTicket ideskaTicket = IdeskaTicket.fromEsws(ticket);

                String depStopName = ideskaTicket != null ? ideskaTicket.getZoneFrom() : "";
                String arrStopName = ideskaTicket != null ? ideskaTicket.getZoneTo() : "";
                // Zone names from the parsed ticket win over station names; an empty zone falls
                // back to the station.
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
        /**
         * Gone-state row for an Idpk ticket. The stop texts always come from the parsed ticket,
         * and are empty when it does not parse, whether or not the connection allows the search
         * link.
         */
        public void setupForHistoryIdpkGoneState(EswsBasket.EswsBasketTicketsInfo ticket, collect.ImmutableList ticketsTrainsInfo, CrwsConnections.CrwsConnectionInfo searchDetailInfo, JourneyCallbacks ticketHistoryContext, Context context) {
            txtVehIcon.setVisibility(GONE);

            setAllHistoryIdsLogoGone();
            ivIdpkLogo.setVisibility(VISIBLE);

            dotLineView.setVisibility(GONE);
            llDelay.setVisibility(GONE);
            tableLayout.setVisibility(GONE);

            txtVehName.setText(R.string.tickets_history_idpk_ticket_veh_name);
            txtVehName.setTextColor(ContextCompat.getColor(context, gct.isLightTheme() ?
                R.color.idpk_blue : R.color.idpk_yellow));
            txtDepTime.setVisibility(GONE);
            txtArrTime.setVisibility(GONE);

            int margin = (int) context.getResources().getDimension(R.dimen.column_width_large);
            setStartMargin(txtArrStop, margin);
            setStartMargin(txtDepStop, margin);

            String depStopName = "";
            String arrStopName = "";

            // A ticket that does not parse leaves both names empty.
            IdpkTicket idpkTicket = IdpkTicket.fromEsws(ticket);
            if (idpkTicket != null) {
                depStopName = idpkTicket.getStationFrom();
                arrStopName = idpkTicket.getStationTo();
            }

            if (searchDetailInfo == null || ticketsTrainsInfo.isEmpty() ||
                    searchDetailInfo.getTrains() == null || searchDetailInfo.getTrains().isEmpty()) {
                tvFindConnection.setVisibility(GONE);
            }
            else {
                CrwsConnections.CrwsConnectionTrainInfo firstConnectionTrainInfo =
                        searchDetailInfo.getTrains().get(((EswsBasket.EswsBasketTicketsTrainsInfo) ticketsTrainsInfo.get(0)).getConnIndex());
                CrwsConnections.CrwsConnectionTrainInfo lastConnectionTrainInfo =
                        searchDetailInfo.getTrains().get(((EswsBasket.EswsBasketTicketsTrainsInfo) ticketsTrainsInfo.get(ticketsTrainsInfo.size() - 1)).getConnIndex());

                CrwsTrains.CrwsStationInfo firstStation = firstConnectionTrainInfo.getDepStop().getStation();
                CrwsTrains.CrwsStationInfo lastStation = lastConnectionTrainInfo.getArrStop().getStation();

                tvFindConnection.setVisibility(VISIBLE);
                tvFindConnection.setText(TextFormatter.format(tvFindConnection.getText().toString()));

                String startStationId = firstStation.getName();
                String startDateString = CrwsDateFormatter.formatLabel(firstConnectionTrainInfo.getCategory(), firstConnectionTrainInfo.getSubCategory(), startStationId);

                String endStationId = lastStation.getName();
                String endDateString = CrwsDateFormatter.formatLabel(lastConnectionTrainInfo.getCategory(), lastConnectionTrainInfo.getSubCategory(), endStationId);

                rlRoot.setOnClickListener(
                        v -> ticketHistoryContext.onFindConnection(startDateString, endDateString, searchDetailInfo));
            }

            // Set after the branch, so these names replace any station text.
            txtDepStop.setText(depStopName);
            txtArrStop.setText(arrStopName);
        }
        /**
         * Gone-state row for an IdsJmk ticket. Each stop is labeled with its station name and the
         * text of the last zone code among that stop's fixed codes. The same non-empty and index
         * requirements apply as for the Duk row.
         */
        public void setupForHistoryIdsJmkGoneState(collect.ImmutableList ticketsTrainsInfo, CrwsConnections.CrwsConnectionInfo searchDetailInfo, JourneyCallbacks ticketHistoryContext, Context context) {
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

            CrwsConnections.CrwsConnectionTrainInfo firstConnectionTrainInfo =
                    searchDetailInfo.getTrains().get(((EswsBasket.EswsBasketTicketsTrainsInfo) ticketsTrainsInfo.get(0)).getConnIndex());
            CrwsConnections.CrwsConnectionTrainInfo lastConnectionTrainInfo =
                    searchDetailInfo.getTrains().get(((EswsBasket.EswsBasketTicketsTrainsInfo) ticketsTrainsInfo.get(ticketsTrainsInfo.size() - 1)).getConnIndex());

            CrwsTrains.CrwsStationInfo firstStation = firstConnectionTrainInfo.getDepStop().getStation();
            CrwsTrains.CrwsStationInfo lastStation = lastConnectionTrainInfo.getArrStop().getStation();

            String depStopName = firstStation.getName();
            String arrStopName = lastStation.getName();
            String depStopHistoryName = "";
            String arrStopHistoryName = "";

            // the last zone code of the departure and arrival stop is shown next to the stop name
            t5.e depFixedCodes = firstConnectionTrainInfo.getDepStop().getFixedCodes().listIterator(0);
            // Later zone codes overwrite earlier ones: codes x, zone 100, zone 101 give "101"; no
            // zone code leaves "".
            while (depFixedCodes.hasNext()) {
                CrwsTrains.CrwsFixedCodeInfo fixedCodeInfo = (CrwsTrains.CrwsFixedCodeInfo) depFixedCodes.next();
                if (fixedCodeInfo.getIsZone())
                    depStopHistoryName = fixedCodeInfo.getText();
            }
            t5.e arrFixedCodes = lastConnectionTrainInfo.getArrStop().getFixedCodes().listIterator(0);
            while (arrFixedCodes.hasNext()) {
                CrwsTrains.CrwsFixedCodeInfo fixedCodeInfo = (CrwsTrains.CrwsFixedCodeInfo) arrFixedCodes.next();
                if (fixedCodeInfo.getIsZone())
                    arrStopHistoryName = fixedCodeInfo.getText();
            }

            // An empty zone text is passed to getPlainStationLabel as it is.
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
		/**
		 * Row for a regional ticket with no connection: branding by regional IDS type, stop texts
		 * from the ticket, no times, no click, no background and normal bottom padding.
		 */
		public void setupForHistoryRegionalGoneState(EswsBasket.EswsBasketTicketsInfo ticket, Context context) {
			txtVehIcon.setVisibility(GONE);
			setAllHistoryIdsLogoGone();
			dotLineView.setVisibility(GONE);
			llDelay.setVisibility(GONE);
			tableLayout.setVisibility(GONE);

			// The type comes from RegionalIdsHelper for this ticket.
			applyIdsBranding(resolveRegionalIdsType(ticket), ticket, context);

			txtDepTime.setVisibility(GONE);
			txtArrTime.setVisibility(GONE);

			int txtColumnSize = (int) context.getResources().getDimension(R.dimen.column_width_large);
			setStartMargin(txtArrStop, txtColumnSize);
			setStartMargin(txtDepStop, txtColumnSize);

			// The there leg's names win; empty ones fall back to getSFrom and getSTo.
			String fromText = !ticket.getThere().getFrom().isEmpty() ? ticket.getThere().getFrom() : ticket.getSFrom();
			String toText = !ticket.getThere().getTo().isEmpty() ? ticket.getThere().getTo() : ticket.getSTo();

			// IdsJmk tickets with no from text use the parsed ticket's stops, with null stops
			// becoming "".
			if (fromText.isEmpty() && ticket.isIdsJmk()) {
				IdsJmkTicket jmkTicket = IdsJmkTicket.fromEsws(ticket);
				if (jmkTicket != null) {
					fromText = jmkTicket.getStartingStop() != null ? jmkTicket.getStartingStop() : "";
					toText = jmkTicket.getDestinationStop() != null ? jmkTicket.getDestinationStop() : "";
				}
			}

			Typeface font = TypefaceLoader.loadTypeface(context, 8);
			RobotoTextViewHelper.applyTypeface(txtDepStop, font);
			RobotoTextViewHelper.applyTypeface(txtArrStop, font);

			txtDepStop.setText(fromText);
			// An empty from or to text hides its view rather than leaving a blank line.
			txtDepStop.setVisibility(fromText.isEmpty() ? GONE : VISIBLE);

			if (!toText.isEmpty()) {
				txtArrStop.setVisibility(VISIBLE);
				txtArrStop.setText(toText);
			} else {
				txtArrStop.setVisibility(GONE);
			}

			// Regional rows are not clickable and have no search link.
			tvFindConnection.setVisibility(GONE);
			rlRoot.setOnClickListener(null);
			rlRoot.setClickable(false);
			// The background is removed here; the next setAllHistoryIdsLogoGone restores the
			// stored one.
			rlRoot.setBackground(null);
			rlRoot.setPadding(rlRoot.getPaddingLeft(), rlRoot.getPaddingTop(), rlRoot.getPaddingRight(),
					context.getResources().getDimensionPixelOffset(R.dimen.margin_vert_normal));
		}
		/**
		 * Gone-state row for an IdsOk ticket: stations from the first and last ticket trains,
		 * labeled with the ticket's there names, and a click that searches again through
		 * JourneyClickListener with code 0. trains must not be empty, and its conn indexes must
		 * lie inside connInfo's trains.
		 */
		public void setupForHistoryIdsOkGoneState(EswsBasket.EswsBasketTicketsInfo ticket, collect.ImmutableList<EswsBasket.EswsBasketTicketsTrainsInfo> trains, CrwsConnections.CrwsConnectionInfo connInfo, JourneyCallbacks historyContext, Context context) {
			txtVehIcon.setVisibility(GONE);
			setAllHistoryIdsLogoGone();
			ivIdsOkLogo.setVisibility(VISIBLE);
			dotLineView.setVisibility(GONE);
			llDelay.setVisibility(GONE);
			tableLayout.setVisibility(GONE);

			txtVehName.setText(R.string.tickets_history_idsok_ticket_veh_name);
			// The color follows the dark-theme flag of AppHolder.settings.
			txtVehName.setTextColor(ContextCompat.getColor(context, AppHolder.settings.isDarkTheme() ? R.color.idsok_color_app_dark_blue : R.color.idsok_color_app_yellow));

			txtDepTime.setVisibility(GONE);
			txtArrTime.setVisibility(GONE);

			int txtColumnSize = (int) context.getResources().getDimension(R.dimen.column_width_large);
			setStartMargin(txtArrStop, txtColumnSize);
			setStartMargin(txtDepStop, txtColumnSize);

			// The conn indexes of the first and last ticket trains pick the connection trains.
			CrwsConnections.CrwsConnectionTrainInfo firstTrain = connInfo.getTrains().get(trains.get(0).getConnIndex());
			CrwsConnections.CrwsConnectionTrainInfo lastTrain = connInfo.getTrains().get(trains.get(trains.size() - 1).getConnIndex());
			CrwsTrains.CrwsStationInfo from = firstTrain.getDepStop().getStation();
			CrwsTrains.CrwsStationInfo to   = lastTrain.getArrStop().getStation();
			String fromText = from.getName();
			String toText = to.getName();
			String ticketFrom = ticket.getThere().getFrom();
			String ticketTo = ticket.getThere().getTo();

			txtDepStop.setText(StyleUtils.getPlainStationLabel(context, fromText, ticketFrom));
			txtArrStop.setText(StyleUtils.getPlainStationLabel(context, toText, ticketTo));

			tvFindConnection.setVisibility(VISIBLE);
			tvFindConnection.setText(TextFormatter.formatText(tvFindConnection.getText().toString()));

			String fromConnDescription = CrwsDateFormatter.formatConnectionLabel(firstTrain.getCategory(), firstTrain.getSubCategory(), from.getName());
			String toConnDescription = CrwsDateFormatter.formatConnectionLabel(lastTrain.getCategory(), lastTrain.getSubCategory(), to.getName());
			rlRoot.setOnClickListener(new JourneyClickListener(historyContext, fromConnDescription, toConnDescription, connInfo, 0));
		}
		/**
		 * Gone-state row for an Idzk ticket: plain station names and a search click through
		 * JourneyClickListener with code 3. The requirements on trains are the same as for the
		 * IdsOk row.
		 */
		public void setupForHistoryIdzkGoneState(EswsBasket.EswsBasketTicketsInfo ticket, collect.ImmutableList<EswsBasket.EswsBasketTicketsTrainsInfo> trains, CrwsConnections.CrwsConnectionInfo connInfo, JourneyCallbacks historyContext, Context context) {
			txtVehIcon.setVisibility(GONE);
			setAllHistoryIdsLogoGone();
			ivIdzkLogo.setVisibility(VISIBLE);
			// The logo and color follow the dark-theme flag of AppHolder.settings.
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
		 * Summary row for an IDS ticket in the history list. idsType picks the branding. Without a
		 * usable connection or train range, the row shows no times and empty stops. hasTimes adds
		 * times, fixed codes and a delay; otherwise plain names are shown in the wide column.
		 * canRedirect makes a click search again; otherwise the click opens the connection.
		 */
		public void setupForHistoryIdsSummary(EswsBasket.EswsBasketTicketsInfo ticket, int idsType, collect.ImmutableList<EswsBasket.EswsBasketTicketsTrainsInfo> trains, CrwsConnections.CrwsConnectionInfo connInfo, boolean hasTimes, boolean canRedirect, JourneyCallbacks historyContext, Context context) {
			txtVehIcon.setVisibility(GONE);
			setAllHistoryIdsLogoGone();
			// Branding runs after the reset, so its logo stays visible.
			applyIdsBranding(idsType, ticket, context);

			dotLineView.setVisibility(GONE);
			llDelay.setVisibility(GONE);
			tableLayout.setVisibility(GONE);
			tvFindConnection.setVisibility(GONE);
			rlRoot.setOnClickListener(null);
			rlRoot.setClickable(false);

			// The connection and the ticket's train list must both be present and non-empty.
			boolean canFormatText = (connInfo != null)
					&& (connInfo.getTrains() != null) && (!connInfo.getTrains().isEmpty())
					&& (trains != null) && (!trains.isEmpty());

			if  (canFormatText) {
				int fromTrainIdx = trains.get(0).getConnIndex();
				int toTrainIdx   = trains.get(trains.size() - 1).getConnIndex();

				// Both conn indexes must lie inside the connection's train list: indexes 0 and 2
				// need at least 3 trains.
				canFormatText = (fromTrainIdx >= 0) && (fromTrainIdx < connInfo.getTrains().size())
						     && (toTrainIdx   >= 0) && (toTrainIdx   < connInfo.getTrains().size());
			}

			// Stays empty unless the first train is late, and an empty text makes setDelay hide
			// the delay row.
			String txtDelay = "";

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
			// Uses the same index range as checked above.
			CrwsConnections.CrwsConnectionTrainInfo connectionTrainInfoTo   = connInfo.getTrains().get(trains.get(trains.size() - 1).getConnIndex());

			CrwsTrains.CrwsStationInfo from = connectionTrainInfoFrom.getDepStop().getStation();
			CrwsTrains.CrwsStationInfo to   = connectionTrainInfoTo.getArrStop().getStation();

			// The times branch shows scheduled times, stop names with fixed codes and the medium
			// margin.
			if (hasTimes)
			{
				txtDepTime.setVisibility(VISIBLE);
				txtArrTime.setVisibility(VISIBLE);
				String txtFromDateText = DateFormatter.formatTime(connectionTrainInfoFrom.getDateTime1(), false, true);
				String txtToDateText   = DateFormatter.formatTime(connectionTrainInfoTo.getDateTime2(), true, true);
				txtDepTime.setText(txtFromDateText);
				txtArrTime.setText(txtToDateText);
				app.util2.ViewUtils.applyDrtTextColor(context, connectionTrainInfoFrom.getTrainData().getInfo(), txtDepTime);
				app.util2.ViewUtils.applyDrtTextColor(context, connectionTrainInfoTo.getTrainData().getInfo(), txtArrTime);

				CrwsTrains.CrwsTrainRouteInfo trainRouteFrom = connectionTrainInfoFrom.getTrainData().getRoute().get(connectionTrainInfoFrom.getFrom());
				CrwsTrains.CrwsTrainRouteInfo trainRouteTo   = connectionTrainInfoTo.getTrainData().getRoute().get(connectionTrainInfoTo.getTo());

				txtDepStop.setText(CustomHtml.appendFixedCodes(context, trainRouteFrom.getStation().getName(), trainRouteFrom.getStation().getFixedCodes(), trainRouteFrom.getFixedCodes(), FixedCodeMode.NONE));

				txtArrStop.setText(CustomHtml.appendFixedCodes(context, trainRouteTo.getStation().getName(), trainRouteTo.getStation().getFixedCodes(), trainRouteTo.getFixedCodes(), FixedCodeMode.NONE));
				int txtColumnSize = context.getResources().getDimensionPixelOffset(R.dimen.margin_hor_medium);

				setStartMargin(txtDepStop, txtColumnSize);
				setStartMargin(txtArrStop, txtColumnSize);

				// Freshness is measured from the train's timestamp.
				long timestamp = connectionTrainInfoFrom.getTimestamp();

				// current while the departure is less than five minutes in the past
				isCurrent = ((timestamp + 300000L) > System.currentTimeMillis());

				// DRT NOTE
				if (connectionTrainInfoFrom.getTrainData().getInfo().isDRT())
					setDrtNote();
				else
				{
					// gct.isActive() fills the last argument of the delay helpers.
					boolean  showDFRealTrain   = gct.isActive();
					boolean  txtLlDelayIsVisibleBool = false;

					// Delay text is built only when JourneyComparator reports the first train as
					// late at the Clock's now; the color is computed either way.
					boolean isTrainLate = JourneyComparator.isTrainLate(connectionTrainInfoFrom, Clock.instance.now());

					if (isTrainLate)
					{
						String txtLlDelayIsVisibleMessage = CustomHtml.delayText(context, connectionTrainInfoFrom.getDelay(), connectionTrainInfoFrom.getDelayText(), connectionTrainInfoFrom.getFromTable(), isCurrent, showDFRealTrain);

						txtLlDelayIsVisibleBool = !txtLlDelayIsVisibleMessage.isEmpty();
						txtDelay                = CustomHtml.delayHtml(context, connectionTrainInfoFrom, connectionTrainInfoFrom.getDelay(), connectionTrainInfoFrom.getDelayText(), connectionTrainInfoFrom.getFromTable(), isCurrent, showDFRealTrain);
					}

					// The color is passed even when the text is empty and the row is hidden.
					int txtLlDelayBackgroundColor = CustomHtml.getDelayColor(context, connectionTrainInfoFrom, connectionTrainInfoFrom.getDelay(), connectionTrainInfoFrom.getDelayText(), isCurrent, showDFRealTrain);
					setDelay(txtDelay, txtLlDelayBackgroundColor, txtLlDelayIsVisibleBool, connectionTrainInfoFrom);
				}
			}
			else
			{
				// Without times, the stops move into the wide column and use typeface 8.
				txtDepTime.setVisibility(GONE);
				txtArrTime.setVisibility(GONE);

				int txtColumnSize = (int) context.getResources().getDimension(R.dimen.column_width_large);
				setStartMargin(txtDepStop, txtColumnSize);
				setStartMargin(txtArrStop, txtColumnSize);
				txtDepStop.setText(from.getName());
				txtArrStop.setText(to.getName());
				Typeface font = TypefaceLoader.loadTypeface(context, 8);
				RobotoTextViewHelper.applyTypeface(txtDepStop, font);
				RobotoTextViewHelper.applyTypeface(txtArrStop, font);
			}
			txtDepStop.setVisibility(VISIBLE);
			txtArrStop.setVisibility(VISIBLE);

			// Redirect rows get the search link and a search click with code 5, then return.
			if (canRedirect)
			{
				tvFindConnection.setVisibility(VISIBLE);
				tvFindConnection.setText(TextFormatter.formatText(context.getString(R.string.tickets_history_find_connection)));

				String fromConnDescription = CrwsDateFormatter.formatConnectionLabel(connectionTrainInfoFrom.getCategory(), connectionTrainInfoFrom.getSubCategory(), from.getName());
				String toConnDescription   = CrwsDateFormatter.formatConnectionLabel(connectionTrainInfoTo.getCategory(), connectionTrainInfoTo.getSubCategory(), to.getName());
				rlRoot.setOnClickListener(new JourneyClickListener(historyContext, fromConnDescription, toConnDescription, connInfo, 5));
				return;
			}

			// Rows that cannot redirect open the connection through HistoryClickListener.
			rlRoot.setOnClickListener(new HistoryClickListener(historyContext, connInfo, 0));
		}
	    /**
	     * Binds one train of a price offer and needs the summary layout. It shows the train, then
	     * the class, reservation, place and vehicle rows and the place detail link as the offer
	     * allows, and finally stretches the dot line by the heights of the shown rows. category is
	     * the offer part's provider, and isCatRegioOrHidden and isChangeClassButtonVisible come
	     * from setJourneyTicketSummary.
	     */
	    public void setupForTicketSummary(CrwsConnectionTrainInfo trainInfo, final EswsBasket.EswsBasketOffersTrainsInfo trainsInfo, final TicketSummaryCallbacks placeReservationState,
									      boolean isLastTrip, boolean isDetail, final VehicleClassFilter state, final int indexJourney, final String action, final String category,
									      boolean isCatRegioOrHidden, boolean isChangeClassButtonVisible, final int indexReservation)
        {
	        // from and to are the route entries at the train's boarding and leaving indexes.
	        CrwsTrainDataInfo trainData = trainInfo.getTrainData();

            CrwsTrainRouteInfo from = trainData.getRoute().get(trainInfo.getFrom());
            CrwsTrainRouteInfo to = trainData.getRoute().get(trainInfo.getTo());

            txtVehIcon.setText(StyleUtils.getVehicleIcon(context, StyleUtils.getTrainTypeIcon(CrwsTrainInfo.getTrTypeFromTrTypeId(trainData.getInfo().getId()))));
            txtVehIcon.setTextColor(trainData.getInfo().getColor(gct.isDarkTheme()));

            txtVehName.setText(CustomHtml.getStyledTripName(context, trainData.getName(), trainData.getInfo().getFixedCodes(), FixedCodeMode.NONE));
            txtVehName.setTextColor(trainData.getInfo().getColor(gct.isDarkTheme()));

            txtDepTime.setText(DateFormatter.format(trainInfo.getDateTime1(), false, true));
            txtDepStop.setText(CustomHtml.appendFixedCodes(context, from.getStation().getName(), from.getStation().getFixedCodes(), from.getFixedCodes(), FixedCodeMode.NONE));

            txtArrTime.setText(DateFormatter.format(trainInfo.getDateTime2(), true, true));
            txtArrStop.setText(CustomHtml.appendFixedCodes(context, to.getStation().getName(), to.getStation().getFixedCodes(), to.getFixedCodes(), FixedCodeMode.NONE));

            app.util2.ViewUtils.applyDrtTextColor(context, trainData.getInfo(), txtDepTime);
            app.util2.ViewUtils.applyDrtTextColor(context, trainData.getInfo(), txtArrTime);
            
            final StringBuilder textNewClass = new StringBuilder();
            
            // Class descriptions are read from the native connection, entries 0 to count - 1, on
            // every bind.
            long connection = gct.getConnectionHolder().getConnection().getPointer();
            t5.d<CppClassDescription> classesBuilder = collect.ImmutableList.i();
            int size = WrpFileDef.WrpClassDescriptions.getCount(connection);
            for (int i = 0; i < size; i++) 
            {
                classesBuilder.a(new CppClassDescription(
                		CppUtils.CppStringUtils.getFromCpp(WrpFileDef.WrpClassDescriptions.getIdS(connection, i), true), 
                		CppUtils.CppStringUtils.getFromCpp(WrpFileDef.WrpClassDescriptions.getTextS(connection, i), true), 
                		CppUtils.CppStringUtils.getFromCpp(WrpFileDef.WrpClassDescriptions.getPluginS(connection, i), true), 
                		WrpFileDef.WrpClassDescriptions.getLang(connection, i)));
            }
    		collect.ImmutableList<CppClassDescription> classes = classesBuilder.f();

            // The class dialog text is assembled in order: the header entry, then the first
            // matching description for each part class, then the footer entry. Header and footer
            // pass through TextColorUtil unless the theme is dark.
            for (CppClassDescription descriptor : classes)
			{
				if (descriptor.getId().equals("***HEADER***"))
				{
					textNewClass.append(gct.isDarkTheme() ? descriptor.getText() : TextColorUtil.toDisplayText(descriptor.getText()));
					break;
				}
			}
            
            // state carries the part classes and the selected class id; this method reads them
            // without changing them.
            final ArrayList<BasketOffersPartsInfoClass> ticketsPartsInfoClass = state.partsClasses;
            String ticketPartClass = state.selectedClassId;
            // Matching uses the category and the current language id.
            for (BasketOffersPartsInfoClass partClass : ticketsPartsInfoClass)
			{
				for (CppClassDescription descriptor : classes)
				{
					if (partClass.equalsWithOfflineClassDescription(category, CrwsDateFormatter.getLangId(gct.getLanguage()), descriptor))
					{
						textNewClass.append(descriptor.getText());
						break;
					}
				}
			}
            
            // Only the first footer entry is used, as with the header.
            for (CppClassDescription descriptor : classes)
			{
                if (descriptor.getId().equals("***FOOTER***"))
				{               	
                	textNewClass.append(gct.isDarkTheme() ? descriptor.getText() :TextColorUtil.toDisplayText(descriptor.getText()));
                    break;
				}
			}
            
            int heightClass = 0;
            // Three cases. With no selected class, the class row is hidden and the class title's
            // top padding is added to the vehicle row. "CD" without isCatRegioOrHidden uses the CD
            // class row. Any other category uses the normal class row with a change button. "CD"
            // with isCatRegioOrHidden set leaves both class rows as they were.
            if (ticketPartClass == null || ticketPartClass.length() == 0)
			{
				trClass.setVisibility(View.GONE);
				txtVehicleTitle.setPadding(txtVehicleTitle.getPaddingLeft(), txtVehicleTitle.getPaddingTop() + txtClassTitle.getPaddingTop(), txtVehicleTitle.getPaddingRight(), txtVehicleTitle.getPaddingBottom());
				txtVehicleValue.setPadding(txtVehicleValue.getPaddingLeft(), txtVehicleValue.getPaddingTop() + txtClassValue.getPaddingTop(), txtVehicleValue.getPaddingRight(), txtVehicleValue.getPaddingBottom());
			}
            else if ("CD".equals(category) && !isCatRegioOrHidden)
            {
                trClass.setVisibility(View.GONE);
                // The CD row shows only when classes are available and isChangeClassButtonVisible
                // is false.
                if (ticketsPartsInfoClass != null && ticketsPartsInfoClass.size() > 0 && !isChangeClassButtonVisible)
                {
                    llClassCD.setVisibility(View.VISIBLE);
                    String className = BasketOffersPartsInfoClass.getClassNameForId(ticketPartClass, ticketsPartsInfoClass);
                    txtClassValueCD.setText(className);
                    if (ticketsPartsInfoClass.size() > 0 && !isChangeClassButtonVisible)
                    {
                        txtClassButtonCD.setVisibility(View.VISIBLE);
                        txtClassButtonCD.setText(TextFormatter.toUpper(getView().getContext().getString(R.string.tickets_summary_journey_change)));
                        txtClassButtonCD.setOnClickListener(new CdClassChangeClickListener(this, state, trainsInfo, indexJourney, textNewClass, action));
                    } else
                    {
                        txtClassButtonCD.setVisibility(View.GONE);
                    }
                } else
                {
                	llClassCD.setVisibility(View.GONE);
                }
            }
            else if (!"CD".equals(category))
            {
            	llClassCD.setVisibility(View.GONE);
				trClass.setVisibility(View.VISIBLE);
			    String className = BasketOffersPartsInfoClass.getClassNameForId(ticketPartClass, ticketsPartsInfoClass);
			    txtClassValue.setText(className);

			    if (ticketsPartsInfoClass != null && ticketsPartsInfoClass.size() > 0)
			    {
		        	txtClassButton.setVisibility(View.VISIBLE);
			        txtClassButton.setText(TextFormatter.toUpper(getView().getContext().getString(R.string.tickets_summary_journey_change)));
			        txtClassButton.setOnClickListener(new ClassChangeClickListener(this, state, trainsInfo, indexJourney, textNewClass, action));
			    }
			    else
			    {
			    	txtClassButton.setVisibility(View.GONE);
			    }
				// The class row's height is measured only in the normal case; the other cases
				// count 0.
				if (cachedLayoutValue == -1) {
					cachedLayoutValue = DimensionUtils.getScreenWidth(getView().getContext());
				}
				heightClass = ViewHelpers.heightAtWidth(txtClassValue, cachedLayoutValue);
			}
            int heightReservation = 0;
            // The reservation row shows when a reservation is possible for the category. Its text
            // is the name of the reservation type equal to the offer's type, and it stays as
            // before when none matches.
            if (!trainsInfo.getReservationsInfo().reservationNotPossible(category))
            {
                // 12 dp of bottom padding after the last train, 4 dp otherwise.
                view.findViewById(R.id.rl_root_overlay).setPadding(0, 0, 0, (int) (isLastTrip ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12F, context.getResources().getDisplayMetrics()) : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4F, context.getResources().getDisplayMetrics())));
				rlReservation.setVisibility(View.VISIBLE);
				collect.ImmutableList<EswsReservationType> types = trainsInfo.getReservationsInfo().getReservationTypes();
				// The first type equal to the offer's reservation type supplies the name.
				for (EswsReservationType reservationType : types)
				{
					if (reservationType.getType() == trainsInfo.getReservationType())
					{
						txtReservationValue.setText(reservationType.getName());
						break;
					}
				}
				txtReservationButton.setText(TextFormatter.toUpper(getView().getContext().getString(R.string.tickets_summary_journey_change)));
				txtReservationButton.setOnClickListener(new ReservationChangeClickListener(this, trainsInfo, indexReservation, indexJourney, action));
				if (cachedLayoutValue == -1) {
					cachedLayoutValue = DimensionUtils.getScreenWidth(getView().getContext());
				}
                heightReservation = ViewHelpers.heightAtWidth(txtReservationValue, cachedLayoutValue);
			}
			else
			{
				rlReservation.setVisibility(View.GONE);
			}
            
            // Computed before the place rows, but used only for the vehicle row.
            String number = getVehicleString(trainsInfo);
            int heightPlace = 0;
            if ((trainsInfo.getPlacesDescription() != null && !trainsInfo.getPlacesDescription().isEmpty()) || (trainsInfo.getPlaces() != null && !trainsInfo.getPlaces().isEmpty())) {
                // Reservation type 2 hides the place row even when places exist.
                if (trainsInfo.getReservationType() != 2) {
                    trPlace.setVisibility(View.VISIBLE);
                    String txtPlace = "";
					// Descriptions win over plain place numbers when both are present.
					if (trainsInfo.getPlacesDescription() != null && !trainsInfo.getPlacesDescription().isEmpty()) {
						Set<String> infos = new HashSet<>();
						boolean imposible = false;
						// Each description adds its ticket name, or its name when the ticket name
						// is empty, to the text and marks places as set.
						for (EswsBasketOffersPlacesDescInfo placeDesc : trainsInfo.getPlacesDescription()) {
							txtPlace = StringUtils.join(txtPlace, (placeDesc.getTicketName() != null && !placeDesc.getTicketName().isEmpty()) ? placeDesc.getTicketName() : placeDesc.getName(), ", ");
							isPlaceSet = true;
							if (!placeDesc.getInfo().isEmpty()) {
								infos.add(placeDesc.getInfo());
							}
							// flag 2 marks a place that cannot be offered
							if ((placeDesc.getPlaceFlags() & 2) != 0) {
								imposible = true;
							}
						}
						// Drops the last two characters when the text is longer than two.
						if (txtPlace.length() > 2){
							txtPlace = txtPlace.substring(0, txtPlace.length() - 2);
						}
						// HashSet order, so the order of the messages is not fixed.
						Iterator iterator = infos.iterator();
						StringBuilder s = new StringBuilder();
						while (iterator.hasNext()){
							s.append((String)iterator.next());
							if (iterator.hasNext()) {
								s.append("; ");
							}
						}

						// The message is red when a place cannot be offered or place details
						// exist, and in the inactive color otherwise. An empty set of infos hides
						// it.
						txtPlaceFlagsMessage.setTextColor(ContextCompat.getColor(context, (!imposible && (trainsInfo.getPlaceDetails() == null || trainsInfo.getPlaceDetails().isEmpty())) ? inactiveColorValue.resourceId : R.color.red_3));
						txtPlaceFlagsMessage.setVisibility(s.toString().isEmpty() ? View.GONE : View.VISIBLE);
						txtPlaceFlagsMessage.setText(s.toString());
					} else {
						// Plain numbers join as "3, 7, ", which is trimmed to "3, 7".
						for (Integer place : trainsInfo.getPlaces()) {
							txtPlace += place + ", ";
							isPlaceSet = true;
						}
						if (txtPlace.length() > 2){
							txtPlace = txtPlace.substring(0, txtPlace.length() - 2);
						}
					}
                    // The change button opens the place choice through PlaceChangeClickListener.
                    txtPlaceValue.setText(txtPlace);
                    txtPlaceButton.setText(TextFormatter.toUpper(getView().getContext().getString(R.string.tickets_summary_journey_change)));
                    txtPlaceButton.setOnClickListener(new PlaceChangeClickListener(this, placeReservationState, trainsInfo, indexJourney, state, action));
                    if (cachedLayoutValue == -1) {
                        cachedLayoutValue = DimensionUtils.getScreenWidth(getView().getContext());
                    }
                    heightPlace = ViewHelpers.heightAtWidth(txtPlaceValue, cachedLayoutValue);
				} else {
					trPlace.setVisibility(View.GONE);
				}
            } else {
			    trPlace.setVisibility(View.GONE);
            }
            int heightVehicle =  0;
            // The vehicle row needs isPlaceSet, which stays true from any earlier bind of this
            // holder, plus a non-empty vehicle string and a reservation type other than 2.
            if (isPlaceSet && !number.isEmpty() && trainsInfo.getReservationType() != 2) {
                trVehicle.setVisibility(View.VISIBLE);
                txtVehicleValue.setText(number);
				if (cachedLayoutValue == -1) {
					cachedLayoutValue = DimensionUtils.getScreenWidth(getView().getContext());
				}
				heightVehicle = ViewHelpers.heightAtWidth(txtVehicleValue, cachedLayoutValue);
            } else {
                trVehicle.setVisibility(View.GONE);
            }
			// The place detail link shows only when the offer has place details.
			if(trainsInfo.getPlaceDetails() == null || trainsInfo.getPlaceDetails().isEmpty()) {
				llPlaceDetail.setVisibility(View.GONE);
			} else {
				llPlaceDetail.setOnClickListener(new IndexedClickListener(11, this, trainsInfo));
				llPlaceDetail.setVisibility(View.VISIBLE);
				tvPlaceDetail.setText(TextFormatter.toUpper(context.getString(R.string.tickets_summary_place_detail)));
			}
            // Summary rows show no delay text.
            txtDelay.setVisibility(View.GONE);

            // The last train of the offer has no line below it.
            if (isLastTrip)
            {
                dotLineView.setVisibility(View.GONE);
            }
            else
            {
                dotLineView.setVisibility(View.VISIBLE);

                // The table padding counts in every case; row heights are added only for shown
                // rows.
                int heightTableLayout = tableLayout.getPaddingTop() + tableLayout.getPaddingBottom();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dotLineView.getLayoutParams();
                // The alignment to the arrival stop is added only when it is missing, so layout is
                // not requested on every bind.
                if (params.getRules()[RelativeLayout.ALIGN_BOTTOM] != R.id.txt_arr_stop)
                {
                	params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.txt_arr_stop);
                	dotLineView.requestLayout();
                }

                // The extra gap is 10 in detail view and 24 otherwise, passed through DimensionUtils.dpToPx.
                int def = isDetail ? 10 : 24;
                // The connector line is stretched past the arrival stop by the height of every
                // visible row below it; hidden rows count 0. For example, table padding 8+8, class
                // 40, place 36 and no reservation or vehicle row give 92, plus DimensionUtils.dpToPx(context,
                // def).
                dotLineView.setBottomOverdraw(heightClass + heightReservation + heightPlace + heightTableLayout + heightVehicle + DimensionUtils.dpToPx(context, def));
            }
        }
    }
    public TextView priceText;
    public View buyMoreContainer;
    public ImageView btnBuyWarningIcon;
    /**
     * Resolved from textColorSecondary by each FjResultJourney constructor. ViewHolderTrip reads
     * its resourceId for inactive seat and place texts, so a card must be constructed first.
     */
    public static TypedValue inactiveColorValue;
    public String currentClass;
    public View topView;
    public TextView titleText;
    public TextView subtitleText;
    public ImageView secondImageView;
    public View bottomView;
    public TextView txtDuration;
    public ImageView idIcon;
    public int buyBtnColor;
}
