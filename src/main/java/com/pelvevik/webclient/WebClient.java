/*
 * Bridges a native request library and Java code. start, write and stop are native calls keyed by
 * a long handle. sendStatus and sendText turn status codes and text into messages for the Handler
 * last passed to setHandler. That Handler is held weakly, so before one is set, or once it is
 * collected, these messages are silently dropped.
 */
package com.pelvevik.webclient;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WebClient {

    private static WeakReference<Handler> handlerRef = null;
    
    static {
        System.loadLibrary("");
    }

    
    static public void sendStatus(long handle, int status) {
        try {
            if (handlerRef != null) {
                Handler handler = handlerRef.get();
                if (handler != null) {
                    Message msg = handler.obtainMessage(WebClientSession.MSG_STATUS);
                    // The handle is narrowed to int for arg1, and the status goes in arg2, which
                    // WebClientSession reads.
                    msg.arg1 = (int)handle;
                    msg.arg2 = status;
                    msg.sendToTarget();
                }
            }
        } catch(Exception e) {
        }
    }
    
    static public void sendText(long handle, String text) {
        try {
            if (handlerRef != null) {
                Handler handler = handlerRef.get();
                if (handler != null) {
                    Message msg = handler.obtainMessage(WebClientSession.MSG_DATA);
                    msg.arg1 = (int)handle;
                    msg.obj = text;
                    msg.sendToTarget();
                }
            }
        } catch(Exception e) {
        }
    }

    static public void setHandler(Handler handler) {
        handlerRef = new WeakReference<Handler>(handler);
    }

    static public native long start(String hostname, String cmd, String args, int port);
    
    static public native long write(long handle, String cmd);
    
    static public native long stop(long handle);
}
