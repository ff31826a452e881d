/*
 * A serializable named entry that keeps a name, description and code plus a link back to the
 * ParentItem it sits under; only the name and the parent can be read back.
 */
package common.model2;

import java.io.Serializable;

public class ChildItem implements NamedItem, Serializable {

    private static final long serialVersionUID = 3658824173828388964L;

    private String     name;
    private String     description;
    private String     code;
    /**
     * Set once by the constructor, and written out with the child when it is serialized, since
     * ParentItem is itself Serializable.
     */
    private ParentItem parent;

    public ChildItem(String name, String description, String code, ParentItem parent) {
        this.name = name;
        this.description = description;
        this.code = code;
        this.parent = parent;
    }

    @Override
    public String getName() {
        return name;
    }

    public ParentItem getParent() {
        return parent;
    }
}
