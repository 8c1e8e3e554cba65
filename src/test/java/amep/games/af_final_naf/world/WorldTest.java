/*
 * Drives the game world through its real entry points and checks the outcomes. Each test builds a
 * level from a record string through the editor's test-play path, and feeds touches through the
 * game thread's motion-event handling. It then steps the world tick by tick and asserts on score,
 * finish and game-over checks, live bullets, or the record string and maximum score. The game
 * classes keep static state, so `init` runs once for the class and every test calls `load` first
 * to replace the previous test's level.
 */
package amep.games.af_final_naf.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import amep.games.af_final_naf.GameHandler;
import amep.games.af_final_naf.GameInfo;
import amep.games.af_final_naf.infoinit.ScreenInfo;
import amep.games.af_final_naf.input.InputObject;
import amep.games.af_final_naf.level.NewLevel;
import amep.games.af_final_naf.level.record.RecordLevel;
import amep.games.af_final_naf.menu.editormenu.EditorInfo;
import amep.games.af_final_naf.menu.editormenu.UndoObject;
import amep.games.af_final_naf.thread.GameThreadGL;
import amep.games.af_final_naf.world.explosion.Explosions;
import amep.games.af_final_naf.world.fionda.Fionda;

import com.badlogic.gdx.utils.GdxNativesLoader;

import org.junit.BeforeClass;
import org.junit.Test;

public class WorldTest {
	/**
	 * Shared first part of every test's records: each test appends its own slingshot, blocks and
	 * targets after it.
	 */
	private static final String GROUND = "B,1;G,3416,40,6832,80,0;";

	/** Hands touches to the game thread's own input path, as GameInputHandler does. */
	static class InputThread extends GameThreadGL {
		InputThread() {
			// The thread is never started here; only its motion-event handling is used, called
			// directly on the test's thread.
			super(null, null);
		}

		/**
		 * Builds a one-pointer touch event, putting the coordinates in slot 0, so the game sees a
		 * single finger.
		 */
		void touch(int action, int x, int y) {
			InputObject in = new InputObject();
			in.eventType = InputObject.EVENT_TYPE_TOUCH;
			in.action = action;
			in.totalPointers = 1;
			in.realXMul[0] = x;
			in.realYMul[0] = y;
			processMotionEvent(in);
		}
	}

	private static InputThread thread;

	@BeforeClass
	public static void init() {
		// Runs once before all tests, and must come before any level is loaded or any touch is
		// sent, since those use the world and the slingshot set up here.
		GdxNativesLoader.load();
		ScreenInfo.setScreenDimension(854, 480);
		Fionda.initialize();
		Explosions.initialize();
		GameWorld.initialize();
		thread = new InputThread();
	}

	/** Loads the records as the editor's test play does, through GameHandler.initializeLevel. */
	private static void load(String records) {
		// The mode is set before `initializeLevel` so the level is built from
		// `EditorInfo.editing_records`, which is filled on the next line.
		GameHandler.mCurrGameMode = GameHandler.EDITOR_PLAY;
		EditorInfo.editing_records = new UndoObject(records, 0.5f, 0, 0);
		GameHandler.initializeLevel();
	}

	/** Grabs the slingshot at (400, 80), drags its pouch to (x, y) and lets go. */
	private static void shoot(int x, int y) {
		thread.touch(InputObject.ACTION_TOUCH_DOWN, 400, 190);
		// A single move goes straight to the release point, and the release happens at that same
		// point.
		thread.touch(InputObject.ACTION_TOUCH_MOVE, x, y);
		thread.touch(InputObject.ACTION_TOUCH_UP, x, y);
	}

	private static void tap() {
		thread.touch(InputObject.ACTION_TOUCH_DOWN, 100, 1000);
		thread.touch(InputObject.ACTION_TOUCH_UP, 100, 1000);
	}

	private static void ticks(int n) {
		for (int i = 0; i < n; i++) {
			GameWorld.updateWorld();
			// Each tick pairs a world step with the after-draw update, so work done after drawing
			// also runs between steps.
			GameHandler.updateAfterFinishDraw();
		}
	}

	@Test
	public void shotBreaksTargetAndFinishesLevel() {
		load(GROUND + "FR,400,80,0-0-0;TG,700,105,25");
		ticks(100); // the level settles and the world falls asleep
		assertFalse(GameHandler.getEnableWorldUpdate());
		assertFalse(GameWorld.checkLevelFinishedConditions());

		shoot(280, 230);
		assertTrue(GameHandler.getEnableWorldUpdate());
		assertEquals(1, GameInfo.times_frog_normal);
		// The loop stops at the first tick that gives a nonzero score, or after 200 ticks if the
		// shot scores nothing.
		for (int i = 0; i < 200 && NewLevel.score == 0; i++)
			ticks(1);
		assertEquals(5000, NewLevel.score);
		assertEquals(1, GameInfo.target_normal_destroyed);
		assertTrue(GameWorld.checkLevelFinishedConditions());
		assertFalse(GameWorld.checkGameOverConditions());
		assertEquals(2 * 10000, GameWorld.objm.getBonusBulletLeft());
	}

	@Test
	public void gameOverWhenFrogsRunOutAndWorldSleeps() {
		load(GROUND + "FR,400,80,0;W,2000,130,40,100,0;TG,2000,205,25");
		shoot(370, 190);
		// Just after the last frog is shot, the game is not yet over, because it is still in
		// flight.
		assertFalse(GameWorld.checkGameOverConditions());
		ticks(600);
		assertEquals(0, NewLevel.score);
		assertTrue(GameWorld.checkGameOverConditions());
		assertFalse(GameWorld.checkLevelFinishedConditions());
	}

	@Test
	public void tapSplitsManualMultipleThenBlowsThePartsUp() {
		load(GROUND + "FR,400,80,10;TG,3000,105,25");
		shoot(330, 130);
		ticks(10);
		tap();
		// The tap splits the one flying frog into three bullets, and all three get focus.
		assertEquals(3, GameWorld.objm.bullets.size());
		assertEquals(3, Fionda.getBulletHasFocus().size());
		ticks(5);
		tap();
		assertEquals(0, GameWorld.objm.bullets.size());
		assertTrue(Fionda.getBulletHasFocus().isEmpty());
	}

	@Test
	public void recordsRoundTripAndMaxScore() {
		String records = "B,2;G,3416,40,6832,80,0;FR,400,80,0-5-12;I,1500,130,40,100,30;W,1600,130,40,100,0;"
			+ "S,1700,130,40,100,0;T,1800,105,50,50,0;TG,1550,220,25;TR,1650,220,30;TB,1750,220,35;FL,3000,80,";
		load(records);
		// The records come back byte for byte, in the same order, including the trailing empty
		// field of `FL`.
		assertEquals(records, RecordLevel.getRecords());
		assertFalse(GameWorld.objm.editorPlayCondition()); // the left slingshot holds no frog
		assertTrue(GameWorld.objm.isThisBulletInGame(12));
		assertFalse(GameWorld.objm.isThisBulletInGame(3));
		// 1000+2000+3000+2500 (walls, TNT) + 5000+10000+15000 (targets) + 2 spare frogs * 10000
		assertEquals(58500, RecordLevel.getMaxScoreLevel(records));
	}
}
