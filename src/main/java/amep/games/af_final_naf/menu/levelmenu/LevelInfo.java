package amep.games.af_final_naf.menu.levelmenu;

import amep.games.af_final_naf.database.DBManager;
import amep.games.af_final_naf.level.record.RecordLevel;

public class LevelInfo {
	
	// max number of worldwide highscores to download for each level
	public static int TOP_HIGHSCORE_NUMBER = 10;
	public int id_global;
	public int id_unique;
	public long lastChange;
	public static int NOT_PLAYED_YET = 0;
	public static int PLAYED = 1;
	public int played;
	// the author of this level
	public String author;
	// average rating and number of raters
	public int avgRating;
	public int totNumRaters;
	// 10 highest scores worldwide
	public WorldHighScore[] worldScores;
	// vote expressed by the user return by getYourRating()
	public int yourRating;
	public int yourRatingLastUploaded = 0;
	public int highscore;
	// score of the user in this level
	public int yourscore;
	// number of pending changes to upload
	public int toUpload;
	public int version;

	private static DBManager db = DBManager.getInstance();

	public LevelInfo() {
		id_global = 0;
		id_unique = 0;
		// The default constructor always allocates ten placeholder scores, while the full
		// constructor accepts any length or an empty array for null.
		worldScores = new WorldHighScore[10];
		for (int i = 0; i < worldScores.length; i++)
			worldScores[i] = new WorldHighScore();
		yourRating = 0;
		yourRatingLastUploaded = 0;
		played = 0;
	}

	public LevelInfo(int id_global, int id_unique, String author, int avgRating, int totNumRaters,
			WorldHighScore[] worldScores, int yourRating, int yourRatingLastUploaded,
			int highscore, int yourscore, int toUpload, int version, long lastChange,
			int played) {
		super();
		this.id_global = id_global;
		this.id_unique = id_unique;
		this.author = author;
		this.avgRating = avgRating;
		this.totNumRaters = totNumRaters;
		if (worldScores != null)
			this.worldScores = worldScores;
		else
			this.worldScores = new WorldHighScore[0];
		this.yourRating = yourRating;
		this.yourRatingLastUploaded = yourRatingLastUploaded;
		this.highscore = highscore;
		this.yourscore = yourscore;
		this.toUpload = toUpload;
		this.version = version;
		this.lastChange = lastChange;
		this.played = played;
	}
	
	public int getYourRating() {
		return yourRating;
	}

	public void setYourRating(int yourRating) {
		this.yourRating = yourRating;
		// Every rating change counts as one pending upload, even when the value is unchanged, and
		// is saved to the database straight away.
		toUpload++;
		db.updateRating(this);
	}

	public int getYourscore() {
		return yourscore;
	}
	
	public float getScoreStars() {
		// When highscore is 0, this gives NaN or infinity; NaN yields 0 stars and infinity yields
		// 5.
		float rate = (float)getYourscore() / (float)highscore;
		rate = rate * 5f;
		return getScoreStars(rate);
	}
	
	/**
	 * Each of the five stars gets 0, 0.5 or 1. For example, rate 3.3 gives three full stars, then
	 * round(2*0.3)=1 adds 0.5, for 3.5.
	 */
	public static float getScoreStars(float rate) {
		float finalStars = 0f;
		float[] steps = new float[] {0f, 0.5f, 1f};
		for (int i=0; i<5; i++) {
			float value = 0f;
			if (rate >= (float)(i+1)) {
				value = 1f;
			} else if (rate <= (float)i) {
				value = 0f;
			} else {
				// i < rate < i+1
				value = rate - (float)i;
				int index = Math.round((float)(steps.length - 1) * value);
				if (index >= steps.length)
					index--;
				value = steps[index];
			}
			finalStars += value;
		}
		return finalStars;
	}

	public void setYourscore(int yourscore) {
		int maxScore = getMaxScore();
		// The cap applies only when the level's max score exceeds 1000, so lower maxima never clip
		// scores.
		if (yourscore > maxScore && maxScore > 1000)
			yourscore = maxScore;
		// A score that is not higher is ignored, unless the stored one is above a valid max; it is
		// then lowered to the max.
		if (this.yourscore >= yourscore) {
			if (this.yourscore <= maxScore || maxScore <= 1000) {
				return;
			} else {
				yourscore = maxScore;
			}
		}
		this.yourscore = yourscore;
		// This is counted as a pending upload and saved to the database straight away.
		toUpload++;
		// update database
		db.updateScore(this);
	}

	public String getLevelRecords() {
		return db.getLevelRecords(this);
	}

	public int getMaxScore() {
		return RecordLevel.getMaxScoreLevel(getLevelRecords());
	}

}
