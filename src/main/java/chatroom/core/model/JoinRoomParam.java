/*
 * Carries the fields of a room-join request: room id, type, name and password, client version,
 * join-self and switch flags, join type, device details, the user's profile numbers, a reserved
 * string, the user to follow and a mount id. Values go in through the nested Builder and come out
 * through getters only, since the class has no setters; the builder-taking constructor copies all
 * twenty fields, and toString prints all twenty.
 */
package chatroom.core.model;

/**
 * <p>请求体
 * <p>
 */
public class JoinRoomParam {

    /**房间ID*/
    private long roomId;
    /** 客户端版本代号 */
    private int clientVersion;
    /** 房间类型 */
    private int roomType;
    /** 当前用户名 */
    private String userName;
    /** 要加入的房间名 */
    private String roomName;

    private String password;
    /** <p>是否能加入到自己的房间
     * */
    private int isJoinSelfRoom;
    /** <p>是否要为用户转换房间
     * */
    private int isSwitchRoom;
    /** 连接方式 */
    private int joinType;
    /** <p>设备厂商型号
     * */
    private String phoneType;
    /** 设备操作系统 */
    private int phoneOs;
    /** 当前用户性别 */
    private int gender;
    /** 当前用户生日 */
    private int birthDay;
    /** 当前用户财富值 */
    private long wealth;
    /** 当前用户在线时长 */
    private int onlineDur;
    /** 当前用户魅力值 */
    private int charm;
    /** 保留信息 */
    private String reserved;
    /** 将要关注的用户昵称 */
    private String followUserName;
    /** 将要关注的用户ID */
    private int followUserId;
    /** 坐骑ID*/
    private int mountsId;

    /**
     * Leaves every number at 0 and every string at null; with no setters, such an object keeps
     * those defaults.
     */
    public JoinRoomParam() {
    }

    /**
     * Copies each builder field once, at call time, so later with-calls on the same builder do not
     * change an object built earlier; a null builder throws NullPointerException on the first
     * read.
     */
    public JoinRoomParam(JoinRoomParam.Builder builder) {
        roomId = builder.roomId;
        clientVersion = builder.clientVersion;
        roomType = builder.roomType;
        userName = builder.userName;
        roomName = builder.roomName;
        password = builder.password;
        isJoinSelfRoom = builder.isJoinSelfRoom;
        isSwitchRoom = builder.isSwitchRoom;
        joinType = builder.joinType;
        phoneType = builder.phoneType;
        phoneOs = builder.phoneOs;
        gender = builder.gender;
        birthDay = builder.birthDay;
        wealth = builder.wealth;
        onlineDur = builder.onlineDur;
        charm = builder.charm;
        reserved = builder.reserved;
        followUserName = builder.followUserName;
        followUserId = builder.followUserId;
        mountsId = builder.mountsId;
    }

    public long getRoomId() {
        return roomId;
    }

    public int getClientVersion() {
        return clientVersion;
    }

    public int getRoomType() {
        return roomType;
    }

    public String getUserName() {
        return userName;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Returns the int given to withIsJoinSelfRoom, not a boolean, despite the is-prefix; it is 0
     * when that method was never called.
     */
    public int isJoinSelfRoom() {
        return isJoinSelfRoom;
    }

    /**
     * Like isJoinSelfRoom, returns the int as stored, 0 if withIsSwitchRoom was never called.
     */
    public int isSwitchRoom() {
        return isSwitchRoom;
    }

    public int getJoinType() {
        return joinType;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public int getPhoneOs() {
        return phoneOs;
    }

    public int getGender() {
        return gender;
    }

    public int getBirthDay() {
        return birthDay;
    }

    /**
     * wealth is the one long among the user's profile numbers; charm, birthday and online duration
     * are ints.
     */
    public long getWealth() {
        return wealth;
    }

    public int getOnlineDur() {
        return onlineDur;
    }

    public int getCharm() {
        return charm;
    }

    public String getReserved() {
        return reserved;
    }

    public String getFollowUserName() {
        return followUserName;
    }

    public int getFollowUserId() {
        return followUserId;
    }

    public int getMountsId() {
        return mountsId;
    }

    /**
     * Builds the text from the fields directly, so unset strings appear as null.
     */
    @Override
    public String toString() {
        return "JoinRoomParam{" +
                "mRoomId=" + roomId +
                ", mClientVersion=" + clientVersion +
                ", mRoomType=" + roomType +
                ", mUserName='" + userName + '\'' +
                ", mRoomName='" + roomName + '\'' +
                ", mPassword='" + password + '\'' +
                ", mIsJoinSelfRoom=" + isJoinSelfRoom +
                ", mIsSwitchRoom=" + isSwitchRoom +
                ", mJoinType=" + joinType +
                ", mPhoneType='" + phoneType + '\'' +
                ", mPhoneOS=" + phoneOs +
                ", mGender=" + gender +
                ", mBirthDay=" + birthDay +
                ", mWealth=" + wealth +
                ", mOnlineDur=" + onlineDur +
                ", mCharm=" + charm +
                ", mReseved='" + reserved + '\'' +
                ", mFollowUserName='" + followUserName + '\'' +
                ", mFollowUserID=" + followUserId +
                ", mMountsID=" + mountsId +
                '}';
    }

    /**
     * Mirrors the twenty request fields; each starts at 0 or null, and no with-method checks its
     * argument, so negative numbers or null strings pass through to the built object unchanged.
     */
    public static class Builder {

        private long roomId;
        private int clientVersion;
        private int roomType;
        private String userName;
        private String roomName;
        private String password;
        private int isJoinSelfRoom;
        private int isSwitchRoom;
        private int joinType;
        private String phoneType;
        private int phoneOs;
        private int gender;
        private int birthDay;
        private long wealth;
        private int onlineDur;
        private int charm;
        private String reserved;
        private String followUserName;
        private int followUserId;
        private int mountsId;

        public Builder() {
        }

        /**
         * Room id is a long here, while JoinRoom's id-based constructors take an int.
         */
        public JoinRoomParam.Builder withRoomId(long roomId) {
            this.roomId = roomId;
            return this;
        }

        public JoinRoomParam.Builder withClientVersion(int clientVersion) {
            this.clientVersion = clientVersion;
            return this;
        }

        public JoinRoomParam.Builder withRoomType(int roomType) {
            this.roomType = roomType;
            return this;
        }

        public JoinRoomParam.Builder withUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public JoinRoomParam.Builder withRoomName(String roomName) {
            this.roomName = roomName;
            return this;
        }

        public JoinRoomParam.Builder withPassword(String password) {
            this.password = password;
            return this;
        }

        /**
         * Every with-method returns this same builder, so calls can be chained and end with build.
         */
        public JoinRoomParam.Builder withIsJoinSelfRoom(int isJoinSelfRoom) {
            this.isJoinSelfRoom = isJoinSelfRoom;
            return this;
        }

        public JoinRoomParam.Builder withIsSwitchRoom(int isSwitchRoom) {
            this.isSwitchRoom = isSwitchRoom;
            return this;
        }

        public JoinRoomParam.Builder withJoinType(int joinType) {
            this.joinType = joinType;
            return this;
        }

        public JoinRoomParam.Builder withPhoneType(String phoneType) {
            this.phoneType = phoneType;
            return this;
        }

        public JoinRoomParam.Builder withPhoneOs(int phoneOs) {
            this.phoneOs = phoneOs;
            return this;
        }

        public JoinRoomParam.Builder withGender(int gender) {
            this.gender = gender;
            return this;
        }

        public JoinRoomParam.Builder withBirthDay(int birthDay) {
            this.birthDay = birthDay;
            return this;
        }

        public JoinRoomParam.Builder withWealth(long wealth) {
            this.wealth = wealth;
            return this;
        }

        public JoinRoomParam.Builder withOnlineDur(int onlineDur) {
            this.onlineDur = onlineDur;
            return this;
        }

        public JoinRoomParam.Builder withCharm(int charm) {
            this.charm = charm;
            return this;
        }

        public JoinRoomParam.Builder withReserved(String reserved) {
            this.reserved = reserved;
            return this;
        }

        /**
         * The follow name and follow id are set separately; nothing here ties one to the other.
         */
        public JoinRoomParam.Builder withFollowUserName(String followUserName) {
            this.followUserName = followUserName;
            return this;
        }

        public JoinRoomParam.Builder withFollowUserId(int followUserId) {
            this.followUserId = followUserId;
            return this;
        }


        public JoinRoomParam.Builder withMountsId(int mountsId) {
            this.mountsId = mountsId;
            return this;
        }

        /**
         * Each call returns a new JoinRoomParam from the builder's current values, so one builder
         * can be adjusted and built again for a second request.
         */
        public JoinRoomParam build() {
            return new JoinRoomParam(this);
        }
    }
}
