/*
 * One row of the world highscore table: the level, the score as text, the username, the rank and
 * the os code (1 iOS, 0 Android, -1 unknown).
 */
package amep.games.af_final_naf.menu.highscores;

public class WorldRecord {
	public int level;
	public String score;
	public String username;
	public int position;
	public int os;
	public WorldRecord(int level, String score, String username, int position, int os) {
		this.level = level;
		this.score = score;
		this.position = position;
		this.username = username;
		this.os = os;
	}
}
