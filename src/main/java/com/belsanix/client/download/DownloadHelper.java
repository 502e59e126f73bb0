/*
 * Wraps the system DownloadManager. enqueue starts a download and saves a DownloadRecord keyed by
 * the given URL, and pause, resume, cancel and the status queries find the newest record for that
 * URL to get the download id. The single instance is built on the first getInstance call; it
 * registers the completion and package-added receivers and then runs syncInstalled. Those
 * receivers update the same store: a finished download moves to SUCCESS, and syncInstalled moves
 * SUCCESS records whose app is installed to INSTALLED.
 */
package com.belsanix.client.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.belsanix.client.util.AppSettings;
import com.belsanix.client.util.FileUtils;
import com.belsanix.client.util.Logger;
import com.belsanix.client.model.DownloadRecord;
import com.belsanix.client.state.DownloadStatus;
import com.belsanix.client.sync.RecordSyncer;
import com.belsanix.client.db.DownloadRecordStore;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

/**
 * 下载助手
 */
public final class DownloadHelper {

    private static DownloadHelper instance = null;
    /**
     * 下载管理器
     */
    private static DownloadManager downloadManager;
    /**
     * 下载管理器广播
     */
    private BroadcastReceiver completeReceiver = new DownloadCompleteReceiver(this);
    /**
     * 安装状态监听广播
     */
    private BroadcastReceiver installReceiver = new InstallReceiver(this);
    /**
     * 上下文
     */
    Context context;
    /**
     * 下载记录本地化存储
     */
    DownloadRecordStore store;
    /**
     * 记录下载 id
     */
    long downloadId;

    /**
     * 系统下载内容提供者中本应用的下载
     */
    private static final Uri MY_DOWNLOADS = Uri.parse("content://downloads/my_downloads");

    // 下载控制，按该地址最新的下载记录
    public final void pause(String remote) {
        // pause writes control 1 and resume writes 0 through setControl, and both do nothing if
        // the URL has no record.
        setControl(remote, 1);
    }
    public final void resume(String remote) {
        setControl(remote, 0);
    }
    public final void cancel(String remote) {
        long id = findId(remote);
        // A missing record gives -1, so cancel does nothing for an unknown URL.
        if (id >= 0) {
            downloadManager.remove(id);
        }
    }
    public final int getStatusCode(String remote) {
        return (int) queryState(remote)[0];
    }
    public final int getProgressCode(String remote) {
        long[] state = queryState(remote);
        // Percent done is bytes so far over the total; for example, 512 of 2048 bytes gives 25. A
        // total of 0 or less, as for an unknown size or a missing download, gives 0.
        return state[2] > 0 ? (int) (state[1] * 100 / state[2]) : 0;
    }

    /**
     * 该地址最新的下载编号，无记录时为 -1
     */
    private long findId(String remote) {
        DownloadRecord record = store.queryLatestByUrl(remote);
        // The id is stored as a decimal string, as written by enqueue.
        return record == null ? -1 : Long.parseLong(record.getDownloadId());
    }

    private void setControl(String remote, int control) {
        long id = findId(remote);
        if (id >= 0) {
            ContentValues values = new ContentValues();
            values.put("control", control);
            // Updates this id's row in the app's own downloads provider, because DownloadManager
            // offers no public pause or resume call.
            context.getContentResolver().update(ContentUris.withAppendedId(MY_DOWNLOADS, id), values, null, null);
        }
    }

    /**
     * 状态、已下载字节数、总字节数，无此下载时均为 0
     */
    private long[] queryState(String remote) {
        long id = findId(remote);
        return id < 0 ? new long[3] : queryState(id);
    }

    /**
     * 按下载编号查询状态、已下载字节数、总字节数，无此下载时均为 0
     */
    long[] queryState(long id) {
        long[] state = new long[3];
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        try {
            if (cursor.moveToFirst()) {
                // Reads only the first row, since filtering by one id matches at most one. When
                // there is no row, status stays 0, which is none of the DownloadManager status
                // values.
                state[0] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                state[1] = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                state[2] = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            }
        } finally {
            cursor.close();
        }
        return state;
    }
    private DownloadHelper(Context context) {
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.context = context;
        // Receivers are registered on the given context, so the first caller should pass a
        // long-lived one such as the application context, as AppDownloadService does.
        store = new DownloadRecordStore(this.context);
        context.registerReceiver(completeReceiver,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addDataScheme("package");
        context.registerReceiver(installReceiver, intentFilter);
        syncInstalled();
    }

    /**
     * 单例
     */
    public static DownloadHelper getInstance(Context context) {
        // The instance is created lazily. The context passed on the first call is kept, and
        // contexts passed later are ignored.
        if (instance == null) {
           instance = new DownloadHelper(context);
        }
        return instance;
    }

    /**
     * 按 GB2312 编码 URL 的路径段，协议、主机和查询串保持原样
     */
    private static String encodeUrl(String str) {
        int query = str.indexOf('?');
        // The query part is split off first so that it is neither split on '/' nor encoded.
        String tail = query < 0 ? "" : str.substring(query);
        String[] arr = str.substring(0, str.length() - tail.length()).split("/");
        for(int i=1; i < arr.length; i++) {
            try {
                // Index 1 is the empty piece between the two slashes after the scheme, and index 2
                // is the host; only the path segments after them are encoded.
                if (i > 2) {
                    arr[i] = URLEncoder.encode(arr[i],"GB2312");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            arr[0] += "/" + arr[i];
        }
        return arr[0].replaceAll("\\+","%20") + tail;
    }

    /**
     * 入队，返回下载编号
     */
    public final long enqueue(String remote, String title, String fileName) {
        Uri uri = Uri.parse(encodeUrl(remote));
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(remote));
        request.setMimeType(mimeString);
        request.setShowRunningNotification(true);
        request.setVisibleInDownloadsUi(true);
        // The file is saved in the public Downloads folder under fileName. The record's file path
        // below is built from the same folder and name, so the completion receiver can find and
        // install the file.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setTitle(title);
        long id = downloadManager.enqueue(request);
        DownloadRecord record = new DownloadRecord();
        // The record keeps the URL as given, not the encoded form, so later calls must pass the
        // same string to find it.
        record.setUrl(remote);
        record.setTitle(title);
        record.setFilePath(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName).getPath());
        record.setStatus(DownloadStatus.DOWNLOADING.toString());
        record.setDownloadId(Long.toString(id));
        store.insert(record);
        return id;
    }

    /**
     * 检查已下载应用的安装状态
     */
    public final void syncInstalled() {
        // The one-time RecordSyncer pass runs only while the shared AppSettings.needSync flag is
        // set, and the flag is cleared after it runs.
        if (AppSettings.needSync) {
            RecordSyncer sync = new RecordSyncer();
            sync.sync(context, store);
            AppSettings.needSync = false;
        }
        List<DownloadRecord> records = store.queryByStatus(DownloadStatus.SUCCESS);
        for (DownloadRecord record : records) {
            String title = FileUtils.getApkName(context, record.getFilePath());
            // The check uses the name FileUtils.getApkName reads from the file. A match moves the
            // record to INSTALLED and reports it, so the record is not checked again.
            if (FileUtils.isAppInstalled(context, title)) {
                record.setStatus(DownloadStatus.INSTALLED.toString());
                FileUtils.formatDate(new Date());
                store.update(record);
                Logger.print(record.getTitle() + "--------Detect Install-------");
                FileUtils.reportInstalled(context, title, record.getPackageName(), record.getDownloadId());
            } else {
                Logger.print(record.getTitle() + "--------Detect Not Install-------");
            }
        }
    }
}
