package cz.welnorex.jizdnirady.wrp;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Offline autocomplete over the objects (towns and stops) of one timetable of a data file.
 */
public class WrpAcAlg {
    /** Object flags, as CppAcAlgClasses.CppObjectFlags. */
    static final int FLAG_TOWN = 1;
    static final int FLAG_STATION = 2;
    static final int FLAG_PRIORITY = 4;
    static final int FLAG_DONT_SHOW_ON_MAP = 8;

    /** Search type of departures: only stops can be chosen. */
    static final int SEARCH_TYPE_DEPARTURES_FROM = 2;

    /** Radius of the nearby search (empty mask with a location), in metres. */
    static final double NEARBY_RADIUS = 5000;

    static class Alg {
        final WrpFileDef.Data data;
        final WrpFileDef.Tt tt;

        Alg(WrpFileDef.Data data, WrpFileDef.Tt tt) {
            this.data = data;
            this.tt = tt;
        }
    }

    /**
     * One town or stop. Bounds (micro-degrees) are set for towns only; hasBounds tells.
     */
    public static class WrpAcObject {
        public final String name;
        public final int latE6, lonE6;
        public final boolean hasBounds;
        public final int swLatE6, swLonE6, neLatE6, neLonE6;
        public final int flags, trTypeIdFlags, listId;
        public final String city, district, country;
        final int usage;
        final String[] words;

        WrpAcObject(String[] f, int[] point, int[] sw, int[] ne) {
            name = f[1];
            latE6 = point[0];
            lonE6 = point[1];
            flags = Integer.parseInt(f[3]);
            trTypeIdFlags = Integer.parseInt(f[4]);
            usage = Integer.parseInt(f[5]);
            listId = Integer.parseInt(f[6]);
            city = f[7];
            district = f[8];
            country = f[9];
            hasBounds = sw != null;
            swLatE6 = hasBounds ? sw[0] : 0;
            swLonE6 = hasBounds ? sw[1] : 0;
            neLatE6 = hasBounds ? ne[0] : 0;
            neLonE6 = hasBounds ? ne[1] : 0;
            words = words(name);
        }

        /**
         * f: ttIds|name|lat,lon|flags|trTypeIdFlags|usage|listId|city|district|country[|sw|ne]
         */
        static WrpAcObject parse(String[] f) {
            if (f.length != 10 && f.length != 12)
                throw new IllegalArgumentException("bad stop " + String.join("|", f));
            return new WrpAcObject(f, WrpFileDef.parsePoint(f[2]),
                    f.length == 12 ? WrpFileDef.parsePoint(f[10]) : null,
                    f.length == 12 ? WrpFileDef.parsePoint(f[11]) : null);
        }
    }

    public static long create(long dataFilePtr, int ttInd) {
        return WrpCommon.register(new Alg(WrpFileDef.data(dataFilePtr), WrpFileDef.tt(dataFilePtr, ttInd)));
    }

    public static void dispose(long algPtr) {
        WrpCommon.release(algPtr);
    }

    /**
     * Objects whose name words start with every word of the mask, ignoring case and accents;
     * priority objects first, then those whose name starts with the mask, then the nearest (with
     * a location), then the most used. The mask " " lists the most used objects; the empty mask
     * with a location lists the stops within NEARBY_RADIUS, nearest first. Empty country or
     * district and listId 0 do not filter. At most maxCount objects.
     */
    public static List<WrpAcObject> getSuggestions(long algPtr, String mask, int searchType, boolean hasLoc,
                                                   final int latE6, final int lonE6, int maxCount,
                                                   String country, String district, int listId) {
        Alg alg = WrpCommon.get(algPtr, Alg.class);
        ArrayList<WrpAcObject> found = new ArrayList<>();
        Comparator<WrpAcObject> order;
        final String[] maskWords = words(mask);
        if (mask.isEmpty()) {
            if (!hasLoc)
                return found;
            for (WrpAcObject o : alg.tt.objects)
                if ((o.flags & FLAG_STATION) != 0 && matchesFilter(o, searchType, country, district, listId)
                        && distance(o, latE6, lonE6) <= NEARBY_RADIUS)
                    found.add(o);
            order = new Comparator<WrpAcObject>() {
                @Override
                public int compare(WrpAcObject a, WrpAcObject b) {
                    return Double.compare(distance(a, latE6, lonE6), distance(b, latE6, lonE6));
                }
            };
        } else if (maskWords.length == 0) {
            for (WrpAcObject o : alg.tt.objects)
                if (matchesFilter(o, searchType, country, district, listId))
                    found.add(o);
            order = BY_USAGE;
        } else {
            for (WrpAcObject o : alg.tt.objects)
                if (matchesMask(o, maskWords) && matchesFilter(o, searchType, country, district, listId))
                    found.add(o);
            final boolean byDistance = hasLoc;
            order = new Comparator<WrpAcObject>() {
                @Override
                public int compare(WrpAcObject a, WrpAcObject b) {
                    int c = Boolean.compare((b.flags & FLAG_PRIORITY) != 0, (a.flags & FLAG_PRIORITY) != 0);
                    if (c == 0)
                        c = Boolean.compare(b.words[0].startsWith(maskWords[0]), a.words[0].startsWith(maskWords[0]));
                    if (c == 0 && byDistance)
                        c = Double.compare(distance(a, latE6, lonE6), distance(b, latE6, lonE6));
                    return c != 0 ? c : BY_USAGE.compare(a, b);
                }
            };
        }
        Collections.sort(found, order);
        return found.size() > maxCount ? new ArrayList<>(found.subList(0, Math.max(0, maxCount))) : found;
    }

    /**
     * The object named exactly as text (ignoring case, accents and punctuation), else the first
     * suggestion for text as a mask; null when none matches or text is blank. Text comes as the
     * search forms send it, with the shortcuts in brackets ("Brno [*CZ], Malinovského náměstí");
     * country, district and listId come apart, so the bracket is left out of the name.
     */
    public static WrpAcObject getSimilar(long algPtr, String text, int searchType, String country, String district,
                                         int listId) {
        Alg alg = WrpCommon.get(algPtr, Alg.class);
        text = text == null ? "" : text.replaceFirst(" ?\\[[^\\]]*\\]", "");
        String[] textWords = words(text);
        if (textWords.length == 0)
            return null;
        WrpAcObject best = null;
        for (WrpAcObject o : alg.tt.objects)
            if (Arrays.equals(o.words, textWords) && matchesFilter(o, searchType, country, district, listId)
                    && (best == null || BY_USAGE.compare(o, best) < 0))
                best = o;
        if (best != null)
            return best;
        List<WrpAcObject> suggestions = getSuggestions(algPtr, text, searchType, false, 0, 0, 1, country, district, listId);
        return suggestions.isEmpty() ? null : suggestions.get(0);
    }

    /**
     * Objects shown on the map whose point lies inside the box (edges included).
     */
    public static List<WrpAcObject> getMapObjects(long algPtr, int searchType, int swLatE6, int swLonE6, int neLatE6,
                                                  int neLonE6) {
        Alg alg = WrpCommon.get(algPtr, Alg.class);
        ArrayList<WrpAcObject> found = new ArrayList<>();
        for (WrpAcObject o : alg.tt.objects)
            if ((o.flags & FLAG_DONT_SHOW_ON_MAP) == 0 && matchesFilter(o, searchType, null, null, 0)
                    && swLatE6 <= o.latE6 && o.latE6 <= neLatE6 && swLonE6 <= o.lonE6 && o.lonE6 <= neLonE6)
                found.add(o);
        return found;
    }

    static final Comparator<WrpAcObject> BY_USAGE = new Comparator<WrpAcObject>() {
        @Override
        public int compare(WrpAcObject a, WrpAcObject b) {
            int c = Integer.compare(b.usage, a.usage);
            return c != 0 ? c : a.name.compareTo(b.name);
        }
    };

    static boolean matchesMask(WrpAcObject o, String[] maskWords) {
        for (String maskWord : maskWords) {
            boolean found = false;
            for (String word : o.words)
                if (word.startsWith(maskWord)) {
                    found = true;
                    break;
                }
            if (!found)
                return false;
        }
        return true;
    }

    static boolean matchesFilter(WrpAcObject o, int searchType, String country, String district, int listId) {
        return (searchType != SEARCH_TYPE_DEPARTURES_FROM || (o.flags & FLAG_STATION) != 0)
                && (country == null || country.isEmpty() || country.equalsIgnoreCase(o.country))
                && (district == null || district.isEmpty() || district.equalsIgnoreCase(o.district))
                && (listId == 0 || listId == o.listId);
    }

    /**
     * Lower-case words without accents, split at anything that is not a letter or digit.
     */
    static String[] words(String s) {
        String plain = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}+", "").toLowerCase(Locale.ROOT);
        ArrayList<String> words = new ArrayList<>();
        for (String word : plain.split("[^\\p{L}\\p{N}]+"))
            if (!word.isEmpty())
                words.add(word);
        return words.toArray(new String[0]);
    }

    /** Metres, flat-earth approximation (fine within a country). */
    static double distance(WrpAcObject o, int latE6, int lonE6) {
        double dLat = (o.latE6 - latE6) / 1e6;
        double dLon = (o.lonE6 - lonE6) / 1e6 * Math.cos(Math.toRadians(latE6 / 1e6));
        return Math.sqrt(dLat * dLat + dLon * dLon) * 111320;
    }
}
