package amep.games.af_final_naf.world.targets;

import amep.games.af_final_naf.world.object.WorldObject;

import com.badlogic.gdx.physics.box2d.Shape;

/**
 * A round target: green (TG, normal), red (TR, medium) or black (TB, heavy). The level is finished
 * when none is left.
 */
public class Target extends WorldObject {

	public Target(String recordType, float x, float y, float radius) {
		// Width and height are the diameter with no rotation, so a radius of 10 gives a 20 by 20
		// box.
		super(recordType, x, y, 2 * radius, 2 * radius, 0);
	}

	/**
	 * Target images belong to the renderer, which is a stand-in here: there is nothing to load.
	 */
	public static void initializeBitmaps() {
	}

	@Override
	protected Shape createShape() {
		return circle(width / 2);
	}

	@Override
	public String toRecord() {
		// The radius is written back as width / 2; every field is rounded, so a reloaded target
		// can shift by up to half a unit.
		return recordType + "," + Math.round(centerX) + "," + Math.round(centerY) + "," + Math.round(width / 2);
	}
}
