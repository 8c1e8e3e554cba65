/*
 * Keeps a slingshot's bullet ids and turns a drag into a shot: aim() records the drag point and
 * the next shotHandler() consumes it, firing bullets[nextBullet] as a new Bullet. The static lists
 * are shared with Bullet and ObjectManager, which edit them directly. initialize() must run before
 * any frog is built, as the Bullet constructor adds to bulletAnimated.
 */
package amep.games.af_final_naf.world.fionda;

import amep.games.af_final_naf.GameHandler;
import amep.games.af_final_naf.GameInfo;
import amep.games.af_final_naf.draw.Scaler;
import amep.games.af_final_naf.draw.ScreenManager;
import amep.games.af_final_naf.infoinit.Music;
import amep.games.af_final_naf.infoinit.ScreenInfo;
import amep.games.af_final_naf.input.InputHandler;
import amep.games.af_final_naf.world.GameWorld;
import amep.games.af_final_naf.world.bullet.Bullet;
import amep.games.af_final_naf.world.object.WorldObject;

import java.util.ArrayList;

/**
 * A slingshot (record FR faces right, FL left), loaded with bullet ids fired in order. It has no body:
 * frogs start from its pouch, at the top. The player drags the pouch back (aim) and releases (shotHandler).
 */
public class Fionda extends WorldObject {
	public static final float WIDTH = 40, HEIGHT = 120;
	/**
	 * Distances are in world units; MAX_SPEED is the launch speed in m/s, reached at a pull of
	 * MAX_PULL or more.
	 */
	public static final float GRAB_DISTANCE = 100, MIN_PULL = 20, MAX_PULL = 150, MAX_SPEED = 18f;

	public static ArrayList<Bullet> bulletAnimated;
	/**
	 * Frogs whose tap effect is live; the queue holds split parts waiting for a later tap.
	 */
	private static ArrayList<Bullet> bulletHasFocus;
	private static ArrayList<Bullet> bulletHasFocusQueue;

	public int[] bullets;
	/**
	 * Index into bullets of the next frog; it equals bullets.length once the slingshot is empty.
	 */
	public int nextBullet;
	private boolean aimed;
	private float pullX, pullY;

	/**
	 * (x, y) is the base centre, on the ground.
	 */
	public Fionda(String recordType, float x, float y, int[] bullets) {
		// The record gives the base, so the centre sits half a height higher: base y 300 gives
		// centerY 360. FR and FL are not in WorldObject's type table, so no body is built.
		super(recordType, x, y + HEIGHT / 2, WIDTH, HEIGHT, 0);
		this.bullets = bullets;
	}

	public static void initialize() {
		bulletAnimated = new ArrayList<Bullet>();
		bulletHasFocus = new ArrayList<Bullet>();
		bulletHasFocusQueue = new ArrayList<Bullet>();
	}

	@Override
	public String toRecord() {
		// Inverse of the constructor: it writes the base y back and joins ids with '-', as
		// addFromRecord splits them.
		StringBuilder s = new StringBuilder(recordType + "," + Math.round(centerX) + "," + Math.round(centerY - HEIGHT / 2) + ",");
		for (int i = 0; i < bullets.length; i++)
			s.append(i > 0 ? "-" : "").append(bullets[i]);
		return s.toString();
	}

	public boolean hasBullets() {
		return nextBullet < bullets.length;
	}

	public void aim(float x, float y) {
		aimed = true;
		pullX = x;
		pullY = y;
	}

	/**
	 * Fires the next frog with a speed that grows with the pull (capped at MAX_PULL). A pull shorter
	 * than MIN_PULL, or an empty slingshot, fires nothing.
	 */
	public boolean shotHandler() {
		float topY = centerY + HEIGHT / 2;
		float dx = centerX - pullX, dy = topY - pullY;
		float pull = (float) Math.sqrt(dx * dx + dy * dy);
		boolean wasAimed = aimed;
		aimed = false;
		if (!wasAimed || !hasBullets() || pull < MIN_PULL)
			return false;
		// Speed grows linearly with the pull up to MAX_PULL, then stays at MAX_SPEED: a pull of 75
		// gives k 0.12 and 9 m/s, while a pull of 300 gives k 0.06 and 18 m/s.
		float k = MAX_SPEED / Math.max(pull, MAX_PULL);
		Bullet b = new Bullet(bullets[nextBullet++], centerX, topY, dx * k, dy * k);
		// Only the shot that empties the slingshot lowers the count, keeping it equal to the
		// number of slingshots with frogs left.
		if (!hasBullets())
			GameWorld.objm.fiondeCounter--;
		if (Bullet.hasEffect(b.type))
			addBulletHasFocus(b);
		countShot(b.type);
		Music.runSound(Music.FIONDA_SHOT);
		// From here on, impacts in the contact listener do damage.
		GameWorld.firstTime = false;
		ScreenManager.canUseAnimatedObj = true;
		GameHandler.setEnableWorldUpdate(true);
		InputHandler.lastFiondaTransX = (int) (centerX - ScreenInfo.REFER_SCREEN_HALF_WIDTH / Scaler.getScaleFactorByUser());
		InputHandler.lastFiondaTransY = (int) (centerY - 400);
		return true;
	}

	private static void countShot(int type) {
		switch (type) {
		case Bullet.NORMAL: GameInfo.times_frog_normal++; break;
		case Bullet.SPEED: GameInfo.times_frog_speed++; break;
		case Bullet.MULTIPLYING: GameInfo.times_frog_mult++; break;
		case Bullet.ARROW: GameInfo.times_frog_arrow++; break;
		case Bullet.CONTACT_BOMB: GameInfo.times_frog_bomb++; break;
		case Bullet.MANUAL_BOMB: GameInfo.times_frog_manualbomb++; break;
		case Bullet.ENLARGE: GameInfo.times_frog_enlarge++; break;
		case Bullet.GRANADE: GameInfo.times_frog_granade++; break;
		case Bullet.MANUAL_GRANADE: GameInfo.times_frog_granade_manualbomb++; break;
		case Bullet.ARROW_GRANADE: GameInfo.times_frog_granade_arrow++; break;
		case Bullet.MANUAL_MULTIPLE: GameInfo.times_frog_mult_manualbomb++; break;
		case Bullet.ARROW_MULTIPLE: GameInfo.times_frog_mult_arrow++; break;
		case Bullet.SPEED_MULTIPLE: GameInfo.times_frog_mult_speed++; break;
		}
	}

	public static ArrayList<Bullet> getBulletHasFocus() {
		return bulletHasFocus;
	}

	public static void clearBulletHasFocus() {
		bulletHasFocus.clear();
	}

	public static ArrayList<Bullet> getBulletHasFocusQueue() {
		return bulletHasFocusQueue;
	}

	public static void addBulletHasFocus(Bullet b) {
		bulletHasFocus.add(b);
	}

	public static void clearBulletHasFocusQueue() {
		bulletHasFocusQueue.clear();
	}

	public static boolean isFocusOnArrowBulletTurning() {
		for (Bullet b : GameWorld.objm.bullets)
			if (b.turning > 0)
				return true;
		return false;
	}
}
