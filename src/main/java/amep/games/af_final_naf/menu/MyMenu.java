/*
 * Base for every screen held by `MenuManager`, together with the screen indexes and the root
 * layouts all screens share. The constants index `MenuManager.menus`, and `TOTAL_MENU` sets its
 * length. The static roots are assigned in `MenuManager.initialize`, nulled by `flushLayouts` and
 * used by any menu to place its views.
 */
package amep.games.af_final_naf.menu;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public abstract class MyMenu {
	
	
	public static final int MAIN_MENU = 0;
	public static final int LEVEL_MENU = 1;
	public static final int EDITOR_MENU = 2;
	public static final int REV_MENU = 3;
	public static final int HIGHSCORE_MENU = 4;
	
	public static final int INGAME = 5;
	public static final int EDITOR_MENU_IN_GAME = 6;
	public static final int EDITOR_MENU_IN_GAME_PLAY = 7;
	public static final int REV_MENU_IN_GAME_PLAY = 8;
	
	public static final int CREDITS_MENU = 9;
	
	public static final int TOTAL_MENU = 10;
	
	
	public static LinearLayout root_right_missions;
	
	public static LinearLayout root_bottom;
	public static LinearLayout root_left;
	public static LinearLayout root_right;
	public static LinearLayout root_top;
	
	public static LinearLayout root_loading;
	
	public static LinearLayout root_center_menu;
	public static LinearLayout root_center_tip;
	
	public static LinearLayout root_center_ingame_menu;
	
	
	public static LinearLayout root_center_editoringameplay_menu;
	
	
	public static LinearLayout root_center_ingame_menu_background;
	
	/**
	 * Identifies the screen; set once by the constructor.
	 */
	public int menuType;
	
	
	public MyMenu(int menuType){
		this.menuType = menuType;
	}
	
	
	/**
	 * Called once per instance by `MenuManager.initialize`, before any `onCreate`.
	 */
	public abstract void initialize(Context c);
	
	public abstract void onCreate(Context c);
	public abstract void onDestroy(Context c);
	
	public abstract void onWindowFocusChanged(Context c, boolean hasFocus);

	public abstract boolean onKeyUp(Context c, int keyCode, KeyEvent event);
	public abstract boolean onKeyDown(Context c, int keyCode, KeyEvent event);
	
	public abstract void onRefresh(Context c);
	

}
