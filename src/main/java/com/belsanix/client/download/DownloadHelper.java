package com.belsanix.client.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.belsanix.client.util.AppSettings;
import com.belsanix.client.util.FileUtils;
import com.belsanix.client.util.Logger;
import com.belsanix.client.model.DownloadRecord;
import com.belsanix.client.state.DownloadStatus;
import com.belsanix.client.sync.RecordSyncer;
import com.belsanix.client.db.DownloadRecordStore;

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

    // 空实现的下载控制
    public static void pause() {}
    public static void resume() {}
    public static int getStatusCode() {
        return 1;
    }
    public static int getProgressCode() {
        return 1;
    }
    private DownloadHelper(Context context) {
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.context = context;
        store = new DownloadRecordStore(this.context);
        syncInstalled();
    }

    /**
     * 单例
     */
    public static DownloadHelper getInstance(Context context) {
        if (instance == null) {
           instance = new DownloadHelper(context);
        }
        return instance;
    }

    /**
     * 按 GB2312 编码 URL 的路径段
     */
    private static String encodeUrl(String str) {
        String[] arr = str.split("/");
        for(int i=1; i < arr.length; i++) {
            try {
                arr[i] = URLEncoder.encode(arr[i],"GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            arr[0] += "/" + arr[i];
        }
        str = arr[0].replaceAll("\\+","%20");
        return str;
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
        request.setDestinationInExternalPublicDir("/Download/", fileName);
        request.setTitle(title);
        long id = downloadManager.enqueue(request);
        context.registerReceiver(completeReceiver,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addDataScheme("package");
        context.registerReceiver(installReceiver, intentFilter);
        return id;
    }

    /**
     * 检查已下载应用的安装状态
     */
    public final void syncInstalled() {
        if (AppSettings.needSync) {
            RecordSyncer sync = new RecordSyncer();
            sync.sync(context, store);
            AppSettings.needSync = false;
        }
        List<DownloadRecord> records = store.queryByStatus(DownloadStatus.SUCCESS);
        for (DownloadRecord record : records) {
            String title = FileUtils.getApkName(context, record.getFilePath());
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
