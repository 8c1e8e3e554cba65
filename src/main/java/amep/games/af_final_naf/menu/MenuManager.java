/*
 * Holds every screen in a static array indexed by the `MyMenu` constants and forwards lifecycle
 * and key events to the current one. `initialize` needs an `Activity`: it looks up the shared root
 * layouts, creates and initializes each menu, then creates handlers that other code messages to
 * show or hide the loading overlay or open the level menu. `open` switches screens by destroying
 * the current menu, changing `currentMenu` and creating the new one. `flushLayouts` empties every
 * root and reruns `initialize`.
 */
package amep.games.af_final_naf.menu;

import amep.games.af_final_naf.Game;
import amep.games.af_final_naf.GameHandler;
import amep.games.af_final_naf.R;
import amep.games.af_final_naf.UserProfile;
import amep.games.af_final_naf.infoinit.Music;
import amep.games.af_final_naf.infoinit.SystemInfo;
import amep.games.af_final_naf.menu.editormenu.EditorMenu;
import amep.games.af_final_naf.menu.highscores.HighscoreMenu;
import amep.games.af_final_naf.menu.levelmenu.LevelMenu;
import amep.games.af_final_naf.util.Utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

public class MenuManager {
	
	/**
	 * Indexed by `MyMenu` constants and sized `TOTAL_MENU`; dispatch methods check the current
	 * slot for null before using it.
	 */
	public static MyMenu[] menus;

	
	
	public static int currentMenu = MyMenu.MAIN_MENU;
	
	/**
	 * Created in `initialize` with no-argument `Handler`s, so they run on that calling thread's
	 * looper; messages sent from other threads are handled there, where the views can be changed.
	 */
	public static Handler showLoadingLevel;
	public static Handler hideLoadingLevel;
	
	public static Handler openLevelMenu;
	
	/**
	 * The roots are assigned before any menu's `initialize` runs, so menus can attach views to
	 * them while initializing.
	 */
	public static void initialize(Context c){
		
		menus = new MyMenu[MyMenu.TOTAL_MENU];

		MyMenu.root_right_missions = (LinearLayout)((Activity)c).findViewById(R.id.Root_Right_mission);
		MyMenu.root_bottom = 	(LinearLayout)((Activity)c).findViewById(R.id.Root_Bottom);
		MyMenu.root_left = 	(LinearLayout)((Activity)c).findViewById(R.id.Root_Left);
		MyMenu.root_right = 	(LinearLayout)((Activity)c).findViewById(R.id.Root_Right);
		MyMenu.root_top = 	(LinearLayout)((Activity)c).findViewById(R.id.Root_Top);
		
		MyMenu.root_loading = 	(LinearLayout)((Activity)c).findViewById(R.id.Root_Loading);
		MyMenu.root_center_tip = (LinearLayout)((Activity)c).findViewById(R.id.Root_Center_Tip);
		// empty click listeners keep touches from reaching the views underneath
		MyMenu.root_center_ingame_menu_background = (LinearLayout)((Activity)c).findViewById(R.id.Root_Center_InGame_Menu_Background);
		MyMenu.root_center_ingame_menu_background.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { }
		});
		MyMenu.root_center_editoringameplay_menu = (LinearLayout)((Activity)c).findViewById(R.id.Root_Center_EditorInGamePlay_Menu);
		MyMenu.root_center_editoringameplay_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { }
		});
		
		
		// Also given an empty listener so touches on the pause panel stop there.
		MyMenu.root_center_ingame_menu = (LinearLayout)((Activity)c).findViewById(R.id.Root_Center_InGame_Menu);
		
		MyMenu.root_center_ingame_menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		MyMenu.root_center_menu = (LinearLayout)((Activity)c).findViewById(R.id.Root_Center_Menu);
		
		MyMenu.root_center_menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//no-do
			}
		});
		
		
		
		MyMenu.root_center_tip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		// Each menu is constructed and initialized in turn; `currentMenu` is not changed here, so
		// after `flushLayouts` the same index stays current.
		menus[MyMenu.MAIN_MENU] = new Home();
		menus[MyMenu.MAIN_MENU].initialize(c);
		
		menus[MyMenu.LEVEL_MENU] = new LevelMenu();
		menus[MyMenu.LEVEL_MENU].initialize(c);
		
		menus[MyMenu.EDITOR_MENU] = new EditorMenu();
		menus[MyMenu.EDITOR_MENU].initialize(c);
		
		menus[MyMenu.EDITOR_MENU_IN_GAME] = new EditorInGame();
		menus[MyMenu.EDITOR_MENU_IN_GAME].initialize(c);
		
		menus[MyMenu.EDITOR_MENU_IN_GAME_PLAY] = new EditorInGamePlay();
		menus[MyMenu.EDITOR_MENU_IN_GAME_PLAY].initialize(c);
		
		menus[MyMenu.INGAME] = new InGame();
		menus[MyMenu.INGAME].initialize(c);
		
		menus[MyMenu.CREDITS_MENU] = new Credits();
		menus[MyMenu.CREDITS_MENU].initialize(c);
	
		menus[MyMenu.HIGHSCORE_MENU] = new HighscoreMenu();
		menus[MyMenu.HIGHSCORE_MENU].initialize(c);
		
		
		
		
		//GAME HANDLER
		showLoadingLevel = new Handler(){
			@Override
			public void handleMessage(Message m) {
				MyMenu.root_loading.setVisibility(View.VISIBLE);
			}
		};
		
		hideLoadingLevel = new Handler(){
			@Override
			public void handleMessage(Message m) {
				MyMenu.root_loading.setVisibility(View.GONE);
			}
		};
		
		openLevelMenu = new Handler(){
			@Override
			public void handleMessage(Message m) {
				// The handler has no context of its own, so it opens the menu with the global
				// `SystemInfo.context`.
				MenuManager.open(SystemInfo.context, MyMenu.LEVEL_MENU);
			}
		};
		//GAME HANDLER
	}
	
	/**
	 * Each root is emptied recursively and its static reference dropped. Then `initialize` finds
	 * the roots again and builds fresh instances of all menus.
	 */
	public static void flushLayouts(){
		

		
		removeAllChilds(MyMenu.root_right_missions);
		MyMenu.root_right_missions = null;
		
		removeAllChilds(MyMenu.root_bottom);
		MyMenu.root_bottom = null;
		removeAllChilds(MyMenu.root_left);
		MyMenu.root_left = null;
		removeAllChilds(MyMenu.root_right);
		MyMenu.root_right = null;
		removeAllChilds(MyMenu.root_top);
		MyMenu.root_top = null;
		removeAllChilds(MyMenu.root_center_menu);
		MyMenu.root_center_menu = null;
		removeAllChilds(MyMenu.root_center_tip);
		MyMenu.root_center_tip = null;
		
		
		
		removeAllChilds(MyMenu.root_center_ingame_menu);
		MyMenu.root_center_ingame_menu = null;
		
		removeAllChilds(MyMenu.root_center_editoringameplay_menu);
		MyMenu.root_center_editoringameplay_menu = null;
		
		removeAllChilds(MyMenu.root_center_ingame_menu_background);
		MyMenu.root_center_ingame_menu_background = null;
		
		
		
		// `System.gc` is only a request to the runtime.
		try{
			System.gc();
			System.gc();
			System.gc();
		}
		catch (Exception e){
			e.printStackTrace();
		}
		
		
		initialize(SystemInfo.context);
	}
	
	
	/**
	 * Null is ignored. Nested `LinearLayout`s are emptied depth-first, and other children only
	 * lose their drawing cache. Children are removed only after the loop, so the count read before
	 * it stays valid for every index.
	 */
	public static void removeAllChilds(LinearLayout l){
		if(l != null){
			int childs = l.getChildCount();
			
			for (int i = 0; i < childs; i++) {
				
				View v = l.getChildAt(i);

				
				if(v != null && v instanceof LinearLayout){
					removeAllChilds((LinearLayout)v);
				}
				else if(v != null){
					v.destroyDrawingCache();
					if(v.getDrawingCache() != null)
						v.getDrawingCache().recycle();
					
				}
				
			}
			
			l.setVisibility(View.GONE);
			

			l.destroyDrawingCache();
			if(l.getDrawingCache() != null)
				l.getDrawingCache().recycle();
			
			l.removeAllViews();
		}
	}
	
	
	/**
	 * Example: `open(c, MyMenu.LEVEL_MENU)` while on the main menu calls the main menu's
	 * `onDestroy`, sets `currentMenu` to 1, then calls the level menu's `onCreate`. Nothing
	 * happens if `initialize` has not run yet.
	 */
	public static void open(Context c, int newMenu){
		
		if(GameHandler.WITH_MEMORYINFO)
			Utils.logHeap(c.getClass(), "OpenMenuStart");

		if(menus == null || menus[currentMenu] == null) return;
		
		// The old menu is destroyed before the index changes so its own `onDestroy` runs, not the
		// new menu's.
		MenuManager.onDestroy(c);
		currentMenu = newMenu;
		MenuManager.onCreate(c);
		
		// Sound is reapplied from the stored setting after every switch.
		Music.setSound(UserProfile.getSoundEnabled());
		
		if(GameHandler.WITH_MEMORYINFO)
			Utils.logHeap(c.getClass(), "OpenMenuEnd");
	}

	
	
	public static void onCreate(Context c){
		if(menus == null || menus[currentMenu] == null) return;
		menus[currentMenu].onCreate(c);
	}
	
	public static void onDestroy(Context c){
		if(menus == null || menus[currentMenu] == null) return;
		menus[currentMenu].onDestroy(c);
	}
	
	
	
	
	/**
	 * Only regaining focus reapplies the stored sound setting; losing focus changes nothing here.
	 */
	public static void onWindowFocusChanged(Context c, boolean hasFocus){
		if(hasFocus)
			Music.setSound(UserProfile.getSoundEnabled());
	}
	
	 
	/**
	 * Returning false when no menu is active reports the key as not handled.
	 */
	public static boolean onKeyUp(int keyCode, KeyEvent event) {
		
		if(menus == null || menus[currentMenu] == null)
			return false;
		
		return menus[currentMenu].onKeyUp(SystemInfo.context, keyCode, event);
	}
	
	
	public static boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(menus == null || menus[currentMenu] == null)
			return false;
		
		return menus[currentMenu].onKeyDown(SystemInfo.context, keyCode, event);
	}
	
	/**
	 * Only the in-game and editor play screens have a next-bullet panel; on any other screen this
	 * does nothing.
	 */
	public static void showNextBulletLayout(){
		if(currentMenu == MyMenu.INGAME){

			if(InGame.nextBulletInfoHandler_show != null)
				Game.sendEmptyMessage(InGame.nextBulletInfoHandler_show);
		}
		else if(currentMenu == MyMenu.EDITOR_MENU_IN_GAME_PLAY){
			if(EditorInGamePlay.nextBulletInfoHandler_show != null)
				Game.sendEmptyMessage(EditorInGamePlay.nextBulletInfoHandler_show);
		}
	}
	
	public static void hideNextBulletLayout(){
		if(currentMenu == MyMenu.INGAME){

			if(InGame.nextBulletInfoHandler_hide != null)
				Game.sendEmptyMessage(InGame.nextBulletInfoHandler_hide);
		}
		else if(currentMenu == MyMenu.EDITOR_MENU_IN_GAME_PLAY){
			if(EditorInGamePlay.nextBulletInfoHandler_hide != null)
				Game.sendEmptyMessage(EditorInGamePlay.nextBulletInfoHandler_hide);
		}
	}


}
