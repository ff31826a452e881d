/*
 * Tracks the current user's speaking state: whether they are speaking, whether speaking is
 * allowed, a countdown set by startSpeak, and a capped queue of ids. canSpeak needs both the
 * allowed flag and time left. setQueue replaces the queue and then sends a message through
 * MessageProxy.
 */
package chatroom.core.model;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.function.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class SpeakControl {
    private boolean speaking;
    private boolean speakAllowed;
    private Duration duration;
    /**
     * A CopyOnWriteArrayList, so getQueueCopy can copy it while setQueue replaces its contents.
     */
    private List<Integer> queue = new CopyOnWriteArrayList<>();

    /**
     * Leaves duration in place; canSpeak still returns false afterwards because speakAllowed is
     * cleared.
     */
    public void reset() {
        speaking = false;
        speakAllowed = false;
        queue.clear();
    }

    public void setSpeaking(boolean speaking) {
        this.speaking = speaking;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public boolean canSpeak() {
        return speakAllowed && getRemainSeconds() > 0;
    }

    public void startSpeak(boolean speakAllowed, int duration) {
        this.speakAllowed = speakAllowed;
        this.duration = new Duration(duration, TimeUnit.SECONDS);
    }

    /**
     * 0 before any startSpeak; a negative value from the Duration is clamped to 0.
     */
    public int getRemainSeconds() {
        int remain = duration != null ? (int) duration.getDuration() : 0;
        return remain < 0 ? 0 : remain;
    }

    public List<Integer> getQueueCopy() {
        return new ArrayList<>(queue);
    }

    public synchronized void setQueue(List<Integer> queue) {
        List<Integer> temp = queue;
        // A null list clears the queue and returns without sending the message.
        if (queue == null) {
            this.queue.clear();
            return;
        } else {
            // Keeps the first 8 entries, so 10 ids become the ids at positions 0 to 7.
            if (queue.size() > 8) {
                temp = queue.subList(0, 8);
            }
            this.queue.clear();
            this.queue.addAll(temp);
        }
        MessageProxy.sendMessage(40120260);
    }
}
