/*
 * Runs the game's single Android activity: it builds the UI message handlers, the OpenGL renderer
 * and surface, starts the billing service and the game thread, and hands key, focus and touch
 * input to MenuManager or GameInputHandler. Other code shows toasts, alerts and purchase dialogs
 * by first setting the shared static text fields and then sending an empty message to the matching
 * static handler. Lifecycle callbacks pause or stop the game thread and close the database. The
 * open menu and level are saved to the Bundle and restored from it. destroyGameThread shuts down
 * the renderer thread and then the game thread, joining each one.
 */
package amep.games.af_final_naf;

import amep.games.af_final_naf.billing.BillingHelper;
import amep.games.af_final_naf.billing.BillingService;
import amep.games.af_final_naf.database.DB;
import amep.games.af_final_naf.database.DBManager;
import amep.games.af_final_naf.draw.renderer.GLGameRenderer;
import amep.games.af_final_naf.infoinit.Music;
import amep.games.af_final_naf.infoinit.ScreenInfo;
import amep.games.af_final_naf.infoinit.SystemInfo;
import amep.games.af_final_naf.input.GameInputHandler;
import amep.games.af_final_naf.menu.MenuManager;
import amep.games.af_final_naf.menu.MyMenu;
import amep.games.af_final_naf.menu.editormenu.EditorInfo;
import amep.games.af_final_naf.menu.editormenu.MyLevelManager;
import amep.games.af_final_naf.menu.editormenu.UndoObject;
import amep.games.af_final_naf.menu.levelmenu.LevelManager;
import amep.games.af_final_naf.menu.levelmenu.LevelMenu;
import amep.games.af_final_naf.mission.MissionManager;
import amep.games.af_final_naf.surface.GLSurfaceView;
import amep.games.af_final_naf.thread.GameThread;
import amep.games.af_final_naf.util.ViewCreator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.utils.GdxNativesLoader;

public class Game extends Activity
{
	//MESSAGES
	public static final String SIS_CURR_MENU = "SIS_CURR_MENU";
	
	/**
	 * Bundle keys written by onSaveInstanceState and read back by onRestoreInstanceState.
	 */
	public static final String SIS_EDITOR_LEVEL_ID_INTERNAl = "SIS_EDITOR_LEVEL_ID_INTERNAl";
	public static final String SIS_EDITOR_LEVEL_RECORDS     = "SIS_EDITOR_LEVEL_RECORDS";
	public static final String SIS_EDITOR_GAME_MODE         = "SIS_EDITOR_GAME_MODE";
	
	public static final String SIS_LEVEL_ID               = "SIS_LEVEL_ID";
	
	//INFO MESSAGES
	public static String TOAST_MSG;
	/**
	 * Text read by the toast, alert and loading handlers only when they run, so a caller must set
	 * it before sending the message. These are shared statics, so the last value written before
	 * the handler runs is the one shown.
	 */
	public static String TOAST_MSG_LONG;
	public static String ALERT_TITLE;
	public static String ALERT_MSG;
	public static String LOADING_MSG;
	
	//INFO HANDLERS
	public static Handler toast;
	/**
	 * Each handler here is null until initializeHandlers runs from onCreate. The no-argument
	 * Handler constructor binds to the looper of the thread that creates it, so messages sent from
	 * the game or loader threads are handled on the thread that ran onCreate.
	 */
	public static Handler toast_long;
	public static Handler alert;
	public static Handler loadingMsg;
	public static Handler inapp_purchase_home_alert;
	public static Handler inapp_purchase_chooser_alert;
	public static Handler inapp_purchase_level_unlocker_alert;
	public static Handler inapp_purchase_unlocker_alert;
	public static Handler rating_alert;
	public static Handler mTransactionHandler; 
	
	public static int handleMessageCounter = 1000000;
	
	/**
	 * Created in initializeHandlers; the loadingMsg handler copies LOADING_MSG into it.
	 */
	public TextView loadingTExtView;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
    	super.onCreate(savedInstanceState);
    	
    	// Memory figures are logged only when this flag is set; this has no effect on setup.
    	if(GameHandler.WITH_MEMORYINFO)
    	{
	    	
			android.app.ActivityManager am = (android.app.ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    	android.app.ActivityManager.MemoryInfo mi = new android.app.ActivityManager.MemoryInfo();
	    	am.getMemoryInfo(mi);
	    	Log.d("MEMORY_INFO","GameSSStart: availmem:" +  mi.availMem + ", lowMemory:" + mi.lowMemory + ", thresold:" + mi.threshold) ;
    	}
    	
    	Initializer.onCreate(this);
    	SystemInfo.game=this;
    	// Must precede findViewById, which looks up the GL surface view in this layout.
    	setContentView(R.layout.main);
		GdxNativesLoader.load();
	    // Runs before the billing setup below, so mTransactionHandler and the alert handlers
	    // already exist when BillingHelper receives them.
	    initializeHandlers();
	    Initializer.initializeAll(this);
	    MenuManager.currentMenu=MyMenu.MAIN_MENU;
	    MenuManager.onCreate(this);
	    
	    //OPEN THINGS
	    SystemInfo.glGameRenderer = new GLGameRenderer(this);
	    SystemInfo.glSurfaceView  = (GLSurfaceView)findViewById(R.id.glsurfaceview);
		SystemInfo.glSurfaceView.setRenderer(SystemInfo.glGameRenderer);
		
		// The game thread is paused before it is started, so it does not advance the game until
		// something later resumes it.
		SystemInfo.gameThread.pause();
		startService(new Intent(this, BillingService.class));
		BillingHelper.setCompletedHandler(mTransactionHandler);
		SystemInfo.gameThread.start();
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	Initializer.onResume(this);
    	
    	// If showing the dialog throws, the reference stays null and the background thread skips
    	// cancelling it.
    	AlertDialog synchProgressDialogTemp = null;
		try
		{
			synchProgressDialogTemp = ProgressDialog.show(this, "Initializing...", "Please wait...", true, true,null);
		}
		catch (Exception e) 
		{
			synchProgressDialogTemp = null;
		}
		final AlertDialog synchProgressDialogT = synchProgressDialogTemp;
		
		// Waits 2 s, runs the database-backed initialization off the UI thread, waits 2 s more,
		// then cancels the dialog, so the dialog stays up for at least about 4 s. An interrupted
		// sleep is only printed and the steps go on.
		new Thread(){public void run()
		{
			 try 
			 {Thread.sleep(2000);} 
			 catch (InterruptedException e1) 
			 {e1.printStackTrace();}
    	 
				 Initializer.initializeAllWithDB(Game.this);
				 
			try 
			 {Thread.sleep(2000);} 
			 catch (InterruptedException e1) 
			 {e1.printStackTrace();}
			 
			if(synchProgressDialogT != null && synchProgressDialogT.isShowing())
				synchProgressDialogT.cancel();
		}}.start();
		
		// Tracing started here is stopped in destroyGameThread.
		if(GameHandler.withProfiler)
			Debug.startMethodTracing(GameHandler.PROFILING_FILE);
    }
   
    
    /**Prepares the handlers that need to be created in this activity.
     * 
     */
    public void initializeHandlers()
    {
    	// Runs when BillingHelper reports a completed transaction, and acts only if the latest
    	// purchase is marked purchased. The product id picks the credit count that is shown; for
    	// example, inapp10000credits gives "purchased 10000 credits". Any id not listed keeps the
    	// default of 3.
    	mTransactionHandler = new Handler() 
    	{
        	public void handleMessage(Message msg) 
        	{
        		if(BillingHelper.latestPurchase.isPurchased())
                {
                	ALERT_TITLE = "PURCHASE COMPLETED!!";
                	int diff = 3;
                	if("amep.games.af_final_naf.inapp3000credits".equals(BillingHelper.latestPurchase.productId))
                		diff = 3000;
                	else if("amep.games.af_final_naf.inapp10000credits".equals(BillingHelper.latestPurchase.productId))
                		diff = 10000;
                	else if("amep.games.af_final_naf.inapp20000credits".equals(BillingHelper.latestPurchase.productId))
                		diff = 20000;
                	else if("amep.games.af_final_naf.inapp50000credits".equals(BillingHelper.latestPurchase.productId))
                		diff = 50000;
                	else if("amep.games.af_final_naf.inapp100000credits".equals(BillingHelper.latestPurchase.productId))
                		diff = 100000;
                	ALERT_MSG = "Thank you!!\nYou have just purchased ";
    				ALERT_MSG += diff; 
    				ALERT_MSG += " credits.\nNow you have ";
    				ALERT_MSG += UserProfile.getCreditsLeft(); 
    				ALERT_MSG += " credits!!";
                	// Refreshes the current menu, then raises the alert through the alert handler
                	// using the title and message built above.
                	MenuManager.menus[MenuManager.currentMenu].onRefresh(SystemInfo.context);
                	alert.sendEmptyMessage(0);
                }
        	}
		};
    	
		toast=new Handler()
	    {
	    	public void handleMessage(Message m)
	    	{
	    		Toast.makeText(SystemInfo.context, TOAST_MSG, Toast.LENGTH_SHORT).show();
	    	}
	    };
	    
	    
	    toast_long=new Handler()
	    {
	    	public void handleMessage(Message m)
	    	{
	    		Toast.makeText(SystemInfo.context, TOAST_MSG_LONG, Toast.LENGTH_LONG).show();
	    	}
	    };
	    
	      
	    alert = new Handler() 
	    {
	        public void handleMessage(Message m)
	        {
	        	try
	        	{
	        		// The dialog is half the screen width; for example, an 800-pixel-wide screen
	        		// gives 400. Any failure in building or showing it is printed and not
	        		// rethrown.
	        		ViewCreator.createSimpleDialog(Game.this, ALERT_TITLE, ALERT_MSG,Gravity.CENTER,(int)(ScreenInfo.DEVICE_SCREEN_WIDTH/2.0F)).show();
	        	}
	        	catch(Exception e)
	        	{
	        		e.printStackTrace();
	        	}
	        }
	    };
	    
	    inapp_purchase_home_alert = new Handler() 
	    {
	        public void handleMessage(Message m)
	        {
	        	try
	        	{
	        		// If the user profile did not load, no purchase dialog opens; the same alert
	        		// handler shows an explanation instead.
	        		if(!UserProfile.LOADED_CORRECTLY)
	        		{
	        			ALERT_MSG = "SDCard not loaded correctly, cannot purchase credits, contact us via email.";
	        			ALERT_TITLE = "IN APP PURCHASE";
	        			alert.sendEmptyMessage(0);
	        		}
	        		else
	        			ViewCreator.createInApp_Home(Game.this).show();
	        	}
	        	catch(Exception e)
	        	{
	        		e.printStackTrace();
	        	}
	        }
	    };
	    
	    inapp_purchase_chooser_alert = new Handler() 
	    {
	        public void handleMessage(Message m)
	        {
	        	try
	        	{
	        		ViewCreator.createInApp_PurchaseChooser(Game.this).show();
	        	}
	        	catch(Exception e)
	        	{
	        		e.printStackTrace();
	        	}
	        }
	    };
	    
	    inapp_purchase_level_unlocker_alert = new Handler() 
	    {
	        public void handleMessage(Message m)
	        {
	        	try
	        	{
	        		// Reads LevelMenu.levelSelectedLockedIdGlobal when the message is handled, so
	        		// that field must be set before the message is sent.
	        		ViewCreator.createInApp_LevelUnlocker(Game.this, LevelMenu.levelSelectedLockedIdGlobal).show();
	        	}
	        	catch(Exception e)
	        	{
	        		e.printStackTrace();
	        	}
	        }
	    };
	    
	    inapp_purchase_unlocker_alert = new Handler() 
	    {
	        public void handleMessage(Message m)
	        {
	        	try
	        	{
	        		ViewCreator.createInApp_Unlocker(Game.this).show();
	        	}
	        	catch(Exception e)
	        	{
	        		e.printStackTrace();
	        	}
	        }
	    };
	    
	    rating_alert = new Handler() 
	    {
	        public void handleMessage(Message m)
	        {
	        	try
	        	{
	        		ViewCreator.createRatingDialog(Game.this).show();
	        	}
	        	catch(Exception e)
	        	{
	        		e.printStackTrace();
	        	}
	        }
	    };
	    
	    loadingTExtView = new TextView(this);
	    loadingMsg = new Handler() 
	    {
	        public void handleMessage(Message m)
	        {loadingTExtView.setText(LOADING_MSG);}
	    };
    }
    
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The result returned by MenuManager decides whether the activity reports the key as
		// consumed; the same holds for onKeyUp below.
		return MenuManager.onKeyDown(keyCode,event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode,KeyEvent event)
	{
		return MenuManager.onKeyUp(keyCode,event);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		MenuManager.onWindowFocusChanged(SystemInfo.context,hasFocus);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean used=false;
		
		// The four play menus are the ones that take touch input; other menus leave the event
		// unused.
		if((MenuManager.currentMenu==MyMenu.INGAME) || (MenuManager.currentMenu==MyMenu.EDITOR_MENU_IN_GAME)
				|| (MenuManager.currentMenu==MyMenu.EDITOR_MENU_IN_GAME_PLAY) || (MenuManager.currentMenu==MyMenu.REV_MENU_IN_GAME_PLAY))
		{
			used = GameInputHandler.processMotionEvent(event);
		}
		// Returns false for every menu other than the four play menus, so those touches are
		// reported as not consumed.
		return used; 
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Any exception while restoring, for example a level lookup failing, falls back to opening
		// the main menu.
		try
		{
			// Bundle.getInt returns 0 and getString returns null when a key is absent.
			int levelIdInternal  = savedInstanceState.getInt(SIS_EDITOR_LEVEL_ID_INTERNAl);
			String records = savedInstanceState.getString(SIS_EDITOR_LEVEL_RECORDS);
			int levelId          = savedInstanceState.getInt(SIS_LEVEL_ID);
			int currMenu         = savedInstanceState.getInt(SIS_CURR_MENU);
			// The selected game level is restored only when the saved menu was INGAME.
			if(currMenu==MyMenu.INGAME)
			{
				GameHandler.levelSelected = LevelManager.getLevelInfo(levelId);
				LevelMenu.levelSelectedIdGlobal = levelId;
			}
				// The editor level is reloaded for every saved menu, at its last saved version,
				// even when levelIdInternal was saved as -1.
				EditorInfo.level = MyLevelManager.getLevel(levelIdInternal);
				EditorInfo.versionType =DB.VERSIONTYPE_LAST_SAVED;
				
			// Editing records are restored only for the two editor game menus; the other menus
			// start with none.
			if((currMenu==MyMenu.EDITOR_MENU_IN_GAME) || (currMenu==MyMenu.EDITOR_MENU_IN_GAME_PLAY))
				EditorInfo.editing_records = new UndoObject(records,0.25F, 0.0F, 0.0F);
			else
				EditorInfo.editing_records = null;
			
			//NOW OPEN THE MENU
			MenuManager.open(this, MyMenu.MAIN_MENU);
			// Opens the chain of parent menus below MAIN_MENU in order before the saved menu,
			// instead of opening the saved menu alone.
			if(currMenu==MyMenu.EDITOR_MENU_IN_GAME)
			{
				MenuManager.open(this, MyMenu.EDITOR_MENU);
				MenuManager.open(this, MyMenu.EDITOR_MENU_IN_GAME);
			}
			else if(currMenu==MyMenu.EDITOR_MENU_IN_GAME_PLAY)
			{
				MenuManager.open(this, MyMenu.EDITOR_MENU);
				MenuManager.open(this, MyMenu.EDITOR_MENU_IN_GAME);
				MenuManager.open(this, MyMenu.EDITOR_MENU_IN_GAME_PLAY);
			}
			else if(currMenu == MyMenu.INGAME)
			{
				MenuManager.open(this, MyMenu.LEVEL_MENU);
				LevelMenu.currentVisualization = LevelMenu.VISUALIZATION_LEVEL;
				// Integer division maps the level to its group; for example, if GROUPS_LEVEL_NUM
				// were 10, level 23 would give group 2.
				LevelMenu.levelGroup = levelId/LevelMenu.GROUPS_LEVEL_NUM;
				MenuManager.open(this, MyMenu.INGAME);
			}
			else if(currMenu == MyMenu.REV_MENU_IN_GAME_PLAY)
			{
				MenuManager.open(this, MyMenu.REV_MENU);
				MenuManager.open(this, MyMenu.REV_MENU_IN_GAME_PLAY);
			}
			else
				MenuManager.open(this, currMenu);
		}
		catch(Exception e)
		{
			MenuManager.currentMenu=MyMenu.MAIN_MENU;
			MenuManager.open(this, MyMenu.MAIN_MENU);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// -1 and an empty string mark that no editor level, records or game level exist when
		// saving.
		int levelIdInternal=-1; 
		if(EditorInfo.level != null)
			levelIdInternal = EditorInfo.level.id_internal;
		String records = "";
		if(EditorInfo.editing_records !=null)
			records = EditorInfo.editing_records.levelRecords;
		int levelId=-1;
		if(GameHandler.levelSelected != null)
			levelId = GameHandler.levelSelected.id_global;
			
		savedInstanceState.putInt(SIS_EDITOR_LEVEL_ID_INTERNAl, levelIdInternal);
		savedInstanceState.putString(SIS_EDITOR_LEVEL_RECORDS, records);
		savedInstanceState.putInt(SIS_LEVEL_ID, levelId);
		savedInstanceState.putInt(SIS_CURR_MENU, MenuManager.currentMenu);   
	}
	
	@Override
	protected void onDestroy()
    {
    	// Pauses the game thread and waits 200 ms before destroying the threads. After that the
    	// sound, shared state, database and billing service are shut down, and only then is
    	// super.onDestroy called.
    	if(SystemInfo.gameThread!=null)
    		SystemInfo.gameThread.pause();
    	try 
		{
			Thread.sleep(200);
		} 
		catch (InterruptedException e) 
		{e.printStackTrace();}
		destroyGameThread(SystemInfo.gameThread);
    	Music.setSound(false);
    	Initializer.resetAll();
    	DBManager.getInstance().closeDB();
    	BillingHelper.stopService();
    	super.onDestroy();
    }
	
	public static void destroyGameThread(GameThread thread)
    {
    	// Ends the method tracing started in onResume when profiling is on.
    	if(GameHandler.withProfiler)
			Debug.stopMethodTracing();
		boolean retry=true;
		GameHandler.allStarted = true;
		// Sets mDone and wakes every thread waiting on sGLThreadManager so the renderer thread can
		// see the flag. It then joins that thread, retrying after any interrupt until the join
		// completes, and clears the reference.
		if(SystemInfo.glGameRendererThread!=null &&!SystemInfo.glGameRendererThread.mDone)
    	{
    		SystemInfo.glGameRendererThread.mDone = true;
            synchronized(GLSurfaceView.sGLThreadManager) 
            {
            	GLSurfaceView.sGLThreadManager.notifyAll();
            }
            
    		while(retry)
			{
				try 
				{
					SystemInfo.glGameRendererThread.join();
					retry=false;
				} 
				catch (InterruptedException e) {}
			}
    		SystemInfo.glGameRendererThread = null;
    	}
		
		// Marks the game thread finished and notifies both its own monitor and
		// SystemInfo.updating, so it wakes whichever wait it is blocked in. It then joins it,
		// retrying after interrupts.
		if(thread!=null && !thread.isFinished())
    	{
			retry = true;
	    	if(thread!=null &&!thread.isFinished())
	    	{
	    		thread.setFinished(true);
	    		synchronized(thread)
	    		{
	    			thread.notify();
	    		}
	    		synchronized(SystemInfo.updating)
	    		{
	    			SystemInfo.updating.notify();
	    		}
	    		while(retry)
				{
					try 
					{
						thread.join();
						retry=false;
					}
					catch (InterruptedException e) {};
				}
	    	}
    	}
    }
	
	@Override
    public void onStop()
	{
		// Only the four play menus need GameHandler.pause; the game thread is paused, sound is
		// turned off and the database is closed whichever menu is open.
		super.onStop();
		// Only the four play menus run a game that needs its own pause; the game thread is
		// paused in every case.
		if((MenuManager.currentMenu == MyMenu.INGAME)|| (MenuManager.currentMenu == MyMenu.EDITOR_MENU_IN_GAME) 
				|| (MenuManager.currentMenu == MyMenu.EDITOR_MENU_IN_GAME_PLAY) || (MenuManager.currentMenu == MyMenu.REV_MENU_IN_GAME_PLAY))
    		GameHandler.pause();
    	SystemInfo.gameThread.pause();
    	Music.setSound(false);
    	DBManager.getInstance().closeDB();
    	// Reset on every stop, together with closing the database above.
    	MissionManager.initialized = false;
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Wraps sendEmptyMessage so that a failure is printed rather than thrown. For example, a
	 * handler that is still null before initializeHandlers has run causes a NullPointerException
	 * that is caught here.
	 */
	public static void sendEmptyMessage(Handler h)
	{
		try
		{
			h.sendEmptyMessage(0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
