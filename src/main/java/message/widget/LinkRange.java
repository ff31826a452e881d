/*
 * Plain holder for a run of text with its start and end offsets.
 */
package message.widget;

class LinkRange {

    String text;
    int start;
    int end;
}
