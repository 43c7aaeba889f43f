/*
 * Holds the header data of one train: numbers, type and type name, flags, a color, a transport
 * type id, fixed codes, an info text and an ids line. The JSON constructor converts the server
 * color into Android's ARGB layout, and createJSON converts it back. save and the reader
 * constructor share one field order, and idsLine is read only from class versions above
 * LEGACY_VERSION_1. Static helpers expose fields to the train data class and map transport type
 * ids to groups used by the DRT check and line filtering. addCartFixedCode replaces fixedCodes
 * with an extended list and clears the cached ticket answer.
 */
package cz.welnorex.jizdnirady.crws;

import androidx.core.graphics.ColorUtils;

import apidata.ParcelCreator;
import apidata.ParcelReader;
import apidata.ParcelWriter;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import jsonutil.JsonHelper;
import t5.ImmutableList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrwsTrains$CrwsTrainInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new CrwsParcelCreator(26);
    /**
     * ttIndex and train are public and mutable, unlike most other fields.
     */
    public int ttIndex;
    public int train;
    private final String num1;
    private final String num2;
    private final String type;
    private final String typeName;
    private final int flags;
    private final int color;
    private final int id;
    /**
     * Not final, because addCartFixedCode replaces it with a longer list.
     */
    private ImmutableList fixedCodes;
    private final String info;
    private final String idsLine;
    private String shortName;
    private String fullName;
    /**
     * Cache for getCanBuyTicket: -1 means unknown, 0 no and 1 yes; addCartFixedCode resets it when
     * it changes fixedCodes.
     */
    private int canBuyTicket = -1;
    public static final int LEGACY_VERSION_1 = 1;

    public CrwsTrains$CrwsTrainInfo(final JSONObject json) throws JSONException {
        this.ttIndex = json.optInt("ttIndex");
        this.train = json.optInt("train");
        this.num1 = JsonHelper.getString("num1", json);
        this.num2 = JsonHelper.getString("num2", json);
        this.type = JsonHelper.getString("type", json);
        this.typeName = JsonHelper.getString("typeName", json);
        this.flags = json.optInt("flags");
        // the server sends the color with inverted alpha and swapped red and blue bytes
        int aRGB = json.optInt("color");
        int alfa = 0;
        int red = 0;
        int green = 0;
        int blue = 0;
        // Example: the server value 0x00FF8040 gives alfa 0xFF, red 0x40, green 0x80 and blue
        // 0xFF, so the stored color is 0xFF4080FF.
        alfa = 0xff - ((aRGB >> 24) & 0xff);
        red = (aRGB) & 0xff;
        green = (aRGB >> 8) & 0xff;
        blue = (aRGB >> 16) & 0xff;
        this.color = (alfa << 24) | (red << 16) | (green << 8) | blue;
        this.id = json.optInt("id");
        t5.d fixedCodesBuilder = ImmutableList.i();
        JSONArray fixedCodesArray = JsonHelper.getJSONArray("fixedCodes", json);
        for (int i = 0; i < fixedCodesArray.length(); i++) {
            fixedCodesBuilder.a(new CrwsTrains$CrwsFixedCodeInfo(fixedCodesArray.getJSONObject(i)));
        }
        this.fixedCodes = fixedCodesBuilder.f();
        this.info = JsonHelper.getString("info", json);
        this.idsLine = JsonHelper.getString("idsLine", json);

    }

    public static int getIdFrom(CrwsTrains$CrwsTrainInfo info) {
        return info.id;
    }

    public static String getIdsLineFrom(CrwsTrains$CrwsTrainInfo info) {
        return info.idsLine;
    }

    public static String getNum1From(CrwsTrains$CrwsTrainInfo info) {
        return info.num1;
    }

    public static String getNum2From(CrwsTrains$CrwsTrainInfo info) {
        return info.num2;
    }

    public static String getTypeFrom(CrwsTrains$CrwsTrainInfo info) {
        return info.type;
    }

    /**
     * Appends a code whose ttText is 'ě' and whose text and descExt are empty, so it passes isBuy
     * and getCanBuyTicket and is picked up by later legend collection. The current codes are
     * copied into a new list with the extra code at the end. Repeated calls append duplicates,
     * which a legend set then merges.
     */
    public void addCartFixedCode() {
        CrwsTrains$CrwsFixedCodeInfo code = new CrwsTrains$CrwsFixedCodeInfo("", Character.toString('ě'), "lze zakoupit jízdenku", "");
        List<CrwsTrains$CrwsFixedCodeInfo> newFixedCode = new ArrayList();
        newFixedCode.addAll(this.fixedCodes);
        newFixedCode.add(code);
        t5.d builder = new t5.d(4);
        builder.e(newFixedCode);
        this.fixedCodes = builder.f();
        this.canBuyTicket = -1;
    }

    public void addLegends(final Set<CrwsTrains$CrwsLegend> legends) {
        Iterator iterator = this.fixedCodes.iterator();

        while(iterator.hasNext()) {
            CrwsTrains$CrwsFixedCodeInfo fixedCode = (CrwsTrains$CrwsFixedCodeInfo)iterator.next();
            fixedCode.addLegends(legends);
        }
    }

    /**
     * True only when the train id maps to group 2, 3, 4 or 5 and either the list id divided by
     * 100000 is 2, 3 or 4 or the list id is exactly 9. Example: id 306 maps to group 4 and list id
     * 312345 gives 3, so the result is true. A null item gives false.
     */
    public boolean canFilterDeparturesByLine(final CrwsPlaces$CrwsGlobalListItemInfo globalListItem) {
        if (globalListItem == null) {
            return false;
        } else {
            int trType = getTrTypeFromTrTypeId(this.id);
            if (trType != 2 && trType != 3 && trType != 4 && trType != 5) {
                return false;
            } else {
                int listType = globalListItem.getListId() / 100000;
                return listType == 2 || listType == 3 || listType == 4 || globalListItem.getListId() == 9;
            }
        }
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("ttIndex", this.ttIndex);
        json.put("train", this.train);
        json.put("num1", this.num1);
        json.put("num2", this.num2);
        json.put("type", this.type);
        json.put("typeName", this.typeName);
        json.put("flags", this.flags);
        // swap red and blue back to the server's byte order
        int aRGB = this.color;
        // Only the low 24 bits are written, so alpha goes out as 0, which the JSON constructor
        // reads back as 0xFF; other alpha values do not survive a JSON round trip. Example:
        // 0xFF4080FF becomes 0x00FF8040.
        aRGB = ((aRGB & 0xff) << 16) | (aRGB & 0xff00) | ((aRGB & 0xff0000) >> 16);
        json.put("color", aRGB);
        json.put("id", this.id);
        JSONArray fixedCodesArray = new JSONArray();

        CrwsTrains$CrwsFixedCodeInfo fixedCode;
        for(Iterator iterator = this.fixedCodes.iterator(); iterator.hasNext(); fixedCodesArray.put(fixedCode.createJSON())) {
            fixedCode = (CrwsTrains$CrwsFixedCodeInfo)iterator.next();
        }

        json.put("fixedCodes", fixedCodesArray);
        json.put("info", this.info);
        json.put("idsLine", this.idsLine);
        return json;
    }

    /**
     * Uses isBuy, which accepts any ttText starting with the ticket character, while
     * getCanBuyTicket needs an exact match, so the two answers can differ for longer ttTexts.
     */
    public boolean fixedCodesContainsCart() {
        Iterator iterator = this.fixedCodes.iterator();

        CrwsTrains$CrwsFixedCodeInfo fixedCode;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            fixedCode = (CrwsTrains$CrwsFixedCodeInfo)iterator.next();
        } while(!fixedCode.isBuy());

        return true;
    }

    /**
     * Needs ttText to be exactly "ě". The answer is cached until the fixed codes change.
     */
    public boolean getCanBuyTicket() {
        if (this.canBuyTicket < 0) {
            Iterator iterator = this.fixedCodes.iterator();

            while(iterator.hasNext()) {
                CrwsTrains$CrwsFixedCodeInfo fixedCode = (CrwsTrains$CrwsFixedCodeInfo)iterator.next();
                if (fixedCode.getTtText().equals("ě")) {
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

    /**
     * With fullColor false the lighter color is recomputed on each call; hue and saturation are
     * kept and lightness is fixed.
     */
    public int getColor(final boolean fullColor) {
        return fullColor ? this.color : getLighterColor(this.color);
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
        // True for ids 300 through 399.
        return this.id / 100 == 3;
    }

    public boolean isDRT() {
        return getTrTypeFromTrTypeId(this.id) == 10;
    }

    @Override
    public void save(ParcelWriter writer, int flags) {
        writer.write(this.ttIndex);
        writer.write(this.train);
        writer.write(this.num1);
        writer.write(this.num2);
        writer.write(this.type);
        writer.write(this.typeName);
        writer.write(this.flags);
        // The color is saved already converted, so the reader constructor stores it as read,
        // without the byte shuffle applied to server values.
        writer.write(this.color);
        writer.write(this.id);
        writer.write(this.fixedCodes, flags);
        writer.write(this.info);
        writer.write(this.idsLine);
    }

    public CrwsTrains$CrwsTrainInfo(ParcelReader reader) {
        this.ttIndex = reader.readInt();
        this.train = reader.readInt();
        this.num1 = reader.readString();
        this.num2 = reader.readString();
        this.type = reader.readString();
        this.typeName = reader.readString();
        this.flags = reader.readInt();
        this.color = reader.readInt();
        this.id = reader.readInt();
        this.fixedCodes = reader.readImmutableList(CrwsTrains$CrwsFixedCodeInfo.CREATOR);
        this.info = reader.readString();

        // Parcels from version 1 or lower end after info, so idsLine is set to "" instead of being
        // read.
        int v = reader.getClassVersion(CrwsTrains$CrwsTrainInfo.class.getName());
        if (v <= LEGACY_VERSION_1) {
            this.idsLine = "";
        } else {
            this.idsLine = reader.readString();
        }
    }

    static public int getLighterColor(int originalColor) {
        float[] hsvColor = new float[3];
        // ColorUtils fills the array as hue, saturation and lightness, and index 2 is lightness.
        // Every result therefore has lightness 0.75, and two colors that differ only in lightness
        // come out identical.
        ColorUtils.colorToHSL(originalColor, hsvColor);
        hsvColor[2] = 0.75f;
        return ColorUtils.HSLToColor(hsvColor);

    }

    // Maps a transport type id to its type group; ids below 11 are already a group, unknown ids fall back to 2.
    public static int getTrTypeFromTrTypeId(long trTypeId) {
        // Negative ids also take this branch and come back unchanged. Example: 306 is found in the
        // fourth table and gives 4.
        if (trTypeId < 11) {
            return (int) trTypeId;
        }

        for (long trainType : new long[]{100L, 101L, 102L, 103L, 104L, 105L, 106L, 107L, 108L, 112L, 113L, 114L, 115L, 116L, 117L, 118L, 119L, 120L, 121L, 122L, 150L, 151L, 152L, 153L, 156L, 315L, 0L}) {
            if (trainType == trTypeId) {
                return 1;
            }
        }

        for (long trainType2 : new long[]{109L, 154L, 200L, 201L, 202L, 301L, 304L, 301L, 304L, 305L, 308L, 310L, 311L, 312L, 313L, 314L, 318L, 319L, 0L}) {
            if (trainType2 == trTypeId) {
                return 2;
            }
        }

        for (long trainType3 : new long[]{300L, 309L, 317L, 0L}) {
            if (trainType3 == trTypeId) {
                return 3;
            }
        }

        for (long trainType4 : new long[]{306L, 0L}) {
            if (trainType4 == trTypeId) {
                return 4;
            }
        }

        for (long trainType5 : new long[]{302L, 0L}) {
            if (trainType5 == trTypeId) {
                return 5;
            }
        }

        for (long trainType6 : new long[]{111L, 155L, 307L, 507L, 0L}) {
            if (trainType6 == trTypeId) {
                return 6;
            }
        }

        for (long trainType7 : new long[]{400L, 0L}) {
            if (trainType7 == trTypeId) {
                return 7;
            }
        }

        for (long trainType8 : new long[]{316L, 0L}) {
            if (trainType8 == trTypeId) {
                return 8;
            }
        }

        for (long trainType9 : new long[]{110L, 303L, 0L}) {
            if (trainType9 == trTypeId) {
                return 9;
            }
        }

        // 10 - DRT
        for (long trainType10 : new long[]{321L, 0L}) {
            if (trainType10 == trTypeId) {
                return 10;
            }
        }

        return 2;
    }

}
