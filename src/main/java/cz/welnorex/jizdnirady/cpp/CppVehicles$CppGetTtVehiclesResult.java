/*
 * Holds the outcome of a vehicles request: the parameters, an optional task error and, for a valid
 * result, the vehicle data. It is written to and rebuilt from a parcel, with the base class
 * handling its own part first.
 */
package cz.welnorex.jizdnirady.cpp;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class CppVehicles$CppGetTtVehiclesResult extends CppCommon$CppResult<CppVehicles$CppGetTtVehiclesParam> {

    private final t5.i_2 vehicles;

    public CppVehicles$CppGetTtVehiclesResult(CppVehicles$CppGetTtVehiclesParam param, TaskErrors$ITaskError taskError, t5.i_2 vehicles) {
        super(param, taskError);
        this.vehicles = vehicles;
    }

    public t5.i_2 getVehicles() {
        return vehicles;
    }

    public static final ParcelCreator CREATOR = new ParcelableCreator(8);

    public CppVehicles$CppGetTtVehiclesResult(ParcelReader reader) {
        super(reader);
        // Vehicles are read only for a valid result, mirroring save; an error result leaves them
        // null, as createErrorResult also does.
        if (isValidResult()) {
            vehicles = reader.readImmutableList(CppVehicles$CppVehicle.CREATOR);
        }
        else {
            vehicles = null;
        }
    }

    @Override
    public void save(ParcelWriter writer, int flags) {
        super.save(writer, flags);
        if (isValidResult()) {
            writer.write(vehicles, flags);
        }
    }
}
