package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import a.JsonHelper;
import t5.ImmutableList;
import z7.ParcelCreator;
import z7.ParcelReader;
import z7.ParcelWriter;

/**
 * Configuration of one region that offers special tickets: identity, type, area, limits, allowed
 * activation types, filters and ticket groups.
 */
public class EswsSpecialOffers$EswsSpecialOffersRegionInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new EswsParcelCreator(15);
    /**
     * Possible values of regionType.
     */
    public static final int REGION_TYPE_KRAJ = 0;
    public static final int REGION_TYPE_MESTO = 1;
    private final int allowedActivationTypes;
    private final String areaCoordinates;
    private final String crwsCombinationId;
    private final String id;
    private final ImmutableList filters;
    private final ImmutableList groups;
    private final boolean hasRequiredStopSelection;
    private final int maxCount;
    private final int minVersionAndroid;
    private final String name;
    private final int regionType;

    public EswsSpecialOffers$EswsSpecialOffersRegionInfo(JSONObject json) throws JSONException {
        this.id = JsonHelper.readString("id", json);
        this.name = JsonHelper.readString("name", json);
        // optInt yields 0 when the key is missing, so a region without regionType is treated as
        // REGION_TYPE_KRAJ.
        this.regionType = json.optInt("regionType");
        this.areaCoordinates = JsonHelper.readString("areaCoordinates", json);
        this.crwsCombinationId = JsonHelper.readString("crwsCombinationId", json);
        // minVersionAndroid and maxCount likewise default to 0 when absent.
        this.minVersionAndroid = json.optInt("minVersionAndroid");
        this.maxCount = json.optInt("maxCount");
        this.hasRequiredStopSelection = json.optBoolean("hasRequiredStopSelection");
        // The mask is never 0 after this call.
        this.allowedActivationTypes = readAllowedActivationTypes(json);
        JSONArray filtersArray = JsonHelper.readJsonArray("filters", json);
        r0.i_2.e(4, "initialCapacity");
        Object[] filterElements = new Object[4];
        int filterCount = 0;
        for (int index = 0; index < filtersArray.length(); index++) {
            EswsSpecialOffers$EswsSpecialOffersFilterInfo filter = new EswsSpecialOffers$EswsSpecialOffersFilterInfo(filtersArray.getJSONObject(index));
            int newCount = filterCount + 1;
            // grow the backing array when it is full
            if (filterElements.length < newCount) {
                filterElements = Arrays.copyOf(filterElements, t5.b.c(filterElements.length, newCount));
            }
            filterElements[filterCount] = filter;
            filterCount = newCount;
        }
        this.filters = ImmutableList.h(filterCount, filterElements);
        // Groups are parsed the same way as filters, with the same initial capacity of 4.
        JSONArray groupsArray = JsonHelper.readJsonArray("groups", json);
        r0.i_2.e(4, "initialCapacity");
        Object[] groupElements = new Object[4];
        int groupCount = 0;
        for (int index = 0; index < groupsArray.length(); index++) {
            EswsSpecialOffers$EswsSpecialOffersGroupInfo group = new EswsSpecialOffers$EswsSpecialOffersGroupInfo(groupsArray.getJSONObject(index));
            int newCount = groupCount + 1;
            if (groupElements.length < newCount) {
                groupElements = Arrays.copyOf(groupElements, t5.b.c(groupElements.length, newCount));
            }
            groupElements[groupCount] = group;
            groupCount = newCount;
        }
        this.groups = ImmutableList.h(groupCount, groupElements);
    }

    /**
     * Builds a bit mask of activation types. An explicit non-zero allowedActivationTypes wins;
     * hasManualActivationAllowed matters only when that key is missing or 0. Examples:
     * allowedActivationTypes 2 with hasManualActivationAllowed true gives 2;
     * hasManualActivationAllowed true alone gives 7; neither key gives 1.
     */
    private static int readAllowedActivationTypes(JSONObject json) {
        int optInt = json.optInt("allowedActivationTypes");
        if (optInt == 0 && json.optBoolean("hasManualActivationAllowed")) {
            optInt = 7;
        }
        if (optInt != 0) {
            return optInt;
        }
        // nothing set: only the default activation type
        return 1;
    }

    public int getAllowedActivationTypes() {
        return this.allowedActivationTypes;
    }

    public String getAreaCoordinates() {
        return this.areaCoordinates;
    }

    public String getCrwsCombinationId() {
        return this.crwsCombinationId;
    }

    public ImmutableList getFilters() {
        return this.filters;
    }

    public ImmutableList getGroups() {
        return this.groups;
    }

    public String getId() {
        return this.id;
    }

    public int getMaxCount() {
        return this.maxCount;
    }

    public int getMinVersionAndroid() {
        return this.minVersionAndroid;
    }

    public String getName() {
        return this.name;
    }

    public int getRegionType() {
        return this.regionType;
    }

    public boolean hasRequiredStopSelection() {
        return this.hasRequiredStopSelection;
    }

    /**
     * True when any bit of activationType is set in the mask. With mask 7, types 1, 2 and 4 pass
     * and 8 does not. activationType 0 never passes.
     */
    public boolean isActivationTypeAllowed(int activationType) {
        return (activationType & this.allowedActivationTypes) != 0;
    }

    /**
     * Eleven fields are written in a fixed order. The reader constructor must read them in exactly
     * this order, and any new field has to go in the same position on both sides.
     */
    @Override
    public void save(ParcelWriter parcelWriter, int flags) {
        parcelWriter.write(this.id);
        parcelWriter.write(this.name);
        parcelWriter.write(this.regionType);
        parcelWriter.write(this.areaCoordinates);
        parcelWriter.write(this.crwsCombinationId);
        parcelWriter.write(this.minVersionAndroid);
        parcelWriter.write(this.maxCount);
        parcelWriter.write(this.hasRequiredStopSelection);
        parcelWriter.write(this.allowedActivationTypes);
        parcelWriter.write(this.filters, flags);
        parcelWriter.write(this.groups, flags);
    }

    public EswsSpecialOffers$EswsSpecialOffersRegionInfo(ParcelReader parcelReader) {
        this.id = parcelReader.readString();
        this.name = parcelReader.readString();
        this.regionType = parcelReader.readInt();
        this.areaCoordinates = parcelReader.readString();
        this.crwsCombinationId = parcelReader.readString();
        this.minVersionAndroid = parcelReader.readInt();
        this.maxCount = parcelReader.readInt();
        this.hasRequiredStopSelection = parcelReader.readBoolean();
        this.allowedActivationTypes = parcelReader.readInt();
        this.filters = parcelReader.readImmutableList(EswsSpecialOffers$EswsSpecialOffersFilterInfo.CREATOR);
        this.groups = parcelReader.readImmutableList(EswsSpecialOffers$EswsSpecialOffersGroupInfo.CREATOR);
    }
}
