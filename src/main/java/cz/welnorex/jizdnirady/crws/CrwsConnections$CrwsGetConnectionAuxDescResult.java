/*
 * Carries the answer to an auxiliary-description request: the description text taken from the
 * response's data field, together with the originating param and any error held by the base
 * result. The text is present only for valid results. It is parceled after the base state so the
 * reading constructor can use the restored validity to decide whether to read it.
 */
package cz.welnorex.jizdnirady.crws;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.welnorex.jizdnirady.cpp.ParcelableCreator;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONObject;

import json.JsonHelper;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class CrwsConnections$CrwsGetConnectionAuxDescResult extends CrwsBase$CrwsResult<CrwsConnections$CrwsGetConnectionAuxDescParam> {

	@Nullable
	private final String auxDesc;

	public CrwsConnections$CrwsGetConnectionAuxDescResult(@NonNull CrwsConnections$CrwsGetConnectionAuxDescParam param, @Nullable TaskErrors$ITaskError error, @Nullable String auxDesc) {
		super(param, error);
		this.auxDesc = auxDesc;
	}

	@Nullable
	public String getAuxDesc() {
		return auxDesc;
	}

	@Override
	public void save(@NonNull ParcelWriter out, int flags) {
		super.save(out, flags);
		// Writes the text only for valid results; the parcel constructor checks the same
		// condition, so both sides must stay in step or later reads shift.
		if (isValidResult()) {
			out.write(auxDesc);
		}
	}

	public CrwsConnections$CrwsGetConnectionAuxDescResult(@NonNull CrwsConnections$CrwsGetConnectionAuxDescParam param, @NonNull JSONObject jsonObject) {
		super(param, jsonObject);
		// An invalid response leaves auxDesc null instead of reading the data field.
		auxDesc = isValidResult() ? JsonHelper.optString("data", jsonObject) : null;
	}

	public static final ParcelCreator CREATOR = new ParcelableCreator(28);

	public CrwsConnections$CrwsGetConnectionAuxDescResult(@NonNull ParcelReader in) {
		super(in);
		auxDesc = isValidResult() ? in.readString() : null;
	}
}
