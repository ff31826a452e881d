/*
 * One static Bounds reference shared by the whole process; it is null until setBounds is first
 * called, so readers must handle null.
 */
package common.widget;

/**
 * Keeps the floating entry's position for the whole process, so that a new entry view (after a
 * relayout or on another page) shows where the user left it.
 */
public class FragmentHost {
    private static Bounds bounds;

    public static Bounds getBounds() {
        return bounds;
    }

    public static void setBounds(Bounds newBounds) {
        // Stores the reference, not a copy: a later set call on the same Bounds object changes the
        // stored position too.
        bounds = newBounds;
    }

    /**
     * A position: left, right, top, bottom, -1 where none is stored.
     */
    public static class Bounds {
        /**
         * -1 on every side means no position has been stored.
         */
        private int left = -1;
        private int right = -1;
        private int top = -1;
        private int bottom = -1;

        /**
         * Note the order: left, right, top, bottom.
         */
        public void set(int left, int right, int top, int bottom) {
            // set(10, 110, 20, 120) gives left 10, right 110, top 20, bottom 120, unlike Rect's
            // left, top, right, bottom order.
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }

        public int getLeft() {
            return left;
        }

        public int getRight() {
            return right;
        }

        public int getTop() {
            return top;
        }

        public int getBottom() {
            return bottom;
        }
    }
}
