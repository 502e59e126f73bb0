/*
 * Plain holder describing a download task, built either empty or with every value except taskId at
 * once, then read and changed through getters and setters. It has no logic of its own.
 */
package com.belsanix.client.model;

public final class DownloadTask {

    private String taskId;
    private String packageName;
    private String local;
    private String remote;
    private String[] extras;
    private String version;
    private String status;
    /**
     * The size is kept as text, and no unit or format is checked here.
     */
    private String size;
    private String mimeType;

    /**
     * Leaves every field null.
     */
    public DownloadTask () {

    }

    /**
     * Sets every field except taskId, which stays null until setTaskId is called. The parameter
     * order differs from the field declarations, with remote before local.
     */
    public DownloadTask (String remote, String local, String[] extras, String version, String packageName, String status, String size, String mimeType) {
        this.remote = remote;
        this.local = local;
        // The array is stored as passed, not copied, so later changes by the caller show through
        // getExtras, which returns the same array.
        this.extras = extras;
        this.version = version;
        this.packageName = packageName;
        this.status = status;
        this.size = size;
        this.mimeType = mimeType;
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    public final String getVersion() {
        return version;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final String getStatus() {
        return status;
    }

    public final void setSize(String size) {
        this.size = size;
    }

    public final String getSize() {
        return size;
    }

    public final void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public final String getMimeType() {
        return mimeType;
    }

    public final void setExtras(String[] extras) {
        this.extras = extras;
    }

    public final String[] getExtras() {
        return extras;
    }

    public final void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public final String getTaskId() {
        return taskId;
    }

    public final String getRemote() {
        return remote;
    }
    public final void setRemote(String remote) {
        this.remote = remote;
    }
    public final String getLocal() {
        return local;
    }
    public final void setLocal(String local) {
        this.local = local;
    }
}
