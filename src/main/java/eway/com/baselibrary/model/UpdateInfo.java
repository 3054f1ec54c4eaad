/*
 * Mutable holder for the result of an update check: version code and name, description, download
 * URL and a force flag. Read through AppState.updateInfo, UpdateDialogs uses the name and
 * description for the prompt text, UpdateConfirmListener passes the download URL to UpdateService,
 * and a force value of 1 makes the prompt non-cancelable and changes failure handling in
 * UpdateConfirmListener and UpdateHandler.
 */
package eway.com.baselibrary.model;

public class UpdateInfo {

    private int versionCode;
    private String packageName = null;
    private String description = null;
    private String downloadUrl = null;
    private String versionName = null;
    private int force;
    private boolean findNewVersion = false;

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFindNewVersion(boolean findNewVersion) {
        this.findNewVersion = findNewVersion;
    }

    public int getForce() {
        return force;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
