/*
 * Queries the native timetable algorithm for map objects inside the request's bounds and wraps
 * each one as a CppAcMapObject, returning them in a result marked ERR_OK. Object bounds are built
 * by AllowedSuperZoneDao.toBounds. Unlike suggestions, map objects carry no suggestion type.
 */
package callback;

import collect.ImmutableList;
import cz.welnorex.jizdnirady.cpp.CppAcAlgClasses;
import cz.welnorex.jizdnirady.cpp.CppCommon;
import cz.welnorex.jizdnirady.lib.location.LocBounds;
import cz.welnorex.jizdnirady.lib.location.LocPoint;
import cz.welnorex.jizdnirady.lib.task.TaskErrors;
import cz.welnorex.jizdnirady.lib.task.TaskInterfaces;
import cz.welnorex.jizdnirady.wrp.WrpAcAlg;

import java.util.ArrayList;

/**
 * Map objects inside the bounds of a CppAcMapObjectsParam, run on the timetable's algorithm
 * (new CustomerProfileTranslationDao(param, 8)).
 */
public class CustomerProfileTranslationDao implements CppCommon.CppTtAlgCallback<CppAcAlgClasses.CppAcMapGetObjectsResult> {
    /**
     * Cast to CppAcMapObjectsParam in execute, so a value of another type fails only there.
     */
    private final Object param;

    public CustomerProfileTranslationDao(Object param, int kind) {
        // kind numbers the call site; this class serves only one.
        this.param = param;
    }

    @Override
    public CppAcAlgClasses.CppAcMapGetObjectsResult execute(CppCommon.CppContext context, TaskInterfaces.ITaskExecutionContext taskExecutionContext,
                                                           CppCommon.CppTtAlg ttAlg) {
        CppAcAlgClasses.CppAcMapObjectsParam p = (CppAcAlgClasses.CppAcMapObjectsParam) param;
        // The corners go to the native call in this order: south-west latitude, south-west
        // longitude, north-east latitude, north-east longitude.
        LocBounds bounds = CppAcAlgClasses.CppAcMapObjectsParam.accessLocBounds(p);
        ArrayList<CppAcAlgClasses.CppAcMapObject> objects = new ArrayList<>();
        // Objects keep the order in which the native query returns them.
        for (WrpAcAlg.WrpAcObject o : WrpAcAlg.getMapObjects(ttAlg.getPointer(), CppAcAlgClasses.CppAcMapObjectsParam.accessSearchType(p),
                bounds.sw.getLatE6(), bounds.sw.getLonE6(), bounds.ne.getLatE6(), bounds.ne.getLonE6()))
            objects.add(new CppAcAlgClasses.CppAcMapObject(o.name, new LocPoint(o.latE6, o.lonE6), AllowedSuperZoneDao.toBounds(o),
                    o.flags, o.trTypeIdFlags, o.listId, o.city, o.district, o.country));
        // The error is ERR_OK regardless of how many objects were found.
        return new CppAcAlgClasses.CppAcMapGetObjectsResult(p, TaskErrors.BaseError.ERR_OK, ImmutableList.copyOf(objects));
    }
}
