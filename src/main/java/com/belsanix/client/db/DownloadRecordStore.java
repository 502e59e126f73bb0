/*
 * Persists download records in one SQLite table, `download_record`, inside `download.db`. Writes
 * go through `toValues`, which maps a record's nine fields to columns. Every lookup goes through
 * `query`, which maps each row back to a new record and sorts by `_id` descending, so the most
 * recently inserted match comes first. A row is found by its download id, by URL, or by status.
 * The status is stored as the enum's name.
 */
package com.belsanix.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belsanix.client.model.DownloadRecord;
import com.belsanix.client.state.DownloadStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录本地化存储
 */
public final class DownloadRecordStore extends SQLiteOpenHelper {

    /**
     * All methods share this table name. `onCreate` makes it the first time the database file is
     * opened.
     */
    private static final String TABLE = "download_record";

    public DownloadRecordStore(Context context) {
        // The database is `download.db` at schema version 1 and uses the default cursor factory.
        super(context, "download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every data column is TEXT. The download id is stored as its decimal string, which is
        // what `RecordSyncer` writes. `_id` only orders the rows and is never read back into a
        // record.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, title TEXT,"
                + " apk_path TEXT, file_path TEXT, status TEXT, version_name TEXT, package_name TEXT,"
                + " md5 TEXT, download_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Inserts without checking for an existing download id. Callers that must avoid duplicates
     * look the id up first, as `RecordSyncer` does.
     */
    public void insert(DownloadRecord record) {
        getWritableDatabase().insert(TABLE, null, toValues(record));
    }

    /**
     * 按下载编号更新
     */
    public void update(DownloadRecord record) {
        // Rewrites all nine columns of each row whose `download_id` matches. A field left null on
        // the record is written as NULL, so the caller must pass a fully loaded record, not only
        // the changed field.
        getWritableDatabase().update(TABLE, toValues(record), "download_id = ?", new String[]{record.getDownloadId()});
    }

    public DownloadRecord queryByDownloadId(String downloadId) {
        // If several rows share the id, this returns the newest, because `query` sorts by `_id`
        // descending. It returns null when there is no row.
        List<DownloadRecord> records = query("download_id = ?", downloadId, null);
        return records.isEmpty() ? null : records.get(0);
    }

    /**
     * 该地址最新的一条记录
     */
    public DownloadRecord queryLatestByUrl(String url) {
        // A limit of "1" with descending `_id` yields the last-inserted row for this URL. For
        // example, with rows 3 and 7 for one URL, row 7 is returned.
        List<DownloadRecord> records = query("url = ?", url, "1");
        return records.isEmpty() ? null : records.get(0);
    }

    public List<DownloadRecord> queryByStatus(DownloadStatus status) {
        // Matches the enum's name, e.g. `"SUCCESS"`. This is the same text written when a record's
        // status was set from `DownloadStatus.toString()`.
        return query("status = ?", status.toString(), null);
    }

    private List<DownloadRecord> query(String selection, String arg, String limit) {
        List<DownloadRecord> records = new ArrayList<>();
        // Null columns selects every column. A null limit means no limit. The single `arg` binds
        // the one `?` in `selection`.
        Cursor cursor = getReadableDatabase().query(TABLE, null, selection, new String[]{arg}, null, null, "_id DESC", limit);
        try {
            // Each row becomes a fresh record built column by column. A renamed or missing column
            // makes `getColumnIndexOrThrow` throw.
            while (cursor.moveToNext()) {
                DownloadRecord record = new DownloadRecord();
                record.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                record.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                record.setApkPath(cursor.getString(cursor.getColumnIndexOrThrow("apk_path")));
                record.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("file_path")));
                record.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("status")));
                record.setVersionName(cursor.getString(cursor.getColumnIndexOrThrow("version_name")));
                record.setPackageName(cursor.getString(cursor.getColumnIndexOrThrow("package_name")));
                record.setMd5(cursor.getString(cursor.getColumnIndexOrThrow("md5")));
                record.setDownloadId(cursor.getString(cursor.getColumnIndexOrThrow("download_id")));
                records.add(record);
            }
        } finally {
            // The cursor is closed even when mapping a row throws.
            cursor.close();
        }
        return records;
    }

    private static ContentValues toValues(DownloadRecord record) {
        // `_id` is left out, so on insert SQLite assigns the next id, and on update the row keeps
        // its id.
        ContentValues values = new ContentValues();
        values.put("url", record.getUrl());
        values.put("title", record.getTitle());
        values.put("apk_path", record.getApkPath());
        values.put("file_path", record.getFilePath());
        values.put("status", record.getStatus());
        values.put("version_name", record.getVersionName());
        values.put("package_name", record.getPackageName());
        values.put("md5", record.getMd5());
        values.put("download_id", record.getDownloadId());
        return values;
    }
}
