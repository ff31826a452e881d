/*
 * Read-only history entry of a keyword and a type; equality is object identity, since equals is
 * not overridden.
 */
package search.model;

public class SearchHistory {

    private String keyword = "";
    private int type;

    public SearchHistory() {

    }

    public SearchHistory(String keyword, int type) {
        this.keyword = keyword;
        this.type = type;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getType() {
        return type;
    }
}
