/*
 * Stand-in for the SMS verification service's event handler (the real service can't be had
 * here); see SMSSDK.
 */
package cn.smssdk;

public abstract class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
