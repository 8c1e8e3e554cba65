package amep.games.af_final_naf.menu.editormenu;

/**
 * A template a new level can start from: a label and its records.
 */
public class MyLevelModel {
	public String label;
	public String records;

	/**
	 * Both values are stored as given; MyLevelManager passes each default model's label and
	 * records.
	 */
	public MyLevelModel(String label, String records) {
		this.label = label;
		this.records = records;
	}
}
