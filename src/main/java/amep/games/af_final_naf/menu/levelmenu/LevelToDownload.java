/*
 * Holds one level's server fields as ints, parsing each string argument in its own try block. A
 * null or non-numeric value leaves only that field at 0. lastChange is never set here and stays 0.
 */
package amep.games.af_final_naf.menu.levelmenu;

public class LevelToDownload {
		public int id_unique;
		public int id_global;
		public int version;
		public int totVoters;
		public int totRating;
		public int highscore;
		public int yourscore;
		public int lastChange;
		public String author;
		public LevelToDownload(String id_unique, String id_global, String version, String author, String total_voters, String total_rating,
				 String higher_score, String your_score) {
			try {
				this.id_unique = (new Integer(id_unique)).intValue();
			} catch (Exception e) {}
			try {
				this.id_global = (new Integer(id_global)).intValue();
			} catch (Exception e) {}
			try {
				this.version = (new Integer(version)).intValue();
			} catch (Exception e) {}
			try {
				this.totVoters = (new Integer(total_voters)).intValue();
			} catch (Exception e) {}
			try {
				this.totRating = (new Integer(total_rating)).intValue();
			} catch (Exception e) {}
			try {
				this.highscore = (new Integer(higher_score)).intValue();
			} catch (Exception e) {}
			try {
				this.yourscore = (new Integer(your_score)).intValue();
			} catch (Exception e) {}
			// The author string is stored as given, with no parsing or null check.
			this.author = author;
		}
}
