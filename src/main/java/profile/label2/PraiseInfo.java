/*
 * One praise entry recording who praised and when, with the name and gender left blank until
 * setters fill them in later.
 */
package profile.label2;

import org.json.JSONObject;

/**
 * 点赞信息
 */
public class PraiseInfo {
    private int praiseId;
    /**
     * In seconds; PraiseAdapter multiplies it by 1000 before formatting.
     */
    private int praiseTime;
    private String praiseName;
    private int praiseGender;

    /**
     * The name starts empty and the gender at 0; PraiseAdapter treats either as not yet known.
     */
    public PraiseInfo(int praiseId, int praiseTime) {
        this.praiseId = praiseId;
        this.praiseTime = praiseTime;
        this.praiseName = "";
        praiseGender = 0;
    }

    /**
     * optInt yields 0 for a missing or non-numeric key, so malformed JSON produces an entry with
     * id 0 or time 0 rather than an exception.
     */
    public static PraiseInfo fromJson(JSONObject object) {
        int praiseId = object.optInt("praise_id");
        int praiseTime = object.optInt("praise_dt");

        return new PraiseInfo(praiseId, praiseTime);
    }

    public int getPraiseId() {
        return praiseId;
    }

    public int getPraiseTime() {
        return praiseTime;
    }

    public String getPraiseName() {
        return praiseName;
    }

    public void setPraiseName(String praiseName) {
        this.praiseName = praiseName;
    }

    public int getPraiseGender() {
        return praiseGender;
    }

    public void setPraiseGender(int praiseGender) {
        this.praiseGender = praiseGender;
    }

    @Override
    public String toString() {
        return "ProfilePraiseInfo{" +
                "mPraiseID=" + praiseId +
                ", mPraiseTD=" + praiseTime +
                ", mPraiseName='" + praiseName + '\'' +
                ", mPraiseGender=" + praiseGender +
                '}';
    }
}
