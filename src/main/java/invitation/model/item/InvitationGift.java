/*
 * Plain holder for a gift's id, rank and title.
 */
package invitation.model.item;

public class InvitationGift {

    private int giftId;
    private int rank;
    private String title;

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    /**
     * Returns an empty string instead of null when no title is set, so callers can use the value
     * directly.
     */
    public String getTitle() {
        return title != null ? title : "";
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
