package handler;

import android.os.Message;

/**
 * Receives the messages of an {@link ActivityHandler}.
 */
public interface MessageListener {
	/**
	 * Called on the thread of the handler's looper.
	 */
	void handleMessage(Message message);
}
