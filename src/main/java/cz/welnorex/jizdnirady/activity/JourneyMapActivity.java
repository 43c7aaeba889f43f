/*
 * Shows a journey on a map. The intent carries a parcelable param with the journey request and,
 * optionally, the neighbouring connections. Two asynchronous events feed showJourney: the map
 * becoming ready and the journey task finishing. It draws only once both the map and the result
 * are set, so the order in which they arrive does not matter. A tap on a listed connection reruns
 * the same task with a new request, and its result replaces the old one and redraws. The param
 * classes write their fields in a fixed order that their reader constructors read back.
 */
package cz.welnorex.jizdnirady.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import apidata.ApiDataWriter;
import app.util.DimensionUtils;
import apidata.ApiParcelCreator;
import collect.ImmutableList;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.base.BaseActivityWithActionBar;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import cz.welnorex.jizdnirady.crws.CrwsTrains;
import cz.welnorex.jizdnirady.db.CommonDb;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.location.LocPoint;
import cz.welnorex.jizdnirady.lib.task.TaskCallback;
import cz.welnorex.jizdnirady.lib.task.TaskCommon;
import cz.welnorex.jizdnirady.view.JourneyMapView;
import parcel.ParcelReader;
import time.DateInterval;
import time.DateTime;

/**
 * The map of a journey (from the connection detail) or of one train (TripMapActivity): it loads the
 * journey with coordinates by its param and shows the stops as markers and the route as a line,
 * the camera on their box. Under the map, the connections of the result list (one JourneyMapView
 * each); a tap shows that connection on the map.
 */
public class JourneyMapActivity extends BaseActivityWithActionBar implements OnMapReadyCallback, TaskCallback {

    private static final String EXTRA_PARAM = "JourneyMapActivityParam";
    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_TO = "to";
    private static final String EXTRA_SEARCH_DATE = "searchDate";
    private static final String EXTRA_RETURN_TRIP = "returnTrip";
    private static final String EXTRA_TICKET = "ticket";
    private static final String TASK_GET_JOURNEY_FOR_MAP = "TASK_GET_JOURNEY_FOR_MAP";

    public JourneyMapActivityParam param;
    public SupportMapFragment mapFragment;
    /**
     * Null until onMapReady; showJourney draws nothing before then.
     */
    public GoogleMap map;
    /**
     * Null until the first successful task result; each later result replaces it.
     */
    public CrwsTrains.ICrwsGetJourneyForMapResult journeyResult;
    public TextView heading;

    /** A point the map can select: a stop or a train of the shown journey. */
    public interface IMarkerId {
    }

    /**
     * What the map shows: the journey request (a connection or one train, forTrip) and, for a
     * connection, the neighbouring connections of the result list.
     */
    public static class JourneyMapActivityParam extends ApiBase.ApiParcelable {
        /**
         * The request the task runs; loadConnection builds new requests only when this is a
         * CrwsGetConnectionParam.
         */
        public final CrwsTrains.ICrwsGetJourneyForMapParam param;
        public final boolean forTrip;
        /**
         * Null when there is no list; then no connection views are added under the map.
         */
        public final JourneyMapConnIdsList optConnIdsList;

        public JourneyMapActivityParam(CrwsTrains.ICrwsGetJourneyForMapParam param, boolean forTrip, JourneyMapConnIdsList optConnIdsList) {
            this.param = param;
            this.forTrip = forTrip;
            this.optConnIdsList = optConnIdsList;
        }

        /**
         * Reads the fields in the same order save writes them, so the two must always change
         * together.
         */
        public JourneyMapActivityParam(ParcelReader reader) {
            this.param = reader.readParcelableWithName();
            this.forTrip = reader.readBoolean();
            this.optConnIdsList = reader.readOptObject(JourneyMapConnIdsList.CREATOR);
        }

        @Override
        public void save(ApiDataWriter writer, int flags) {
            // The param is written with its name and read back by readParcelableWithName, since
            // its field type is only an interface.
            writer.writeWithName(param, flags);
            writer.write(forTrip);
            // The optional write pairs with readOptObject in the reader constructor, so a missing
            // list is restored as null.
            writer.writeOpt(optConnIdsList, flags);
        }

        public static final ApiParcelCreator<JourneyMapActivityParam> CREATOR = new ApiParcelCreator<JourneyMapActivityParam>() {
            @Override
            public JourneyMapActivityParam readFrom(ParcelReader reader) {
                return new JourneyMapActivityParam(reader);
            }

            @Override
            public JourneyMapActivityParam[] newArray(int size) {
                return new JourneyMapActivityParam[size];
            }
        };
    }

    /**
     * Connections of a result list with the index of the shown one, and whether earlier or later
     * connections can be loaded.
     */
    public static class JourneyMapConnIdsList extends ApiBase.ApiParcelable {
        public final ImmutableList<CrwsConnections.CrwsConnectionInfo> connections;
        public final int selectedIndex;
        public final boolean allowPrev;
        public final boolean allowNext;

        public JourneyMapConnIdsList(ImmutableList<CrwsConnections.CrwsConnectionInfo> connections, int selectedIndex, boolean allowPrev, boolean allowNext) {
            this.connections = connections;
            this.selectedIndex = selectedIndex;
            this.allowPrev = allowPrev;
            this.allowNext = allowNext;
        }

        public JourneyMapConnIdsList(ParcelReader reader) {
            // Same order as save below: list, index, then the two flags.
            this.connections = reader.readImmutableList(CrwsConnections.CrwsConnectionInfo.CREATOR);
            this.selectedIndex = reader.readInt();
            this.allowPrev = reader.readBoolean();
            this.allowNext = reader.readBoolean();
        }

        @Override
        public void save(ApiDataWriter writer, int flags) {
            writer.write(connections, flags);
            writer.write(selectedIndex);
            writer.write(allowPrev);
            writer.write(allowNext);
        }

        public static final ApiParcelCreator<JourneyMapConnIdsList> CREATOR = new ApiParcelCreator<JourneyMapConnIdsList>() {
            @Override
            public JourneyMapConnIdsList readFrom(ParcelReader reader) {
                return new JourneyMapConnIdsList(reader);
            }

            @Override
            public JourneyMapConnIdsList[] newArray(int size) {
                return new JourneyMapConnIdsList[size];
            }
        };
    }

    /**
     * searchDateInMillis picks the day the list views are bounded to; from and to are compound
     * names, and either may be null.
     */
    public static Intent createIntent(Context context, JourneyMapActivityParam param, boolean returnTrip, CommonDb.Ticket ticket, String from, String to, long searchDateInMillis) {
        return new Intent(context, JourneyMapActivity.class)
                .putExtra(EXTRA_PARAM, param)
                .putExtra(EXTRA_RETURN_TRIP, returnTrip)
                .putExtra(EXTRA_TICKET, ticket)
                .putExtra(EXTRA_FROM, from)
                .putExtra(EXTRA_TO, to)
                .putExtra(EXTRA_SEARCH_DATE, searchDateInMillis);
    }

    @Override
    public String getScreenName() {
        return "JourneyMap";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.journey_map_activity);
        setUpEnabled(true);

        // Without a param there is nothing to load, so the screen closes at once.
        param = getIntent().getParcelableExtra(EXTRA_PARAM);
        if (param == null) {
            finish();
            return;
        }
        // The places come as compound names ("name;region"): shown without the region.
        String from = getIntent().getStringExtra(EXTRA_FROM);
        String to = getIntent().getStringExtra(EXTRA_TO);
        heading = findViewById(R.id.txt_map_heading);
        // With either name missing the heading stays empty, which later lets showJourney put the
        // trip's name there.
        heading.setText(from != null && to != null ? CrwsPlaces.CrwsObjectName.getNameWithoutRegion(from) + " - " + CrwsPlaces.CrwsObjectName.getNameWithoutRegion(to) : "");

        LinearLayout list = findViewById(R.id.ll_map_connections);
        if (param.optConnIdsList != null) {
            // With no date the current time is used. The interval runs from midnight of that day
            // to midnight of the next; for example, a search at 14:30 gives that day's 00:00 to
            // the next day's 00:00.
            DateTime searchDate = new DateTime(getIntent().getLongExtra(EXTRA_SEARCH_DATE, System.currentTimeMillis())).withTimeAtStartOfDay();
            DateInterval calBounds = new DateInterval(searchDate, searchDate.plusDays(1));
            for (CrwsConnections.CrwsConnectionInfo connection : param.optConnIdsList.connections) {
                JourneyMapView view = (JourneyMapView) getLayoutInflater().inflate(R.layout.journey_map_view, list, false);
                view.setConnection(this, connection, calBounds, to == null ? null : CrwsPlaces.CrwsObjectName.getNameWithoutRegion(to));
                // Each view's lambda captures its own connection, so a tap loads exactly that one.
                view.setOnClickListener(v -> loadConnection(connection));
                list.addView(view);
            }
        }

        // The map fragment is created in code and placed in the map_journey container; getMapAsync
        // calls onMapReady later.
        mapFragment = SupportMapFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.map_journey, mapFragment).commit();
        mapFragment.getMapAsync(this);
        // The task runs while the map loads; whichever of the two finishes second triggers the
        // drawing.
        getTaskHandler().executeTask(TASK_GET_JOURNEY_FOR_MAP, param.param, null, true, null);
    }

    /** Another connection of the list, from the same search (its handle), with coordinates. */
    public final void loadConnection(CrwsConnections.CrwsConnectionInfo connection) {
        // Only a connection request carries a search's combination id and handle; for a
        // single-train request a tap does nothing.
        if (param.param instanceof CrwsConnections.CrwsGetConnectionParam) {
            CrwsConnections.CrwsGetConnectionParam shown = (CrwsConnections.CrwsGetConnectionParam) param.param;
            // Keeps the shown request's combination id, handle and arrival flag, and changes only
            // the connection id.
            getTaskHandler().executeTask(TASK_GET_JOURNEY_FOR_MAP, new CrwsConnections.CrwsGetConnectionParam(shown.getCombId(), shown.getHandle(),
                    connection.getId(), shown.getIsArr(), true, shown.isCanShowIdsLine()), null, true, null);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        showJourney();
    }

    @Override
    public void onTaskCompleted(String taskId, TaskCommon.TaskResult result, Bundle bundle) {
        // Results of any other task are ignored.
        if (!TASK_GET_JOURNEY_FOR_MAP.equals(taskId)) {
            return;
        }
        // On an error the earlier result and its drawing stay as they were.
        if (!result.isValidResult()) {
            showToast(result.getError().getMsg(CommonApplication.getInstance()), Toast.LENGTH_SHORT);
            return;
        }
        journeyResult = (CrwsTrains.ICrwsGetJourneyForMapResult) result;
        showJourney();
    }

    /**
     * The stops of each trip (from its boarding to its alighting stop) as markers, the route as one
     * line through the route's points, and the camera on the box around them.
     */
    public final void showJourney() {
        // Called from both onMapReady and onTaskCompleted; whichever comes first returns here.
        if (map == null || journeyResult == null) {
            return;
        }
        // Removes the previous journey's markers and line before drawing the new one.
        map.clear();
        List<LatLng> line = new ArrayList<>();
        for (Object item : journeyResult.getTripsForMap()) {
            CrwsTrains.ICrwsTripForMap trip = (CrwsTrains.ICrwsTripForMap) item;
            ImmutableList<CrwsTrains.CrwsTrainRouteInfo> route = trip.getTrip().getRoute();
            // A negative from index starts at the first stop. A to index that is negative or past
            // the end stops at the last stop; for example, to = 12 on a 10-stop route gives last =
            // 9.
            int first = Math.max(trip.getFrom(), 0);
            int last = trip.getTo() < 0 || trip.getTo() >= route.size() ? route.size() - 1 : trip.getTo();
            for (int i = first; i <= last; i++) {
                CrwsTrains.CrwsTrainRouteInfo stop = route.get(i);
                LocPoint coor = stop.getStation().getCoor();
                // A stop without valid coordinates gets no marker and adds no point of its own.
                if (coor.isValid()) {
                    map.addMarker(new MarkerOptions().position(coor.toLatLng())
                            .title(CrwsPlaces.CrwsObjectName.getNameWithoutRegion(stop.getStation().getName())));
                }
                ImmutableList points = stop.getCoors();
                // A stop with no route points adds its own position to the line; otherwise only
                // its points are used.
                if (points.isEmpty() && coor.isValid()) {
                    line.add(coor.toLatLng());
                }
                for (Object point : points) {
                    line.add(((LocPoint) point).toLatLng());
                }
            }
            // When the intent gave no from/to, the first trip whose name is not empty fills the
            // heading, and later trips leave it alone.
            if (heading.getText().length() == 0) {
                heading.setText(trip.getTrip().getName());
            }
        }
        // With no coordinates at all there is no line, and the camera is not moved.
        if (line.isEmpty()) {
            return;
        }
        map.addPolyline(new PolylineOptions().addAll(line));
        // The bounds start at the opposite extremes, so the first point sets all four edges. For
        // example, points (50.1, 14.4) and (49.2, 16.6) give south 49.2, north 50.1, west 14.4 and
        // east 16.6.
        double south = 90, west = 180, north = -90, east = -180;
        for (LatLng point : line) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
        }
        // The box is fitted to the map's size, so the camera moves once the map is laid out.
        final LatLngBounds box = new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        // 30 is the padding in pixels kept between the box and the map's edges.
        DimensionUtils.runWhenLaidOut(mapFragment.requireView(), () -> map.moveCamera(CameraUpdateFactory.newLatLngBounds(box, 30)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** A trip detail shown over the map gives the map up: its markers and line are dropped. */
    public void releaseMap() {
        // map stays null until onMapReady, so before then there is nothing to clear.
        if (map != null) {
            map.clear();
        }
    }
}
