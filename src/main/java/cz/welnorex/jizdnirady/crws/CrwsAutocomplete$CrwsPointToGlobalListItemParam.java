package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.cpp.ParcelableCreator;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import util.JourneyComparator;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Request for the global list item at a coordinate pair. Equality, hashing and the parcel form all
 * cover the same four fields: combId, listId, coorX and coorY.
 */
public class CrwsAutocomplete$CrwsPointToGlobalListItemParam extends CrwsBase$CrwsParam {
    public static final ParcelCreator CREATOR = new ParcelableCreator(10);
    private final String combId;
    private final double coorX;
    private final double coorY;
    private final int listId;

    public CrwsAutocomplete$CrwsPointToGlobalListItemParam(String combId, int listId, double coorX, double coorY) {
        this.combId = combId;
        this.listId = listId;
        this.coorX = coorX;
        this.coorY = coorY;
    }

    @Override
    public void addPathSegments(CrwsContext crwsContext, TaskContext taskContext, List<String> list) {
        list.add(this.combId);
        list.add("pointToGlobalListItem");
        int i = this.listId;
        if (i != 0) {
            list.add(String.valueOf(i));
        }
    }

    @Override
    public void addQueryParams(CrwsContext crwsContext, TaskContext taskContext, Map<String, String> map) {
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale is, and
        // %.06f pads to six decimals, e.g. 14.42 -> "14.420000".
        map.put("coorX", String.format(Locale.ENGLISH, "%.06f", Double.valueOf(this.coorX)));
        map.put("coorY", String.format(Locale.ENGLISH, "%.06f", Double.valueOf(this.coorY)));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CrwsAutocomplete$CrwsPointToGlobalListItemParam)) {
            return false;
        }
        CrwsAutocomplete$CrwsPointToGlobalListItemParam param = (CrwsAutocomplete$CrwsPointToGlobalListItemParam) obj;
        // Coordinates are compared exactly. Equal doubles truncate to the same fixed-point value
        // in hashCode, so equal params always hash alike.
        if (JourneyComparator.areEqual(this.combId, param.combId) && this.listId == param.listId && this.coorX == param.coorX && this.coorY == param.coorY) {
            return true;
        }
        return false;
    }

    public String getCombId() {
        return this.combId;
    }

    public double getCoorX() {
        return this.coorX;
    }

    public double getCoorY() {
        return this.coorY;
    }

    public int getListId() {
        return this.listId;
    }

    @Override
    public int hashCode() {
        // Coordinates are hashed as fixed-point values with 7 decimal places
        return ((com.albedor.threeds.sdk.infrastructure.b.a(17 * 29, 29, this.combId) + this.listId) * 29 + (int) (this.coorX * 1.0E7d)) * 29 + (int) (this.coorY * 1.0E7d);
    }

    @Override
    public void save(ParcelWriter parcelWriter, int i) {
        parcelWriter.write(this.combId);
        parcelWriter.write(this.listId);
        parcelWriter.write(this.coorX);
        parcelWriter.write(this.coorY);
    }

    public CrwsAutocomplete$CrwsPointToGlobalListItemParam(ParcelReader parcelReader) {
        this.combId = parcelReader.readString();
        this.listId = parcelReader.readInt();
        this.coorX = parcelReader.readDouble();
        this.coorY = parcelReader.readDouble();
    }

    @Override
    public CrwsAutocomplete$CrwsPointToGlobalListItemResult createErrorResult(CrwsContext crwsContext, TaskContext taskContext, TaskErrors$ITaskError error) {
        return new CrwsAutocomplete$CrwsPointToGlobalListItemResult(this, error, null);
    }

    @Override
    public CrwsAutocomplete$CrwsPointToGlobalListItemResult createResult(CrwsContext crwsContext, TaskContext taskContext, JSONObject json) {
        return new CrwsAutocomplete$CrwsPointToGlobalListItemResult(this, json);
    }
}
