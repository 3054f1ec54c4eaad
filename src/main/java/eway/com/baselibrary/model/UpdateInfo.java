package eway.com.baselibrary.model;

public class UpdateInfo {

    private int versionCode;
    private String packageName = null;
    private String description = null;
    private String downloadUrl = null;
    private String versionName = null;
    private int fileSize;
    private boolean forceUpdate = false;

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public int getFileSize() {
        return fileSize;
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

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
