/*
 * Base for API requests: subclasses set method, path and flags and override hooks, while
 * HttpManager reads the getters and drives the callbacks. parseResponse turns a JSON reply into a
 * handleSuccess or handleError call, and fail and onRequestFailed lead to showError and
 * showNetworkError, which do nothing here.
 */
package app.request;

import app.net.AppPaths;
import app.net.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for all API Requests
 */
public class ApiRequest {
    private static final String TAG = ApiRequest.class.getSimpleName();

    protected String method = "GET";// GET,DELETE,PUT,POST
    protected String path = null;
    protected int responseCode;
    protected boolean background = false;
    protected int priority = 1;
    protected boolean showToast = true;
    // 结果可以缓存
    protected boolean cacheable = false;
    /**
     * 0 saves downloads into downloadDir via saveStream; other values save into app-private
     * storage.
     */
    protected int mode = 0;
    protected int requestId = 0;
    protected boolean skipCache = false;
    protected String folder;
    protected String fileName;
    protected String errorMessage;

    protected boolean finished = false;

    /**
     * Stores the message first so showError overrides can read errorMessage.
     */
    public void fail(String error) {
        this.errorMessage = error;
        showError();
    }

    public void onProgress(int p) {
    }

    public void onRequestFailed() {
        showNetworkError();
    }

    protected void handleError(JSONObject payload) {

        showError();
    }

    protected void handleSuccess(JSONObject payload) {
    }

    /**
     * Returns true on success. A "code" field decides alone: 0 is success and anything else an
     * error, so {"code":3} fails; without it an "error" key means failure and any other object
     * succeeds, e.g. {"fileName":"a"}. Invalid JSON throws JSONException.
     */
    public boolean parseResponse(String response) throws JSONException {
        if (response == null) {
            Logger.warn(TAG, "HTTP请求返回的数据为空.");
            return false;
        }

        JSONObject payload = new JSONObject(response);
        if (payload.has("code")) {
            // 平台返回代码
            responseCode = payload.getInt("code");
            if (responseCode == 0) {
                handleSuccess(payload);
                return true;
            } else {
                handleError(payload);
                return false;
            }
        } else if (payload.has("error")) {
            // 其他应用错误
            handleError(payload);
            return false;
        } else {
            // 兼容，直接处理
            handleSuccess(payload);
            return true;
        }
    }

    /**
     * Null means no request entity is attached for POST or PUT.
     */
    public String getBody() {
        return null;
    }

    protected void showNetworkError() {

    }

    protected void showError() {

    }

    public String getMethod() {
        return method;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFolder() {
        return folder;
    }

    public int getMode() {
        return mode;
    }

    public int getRequestId() {
        return requestId;
    }

    /**
     * The relative path is appended to AppPaths.baseUrl; the result is also the key for duplicate
     * detection in HttpManager.
     */
    public String getUrl() {
        return AppPaths.baseUrl + path;
    }

    // 结果是否可以进行本地缓存
    public boolean isCacheable() {
        return cacheable;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

}
