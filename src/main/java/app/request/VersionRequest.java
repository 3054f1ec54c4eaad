/*
 * Fetches the latest version info with a GET to /apkData, stores it in AppState.updateInfo and
 * broadcasts message 1002; a failure broadcasts 1003 with errorMessage as the object.
 */
package app.request;

import app.net.AppState;
import app.net.Logger;

import eway.com.baselibrary.model.UpdateInfo;

import org.json.JSONObject;

/**
 * Request for version info
 */
public class VersionRequest extends ApiRequest {
    public static final String TAG = VersionRequest.class.getSimpleName();

    public VersionRequest() {
        this.method = "GET";
        path = "/apkData";
        showToast = false;
        skipCache = true;
    }

    @Override
    protected void showError() {
        AppState.sendMessage(1003, errorMessage);
    }

    @Override
    protected void showNetworkError() {
        AppState.sendMessage(1003, errorMessage);
    }

    @Override
    protected void handleSuccess(JSONObject payload) {
        // Without "version" nothing is stored or broadcast, so listeners get neither 1002 nor
        // 1003.
        if (!payload.has("version")) {
            Logger.warn(TAG, "查询版本信息结果未返回最新版本号.");
            return;
        }
        UpdateInfo info = new UpdateInfo();
        info.setVersionName(payload.optString("version"));
        // A missing or non-numeric code counts as 0, so no upgrade is offered.
        info.setVersionCode(payload.optInt("VersionCode"));
        info.setDescription(payload.optString("note"));
        info.setDownloadUrl(payload.optString("url"));
        info.setForce(payload.optInt("force"));

        // The info is set before the message goes out, since 1002 carries no object and listeners
        // read it from AppState.
        AppState.updateInfo = info;
        AppState.sendMessage(1002);
    }
}
