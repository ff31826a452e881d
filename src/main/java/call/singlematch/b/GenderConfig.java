/*
 * Reads the master user card's gender type once, when constructed.
 */
package call.singlematch.b;

import common.util.UserCardManager;

public class GenderConfig {

    private final int genderType;

    public GenderConfig() {
        this.genderType = UserCardManager.getMasterCard().getGenderType();
    }

}
