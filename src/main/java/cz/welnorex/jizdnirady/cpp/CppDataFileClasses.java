/*
 * Describes the timetables stored in a native data file and chooses which of them to offer for a
 * position. CppDataFile.create opens the file through the native wrapper inside a disposer scope.
 * The private constructor then reads the version, the hash and one CppTtInfo per native timetable
 * index, and keeps them both in file order and keyed by id. CppTtInfo is serialized field by
 * field, so its stream constructor must read in the same order that save writes. createTtLists and
 * getTtInfo work from those two collections, while ttContainsLocPoint calls back into the native
 * file and needs a pointer that has not been disposed.
 */
package cz.welnorex.jizdnirady.cpp;

import android.content.Context;

import collect.ImmutableList;
import com.google.a.b.n;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.base.ApiDataIO;
import cz.welnorex.jizdnirady.lib.base.CommonClasses;
import cz.welnorex.jizdnirady.lib.location.LocBounds;
import cz.welnorex.jizdnirady.lib.location.LocPoint;
import cz.welnorex.jizdnirady.lib.task.TaskErrors;
import cz.welnorex.jizdnirady.wrp.Utility;
import cz.welnorex.jizdnirady.wrp.WrpFileDef;
import cz.welnorex.jizdnirady.wrp.WrpUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import time.DateTime;
import time.Zone;

public class CppDataFileClasses {
    /**
     * Each value is a distinct power of two, so several can be combined in one int and tested with
     * a bitwise and, as createTtLists does with STATIC_SELECTION.
     */
    public static class CppTtFlags {
        public static final int NONE = 0;
        public static final int BARRIER_FREE_CONNS = 1;
        public static final int BIKE_TRANSPORT = 2;
        public static final int CHILDREN_TRANSPORT = 4;
        public static final int BOARDING_SPOTS = 8;
        public static final int LOW_FLOOR_CONNS = 16;
        public static final int USE_CURR_TOWN = 32;
        public static final int STATIC_SELECTION = 64;
        public static final int AMS = 128;
        public static final int IDSNUM = 256;
        public static final int DONT_SHOW_MAP_BUTTON = 512;
        public static final int USE_LOCAL_AC = 1024;
        public static final int NO_RESERVATION_REQUIRED = 2048;
    }

    /**
     * Values stored in CppTtInfo.type; getLocalizedName has resource names for every one of them
     * except CITY, and getTtInfo falls back to the TRAIN_AND_BUS_AND_MHD entry.
     */
    public static class CppTtType {
        public static final int TRAIN = 1;
        public static final int BUS = 2;
        public static final int TRAIN_AND_BUS = 3;
        public static final int CITY = 4;
        public static final int TRAIN_AND_BUS_AND_MHD = 5;
    }
    /**
     * Immutable record of one timetable in a data file; ttInd is its native index, which
     * ttContainsLocPoint passes back to the native polygon test.
     */
    public static class CppTtInfo extends ApiBase.ApiParcelable {
        private final String id;
        private final String name;
        private final LocBounds locBound;
        private final int type;
        private final int flags;
        private final int ttInd;
        private final boolean canDisableVehicles;
        private final boolean canDisableAgencies;
        private final String transferFromId;

        public static final ApiBase.ApiCreator<CppTtInfo> CREATOR = new ApiBase.ApiCreator<CppTtInfo>() {
            @Override
            public CppTtInfo create(ApiDataIO.ApiDataInput stream) {
                return new CppTtInfo(stream);
            }

            @Override
            public CppTtInfo[] newArray(int count) {
                return new CppTtInfo[count];
            }
        };

        /**
         * Shorter form without URL name or polygon: URLName becomes null and hasPolygon false, so
         * ttContainsLocPoint will only ever use the bounds rectangle for it.
         */
        public CppTtInfo(String id, String name, LocBounds locBound, int type, int flags, int ttInd, boolean canDisableVehicles, boolean canDisableAgencies, String transferFromId) {
            this.id = id;
            this.name = name;
            this.locBound = locBound;
            this.type = type;
            this.flags = flags;
            this.ttInd = ttInd;
            this.canDisableVehicles = canDisableVehicles;
            this.canDisableAgencies = canDisableAgencies;
            this.transferFromId = transferFromId;
            this.URLName = null;
            this.hasPolygon = false;
        }

        /**
         * Reads fields in exactly the order save writes them; the three optional strings can come
         * back null, while id and name are read as required strings.
         */
        public CppTtInfo(ApiDataIO.ApiDataInput stream) {
            id = stream.readString();
            name = stream.readString();
            locBound = stream.readObject(LocBounds.CREATOR);
            type = stream.readInt();
            flags = stream.readInt();
            ttInd = stream.readInt();
            canDisableVehicles = stream.readBoolean();
            canDisableAgencies = stream.readBoolean();
            transferFromId = stream.readOptString();
            URLName = stream.readOptString();
            hasPolygon = stream.readBoolean();
        }

        /**
         * The flags parameter is only passed on to the bounds object; the timetable's own flags
         * are written from this.flags, because the parameter shadows the field.
         */
        @Override
        public void save(ApiDataIO.ApiDataOutput stream, int flags) {
            stream.write(id);
            stream.write(name);
            stream.write(locBound, flags);
            stream.write(type);
            stream.write(this.flags);
            stream.write(ttInd);
            stream.write(canDisableVehicles);
            stream.write(canDisableAgencies);
            stream.writeOpt(transferFromId);
            stream.writeOpt(URLName);
            stream.write(hasPolygon);
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * The four listed types get their name from string resources; CITY and any unknown value
         * fall through to the stored name.
         */
        public String getLocalizedName(Context context) {
            switch (getType()) {
                case CppTtType.TRAIN:
                    return context.getString(R.string.tt_name_trains);
                case CppTtType.TRAIN_AND_BUS:
                    return context.getString(R.string.tt_name_trains_buses);
                case CppTtType.BUS:
                    return context.getString(R.string.tt_name_buses);
                case CppTtType.TRAIN_AND_BUS_AND_MHD:
                    return context.getString(R.string.tt_name_trains_buses_mhd);
            }

            return getName();
        }

        public LocBounds getLocBound() {
            return locBound;
        }

        public int getType() {
            return type;
        }

        public int getFlags() {
            return flags;
        }

        public int getTtInd() {
            return ttInd;
        }

        public boolean getCanDisableVehicles() {
            return canDisableVehicles;
        }

        public boolean getCanDisableAgencies() {
            return canDisableAgencies;
        }

        public String getTransferFromId() {
            return transferFromId;
        }

        /**
         * Used by CppDataFile for each native timetable, with every field taken from the file.
         */
        public CppTtInfo(String id, String name, LocBounds locBound, int type, int flags,
            int ttInd, boolean canDisableVehicles, boolean canDisableAgencies,
                         String transferFromId, String URLName, boolean hasPolygon) {
            this.id = id;
            this.name = name;
            this.locBound = locBound;
            this.type = type;
            this.flags = flags;
            this.ttInd = ttInd;

            this.canDisableVehicles = canDisableVehicles;
            this.canDisableAgencies = canDisableAgencies;

            this.transferFromId = transferFromId;
            this.URLName = URLName;
            this.hasPolygon = hasPolygon;
        }

        public boolean getHasPolygon() {
            return hasPolygon;
        }

        public String getURLName() {
            return URLName;
        }

        private final String URLName;

        private final boolean hasPolygon;
    }

    public static class CppTtLists {
        public final ImmutableList<CppTtInfo> ttInfosPrimary;
        public final ImmutableList<CppTtInfo> ttInfosLastCities;
        public final ImmutableList<CppTtInfo> ttInfosRest;

        public CppTtLists(ImmutableList<CppTtInfo> primary, ImmutableList<CppTtInfo> lastCities, ImmutableList<CppTtInfo> rest) {
            this.ttInfosPrimary = primary;
            this.ttInfosLastCities = lastCities;
            this.ttInfosRest = rest;
        }
    }

    public static class CppDataFile extends CppNatObjects.CppNatObject {
        private final String fileName;
        private final DateTime version;
        private final CommonClasses.LargeHash hash;

        private final ImmutableList<CppTtInfo> ttInfos;
        /**
         * Holds the same CppTtInfo objects as ttInfos, keyed by id, for getTtInfo and
         * createTtLists.
         */
        private final n<String, CppTtInfo> mapTtInfos;

        /**
         * The temporary native string for the name is registered with the disposer and released
         * when runThrows returns. A nonzero error code from the wrapper is turned into
         * ERR_INCOMPATIBLE_DATA_FILE instead of a CppDataFile.
         */
        static CppDataFile create(final String fileName) throws TaskErrors.TaskException {
            return CppNatObjects.CppDisposer.runThrows(new CppNatObjects.CppDisposerCallbackThrows<CppDataFile>() {
                @Override
                public CppDataFile execute(CppNatObjects.CppDisposer disposer) throws TaskErrors.TaskException {
                    Utility.JniInt errCode = new Utility.JniInt();
                    long pointer = WrpFileDef.create(disposer.addP(CppUtils.CppStringUtils.create(fileName)), errCode);
                    if (errCode.value != 0) {
                        throw new TaskErrors.TaskException(CppCommon.CppError.ERR_INCOMPATIBLE_DATA_FILE);
                    }

                    return new CppDataFile(fileName, pointer);
                }
            });
        }

        private CppDataFile(String fileName, long pointer) {
            super(pointer);
            this.fileName = fileName;

            // The cast widens before multiplying, so the product is computed in long: a native
            // value of 3,000,000 times 1000 is 3,000,000,000, which would overflow an int.
            version = new DateTime(1000 * (long)WrpFileDef.getDataVersion(pointer), Zone.UTC);

            // The array is sized from the native hash length before getHash fills it, so both
            // calls must use the same pointer.
            byte[] digest = new byte[WrpFileDef.getHashLength(pointer)];
            WrpFileDef.getHash(pointer, digest);
            hash = new CommonClasses.LargeHash(digest);

            int ttCount = WrpFileDef.WrpTts.getCount(pointer);
            ImmutableList.a_2<CppTtInfo> listBuilder = ImmutableList.h();
            n.a_2<String, CppTtInfo> mapBuilder = n.j();
            // The loop index is stored as ttInd so that later native calls can address the same
            // timetable again.
            for (int i = 0; i < ttCount; ++i) {
                String id = CppUtils.CppStringUtils.getFromCpp(WrpFileDef.WrpTts.getIdS(pointer, i), true);
                String name = CppUtils.CppStringUtils.getFromCpp(WrpFileDef.WrpTts.getNameS(pointer, i), true);
                String transferFromId = CppUtils.CppStringUtils.getFromCpp(WrpFileDef.WrpTts.getTransferFromIdS(pointer, i), true);
                LocPoint swBound = CppUtils.CppLocationUtils.getLocPointFromCpp(WrpFileDef.WrpTts.getSwBoundLoc(pointer, i), true);
                LocPoint neBound = CppUtils.CppLocationUtils.getLocPointFromCpp(WrpFileDef.WrpTts.getNeBoundLoc(pointer, i), true);
                int type = WrpFileDef.WrpTts.getType(pointer, i);
                int flags = WrpFileDef.WrpTts.getFlags(pointer, i);

                int vehicleCount = WrpFileDef.WrpTts.WrpVehicles.getCount(pointer, i);
                int agencyCount = WrpFileDef.WrpTts.WrpAgencies.getCount(pointer, i);
                String URLName = CppUtils.CppStringUtils.getFromCpp(WrpFileDef.WrpTts.getURLNameS(pointer, i), true);
                boolean hasPolygon = WrpFileDef.WrpTts.hasPolygon(pointer, i);
                // Disabling is offered only when there is a choice: one vehicle or agency gives
                // false, and two or more give true.
                CppTtInfo ttInfo = new CppTtInfo(id, name, new LocBounds(swBound, neBound), type, flags, i, vehicleCount > 1, agencyCount > 1, transferFromId, URLName, hasPolygon);

                listBuilder.b(ttInfo);
                mapBuilder.b(id, ttInfo);
            }

            ttInfos = listBuilder.a();
            mapTtInfos = mapBuilder.b();
        }


        public String getFileName() {
            return fileName;
        }

        public DateTime getVersion() {
            return version;
        }

        public CommonClasses.LargeHash getHash() {
            return hash;
        }

        public ImmutableList<CppTtInfo> getTtInfos() {
            return ttInfos;
        }

        public n<String, CppTtInfo> getMapTtInfos() {
            return mapTtInfos;
        }

        /**
         * Only the part before the first dash is looked up, so "12-3" and "12" give the same
         * timetable. The argument must not be null. An unknown id does not return null but falls
         * back to getTtInfoForAllTimetables.
         */
        public CppTtInfo getTtInfo(String maybeSubId) {
            String id = maybeSubId;
            if (id.contains("-")) {
                id = id.split("-")[0];
            }

            CppTtInfo result = getMapTtInfos().get(id);
            if (result == null) {
                result = getTtInfoForAllTimetables();
            }

            return result;
        }

        /**
         * Returns the first entry of type TRAIN_AND_BUS_AND_MHD in iteration order, otherwise the
         * first entry of all; it gives null only when the file has no timetables.
         */
        private CppTtInfo getTtInfoForAllTimetables() {
            for (Map.Entry<String, CppTtInfo> e : getMapTtInfos().c()) {
                if (e.getValue().getType() == CppTtType.TRAIN_AND_BUS_AND_MHD)
                    return e.getValue();
            }

            return getMapTtInfos().isEmpty() ? null : getMapTtInfos().c().b().next().getValue();
        }

        /**
         * CppNatObject.dispose calls this at most once and then clears the pointer.
         */
        @Override
        protected void doDispose() {
            WrpFileDef.dispose(getPointer());
        }

        /**
         * Both static checks wrap the name in a native string that lives only for the call, and
         * neither needs an open CppDataFile.
         */
        public static boolean checkTimetableCRC(final String fullFileName) {
            return CppNatObjects.CppDisposer.run(new CppNatObjects.CppDisposerCallback<Boolean>() {
                @Override
                public Boolean execute(CppNatObjects.CppDisposer disposer) {
                    return WrpUtility.checkTimetableCRC(disposer.addP(CppUtils.CppStringUtils.create(fullFileName)));
                }
            });
        }

        public static boolean checkSameHash(final String fileName, final byte[] hash) {
            return CppNatObjects.CppDisposer.run(new CppNatObjects.CppDisposerCallback<Boolean>() {
                @Override
                public Boolean execute(CppNatObjects.CppDisposer disposer) {
                    return WrpUtility.checkSameHash(disposer.addP(CppUtils.CppStringUtils.create(fileName)), hash);
                }
            });
        }

        /**
         * lastCities must not be null. Primary holds the timetables whose area (polygon, else
         * bounds) contains a valid gps. If there are none, it holds the single nearest one in
         * range. Then every STATIC_SELECTION timetable is added. Last cities keep the caller's
         * order and skip unknown ids and ids already chosen by position. Rest holds every
         * timetable without STATIC_SELECTION, whatever the position.
         */
        public CppTtLists createTtLists(LocPoint gps, ImmutableList<String> lastCities) {
            ArrayList<CppTtInfo> ttInfosPrimary = new ArrayList<>();
            // Ids chosen by position are removed from this set so the last-cities list does not
            // repeat them. Static timetables added later are not removed, so they can appear in
            // both lists.
            HashSet<String> setRemainingLastCities = new HashSet<>(lastCities);

            // Without a valid position the primary list starts empty and ends up holding only
            // STATIC_SELECTION timetables.
            if (gps != null && gps.isValid()) {
                for (CppTtInfo tt : ttInfos) {
                    if (ttContainsLocPoint(tt, gps)) {
                        ttInfosPrimary.add(tt);
                        setRemainingLastCities.remove(tt.getId());
                    }
                }

                if (ttInfosPrimary.size() == 0) {
                    // no timetable contains the position: take the nearest one within range
                    ArrayList<TtWithDistance> ttWithDistances = new ArrayList<>();
                    for (CppTtInfo tt : ttInfos) {
                        // Timetables with invalid bounds have no usable center, so they can never
                        // be the nearest.
                        if (tt.getLocBound().isValid()) {
                            LocPoint p = tt.getLocBound().getCenter();
                            double distSquare = LocPoint.getDistSquare(gps.getLat(), gps.getLon(), p.getLat(), p.getLon());
                            // Only timetables whose squared center distance is at most 4e8
                            // qualify; comparing squares avoids taking a square root.
                            if (distSquare <= 4e8) {
                                ttWithDistances.add(new TtWithDistance(tt, distSquare));
                            }
                        }
                    }

                    if (ttWithDistances.size() > 1) {
                        // sort
                        Collections.sort(ttWithDistances);
                    }

                    // After sorting, index 0 is the closest. Collections.sort is stable, so when
                    // distances are equal the timetable that comes earlier in the file wins.
                    if (ttWithDistances.size() >= 1) {
                        ttInfosPrimary.add(ttWithDistances.get(0).tt);
                        setRemainingLastCities.remove(ttWithDistances.get(0).tt.getId());
                    }
                }
            }

            ImmutableList.a_2<CppTtInfo> lastCitiesBuilder = ImmutableList.h();
            // Iterates the caller's list rather than the set to keep its order. A repeated id is
            // added once per occurrence, because the set is only read here.
            for (String id : lastCities) {
                CppTtInfo tt = mapTtInfos.get(id);
                if (tt != null && setRemainingLastCities.contains(id)) {
                    lastCitiesBuilder.b(tt);
                }
            }

            ImmutableList.a_2<CppTtInfo> restBuilder = ImmutableList.h();
            for (CppTtInfo tt: ttInfos) {
                // The contains check keeps a static timetable that was already chosen by position
                // from being added a second time.
                if ((tt.getFlags() & CppTtFlags.STATIC_SELECTION) > 0) {
                    if (!ttInfosPrimary.contains(tt)) {
                        ttInfosPrimary.add(tt);
                    }
                } else {
                    restBuilder.b(tt);
                }
            }

            return new CppTtLists(ImmutableList.a(ttInfosPrimary), lastCitiesBuilder.a(), restBuilder.a());
        }

        /**
         * Pairs a timetable with its squared distance so the candidate list can be sorted in
         * ascending order.
         */
        private static class TtWithDistance implements Comparable<TtWithDistance> {
            public final CppTtInfo tt;
            public final double distSquare;

            public TtWithDistance(CppTtInfo tt, double distSquare) {
                this.tt = tt;
                this.distSquare = distSquare;
            }

            @Override
            public int compareTo(TtWithDistance another) {
                // Returns -1, 0 or 1 by explicit comparison; casting a double difference to int
                // would turn 0.4 into 0 and report a tie.
                return distSquare != another.distSquare ? (distSquare < another.distSquare ? -1 : 1) : 0;
            }
        }

        /**
         * A polygon, when present, is tested natively with the integer coordinates and the native
         * index. Otherwise the bounds rectangle is used with strict comparisons, so a point
         * exactly on an edge counts as outside. A timetable with neither gives false.
         */
        public boolean ttContainsLocPoint(CppDataFileClasses.CppTtInfo tt, LocPoint p) {
            if (p == null || !p.isValid()) return false;

            if (tt.getHasPolygon()) {
                return WrpFileDef.WrpTts.containsLocPoint(getPointer(), tt.getTtInd(), p.getIntLat(), p.getIntLon());
            } else if (tt.getLocBound().isValid()) {
                LocBounds bounds = tt.getLocBound();

                if (bounds.sw.getIntLat() < p.getIntLat() &&
                    p.getIntLat() < bounds.ne.getIntLat() &&
                    bounds.sw.getIntLon() < p.getIntLon() &&
                    p.getIntLon() < bounds.ne.getIntLon()) {
                    return true;
                }
            }

            return false;
        }

        // The int argument is not used.
        public CppDataFile(int variant, long ptr, String fileName) {
            this(fileName, ptr);
        }
    }
}
