/*
 * Static coordinator for the game's flow: it holds global mode and state flags and drives level
 * loading, pausing, finishing and per-frame updates. initializeLevel(int) only records the mode
 * and wakes the game thread with LOADING_LEVEL. The no-argument initializeLevel does the loading
 * work: it resets shared static state in GameWorld, Scroller and the drawers, then builds the
 * level from levelSelected or from editor record strings, depending on mCurrGameMode. pause and
 * unpause save and restore mCurrGameState through mBeforePauseGameState. update runs the world and
 * drawer updates each frame, and updateAfterFinishDraw counts frames in which the world is asleep
 * so it can stop world updates and move the view back.
 */
package amep.games.af_final_naf;

import amep.games.af_final_naf.draw.CloudImpactDrawer;
import amep.games.af_final_naf.draw.Scaler;
import amep.games.af_final_naf.draw.ScoreDrawer;
import amep.games.af_final_naf.draw.ScreenManager;
import amep.games.af_final_naf.draw.Scroller;
import amep.games.af_final_naf.draw.background.Background;
import amep.games.af_final_naf.draw.background.BackgroundManager;
import amep.games.af_final_naf.infoinit.Music;
import amep.games.af_final_naf.infoinit.ScreenInfo;
import amep.games.af_final_naf.infoinit.SystemInfo;
import amep.games.af_final_naf.input.InputHandler;
import amep.games.af_final_naf.level.NewLevel;
import amep.games.af_final_naf.level.record.RecordLevel;
import amep.games.af_final_naf.menu.EditorInGame;
import amep.games.af_final_naf.menu.EditorInGamePlay;
import amep.games.af_final_naf.menu.InGame;
import amep.games.af_final_naf.menu.MenuManager;
import amep.games.af_final_naf.menu.MyMenu;
import amep.games.af_final_naf.menu.editormenu.EditorInfo;
import amep.games.af_final_naf.menu.editormenu.RightMenu;
import amep.games.af_final_naf.menu.editormenu.UndoObject;
import amep.games.af_final_naf.menu.editormenu.UpperHud;
import amep.games.af_final_naf.menu.levelmenu.LevelInfo;
import amep.games.af_final_naf.menu.levelmenu.LevelManager;
import amep.games.af_final_naf.menu.levelmenu.LevelMenu;
import amep.games.af_final_naf.mission.MissionManager;
import amep.games.af_final_naf.surface.GLSurfaceView;
import amep.games.af_final_naf.thread.GameThread;
import amep.games.af_final_naf.thread.GameThreadGL;
import amep.games.af_final_naf.world.GameWorld;
import amep.games.af_final_naf.world.fionda.Fionda;
import amep.games.af_final_naf.world.object.WorldObject;

import android.app.ActivityManager;
import android.util.Log;

import java.util.ArrayList;

public class GameHandler {
				public static boolean WITH_THREAD_LOG = false;
				public static boolean WITH_SURFACE_LOG = false;
		        public static boolean WITH_BUG_FIX = false;
				public static boolean WITH_OS_FEATURE_ENABLED = false;
				
				
				public static boolean WITH_HASHCODE_SCORE_CHECK = false;
				public static boolean WITH_HASHCODE_GLOBAL_LEVEL_CHECK = true;
				public static boolean WITH_HASHCODE_MY_LEVEL_CHECK = true;
				public static boolean WITH_HASHCODE_PROFILE_CHECK = true;
				public static boolean WITH_INAPP_PURCHASE = true;
				public static boolean WITH_MEMORYINFO = false;
				public static boolean WITH_ADS_DEBUGGER = false;
				
				/**
				 * Fills the gap between PAUSED (1) and FLYING_SHOT (3) among the values stored in
				 * mCurrGameState.
				 */
				public static final int LOADING_SHOT = 2;
				
		    	/**
		    	 * Game-state values for mCurrGameState. They overlap numerically with the mode
		    	 * values below (EXPLORING and PLAY are both 0), so the two must not be mixed.
		    	 */
		    	public static final int EXPLORING = 0;
		    	public static final int PAUSED = 1;
		    	public static final int FLYING_SHOT = 3;
		    	public static final int LOADING_GAME = 4;

		    	/**
		    	 * Mode values for mCurrGameMode. initializeLevel turns EDITOR_PLAY_FIRST into
		    	 * EDITOR or EDITOR_PLAY, so it never stays the current mode after a load.
		    	 */
		    	public static final int PLAY = 0;
		    	public static final int EDITOR = 1;
		    	
		    	public static final int EDITOR_PLAY = 2;
		    	public static final int REVIEWER_PLAY = 3;
		    	public static final int EDITOR_PLAY_FIRST = 4;
		    	
		    	public static boolean withDebugger = false;
		    	public static boolean withDrawDebugger = false;
		    	
		    	/**
		    	 * Set to PLAYING on every load or reload, to FINISHED by finishLevel and to
		    	 * GAME_OVER by gameOver.
		    	 */
		    	public static int gameStatus = 0;
		    	public static final int GAME_STATUS_PLAYING = 0;
		    	public static final int GAME_STATUS_FINISHED = 1;
		    	public static final int GAME_STATUS_GAME_OVER = 2;
				
				public static int mCurrGameState = 0;
				public static int testId = 0;

				/**
				 * Kept private so that turning updates off goes through setEnableWorldUpdate,
				 * which also puts the world to sleep.
				 */
				private static boolean enableWorldUpdate = false;
				public static boolean withRendererThread = false;
				public static boolean withScaleEveryThing = true;
				public static boolean withProfiler = false;
				public static String PROFILING_FILE = "ANGRY_FROGS_PROFILING";
				
				public static LevelInfo levelSelected;
				
				public static int mCurrGameMode = PLAY;
				/**
				 * Game state saved by pause outside the editor and restored by unpause.
				 */
				public static int mBeforePauseGameState = 0;
				
				/**
				 * Read by reloadLevel to rebuild the editor level from reloadingString and then
				 * restore its zoom and pan.
				 */
				public static float reloadingScale;
				public static float reloadingxTrans;
				public static float reloadingyTrans;
				public static String reloadingString;
				
				/**
				 * Set when a level loaded as EDITOR_PLAY_FIRST fails editorPlayCondition and falls
				 * back to editor mode.
				 */
				public static boolean toSignalErrorPalyEditor = false;
				
				public static int adsCounter = 0;
				
				/**
				 * Disabling first sets every object asleep through GameWorld.objm, so the world is
				 * left at rest. Enabling only sets the flag.
				 */
				public static void setEnableWorldUpdate(boolean flag){
					if(flag == false){
						GameWorld.objm.setAllSleep();
					}
					enableWorldUpdate = flag ;
				}
				public static boolean getEnableWorldUpdate(){
					return enableWorldUpdate;
				}
				/**
				 * Zeroes the per-level state shared with the scroller, drawers and statistics.
				 * counterSleep is cleared so a sleep countdown from the previous level does not
				 * carry over. backgroundTheme starts at 1 and is later passed to
				 * BackgroundManager.setBackgroundInit.
				 */
				public static void resetSingleLevel(){
					GameWorld.reset();
			    	
			    	NewLevel.score = 0;
			    	NewLevel.backgroundTheme = 1;
			    	counterSleep = 0;
			    	
			    	NewLevel.setScore(NewLevel.score);
			    	
			    	Scroller.reset();
			    	Fionda.clearBulletHasFocus();
			    	Fionda.clearBulletHasFocusQueue();
			    	
			    	CloudImpactDrawer.reset();
			    	ScoreDrawer.reset();
			    	
			    	GameInfo.initLevel();
				}
				/**
				 * Useful for restart/new level
				 */
				public static void initializeLevel(int mode){
					// The level is not built here; the thread woken with LOADING_LEVEL does that
					// work, with the mode stored first.
					mCurrGameMode = mode;
					SystemInfo.gameThread.unpause(GameThread.LOADING_LEVEL);
				}
				/**
				 * Builds the level for mCurrGameMode in four steps: reset shared state, generate
				 * objects from the source for that mode, set up the background and the slingshot
				 * camera target, and clear the profiling counters. It ends in EXPLORING with world
				 * updates enabled.
				 */
				public static boolean initializeLevel(){
					boolean surfaceDataInitialized = SystemInfo.SURFACE_DATA_INITIALIZED;
			    	if(WITH_MEMORYINFO){
			    		WorldObject.iceMemory = 0;
			        	WorldObject.stoneMemory = 0;
			        	WorldObject.woodMemory = 0;
			        	WorldObject.normalTargetMemory = 0;
			        	WorldObject.mediumTargetMemory = 0;
			        	WorldObject.HeavyTargetMemory = 0;
			        	WorldObject.normalBulletMemory = 0;
			        	WorldObject.MultiplyBulletMemory = 0;
			        	WorldObject.GranadeBulletMemory = 0;
			    		
			    		ActivityManager am = (ActivityManager)SystemInfo.context.getSystemService("activity");
						ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
						am.getMemoryInfo(outInfo);
						Log.d("MEMORY_INFO", "LoadLevelStart: availmem:"+outInfo.availMem+", lowMemory:"+outInfo.lowMemory+", thresold:"+outInfo.threshold);
			    	}
					//RESET DATA
			    	ScreenManager.canUseAnimatedObj = false;
					RecordLevel.xTrans = 0;
					RecordLevel.yTrans = 0;
					// The mode is held in a local and written back after the resets, so the
					// branches below use the mode as it was on entry.
					int mode = mCurrGameMode;
					GameWorld.firstTime = true;
			    	gameStatus = GAME_STATUS_PLAYING;
			    	resetSingleLevel();
			    	setEnableWorldUpdate(true);
			    	mCurrGameMode = mode;
			    	GameWorld.initWorldMode();
			    	
			    	// PLAY builds from levelSelected, marks it played and charges credits.
			    	if(mode == PLAY){
				    	//CREATION AND INITIALIZATION
				    	NewLevel.generateLevel(levelSelected,0);
				    	if(levelSelected.played != levelSelected.PLAYED){
				    		levelSelected.played = levelSelected.PLAYED;
				    	}
				    	
				    	// With any credits left, CREDITS_COST_PER_GAME is removed; the reminder
				    	// toast appears only for global ids below 3. With no credits, an alert is
				    	// shown and the level menu is opened, but the rest of this method still
				    	// runs on the level built above.
				    	if(UserProfile.getCreditsLeft() > 0){
					    	UserProfile.removeCreditsLeft(GameInfo.CREDITS_COST_PER_GAME, true);
					    	Game.TOAST_MSG_LONG = "Remember that each game costs "+GameInfo.CREDITS_COST_PER_GAME+" Credits"+
					    	" and you can earn:\n"+
					    	"- "+GameInfo.CREDITS_WON_PER_GAME_FIRST_TIME+" Credits the first time you finish the level\n"+
					    	"-  "+GameInfo.CREDITS_WON_PER_GAME+" Credits all the other times you play and win the level";
					    	if(levelSelected.id_global < 3){
					    		Game.toast_long.sendEmptyMessage(0);
					    	}
				    	}
				    	else{
				    		Game.ALERT_MSG = "Not enough credits to play. Please purchase them!";
				            Game.alert.sendEmptyMessage(0);
				            MenuManager.openLevelMenu.sendEmptyMessage(0);
				    	}
			    	}
			    	else if(mode == EDITOR_PLAY){
			        	//MODEL RECORDS
			    		String levelRecords = EditorInfo.editing_records.levelRecords;
			    		NewLevel.generateLevelFromRecords(levelRecords,mode);
			    	}
			    	else if(mode == EDITOR){
			    		// Record source, in priority order: a pending model (consumed once by
			    		// clearing fromModel), then the level's records when no undo state exists,
			    		// then the undo records unless toStartNow is set, and otherwise the
			    		// level's records again.
			    		String levelRecords;
			        	if(EditorInfo.fromModel && EditorInfo.levelModelRecords != null){
			        		levelRecords = EditorInfo.levelModelRecords;
			        		EditorInfo.fromModel = false;
			        	}
			        	else if(EditorInfo.editing_records == null){
			        		levelRecords = EditorInfo.level.getLevelRecords(EditorInfo.versionType);
	        			}
			        	else if(EditorInfo.editing_records.levelRecords != null && EditorInfo.toStartNow == false){
							levelRecords = EditorInfo.editing_records.levelRecords;
						}
						else{
							levelRecords = EditorInfo.level.getLevelRecords(EditorInfo.versionType);
						}
			        	
			        	NewLevel.generateLevelFromRecords(levelRecords,mode);
			        	// The undo snapshot is taken after generation, so it pairs the records
			        	// with the scale and translation as they stand now.
			        	EditorInfo.editing_records = new UndoObject(levelRecords, 
							Scaler.getScaleFactor(), Scroller.getXtranslateFactor(), 
							Scroller.getYtranslateFactor());
			        	//RESET POINTERS
			        	ScreenInfo.setMAX_X_GAME_FIELD(ScreenInfo.MAX_X_EDITOR);
			        	ScreenInfo.setMAX_Y_GAME_FIELD(ScreenInfo.MAX_Y_EDITOR);
			        	
			        	Scroller.setMIN_X_TRANSLATE(0.0f);
			        	Scroller.setMIN_Y_TRANSLATE(0.0f);
			        	Scroller.setMAX_X_TRANSLATE(ScreenInfo.MAX_X_EDITOR);
			        	Scroller.setMAX_Y_TRANSLATE(ScreenInfo.MAX_Y_EDITOR);
			        	Scroller.MAX_X_POSITION_TO_SEE_WHEN_TRASLATE = ScreenInfo.MAX_X_EDITOR;
			        	Scaler.MAX_LEVEL_SCALE = Scaler.MIN_SCALE;
			        	GameWorld.objm.resetStaticObject();
			        	EditorInfo.toStartNow = false;
			        	
			    	}
			    	else if(mode == EDITOR_PLAY_FIRST){
			        	//MODEL RECORDS
			    		String levelRecords = EditorInfo.level.getLevelRecordsLastSaved();
			    		NewLevel.generateLevelFromRecords(levelRecords,EDITOR_PLAY);
			        	EditorInfo.editing_records = new UndoObject(levelRecords, 
								Scaler.getScaleFactor(), Scroller.getXtranslateFactor(), 
								Scroller.getYtranslateFactor());
			        	if(GameWorld.objm.editorPlayCondition() == false){
			        		mCurrGameMode = EDITOR;
			        		mode = EDITOR;
			        		resetSingleLevel();
			        		NewLevel.generateLevelFromRecords(levelRecords,mode);
				        	EditorInfo.editing_records = new UndoObject(levelRecords, 
									Scaler.getScaleFactor(), Scroller.getXtranslateFactor(), 
									Scroller.getYtranslateFactor());
			        		toSignalErrorPalyEditor = true;
			        	}
			        	else{
			        		mCurrGameMode = EDITOR_PLAY;
			        		mode = EDITOR_PLAY;
			        	}
			    	}
			    	// Among the defined modes, only EDITOR reaches this branch, because
			    	// EDITOR_PLAY_FIRST has been resolved above. Objects are slept, and the flag
			    	// is then set back on, which does not wake them.
			    	if(mode != PLAY && mode != EDITOR_PLAY && mode != REVIEWER_PLAY){
			    		GameWorld.objm.setAllSleep();
			    		setEnableWorldUpdate(true);
			    	}
			    	
			    	
			    	
			    	// The score is zeroed again after generation, as is the level's statistics.
			    	NewLevel.setScore(0);
			    	GameInfo.initLevel();
			    	//LEVEL BACKGROUND
			    	BackgroundManager.setBackgroundInit(NewLevel.backgroundTheme, (int)ScreenInfo.MAX_X_GAME_FIELD, (int)ScreenInfo.MAX_Y_GAME_FIELD);
			    	////Bullet
				    	Fionda.bulletAnimated = new ArrayList();
			    	    // The camera target defaults to 0,0. When a slingshot exists, X centres on
			    	    // the first one at the user scale. For example, centerX 1000, half width
			    	    // 400 and scale 2 give 1000 - 200 = 800. Y is centerY minus a fixed 400.
			    	    InputHandler.lastFiondaTransX = 0;//for last transX
				    	InputHandler.lastFiondaTransY = 0;//for last transY
				    	
				    	if(GameWorld.objm.fiondeCounter > 0 &&
				    			GameWorld.objm.fionde != null){
				    		InputHandler.lastFiondaTransX = (int)(GameWorld.objm.fionde[0].centerX - ((ScreenInfo.REFER_SCREEN_HALF_WIDTH)/(Scaler.getScaleFactorByUser())));//for last transX
					    	InputHandler.lastFiondaTransY = (int) (GameWorld.objm.fionde[0].centerY - 400);//for last transY
					    	// Makes the first automatic return to the slingshot in
					    	// updateAfterFinishDraw use goTo with both flags true.
					    	firstGoToOfLevel = true;
				    	}
				    	
				    	if(InputHandler.fiondaSelected != null)
				    		InputHandler.fiondaSelected.clear();
				    	
				    	lastTransX = 0;
				    	lastTransY = 0;
				    	lastScale = 0;
				    	
				    	// Timing statistics in GameThreadGL and GLSurfaceView restart for each
				    	// level.
				    	GameThreadGL.physTotal = 0;
				    	GameThreadGL.physCounter = 0;
				    	GameThreadGL.maxPhys = 0;
				    	GameThreadGL.minPhys = 0;
				    	GameThreadGL.framesCounter = 0;
				    	
				    	GLSurfaceView.swapTotal = 0;
				    	GLSurfaceView.swapCounter = 0;
				    	GLSurfaceView.drawTotal = 0;
				    	GLSurfaceView.drawCounter = 0;
				    	GLSurfaceView.swapMax = 0;
				    	GLSurfaceView.swapMin = 0;
				    	GLSurfaceView.drawMax = 0;
				    	GLSurfaceView.drawMin = 0;
				    	
				    	// Stops any scroll or zoom still running from the previous level before
				    	// play resumes in EXPLORING.
				    	Scroller.stopScroll();
				    	Scaler.stopScaling();
				    	MenuManager.hideNextBulletLayout();
				    	
				    	mCurrGameState = EXPLORING;

			    	// The tip is posted only when the in-game menu is the current one.
			    	if(MenuManager.currentMenu == MyMenu.INGAME){
						Game.sendEmptyMessage(InGame.tipCreator);
					}
			    	if (WITH_MEMORYINFO) {
			    		ActivityManager am = (ActivityManager)SystemInfo.context.getSystemService("activity");
						ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
						am.getMemoryInfo(outInfo);
						Log.d("MEMORY_INFO", "LoadLevelEnd: availmem:"+outInfo.availMem+", lowMemory:"+outInfo.lowMemory+", thresold:"+outInfo.threshold);
						Log.d("MEMORY_INFO", "Objects: Ice used = "+WorldObject.iceMemory);
			        	Log.d("MEMORY_INFO", "Objects: Wood used = "+WorldObject.woodMemory);
			        	Log.d("MEMORY_INFO", "Objects: Stone used = "+WorldObject.stoneMemory);
			        	
			        	Log.d("MEMORY_INFO", "Objects: normalTarget used = "+WorldObject.normalTargetMemory);
			        	Log.d("MEMORY_INFO", "Objects: MediumTarget used = "+WorldObject.mediumTargetMemory);
			        	Log.d("MEMORY_INFO", "Objects: HeavyTarget used = "+WorldObject.HeavyTargetMemory);
			        	Log.d("MEMORY_INFO", "Objects: NormalBullet used = "+WorldObject.normalBulletMemory);
					}
			    	
			    	return true;
				}
				/**
				 * Rebuilds the editor level from reloadingString. World updates are disabled
				 * during generation; afterwards objects are slept and updates are re-enabled in
				 * EDITOR mode.
				 */
				public static boolean reloadLevel(){
					boolean surfaceDataInitialized = SystemInfo.SURFACE_DATA_INITIALIZED;
					//RESET DATA
					RecordLevel.xTrans = 0;
					RecordLevel.yTrans = 0;
					GameWorld.firstTime = true;
					resetSingleLevel();
					setEnableWorldUpdate(false);
					gameStatus = GAME_STATUS_PLAYING;
			    	NewLevel.generateLevelFromRecords(reloadingString,EDITOR);
			    	
		    		if(RightMenu.initialized){
						boolean upperHudInitialized = UpperHud.initialized;
		    		}
			        
			        
			        GameWorld.objm.setAllSleep();
			        setEnableWorldUpdate(true);
			        mCurrGameMode = EDITOR;
				    // The saved zoom and pan are applied after resetSingleLevel, because that
				    // method calls Scroller.reset.
				    Scaler.setScaleFactor(reloadingScale);
				    Scroller.setXtranslateFactor(reloadingxTrans);
				    Scroller.setYtranslateFactor(reloadingyTrans);
				    mCurrGameState = EXPLORING;
				    
			        GameWorld.objm.resetStaticObject();
			        return true;
				}
				public static void restartLevel(int mode){
					initializeLevel(mode);
				}
				/**
				 * Useful for restart/new level
				 */
				public static void restartLevel(){
					initializeLevel(mCurrGameMode);
				}
				
				/**
				 * Moves to the next global id only while it is below the total. On the last level
				 * the same level reloads; with 60 levels, id 60 stays 60. The game-over counter is
				 * cleared before loading.
				 */
				public static void nextLevel(){
					if(levelSelected.id_global < LevelManager.getTotalLevelLength()){
						levelSelected = LevelManager.getLevelInfo(levelSelected.id_global+1);
						LevelMenu.levelSelectedIdGlobal = levelSelected.id_global;
					}
					InGame.gameOverCounter = 0;
					SystemInfo.gameThread.unpause(GameThread.LOADING_LEVEL);
				}
				/**
				 * Stops at id 1, so at the first level the same level reloads.
				 */
				public static void prevLevel(){
					if(levelSelected.id_global > 1){
						levelSelected = LevelManager.getLevelInfo(levelSelected.id_global-1);
						LevelMenu.levelSelectedIdGlobal = levelSelected.id_global;
					}
					SystemInfo.gameThread.unpause(GameThread.LOADING_LEVEL);
				}
				
				
				/**
				 * The editor always resumes in EXPLORING, because pause does not save the state in
				 * editor mode.
				 */
				public static void unpause() {
					if(mCurrGameMode != EDITOR){
						mCurrGameState = mBeforePauseGameState;
					}
					else{
						mCurrGameState = GameHandler.EXPLORING;
					}
					SystemInfo.gameThread.unpause(GameThread.JUST_PAUSING);
				}

				/**
				 * Acts only when not already paused. A repeated call therefore cannot overwrite
				 * mBeforePauseGameState with PAUSED. The alert fields are cleared first in every
				 * case.
				 */
				public static void pause() {
					Game.ALERT_MSG = null;
					Game.ALERT_TITLE = null;

					if(mCurrGameState != GameHandler.PAUSED){
						SystemInfo.gameThread.pause();
						
						String _msg = "";
						
						// PLAY and EDITOR_PLAY show their own pause dialogs, and the editor posts
						// its menu handler. Other modes, such as REVIEWER_PLAY, only pause the
						// thread and change state.
						if(mCurrGameMode != EDITOR){
							if(mCurrGameState != GameHandler.PAUSED){
								mBeforePauseGameState = mCurrGameState;
							}
					        if(mCurrGameMode == PLAY){
					        	_msg = "";
					        	InGame.showAlertPauseMenu(SystemInfo.context, _msg);
					        }
					        else if(mCurrGameMode == EDITOR_PLAY){
					        	EditorInGamePlay.showAlertPauseMenu(SystemInfo.context, _msg);
					        }
						}
						else if(mCurrGameMode == EDITOR){
							Game.sendEmptyMessage(EditorInGame.editorMenu_show_handler);
						}
						mCurrGameState = GameHandler.PAUSED;
					}
				}
				
				/**
				 * Outside the editor, pauses the thread and shows results with credits awarded in
				 * PLAY. In every mode it ends the slingshots, and in EDITOR_PLAY it marks the
				 * level completed at 100.
				 */
				public static void finishLevel() {
					gameStatus = GAME_STATUS_FINISHED;
					
					if(mCurrGameMode != EDITOR){
						SystemInfo.gameThread.pause();
				        mCurrGameState = PAUSED;
				        
				        int bonus = GameWorld.objm.getBonusBulletLeft();
				        int score = NewLevel.score;
				        String finished_msg = SystemInfo.context.getResources().getString(R.string.ScoreMSG_Congratulations);
				        
			        	if(mCurrGameMode == PLAY){
		        			MissionManager.finishLevel();
					        
				        	// Asks for a rating on every twelfth global level (12, 24, ...) while
				        	// the profile has not rated yet.
				        	if(levelSelected != null && (levelSelected.id_global%12 == 0) && UserProfile.getAlreadyRated() == 0){
				        		Game.rating_alert.sendEmptyMessage(0);
				        	}
				        	// The total adds the bonus for bullets left to the score: a score of
				        	// 3500 and a bonus of 500 show a total of 4000.
				        	Game.ALERT_MSG = "Bonus : "+bonus+
					        "\nScore : "+score+
					        "\nTotal : "+(score+bonus);
					        Game.ALERT_TITLE = finished_msg;
				        	
				        	//more credits the first time the level is completed
				        	if(levelSelected != null){
				        		// A stored score of 100 or less counts as a first completion and
				        		// earns CREDITS_WON_PER_GAME_FIRST_TIME (10). Otherwise
				        		// CREDITS_WON_PER_GAME (4) is earned. Both the won and the left
				        		// totals grow by the same amount.
				        		if(levelSelected.getYourscore() <= 100){
				        			UserProfile.addCreditsWon(GameInfo.CREDITS_WON_PER_GAME_FIRST_TIME, true);
					        		UserProfile.addCreditsLeft(GameInfo.CREDITS_WON_PER_GAME_FIRST_TIME, true);
					        		Game.TOAST_MSG = "+"+GameInfo.CREDITS_WON_PER_GAME_FIRST_TIME+" Credits";
					        		Game.toast.sendEmptyMessage(0);
				        		}
				        		else{
				        			UserProfile.addCreditsWon(GameInfo.CREDITS_WON_PER_GAME, true);
					        		UserProfile.addCreditsLeft(GameInfo.CREDITS_WON_PER_GAME, true);
					        		Game.TOAST_MSG = "+"+GameInfo.CREDITS_WON_PER_GAME+" Credits";
					        		Game.toast.sendEmptyMessage(0);
				        		}
				        		// Any exception from storing the score is swallowed, so the finish
				        		// dialog and music still follow.
				        		try{
				        			levelSelected.setYourscore((score+bonus));
				        		}catch (Exception e) {
			        			}
				        	}
				        	InGame.showAlertFinishLevelMenu(SystemInfo.context, Game.ALERT_MSG);
				            Music.finishLevel();
			        	}
			        	else if(mCurrGameMode == EDITOR_PLAY){
				        	Game.ALERT_MSG = "Bonus : "+bonus+
					        "\nScore : "+score+
					        "\nTotal : "+(score+bonus);
				        	Game.ALERT_TITLE = finished_msg;
			        		 
			        		 EditorInGamePlay.showAlertFinishLevelMenu(SystemInfo.context, Game.ALERT_MSG);
			        	}
			        	else{
			        		Game.ALERT_TITLE = null;
			        	}
					}
					if(mCurrGameMode == EDITOR_PLAY){
						EditorInfo.statusCompleted = 100;
					}
					GameWorld.objm.finishFionde();
				}
				/**
				 * Sets GAME_OVER in every mode. Outside the editor it pauses, ends the slingshots
				 * before showing the dialog, and in PLAY closes the missions.
				 */
				public static void gameOver() {
					gameStatus = GAME_STATUS_GAME_OVER;
					if(mCurrGameMode != EDITOR){
						SystemInfo.gameThread.pause();
				        mCurrGameState = PAUSED;
				        
				        GameWorld.objm.finishFionde();
				        if(mCurrGameMode == PLAY){
				        	InGame.showAlertGameOverMenu(SystemInfo.context, Game.ALERT_MSG);
				        	MissionManager.finishLevel();
				        }
				        else if(mCurrGameMode == EDITOR_PLAY){
				        	EditorInGamePlay.showAlertGameOverMenu(SystemInfo.context, Game.ALERT_MSG);
				        }
					}
				}
				/**
				 * Per-frame order: world physics first, then the score and impact drawers,
				 * background scheduling and sound. The editor's own update runs only in EDITOR
				 * mode.
				 */
				public static void update(){
					GameWorld.updateWorld();
					ScoreDrawer.update();
				    CloudImpactDrawer.update();
					Background.scheduleDraw();
					Music.updateSound();
					if(mCurrGameMode == EDITOR){
						EditorInfo.update();
					}
				}
				/**
				 * Counts consecutive frames in which the whole world is asleep.
				 * FRAME_AFTER_WHICH_SLEEP sets how many frames are needed.
				 */
				public static int counterSleep = 0;
				public static int FRAME_AFTER_WHICH_SLEEP = 60;
				public static int counterScreenStopped = 0;
				public static float lastTransX = 0.0f;
				public static float lastTransY = 0.0f;
				public static float lastScale = 0.0f;
				public static boolean textureLoaded = false;
				public static boolean allStarted = false;
				public static boolean firstGoToOfLevel = false;
				/**
				 * Runs outside the editor while updates are enabled. After FRAME_AFTER_WHICH_SLEEP
				 * consecutive sleeping frames, with no arrow bullet turning, it returns to
				 * EXPLORING and disables updates. One active frame resets the count: 59 sleeping
				 * frames followed by a moving one start again from 0.
				 */
				public static void updateAfterFinishDraw(){
					ScreenManager.update();
					if(mCurrGameMode != EDITOR && enableWorldUpdate){
						counterScreenStopped = 0;
						boolean allSleeping = GameWorld.checkSleeping();
					
						if(allSleeping && Fionda.isFocusOnArrowBulletTurning() == false){
							counterSleep++;
							if(counterSleep >= FRAME_AFTER_WHICH_SLEEP){
								mCurrGameState = EXPLORING;
								setEnableWorldUpdate(false);
								
								// The view returns to the slingshot only if one exists, none is
								// selected and no touch is down. Otherwise updates stop but the
								// camera stays put.
								if(GameWorld.objm.fiondeCounter > 0 &&
									InputHandler.fiondaSelected != null && 
					    			InputHandler.fiondaSelected.size() == 0 &&
					    			InputHandler.isDown == false){
									//DO THIS ONLY IF AT LEAST ONE FIONDE IS ALIVE AND ALL THE OTHER CONDITIONS ARE TRUE
									if(firstGoToOfLevel){
										// Only the first return after a load uses both goTo flags;
										// later returns pass false for both.
										Scroller.goTo(InputHandler.lastFiondaTransX, InputHandler.lastFiondaTransY,true,true);
										firstGoToOfLevel = false;
									}
									else{
										Scroller.goTo(InputHandler.lastFiondaTransX, InputHandler.lastFiondaTransY,false,false);
									}
									Scaler.goTo(Scaler.getScaleFactorByUser());
									Fionda.bulletAnimated.clear();
								}
								
								
								// Reset after stopping, so the next shot's countdown starts from
								// zero.
								counterSleep = 0;
							}
						}
						else{
							counterSleep = 0;
						}
					}
				}
				public static int interStitialCounter = 0;
}
