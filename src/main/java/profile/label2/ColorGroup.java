/*
 * Serializable group of colour stops identified by a group id and a declared size; the stop list
 * is set separately and stays null until setStops is called.
 */
package profile.label2;

import java.io.Serializable;
import java.util.List;

public class ColorGroup implements Serializable {
    private int groupId;
    /**
     * Given at construction and not checked against the length of stops.
     */
    private int groupSize;

    private List<ColorValue> stops;

    public ColorGroup(int groupId, int groupSize) {
        this.groupId = groupId;
        this.groupSize = groupSize;
    }

    public void setStops(List<ColorValue> stops) {
        this.stops = stops;
    }

    public List<ColorValue> getStops() {
        return stops;
    }

    public int getGroupSize() {
        return groupSize;
    }

    public int getGroupId() {
        return groupId;
    }

    public static class ColorValue {
        private int red;
        private int blue;
        private int green;

        /**
         * Arguments come in red, green, blue order, even though the fields are declared red, blue,
         * green.
         */
        public ColorValue(int red, int green, int blue) {
            this.red = red;
            this.blue = blue;
            this.green = green;
        }

        public int getRed() {
            return red;
        }

        public int getBlue() {
            return blue;
        }

        public int getGreen() {
            return green;
        }
    }
}
