/*
 * Pairs an id with a name; PendingQueue stores these for pushed accounts.
 */
package chatroom.cache.model;

public class NamedId {
    private int id;
    private String name;

    public NamedId() {
    }

    public NamedId(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
