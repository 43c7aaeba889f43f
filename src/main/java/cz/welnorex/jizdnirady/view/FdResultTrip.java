/*
 * Shows one row of a departure table and lets the user filter the table from it. onFinishInflate
 * must run before setTrip, because it finds the child views that setTrip writes to. setTrip also
 * stores the trip and its flags. showPopupMenu then reads those same fields to build the filter
 * menu and reports the choice through FdResultTripCallbacks. popupMenu is non-null only while a
 * menu is open, which is what isPopupMenuShown reports.
 */
package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.crws.CrwsDepartures;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import cz.welnorex.jizdnirady.style.StyleUtils;

import fixedcode.FixedCodeMode;
import sc.o_2;
import utils.DateFormatter;

/**
 * One departure (or arrival) of a departure table (fd_result_trip): time with its delay colour,
 * line, direction, stand/track, and a menu that filters the table by this stop or this line.
 */
public class FdResultTrip extends LinearLayout {

    /** What the departure table does when a row's menu asks for a filter. */
    public interface FdResultTripCallbacks {
        /**
         * favorite is true when the menu asks to show only this stop and false when it asks for
         * all stops again. stationKey is the bound trip's key.
         */
        void onFilterByStation(boolean favorite, long stationKey);

        void onTripChanged();

        /**
         * filter is true to show only this line and false to show all lines again. line is the
         * trip info's getNum1 value.
         */
        void onFilterByLine(boolean filter, String line);
    }

    private TextView timeView;
    private ImageView delayIndicator;
    private TextView nameView;
    private TextView directionView;
    private TextView standView;
    private ImageButton menuButton;

    /**
     * May stay null. Menu choices are then swallowed without any effect.
     */
    private FdResultTripCallbacks callbacks;
    private CrwsDepartures.CrwsDepartureTrain trip;
    private int flags;
    /**
     * Cleared by the dismiss listener, so a non-null value means a menu is on screen.
     */
    private PopupMenu popupMenu;

    public FdResultTrip(Context context) {
        super(context);
    }

    public FdResultTrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        timeView = findViewById(R.id.txt_time);
        delayIndicator = findViewById(R.id.iv_delay_indicator);
        nameView = findViewById(R.id.txt_name);
        directionView = findViewById(R.id.txt_direction);
        standView = findViewById(R.id.txt_stand);
        menuButton = findViewById(R.id.btn_menu);
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu();
            }
        });
    }

    public void setFdResultTripCallbacks(FdResultTripCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * flags: 1 stop filtering allowed, 2 this row's stop is the filtered one, 4 this row's line is
     * the filtered one, 8 arrivals. A time outside dateRange also shows its day. delayCurrent tells
     * that the delay is fresh enough to be coloured. fromItem is the searched place.
     */
    public void setTrip(CrwsDepartures.CrwsDepartureTrain trip, int flags, CrwsPlaces.CrwsGlobalListItemInfo fromItem, o_2 dateRange, boolean delayCurrent) {
        this.trip = trip;
        this.flags = flags;
        Context context = getContext();
        boolean isArr = (flags & 8) != 0;
        boolean dark = CommonApplication.getInstance().isDarkTheme();

        // The null check comes first, so a missing range never reaches contains() and always gets
        // the short time format.
        timeView.setText(StyleUtils.styleText(context, dateRange == null || dateRange.contains(trip.getDateTime())
                ? DateFormatter.format(trip.getDateTime(), isArr, false)
                : DateFormatter.format(context, trip.getDateTime(), isArr, dateRange, true, true, false)));

        // -1 stands for "no colour": either the trip has no delay, or delayColor found none for
        // it. In both cases the indicator falls back to the secondary text colour.
        int color = trip.hasDelay() ? StyleUtils.delayColor(context, trip.getDelay(), trip.getDelayTxt(), delayCurrent, dark) : -1;
        // mutate() gives this row its own drawable state. Without it, tinting would also change
        // the same drawable on other rows that share the resource.
        delayIndicator.getDrawable().mutate().setColorFilter(color != -1 ? color : ContextCompat.getColor(context, R.color.text_secondary_light), PorterDuff.Mode.SRC_IN);

        nameView.setText(StyleUtils.styledName(context, trip.getShortName(), trip.getInfo().getFixedCodes(), FixedCodeMode.NONE));
        nameView.setTextColor(trip.getInfo().getColor(dark));
        directionView.setText(trip.getDestination());

        // Stand and track are joined with "/": stand "3" and track "1" give "3/1". If only one is
        // present, it shows alone. With neither, the view is hidden.
        StringBuilder stand = new StringBuilder();
        if (!TextUtils.isEmpty(trip.getStand())) {
            stand.append(trip.getStand());
        }
        if (!TextUtils.isEmpty(trip.getTrack())) {
            if (stand.length() > 0) {
                stand.append("/");
            }
            stand.append(trip.getTrack());
        }
        standView.setText(stand);
        standView.setVisibility(stand.length() > 0 ? VISIBLE : GONE);
    }

    public boolean isPopupMenuShown() {
        return popupMenu != null;
    }

    /** The filter menu: this stop only (when the table allows it) and this line only, or back to all. */
    public void showPopupMenu() {
        // Until setTrip has run there is no key or line to filter by, so no menu opens.
        if (trip == null) {
            return;
        }
        final boolean stationFiltered = (flags & 2) != 0;
        final boolean lineFiltered = (flags & 4) != 0;
        popupMenu = new PopupMenu(getContext(), menuButton);
        Menu menu = popupMenu.getMenu();
        // The stop item (id 1) appears only when bit 1 allows it; the line item (id 2) is always
        // present. Each title depends on the current filter state, so one item toggles its filter
        // on and off.
        if ((flags & 1) != 0) {
            menu.add(Menu.NONE, 1, Menu.NONE, stationFiltered ? R.string.fd_result_all_stops : R.string.fd_result_this_stop_only);
        }
        menu.add(Menu.NONE, 2, Menu.NONE, lineFiltered ? R.string.fd_result_all_lines : R.string.fd_result_this_line_only);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (callbacks != null) {
                    // Any id other than 1 counts as the line item. The flag is negated: if the
                    // line is already filtered (bit 4 set), the call is onFilterByLine(false,
                    // ...), which clears the filter.
                    if (item.getItemId() == 1) {
                        callbacks.onFilterByStation(!stationFiltered, trip.getKey());
                    } else {
                        callbacks.onFilterByLine(!lineFiltered, trip.getInfo().getNum1());
                    }
                }
                // Returns true to mark the click as handled, including when there are no
                // callbacks.
                return true;
            }
        });
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                // Resetting on dismiss keeps isPopupMenuShown accurate whichever way the menu
                // closes.
                popupMenu = null;
            }
        });
        popupMenu.show();
    }
}
