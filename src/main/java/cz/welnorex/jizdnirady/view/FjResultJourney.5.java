package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.AppHolder;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.model.TicketPlacesWrapper;
import cz.welnorex.jizdnirady.style.IconFont;
import format.TextFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Element slouziciho na zobrazeni jedne uplne jizdy/prestupu v detailu spojeni a jako element v
 * seznamu nakoupenych jizdenek.
 */
public class FjResultJourney extends LinearLayout {
    public FjResultJourneyViewCache viewCache;
    public final ImageView imageView;
    public final ImageButton imageButton;
    public final View contentView;

    /**
     * List that drops its oldest item once it holds more than the given number of items.
     */
    public static class LimitedSizeQueue<K> extends ArrayList<K> {
        private int maxSize;

        public LimitedSizeQueue(int maxSize) {
            this.maxSize = maxSize;
        }

        /**
         * Appends, then trims at most one item, which keeps the size at maxSize as long as items
         * arrive only through this method. With maxSize 0 the new item is removed at once and the
         * list stays empty. The return value comes from ArrayList.add, not from whether the item
         * was kept.
         */
        @Override
        public boolean add(K o1) {
            boolean add = super.add(o1);
            if (size() > maxSize) {
                remove(0);
            }
            return add;
        }

        /**
         * Throws IndexOutOfBoundsException on an empty list, as getYongest does.
         */
        public K getOldest() {
            return get(0);
        }

        public K getYongest() {
            return get(size() - 1);
        }
    }

    /**
     * Pools reusable trip and transfer view holders. Each load method pops a pooled holder when
     * one exists, otherwise inflates a new one, then runs the matching setup on it. Holders go
     * back to the pool only through save, and the holder saved last is handed out first.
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
         * parent and callbacks are used only when the pool is empty and a new holder is created. A
         * popped holder keeps the view, click listener and historyContext it was built with.
         * Holders created here get a null historyContext.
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

        public ViewHolderTransfer loadTransferForHistory(ViewGroup parent, int durationSeconds, int walkType,
                                                         TripCallbacks callbacks,
                                                         int connectionId, String lastStop, TicketHistoryContext historyContext,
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
         * All trip loaders share one pool, but they inflate different layouts: the summary layout
         * in loadTripForSummary, the history layout in the loadTripForHistory methods, and the
         * plain trip layout here. A popped holder keeps whichever layout and callbacks it was
         * created with; only the data applied by setup changes.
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
                                                 TicketHistoryContext historyContext,
                                                 boolean isBuyMoreVisible, String buyMoreUrl) {
            final ViewHolderTrip vh;
            if (trips.size() > 0)
                vh = trips.pop();
            else
                vh = new ViewHolderTrip(context, inflater, parent, false, true, null);
            // true while the train info is less than five minutes old
            boolean isUnknownReservation = (connectionTrainInfo.getTimestamp() + 300000L) > System.currentTimeMillis();
            vh.setupForHistory(eswsBasketTicketsInfo, eswsBasketTicketsTrainsInfo, ci, connectionTrainInfo, showHeader, isCdkw, ticketPlacesWrapper, isUnknownReservation, historyContext, isBuyMoreVisible, buyMoreUrl);
            return vh;
        }

        /**
         * The context parameter hides the cache's own field. A new holder is built with this
         * context, while inflation still uses the cache's inflater. The same applies to every
         * loader below that takes a Context.
         */
        public ViewHolderTrip loadTripForHistoryConnectionSummary(ViewGroup parent, EswsBasket.EswsBasketTicketsInfo eswsBasketTicketsInfo,
                                                                  List<CrwsConnections.CrwsConnectionTrainInfo> connectionTrainInfos, CrwsConnections.CrwsConnectionInfo ci,
                                                                  List<TicketPlacesWrapper> ticketPlacesWrapper, boolean showHeader, TicketHistoryContext historyContext, boolean isBuyMoreVisible, String buyMoreUrl, Context context) {

            final ViewHolderTrip vh;
            if (trips.size() > 0)
                vh = trips.pop();
            else
                vh = new ViewHolderTrip(context, inflater, parent, false, true, null);
            vh.setupForHistoryConnectionSummary(eswsBasketTicketsInfo, connectionTrainInfos, ci, ticketPlacesWrapper, showHeader, historyContext, isBuyMoreVisible, buyMoreUrl, context);
            return vh;
        }


        public ViewHolderTrip loadTripForHistoryDukInactive(ViewGroup parent, EswsBasket.EswsBasketTicketsInfo eswsBasketTicketsInfo, t5.i_2 listOfDescs, CrwsConnections.CrwsConnectionInfo connectionInfo,
                                                            TicketHistoryContext historyContext, Context context) {
            final ViewHolderTrip vh;
            if (trips.size() > 0)
                vh = trips.pop();
            else
                vh = new ViewHolderTrip(context, inflater, parent, false, true, null);
            vh.setupForHistoryDukGoneState(eswsBasketTicketsInfo, listOfDescs, connectionInfo, historyContext, context);
            return vh;
        }

        public ViewHolderTrip loadTripForHistoryIdeskaInactive(ViewGroup parent, EswsBasket.EswsBasketTicketsInfo eswsBasketTicketsInfo, t5.i_2 listOfDescs, CrwsConnections.CrwsConnectionInfo connectionInfo,
                                                               TicketHistoryContext historyContext, Context context) {
            final ViewHolderTrip vh;
            if (trips.size() > 0)
                vh = trips.pop();
            else
                vh = new ViewHolderTrip(context, inflater, parent, false, true, null);
            vh.setupForHistoryIdeskaGoneState(eswsBasketTicketsInfo, listOfDescs, connectionInfo, historyContext, context);
            return vh;
        }

        public ViewHolderTrip loadTripForHistoryIdpkInactive(ViewGroup parent, EswsBasket.EswsBasketTicketsInfo eswsBasketTicketsInfo, t5.i_2 listOfDescs, CrwsConnections.CrwsConnectionInfo connectionInfo,
                                                             TicketHistoryContext historyContext, Context context) {
            final ViewHolderTrip vh;
            if (trips.size() > 0)
                vh = trips.pop();
            else
                vh = new ViewHolderTrip(context, inflater, parent, false, true, null);
            vh.setupForHistoryIdpkGoneState(eswsBasketTicketsInfo, listOfDescs, connectionInfo, historyContext, context);
            return vh;
        }

        public ViewHolderTrip loadTripForHistoryIdsJmkInactive(ViewGroup parent, EswsBasket.EswsBasketTicketsInfo eswsBasketTicketsInfo, t5.i_2 listOfDescs, CrwsConnections.CrwsConnectionInfo connectionInfo,
                                                               TicketHistoryContext historyContext, Context context) {
            final ViewHolderTrip vh;
            if (trips.size() > 0)
                vh = trips.pop();
            else
                vh = new ViewHolderTrip(context, inflater, parent, false, true, null);
            vh.setupForHistoryIdsJmkGoneState(listOfDescs, connectionInfo, historyContext, context);
            return vh;
        }

        public ViewHolderTrip loadTripForHistoryIdsOkInactive(ViewGroup parent, EswsBasket.EswsBasketTicketsInfo eswsBasketTicketsInfo, t5.i_2 listOfDescs, CrwsConnections.CrwsConnectionInfo connectionInfo,
                                                              TicketHistoryContext historyContext, Context context) {
            final ViewHolderTrip vh;
            if (trips.size() > 0)
                vh = trips.pop();
            else
                vh = new ViewHolderTrip(context, inflater, parent, false, true, null);
            vh.setupForHistoryIdsOkGoneState(eswsBasketTicketsInfo, listOfDescs, connectionInfo, historyContext, context);
            return vh;
        }

        public ViewHolderTrip loadTripForHistoryIdsSummary(ViewGroup parent, EswsBasket.EswsBasketTicketsInfo eswsBasketTicketsInfo, int indexOfTicket, t5.i_2 listOfDescs, CrwsConnections.CrwsConnectionInfo connectionInfo,
                                                           boolean isSeason, boolean isBuyMoreVisible, TicketHistoryContext historyContext, Context context) {
            final ViewHolderTrip vh;
            if (trips.size() > 0)
                vh = trips.pop();
            else
                vh = new ViewHolderTrip(context, inflater, parent, false, true, null);
            vh.setupForHistoryIdsSummary(eswsBasketTicketsInfo, indexOfTicket, listOfDescs, connectionInfo, isSeason, isBuyMoreVisible, historyContext, context);
            return vh;
        }

        public ViewHolderTrip loadTripForHistoryIdzkInactive(ViewGroup parent, EswsBasket.EswsBasketTicketsInfo eswsBasketTicketsInfo, t5.i_2 listOfDescs, CrwsConnections.CrwsConnectionInfo connectionInfo,
                                                             TicketHistoryContext historyContext, Context context) {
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
         * Builds the summary layout with no TripCallbacks; the SummaryCallbacks are passed to
         * setupForTicketSummary instead.
         */
        public ViewHolderTrip loadTripForSummary(ViewGroup parent, CrwsConnections.CrwsConnectionTrainInfo connectionTrainInfo, EswsBasket.EswsBasketOffersTrainsInfo eswsBasketConnectionTrainsInfo, TicketSummaryData ticketSummaryData,
                                                 boolean isCd, boolean isRb, SummaryCallbacks callbacks, int connectionIndex, String trId, String buyUrl, boolean isNeedsReservCza, boolean nightTicketVisible, int connTrainIndex) {
            final ViewHolderTrip vh;
            if (trips.size() > 0)
                vh = trips.pop();
            else
                vh = new ViewHolderTrip(context, inflater, parent, true, false, null);
            vh.setupForTicketSummary(connectionTrainInfo, eswsBasketConnectionTrainsInfo, ticketSummaryData, isCd, isRb, callbacks, connectionIndex, trId, buyUrl, isNeedsReservCza, nightTicketVisible, connTrainIndex);
            return vh;
        }

        /**
         * Holders of any other ViewHolderBase type are dropped without being pooled. A holder must
         * not be saved again while it is still pooled, or two later loads would get the same
         * instance.
         */
        public void save(ViewHolderBase viewHolderBase) {
            if (viewHolderBase instanceof ViewHolderTrip)
                trips.push((ViewHolderTrip) viewHolderBase);
            else if (viewHolderBase instanceof ViewHolderTransfer)
                transfers.push((ViewHolderTransfer) viewHolderBase);
        }
    }

    /**
     * Row for a transfer between two trips. It is reused through FjResultJourneyViewCache, so
     * setup has to overwrite every value it shows.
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
         * Runs the six-argument setup first, then stores connInfo.
         */
        public void setup(int durationSeconds, int walkType, int connectionId, String lastStop,
                          CrwsConnections.CrwsConnectionInfo connInfo, String start, String end) {
            this.setup(durationSeconds, walkType, connectionId, lastStop, start, end);
            this.connInfo = connInfo;
        }

        /**
         * Leaves connInfo as it was, so a holder reused through loadTransfer keeps the connInfo
         * from its previous setup.
         */
        public void setup(int durationSeconds, int walkType, int connectionId, String lastStop, String start, String end) {
            this.connectionId = connectionId;

            // Any negative duration means unknown, while 0 still counts as known. For a known
            // duration, start takes precedence over end, and lastStop is used only when both are
            // null.
            if (durationSeconds > -1) {
                if (start != null)
                    txtTransfer.setText(TextFormatter.transferText(context, true, durationSeconds, start));
                else if (end != null)
                    txtTransfer.setText(TextFormatter.transferText(context, false, durationSeconds, end));
                else
                    txtTransfer.setText(context.getString(R.string.transfer_cca, durationSeconds, lastStop));
            } else
                txtTransfer.setText(context.getString(R.string.transfer_unknown) + lastStop);

            // walkType 1 and 2 both turn the icon and the text red; every other value uses the
            // secondary text color.
            txtTransferIcon.setTextColor(ContextCompat.getColor(context,
                    walkType == 2 || walkType == 1 ? R.color.red_3 : R.color.text_secondary_light));
            txtTransfer.setTextColor(ContextCompat.getColor(context,
                    walkType == 2 || walkType == 1 ? R.color.red_3 : R.color.text_secondary_light));

            // The dotted line is hidden only when an end text is given.
            dotLineView.setVisibility(end == null ? View.VISIBLE : View.GONE);
        }

        /**
         * The click listener is bound once here with the callbacks and historyContext given at
         * creation. Later setup calls never replace it.
         */
        public ViewHolderTransfer(final Context context, LayoutInflater inflater, ViewGroup parent,
                                  TripCallbacks callbacks, TicketHistoryContext historyContext) {
            this.view = inflater.inflate(R.layout.fj_result_transfer, parent, false);
            this.txtTransferIcon = (TextView) view.findViewById(R.id.txt_transfer_icon);
            this.txtTransfer = (TextView) view.findViewById(R.id.txt_transfer);
            dotLineView = (DotLineView) view.findViewById(R.id.dot_line_view);

            this.context = context;
            this.txtTransferIcon.setText(IconFont.getIconText(context, IconFont.getIcon(248)));
            dotLineView.setBottomOverdraw(com.android.billingclient.api.i0_2.i(context, 8.0F));
            // The tag lets code that holds only the view get back to this holder.
            view.setTag(this);
            view.setOnClickListener(new TransferClickListener(this, callbacks, historyContext));
        }
    }

    /**
     * Row for one trip leg, built from one of three layouts chosen at construction. The static
     * fields are shared by all instances, not kept per row.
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
         * Keeps the 50 most recent pairs; adding the 51st drops the oldest.
         */
        public static LimitedSizeQueue<Pair<Long, Integer>> lastPositionsSet = new LimitedSizeQueue<>(50);
        ViewPager.OnPageChangeListener onPageChangeListener;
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

        /**
         * isSummary takes precedence over isHistory when both are true. Views are looked up only
         * in the branch taken, so fields outside it stay null, and each setup path may use only
         * the fields of its own layout. findViewById also returns null for any id the inflated
         * layout lacks.
         */
        public ViewHolderTrip(Context context, LayoutInflater inflater, ViewGroup parent, boolean isSummary, boolean isHistory, TripCallbacks callbacks) {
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
                // Overrides the rl_root lookup above. In the history layout rlRoot points to the
                // overlay, and the overlay's initial background is kept in rlRootBackground.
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


            fakeSpace = view.findViewById(R.id.fake_space);
            dotLineView = (DotLineView) view.findViewById(R.id.dot_line_view);
            anomalyIndicator = (ImageView) view.findViewById(R.id.anomaly_indicator);

            this.callbacks = callbacks;
            this.context = context;
            int screenWidth = AppState.screenWidth;
            // Takes the app state from AppHolder, not from the cache's gct.
            gct = AppHolder.appState;
            view.setTag(this);
        }
    }

}
