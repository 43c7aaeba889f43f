/*
 * Describes a request for the train alternatives at one position of a connection, addressed by
 * combination id, handle, connection id and index, and parses the reply into a
 * CrwsGetConnectionTrainAlternativesResult. The path ends in a next segment. The query sets
 * getThis to 0 and countNext and countPrev to 6, with masks picked from canShowIdsLine and
 * fromDetail. delayQuery is handed out through the trip-detail interface. cloneWithCoors lets a
 * caller repeat the same request with a different withCoors value. The request overrides the
 * timeout and always reports getIsArr as false.
 */
package cz.welnorex.jizdnirady.crws;

import androidx.annotation.NonNull;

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

public class CrwsConnections$CrwsGetConnectionTrainAlternativesParam extends CrwsConnections$CrwsConnectionHandleParam implements CrwsTrains$ICrwsGetTripDetailParam, CrwsTrains$ICrwsGetJourneyForMapParam {

	private static final int LOAD_ALTERNATIVES_TIMEOUT = 15000;

	private final String combId;

	private final int handle;

	private final int connId;

	private final int index;

	private final String delayQuery;

	private final boolean withCoors;

	private final boolean canShowIdsLine;

	private final boolean fromDetail;

	public CrwsConnections$CrwsGetConnectionTrainAlternativesParam(String combId, int handle, int connId, int index, String delayQuery, boolean withCoors, boolean canShowIdsLine, boolean fromDetail) {
		this.combId = combId;
		this.handle = handle;
		this.connId = connId;
		this.index = index;
		this.delayQuery = delayQuery;
		this.withCoors = withCoors;
		this.canShowIdsLine = canShowIdsLine;
		this.fromDetail = fromDetail;
	}

	@Override
	public void addPathSegments(@NonNull CrwsContext crwsContext, @NonNull TaskContext taskContext, @NonNull List<String> segments) {
		// Appends combId, connections, handle, connId, index, next; for example handle 5, connId 2
		// and index 1 give combId, connections, 5, 2, 1, next.
		segments.add(combId);
		segments.add("connections");
		segments.add(String.valueOf(handle));
		segments.add(String.valueOf(connId));
		segments.add(String.valueOf(index));
		segments.add("next");
	}

	@Override
	public void addQueryParams(@NonNull CrwsContext crwsContext, @NonNull TaskContext taskContext, @NonNull Map<String, String> queryParams) {
		// Unlike the connection-detail request, remMask here ignores withCoors and depends only on
		// canShowIdsLine: 1074394111 when set, else 1073869823.
		int remMaskAndDetails = canShowIdsLine ? 1074394111 : 1073869823;
		queryParams.put("remMask", String.valueOf(remMaskAndDetails));

		{
			// fromDetail picks the base mask, and withCoors plays no part in the query at all.
			long ttDetails = fromDetail ? 6926677514159724577L : 2604347222021636129L;
			// Sets bit 46 on top of either base value, so that bit is always present whatever
			// fromDetail chose; if a base value already has it, the value is unchanged.
			ttDetails |= 0x400000000000L;
			queryParams.put("ttDetails", String.valueOf(ttDetails));
		}

		// Sent as strings and fixed at six on each side, independent of the param's fields.
		queryParams.put("getThis", "0");
		queryParams.put("countNext", "6");
		queryParams.put("countPrev", "6");
	}

	@Override
	public int getTimeout() {
		return LOAD_ALTERNATIVES_TIMEOUT;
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

	public int getIndex() {
		return index;
	}

	@Override
	@NonNull
	public String getDelayQuery() {
		return delayQuery;
	}

	@Override
	public boolean getIsArr() {
		return false;
	}

	public boolean getWithCoors() {
		return withCoors;
	}

	public boolean isCanShowIdsLine() {
		return canShowIdsLine;
	}

	public boolean isFromDetail() {
		return fromDetail;
	}

	@Override
	@NonNull
	public CrwsConnections$CrwsGetConnectionTrainAlternativesParam cloneWithCoors(boolean withCoors) {
		return new CrwsConnections$CrwsGetConnectionTrainAlternativesParam(combId, handle, connId, index, delayQuery, withCoors, canShowIdsLine, fromDetail);
	}

	@Override
	@NonNull
	public CrwsConnections$CrwsGetConnectionTrainAlternativesResult createErrorResult(@NonNull CrwsContext crwsContext, @NonNull TaskContext taskContext, @NonNull TaskErrors$ITaskError error) {
		return new CrwsConnections$CrwsGetConnectionTrainAlternativesResult(this, error, null);
	}

	@Override
	@NonNull
	public CrwsConnections$CrwsGetConnectionTrainAlternativesResult createResult(@NonNull CrwsContext crwsContext, @NonNull TaskContext taskContext, @NonNull JSONObject jsonObject) throws JSONException {
		return new CrwsConnections$CrwsGetConnectionTrainAlternativesResult(this, jsonObject);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof CrwsConnections$CrwsGetConnectionTrainAlternativesParam)) return false;
		CrwsConnections$CrwsGetConnectionTrainAlternativesParam that = (CrwsConnections$CrwsGetConnectionTrainAlternativesParam) o;
		return JourneyComparator.areEqual(combId, that.combId) &&
				handle == that.handle &&
				connId == that.connId &&
				index == that.index &&
				JourneyComparator.areEqual(delayQuery, that.delayQuery) &&
				withCoors == that.withCoors &&
				canShowIdsLine == that.canShowIdsLine &&
				fromDetail == that.fromDetail;
	}

	@Override
	public int hashCode() {
		// Same fold with a multiplier of 29 as the other params, run over all eight fields equals
		// compares, including delayQuery.
		int result = com.albedor.threeds.sdk.infrastructure.DataHelpers.hashStep(493, 29, combId) + handle;
		result = 29 * result + connId;
		result = 29 * result + index;
		result = com.albedor.threeds.sdk.infrastructure.DataHelpers.hashStep(29 * result, 29, delayQuery) + (withCoors ? 1 : 0);
		result = 29 * result + (canShowIdsLine ? 1 : 0);
		result = 29 * result + (fromDetail ? 1 : 0);
		return result;
	}

	public static final ParcelCreator CREATOR = new CrwsConnectionsCreator(1);

	/**
	 * Order must match save: combId, handle, connId, index, delayQuery, then withCoors,
	 * canShowIdsLine, fromDetail.
	 */
	public CrwsConnections$CrwsGetConnectionTrainAlternativesParam(@NonNull ParcelReader in) {
		combId = in.readString();
		handle = in.readInt();
		connId = in.readInt();
		index = in.readInt();
		delayQuery = in.readString();
		withCoors = in.readBoolean();
		canShowIdsLine = in.readBoolean();
		fromDetail = in.readBoolean();
	}

	@Override
	public void save(@NonNull ParcelWriter out, int flags) {
		out.write(combId);
		out.write(handle);
		out.write(connId);
		out.write(index);
		out.write(delayQuery);
		out.write(withCoors);
		out.write(canShowIdsLine);
		out.write(fromDetail);
	}
}
