package cz.welnorex.jizdnirady.esws;

import android.os.Parcel;
import android.os.SystemClock;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import cz.welnorex.jizdnirady.lib.base.ApiBase$IApiParcelable;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import cz.welnorex.jizdnirady.lib.task.ws.WsBase$WsResult;

import core.ParcelReader;
import core.ParcelWriter;

import org.json.JSONObject;

/**
 * Base result for ESWS requests; it records its creation time so cached copies can expire.
 */
public abstract class EswsBase$EswsResult<T extends EswsBase$IEswsParam> extends WsBase$WsResult<T> implements EswsBase$IEswsResult {
    private final long elapsedRealtime;
    private boolean isFromCache;

    public EswsBase$EswsResult(T param, TaskErrors$ITaskError err) {
        super(param, err);
        this.elapsedRealtime = SystemClock.elapsedRealtime();
    }

    @Override
    public boolean canUseCachedResultNow() {
        // Usable from cache for under 60000 ms: created at 100000, still usable at 159999, not at
        // 160000. abs also expires a stored time later than the current clock.
        boolean result = Math.abs(SystemClock.elapsedRealtime() - this.elapsedRealtime) < 60000;
        return result;
    }

    @Override
    public int describeContents() {
        return 1;
    }

    @Override
    public boolean isCacheableResult() {
        return false;
    }

    @Override
    public boolean isFromCache() {
        return this.isFromCache;
    }

    @Override
    public void save(ParcelWriter out, int flags) {
        // Order param, error, time must match the ParcelReader constructor; isFromCache is not
        // written, so an unparcelled result reports false.
        out.writeWithName((ApiBase$IApiParcelable) getParam(), flags);
        out.writeWithName(getError(), flags);
        out.write(this.elapsedRealtime);
    }

    @Override
    public void setFromCache(boolean isFromCache) {
        this.isFromCache = isFromCache;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ApiBase$ApiParcelable.baseWriteToParcel(this, parcel, flags);
    }

    public EswsBase$EswsResult(T param, JSONObject jo) {
        // ERR_OK when the JSON carries neither an error id nor a message.
        super(param, EswsBase$EswsError.create(jo));
        this.elapsedRealtime = SystemClock.elapsedRealtime();
    }

    @SuppressWarnings("unchecked")
    public EswsBase$EswsResult(ParcelReader in) {
        super((T) in.readParcelableWithName(), (TaskErrors$ITaskError) in.readParcelableWithName());
        // Restores the original creation time, so freshness counts from the first request, not
        // from unparcelling.
        this.elapsedRealtime = in.readLong();
    }
}
