package amep.games.af_final_naf.world.bullet;

import amep.games.af_final_naf.GameHandler;
import amep.games.af_final_naf.GameInfo;
import amep.games.af_final_naf.infoinit.Music;
import amep.games.af_final_naf.infoinit.ScreenInfo;
import amep.games.af_final_naf.world.GameWorld;
import amep.games.af_final_naf.world.explosion.Explosions;
import amep.games.af_final_naf.world.fionda.Fionda;
import amep.games.af_final_naf.world.object.WorldObject;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Shape;

/**
 * A shot frog. Its type (0..12, the bullet id of the records) decides what a tap does while it has
 * the focus (effect()) and whether it explodes on contact or after a fuse.
 */
public class Bullet extends WorldObject {
	public static final int NORMAL = 0, SPEED = 1, MULTIPLYING = 2, ARROW = 3, CONTACT_BOMB = 4, MANUAL_BOMB = 5,
		ENLARGE = 6, GRANADE = 7, MANUAL_GRANADE = 8, ARROW_GRANADE = 9, MANUAL_MULTIPLE = 10, ARROW_MULTIPLE = 11,
		SPEED_MULTIPLE = 12;

	public static final float RADIUS = 20, DENSITY = 3f;
	/**
	 * Radii are in world units and powers are the impulse in N*s at the blast centre, as
	 * Explosions.explode expects.
	 */
	public static final float BOMB_RADIUS = 150, BOMB_POWER = 2.5f, GRANADE_RADIUS = 250, GRANADE_POWER = 4f;
	/**
	 * Ticks are updates after a physics step. At 1/50 s per step, a 50-tick fuse lasts one second
	 * and a turn lasts 0.2 s.
	 */
	public static final int FUSE_TICKS = 50, TURN_TICKS = 10;
	/**
	 * SPLIT_ANGLE is in radians, so the parts leave about 14 degrees to either side of the
	 * parent's course.
	 */
	public static final float SPLIT_ANGLE = 0.25f, ARROW_SPEED = 15f;

	public int type;
	public boolean stopAnimationExplosion, hit, hitByExplosion;
	public int turning;
	private int fuse = -1;
	private boolean explodeNow;

	public Bullet(int type, float x, float y, float vx, float vy) {
		// The null record type leaves kind at -1: super creates no body and damage() ignores
		// frogs, so the body is made here.
		super(null, x, y, 2 * RADIUS, 2 * RADIUS, 0);
		this.type = type;
		createBody(true, DENSITY, 0.5f);
		// Continuous collision, so fast frogs do not pass through thin walls.
		body.setBullet(true);
		// Frogs never collide with each other, so the split ones can start at one point.
		Filter filter = new Filter();
		filter.groupIndex = -1;
		body.getFixtureList().get(0).setFilterData(filter);
		body.setLinearVelocity(vx, vy);
		GameWorld.objm.bullets.add(this);
		Fionda.bulletAnimated.add(this);
		// Split parts are counted too, because split() builds new Bullets.
		if (type == NORMAL)
			normalBulletMemory++;
		else if (type == MULTIPLYING || type >= MANUAL_MULTIPLE)
			MultiplyBulletMemory++;
		else if (type >= GRANADE && type <= ARROW_GRANADE)
			GranadeBulletMemory++;
	}

	/**
	 * Bullet images belong to the renderer, which is a stand-in here: there is nothing to load.
	 */
	public static void initializeBitmaps() {
	}

	public static boolean hasEffect(int type) {
		// These three types have no tap effect; any other type takes the focus when fired.
		return type != NORMAL && type != CONTACT_BOMB && type != GRANADE;
	}

	@Override
	protected Shape createShape() {
		return circle(width / 2);
	}

	/**
	 * The tap effect. Splitting bullets put their parts in the focus queue, so the next tap fires the
	 * parts' own effect.
	 */
	public void effect() {
		if (body == null)
			return;
		// A tap turns world updates back on in case they had stopped.
		GameHandler.setEnableWorldUpdate(true);
		Vector2 v = body.getLinearVelocity();
		switch (type) {
		case SPEED:
			body.setLinearVelocity(v.x * 2, v.y * 2);
			Music.runSound(Music.BULLET_TYPE_SPEED);
			break;
		case ARROW:
		case ARROW_GRANADE:
			turning = TURN_TICKS;
			Music.runSound(Music.BULLET_TYPE_ARROW_1);
			break;
		case MANUAL_BOMB:
		case MANUAL_GRANADE:
			explode();
			break;
		case ENLARGE:
			// Example: a 40-unit frog grows to 100 units, radius 0.5 m. resetMassData recomputes
			// the mass for the new size.
			width *= 2.5f;
			height = width;
			Fixture f = body.getFixtureList().get(0);
			((CircleShape) f.getShape()).setRadius(width / 2 / GameWorld.SCALE);
			body.resetMassData();
			Music.runSound(Music.BULLET_TYPE_ENLARGE);
			break;
		case MULTIPLYING:
			split(NORMAL);
			break;
		case MANUAL_MULTIPLE:
			split(MANUAL_BOMB);
			break;
		case ARROW_MULTIPLE:
			split(ARROW);
			break;
		case SPEED_MULTIPLE:
			split(SPEED);
			break;
		}
	}

	private void split(int partType) {
		Vector2 v = body.getLinearVelocity();
		float vx = v.x, vy = v.y;
		// The parent becomes a part itself, so three frogs fly on: it keeps its course, and the
		// new ones turn by plus and minus SPLIT_ANGLE.
		type = partType;
		for (int i = -1; i <= 1; i += 2) {
			float cos = MathUtils.cos(i * SPLIT_ANGLE), sin = MathUtils.sin(i * SPLIT_ANGLE);
			Bullet b = new Bullet(partType, centerX, centerY, vx * cos - vy * sin, vx * sin + vy * cos);
			if (hasEffect(partType))
				Fionda.getBulletHasFocusQueue().add(b);
		}
		if (hasEffect(partType))
			Fionda.getBulletHasFocusQueue().add(this);
		Music.runSound(Music.BULLET_TYPE_MULTIPLYING);
	}

	private void explode() {
		boolean granade = type >= GRANADE && type <= ARROW_GRANADE;
		Music.runSound(granade ? Music.BULLET_TYPE_GRANADE
			: type == CONTACT_BOMB ? Music.BULLET_TYPE_CONTACT_BOMB : Music.BULLET_TYPE_MANUAL_BOMB);
		stopAnimationExplosion = true;
		// The frog is removed before the blast, so the explosion does not push or damage it.
		GameWorld.objm.removeBullet(this);
		Explosions.explode(centerX, centerY, granade ? GRANADE_RADIUS : BOMB_RADIUS, granade ? GRANADE_POWER : BOMB_POWER);
	}

	/**
	 * First and later contacts (called inside the physics step). Effects that need the flight are lost
	 * on a touch; manual bombs keep their focus until tapped.
	 */
	public void touched() {
		if (!hit)
			Music.runSound(Music.BULLET_TOUCHED);
		hit = true;
		turning = 0;
		if (type != MANUAL_BOMB && type != MANUAL_GRANADE) {
			Fionda.getBulletHasFocus().remove(this);
			Fionda.getBulletHasFocusQueue().remove(this);
		}
		// ARROW_GRANADE also explodes on contact. GRANADE arms its fuse only on the first contact.
		if (type == CONTACT_BOMB || type == ARROW_GRANADE)
			explodeNow = true;
		else if (type == GRANADE && fuse < 0)
			fuse = FUSE_TICKS;
	}

	/**
	 * After each physics step: a frog at rest or out of the field goes away; fuses, contact
	 * explosions and an arrow's turn downwards advance.
	 */
	public void update() {
		if (!body.isAwake()) {
			Music.runSound(Music.BULLET_DESTROYED);
			GameWorld.objm.removeBullet(this);
			return;
		}
		updatePosition();
		if (centerX < 0 || centerX > ScreenInfo.MAX_X_GAME_FIELD || centerY < 0) {
			GameInfo.out_of_screen_frog++;
			GameWorld.objm.removeBullet(this);
		}
		else if (explodeNow || (fuse > 0 && --fuse == 0)) {
			explode();
		}
		else if (turning > 0) {
			turning--;
			Vector2 v = body.getLinearVelocity();
			float a = MathUtils.atan2(v.y, v.x);
			// Straight down is taken on the same side of the circle (3*PI/2 above PI/2, else
			// -PI/2), so the turn never sweeps through up.
			float down = a > MathUtils.HALF_PI ? 3 * MathUtils.HALF_PI : -MathUtils.HALF_PI;
			// Each tick closes 1/(turning+1) of the gap. With 9 ticks left that is a tenth, and
			// the last tick closes it fully.
			a += (down - a) / (turning + 1);
			// The speed is raised to at least ARROW_SPEED, never lowered.
			float speed = Math.max(v.len(), ARROW_SPEED);
			body.setLinearVelocity(MathUtils.cos(a) * speed, MathUtils.sin(a) * speed);
			if (turning == 0)
				Music.runSound(Music.BULLET_TYPE_ARROW_2);
		}
	}
}
