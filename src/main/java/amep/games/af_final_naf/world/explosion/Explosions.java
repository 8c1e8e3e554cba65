package amep.games.af_final_naf.world.explosion;

import amep.games.af_final_naf.world.GameWorld;
import amep.games.af_final_naf.world.bullet.Bullet;
import amep.games.af_final_naf.world.object.WorldObject;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.utils.Array;

/**
 * Blasts of TNT and bomb frogs: every moving body within the radius is pushed away from the centre
 * and damaged, both by an impulse that falls from power at the centre to zero at the edge.
 */
public class Explosions {
	private static Array<Body> bodies;

	public static void initialize() {
		bodies = new Array<Body>();
	}

	/**
	 * x, y and radius in world units; power is the impulse (N*s) at the centre.
	 */
	public static void explode(float x, float y, float radius, float power) {
		float cx = x / GameWorld.SCALE, cy = y / GameWorld.SCALE, r = radius / GameWorld.SCALE;
		// getBodies refills the shared array on each call, so it holds only the bodies present
		// now.
		GameWorld.world.getBodies(bodies);
		for (int i = 0; i < bodies.size; i++) {
			Body b = bodies.get(i);
			if (b.getType() != BodyDef.BodyType.DynamicBody)
				continue;
			Vector2 p = b.getWorldCenter();
			float dx = p.x - cx, dy = p.y - cy;
			float d = (float) Math.sqrt(dx * dx + dy * dy);
			if (d >= r)
				continue;
			// Example: power 3 and radius 2 m give a body 0.5 m away 3 * (1 - 0.25) = 2.25.
			float impulse = power * (1 - d / r);
			// A body exactly at the centre has no direction: it is damaged but not pushed.
			if (d > 0)
				b.applyLinearImpulse(dx / d * impulse, dy / d * impulse, p.x, p.y, true);
			WorldObject o = (WorldObject) b.getUserData();
			if (o instanceof Bullet)
				((Bullet) o).hitByExplosion = true;
			o.damage(impulse);
		}
	}
}
