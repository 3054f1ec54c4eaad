/*
 * Plain holder for an app version record: a numeric and a string version, a force value, a note, a
 * download address and a found-new-version flag. Each field is read and written only through its
 * own accessor, with no checks or derived values. Strings start as null, the ints at 0 and the
 * flag at false.
 */
package com.evranix.poll.model;

public class AppVersion {

    private int versionCode;
    private String version = null;
    private int force;
    private String note = null;
    private String downloadUrl = null;
    private boolean findNewVersion = false;

    /**
     * Reads the flag through a method named like the field, with no is prefix.
     */
    public boolean findNewVersion() {
        return findNewVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getForce() {
        return force;
    }

    public String getNote() {
        return note;
    }

    public String getVersion() {
        return version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFindNewVersion(boolean findNewVersion) {
        this.findNewVersion = findNewVersion;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
