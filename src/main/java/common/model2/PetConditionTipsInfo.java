/*
 * Mutable key and text pair that PetConditionTips stores in its map under the key.
 */
package common.model2;

public class PetConditionTipsInfo {

    private String     mKey;
    private String mText;

    /**
     * Used by PetConditionTips.addTipInfo as the map key, so set it before adding the entry.
     */
    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        this.mKey = key;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    @Override
    public String toString() {
        return "PetConditionTipsInfo{" +
                "mKey=" + mKey +
                ", mText=" + mText +
                '}';
    }
}
