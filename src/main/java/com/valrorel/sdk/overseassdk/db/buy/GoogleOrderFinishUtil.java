/*
 * Records delivery marks per order in a separate SQLite database, one row per insert holding an
 * order serial and a type string. init must be called before anything else, and only its first
 * call has an effect. addGoogleOrderEntity adds a mark, update rewrites a column on matching rows,
 * and selectIsFinishOrder asks whether an order carries a given type.
 */
package com.valrorel.sdk.overseassdk.db.buy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders the game has delivered (table order_finish): type "0" once the game called chargeFinish,
 * "1" once the server accepted finishOrder.
 */
public class GoogleOrderFinishUtil {
    private static GoogleOrderFinishUtil instance = new GoogleOrderFinishUtil();
    static final String TABLE = "order_finish";
    private SQLiteOpenHelper helper;

    public static GoogleOrderFinishUtil getInstance() {
        return instance;
    }

    public void init(Context context) {
        if (helper != null) {
            return;
        }
        // Uses the application context and fixed version 1; onCreate runs only when the file is
        // first made, so schema edits do not reach existing installs.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "flow_google_finish.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, order_sn TEXT, type TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Nothing prevents duplicates: adding the same order and type twice leaves two rows, and
     * selectIsFinishOrder then returns both.
     */
    public void addGoogleOrderEntity(String orderSn, String type) {
        ContentValues values = new ContentValues();
        values.put("order_sn", orderSn);
        values.put("type", type);
        helper.getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Example: update("type", "1", "order_sn", sn) moves every row of that order from "0" to "1".
     * whereColumn is pasted into the SQL, while whereValue is bound.
     */
    public void update(String column, String value, String whereColumn, String whereValue) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        helper.getWritableDatabase().update(TABLE, values, whereColumn + " = ?", new String[]{whereValue});
    }

    public List<Map<String, Object>> selectIsFinishOrder(String orderSn, String type) {
        List<Map<String, Object>> list = new ArrayList<>();
        // Both filters are bound as text, so the type must match exactly, for example "1" and not
        // "01". An empty list means the order has no mark of that type, and since no ordering is
        // given, rows come back in no set order.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, null, "order_sn = ? AND type = ?", new String[]{orderSn, type}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                Map<String, Object> row = new HashMap<>();
                row.put("order_sn", cursor.getString(cursor.getColumnIndexOrThrow("order_sn")));
                row.put("type", cursor.getString(cursor.getColumnIndexOrThrow("type")));
                list.add(row);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
