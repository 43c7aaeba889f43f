package cz.welnorex.jizdnirady.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import collect.ImmutableList;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.base.BaseActivityWithActionBar;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.crws.CrwsTrains;
import cz.welnorex.jizdnirady.db.CommonDb;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.view.JourneyMapView;
import parcel.ParcelReader;
import time.DateInterval;
import time.DateTime;

/**
 * Plain stand-in of the journey map (no map rendering here): the screen lists the connections
 * passed in its id list, one JourneyMapView each (start time, duration and the trains), under a
 * "from - to" heading. Opened from the connection detail; TripMapActivity opens it for one train.
 */
public class JourneyMapActivity extends BaseActivityWithActionBar {

    private static final String EXTRA_PARAM = "JourneyMapActivityParam";
    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_TO = "to";
    private static final String EXTRA_SEARCH_DATE = "searchDate";
    private static final String EXTRA_RETURN_TRIP = "returnTrip";
    private static final String EXTRA_TICKET = "ticket";

    /** A point the map can select: a stop or a train of the shown journey. */
    public interface IMarkerId {
    }

    /**
     * What the map shows: the journey request (a connection or one train, forTrip) and, for a
     * connection, the neighbouring connections of the result list.
     */
    public static class JourneyMapActivityParam extends ApiBase.ApiParcelable {
        public final CrwsTrains.ICrwsGetJourneyForMapParam param;
        public final boolean forTrip;
        public final JourneyMapConnIdsList optConnIdsList;

        public JourneyMapActivityParam(CrwsTrains.ICrwsGetJourneyForMapParam param, boolean forTrip, JourneyMapConnIdsList optConnIdsList) {
            this.param = param;
            this.forTrip = forTrip;
            this.optConnIdsList = optConnIdsList;
        }

        public JourneyMapActivityParam(ParcelReader reader) {
            this.param = reader.readParcelableWithName();
            this.forTrip = reader.readBoolean();
            this.optConnIdsList = reader.readOptObject(JourneyMapConnIdsList.CREATOR);
        }

        @Override
        public void save(ApiDataWriter writer, int flags) {
            writer.writeWithName(param, flags);
            writer.write(forTrip);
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

        JourneyMapActivityParam param = getIntent().getParcelableExtra(EXTRA_PARAM);
        String from = getIntent().getStringExtra(EXTRA_FROM);
        String to = getIntent().getStringExtra(EXTRA_TO);
        TextView heading = findViewById(R.id.txt_map_heading);
        heading.setText(from != null && to != null ? from + " - " + to : "");

        LinearLayout list = findViewById(R.id.ll_map_connections);
        if (param != null && param.optConnIdsList != null) {
            DateTime searchDate = new DateTime(getIntent().getLongExtra(EXTRA_SEARCH_DATE, System.currentTimeMillis())).withTimeAtStartOfDay();
            DateInterval calBounds = new DateInterval(searchDate, searchDate.plusDays(1));
            for (CrwsConnections.CrwsConnectionInfo connection : param.optConnIdsList.connections) {
                JourneyMapView view = (JourneyMapView) getLayoutInflater().inflate(R.layout.journey_map_view, list, false);
                view.setConnection(this, connection, calBounds, to);
                list.addView(view);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The stand-in holds no map to release. */
    public void releaseMap() {
    }
}
