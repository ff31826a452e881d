/*
 * Parameter object for a pet card dialog. displayUserId starts equal to userId until
 * setDisplayUserId changes it.
 */
package pet.model;

/**
 * What a pet card dialog needs: the pet, whose card it is and the viewing user.
 */
public class PetActionRequest {
    private android.content.Context context;
    private int petId;
    private int userId;
    private int type;
    private int partnerId;
    private int selfUserId;
    private long stage;
    private int source;
    private int displayUserId;

    /**
     * stage and source stay 0 with this constructor.
     */
    public PetActionRequest(android.content.Context context, int petId, int userId, int type, int partnerId) {
        this.context = context;
        this.petId = petId;
        this.userId = userId;
        this.type = type;
        this.partnerId = partnerId;
        this.displayUserId = userId;
    }

    /**
     * Delegates to the five-argument constructor, then adds stage and source. Its parameter order
     * puts userId after type.
     */
    public PetActionRequest(android.content.Context context, int petId, long stage, int source, int type, int userId, int partnerId) {
        this(context, petId, userId, type, partnerId);
        this.stage = stage;
        this.source = source;
    }

    public int getPartnerId() {
        return partnerId;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * selfUserId, stage, source and type have no getter here; they are only stored.
     */
    public void setSelfUserId(int selfUserId) {
        this.selfUserId = selfUserId;
    }

    public void setDisplayUserId(int displayUserId) {
        this.displayUserId = displayUserId;
    }

    public int getDisplayUserId() {
        return displayUserId;
    }

    public android.content.Context getContext() {
        return context;
    }

    public int getPetId() {
        return petId;
    }
}
