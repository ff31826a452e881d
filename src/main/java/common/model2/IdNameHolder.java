/*
 * Id and name pair whose package-private fields can be written directly by code in this package.
 */
package common.model2;

public class IdNameHolder {
    int    id;
    String name;

    public IdNameHolder(int id, String name) {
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
