/*
 * Models a train trip read from JSON: CrwsTrainDataInfo holds the train info, its remarks and a
 * route of stops; each stop holds a station; and trains, stops and stations each carry fixed
 * codes. Every model can be written back with createJSON and parcelled through save and a
 * ParcelReader constructor, and that constructor must read fields in the order save writes them.
 * Legends are gathered by walking fixed codes from the train and the chosen stops into a Set,
 * deduplicated by CrwsLegend's equals and hashCode, then sorted by its compareTo. Parsed routes
 * pass through an IRouteFilter, and getTrTypeFromTrTypeId maps transport ids to groups used for
 * names and filtering.
 */
package cz.welnorex.jizdnirady.crws;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.core.graphics.ColorUtils;

import app.util.JsonUtils;
import app.util.Logger;
import app.util.ObjectUtils;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import parcel.ParcelReader;

import cz.welnorex.jizdnirady.lib.base.ApiBase.ApiParcelable;
import cz.welnorex.jizdnirady.lib.location.LocPoint;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import collect.ImmutableList;

import sc.b_2;
import time.DateTime;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import json.JsonHelper;
import collect.ImmutableList;

/**
 * Holds only nested types and static helpers; being abstract, it is not instantiated.
 */
public abstract class CrwsTrains {
    /**
     * Returns logTag, the tag passed to Logger by the remark parsing below.
     */
    public static String getLogTag() {
        return logTag;
    }

    /**
     * Called once on each freshly parsed route in the CrwsTrainDataInfo JSON constructor, and
     * whatever list it returns is stored as the trip's route, so every later index into the route
     * refers to that list.
     */
    public static interface IRouteFilter {
        ImmutableList filter(final ImmutableList route);
    }

    /**
     * A route filter that gives each stop of the route its dates.
     */
    public static abstract class RouteDatesAdjuster implements IRouteFilter {
        /**
         * The list returned here replaces the parsed route, so fromIndex and toIndex given to
         * CrwsTrainDataInfo refer to it, not to the JSON order.
         */
        public abstract ImmutableList<CrwsTrainRouteInfo> adjustRoute(ImmutableList<CrwsTrainRouteInfo> routes);

        @Override
        public ImmutableList filter(final ImmutableList route) {
            // Passes the raw list on unchanged; its elements are assumed to be CrwsTrainRouteInfo,
            // which holds for lists built by the CrwsTrainDataInfo constructor.
            return adjustRoute(route);
        }
    }

    /**
     * Index of the first stop of the route at the given station, or -1.
     */
    static int indexOfStation(ImmutableList route, int station) {
        // Scans in route order, so when a station appears twice the earlier stop wins; e.g.
        // stations [10, 20, 10] searched for 10 give 0, and searched for 30 give -1. Every element
        // is cast to CrwsTrainRouteInfo, so another element type throws.
        for (int i = 0; i < route.size(); i++) {
            if (((CrwsTrainRouteInfo) route.get(i)).getStation().getStation() == station) {
                return i;
            }
        }
        return -1;
    }

    /**
     * One fixed code as four strings; the JSON, parcel and four-argument constructors all set the
     * same four fields, and the platform and zone flags are derived from desc only when first
     * asked for.
     */
    @Keep
    public static class CrwsFixedCodeInfo extends ApiParcelable {
        /**
         * Rebuilds instances through the ParcelReader constructor, which reads the four strings in
         * the order save writes them.
         */
        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public CrwsFixedCodeInfo readFrom(ParcelReader reader) {
                return new CrwsFixedCodeInfo(reader);
            }

            @Override
            public CrwsFixedCodeInfo[] newArray(int size) {
                return new CrwsFixedCodeInfo[size];
            }

        };

        private final String text;
        private final String ttText;
        private final String desc;
        private final String descExt;
        /**
         * Three-state caches: -1 means not computed yet, then 1 or 0. They are neither saved nor
         * put in JSON, so every new or unparcelled instance derives them again from desc.
         */
        private int isPlatform = -1;
        private int isZone = -1;

        public CrwsFixedCodeInfo(JSONObject json) {
            this.text = JsonUtils.optStringOrEmpty(json, "text");
            this.ttText = JsonUtils.optStringOrEmpty(json, "ttText");
            this.desc = JsonUtils.optStringOrEmpty(json, "desc");
            this.descExt = JsonUtils.optStringOrEmpty(json, "descExt");
        }

        /**
         * Adds a legend only when text or ttText is non-empty; descExt does not go into the
         * legend. The Set's CrwsLegend.equals drops an entry whose key and desc match one already
         * present, so a code shared by many stops shows once.
         */
        public void addLegends(Set<CrwsLegend> legends) {
            if (!TextUtils.isEmpty(this.text) || !TextUtils.isEmpty(this.ttText)) {
                legends.add(new CrwsLegend(this.text, this.ttText, this.desc));
            }

        }

        /**
         * Writes the same four keys the JSON constructor reads, so a code survives a round trip;
         * the cached flags are not written.
         */
        public JSONObject createJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("text", this.text);
            json.put("ttText", this.ttText);
            json.put("desc", this.desc);
            json.put("descExt", this.descExt);
            return json;
        }

        public String getDesc() {
            return this.desc;
        }

        public String getDescExt() {
            return this.descExt;
        }

        public boolean getIsPlatform() {
            // The first call stores 1 or 0; desc is final, so the cached answer never goes stale.
            if (this.isPlatform == -1) {
                this.isPlatform = CrwsTrains.CrwsFixedCodeInfo.getIsPlatform(this.desc) ? 1 : 0;
            }

            return this.isPlatform == 1;
        }

        public boolean getIsZone() {
            // Same caching as getIsPlatform, using the zone test on desc.
            if (this.isZone == -1) {
                this.isZone = CrwsTrains.CrwsFixedCodeInfo.getIsZone(this.desc) ? 1 : 0;
            }

            return this.isZone == 1;
        }

        public String getText() {
            return this.text;
        }

        public String getTtText() {
            return this.ttText;
        }

        public boolean isBuy() {
            // True when ttText starts with char 283, the same char addCartFixedCode puts in the
            // code it appends; an empty ttText gives false instead of throwing on charAt.
            return !this.ttText.isEmpty() && this.ttText.charAt(0) == 283;
        }

        @Override
        public void save(ApiDataWriter writer, int flags) {
            writer.write(this.text);
            writer.write(this.ttText);
            writer.write(this.desc);
            writer.write(this.descExt);
        }

        @Override
        public String toString() {
            // The flags print as -1 when getIsPlatform or getIsZone has not run yet on this
            // instance.
            return "CrwsFixedCodeInfo{text=\'" + this.text + '\'' + ", ttText=\'" + this.ttText + '\'' + ", desc=\'" + this.desc + '\'' + ", descExt=\'" + this.descExt + '\'' + ", isPlatform=" + this.isPlatform + ", isZone=" + this.isZone + '}';
        }

        public static boolean getIsPlatform(String desc) {
            // desc must be non-null because it is lowercased before any test.
            desc = desc.toLowerCase();
            // The limit applies to the whole lowercased desc: a short text such as "kolej 3"
            // passes on its keyword, while a desc over 20 chars is never a platform even if it
            // holds a keyword.
            if (desc.length() > 20) {
                return false;
            } else {
                return desc.contains("nástupiště") || desc.contains("kolej") || desc.contains("stanoviště") || desc.contains("platform") || desc.contains("track") || desc.contains("platform");
            }
        }

        public static boolean getIsZone(String desc) {
            desc = desc.toLowerCase();
            // Either phrase may appear anywhere in the lowercased desc; unlike getIsPlatform there
            // is no length limit.
            if (desc.contains("tar. pásmo")) {
                return true;
            } else {
                return desc.contains("tariff zone");
            }
        }

        public static boolean isNad(String ttText) {
            // Looks only at the first char of ttText, comparing it with code 122; an empty ttText
            // gives false.
            return !ttText.isEmpty() && ttText.charAt(0) == 122;
        }

        /**
         * Builds a code from given values, as addCartFixedCode does; isPlatform and isZone start
         * at -1 as with the other constructors.
         */
        public CrwsFixedCodeInfo(String text, String ttText, String desc, String descExt) {
            this.text = text;
            this.ttText = ttText;
            this.desc = desc;
            this.descExt = descExt;
        }

        /**
         * Reads text, ttText, desc and descExt in the order save writes them.
         */
        public CrwsFixedCodeInfo(ParcelReader reader) {
            this.text = reader.readString();
            this.ttText = reader.readString();
            this.desc = reader.readString();
            this.descExt = reader.readString();
        }

    }

    /**
     * A legend entry of text, ttText and desc, whose equals and hashCode let a HashSet merge
     * repeats and whose compareTo gives the order used by sortAndCreateList.
     */
    @Keep
    public static class CrwsLegend extends ApiParcelable implements Comparable<CrwsTrains.CrwsLegend> {
        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public CrwsLegend readFrom(ParcelReader reader) {
                return new CrwsLegend(reader);
            }

            @Override
            public CrwsLegend[] newArray(int size) {
                return new CrwsLegend[size];
            }

        };
        private final String text;
        private final String ttText;
        private final String desc;
        /**
         * Filled lazily by compareTo with ttText encoded as Cp1250; never saved, and compareTo
         * also fills it on the other legend it compares with.
         */
        private byte[] ttTextAsciiChars;

        public CrwsLegend(String text, String ttText, String desc) {
            this.text = text;
            this.ttText = ttText;
            this.desc = desc;
        }

        public static ImmutableList sortAndCreateList(Collection<CrwsTrains.CrwsLegend> legends) {
            // Copies the collection so the caller's set is left as it is, sorts the copy with
            // compareTo and builds the returned list from it; an empty collection gives an empty
            // list.
            List<CrwsTrains.CrwsLegend> lst = new ArrayList<>(legends);
            Collections.sort(lst);
            return ImmutableList.o(lst);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (!(o instanceof CrwsTrains.CrwsLegend)) {
                return false;
            } else {
                CrwsTrains.CrwsLegend that = (CrwsTrains.CrwsLegend) o;
                // The identity key is ttText when either legend has one, otherwise text, and desc
                // is added to it. hashCode must use the same choice of key.
                boolean sameTtText = TextUtils.isEmpty(this.ttText) && TextUtils.isEmpty(that.ttText) ? ObjectUtils.equalsNullSafe(this.text, that.text) : ObjectUtils.equalsNullSafe(this.ttText, that.ttText);
                // desc is compared null-safely too, so two legends with the same key but different
                // desc both stay in a Set.
                return sameTtText && ObjectUtils.equalsNullSafe(this.desc, that.desc);
            }
        }

        public String getDesc() {
            return this.desc;
        }

        public String getText() {
            return this.text;
        }

        public String getTtText() {
            return this.ttText;
        }

        @Override
        public int hashCode() {
            // The key is chosen from this legend alone: text when ttText is empty, otherwise
            // ttText. This agrees with equals, because equals compares text only when both ttTexts
            // are empty, and then both sides hash text. E.g. ttText "x" and desc "d" hash as 29 *
            // (29 * 17 + hash("x")) + hash("d").
            int result = 17;
            result = 29 * result + (TextUtils.isEmpty(this.ttText) ? ObjectUtils.hashCodeNullSafe(this.text) : ObjectUtils.hashCodeNullSafe(this.ttText));
            result = 29 * result + ObjectUtils.hashCodeNullSafe(this.desc);
            return result;
        }

        @Override
        public void save(ApiDataWriter writer, int flags) {
            // ttTextAsciiChars is not written; it is rebuilt on the next comparison.
            writer.write(this.text);
            writer.write(this.ttText);
            writer.write(this.desc);
        }

        // Legends without ttText come first; ttTexts are compared byte by byte in Cp1250
        @Override
        public int compareTo(CrwsTrains.CrwsLegend legend) {
            // When both ttTexts are empty, text decides, and a tie on text falls through to desc
            // at the end.
            if (TextUtils.isEmpty(this.ttText) && TextUtils.isEmpty(legend.ttText)) {
                int result = this.text.compareTo(legend.text);
                if (result != 0) {
                    return result;
                }
            } else {
                // When exactly one ttText is empty, that legend sorts first.
                if (TextUtils.isEmpty(this.ttText)) {
                    return -1;
                }

                if (TextUtils.isEmpty(legend.ttText)) {
                    return 1;
                }

                // Each legend is encoded once and reuses its bytes in later comparisons of the
                // same sort.
                if (this.ttTextAsciiChars == null) {
                    this.ttTextAsciiChars = this.ttText.getBytes(Charset.forName("Cp1250"));
                }

                if (legend.ttTextAsciiChars == null) {
                    legend.ttTextAsciiChars = legend.ttText.getBytes(Charset.forName("Cp1250"));
                }

                // short_ is the shorter byte array, taking legend's on equal length, and m is -1
                // when this is the shorter one, so every result is flipped back into
                // this-versus-legend order.
                byte[] short_;
                byte[] long_;
                int m;
                if (this.ttTextAsciiChars.length < legend.ttTextAsciiChars.length) {
                    short_ = this.ttTextAsciiChars;
                    long_ = legend.ttTextAsciiChars;
                    m = -1;
                } else {
                    short_ = legend.ttTextAsciiChars;
                    long_ = this.ttTextAsciiChars;
                    m = 1;
                }

                // Bytes are compared unsigned (0..255), so Cp1250 chars above 127 sort after
                // ASCII. Example: this "B" against legend "AB": this is shorter, so m = -1; the
                // first bytes are 66 and 65, aInt is not below bInt, so -m = 1 is returned and
                // this sorts after.
                for (int i = 0; i < short_.length; ++i) {
                    int aInt = short_[i] & 255;
                    int bInt = long_[i] & 255;
                    if (aInt != bInt) {
                        return aInt < bInt ? m : -m;
                    }
                }

                // A proper prefix sorts first: this "A" against legend "AB" finds no differing
                // byte and returns m = -1. Equal byte arrays fall through to desc.
                if (this.ttTextAsciiChars.length != legend.ttTextAsciiChars.length) {
                    return m;
                }
            }

            // Final tie-breaker for both branches; desc must be non-null here.
            return this.desc.compareTo(legend.desc);
        }

        /**
         * Reads the three strings in save order; the byte cache starts empty.
         */
        public CrwsLegend(ParcelReader reader) {
            this.text = reader.readString();
            this.ttText = reader.readString();
            this.desc = reader.readString();
        }

    }

    /**
     * Result of a trip-detail query; getParam returns the parameter of the trip-detail type, while
     * getFrom and getTo are plain ints.
     */
    public static interface ICrwsGetTripDetailResult extends CrwsBase.ICrwsResult {
        CrwsTrains.ICrwsGetTripDetailParam getParam();

        CrwsTrains.CrwsTrainDataInfo getInfo();

        int getFrom();

        int getTo();
    }

    public static interface ICrwsGetTripDetailParam extends CrwsBase.ICrwsParam {
        boolean getIsArr();

        /**
         * Returns the journey-for-map parameter type rather than this interface, taking the
         * boolean as its only argument.
         */
        CrwsTrains.ICrwsGetJourneyForMapParam cloneWithCoors(boolean withCoors);

        String getCombId();

        String getDelayQuery();
    }

    /**
     * Result of a journey-for-map query: the connection, the list of trips for the map, the
     * legends of the first connection, and a flag saying whether the map can be shown.
     */
    public static interface ICrwsGetJourneyForMapResult extends CrwsBase.ICrwsResult {
        CrwsConnections.CrwsConnectionInfo getConnection();

        ImmutableList getTripsForMap();

        ImmutableList getFirstConnLegends();

        boolean canShowOnMap();
    }

    public static interface ICrwsGetJourneyForMapParam extends CrwsBase.ICrwsParam {
        String getCombId();

        boolean getIsArr();
    }

    /**
     * One trip as the map uses it: the trip data with from and to ints, a link distance and a
     * delay query string supplied by the implementation.
     */
    public interface ICrwsTripForMap {
        String getFormattedLinkDesc();

        CrwsTrainDataInfo getTrip();

        int getFrom();

        int getTo();

        int getLinkDist();

        String getDelayQuery();

        /** Points of the walk to the next trip; none unless the trip has them. */
        default ImmutableList getTransferCoors() {
            return ImmutableList.of();
        }
    }

    /**
     * A whole trip: train info, remarks, route stops, restrictions built from the remarks,
     * optional sorted legends and a timestamp. Only info, remarks, route and timestamp go to JSON,
     * while the parcel holds all six fields.
     */
    @Keep
    public static class CrwsTrainDataInfo extends ApiParcelable {
        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public CrwsTrainDataInfo readFrom(ParcelReader reader) {
                return new CrwsTrainDataInfo(reader);
            }

            @Override
            public CrwsTrainDataInfo[] newArray(int size) {
                return new CrwsTrainDataInfo[size];
            }

        };
        private final CrwsTrains.CrwsTrainInfo info;
        private final CrwsTrains.CrwsRemarksInfo remarks;
        private final ImmutableList route;
        private final ImmutableList restrictions;
        private final ImmutableList legends;
        /**
         * Not final: stamped with the current time when parsed from JSON, read from newer parcels,
         * and replaceable through setTimestamp.
         */
        private long timestamp;
        /**
         * Parcel class version up to which no timestamp was written.
         */
        public static final int LEGACY_VERSION_1 = 1;

        /**
         * fromIndex and toIndex are inclusive indices into the filtered route and only matter when
         * calcLegends is true; a negative value stands for the first or last stop.
         */
        public CrwsTrainDataInfo(JSONObject json, CrwsTrains.IRouteFilter routeFilter, boolean calcLegends, int fromIndex, int toIndex) throws JSONException {
            this.info = new CrwsTrainInfo(JsonUtils.optJsonObject(json, "info"));
            this.remarks = new CrwsRemarksInfo(JsonUtils.optJsonObject(json, "remarks"));
            ImmutableList.a_2 routeBldr = new ImmutableList.a_2();
            JSONArray jsonRoute = JsonUtils.optJsonArray(json, "route");

            // Stops are parsed in JSON array order; a non-object element makes getJSONObject throw
            // JSONException, which ends the whole constructor.
            for (int builder = 0; builder < jsonRoute.length(); ++builder) {
                JSONObject item = jsonRoute.getJSONObject(builder);
                routeBldr.a(new CrwsTrainRouteInfo(item));
            }

            // The filter runs before restrictions and legends are built, so legend indices refer
            // to its output.
            this.route = routeFilter.filter(routeBldr.k());
            ImmutableList.a_2 restrictionsBldr = ImmutableList.m();
            // Each remark that createRestrictionIfCan turns into a restriction is kept, in remark
            // order; a null return means the remark gives none and it is skipped.
            Iterator remark = this.remarks.getRemarks().i_3();

            while (remark.hasNext()) {
                CrwsTrains.CrwsRemarkInfo remarks = (CrwsTrains.CrwsRemarkInfo) remark.next();
                CrwsRestrictions.CrwsRestriction restriction = CrwsRestrictions.CrwsRestriction.createRestrictionIfCan(remarks);
                if (restriction != null) {
                    restrictionsBldr.a(restriction);
                }
            }

            this.restrictions = restrictionsBldr.k();
            if (calcLegends) {
                Set<CrwsTrains.CrwsLegend> set = new HashSet<>();
                // Example: a filtered route of 5 stops with fromIndex -1 and toIndex -1 gathers
                // legends from stops 0 to 4 plus the train's own codes; with an empty route
                // toIndex becomes -1, the stop loop never runs and only the train's codes count.
                if (fromIndex < 0) {
                    fromIndex = 0;
                }

                if (toIndex < 0) {
                    toIndex = this.route.size() - 1;
                }

                // onlyEnds is false here, so every stop in the range contributes.
                this.addLegends(set, fromIndex, toIndex, false);
                this.legends = CrwsTrains.CrwsLegend.sortAndCreateList(set);
            } else {
                // Without calcLegends the list stays empty; nothing in this class fills it later.
                this.legends = ImmutableList.s();
            }

            // A "timestamp" key in the JSON is not read here; the object is stamped with the time
            // of parsing.
            this.timestamp = System.currentTimeMillis();
        }

        /**
         * Always adds the train's fixed codes first. With onlyEnds only the stops at fromIndex and
         * toIndex are read, otherwise every stop between them inclusive. The set is filled in
         * place, so one set can be passed across several trips to merge their legends.
         */
        public void addLegends(Set<CrwsTrains.CrwsLegend> legends, int fromIndex, int toIndex, boolean onlyEnds) {
            this.info.addLegends(legends);
            if (onlyEnds) {
                ((CrwsTrains.CrwsTrainRouteInfo) this.route.get(fromIndex)).addLegends(legends);
                ((CrwsTrains.CrwsTrainRouteInfo) this.route.get(toIndex)).addLegends(legends);
            } else {
                for (int i = fromIndex; i <= toIndex; ++i) {
                    ((CrwsTrains.CrwsTrainRouteInfo) this.route.get(i)).addLegends(legends);
                }
            }

        }

        /**
         * Restrictions and legends are not written, so the JSON constructor rebuilds restrictions
         * from the remarks and rebuilds legends only when calcLegends is set.
         */
        public JSONObject createJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("info", this.info.createJSON());
            json.put("remarks", this.remarks.createJSON());
            JSONArray jsonRoute = new JSONArray();
            Iterator routeIter = this.route.i_3();

            // The loop's only exit is once every stop has been written in route order; route and
            // timestamp are put last.
            while (true) {
                if (!routeIter.hasNext()) {
                    json.put("route", jsonRoute);
                    json.put("timestamp", this.timestamp);
                    return json;
                }

                CrwsTrains.CrwsTrainRouteInfo item = (CrwsTrains.CrwsTrainRouteInfo) routeIter.next();
                jsonRoute.put(item.createJSON());
            }
        }

        /**
         * Returns the text of the first remark whose type equals 65536 exactly, or null when none
         * does; a remark with extra type bits set does not match.
         */
        public String getAuxDesc() {
            Iterator remarkIter = this.remarks.getRemarks().i_3();

            CrwsTrains.CrwsRemarkInfo remark;
            do {
                if (!remarkIter.hasNext()) {
                    return null;
                }

                remark = (CrwsTrains.CrwsRemarkInfo) remarkIter.next();
            } while (remark.getType() != 65536);

            return remark.getText();
        }

        public String getIdsLine() {
            // Uses the train info's idsLine when it is non-null and non-empty; otherwise it takes
            // the remarks' value, which is "" when no remark supplies one.
            return CrwsTrains.CrwsTrainInfo.getIdsLineOf(info) == null || CrwsTrains.CrwsTrainInfo.getIdsLineOf(info).isEmpty() ? getRemarks().getIdsLine() : CrwsTrains.CrwsTrainInfo.getIdsLineOf(info);
        }

        public CrwsTrains.CrwsTrainInfo getInfo() {
            return this.info;
        }

        public ImmutableList getLegends() {
            return this.legends;
        }

        public String getLongName() {
            // getShortName, getName, getLongName and getNameForMap pass the same train fields to
            // CrwsUtils.composeStationName and differ only in the integer argument (0, 1, 2, 3
            // respectively). The transport argument is the group from getTrTypeFromTrTypeId, not
            // the raw id.
            return CrwsUtils.composeStationName(CrwsTrainInfo.getTypeOf(info), CrwsTrainInfo.getNum1Of(info), CrwsTrainInfo.getNum2Of(info), getIdsLine(), CrwsTrainInfo.getTrTypeFromTrTypeId(CrwsTrainInfo.getIdOf(info)), 2, null);
        }

        public String getName() {
            return CrwsUtils.composeStationName(CrwsTrainInfo.getTypeOf(info), CrwsTrainInfo.getNum1Of(info), CrwsTrainInfo.getNum2Of(info), getIdsLine(), CrwsTrainInfo.getTrTypeFromTrTypeId(CrwsTrainInfo.getIdOf(info)), 1, null);
        }

        public String getNameForMap(String stationName) {
            // Only this variant passes a station name; the others pass null.
            return CrwsUtils.composeStationName(CrwsTrainInfo.getTypeOf(info), CrwsTrainInfo.getNum1Of(info), CrwsTrainInfo.getNum2Of(info), getIdsLine(), CrwsTrainInfo.getTrTypeFromTrTypeId(CrwsTrainInfo.getIdOf(info)), 3, stationName);
        }

        public CrwsTrains.CrwsRemarksInfo getRemarks() {
            return this.remarks;
        }

        public ImmutableList getRestrictions() {
            return this.restrictions;
        }

        public ImmutableList<CrwsTrainRouteInfo> getRoute() {
            return this.route;
        }

        public String getShortName() {
            return CrwsUtils.composeStationName(CrwsTrainInfo.getTypeOf(info), CrwsTrainInfo.getNum1Of(info), CrwsTrainInfo.getNum2Of(info), getIdsLine(), CrwsTrainInfo.getTrTypeFromTrTypeId(CrwsTrainInfo.getIdOf(info)), 0, null);
        }

        public long getTimestamp() {
            return this.timestamp;
        }

        public boolean isForInternalSale() {
            // True when any of the train's fixed codes passes isBuy.
            return this.info.fixedCodesContainsCart();
        }

        @Override
        public void save(ApiDataWriter writer, int flags) {
            // The ParcelReader constructor reads these six fields in this same order; restrictions
            // use the named form, and readImmutableListWithNames reads that form.
            writer.write(this.info, flags);
            writer.write(this.remarks, flags);
            writer.write(this.route, flags);
            writer.writeWithNames(this.restrictions, flags);
            writer.write(this.legends, flags);
            writer.write(this.timestamp);
        }

        public void setTimestamp(long value) {
            this.timestamp = value;
        }

        public CrwsTrainDataInfo(ParcelReader reader) {
            this.info = (CrwsTrainInfo) reader.readObject(CrwsTrainInfo.CREATOR);
            this.remarks = (CrwsRemarksInfo) reader.readObject(CrwsRemarksInfo.CREATOR);
            this.route = reader.readImmutableList(CrwsTrainRouteInfo.CREATOR);
            this.restrictions = reader.readImmutableListWithNames();
            this.legends = reader.readImmutableList(CrwsLegend.CREATOR);
            // Parcels of class version 1 or lower end before a timestamp, so it is set to
            // Long.MIN_VALUE, a value currentTimeMillis never returns; version 2 and later read
            // the long that save writes last.
            if (reader.getClassVersion(CrwsTrainDataInfo.class.getName()) <= 1) {
                this.timestamp = -9223372036854775808L;
            } else {
                this.timestamp = reader.readLong();
            }

        }

    }

    /**
     * Train-level data: numbers, type, flags, color, id, info, idsLine and a fixed-code list that
     * addCartFixedCode can extend. It also holds static helpers that derive transport groups and
     * lighter colors.
     */
    @Keep
    public static class CrwsTrainInfo extends ApiParcelable {

        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public CrwsTrainInfo readFrom(ParcelReader reader) {
                return new CrwsTrainInfo(reader);
            }

            @Override
            public CrwsTrainInfo[] newArray(int size) {
                return new CrwsTrainInfo[size];
            }

        };

        private final String num1;
        private final String num2;
        private final String type;
        private final String typeName;
        private final int flags;
        private final int color;
        private final int id;
        private final String info;
        private final String idsLine;
        /**
         * Public and mutable; both go to JSON and the parcel, before every other field.
         */
        public int ttIndex;
        public int train;
        /**
         * Not final, because addCartFixedCode replaces the whole list with an extended copy.
         */
        private ImmutableList fixedCodes;
        private String shortName;
        private String fullName;
        private int canBuyTicket = -1;
        public static final int LEGACY_VERSION_1 = 1;

        /**
         * Numeric keys missing from the JSON become 0 through optInt.
         */
        public CrwsTrainInfo(final JSONObject json) throws JSONException {

            this.ttIndex = json.optInt("ttIndex");
            this.train = json.optInt("train");
            this.num1 = JsonUtils.optStringOrEmpty(json, "num1");
            this.num2 = JsonUtils.optStringOrEmpty(json, "num2");
            this.type = JsonUtils.optStringOrEmpty(json, "type");
            this.typeName = JsonUtils.optStringOrEmpty(json, "typeName");
            this.flags = json.optInt("flags");
            // Stored after CrwsUtils.convertColor; createJSON writes CrwsUtils.swapRedBlue of it,
            // and the parcel keeps the stored value as it is.
            this.color = CrwsUtils.convertColor(json.optInt("color"));
            this.id = json.optInt("id");
            ImmutableList.a_2 fixedCodesBld = new ImmutableList.a_2();
            JSONArray array = JsonUtils.optJsonArray(json, "fixedCodes");

            // Fixed codes keep their JSON order, which is the order legends are gathered and
            // createJSON writes them.
            for (int i = 0; i < array.length(); ++i) {
                JSONObject jsonFixedCode = array.getJSONObject(i);
                fixedCodesBld.a(new CrwsFixedCodeInfo(jsonFixedCode));
            }

            this.fixedCodes = fixedCodesBld.k();
            this.info = JsonUtils.optStringOrEmpty(json, "info");
            this.idsLine = JsonUtils.optStringOrEmpty(json, "idsLine");
        }

        /**
         * Static accessors used by CrwsTrainDataInfo's name builders; the get...From methods below
         * return the same fields.
         */
        public static int getIdOf(CrwsTrains.CrwsTrainInfo trainInfo) {
            return trainInfo.id;
        }

        public static String getTypeOf(CrwsTrains.CrwsTrainInfo trainInfo) {
            return trainInfo.type;
        }

        public static String getIdsLineOf(CrwsTrains.CrwsTrainInfo trainInfo) {
            return trainInfo.idsLine;
        }

        public static String getNum1Of(CrwsTrains.CrwsTrainInfo trainInfo) {
            return trainInfo.num1;
        }

        public static String getNum2Of(CrwsTrains.CrwsTrainInfo trainInfo) {
            return trainInfo.num2;
        }

        // Appends the fixed code marking that a ticket can be bought
        public void addCartFixedCode() {
            CrwsTrains.CrwsFixedCodeInfo cartFixedCodeInfo = new CrwsTrains.CrwsFixedCodeInfo(
                    "", Character.toString('\u011b'), "lze zakoupit j\u00edzdenku", ""
            );


            // The existing codes are copied and the new code goes last; calling this twice appends
            // two equal codes, and the legend Set merges them again.
            List<CrwsTrains.CrwsFixedCodeInfo> newFixedCodesList = new ArrayList<>();
            newFixedCodesList.addAll(this.fixedCodes);
            newFixedCodesList.add(cartFixedCodeInfo);

            ImmutableList.a_2 fixedCodesBld = new ImmutableList.a_2();
            fixedCodesBld.j(newFixedCodesList);
            this.fixedCodes = fixedCodesBld.k();
            // Reset so that the next getCanBuyTicket rescans the list including the new code.
            this.canBuyTicket = -1;
        }

        public void addLegends(Set<CrwsTrains.CrwsLegend> legends) {
            // Adds legends for the train's own fixed codes only; stops add theirs separately.
            Iterator fixedCodeIter = this.fixedCodes.i_3();

            while (fixedCodeIter.hasNext()) {
                CrwsTrains.CrwsFixedCodeInfo fixedCode = (CrwsTrains.CrwsFixedCodeInfo) fixedCodeIter.next();
                fixedCode.addLegends(legends);
            }

        }

        public boolean canFilterDeparturesByLine(CrwsPlaces.CrwsGlobalListItemInfo globalListItemInfo) {
            // A null list item always gives false.
            if (globalListItemInfo == null) {
                return false;
            } else {
                int type = getTrTypeFromTrTypeId(this.id);
                // Only groups 2 to 5 from getTrTypeFromTrTypeId pass; e.g. id 400 maps to 7 and
                // fails.
                if (type != 2 && type != 3 && type != 4 && type != 5) {
                    return false;
                } else {
                    // Integer division keeps the leading part of the list id: 312345 gives 3 and
                    // passes, 512345 gives 5 and fails, and 9 gives 0 but passes through the exact
                    // check on 9.
                    int list = globalListItemInfo.getListId() / 100000;
                    return list == 2 || list == 3 || list == 4 || globalListItemInfo.getListId() == 9;
                }
            }
        }

        /**
         * Writes the keys the JSON constructor reads, with the color run through swapRedBlue.
         */
        public JSONObject createJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("ttIndex", this.ttIndex);
            json.put("train", this.train);
            json.put("num1", this.num1);
            json.put("num2", this.num2);
            json.put("type", this.type);
            json.put("typeName", this.typeName);
            json.put("flags", this.flags);
            json.put("color", CrwsUtils.swapRedBlue(this.color));
            json.put("id", this.id);
            JSONArray jsonFixedCodes = new JSONArray();
            Iterator fixedCodeIter = this.fixedCodes.i_3();

            while (fixedCodeIter.hasNext()) {
                CrwsTrains.CrwsFixedCodeInfo fcInfo = (CrwsTrains.CrwsFixedCodeInfo) fixedCodeIter.next();
                jsonFixedCodes.put(fcInfo.createJSON());
            }

            json.put("fixedCodes", jsonFixedCodes);
            json.put("info", this.info);
            json.put("idsLine", this.idsLine);
            return json;
        }


        public boolean fixedCodesContainsCart() {
            // Stops at the first code whose isBuy is true; an empty list gives false.
            Iterator fixedCodeIter = this.fixedCodes.i_3();

            CrwsTrains.CrwsFixedCodeInfo cartFixedCode;
            do {
                if (!fixedCodeIter.hasNext()) {
                    return false;
                }

                cartFixedCode = (CrwsTrains.CrwsFixedCodeInfo) fixedCodeIter.next();
            } while (!cartFixedCode.isBuy());

            return true;
        }

        public boolean getCanBuyTicket() {
            // canBuyTicket is -1 until the first call, then stays 0 or 1 until addCartFixedCode
            // changes the fixed codes. It is not parcelled.
            if (this.canBuyTicket < 0) {
                // Stops at the first code whose ttText is exactly that single char.
                Iterator fixedCodeIter = this.fixedCodes.i_3();

                while (fixedCodeIter.hasNext()) {
                    CrwsTrains.CrwsFixedCodeInfo fixedCodeInfo = (CrwsTrains.CrwsFixedCodeInfo) fixedCodeIter.next();
                    // This needs ttText to be exactly char 283, while isBuy and
                    // fixedCodesContainsCart only check the first char, so a ttText of that char
                    // followed by more text counts there but not here.
                    if (fixedCodeInfo.getTtText().equals(String.valueOf((char) 283))) {
                        this.canBuyTicket = 1;
                        break;
                    }
                }

                if (this.canBuyTicket < 0) {
                    this.canBuyTicket = 0;
                }
            }

            return this.canBuyTicket == 1;
        }

        public int getColor(boolean darker) {
            // darker true returns the stored color; false returns getLighterColor of it.
            return darker ? this.color : getLighterColor(this.color);
        }

        public ImmutableList getFixedCodes() {
            return this.fixedCodes;
        }

        public int getFlags() {
            return this.flags;
        }

        public int getId() {
            return this.id;
        }

        public String getIdsLine() {
            return this.idsLine;
        }

        public String getInfo() {
            return this.info;
        }

        public String getNum1() {
            return this.num1;
        }

        public String getNum2() {
            return this.num2;
        }

        public int getTrain() {
            return this.train;
        }

        public int getTtIndex() {
            return this.ttIndex;
        }

        public String getType() {
            return this.type;
        }

        public String getTypeName() {
            return this.typeName;
        }

        public boolean isCity() {
            // Integer division: ids 300 to 399 give 3; e.g. 315 counts as city here, though
            // getTrTypeFromTrTypeId puts it in group 1.
            return this.id / 100 == 3;
        }

        public boolean isDRT() {
            // True only for id 10, passed through as a group, and id 321.
            return getTrTypeFromTrTypeId(this.id) == 10;
        }

        @Override
        public void save(ApiDataWriter writer, int flags) {
            // The ParcelReader constructor reads these in this order; idsLine, last, is read only
            // from class versions above 1.
            writer.write(this.ttIndex);
            writer.write(this.train);
            writer.write(this.num1);
            writer.write(this.num2);
            writer.write(this.type);
            writer.write(this.typeName);
            writer.write(this.flags);
            writer.write(this.color);
            writer.write(this.id);
            writer.write(this.fixedCodes, flags);
            writer.write(this.info);
            writer.write(this.idsLine);
        }

        /**
         * Keeps hue and saturation and sets lightness to 0.75, so a dark and a mid blue both come
         * out as the same light blue; a gray (saturation 0) becomes a light gray.
         * ColorUtils.HSLToColor returns an opaque color, so alpha is not kept.
         */
        public static int getLighterColor(int rgbColor) {
            float[] hslColor = new float[3];
            ColorUtils.colorToHSL(rgbColor, hslColor);
            float hue = hslColor[0];
            float saturation = hslColor[1];
            hslColor[0] = hue;
            hslColor[1] = saturation;
            hslColor[2] = 0.75F;
            return ColorUtils.HSLToColor(hslColor);
        }

        // Maps a transport type id to its group; ids below 11 are groups already, unknown ids fall into group 2
        public static int getTrTypeFromTrTypeId(long trTypeId) {
            // Ids below 11 are returned unchanged, including negative ones: -1 gives -1.
            if (trTypeId < 11L) {
                return (int) trTypeId;
            } else {
                // Each table ends with a 0 that stops its loop, so 0 cannot be listed as an id;
                // ids below 11 never reach the tables anyway.
                long[] longDistance = new long[]{100L, 101L, 102L, 103L, 104L, 105L, 106L, 107L, 108L, 112L, 113L, 114L, 115L, 116L, 117L, 118L, 119L, 120L, 121L, 122L, 150L, 151L, 152L, 153L, 156L, 315L, 0L};

                int i;
                long delta;
                // Tables are tried in order and the first hit wins: 300 misses the first two
                // tables and returns 3 from the third, 111 returns 6, and an unlisted id such as
                // 999 falls through every loop to 2.
                for (i = 0; (delta = longDistance[i]) != 0L; ++i) {
                    if (delta == trTypeId) {
                        return 1;
                    }
                }

                long[] extraFast = new long[]{109L, 154L, 200L, 201L, 202L, 301L, 304L, 301L, 304L, 305L, 308L, 310L, 311L, 312L, 313L, 314L, 318L, 319L, 0L};

                for (i = 0; (delta = extraFast[i]) != 0L; ++i) {
                    if (delta == trTypeId) {
                        return 2;
                    }
                }

                long[] fast = new long[]{300L, 309L, 317L, 0L};

                for (i = 0; (delta = fast[i]) != 0L; ++i) {
                    if (delta == trTypeId) {
                        return 3;
                    }
                }

                long[] shortDistance = new long[]{306L, 0L};

                for (i = 0; (delta = shortDistance[i]) != 0L; ++i) {
                    if (delta == trTypeId) {
                        return 4;
                    }
                }

                long[] suburban = new long[]{302L, 0L};

                for (i = 0; (delta = suburban[i]) != 0L; ++i) {
                    if (delta == trTypeId) {
                        return 5;
                    }
                }

                long[] cableCar = new long[]{111L, 155L, 307L, 507L, 0L};

                for (i = 0; (delta = cableCar[i]) != 0L; ++i) {
                    if (delta == trTypeId) {
                        return 6;
                    }
                }

                long[] bus = new long[]{400L, 0L};

                for (i = 0; (delta = bus[i]) != 0L; ++i) {
                    if (delta == trTypeId) {
                        return 7;
                    }
                }

                long[] suburBus = new long[]{316L, 0L};

                for (i = 0; (delta = suburBus[i]) != 0L; ++i) {
                    if (delta == trTypeId) {
                        return 8;
                    }
                }

                long[] funicular = new long[]{110L, 303L, 0L};

                for (i = 0; (delta = funicular[i]) != 0L; ++i) {
                    if (delta == trTypeId) {
                        return 9;
                    }
                }

                long[] drt = new long[]{321L, 0L};

                for (i = 0; (delta = drt[i]) != 0L; ++i) {
                    if (delta == trTypeId) {
                        return 10;
                    }
                }

                // Unlisted ids share group 2 with the second table.
                return 2;
            }
        }

        public CrwsTrainInfo(ParcelReader reader) {
            this.ttIndex = reader.readInt();
            this.train = reader.readInt();
            this.num1 = reader.readString();
            this.num2 = reader.readString();
            this.type = reader.readString();
            this.typeName = reader.readString();
            this.flags = reader.readInt();
            this.color = reader.readInt();
            this.id = reader.readInt();
            this.fixedCodes = reader.readImmutableList(CrwsTrains.CrwsFixedCodeInfo.CREATOR);
            this.info = reader.readString();
            // Parcels of class version 1 or lower end after info, so idsLine becomes "" and
            // CrwsTrainDataInfo.getIdsLine falls back to the remarks.
            if (reader.getClassVersion(CrwsTrainInfo.class.getName()) <= LEGACY_VERSION_1) {
                this.idsLine = "";
            } else {
                this.idsLine = reader.readString();
            }

        }

        /**
         * Same values as the get...Of accessors above.
         */
        public static int getIdFrom(CrwsTrains.CrwsTrainInfo info) {
            return info.id;
        }

        public static String getIdsLineFrom(CrwsTrains.CrwsTrainInfo info) {
            return info.idsLine;
        }

        public static String getNum1From(CrwsTrains.CrwsTrainInfo info) {
            return info.num1;
        }

        public static String getNum2From(CrwsTrains.CrwsTrainInfo info) {
            return info.num2;
        }

        public static String getTypeFrom(CrwsTrains.CrwsTrainInfo info) {
            return info.type;
        }
    }

    /**
     * One stop on a trip: its station, fixed codes, optional arrival and departure times, cycle
     * values, flags, distance text and a list of map points.
     */
    @Keep
    public static class CrwsTrainRouteInfo extends ApiParcelable {
        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public CrwsTrainRouteInfo readFrom(ParcelReader reader) {
                return new CrwsTrainRouteInfo(reader);
            }

            @Override
            public CrwsTrainRouteInfo[] newArray(int size) {
                return new CrwsTrainRouteInfo[size];
            }

        };
        private final CrwsStationInfo station;
        private final ImmutableList fixedCodes;
        private final DateTime optArrDateTime;
        private final DateTime optDepDateTime;
        /**
         * Copied unchanged through JSON, parcel and cloneWithDates.
         */
        private final int arrCycle;
        private final int depCycle;
        private final int flags;
        private final String dist;
        private final ImmutableList coors;
        /**
         * Static and final, so every stop parsed from JSON derives its times from this same value;
         * cloneWithDates builds new DateTime objects rather than changing it.
         */
        private static final DateTime TEMP_DATE_TIME = new DateTime(2000, 1, 1, 0, 0);

        public CrwsTrainRouteInfo(JSONObject json) throws JSONException {
            this.station = new CrwsStationInfo(JsonUtils.optJsonObject(json, "station"));
            ImmutableList.a_2 fixedCodesBld = new ImmutableList.a_2();
            JSONArray array = JsonUtils.optJsonArray(json, "fixedCodes");

            for (int i = 0; i < array.length(); ++i) {
                JSONObject fixedCode = array.getJSONObject(i);
                fixedCodesBld.a(new CrwsFixedCodeInfo(fixedCode));
            }

            this.fixedCodes = fixedCodesBld.k();
            String arrTime = JsonUtils.optStringOrEmpty(json, "arrTime");
            String depTime = JsonUtils.optStringOrEmpty(json, "depTime");
            // An empty or missing time leaves the value null; a present one is derived from
            // TEMP_DATE_TIME and the result of CrwsUtils.parseTimeToMinutes.
            this.optArrDateTime = TextUtils.isEmpty(arrTime) ? null : TEMP_DATE_TIME.e0(CrwsUtils.parseTimeToMinutes(arrTime));
            this.optDepDateTime = TextUtils.isEmpty(depTime) ? null : TEMP_DATE_TIME.e0(CrwsUtils.parseTimeToMinutes(depTime));
            this.arrCycle = json.optInt("arrCycle");
            this.depCycle = json.optInt("depCycle");
            this.flags = json.optInt("flags");
            this.dist = JsonUtils.optStringOrEmpty(json, "dist");
            ImmutableList.a_2 coorsBld = new ImmutableList.a_2();
            JSONArray jsonXs = JsonUtils.optJsonArray(json, "coorX");
            JSONArray jsonYs = JsonUtils.optJsonArray(json, "coorY");

            // X and Y arrays are paired by index and coorX sets the count: if coorY is shorter,
            // getDouble throws JSONException, while extra coorY values are ignored. X becomes the
            // first LocPoint argument.
            for (int i = 0; i < jsonXs.length(); ++i) {
                double lon = jsonXs.getDouble(i);
                double lat = jsonYs.getDouble(i);
                coorsBld.a(new LocPoint(lon, lat));
            }

            this.coors = coorsBld.k();
        }

        /**
         * Stores the arguments as given; cloneWithDates uses it to share everything except the two
         * times.
         */
        public CrwsTrainRouteInfo(CrwsStationInfo station, ImmutableList fixedCodes, DateTime optArrDateTime, DateTime optDepDateTime, int arrCycle, int depCycle, int flags, String dist, ImmutableList coors) {
            this.station = station;
            this.fixedCodes = fixedCodes;
            this.optArrDateTime = optArrDateTime;
            this.optDepDateTime = optDepDateTime;
            this.arrCycle = arrCycle;
            this.depCycle = depCycle;
            this.flags = flags;
            this.dist = dist;
            this.coors = coors;
        }

        public void addLegends(Set<CrwsTrains.CrwsLegend> legends) {
            // Station codes go in first, then the stop's own codes.
            this.station.addLegends(legends);
            Iterator fixedCodeIter = this.fixedCodes.i_3();

            while (fixedCodeIter.hasNext()) {
                CrwsFixedCodeInfo fixedCode = (CrwsFixedCodeInfo) fixedCodeIter.next();
                fixedCode.addLegends(legends);
            }

        }

        public CrwsTrainRouteInfo cloneWithDates(b_2 dateOfArrival, b_2 dateOfDeparture) {
            // Each non-null time is rebuilt as a new DateTime from the given date argument and
            // parts of the current value; a null time stays null, so a stop without arrival still
            // has none.
            return new CrwsTrainRouteInfo(this.station, this.fixedCodes, this.optArrDateTime == null ? null : new DateTime(dateOfArrival.A(), dateOfArrival.m(), dateOfArrival.C(), this.optArrDateTime.F(), this.optArrDateTime.H(), this.optArrDateTime.J()), this.optDepDateTime == null ? null : new DateTime(dateOfDeparture.A(), dateOfDeparture.m(), dateOfDeparture.C(), this.optDepDateTime.F(), this.optDepDateTime.H(), this.optDepDateTime.J()), this.arrCycle, this.depCycle, this.flags, this.dist, this.coors);
        }

        public JSONObject createJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("station", this.station.createJSON());
            JSONArray jsonFixedCodes = new JSONArray();
            Iterator fixedCodeIter = this.fixedCodes.i_3();

            while (fixedCodeIter.hasNext()) {
                CrwsTrains.CrwsFixedCodeInfo fcInfo = (CrwsTrains.CrwsFixedCodeInfo) fixedCodeIter.next();
                jsonFixedCodes.put(fcInfo.createJSON());
            }

            json.put("fixedCodes", jsonFixedCodes);
            // Null times are left out, and the JSON constructor turns a missing key back into
            // null.
            if (this.optArrDateTime != null) {
                json.put("arrTime", CrwsUtils.formatTime(this.optArrDateTime));
            }

            if (this.optDepDateTime != null) {
                json.put("depTime", CrwsUtils.formatTime(this.optDepDateTime));
            }

            json.put("arrCycle", this.arrCycle);
            json.put("depCycle", this.depCycle);
            json.put("flags", this.flags);
            json.put("dist", this.dist);
            JSONArray jsonCoorXs = new JSONArray();
            JSONArray jsonCoorYs = new JSONArray();
            Iterator coorIter = this.coors.i_3();

            while (coorIter.hasNext()) {
                LocPoint crd = (LocPoint) coorIter.next();
                // Points with a NaN coordinate are skipped in both arrays together, so the arrays
                // stay paired, but parsing the output back gives fewer points.
                if (!Double.isNaN(crd.getX()) && !Double.isNaN(crd.getY())) {
                    jsonCoorXs.put(crd.getX());
                    jsonCoorYs.put(crd.getY());
                }
            }

            json.put("coorX", jsonCoorXs);
            json.put("coorY", jsonCoorYs);
            return json;
        }

        public int getArrCycle() {
            return this.arrCycle;
        }

        public DateTime getArrDateTimeValid() {
            // Falls back to the other time; e.g. a first stop with only a departure returns that
            // departure. Null only when both are null.
            return this.optArrDateTime == null ? this.optDepDateTime : this.optArrDateTime;
        }

        public ImmutableList getCoors() {
            return this.coors;
        }

        public int getDepCycle() {
            return this.depCycle;
        }

        public DateTime getDepDateTimeValid() {
            // Mirror of getArrDateTimeValid: departure first, arrival as fallback.
            return this.optDepDateTime == null ? this.optArrDateTime : this.optDepDateTime;
        }

        public String getDist() {
            return this.dist;
        }

        public ImmutableList getFixedCodes() {
            return this.fixedCodes;
        }

        public int getFlags() {
            return this.flags;
        }

        public DateTime getOptArrDateTime() {
            return this.optArrDateTime;
        }

        public DateTime getOptDepDateTime() {
            return this.optDepDateTime;
        }

        public CrwsStationInfo getStation() {
            return this.station;
        }

        @Override
        public void save(ApiDataWriter writer, int flags) {
            // Nullable times use writeOpt, and the ParcelReader constructor reads them with
            // readOptDateTime in the same position.
            writer.write(this.station, flags);
            writer.write(this.fixedCodes, flags);
            writer.writeOpt(this.optArrDateTime);
            writer.writeOpt(this.optDepDateTime);
            writer.write(this.arrCycle);
            writer.write(this.depCycle);
            writer.write(this.flags);
            writer.write(this.dist);
            writer.write(this.coors, flags);
        }

        public CrwsTrainRouteInfo(ParcelReader reader) {
            this.station = (CrwsStationInfo) reader.readObject(CrwsStationInfo.CREATOR);
            this.fixedCodes = reader.readImmutableList(CrwsTrains.CrwsFixedCodeInfo.CREATOR);
            this.optArrDateTime = reader.readOptDateTime();
            this.optDepDateTime = reader.readOptDateTime();
            this.arrCycle = reader.readInt();
            this.depCycle = reader.readInt();
            this.flags = reader.readInt();
            this.dist = reader.readString();
            this.coors = reader.readImmutableList(LocPoint.CREATOR);
        }

    }

    /**
     * A station as a stop refers to it: number, name, fixed codes, two keys, an info file name,
     * one coordinate and a list of transport type ids.
     */
    @Keep
    public static class CrwsStationInfo extends ApiParcelable {
        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public CrwsStationInfo readFrom(ParcelReader reader) {
                return new CrwsStationInfo(reader);
            }

            @Override
            public CrwsStationInfo[] newArray(int size) {
                return new CrwsStationInfo[size];
            }

        };
        private final int station;
        private final String name;
        private final ImmutableList fixedCodes;
        private final long key;
        private final long reservKey;
        private final String infoFile;
        private final LocPoint coor;
        private final ImmutableList trTypeId;

        public CrwsStationInfo(JSONObject json) throws JSONException {
            this.station = json.optInt("station");
            this.name = JsonUtils.optStringOrEmpty(json, "name");
            ImmutableList.a_2 fixedCodesBld = new ImmutableList.a_2();
            JSONArray array = JsonUtils.optJsonArray(json, "fixedCodes");

            for (int i = 0; i < array.length(); ++i) {
                JSONObject fixedCode = array.getJSONObject(i);
                fixedCodesBld.a(new CrwsFixedCodeInfo(fixedCode));
            }

            this.fixedCodes = fixedCodesBld.k();
            this.key = json.optLong("key");
            this.reservKey = json.optLong("reservKey");
            this.infoFile = JsonUtils.optStringOrEmpty(json, "infoFile");
            // org.json's optDouble gives NaN for a missing key, so a station without coordinates
            // holds a NaN point, and createJSON then leaves both keys out.
            double coorX = json.optDouble("coorX");
            double coorY = json.optDouble("coorY");
            this.coor = new LocPoint(coorX, coorY);
            ImmutableList.a_2 trTypeIdBld = new ImmutableList.a_2();
            JSONArray array2 = JsonUtils.optJsonArray(json, "trTypeId");

            for (int i = 0; i < array2.length(); ++i) {
                // getInt throws JSONException on a value that cannot be read as an int, which ends
                // the constructor.
                Integer typeId = array2.getInt(i);
                trTypeIdBld.a(typeId);
            }

            this.trTypeId = trTypeIdBld.k();
        }

        public void addLegends(Set<CrwsTrains.CrwsLegend> legends) {
            Iterator fixedCodeIter = this.fixedCodes.i_3();

            while (fixedCodeIter.hasNext()) {
                CrwsTrains.CrwsFixedCodeInfo fixedCode = (CrwsTrains.CrwsFixedCodeInfo) fixedCodeIter.next();
                fixedCode.addLegends(legends);
            }

        }

        public JSONObject createJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("station", this.station);
            json.put("name", this.name);
            JSONArray jsonFixedCodes = new JSONArray();
            Iterator fixedCodeIter = this.fixedCodes.i_3();

            while (fixedCodeIter.hasNext()) {
                CrwsTrains.CrwsFixedCodeInfo fixedCode = (CrwsTrains.CrwsFixedCodeInfo) fixedCodeIter.next();
                jsonFixedCodes.put(fixedCode.createJSON());
            }

            json.put("fixedCodes", jsonFixedCodes);
            json.put("key", this.key);
            json.put("reservKey", this.reservKey);
            json.put("infoFile", this.infoFile);
            // Both coordinates are written only when neither is NaN, matching how the constructor
            // reads a missing pair.
            if (!Double.isNaN(this.coor.getX()) && !Double.isNaN(this.coor.getY())) {
                json.put("coorX", this.coor.getX());
                json.put("coorY", this.coor.getY());
            }

            JSONArray jsonTrTypeIds = new JSONArray();
            Iterator trTypeIdIter = this.trTypeId.i_3();

            while (trTypeIdIter.hasNext()) {
                Integer typeId = (Integer) trTypeIdIter.next();
                jsonTrTypeIds.put(typeId);
            }

            json.put("trTypeId", jsonTrTypeIds);
            return json;
        }

        public LocPoint getCoor() {
            return this.coor;
        }

        public ImmutableList getFixedCodes() {
            return this.fixedCodes;
        }

        public String getInfoFile() {
            return this.infoFile;
        }

        public long getKey() {
            return this.key;
        }

        public String getName() {
            return this.name;
        }

        public long getReservKey() {
            return this.reservKey;
        }

        public int getStation() {
            return this.station;
        }

        public ImmutableList getTrTypeId() {
            return this.trTypeId;
        }

        // Compares the two leading digits of the key with 54
        public boolean isCzechStation() {
            long czKey;
            // Divides by 10 until the key is below 100: 5412345 ends at 54 and gives true, 54
            // itself gives true at once, and 6012345 ends at 60 and gives false. A negative key
            // skips the loop and gives false.
            for (czKey = this.key; czKey >= 100L; czKey /= 10L) {
            }

            return czKey == 54L;
        }

        @Override
        public void save(ApiDataWriter writer, int flags) {
            // The coordinate is saved as an object and trTypeId with writeIntegers; the
            // ParcelReader constructor reads them back with readObject and readIntegers.
            writer.write(this.station);
            writer.write(this.name);
            writer.write(this.fixedCodes, flags);
            writer.write(this.key);
            writer.write(this.reservKey);
            writer.write(this.infoFile);
            writer.write(this.coor, flags);
            writer.writeIntegers(this.trTypeId);
        }

        public CrwsStationInfo(ParcelReader reader) {
            this.station = reader.readInt();
            this.name = reader.readString();
            this.fixedCodes = reader.readImmutableList(CrwsTrains.CrwsFixedCodeInfo.CREATOR);
            this.key = reader.readLong();
            this.reservKey = reader.readLong();
            this.infoFile = reader.readString();
            this.coor = (LocPoint) reader.readObject(LocPoint.CREATOR);
            this.trTypeId = reader.readIntegers();
        }

    }

    /**
     * A trip's remarks, each a type with text, plus a legend list of fixed codes read from the
     * "legend" key; the legend list here is separate from the legends CrwsTrainDataInfo computes.
     */
    @Keep
    public static class CrwsRemarksInfo extends ApiParcelable {
        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public CrwsRemarksInfo readFrom(ParcelReader reader) {
                return new CrwsRemarksInfo(reader);
            }

            @Override
            public CrwsRemarksInfo[] newArray(int size) {
                return new CrwsRemarksInfo[size];
            }

        };
        private final ImmutableList remarks;
        private final ImmutableList legend;

        public CrwsRemarksInfo(JSONObject json) throws JSONException {
            ImmutableList.a_2 remarksBld = new ImmutableList.a_2();
            JSONArray array = JsonUtils.optJsonArray(json, "remarks");

            for (int i = 0; i < array.length(); ++i) {
                JSONObject jsonRemark = array.getJSONObject(i);
                remarksBld.a(new CrwsTrains.CrwsRemarkInfo(jsonRemark));
            }

            this.remarks = remarksBld.k();
            ImmutableList.a_2 legendBld = new ImmutableList.a_2();
            JSONArray legendArray = JsonUtils.optJsonArray(json, "legend");

            for (int i = 0; i < legendArray.length(); ++i) {
                JSONObject jsonLegend = legendArray.getJSONObject(i);
                legendBld.a(new CrwsFixedCodeInfo(jsonLegend));
            }

            this.legend = legendBld.k();
        }

        public JSONObject createJSON() throws JSONException {
            JSONObject json = new JSONObject();
            JSONArray jsonRemarks = new JSONArray();
            Iterator remarkIter = this.remarks.i_3();

            while (remarkIter.hasNext()) {
                CrwsTrains.CrwsRemarkInfo remarkInfo = (CrwsTrains.CrwsRemarkInfo) remarkIter.next();
                JSONObject jsonRemark = remarkInfo.createJSON();
                jsonRemarks.put(jsonRemark);
            }

            json.put("remarks", jsonRemarks);
            JSONArray jsonLegend = new JSONArray();
            Iterator legendIter = this.legend.i_3();

            while (legendIter.hasNext()) {
                CrwsTrains.CrwsFixedCodeInfo fixedCodeInfo = (CrwsTrains.CrwsFixedCodeInfo) legendIter.next();
                JSONObject jsonFixedCode = fixedCodeInfo.createJSON();
                jsonLegend.put(jsonFixedCode);
            }

            json.put("legend", jsonLegend);
            return json;
        }

        public List<CrwsTransportInfo> getBeeperEvents() {
            // Keeps remark order; each remark is tested on its own, so several can yield events.
            List<CrwsTransportInfo> list = new ArrayList<>();
            Iterator remarkIterator = this.remarks.i_3();

            while (remarkIterator.hasNext()) {
                CrwsTrains.CrwsRemarkInfo remark = (CrwsTrains.CrwsRemarkInfo) remarkIterator.next();
                if ((remark.getType() & 0x40000000) != 0) { //jedna se o hlasenou udalost
                    // A bit test, so other type bits may be set too; a null from
                    // CrwsTransportInfo.parse drops that remark.
                    CrwsTransportInfo transportInfo = CrwsTransportInfo.parse(remark.getText());
                    if (transportInfo != null) {
                        list.add(transportInfo);
                    }
                }
            }
            return list;
        }

        public String getIdsLine() {
            Iterator remarksIter = this.remarks.i_3();

            while (remarksIter.hasNext()) {
                CrwsTrains.CrwsRemarkInfo remarkInfo = (CrwsTrains.CrwsRemarkInfo) remarksIter.next();
                // Needs the type to equal 524288 exactly; the first matching remark that yields a
                // part wins.
                if (remarkInfo.getType() == 524288) {
                    // The pipe is escaped because split takes a regex. "L12|x" gives "L12" and
                    // "|x" gives "", while "|" gives an empty array because split drops trailing
                    // empty parts, so the scan moves on to the next remark.
                    String[] strs = remarkInfo.getText().split("\\|");
                    if (strs.length > 0) {
                        try {
                            return strs[0];
                        } catch (Exception e) {
                            Logger.logErrorWithThrowable(CrwsTrains.getLogTag(), "Error: CrwsRemarksInfo.getIdsLine", e);
                        }
                    }
                }
            }
            // "" when no remark of that type yields a part.
            return "";
        }

        public ImmutableList getLegend() {
            return this.legend;
        }

        public ImmutableList<CrwsRemarkInfo> getRemarks() {
            return this.remarks;
        }

        @Override
        public void save(ApiDataWriter writer, int flags) {
            // The ParcelReader constructor reads remarks then legend, in this same order.
            writer.write(this.remarks, flags);
            writer.write(this.legend, flags);
        }

        public CrwsRemarksInfo(ParcelReader reader) {
            this.remarks = reader.readImmutableList(CrwsTrains.CrwsRemarkInfo.CREATOR);
            this.legend = reader.readImmutableList(CrwsTrains.CrwsFixedCodeInfo.CREATOR);
        }

    }

    /**
     * One remark: an int type and a text. Some callers compare the type exactly and
     * getBeeperEvents tests it as bit flags.
     */
    @Keep
    public static class CrwsRemarkInfo extends ApiParcelable {
        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public CrwsRemarkInfo readFrom(ParcelReader reader) {
                return new CrwsRemarkInfo(reader);
            }

            @Override
            public CrwsRemarkInfo[] newArray(int size) {
                return new CrwsRemarkInfo[size];
            }

        };
        private final int type;
        private final String text;

        public CrwsRemarkInfo(JSONObject json) {
            // A missing type becomes 0 through optInt, which matches none of the type checks in
            // this file.
            this.type = json.optInt("type");
            this.text = JsonUtils.optStringOrEmpty(json, "text");
        }

        public JSONObject createJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("type", this.type);
            json.put("text", this.text);
            return json;
        }

        public String getText() {
            return this.text;
        }

        public int getType() {
            return this.type;
        }

        @Override
        public void save(ApiDataWriter writer, int flags) {
            writer.write(this.type);
            writer.write(this.text);
        }

        public CrwsRemarkInfo(ParcelReader reader) {
            this.type = reader.readInt();
            this.text = reader.readString();
        }

    }

    /** A train's position on the journey map (JourneyMapState keeps a list of them; no member is read). */
    public static class TripPosition {
    }

    /**
     * Passed to Logger by CrwsRemarksInfo.getIdsLine through getLogTag.
     */
    public static final String logTag = "CrwsTrains";
}
