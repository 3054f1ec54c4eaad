/*
 * Fans messages out to every Handler registered through any MessageBus instance, since the
 * listener list is static; dispatch gives each listener its own copy of what and obj.
 */
package app.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Message bus
 */
public class MessageBus extends Handler {
    protected Context context;
    /**
     * Vector plus explicit locking so iteration in dispatch cannot overlap add or remove.
     */
    private static final List<Handler> listeners = new Vector<Handler>();

    public MessageBus() {
    }

    public MessageBus(Context context) {
        this.context = context;
    }

    /**
     * 监听消息
     * 
     * @param h
     *          用于监听数据的listener
     */
    public void addListener(Handler h) {
        synchronized (listeners) {
            listeners.add(h);
        }
    }

    /**
     * 取消监听
     * 
     * @param h
     *          addListener 注册过的listener
     */
    public void removeListener(Handler h) {
        synchronized (listeners) {
            listeners.remove(h);
        }
    }

    // 发送消息
    public void dispatch(Message msg) {

        if (listeners.size() > 0) {
            // A Message can sit in only one queue, so each handler gets a fresh Message carrying
            // the same what and obj; the incoming msg itself is never sent.
            Message message = Message.obtain();
            synchronized (listeners) {
                Iterator<Handler> iter = listeners.iterator();
                while (iter.hasNext()) {
                    Handler h = iter.next();
                    message.what = msg.what;
                    message.obj = msg.obj;
                    h.sendMessage(message);
                    message = h.obtainMessage();
                }
            }
        }
    }

}
