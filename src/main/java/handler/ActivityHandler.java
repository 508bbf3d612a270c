package handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that passes its messages on to a listener it holds only weakly, so a pending message
 * never keeps an activity alive; once the listener is gone, messages are dropped.
 */
public class ActivityHandler extends Handler {
	/**
	 * Weak: the caller must keep the listener referenced elsewhere. Once it is collected, every
	 * message is dropped.
	 */
	private final WeakReference<MessageListener> listenerRef;

	/**
	 * Bound to the looper of the calling thread.
	 */
	@Deprecated
	public ActivityHandler(MessageListener listener) {
		// Handler() takes the calling thread's looper and throws when that thread has none.
		super();
		listenerRef = new WeakReference<MessageListener>(listener);
	}

	public ActivityHandler(MessageListener listener, Looper looper) {
		super(looper);
		listenerRef = new WeakReference<MessageListener>(listener);
	}

	@Override
	public void handleMessage(Message msg) {
		// Read once, so the listener cannot be collected between the null check and the call.
		MessageListener listener = listenerRef.get();
		if (listener != null) {
			listener.handleMessage(msg);
		}
	}
}
