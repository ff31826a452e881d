/*
 * Holds one pet-house entry, set through setters and read through getters named for the house
 * screens; each getter returns one stored field unchanged.
 */
package pet.model;

/**
 * The pet kept in a user's pet house, as the pet state query returns it: the pet, its owner
 * (peer), its state, its type and the room it is in (0 when none). The house screens read the
 * pet as the food id, the owner as the feed time, the type as the energy and the room as the
 * hunger.
 */
public class PetFeedInfo {
    private int petId;
    private long peerId;
    private int state;
    private int petType;
    private int roomId;

    /**
     * Returns the pet's state unchanged.
     */
    public int getAmount() {
        return state;
    }

    public int getEnergy() {
        return petType;
    }

    public long getFeedTime() {
        return peerId;
    }

    public int getFoodId() {
        return petId;
    }

    /**
     * Returns the room id, so a value above 0 means the pet is in a room. PetHouseLayout shows its
     * room button on exactly that test.
     */
    public int getHunger() {
        return roomId;
    }

    public void setPeerId(long peerId) {
        this.peerId = peerId;
    }

    public void setPetId(int petId) {
        this.petId = petId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setPetType(int petType) {
        this.petType = petType;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }
}
