/*
 * Holds one rotating ticket key and the start of its validity window;
 * IdsOkTicket.getKeyForTimestamp picks the key whose window contains a given timestamp. The key is
 * upper-cased with normalizeKey both when built from JSON and when read from a parcel, so stored
 * keys are always upper case.
 */
package cz.welnorex.jizdnirady.ids.idsok.models;

import androidx.annotation.Keep;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import parcel.ParcelReader;

import cz.welnorex.jizdnirady.lib.base.ApiBase;

import java.util.Locale;

@Keep
public class IdsOkTimeKey extends ApiBase.ApiParcelable {
    private final String key;
    private final long since;

    public IdsOkTimeKey(String key, long since) {
        this.key = normalizeKey(key);
        this.since = since;
    }

    /**
     * Maps null to an empty string. Locale.US keeps the upper-casing independent of the device
     * locale, so that for example an "i" never becomes a dotted capital.
     */
    private static String normalizeKey(String key) {
        if (key == null) {
            return "";
        }
        return key.toUpperCase(Locale.US);
    }

    public String getKey() {
        return key;
    }

    /**
     * Compared against timestamps together with IdsOkTicket.TIME_KEY_DURATION_SECONDS, so it is in
     * the same unit as those timestamps.
     */
    public long getSince() {
        return since;
    }

    @Override
    public void save(ApiDataWriter w, int i) {
        w.write(key);
        w.write(since);
    }

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public IdsOkTimeKey readFrom(ParcelReader r) {
            return new IdsOkTimeKey(r);
        }

        @Override
        public IdsOkTimeKey[] newArray(int l) {
            return new IdsOkTimeKey[l];
        }
    };

    public IdsOkTimeKey(ParcelReader r) {
        key = normalizeKey(r.readString());
        since = r.readLong();
    }
}
