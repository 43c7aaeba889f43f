/*
 * Wraps a single key string and serialises it through the ApiDataInput/ApiDataOutput pair, with
 * CREATOR rebuilding instances through the ApiDataInput constructor.
 */
package cz.welnorex.jizdnirady.duk.models;

import androidx.annotation.Keep;

import cz.welnorex.jizdnirady.lib.base.ApiBase;

import apidata.ApiCreator;
import apidata.ApiDataInput;
import apidata.ApiDataOutput;

@Keep
public class TimeKey extends ApiBase.ApiParcelable {

    /**
     * No code in this class reads DURATION; its unit is not stated here.
     */
    public static final long DURATION = 300;

    public static final ApiCreator CREATOR = new ApiCreator() {
        public TimeKey create(ApiDataInput in) {
            return new TimeKey(in);
        }

        public TimeKey[] newArray(int size) {
            return new TimeKey[size];
        }
    };

    String keyString;

    public TimeKey(String keyString) {
        this.keyString = keyString;
    }

    public TimeKey(ApiDataInput in) {
        this.keyString = in.readString();
    }

    public String getKeyString() {
        return keyString;
    }

    /**
     * Writes only keyString, which is the one value the ApiDataInput constructor reads back.
     */
    @Override
    public void save(ApiDataOutput out, int flags) {
        out.write(keyString);
    }
}
