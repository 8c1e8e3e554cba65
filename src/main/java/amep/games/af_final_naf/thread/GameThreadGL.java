/*
 * Runs the GL game loop on its own thread and switches on the inherited state on each pass. In
 * RUNNING it steps the game about every DRAW_INTERVAL milliseconds and hands each finished update
 * to the GL renderer through SystemInfo.updating and GLSurfaceView.sGLThreadManager, so updates
 * and draws alternate. PAUSED blocks until unpause notifies, JUST_PAUSING waits briefly before
 * resuming, and the two loading states retry level setup while still requesting frames. Every pass
 * then checks for level end or game over and for a pending editor alert; the loop ends only once
 * isFinished is set.
 */
package amep.games.af_final_naf.thread;

import amep.games.af_final_naf.Game;
import amep.games.af_final_naf.GameHandler;
import amep.games.af_final_naf.draw.renderer.RenderScheduler;
import amep.games.af_final_naf.infoinit.SystemInfo;
import amep.games.af_final_naf.input.InputHandler;
import amep.games.af_final_naf.level.NewLevel;
import amep.games.af_final_naf.menu.EditorInGame;
import amep.games.af_final_naf.menu.InGame;
import amep.games.af_final_naf.menu.MenuManager;
import amep.games.af_final_naf.menu.MyMenu;
import amep.games.af_final_naf.surface.GLSurfaceView;
import amep.games.af_final_naf.world.GameWorld;
import amep.games.af_final_naf.world.object.WorldObject;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;

public class GameThreadGL extends GameThread
{	
	/**
	 * Minimum spacing between update steps in milliseconds. Because the test below is strict, a
	 * step runs only once more than 20 ms have passed.
	 */
	static public final long DRAW_INTERVAL = 20;
	
	public static int physTotal = 0;
	public static int physCounter = 0;
	public static int MAX_TEST_FRAMES = 200;
	public static int framesCounter = 0;
	public static int maxPhys = 0;
	public static int minPhys = 999999;
	public static boolean scalingZoomingOut = true;
	
	/* Constructor */
	public GameThreadGL
	(
		SurfaceHolder surfaceHolder, 
		Context context
	)
	{
		super(surfaceHolder,context);
	}

	@Override
	public void run()
	{
		long currTime;
		
		long previousTimeInstant = 0;
		
		// Clears input flags so this thread starts with no press, scaling or shooting phase in
		// progress.
		InputHandler.isDown = false;
		InputHandler.scalingPhase = false;
		
		InputHandler.scalingPhase = false;
		InputHandler.shootingPhase = false;
		
		started = true;	

		previousTimeInstant = System.currentTimeMillis();
		
		// These are the pass counter for the editor alert delay and the score-message throttle,
		// which leaves at least 16 update steps between sends.
		int toSignalErrorPalyEditorCounter = 0;
		int counterLatUpdateScore = 0;
		int lastScore = NewLevel.score;
		
		while( !isFinished ) 
		{					
			currTime = System.currentTimeMillis();
			
			if(mCurrState == RUNNING)
			{
				if( currTime - previousTimeInstant > DRAW_INTERVAL )
				{
					previousTimeInstant = currTime;

					try
					{
						long start = System.currentTimeMillis();
						
						synchronized(SystemInfo.updating)
						{
							// If the renderer's startDraw flag is still set from the last
							// handed-over frame, the step blocks on SystemInfo.updating until
							// another thread notifies it, so the update waits for that frame.
							if(SystemInfo.glGameRendererThread.startDraw)
							{
								try
								{
									SystemInfo.updating.wait();
								}
								catch(InterruptedException e)
								{
									e.printStackTrace();
								}
							}
							
							// Zeroed before the update so the NANOTIMING log below prints values
							// from this step only.
							WorldObject.updatePosNano = 0;
							WorldObject.scheduleDrawNano = 0;
							WorldObject.imChooserNano = 0;
							WorldObject.postCondDrawNano = 0;
							WorldObject.preCondPosNano = 0;
							
							long startUpdate = System.currentTimeMillis();
							
							/* Update the game state */
							GameHandler.update();
							
							// The infos message goes out only when the score has changed and more
							// than 15 steps have passed since the last send. It is sent from a new
							// short-lived thread.
							if(lastScore != NewLevel.score && counterLatUpdateScore > 15)
							{
								lastScore = NewLevel.score;
								counterLatUpdateScore = 0;
								
								new Thread()
								{
									public void run()
									{
										Game.sendEmptyMessage(InGame.infosHandler);
									}
								}.start();
							}
							else
							{
								counterLatUpdateScore++;
							}
							
							long elapsedUpdate = System.currentTimeMillis()-startUpdate;
							
							//wait for draw()
							synchronized (GLSurfaceView.sGLThreadManager) 
							{
								/* Process the input */
								processInput();
								
								// Runs after processInput in the same locked block, so input
								// handled in this step is applied before the frame is scheduled.
								GameHandler.updateAfterFinishDraw();
								
								RenderScheduler.startDraw();
								
								// Setting startDraw and calling notifyAll hands the frame to the
								// GL thread; the next step then waits on SystemInfo.updating while
								// this flag is still set.
								SystemInfo.glGameRendererThread.startDraw = true;
								GLSurfaceView.sGLThreadManager.notifyAll();
							}
							
							if(GameHandler.withDebugger)
							{
								Log.d
								(
									"NANOTIMING", 
									"UpdatePos: "+WorldObject.updatePosNano+
									", SchDraw: "+WorldObject.scheduleDrawNano+
									", PreCond: "+WorldObject.preCondPosNano+
									", PostCond: "+WorldObject.postCondDrawNano+
									", ImCh: "+WorldObject.imChooserNano
								);
								
								long elapsed = System.currentTimeMillis()-start;
								
								Log.d
								(
									"TIMING",
							        new StringBuilder
							        (
							        	"Update Physics - ")
							        		.append(GameWorld.physMs)
							        		.append(" ms")
											.append("Update BodiesData - ")
											.append(GameWorld.physMs2)
											.append(" ms")
											.append(", ContactsSolver - ")
											.append(GameWorld.contactsMs)
											.append(" ms")
											.append(", ContactsSolverIn - ")
											.append(GameWorld.contactsMs2)
											.append(" ms")
											.append(", Update Obj Pos - ")
											.append(GameWorld.objPosMs)
											.append(" ms")
											.append(", Handler Update - ")
											.append(elapsedUpdate)
											.append(" ms")
											.append(", Total - ")
											.append(elapsed)
											.append(" ms")
										.toString()
								);
							}
						}
					}
					catch(Exception e)
					{
						// An exception in a step is printed and the loop carries on; if the throw
						// comes before the locked block, that step's frame is not handed over.
						e.printStackTrace();
					}
				}
				else
				{
					//wait the extra time
					try
					{
						// Sleeps for the rest of the interval: 12 ms after the last step it sleeps
						// 8 ms, and at exactly 20 ms it sleeps 0 and the next pass runs the step.
						Thread.sleep(DRAW_INTERVAL-(currTime-previousTimeInstant));
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
			else if( mCurrState == PAUSED )
			{
				if(GameHandler.WITH_THREAD_LOG)Log.d("AF","Try to acquire lock on GameThreadGL.this GameThreadGL.run");
				
				synchronized(this) 
				{
					try
					{
						// Checked under the lock unpause() notifies with, so a notify cannot fall
						// between the check and the wait; the loop checks the state again.
						if( mCurrState == PAUSED )
							wait();
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
			
			/* After pause, should enter in a state of inactivity... */
			if( mCurrState == JUST_PAUSING )
			{
				//wait a little time...
				try
				{
					// Holds off for PAUSING_TIME (200 ms). RUNNING is restored only if no other
					// thread changed the state in the meantime.
					GameThreadGL.sleep(PAUSING_TIME);
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
				}
				
				/* Statuses still corresponds */
				if( mCurrState == JUST_PAUSING )
					mCurrState = RUNNING;
			}
			
			/* Load levels here */
			if( mCurrState == LOADING_LEVEL )
			{
				//update loading text
				Game.sendEmptyMessage(MenuManager.showLoadingLevel);				
				// initializeLevel is retried on each pass until it returns true. Meanwhile a frame
				// is requested and the loop sleeps 40 ms, and the show-loading message is sent
				// again on every pass.
				if(GameHandler.initializeLevel())
				{
					mCurrState = RUNNING;
					Game.sendEmptyMessage(MenuManager.hideLoadingLevel);
				}
				else
				{
					//wait for draw()
					synchronized (GLSurfaceView.sGLThreadManager)
					{
						RenderScheduler.startDraw();
						
						SystemInfo.glGameRendererThread.startDraw = true;
						GLSurfaceView.sGLThreadManager.notifyAll();
					}
					
					try
					{
						Thread.sleep(40);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			
			else if( mCurrState == RE_LOADING_LEVEL )
			{		
				// Same retry scheme as loading, but without the loading messages.
				if(GameHandler.reloadLevel())
				{
					mCurrState = RUNNING;
				}
				else
				{
					synchronized (GLSurfaceView.sGLThreadManager)
					{
						RenderScheduler.startDraw();
						
						SystemInfo.glGameRendererThread.startDraw = true;
						GLSurfaceView.sGLThreadManager.notifyAll();
					}
					
					try
					{
						Thread.sleep(40);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			
			// End-of-level checks run only on the three play menus, outside pause and outside editor
			// mode.
			if( 
				GameHandler.PAUSED != GameHandler.mCurrGameState && //not in pause mode
				GameHandler.mCurrGameMode != GameHandler.EDITOR && //not in editor mode
				(
					MenuManager.currentMenu == MyMenu.INGAME || 
					MenuManager.currentMenu == MyMenu.EDITOR_MENU_IN_GAME_PLAY || 
					MenuManager.currentMenu == MyMenu.REV_MENU_IN_GAME_PLAY
				)
			)
			{
				// counterFinishLevelState counts consecutive loop passes with the level finished,
				// including passes that only sleep, so it is not a frame count; after
				// FRAME_FINISHED_LEVEL (200) the level ends. Finish is tested first, so game over
				// applies only when the level is not finished, and it ends the game on its first
				// pass.
				if(GameWorld.checkLevelFinishedConditions() || GameHandler.gameStatus == GameHandler.GAME_STATUS_FINISHED)
				{				
					counterFinishLevelState++;
					
					if(counterFinishLevelState >= FRAME_FINISHED_LEVEL)
					{
						counterFinishLevelState = 0;
						mCurrState = LEVEL_FINISHED;
						GameHandler.finishLevel();
					}
				}
				else if(GameWorld.checkGameOverConditions() || GameHandler.gameStatus == GameHandler.GAME_STATUS_GAME_OVER)
				{
					mCurrState = GAME_OVER;
					GameHandler.gameOver();
				}
				else 
				{
					// Any pass with neither condition restarts the finish count, so the 200 passes
					// must be uninterrupted.
					counterFinishLevelState = 0;
				}
			}

			// The cannot-play alert is raised on the sixth pass that sees the flag, after which
			// the flag and the counter are reset.
			if(GameHandler.toSignalErrorPalyEditor)
			{
				toSignalErrorPalyEditorCounter++;
				
				if(toSignalErrorPalyEditorCounter > 5)
				{
					//the current mode is editor because here i am!
					EditorInGame.createCannotPlayAlert(SystemInfo.context);
					GameHandler.toSignalErrorPalyEditor = false;
					toSignalErrorPalyEditorCounter = 0;
				}
			}
		}
	}

}
