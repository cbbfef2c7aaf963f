/*
 * Defines the SQLite database with tables for collections, levels and level words. On first
 * creation it builds the tables and inserts the seven collection rows. On upgrade it adds only the
 * collection rows that older databases lack. insertCollection writes each collection row with its
 * progress counters set to zero.
 */
package com.md.words5;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * The create statements are instance fields, so the static name constants below are already
     * set when these strings are built.
     */
    private final String T_COLLECTIONS_CREATE = "create table " + T_COLLECTIONS + " (id integer primary key autoincrement, " +
            F_NUM + " integer, " +
            F_NAME + " text, " +
            F_COUNT_ALL_LEVELS + " integer, " +
            F_COUNT_COMPLETED_LEVELS + " integer," +
            F_SCORE + " integer, " +
            F_OVER2_SCORE + " integer);";

    /**
     * Holds per-level progress: word counts and a score, each also kept in an over2 variant
     * alongside the plain one.
     */
    private final String T_LEVELS_CREATE = "create table " + T_LEVELS + " (id integer primary key autoincrement, " +
            F_NUM + " integer, " +
            F_NUM_COLLECTION + " integer, " +
            F_WORD + " text, " +
            F_COUNT_ALL_WORDS + " integer, " +
            F_COUNT_OPEN_WORDS + " integer, " +
            F_SCORE + " integer, " +
            F_OVER2_COUNT_ALL_WORDS + " integer, " +
            F_OVER2_COUNT_OPEN_WORDS + " integer, " +
            F_OVER2_SCORE + " integer);";

    /**
     * Holds words keyed by level number and collection number.
     */
    private final String T_LEVEL_WORDS_CREATE = "create table " + T_LEVEL_WORDS + " (id integer primary key autoincrement, " +
            F_NUM + " integer, " +
            F_NUM_COLLECTION + " integer, " +
            F_WORD + " text);";

    private static final String DB_NAME = "data";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on existing databases instead of
     * onCreate.
     */
    private static final int DB_VERSION = 3;
    public static final String T_COLLECTIONS = "t_collections";
    public static final String F_NUM = "f_num";
    public static final String F_NAME = "f_name";
    public static final String F_COUNT_ALL_LEVELS = "f_count_all_levels";
    public static final String F_COUNT_COMPLETED_LEVELS = "f_count_completed_levels";
    public static final String F_SCORE = "f_score";
    public static final String F_OVER2_SCORE = "f_over2_score";

    public static final String T_LEVELS = "t_levels";
    public static final String F_NUM_COLLECTION = "f_num_collection";
    public static final String F_WORD = "f_word";
    public static final String F_COUNT_ALL_WORDS = "f_count_all_words";
    public static final String F_COUNT_OPEN_WORDS = "f_count_open_words";
    public static final String F_OVER2_COUNT_ALL_WORDS = "f_over2_count_all_words";
    public static final String F_OVER2_COUNT_OPEN_WORDS = "f_over2_count_open_words";

    public static final String T_LEVEL_WORDS = "t_level_words";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // create all tables for DataBase
        db.execSQL(T_COLLECTIONS_CREATE);
        db.execSQL(T_LEVELS_CREATE);
        db.execSQL(T_LEVEL_WORDS_CREATE);

        // create 7 Collections
        insertCollection(db, 1, "Сборник 111", 111);
        insertCollection(db, 2, "Сборник 133", 133);
        insertCollection(db, 3, "Сборник 185", 185);
        insertCollection(db, 4, "Сборник 225", 225);
        insertCollection(db, 5, "Сборник 250", 250);
        insertCollection(db, 6, "Сборник 275", 275);
        insertCollection(db, 7, "Сборник 300", 300);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // add Collection #6 for version 2
        if (newVersion == 2 && oldVersion == 1) {
            insertCollection(db, 6, "Сборник 275", 275);
        }

        // add Collection #7 for version 3
        if (newVersion == 3 && oldVersion == 2) {
            insertCollection(db, 7, "Сборник 300", 300);
        }

        // add Collection #6 #7 for version 3
        if (newVersion == 3 && oldVersion == 1) {
            insertCollection(db, 6, "Сборник 275", 275);
            insertCollection(db, 7, "Сборник 300", 300);
        }
    }

    /**
     * A new collection row starts with zero completed levels and zero for both scores.
     */
    private void insertCollection(SQLiteDatabase db, int coll, String name, int all) {
        ContentValues values = new ContentValues();
        values.put(F_NUM, coll);
        values.put(F_NAME, name);
        values.put(F_COUNT_ALL_LEVELS, all);
        values.put(F_COUNT_COMPLETED_LEVELS, 0);
        values.put(F_SCORE, 0);
        values.put(F_OVER2_SCORE, 0);
        db.insert(T_COLLECTIONS, null, values);
    }
}
