/*
 * SQLite store for events awaiting upload, with identical normal and debug tables. Rows start at
 * status 0; readBatch marks rows SENDING and returns them oldest first, delete removes rows the
 * server accepted, and updateSendStatus moves leftover SENDING rows to another status so they can
 * be read again. The singleton opens the database with SdkCore's context, so SdkCore.attach must
 * have run before the first getInstance().
 */
package database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import analytics.core.SdkCore;
import tracking.EventType;

/**
 * 本地事件库：se_track_event 与 se_debug_track_event 两张表
 * status 为 SENDING 的行正在发送，其它状态的行可发送
 */
public final class LocalDatabase extends SQLiteOpenHelper {

    public static final String TRACK_TABLE = "se_track_event";
    public static final String DEBUG_TABLE = "se_debug_track_event";
    private static final String[] TABLES = {TRACK_TABLE, DEBUG_TABLE};
    /**
     * This status means a row is claimed by an in-flight batch; any other value means the row can
     * be sent.
     */
    private static final int SENDING = 1;

    private static final class Holder {
        private static final LocalDatabase instance = new LocalDatabase();
        public static LocalDatabase get() { return instance; }
    }

    public static LocalDatabase getInstance() {
        return Holder.get();
    }

    private LocalDatabase() {
        // The context is read when the Holder class first initializes, on the first getInstance
        // call.
        super(SdkCore.getInstance().getContext(), "analytics_core.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            // status defaults to 0, so insert() needn't set it for a new row to be sendable.
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_key TEXT, name TEXT, data TEXT, status INTEGER DEFAULT 0)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private long queryLong(String sql, String... args) {
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            // No result row yields 0.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        }
    }

    /** 表中数据的字节数 */
    public long getDataSize(String table) {
        // SQLite's TOTAL returns 0 rather than NULL on an empty table, so the result is 0 there.
        return queryLong("SELECT TOTAL(LENGTH(data)) FROM " + table);
    }

    public int getCount(String table) {
        return (int) queryLong("SELECT COUNT(*) FROM " + table);
    }

    /** 是否还有未发送成功的安装事件 */
    public boolean hasInstallEvent() {
        String name = EventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL.getEventName();
        for (String table : TABLES) {
            // Checks each table in turn and stops at the first one with a matching name.
            if (queryLong("SELECT COUNT(*) FROM " + table + " WHERE name = ?", name) > 0) {
                return true;
            }
        }
        return false;
    }

    /** 把发送中的行改为 status，使其可以再次发送 */
    public synchronized void updateSendStatus(int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        for (String table : TABLES) {
            // Only SENDING rows change, so rows that can already be sent keep their status.
            getWritableDatabase().update(table, values, "status = ?", new String[]{String.valueOf(SENDING)});
        }
    }

    public synchronized void insert(String table, String key, String name, String data) {
        ContentValues values = new ContentValues();
        values.put("event_key", key);
        values.put("name", name);
        values.put("data", data);
        getWritableDatabase().insert(table, null, values);
    }

    /** 取最早的至多 limit 条可发送记录（_id 到数据），并标记为发送中 */
    public synchronized Map<Long, String> readBatch(String table, int limit) {
        SQLiteDatabase db = getWritableDatabase();
        // The subquery picks the oldest non-SENDING rows by _id, up to limit, and marks them
        // SENDING in one statement.
        db.execSQL("UPDATE " + table + " SET status = ? WHERE _id IN (SELECT _id FROM " + table
                + " WHERE status != ? ORDER BY _id LIMIT ?)", new Object[]{SENDING, SENDING, limit});
        // The LinkedHashMap keeps the _id order from the query.
        Map<Long, String> records = new LinkedHashMap<>();
        try (Cursor cursor = db.rawQuery("SELECT _id, data FROM " + table + " WHERE status = ? ORDER BY _id", new String[]{String.valueOf(SENDING)})) {
            while (cursor.moveToNext()) {
                records.put(cursor.getLong(0), cursor.getString(1));
            }
        }
        return records;
    }

    /** 按 _id 删除已被服务器接收的记录，发送期间状态被重置的行也一并删除 */
    public synchronized void delete(String table, Collection<Long> ids) {
        // There is one ? placeholder per id; for example, ids 3, 7 and 9 give "_id IN (?,?,?)"
        // with args 3, 7 and 9.
        String[] args = ids.stream().map(String::valueOf).toArray(String[]::new);
        getWritableDatabase().delete(table, "_id IN (" + String.join(",", Collections.nCopies(args.length, "?")) + ")", args);
    }
}
