/*
 * Mutable page descriptor carrying page number, page size, timestamp, total count, version and the
 * page's ListItem rows.
 */
package moment.model;

import java.util.List;

public class ListPage {
    private int pageNo;
    private int pageSize;
    private long timestamp;
    private int totalCount;
    private int version;
    /**
     * Null until setItems is called; setItems stores the given list itself rather than a copy.
     */
    private List<ListItem> items;

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public List<ListItem> getItems() {
        return items;
    }

    public void setItems(List<ListItem> items) {
        this.items = items;
    }

}
