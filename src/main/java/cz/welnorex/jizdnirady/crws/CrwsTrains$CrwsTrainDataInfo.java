/*
 * Bundles what a trip detail shows: the train info, its remarks, the filtered route stops,
 * restrictions derived from the remarks, a sorted legend list and a timestamp. The JSON
 * constructor builds these parts in a fixed order, because the restrictions need the remarks and
 * the legend range defaults need the filtered route. The display names come from
 * CrwsDateFormatter.formatTrainName, fed with train info fields and the ids line. The parcel form
 * is versioned, so data saved before the timestamp field existed still loads.
 */
package cz.welnorex.jizdnirady.crws;

import apidata.ParcelCreator;
import apidata.ParcelReader;
import apidata.ParcelWriter;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import jsonutil.JsonHelper;
import t5.ImmutableList;
import t5.h1_2;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrwsTrains$CrwsTrainDataInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new CrwsParcelCreator(25);
    private final CrwsTrains$CrwsTrainInfo info;
    private final CrwsTrains$CrwsRemarksInfo remarks;
    private final ImmutableList route;
    private final ImmutableList restrictions;
    private final ImmutableList legends;
    /**
     * Set to the current time when parsed from JSON, carried through parcels, and replaceable
     * through setTimestamp.
     */
    private long timestamp;
    public final static int LEGACY_VERSION_1 = 1;

    public CrwsTrains$CrwsTrainDataInfo(final JSONObject json, final CrwsRouteFilter routeFilter, final boolean findLegend, int legendFrom, int legendTo) throws JSONException {
        this.info = new CrwsTrains$CrwsTrainInfo(JsonHelper.getJSONObject("info", json));
        this.remarks = new CrwsTrains$CrwsRemarksInfo(JsonHelper.getJSONObject("remarks", json));
        t5.d routeBuilder = ImmutableList.i();
        JSONArray routeArray = JsonHelper.getJSONArray("route", json);
        for (int i = 0; i < routeArray.length(); i++) {
            routeBuilder.a(new CrwsTrains$CrwsTrainRouteInfo(routeArray.getJSONObject(i)));
        }
        // The filter runs before legends are gathered, so legendFrom and legendTo index the
        // filtered route, not the raw JSON array.
        this.route = routeFilter.filter(routeBuilder.f());
        t5.d tmpRestrictions = ImmutableList.i();
        Iterator iterator = this.remarks.getRemarks().iterator();

        while(iterator.hasNext()) {
            CrwsTrains$CrwsRemarkInfo remark = (CrwsTrains$CrwsRemarkInfo)iterator.next();
            // Remarks for which the factory returns null are skipped, so the restriction list may
            // be empty or shorter than the remark list.
            CrwsRestrictions$CrwsRestriction restriction = CrwsRestrictions$CrwsRestriction.createRestrictionIfCan(remark);
            if (restriction != null) {
                tmpRestrictions.a(restriction);
            }
        }

        this.restrictions = tmpRestrictions.f();
        if (findLegend) {
            // The HashSet merges legends that CrwsLegend.equals treats as equal before they are
            // sorted.
            Set<CrwsTrains$CrwsLegend> tmpLegends = new HashSet();
            // Negative bounds mean the whole route, from 0 to the last stop. Example: with five
            // filtered stops and both bounds -1, legends come from stops 0 through 4. An empty
            // route gives legendTo -1, and no stop is visited.
            if (legendFrom < 0) {
                legendFrom = 0;
            }

            if (legendTo < 0) {
                legendTo = this.route.size() - 1;
            }

            this.addLegends(tmpLegends, legendFrom, legendTo, false);
            this.legends = CrwsTrains$CrwsLegend.sortAndCreateList(tmpLegends);
        } else {
            this.legends = h1_2.e;
        }
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public void save(ParcelWriter writer, int flags) {
        writer.write(this.info, flags);
        writer.write(this.remarks, flags);
        writer.write(this.route, flags);
        // Restrictions use the named list pair writeWithNames and readImmutableListWithNames; the
        // reader reads them without a single element creator.
        writer.writeWithNames(this.restrictions, flags);
        writer.write(this.legends, flags);

        // The timestamp must stay last, because the reader reads it only when the stored class
        // version is above LEGACY_VERSION_1.
        writer.write(this.timestamp);
    }

    public CrwsTrains$CrwsTrainDataInfo(final ParcelReader reader) {
        this.info = (CrwsTrains$CrwsTrainInfo)reader.readObject(CrwsTrains$CrwsTrainInfo.CREATOR);
        this.remarks = (CrwsTrains$CrwsRemarksInfo)reader.readObject(CrwsTrains$CrwsRemarksInfo.CREATOR);
        this.route = reader.readImmutableList(CrwsTrains$CrwsTrainRouteInfo.CREATOR);
        this.restrictions = reader.readImmutableListWithNames();
        this.legends = reader.readImmutableList(CrwsTrains$CrwsLegend.CREATOR);

        int v = reader.getClassVersion(CrwsTrains$CrwsTrainDataInfo.class.getName());
        if (v <= LEGACY_VERSION_1) {
            // older data carry no timestamp
            this.timestamp = Long.MIN_VALUE;
        } else {
            this.timestamp = reader.readLong();

        }
    }

    /**
     * The train's own codes always go in first. With onlyFromTo set, only the stops at from and to
     * contribute; otherwise every stop from from to to, both ends included, contributes.
     */
    public void addLegends(final Set<CrwsTrains$CrwsLegend> legends, final int from, final int to, final boolean onlyFromTo) {
        this.info.addLegends(legends);
        if (onlyFromTo) {
            ((CrwsTrains$CrwsTrainRouteInfo)this.route.get(from)).addLegends(legends);
            ((CrwsTrains$CrwsTrainRouteInfo)this.route.get(to)).addLegends(legends);
        } else {
            for(int i = from; i <= to; ++i) {
                ((CrwsTrains$CrwsTrainRouteInfo)this.route.get(i)).addLegends(legends);
            }
        }
    }

    /**
     * Restrictions and legends are not written, and the JSON constructor does not read the
     * timestamp key. A JSON round trip therefore rebuilds restrictions from the remarks, gathers
     * legends only when asked, and takes a new timestamp.
     */
    public JSONObject createJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("info", this.info.createJSON());
        json.put("remarks", this.remarks.createJSON());
        JSONArray routeArray = new JSONArray();
        Iterator iterator = this.route.iterator();

        while(iterator.hasNext()) {
            CrwsTrains$CrwsTrainRouteInfo r = (CrwsTrains$CrwsTrainRouteInfo)iterator.next();
            routeArray.put(r.createJSON());
        }

        json.put("route", routeArray);
        json.put("timestamp", this.timestamp);
        return json;
    }

    /**
     * Returns the text of the first remark whose type is exactly 65536, or null when no remark has
     * that type.
     */
    public String getAuxDesc() {
        Iterator iterator = this.remarks.getRemarks().iterator();

        CrwsTrains$CrwsRemarkInfo remark;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            remark = (CrwsTrains$CrwsRemarkInfo)iterator.next();
        } while(remark.getType() != 65536);

        return remark.getText();
    }

    public String getIdsLine() {
        String idsLine = CrwsTrains$CrwsTrainInfo.getIdsLineFrom(this.info);
        // The train's own ids line wins when it is non-empty; otherwise the first remark of type
        // 524288 supplies it, and that result may be "".
        return idsLine != null && !idsLine.isEmpty() ? CrwsTrains$CrwsTrainInfo.getIdsLineFrom(this.info) : this.getRemarks().getIdsLine();
    }

    public CrwsTrains$CrwsTrainInfo getInfo() {
        return this.info;
    }

    public ImmutableList getLegends() {
        return this.legends;
    }

    /**
     * The four name getters differ only in the style number passed to the formatter (0 short, 1
     * plain, 2 long, 3 map) and in the nadName that the map variant passes.
     */
    public String getLongName() {
        return CrwsDateFormatter.formatTrainName(CrwsTrains$CrwsTrainInfo.getTypeFrom(this.info), CrwsTrains$CrwsTrainInfo.getNum1From(this.info), CrwsTrains$CrwsTrainInfo.getNum2From(this.info), this.getIdsLine(), CrwsTrains$CrwsTrainInfo.getTrTypeFromTrTypeId(CrwsTrains$CrwsTrainInfo.getIdFrom(this.info)), 2, (String)null);
    }

    public String getName() {
        return CrwsDateFormatter.formatTrainName(CrwsTrains$CrwsTrainInfo.getTypeFrom(this.info), CrwsTrains$CrwsTrainInfo.getNum1From(this.info), CrwsTrains$CrwsTrainInfo.getNum2From(this.info), this.getIdsLine(), CrwsTrains$CrwsTrainInfo.getTrTypeFromTrTypeId(CrwsTrains$CrwsTrainInfo.getIdFrom(this.info)), 1, (String)null);
    }

    public String getNameForMap(final String nadName) {
        return CrwsDateFormatter.formatTrainName(CrwsTrains$CrwsTrainInfo.getTypeFrom(this.info), CrwsTrains$CrwsTrainInfo.getNum1From(this.info), CrwsTrains$CrwsTrainInfo.getNum2From(this.info), this.getIdsLine(), CrwsTrains$CrwsTrainInfo.getTrTypeFromTrTypeId(CrwsTrains$CrwsTrainInfo.getIdFrom(this.info)), 3, nadName);
    }

    public CrwsTrains$CrwsRemarksInfo getRemarks() {
        return this.remarks;
    }

    public ImmutableList getRestrictions() {
        return this.restrictions;
    }
    public ImmutableList getRoute() {
        return this.route;
    }

    public String getShortName() {
        return CrwsDateFormatter.formatTrainName(CrwsTrains$CrwsTrainInfo.getTypeFrom(this.info), CrwsTrains$CrwsTrainInfo.getNum1From(this.info), CrwsTrains$CrwsTrainInfo.getNum2From(this.info), this.getIdsLine(), CrwsTrains$CrwsTrainInfo.getTrTypeFromTrTypeId(CrwsTrains$CrwsTrainInfo.getIdFrom(this.info)), 0, (String)null);
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * True when any of the train's fixed codes has a ttText starting with the ticket character.
     */
    public boolean isForInternalSale() {
        return this.info.fixedCodesContainsCart();
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
