/*
 * Loads and saves word-puzzle levels. Level progress lives in the SQLite tables t_levels and
 * t_level_words, while each level's word, anagram list and descriptions come from a cp1251 text
 * asset. getLevel merges the two sources: it reads the stored row, parses the asset, adds the
 * words already opened, and on a level's first open inserts a new row. Every method opens its own
 * DBHelper database and closes it in finally, so calls share no connection. The isOver2Score flag
 * switches percentages and word filtering to words longer than two characters.
 */
package com.md.words5.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.md.words5.DBHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LevelRepository {
    private static final String TAG = "myLog_LvlRepository";

    /**
     * Получение уровней из БД
     */
    public static List<LevelItem> getLevels(final Context context, final int numCollection, final boolean isOver2Score) {
        final List<LevelItem> levelsList = new ArrayList<>();
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Returns every stored level of the collection; a level gets its row only when getLevel
        // inserts it on first open, so unopened levels are absent from the list.
        Cursor cursor = db.rawQuery("SELECT * FROM t_levels WHERE f_num_collection="+numCollection, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    LevelItem levelItem = new LevelItem(
                            numCollection,
                            cursor.getInt(cursor.getColumnIndex("f_num")),
                            cursor.getString(cursor.getColumnIndex("f_word")),
                            cursor.getInt(cursor.getColumnIndex("f_count_all_words")),
                            cursor.getInt(cursor.getColumnIndex("f_count_open_words")),
                            cursor.getInt(cursor.getColumnIndex("f_score")),
                            cursor.getInt(cursor.getColumnIndex("f_over2_count_all_words")),
                            cursor.getInt(cursor.getColumnIndex("f_over2_count_open_words")),
                            cursor.getInt(cursor.getColumnIndex("f_over2_score")));
                    // The completion percent is open words over total words, computed in float and
                    // rounded: 2 of 3 gives 66.67, which rounds to 67. A total of zero with zero
                    // open gives NaN, which Math.round turns into 0.
                    float ttl = levelItem.getCountAllWords();
                    float opn = levelItem.getCountOpenWords();
                    int percent = Math.round(opn/ttl*100);
                    // In over-2 mode the percent is recomputed from the counts of words longer
                    // than two letters and replaces the value above.
                    if (isOver2Score){
                        ttl = levelItem.getOver2CountAllWords();
                        opn = levelItem.getOver2CountOpenWords();
                        percent = Math.round(opn/ttl*100);}
                    levelItem.setPercent(percent);
                    // 70 percent or more marks the level completed, so 7 of 10 opened words is
                    // enough.
                    if (percent >= 70) levelItem.setIsCompleted(true);

                    levelsList.add(levelItem);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Any failure stops the loop and is only logged, so callers get the levels read so
            // far, possibly an empty list.
            Log.e(TAG, "getLevel  Exception: "+e);
        } finally {
            cursor.close();
            db.close();
        }

        return levelsList;
    }

    /**
     * Получение отдельного уровня из БД
     */
    public static LevelItem getLevel(final Context context, final int numCollection, final int numLevel, final boolean isOver2Score) {
        // Starts with only the collection and level numbers; the stored row, the asset file and
        // the opened words fill in the rest below.
        LevelItem levelItem = new LevelItem(numCollection, numLevel);
        boolean isNewLevel = false; // признак отсутствия уровня в БД

        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM t_levels WHERE f_num_collection="+numCollection+" AND f_num="+numLevel, null);

        try {
            if (cursor.moveToFirst()) {
                levelItem.setWord(cursor.getString(cursor.getColumnIndex("f_word")));
                levelItem.setCountAllWords(cursor.getInt(cursor.getColumnIndex("f_count_all_words")));
                levelItem.setCountOpenWords(cursor.getInt(cursor.getColumnIndex("f_count_open_words")));
                levelItem.setScore(cursor.getInt(cursor.getColumnIndex("f_score")));
                levelItem.setOver2CountAllWords(cursor.getInt(cursor.getColumnIndex("f_over2_count_all_words")));
                levelItem.setOver2CountOpenWords(cursor.getInt(cursor.getColumnIndex("f_over2_count_open_words")));
                levelItem.setOver2Score(cursor.getInt(cursor.getColumnIndex("f_over2_score")));

                // Same rule as in getLevels: at least 70 percent of words opened marks completion,
                // using the over-2 counts when the flag is set.
                float ttl = levelItem.getCountAllWords();
                float opn = levelItem.getCountOpenWords();
                int percent = Math.round(opn/ttl*100);
                if (isOver2Score){
                    ttl = levelItem.getOver2CountAllWords();
                    opn = levelItem.getOver2CountOpenWords();
                    percent = Math.round(opn/ttl*100);}
                if (percent >= 70) levelItem.setIsCompleted(true);
            } else {
                // With no stored row, the word and totals must come from the asset, and the row is
                // inserted at the end.
                isNewLevel = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "getLevel  Exception: "+e);
        } finally {
            cursor.close();
            db.close();
        }

        // Получаем данные задания из текстового файла
        readRawTextFile(context, levelItem, isNewLevel, isOver2Score);

        // Запрашиваем открытые анаграммы
        getOpenWords(context, levelItem, isOver2Score);

        // The insert runs last so that the new row holds the word and totals parsed from the
        // asset.
        if (isNewLevel)insertLevel(context, levelItem); // если первый запуск уровня, сохраняем данные в БД

        return levelItem;
    }

    /**
     * Получение списка открытых анаграмм по ИД коллекции и уровня
     */
    static void getOpenWords(final Context context, final LevelItem levelItem, final boolean isOver2Score) {
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Each row is one word already opened in this level of this collection.
        Cursor cursor = db.rawQuery("SELECT f_word FROM t_level_words WHERE f_num="+levelItem.getNum()+" AND f_num_collection="+levelItem.getNumCollection(), null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    String word = cursor.getString(0);
                    // In over-2 mode, words of one or two characters are skipped even though they
                    // are stored.
                    if (!isOver2Score) levelItem.addOpenAnagram(word);
                    else {
                        if (word.length()>2)levelItem.addOpenAnagram(word);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "getOpenWords  Exception: "+e);
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * Метод получения данных задания из текстового файла ресурсов
     */
    static void readRawTextFile(final Context ctx, LevelItem levelItem, boolean isNewLevel, boolean isOver2Score) {
        // The collection number is the folder and the level number names the file, so collection
        // 2, level 5 reads 2/lvl_5.txt.
        String fileName = levelItem.getNumCollection() + "/lvl_" + levelItem.getNum() + ".txt";
        BufferedReader br = null;

        try {
            InputStream is = ctx.getAssets().open(fileName);
            // Assets are decoded as Windows-1251; a missing file raises IOException, which is
            // logged and leaves levelItem without anagrams or descriptions.
            br = new BufferedReader(new InputStreamReader(is, "cp1251"));

            String line;
            StringBuilder block = new StringBuilder();
            // Counts the empty lines seen. A block is handled when the empty line after it is
            // read, so a final block with no empty line after it is never handled.
            int blockIndex = 0;
            String firstWord = "";

            while ((line = br.readLine()) != null) {
                if (!line.isEmpty()) {
                    block.append(line).append('\n');
                    // Records the first line of each block from the third block on, since
                    // blockIndex is already 2 while that block is read; the over-2 description
                    // filter tests this line.
                    if (blockIndex >= 2 && firstWord.isEmpty()) {
                        firstWord = line;
                    }
                } else {
                    // Each empty line advances the index, so two empty lines in a row shift the
                    // numbering of later blocks by one.
                    blockIndex++;

                    // Первый блок: слово уровня
                    if(blockIndex==1 && isNewLevel)levelItem.setWord(block.toString().trim().split(" ")[1]);

                    // Парсим блоки анаграмм
                    if(blockIndex==2) {
                        // The second block holds the total count followed by the anagrams,
                        // separated by spaces: "3 cat act tac" gives a total of 3 and the anagrams
                        // cat, act and tac.
                        String[] words = block.toString().trim().split(" ");
                        // Считаем слова, где больше двух букв
                        int countOver2 = 0;
                        // Totals come from the file only for a new level; a stored level keeps the
                        // counts read from its row.
                        if(isNewLevel) {
                            for (String checkedWord : Arrays.copyOfRange(words, 1, words.length)) if (checkedWord.length() > 2) countOver2++;

                            // The total is the number written in the file, not the count of listed
                            // words; a first token that is not a number throws
                            // NumberFormatException, which the IOException handler here does not
                            // catch.
                            levelItem.setCountAllWords(Integer.parseInt(words[0]));
                            levelItem.setOver2CountAllWords(countOver2);
                        }
                        // Anagrams are added on every call, new level or not, because the table
                        // rows written here hold no anagram list.
                        if (!isOver2Score) {
                            String[] anagrams = Arrays.copyOfRange(words, 1, words.length);
                            levelItem.addAnagrams(anagrams);
                        } else {
                            for (String anagram : Arrays.copyOfRange(words, 1, words.length)) {
                                if (anagram.length()>2) levelItem.addAnagram(anagram);
                            }
                        }
                    }

                    // Парсим блоки описаний
                    if (blockIndex > 2) {
                        // Each later block becomes one description and keeps its line breaks; in
                        // over-2 mode a block is kept only when its first line is longer than two
                        // characters.
                        if (!isOver2Score) levelItem.addDescription(block.toString());
                        else {
                            if (firstWord.length()>2)levelItem.addDescription(block.toString());
                        }

                        // Reset so the next block records its own first line.
                        firstWord = "";
                    }
                    // A fresh builder per block keeps text from one block out of the next.
                    block = new StringBuilder();
                }
            }
        }catch (IOException e) {
            Log.e(TAG, "readRawTextFile Exception: "+e);
        }
        finally {
            // br stays null when opening the asset failed, so there is nothing to close.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.e(TAG, "readRawTextFile Exception: "+e);
                }
            }
        }
    }

    /**
     * Сохранение уровня в БД
     */
    static void insertLevel(final Context context, final LevelItem levelItem) {
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();

        try {
            // Writes all nine columns, so open counts and scores are saved as levelItem holds them
            // after the parsing steps in getLevel.
            cv.put("f_num", levelItem.getNum());
            cv.put("f_num_collection", levelItem.getNumCollection());
            cv.put("f_word", levelItem.getWord());
            cv.put("f_count_all_words", levelItem.getCountAllWords());
            cv.put("f_count_open_words", levelItem.getCountOpenWords());
            cv.put("f_score", levelItem.getScore());
            cv.put("f_over2_count_all_words", levelItem.getOver2CountAllWords());
            cv.put("f_over2_count_open_words", levelItem.getOver2CountOpenWords());
            cv.put("f_over2_score", levelItem.getOver2Score());

            db.insert("t_levels", null, cv);
        } catch (Exception e) {
            Log.e(TAG, "insertLevel  Exception: "+e);
        } finally {
            db.close();
        }
    }

    /***
     * Вставка в БД открытой анаграммы по ИД коллекции и уровня
     */
    public static void insertLevelWord(final Context context, final int numCollection, final int numLevel, final String word) {
        // Records one opened word; getOpenWords later reads these rows back for the same
        // collection and level.
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();

        try {
            cv.put("f_num", numLevel);
            cv.put("f_num_collection", numCollection);
            cv.put("f_word", word);

            db.insert("t_level_words", null, cv);
        } catch (Exception e) {
            Log.e(TAG, "insertLevelWord  Exception: "+e);
        } finally {
            db.close();
        }
    }

    /**
     * Обновление уровня в БД
     */
    public static void updateLevel(final Context context, final LevelItem levelItem) {
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();

        try {
            // Only the progress columns change; the word and totals written by insertLevel stay as
            // they were.
            cv.put("f_count_open_words", levelItem.getCountOpenWords());
            cv.put("f_score", levelItem.getScore());
            cv.put("f_over2_count_open_words", levelItem.getOver2CountOpenWords());
            cv.put("f_over2_score", levelItem.getOver2Score());

            // The row is matched by level and collection numbers; if no row matches, nothing is
            // updated.
            String where = "f_num="+levelItem.getNum()+" and f_num_collection="+levelItem.getNumCollection();
            db.update("t_levels", cv, where, null);
        } catch (Exception e) {
            Log.e(TAG, "updateCountOpenWords  Exception: "+e);
        } finally {
            db.close();
        }
    }
}
