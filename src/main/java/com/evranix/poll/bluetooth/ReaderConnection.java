/*
 * Keeps one Bluetooth RFCOMM link to a reader and reports its life through the handler. connect
 * marks the link as connecting and opens the socket on a worker thread, which then posts the
 * device name, marks the link connected and loops, posting bytes to the handler. Any failure or
 * end of stream goes through lost, which posts a toast and falls back to listening. Socket, output
 * stream and state are shared between threads and are touched only under this object's lock.
 */
package com.evranix.poll.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evranix.poll.common.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 指纹仪蓝牙串口连接。状态与消息：what 1 状态改变(arg1: 0 无, 1 监听, 2 连接中, 3 已连接)，
 * what 2 收到数据(obj 数据, arg1 长度)，what 4 已连接(device_name)，what 5 提示(toast)。
 */
public class ReaderConnection {
    private static final String TAG = ReaderConnection.class.getSimpleName();
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Handler handler;
    private int state = 0;
    private BluetoothSocket socket;
    private OutputStream out;

    public ReaderConnection(Context context, Handler handler) {
        this.handler = handler;
    }

    public synchronized int getState() {
        return state;
    }

    private synchronized void setState(int state) {
        this.state = state;
        handler.obtainMessage(1, state, -1).sendToTarget();
    }

    public synchronized void start() {
        closeSocket();
        setState(1);
    }

    public synchronized void connect(final BluetoothDevice device) {
        // Closing the old socket makes its reader thread fail; lost then ignores that thread,
        // because its socket is no longer the current one.
        closeSocket();
        setState(2);
        new Thread(new Runnable() {
            @Override
            public void run() {
                open(device);
            }
        }, "ReaderConnect").start();
    }

    private void open(BluetoothDevice device) {
        BluetoothSocket s = null;
        try {
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            s = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
            synchronized (this) {
                // If start or release ran while the socket was being created, this attempt is
                // stale, so its socket is closed and never becomes current.
                if (state != 2) {
                    s.close();
                    return;
                }
                socket = s;
            }
            // Connecting blocks, so it runs outside the lock; release or a new connect can close
            // the socket meanwhile, which makes this throw and lost return early.
            s.connect();
            InputStream in = s.getInputStream();
            synchronized (this) {
                out = s.getOutputStream();
            }
            send(4, "device_name", device.getName());
            setState(3);
            read(s, in);
        } catch (IOException e) {
            LogUtil.warn(TAG, "connect failed: " + e.getMessage());
            lost(s, "无法连接设备");
        }
    }

    private void read(BluetoothSocket s, InputStream in) {
        byte[] buffer = new byte[1024];
        try {
            int len;
            while ((len = in.read(buffer)) != -1) {
                // The buffer is reused by the next read, so each message gets its own copy of
                // exactly len bytes.
                byte[] bytes = new byte[len];
                System.arraycopy(buffer, 0, bytes, 0, len);
                handler.obtainMessage(2, len, -1, bytes).sendToTarget();
            }
        } catch (IOException e) {
            LogUtil.warn(TAG, "read failed: " + e.getMessage());
        }
        lost(s, "设备连接已断开");
    }

    private void send(int what, String key, String value) {
        Message msg = handler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Reports a failed or lost connection and goes back to listening, unless the socket was
     * already replaced or released.
     */
    private synchronized void lost(BluetoothSocket s, String text) {
        // If createRfcommSocketToServiceRecord threw, s is null and so is socket, so the failure
        // is still reported; a socket closed by release (state 0) or replaced by a later connect
        // stays silent.
        if (socket != s || state == 0)
            return;
        closeSocket();
        send(5, "toast", text);
        setState(1);
    }

    public void write(byte[] bytes) {
        OutputStream o;
        synchronized (this) {
            if (state != 3)
                return;
            // Only the stream is fetched under the lock; the write runs outside it so a slow write
            // doesn't hold up state changes, and a stream closed meanwhile just logs an
            // IOException.
            o = out;
        }
        try {
            o.write(bytes);
        } catch (IOException e) {
            LogUtil.warn(TAG, "write failed: " + e.getMessage());
        }
    }

    public synchronized void release() {
        closeSocket();
        // State 0 is set without a status message, and it makes any later lost call return early.
        state = 0;
    }

    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
            out = null;
        }
    }
}
