/*
 * Serializable holder for a long and a short place name; only the long name can be read back, and
 * toString prints both for debugging.
 */
package common.debug.bubble;

import java.io.Serializable;

public class LocationModel implements Serializable{

    private String mLongName;
    private String mShortName;

    public String getLongName() {
        return mLongName;
    }

    public void setLongName(String mLongName) {
        this.mLongName = mLongName;
    }

    public void setShortName(String mShortName) {
        this.mShortName = mShortName;
    }

    @Override
    public String toString() {
        // Each name is printed inside quotes, so an unset name shows as 'null'.
        return "LocationModel{" +
                "mLongName='" + mLongName + '\'' +
                ", mShortName='" + mShortName + '\'' +
                '}';
    }
}
