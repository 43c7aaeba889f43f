/*
 * Base types for requests to one JSON web service and for their results. Each request type
 * subclasses EswsParam: getUri joins the server URL, a fixed first path segment, the subclass's
 * addPathSegments, a device description and language query, and the subclass's addQueryParams. The
 * generic createResult and createErrorResult cast the task context to EswsContext and hand over to
 * the subclass's typed versions. Results subclass EswsResult, which takes its error from
 * EswsError.create when built from a response and stamps the elapsed-realtime clock for its
 * freshness check. Params, results and errors are written to and read from parcels in one fixed
 * field order per type.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskInterfaces;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.crws.CrwsCreators;
import cz.welnorex.jizdnirady.crws.CrwsDateFormatter;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors;
import cz.welnorex.jizdnirady.lib.task.ws.WsBase.JsonWsParam;
import cz.welnorex.jizdnirady.lib.task.TaskInterfaces;
import cz.welnorex.jizdnirady.lib.task.ws.WsBase;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import json.JsonHelper;
import org.json.JSONException;
import org.json.JSONObject;
import app.util.Logger;
import app.util.DeviceInfo;

/**
 * Holder of the EswsBase nested classes.
 */
public class EswsBase {

    /**
     * Error carried by a result: a numeric id and a message that may contain HTML. The parcel
     * layout is the id and then the message, and the ParcelReader constructor reads them back in
     * that order.
     */
    public static class EswsError extends TaskErrors.TaskError {
        public static final ParcelCreator CREATOR = new CrwsCreators(28);
        private final int id;
        private final String msg;

        public EswsError(String id, String msg) {
            // A missing or empty id gives -1; Integer.valueOf throws NumberFormatException for
            // non-numeric text.
            this.id = TextUtils.isEmpty(id) ? -1 : Integer.valueOf(id).intValue();
            this.msg = msg;
        }

        /**
         * Reads the id and the message from a response object under two keys from the string
         * table. If either is non-empty an EswsError is returned, otherwise BaseError.ERR_OK, so a
         * response holding neither field counts as success. The id goes through the constructor
         * above, so non-numeric id text throws NumberFormatException here.
         */
        public static TaskErrors.ITaskError create(JSONObject jo) {
            String[] table = ec.a_2.a;
            String id = JsonHelper.optString(ec.a_2.a(-2806697529L, table), jo);
            String msg = JsonHelper.optString(ec.a_2.a(-62936239673L, table), jo);
            if (!TextUtils.isEmpty(id) || !TextUtils.isEmpty(msg)) {
                return new EswsBase.EswsError(id, msg);
            }
            return TaskErrors.BaseError.ERR_OK;
        }

        public static boolean isEswsError(TaskErrors.ITaskError e) {
            return e instanceof EswsBase.EswsError;
        }

        @Override
        public int getId() {
            return this.id;
        }

        public String getMsg() {
            return this.msg;
        }

        @Override
        public void save(ParcelWriter out, int flags) {
            out.write(this.id);
            out.write(this.msg);
        }

        /**
         * Renders the stored message through Html.fromHtml, so markup from the service becomes
         * styled text; getMsg() without a context returns the raw string instead.
         */
        @Override
        public CharSequence getMsg(TaskInterfaces.ITaskContext context) {
            return Html.fromHtml(this.msg);
        }

        /**
         * Reads the id and then the message, the same order save writes them.
         */
        public EswsError(ParcelReader in) {
            this.id = in.readInt();
            this.msg = in.readString();
        }
    }

    /**
     * Template for one request: subclasses supply path segments, query parameters, the HTTP method
     * where it differs from the default here, and how to build a result or an error result. The
     * static server URL, the cached user description and the serial execution key are shared by
     * every request type.
     */
    public static abstract class EswsParam extends JsonWsParam implements EswsBase.IEswsParam {
        public static final String JSON_SVC;
        public static final String SERVER_URL;
        /**
         * Returned by getSerialExecutionKey for every request; it holds the simple class name
         * unless reassigned, and no subclass in the shown code overrides the getter, so all these
         * requests share one key.
         */
        public static String SERIAL_EXECUTION_KEY;
        /**
         * Replaceable through setServerUrl; getUri falls back to a string from the table only when
         * this is null.
         */
        static String serverUrl;
        private static String userDesc;
        public static final String USER_ID = ec.a_2.a(-629871922745L, ec.a_2.a);
        private static final String LOG_TAG = EswsBase.EswsParam.class.getSimpleName();

        protected abstract void addPathSegments(EswsContext ctx, TaskInterfaces.ITask taskCtx, List<String> list);

        protected abstract void addQueryParams(EswsContext ctx, TaskInterfaces.ITask taskCtx, Map<String, String> map);

        protected abstract EswsBase.IEswsResult createErrorResult(EswsContext ctx, TaskInterfaces.ITask taskCtx, TaskErrors.ITaskError iTaskError);

        protected abstract EswsBase.IEswsResult createResult(EswsContext ctx, TaskInterfaces.ITask taskCtx, JSONObject jSONObject) throws JSONException;

        /**
         * Turns the app language into the service's numeric language id and returns it as decimal
         * text, so id 2 becomes "2". The context must also be an AppState or the cast throws
         * ClassCastException.
         */
        public static synchronized String getCurrentLangId(EswsContext ctx) {
            String langId = Integer.toString(CrwsDateFormatter.getLangId(((AppState) ctx).getLanguage()));
            return langId;
        }

        public static String getServerUrlForChange() {
            return serverUrl;
        }

        /**
         * Builds the device description once and caches it in userDesc; later calls return the
         * cached text even if the language, configuration or screen metrics change, since they are
         * read only on the first call. The text joins package name, app version, SDK level, device
         * name, a secure setting, the build serial, client and configuration descriptions,
         * language, screen density, width and height, with separators from the string table.
         */
        public static synchronized String getUserDesc(EswsContext ctx) {
            String str;
            synchronized (EswsBase.EswsParam.class) {
                if (userDesc == null) {
                    String[] table = ec.a_2.a;
                    StringBuilder sb = new StringBuilder();
                    sb.append(ctx.getAndroidContext().getPackageName() + ec.a_2.a(-354994015801L, table) + DeviceInfo.getVersionName(ctx.getAndroidContext()) + ec.a_2.a(-397943688761L, table) + Build.VERSION.SDK_INT + ec.a_2.a(-406533623353L, table) + DeviceInfo.getDeviceName() + ec.a_2.a(-415123557945L, table));
                    // Any exception while reading the secure setting is swallowed, and the
                    // description simply goes on without that part.
                    try {
                        sb.append(Settings.Secure.getString(ctx.getAndroidContext().getContentResolver(), ec.a_2.a(-423713492537L, table)));
                    } catch (Exception ignored) {
                    }
                    sb.append('^').append(Build.SERIAL).append(ec.a_2.a(-475253100089L, table) + ((AppState) ctx).getClientDesc() + ec.a_2.a(-483843034681L, table)).append(((AppState) ctx).getLanguage().concat(ec.a_2.a(-492432969273L, table))).append(((AppState) ctx).getConfigDesc() + ec.a_2.a(-501022903865L, table));
                    DisplayMetrics metrics = ctx.getAndroidContext().getResources().getDisplayMetrics();
                    // Density, width and height in pixels end the description, in that order.
                    sb.append(metrics.densityDpi + ec.a_2.a(-509612838457L, table)).append(metrics.widthPixels + ec.a_2.a(-518202773049L, table)).append(metrics.heightPixels);
                    userDesc = sb.toString();
                }
                str = userDesc;
            }
            return str;
        }

        public static void setServerUrl(String serverUrl2) {
            serverUrl = serverUrl2;
        }

        /**
         * Every request reports that it cannot be cancelled while downloading, may use gzip, and
         * gets one retry from getRetries.
         */
        @Override
        public boolean canCancelWhileDownloading() {
            return false;
        }

        @Override
        public boolean canUseGzip(TaskContext taskParam, TaskInterfaces.ITask task) {
            return true;
        }

        @Override
        public int describeContents() {
            return 1;
        }

        @Override
        public String getHttpMethod() {
            return ec.a_2.a(-135950683705L, ec.a_2.a);
        }

        /**
         * The fixed first segment from the table always comes before whatever the subclass adds.
         */
        public ArrayList<String> getPathSegments(EswsContext ctx, TaskInterfaces.ITask taskCtx) {
            ArrayList<String> pathSegments = new ArrayList<>();
            pathSegments.add(ec.a_2.a(-316339310137L, ec.a_2.a));
            addPathSegments(ctx, taskCtx, pathSegments);
            return pathSegments;
        }

        @Override
        public int getRetries(TaskContext taskParam, TaskInterfaces.ITask task) {
            return 1;
        }

        @Override
        public String getSerialExecutionKey(TaskContext taskParam) {
            return SERIAL_EXECUTION_KEY;
        }

        public String getServerUrl() {
            return serverUrl;
        }

        @Override
        public String getUri(TaskContext taskParam, TaskInterfaces.ITask task) {
            // The task context must be an EswsContext, or these casts throw ClassCastException.
            ArrayList<String> pathSegments = getPathSegments((EswsContext) taskParam, task);
            // Query parameters go into a HashMap, so their order in the URI is not fixed. The user
            // description and language id are put first, so a subclass using the same keys would
            // replace them.
            Map<String, String> queryParams = new HashMap<>();
            String[] table = ec.a_2.a;
            queryParams.put(ec.a_2.a(-153130552889L, table), getUserDesc((EswsContext) taskParam));
            queryParams.put(ec.a_2.a(-191785258553L, table), getCurrentLangId((EswsContext) taskParam));
            addQueryParams((EswsContext) taskParam, task, queryParams);
            // A null server URL falls back to a string from the table. appendPath percent-encodes
            // each segment, so a basket id or handle containing '/' stays a single segment.
            Uri.Builder builder = Uri.parse(getServerUrl() != null ? getServerUrl() : ec.a_2.a(-213260095033L, table)).buildUpon();
            for (String p : pathSegments) {
                builder.appendPath(p);
            }
            for (Map.Entry<String, String> q : queryParams.entrySet()) {
                builder.appendQueryParameter(q.getKey(), q.getValue());
            }
            String uri = builder.build().toString();
            Logger.debug(LOG_TAG, uri);
            return uri;
        }

        @Override
        public boolean isResponseCodeValid(int responseCode) {
            // Codes 201 and 500 are accepted in addition to whatever the superclass accepts.
            if (responseCode == 500 || responseCode == 201) {
                return true;
            }
            return super.isResponseCodeValid(responseCode);
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            ApiBase.ApiParcelable.baseWriteToParcel(this, parcel, flags);
        }

        @Override
        public EswsBase.IEswsResult createResult(TaskContext taskParam, TaskInterfaces.ITask task, JSONObject responseJson) throws JSONException {
            return createResult((EswsContext) taskParam, task, responseJson);
        }

        @Override
        public EswsBase.IEswsResult createErrorResult(TaskContext taskParam, TaskInterfaces.ITask task, TaskErrors.ITaskError err) {
            return createErrorResult((EswsContext) taskParam, task, err);
        }

        static {
            String[] table = ec.a_2.a;
            SERVER_URL = ec.a_2.a(-526792707641L, table);
            JSON_SVC = ec.a_2.a(-788785712697L, table);
            SERIAL_EXECUTION_KEY = EswsBase.EswsParam.class.getSimpleName();
            serverUrl = ec.a_2.a(-827440418361L, table);
            userDesc = null;
        }
    }

    /**
     * Base of all results. It records SystemClock.elapsedRealtime at construction, or restores it
     * from a parcel, so canUseCachedResultNow can tell the result's age.
     */
    public static abstract class EswsResult<T extends EswsBase.IEswsParam> extends WsBase.WsResult<T> implements EswsBase.IEswsResult {
        private final long elapsedRealtime;
        private boolean isFromCache;

        public EswsResult(T param, TaskErrors.ITaskError err) {
            super(param, err);
            this.elapsedRealtime = SystemClock.elapsedRealtime();
        }

        @Override
        public boolean canUseCachedResultNow() {
            // Fresh for under 60000 ms of elapsed realtime: a result made at 1,000,000 ms is
            // usable at 1,059,999 and not at 1,060,000. Math.abs also treats a restored timestamp
            // larger than the current clock by its distance.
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

        /**
         * Layout: the param and the error, each written with its class name, then the timestamp.
         * Subclasses append their own data after calling this, and the ParcelReader constructor
         * reads these three values first.
         */
        @Override
        public void save(ParcelWriter out, int flags) {
            out.writeWithName((ApiBase.IApiParcelable) getParam(), flags);
            out.writeWithName(getError(), flags);
            out.write(this.elapsedRealtime);
        }

        @Override
        public void setFromCache(boolean isFromCache) {
            this.isFromCache = isFromCache;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            ApiBase.ApiParcelable.baseWriteToParcel(this, parcel, flags);
        }

        /**
         * Takes the error from the response body through EswsError.create; subclasses then check
         * isValidResult() before parsing their own data from the same body.
         */
        public EswsResult(T param, JSONObject jo) {
            super(param, EswsBase.EswsError.create(jo));
            this.elapsedRealtime = SystemClock.elapsedRealtime();
        }

        @SuppressWarnings("unchecked")
        public EswsResult(ParcelReader in) {
            super((T) in.readParcelableWithName(), (TaskErrors.ITaskError) in.readParcelableWithName());
            this.elapsedRealtime = in.readLong();
        }
    }

    public interface IEswsParam extends WsBase.WsParamType, ApiBase.IApiParcelable {
    }

    public interface IEswsResult extends WsBase.WsResultType, ApiBase.IApiParcelable {
        @Override
        EswsBase.IEswsParam getParam();
    }
}
