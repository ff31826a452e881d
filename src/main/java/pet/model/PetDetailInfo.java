/*
 * Holds a pet's full details, filled field by field through setters and read under the names the
 * screens use. Several getters return a field under another name: getGrade gives the pet type,
 * getLevel the grade level, getExtra the feed gold, getLimitValue the feed vitality and getRemark
 * the pet name. Vitality is kept twice, because setVitalityCur and setVitalityMax also copy into
 * total and pending. The pet house shows that pair as total/pending.
 */
package pet.model;

import java.util.List;

/**
 * A pet's full details as the pet detail query returns them.
 */
public class PetDetailInfo {
    private int petId;
    private int gradeLevel;
    private int allPraiseCount;
    private long cpId;
    private String curGradeLevel;
    private int curLevelMaxGrade;
    private int curLevelMinGrade;
    private int feedGold;
    private int feedVitality;
    private List<String> giftReplyList;
    private int grade;
    private List<String> hitReplyList;
    private int hitsCount;
    private int ownerId;
    private int ownerId2;
    private int ownerType;
    private int petGender;
    private String petIntro;
    private String petName;
    private int petType;
    private int receiveGiftCount;
    private long receiveTime;
    private int showId;
    private int tripMinVitality;
    private int vitalityCur;
    private int vitalityMax;
    private int pending;
    private int total;
    private int tier;

    /**
     * Leaves every field at its default, so before any setter runs getTotal and getPending both
     * read 0 and the names read null.
     */
    public PetDetailInfo() {
    }

    /**
     * Fills only what a picture needs, and the second argument lands in petType, which getGrade
     * returns. For example, new PetDetailInfo(7, 3, 2) gives getPetId 7, getGrade 3 and getLevel
     * 2, and every other field stays at its default.
     */
    public PetDetailInfo(int petId, int type, int gradeLevel) {
        this.petId = petId;
        this.petType = type;
        this.gradeLevel = gradeLevel;
    }

    public int getExtra() {
        return feedGold;
    }

    /**
     * Returns petType, so it follows setPetType and the constructor's type argument, not setGrade.
     */
    public int getGrade() {
        return petType;
    }

    public int getLevel() {
        return gradeLevel;
    }

    public int getLimitValue() {
        return feedVitality;
    }

    public int getOwnerId() {
        return ownerId;
    }

    /**
     * Reads whichever of setVitalityMax or setPending ran last, since both write this field.
     */
    public int getPending() {
        return pending;
    }

    public int getPetId() {
        return petId;
    }

    public String getRemark() {
        return petName;
    }

    /**
     * Reads whichever of setVitalityCur or setTotal ran last, since both write this field.
     */
    public int getTotal() {
        return total;
    }

    public void setAllPraiseCount(int allPraiseCount) {
        this.allPraiseCount = allPraiseCount;
    }

    public void setCpId(long cpId) {
        this.cpId = cpId;
    }

    public void setCurGradeLevel(String curGradeLevel) {
        this.curGradeLevel = curGradeLevel;
    }

    public void setCurLevelMaxGrade(int curLevelMaxGrade) {
        this.curLevelMaxGrade = curLevelMaxGrade;
    }

    public void setCurLevelMinGrade(int curLevelMinGrade) {
        this.curLevelMinGrade = curLevelMinGrade;
    }

    public void setFeedGold(int feedGold) {
        this.feedGold = feedGold;
    }

    public void setFeedVitality(int feedVitality) {
        this.feedVitality = feedVitality;
    }

    public void setGiftReplyList(List<String> giftReplyList) {
        this.giftReplyList = giftReplyList;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setGradeLevel(int gradeLevel) {
        this.gradeLevel = gradeLevel;
    }

    public void setHitReplyList(List<String> hitReplyList) {
        this.hitReplyList = hitReplyList;
    }

    public void setHitsCount(int hitsCount) {
        this.hitsCount = hitsCount;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerId2(int ownerId2) {
        this.ownerId2 = ownerId2;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

    public void setPetGender(int petGender) {
        this.petGender = petGender;
    }

    public void setPetId(int petId) {
        this.petId = petId;
    }

    public void setPetIntro(String petIntro) {
        this.petIntro = petIntro;
    }

    public void setPetName(String petName) {
        this.petName = petName;
    }

    public void setPetType(int petType) {
        this.petType = petType;
    }

    public void setReceiveGiftCount(int receiveGiftCount) {
        this.receiveGiftCount = receiveGiftCount;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public void setShowId(int showId) {
        this.showId = showId;
    }

    public void setTripMinVitality(int tripMinVitality) {
        this.tripMinVitality = tripMinVitality;
    }

    /** The current vitality; the pet is full when it reaches the maximum (getTotal >= getPending). */
    public void setVitalityCur(int vitalityCur) {
        this.vitalityCur = vitalityCur;
        // Mirrors the current vitality into total so getTotal sees it without a separate setTotal
        // call. A later setTotal overrides it: setVitalityCur(30) then setTotal(40) leaves
        // vitalityCur at 30 but getTotal at 40.
        this.total = vitalityCur;
    }

    public void setVitalityMax(int vitalityMax) {
        this.vitalityMax = vitalityMax;
        // Does the same mirroring for the maximum, so after setVitalityCur(30) and
        // setVitalityMax(100) the pet house shows 30/100.
        this.pending = vitalityMax;
    }

    public void setPending(int pending) {
        this.pending = pending;
    }

    public void setTier(int tier) {
        this.tier = tier;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getPetName() {
        return petName;
    }

    public String getPetIntro() {
        return petIntro;
    }
}
