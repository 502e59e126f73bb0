/*
 * Helpers for downloaded APKs. They read a package name from an archive, check whether a package
 * is installed, open the system installer for a file, format dates, and broadcast an app-installed
 * intent whose extras use the keys declared here.
 */
package com.belsanix.client.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 安装包工具
 */
public final class FileUtils {

    /**
     * Action and extra keys of the broadcast sent by `reportInstalled`. Receivers must read the
     * extras with these same keys.
     */
    public static final String ACTION_APP_INSTALLED = "com.belsanix.client.action.APP_INSTALLED";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_PACKAGE_NAME = "packageName";
    public static final String EXTRA_DOWNLOAD_ID = "downloadId";

    /**
     * 安装包的包名，不是可读的安装包时为 null
     */
    public static String getApkName(Context context, String path) {
        // The PackageManager parses the archive at `path`. It returns null when the file is
        // missing or cannot be parsed as a package.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info == null ? null : info.packageName;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // A package that is not installed throws NameNotFoundException, which maps to false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开系统安装器
     */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // NEW_TASK is required because the context may not be an Activity, such as a service or
        // the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String formatDate(Date date) {
        // Builds a new formatter on each call, so no SimpleDateFormat, which is not thread-safe,
        // is shared.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
    }

    /**
     * 广播应用已安装
     */
    public static void reportInstalled(Context context, String title, String packageName, String downloadId) {
        Intent intent = new Intent(ACTION_APP_INSTALLED);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        intent.putExtra(EXTRA_DOWNLOAD_ID, downloadId);
        // An implicit broadcast with no receiver permission. The download id travels as a string.
        context.sendBroadcast(intent);
    }
}
