package com.prilelix.framework;

import android.content.SharedPreferences;
import android.os.Bundle;

/*
 * This class is used to administrate the highscore list for all
 * levels. The highscore list can be stored and restored or read
 * from preferences.
 */
public class Highscore {

	/*
	 * Class for one score entry. It has an name and a value.
	 */
	public class Score {
		
		// the score itself
		private long score;
		// the players name
		private String name;
		
		/*
		 * Reset the score. Score will be 0 and the name will be "-".
		 */
		public void reset() {
			// The values "-" and 0 are the empty-slot markers that getScoresFromPreferences also
			// uses as defaults.
			score = 0;
			name = "-";
		}
		
		/*
		 * Creator.
		 */
		public Score() {
			this.reset();
		}
		
		/*
		 * Creator.
		 */
		public Score(long score, String name) {
			this.score = score;
			this.name = name;
		}
		
		/*
		 * Get the score.
		 */
		public long getScore() {
			return score;
		}
		
		/*
		 * Get the name.
		 */
		public String getName() {
			return name;
		}
		
		/*
		 * Set the score.
		 */
		public void setScore(long score) {
			this.score = score;
		}
		
		/*
		 * Set the name.
		 */
		public void setName(String name) {
			this.name = name;
		}
		
	}; // class Score
	
	// This array holds the scores
	private Score score[][];
	// Sizes
	private int levels;
	/**
	 * Entries per level; each level is kept sorted by descending score, with index 0 as the best.
	 */
	private int numberOfScores;
	
	
	/*
	 * Create a highscore list. It has {@code levels} levels and {@code numbersOfScores}
	 * top-scores. The scores start with 0 and the names are "-".
	 */
	public Highscore(int levels, int numbersOfScores) {
		
		this.levels = levels;
		this.numberOfScores = numbersOfScores;
		
		score = new Score[levels][numbersOfScores];
		
		// Create all the empty score objects
		for (int i=0;i<levels;i++) {
			for (int j=0;j<numbersOfScores;j++) {
				// Every slot is filled, so later getters and the sort loop never meet null.
				score[i][j] = new Score();
			}
		}
		
	}
	
	
	/*
	 * Reset the scores.
	 */
	public void reset() {
		
		for (int i=0;i<levels;i++) {
			for (int j=0;j<numberOfScores;j++) {
				score[i][j].reset();
			}
		}
		
	}


	/*
	 * Get the number of levels.
	 */
	public int getLevels() {
		return levels;
	}


	/*
	 * Get the number of scores per level.
	 */
	public int getNumberOfScores() {
		return numberOfScores;
	}


	/*
	 * Get a name from a specific level and score.
	 */
	public String getName(int level, int score) {
		
		// An out-of-range level or position returns "" instead of throwing, so callers can probe
		// freely.
		if (level < 0 || level >= levels) return "";
		if (score < 0 || score >= numberOfScores) return "";
		
		return this.score[level][score].getName();
		
	}


	/*
	 * Get a score from a specific level and score.
	 */
	public long getScore(int level, int score) {
		
		if (level < 0 || level >= levels) return 0;
		if (score < 0 || score >= numberOfScores) return 0;
		
		return this.score[level][score].getScore();
		
	}
	
	
	/*
	 * Create a highscore list from a String. This should be used when loading the
	 * list from a persistent save.
	 */
	public boolean fromString(String data) {
		
		// The new highscores have more levels as the old ones.
		// So we should try to read this too.
		int loadingLevel = levels;
		// try to find the old number of levels: the old data has no entry of the last level
		if (data.length()>=(levels*numberOfScores*(2+4+3+3)) && data.contains("ßßßßß"+String.valueOf(levels-1)+"ßß0ßß")) loadingLevel = levels;
		else if (data.length()>=((levels-1)*numberOfScores*(2+4+3+3))) loadingLevel = levels-1;
							
		// The length check is a rough lower bound of 12 characters per entry. With 5 levels of 10
		// scores this is 600 characters, or 480 for the old 4-level layout. Shorter data resets
		// everything.
		if (data.length()>=(loadingLevel*numberOfScores*(2+4+3+3))) {
			
			boolean stop = false;
			
			for (int i=0;i<loadingLevel&&!stop;i++) {
				for (int j=0;j<numberOfScores&&!stop;j++) {
					
					// Get the score
					int pos = data.indexOf("ßßßßß"+String.valueOf(i)+"ßß"+String.valueOf(j)+"ßß");
					int endpos = 0;
					if (pos>=0) {
						pos += ("ßßßßß"+String.valueOf(i)+"ßß"+String.valueOf(j)+"ßß").length();
						endpos = data.indexOf("üüüüü",pos);
						if (endpos<0) endpos = data.length();
						
						try {
							
							score[i][j].setScore(Long.parseLong(data.substring(pos, endpos)));
							
						} catch (Exception e) {
							
							// A score that does not parse aborts the whole load, and the list is
							// reset below. A partial list is never kept.
							stop = true;
							
						}
					} else {
						stop = true;
					}
					
					// Get the name
					pos = data.indexOf("üüüüü"+String.valueOf(i)+"üü"+String.valueOf(j)+"üü");
					if (pos>=0) {
						pos += ("üüüüü"+String.valueOf(i)+"üü"+String.valueOf(j)+"üü").length();
						// A name runs until the next score tag, or to the end of the data for the
						// last entry. Names containing "ßßßßß" would be cut short.
						endpos = data.indexOf("ßßßßß",pos);
						if (endpos<0) endpos = data.length();
						
						score[i][j].setName(data.substring(pos, endpos));
												
					} else {
						stop = true;
					}
				}
			}
			
			if (!stop) {
				return true;
			} else {
				// Any missing or bad entry discards every value already read, so the caller gets
				// either all entries or a cleared list.
				this.reset();
				return false;
			}
		} else {
			// There was not enough data to read
			this.reset();
			return false;
		}
		
	}
	
	/*
	 * Save the highscore list into a string for a persistent save.
	 */
	public String toString() {
		
		String result = "";
		
		// The output is the format fromString expects: score tag, value, name tag, name, for every
		// level and position in order.
		for (int i=0;i<levels;i++) {
			for (int j=0;j<numberOfScores;j++) {
				
				result += "ßßßßß"+String.valueOf(i)+"ßß"+String.valueOf(j)+"ßß";
				result += String.valueOf(score[i][j].getScore());
				result += "üüüüü"+String.valueOf(i)+"üü"+String.valueOf(j)+"üü";
				result += score[i][j].getName();
				
			}
		}
		
		return result;
	}


	/*
	 * Read all scores from a shared preferences data file.
	 */
	public void getScoresFromPreferences(SharedPreferences prefs) {
		
		for (int i=0;i<levels;i++) {
			for (int j=0;j<numberOfScores;j++) {
				
				// Keys join level and position with no separator. For example, level 1 position 11
				// and level 11 position 1 both give "Score111".
				score[i][j].setScore(prefs.getLong("Score"+String.valueOf(i)+String.valueOf(j), 0));
				score[i][j].setName(prefs.getString("Name"+String.valueOf(i)+String.valueOf(j), "-"));
				
			}
		}
		
	}
	

	/*
	 * Restore the scores from a bundle.
	 */
	public void restoreState(Bundle b) {
		for (int i=0;i<levels;i++) {
			for (int j=0;j<numberOfScores;j++) {
				
				// Unlike the preferences path there is no default, so a missing key gives 0 and a
				// null name.
				score[i][j].setScore(b.getLong("Score"+String.valueOf(i)+String.valueOf(j)));
				score[i][j].setName(b.getString("Name"+String.valueOf(i)+String.valueOf(j)));
				
			}
		}		
	}

	
	/*
	 * Save the scores into a bundle. Eg. while pausing the application.
	 */
	public Bundle saveState() {
		Bundle b = new Bundle();
		
		for (int i=0;i<levels;i++) {
			for (int j=0;j<numberOfScores;j++) {
				
				b.putLong("Score"+String.valueOf(i)+String.valueOf(j), score[i][j].getScore());
				b.putString("Name"+String.valueOf(i)+String.valueOf(j), score[i][j].getName());
				
			}
		}
		
		return b;
	}


	/*
	 * Is the score{@code score} on the level {@code level} a highscore?
	 */
	public boolean isHighscore(int level, long score) {
		
		// The level argument is 1-based here and in storeScore. getName and getScore take a
		// 0-based level.
		level -= 1;
		
		if (level<0||level>=this.levels||numberOfScores<=0) return false;
		
		// A score equal to the lowest entry still counts, which matches the >= rule used in
		// storeScore.
		if (score<this.score[level][numberOfScores-1].getScore()) return false;
		else return true;
		
	}


	/*
	 * Store the score {@code score} with the user name {@code userName} for the
	 * level {@code level}.
	 */
	public void storeScore(int level, long score, String userName) {

		level -= 1;
		
		if (level<0||level>=this.levels) return;
		
		// Find and set the position of the inserted score
		for (int pos=0;pos<numberOfScores;pos++) {
			// The >= rule places a new score above existing equal scores, so the newest tie ranks
			// higher.
			if (score>=this.score[level][pos].getScore()) {
				// We found the position!
				
				// Do a shift copy
				for (int i=numberOfScores-1;i>pos;i--) {
					// Copy all the scores
					this.score[level][i] = this.score[level][i-1];
				}
				
				// Insert the new score
				this.score[level][pos] = new Score(score, userName);
				
				return;
			}
			
		}
		
	}

}
