/*
 * Runs a JSON web-service param against an HttpServer bound to a free loopback port, which is
 * created before each test and stopped after it. /echo sends back as JSON the method, Accept
 * header, Content-Type and body it received. /gzip returns a gzipped array, with status 200 only
 * if the request asked for gzip. /missing answers 404 and counts its hits. TestParam fixes URI,
 * method, body and retry count, counts getClient calls, and wraps every outcome in a Result, so
 * tests can read the parsed JSON or the error. Most tests call createResultUncached on the test
 * thread; the last goes through TaskRunner and pumps the main looper until the callback fires.
 */
package cz.welnorex.jizdnirady.lib.task.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import cz.welnorex.jizdnirady.lib.task.TaskCallback;
import cz.welnorex.jizdnirady.lib.task.TaskCommon;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors;
import cz.welnorex.jizdnirady.lib.task.TaskInterfaces;
import cz.welnorex.jizdnirady.lib.task.Tasks;
import cz.welnorex.jizdnirady.lib.task.TaskRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A JSON web-service param against a local HTTP server: what it sends, how the reply body becomes
 * JSON, which failures give which error, and the task runner handing the result to its callback.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonWsParamTest {

    private HttpServer server;
    private String base;
    /**
     * JUnit makes a new instance for each test, so this starts at 0 every time and counts only
     * that test's /missing requests.
     */
    private final AtomicInteger missingHits = new AtomicInteger();

    /**
     * Minimal context: the Robolectric application and a fixed language, enough for the param to
     * build its request.
     */
    private final TaskContext context = new TaskContext() {
        @Override
        public Context getAndroidContext() {
            return RuntimeEnvironment.getApplication();
        }

        @Override
        public String getLanguage() {
            return "en";
        }
    };

    private final TaskInterfaces.ITask task = Tasks.task();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the OS pick a free port, so runs don't clash on a fixed one; backlog 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", ex -> {
            JSONObject reply = new JSONObject();
            try {
                reply.put("method", ex.getRequestMethod());
                reply.put("accept", ex.getRequestHeaders().getFirst("Accept"));
                // String.valueOf turns a missing header into the text "null". A null value passed
                // to JSONObject.put would drop the key, and the GET check would then throw.
                reply.put("contentType", String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
                reply.put("body", new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                // The handler may throw only IOException, so the JSONException is wrapped.
                throw new IOException(e);
            }
            send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8), null);
        });
        server.createContext("/gzip", ex -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
                gz.write("[1,2,3]".getBytes(StandardCharsets.UTF_8));
            }
            // the client must have asked for gzip
            boolean asked = "gzip".equals(ex.getRequestHeaders().getFirst("Accept-encoding"));
            // A 406 makes the reply fail as unexpected if the param did not send the header, so a
            // valid result proves gzip was requested.
            send(ex, asked ? 200 : 406, bytes.toByteArray(), "gzip");
        });
        server.createContext("/missing", ex -> {
            missingHits.incrementAndGet();
            // The body is valid JSON, so a failure can come only from the 404 status, not from
            // parsing.
            send(ex, 404, "{}".getBytes(StandardCharsets.UTF_8), null);
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getAndPostSendMethodAcceptAndJsonBody() throws Exception {
        // A GET with no body: the echo must show an empty body and an Accept of application/json.
        Result get = (Result) new TestParam(base + "/echo", "GET", null).createResultUncached(context, task);
        assertTrue(get.isValidResult());
        assertEquals("GET", get.json.getString("method"));
        assertEquals("application/json", get.json.getString("accept"));
        assertEquals("", get.json.getString("body"));

        JSONObject body = new JSONObject().put("from", "A").put("to", "B");
        Result post = (Result) new TestParam(base + "/echo", "POST", body).createResultUncached(context, task);
        assertTrue(post.isValidResult());
        assertEquals("POST", post.json.getString("method"));
        assertEquals("application/json", post.json.getString("contentType"));
        // The server echoes the raw body as a string, so it is parsed again to check that the JSON
        // arrived intact.
        assertEquals("B", new JSONObject(post.json.getString("body")).getString("to"));
    }

    @Test
    public void gzipArrayReplyIsUnpackedAndWrappedUnderD() throws Exception {
        Result r = (Result) new TestParam(base + "/gzip", "GET", null).createResultUncached(context, task);
        assertTrue(r.isValidResult());
        // The reply is a top-level array, [1,2,3], which the param is expected to place under
        // ROOT_KEY; index 2 holds 3.
        assertEquals(3, r.json.getJSONArray(WsBase.JsonWsParam.ROOT_KEY).getInt(2));
    }

    @Test
    public void non200IsUnexpectedResponseWithoutRetry() {
        TestParam p = new TestParam(base + "/missing", "GET", null);
        // Three retries are allowed, but the single hit asserted below shows that an HTTP error
        // status is not retried.
        p.retries = 3;
        TaskInterfaces.ITaskResult r = p.createResultUncached(context, task);
        assertEquals(TaskErrors.BaseError.ERR_CONNECTION_ERROR_UNEXPECTED_RES, r.getError());
        assertEquals(1, missingHits.get());
    }

    @Test
    public void refusedConnectionIsRetriedThenCommunicationError() throws IOException {
        int closedPort;
        // Binding and then closing a socket yields a port with nothing listening, so each
        // connection is refused.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = s.getLocalPort();
        }
        TestParam p = new TestParam("http://127.0.0.1:" + closedPort + "/echo", "GET", null);
        p.retries = 2;
        TaskInterfaces.ITaskResult r = p.createResultUncached(context, task);
        assertEquals(TaskErrors.BaseError.ERR_CONNECTION_ERROR_COMMUNICATION, r.getError());
        assertTrue(TaskErrors.BaseError.isConnectionError(r.getError()));
        // With one getClient call per try, 2 attempts means the refused connection was tried
        // exactly as many times as getRetries allows.
        assertEquals(2, p.attempts.get());
    }

    @Test
    public void resultReachesCallbackOnMainThread() throws Exception {
        // One-element arrays act as holders the lambda can write to, because captured locals must
        // be effectively final.
        final TaskCommon.TaskResult[] received = new TaskCommon.TaskResult[1];
        final Thread[] thread = new Thread[1];
        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        TaskCallback callback = (taskId, result, b) -> {
            assertEquals("TASK_ECHO", taskId);
            assertEquals("v", b.getString("k"));
            received[0] = result;
            thread[0] = Thread.currentThread();
        };
        new TaskRunner(context).startTask("TASK_ECHO", new TestParam(base + "/echo", "GET", null), bundle, false, callback, null);
        long end = System.currentTimeMillis() + 30000;
        // The result is posted to the main looper, so the loop idles it until the callback has
        // stored a result, for at most 30 s.
        while (received[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(received[0]);
        // Proves the callback ran on the main thread, not on the thread that did the request.
        assertEquals(Looper.getMainLooper().getThread(), thread[0]);
        assertEquals("GET", ((Result) received[0]).json.getString("method"));
        assertFalse(received[0].isFromCache());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * The Content-Length is fixed to the byte count. Every body sent here is non-empty; HttpServer
     * treats a length of 0 as chunked.
     */
    private static void send(HttpExchange ex, int code, byte[] body, String encoding) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (encoding != null) {
            ex.getResponseHeaders().set("Content-Encoding", encoding);
        }
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /**
     * Configurable param: retries can be raised per test, and attempts lets a test check how often
     * a connection was tried.
     */
    static class TestParam extends WsBase.JsonWsParam {
        final String uri;
        final String method;
        final JSONObject body;
        int retries = 1;
        final AtomicInteger attempts = new AtomicInteger();

        TestParam(String uri, String method, JSONObject body) {
            this.uri = uri;
            this.method = method;
            this.body = body;
        }

        @Override
        public String getUri(TaskContext context, TaskInterfaces.ITask task) {
            return uri;
        }

        @Override
        public String getHttpMethod() {
            return method;
        }

        @Override
        public JSONObject getPostContent(TaskContext context, TaskInterfaces.ITask task) {
            return body;
        }

        /**
         * Counts each call before the normal client is built; the refused-connection test reads
         * this as the number of tries.
         */
        @Override
        public r7.i_2 getClient(TaskContext context, TaskInterfaces.ITask task, int retry) {
            attempts.incrementAndGet();
            return super.getClient(context, task, retry);
        }

        @Override
        public boolean canCancelWhileDownloading() {
            return false;
        }

        @Override
        public boolean canUseGzip(TaskContext context, TaskInterfaces.ITask task) {
            // Always true, so the param requests gzip, which /gzip requires for a 200.
            return true;
        }

        @Override
        public int getRetries(TaskContext context, TaskInterfaces.ITask task) {
            return retries;
        }

        @Override
        public String getSerialExecutionKey(TaskContext context) {
            return "test";
        }

        @Override
        public WsBase.WsResultType createResult(TaskContext context, TaskInterfaces.ITask task, JSONObject json) {
            // Successful replies carry the parsed JSON with ERR_OK.
            return new Result(this, TaskErrors.BaseError.ERR_OK, json);
        }

        @Override
        public WsBase.WsResultType createErrorResult(TaskContext context, TaskInterfaces.ITask task, TaskErrors.ITaskError error) {
            // Failures carry the error and no JSON, which the error tests read through getError.
            return new Result(this, error, null);
        }
    }

    /**
     * Exposes the JSON that the param parsed, so tests can check what the server saw and sent.
     */
    static class Result extends WsBase.WsResult<TestParam> {
        final JSONObject json;

        Result(TestParam param, TaskErrors.ITaskError error, JSONObject json) {
            super(param, error);
            this.json = json;
        }
    }
}
