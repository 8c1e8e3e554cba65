package amep.games.af_final_naf.level.record;

import amep.games.af_final_naf.level.NewLevel;
import amep.games.af_final_naf.world.GameWorld;
import amep.games.af_final_naf.world.ObjectManager;
import amep.games.af_final_naf.world.object.WorldObject;

/**
 * The one records format of a level, used by play, the editor, the bundled levels and the server.
 * Records are separated by ';', fields by ','; numbers are integer world units (y up) and degrees:
 * <pre>
 * B,theme                 background theme
 * G|I|W|S|T,x,y,w,h,angle ground, ice, wood, stone wall, TNT (centre, size)
 * TG|TR|TB,x,y,r          green, red, black target (centre, radius)
 * FR|FL,x,y,b-b-b         slingshot facing right/left, base centre on the ground, bullet ids fired in order
 * </pre>
 * Records are read with xTrans, yTrans added to the positions.
 */
public class RecordLevel {
	public static int xTrans = 0;
	public static int yTrans = 0;

	/**
	 * The records of the current level: background first, then every placed object.
	 */
	public static String getRecords() {
		// The background record is always first, even when the level has no objects, e.g. "B,1".
		StringBuilder s = new StringBuilder("B," + NewLevel.backgroundTheme);
		for (WorldObject o : GameWorld.objm.objects)
			s.append(';').append(o.toRecord());
		return s.toString();
	}

	/**
	 * Points for breaking every object and target, plus the bonus for the frogs left when the first
	 * shot is enough.
	 */
	public static int getMaxScoreLevel(String records) {
		int score = 0, bullets = 0;
		for (String record : records.split(";")) {
			if (record.length() == 0)
				continue;
			String[] f = record.split(",");
			if (f[0].charAt(0) == 'F') {
				// A slingshot record without a bullet field adds no bullets.
				if (f.length > 3)
					bullets += f[3].split("-").length;
			}
			else {
				score += WorldObject.getPoints(f[0]);
			}
		}
		// The first bullet earns no bonus, so 3 bullets give 2 bonuses. With no bullets at all the
		// bonus is 0, not negative.
		return score + Math.max(0, bullets - 1) * ObjectManager.BONUS_PER_BULLET;
	}
}
