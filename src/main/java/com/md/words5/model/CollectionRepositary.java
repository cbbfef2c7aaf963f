/*
 * Reads and writes collection rows through DBHelper. Each call opens its own database handle and
 * closes it before returning. query serves both the full list and the lookup by number, always
 * sorted by number, and updateCollection writes only the two score columns. Errors inside the try
 * blocks are logged and swallowed.
 */
package com.md.words5.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.md.words5.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class CollectionRepositary {
    private static final String TAG = "myLog_CollRepository";

    /**
     * Получение всех сборников из БД по порядку номеров
     */
    public static List<CollectionItem> getCollections(final Context context) {
        // No selection means every row.
        return query(context, null, null);
    }

    /**
     * Получение сборника по номеру
     */
    public static CollectionItem getCollection(final Context context, final int numCollection) {
        List<CollectionItem> list = query(context, DBHelper.F_NUM + "=?", new String[]{String.valueOf(numCollection)});
        // Returns null when no row has that number.
        return list.isEmpty() ? null : list.get(0);
    }

    private static List<CollectionItem> query(final Context context, String selection, String[] args) {
        final List<CollectionItem> list = new ArrayList<>();
        DBHelper dbHelper = new DBHelper(context);
        // The database is opened writable even for reads.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // An exception thrown here is outside the try, so it reaches the caller.
        Cursor cursor = db.query(DBHelper.T_COLLECTIONS, null, selection, args, null, null, DBHelper.F_NUM);

        try {
            while (cursor.moveToNext()) {
                list.add(new CollectionItem(
                        cursor.getInt(cursor.getColumnIndex(DBHelper.F_NUM)),
                        cursor.getString(cursor.getColumnIndex(DBHelper.F_NAME)),
                        cursor.getInt(cursor.getColumnIndex(DBHelper.F_COUNT_ALL_LEVELS)),
                        cursor.getInt(cursor.getColumnIndex(DBHelper.F_SCORE)),
                        cursor.getInt(cursor.getColumnIndex(DBHelper.F_OVER2_SCORE))));
            }
        } catch (Exception e) {
            // A failure partway through reading returns the rows built so far.
            Log.e(TAG, "query  Exception: " + e);
        } finally {
            cursor.close();
            db.close();
        }

        return list;
    }

    /**
     * Сохранение очков сборника в БД
     */
    public static void updateCollection(final Context context, final CollectionItem collectionItem) {
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();

        try {
            // Name and level count are left unchanged. A number with no matching row updates
            // nothing and raises no error.
            cv.put(DBHelper.F_SCORE, collectionItem.getScore());
            cv.put(DBHelper.F_OVER2_SCORE, collectionItem.getOver2Score());
            db.update(DBHelper.T_COLLECTIONS, cv, DBHelper.F_NUM + "=?",
                    new String[]{String.valueOf(collectionItem.getNum())});
        } catch (Exception e) {
            Log.e(TAG, "updateCollection  Exception: " + e);
        } finally {
            db.close();
        }
    }
}
