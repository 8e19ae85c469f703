package minesweeper.Button.Mines;

import java.io.Serializable;

/**
 * Statistics of one difficulty. Kept inside Statistics (and the older MinesweeperModel) and saved
 * with them by Java serialization, so the field names and types make up the stored form.
 */
public class StatisticsData implements Serializable {
    private int startedGames;
    private int gamesWon;
    private float winRate;
    private float winRateThisWeek;
    private int time;
    private long bestTime;
    private long averageTime;
    private int score;
    private int bestScore;
    private int averageScore;
    private int series;
    private int currentWinningSeries;
    private int bestSeries;

    public StatisticsData() {
    }

    public int getStartedGames() {
        return startedGames;
    }

    public void setStartedGames(int startedGames) {
        this.startedGames = startedGames;
    }

    public int getGamesWon() {
        return gamesWon;
    }

    public void setGamesWon(int gamesWon) {
        this.gamesWon = gamesWon;
    }

    public float getWinRate() {
        return winRate;
    }

    public void setWinRate(float winRate) {
        this.winRate = winRate;
    }

    public float getWinRateThisWeek() {
        return winRateThisWeek;
    }

    public void setWinRateThisWeek(float winRateThisWeek) {
        this.winRateThisWeek = winRateThisWeek;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public long getBestTime() {
        return bestTime;
    }

    public void setBestTime(long bestTime) {
        this.bestTime = bestTime;
    }

    public long getAverageTime() {
        return averageTime;
    }

    public void setAverageTime(long averageTime) {
        this.averageTime = averageTime;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getBestScore() {
        return bestScore;
    }

    public void setBestScore(int bestScore) {
        this.bestScore = bestScore;
    }

    public int getAverageScore() {
        return averageScore;
    }

    public void setAverageScore(int averageScore) {
        this.averageScore = averageScore;
    }

    public int getSeries() {
        return series;
    }

    public void setSeries(int series) {
        this.series = series;
    }

    public int getCurrentWinningSeries() {
        return currentWinningSeries;
    }

    public void setCurrentWinningSeries(int currentWinningSeries) {
        this.currentWinningSeries = currentWinningSeries;
    }

    public int getBestSeries() {
        return bestSeries;
    }

    public void setBestSeries(int bestSeries) {
        this.bestSeries = bestSeries;
    }
}
