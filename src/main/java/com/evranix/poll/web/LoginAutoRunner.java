/*
 * Runs the page's loginAndGoto script in the bridge's WebView when posted to that WebView's
 * thread.
 */
package com.evranix.poll.web;

class LoginAutoRunner implements Runnable {
    final JsBridge bridge;

    LoginAutoRunner(JsBridge jsBridge) {
        bridge = jsBridge;
    }

    public void run() {
        bridge.webView.loadUrl("javascript:loginAndGoto()");
    }
}
