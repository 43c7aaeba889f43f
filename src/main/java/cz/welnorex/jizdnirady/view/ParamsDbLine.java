/*
 * Renders one saved timetable search, either a history entry or a favourite, as a list row and
 * keeps its widgets in step with the bound item. After inflation the row looks up its child views.
 * setParam then does the following: picks a timetable icon by the item's type, badges it as a
 * favourite or as a search without results, sets the label and search time, and wires the action
 * button to a ParamClickHandler. For favourites, fillResultViews copies stored connections or
 * departures into four fixed result slots, hiding any whose train has already left, and refresh
 * repeats that later. DbProvider implements the handler by toggling the item's favourite state in
 * the form's database and telling the row's listener.
 */
package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.crws.CrwsDepartures;
import cz.welnorex.jizdnirady.db.FdParamsDb;
import cz.welnorex.jizdnirady.db.FjParamsDb;
import cz.welnorex.jizdnirady.db.ParamsDbBase;
import cz.welnorex.jizdnirady.db.ParamsDbItem;
import cz.welnorex.jizdnirady.style.StyleUtils;

import java.util.List;

import core.AppHolder;
import collect.ImmutableList;
import util.JourneyComparator;
import fixedcode.FixedCodeMode;
import utils.DateFormatter;
import time.DateRange;
import time.DateTimeValue;

public class ParamsDbLine extends LinearLayout {

    /**
     * The bound saved search. Only setParam replaces it, and only when the item or its favourite
     * flag differs. fillResultViews reads its stored results from here.
     */
    public ParamsDbItem param;
    /**
     * True when the bound item is a connection search (FjParam). It picks between the singular and
     * plural arrival/departure wording of the time line.
     */
    public boolean isConnection;

    /**
     * Set from AppHolder.instance after inflation, outside edit mode. fillResultViews reads
     * getPrefs().maxResults and isDarkTheme() from it, so results can only be filled after
     * onFinishInflate has run.
     */
    public AppState s;

    public ImageView icon;
    public TextView label;
    public ImageButton actionButton;
    public TextView timeView;
    public ImageView dragHandle;

    /**
     * Whether the row is bound as a favourite. It decides the icon badge, the drag handle, the
     * time line and whether result previews are filled.
     */
    public boolean favorite;
    /**
     * Replaced on each rebinding. DbProvider notifies it only when it is also an
     * ItemActionListener.
     */
    public ParamsDbLineListener listener;

    /**
     * The saved-search database of a form, as the handler of its lines' action button: a favourite
     * leaves the favourites, any other line joins them, and the line's ItemActionListener hears of it.
     */
    public interface DbProvider extends ParamClickHandler {
        /**
         * The database that the favourite toggling below writes to.
         */
        ParamsDbBase getParamsDb();

        @Override
        default void onLineAction(ParamsDbLine line, boolean favorite, ParamsDbItem param) {
            // A listener of any other kind, or none, is not told about the change, but the
            // database is still updated.
            ItemActionListener actionListener = line.listener instanceof ItemActionListener ? (ItemActionListener) line.listener : null;
            if (favorite) {
                getParamsDb().removeFavorite(param);
                if (actionListener != null) {
                    actionListener.onItemDeleted(param);
                }
            } else {
                getParamsDb().addFavorite(param);
                if (actionListener != null) {
                    actionListener.onItemAddToFavorites(param);
                }
            }
        }
    }

    /** What a form does when one of its saved search items is changed or chosen. */
    public interface ItemActionListener extends ParamsDbLineListener {
        void onItemMoved(ParamsDbItem item);

        void onItemDeleted(ParamsDbItem item);

        void onItemEdit(ParamsDbItem item);

        void onItemSearch(ParamsDbItem item);

        void onItemAddToFavorites(ParamsDbItem item);

        void onItemRun(ParamsDbItem item);
    }

    public ParamsDbLine(Context context) {
        super(context);
    }

    public ParamsDbLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unchecked cast: the caller's expected type is not checked here, so a mismatch fails with
     * ClassCastException where the result is assigned.
     */
    public <T extends ParamsDbItem> T getParam() {
        return (T) param;
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();

        // Every later binding writes into these views, so setParam and fillResultViews can only be
        // used once inflation has finished.
        dragHandle = (ImageView) findViewById(R.id.drag_and_drop_handle);
        icon = (ImageView) findViewById(R.id.icon);
        label = (TextView) findViewById(R.id.text);
        actionButton = (ImageButton) findViewById(R.id.btn_action);
        timeView = (TextView) findViewById(R.id.txt_time);

        // In the layout editor's preview the placeholder texts are kept and s stays unset.
        if (!isInEditMode()) {
            label.setText("");
            timeView.setText("");
            s = isInEditMode() ? null : AppHolder.instance;
        }
    }

    /** A favourite is searched again from the form; a history line keeps its own search. */
    public boolean isSearchable() {
        return favorite;
    }

    /** Shows the results stored in the bound item again (only favourites show them). */
    public void refresh() {
        // Each fill compares the stored trains with the current time, so calling this again hides
        // previews whose train has left since the last fill. History rows are left untouched.
        if (favorite) {
            fillResultViews();
        }
    }

    /**
     * Binds an item to the row. isBusStopEnabled matters only for favourites, where true skips the
     * result previews. clickHandler receives the action button's clicks, and listener is kept for
     * DbProvider's notifications.
     */
    public <T extends ParamsDbItem> void setParam(T param, boolean favorite, final boolean isBusStopEnabled, ParamClickHandler clickHandler, ParamsDbLineListener listener) {
        // Rebinding the same item (by JourneyComparator.isSame) with the same favourite flag does
        // nothing, so a new listener or click handler passed in that case is not stored. A changed
        // flag alone forces a full rebinding.
        if (!JourneyComparator.isSame(this.param, param) || this.favorite != favorite) {
            this.param = param;
            this.favorite = favorite;
            this.listener = listener;
            this.isConnection = param instanceof FjParamsDb.FjParam;

            int ttIcon;
            // Type 1 maps to train, 2 to bus, 3 to trainbus, 4 to mhd and 5 to all; any other
            // value falls back to the bus icon. The dark theme takes the content_ic_ variant and
            // the light theme the _dark one.
            switch (param.getTtType()) {
                case 1:
                    ttIcon = AppHolder.instance.isDarkTheme() ? R.drawable.content_ic_timetable_train : R.drawable.ic_timetable_train_dark;
                    break;
                case 2:
                    ttIcon = AppHolder.instance.isDarkTheme() ? R.drawable.content_ic_timetable_bus : R.drawable.ic_timetable_bus_dark;
                    break;
                case 4:
                    ttIcon = AppHolder.instance.isDarkTheme() ? R.drawable.content_ic_timetable_mhd : R.drawable.ic_timetable_mhd_dark;
                    break;
                case 3:
                    ttIcon = AppHolder.instance.isDarkTheme() ? R.drawable.content_ic_timetable_trainbus : R.drawable.ic_timetable_trainbus_dark;
                    break;
                case 5:
                    ttIcon = AppHolder.instance.isDarkTheme() ? R.drawable.content_ic_timetable_all : R.drawable.ic_timetable_all_dark;
                    break;
                default:
                    ttIcon = AppHolder.instance.isDarkTheme() ? R.drawable.content_ic_timetable_bus : R.drawable.ic_timetable_bus_dark;
                    break;
            }

            if (!favorite) {

                // An item that is neither a connection nor a departure search never counts as
                // empty, so it gets the plain icon.
                boolean hasNoResults = false;
                if (param instanceof FjParamsDb.FjParam) {
                    FjParamsDb.FjParam p = (FjParamsDb.FjParam) param;
                    // A null result set counts the same as one listing zero connections; both get
                    // the no-results badge.
                    if (p.connectionResults == null || p.connectionResults.getInfo().getConnInfo().getConnections().isEmpty()) {
                        hasNoResults = true;
                    }
                }

                if (param instanceof FdParamsDb.FdParam) {
                    FdParamsDb.FdParam p = (FdParamsDb.FdParam) param;
                    if (p.departureResults == null || p.departureResults.getInfo().getRecords().isEmpty()) {
                        hasNoResults = true;
                    }
                }

                // Badge the timetable icon when the last search found nothing
                if (hasNoResults) {
                    TypedValue tv_background = new TypedValue();
                    TypedValue tv_color = new TypedValue();
                    // Only the resourceId of each resolved attribute is used, so both theme
                    // attributes must point at color resources rather than literal color values.
                    getContext().getTheme().resolveAttribute(R.attr.background_color, tv_background, true);
                    getContext().getTheme().resolveAttribute(R.attr.db_params_small_icon_color, tv_color, true);

                    Drawable backgroundCircle = getResources().getDrawable(R.drawable.content_ic_timetable_background_wt_gravity_br);
                    // mutate() gives this drawable its own state, so the tint does not spread to
                    // other drawables loaded from the same resource.
                    backgroundCircle.mutate().setColorFilter(ContextCompat.getColor(getContext(), tv_background.resourceId), PorterDuff.Mode.SRC_IN);

                    Drawable searchOverlay = getResources().getDrawable(R.drawable.content_ic_timetable_no_results_wt_gravity_br);
                    searchOverlay.mutate().setColorFilter(ContextCompat.getColor(getContext(), tv_color.resourceId), PorterDuff.Mode.SRC_IN);

                    // Layers draw in array order: the timetable icon first, the tinted circle over
                    // it, and the badge on top.
                    LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{ getResources().getDrawable(ttIcon), backgroundCircle, searchOverlay });
                    icon.setImageDrawable(layerDrawable);
                } else {
                    icon.setImageResource(ttIcon);
                }

                // INVISIBLE rather than GONE keeps the handle's space in the row layout.
                dragHandle.setVisibility(INVISIBLE);

                // History rows show no result previews, so slots left from an earlier binding
                // are hidden.
                for (int slotId : new int[]{ R.id.ll_result1, R.id.ll_result2, R.id.ll_result3, R.id.ll_result4 }) {
                    View slot = findViewById(slotId);
                    if (slot != null) {
                        slot.setVisibility(GONE);
                    }
                }

            } else {

                TypedValue tv_background = new TypedValue();
                TypedValue tv_color = new TypedValue();
                getContext().getTheme().resolveAttribute(R.attr.background_color, tv_background, true);
                getContext().getTheme().resolveAttribute(R.attr.db_params_small_icon_color, tv_color, true);

                Drawable backgroundCircle = getResources().getDrawable(R.drawable.content_ic_timetable_background_wt_gravity_br);
                backgroundCircle.mutate().setColorFilter(ContextCompat.getColor(getContext(), tv_background.resourceId), PorterDuff.Mode.SRC_IN);

                Drawable favOverlay = getResources().getDrawable(R.drawable.content_ic_timetable_favorite_wt_gravity_br);
                favOverlay.mutate().setColorFilter(ContextCompat.getColor(getContext(), tv_color.resourceId), PorterDuff.Mode.SRC_IN);

                // Same three-layer stack as the no-results badge, with the favourite mark on top.
                // Every favourite gets it, whether or not it has results.
                LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{ getResources().getDrawable(ttIcon), backgroundCircle, favOverlay });
                icon.setImageDrawable(layerDrawable);

                // With isBusStopEnabled true the result slots are not touched, so they keep
                // whatever the layout or an earlier binding left in them.
                if (!isBusStopEnabled) {
                    fillResultViews();
                }

                dragHandle.setVisibility(VISIBLE);
            }
            // The label text comes from the item itself and is set for both kinds of row.
            label.setText(param.getDisplayName(getContext()));

            // nastavit time view
            if (!favorite && param.getSearchTime() != null) {
                timeView.setVisibility(VISIBLE);
                // Arrival searches use the arrival wording and format the time with the arrival
                // flag set. Connection items use the singular strings, departure searches the
                // plural ones. Favourites and items without a search time hide the line.
                if (param.isArrival()) {
                    timeView.setText((getContext().getString(this.isConnection ? R.string.arrival : R.string.arrivals) + " ") + DateFormatter.format(getContext(), param.getSearchTime(), true, null, true, true, false));
                } else {
                    timeView.setText((getContext().getString(this.isConnection ? R.string.departure : R.string.departures) + " ") + DateFormatter.format(getContext(), param.getSearchTime(), false, null, true, true, false));
                }
            } else {
                timeView.setVisibility(GONE);
            }

            // A new click listener is made on each rebinding. It carries this binding's flag and
            // item with the handler, so after a rebinding the button refers to the new item.
            actionButton.setOnClickListener(new LineClickListener(this, favorite, param, clickHandler));
        }
    }

    /**
     * Fills the four fixed result slots from the results stored in the bound item. It needs s to
     * be set and, because each slot formats its time against the search time range, an item whose
     * search time is not null.
     */
    public final void fillResultViews() {
        // Connection searches preview the first train leg of each connection. Any other item is
        // handled as a departure search in the else branch.
        if (param instanceof FjParamsDb.FjParam) {
            FjParamsDb.FjParam p = (FjParamsDb.FjParam) param;
            if (p.connectionResults != null && !p.connectionResults.getInfo().getConnInfo().getConnections().isEmpty()) {
                ImmutableList<CrwsConnections.CrwsConnectionInfo> connections = p.connectionResults.getInfo().getConnInfo().getConnections();

                // Slot i shows result i. For example, maxResults 3 with 5 stored connections fills
                // slots 1 to 3, and the loop further down hides slot 4. With maxResults above 4,
                // indexes past 3 find no slot and are skipped.
                for (int i = 0; i < Math.min(s.getPrefs().maxResults, connections.size()); i++) {

                    LinearLayout target = null;
                    switch (i) {
                        case 0:
                            target = (LinearLayout) findViewById(R.id.ll_result1);
                            break;
                        case 1:
                            target = (LinearLayout) findViewById(R.id.ll_result2);
                            break;
                        case 2:
                            target = (LinearLayout) findViewById(R.id.ll_result3);
                            break;
                        case 3:
                            target = (LinearLayout) findViewById(R.id.ll_result4);
                            break;
                    }
                    if (target != null) {
                        // A connection whose first train has already left gets its slot hidden.
                        // Later connections still go to their own slots.
                        if (!connections.get(i).firstTrainHasLeft(true, true)) {

                            target.setVisibility(View.VISIBLE);

                            ImageView iv_delay_indicator = null;
                            TextView tv_dep_time = null;
                            TextView tv_veh_name = null;
                            TextView tv_fixed_codes = null;
                            switch (i) {
                                case 0:
                                    iv_delay_indicator = (ImageView) target.findViewById(R.id.iv_delay_indicator1);
                                    tv_dep_time = (TextView) target.findViewById(R.id.tv_dep_time1);
                                    tv_veh_name = (TextView) target.findViewById(R.id.tv_veh_name1);
                                    tv_fixed_codes = (TextView) target.findViewById(R.id.tv_fixed_codes1);
                                    break;
                                case 1:
                                    iv_delay_indicator = (ImageView) target.findViewById(R.id.iv_delay_indicator2);
                                    tv_dep_time = (TextView) target.findViewById(R.id.tv_dep_time2);
                                    tv_veh_name = (TextView) target.findViewById(R.id.tv_veh_name2);
                                    tv_fixed_codes = (TextView) target.findViewById(R.id.tv_fixed_codes2);
                                    break;
                                case 2:
                                    iv_delay_indicator = (ImageView) target.findViewById(R.id.iv_delay_indicator3);
                                    tv_dep_time = (TextView) target.findViewById(R.id.tv_dep_time3);
                                    tv_veh_name = (TextView) target.findViewById(R.id.tv_veh_name3);
                                    tv_fixed_codes = (TextView) target.findViewById(R.id.tv_fixed_codes3);
                                    break;
                                case 3:
                                    iv_delay_indicator = (ImageView) target.findViewById(R.id.iv_delay_indicator4);
                                    tv_dep_time = (TextView) target.findViewById(R.id.tv_dep_time4);
                                    tv_veh_name = (TextView) target.findViewById(R.id.tv_veh_name4);
                                    tv_fixed_codes = (TextView) target.findViewById(R.id.tv_fixed_codes4);
                                    break;
                            }

                            // Only the first train leg is previewed: its departure time, delay
                            // colour, name and the codes at its getFrom() route entry.
                            CrwsConnections.CrwsConnectionTrainInfo firstConnection = connections.get(i).getTrains().get(0);
                            // The delay counts as 0 when hasDelay() is false, so the scheduled
                            // time is then shown unchanged.
                            DateTimeValue depTime = firstConnection.getDateTime1().plusDelay(firstConnection.hasDelay() ? firstConnection.getDelay() : 0);
                            // The time is formatted relative to the range running from the search
                            // time to its end.
                            tv_dep_time.setText(StyleUtils.styleText(getContext(), DateFormatter.format(getContext(), depTime, param.isArrival(), new DateRange(param.getSearchTime(), param.getSearchTime().getEnd()), false, true, false)));

                            // Delay info counts as fresh while its timestamp is less than 5
                            // minutes (300000 ms) old. A timestamp 240000 ms before now passes;
                            // one 360000 ms before does not.
                            int color = StyleUtils.delayColor(getContext(), firstConnection.getDelay(), firstConnection.getDelayText(), firstConnection.getTimestamp() + 1000 * 60 * 5 > System.currentTimeMillis(), s.isDarkTheme());
                            iv_delay_indicator.setVisibility(View.VISIBLE);
                            // A color of -1 from delayColor falls back to the secondary text
                            // color, so the indicator is tinted in both cases.
                            if (color != -1) {
                                iv_delay_indicator.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                            } else {
                                iv_delay_indicator.getDrawable().mutate().setColorFilter(ContextCompat.getColor(getContext(), R.color.text_secondary_light), PorterDuff.Mode.SRC_IN);
                            }

                            // The name text and its color both come from the train's data, with
                            // the color chosen for the current theme.
                            tv_veh_name.setText(StyleUtils.styledName(getContext(), firstConnection.getTrainData().getShortName(), firstConnection.getTrainData().getInfo().getFixedCodes(), FixedCodeMode.NONE));
                            tv_veh_name.setTextColor(firstConnection.getTrainData().getInfo().getColor(s.isDarkTheme()));

                            // Codes are read from the route entry at index getFrom(): the
                            // station's codes without a color, and the entry's own codes in the
                            // secondary text color.
                            String station = StyleUtils.styledCodes(getContext(), firstConnection.getTrainData().getRoute().get(firstConnection.getFrom()).getStation().getFixedCodes(), FixedCodeMode.NONE, null);
                            String fixedCodes = StyleUtils.styledCodes(getContext(), firstConnection.getTrainData().getRoute().get(firstConnection.getFrom()).getFixedCodes(), FixedCodeMode.NONE, getResources().getColor(R.color.text_secondary_light));
                            // The station part is prefixed by the separator and the entry part by
                            // a space. When both are empty, the slot's codes text is set to an
                            // empty string.
                            StringBuilder appendable = new StringBuilder();
                            if (station.length() > 0) {
                                appendable.append(StyleUtils.separator()).append(station);
                            }
                            if (fixedCodes.length() > 0) {
                                appendable.append(" ").append(fixedCodes);
                            }

                            tv_fixed_codes.setText(StyleUtils.styleText(getContext(), appendable.toString()));
                        } else {
                            if (target != null) {
                                target.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                // Hides the slots beyond maxResults. For example, maxResults 2 hides slots 3 and
                // 4, while maxResults 4 or more hides none.
                for (int i = s.getPrefs().maxResults; i < 4; i++) {
                    View target = null;
                    switch (i) {
                        case 0:
                            target = findViewById(R.id.ll_result1);
                            break;
                        case 1:
                            target = findViewById(R.id.ll_result2);
                            break;
                        case 2:
                            target = findViewById(R.id.ll_result3);
                            break;
                        case 3:
                            target = findViewById(R.id.ll_result4);
                            break;
                    }
                    if (target != null) {
                        target.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // Any item that is not a connection search is cast to a departure search here.
            FdParamsDb.FdParam p = (FdParamsDb.FdParam) param;
            if (p.departureResults != null && !p.departureResults.getInfo().getRecords().isEmpty()) {

                List<CrwsDepartures.CrwsDepartureTrain> results = ((FdParamsDb.FdParam) param).departureResults.getInfo().getRecords();
                // Same slot scheme as for connections: departure i goes to slot i, and indexes
                // past 3 have no slot.
                for (int i = 0; i < Math.min(s.getPrefs().maxResults, ((FdParamsDb.FdParam) param).departureResults.getInfo().getRecords().size()); i++) {

                    LinearLayout target = null;
                    switch (i) {
                        case 0:
                            target = (LinearLayout) findViewById(R.id.ll_result1);
                            break;
                        case 1:
                            target = (LinearLayout) findViewById(R.id.ll_result2);
                            break;
                        case 2:
                            target = (LinearLayout) findViewById(R.id.ll_result3);
                            break;
                        case 3:
                            target = (LinearLayout) findViewById(R.id.ll_result4);
                            break;
                    }
                    if (target != null) {
                        // A departure that has already left gets its slot hidden instead of
                        // filled.
                        if (!results.get(i).hasLeft(true, true)) {

                            target.setVisibility(View.VISIBLE);

                            ImageView iv_delay_indicator = null;
                            TextView tv_dep_time = null;
                            TextView tv_veh_name = null;
                            TextView tv_fixed_codes = null;
                            TextView tv_direction = null;
                            switch (i) {
                                case 0:
                                    iv_delay_indicator = (ImageView) target.findViewById(R.id.iv_delay_indicator1);
                                    tv_dep_time = (TextView) target.findViewById(R.id.tv_dep_time1);
                                    tv_veh_name = (TextView) target.findViewById(R.id.tv_veh_name1);
                                    tv_fixed_codes = (TextView) target.findViewById(R.id.tv_fixed_codes1);
                                    tv_direction = (TextView) target.findViewById(R.id.tv_direction1);
                                    break;
                                case 1:
                                    iv_delay_indicator = (ImageView) target.findViewById(R.id.iv_delay_indicator2);
                                    tv_dep_time = (TextView) target.findViewById(R.id.tv_dep_time2);
                                    tv_veh_name = (TextView) target.findViewById(R.id.tv_veh_name2);
                                    tv_fixed_codes = (TextView) target.findViewById(R.id.tv_fixed_codes2);
                                    tv_direction = (TextView) target.findViewById(R.id.tv_direction2);
                                    break;
                                case 2:
                                    iv_delay_indicator = (ImageView) target.findViewById(R.id.iv_delay_indicator3);
                                    tv_dep_time = (TextView) target.findViewById(R.id.tv_dep_time3);
                                    tv_veh_name = (TextView) target.findViewById(R.id.tv_veh_name3);
                                    tv_fixed_codes = (TextView) target.findViewById(R.id.tv_fixed_codes3);
                                    tv_direction = (TextView) target.findViewById(R.id.tv_direction3);
                                    break;
                                case 3:
                                    iv_delay_indicator = (ImageView) target.findViewById(R.id.iv_delay_indicator4);
                                    tv_dep_time = (TextView) target.findViewById(R.id.tv_dep_time4);
                                    tv_veh_name = (TextView) target.findViewById(R.id.tv_veh_name4);
                                    tv_fixed_codes = (TextView) target.findViewById(R.id.tv_fixed_codes4);
                                    tv_direction = (TextView) target.findViewById(R.id.tv_direction4);
                                    break;
                            }
                            // The slot's child views are filled only if its delay indicator view
                            // is found.
                            if (iv_delay_indicator != null) {
                                CrwsDepartures.CrwsDepartureTrain result = ((FdParamsDb.FdParam) param).departureResults.getInfo().getRecords().get(i);
                                // As for connections, the shown time is the departure time plus
                                // the delay, or unchanged when hasDelay() is false.
                                DateTimeValue depTime = result.getDateTime().plusDelay(result.hasDelay() ? result.getDelay() : 0);
                                tv_dep_time.setText(StyleUtils.styleText(getContext(), DateFormatter.format(getContext(), depTime, param.isArrival(), new DateRange(param.getSearchTime(), param.getSearchTime().getEnd()), false, true, false)));

                                // Same 5-minute freshness rule as for connection previews.
                                int color = StyleUtils.delayColor(getContext(), result.getDelay(), result.getDelayTxt(), result.getTimestamp() + 1000 * 60 * 5 > System.currentTimeMillis(), s.isDarkTheme());
                                iv_delay_indicator.setVisibility(View.VISIBLE);
                                if (color != -1) {
                                    iv_delay_indicator.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                                } else {
                                    iv_delay_indicator.getDrawable().mutate().setColorFilter(ContextCompat.getColor(getContext(), R.color.text_secondary_light), PorterDuff.Mode.SRC_IN);
                                }
                                tv_veh_name.setText(StyleUtils.styledName(getContext(), result.getShortName(), result.getInfo().getFixedCodes(), FixedCodeMode.NONE));
                                tv_veh_name.setTextColor(result.getInfo().getColor(s.isDarkTheme()));

                                // Stand and track are joined with a slash: stand A and track 2
                                // give A/2. If only one of them is present it shows alone, and
                                // with neither the view is hidden.
                                if (!TextUtils.isEmpty(result.getStand()) || !TextUtils.isEmpty(result.getTrack())) {
                                    StringBuilder sb = new StringBuilder();
                                    if (!TextUtils.isEmpty(result.getStand())) {
                                        sb.append(result.getStand());
                                    }
                                    if (!TextUtils.isEmpty(result.getTrack())) {
                                        if (sb.length() > 0) {
                                            sb.append("/");
                                        }
                                        sb.append(result.getTrack());
                                    }
                                    tv_fixed_codes.setVisibility(View.VISIBLE);
                                    // The stand/track text is drawn in green_1 in both themes.
                                    tv_fixed_codes.setTextColor(ContextCompat.getColor(getContext(), R.color.green_1));
                                    tv_fixed_codes.setText(sb.toString());
                                } else {
                                    tv_fixed_codes.setVisibility(View.GONE);
                                }

                                // The direction line shows the departure's destination.
                                tv_direction.setText(result.getDestination());
                            }
                        } else {
                            if (target != null) {
                                target.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

}
