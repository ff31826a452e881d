/*
 * An immutable holder: the single constructor sets all eight fields, each is read through a
 * getter, and none of them is checked.
 */
package valbevo.model;

/**
 * The parameters of a request to join a draw-guess room.
 */
public class JoinRequest {
    private int roomId;
    private String pwd;
    private String userName;
    private boolean create;
    /**
     * wealth is the only long field, so it can hold values beyond int range, unlike charm.
     */
    private long wealth;
    private int charm;
    private int onlineMinutes;
    private int gender;

    /**
     * Values are stored exactly as passed; nothing rejects a null pwd or userName or a negative
     * number.
     */
    public JoinRequest(int roomId, String pwd, String userName, boolean create, long wealth, int charm, int onlineMinutes, int gender) {
        this.roomId = roomId;
        this.pwd = pwd;
        this.userName = userName;
        this.create = create;
        this.wealth = wealth;
        this.charm = charm;
        this.onlineMinutes = onlineMinutes;
        this.gender = gender;
    }

    public int getCharm() {
        return charm;
    }

    public int getGender() {
        return gender;
    }

    public int getOnlineMinutes() {
        return onlineMinutes;
    }

    public String getPwd() {
        return pwd;
    }

    public int getRoomId() {
        return roomId;
    }

    public String getUserName() {
        return userName;
    }

    public long getWealth() {
        return wealth;
    }

    public boolean isCreate() {
        return create;
    }
}
