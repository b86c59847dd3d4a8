/*
 * Turns download lifecycle steps into messages and delivers them to a DownloadListener on the main
 * thread. Each post method builds a Message with a numeric code and sendMessage queues it on a
 * Handler bound to the Context's main Looper. There dispatchMessage maps the code to a listener
 * call that carries the stored request, so callbacks run on the UI thread whatever thread posted
 * them.
 */
package com.dorrarex.SDK.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

class DownloadStateHandler {
    private final DownloadListener listener;
    private final DownloadRequest request;
    private final Handler handler;

    public DownloadStateHandler(Context c, DownloadRequest request, DownloadListener listener) {
        this.listener = listener;
        this.request = request;
        // Binding to getMainLooper makes handleMessage, and so every listener callback, run on the
        // main thread; the anonymous subclass only forwards into this class's dispatchMessage.
        this.handler = new Handler(c.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                DownloadStateHandler.this.dispatchMessage(msg);
            }
        };
    }

    /**
     * A Message taken from the Handler is already targeted at it; the Message.obtain branch fills
     * what and obj by hand instead.
     */
    private Message obtainMessage(int msg, Object obj) {
        Message m;
        if (this.handler != null) {
            m = this.handler.obtainMessage(msg, obj);
        } else {
            m = Message.obtain();
            m.what = msg;
            m.obj = obj;
        }

        return m;
    }

    private void sendMessage(Message message) {
        if (this.handler != null) {
            this.handler.sendMessage(message);
        } else {
            this.dispatchMessage(message);
        }
    }

    private void dispatchMessage(Message msg) {
        // Codes are 1 start, 2 complete, 3 error and 4 cancel; any other code is ignored.
        switch (msg.what) {
            case 1:
                this.notifyStart();
                break;
            case 2:
                this.notifyComplete();
                break;
            case 3:
                this.notifyError();
                break;
            case 4:
                this.notifyCancel();
        }

    }

    private void notifyStart() {
        // A null listener or request turns each notification into a no-op.
        if (this.listener != null && this.request != null) {
            this.listener.onStart(this.request);
        }
    }

    private void notifyComplete()  {
        if (this.listener != null && this.request != null) {
            this.listener.onComplete(this.request);
        }
    }

    private void notifyError() {
        if (this.listener != null && this.request != null) {
            this.listener.onFailed(this.request);
        }

    }

    /**
     * Cancellation reaches the listener through onFailed, the same callback an error uses.
     */
    private void notifyCancel() {
        if (this.listener != null && this.request != null) {
            this.listener.onFailed(this.request);
        }

    }

    void postComplete() {
        this.sendMessage(this.obtainMessage(2, null));
    }

    void postCancel() {
        this.sendMessage(this.obtainMessage(4, null));
    }

    void postStart() {
        this.sendMessage(this.obtainMessage(1, null));
    }
}
