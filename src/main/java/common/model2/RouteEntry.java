/*
 * Keeps a route's tag, servers and provider check from the constructor. Two index values start at
 * 0 and may be set later through setSpidx.
 */
package common.model2;

/**
 * A route of the route table: its tag, master and slave servers, and the provider check.
 */
public class RouteEntry {
    private String tag;
    private String master;
    private String slave1;
    private String slave2;
    private String checkProvider;
    private int spidx1;
    private int spidx2;

    public RouteEntry(String tag, String master, String slave1, String slave2, String checkProvider) {
        this.tag = tag;
        this.master = master;
        this.slave1 = slave1;
        this.slave2 = slave2;
        this.checkProvider = checkProvider;
    }

    public void setSpidx(int spidx1, int spidx2) {
        this.spidx1 = spidx1;
        this.spidx2 = spidx2;
    }
}
