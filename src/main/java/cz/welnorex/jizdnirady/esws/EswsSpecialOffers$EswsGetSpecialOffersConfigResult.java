package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$BaseError;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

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
 * Special-offers configuration in one of three states: error (regions null), not modified
 * (notModified true, regions null), or full config (regions plus the server's versionTimestamp).
 */
public class EswsSpecialOffers$EswsGetSpecialOffersConfigResult extends EswsBase$EswsResult<EswsSpecialOffers$EswsGetSpecialOffersConfigParam> {
    public static final ParcelCreator CREATOR = new EswsParcelCreator(12);
    private final boolean notModified;
    private final ImmutableList regions;
    private final String versionTimestamp;

    public EswsSpecialOffers$EswsGetSpecialOffersConfigResult(EswsSpecialOffers$EswsGetSpecialOffersConfigParam param, TaskErrors$ITaskError error, ImmutableList regions) {
        super(param, error);
        this.regions = regions;
        this.versionTimestamp = "";
        this.notModified = false;
    }

    public ImmutableList getRegions() {
        return this.regions;
    }

    public String getVersionTimestamp() {
        return this.versionTimestamp;
    }

    public boolean isNotModified() {
        return this.notModified;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int flags) {
        super.save(parcelWriter, flags);
        // versionTimestamp and notModified are always written. Regions are written only for a
        // valid, modified result; the reader constructor depends on exactly this order.
        parcelWriter.write(this.versionTimestamp);
        parcelWriter.write(this.notModified);
        if (!isValidResult() || this.notModified) {
            return;
        }
        parcelWriter.write(this.regions, flags);
    }

    public EswsSpecialOffers$EswsGetSpecialOffersConfigResult(EswsSpecialOffers$EswsGetSpecialOffersConfigParam param) {
        // A not-modified answer counts as success with no data. getRegions returns null here, so
        // isNotModified has to be checked first.
        super(param, TaskErrors$BaseError.ERR_OK);
        this.regions = null;
        this.versionTimestamp = "";
        this.notModified = true;
    }

    public EswsSpecialOffers$EswsGetSpecialOffersConfigResult(EswsSpecialOffers$EswsGetSpecialOffersConfigParam param, JSONObject json) throws JSONException {
        super(param, json);
        if (isValidResult()) {
            JSONArray array = JsonHelper.readJsonArray("regions", json);
            r0.i_2.e(4, "initialCapacity");
            // Starts with room for 4 regions; the array first grows when the fifth region is
            // added.
            Object[] elements = new Object[4];
            int size = 0;
            for (int index = 0; index < array.length(); index++) {
                EswsSpecialOffers$EswsSpecialOffersRegionInfo region = new EswsSpecialOffers$EswsSpecialOffersRegionInfo(array.getJSONObject(index));
                int newSize = size + 1;
                // grow the backing array when it is full
                if (elements.length < newSize) {
                    elements = Arrays.copyOf(elements, t5.b.c(elements.length, newSize));
                }
                elements[size] = region;
                size = newSize;
            }
            this.regions = ImmutableList.h(size, elements);
            // optString yields "" when the key is missing. An empty timestamp makes
            // EswsGetSpecialOffersConfigParam send no versionTimestamp parameter.
            this.versionTimestamp = json.optString("versionTimestamp");
        } else {
            this.regions = null;
            this.versionTimestamp = "";
        }
        this.notModified = false;
    }

    public EswsSpecialOffers$EswsGetSpecialOffersConfigResult(ParcelReader parcelReader) {
        super(parcelReader);
        this.versionTimestamp = parcelReader.readString();
        boolean readBoolean = parcelReader.readBoolean();
        this.notModified = readBoolean;
        // Mirrors the condition in save. A reordered or extra field on either side shifts every
        // later read.
        if (!isValidResult() || readBoolean) {
            this.regions = null;
        } else {
            this.regions = parcelReader.readImmutableList(EswsSpecialOffers$EswsSpecialOffersRegionInfo.CREATOR);
        }
    }
}
