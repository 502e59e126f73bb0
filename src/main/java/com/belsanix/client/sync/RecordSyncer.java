/*
 * Rebuilds records from the system DownloadManager. It walks every download the manager reports,
 * keeps only successful ones whose local file ends in `.apk` and whose id is not stored yet, and
 * inserts each as a SUCCESS record with URL, file path, id and title. Version, package name, APK
 * path and md5 stay null.
 */
package com.belsanix.client.sync;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.belsanix.client.db.DownloadRecordStore;
import com.belsanix.client.model.DownloadRecord;
import com.belsanix.client.state.DownloadStatus;

/**
 * 首次运行时从系统下载管理器重建下载记录
 */
public final class RecordSyncer {

    public void sync(Context context, DownloadRecordStore store) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // A Query with no filter returns all of this app's downloads, whatever their status.
        Cursor cursor = downloadManager.query(new DownloadManager.Query());
        try {
            while (cursor.moveToNext()) {
                // The numeric id becomes a decimal string to match the TEXT `download_id` column,
                // so `queryByDownloadId` can find it on later runs.
                String id = Long.toString(cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)));
                String localUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                // Skips unfinished downloads, those with no local file, non-APK files such as
                // `b.zip`, and ids already stored. The last check lets repeated syncs import each
                // download only once.
                if (cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL
                        || localUri == null || !localUri.endsWith(".apk") || store.queryByDownloadId(id) != null) {
                    continue;
                }
                DownloadRecord record = new DownloadRecord();
                record.setUrl(cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)));
                record.setFilePath(Uri.parse(localUri).getPath());
                record.setDownloadId(id);
                record.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE)));
                record.setStatus(DownloadStatus.SUCCESS.toString());
                store.insert(record);
            }
        } finally {
            cursor.close();
        }
    }
}
