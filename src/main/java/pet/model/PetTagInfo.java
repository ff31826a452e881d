/*
 * Holds a tag read under tag names: getTagName returns the content, getTagType the duration and
 * getTagCount the reason value. Each holds what was last set, or null or 0 before that.
 */
package pet.model;

/**
 * A tag on a pet, with how often it was given.
 */
public class PetTagInfo {
    private String content;
    private int duration;
    private int reason;

    public int getTagCount() {
        return reason;
    }

    public String getTagName() {
        return content;
    }

    public int getTagType() {
        return duration;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }
}
