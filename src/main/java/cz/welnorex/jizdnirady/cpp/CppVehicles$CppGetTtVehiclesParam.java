/*
 * Describes a request for the vehicles of one timetable, identified by ttId. It can be written to
 * and rebuilt from a parcel. createResult runs a DaoGetTtVehicles task through the AppState
 * executor and returns its result, while createErrorResult builds a result that holds only the
 * error.
 */
package cz.welnorex.jizdnirady.cpp;

import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$TaskException;
import dao.DaoGetTtVehicles;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import utils.EqualityUtils;

public class CppVehicles$CppGetTtVehiclesParam extends CppCommon$CppParam {

	private final String ttId;

	public CppVehicles$CppGetTtVehiclesParam(String ttId) {
		super();
		this.ttId = ttId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof CppVehicles$CppGetTtVehiclesParam == false) {
			return false;
		}
		CppVehicles$CppGetTtVehiclesParam x = (CppVehicles$CppGetTtVehiclesParam) o;
		// Equality rests on ttId alone, the same field hashCode uses, so equal requests also hash
		// alike.
		if (!EqualityUtils.equal(ttId, x.ttId)) {
			return false;
		}
		return true;
	}

	public String getTtId() {
		return ttId;
	}

	@Override
	public int hashCode() {
		// For example, the hash is 29 * 17 + hash(ttId), that is 493 plus the ttId hash.
		int hash = 17;
		hash = 29 * hash + EqualityUtils.hash(ttId);
		return hash;
	}


	public static final ParcelCreator CREATOR = new ParcelableCreator(7);

	public CppVehicles$CppGetTtVehiclesParam(ParcelReader reader) {
		ttId = reader.readString();
	}

	@Override
	public void save(ParcelWriter writer, int flags) {
		writer.write(ttId);
	}

	@Override
	public CppVehicles$CppGetTtVehiclesResult createResult(CppContext context, TaskContext taskContext) throws TaskErrors$TaskException {
		// The context must be an AppState, or this cast throws.
		AppState as = (AppState) context;
		return (CppVehicles$CppGetTtVehiclesResult) as.getExecutor().execute(taskContext, new DaoGetTtVehicles(this, 10));
	}

	@Override
	public CppVehicles$CppGetTtVehiclesResult createErrorResult(TaskErrors$ITaskError error) {
		return new CppVehicles$CppGetTtVehiclesResult(this, error, null);
	}

}
