/*
 * Holds one level: its row values from t_levels plus the level's words and their descriptions.
 * anagrams keeps every word in the order added, leftAnagrams keeps the ones still hidden, and
 * openAnagrams keeps the opened ones. addAnagram fills the first two lists, and addOpenAnagram
 * moves a word from the hidden list to the open one.
 */
package com.md.words5.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Уровень сборника: строка t_levels и слова задания
 */
public class LevelItem {
    private int numCollection;
    private int num;
    private String word;
    private int countAllWords;
    private int countOpenWords;
    private int score;
    private int over2CountAllWords;
    private int over2CountOpenWords;
    private int over2Score;
    /**
     * Neither constructor sets percent or isCompleted, so they stay 0 and false until their
     * setters run.
     */
    private int percent;
    private boolean isCompleted;

    private List<String> anagrams = new ArrayList<>();
    private List<String> leftAnagrams = new ArrayList<>();
    /**
     * Stays null until the first addOpenAnagram, so getOpenAnagrams returns null for a level with
     * no opened word.
     */
    private List<String> openAnagrams;
    private List<String> descriptions = new ArrayList<>();

    /**
     * word stays null and every count stays zero until set.
     */
    public LevelItem(int numCollection, int num) {
        this.numCollection = numCollection;
        this.num = num;
    }

    public LevelItem(int numCollection, int num, String word, int countAllWords, int countOpenWords, int score,
                     int over2CountAllWords, int over2CountOpenWords, int over2Score) {
        this(numCollection, num);
        this.word = word;
        this.countAllWords = countAllWords;
        this.countOpenWords = countOpenWords;
        this.score = score;
        this.over2CountAllWords = over2CountAllWords;
        this.over2CountOpenWords = over2CountOpenWords;
        this.over2Score = over2Score;
    }

    public int getNumCollection() {
        return numCollection;
    }

    public int getNum() {
        return num;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public int getCountAllWords() {
        return countAllWords;
    }

    public void setCountAllWords(int countAllWords) {
        this.countAllWords = countAllWords;
    }

    public int getCountOpenWords() {
        return countOpenWords;
    }

    public void setCountOpenWords(int countOpenWords) {
        this.countOpenWords = countOpenWords;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getOver2CountAllWords() {
        return over2CountAllWords;
    }

    public void setOver2CountAllWords(int over2CountAllWords) {
        this.over2CountAllWords = over2CountAllWords;
    }

    public int getOver2CountOpenWords() {
        return over2CountOpenWords;
    }

    public void setOver2CountOpenWords(int over2CountOpenWords) {
        this.over2CountOpenWords = over2CountOpenWords;
    }

    public int getOver2Score() {
        return over2Score;
    }

    public void setOver2Score(int over2Score) {
        this.over2Score = over2Score;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public boolean getIsCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(boolean isCompleted) {
        this.isCompleted = isCompleted;
    }

    public void addAnagram(String anagram) {
        anagrams.add(anagram);
        // A new word starts out both listed and hidden.
        leftAnagrams.add(anagram);
    }

    public void addAnagrams(String[] anagrams) {
        // Words are added in array order, which fixes the indexes getAnagramIndexOf returns.
        for (String anagram : anagrams) addAnagram(anagram);
    }

    public List<String> getAnagrams() {
        return anagrams;
    }

    public int getAnagramIndexOf(String anagram) {
        // Returns -1 when the word is absent, and the first match when it appears twice.
        return anagrams.indexOf(anagram);
    }

    /**
     * Открытое слово больше не считается скрытым. Список открытых создаётся с первым словом.
     */
    public void addOpenAnagram(String anagram) {
        if (openAnagrams == null) openAnagrams = new ArrayList<>();
        openAnagrams.add(anagram);
        // Only the first equal entry leaves the hidden list. The word is appended to the open list
        // even if it is already there.
        leftAnagrams.remove(anagram);
    }

    public List<String> getOpenAnagrams() {
        return openAnagrams;
    }

    public boolean leftAnagramsContains(String anagram) {
        return leftAnagrams.contains(anagram);
    }

    public void leftAnagramsRemove(String anagram) {
        // Takes a word off the hidden list without recording it as open.
        leftAnagrams.remove(anagram);
    }

    public void addDescription(String description) {
        // Kept in the order added; DialogDescription treats the first line of such a text as the
        // word.
        descriptions.add(description);
    }

    public List<String> getDescriptions() {
        return descriptions;
    }
}
