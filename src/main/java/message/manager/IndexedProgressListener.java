/*
 * Reports progress of one file as an index out of a total.
 */
package message.manager;

public interface IndexedProgressListener {
    void onProgressDetail(String filePath, int index, int total);
}
