/*
 * Holds the fixed credit-economy values and per-level statistics counters for the game, and
 * initLevel resets all of those counters to zero. GameHandler reads the credit constants when
 * charging or rewarding a game and calls initLevel while resetting or loading a level.
 */
package amep.games.af_final_naf;

//MANAGE THE LEVEL INFO TO SHOW, CRED PER GAME STANDARD VALUES,...
public class GameInfo {
	/**
	 * With these values in GameHandler, a game costs 1 credit up front. A first completion then
	 * pays 10, a net gain of 9, and later wins pay 4, a net gain of 3.
	 */
	public static final int CREDITS_COST_PER_GAME = 1;
	public static final int UNLOCK_LEVEL_COST = 200;
	public static final int UNLOCK_GROUP_ADD = 100;
	public static final int UNLOCK_GROUP_BASE_COST = 800;
	public static final int CREDITS_WON_PER_GAME = 4;
	public static final int CREDITS_WON_PER_GAME_FIRST_TIME = 10;
	public static final int EDITOR_ACCEPTED = 150;
	public static final int INITIAL_CREDITS = 300;
	public static final int SKIPPING_COST = 400;
	public static final String ID_PREFIX = "AFNAFx";
	//****************************
	public static int wall_ice_destroyed; 
	public static int wall_wood_destroyed;
	public static int wall_stone_destroyed; 
	public static int target_normal_destroyed; 
	public static int target_medium_destroyed; 
	public static int target_heavy_destroyed; 
	public static int wall_TNT_destroyed; 
	public static int points_gained; 

	public static int credits_gained; 
	public static int times_frog_normal;
	public static int times_frog_enlarge; 
	public static int times_frog_mult;
	public static int times_frog_bomb;
	public static int times_frog_arrow; 
	public static int times_frog_speed; 

	public static int times_frog_granade;
	public static int times_frog_manualbomb; 
	public static int times_frog_mult_speed; 
	public static int times_frog_granade_arrow; 
	public static int times_frog_granade_manualbomb;
	public static int times_frog_mult_arrow;
	public static int times_frog_mult_manualbomb;
	
	public static int out_of_screen_frog; 
	public static int out_of_screen_wall; 
	
	/**
	 * Clears every statistic declared above, including each of the thirteen frog-use counters, so
	 * values never carry from one level into the next.
	 */
	public static void initLevel(){
		wall_ice_destroyed  = 0;
		wall_wood_destroyed = 0;
		wall_stone_destroyed = 0;
		target_normal_destroyed = 0;
		target_medium_destroyed = 0;
		target_heavy_destroyed = 0;
		wall_TNT_destroyed = 0;
		points_gained = 0;
		
		credits_gained = 0;
		times_frog_normal = 0;
		times_frog_arrow = 0;
		times_frog_bomb = 0;
		times_frog_enlarge = 0;
		times_frog_granade_arrow = 0;
		times_frog_granade_manualbomb = 0;
		times_frog_granade = 0;
		times_frog_manualbomb = 0;
		times_frog_mult_arrow = 0;
		times_frog_mult_manualbomb = 0;
		times_frog_mult_speed = 0;
		times_frog_mult = 0;
		times_frog_speed = 0;
		
		out_of_screen_frog = 0;
		out_of_screen_wall = 0;
	}
}
