package pet.model;

/**
 * A tag on a pet, with how often it was given.
 */
public class PetTagInfo {
    private String content;
    private int duration;
    private int reason;
    private int tagCount;
    private String tagName;
    private int tagType;

    public int getTagCount() {
        return tagCount;
    }

    public String getTagName() {
        return tagName;
    }

    public int getTagType() {
        return tagType;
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
