/*
 * An immutable pair of an integer id and a name, both fixed by the constructor.
 */
package common.model2;

public class IdNameEntry {
    private int id;
    private String name;

    public IdNameEntry(int id, String name) {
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
