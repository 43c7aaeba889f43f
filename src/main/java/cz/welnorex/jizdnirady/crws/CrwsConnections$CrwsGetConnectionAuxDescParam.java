/*
 * Describes a request for the auxiliary description of one connection, addressed by a combination
 * id, a handle and a connection id, and turns the server's answer into a
 * CrwsGetConnectionAuxDescResult. The request path is built from the three fields and no query
 * parameters are added. createResult wraps a parsed reply and createErrorResult wraps a failure,
 * each with this object as the result's param. Instances can be written to and rebuilt from a
 * parcel, and they compare by value.
 */
package cz.welnorex.jizdnirady.crws;

import androidx.annotation.NonNull;

import cz.welnorex.jizdnirady.cpp.ParcelableCreator;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import util.JourneyComparator;

public class CrwsConnections$CrwsGetConnectionAuxDescParam extends CrwsConnections$CrwsConnectionHandleParam {

	private final String combId;

	private final int handle;

	private final int connId;

	public CrwsConnections$CrwsGetConnectionAuxDescParam(String combId, int handle, int connId) {
		this.combId = combId;
		this.handle = handle;
		this.connId = connId;
	}

	@Override
	public void addPathSegments(@NonNull CrwsContext crwsContext, @NonNull TaskContext taskContext, @NonNull List<String> segments) {
		segments.add(combId);
		segments.add("connections");
		segments.add(String.valueOf(handle));
		segments.add(String.valueOf(connId));
		segments.add("desc");
	}

	@Override
	public void addQueryParams(@NonNull CrwsContext crwsContext, @NonNull TaskContext taskContext, @NonNull Map<String, String> queryParams) {

	}

	@NonNull
	@Override
	public String getCombId() {
		return combId;
	}

	@Override
	public int getHandle() {
		return handle;
	}

	public int getConnId() {
		return connId;
	}

	@Override
	@NonNull
	public CrwsConnections$CrwsGetConnectionAuxDescResult createErrorResult(@NonNull CrwsContext crwsContext, @NonNull TaskContext taskContext, @NonNull TaskErrors$ITaskError error) {
		return new CrwsConnections$CrwsGetConnectionAuxDescResult(this, error, null);
	}

	@Override
	@NonNull
	public CrwsConnections$CrwsGetConnectionAuxDescResult createResult(@NonNull CrwsContext crwsContext, @NonNull TaskContext taskContext, @NonNull JSONObject jsonObject) {
		return new CrwsConnections$CrwsGetConnectionAuxDescResult(this, jsonObject);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof CrwsConnections$CrwsGetConnectionAuxDescParam)) return false;
		CrwsConnections$CrwsGetConnectionAuxDescParam that = (CrwsConnections$CrwsGetConnectionAuxDescParam) o;
		return JourneyComparator.areEqual(combId, that.combId) &&
				handle == that.handle &&
				connId == that.connId;
	}

	@Override
	public int hashCode() {
		// Folds combId, handle and connId in the same order equals compares them, multiplying by
		// 29 at each step, so equal params give equal hashes.
		int result = com.albedor.threeds.sdk.infrastructure.DataHelpers.hashStep(493, 29, combId) + handle;
		result = 29 * result + connId;
		return result;
	}

	public static final ParcelCreator CREATOR = new ParcelableCreator(27);

	/**
	 * Reads the fields in exactly the order save writes them (string, int, int); reordering either
	 * side breaks a parcel round trip.
	 */
	public CrwsConnections$CrwsGetConnectionAuxDescParam(@NonNull ParcelReader in) {
		combId = in.readString();
		handle = in.readInt();
		connId = in.readInt();
	}

	@Override
	public void save(@NonNull ParcelWriter out, int flags) {
		out.write(combId);
		out.write(handle);
		out.write(connId);
	}
}
