package cn.velmeria.common.torvedor.utils;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Message staging. Holds copies of messages while open.
 */
public class MessageStash {
	private boolean mIsOpen = false;
	private List<Message> mMessageList = new ArrayList<>();

	public void open() {
		mIsOpen = true;
	}

	public void suspend() {
		mIsOpen = false;
	}

	public synchronized void close() {
		mIsOpen = false;
		unstashMessages(null);
	}

	public boolean willStash() {
		return mIsOpen;
	}

	/**
	 * Stores a copy of the message while the stash is open. Stored messages are eventually sent or recycled by unstashMessages. Make sure not to leak.
	 *
	 * @param override whether to drop stashed messages with the same what
	 * @return Whether this message was stored.
	 */
	public boolean stashMessage(Message msg, boolean override) {
		synchronized (this) {
			if (mIsOpen) {
				if (override) {
					// Delete messages of the same type
					Iterator<Message> iterator = mMessageList.iterator();
					while (iterator.hasNext()) {
						Message old = iterator.next();
						if (old.what == msg.what) {
							old.recycle();
							iterator.remove();
						}
					}
				}

				Message newMsg = Message.obtain(msg);
				mMessageList.add(newMsg);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Empties the stash. When the handler is not null, the messages are sent to the handler, otherwise they are recycled.
	 *
	 * @param handler Optional, whether to forward the message to the specified handler
	 * @return Number of removed messages
	 */
	public int unstashMessages(Handler handler) {
		synchronized (this) {
			boolean preOpenState = mIsOpen;

			// Stop stashing while the list is drained
			suspend();

			int size = mMessageList.size();
			Iterator<Message> iterator = mMessageList.iterator();
			while (iterator.hasNext()) {
				Message msg = iterator.next();
				if (handler != null) {
					handler.sendMessage(msg);
				} else {
					msg.recycle();
				}
				iterator.remove();
			}

			if (preOpenState) {
				open();
			}

			return size;
		}
	}
}
