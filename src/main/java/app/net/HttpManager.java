/*
 * Sends API requests over a shared Apache HttpClient, one background thread per request, and
 * routes each response back to its ApiRequest. executeHttpRequest checks connectivity, assigns an
 * id, records the URL in pendingUrls and starts a RequestRunnable, which calls execute and then
 * removes the URL. On a 200 status, handleResponse either decodes text or JSON into a string for
 * parseResponse or saves the body as a file and reports its name. Failures go to fail with a
 * message or, on exceptions, to onRequestFailed.
 */
package app.net;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import app.dialog.res.StringIds;
import app.request.ApiRequest;

/**
 * HTTP request manager.
 */
public class HttpManager {
    private static final String TAG = HttpManager.class.getSimpleName();
    /**
     * Milliseconds; read only once, when HttpClientHolder builds the client.
     */
    private static int readTimeout = 15 * 1000;
    private static int connectTimeout = 150 * 1000;
    /**
     * URLs with a request in flight; a second request for the same URL is dropped with a log entry
     * until RequestRunnable removes the first.
     */
    static List<String> pendingUrls = new ArrayList<String>();
    /**
     * Source of request ids, which tag the log lines; incremented for each started request.
     */
    public static int requestCounter = 0;

    public static void executeHttpRequest(ApiRequest req) {

        if (!pendingUrls.contains(req.getUrl())) {
            // The offline check runs only for new URLs, and it fails the request with a message
            // without touching pendingUrls.
            if (!NetworkUtils.isNetworkAvailable(AppState.context)) {
                req.fail(FileUtils.getString(StringIds.tip_network_unavailable));
                return;
            }

            req.setRequestId(requestCounter++);
            pendingUrls.add(req.getUrl());
            new Thread(new RequestRunnable(req), "HttpManager").start();
        } else {
            Logger.debug(TAG, req.getUrl() + ":正在发送中，不要重复发送");
        }

    }

    @SneakyThrows
    private static void handleResponse(HttpResponse response, ApiRequest request) {
        // Charset defaults to utf-8, and a missing Content-Type header is treated as JSON.
        String charset = "utf-8";
        String contentType;
        Header contentTypeHeader = response.getFirstHeader("Content-Type");
        if (contentTypeHeader != null) {
            contentType = contentTypeHeader.getValue();
            if (contentType != null && contentType.toLowerCase(AppState.getLocale())
                .contains("charset")) {
                // Takes everything after the last '=', e.g. "application/json; charset=GBK" gives
                // "GBK".
                charset = contentType.substring(contentType.lastIndexOf("=") + 1).trim();
            }
        } else {
            contentType = "application/json";
        }

        InputStream is = response.getEntity().getContent();

        Logger.debug(TAG, "ContentType=" + contentType);
        // Reached only when the header exists but its value is null.
        if (contentType == null) {
            Logger.warn(TAG, "平台未返回contentType，无法解析");
            return;
        } else if ((contentType.contains("text") || contentType.contains("/json"))
            && !contentType.contains("text/html")) {
            // Text and JSON bodies, excluding HTML, are read line by line; each line gets a
            // leading newline and the first one is stripped afterwards, so lines "a" and "b" give
            // "a\nb" whatever line endings the server used.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, charset));
            StringBuffer contents = new StringBuffer();

            String text = null;
            while ((text = reader.readLine()) != null) {
                contents.append("\n");
                contents.append(text);
            }

            if (response.getEntity() != null) {
                response.getEntity().consumeContent();
            }

            String result = contents.toString().replaceFirst("\n", "");
            Logger.debug(TAG, "[" + request.getRequestId() + "]Resp:" + result);

            request.parseResponse(result);
        } else if (contentType.contains("text/html")) {
            Logger.warn(TAG, "[" + request.getRequestId() + "]Resp:返回内容为网页类型.");
            // An HTML body is not read; parseResponse(null) just logs and returns false, so
            // neither success nor error hook runs.
            request.parseResponse(null);
        } else {
            // Unknown length (-1) stays -1 for saveStream's fallback. For example, 2048 becomes 2049.
            long length = response.getEntity().getContentLength();
            if (length >= 0) length += 1;// 保留字节位，当有无效字节的情况下，其实长度不对，但是不影响程序正常下载
            String name = null;
            // The file name comes from Content-Disposition, after the last '=' with surrounding
            // quotes removed, e.g. filename="a.apk" gives a.apk; with no such header it is the
            // last URL path segment, and a header lacking "filename" leaves name null.
            Header header = response.getFirstHeader("Content-Disposition");
            if (header != null) {
                contentType = header.getValue();
                if (contentType != null && contentType.toLowerCase(AppState.getLocale())
                    .contains("filename")) {
                    name = contentType.substring(contentType.lastIndexOf("=") + 1).trim();
                    if (name.startsWith("\"") && name.endsWith("\""))
                        name = name.substring(1, name.length() - 1);
                }
            } else
                name = request.getUrl().substring(request.getUrl().lastIndexOf("/") + 1);

            // 处理文件接收
            name = FileUtils.normalize(name);

            // A cacheable request whose file already exists in its folder closes the stream and
            // reports the name without downloading.
            if (request.isCacheable() && FileDownloader.exists(request.getFolder(), name)) {
                Logger.debug(TAG, "[" + request.getRequestId() + "]Resp:文件" + name + "存在无需下载.");
                is.close();
                request.parseResponse("{\"fileName\":\"" + name + "\"}");
                return;
            } else {
                if (name != null) {
                    // Mode 0 stores the file in downloadDir with progress, and setFileName must
                    // come first because saveStream builds the path from it; any other mode writes
                    // to app-private storage under the bare name.
                    if (request.getMode() == 0) {
                        request.setFileName(name);
                        FileDownloader.saveStream(length, is, request);
                    } else {
                        FileDownloader.saveInternal(name, is);
                    }
                    // The payload {"fileName":"..."} has no code or error key, so parseResponse
                    // routes it to handleSuccess.
                    request.parseResponse("{\"fileName\":\"" + name + "\"}");
                    Logger.debug(TAG, "[" + request.getRequestId() + "]Resp:文件" + name + "下载成功.");
                } else {
                    request.fail("HTTP响应为文件类型，但未返回文件名称.");
                    Logger.debug(TAG, "[" + request.getRequestId()
                        + "]Resp:HTTP响应为文件类型，但未返回文件名称.");
                }
            }
        }

        is.close();
    }

    /**
     * Runs on the RequestRunnable thread; a null URL returns without calling any request callback.
     */
    public static void execute(ApiRequest request) {

        String url = request.getUrl();
        if (url == null) {
            Logger.warn(TAG, "Load url为空.");
            return;
        }

        HttpClient httpClient = getClient();
        HttpUriRequest httpRequest;

        String method = request.getMethod();
        Logger.debug(TAG, "[" + request.getRequestId() + "]Load " + method + " url:" + url);

        // POST and PUT send getBody() as raw bytes in the platform default charset with an
        // octet-stream type; DELETE sends none, and any other method name becomes a GET.
        if ("POST".equalsIgnoreCase(method)) {
            // POST
            HttpPost httppost = new HttpPost(url);
            httpRequest = httppost;
            if (request.getBody() != null) {
                ByteArrayEntity body = new ByteArrayEntity(request.getBody()
                    .getBytes());
                body.setContentType("application/octet-stream");

                httppost.setEntity(body);
            }
        } else if ("DELETE".equalsIgnoreCase(method)) {
            // DELETE
            httpRequest = new HttpDelete(url);
        } else if ("PUT".equalsIgnoreCase(method)) {
            // PUT
            HttpPut httpPut = new HttpPut(url);
            httpRequest = httpPut;
            if (request.getBody() != null) {
                ByteArrayEntity body = new ByteArrayEntity(request.getBody()
                    .getBytes());
                body.setContentType("application/octet-stream");
                httpPut.setEntity(body);
            }
        } else {
            httpRequest = new HttpGet(url);
        }

        if (request.getBody() != null)
            Logger.debug(TAG, "API请求参数内容: " + request.getBody());

        try {
            HttpResponse response = httpClient.execute(httpRequest);

            // Only status 200 counts as success; any other status aborts the request to release
            // the connection and fails with the reason phrase, e.g. "Not Found".
            if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // If success, handle response
                handleResponse(response, request);
            } else {
                httpRequest.abort();
                String reason = "Invalid response.";
                if (response != null) {
                    reason = response.getStatusLine().getReasonPhrase();
                }

                request.fail(reason);
            }
        } catch (Exception e) {
            // Exceptions, including those rethrown from handleResponse, go to onRequestFailed
            // rather than fail, so errorMessage is not updated.
            if (e.getMessage() == null)
                e.printStackTrace();

            Logger.warn(TAG, "[" + request.getRequestId() + "]Resp:" + e.getMessage());

            httpRequest.abort();
            request.onRequestFailed();
        }
    }

    /**
     * Lazy holder: the JVM builds the shared client on the first getClient call, and class
     * initialization makes this happen once across threads.
     */
    private static class HttpClientHolder {
        private static HttpParams params = new BasicHttpParams();
        private static ClientConnectionManager connManager;
        public static HttpClient client;

        static {
            // Sets HTTP/1.1, UTF-8 content charset, Expect: 100-continue and a fixed mobile
            // browser user agent.
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            HttpProtocolParams.setUseExpectContinue(params, true);
            HttpProtocolParams
                .setUserAgent(
                    params,
                    "Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");

            // Set the maximum number of connections
            ConnManagerParams.setMaxTotalConnections(params, 20);
            // At most 20 pooled connections in total, which also bounds a single route despite the
            // per-route 400; a caller waits up to 1000 ms for a free one.
            ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(400));
            ConnManagerParams.setTimeout(params, 1000);

            // Connection timeout 150 s, socket read timeout 15 s.
            HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
            HttpConnectionParams.setSoTimeout(params, readTimeout);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            connManager = new ThreadSafeClientConnManager(params, schemeRegistry);
            client = new DefaultHttpClient(connManager, params);
        }
    }

    public static HttpClient getClient() {
        return HttpClientHolder.client;
    }
}
