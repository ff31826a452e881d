/*
 * Collects message code and handler pairs in insertion order for UIFragment.provideMessages.
 * addAll pairs every code with one shared handler, and duplicates are kept. getMessages returns
 * the live list, not a copy.
 */
package common.ui;

import android.support.v4.util.Pair;

import java.util.LinkedList;
import java.util.List;

public class MessageListBuilder {
    private List<Pair<Integer, MessageHandler>> messages;

    MessageListBuilder() {
        this.messages = new LinkedList<>();
    }

    public MessageListBuilder add(int what, MessageHandler handler) {
        this.messages.add(Pair.create(what, handler));
        return this;
    }

    public MessageListBuilder addAll(int[] whats, MessageHandler handler) {
        for (int what : whats) {
            this.messages.add(Pair.create(what, handler));
        }
        return this;
    }

    public List<Pair<Integer, MessageHandler>> getMessages() {
        return messages;
    }
}
