package amep.games.af_final_naf.menu.editormenu;

/**
 * A state of the level being edited: its records and the view it was seen with.
 */
public class UndoObject {
	public String levelRecords;
	public float scale;
	public float xTrans;
	public float yTrans;

	/**
	 * The view is kept together with the records, so an undo restores both the field and where it
	 * was looked at.
	 */
	public UndoObject(String levelRecords, float scale, float xTrans, float yTrans) {
		this.levelRecords = levelRecords;
		this.scale = scale;
		this.xTrans = xTrans;
		this.yTrans = yTrans;
	}
}
