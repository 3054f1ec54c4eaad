/*
 * Background task that runs one request and then frees its URL in pendingUrls so it can be sent
 * again.
 */
package app.net;

import app.request.ApiRequest;

final class RequestRunnable implements Runnable {
    final ApiRequest request;

    RequestRunnable(ApiRequest req) {
        this.request = req;
    }

    @Override
    public void run() {
        HttpManager.execute(request);
        HttpManager.pendingUrls.remove(request.getUrl());
    }
}
