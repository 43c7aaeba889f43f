/*
 * Wraps a single key string so it can be serialized through the project's ApiParcelable mechanism.
 * save writes the string, the ParcelReader constructor reads it back, and CREATOR rebuilds
 * instances through that constructor.
 */
package cz.welnorex.jizdnirady.ids.duk.models;

import androidx.annotation.Keep;

import cz.welnorex.jizdnirady.lib.base.ApiBase;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import parcel.ParcelReader;

@Keep
public class TimeKey extends ApiBase.ApiParcelable {
    /**
     * Evaluates to 300; this class never uses it.
     */
    public static final long DURATION = 60 * 5;

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public TimeKey readFrom(ParcelReader in) {
            return new TimeKey(in);
        }

        @Override
        public TimeKey[] newArray(int size) {
            return new TimeKey[size];
        }
    };

    String keyString;

    public TimeKey(String keyString) {
        this.keyString = keyString;
    }

    public TimeKey(ParcelReader in) {
        keyString = in.readString();
    }

    public String getKeyString() {
        return keyString;
    }

    @Override
    public void save(ApiDataWriter out, int flags) {
        out.write(keyString);
    }
}
