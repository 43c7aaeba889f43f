/*
 * Describes a request for the full detail of one connection, addressed by combination id, handle
 * and connection id, and parses the reply into a CrwsGetConnectionResult. The path names the
 * connection. addQueryParams picks the remark and timetable-detail masks from the withCoors and
 * canShowIdsLine flags. isArr does not affect the request; it is only stored, compared, hashed and
 * parceled with the other fields.
 */
package cz.welnorex.jizdnirady.crws;

import androidx.annotation.NonNull;

import cz.welnorex.jizdnirady.cpp.ParcelableCreator;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import util.JourneyComparator;

public class CrwsConnections$CrwsGetConnectionParam extends CrwsConnections$CrwsConnectionHandleParam implements CrwsTrains$ICrwsGetJourneyForMapParam {

	private final String combId;

	private final int handle;

	private final int connId;

	private final boolean isArr;

	private final boolean withCoors;

	private final boolean canShowIdsLine;

	public CrwsConnections$CrwsGetConnectionParam(String combId, int handle, int connId, boolean isArr, boolean withCoors, boolean canShowIdsLine) {
		this.combId = combId;
		this.handle = handle;
		this.connId = connId;
		this.isArr = isArr;
		this.withCoors = withCoors;
		this.canShowIdsLine = canShowIdsLine;
	}

	@Override
	public void addPathSegments(@NonNull CrwsContext crwsContext, @NonNull TaskContext taskContext, @NonNull List<String> segments) {
		// Same path as the aux-description request without the trailing desc segment: combId,
		// connections, handle, connId.
		segments.add(combId);
		segments.add("connections");
		segments.add(String.valueOf(handle));
		segments.add(String.valueOf(connId));
	}

	@Override
	public void addQueryParams(@NonNull CrwsContext crwsContext, @NonNull TaskContext taskContext, @NonNull Map<String, String> queryParams) {
		// Request bitmasks for remarks and timetable details; coordinates use their own masks
		int remMaskAndDetails = canShowIdsLine ? 1074356738 : 1073832450;
		// For remMask, withCoors overrides canShowIdsLine: withCoors true sends 589824 whatever
		// the other flag is; withCoors false sends 1074356738 if canShowIdsLine is set, else
		// 1073832450.
		queryParams.put("remMask", String.valueOf(withCoors ? 589824 : remMaskAndDetails));
		if (withCoors) {
			// ttDetails depends only on withCoors, not on canShowIdsLine, and the long is sent as
			// its decimal string.
			queryParams.put("ttDetails", String.valueOf(3170534137670967585L));
		} else {
			queryParams.put("ttDetails", String.valueOf(6926677514159724577L));
		}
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

	/**
	 * isArr is only stored and returned; nothing in this class uses it to build the request.
	 */
	public boolean getIsArr() {
		return isArr;
	}

	public boolean getWithCoors() {
		return withCoors;
	}

	public boolean isCanShowIdsLine() {
		return canShowIdsLine;
	}

	@Override
	@NonNull
	public CrwsConnections$CrwsGetConnectionResult createErrorResult(@NonNull CrwsContext crwsContext, @NonNull TaskContext taskContext, @NonNull TaskErrors$ITaskError error) {
		return new CrwsConnections$CrwsGetConnectionResult(this, error, null);
	}

	@Override
	@NonNull
	public CrwsConnections$CrwsGetConnectionResult createResult(@NonNull CrwsContext crwsContext, @NonNull TaskContext taskContext, @NonNull JSONObject jsonObject) throws JSONException {
		// Any JSONException from parsing the connection in the result constructor propagates;
		// failures that arrive as an error go through createErrorResult instead, which builds a
		// result with no info.
		return new CrwsConnections$CrwsGetConnectionResult(this, jsonObject);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof CrwsConnections$CrwsGetConnectionParam)) return false;
		CrwsConnections$CrwsGetConnectionParam that = (CrwsConnections$CrwsGetConnectionParam) o;
		return JourneyComparator.areEqual(combId, that.combId) &&
				handle == that.handle &&
				connId == that.connId &&
				isArr == that.isArr &&
				withCoors == that.withCoors &&
				canShowIdsLine == that.canShowIdsLine;
	}

	@Override
	public int hashCode() {
		// Combines all six fields that equals compares, multiplying by 29 at each step, with
		// booleans counting as 1 or 0.
		int result = com.albedor.threeds.sdk.infrastructure.DataHelpers.hashStep(493, 29, combId) + handle;
		result = 29 * result + connId;
		result = 29 * result + (isArr ? 1 : 0);
		result = 29 * result + (withCoors ? 1 : 0);
		result = 29 * result + (canShowIdsLine ? 1 : 0);
		return result;
	}

	public static final ParcelCreator CREATOR = new ParcelableCreator(29);

	/**
	 * Field order must match save exactly: combId, handle, connId, then the booleans isArr,
	 * withCoors, canShowIdsLine.
	 */
	public CrwsConnections$CrwsGetConnectionParam(@NonNull ParcelReader in) {
		combId = in.readString();
		handle = in.readInt();
		connId = in.readInt();
		isArr = in.readBoolean();
		withCoors = in.readBoolean();
		canShowIdsLine = in.readBoolean();
	}

	@Override
	public void save(@NonNull ParcelWriter out, int flags) {
		out.write(combId);
		out.write(handle);
		out.write(connId);
		out.write(isArr);
		out.write(withCoors);
		out.write(canShowIdsLine);
	}
}
