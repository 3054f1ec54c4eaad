/*
 * Describes the running device: build properties copied from android.os.Build when an instance is
 * created, plus address, latitude, longitude and a registration id that callers set later.
 * AppContext keeps one shared instance. Getters for the build properties read Build directly
 * rather than the fields, while setters write the fields and toString prints the fields. A set
 * value therefore shows in toString but not in the matching getter.
 */
package com.evranix.poll.model;

import android.os.Build;

public class DeviceInfo {


    /**
     * 手机型号
     */
    private String model = Build.MODEL;
    /**
     * 系统版本号
     */
    private String release = Build.VERSION.RELEASE;
    /**
     * 系统版本
     */
    private String sdk = Build.VERSION.SDK;
    /**
     * The name of the underlying board, like "goldfish".
     * 主板
     */
    private String board = Build.BOARD;
    /**
     * 商标
     */
    private String brand = Build.BRAND;
    private String product = Build.PRODUCT;
    private String device = Build.DEVICE;

    private String fingerprint = Build.FINGERPRINT;
    private String host = Build.HOST;
    private String tags = Build.TAGS;
    private String type = Build.TYPE;
    /**
     * 创建时间
     */
    private long time = Build.TIME;
    private String incremental = Build.VERSION.INCREMENTAL;
    /**
     * These four fields have no Build source: address and registrationId stay null, and lat and
     * lng stay 0.0, until their setters run.
     */
    private String address;
    private double lat;
    private String registrationId;
    private double lng;

    public String getAddress() {
        return address;
    }

    public String getBoard() {
        // After setBoard("x"), this still returns the device's own board while toString prints
        // 'x'; every other Build-backed getter, including getTime, behaves the same way.
        return Build.BOARD;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getDevice() {
        return Build.DEVICE;
    }


    public String getFingerprint() {
        return Build.FINGERPRINT;
    }

    public String getHost() {
        return Build.HOST;
    }

    public String getIncremental() {
        return Build.VERSION.INCREMENTAL;
    }


    public double getLat() {
        return lat;
    }


    public double getLng() {
        return lng;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getProduct() {
        return Build.PRODUCT;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public String getRelease() {
        return Build.VERSION.RELEASE;
    }

    public String getSdk() {
        return Build.VERSION.SDK;
    }

    public String getTags() {
        return Build.TAGS;
    }

    public long getTime() {
        return Build.TIME;
    }

    public String getType() {
        return Build.TYPE;
    }

    /**
     * address, lat, lng and registrationId are the only properties whose setter and getter use the
     * same field.
     */
    public void setAddress(String address) {
        this.address = address;
    }


    public void setBoard(String board) {
        this.board = board;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }


    public void setDevice(String device) {
        this.device = device;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setIncremental(String incremental) {
        this.incremental = incremental;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public void setRelease(String release) {
        this.release = release;
    }

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }


    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints the fields, not Build, so values from setters appear here; string values are
        // wrapped in single quotes and numbers are not, so an unset address prints as 'null'.
        return "DeviceInfo{" +
                "lng=" + lng +
                ", lat=" + lat +
                ", address='" + address + '\'' +
                ", brand='" + brand + '\'' +
                ", model='" + model + '\'' +
                ", release='" + release + '\'' +
                ", sdk='" + sdk + '\'' +
                ", board='" + board + '\'' +
                ", product='" + product + '\'' +
                ", device='" + device + '\'' +
                ", fingerprint='" + fingerprint + '\'' +
                ", host='" + host + '\'' +
                ", tags='" + tags + '\'' +
                ", type='" + type + '\'' +
                ", time=" + time +
                ", incremental='" + incremental + '\'' +
                '}';
    }
}
