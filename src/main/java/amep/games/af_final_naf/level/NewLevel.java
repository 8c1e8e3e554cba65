package amep.games.af_final_naf.level;

import amep.games.af_final_naf.draw.ScreenManager;
import amep.games.af_final_naf.draw.Scroller;
import amep.games.af_final_naf.infoinit.ScreenInfo;
import amep.games.af_final_naf.menu.levelmenu.LevelInfo;
import amep.games.af_final_naf.world.GameWorld;
import amep.games.af_final_naf.world.object.WorldObject;

/**
 * Builds the current level into GameWorld.objm and keeps its score, which breaking objects raises.
 */
public class NewLevel {
	public static int score = 0;
	public static int backgroundTheme = 1;

	public static void setScore(int score) {
		NewLevel.score = score;
	}

	public static void generateLevel(LevelInfo level, int mode) {
		generateLevelFromRecords(level.getLevelRecords(), mode);
	}

	/**
	 * Adds every record (format in RecordLevel) to the emptied world, then sets the level borders
	 * the camera keeps to: up to the right-most object and a screen height above the highest, room
	 * for the flight. The mode (PLAY, EDITOR or EDITOR_PLAY) builds the same objects.
	 */
	public static void generateLevelFromRecords(String records, int mode) {
		// Empty records are skipped, so a trailing ';' or ";;" is harmless.
		for (String record : records.split(";"))
			if (record.length() > 0)
				GameWorld.objm.addFromRecord(record);
		// Starting at 0 means an empty level gives lastX 0 and lastY a screen height. Objects left
		// of or below 0 never lower the borders.
		float lastX = 0, lastY = 0;
		for (WorldObject o : GameWorld.objm.objects) {
			lastX = Math.max(lastX, o.centerX + o.width / 2);
			lastY = Math.max(lastY, o.centerY + o.height / 2);
		}
		Scroller.setLastXToVisualize(lastX);
		// An object topping out at 400 with a reference height of 480 gives 880.
		Scroller.setLastYToVisualize(lastY + ScreenInfo.REFER_SCREEN_HEIGHT);
		// Must come after both last values are set, since the borders are derived from them.
		ScreenManager.setLevelBorders();
	}
}
