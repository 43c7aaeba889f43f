/*
 * Reads an offline timetable data file into memory and serves it to the native layer by handle.
 * create reads the file named by a WrpString handle. parse builds a Data holding the version, an
 * MD5 hash, class descriptions and timetables with their vehicles, agencies, SMS ticket lines,
 * outline and stops, and WrpCommon registers it. Every getter looks the Data up through data or tt
 * and throws on an unknown handle; getters ending in S return new WrpString handles.
 */
package cz.welnorex.jizdnirady.wrp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * An opened offline data file ("jrcz.ac"). The file is plain UTF-8 text, one record a line; its
 * header comment describes the records. Everything is read into memory by create, so the file
 * itself may be replaced while the handle lives.
 */
public class WrpFileDef {
    /**
     * Codes written to create's out parameter: ERR_READ when the file could not be read,
     * ERR_FORMAT when parse rejected its content.
     */
    static final int ERR_READ = 1;
    static final int ERR_FORMAT = 2;

    static class Data {
        int version;
        byte[] hash;
        final ArrayList<Tt> tts = new ArrayList<>();
        final ArrayList<String[]> classes = new ArrayList<>(); // id, lang, plugin, text
    }

    /**
     * One timetable, opened by a TT record; the records that follow, up to the next TT, fill its
     * lists. sw and ne are micro-degree points from parsePoint.
     */
    static class Tt {
        String id, name, urlName, transferFromId;
        int type, flags;
        int[] sw, ne;
        int[] polygon; // lat0, lon0, lat1, lon1, ... or null
        final ArrayList<String[]> vehicles = new ArrayList<>(); // id, text, isSubcategory
        final ArrayList<String> agencies = new ArrayList<>();
        final ArrayList<String> smsTickets = new ArrayList<>();
        final ArrayList<WrpAcAlg.WrpAcObject> objects = new ArrayList<>();
    }

    /**
     * errCode is 0 on success, else ERR_READ or ERR_FORMAT and 0 is returned.
     */
    public static long create(long fileNameStr, Utility.JniInt errCode) {
        byte[] content;
        try {
            // An unknown file name handle makes getJavaString throw IllegalArgumentException,
            // which lies outside this try and reaches the caller.
            content = readFile(WrpCommon.WrpString.getJavaString(fileNameStr));
        } catch (IOException e) {
            errCode.value = ERR_READ;
            return 0;
        }
        Data data;
        // Any RuntimeException from parse, such as a NumberFormatException or an index out of
        // range on a short record, becomes ERR_FORMAT, and nothing is registered.
        try {
            data = parse(content);
        } catch (RuntimeException e) {
            errCode.value = ERR_FORMAT;
            return 0;
        }
        errCode.value = 0;
        // register pre-increments a counter that starts at 0, so real handles start at 1 and the 0
        // returned on failure cannot be mistaken for one.
        return WrpCommon.register(data);
    }

    public static void dispose(long dataFilePtr) {
        WrpCommon.release(dataFilePtr);
    }

    public static int getDataVersion(long dataFilePtr) {
        return data(dataFilePtr).version;
    }

    public static int getHashLength(long dataFilePtr) {
        return data(dataFilePtr).hash.length;
    }

    /**
     * Copies at most out.length bytes, so a shorter buffer gets a truncated hash; size the buffer
     * with getHashLength first.
     */
    public static void getHash(long dataFilePtr, byte[] out) {
        byte[] hash = data(dataFilePtr).hash;
        System.arraycopy(hash, 0, out, 0, Math.min(hash.length, out.length));
    }

    public static class WrpTts {
        public static int getCount(long dataFilePtr) {
            return data(dataFilePtr).tts.size();
        }

        /**
         * Each S getter registers a new WrpString holding the text's UTF-8 bytes; the caller owns
         * that handle and must dispose it, and a null text becomes an empty string.
         */
        public static long getIdS(long dataFilePtr, int ttInd) {
            return WrpCommon.WrpString.create(tt(dataFilePtr, ttInd).id);
        }

        public static long getNameS(long dataFilePtr, int ttInd) {
            return WrpCommon.WrpString.create(tt(dataFilePtr, ttInd).name);
        }

        public static long getTransferFromIdS(long dataFilePtr, int ttInd) {
            return WrpCommon.WrpString.create(tt(dataFilePtr, ttInd).transferFromId);
        }

        public static long getURLNameS(long dataFilePtr, int ttInd) {
            return WrpCommon.WrpString.create(tt(dataFilePtr, ttInd).urlName);
        }

        public static long getSwBoundLoc(long dataFilePtr, int ttInd) {
            int[] sw = tt(dataFilePtr, ttInd).sw;
            return WrpCommon.WrpLocPoint.create(sw[0], sw[1]);
        }

        public static long getNeBoundLoc(long dataFilePtr, int ttInd) {
            int[] ne = tt(dataFilePtr, ttInd).ne;
            return WrpCommon.WrpLocPoint.create(ne[0], ne[1]);
        }

        public static int getType(long dataFilePtr, int ttInd) {
            return tt(dataFilePtr, ttInd).type;
        }

        public static int getFlags(long dataFilePtr, int ttInd) {
            return tt(dataFilePtr, ttInd).flags;
        }

        public static boolean hasPolygon(long dataFilePtr, int ttInd) {
            return tt(dataFilePtr, ttInd).polygon != null;
        }

        /**
         * Even-odd rule over the timetable's outline; false without an outline.
         */
        public static boolean containsLocPoint(long dataFilePtr, int ttInd, int latE6, int lonE6) {
            int[] poly = tt(dataFilePtr, ttInd).polygon;
            if (poly == null)
                return false;
            boolean inside = false;
            // i steps through the vertices two ints at a time while j trails on the previous
            // vertex; j starts at the last vertex, so the closing edge back to the first vertex is
            // tested too.
            for (int i = 0, j = poly.length - 2; i < poly.length; j = i, i += 2) {
                long latI = poly[i], lonI = poly[i + 1], latJ = poly[j], lonJ = poly[j + 1];
                // An edge counts only when it straddles the point's latitude, which also skips
                // edges of constant latitude and so avoids dividing by zero. The point toggles
                // inside when its longitude is lower than the edge's crossing. Example: for the
                // square 0..10 in both axes and the point 5,5, the edges at longitudes 0 and 10
                // straddle latitude 5, and only 5 < 10 toggles, so inside is true.
                if ((latI > latE6) != (latJ > latE6)
                        && lonE6 < lonI + (double) (lonJ - lonI) * (latE6 - latI) / (latJ - latI))
                    inside = !inside;
            }
            return inside;
        }

        public static class WrpVehicles {
            public static int getCount(long dataFilePtr, int ttInd) {
                return tt(dataFilePtr, ttInd).vehicles.size();
            }

            public static int getId(long dataFilePtr, int ttInd, int vehicleInd) {
                return Integer.parseInt(tt(dataFilePtr, ttInd).vehicles.get(vehicleInd)[0]);
            }

            public static long getTextS(long dataFilePtr, int ttInd, int vehicleInd) {
                return WrpCommon.WrpString.create(tt(dataFilePtr, ttInd).vehicles.get(vehicleInd)[1]);
            }

            public static boolean getIsSubcategory(long dataFilePtr, int ttInd, int vehicleInd) {
                return "1".equals(tt(dataFilePtr, ttInd).vehicles.get(vehicleInd)[2]);
            }
        }

        public static class WrpAgencies {
            public static int getCount(long dataFilePtr, int ttInd) {
                return tt(dataFilePtr, ttInd).agencies.size();
            }

            public static long getNameS(long dataFilePtr, int ttInd, int agencyInd) {
                return WrpCommon.WrpString.create(tt(dataFilePtr, ttInd).agencies.get(agencyInd));
            }
        }

        /**
         * Lines "SMS|city|name|remark|price|smsBody|smsNumber", "EN_SMS|..." for other languages.
         */
        public static class WrpSmsTickets {
            public static int getCount(long dataFilePtr, int ttInd) {
                return tt(dataFilePtr, ttInd).smsTickets.size();
            }

            public static long getTextS(long dataFilePtr, int ttInd, int smsTicketInd) {
                return WrpCommon.WrpString.create(tt(dataFilePtr, ttInd).smsTickets.get(smsTicketInd));
            }
        }
    }

    /**
     * Class descriptions of a data file; the handle may also be an algorithm built on the file.
     * Any other handle has none.
     */
    public static class WrpClassDescriptions {
        /**
         * A handle of either a Data or a WrpAcAlg.Alg resolves to the file's classes, since the
         * Alg keeps its Data. Any other or unknown handle yields a fresh empty list, so getCount
         * returns 0 instead of throwing.
         */
        private static ArrayList<String[]> classes(long pointer) {
            Data data = WrpCommon.find(pointer, Data.class);
            if (data == null) {
                WrpAcAlg.Alg alg = WrpCommon.find(pointer, WrpAcAlg.Alg.class);
                data = alg == null ? null : alg.data;
            }
            return data == null ? new ArrayList<String[]>() : data.classes;
        }

        public static int getCount(long pointer) {
            return classes(pointer).size();
        }

        public static long getIdS(long pointer, int ind) {
            return WrpCommon.WrpString.create(classes(pointer).get(ind)[0]);
        }

        public static int getLang(long pointer, int ind) {
            return Integer.parseInt(classes(pointer).get(ind)[1]);
        }

        public static long getPluginS(long pointer, int ind) {
            return WrpCommon.WrpString.create(classes(pointer).get(ind)[2]);
        }

        public static long getTextS(long pointer, int ind) {
            return WrpCommon.WrpString.create(classes(pointer).get(ind)[3]);
        }
    }

    static Data data(long dataFilePtr) {
        return WrpCommon.get(dataFilePtr, Data.class);
    }

    static Tt tt(long dataFilePtr, int ttInd) {
        return data(dataFilePtr).tts.get(ttInd);
    }

    static byte[] readFile(String fileName) throws IOException {
        return Files.readAllBytes(new File(fileName).toPath());
    }

    static byte[] md5(byte[] content) {
        try {
            // MD5 is among the digests every Java platform must support, so this branch is not
            // expected to run; if it did, create would report ERR_FORMAT.
            return MessageDigest.getInstance("MD5").digest(content);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Converts "lat,lon" in decimal degrees to micro-degrees, rounded to the nearest integer:
     * "50.5,14.25" gives {50500000, 14250000}. Text that does not split into two parts, or a part
     * that is not a number, throws.
     */
    static int[] parsePoint(String latLon) {
        String[] parts = latLon.trim().split(",");
        if (parts.length != 2)
            throw new IllegalArgumentException("bad point " + latLon);
        return new int[] {(int) Math.round(Double.parseDouble(parts[0]) * 1e6),
                (int) Math.round(Double.parseDouble(parts[1]) * 1e6)};
    }

    /**
     * Throws a RuntimeException on any malformed record.
     */
    static Data parse(byte[] content) {
        Data data = new Data();
        // The hash covers the raw bytes, so any change to the file, including comments and line
        // endings, changes it.
        data.hash = md5(content);
        // Maps timetable ids to timetables so that STOP records can attach to each timetable they
        // name; a TT record must come before any stop that names it.
        HashMap<String, Tt> ttsById = new HashMap<>();
        Tt tt = null;
        boolean header = false;
        // Splitting at \n and stripping one trailing \r accepts both Unix and Windows line
        // endings.
        for (String line : new String(content, StandardCharsets.UTF_8).split("\n")) {
            if (line.endsWith("\r"))
                line = line.substring(0, line.length() - 1);
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            int bar = line.indexOf('|');
            // A line whose first field ends in SMS (for example SMS or EN_SMS) is stored whole for
            // the current timetable. This test runs before the header test, so such a line before
            // any TT throws through current.
            if (bar > 0 && line.substring(0, bar).endsWith("SMS")) {
                current(tt).smsTickets.add(line);
                continue;
            }
            int space = line.indexOf(' ');
            String key = space < 0 ? line : line.substring(0, space);
            String rest = space < 0 ? "" : line.substring(space + 1);
            if (!header) {
                if (!line.equals("JRCZAC 1"))
                    throw new IllegalArgumentException("not a data file");
                header = true;
                continue;
            }
            // The limit -1 keeps trailing empty fields, so empty last fields still count toward
            // field-number checks such as WrpAcObject.parse's 10 or 12.
            String[] f = rest.split("\\|", -1);
            switch (key) {
                case "VERSION":
                    data.version = Integer.parseInt(rest.trim());
                    break;
                case "CLASS":
                    // Splitting into at most 4 parts lets the text field contain '|', while fewer
                    // than 4 parts throws. parseInt checks the lang field now, so getLang can
                    // parse it later.
                    f = rest.split("\\|", 4);
                    Integer.parseInt(f[1]);
                    data.classes.add(new String[] {f[0], f[1], f[2], f[3]});
                    break;
                case "TT":
                    // Each TT opens a new current timetable. A repeated id replaces the map entry,
                    // so later STOP records go to the newest one, while both stay in tts.
                    tt = new Tt();
                    tt.id = f[0];
                    tt.name = f[1];
                    tt.urlName = f[2];
                    tt.type = Integer.parseInt(f[3]);
                    tt.flags = Integer.parseInt(f[4]);
                    tt.transferFromId = f[5];
                    tt.sw = parsePoint(f[6]);
                    tt.ne = parsePoint(f[7]);
                    data.tts.add(tt);
                    ttsById.put(tt.id, tt);
                    break;
                case "POLY":
                    // Points are separated by whitespace, each one a lat,lon pair; fewer than 3
                    // cannot enclose an area, and a second POLY replaces the first.
                    String[] points = rest.trim().split("\\s+");
                    if (points.length < 3)
                        throw new IllegalArgumentException("polygon needs 3 points");
                    int[] polygon = new int[points.length * 2];
                    for (int i = 0; i < points.length; i++) {
                        int[] p = parsePoint(points[i]);
                        polygon[2 * i] = p[0];
                        polygon[2 * i + 1] = p[1];
                    }
                    current(tt).polygon = polygon;
                    break;
                case "VEH":
                    // Checks now that the id is an integer so getId can parse it later; a VEH line
                    // needs at least 3 fields.
                    Integer.parseInt(f[0]);
                    current(tt).vehicles.add(new String[] {f[0], f[1], f[2]});
                    break;
                case "AGENCY":
                    current(tt).agencies.add(rest.trim());
                    break;
                case "STOP":
                    WrpAcAlg.WrpAcObject object = WrpAcAlg.WrpAcObject.parse(f);
                    // f[0] lists timetable ids separated by commas; the same parsed object joins
                    // each named timetable, and an id not yet declared by a TT rejects the file.
                    for (String ttId : f[0].split(",")) {
                        Tt owner = ttsById.get(ttId.trim());
                        if (owner == null)
                            throw new IllegalArgumentException("unknown timetable " + ttId);
                        owner.objects.add(object);
                    }
                    break;
                case "CRC":
                    break;
                default:
                    throw new IllegalArgumentException("unknown record " + key);
            }
        }
        if (!header)
            throw new IllegalArgumentException("empty data file");
        return data;
    }

    /**
     * Returns the open timetable for records that need one; before the first TT it throws, which
     * makes create report ERR_FORMAT.
     */
    private static Tt current(Tt tt) {
        if (tt == null)
            throw new IllegalArgumentException("record outside a timetable");
        return tt;
    }
}
