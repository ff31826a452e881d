/*
 * Holds a string with its start and end positions as public mutable fields.
 */
package common.widget.inputbox;

public class TextSpanInfo {
    public int start;
    public int end;
    public String text;

    public TextSpanInfo(int start, int end, String text) {
        this.start = start;
        this.end = end;
        this.text = text;
    }
}
