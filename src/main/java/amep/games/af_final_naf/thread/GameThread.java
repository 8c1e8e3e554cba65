package amep.games.af_final_naf.thread;

import amep.games.af_final_naf.Game;
import amep.games.af_final_naf.GameHandler;
import amep.games.af_final_naf.infoinit.SystemInfo;
import amep.games.af_final_naf.input.EditorInputHandler;
import amep.games.af_final_naf.input.InputHandler;
import amep.games.af_final_naf.input.InputObject;
import amep.games.af_final_naf.menu.EditorInGame;
import amep.games.af_final_naf.world.GameWorld;
import amep.games.af_final_naf.world.bullet.Bullet;
import amep.games.af_final_naf.world.fionda.Fionda;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Base game loop thread. Input arrives from the UI thread through a bounded queue and is processed
 * on this thread.
 */
public abstract class GameThread extends Thread
{
	/* Stops the animation? */
	protected boolean isFinished;
	
	/** The state constants */
	public static final int RUNNING = 0;
	public static final int PAUSED = 1;
	public static final int STARTING = 2;
	/**
	 * JUST_PAUSING is a short grace state. The run loop sleeps PAUSING_TIME and then goes back to
	 * RUNNING, unless something changed the state in between.
	 */
	public static final int JUST_PAUSING = 3;
	public static final int LEVEL_FINISHED = 4;
	public static final int GAME_OVER = 5;
	public static final int LOADING_LEVEL = 6;
	public static final int RE_LOADING_LEVEL = 7;
	
	public int counterFinishLevelState = 0;
	/**
	 * Number of loop passes the finish condition must hold before the level counts as finished.
	 */
	public static final int FRAME_FINISHED_LEVEL = 200;
	
	/** The state */
	protected int mCurrState;
	
	protected static final int PAUSING_TIME = 200;
	
	public static int counterToWait = 0;
	public static int THRESHOLD_TO_WAIT = 500;
	
	/* A surface holder */
	public SurfaceHolder mSurfaceHolder;
	
	/* The application context */
	protected final Context mContext;
	
	protected long totUpdateFps = 0;
	protected long totUpdateFpsCounter = 0;
	
	protected long totDrawFps = 0;
	protected long totDrawFpsCounter = 0;
	
	protected int averageUpdateFps = 0;
	protected int averageDrawFps = 0;
	
	protected int exceptionCounter = 0;

	/**
	 * Capacity 80. When the queue is full, put() blocks the calling thread until processInput
	 * drains it.
	 */
	protected final ArrayBlockingQueue<InputObject> inputQueue = new ArrayBlockingQueue<InputObject>(80);
	
	/* The mutex of the input queue */
	protected final Object inputQueueMutex = new Object();
	
	public boolean started = false;

	public GameThread
	(
		SurfaceHolder surfaceHolder,
		Context context
	)
	{
		mSurfaceHolder = surfaceHolder;
		mContext = context;
		mCurrState = RUNNING;
		isFinished = false;
		SystemInfo.gameThread = this;
	}

	public void pause()
	{
		setMCurrState(PAUSED);
	}
	
	public void unpause(int newStatus)
	{
		// No notify happens while STARTING or JUST_PAUSING, but the finished flag is always
		// cleared.
		if( mCurrState != STARTING && mCurrState != JUST_PAUSING )
		{
			setMCurrState(newStatus);

			if(GameHandler.WITH_THREAD_LOG)Log.d("AF","Try to acquire lock on GameThreadGL.this GameThreadGL.unpause");
			
			// Wakes the run loop, which waits on this object while PAUSED.
			synchronized(this) 
			{
				notify();
			}
		}
		setFinished(false);
	}
	
	
///////////////////////////////////////////////////////////////////////////
//////////////////////////////KEY HANDLERS ////////////////////////////////
///////////////////////////////////////////////////////////////////////////
	
	/**
	 * Called when a key was pressed down and not handled by any of the views
	 * inside of the activity. So, for example, key presses while the cursor 
	 * is inside a TextView will not trigger the event (unless it is a navigation
	 * to another object) because TextView handles its own key presses.
	 *
	 * @param input describing the key event.
	 * @return True if the event was handled, false otherwise.
	 */
	boolean doKeyDown(InputObject input) 
	{
		if(input.keyCode  == KeyEvent.KEYCODE_BACK)
		{
			// BACK is always consumed so the system does not close the activity.
			return true;
		}
		// HOME is left to the system.
		if( input.keyCode == KeyEvent.KEYCODE_HOME )
			return false;
		else if (input.keyCode == KeyEvent.KEYCODE_MENU)
		{
			if(GameHandler.mCurrGameMode != GameHandler.EDITOR)
				GameHandler.pause();
			return true;
		}
		else if
		(
			GameHandler.mCurrGameMode != GameHandler.PLAY &&
			GameHandler.mCurrGameMode != GameHandler.EDITOR_PLAY &&
			GameHandler.mCurrGameMode != GameHandler.REVIEWER_PLAY
		){
			// editor mode
			if(GameHandler.mCurrGameMode == GameHandler.EDITOR)
			{
				Game.sendEmptyMessage(EditorInGame.confirmExitShow);
				return true;
			}
		}
		else
		{
			GameHandler.pause();
			return true;
		}
		
		return false;
	}

	public boolean doKeyUp(InputObject input) 
	{
		if(input.keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}
		if (input.keyCode == KeyEvent.KEYCODE_HOME)
		{
			return true;
		}
		return false;
	}
	
	public void setMCurrState(int m)
	{
		mCurrState = m;
	}
	
	public void setFinished(boolean f)
	{
		isFinished = f;
	}
	
	public int getMCurrState()
	{
		return mCurrState;
	}
	
	public SurfaceHolder getMSurfaceHolder() 
	{
		return mSurfaceHolder;
	}

	public void setMSurfaceHolder (SurfaceHolder mSurfaceHolder) 
	{
		this.mSurfaceHolder = mSurfaceHolder;
	}

	public boolean isFinished() 
	{
		return isFinished;
	}

	public Context getMContext() 
	{
		return mContext;
	}

	/**
	 * Feed an input obejct to the game thread
	 */
	public void feedInput(InputObject input) 
	{
		// No lock is held here: processInput needs inputQueueMutex to drain a full queue.
		/* Adds the event to the queue */
		try {inputQueue.put(input);} catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Processes a list of events.
	 */
	protected void processInput() 
	{
		// Checked without the lock as a cheap shortcut; a put that happens right after this check
		// is handled on the next call.
		if(!inputQueue.isEmpty())
		{
			if(GameHandler.WITH_THREAD_LOG)Log.d("AF","Try to acquire lock on GameThread.inputQueueMutex GameThread.processInput");
	
			synchronized(inputQueueMutex) 
			{
				ArrayBlockingQueue<InputObject> temp = inputQueue;
				while(!temp.isEmpty())
				{
					try
					{
						InputObject input = temp.take();
						if(input.eventType == InputObject.EVENT_TYPE_KEY)
							processKeyEvent(input);
						else if(input.eventType == InputObject.EVENT_TYPE_TOUCH)
							processMotionEvent(input);

						// Each input goes back to the pool after it is handled, so its fields must
						// not be read after this point.
						input.returnToPool();
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	protected void processMotionEvent(InputObject input)
	{
		boolean ok = false;
		
		/* Check if gesture mode can be used */
		if( GameHandler.mCurrGameMode == GameHandler.PLAY ||
			GameHandler.mCurrGameMode == GameHandler.EDITOR_PLAY ||
			GameHandler.mCurrGameMode == GameHandler.REVIEWER_PLAY
		){
			//Used to prevent involuntary pause
			if( 
				GameHandler.PAUSED != GameHandler.mCurrGameState && 
				GameHandler.LOADING_GAME != GameHandler.mCurrGameState 
			){
				if(!ok)
				{
					/* Input given to the standard input */
					InputHandler.handleEvent(input);
					
					//can run any shooting effect when the fire buttons is released
					//NOTE: preventing unisgnificant action
					if(
						input.canRunEffect && 
						( 
							input.action == InputObject.ACTION_TOUCH_DOWN ||
							input.action == InputObject.ACTION_MULTITOUCH_DOWN ||
							input.action == InputObject.ACTION_TOUCH_UP 
						)
					)
					{
						if(GameWorld.objm == null) return;
						
						Bullet bb;
						
						ArrayList<Bullet> bullets = Fionda.getBulletHasFocus();
						if(bullets != null)
						{
							for(int i=0,size=bullets.size();i<size;i++)
							{
								bb = bullets.get(i);
								if(bb!= null)
									bb.effect();
							}
						}
						// Bullets queued during the effects replace the current focus set, and the
						// queue is then emptied.
						Fionda.clearBulletHasFocus();
						
						//Add all new bullets
						bullets = Fionda.getBulletHasFocusQueue();
						if(bullets != null)
						{
							for(int i=0,size=bullets.size();i<size;i++)
							{
								bb = bullets.get(i);
								if(bb!= null)
									Fionda.addBulletHasFocus(bb);
							}
							
							Fionda.clearBulletHasFocusQueue();
						}
					}
				}
			}
		}
		else if( GameHandler.mCurrGameMode == GameHandler.EDITOR )
		{
			//Input given to the editor
			EditorInputHandler.handleEvent(input);
		}
	}
	
	/**
	 * Basic key processing
	 */
	public void processKeyEvent(InputObject input)
	{
		if( input.action == InputObject.ACTION_KEY_DOWN)
			doKeyDown(input);
		else if( input.action == InputObject.ACTION_KEY_UP )
			doKeyUp(input);
	}

}
