/*
 * Holds one advertising banner read from a JSON object: fromJson copies each snake_case key into
 * the matching field through the setters, and toString prints most fields as text. Equality rests
 * only on the two picture strings, which is why hashCode returns a constant. Most setters return
 * the instance so calls can be chained, but setBigAdvPicture returns nothing.
 */
package common.model;

import org.json.JSONObject;

public class Banner2 {
    private int advId;

    private String advContent;

    /**
     * One of the two fields equals compares; a null here matches another null.
     */
    private String advPicture;

    /**
     * Compared by equals only when the advPicture values differ.
     */
    private String bigAdvPicture;

    private String advUrl;

    private String beginDt;

    private String endDt;

    private int advState;

    private String insertDt;

    private int weights;

    private int token;

    /**
     * Leaves every string null and every int 0 until a setter or fromJson fills it.
     */
    public Banner2() {
    }

    public Banner2 setAdvId(int advId) {
        this.advId = advId;
        return this;
    }

    public Banner2 setAdvContent(String advContent) {
        this.advContent = advContent;
        return this;
    }

    public Banner2 setAdvPicture(String advPicture) {
        this.advPicture = advPicture;
        return this;
    }

    public String getBigAdvPicture() {
        return bigAdvPicture;
    }

    /**
     * Returns void unlike the other setters, so a setter chain cannot pass through it.
     */
    public void setBigAdvPicture(String bigAdvPicture) {
        this.bigAdvPicture = bigAdvPicture;
    }

    public String getAdvUrl() {
        return advUrl;
    }

    public Banner2 setAdvUrl(String advUrl) {
        this.advUrl = advUrl;
        return this;
    }

    public String getBeginDt() {
        return beginDt;
    }

    public Banner2 setBeginDt(String beginDt) {
        this.beginDt = beginDt;
        return this;
    }

    public String getEndDt() {
        return endDt;
    }

    public Banner2 setEndDt(String endDt) {
        this.endDt = endDt;
        return this;
    }

    public Banner2 setAdvState(int advState) {
        this.advState = advState;
        return this;
    }

    public Banner2 setInsertDt(String insertDt) {
        this.insertDt = insertDt;
        return this;
    }

    public int getWeights() {
        return weights;
    }

    public Banner2 setWeights(int weights) {
        this.weights = weights;
        return this;
    }

    public int getToken() {
        return token;
    }

    public Banner2 setToken(int token) {
        this.token = token;
        return this;
    }

    /**
     * Uses optInt and optString, so a missing key gives 0 or an empty string instead of an
     * exception, and no field is left null; for example, an object holding only adv_id 7 gives
     * advId 7, weights 0 and every text field empty.
     */
    public static Banner2 fromJson(JSONObject json) {
        Banner2 banner = new Banner2();
        banner.setAdvId(json.optInt("adv_id"));
        banner.setAdvContent(json.optString("adv_content"));
        banner.setAdvPicture(json.optString("adv_picture"));
        banner.setBigAdvPicture(json.optString("big_adv_picture"));
        banner.setAdvUrl(json.optString("adv_url"));
        banner.setBeginDt(json.optString("begin_dt"));
        banner.setEndDt(json.optString("end_dt"));
        banner.setAdvState(json.optInt("adv_state"));
        banner.setInsertDt(json.optString("insert_dt"));
        banner.setWeights(json.optInt("weights"));
        banner.setToken(json.optInt("token"));

        return banner;
    }

    @Override
    public String toString() {
        // bigAdvPicture is left out of this text, and the labels carry an m prefix that the field
        // names lack.
        return "Banner{" +
                "mAdvId=" + advId +
                ", mAdvContent='" + advContent + '\'' +
                ", mAdvPicture='" + advPicture + '\'' +
                ", mAdvUrl='" + advUrl + '\'' +
                ", mBeginDT='" + beginDt + '\'' +
                ", mEndDT='" + endDt + '\'' +
                ", mAdvState=" + advState +
                ", mInsertDT='" + insertDt + '\'' +
                ", mWeights=" + weights +
                ", mToken=" + token +
                '}';
    }

    /**
     * Banners are equal when either picture matches, so any two banners can be linked through a
     * third one that equals both; the only hash consistent with equals is therefore a constant.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * hashCode is constant, so banners that are equal here also hash alike in a HashSet or HashMap.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Banner2)) {
            return false;
        } else {
            Banner2 banner = (Banner2) obj;
            // equal when either the picture or the big picture matches
            if (advPicture != null ? advPicture.equals(banner.advPicture) : banner.advPicture == null) {
                return true;
            }
            // Reached only when the pictures differ; for example, pictures a and b with big
            // pictures both c give true, while big pictures c and d give false.
            return (bigAdvPicture != null)
                    ? bigAdvPicture.equals(banner.bigAdvPicture)
                    : banner.bigAdvPicture == null;
        }

    }
}
