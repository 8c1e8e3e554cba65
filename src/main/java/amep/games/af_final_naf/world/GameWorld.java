package amep.games.af_final_naf.world;

import amep.games.af_final_naf.GameHandler;
import amep.games.af_final_naf.world.bullet.Bullet;
import amep.games.af_final_naf.world.object.WorldObject;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.WorldManifold;
import com.badlogic.gdx.utils.Array;

/**
 * The level's physics world (Box2D, gravity down) and its objects. World units / SCALE = metres.
 */
public class GameWorld {
	/**
	 * SCALE 100 means an object at x = 250 units sits at 2.5 m in Box2D.
	 */
	public static final float SCALE = 100;
	/**
	 * STEP is a fixed 1/50 s for each updateWorld call, so the physics speed follows the call
	 * rate, not the wall clock.
	 */
	public static final float GRAVITY = -10f, STEP = 1 / 50f;
	/**
	 * Approach speed (m/s) below which a contact is resting, not an impact.
	 */
	public static final float MIN_IMPACT_SPEED = 1f;

	public static ObjectManager objm;
	public static World world;
	/**
	 * True from a (re)load until the first shot: a level settling into place breaks nothing.
	 */
	public static boolean firstTime;
	public static long physMs, physMs2, contactsMs, contactsMs2, objPosMs;
	private static long contactsNano, preSolveNano;

	public static void initialize() {
		objm = new ObjectManager();
		initWorldMode();
	}

	/**
	 * Empties the world: every body goes and objm is a new, empty manager.
	 */
	public static void reset() {
		Array<Body> bodies = new Array<Body>();
		world.getBodies(bodies);
		for (int i = 0; i < bodies.size; i++)
			world.destroyBody(bodies.get(i));
		objm = new ObjectManager();
	}

	/**
	 * A fresh load gets a fresh physics world; an editor reload keeps the one reset() emptied.
	 */
	public static void initWorldMode() {
		if (world != null)
			world.dispose();
		world = new World(new Vector2(0, GRAVITY), true);
		world.setContactListener(new Contacts());
	}

	/**
	 * Steps the physics while world updates are enabled. In the editor nothing moves: objects stay
	 * where they are placed.
	 */
	public static void updateWorld() {
		if (!GameHandler.getEnableWorldUpdate() || GameHandler.mCurrGameMode == GameHandler.EDITOR)
			return;
		// The contact timers add up inside the step's callbacks, so they restart before each step.
		contactsNano = 0;
		preSolveNano = 0;
		long start = System.nanoTime();
		world.step(STEP, 8, 3);
		long stepped = System.nanoTime();
		// objm.update runs after the step, so breaks queued by preSolve happen here: Box2D does
		// not allow destroying bodies while the world is stepping.
		objm.update();
		physMs = (stepped - start) / 1000000;
		physMs2 = (System.nanoTime() - stepped) / 1000000;
		contactsMs = contactsNano / 1000000;
		contactsMs2 = preSolveNano / 1000000;
		objPosMs = WorldObject.updatePosNano / 1000000;
	}

	public static boolean checkSleeping() {
		return !objm.somethingDynamic;
	}

	public static boolean checkLevelFinishedConditions() {
		// A level with no slingshot never counts as finished, even with no targets left.
		return objm.fionde.length > 0 && objm.targets == 0;
	}

	/**
	 * Targets are left, no slingshot has a frog and the world has fallen asleep.
	 */
	public static boolean checkGameOverConditions() {
		return objm.targets > 0 && objm.fiondeCounter == 0 && !GameHandler.getEnableWorldUpdate();
	}

	/**
	 * Frogs learn of their contacts; an impact damages both objects by its impulse: approach speed
	 * times the reduced mass (the moving body's mass against a static one).
	 */
	private static class Contacts implements ContactListener {

		public void beginContact(Contact contact) {
			long start = System.nanoTime();
			touched(contact.getFixtureA());
			touched(contact.getFixtureB());
			contactsNano += System.nanoTime() - start;
		}

		private void touched(Fixture f) {
			Object o = f.getBody().getUserData();
			if (o instanceof Bullet)
				((Bullet) o).touched();
		}

		public void preSolve(Contact contact, Manifold oldManifold) {
			if (firstTime)
				return;
			long start = System.nanoTime();
			WorldManifold m = contact.getWorldManifold();
			if (m.getNumberOfContactPoints() > 0) {
				Body a = contact.getFixtureA().getBody(), b = contact.getFixtureB().getBody();
				Vector2 p = m.getPoints()[0], n = m.getNormal();
				Vector2 va = a.getLinearVelocityFromWorldPoint(p), vb = b.getLinearVelocityFromWorldPoint(p);
				// Closing speed along the normal, which points from A to B. It is positive while
				// the bodies approach; separating contacts give a negative value and do nothing.
				float speed = (va.x - vb.x) * n.x + (va.y - vb.y) * n.y;
				// This runs on every step a contact lasts, but only steps whose approach speed
				// reaches MIN_IMPACT_SPEED do damage.
				if (speed >= MIN_IMPACT_SPEED) {
					// Every body must carry its WorldObject as user data, or the casts below fail.
					float ma = a.getMass(), mb = b.getMass();
					// Example: a 2 kg frog hitting a 2 kg block at 3 m/s gives 3 * (2*2/4) = 3;
					// against ground (mass 0) it gives 3 * 2 = 6.
					float impulse = speed * (ma == 0 ? mb : mb == 0 ? ma : ma * mb / (ma + mb));
					((WorldObject) a.getUserData()).damage(impulse);
					((WorldObject) b.getUserData()).damage(impulse);
				}
			}
			long spent = System.nanoTime() - start;
			contactsNano += spent;
			preSolveNano += spent;
		}

		public void endContact(Contact contact) {
		}

		public void postSolve(Contact contact, ContactImpulse impulse) {
		}
	}
}
