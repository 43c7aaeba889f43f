/*
 * Holds the parsed detail of one connection returned for a CrwsGetConnectionParam, or the error if
 * the request failed. The connection info is parsed from the response only when the base result is
 * valid, and it is parceled under the same condition. For map display the class exposes three
 * things. It returns the connection's legends. It checks that each train's from and to route stops
 * have valid coordinates. It builds the list of trains lazily.
 */
package cz.welnorex.jizdnirady.crws;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

import collect.CheckStateBuilder;
import collect.ImmutableList;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class CrwsConnections$CrwsGetConnectionResult extends CrwsBase$CrwsResult<CrwsConnections$CrwsGetConnectionParam> implements CrwsTrains$ICrwsGetJourneyForMapResult {

	@Nullable
	private final CrwsConnections$CrwsConnectionInfo info;

	/**
	 * Cache for getTripsForMap: null until first requested and never parceled, so it is rebuilt
	 * after a parcel round trip.
	 */
	@Nullable
	private ImmutableList tripsForMap;

	public CrwsConnections$CrwsGetConnectionResult(@NonNull CrwsConnections$CrwsGetConnectionParam param, @Nullable TaskErrors$ITaskError error, @Nullable CrwsConnections$CrwsConnectionInfo info) {
		super(param, error);
		this.info = info;
	}

	@Nullable
	@Override
	public CrwsConnections$CrwsConnectionInfo getConnection() {
		return info;
	}

	@Override
	public boolean canShowOnMap() {
		// Requires a valid result, since info is null otherwise. For each train, the route stops
		// at getFrom and getTo must have valid coordinates; the first failure returns false, and a
		// connection with no trains yields true.
		for (CrwsConnections$CrwsConnectionTrainInfo trainInfo : info.getTrains()) {
			if (!trainInfo.getTrainData().getRoute().get(trainInfo.getFrom()).getStation().getCoor().isValid() ||
					!trainInfo.getTrainData().getRoute().get(trainInfo.getTo()).getStation().getCoor().isValid()) {
				return false;
			}
		}
		return true;
	}

	@NonNull
	@Override
	public ImmutableList getFirstConnLegends() {
		return info.getLegends();
	}

	public CrwsConnections$CrwsConnectionInfo getInfo() {
		return info;
	}

	@NonNull
	@Override
	public ImmutableList getTripsForMap() {
		// Built once from the trains in their order, then the same list is returned on later
		// calls.
		if (tripsForMap == null) {
			CheckStateBuilder tripsForMapListBuilder = ImmutableList.builder();
			for (CrwsConnections$CrwsConnectionTrainInfo trainInfo : info.getTrains()) {
				tripsForMapListBuilder.add(trainInfo);
			}
			tripsForMap = tripsForMapListBuilder.build();
		}
		return tripsForMap;
	}

	@Override
	public void save(@NonNull ParcelWriter out, int flags) {
		super.save(out, flags);
		// info is written only for valid results, matching the check in the parcel constructor.
		if (isValidResult()) {
			out.write(info, flags);
		}
	}

	public CrwsConnections$CrwsGetConnectionResult(@NonNull CrwsConnections$CrwsGetConnectionParam param, @NonNull JSONObject jsonObject) throws JSONException {
		super(param, jsonObject);
		info = isValidResult() ? new CrwsConnections$CrwsConnectionInfo(jsonObject, true) : null;
	}

	public static final ParcelCreator CREATOR = new CrwsConnectionsCreator(0);

	public CrwsConnections$CrwsGetConnectionResult(@NonNull ParcelReader in) {
		super(in);
		// Reads info only when the base state restored by super(in) is valid, which mirrors save.
		info = isValidResult() ? (CrwsConnections$CrwsConnectionInfo) in.readObject(CrwsConnections$CrwsConnectionInfo.CREATOR) : null;
	}
}
