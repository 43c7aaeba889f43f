/*
 * Holds the reply to a train-alternatives request: a CrwsConnectionTrainAlternativesInfo parsed
 * from a valid response, or null alongside an error. Trip-detail and map callers see only the
 * info's current train, since getInfo, getFrom, getTo and the legends all delegate to it.
 * getConnection always returns null because this reply carries no whole connection. The info is
 * parceled after the base state and read back only when that state is valid.
 */
package cz.welnorex.jizdnirady.crws;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import collect.ImmutableList;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class CrwsConnections$CrwsGetConnectionTrainAlternativesResult extends CrwsBase$CrwsResult<CrwsConnections$CrwsGetConnectionTrainAlternativesParam> implements CrwsTrains$ICrwsGetTripDetailResult, CrwsTrains$ICrwsGetJourneyForMapResult {

	@Nullable
	private final CrwsConnections$CrwsConnectionTrainAlternativesInfo info;

	@Nullable
	private ImmutableList tripsForMap;

	public CrwsConnections$CrwsGetConnectionTrainAlternativesResult(@NonNull CrwsConnections$CrwsGetConnectionTrainAlternativesParam param, @Nullable TaskErrors$ITaskError error, @Nullable CrwsConnections$CrwsConnectionTrainAlternativesInfo info) {
		super(param, error);
		this.info = info;
	}

	@NonNull
	@Override
	public CrwsTrains$CrwsTrainDataInfo getInfo() {
		// Requires a valid result, because info is null otherwise; getFrom and getTo depend on the
		// same condition.
		return info.getCurrentTrain().getTrainData();
	}

	@Override
	public int getFrom() {
		return info.getCurrentTrain().getFrom();
	}

	@Override
	public int getTo() {
		return info.getCurrentTrain().getTo();
	}

	@NonNull
	public CrwsConnections$CrwsConnectionTrainAlternativesInfo getTrainInfo() {
		return info;
	}

	@Nullable
	@Override
	public CrwsConnections$CrwsConnectionInfo getConnection() {
		return null;
	}

	@Override
	public boolean canShowOnMap() {
		// Checks only the first and last stops of the current train's whole route, not the from
		// and to stops; the route must be non-empty.
		return getInfo().getRoute().get(0).getStation().getCoor().isValid() &&
				getInfo().getRoute().get(getInfo().getRoute().size() - 1).getStation().getCoor().isValid();
	}

	@NonNull
	@Override
	public ImmutableList getFirstConnLegends() {
		return getInfo().getLegends();
	}

	@NonNull
	@Override
	public ImmutableList getTripsForMap() {
		if (tripsForMap == null) {
			// The callable reads the current train through getTrainInfo, and the list is kept in
			// tripsForMap so later calls reuse it.
			tripsForMap = ImmutableList.fromCallable(new Callable<Object>() {
				@Override
				public Object call() {
					return getTrainInfo().getCurrentTrain();
				}
			});
		}
		return tripsForMap;
	}

	@Override
	public void save(@NonNull ParcelWriter out, int flags) {
		super.save(out, flags);
		// Written only for valid results, so the parcel constructor must apply the same validity
		// check before reading.
		if (isValidResult()) {
			out.write(info, flags);
		}
	}

	public CrwsConnections$CrwsGetConnectionTrainAlternativesResult(@NonNull CrwsConnections$CrwsGetConnectionTrainAlternativesParam param, @NonNull JSONObject jsonObject) throws JSONException {
		super(param, jsonObject);
		info = isValidResult() ? new CrwsConnections$CrwsConnectionTrainAlternativesInfo(jsonObject) : null;
	}

	public static final ParcelCreator CREATOR = new CrwsConnectionsCreator(2);

	public CrwsConnections$CrwsGetConnectionTrainAlternativesResult(@NonNull ParcelReader in) {
		super(in);
		// Mirrors save: info is read only when the base result restored by super(in) is valid.
		info = isValidResult() ? (CrwsConnections$CrwsConnectionTrainAlternativesInfo) in.readObject(CrwsConnections$CrwsConnectionTrainAlternativesInfo.CREATOR) : null;
	}
}
