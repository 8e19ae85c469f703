package minesweeper.Button.Mines.structure;

import java.io.Serializable;
import java.util.HashMap;

import minesweeper.Button.Mines.StatisticsData;

/**
 * Singleton holding one StatisticsData per difficulty, keyed by the difficulty number. Storage
 * saves the whole object with Java serialization, so renaming or retyping fields here or in
 * StatisticsData can make earlier saved statistics fail to load; loadStatistics then returns null.
 */
public class Statistics implements Serializable {
	/**
	 * This static field is not part of the serialized form. A deserialized copy only becomes the
	 * shared instance through restoreInstance.
	 */
	private static Statistics instance;

	/**
	 * Starts at 1. Every no-argument accessor below reads or writes the entry for this value. It
	 * is serialized too, so a restored instance keeps the last selected difficulty.
	 */
	private int difficulty = 1;
	/**
	 * Entries are created lazily by the setters. A difficulty that was never written has no entry,
	 * and its getters report zero.
	 */
	private HashMap<Integer, StatisticsData> statisticsData = new HashMap<Integer, StatisticsData>();

	/**
	 * Only getInstance calls this. Deserialization creates instances without running it.
	 */
	private Statistics () {
	}

	/**
	 * Return instance of Statistics
	 * @return instance of Statistics
	 */
	public static Statistics getInstance () {
		// Created on first use, with no saved data until restoreInstance replaces it.
		if (instance == null)
			instance = new Statistics();

		return instance;
	}

	/**
	 * Restore instance of Statistics
	 * @param ss instance of Statistics
	 */
	public static void restoreInstance (Statistics ss) {
		// A null argument is ignored, so a failed load keeps the current instance instead of
		// leaving none.
		if (ss != null)
			instance = ss;
	}

	/**
	 * Update % statistics
	 */
	public void updateCountStatistics () {
		// Recomputes the win rate only for difficulties 1 to 3. The float cast prevents integer
		// division: 3 won of 4 started gives 0.75, not 0. Math.max(1, ...) keeps 0 started games
		// from dividing by zero: 0 / 1 = 0.
		int sg0 = getStartedGames(1);
		// setWinRate creates an entry when none exists, so after this call all three difficulties
		// have one, even if never played.
		setWinRate( (float)getGamesWon(1) / Math.max(1, sg0), 1 );

		int sg1 = getStartedGames(2);
		setWinRate( (float)getGamesWon(2) / Math.max(1, sg1), 2 );

		int sg2 = getStartedGames(3);
		setWinRate( (float)getGamesWon(3) / Math.max(1, sg2), 3 );
	}
	
	/**
	 * Return current difficulty
	 * @return current difficulty
	 */
	public int getDifficulty () {
		return difficulty;
	}

	/**
	 * Set current difficulty
	 * @param d the difficulty
	 */
	public void setDifficulty (int d) {
		difficulty = d;
	}

    /**
     * Return number of started games on current difficulty
     * @return number of started games on current difficulty
     */
    public int getStartedGames () {
        // The no-argument accessors from here on forward to the currently selected difficulty.
        // Call setDifficulty first to target another one.
        return getStartedGames( getDifficulty() );
    }

    /**
     * Set number of started games on current difficulty
     * @param sg the number of started games
     */
    public void setStartedGames (int sg) {
        setStartedGames( sg, getDifficulty() );
    }

    /**
     * Return number of won games on current difficulty
     * @return number of won games on current difficulty
     */
    public int getGamesWon () {
        return getGamesWon( getDifficulty() );
    }

    /**
     * Set number of won games on current difficulty
     * @param gw the number of won games
     */
    public void setGamesWon (int gw) {
        setGamesWon( gw, getDifficulty() );
    }

	/**
	 * Return win rate on current difficulty
	 * @return win rate on current difficulty
	 */
	public float getWinRate () {
		return getWinRate( getDifficulty() );
	}

	/**
	 * Set win rate on current difficulty
	 * @param wr the win rate value
	 */
	public void setWinRate (float wr) {
		setWinRate( wr, getDifficulty() );
	}

	/**
	 * Return win rate on current difficulty this week
	 * @return win rate on current difficulty this week
	 */
	public float getWinRateThisWeek () {
		return getWinRateThisWeek( getDifficulty() );
	}

	/**
	 * Set win rate on current difficulty this week
	 * @param wr the win rate value
	 */
	public void setWinRateThisWeek (float wr) {
		setWinRateThisWeek( wr, getDifficulty() );
	}

	/**
	 * Return time elapsed on current difficulty
	 * @return time elapsed on current difficulty
	 */
	public int getTime () {
		return getTime( getDifficulty() );
	}

	/**
	 * Set time elapsed on current difficulty
	 * @param time the elapsed time
	 */
	public void setTime (int time) {
		setTime(time, getDifficulty() );
	}

	/**
	 * Return the best time on current difficulty
	 * @return the best time on current difficulty
	 */
	public long getBestTime () {
		return getBestTime( getDifficulty() );
	}

	/**
	 * Set the best time on current difficulty
	 * @param time the best time
	 */
	public void setBestTime (long time) {
		setBestTime(time, getDifficulty());
	}

	/**
	 * Return the average time on current difficulty
	 * @return the average time on current difficulty
	 */
	public long getAverageTime () {
		return getAverageTime( getDifficulty() );
	}

	/**
	 * Set the average time on current difficulty
	 * @param time the average time
	 */
	public void setAverageTime (long time) {
		setAverageTime( time, getDifficulty() );
	}

	/**
	 * Return total score on current difficulty
	 * @return total score on current difficulty
	 */
	public int getScore () {
		return getScore( getDifficulty() );
	}

	/**
	 * Set total score on current difficulty
	 * @param s total score
	 */
	public void setScore (int s) {
		setScore(s, getDifficulty());
	}

	/**
	 * Return best score on current difficulty
	 * @return best score on current difficulty
	 */
	public int getBestScore () {
		return getBestScore( getDifficulty() );
	}

	/**
	 * Set the best score on current difficulty
	 * @param s best score
	 */
	public void setBestScore (int s) {
		setBestScore(s, getDifficulty());
	}

	/**
	 * Return the average score on current difficulty
	 * @return the average score on current difficulty
	 */
	public int getAverageScore () {
		return getAverageScore( getDifficulty() );
	}

	/**
	 * Set the average score on current difficulty
	 * @param s the average score
	 */
	public void setAverageScore (int s) {
		setAverageScore(s, getDifficulty());
	}

	/**
	 * Return series of won games on current difficulty
	 * @return series of won games on current difficulty
	 */
	public int getSeries () {
		return getSeries(getDifficulty());
	}

	/**
	 * Set series of won games on current difficulty
	 * @param s series of won games
	 */
	public void setSeries (int s) {
		setSeries(s, getDifficulty());
	}

	/**
	 * Return current series of won games on current difficulty
	 * @return current series of won games on current difficulty
	 */
	public int getCurrentWinningSeries () {
		return getCurrentWinningSeries(getDifficulty());
	}

	/**
	 * Set current series of won games on current difficulty
	 * @param s series of won games
	 */
	public void setCurrentWinningSeries (int s) {
		setCurrentWinningSeries(s, getDifficulty());
	}

	/**
	 * Return best series of won games on current difficulty
	 * @return best series of won games on current difficulty
	 */
	public int getBestSeries () {
		return getBestSeries(getDifficulty());
	}

	/**
	 * Set best series of won games on current difficulty
	 * @param s series of won games
	 */
	public void setBestSeries (int s) {
		setBestSeries(s, getDifficulty());
	}

    /**
     * Return number of started games on the difficulty
     * @param d a difficulty
     * @return number of started games on the difficulty
     */
    public int getStartedGames (int d) {
        // Reading never creates an entry. An absent difficulty reports 0, which cannot be told
        // apart from a stored 0.
        StatisticsData data = statisticsData.get(d);
        if (data != null)
            return data.getStartedGames();
        return 0;
    }

    /**
     * Set number of started games on the difficulty
     * @param sg the number of started games
     * @param d a difficulty
     */
    public void setStartedGames (int sg, int d) {
        // Setters create and store an entry on first write, so later reads of this difficulty find
        // it.
        StatisticsData data = statisticsData.get(d);
        if (data == null) {
            data = new StatisticsData();
            statisticsData.put(d, data);
        }
        data.setStartedGames(sg);
    }
    
    /**
     * Return number of won games on the difficulty
     * @param d a difficulty
     * @return number of won games on the difficulty
     */
    public int getGamesWon (int d) {
        StatisticsData data = statisticsData.get(d);
        if (data != null)
            return data.getGamesWon();
        return 0;
    }

    /**
     * Set number of won games on the difficulty
     * @param gw the number of won games
     * @param d a difficulty
     */
    public void setGamesWon (int gw, int d) {
        StatisticsData data = statisticsData.get(d);
        if (data == null) {
            data = new StatisticsData();
            statisticsData.put(d, data);
        }
        data.setGamesWon(gw);
    }

	/**
	 * Return win rate on the difficulty
	 * @param d a difficulty
	 * @return win rate on the difficulty
	 */
	public float getWinRate (int d) {
		StatisticsData data = statisticsData.get(d);
		if (data != null)
			return data.getWinRate();
		return 0f;
	}

	/**
	 * Set win rate on a particular difficulty
	 * @param wr the win rate value
	 * @param d a difficulty
	 */
	public void setWinRate (float wr, int d) {
		StatisticsData data = statisticsData.get(d);
		if (data == null) {
			data = new StatisticsData();
			statisticsData.put(d, data);
		}
		data.setWinRate(wr);
	}

	/**
	 * Return win rate on the difficulty this week
	 * @param d a difficulty
	 * @return win rate on the difficulty this week
	 */
	public float getWinRateThisWeek (int d) {
		StatisticsData data = statisticsData.get(d);
		if (data != null)
			return data.getWinRateThisWeek();
		return 0.0f;
	}

	/**
	 * Set win rate on the difficulty this week
	 * @param wr the win rate value
	 * @param d a difficulty
	 */
	public void setWinRateThisWeek (float wr, int d) {
		StatisticsData data = statisticsData.get(d);
		if (data == null) {
			data = new StatisticsData();
			statisticsData.put(d, data);
		}
		data.setWinRateThisWeek(wr);
	}

	/**
	 * Return time elapsed on the difficulty
	 * @param d a difficulty
	 * @return time elapsed on the difficulty
	 */
	public int getTime (int d) {
		StatisticsData data = statisticsData.get(d);
		if (data != null)
			return data.getTime();
		return 0;
	}

	/**
	 * Set time elapsed on the difficulty
	 * @param time the elapsed time
	 * @param d a difficulty
	 */
	public void setTime (int time, int d) {
		StatisticsData data = statisticsData.get(d);
		if (data == null) {
			data = new StatisticsData();
			statisticsData.put(d, data);
		}
		data.setTime(time);
	}

	/**
	 * Return the best time on the difficulty
	 * @param d a difficulty
	 * @return the best time on the difficulty
	 */
	public long getBestTime (int d) {
		// With no entry this returns 0L, so 0 can mean either no recorded best time or a stored 0.
		StatisticsData data = statisticsData.get(d);
		if (data != null){
			return data.getBestTime();
		}

		return 0L;
	}

	/**
	 * Set the best time on the difficulty
	 * @param time the best time
	 * @param d a difficulty
	 */
	public void setBestTime (long time, int d) {
		StatisticsData data = statisticsData.get(d);
		if (data == null) {
			data = new StatisticsData();
			statisticsData.put(d, data);
		}
		data.setBestTime(time);
	}

	/**
	 * Return the average time on the difficulty
	 * @param d a difficulty
	 * @return the average time on the difficulty
	 */
	public long getAverageTime (int d) {
		StatisticsData data = statisticsData.get(d);
		if (data != null)
			return data.getAverageTime();
		return 0L;
	}

	/**
	 * Set the average time on the difficulty
	 * @param time the average time
	 * @param d a difficulty
	 */
	public void setAverageTime (long time, int d) {
		StatisticsData data = statisticsData.get(d);
		if (data == null) {
			data = new StatisticsData();
			statisticsData.put(d, data);
		}
		data.setAverageTime(time);
	}

	/**
	 * Return total score on the difficulty
	 * @param d a difficulty
	 * @return total score on the difficulty
	 */
	public int getScore (int d) {
		StatisticsData data = statisticsData.get(d);
		if (data != null)
			return data.getScore();
		return 0;
	}

	/**
	 * Set total score on the difficulty
	 * @param s total score
	 * @param d a difficulty
	 */
	public void setScore (int s, int d) {
		StatisticsData data = statisticsData.get(d);
		if (data == null) {
			data = new StatisticsData();
			statisticsData.put(d, data);
		}
		data.setScore(s);
	}

	/**
	 * Return best score on the difficulty
	 * @param d a difficulty
	 * @return best score on the difficulty
	 */
	public int getBestScore (int d) {
		StatisticsData data = statisticsData.get(d);
		if (data != null)
			return data.getBestScore();
		return 0;
	}

	/**
	 * Set the best score on the difficulty
	 * @param s best score
	 * @param d a difficulty
	 */
	public void setBestScore (int s, int d) {
		StatisticsData data = statisticsData.get(d);
		if (data == null) {
			data = new StatisticsData();
			statisticsData.put(d, data);
		}
		data.setBestScore(s);
	}

	/**
	 * Return the average score on the difficulty
	 * @param d a difficulty
	 * @return the average score on the difficulty
	 */
	public int getAverageScore (int d) {
		StatisticsData data = statisticsData.get(d);
		if (data != null)
			return data.getAverageScore();
		return 0;
	}

	/**
	 * Set the average score on the difficulty
	 * @param s the average score
	 * @param d a difficulty
	 */
	public void setAverageScore (int s, int d) {
		StatisticsData data = statisticsData.get(d);
		if (data == null) {
			data = new StatisticsData();
			statisticsData.put(d, data);
		}
		data.setAverageScore(s);
	}

	/**
	 * Return series of won games on the difficulty
	 * @param d a difficulty
	 * @return series of won games on the difficulty
	 */
	public int getSeries (int d) {
		StatisticsData data = statisticsData.get(d);
		if (data != null)
			return data.getSeries();
		return 0;
	}

	/**
	 * Set series of won games on the difficulty
	 * @param s series of won games
	 * @param d a difficulty
	 */
	public void setSeries (int s, int d) {
		StatisticsData data = statisticsData.get(d);
		if (data == null) {
			data = new StatisticsData();
			statisticsData.put(d, data);
		}
		data.setSeries(s);
	}

	/**
	 * Return current series of won games on the difficulty
	 * @param d a difficulty
	 * @return current series of won games on the difficulty
	 */
	public int getCurrentWinningSeries (int d) {
		StatisticsData data = statisticsData.get(d);
		if (data != null)
			return data.getCurrentWinningSeries();
		return 0;
	}

	/**
	 * Set current series of won games on the difficulty
	 * @param s series of won games
	 * @param d a difficulty
	 */
	public void setCurrentWinningSeries (int s, int d) {
		StatisticsData data = statisticsData.get(d);
		if (data == null) {
			data = new StatisticsData();
			statisticsData.put(d, data);
		}
		data.setCurrentWinningSeries(s);
	}

	/**
	 * Return best series of won games on the difficulty
	 * @param d a difficulty
	 * @return best series of won games on the difficulty
	 */
	public int getBestSeries (int d) {
		StatisticsData data = statisticsData.get(d);
		if (data != null)
			return data.getBestSeries();
		return 0;
	}

	/**
	 * Set best series of won games on the difficulty
	 * @param s series of won games
	 * @param d a difficulty
	 */
	public void setBestSeries (int s, int d) {
		StatisticsData data = statisticsData.get(d);
		if (data == null) {
			data = new StatisticsData();
			statisticsData.put(d, data);
		}
		data.setBestSeries(s);
	}

}
