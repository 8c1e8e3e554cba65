/*
 * One worldwide score entry for a level.
 */
package amep.games.af_final_naf.menu.levelmenu;

public class WorldHighScore {
	public int os;
	public String username = "";
	public int score;
	public int pos;
	
	public WorldHighScore() {
		os = 0;
	}
	
	public WorldHighScore(String username, int score) {
		this.username = username;
		this.score = score;
	}
	
	/**
	 * Sorts in place with the highest score first by swapping forward every larger later entry;
	 * e.g. 3,7,5 becomes 7,3,5 when j is 0, then 7,5,3 when j is 1.
	 */
	public static void orderHighscores(WorldHighScore[] list){
		for (int j=0; j<list.length; j++){
			for (int i=j; i<list.length; i++)
				if (list[j].score < list[i].score){
					WorldHighScore temp = list[j];
					list[j]= list[i];
					list[i]= temp;
				}
		}	
	}
}
