/*
 * Pairs a long ID with a name; both are set only by the constructor and read through two getters.
 */
package couple.model;

public class IdNamePair {
    private long id;
    private String name;

    public IdNamePair(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
