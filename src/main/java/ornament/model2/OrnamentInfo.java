/*
 * Holds an ornament group owner's id, name and count. OrnamentGroup reads the id and name as its
 * owner id and owner name. The count is set through the constructor or setCount.
 */
package ornament.model2;

public class OrnamentInfo {
    private int id;
    private String name;
    private int count;

    public OrnamentInfo() {
    }

    public OrnamentInfo(int id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setCount(int count) {
        this.count = count;
    }
}
