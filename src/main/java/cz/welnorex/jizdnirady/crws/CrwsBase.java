/*
 * Provides the shared request and response handling for one JSON web service. CrwsParam turns a
 * task into a URL, CrwsError reads an error out of a response, and CrwsResult wraps a parsed
 * response together with the time it was created, which is used for caching. A subclass of
 * CrwsParam supplies the path segments, the query parameters and how results are built. getUri
 * joins these with a fixed first path segment, a cached client description and the language id.
 * The framework then calls createResult or createErrorResult, which cast the context to
 * CrwsContext and hand off to the subclass. The server URL and the client description are static,
 * so every CrwsParam shares them unless a subclass overrides getServerUrl.
 */
package cz.welnorex.jizdnirady.crws;

import android.text.Html;
import android.text.TextUtils;
import json.JsonHelper;
import cz.welnorex.jizdnirady.cpp.ParcelableCreator;
import cz.welnorex.jizdnirady.lib.task.TaskInterfaces;
import cz.welnorex.jizdnirady.lib.task.TaskErrors;
import strings.StringTable;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import org.json.JSONObject;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.provider.Settings;
import android.util.DisplayMetrics;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.ws.WsBase.JsonWsParam;
import app.util.Logger;
import util.ScreenSizeUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import android.os.SystemClock;
import cz.welnorex.jizdnirady.lib.task.ws.WsBase;

public abstract class CrwsBase {

    public CrwsBase() {
    }

    /**
     * Server-reported error made of a numeric id and a message that getMsg renders as HTML. It is
     * written to and read back from a parcel so it can travel with a result.
     */
    public static class CrwsError extends TaskErrors.TaskError
    {
        /**
         * Creator
         */
        public static final ParcelCreator CREATOR = new ParcelableCreator(18);

        private final int id;
        private final String msg;

        public CrwsError(String idError, String msg)
        {
            // idError must parse as a decimal int when present. A missing or empty value gives -1; a
            // non-numeric value makes Integer.valueOf throw NumberFormatException.
            this.id = TextUtils.isEmpty(idError) ? -1 : Integer.valueOf(idError);
            this.msg = msg;
        }

        /**
         * Reads the fields in the same order save writes them, the int id first and then the
         * message. Changing one side without the other misreads every parcelled error.
         */
        public CrwsError(ParcelReader parcelReader)
        {
            this.id = parcelReader.readInt();
            this.msg = parcelReader.readString();
         }

        @Override
        public int getId()
        {
            return id;
        }

        public String getMsg()
        {
            return msg;
        }

        @Override
        public void save(ParcelWriter parcelWriter, int flags)
        {
            parcelWriter.write(this.id);
            parcelWriter.write(this.msg);
         }

        /**
         * Parses the stored message as HTML, so tags in the server text become styled spans. The
         * task context is not used.
         */
        @Override
        public CharSequence getMsg(TaskInterfaces.ITaskContext request) {
            return Html.fromHtml(this.msg);
        }
        /**
         * Parses the error from a JSON response
         * @param jsonObject
         * @return error - ERR_OK if there is none
         */
        public static TaskErrors.ITaskError create(JSONObject jsonObject)
        {
            String id = JsonHelper.optString(StringTable.decode(-969174339129L, StringTable.ENTRIES), jsonObject);
            String msg = JsonHelper.optString(StringTable.decode(-1029303881273L, StringTable.ENTRIES), jsonObject);

            // Either value alone is enough to make an error, so a response with only a message
            // gives an id of -1. ERR_OK is returned only when both values are empty.
            if (TextUtils.isEmpty(id) && TextUtils.isEmpty(msg))
                return TaskErrors.BaseError.ERR_OK;
            else
                return new CrwsBase.CrwsError(id, msg);
        }

        public static boolean isCrwsError(TaskErrors.ITaskError error)
        {
            return error instanceof CrwsBase.CrwsError;
        }
    }

    /**
     * Data params
     */
    public static abstract class CrwsParam extends JsonWsParam implements CrwsBase.ICrwsParam
    {
        final static String SERVER_URL = StringTable.decode(-1884002373177L, StringTable.ENTRIES);
        private final static String SERVER_URL_RESOURCES = StringTable.decode(-1978491653689L, StringTable.ENTRIES);
        private final static String SERVER_URL_RESOURCES_TEST = StringTable.decode(-2094455770681L, StringTable.ENTRIES);

        /**
         * ID použité k zajištění pořadí zpracování úloh ve frontě
         */
        public static String SERIAL_EXECUTION_KEY = CrwsBase.CrwsParam.class.getSimpleName();

        /**
         * Server URL
         */
        static String serverUrl = StringTable.decode(-2227599756857L, StringTable.ENTRIES);
        /**
         * Server URL pro zdroje
         */
        public static String serverUrlResources = StringTable.decode(-2322089037369L, StringTable.ENTRIES);

        /**
         * Cached client description, filled on the first getUserDesc call and read and written
         * only under the class lock.
         */
        private static String userDesc = null;

        private static String ticketServer = null;

        /**
         * Changes the base URL for every CrwsParam at once, because serverUrl is static. Requests
         * built afterwards use the new value unless a subclass overrides getServerUrl.
         */
        public static void setServerUrl(String url)
        {
            serverUrl = url;
        }

        public static void setServerUrlResources(String url)
        {
            serverUrlResources = url;
        }

        public static void setTicketServer(String ticketServer)
        {
            CrwsBase.CrwsParam.ticketServer = ticketServer;
        }

        /**
         * @return aktuální serverURL
         */
        public static String getServerUrlForChange()
        {
            return serverUrl;
        }

        /**
         * @return aktuální serverURL zdrojů
         */
        public static String getServerUrlResourcesForChange() {
            return serverUrlResources;
        }

        /**
         * ctx must also be an AppState, or the cast throws ClassCastException. The language code
         * is mapped to a numeric id and returned as decimal text for the query string.
         */
        public static String getCurrentLangId(CrwsContext ctx ){
            synchronized (CrwsBase.CrwsParam.class) {
                AppState languageProperty = (AppState)ctx;
                int idLanguage = CrwsDateFormatter.getLangId(languageProperty.getLanguageCode());
                return Integer.toString(idLanguage);
            }
        }

        final String USER_ID =  StringTable.decode(-1102318325305L, StringTable.ENTRIES); //useless
        private static final String LOG_TAG = CrwsBase.CrwsParam.class.getSimpleName();

        /**
         * Builds (once) and caches the client description sent with each request
         * @param ctx
         * @return
         */
        public static String getUserDesc(CrwsContext ctx)
        {
            // The class lock makes the first build happen only once, even when several tasks call
            // this at the same time. After that the cached string is returned and ctx is ignored,
            // so later changes to language, country or client id do not show up in it.
            synchronized (CrwsBase.CrwsParam.class) {
                if (userDesc != null)
                    return userDesc;

                // The cast requires ctx to be an AppState as well as a CrwsContext.
                final AppState appState = (AppState) ctx;

                final StringBuilder res = new StringBuilder();
                res.append(ctx.getAndroidContext().getPackageName() + StringTable.decode(-1660664073785L, StringTable.ENTRIES) + ScreenSizeUtils.getAppVersion(ctx.getAndroidContext()));
                res.append(StringTable.decode(-1703613746745L, StringTable.ENTRIES) + Build.VERSION.SDK_INT + StringTable.decode(-1712203681337L, StringTable.ENTRIES) + ScreenSizeUtils.getDeviceName() + StringTable.decode(-1720793615929L, StringTable.ENTRIES));

                // Any exception from the settings lookup is caught, so the rest of the description
                // is still built without that value.
                try {
                    res.append(Settings.Secure.getString(ctx.getAndroidContext().getContentResolver(), StringTable.decode(-1729383550521L, StringTable.ENTRIES)));
                } catch (Exception e)
                {
                    // the value is optional
                }

                // A literal caret separates the package, version and device text before it from
                // the serial, client id, locale and display data that follow.
                res.append('^');
                res.append(Build.SERIAL + StringTable.decode(-1780923158073L, StringTable.ENTRIES) + appState.getClientId() + StringTable.decode(-1789513092665L, StringTable.ENTRIES) + appState.getLanguageCode().concat(StringTable.decode(-1798103027257L, StringTable.ENTRIES)) + appState.getCountryCode() + StringTable.decode(-1806692961849L, StringTable.ENTRIES));

                // Screen density and pixel size are read only at the first build and stay in the
                // cached text even if the display changes later.
                final DisplayMetrics dm = ctx.getAndroidContext().getResources().getDisplayMetrics();
                res.append(dm.densityDpi + StringTable.decode(-1815282896441L, StringTable.ENTRIES) + dm.widthPixels + StringTable.decode(-1823872831033L, StringTable.ENTRIES) + dm.heightPixels);

                userDesc = res.toString();
                return userDesc;
            }
        }

        /**
         * Subclasses append their own segments here; they always come after the fixed first
         * segment that getPathSegments adds.
         */
        protected abstract void addPathSegments(CrwsContext ctx, TaskInterfaces.ITask taskContext, List<String> list);

        /**
         * Defaultně prázdná implementace
         */
        protected void addFragmentParam(CrwsContext ctx, TaskInterfaces.ITask taskContext, String uri) {
        }

        /**
         * Called after the base parameters are already in the map, so a subclass that puts an
         * existing key replaces the base value.
         */
        protected abstract void addQueryParams(CrwsContext ctx, TaskInterfaces.ITask taskContext, Map<String, String> params);

        /**
         * Přidá segmenty cesty - defaultně není potřeba měnit
         * @param ctx
         * @return
         */
        protected ArrayList<String> getPathSegments(CrwsContext ctx, TaskInterfaces.ITask taskContext)
        {
            final ArrayList<String> res = new ArrayList<String>();
            // The fixed segment is added before the subclass hook runs, which keeps it first in
            // the path.
            res.add(StringTable.decode(-1622009368121L, StringTable.ENTRIES));
            addPathSegments(ctx, taskContext, res);
            return res;
        }

        /**
         * Text připojený k user-desc; prázdný, pokud se nic nepřipojuje
         *
         * @return
         */
        protected String getUserDescParam()
        {
            return StringTable.decode(-1656369106489L, StringTable.ENTRIES);
        }

        /**
         * Subclasses may override this to target another server. getUri falls back to a built-in
         * address when this returns null.
         */
        protected String getServerUrl()
        {
            return serverUrl;
        }

        @Override
        public String getUri(TaskContext request, TaskInterfaces.ITask taskContext)
        {
            // request must be a CrwsContext, and also an AppState for getUserDesc and
            // getCurrentLangId, otherwise a cast throws ClassCastException.
            final CrwsContext ctx = (CrwsContext) request;
            final ArrayList<String> pathSegments = getPathSegments(ctx, taskContext);
            // A HashMap does not keep insertion order, so the order of query parameters in the
            // built URL is not fixed.
            final Map<String, String> params = new HashMap<String, String>();

            params.put(StringTable.decode(-1261232115257L, StringTable.ENTRIES), StringTable.decode(-1291296886329L, StringTable.ENTRIES));

            final String userDescAddition = getUserDescParam();
            // With an empty addition the cached description is sent as it is. Otherwise the
            // addition is joined to it by a separator string, giving description, separator,
            // addition.
            params.put(StringTable.decode(-1450210676281L, StringTable.ENTRIES), userDescAddition.isEmpty() ? getUserDesc(ctx) : getUserDesc(ctx) + StringTable.decode(-1488865381945L, StringTable.ENTRIES) + userDescAddition);


            params.put(StringTable.decode(-1497455316537L, StringTable.ENTRIES), getCurrentLangId(ctx));
            addQueryParams(ctx, taskContext, params);

            // A null from getServerUrl selects the built-in fallback address. Path segments are
            // then appended in list order, and Uri.Builder encodes each one.
            Uri.Builder b = Uri.parse(getServerUrl() != null ? getServerUrl() : StringTable.decode(-1518930153017L, StringTable.ENTRIES)).buildUpon();
            for (String pathSegment : pathSegments) {
                b.appendPath(pathSegment);
            }
            for (Map.Entry<String, String> param : params.entrySet()) {
                b.appendQueryParameter(param.getKey(), param.getValue());
            }

            final String fragment = StringTable.decode(-1613419433529L, StringTable.ENTRIES);
            String fragmentAdd = fragment;
            addFragmentParam(ctx, taskContext, fragmentAdd);
            // The fragment is set only when it differs from a second table string; when the two
            // strings are equal, the URL has no fragment.
            if (!fragment.equals(StringTable.decode(-1617714400825L, StringTable.ENTRIES)))
                b.fragment(fragment);
            String res = b.build().toString();
            // The whole URL, including the client description, goes to the debug log.
            Logger.debug(LOG_TAG, res);
            return res;
        }

        @Override
        public boolean isResponseCodeValid(int responseCode) {
            // Status 500 counts as valid on top of what the base class accepts, so such a response
            // is not rejected at this level.
            return (responseCode == 500) || super.isResponseCodeValid(responseCode);
        }

        @Override
        public boolean canUseGzip(TaskContext t, TaskInterfaces.ITask taskContext)
        {
            return true;
        }

        @Override
        public boolean canCancelWhileDownloading()
        {
            return false;
        }

        @Override
        public String getSerialExecutionKey(TaskContext request)
        {
            // Every subclass shares this one key unless it overrides the method, so all such
            // requests use the same serial queue slot.
            return SERIAL_EXECUTION_KEY;
        }

        @Override
        public int getRetries(TaskContext t, TaskInterfaces.ITask taskContext)
        {
            return 1;
        }

        @Override
        public int describeContents()
        {
            return 1;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            ApiBase.ApiParcelable.baseWriteToParcel(this, dest, flags);
        }

        @Override
        public CrwsBase.ICrwsResult createResult(TaskContext request, TaskInterfaces.ITask taskContext, JSONObject response) throws JSONException {
            // The cast argument makes Java pick the protected abstract overload with the
            // CrwsContext parameter, so this method does not call itself. Any other context type
            // throws ClassCastException.
            return createResult((CrwsContext) request, taskContext, response);
        }

        @Override
        public CrwsBase.ICrwsResult createErrorResult(TaskContext request, TaskInterfaces.ITask taskContext, TaskErrors.ITaskError error) {
            // Uses the same dispatch as createResult, handing the error to the subclass overload.
            return createErrorResult((CrwsContext) request, taskContext, error);
        }

        protected abstract CrwsBase.ICrwsResult createResult(CrwsContext ctx, TaskInterfaces.ITask taskContext, JSONObject response) throws JSONException;
        protected abstract CrwsBase.ICrwsResult createErrorResult(CrwsContext ctx, TaskInterfaces.ITask taskContext, TaskErrors.ITaskError error);
    }

    /**
     * Basic result
     */
    public static abstract class CrwsResult<T extends CrwsBase.ICrwsParam> extends WsBase.WsResult<T> implements CrwsBase.ICrwsResult
    {
        /** Čas vytvoření výsledku (elapsedRealtime) */
        private final long elapsedRealtime;
        /**
         * save does not write this flag, so a result read back from a parcel starts with false.
         */
        private boolean isFromCache;


        /**
         * The error is read from the response itself. A response with neither an error id nor a
         * message gets ERR_OK, which leaves cacheability to the HTTP method alone.
         */
        public CrwsResult(T param, JSONObject response)
        {
            super(param, CrwsBase.CrwsError.create(response));
            // elapsedRealtime counts from boot and ignores wall-clock changes, so the 60 s cache
            // window is measured steadily within one boot.
            this.elapsedRealtime = SystemClock.elapsedRealtime();
        }

        public CrwsResult(T param, TaskErrors.ITaskError error)
        {
            super(param, error);
            this.elapsedRealtime = SystemClock.elapsedRealtime();
        }

        @SuppressWarnings("unchecked")
        public CrwsResult(ParcelReader parcelReader)
        {
            // Reads the param, the error and the time in the same order save writes them.
            super((T) parcelReader.readParcelableWithName(), (TaskErrors.ITaskError) parcelReader.readParcelableWithName());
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
            // Math.abs keeps the check working when the stored time is later than now. For
            // example, a result created at 500000 ms and checked at 530000 ms gives 30000 < 60000,
            // so it is usable. A time restored after a reboot can exceed the current clock, and
            // then only the absolute gap decides.
            return Math.abs(SystemClock.elapsedRealtime() - elapsedRealtime) < 60000;
        }

        @Override
        public boolean isCacheableResult()
        {
            // A result is cacheable only when the request's HTTP method matches neither of two
            // table strings and the stored error reports OK.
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
            ApiBase.ApiParcelable.baseWriteToParcel(this, dest, flags);
        }
    }

    public interface ICrwsParam extends WsBase.WsParamType, ApiBase.IApiParcelable
    {
    }

    public interface ICrwsResult extends WsBase.WsResultType, ApiBase.IApiParcelable
    {
        @Override
        CrwsBase.ICrwsParam getParam();
    }
}
