/*
 * Holds one collection row. The number, name and level count are fixed at creation, while the two
 * scores can be changed by callers and written back with CollectionRepositary.updateCollection.
 */
package com.md.words5.model;

/**
 * Сборник уровней: строка t_collections
 */
public class CollectionItem {
    private int num;
    private String name;
    private int countAllLevels;
    private int score;
    private int over2Score;

    /**
     * Values come straight from one t_collections row as CollectionRepositary.query reads it.
     */
    public CollectionItem(int num, String name, int countAllLevels, int score, int over2Score) {
        this.num = num;
        this.name = name;
        this.countAllLevels = countAllLevels;
        this.score = score;
        this.over2Score = over2Score;
    }

    public int getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public int getCountAllLevels() {
        return countAllLevels;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getOver2Score() {
        return over2Score;
    }

    public void setOver2Score(int over2Score) {
        this.over2Score = over2Score;
    }
}
