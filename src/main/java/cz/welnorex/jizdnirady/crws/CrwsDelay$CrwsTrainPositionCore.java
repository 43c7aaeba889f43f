package cz.welnorex.jizdnirady.crws;

import a.JsonHelper;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import cz.welnorex.jizdnirady.lib.location.LocPoint;
import z7.ParcelCreator;
import z7.ParcelReader;
import z7.ParcelWriter;

import org.json.JSONObject;

/**
 * One entry of a train position response, built either from JSON or from a parcel.
 */
public class CrwsDelay$CrwsTrainPositionCore extends ApiBase$ApiParcelable {

    /**
     * Missing keys don't throw. optBoolean yields false, optInt yields 0 and optDouble yields NaN,
     * so coor can hold NaN coordinates.
     */
    public CrwsDelay$CrwsTrainPositionCore(JSONObject obj) {
        requested = JsonHelper.optString("requested", obj);
        number = JsonHelper.optString("number", obj);
        category = JsonHelper.optString("category", obj);
        name = JsonHelper.optString("name", obj);
        diversion = obj.optBoolean("diversion");
        nad = obj.optBoolean("nad");
        extra = obj.optBoolean("extra");
        direction = JsonHelper.optString("direction", obj);
        directionKey = obj.optInt("directionKey");
        position = JsonHelper.optString("position", obj);
        positionKey = obj.optInt("positionKey");
        regularArr = JsonHelper.optString("regularArr", obj);
        actualArr = JsonHelper.optString("actualArr", obj);
        regularDep = JsonHelper.optString("regularDep", obj);
        actualDep = JsonHelper.optString("actualDep", obj);
        delay = JsonHelper.optString("delay", obj);
        confirmedDelay = JsonHelper.optString("confirmedDelay", obj);
        comment = JsonHelper.optString("comment", obj);
        double coorX = obj.optDouble("coorX");
        double coorY = obj.optDouble("coorY");
        // coorX is passed as the first LocPoint argument and coorY as the second. Keep that order
        // when changing the source of the coordinates.
        coor = new LocPoint(coorX, coorY);
        desc = JsonHelper.optString("desc", obj);
    }

    /**
     * The field order here is the parcel format. The ParcelReader constructor reads in exactly
     * this order, so adding, removing or reordering a field means changing both in the same way.
     */
    @Override
    public void save(ParcelWriter writer, int flags) {
        writer.write(requested);
        writer.write(number);
        writer.write(category);
        writer.write(name);
        writer.write(diversion);
        writer.write(nad);
        writer.write(extra);
        writer.write(direction);
        writer.write(directionKey);
        writer.write(position);
        writer.write(positionKey);
        writer.write(regularArr);
        writer.write(actualArr);
        writer.write(regularDep);
        writer.write(actualDep);
        writer.write(delay);
        writer.write(confirmedDelay);
        writer.write(comment);
        // coor is written as a nested parcelable with the caller's flags and read back through
        // LocPoint.CREATOR.
        writer.write(coor, flags);
        writer.write(desc);
    }

    /**
     * Must mirror save field for field. A single mismatch shifts every later value, for example
     * reading a boolean where an int was written.
     */
    public CrwsDelay$CrwsTrainPositionCore(ParcelReader reader) {
        requested = reader.readString();
        number = reader.readString();
        category = reader.readString();
        name = reader.readString();
        diversion = reader.readBoolean();
        nad = reader.readBoolean();
        extra = reader.readBoolean();
        direction = reader.readString();
        directionKey = reader.readInt();
        position = reader.readString();
        positionKey = reader.readInt();
        regularArr = reader.readString();
        actualArr = reader.readString();
        regularDep = reader.readString();
        actualDep = reader.readString();
        delay = reader.readString();
        confirmedDelay = reader.readString();
        comment = reader.readString();
        coor = (LocPoint) reader.readObject(LocPoint.CREATOR);
        desc = reader.readString();
    }

    public static final ParcelCreator CREATOR = new ParcelCreatorImpl(23);

    public String getRequested() {
        return requested;
    }

    public String getNumber() {
        return number;
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public boolean getDiversion() {
        return diversion;
    }

    public boolean getNad() {
        return nad;
    }

    public boolean getExtra() {
        return extra;
    }

    public String getDirection() {
        return direction;
    }

    public int getDirectionKey() {
        return directionKey;
    }

    public String getPosition() {
        return position;
    }

    public int getPositionKey() {
        return positionKey;
    }

    public String getRegularArr() {
        return regularArr;
    }

    public String getActualArr() {
        return actualArr;
    }

    public String getRegularDep() {
        return regularDep;
    }

    public String getActualDep() {
        return actualDep;
    }

    public String getDelay() {
        return delay;
    }

    public String getConfirmedDelay() {
        return confirmedDelay;
    }

    public String getComment() {
        return comment;
    }

    public LocPoint getCoor() {
        return coor;
    }

    public String getDesc() {
        return desc;
    }

    private final String requested;
    private final String number;
    private final String category;
    private final String name;
    private final boolean diversion;
    private final boolean nad;
    private final boolean extra;
    private final String direction;
    private final int directionKey;
    private final String position;
    private final int positionKey;
    private final String regularArr;
    private final String actualArr;
    private final String regularDep;
    private final String actualDep;
    private final String delay;
    private final String confirmedDelay;
    private final String comment;
    private final LocPoint coor;
    private final String desc;
}
