/*
 * Record states, stored in the status column by name.
 */
package com.belsanix.client.state;

/**
 * 下载记录状态
 */
public enum DownloadStatus {
    DOWNLOADING,
    SUCCESS,
    INSTALLED
}
