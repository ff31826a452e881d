package message.data;

import java.io.Serializable;

/**
 * Colour option where equality uses only kind and colour, and name is ignored.
 */
public class BackgroundColor implements Serializable {
    private int kind;
    private String color;
    private String name;

    public BackgroundColor() {
        color = "";
    }

    public BackgroundColor(int kind, String color) {
        this.kind = kind;
        // Colour is never null, so equals can call color.equals without a check.
        this.color = color == null ? "" : color;
    }

    public BackgroundColor(int kind, String color, String name) {
        this(kind, color);
        this.name = name;
    }

    public int getKind() {
        return kind;
    }

    public String getColor() {
        return color;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity or a foreign type falls through to Object.equals: true for the same instance,
        // false otherwise. hashCode uses the same fields as equals.
        if (this == obj || !(obj instanceof BackgroundColor)) {
            return super.equals(obj);
        }
        BackgroundColor bgc = (BackgroundColor) obj;
        return bgc.kind == kind && bgc.color.equals(color);
    }

    @Override
    public int hashCode() {
        return 31 * kind + color.hashCode();
    }
}
