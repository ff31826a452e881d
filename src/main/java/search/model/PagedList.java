/*
 * Holds one page of search items together with paging metadata: a total count, a cursor, a token,
 * a hasMore flag and a separate numeric state.
 */
package search.model;

import java.util.ArrayList;
import java.util.List;

public class PagedList<T> {

    private int total;
    private String cursor = "0";
    private boolean hasMore;

    public PagedList() {
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public PagedList(int total) {
        this.total = total;
    }


    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Created empty and final; callers fill it through getItems, and isEmpty reports on it.
     */
    private final List<T> items = new ArrayList<>();

    public List<T> getItems() {
        return items;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    private String token = "";

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    private int state;

    /**
     * Only state 1 counts as finished; the default 0 and any other value do not.
     */
    public boolean isFinished() {
        return state == 1;
    }

    public void setState(int state) {
        this.state = state;
    }
}
