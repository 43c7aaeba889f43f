package cz.welnorex.jizdnirady.cpp;

import creator.IndexedParcelCreator;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * Objects found for a map-objects request. objects is null when the result is an error.
 */
public class CppAcAlgClasses$CppAcMapGetObjectsResult extends CppCommon$CppResult<CppAcAlgClasses$CppAcMapObjectsParam> {
    public static final ParcelCreator CREATOR = new IndexedParcelCreator(25);
    private final t5.i_2 objects;

    public t5.i_2 getObjects() {
        return this.objects;
    }

    public void save(ParcelWriter dest, int flags) {
        super.save(dest, flags);
        // Objects are written only for a valid result. The reader constructor checks the same
        // condition before reading.
        if (isValidResult()) {
            dest.write(this.objects, flags);
        }
    }

    public CppAcAlgClasses$CppAcMapGetObjectsResult(CppAcAlgClasses$CppAcMapObjectsParam param, TaskErrors$ITaskError err, t5.i_2 objects) {
        super(param, err);
        this.objects = objects;
    }

    public CppAcAlgClasses$CppAcMapGetObjectsResult(ParcelReader in) {
        super(in);
        if (isValidResult()) {
            // Entries are read with CppAcMapObject's creator, so the list holds map objects rather
            // than plain suggestions.
            this.objects = in.readImmutableList(CppAcAlgClasses$CppAcMapObject.CREATOR);
        } else {
            this.objects = null;
        }
    }
}
