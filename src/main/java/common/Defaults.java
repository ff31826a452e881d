/*
 * Sets Limits.initial to 5 and Limits.counter to 0 when Limits loads.
 */
package common;

public class Defaults {

    public static class Limits{
        public static int initial;
        public static int counter;
        static {
            initial = 5;
            counter = 0;
        }
    }
}
