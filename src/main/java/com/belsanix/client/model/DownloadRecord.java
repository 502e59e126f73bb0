/*
 * Mutable record of one download as kept by DownloadRecordStore, with getters and setters and no
 * logic of its own. DownloadHelper and its receivers fill it in and update it.
 */
package com.belsanix.client.model;

/**
 * 下载数据对象
 */
public final class DownloadRecord {

    /**
     * The URL exactly as passed to DownloadHelper.enqueue, before encoding; lookups by URL match
     * on this value.
     */
    private String url;
    private String title;
    private String apkPath;
    /**
     * Full path of the file in the public Downloads folder, used to read the app's name and to
     * install the file.
     */
    private String filePath;
    /**
     * Holds the toString of a DownloadStatus value; DownloadHelper writes DOWNLOADING, SUCCESS and
     * INSTALLED.
     */
    private String status;
    private String versionName;
    private String packageName;
    private String md5;
    /**
     * The DownloadManager id as a decimal string, which DownloadHelper parses back with
     * Long.parseLong.
     */
    private String downloadId;

    public final String getPackageName() {
        return packageName;
    }
    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    public final String getVersionName() {
        return versionName;
    }
    public final void setVersionName(String versionName) {
        this.versionName = versionName;
    }
    public final String getUrl() {
        return url;
    }
    public final void setUrl(String url) {
        this.url = url;
    }
    public final String getApkPath() {
        return apkPath;
    }
    public final void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }
    public final String getFilePath() {
        return filePath;
    }
    public final void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    public final String getStatus() {
        return status;
    }
    public final void setStatus(String status) {
        this.status = status;
    }
    public final String getTitle() {
        return title;
    }
    public final void setTitle(String title) {
        this.title = title;
    }
    public final String getMd5() {
        return md5;
    }
    public final void setMd5(String md5) {
        this.md5 = md5;
    }
    /**
     * Returns the same field as getMd5.
     */
    public final String getMd5Checksum() {
        return md5;
    }
    public final void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }
    public final String getDownloadId() {
        return downloadId;
    }

}
