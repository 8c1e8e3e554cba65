package amep.games.af_final_naf.world;

import amep.games.af_final_naf.GameInfo;
import amep.games.af_final_naf.infoinit.ScreenInfo;
import amep.games.af_final_naf.level.NewLevel;
import amep.games.af_final_naf.level.record.RecordLevel;
import amep.games.af_final_naf.util.Geometry;
import amep.games.af_final_naf.world.bullet.Bullet;
import amep.games.af_final_naf.world.fionda.Fionda;
import amep.games.af_final_naf.world.object.WorldObject;
import amep.games.af_final_naf.world.targets.Target;

import com.badlogic.gdx.physics.box2d.BodyDef;

import java.util.ArrayList;

/**
 * The objects of the current level: the placed ones (objects, with the slingshots also in fionde),
 * the flying frogs (bullets) and the objects to break after the current physics step.
 */
public class ObjectManager {
	public static final int BONUS_PER_BULLET = 10000;

	public ArrayList<WorldObject> objects = new ArrayList<WorldObject>();
	public ArrayList<Bullet> bullets = new ArrayList<Bullet>();
	public ArrayList<WorldObject> toBreak = new ArrayList<WorldObject>();
	public Fionda[] fionde = new Fionda[0];
	/**
	 * Slingshots that still hold a frog.
	 */
	public int fiondeCounter;
	public int targets;
	/**
	 * Whether something moved in the last step, and the box around what moved.
	 */
	public boolean somethingDynamic;
	public float maxX, maxY, minX, minY;

	/**
	 * Builds one object from its record (format in RecordLevel); a background record only sets
	 * NewLevel.backgroundTheme and gives null.
	 */
	public WorldObject addFromRecord(String record) {
		// Fields are comma separated, and x and y are shifted by RecordLevel's translation.
		// Example: "FR,100,50,0-4-2" loads a slingshot with three frogs.
		String[] f = record.split(",");
		String type = f[0];
		if (type.equals("B")) {
			NewLevel.backgroundTheme = Integer.parseInt(f[1]);
			return null;
		}
		float x = Integer.parseInt(f[1]) + RecordLevel.xTrans, y = Integer.parseInt(f[2]) + RecordLevel.yTrans;
		WorldObject o;
		// Types starting with F are slingshots. This check comes before the two-letter test, so FR
		// and FL never become targets.
		if (type.charAt(0) == 'F') {
			String[] ids = f.length > 3 ? f[3].split("-") : new String[0];
			int[] b = new int[ids.length];
			for (int i = 0; i < ids.length; i++)
				b[i] = Integer.parseInt(ids[i]);
			o = new Fionda(type, x, y, b);
		}
		else if (type.length() == 2) {
			o = new Target(type, x, y, Integer.parseInt(f[3]));
			targets++;
		}
		else {
			o = new WorldObject(type, x, y, Integer.parseInt(f[3]), Integer.parseInt(f[4]), Integer.parseInt(f[5]));
		}
		objects.add(o);
		if (o instanceof Fionda)
			listFionde();
		return o;
	}

	/**
	 * Takes the object out of the level; one that already left (out of the field) is not taken twice.
	 */
	public void remove(WorldObject o) {
		if (!objects.remove(o))
			return;
		// body is cleared so a later update or remove never touches a destroyed body.
		if (o.body != null) {
			GameWorld.world.destroyBody(o.body);
			o.body = null;
		}
		if (o instanceof Target)
			targets--;
		if (o instanceof Fionda)
			listFionde();
	}

	/**
	 * Rebuilt from objects each time, so fionde keeps placement order and fiondeCounter counts
	 * only slingshots with frogs left.
	 */
	private void listFionde() {
		ArrayList<Fionda> list = new ArrayList<Fionda>();
		fiondeCounter = 0;
		for (WorldObject o : objects)
			if (o instanceof Fionda) {
				list.add((Fionda) o);
				if (((Fionda) o).hasBullets())
					fiondeCounter++;
			}
		fionde = list.toArray(new Fionda[list.size()]);
	}

	/**
	 * Call this at most once per bullet; after it, body is null.
	 */
	public void removeBullet(Bullet b) {
		bullets.remove(b);
		Fionda.bulletAnimated.remove(b);
		GameWorld.world.destroyBody(b.body);
		b.body = null;
	}

	/**
	 * After a physics step: positions, what left the field (targets count as broken, walls and frogs
	 * as put out of the screen), the frogs' own update, and the queued breaks, TNT chains included.
	 */
	public void update() {
		// The box starts inverted so the first moved object sets it. If nothing moves, max stays 0
		// and min stays 1e8.
		somethingDynamic = false;
		maxX = maxY = 0;
		minX = minY = 1e8f;
		// Iterates backwards because remove() can drop the current entry without skipping the next
		// one.
		for (int i = objects.size() - 1; i >= 0; i--) {
			WorldObject o = objects.get(i);
			if (o.body == null || o.body.getType() != BodyDef.BodyType.DynamicBody || !o.body.isAwake())
				continue;
			o.updatePosition();
			moved(o);
			if (o.centerX < 0 || o.centerX > ScreenInfo.MAX_X_GAME_FIELD || o.centerY < 0) {
				if (o instanceof Target) {
					// A target leaving the field loses all its hp, so it scores and counts like a
					// broken one.
					o.damage(o.hp);
				}
				else {
					remove(o);
					if (o.kind >= 1 && o.kind <= 3) // ice, wood, stone
						GameInfo.out_of_screen_wall++;
				}
			}
		}
		// Iterates backwards: b.update() may remove the bullet from this list.
		for (int i = bullets.size() - 1; i >= 0; i--) {
			Bullet b = bullets.get(i);
			b.update();
			// A bullet that removed itself also leaves the focus lists, so a tap never goes to it.
			if (b.body == null) {
				Fionda.getBulletHasFocus().remove(b);
				Fionda.getBulletHasFocusQueue().remove(b);
			}
			else {
				moved(b);
			}
		}
		// Breaks run last, outside the step. A TNT blast can queue more breaks, and this same loop
		// takes them.
		while (!toBreak.isEmpty())
			toBreak.remove(0).breakObject();
	}

	private void moved(WorldObject o) {
		somethingDynamic = true;
		maxX = Math.max(maxX, o.centerX);
		maxY = Math.max(maxY, o.centerY);
		minX = Math.min(minX, o.centerX);
		minY = Math.min(minY, o.centerY);
	}

	public Fionda isInFionda(int x, int y) {
		for (Fionda f : fionde)
			if (f.hasBullets() && Math.abs(x - f.centerX) < Fionda.GRAB_DISTANCE && Math.abs(y - f.centerY) < Fionda.GRAB_DISTANCE)
				return f;
		return null;
	}

	public int[] getFiondaAngles(int x, int y) {
		int[] a = new int[fionde.length];
		for (int i = 0; i < fionde.length; i++)
			a[i] = (int) Geometry.getAngle(x, y, (int) fionde[i].centerX, (int) fionde[i].centerY);
		return a;
	}

	public int getBonusBulletLeft() {
		int left = 0;
		for (Fionda f : fionde)
			left += f.bullets.length - f.nextBullet;
		// Example: two slingshots with 3 and 1 frogs unfired give 4 * 10000 = 40000.
		return left * BONUS_PER_BULLET;
	}

	/**
	 * At the end of a level the slingshots are emptied, so nothing more can be shot.
	 */
	public void finishFionde() {
		for (Fionda f : fionde)
			f.nextBullet = f.bullets.length;
		fiondeCounter = 0;
	}

	public boolean isThisBulletInGame(int bulletId) {
		for (Fionda f : fionde)
			for (int id : f.bullets)
				if (id == bulletId)
					return true;
		return false;
	}

	public void setAllSleep() {
		for (WorldObject o : objects)
			if (o.body != null)
				o.body.setAwake(false);
		for (Bullet b : bullets)
			b.body.setAwake(false);
	}

	/**
	 * Editor: every object back at rest where it is placed.
	 */
	public void resetStaticObject() {
		for (WorldObject o : objects)
			o.setPosition(o.centerX, o.centerY, o.angle);
	}

	/**
	 * Playable: at least one slingshot, each holding at least one frog, and at least one target.
	 */
	public boolean editorPlayCondition() {
		for (Fionda f : fionde)
			if (f.bullets.length == 0)
				return false;
		return fionde.length > 0 && targets > 0;
	}

	public float getFirstObjectX() {
		// With no objects the result is 0 rather than Float.MAX_VALUE.
		float first = objects.isEmpty() ? 0 : Float.MAX_VALUE;
		for (WorldObject o : objects)
			first = Math.min(first, o.centerX - o.width / 2);
		return first;
	}

	public float getFirstObjectY() {
		float first = objects.isEmpty() ? 0 : Float.MAX_VALUE;
		for (WorldObject o : objects)
			first = Math.min(first, o.centerY - o.height / 2);
		return first;
	}

	public WorldObject getObjectAt(float x, float y) {
		// Searched from the end, so where objects overlap the most recently added one wins.
		for (int i = objects.size() - 1; i >= 0; i--)
			if (objects.get(i).contains(x, y))
				return objects.get(i);
		return null;
	}
}
