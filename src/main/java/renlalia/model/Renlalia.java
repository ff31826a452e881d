/*
 * Holds one listed user's profile and ranking figures as a plain bean, with a factory that builds
 * one from a user card and optional honor data. The list caches read the last item's wealth, call
 * answer ratio, distance and call count to build the next page request. toString prints only the
 * identity and a few state fields.
 */
package renlalia.model;

import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;

public class Renlalia {

    private int     userId;
    private String  userName;
    private int     gender;
    private String  birthday;
    private int     avatarState;
    private int     chatCharge;
    private long    insertDate;
    private int     tag;
    private int     voiceIntroState;
    private String  signature;
    private String  area;
    private int     callState;
    private int     onlineMinutes;
    private int     wealth;
    private int     distance;
    /**
     * Stored as a fraction, not a percentage: 0.4 means four of ten received calls were answered.
     */
    private double  callAnswerRatio;
    private int     callCount;
    private int     charm;
    private String  remark;
    private int     level;
    private double  calleeRate;

    /**
     * Leaves every field at its default, 0, 0.0 or null, until the setters run.
     */
    public Renlalia() {

    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getArea() {
        return area;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVoiceIntroState(int voiceIntroState) {
        this.voiceIntroState = voiceIntroState;
    }

    public int getVoiceIntroState() {
        return voiceIntroState;
    }

    public long getInsertDate() {
        return insertDate;
    }

    public void setInsertDate(long insertDate) {
        this.insertDate = insertDate;
    }

    public String getUserName() {
        return userName;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
    
    public void setAvatarState(int avatarState) {
        this.avatarState = avatarState;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setCallState(int callState) {
        this.callState = callState;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getGender() {
        return gender;
    }

    public void setCallCount(int callCount) {
        this.callCount = callCount;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getCallState() {
        return callState;
    }

    public void setWealth(int wealth) {
        this.wealth = wealth;
    }

    public int getDistance() {
        return distance;
    }

    public void setOnlineMinutes(int onlineMinutes) {
        this.onlineMinutes = onlineMinutes;
    }

    public int getCallCount() {
        return callCount;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getWealth() {
        return wealth;
    }

    public void setCharm(int charm) {
        this.charm = charm;
    }

    public int getOnlineMinutes() {
        return onlineMinutes;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setCallAnswerRatio(double callAnswerRatio) {
        this.callAnswerRatio = callAnswerRatio;
    }

    public double getCallAnswerRatio() {
        return callAnswerRatio;
    }

    public String getSignature() {
        return signature;
    }

    public int getCharm() {
        return charm;
    }

    public int getLevel() {
        return level;
    }

    public double getCalleeRate() {
        return calleeRate;
    }

    public void setCalleeRate(double calleeRate) {
        this.calleeRate = calleeRate;
    }

    /**
     * The card must be non-null because it is read at once; honor may be null. Fields taken from
     * neither source, such as level, distance, call count and insert date, keep their defaults.
     */
    public static Renlalia fromUserCard(UserCard card, UserHonor honor) {
        Renlalia renlalia = new Renlalia();
        renlalia.setUserId(card.getUserId());
        renlalia.setUserName(card.getUserName());
        renlalia.setGender(card.getGenderType());
        // Birthday is kept as the text form of whatever value the card returns.
        renlalia.setBirthday(String.valueOf(card.getBirthday()));
        renlalia.setAvatarState(card.getAvatarState());
        renlalia.setCallState(card.getCallState());
        renlalia.setArea(card.getArea());
        renlalia.setVoiceIntroState(card.getVoiceIntroState());

        // With a null honor, wealth, charm and online minutes stay 0.
        if (honor != null) {
            // The cast narrows the honor's wealth to int.
            renlalia.setWealth((int) honor.getWealth());
            renlalia.setCharm(honor.getCharm());
            renlalia.setOnlineMinutes(honor.getOnlineMinutes());
        }

        // Floating-point division. For example, 4 answered of 10 received gives 0.4. A zero received
        // count gives Infinity, or NaN when both counts are 0.
        renlalia.setCallAnswerRatio(card.getCalleeAnswerCount() / (double) card.getCalleeCount());
        renlalia.setSignature(card.getSignature());

        return renlalia;
    }

    @Override
    public String toString() {
        // Prints seven fields only; signature, area and the ranking figures are left out.
        return "userId(" + userId + ") userName(" + userName + ") gender(" + gender + ") birthday(" + birthday + ") avatarState(" + avatarState
                + ") insertDate(" + insertDate + ") chatCharge(" + chatCharge + ")";
    }
}
