/*
 * Immutable page of connection search results: the connections, a legend of fixed codes, the
 * destination city and two flags telling whether earlier or later pages may be requested.
 * Instances come from a JSON response, from a parcel, or from cloning and merging existing pages,
 * since no field can be changed in place. getConnectionListInfoWithNewConnections joins a freshly
 * loaded page onto this one, taking the paging flag for the side it extends from the new page.
 * addLegends collects the legends used by this page into a set the caller supplies.
 */
package cz.welnorex.jizdnirady.crws;

import com.google.common.collect.ImmutableList;

import cz.welnorex.jizdnirady.cpp.ParcelableCreator;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import json.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import parcel.ApiCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class CrwsConnections$CrwsConnectionListInfo extends ApiBase$ApiParcelable {
    private static final String LOG_TAG = CrwsConnections$CrwsConnectionListInfo.class.getSimpleName();

    private final boolean allowPrev;
    private final boolean allowNext;
    private final String destCity;
    private final ImmutableList<CrwsConnections$CrwsConnectionInfo> connections;
    private final ImmutableList<CrwsTrains$CrwsFixedCodeInfo> legend;

    public CrwsConnections$CrwsConnectionListInfo(boolean allowPrev, boolean allowNext, String destCity, ImmutableList<CrwsConnections$CrwsConnectionInfo> connections, ImmutableList<CrwsTrains$CrwsFixedCodeInfo> legend) {
        this.allowPrev = allowPrev;
        this.allowNext = allowNext;
        this.destCity = destCity;
        this.connections = connections;
        this.legend = legend;
    }

    public CrwsConnections$CrwsConnectionListInfo(JSONObject json) throws JSONException {
        // optBoolean yields false when the key is absent, so a response without these keys
        // disallows paging in that direction.
        allowPrev = json.optBoolean("allowPrev");
        allowNext = json.optBoolean("allowNext");
        destCity = JsonHelper.getString("destCity", json);

        ImmutableList.Builder<CrwsConnections$CrwsConnectionInfo> connectionBuilder = ImmutableList.builder();
        // Connections keep the order of the JSON array, which later merging and filtering rely on.
        JSONArray legendJsonArrayBuilderman = JsonHelper.getJSONArray("connections", json);
        for (int a=0; a<legendJsonArrayBuilderman.length(); a++) {
            connectionBuilder.add(new CrwsConnections$CrwsConnectionInfo(legendJsonArrayBuilderman.getJSONObject(a),true));
        }
        connections = connectionBuilder.build();

        ImmutableList.Builder<CrwsTrains$CrwsFixedCodeInfo> legendBuilder = ImmutableList.builder();
        JSONArray legendJsonArray = JsonHelper.getJSONArray("legend", json);
        for (int a=0; a<legendJsonArray.length(); a++) {
            legendBuilder.add(new CrwsTrains$CrwsFixedCodeInfo(legendJsonArray.getJSONObject(a)));
        }
        legend = legendBuilder.build();
    }

    /**
     * Writes into the caller's set rather than returning one, so several pages can be gathered
     * into one set; legend entries are visited before connections.
     */
    public void addLegends(Set<CrwsTrains$CrwsLegend> usedLegends) {
        for (CrwsTrains$CrwsFixedCodeInfo fixedCodeInfo : legend) {
            fixedCodeInfo.addLegends(usedLegends);
        }
        for (CrwsConnections$CrwsConnectionInfo connectionInfo : connections) {
            connectionInfo.addLegends(usedLegends);
        }
    }

    /**
     * Shares the same immutable connection and legend lists; only the two paging flags change.
     */
    public CrwsConnections$CrwsConnectionListInfo clone(boolean allowPrev, boolean allowNext) {
        return new CrwsConnections$CrwsConnectionListInfo(allowPrev, allowNext, destCity, connections, legend);
    }

    /**
     * Klonuj s novym seznamem spojeni
     */
    public CrwsConnections$CrwsConnectionListInfo cloneWtConnections(ImmutableList<CrwsConnections$CrwsConnectionInfo> connections) {
        return new CrwsConnections$CrwsConnectionListInfo(allowPrev, allowNext, destCity, connections, legend);
    }

    public boolean getAllowNext() {
        return allowNext;
    }

    public boolean getAllowPrev() {
        return allowPrev;
    }

    /**
     * With this page [B, C] (allowPrev true, allowNext true) and fromList [A] with allowPrev
     * false, newAtFront true gives [A, B, C] with allowPrev false and allowNext still true.
     * destCity and legend always come from this page; fromList's legend is dropped, and duplicates
     * are not removed.
     */
    public CrwsConnections$CrwsConnectionListInfo getConnectionListInfoWithNewConnections(CrwsConnections$CrwsConnectionListInfo fromList, boolean newAtFront) {
        boolean allowPrev = this.allowPrev;
        boolean allowNext = this.allowNext;
        ImmutableList<CrwsConnections$CrwsConnectionInfo> connections;
        if (newAtFront){
            allowPrev = fromList.allowPrev;
            List<CrwsConnections$CrwsConnectionInfo> list = new ArrayList<>();
            list.addAll(fromList.connections);
            list.addAll(this.connections);
            connections = ImmutableList.copyOf(list);
        } else {
            allowNext =  fromList.allowNext;
            List<CrwsConnections$CrwsConnectionInfo> list = new ArrayList<>();
            list.addAll(this.connections);
            list.addAll(fromList.connections);
            connections = ImmutableList.copyOf(list);
        }

        return new CrwsConnections$CrwsConnectionListInfo(allowPrev,allowNext,this.destCity,connections,this.legend);
    }

    public ImmutableList<CrwsConnections$CrwsConnectionInfo> getConnections() {
        return connections;
    }

    /**
     * Keeps each connection for which the f test of its departure against the selected
     * connection's arrival passes, in list order; the result may be empty.
     */
    public ImmutableList<CrwsConnections$CrwsConnectionInfo> getConnectionsForBackTicket(CrwsConnections$CrwsConnectionInfo selectedConnection) {
        List<CrwsConnections$CrwsConnectionInfo> connectionsOut = new ArrayList<>();
        for (CrwsConnections$CrwsConnectionInfo connection : connections) {
            if (connection.getDepDateTime().f(selectedConnection.getArrDateTime())){
                connectionsOut.add(connection);
            }
        }

        return ImmutableList.copyOf(connectionsOut);
    }

    public String getDestCity() {
        return destCity;
    }

    public ImmutableList<CrwsTrains$CrwsFixedCodeInfo> getLegend() {
        return legend;
    }

    public static final ApiCreator CREATOR = new ParcelableCreator( 22);

    @Override
    public void save(ParcelWriter parcel, int flags) {
        // Order must match the reads in the parcel constructor.
        parcel.write(allowPrev);
        parcel.write(allowNext);
        parcel.write(destCity);
        parcel.write(connections, flags);
        parcel.write(legend, flags);
    }

    public CrwsConnections$CrwsConnectionListInfo(ParcelReader parcel) {
        allowPrev = parcel.readBoolean();
        allowNext = parcel.readBoolean();
        destCity = parcel.readString();
        // Each list is rebuilt with its element type's creator, mirroring the write(list, flags)
        // calls in save.
        connections = parcel.readImmutableList(CrwsConnections$CrwsConnectionInfo.CREATOR);
        legend = parcel.readImmutableList(CrwsTrains$CrwsFixedCodeInfo.CREATOR);
    }
}
