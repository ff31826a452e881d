/*
 * Serializable share data: a count, a symbol that starts as "0" and has no setter, and a final
 * list of ViewerInfo shares; copyFrom is the only way to change the symbol.
 */
package moment.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShareInfo implements Serializable {
    private static final long serialVersionUID = 0x1;
    private int count;
    private final List<ViewerInfo> shares;
    private String symbol;

    public ShareInfo() {
        symbol = "0";
        shares = new ArrayList<>();
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getSymbol() {
        return symbol;
    }

    public List<ViewerInfo> getShares() {
        return shares;
    }

    public void copyFrom(ShareInfo ccshare) {
        // Copies symbol and count and refills the same list, with the elements shared.
        this.symbol = ccshare.getSymbol();
        this.count = ccshare.getCount();
        this.shares.clear();
        this.shares.addAll(ccshare.getShares());
    }
}
