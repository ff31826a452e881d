/*
 * Holds one banner record as a plain mutable bean. Setters fill the fields, and only the id and
 * URL have getters, so the other values can be read only through toString.
 */
package ornament.model;

public class Banner2 {
    private int id;
    private String beginDt;
    private String endDt;
    private String bannerUrl;
    private int userFrom;
    private int bannerWeight;
    private String activityName;

    public int getId() {
        return id;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBeginDt(String beginDt) {
        this.beginDt = beginDt;
    }

    public void setEndDt(String endDt) {
        this.endDt = endDt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setBannerWeight(int bannerWeight) {
        this.bannerWeight = bannerWeight;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    @Override
    public String toString() {
        return "Banner{" +
                "banner_id=" + id +
                ", begin_dt='" + beginDt + '\'' +
                ", end_dt='" + endDt + '\'' +
                ", banner_url='" + bannerUrl + '\'' +
                ", user_from=" + userFrom +
                ", banner_weight=" + bannerWeight +
                ", activity_name='" + activityName + '\'' +
                '}';
    }
}
