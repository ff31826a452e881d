/*
 * Serializable bean with a name and an id, both set through setters. Only the name has a getter,
 * and toString prints both under the SingleMatchTipsModel label.
 */
package common.model2;

import java.io.Serializable;

public class TipsModel implements Serializable {

    private String name;

    private int id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }


    @Override
    public String toString() {
        return "SingleMatchTipsModel{" +
                "mTipsName='" + name + '\'' +
                ", mId=" + id +
                '}';
    }
}
