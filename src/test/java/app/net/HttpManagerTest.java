/*
 * Runs HttpManager against a local HttpServer whose paths give each kind of reply: JSON success,
 * error code, error key, HTML, 404, files with or without a name header or a length, and a reply
 * held until release opens. Before each test, baseUrl is pointed at the server and downloadDir at
 * a fresh temp folder. Request records each callback as a string. Its run sends one request and
 * works the main looper until the first event has come and the URL has left pendingUrls.
 */
package app.net;

import android.content.Context;
import android.net.ConnectivityManager;

import app.request.ApiRequest;

import com.evranix.poll.Host;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {
    HttpServer server;
    File dir;
    /**
     * Counts every request the server receives, so a dropped duplicate shows as a single hit.
     */
    final AtomicInteger hits = new AtomicInteger();
    /**
     * Holds /slow replies until counted down; stop counts it down so no handler thread stays
     * blocked.
     */
    final CountDownLatch release = new CountDownLatch(1);

    /** Records what the manager hands back: "ok:{json}", "error:{json}", "fail:reason", "net", "null". */
    class Request extends ApiRequest {
        final List<String> events = new ArrayList<>();
        final List<Integer> progress = new ArrayList<>();
        final String body;

        Request(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        Request folder(String folder) {
            this.folder = folder;
            return this;
        }

        Request cacheable() {
            this.cacheable = true;
            return this;
        }

        Request privately() {
            // Mode 1 is expected to save downloads in the app's private files folder instead of
            // downloadDir.
            this.mode = 1;
            return this;
        }

        @Override public String getBody() { return body; }
        @Override public void onProgress(int p) { progress.add(p); }
        @Override public void fail(String error) { events.add("fail:" + error); }
        @Override public void onRequestFailed() { events.add("net"); }
        @Override protected void handleSuccess(JSONObject payload) { events.add("ok:" + payload); }
        @Override protected void handleError(JSONObject payload) { events.add("error:" + payload); }

        @Override
        public boolean parseResponse(String response) throws JSONException {
            // A null response, which the HTML page gives, is recorded before the base parser sees
            // it.
            if (response == null)
                events.add("null");
            return super.parseResponse(response);
        }

        String run() {
            HttpManager.executeHttpRequest(this);
            // Waiting for the URL to leave pendingUrls keeps the next run with the same path from
            // being taken as a duplicate.
            Host.until(() -> !events.isEmpty() && !HttpManager.pendingUrls.contains(getUrl()));
            return events.get(0);
        }
    }

    @Before
    public void serve() throws Exception {
        AppState.context = RuntimeEnvironment.getApplication();
        dir = Files.createTempDirectory("downloads").toFile();
        AppPaths.downloadDir = dir.getPath();
        // Port 0 picks a free port, which is read back into baseUrl below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            String type = "application/json; charset=UTF-8";
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Echoing method and body shows that both arrived: a POST with a=1 answers with echo
            // POST:a=1.
            String reply = "{\"code\":0,\"echo\":\"" + exchange.getRequestMethod() + ":" + body + "\"}";
            if (path.equals("/slow")) {
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            } else if (path.equals("/code")) {
                reply = "{\"code\":3}";
            } else if (path.equals("/error")) {
                reply = "{\"error\":\"bad\"}";
            } else if (path.equals("/page")) {
                type = "text/html";
            } else if (path.startsWith("/files/")) {
                type = "application/octet-stream";
                reply = "0123456789".repeat(200);
                // getQuery gives the decoded query, which is used as the header file name:
                // ?report%201.txt becomes report 1.txt, and ..%2Fescape.bin becomes ../escape.bin.
                if (exchange.getRequestURI().getQuery() != null)
                    exchange.getResponseHeaders().add("Content-Disposition",
                        "attachment; filename=\"" + exchange.getRequestURI().getQuery() + "\"");
            } else if (!path.equals("/api")) {
                // A 404 with no body; its reason phrase reaches fail as Not Found.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", type);
            // Length 0 makes HttpServer send the body chunked, with no Content-Length, so paths
            // containing chunked download with unknown size.
            exchange.sendResponseHeaders(200, path.contains("chunked") ? 0 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        AppPaths.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        release.countDown();
        server.stop(0);
    }

    @Test
    public void methodsAndJsonRepliesReachTheirHandlers() {
        assertEquals("ok:{\"code\":0,\"echo\":\"GET:\"}", new Request("GET", "/api", null).run());
        assertEquals("ok:{\"code\":0,\"echo\":\"POST:a=1\"}", new Request("POST", "/api", "a=1").run());
        assertEquals("ok:{\"code\":0,\"echo\":\"PUT:b=2\"}", new Request("PUT", "/api", "b=2").run());
        assertEquals("ok:{\"code\":0,\"echo\":\"DELETE:\"}", new Request("DELETE", "/api", null).run());
        // A nonzero code or an error key goes to handleError, HTML gives a null response, and an
        // HTTP error goes to fail.
        assertEquals("error:{\"code\":3}", new Request("GET", "/code", null).run());
        assertEquals("error:{\"error\":\"bad\"}", new Request("GET", "/error", null).run());
        assertEquals("null", new Request("GET", "/page", null).run());
        assertEquals("fail:Not Found", new Request("GET", "/none", null).run());
    }

    @Test
    public void filesAreSavedWhereTheRequestSays() throws Exception {
        Request named = new Request("GET", "/files/x?report%201.txt", null);
        assertEquals("ok:{\"fileName\":\"report 1.txt\"}", named.run());
        assertEquals(2000, new File(dir, "report 1.txt").length());
        // The 2000-byte body is expected to report progress more than once.
        assertTrue(named.progress.size() > 1);

        assertEquals("ok:{\"fileName\":\"plain.bin\"}", new Request("GET", "/files/plain.bin", null).folder("sub").run());
        assertEquals(2000, new File(dir, "sub/plain.bin").length());

        Request unsized = new Request("GET", "/files/chunked.bin", null);
        unsized.run();
        assertEquals(2000, new File(dir, "chunked.bin").length());
        assertTrue(unsized.progress.stream().allMatch(p -> p <= 100));

        // A header name that leads out of the download folder is expected to end as a request
        // failure and write nothing outside.
        assertEquals("net", new Request("GET", "/files/x?..%2Fescape.bin", null).run());
        assertFalse(new File(dir.getParentFile(), "escape.bin").exists());

        Files.write(new File(dir, "cached.bin").toPath(), "old".getBytes());
        // A cacheable request whose file already exists keeps the 3-byte old file instead of the
        // downloaded 2000 bytes.
        assertEquals("ok:{\"fileName\":\"cached.bin\"}", new Request("GET", "/files/cached.bin", null).cacheable().run());
        assertEquals(3, new File(dir, "cached.bin").length());

        new Request("GET", "/files/private.bin", null).privately().run();
        assertEquals(2000, new File(RuntimeEnvironment.getApplication().getFilesDir(), "private.bin").length());
    }

    @Test
    public void pendingDuplicateIsSentOnceAndNoNetworkFailsAtOnce() {
        Request first = new Request("GET", "/slow", null);
        Request second = new Request("GET", "/slow", null);
        HttpManager.executeHttpRequest(first);
        // The first request must reach the server before the second is sent, so that its URL is
        // pending.
        Host.until(() -> hits.get() == 1);
        HttpManager.executeHttpRequest(second);
        release.countDown();
        Host.until(() -> !first.events.isEmpty());
        // The second identical URL, sent while the first was pending, never reached the server and
        // got no callback.
        assertEquals(1, hits.get());
        assertTrue(second.events.isEmpty());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the failure is expected at once, before executeHttpRequest
        // returns.
        shadowOf(cm).setActiveNetworkInfo(null);
        Request offline = new Request("GET", "/api", null);
        HttpManager.executeHttpRequest(offline);
        assertEquals(List.of("fail:网络不可用，请检查网络设置"), offline.events);
    }
}
