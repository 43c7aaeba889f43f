package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.cpp.ParcelableCreator;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import org.json.JSONObject;

/**
 * Result holding one global list item. The item is null for an error result, and also for a valid
 * response without a "data" object.
 */
public class CrwsAutocomplete$CrwsPointToGlobalListItemResult extends CrwsBase$CrwsResult<CrwsAutocomplete$CrwsPointToGlobalListItemParam> {
    public static final ParcelCreator CREATOR = new ParcelableCreator(11);
    private final CrwsPlaces$CrwsGlobalListItemInfo item;

    public CrwsPlaces$CrwsGlobalListItemInfo getItem() {
        return this.item;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int i) {
        super.save(parcelWriter, i);
        if (isValidResult()) {
            parcelWriter.write(this.item, i);
        }
    }

    public CrwsAutocomplete$CrwsPointToGlobalListItemResult(CrwsAutocomplete$CrwsPointToGlobalListItemParam param, TaskErrors$ITaskError error, CrwsPlaces$CrwsGlobalListItemInfo item) {
        super(param, error);
        this.item = item;
    }

    public CrwsAutocomplete$CrwsPointToGlobalListItemResult(CrwsAutocomplete$CrwsPointToGlobalListItemParam param, JSONObject json) {
        // The error comes from the JSON before the body is read, so isValidResult already reflects
        // the response here.
        super(param, CrwsBase$CrwsError.create(json));
        if (isValidResult()) {
            JSONObject data = json.optJSONObject("data");
            this.item = data != null ? new CrwsPlaces$CrwsGlobalListItemInfo(data) : null;
        } else {
            this.item = null;
        }
    }

    public CrwsAutocomplete$CrwsPointToGlobalListItemResult(ParcelReader parcelReader) {
        super(parcelReader);
        if (isValidResult()) {
            this.item = (CrwsPlaces$CrwsGlobalListItemInfo) parcelReader.readObject(CrwsPlaces$CrwsGlobalListItemInfo.CREATOR);
        } else {
            this.item = null;
        }
    }
}
