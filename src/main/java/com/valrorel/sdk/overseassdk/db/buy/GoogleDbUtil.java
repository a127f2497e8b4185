/*
 * Keeps purchase records in a local SQLite table until they are deleted by order id. init must run
 * before any other call, because every method goes through the helper it builds; later init calls
 * return early and change nothing. save inserts a row, checkInfo reads matching rows back as
 * column-to-value maps, update rewrites one column on matching rows, and delete drops every row of
 * an order.
 */
package com.valrorel.sdk.overseassdk.db.buy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valrorel.sdk.overseassdk.commom.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play orders kept on the device until the server has verified them (table order_info).
 * Rows are read back by restore, so an order whose verification never finished is tried again.
 */
public class GoogleDbUtil {
    private static GoogleDbUtil instance = new GoogleDbUtil();
    static String TAG = "[GoogleDbUtil]";
    static final String TABLE = "order_info";
    private SQLiteOpenHelper helper;

    public static GoogleDbUtil getInstance() {
        return instance;
    }

    public void init(Context context) {
        if (helper != null) {
            return;
        }
        // Uses the application context so the helper does not hold on to an activity. onCreate
        // runs only when the database file is first created, so editing the CREATE statement alone
        // does not reach devices that already have the file.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "flow_google_order.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, user_id TEXT,"
                        + " order_id TEXT, notify_url TEXT, number INTEGER, skuId TEXT, googleOrder TEXT, googleToken TEXT,"
                        + " packageName TEXT, param2 TEXT, param3 TEXT, product_id TEXT, product_type TEXT, ext TEXT, time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Saves one purchase; number is how many verifications of it have failed so far.
     */
    public void save(int type, String userId, String orderId, String notifyUrl, int number, String skuId, String googleOrder,
                     String googleToken, String packageName, String roleId, String serverId, String productId,
                     String productType, String ext, long time) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("user_id", userId);
        values.put("order_id", orderId);
        values.put("notify_url", notifyUrl);
        values.put("number", number);
        values.put("skuId", skuId);
        values.put("googleOrder", googleOrder);
        values.put("googleToken", googleToken);
        values.put("packageName", packageName);
        // roleId and serverId go into the generic columns param2 and param3, so readers must look
        // them up under those names.
        values.put("param2", roleId);
        values.put("param3", serverId);
        values.put("product_id", productId);
        values.put("product_type", productType);
        values.put("ext", ext);
        values.put("time", time);
        // order_id has no unique constraint, so saving the same order twice leaves two rows, and
        // delete later removes both.
        helper.getWritableDatabase().insert(TABLE, null, values);
        LogUtil.d(TAG + "save order_id:" + orderId);
    }

    /**
     * Rows of table whose column equals value, each as column name to value.
     */
    public List<Map<String, Object>> checkInfo(String table, String column, String value) {
        List<Map<String, Object>> list = new ArrayList<>();
        // Rows are ordered by id, which follows insert order. table and column are pasted into the
        // SQL text, so they must be real names; only value is bound as an argument.
        Cursor cursor = helper.getReadableDatabase().query(table, null, column + " = ?", new String[]{value}, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                Map<String, Object> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // getString turns INTEGER columns such as number and time into decimal text
                    // and NULL columns into null, so callers parse numbers themselves; for example
                    // a stored number 3 comes back as "3".
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                list.add(row);
            }
        } finally {
            // Closing in finally frees the cursor even when reading a row throws.
            cursor.close();
        }
        return list;
    }

    /**
     * Sets column to value on the rows whose whereColumn equals whereValue.
     */
    public void update(String column, String value, String whereColumn, String whereValue) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // The value is bound as text, and SQLite stores numeric-looking text in INTEGER columns as
        // a number; for example update("number", "2", "order_id", id) sets the count to 2 on every
        // row of that order.
        helper.getWritableDatabase().update(TABLE, values, whereColumn + " = ?", new String[]{whereValue});
    }

    public void delete(String orderId) {
        // Removes every row with this order id; an unknown id deletes nothing and raises no error.
        helper.getWritableDatabase().delete(TABLE, "order_id = ?", new String[]{orderId});
        LogUtil.d(TAG + "delete order_id:" + orderId);
    }
}
