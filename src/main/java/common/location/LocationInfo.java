/*
 * Mutable holder for one location fix: coordinates, country, province, city, district, address,
 * city and area codes, and an exception flag with a description. Most setters return this so calls
 * can be chained, but setCountry and setAddress return nothing.
 */
package common.location;

import android.text.TextUtils;

public class LocationInfo {
    private boolean hasException = false;
    private String errorDescription = "";
    /**
     * These stay -1 until a fix is copied in. Since -1 is also a valid coordinate, callers here
     * check hasCity rather than these defaults.
     */
    private double latitude = -1; // 纬度
    private double longitude = -1; // 经度
    private String country = "";
    private String province = "";
    /**
     * Starts empty, so hasCity is false until a fix sets a non-empty city; setting null also makes
     * it false.
     */
    private String city = "";
    private String district = "";
    private String address;
    private String cityCode = "";
    private String adCode = "";

    public boolean hasException() {
        return hasException;
    }

    public LocationInfo setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public double getLatitude() {
        return latitude;
    }

    public LocationInfo setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public LocationInfo setProvince(String province) {
        this.province = province;
        return this;
    }

    public String getProvince() {
        return province;
    }

    public LocationInfo setCity(String city) {
        this.city = city;
        return this;
    }

    public String getCity() {
        return city;
    }

    public LocationInfo setDistrict(String district) {
        this.district = district;
        return this;
    }

    public String getDistrict() {
        return district;
    }

    public LocationInfo setCityCode(String cityCode) {
        this.cityCode = cityCode;
        return this;
    }

    public String getCityCode() {
        return cityCode;
    }

    public LocationInfo setAdCode(String adCode) {
        this.adCode = adCode;
        return this;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean hasCity() {
        // TextUtils.isEmpty treats both null and "" as no city.
        return !TextUtils.isEmpty(city);
    }

    @Override
    public String toString() {
        // Country and address are left out of this text, and the labels use m-prefixed names
        // rather than the field names.
        return "LocationInfo{" +
                "mHasException=" + hasException +
                ", mErrorDescrition='" + errorDescription + '\'' +
                ", mLatitude=" + latitude +
                ", mLongitude=" + longitude +
                ", mLocationProvince='" + province + '\'' +
                ", mLocationCity='" + city + '\'' +
                ", mLocationDistrict='" + district + '\'' +
                ", mLocationCityCode='" + cityCode + '\'' +
                ", mLocationAreaCode='" + adCode + '\'' +
                '}';
    }
}
