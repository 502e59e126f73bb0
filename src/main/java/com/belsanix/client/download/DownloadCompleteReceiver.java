/*
 * Handles the download manager's completion broadcast for a DownloadHelper. It checks that the
 * download really succeeded, marks the stored record SUCCESS with a title read from the file, and
 * starts installing the file.
 */
package com.belsanix.client.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belsanix.client.util.FileUtils;
import com.belsanix.client.util.Logger;
import com.belsanix.client.model.DownloadRecord;
import com.belsanix.client.state.DownloadStatus;

import java.io.File;

// 下载状态监听

final class DownloadCompleteReceiver extends BroadcastReceiver {

    private DownloadHelper helper;

    DownloadCompleteReceiver(DownloadHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Logger.log("intent", intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0) + "");
        // A broadcast without the extra gives id 0, and the helper's stored downloadId is
        // overwritten on each broadcast.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        helper.downloadId = id;
        // 失败或被取消的下载也会发出完成广播
        if (helper.queryState(id)[0] != DownloadManager.STATUS_SUCCESSFUL) {
            return;
        }
        DownloadRecord record = helper.store.queryByDownloadId(Long.toString(id));
        Logger.log("down", "下载完成");
        record.setStatus(DownloadStatus.SUCCESS.toString());
        // The title given at enqueue is replaced with the name FileUtils.getApkName reads from the
        // downloaded file.
        record.setTitle(FileUtils.getApkName(helper.context, record.getFilePath()));
        helper.store.update(record);
        File file = new File(record.getFilePath());
        if (file.exists()) {
            FileUtils.installApk(helper.context, record.getFilePath());
        }
    }
}
