package cz.welnorex.jizdnirady.esws;

import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.provider.Settings;
import android.util.DisplayMetrics;

import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.crws.CrwsDateFormatter;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskEnvironment;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import cz.welnorex.jizdnirady.lib.task.ws.JsonWsParam;

import util.Logger;
import util.ScreenSizeUtils;

import core.AppHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for ESWS requests: the URI is a server URL, a fixed first path segment, subclass segments,
 * common query parameters and subclass parameters.
 */
public abstract class EswsBase$EswsParam extends JsonWsParam implements EswsBase$IEswsParam {
    public static final String JSON_SVC;
    public static final String SERVER_URL;
    public static String SERIAL_EXECUTION_KEY;
    static String serverUrl;
    private static String userDesc;
    public static final String USER_ID = ec.a_2.a(-629871922745L, ec.a_2.a);
    private static final String LOG_TAG = EswsBase$EswsParam.class.getSimpleName();

    public abstract void addPathSegments(AppContext ctx, TaskContext taskCtx, List<String> list);

    public abstract void addQueryParams(AppContext ctx, TaskContext taskCtx, Map<String, String> map);

    public abstract EswsBase$IEswsResult createErrorResult(AppContext ctx, TaskContext taskCtx, TaskErrors$ITaskError iTaskError);

    public abstract EswsBase$IEswsResult createResult(AppContext ctx, TaskContext taskCtx, JSONObject jSONObject) throws JSONException;

    /**
     * Language id sent with every request, derived from the app language.
     */
    public static synchronized String getCurrentLangId(AppContext ctx) {
        String langId = Integer.toString(CrwsDateFormatter.getLangId(((AppState) ctx).getLanguage()));
        return langId;
    }

    public static String getServerUrlForChange() {
        return serverUrl;
    }

    /**
     * Built once and kept in a static for the life of the process, so later changes to language or
     * display are not reflected. The nested lock on the class is reentrant with the synchronized
     * method.
     */
    public static synchronized String getUserDesc(AppContext ctx) {
        String str;
        synchronized (EswsBase$EswsParam.class) {
            if (userDesc == null) {
                String[] table = ec.a_2.a;
                StringBuilder sb = new StringBuilder();
                sb.append(((AppHolder) ctx).context.getPackageName() + ec.a_2.a(-354994015801L, table) + ScreenSizeUtils.getAppInfo(((AppHolder) ctx).context) + ec.a_2.a(-397943688761L, table) + Build.VERSION.SDK_INT + ec.a_2.a(-406533623353L, table) + ScreenSizeUtils.getDeviceInfo() + ec.a_2.a(-415123557945L, table));
                try {
                    // Any exception while reading this setting is ignored and nothing is appended;
                    // a null value appends the text "null".
                    sb.append(Settings.Secure.getString(((AppHolder) ctx).context.getContentResolver(), ec.a_2.a(-423713492537L, table)));
                } catch (Exception ignored) {
                }
                sb.append('^').append(Build.SERIAL).append(ec.a_2.a(-475253100089L, table) + ((AppState) ctx).getClientDesc() + ec.a_2.a(-483843034681L, table)).append(((AppState) ctx).getLanguage().concat(ec.a_2.a(-492432969273L, table))).append(((AppState) ctx).getConfigDesc() + ec.a_2.a(-501022903865L, table));
                DisplayMetrics metrics = ((AppHolder) ctx).context.getResources().getDisplayMetrics();
                sb.append(metrics.densityDpi + ec.a_2.a(-509612838457L, table)).append(metrics.widthPixels + ec.a_2.a(-518202773049L, table)).append(metrics.heightPixels);
                userDesc = sb.toString();
            }
            str = userDesc;
        }
        return str;
    }

    /**
     * Affects every later request; null makes getUri use the built-in fallback URL.
     */
    public static void setServerUrl(String serverUrl2) {
        serverUrl = serverUrl2;
    }

    @Override
    public boolean canCancelWhileDownloading() {
        return false;
    }

    @Override
    public boolean canUseGzip(TaskEnvironment taskParam, TaskContext task) {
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

    public ArrayList<String> getPathSegments(AppContext ctx, TaskContext taskCtx) {
        ArrayList<String> pathSegments = new ArrayList<>();
        pathSegments.add(ec.a_2.a(-316339310137L, ec.a_2.a));
        addPathSegments(ctx, taskCtx, pathSegments);
        return pathSegments;
    }

    @Override
    public int getRetries(TaskEnvironment taskParam, TaskContext task) {
        return 1;
    }

    @Override
    public String getSerialExecutionKey(TaskEnvironment taskParam) {
        // Every ESWS request, whatever the subclass, reports the same serial execution key.
        return SERIAL_EXECUTION_KEY;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    @Override
    public String getUri(TaskEnvironment taskParam, TaskContext task) {
        // The task environment must be an AppContext, or these casts throw ClassCastException.
        ArrayList<String> pathSegments = getPathSegments((AppContext) taskParam, task);
        Map<String, String> queryParams = new HashMap<>();
        String[] table = ec.a_2.a;
        queryParams.put(ec.a_2.a(-153130552889L, table), getUserDesc((AppContext) taskParam));
        queryParams.put(ec.a_2.a(-191785258553L, table), getCurrentLangId((AppContext) taskParam));
        // Subclass parameters are added last, so a subclass key equal to a common one replaces its
        // value.
        addQueryParams((AppContext) taskParam, task, queryParams);
        // Falls back to a built-in URL when setServerUrl was given null.
        Uri.Builder builder = Uri.parse(getServerUrl() != null ? getServerUrl() : ec.a_2.a(-213260095033L, table)).buildUpon();
        for (String p : pathSegments) {
            builder.appendPath(p);
        }
        // HashMap order, so query parameter order in the URI is unspecified.
        for (Map.Entry<String, String> q : queryParams.entrySet()) {
            builder.appendQueryParameter(q.getKey(), q.getValue());
        }
        String uri = builder.build().toString();
        Logger.debug(LOG_TAG, uri);
        return uri;
    }

    @Override
    public boolean isResponseCodeValid(int responseCode) {
        // 500 and 201 are accepted in addition to what the base class accepts, so such responses
        // are not rejected by status code alone.
        if (responseCode == 500 || responseCode == 201) {
            return true;
        }
        return super.isResponseCodeValid(responseCode);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ApiBase$ApiParcelable.baseWriteToParcel(this, parcel, flags);
    }

    @Override
    public EswsBase$IEswsResult createResult(TaskEnvironment taskParam, TaskContext task, JSONObject responseJson) throws JSONException {
        return createResult((AppContext) taskParam, task, responseJson);
    }

    @Override
    public EswsBase$IEswsResult createErrorResult(TaskEnvironment taskParam, TaskContext task, TaskErrors$ITaskError err) {
        return createErrorResult((AppContext) taskParam, task, err);
    }

    static {
        String[] table = ec.a_2.a;
        SERVER_URL = ec.a_2.a(-526792707641L, table);
        JSON_SVC = ec.a_2.a(-788785712697L, table);
        SERIAL_EXECUTION_KEY = EswsBase$EswsParam.class.getSimpleName();
        serverUrl = ec.a_2.a(-827440418361L, table);
        userDesc = null;
    }
}
