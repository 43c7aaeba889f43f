package cz.welnorex.jizdnirady.crws;

import android.os.Parcel;
import android.os.SystemClock;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import cz.welnorex.jizdnirady.lib.task.ws.WsBase$WsResult;
import strings.StringTable;
import core.ParcelReader;
import core.ParcelWriter;

import org.json.JSONObject;

/**
 * Basic result
 */
public abstract class CrwsBase$CrwsResult<T extends CrwsBase$ICrwsParam> extends WsBase$WsResult<T> implements CrwsBase$ICrwsResult
{
    /** Čas vytvoření výsledku (elapsedRealtime) */
    private final long elapsedRealtime;
    /**
     * Not written by save(), so a result restored from a parcel always starts with this flag
     * false.
     */
    private boolean isFromCache;


    public CrwsBase$CrwsResult(T param, JSONObject response)
    {
        // The error is taken from the response body itself. It is ERR_OK when the body carries no
        // error id or message.
        super(param, CrwsBase$CrwsError.create(response));
        // Uses a monotonic clock, so the cache age is unaffected by wall-clock changes.
        this.elapsedRealtime = SystemClock.elapsedRealtime();
    }

    public CrwsBase$CrwsResult(T param, TaskErrors$ITaskError error)
    {
        super(param, error);
        this.elapsedRealtime = SystemClock.elapsedRealtime();
    }

    @SuppressWarnings("unchecked")
    public CrwsBase$CrwsResult(ParcelReader parcelReader)
    {
        // Read order must match save(): param, error, then elapsedRealtime.
        super((T) parcelReader.readParcelableWithName(), (TaskErrors$ITaskError) parcelReader.readParcelableWithName());
        this.elapsedRealtime = parcelReader.readLong();
    }

    @Override
    public boolean isFromCache()
    {
        return isFromCache;
    }

    @Override
    public void setFromCache(boolean isFromCache)
    {
        this.isFromCache = isFromCache;
    }

    /**
     * Výsledek je možné z cache použít nejvýše 60 s po jeho vytvoření.
     */
    @Override
    public boolean canUseCachedResultNow() {
        // For example, a result created at 10,000 ms stays usable up to 69,999 ms and expires at
        // 70,000 ms.
        return Math.abs(SystemClock.elapsedRealtime() - elapsedRealtime) < 60000;
    }

    @Override
    public boolean isCacheableResult()
    {
        // A result is cacheable only if it has no error and its HTTP method is neither of the two
        // excluded methods.
        return !(getParam().getHttpMethod().equals(StringTable.decode(-930519633465L, StringTable.ENTRIES)) ||
                getParam().getHttpMethod().equals(StringTable.decode(-951994469945L, StringTable.ENTRIES))) && getError().isOk();
    }

    @Override
    public int describeContents()
    {
        return 1;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int flags) {
        parcelWriter.writeWithName(getParam(), flags);
        parcelWriter.writeWithName(getError(), flags);
        parcelWriter.write(this.elapsedRealtime);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        ApiBase$ApiParcelable.baseWriteToParcel(this, dest, flags);
    }
}
