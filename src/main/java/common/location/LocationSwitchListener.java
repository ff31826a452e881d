/*
 * Receives whether location is on each time the providers-changed broadcast arrives.
 */
package common.location;

public interface LocationSwitchListener {
    public void onLocationSwitch(boolean locSwitch);
}
