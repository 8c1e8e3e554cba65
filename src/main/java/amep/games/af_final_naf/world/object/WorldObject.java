/*
 * Builds a level object from its record type: the constructor finds the type's index (kind) in
 * TYPES and makes the Box2D body. That index picks density, friction, strength, points and sounds
 * from the parallel tables. updatePosition() copies the body's pose back after each step. damage()
 * from contacts and blasts only queues a broken object, and breakObject() later removes it, scores
 * it and, for TNT, explodes it.
 */
package amep.games.af_final_naf.world.object;

import amep.games.af_final_naf.GameInfo;
import amep.games.af_final_naf.infoinit.Music;
import amep.games.af_final_naf.level.NewLevel;
import amep.games.af_final_naf.world.GameWorld;
import amep.games.af_final_naf.world.explosion.Explosions;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;

/**
 * A placed level object: ground, ice, wood and stone walls and TNT; targets and slingshots extend it.
 * Positions are world units with y up; the Box2D body works in metres (units / GameWorld.SCALE).
 */
public class WorldObject {
	/**
	 * updatePosNano accumulates the time spent in updatePosition; nothing in this class resets it.
	 */
	public static long updatePosNano, scheduleDrawNano, imChooserNano, postCondDrawNano, preCondPosNano;
	/**
	 * Counts of objects built per kind, raised in the constructors and never lowered here.
	 */
	public static int iceMemory, stoneMemory, woodMemory, normalTargetMemory, mediumTargetMemory, HeavyTargetMemory,
		normalBulletMemory, MultiplyBulletMemory, GranadeBulletMemory;

	public static final float TNT_RADIUS = 200, TNT_POWER = 3f, ROLL_DAMPING = 10f;

	// Record types and, index by index, density, friction, strength (impulse in N*s, 0 = unbreakable),
	// points for breaking it and its sounds.
	private static final String[] TYPES = {"G", "I", "W", "S", "T", "TG", "TR", "TB"};
	private static final float[] DENSITY = {0, 0.9f, 0.6f, 2.4f, 0.7f, 1f, 1f, 1.2f};
	private static final float[] FRICTION = {0.9f, 0.05f, 0.6f, 0.8f, 0.5f, 0.5f, 0.5f, 0.5f};
	/**
	 * Strength becomes hp: wood starts at 1.5, and an impact of 1.0 leaves 0.5 with a touch sound.
	 * A further 0.6 takes it to -0.1 and queues it. Ground's 0 makes it unbreakable.
	 */
	private static final float[] STRENGTH = {0, 0.8f, 1.5f, 4f, 0.8f, 0.6f, 1.5f, 3f};
	private static final int[] POINTS = {0, 1000, 2000, 3000, 2500, 5000, 10000, 15000};
	private static final int[] TOUCHED = {0, Music.ICE_TOUCHED, Music.WOOD_TOUCHED, Music.STONE_TOUCHED,
		Music.TNT_TOUCHED, Music.TARGET_TOUCHED, Music.TARGET_TOUCHED, Music.TARGET_TOUCHED};
	private static final int[] DESTROYED = {0, Music.ICE_DESTROYED, Music.WOOD_DESTROYED, Music.STONE_DESTROYED,
		Music.TNT_EXPLOSION, Music.TARGET_DESTROYED, Music.TARGET_DESTROYED, Music.TARGET_DESTROYED};

	public String recordType;
	public float centerX, centerY;
	public float width, height;
	public float angle;
	public Body body;
	public int kind;
	public float hp;

	public WorldObject(String recordType, float x, float y, float w, float h, float angle) {
		this.recordType = recordType;
		centerX = x;
		centerY = y;
		width = w;
		height = h;
		this.angle = angle;
		kind = -1;
		for (int i = 0; i < TYPES.length; i++)
			if (TYPES[i].equals(recordType))
				kind = i;
		// Unknown types (slingshots, frogs) stop here with no body and hp still 0, so damage()
		// ignores them; subclasses build their own body if they need one.
		if (kind < 0)
			return;
		hp = STRENGTH[kind];
		createBody(kind > 0, DENSITY[kind], FRICTION[kind]);
		switch (kind) {
		case 1: iceMemory++; break;
		case 2: woodMemory++; break;
		case 3: stoneMemory++; break;
		case 5: normalTargetMemory++; break;
		case 6: mediumTargetMemory++; break;
		case 7: HeavyTargetMemory++; break;
		}
	}

	public static int getPoints(String recordType) {
		for (int i = 0; i < TYPES.length; i++)
			if (TYPES[i].equals(recordType))
				return POINTS[i];
		return 0;
	}

	protected void createBody(boolean dynamic, float density, float friction) {
		BodyDef def = new BodyDef();
		def.type = dynamic ? BodyDef.BodyType.DynamicBody : BodyDef.BodyType.StaticBody;
		// World units become metres and degrees become radians: centerX 250 becomes 2.5 m.
		def.position.set(centerX / GameWorld.SCALE, centerY / GameWorld.SCALE);
		def.angle = angle * MathUtils.degreesToRadians;
		Shape shape = createShape();
		// Round frogs and targets would roll on for ever: rolling is damped.
		if (shape instanceof CircleShape)
			def.angularDamping = ROLL_DAMPING;
		body = GameWorld.world.createBody(def);
		FixtureDef fd = new FixtureDef();
		fd.shape = shape;
		fd.density = density;
		fd.friction = friction;
		fd.restitution = 0.1f;
		body.createFixture(fd);
		// The fixture keeps its own copy of the shape, so the native shape is freed here.
		shape.dispose();
		body.setUserData(this);
	}

	protected Shape createShape() {
		PolygonShape s = new PolygonShape();
		// setAsBox takes half extents: a width of 100 units gives 0.5 m.
		s.setAsBox(width / 2 / GameWorld.SCALE, height / 2 / GameWorld.SCALE);
		return s;
	}

	protected static Shape circle(float radius) {
		CircleShape s = new CircleShape();
		s.setRadius(radius / GameWorld.SCALE);
		return s;
	}

	public boolean contains(float x, float y) {
		// Rotates the point by -angle into the object's frame, then tests the half extents, edges
		// included: a 100x20 box at 90 degrees contains (0,40) relative to its centre, since lx
		// comes out 40.
		double a = -angle * MathUtils.degreesToRadians;
		float dx = x - centerX, dy = y - centerY;
		double lx = dx * Math.cos(a) - dy * Math.sin(a);
		double ly = dx * Math.sin(a) + dy * Math.cos(a);
		return Math.abs(lx) <= width / 2 && Math.abs(ly) <= height / 2;
	}

	public void setPosition(float x, float y, float angleDegrees) {
		centerX = x;
		centerY = y;
		angle = angleDegrees;
		if (body != null) {
			body.setTransform(x / GameWorld.SCALE, y / GameWorld.SCALE, angleDegrees * MathUtils.degreesToRadians);
			body.setLinearVelocity(0, 0);
			body.setAngularVelocity(0);
		}
	}

	public String toRecord() {
		return recordType + "," + Math.round(centerX) + "," + Math.round(centerY) + "," + Math.round(width) + ","
			+ Math.round(height) + "," + Math.round(angle);
	}

	public void updatePosition() {
		long start = System.nanoTime();
		Vector2 p = body.getPosition();
		centerX = p.x * GameWorld.SCALE;
		centerY = p.y * GameWorld.SCALE;
		angle = body.getAngle() * MathUtils.radiansToDegrees;
		updatePosNano += System.nanoTime() - start;
	}

	/**
	 * An impact or blast of the given impulse: a breakable object loses that much strength and, once
	 * none is left, is queued to break after the physics step.
	 */
	public void damage(float impulse) {
		// hp <= 0 covers unbreakable objects and ones already queued, so none is queued twice.
		if (kind < 0 || hp <= 0)
			return;
		hp -= impulse;
		// Breaking waits in toBreak because Box2D bodies cannot be destroyed inside the step that
		// reports the contact.
		if (hp <= 0)
			GameWorld.objm.toBreak.add(this);
		else
			Music.runSound(TOUCHED[kind]);
	}

	public void breakObject() {
		// Removal comes first, so the TNT's own body is gone before its blast scans the world. A
		// blast that breaks more TNT queues it in toBreak, which ObjectManager drains in the same
		// loop.
		GameWorld.objm.remove(this);
		NewLevel.score += POINTS[kind];
		GameInfo.points_gained += POINTS[kind];
		Music.runSound(DESTROYED[kind]);
		switch (kind) {
		case 1: GameInfo.wall_ice_destroyed++; break;
		case 2: GameInfo.wall_wood_destroyed++; break;
		case 3: GameInfo.wall_stone_destroyed++; break;
		case 4:
			GameInfo.wall_TNT_destroyed++;
			Explosions.explode(centerX, centerY, TNT_RADIUS, TNT_POWER);
			break;
		case 5: GameInfo.target_normal_destroyed++; break;
		case 6: GameInfo.target_medium_destroyed++; break;
		case 7: GameInfo.target_heavy_destroyed++; break;
		}
	}
}
