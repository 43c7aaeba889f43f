/*
 * Wraps a native timetable data file. The private constructor reads its version, hash and every
 * timetable entry through the native accessors once and keeps them as Java objects. The native
 * pointer stays alive for polygon tests until doDispose releases it. The static helpers and create
 * run their native calls through a disposer, which frees temporary native objects when each call
 * returns. createTtLists splits the timetables into primary, last-cities and rest lists using the
 * current location and a given id list. getTtInfo resolves an id to an entry, with
 * case-insensitive and catch-all fallbacks.
 */
package cz.welnorex.jizdnirady.cpp;

import com.google.android.gms.internal.ads.jz;

import cz.welnorex.jizdnirady.lib.base.CommonClasses$LargeHash;
import cz.welnorex.jizdnirady.lib.location.LocBounds;
import cz.welnorex.jizdnirady.lib.location.LocPoint;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$TaskException;
import cz.welnorex.jizdnirady.wrp.WrpFileDef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

public class CppDataFileClasses$CppDataFile extends CppNativeObject {

    /**
     * Pairs a timetable with its squared distance so candidates can be sorted nearest first; the
     * square is enough for ordering and avoids a square root.
     */
    public static class TtWithDistance implements Comparable<TtWithDistance> {

        public final CppDataFileClasses$CppTtInfo tt;
        public final double distSquare;

        public TtWithDistance(CppDataFileClasses$CppTtInfo tt, double distSquare) {
            this.tt = tt;
            this.distSquare = distSquare;
        }

        /**
         * Orders by ascending distSquare; equal distances compare as 0, so the stable
         * Collections.sort keeps their original order.
         */
        @Override
        public int compareTo(TtWithDistance other) {
            if (distSquare != other.distSquare) {
                return distSquare < other.distSquare ? -1 : 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Runs the hash comparison inside a disposer, so native objects registered on it are released
     * even if the call throws.
     */
    public static boolean checkSameHash(final String fileName, final byte[] hash) {
        return (Boolean) CppNatObjects$CppDisposer.run(new jz(13, fileName, hash));
    }

    /**
     * Follows the same pattern as checkSameHash: the call object gets the file name and runs under
     * a disposer that frees its native temporaries afterwards.
     */
    public static boolean checkTimetableCRC(final String fileName) {
        com.android.billingclient.api.a_2 crcCheck = new com.android.billingclient.api.a_2();
        crcCheck.a = fileName;
        return (Boolean) CppNatObjects$CppDisposer.run(crcCheck);
    }

    /**
     * runThrows lets the task exception from opening the file propagate, and the disposer still
     * cleans up on failure.
     */
    public static CppDataFileClasses$CppDataFile create(final String fileName) throws TaskErrors$TaskException {
        return (CppDataFileClasses$CppDataFile) CppNatObjects$CppDisposer.runThrows(new CreateDataFile(fileName, false));
    }

    public tb.c getVersion() {
        return version;
    }

    public CommonClasses$LargeHash getHash() {
        return hash;
    }

    public t5.i_2 getTtInfos() {
        return ttInfos;
    }

    public t5.m_2 getMapTtInfos() {
        return mapTtInfos;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Primary gets the timetables containing the location, or else the single nearest one within
     * the limit, plus every STATIC_SELECTION timetable. Last cities gets the entries for the ids
     * in tts, in tts order, minus those already primary. Rest gets every timetable without
     * STATIC_SELECTION. Ids are compared lowercased.
     */
    public CppDataFileClasses$CppTtLists createTtLists(LocPoint currentLoc, t5.i_2 tts) {
        ArrayList<CppDataFileClasses$CppTtInfo> ttInfosPrimary = new ArrayList<>();
        // Holds the lowercased ids from tts that may still go to the last-cities list; primary
        // picks are removed so they are not listed twice.
        HashSet<String> onlyIds = new HashSet<>();

        for (Object id: tts) {
            onlyIds.add(((String) id).toLowerCase());
        }

        // Without a valid location, the primary list only gets the STATIC_SELECTION timetables
        // added further down.
        if (currentLoc != null && currentLoc.isValid()) {
            for (Object ttObj: ttInfos) {
                CppDataFileClasses$CppTtInfo tt = (CppDataFileClasses$CppTtInfo) ttObj;
                if (ttContainsLocPoint(tt, currentLoc)) {
                    ttInfosPrimary.add(tt);
                    onlyIds.remove(tt.getId().toLowerCase());
                }
            }

            // No timetable contains the location, so fall back to the nearest one whose
            // bounding-box centre lies within the limit.
            if (ttInfosPrimary.size() == 0) {
                ArrayList<TtWithDistance> ttsWithDistances = new ArrayList<>();

                for (Object ttObj: ttInfos) {
                    CppDataFileClasses$CppTtInfo tt = (CppDataFileClasses$CppTtInfo) ttObj;
                    if (tt.getLocBound().isValid()) {
                        LocBounds locBound = tt.getLocBound();

                        // Takes the box centre as the integer midpoint of the int coordinates.
                        LocPoint center = new LocPoint(
                                (locBound.sw.getIntLat() + locBound.ne.getIntLat()) / 2,
                                (locBound.sw.getIntLon() + locBound.ne.getIntLon()) / 2);

                        // Each degree difference is scaled by a fixed factor and the squares are
                        // summed. For example, a centre 0.1 lat away with equal lon gives latDelta
                        // 11122.9 and a distSquare of about 123.7 million, under the limit.
                        double latDelta = (center.lat - currentLoc.lat) * 111229;
                        double lonDelta = (center.lon - currentLoc.lon) * 71695;
                        double distSquare = latDelta * latDelta + lonDelta * lonDelta;

                        // 20000 squared is 400,000,000, which still fits in an int. A centre 0.2
                        // lat away (distSquare about 494.9 million) is excluded.
                        final int MAX_DIST = 20000 * 20000;

                        if (distSquare <= MAX_DIST) {
                            ttsWithDistances.add(new TtWithDistance(tt, distSquare));
                        }
                    }
                }

                // Sorting ascending puts the nearest first, and only that one is taken.
                if (ttsWithDistances.size() > 1) {
                    Collections.sort(ttsWithDistances);
                }

                if (ttsWithDistances.size() >= 1) {
                    ttInfosPrimary.add(ttsWithDistances.get(0).tt);
                    onlyIds.remove(ttsWithDistances.get(0).tt.getId().toLowerCase());
                }
            }
        }

        t5.d ttInfosLastCitiesBuilder = t5.i_2.i();

        for (Object idObj: tts) {
            String id = (String) idObj;
            // Tries an exact-case lookup first, because the ids in tts may differ in case from the
            // file's keys.
            CppDataFileClasses$CppTtInfo tt = (CppDataFileClasses$CppTtInfo) mapTtInfos.get(id);
            if (tt == null) {
                // fall back to a case-insensitive lookup of the id
                for (Object entryObj: getMapTtInfos().entrySet()) {
                    Map.Entry ttEntry = (Map.Entry) entryObj;
                    if (((String) ttEntry.getKey()).equalsIgnoreCase(id)) {
                        tt = (CppDataFileClasses$CppTtInfo) ttEntry.getValue();
                        break;
                    }
                }
            }
            if (tt != null) {
                // Adds only ids still in onlyIds, which skips the location-based primary picks.
                if (onlyIds.contains(id.toLowerCase())) {
                    ttInfosLastCitiesBuilder.a(tt);
                }
            }
        }

        t5.d ttInfosRestBuilder = t5.i_2.i();

        for (Object ttObj: ttInfos) {
            CppDataFileClasses$CppTtInfo tt = (CppDataFileClasses$CppTtInfo) ttObj;
            // The flag is a single positive bit, so a non-zero AND means it is set. A flagged
            // timetable already found by location is not added twice, while an unflagged one found
            // by location also ends up in rest.
            if ((tt.getFlags() & CppDataFileClasses$CppTtFlags.STATIC_SELECTION) > 0) {
                if (!ttInfosPrimary.contains(tt)) {
                    ttInfosPrimary.add(tt);
                }
            } else {
                ttInfosRestBuilder.a(tt);
            }
        }

        t5.i_2 ttInfosPrimaryImm = t5.i_2.k(ttInfosPrimary);
        t5.i_2 ttInfosLastCities = ttInfosLastCitiesBuilder.f();
        t5.i_2 ttInfosRest = ttInfosRestBuilder.f();

        return new CppDataFileClasses$CppTtLists(ttInfosPrimaryImm, ttInfosLastCities, ttInfosRest);
    }

    /**
     * When a polygon is present, it is tested natively using the file pointer and the entry's
     * index. Otherwise the bounding box is used with strict comparisons, so a point exactly on an
     * edge counts as outside. Null or invalid points, and entries with neither shape, return
     * false.
     */
    public boolean ttContainsLocPoint(CppDataFileClasses$CppTtInfo tt, LocPoint p) {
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
    public CppDataFileClasses$CppDataFile(int variant, long ptr, String fileName) {
        this(fileName, ptr);
    }

    /**
     * Copies all entry data from the native file up front, so the getters never call native code;
     * only ttContainsLocPoint still uses the pointer.
     */
    private CppDataFileClasses$CppDataFile(String fileName, long ptr) {
        super(ptr, true);

        this.fileName = fileName;
        // The data version is multiplied as a long, so the scaling by 1000 cannot overflow an int.
        this.version = new tb.c(WrpFileDef.getDataVersion(ptr) * 1000L, tb.k_2.b);

        // The hash length comes from the native side, so the buffer is sized before getHash fills
        // it.
        byte[] hashBytes = new byte[WrpFileDef.getHashLength(ptr)];
        WrpFileDef.getHash(ptr, hashBytes);
        this.hash = new CommonClasses$LargeHash(hashBytes);

        int ttCount = WrpFileDef.WrpTts.getCount(ptr);

        t5.d ttInfosBuilder = t5.i_2.i();
        t5.k_2 mapTtInfosBuilder = t5.m_2.a();

        // Entries are read in native index order, and each keeps its ttInd so later native calls
        // address the same entry.
        for (int ttInd = 0; ttInd < ttCount; ttInd++) {
            String id = CppUtils$CppStringUtils.getFromCpp(WrpFileDef.WrpTts.getIdS(ptr, ttInd), true);
            String name = CppUtils$CppStringUtils.getFromCpp(WrpFileDef.WrpTts.getNameS(ptr, ttInd), true);
            String transferFromId = CppUtils$CppStringUtils.getFromCpp(WrpFileDef.WrpTts.getTransferFromIdS(ptr, ttInd), true);
            LocPoint swBoundLoc = CppUtils$CppLocationUtils.getLocPointFromCpp(WrpFileDef.WrpTts.getSwBoundLoc(ptr, ttInd), true);
            LocPoint neBoundLoc = CppUtils$CppLocationUtils.getLocPointFromCpp(WrpFileDef.WrpTts.getNeBoundLoc(ptr, ttInd), true);
            int type = WrpFileDef.WrpTts.getType(ptr, ttInd);
            int flags = WrpFileDef.WrpTts.getFlags(ptr, ttInd);
            int vehiclesCount = WrpFileDef.WrpTts.WrpVehicles.getCount(ptr, ttInd);
            int agenciesCount = WrpFileDef.WrpTts.WrpAgencies.getCount(ptr, ttInd);

            String URLName = CppUtils$CppStringUtils.getFromCpp(WrpFileDef.WrpTts.getURLNameS(ptr, ttInd), true);

            boolean hasPolygon = WrpFileDef.WrpTts.hasPolygon(ptr, ttInd);

            // canDisableVehicles and canDisableAgencies are true only when the entry has two or
            // more vehicles or agencies.
            CppDataFileClasses$CppTtInfo ttInfo = new CppDataFileClasses$CppTtInfo(id, name, new LocBounds(swBoundLoc, neBoundLoc), type,
                flags, ttInd, vehiclesCount > 1, agenciesCount > 1, transferFromId, URLName, hasPolygon);
            ttInfosBuilder.a(ttInfo);
            // Keys are the ids exactly as read, which is why lookups elsewhere add a
            // case-insensitive scan.
            mapTtInfosBuilder.b(id, ttInfo);
        }

        this.ttInfos = ttInfosBuilder.f();
        this.mapTtInfos = mapTtInfosBuilder.a(true);
    }

    /**
     * Frees the native file; ttContainsLocPoint must not be called on polygon entries afterwards,
     * since it passes this pointer on.
     */
    @Override
    public void doDispose() {
        WrpFileDef.dispose(getPointer());
    }

    /**
     * Returns the first entry of type TRAIN_AND_BUS_AND_MHD in map iteration order, else the first
     * entry of any type, or null only when the file has no timetables.
     */
    private CppDataFileClasses$CppTtInfo getTtInfoForAllTimetables() {
        for (Object entryObj: getMapTtInfos().entrySet()) {
            Map.Entry ttEntry = (Map.Entry) entryObj;
            if (((CppDataFileClasses$CppTtInfo) ttEntry.getValue()).getType() == CppDataFileClasses$CppTtType.TRAIN_AND_BUS_AND_MHD) {
                return (CppDataFileClasses$CppTtInfo) ttEntry.getValue();
            }
        }

        if (getMapTtInfos().isEmpty()) {
            return null;
        } else {
            return (CppDataFileClasses$CppTtInfo) ((Map.Entry) getMapTtInfos().entrySet().iterator().next()).getValue();
        }
    }

    /**
     * Drops everything from the first hyphen on, so "abc-2" looks up "abc". It then tries the
     * exact key, then a case-insensitive match, then the fallback entry, so the result is null
     * only for a file with no timetables.
     */
    public CppDataFileClasses$CppTtInfo getTtInfo(String id) {
        if (id.contains("-")) {
            id = id.split("-")[0];
        }

        CppDataFileClasses$CppTtInfo ttInfo = (CppDataFileClasses$CppTtInfo) getMapTtInfos().get(id);
        if (ttInfo == null) {
            for (Object entryObj: getMapTtInfos().entrySet()) {
                Map.Entry ttEntry = (Map.Entry) entryObj;
                if (((String) ttEntry.getKey()).equalsIgnoreCase(id)) {
                    return (CppDataFileClasses$CppTtInfo) ttEntry.getValue();
                }
            }
        }

        return ttInfo != null ? ttInfo : getTtInfoForAllTimetables();
    }

    private final String fileName;
    private final tb.c version;
    private final CommonClasses$LargeHash hash;
    /**
     * ttInfos keeps native index order for iteration; mapTtInfos holds the same entries keyed by
     * exact id.
     */
    private final t5.i_2 ttInfos;
    private final t5.m_2 mapTtInfos;
}
