/*
 * Pairs a CharSequence, which can carry spans, with an int duration; both are fixed at
 * construction and read through getters.
 */
package chatroom.core.model;

/**
 * 房间提示条的一条提示: the text and how many seconds it stays up.
 */
public class TimedText {
    private CharSequence text;
    private int duration;

    public TimedText(CharSequence text, int duration) {
        this.text = text;
        this.duration = duration;
    }

    public CharSequence getText() {
        return text;
    }

    public int getDuration() {
        return duration;
    }
}
