/*
 * Runs HTTP web-service calls as tasks and turns their responses into task results.
 * BaseWsParam.createResultUncached drives each call: it builds the request with createRequest and
 * tries it up to getRetries times. It then streams the body through createOutputStream in
 * 1024-byte chunks while reporting progress and watching for cancellation, and hands the response
 * and stream to createResult. Failures become results from createErrorResult, while a cancel
 * returns null. StringWsParam buffers the body in memory as text, JsonWsParam turns that text into
 * a JSONObject, and WsFileParam writes the body to a file, all sharing one lazily created client.
 */
package cz.welnorex.jizdnirady.lib.task.ws;

import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.Keep;

import cz.welnorex.jizdnirady.lib.task.TaskCommon;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors;
import cz.welnorex.jizdnirady.lib.task.TaskInterfaces.ITask;
import cz.welnorex.jizdnirady.lib.task.TaskInterfaces.ITaskParam;
import cz.welnorex.jizdnirady.lib.task.TaskInterfaces.ITaskResult;

import app.util.HttpClients;
import app.util.Logger;
import app.util.ObjectUtils;
import app.util.ServerTime;

import i8.g_2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p7.f0_2;
import p7.s_2;

import r7.i_2;

import u7.h;
import u7.j_2;
import u7.k_2;
import u7.l_2;
import u7.n_2;

public abstract class WsBase {

    /**
     * Returns true whenever Double.parseDouble accepts the string, so besides plain numbers it
     * also accepts forms such as "1e5", "NaN", "Infinity" and text with surrounding whitespace; a
     * null argument throws NullPointerException instead of returning false.
     */
    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
        }
        catch (NumberFormatException e) {
            return false;
        }
        return true;
    }


    //=== Base ===
    public static abstract class BaseWsParam extends TaskCommon.TaskParam implements WsParamType {
        /**
         * Passed as both timeout arguments to HttpClients.createHttpClient when the shared client
         * is first built in getClient.
         */
        protected static final int DEF_TIMEOUT = 60000;

        /**
         * Size of each chunk read from the response body and written to the output stream in
         * createResultUncached.
         */
        protected static final int BUFFER_SIZE = 1024;

        public static final String METHOD_GET = "GET";
        public static final String METHOD_POST = "POST";
        public static final String METHOD_PUT = "PUT";
        public static final String METHOD_DELETE = "DELETE";

        @Override
        public String getHttpMethod() {
            return METHOD_GET;
        }

        public int getTimeout() {
            return DEF_TIMEOUT;
        }

        /**
         * Only exactly 200 lets the body be read; any other code, including other 2xx codes, ends
         * the call at once with the unexpected-response error and is not retried.
         */
        public boolean isResponseCodeValid(int responseStatusCode) {
            return responseStatusCode == 200;
        }

        /**
         * When true, a cancel seen before or during the body copy stops it and returns null; when
         * false the body is read to the end even if the task was canceled.
         */
        public abstract boolean canCancelWhileDownloading();

        /**
         * Supplies the sink the body is copied into; its type must match what createResult
         * expects, and it is flushed and closed before createResult runs.
         */
        public abstract OutputStream createOutputStream(TaskContext context, ITask task) throws TaskErrors.TaskException;

        /**
         * Discards a partly written sink on cancel or read failure; createResultUncached may pass
         * null here when createOutputStream itself threw.
         */
        public abstract void onCancelOutputStream(TaskContext context, ITask task, OutputStream os);

        public abstract WsResultType createResult(TaskContext context, ITask task, s_2 response, OutputStream os);


        //=== Generic ===
        public abstract n_2 createRequest(TaskContext context, ITask task);

        public abstract boolean canUseGzip(TaskContext context, ITask task);

        /**
         * Number of attempts; values below 1 are raised to 1, so 0 still makes one attempt.
         */
        public abstract int getRetries(TaskContext context, ITask task);

        public abstract boolean getReportDownloadProgress(TaskContext context, ITask task);


        /**
         * Shared by every subclass and built once under the class lock, so its timeouts come from
         * whichever instance first calls getClient; later getTimeout overrides do not affect it.
         */
        private static i_2 httpClient = null;

        public i_2 getClient(TaskContext context, ITask task, int retry) {
            synchronized (BaseWsParam.class) {
                if (httpClient == null) {
                    httpClient = HttpClients.createHttpClient(getTimeout(), getTimeout());
                }
                return httpClient;
            }
        }

        public String getTag() {
            return "Esws: WsParam-" + getClass().getSimpleName();
        }

        /**
         * Returns the time of the last report so the caller threads it back in as lastReport. It
         * reports only when progress is enabled, the size is known (above 0) and not exceeded, and
         * either all bytes arrived or at least 500 ms passed. The value is in hundredths of a
         * percent: 512 of 2048 bytes gives 512*10000/2048 = 2500.
         */
        public final long reportProgress(TaskContext context, ITask task, long totalBytesRead, long totalSize, long lastReport) {
            long now = SystemClock.elapsedRealtime();
            if (getReportDownloadProgress(context, task)) {
                if (totalSize > 0 && totalBytesRead <= totalSize) {
                    if (totalBytesRead == totalSize || Math.abs(now - lastReport) >= 500) {
                        task.onTaskProgress((int) (totalBytesRead * 10000 / totalSize), "WsParam.downloading");
                        return now;
                    }
                }
            }
            return lastReport;
        }

        /**
         * Releases the sink when one is given and then calls j() on the request; failures in
         * either step are only logged, so abort never throws and callers can return straight after
         * it.
         */
        public final void abort(TaskContext context, ITask task, String TAG, n_2 request, OutputStream outputStream) {
            if (outputStream != null) {
                try {
                    onCancelOutputStream(context, task, outputStream);
                }
                catch (Exception e) {
                    Log.e(TAG, "abort failed (1)", e);
                }
            }
            try {
                request.j();
            }
            catch (Exception e) {
                Log.e(TAG, "abort failed (2)", e);
            }
        }

        @Override
        public WsResultType createResultUncached(TaskContext context, ITask task) {
            final String TAG = getTag();

            // Ends up holding a single elapsed time, taken after the body is copied, for the debug
            // log.
            final ArrayList<Long> times = new ArrayList<>();
            final long start = SystemClock.elapsedRealtime();
            // A task canceled before any attempt returns null, not an error result.
            if (task.isCanceled()) {
                Log.d(TAG, "task canceled (1)");
                return null;
            }

            // make request
            InputStream inputStream = null;
            n_2 request = createRequest(context, task);
            // The gzip pair is only passed when the subclass allows it; StringWsParam.createResult
            // later checks the content encoding to decide whether to unzip.
            if (canUseGzip(context, task)) {
                request.G0("Accept-encoding", "gzip");
            }
            try {
                int retries = 0;
                // Example: getRetries of 2 gives two attempts; after the second failure retries
                // reaches 2 and the communication error is returned.
                int maxRetries = Math.max(1, getRetries(context, task));
                // retry mechanism

                s_2 response = null;
                while (retries < maxRetries) {
                    Logger.logDebug(TAG, "retry " + retries);

                    // Checked before every attempt so a cancel between retries stops further
                    // attempts.
                    if (task.isCanceled()) {
                        Log.d(TAG, "task canceled (1)");
                        abort(context, task, TAG, request, null);
                        return null;
                    }

                    try {
                        i_2 client = getClient(context, task, retries);
                        response = client.c(request);
                        // The value passed to isResponseCodeValid and logged as the status code.
                        int method = response.H().a();
                        Logger.logDebug(TAG, "status code: " + method);
                        if (isResponseCodeValid(method)) {
                            inputStream = response.f().i();
                        }
                        else {
                            // The request is aborted before returning so the unused body is not
                            // read.
                            abort(context, task, TAG, request, null);
                            return createErrorResult(context, task, TaskErrors.BaseError.ERR_CONNECTION_ERROR_UNEXPECTED_RES); // Err, server error
                        }


                        // here, the input stream means the correct request
                        break;
                    }
                    catch (SocketTimeoutException e) {
                        // Timeouts and any other exception fall through to the counter below, so
                        // only thrown errors are retried, never an invalid status code.
                        Logger.logError(TAG, "createResultUncached - timeout (1) - retry: " + retries);
                    }
                    catch (Exception e) {
                        Logger.logErrorWithThrowable(TAG, "createResultUncached (1) - retry: " + retries, e);
                    }

                    retries++;
                    if (retries >= maxRetries) {
                        Logger.logDebug(TAG, "too many retries (" + (retries - 1) + "), giving up");

                        abort(context, task, TAG, request, null);
                        return createErrorResult(context, task, TaskErrors.BaseError.ERR_CONNECTION_ERROR_COMMUNICATION); // Network error
                    }
                }

                // read result & response
                if (task.isCanceled()) {
                    // A cancel that arrived during the last attempt only ends the call when the
                    // subclass allows cancelling downloads; otherwise the body is still read.
                    if (canCancelWhileDownloading()) {
                        Log.d(TAG, "task canceled (3)");
                        abort(context, task, TAG, request, null);
                        return null;
                    }
                }
                // Reaching here means an attempt broke out of the loop, so response and
                // inputStream come from that attempt.
                p7.k_2 responseEntity = response.f();
                if (responseEntity == null) {
                    abort(context, task, TAG, request, null);
                    return createErrorResult(context, task, TaskErrors.BaseError.ERR_CONNECTION_ERROR_UNEXPECTED_RES);
                }
                OutputStream outputStream = null;

                try {
                    // copy the response body into the output stream
                    outputStream = createOutputStream(context, task);
                    // Clamped to at least 1, so an unknown or non-positive length becomes 1;
                    // reportProgress then stops reporting once more than one byte is read, and the
                    // size entry below is skipped.
                    long totalSize = Math.max(1, response.f().e());
                    long totalBytesRead = 0;
                    int bytesRead;

                    // The first report, at 0 bytes, uses 0 as the previous report time.
                    long lastProgressReport = reportProgress(context, task, 0, totalSize, 0);
                    byte[] buffer = new byte[BUFFER_SIZE];
                    if (totalSize > 1) {
                        if (getReportDownloadProgress(context, task)) {
                            // Stored in the task's process bundle only when the size is known and
                            // progress is enabled.
                            task.getProcessBundle().putLong("PROCESS_BUNDLE_FILE_SIZE", totalSize);
                        }
                    }

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        totalBytesRead += bytesRead;
                        outputStream.write(buffer, 0, bytesRead);
                        lastProgressReport = reportProgress(context, task, totalBytesRead, totalSize, lastProgressReport);

                        // Checked after each chunk, so at most one more 1024-byte chunk is written
                        // after a cancel.
                        if (task.isCanceled() && canCancelWhileDownloading()) {
                            Logger.logDebug(TAG, "task canceled (4)");
                            onCancelOutputStream(context, task, outputStream);
                            abort(context, task, TAG, request, null);
                            return null;
                        }
                    }

                    // A last call after the loop, which reports again when the byte count equals
                    // the size even within the 500 ms throttle.
                    reportProgress(context, task, totalBytesRead, totalSize, lastProgressReport);
                }
                catch (Exception e) {
                    // Any read or write failure, including a TaskException from
                    // createOutputStream, discards the sink and becomes a communication error;
                    // outputStream may still be null here.
                    Logger.logErrorWithThrowable(TAG, "error while reading response", e);

                    onCancelOutputStream(context, task, outputStream);
                    abort(context, task, TAG, request, null);
                    return createErrorResult(context, task, TaskErrors.BaseError.ERR_CONNECTION_ERROR_COMMUNICATION);
                }
                finally {
                    // Flush and close errors are swallowed so they cannot replace the result;
                    // createResult then receives the closed stream, which still works for a
                    // ByteArrayOutputStream since its contents stay readable after close.
                    try {
                        if (outputStream != null) {
                            outputStream.flush();
                        }
                    }
                    catch (Exception e) {
                        // ignore
                    }
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    }
                    catch (Exception e) {
                        // ignore
                    }
                }

                times.add(SystemClock.elapsedRealtime() - start);

                StringBuilder sb = new StringBuilder("finished, times: ");
                for (int i = 0; i < times.size(); i++) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(i + ": " + times.get(i));
                }
                Logger.logDebug(TAG, sb.toString());

                // Only for requests whose URI contains one fixed host, the response's Date header
                // and half of the total elapsed time, taken as the one-way delay, are passed to
                // ServerTime.
                if (request.v0().toString().contains("https://store-api.example")) {
                    long delay = (SystemClock.elapsedRealtime() - start) / 2;
                    p7.e http = response.z0("Date");
                    ServerTime.getInstance().onServerTimeReceived(http, delay);
                }

                // Runs after the sink is closed; for WsFileParam this is the point where the file
                // is complete.
                WsResultType result = createResult(context, task, response, outputStream);

                return result;
            }
            catch (Exception e) {
                // Any other unexpected exception yields null, the same value as a cancel, so
                // callers cannot tell the two apart.
                Logger.logError("WTF", e.toString());
                return null;
            }
            finally {
                // The body stream is closed on every exit once the request phase has started,
                // including early returns.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    }
                    catch (Exception e) {
                        Log.e(TAG, "inputStream.close() thrown exception");
                    }
                }
            }
        }
    }

    /**
     * Buffers the whole body in memory and turns it into text for the String overload of
     * createResult; progress is never reported because getReportDownloadProgress returns false.
     */
    public static abstract class StringWsParam extends BaseWsParam {
        private static final String TAG = "Esws: " + StringWsParam.class.getSimpleName();

        public StringWsParam() {
        }

        @Override
        public boolean getReportDownloadProgress(TaskContext context, ITask task) {
            return false;
        }

        @Override
        public OutputStream createOutputStream(TaskContext context, ITask task) {
            return new ByteArrayOutputStream();
        }

        @Override
        public void onCancelOutputStream(TaskContext context, ITask task, OutputStream os) {
        }

        /**
         * Decodes the buffer using the value of y8.g_2.b as the charset, or UTF-8 when that is
         * null, gunzipping first when the content encoding contains gzip. It casts os to
         * ByteArrayOutputStream, so overriding createOutputStream with another stream type makes
         * every call end in the unexpected-response error; any exception, including a null entity,
         * becomes that error.
         */
        @Override
        public WsResultType createResult(TaskContext context, ITask task, s_2 response, OutputStream os) {
            try {
                f0_2 statusLine = response.H();
                p7.k_2 responseEntity = response.f();
                String jsonString;
                if (responseEntity != null) {
                    p7.e contentEncoding = responseEntity.j();

                    String charset = y8.g_2.b(responseEntity);
                    if (charset == null) {
                        charset = "UTF-8";
                    }

                    if (contentEncoding != null && contentEncoding.getValue().contains("gzip")) {
                        Logger.logDebug(TAG, "HttpResult gzipped");
                        jsonString = HttpClients.gunzipToString(((ByteArrayOutputStream) os).toByteArray(), charset);
                    }
                    else {
                        jsonString = ((ByteArrayOutputStream) os).toString(charset);
                    }
                }
                else {
                    Log.e(TAG, "Invalid response from server: responseEntity == null, " + statusLine.toString());
                    throw new IOException("Invalid response from server: responseEntity == null, " + statusLine.toString());
                }
                return createResult(context, task, jsonString);
            }
            catch (Exception e) {
                return createErrorResult(context, task, TaskErrors.BaseError.ERR_CONNECTION_ERROR_UNEXPECTED_RES);
            }
        }

        public abstract WsResultType createResult(TaskContext context, ITask task, String result);
    }

    /**
     * Adds request building from getUri, getHttpMethod and getPostContent, and normalises the text
     * body into a JSONObject for the JSONObject overload of createResult.
     */
    public static abstract class JsonWsParam extends StringWsParam {
        private static final String TAG = "Esws: " + JsonWsParam.class.getSimpleName();

        /**
         * Key under which a top-level JSON array is wrapped, e.g. [1,2] becomes {"d":[1,2]}.
         */
        public static final String ROOT_KEY = "d";

        public JsonWsParam() {
        }

        /**
         * Override to send a JSON body with {@link BaseWsParam#METHOD_POST} requests.
         */
        public JSONObject getPostContent(TaskContext context, ITask task) throws JSONException {
            return null;
        }

        public abstract String getUri(TaskContext context, ITask task);

        public abstract WsResultType createResult(TaskContext context, ITask task, JSONObject jsonObject) throws JSONException;

        public String getAcceptHeader() {
            return "application/json";
        }

        @Override
        public String getHttpMethod() {
            return METHOD_GET;
        }

        /**
         * Picks the request class from getHttpMethod; POST and PUT share one branch and differ
         * only in the class created. Each handled branch then passes the Accept pair from
         * getAcceptHeader through G0. A JSONException from getPostContent is rethrown as
         * RuntimeException, which escapes createResultUncached because createRequest runs before
         * its try block.
         */
        @Override
        public n_2 createRequest(TaskContext context, ITask task) {
            l_2 ret = null;
            switch (getHttpMethod()) {
                default:
                    break;
                case METHOD_GET:
                    ret = new u7.h(getUri(context, task));
                    break;
                case METHOD_POST:
                case METHOD_PUT:
                    g8.f postRequest = getHttpMethod().equals(METHOD_PUT) ? new k_2(getUri(context, task)) : new j_2(getUri(context, task));
                    ret = postRequest;
                    JSONObject content = null;
                    try {
                        content = getPostContent(context, task);
                    }
                    catch (JSONException e) {
                        Logger.logError(TAG, "createRequest failed with:" + e);
                        throw new RuntimeException(e);
                    }
                    // A body with a JSON content type is attached only when getPostContent returns
                    // non-null (POST, and PUT as addSpecial sends). DELETE requests never carry a body.
                    if (content != null) {
                        // The body is built from the JSON text with UTF-8, and the
                        // application/json content type is set on it before it is attached.
                        i8.a_2 entity = new g_2(content.toString(), "UTF-8");
                        entity.h(new t8.b_2("Content-Type", "application/json"));
                        postRequest.g(entity);
                    }
                    break;
                case METHOD_DELETE:
                    ret = new u7.e(getUri(context, task));
                    break;
            }
            ret.G0("Accept", getAcceptHeader());
            return ret;
        }

        /**
         * Maps the trimmed text before calling the JSONObject overload: an array goes under
         * ROOT_KEY, empty text gives an empty object, an HTML page goes under "body", a quoted
         * string or numeric text goes under "data" with quotes kept (42 gives {"data":"42"}), and
         * anything else is parsed as an object. Text such as true fails that parse and, like any
         * JSONException here, including one from the overload, becomes the unexpected-response
         * error.
         */
        @Override
        public WsResultType createResult(TaskContext context, ITask task, String result) {
            try {
                JSONObject json;
                String token = result.trim();
                if (token.startsWith("[")) {
                    JSONArray jsonArray = new JSONArray(token);
                    json = new JSONObject();
                    json.put(ROOT_KEY, jsonArray);
                }
                else if (token.equals("")) {
                    return createResult(context, task, new JSONObject());
                }
                else if (token.startsWith("<!DOCTYPE html>")) {
                    json = new JSONObject();
                    json.put("body", token);
                }
                else if ((token.startsWith("\"") && token.endsWith("\"")) || isNumeric(token)) {
                    json = new JSONObject();
                    json.put("data", token);
                }
                else {
                    json = new JSONObject(token);
                }
                return createResult(context, task, json);
            }
            catch (JSONException e) {
                return createErrorResult(context, task, TaskErrors.BaseError.ERR_CONNECTION_ERROR_UNEXPECTED_RES);
            }
        }
    }


    //=== Basic types ===
    @Keep
    public static class WsResult<TWsParam extends WsParamType> extends TaskCommon.TaskResult<TWsParam> implements WsResultType {
        /**
         * Carries the param that produced it and the error; WsFileParam uses ERR_OK for success.
         */
        public WsResult(TWsParam param, TaskErrors.ITaskError error) {
            super(param, error);
        }

        //=== Utils ===
        public final boolean isConnectionError() {
            return TaskErrors.BaseError.isConnectionError(getError());
        }

        /**
         * Overridden only to return the param with its generic type.
         */
        @Override
        public TWsParam getParam() {
            return super.getParam();
        }
    }

    //=== Generic ===
    public interface WsResultType extends ITaskResult {

    }

    /**
     * What the request pipeline needs from every param: the HTTP method, read by
     * JsonWsParam.createRequest, and createErrorResult, which BaseWsParam uses for every failure
     * result.
     */
    public interface WsParamType extends ITaskParam {
        String getHttpMethod();

        WsResultType createErrorResult(TaskContext context, ITask task, TaskErrors.ITaskError error);
    }

    //=== Implementations ===
    @Keep
    public static class WsFileParam extends BaseWsParam {
        /**
         * Request address, destination path and the key returned by getSerialExecutionKey; all
         * three take part in equals and hashCode.
         */
        private final String uri;
        private final String fileDest;
        private final String serialExecutionKey;

        public WsFileParam(String uri, String fileDest, String serialExecutionKey) {
            this.uri = uri;
            this.fileDest = fileDest;
            this.serialExecutionKey = serialExecutionKey;
        }

        @Override
        public String getSerialExecutionKey(TaskContext context) {
            return serialExecutionKey;
        }

        /**
         * A failure to open the file is thrown as ERR_FILE_ERROR; createResultUncached catches it
         * in the copy phase and returns a communication error instead.
         */
        @Override
        public OutputStream createOutputStream(TaskContext context, ITask task) throws TaskErrors.TaskException {
            try {
                return new FileOutputStream(getFileDest());
            }
            catch (IOException e) {
                throw TaskErrors.BaseError.ERR_FILE_ERROR.createExc(context);
            }
        }

        /**
         * Closes the stream if present and deletes the destination file, so a canceled or failed
         * download leaves no partial file; errors are only logged.
         */
        @Override
        public void onCancelOutputStream(TaskContext context, ITask task, OutputStream os) {
            try {
                if (os != null) {
                    os.close();
                }
                new File(fileDest).delete();
            }
            catch (Exception e) {
                Log.e(getClass().getSimpleName(), "onCancelOutputStream failed", e);
            }
        }

        public String getUri() {
            return uri;
        }

        public String getFileDest() {
            return fileDest;
        }

        /**
         * Two attempts in total, given the clamping in createResultUncached.
         */
        @Override
        public int getRetries(TaskContext context, ITask task) {
            return 2;
        }

        //=== Events (Override to customize behavior) ===
        @Override
        public boolean getReportDownloadProgress(TaskContext context, ITask task) {
            return true;
        }

        @Override
        public boolean canCancelWhileDownloading() {
            return true;
        }

        //=== Events ===
        @Override
        public n_2 createRequest(TaskContext context, ITask task) {
            // Uses the same request class as JsonWsParam's GET branch; gzip is off, so the file
            // receives the body bytes unchanged.
            return new h(getUri());
        }

        @Override
        public boolean canUseGzip(TaskContext context, ITask task) {
            return false;
        }

        /**
         * Success needs nothing from the response because the body is already in the file.
         */
        @Override
        public WsResultType createResult(TaskContext context, ITask task, s_2 response, OutputStream os) {
            return new WsResult<>(this, TaskErrors.BaseError.ERR_OK);
        }

        @Override
        public WsResultType createErrorResult(TaskContext context, ITask task, TaskErrors.ITaskError error) {
            return new WsResult<>(this, error);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof WsFileParam)) return false;

            WsFileParam o1 = (WsFileParam) o;

            // Equal only when uri, fileDest and serialExecutionKey each pass
            // ObjectUtils.equalsNullSafe; hashCode combines the same three fields, so equal params
            // hash alike.
            return !(o1 == null
                    || !ObjectUtils.equalsNullSafe(uri, o1.uri)
                    || !ObjectUtils.equalsNullSafe(fileDest, o1.fileDest)
                    || !ObjectUtils.equalsNullSafe(serialExecutionKey, o1.serialExecutionKey));
        }

        @Override
        public int hashCode() {
            // Starts at 17 and folds in each field as 29 * result + its hash.
            int result = 17;
            result = 29 * result + ObjectUtils.hashCodeNullSafe(uri);
            result = 29 * result + ObjectUtils.hashCodeNullSafe(fileDest);
            result = 29 * result + ObjectUtils.hashCodeNullSafe(serialExecutionKey);
            return result;
        }
    }
}
