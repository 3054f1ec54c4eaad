/*
 * Starts an asynchronous version check whose result arrives later as a MessageBus broadcast.
 */
package app.storage;

import app.net.HttpManager;
import app.request.ApiRequest;
import app.request.VersionRequest;

public class UpdateChecker {
    public static void checkUpdate() {
        ApiRequest versionRequest = new VersionRequest();
        HttpManager.executeHttpRequest(versionRequest);
    }
}
