/*
 * Builds web links to a journey-planner site that repeat an in-app connection search or show a
 * connection overview. buildSearchUrl turns a saved search and its extended options into an
 * ampersand-joined query. It adds each pair through addParam, which drops empty values and
 * percent-encodes the rest, and it leaves out values equal to the defaults. buildOverviewUrl
 * instead packs a combination id and a second token into one DES-encrypted, URL-safe Base64
 * parameter. Both start from buildConnectionUrl, which adds a timetable-specific path segment when
 * the application's timetable engine has one. Walking limits come from Firebase Remote Config.
 */
package app.util2;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import cz.welnorex.jizdnirady.activity.MainActivity;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.cpp.CppDataFileClasses;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.crws.CrwsEnums;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import cz.welnorex.jizdnirady.crws.CrwsUtils;
import cz.welnorex.jizdnirady.db.FjParamsDb;
import time.DateTime;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public abstract class IdosLinks {

    /**
     * Initialisation vector for the CBC cipher in encryptDes; DES works on 8-byte blocks, so this
     * array must stay exactly 8 bytes long.
     */
    public static final byte[] DES_IV = {18, 52, 86, 120, -112, -85, -51, -17};
    /**
     * Hour without a leading zero, so 7:05 rather than 07:05; joda formatters are immutable and
     * can be shared.
     */
    public static final DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("H:mm");

    /**
     * A null or empty key or value skips the pair, which lets callers pass optional values
     * unchecked; for example "trt" with "" adds nothing, while "f" with "A B" adds "f=A%20B".
     */
    public static void addParam(List<String> list, String str, String str2) {
        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(str2)) {
            list.add(str + "=" + encodeParam(str2));
        }
    }

    /**
     * str picks the timetable for the path, and str2 is cut with cutAtSeparator before the payload
     * "cut;str3" is encrypted; the result is null when either token is empty or encryption fails.
     */
    public static String buildOverviewUrl(String str, String str2, String str3) {
        if (TextUtils.isEmpty(str2) || TextUtils.isEmpty(str3)) {
            return null;
        }
        String buildConnectionUrl = buildConnectionUrl(str, "prehled");
        String encryptDes = encryptDes(cutAtSeparator(str2) + ";" + str3);
        if (TextUtils.isEmpty(buildConnectionUrl) || TextUtils.isEmpty(encryptDes)) {
            return null;
        }
        return buildConnectionUrl + "?p=" + encryptDes;
    }

    /**
     * Returns null when there is no saved search or either endpoint is missing. Pairs are added in
     * a fixed order ending with cmd=cmdSearch; the handle, connection id and arrival time are
     * added only when both num and the connection are given.
     */
    public static String buildSearchUrl(FjParamsDb.FjParam fjParam, Integer num, CrwsConnections.CrwsConnectionInfo crwsConnections$CrwsConnectionInfo) {
        if (fjParam == null || fjParam.getFrom3() == null || fjParam.getTo2() == null) {
            return null;
        }
        String buildConnectionUrl = buildConnectionUrl(fjParam.getCombId(), "vysledky");
        if (TextUtils.isEmpty(buildConnectionUrl)) {
            return null;
        }
        // A search with no stored time links to the current moment.
        DateTime searchTime = fjParam.getSearchTime() != null ? fjParam.getSearchTime() : DateTime.now();
        FjParamsDb.FjExtParam extParam = fjParam.getExtParam();
        // Both limits are resolved once, so the same values drive the af flag and the ma/maf
        // pairs.
        long maxFirstWalk = getMaxFirstWalk(extParam);
        long maxTotalWalk = getMaxTotalWalk(extParam);
        ArrayList arrayList = new ArrayList();
        addParam(arrayList, "date", CrwsUtils.formatIsoDateTime(searchTime));
        addParam(arrayList, "time", timeFormatter.print(searchTime));
        addParam(arrayList, "f", getPlaceName(fjParam.getFrom3()));
        addParam(arrayList, "fc", getPlaceIdForUrl(fjParam.getFrom3()));
        addParam(arrayList, "t", getPlaceName(fjParam.getTo2()));
        addParam(arrayList, "tc", getPlaceIdForUrl(fjParam.getTo2()));
        if (fjParam.isArrival()) {
            addParam(arrayList, "arr", "true");
        }
        if (extParam.isDirectJourneysOnly()) {
            addParam(arrayList, "direct", "true");
        }
        if (hasAdvancedParams(extParam, maxFirstWalk, maxTotalWalk)) {
            addParam(arrayList, "af", "true");
        }
        // The via place uses getPlaceNameForUrl, unlike f and t, so only here are district words
        // shrunk and ';' turned into '@'.
        if (extParam.getVia() != null && extParam.getVia().getItem() != null && !TextUtils.isEmpty(extParam.getVia().getItem().getName())) {
            addParam(arrayList, "v", getPlaceNameForUrl(extParam.getVia()));
            addParam(arrayList, "vc", getPlaceIdForUrl(extParam.getVia()));
        }
        // Values equal to the defaults (4 changes, 20 for each walking limit) are left out, and a
        // negative minimum interchange time sends no mint pair.
        if (extParam.getMaxChanges() != 4) {
            addParam(arrayList, "mch", String.valueOf(extParam.getMaxChanges()));
        }
        if (maxTotalWalk != 20) {
            addParam(arrayList, "ma", String.valueOf(maxTotalWalk));
        }
        if (maxFirstWalk != 20) {
            addParam(arrayList, "maf", String.valueOf(maxFirstWalk));
        }
        if (extParam.getMinInterchangeTime() >= 0) {
            addParam(arrayList, "mint", String.valueOf(extParam.getMinInterchangeTime()));
        }
        addParam(arrayList, "trt", vehicleCodesParam(extParam.getVehicles()));
        addParam(arrayList, "own", extParam.getAgenciesString());
        int flags = extParam.getFlags();
        // Bits 1 and 2 each add their own pair, while bits 4, 8 and 32 are folded into fcs by
        // vehicleCodes.
        if ((flags & 1) != 0) {
            addParam(arrayList, "lowd", "1");
        }
        if ((flags & 2) != 0) {
            addParam(arrayList, "lowdtr", "1");
        }
        addParam(arrayList, "fcs", vehicleCodes(flags));
        if (num != null && crwsConnections$CrwsConnectionInfo != null) {
            addParam(arrayList, "handleconnthere", String.valueOf(num));
            addParam(arrayList, "connidthere", String.valueOf(crwsConnections$CrwsConnectionInfo.getId()));
            addParam(arrayList, "arrivalThere", CrwsUtils.formatDateTime(crwsConnections$CrwsConnectionInfo.getArrDateTime()));
        }
        addParam(arrayList, "cmd", "cmdSearch");
        return buildConnectionUrl + "?" + TextUtils.join("&", arrayList);
    }

    /**
     * str2 is the page segment, such as "vysledky" or "prehled". The URL always ends in '/', and
     * the timetable segment is left out when getUrlName gives "".
     */
    public static String buildConnectionUrl(String str, String str2) {
        String urlName = getUrlName(str);
        if (TextUtils.isEmpty(urlName)) {
            return "https://idos.cz/spojeni/" + str2 + "/";
        }
        return "https://idos.cz/" + urlName + "/spojeni/" + str2 + "/";
    }

    // Cuts the string at the first '\' or '-'
    public static String cutAtSeparator(String str) {
        // Null or empty input yields "". Example: "AB-1\2" has '-' at index 2 and '\' at index 4,
        // the smaller index wins, and the result is "AB".
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        int indexOf = str.indexOf(92);
        int indexOf2 = str.indexOf(45);
        int i = -1;
        // When only one separator occurs its index is used; i stays -1 when neither occurs, so the
        // whole string is returned.
        if (indexOf >= 0 && indexOf2 >= 0) {
            indexOf = Math.min(indexOf, indexOf2);
        } else if (indexOf < 0) {
            if (indexOf2 >= 0) {
                i = indexOf2;
            }
            indexOf = i;
        }
        return indexOf >= 0 ? str.substring(0, indexOf) : str;
    }

    /**
     * Returns "" when the engine has no data file loaded or the cut id is empty; otherwise the URL
     * name comes from the data file's timetable info for that id.
     */
    public static String getUrlName(String str) {
        String cutAtSeparator = cutAtSeparator(str);
        CppDataFileClasses.CppDataFile dataFile = CommonApplication.getInstance().getCppEngine().getDataFile();
        if (dataFile == null || cutAtSeparator.isEmpty()) {
            return "";
        }
        return dataFile.getTtInfo(cutAtSeparator).getURLName();
    }

    /**
     * Uri.encode keeps letters, digits and the listed characters literal, so ';', ':', '/', '@'
     * and '%' pass through, while spaces, '&' and '=' are percent-escaped and so do not split the
     * query.
     */
    public static String encodeParam(String str) {
        return Uri.encode(str, "-_.!~*'()@:$,;/?:%[]");
    }

    // DES encryption with URL-safe replacements of the Base64 characters '+', '/' and '='
    public static String encryptDes(String str) {
        // Mode 1 is encryption and Base64 flag 2 means no line wrapping. PKCS5 padding rounds up
        // to whole 8-byte blocks, so a 5-byte input gives 8 cipher bytes and 12 Base64 characters.
        // A GeneralSecurityException yields null, which buildOverviewUrl turns into a null link.
        try {
            Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            instance.init(1, new SecretKeySpec("YOUR_KEY".getBytes(StandardCharsets.UTF_8), "DES"), new IvParameterSpec(DES_IV));
            return Base64.encodeToString(instance.doFinal(str.getBytes(StandardCharsets.UTF_8)), 2).replace('+', '.').replace('/', ':').replace('=', '-');
        } catch (GeneralSecurityException unused) {
            return null;
        }
    }

    /**
     * Position objects keep the plain name. For other places the "; okres", "; district" and ";
     * Kreis" markers shrink to ";", and every ';' then becomes '@', so "X; okres Y" becomes "X@
     * Y".
     */
    public static String getPlaceNameForUrl(CrwsPlaces.CrwsTimetableObjectInfo crwsPlaces$CrwsTimetableObjectInfo) {
        String placeName = getPlaceName(crwsPlaces$CrwsTimetableObjectInfo);
        return isPositionObject(crwsPlaces$CrwsTimetableObjectInfo) ? placeName : placeName.replace("; okres", ";").replace("; district", ";").replace("; Kreis", ";").replace(';', '@');
    }

    /**
     * Bit 4 adds "3", bit 8 adds "2" and bit 32 adds "7", in that order: flags 44 give "3,2,7",
     * and flags 0 give "", which addParam drops.
     */
    public static String vehicleCodes(int i) {
        List arrayList = new ArrayList();
        if ((i & 4) != 0) {
            arrayList.add(String.valueOf(3));
        }
        if ((i & 8) != 0) {
            arrayList.add(String.valueOf(2));
        }
        if ((i & 32) != 0) {
            arrayList.add(String.valueOf(7));
        }
        return TextUtils.join(",", arrayList);
    }

    /**
     * Position objects send their name plus a literal "%myPosition=true" marker, whose '%'
     * survives encodeParam; other places send the list id of their item.
     */
    public static String getPlaceIdForUrl(CrwsPlaces.CrwsTimetableObjectInfo crwsPlaces$CrwsTimetableObjectInfo) {
        if (isPositionObject(crwsPlaces$CrwsTimetableObjectInfo)) {
            return getPlaceName(crwsPlaces$CrwsTimetableObjectInfo) + "%myPosition=true";
        }
        return String.valueOf(crwsPlaces$CrwsTimetableObjectInfo.getItem().getListId());
    }

    /**
     * The name comes from CrwsObjectName.getNameWithoutListId, and for position objects one
     * leading '#' is also dropped, so "#X" becomes "X".
     */
    public static String getPlaceName(CrwsPlaces.CrwsTimetableObjectInfo crwsPlaces$CrwsTimetableObjectInfo) {
        String nameWithoutListId = CrwsPlaces.CrwsObjectName.getNameWithoutListId(crwsPlaces$CrwsTimetableObjectInfo.getItem().getName());
        return isPositionObject(crwsPlaces$CrwsTimetableObjectInfo) ? nameWithoutListId.replaceFirst("^#", "") : nameWithoutListId;
    }

    /**
     * Returns 20 when b is false or maxHops is 0, and the magnitude otherwise: -15 gives 15 and 30
     * gives 30. 20 is the value buildSearchUrl treats as the default.
     */
    public static long getUnsignedPositiveNumberOrDefault(long maxHops, boolean b) {
        if (!b) {
            return 20L;
        } else if (maxHops == 0)
            return 20L;
        else if (maxHops < 0)
            return Math.abs(maxHops);
        else
            return maxHops;
    }

    /**
     * The Remote Config long under MAX_ARC_LENGTH_FROM_KEY is used only when isWalkingBeginningEnd
     * is true; a null param falls back to 20.
     */
    public static long getMaxFirstWalk(FjParamsDb.FjExtParam param) {
        FirebaseRemoteConfig remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        long maxHops = remoteConfig.getLong(MainActivity.MAX_ARC_LENGTH_FROM_KEY);
        return getUnsignedPositiveNumberOrDefault(maxHops, param != null && param.isWalkingBeginningEnd());
    }

    /**
     * Same rule as getMaxFirstWalk, but the value is read under MAX_ARC_LENGTH_TO_KEY.
     */
    public static long getMaxTotalWalk(FjParamsDb.FjExtParam fjExtParam) {
        return getUnsignedPositiveNumberOrDefault(FirebaseRemoteConfig.getInstance().getLong(MainActivity.MAX_ARC_LENGTH_TO_KEY), fjExtParam != null && fjExtParam.isWalkingBeginningEnd());
    }

    /**
     * Codes 0 to 9 each expand to a fixed list of ids; for example 3 gives 300, 309, 317 and 4
     * gives 306. Any other code is passed through as a one-element list, so 12 gives [12].
     */
    public static List<Integer> fromVehicleCode(int i) {
        return i != 0 ? i != 1 ? i != 2 ? i != 3 ? i != 4 ? i != 5 ? i != 6 ? i != 7 ? i != 8 ? i != 9 ? Arrays.asList(Integer.valueOf(i)) : Arrays.asList(303) : Arrays.asList(316) : Arrays.asList(400) : Arrays.asList(155, 307, 507) : Arrays.asList(302) : Arrays.asList(306) : Arrays.asList(300, 309, 317) : Arrays.asList(154, 200, 201, 202, 301, 304, 305, 308, 310, 311, 312, 314, 318, 319, 320) : Arrays.asList(315) : Arrays.asList(150, 151, 152, 153, 156);
    }

    /**
     * Only enabled vehicles that are not rail-or-bus contribute. The LinkedHashSet drops repeated
     * ids and keeps first-seen order, so codes 3 and 3 still give "300,309,317". No matching
     * vehicle gives "", and the trt pair is then skipped.
     */
    public static String vehicleCodesParam(List<FjParamsDb.Vehicle> list) {
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        for (FjParamsDb.Vehicle vehicle : list) {
            if (vehicle.isEnabled() && !vehicle.isRailOrBus()) {
                linkedHashSet.addAll(fromVehicleCode(vehicle.getId()));
            }
        }
        ArrayList arrayList = new ArrayList();
        Iterator it = linkedHashSet.iterator();
        while (it.hasNext()) {
            arrayList.add(String.valueOf(((Integer) it.next()).intValue()));
        }
        return TextUtils.join(",", arrayList);
    }

    /**
     * Follows buildSearchUrl's checks, so any non-default setting makes af true. Here, though, any
     * non-empty vehicle list counts, whether or not its vehicles are enabled, and so does any flag
     * bit. A null param gives false.
     */
    public static boolean hasAdvancedParams(FjParamsDb.FjExtParam param, long maxFirstWalk, long maxTotalWalk) {
        return param != null && ((param.getVia() != null && param.getVia().getItem() != null && !TextUtils.isEmpty(param.getVia().getItem().getName())) || param.isDirectJourneysOnly() || param.getMaxChanges() != 4 || param.getMinInterchangeTime() >= 0 || maxFirstWalk != 20 || maxTotalWalk != 20 || !param.getVehicles().isEmpty() || !TextUtils.isEmpty(param.getAgenciesString()) || param.getFlags() != 0);
    }

    /**
     * A null item or an empty name is not a position; otherwise the name must start with one of
     * the two location prefixes from CrwsEnums.
     */
    public static boolean isPositionObject(CrwsPlaces.CrwsTimetableObjectInfo info) {
        String name = null;

        if (info.getItem() != null) {
            name = info.getItem().getName();
        }
        return !TextUtils.isEmpty(name) && (name.startsWith(CrwsEnums.hashLocPrefix) || name.startsWith(CrwsEnums.locPrefix));
    }
}
