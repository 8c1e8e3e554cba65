/*
 * Drives start-up and tear-down of the game's static subsystems from an Activity. onCreate makes
 * the window full-screen with no title bar. initializeAllWithDB opens the database before
 * MissionManager loads. initializeAll picks the OpenGL configuration for the device, then
 * initializes screen, fonts, textures, menus, input, rendering and world state in a fixed order,
 * logging heap use after each step when GameHandler.WITH_MEMORYINFO is set. resetAll frees
 * bitmaps, GL textures and music instances.
 */
package amep.games.af_final_naf;

import amep.games.af_final_naf.database.DB;
import amep.games.af_final_naf.database.DBManager;
import amep.games.af_final_naf.draw.CloudImpactDrawer;
import amep.games.af_final_naf.draw.ScoreDrawer;
import amep.games.af_final_naf.draw.ScreenManager;
import amep.games.af_final_naf.draw.TextureManager;
import amep.games.af_final_naf.draw.background.Background;
import amep.games.af_final_naf.draw.renderer.RenderScheduler;
import amep.games.af_final_naf.infoinit.FontsInfo;
import amep.games.af_final_naf.infoinit.Music;
import amep.games.af_final_naf.infoinit.ScreenInfo;
import amep.games.af_final_naf.infoinit.SystemInfo;
import amep.games.af_final_naf.input.GameInputHandler;
import amep.games.af_final_naf.input.InputHandler;
import amep.games.af_final_naf.menu.MenuManager;
import amep.games.af_final_naf.menu.editormenu.EditorInfo;
import amep.games.af_final_naf.menu.editormenu.RightMenu;
import amep.games.af_final_naf.menu.editormenu.UpperHud;
import amep.games.af_final_naf.mission.MissionManager;
import amep.games.af_final_naf.util.Utils;
import amep.games.af_final_naf.world.GameWorld;
import amep.games.af_final_naf.world.bullet.Bullet;
import amep.games.af_final_naf.world.explosion.Explosions;
import amep.games.af_final_naf.world.fionda.Fionda;
import amep.games.af_final_naf.world.object.LineObject;
import amep.games.af_final_naf.world.targets.Target;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class Initializer {
	
	public static long memUsed = 0;
	/**
	 * Set to true only after openDB returns, so it reads false if DB setup threw.
	 */
	public static boolean dbInitialized = false;
	
	
	/** Remove the title bar and the status bar.*/
	public static void onCreate(final Activity c) {
		// The activity is stored before any other setup so later code can reach it through
		// SystemInfo.
		SystemInfo.context = c;
		// Android requires requestWindowFeature before the content view is set, so onCreate has to
		// run before the activity's setContentView.
		c.requestWindowFeature(Window.FEATURE_NO_TITLE);
		c.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	/**
	 * DB.initialize runs before openDB, and both before MissionManager.initialize.
	 */
	public static void initializeAllWithDB(Activity c) {
		DB.initialize();
		
		DBManager.getInstance().openDB();
		dbInitialized = true;
		
		if (GameHandler.WITH_MEMORYINFO) Utils.logHeap(c.getClass(), "DB - InitStart");
		
		MissionManager.initialize();
		if (GameHandler.WITH_MEMORYINFO) Utils.logHeap(c.getClass(), "MissionManager - InitStart");
		
		
	}
	
	public static void initializeAll(Activity c) {
		//setto la configurazione specifica di openGL per la modalita' di rendering
		try {
			// Any exception is swallowed and start-up goes on with whatever config fields were set
			// before the failure.
			OpenGLConfig.setCustomConfig();
		} catch (Exception e) {
		}
		if (GameHandler.WITH_MEMORYINFO) Utils.logHeap(c.getClass(), "InitStart");
		
		ScreenInfo.initialize(c);
		if (GameHandler.WITH_MEMORYINFO) Utils.logHeap(c.getClass(), "ScreenInfo - InitStart");
		
		FontsInfo.initialize(c);
		if (GameHandler.WITH_MEMORYINFO) Utils.logHeap(c.getClass(), "FontsInfo - InitStart");
		
		TextureManager.initialize();
		if (GameHandler.WITH_MEMORYINFO) Utils.logHeap(c.getClass(), "TextureManager - InitStart");
		
		Fionda.initialize();
		if (GameHandler.WITH_MEMORYINFO) Utils.logHeap(c.getClass(), "Fionda - InitStart");
		
		Background.initialize();
		if (GameHandler.WITH_MEMORYINFO) Utils.logHeap(c.getClass(), "Background - InitStart");
		
		MenuManager.initialize(c);
		if (GameHandler.WITH_MEMORYINFO) Utils.logHeap(c.getClass(), "MenuManager - InitStart");
		
		Explosions.initialize();
		if (GameHandler.WITH_MEMORYINFO) Utils.logHeap(c.getClass(), "Explosions - InitStart");
		
		EditorInfo.initialize();
		if (GameHandler.WITH_MEMORYINFO) Utils.logHeap(c.getClass(), "EditorInfo - InitStart");
		
		GameInputHandler.initialize();
		if (GameHandler.WITH_MEMORYINFO) Utils.logHeap(c.getClass(), "GameInputHandler - InitStart");
		
		RenderScheduler.initialize();
		if (GameHandler.WITH_MEMORYINFO) Utils.logHeap(c.getClass(), "RenderScheduler - InitStart");
		
		Bullet.initializeBitmaps();
		if (GameHandler.WITH_MEMORYINFO) Utils.logHeap(c.getClass(), "Bullet - InitStart");
		
		Target.initializeBitmaps();
		if (GameHandler.WITH_MEMORYINFO) Utils.logHeap(c.getClass(), "Target - InitStart");
		
		ScoreDrawer.initialize();
		if (GameHandler.WITH_MEMORYINFO) Utils.logHeap(c.getClass(), "ScoreDrawer - InitStart");

		CloudImpactDrawer.initialize();
		if (GameHandler.WITH_MEMORYINFO) Utils.logHeap(c.getClass(), "CloudImpactDrawer - InitStart");

		LineObject.initialize();
		if (GameHandler.WITH_MEMORYINFO) Utils.logHeap(c.getClass(), "LineObject - InitStart");

		InputHandler.initialize();
		if (GameHandler.WITH_MEMORYINFO) Utils.logHeap(c.getClass(), "InputHandler - InitStart");

		ScreenManager.initialize();
		if (GameHandler.WITH_MEMORYINFO) Utils.logHeap(c.getClass(), "ScreenManager - InitStart");

		GameWorld.initialize();
		if (GameHandler.WITH_MEMORYINFO) Utils.logHeap(c.getClass(), "GameWorld - InitStart");
		
		GameViewHandler.initialize();
		
		if (GameHandler.WITH_MEMORYINFO) Utils.logHeap(c.getClass(), "InitEnd");
		
		
		// Mission handlers are set up last, after GameWorld and every other subsystem above.
		MissionManager.initializeHandlers();
		if (GameHandler.WITH_MEMORYINFO) Utils.logHeap(c.getClass(), "MissionManagerHandlers - InitStart");

		
	}

	public static void onResume(final Activity c) {
	}
		
	/**
	 * Bitmaps are deleted before GL textures are flushed; the flush uses OpenGLConfig.currGl, the
	 * GL handle stored earlier.
	 */
	public static void resetAll() {
		//TODO delete all opengl matricies, create static method in renderers, remember to check the content of the matrixBuffer or clearing the others buffers
		GameWorld.reset();
		TextureManager.deleteAllBitmaps();
		TextureManager.flushAllTextures(OpenGLConfig.currGl);
		UpperHud.deleteBitmaps();
		RightMenu.deleteBitmaps();
		
		Music.releaseAllMusicInstances();
	}


	

}
