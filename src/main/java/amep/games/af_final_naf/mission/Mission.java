package amep.games.af_final_naf.mission;

import amep.games.af_final_naf.Game;
import amep.games.af_final_naf.GameInfo;
import amep.games.af_final_naf.R;
import amep.games.af_final_naf.UserProfile;
import amep.games.af_final_naf.database.DBManager;
import amep.games.af_final_naf.draw.TextureManager;
import amep.games.af_final_naf.infoinit.ScreenInfo;
import amep.games.af_final_naf.util.ViewCreator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A single mission: its type (1 to 23), level, activation flag and running progress value. The
 * threshold and credit reward are not stored; they are always derived from type and level by
 * setMissionValues.
 */
public class Mission {

	public static final float MISSION_THRESHOLD_MULTIPLIER_01 = 1.3f; // Ice blocks
	public static final int 	MISSION_THRESOLD_01 = 10;
	public static final float MISSION_THRESHOLD_MULTIPLIER_02 = 1.3f; // Wooden blocks
	public static final int 	MISSION_THRESOLD_02 = 8;
	public static final float MISSION_THRESHOLD_MULTIPLIER_03 = 1.3f; // Stone blocks
	public static final int 	MISSION_THRESOLD_03 = 6;
	public static final float MISSION_THRESHOLD_MULTIPLIER_04 = 1.3f; // TNT blocks
	public static final int 	MISSION_THRESOLD_04 = 10;
	public static final float MISSION_THRESHOLD_MULTIPLIER_05 = 1.3f; // Normal green targets
	public static final int 	MISSION_THRESOLD_05 = 20;
	public static final float MISSION_THRESHOLD_MULTIPLIER_06 = 1.3f; // Red normal targets
	public static final int 	MISSION_THRESOLD_06 = 15;
	public static final float MISSION_THRESHOLD_MULTIPLIER_07 = 1.3f; // Black normal targets
	public static final int 	MISSION_THRESOLD_07 = 10;
	public static final float MISSION_THRESHOLD_MULTIPLIER_08 = 1.3f; // Points
	public static final int 	MISSION_THRESOLD_08 = 500000;
	public static final float MISSION_THRESHOLD_MULTIPLIER_09 = 1.3f; // Times normal frog
	public static final int 	MISSION_THRESOLD_09 = 8;
	public static final float MISSION_THRESHOLD_MULTIPLIER_10 = 1.3f; // Times fast frog
	public static final int 	MISSION_THRESOLD_10 = 8;
	public static final float MISSION_THRESHOLD_MULTIPLIER_11 = 1.3f; // Times reproducible frog
	public static final int 	MISSION_THRESOLD_11 = 6;
	public static final float MISSION_THRESHOLD_MULTIPLIER_12 = 1.3f; // Times flower frog
	public static final int 	MISSION_THRESOLD_12 = 8;
	public static final float MISSION_THRESHOLD_MULTIPLIER_13 = 1.3f; // Times kamikazi frog
	public static final int 	MISSION_THRESOLD_13 = 6;
	public static final float MISSION_THRESHOLD_MULTIPLIER_14 = 1.3f; // Times manual bomb frog
	public static final int 	MISSION_THRESOLD_14 = 6;
	public static final float MISSION_THRESHOLD_MULTIPLIER_15 = 1.3f; // Times bullet enlarge frog
	public static final int 	MISSION_THRESOLD_15 = 6;
	public static final float MISSION_THRESHOLD_MULTIPLIER_16 = 1.3f; // Times granade frog
	public static final int 	MISSION_THRESOLD_16 = 6;
	public static final float MISSION_THRESHOLD_MULTIPLIER_17 = 1.3f; // Times manual granade frog
	public static final int 	MISSION_THRESOLD_17 = 6;
	public static final float MISSION_THRESHOLD_MULTIPLIER_18 = 1.3f; // Times arrow granade frog
	public static final int 	MISSION_THRESOLD_18 = 6;
	public static final float MISSION_THRESHOLD_MULTIPLIER_19 = 1.3f; // Times manual multiple frog
	public static final int 	MISSION_THRESOLD_19 = 6;
	public static final float MISSION_THRESHOLD_MULTIPLIER_20 = 1.3f; // Times arrow multiple frog
	public static final int 	MISSION_THRESOLD_20 = 6;
	public static final float MISSION_THRESHOLD_MULTIPLIER_21 = 1.3f; // Times multiple speed bullet frog
	public static final int 	MISSION_THRESOLD_21 = 6;
	public static final float MISSION_THRESHOLD_MULTIPLIER_22 = 1.3f; // Ice, Wood, Stone blocks out of screen
	public static final int 	MISSION_THRESOLD_22 = 8;
	public static final float MISSION_THRESHOLD_MULTIPLIER_23 = 1.3f; // Frogs out of screen
	public static final int 	MISSION_THRESOLD_23 = 10;
	
	public static final float MISSION_CREDITS_MULTIPLIER_01 = 1.5f;	// Credits: destroy ice blocks
	public static final int 	MISSION_CREDITS_01 = 25;
	public static final float MISSION_CREDITS_MULTIPLIER_02 = 1.5f;	// Credits: destroy wooden blocks
	public static final int 	MISSION_CREDITS_02 = 25;
	public static final float MISSION_CREDITS_MULTIPLIER_03 = 1.5f;	// Credits: destroy stone blocks
	public static final int 	MISSION_CREDITS_03 = 25;
	public static final float MISSION_CREDITS_MULTIPLIER_04 = 1.5f;	// Credits: destroy tnt blocks
	public static final int 	MISSION_CREDITS_04 = 25;
	public static final float MISSION_CREDITS_MULTIPLIER_05 = 1.5f;	// Credits: destroy normal green targets
	public static final int 	MISSION_CREDITS_05 = 25;
	public static final float MISSION_CREDITS_MULTIPLIER_06 = 1.5f;	// Credits: destroy red normal targets
	public static final int 	MISSION_CREDITS_06 = 25;
	public static final float MISSION_CREDITS_MULTIPLIER_07 = 1.5f;	// Credits: destroy black normal targets
	public static final int 	MISSION_CREDITS_07 = 25;
	public static final float MISSION_CREDITS_MULTIPLIER_08 = 1.5f;	// Credits: points gained
	public static final int 	MISSION_CREDITS_08 = 25;
	public static final float MISSION_CREDITS_MULTIPLIER_09 = 1.5f;	// Credits: times normal frog
	public static final int 	MISSION_CREDITS_09 = 25;
	public static final float MISSION_CREDITS_MULTIPLIER_10 = 1.5f;	// Credits: times fast frog
	public static final int 	MISSION_CREDITS_10 = 25;
	public static final float MISSION_CREDITS_MULTIPLIER_11 = 1.5f;	// Credits: times reproducible frog
	public static final int 	MISSION_CREDITS_11 = 25;
	public static final float MISSION_CREDITS_MULTIPLIER_12 = 1.5f;	// Credits: times flower frog
	public static final int 	MISSION_CREDITS_12 = 25;
	public static final float MISSION_CREDITS_MULTIPLIER_13 = 1.5f;	// Credits: times kamikazi frog
	public static final int 	MISSION_CREDITS_13 = 25;
	public static final float MISSION_CREDITS_MULTIPLIER_14 = 1.5f;	// Credits: times manual bomb frog
	public static final int 	MISSION_CREDITS_14 = 25;
	public static final float MISSION_CREDITS_MULTIPLIER_15 = 1.5f;	// Credits: times enlarge bullet frog
	public static final int 	MISSION_CREDITS_15 = 25;
	public static final float MISSION_CREDITS_MULTIPLIER_16 = 1.5f;	// Credits: times granade frog
	public static final int 	MISSION_CREDITS_16 = 25;
	public static final float MISSION_CREDITS_MULTIPLIER_17 = 1.5f;	// Credits: times bullet manual granade frog
	public static final int 	MISSION_CREDITS_17 = 25;
	public static final float MISSION_CREDITS_MULTIPLIER_18 = 1.5f;	// Credits: times bullet arrow granade frog
	public static final int 	MISSION_CREDITS_18 = 25;
	public static final float MISSION_CREDITS_MULTIPLIER_19 = 1.5f;	// Credits: times multiple manual frog
	public static final int 	MISSION_CREDITS_19 = 25;
	public static final float MISSION_CREDITS_MULTIPLIER_20 = 1.5f;	// Credits: times multiple arrow frog
	public static final int 	MISSION_CREDITS_20 = 25;
	public static final float MISSION_CREDITS_MULTIPLIER_21 = 1.5f;	// Credits: times multiple speed bullet frog
	public static final int 	MISSION_CREDITS_21 = 25;
	public static final float MISSION_CREDITS_MULTIPLIER_22 = 1.5f;	// Credits: objects out of screen
	public static final int 	MISSION_CREDITS_22 = 25;
	public static final float MISSION_CREDITS_MULTIPLIER_23 = 1.5f;	// Credits: frogs out of screen
	public static final int 	MISSION_CREDITS_23 = 25;
	
	public static final int MISSION_TYPE_01 = 1;	// Destroy ice blocks
	public static final int MISSION_TYPE_02 = 2;	// Destroy wooden blocks
	public static final int MISSION_TYPE_03 = 3;	// Destroy stone blocks
	public static final int MISSION_TYPE_04 = 4;	// Destroy tnt blocks
	public static final int MISSION_TYPE_05 = 5;	// Destroy normal green targets
	public static final int MISSION_TYPE_06 = 6;	// Destroy red normal targets
	public static final int MISSION_TYPE_07 = 7;	// Destroy black normal targets
	public static final int MISSION_TYPE_08 = 8;  // Points gained
	public static final int MISSION_TYPE_09 = 9;	// Times normal frog
	public static final int MISSION_TYPE_10 = 10;	// Times fast frog
	public static final int MISSION_TYPE_11 = 11;	// Times reproducible frog
	public static final int MISSION_TYPE_12 = 12;	// Times flower frog
	public static final int MISSION_TYPE_13 = 13;	// Times kamikazi frog
	public static final int MISSION_TYPE_14 = 14;	// Times manual bomb frog
	public static final int MISSION_TYPE_15 = 15;	// Times bullet enlarge frog
	public static final int MISSION_TYPE_16 = 16;	// Times granade frog
	public static final int MISSION_TYPE_17 = 17;	// Times bullet manual granade frog
	public static final int MISSION_TYPE_18 = 18;	// Times bullet arrow granade frog
	public static final int MISSION_TYPE_19 = 19;	// Times multiple manual frog
	public static final int MISSION_TYPE_20 = 20;	// Times multiple arrow frog
	public static final int MISSION_TYPE_21 = 21;	// Times multiple speed bullet frog
	public static final int MISSION_TYPE_22 = 22;	// Objects out of screen
	public static final int MISSION_TYPE_23 = 23;	// Frogs out of screen
 	
	
	public static final int MISSION_NOT_ACTIVATED = 0; // 0 means mission is not yet activated.
	public static final int MISSION_ACTIVATED = 1; // 1 means mission is activated.
	
	
	public static final int MISSION_STATUS_NOT_COMPLETED = 0; // 0 means mission is not yet completed.
	public static final int MISSION_STATUS_COMPLETED = 1; // 1 means mission is completed.
	
	public int mission_type;	// Missions type.
	public int mission_level;  // Missions level.
	public int mission_threshold;// Missions threshold, generated when missions level is assigned, depending on the mission type.
	public int mission_activation;
	public int mission_current_value;
	public int mission_status;
	public int mission_credits;
	
	/**
	 * The type must be assigned before setMissionValues runs, because that method picks the branch
	 * from mission_type. mission_status is never set here, so it stays at 0
	 * (MISSION_STATUS_NOT_COMPLETED).
	 */
	public Mission(int type, int level, int active, int current_value)
	{
		mission_type = type;
		mission_level = level;
		mission_activation = active;
		mission_current_value = current_value;	
		setMissionValues(mission_level);
	}	

	/**
	 * The threshold is level times the per-type MISSION_THRESOLD_xx value, and the credits are
	 * level times MISSION_CREDITS_xx. For example, ice blocks at level 3 give 3 * 10 = 30 blocks
	 * for 3 * 25 = 75 credits. A type outside 1..23 leaves both fields unchanged, which is 0 right
	 * after construction.
	 */
	public void setMissionValues(int newLevel)
	{
		// The level is stored first so every branch below multiplies by the new level, not the old
		// one.
		this.mission_level = newLevel;
		if(this.mission_type == MISSION_TYPE_01) // Destroy ice blocks
		{
			// Depending on level we calculate the threshold.
			this.mission_threshold = this.mission_level * MISSION_THRESOLD_01;
			this.mission_credits = this.mission_level * MISSION_CREDITS_01;
		}
		else if(this.mission_type == MISSION_TYPE_02) // Destroy wooden blocks
		{
			// Depending on level we calculate the threshold.
			this.mission_threshold = this.mission_level * MISSION_THRESOLD_02;
			this.mission_credits = this.mission_level * MISSION_CREDITS_02;
		}
		else if(this.mission_type == MISSION_TYPE_03) // Destroy stone blocks
		{
			// Depending on level we calculate the threshold.
			this.mission_threshold = this.mission_level * MISSION_THRESOLD_03;
			this.mission_credits = this.mission_level * MISSION_CREDITS_03;
		}
		else if(this.mission_type == MISSION_TYPE_04) // Destroy TNT blocks
		{

			// Depending on level we calculate the threshold.
			this.mission_threshold = this.mission_level * MISSION_THRESOLD_04;
			this.mission_credits = this.mission_level * MISSION_CREDITS_04;
		}
		else if(this.mission_type == MISSION_TYPE_05) // Destroy green normal targets
		{
			// Depending on level we calculate the threshold.
			this.mission_threshold = this.mission_level * MISSION_THRESOLD_05;	
			this.mission_credits = this.mission_level * MISSION_CREDITS_05;
		}
		else if(this.mission_type == MISSION_TYPE_06) // Destroy red normal targets
		{

			// Depending on level we calculate the threshold.
			this.mission_threshold = this.mission_level * MISSION_THRESOLD_06;
			this.mission_credits = this.mission_level * MISSION_CREDITS_06;
		}
		else if(this.mission_type == MISSION_TYPE_07) // Destroy black normal targets
		{
			// Depending on level we calculate the threshold.
			this.mission_threshold = this.mission_level * MISSION_THRESOLD_07;
			this.mission_credits = this.mission_level * MISSION_CREDITS_07;
		}
		else if(this.mission_type == MISSION_TYPE_08) // Points in total
		{
			// Depending on level we calculate the threshold.
			this.mission_threshold = MISSION_THRESOLD_08 * this.mission_level;
			this.mission_credits = this.mission_level * MISSION_CREDITS_08;
		}
		else if(this.mission_type == MISSION_TYPE_09) // Tries bullet normal
		{// Depending on level we calculate the threshold.
			this.mission_threshold = this.mission_level * MISSION_THRESOLD_09;
			this.mission_credits = this.mission_level * MISSION_CREDITS_09;
		}
		else if(this.mission_type == MISSION_TYPE_10) // Tries bullet speed
		{

			// Depending on level we calculate the threshold.
			this.mission_threshold = this.mission_level * MISSION_THRESOLD_10;
			this.mission_credits = this.mission_level * MISSION_CREDITS_10;
		}
		else if(this.mission_type == MISSION_TYPE_11) // Tries bullet multiplying
		{
			// Depending on level we calculate the threshold.
			this.mission_threshold = this.mission_level * MISSION_THRESOLD_11;	
			this.mission_credits = this.mission_level * MISSION_CREDITS_11;
		}
		else if(this.mission_type == MISSION_TYPE_12) // Tries bullet arrows
		{			// Depending on level we calculate the threshold.
			this.mission_threshold = this.mission_level * MISSION_THRESOLD_12;
			this.mission_credits = this.mission_level * MISSION_CREDITS_12;
		}
		else if(this.mission_type == MISSION_TYPE_13) // Tries bullet contact bomb
		{
			// Depending on level we calculate the threshold.
			this.mission_threshold = this.mission_level * MISSION_THRESOLD_13;
			this.mission_credits = this.mission_level * MISSION_CREDITS_13;
		}
		else if(this.mission_type == MISSION_TYPE_14) // Tries bullet manual bomb
		{
			// Depending on level we calculate the threshold.
			this.mission_threshold = this.mission_level * MISSION_THRESOLD_14;
			this.mission_credits = this.mission_level * MISSION_CREDITS_14;
		}
		else if(this.mission_type == MISSION_TYPE_15) // Tries bullet enlarge
		{
			// Depending on level we calculate the threshold.
			this.mission_threshold = this.mission_level * MISSION_THRESOLD_15;	
			this.mission_credits = this.mission_level * MISSION_CREDITS_15;
		}
		else if(this.mission_type == MISSION_TYPE_16) // Tries bullet granade
		{
			// Depending on level we calculate the threshold.
			this.mission_threshold = this.mission_level * MISSION_THRESOLD_16;	
			this.mission_credits = this.mission_level * MISSION_CREDITS_16;
		}
		else if(this.mission_type == MISSION_TYPE_17) // Tries bullet manual granade
		{
			// Depending on level we calculate the threshold.
			this.mission_threshold = this.mission_level * MISSION_THRESOLD_17;
			this.mission_credits = this.mission_level * MISSION_CREDITS_17;
		}
		else if(this.mission_type == MISSION_TYPE_18) // Tries bullet arrow granade
		{
			// Depending on level we calculate the threshold.
			this.mission_threshold = this.mission_level * MISSION_THRESOLD_18;
			this.mission_credits = this.mission_level * MISSION_CREDITS_18;
		}
		else if(this.mission_type == MISSION_TYPE_19) // Tries bullet manual multiple
		{
			// Depending on level we calculate the threshold.
			this.mission_threshold = this.mission_level * MISSION_THRESOLD_19;	
			this.mission_credits = this.mission_level * MISSION_CREDITS_19;
		}
		else if(this.mission_type == MISSION_TYPE_20) // Tries bullet arrow multiple
		{
			// Depending on level we calculate the threshold.
			this.mission_threshold = this.mission_level * MISSION_THRESOLD_20;
			this.mission_credits = this.mission_level * MISSION_CREDITS_20;
		}
		else if(this.mission_type == MISSION_TYPE_21) // Tries bullet speed multiple
		{		// Depending on level we calculate the threshold.
			this.mission_threshold = this.mission_level * MISSION_THRESOLD_21;
			this.mission_credits = this.mission_level * MISSION_CREDITS_21;
		}
		else if(this.mission_type == MISSION_TYPE_22) // Blocks out of screen
		{

			// Depending on level we calculate the threshold.
			this.mission_threshold = this.mission_level * MISSION_THRESOLD_22;
			this.mission_credits = this.mission_level * MISSION_CREDITS_22;
		}
		else if(this.mission_type == MISSION_TYPE_23) // Frogs out of screen
		{

			// Depending on level we calculate the threshold.
			this.mission_threshold = this.mission_level * MISSION_THRESOLD_23;
			this.mission_credits = this.mission_level * MISSION_CREDITS_23;
		}

		
	}
	
	/**
	 * Adds this game's counter from GameInfo for the matching type to the running total, saves it,
	 * and reports completion. The result is true on every call once the total has reached the
	 * threshold, not only on the call that crosses it. An unknown type adds nothing, but the
	 * mission is still compared and saved.
	 */
	public boolean updateMission()
	{
		boolean completed = false;
		if(this.mission_type ==  MISSION_TYPE_01)
		{
			this.mission_current_value = this.mission_current_value + Integer.valueOf(GameInfo.wall_ice_destroyed);
		}
		else if(this.mission_type == MISSION_TYPE_02)
		{
			this.mission_current_value = this.mission_current_value + Integer.valueOf(GameInfo.wall_wood_destroyed);
		}
		else if(this.mission_type ==  MISSION_TYPE_03)
		{
			this.mission_current_value = this.mission_current_value + Integer.valueOf(GameInfo.wall_stone_destroyed);
		}
		else if(this.mission_type == MISSION_TYPE_04)
		{
			this.mission_current_value = this.mission_current_value + Integer.valueOf(GameInfo.wall_TNT_destroyed);
		}
		else if(this.mission_type ==  MISSION_TYPE_05)
		{
			this.mission_current_value = this.mission_current_value + Integer.valueOf(GameInfo.target_normal_destroyed);
		}
		else if(this.mission_type == MISSION_TYPE_06)
		{
			this.mission_current_value = this.mission_current_value + Integer.valueOf(GameInfo.target_medium_destroyed);
		}
		else if(this.mission_type == MISSION_TYPE_07)
		{
			this.mission_current_value = this.mission_current_value + Integer.valueOf(GameInfo.target_heavy_destroyed);
		}
		else if(this.mission_type == MISSION_TYPE_08)
		{
			this.mission_current_value = this.mission_current_value + Integer.valueOf(GameInfo.points_gained);
		}
		else if(this.mission_type == MISSION_TYPE_09)
		{
			this.mission_current_value = this.mission_current_value + Integer.valueOf(GameInfo.times_frog_normal);
		}
		else if(this.mission_type ==  MISSION_TYPE_10)
		{
			this.mission_current_value = this.mission_current_value + Integer.valueOf(GameInfo.times_frog_speed);
		}
		else if(this.mission_type == MISSION_TYPE_11)
		{
			this.mission_current_value = this.mission_current_value + Integer.valueOf(GameInfo.times_frog_mult);
		}
		else if(this.mission_type == MISSION_TYPE_12)
		{
			this.mission_current_value = this.mission_current_value + Integer.valueOf(GameInfo.times_frog_arrow);
		}
		else if(this.mission_type ==  MISSION_TYPE_13)
		{
			this.mission_current_value = this.mission_current_value + Integer.valueOf(GameInfo.times_frog_bomb);
		}
		else if(this.mission_type == MISSION_TYPE_14)
		{
			this.mission_current_value = this.mission_current_value + Integer.valueOf(GameInfo.times_frog_manualbomb);
		}
		else if(this.mission_type ==  MISSION_TYPE_15)
		{
			this.mission_current_value = this.mission_current_value + Integer.valueOf(GameInfo.times_frog_enlarge);
		}
		else if(this.mission_type == MISSION_TYPE_16)
		{
			this.mission_current_value = this.mission_current_value + Integer.valueOf(GameInfo.times_frog_granade);
		}
		else if(this.mission_type == MISSION_TYPE_17)
		{
			this.mission_current_value = 	this.mission_current_value+	Integer.valueOf(GameInfo.times_frog_granade_manualbomb);
		}
		else if(this.mission_type == MISSION_TYPE_18)
		{
			this.mission_current_value = this.mission_current_value + Integer.valueOf(GameInfo.times_frog_granade_arrow);
		}
		else if(this.mission_type == MISSION_TYPE_19)
		{
			this.mission_current_value = this.mission_current_value + Integer.valueOf(GameInfo.times_frog_mult_manualbomb);
		}
		else if(this.mission_type == MISSION_TYPE_20)
		{
			this.mission_current_value = this.mission_current_value + Integer.valueOf(GameInfo.times_frog_mult_arrow);
		}
		else if(this.mission_type == MISSION_TYPE_21)
		{
			this.mission_current_value = this.mission_current_value + Integer.valueOf(GameInfo.times_frog_mult_speed);
		}
		else if(this.mission_type == MISSION_TYPE_22)
		{
			this.mission_current_value = this.mission_current_value + Integer.valueOf(GameInfo.out_of_screen_wall);
		}
		else if(this.mission_type == MISSION_TYPE_23)
		{
			this.mission_current_value = this.mission_current_value + Integer.valueOf(GameInfo.out_of_screen_frog);
		}
		
		// Completion is inclusive: a threshold of 30 is met by a total of exactly 30. A threshold
		// of 0 counts as complete even if nothing was added.
		if(this.mission_threshold <= this.mission_current_value)
		{
			completed = true;
		}
		// Progress is written on every call, completed or not. Only type, level, activation and
		// current value are persisted.
		saveOnDB();
		return completed;
	}
	
	
	/**
	 * Builds one horizontal row: the SKIP button, then the description text, then the type icon. A
	 * null or empty pre hides the button.
	 */
	public LinearLayout getMissionLayout(final Context c, String pre)
	{
		String description = "";
		String description_2 = "";
		// The text starts with a space followed by pre. A null pre appears as the text "null".
		description = " " + pre;
		LinearLayout liv = new LinearLayout(c);
		liv.setGravity(Gravity.CENTER);
		ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
		liv.setLayoutParams(para);
		
		LinearLayout liv2 = new LinearLayout(c);
		liv2.setGravity(Gravity.CENTER);		
		TextView iv = new TextView(c);
		// Types 8, 22 and 23 set no background, so their icon cell is empty but still takes its
		// fixed size.
		if(this.mission_type == MISSION_TYPE_01)
		{
			description = description + "Destroy at least " + this.mission_threshold + " ice blocks  ";
			iv.setBackgroundResource(R.drawable.help_ice_square_hor);
		}
		else if(this.mission_type == MISSION_TYPE_02)
		{
			description = description + "Destroy at least " + this.mission_threshold + " wooden blocks  ";
			iv.setBackgroundResource(R.drawable.help_wood_square_hor);
		}
		else if(this.mission_type == MISSION_TYPE_03)
		{
			description = description + "Destroy at least " + this.mission_threshold + " stone blocks  ";
			iv.setBackgroundResource(R.drawable.help_stone_square_hor);
		}
		else if(this.mission_type == MISSION_TYPE_04)
		{
			description = description + "Destroy at least " + this.mission_threshold + " tnt blocks  ";
			iv.setBackgroundResource(R.drawable.help_tnt);
		}
		else if(this.mission_type == MISSION_TYPE_05)
		{
			description = description + "Destroy at least " + this.mission_threshold + " green snakes  ";
			iv.setBackgroundResource(R.drawable.help_green_target_normal);
		}
		else if(this.mission_type == MISSION_TYPE_06)
		{
			description = description + "Destroy at least " + this.mission_threshold + " red snakes  ";
			iv.setBackgroundResource(R.drawable.help_red_target_normal);
		}
		else if(this.mission_type == MISSION_TYPE_07)
		{
			description = description + "Destroy at least " + this.mission_threshold + " black snakes  ";
			iv.setBackgroundResource(R.drawable.help_black_target_normal);
		}
		else if(this.mission_type == MISSION_TYPE_08)
		{
			description = description + "Gain at least " + this.mission_threshold + " points " + "  ";
		}
		else if(this.mission_type == MISSION_TYPE_09)
		{
			description = description + "Use at least " + this.mission_threshold + " times " + " Jack  ";
			iv.setBackgroundResource(R.drawable.normal_bullet_01_hud_big);
		}
		else if(this.mission_type == MISSION_TYPE_10)
		{
			description = description + "Use at least " + this.mission_threshold + " times " + " Flash  ";
			iv.setBackgroundResource(R.drawable.speed_bullet_01_hud_big);
		}
		else if(this.mission_type == MISSION_TYPE_11)
		{
			description = description + "Use at least " + this.mission_threshold + " times " + " Bella  ";
			iv.setBackgroundResource(R.drawable.multiplying_bullet_01_hud_big);
		}
		else if(this.mission_type == MISSION_TYPE_12)
		{
			description = description + "Use at least " + this.mission_threshold + " times " + " Robin  ";
			iv.setBackgroundResource(R.drawable.arrow_bullet_01_hud_big);
		}
		else if(this.mission_type == MISSION_TYPE_13)
		{
			description = description + "Use at least " + this.mission_threshold + " times " + " Kami  ";
			iv.setBackgroundResource(R.drawable.contact_bomb_bullet_01_hud_big);
		}
		else if(this.mission_type == MISSION_TYPE_14)
		{
			description = description + "Use at least " + this.mission_threshold + " times " + " Fury  ";
			iv.setBackgroundResource(R.drawable.manual_bomb_bullet_01_hud_big);
		}
		else if(this.mission_type == MISSION_TYPE_15)
		{
			description = description + "Use at least " + this.mission_threshold + " times " + " Captain Mike  ";
			iv.setBackgroundResource(R.drawable.enlarge_bullet_01_hud_big);
		}
		else if(this.mission_type == MISSION_TYPE_16)
		{
			description = description + "Use at least " + this.mission_threshold + " times " + " BlackBelt  ";
			iv.setBackgroundResource(R.drawable.granade_bullet_01_hud_big);
		}
		else if(this.mission_type == MISSION_TYPE_17)
		{
			description = description + "Use at least " + this.mission_threshold + " times " + " General John  ";
			iv.setBackgroundResource(R.drawable.granade_manual_bullet_01_hud_big);
		}
		else if(this.mission_type == MISSION_TYPE_18)
		{
			description = description + "Use at least " + this.mission_threshold + " times " + " Scar  ";
			iv.setBackgroundResource(R.drawable.granade_arrow_bullet_01_hud_big);
		}
		else if(this.mission_type == MISSION_TYPE_19)
		{
			description = description + "Use at least " + this.mission_threshold + " times " + " Kiss  ";
			iv.setBackgroundResource(R.drawable.mult_manual_bullet_01_hud_big);
		}
		else if(this.mission_type == MISSION_TYPE_20)
		{
			description = description + "Use at least " + this.mission_threshold + " times " + " Doctor  ";
			iv.setBackgroundResource(R.drawable.mult_arrow_bullet_01_hud_big);
		}
		else if(this.mission_type == MISSION_TYPE_21)
		{
			description = description + "Use at least " + this.mission_threshold + " times " + " Sunny  ";
			iv.setBackgroundResource(R.drawable.mult_speed_bullet_01_hud_big);
		}
		else if(this.mission_type == MISSION_TYPE_22)
		{
			description = description + "Put outside the screen at least " + this.mission_threshold + " ice,wood or stone blocks " + "  ";
		}
		else if(this.mission_type == MISSION_TYPE_23)
		{
			description = description + "Put outside the screen at least " + this.mission_threshold + " frogs " + "  ";
		}
		// The remainder can be negative once the total passes the threshold. For example, 35 done
		// of 30 would read "-5 left", so the check below replaces it with "Completed!".
		String left = "" + (mission_threshold-mission_current_value) + " left";
		if(mission_threshold-mission_current_value <= 0)
		{
			left = "Completed!";
		}
		description_2 = description_2 + "  " + left + " - " + this.mission_credits + " Credits";
		description = description + "\n" + description_2;
		
		LinearLayout container = new LinearLayout(c);
		container.setOrientation(LinearLayout.HORIZONTAL);
		// The icon is a square one third of TextureManager.bulletIds_big_dim on each side. The
		// same value is the minimum width and height of the wrappers, so rows line up even when no
		// icon is set.
		iv.setWidth(TextureManager.bulletIds_big_dim/3);
		iv.setHeight(TextureManager.bulletIds_big_dim/3);
		liv2.addView(iv);
		liv2.setMinimumWidth(TextureManager.bulletIds_big_dim/3);
		liv.setMinimumHeight(TextureManager.bulletIds_big_dim/3);
		liv.addView(liv2);
		
		TextView descriptionView = new TextView(c);
		descriptionView.setText(description);
		// The listeners below need a final reference to this mission for
		// MissionManager.skipMission.
		final Mission mission = this;
		Button b = ViewCreator.createButtonString(c, "SKIP", R.drawable.my_button_levels_locked);
		b.setOnClickListener(new View.OnClickListener()
		{		
			public void onClick(View v)
			{
				 ScrollView sc = new ScrollView(c);
				 LinearLayout l = new LinearLayout(c);
				 l.setGravity(Gravity.CENTER);
				 // The dialog content is at least half the screen width and a quarter of the
				 // screen height.
				 l.setMinimumWidth((int)(ScreenInfo.DEVICE_SCREEN_WIDTH/2f));
				 l.setMinimumHeight((int)(ScreenInfo.DEVICE_SCREEN_HEIGHT/4f));
				 
				 TextView tt = ViewCreator.createTextView(c, "Do you want to SKIP this mission?\nSkipping costs 400 Credits");
				 l.addView(tt);
				 sc.addView(l);
				 AlertDialog.Builder builder = new AlertDialog.Builder(c);
		    		builder.setTitle("SKIPPING:");
		    		builder.setView(sc);
		    		builder.setPositiveButton("SKIP!", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   // A balance of exactly 400 credits is enough to skip. Below that, an
		            	   // alert message is posted through Game.alert and the mission is not
		            	   // skipped.
		            	   if(UserProfile.getCreditsLeft() < 400)
		            	   {
		                       Game.ALERT_MSG = "YOU DON'T HAVE ENOUGH CREDITS!!";
		            		   Game.alert.sendEmptyMessage(0);
		            	   }
		            	   else
		            	   {
		            		   MissionManager.skipMission(mission);
		            	   }
		            	   // The dialog closes in both the skip and not-enough-credits cases.
		            	   dialog.cancel();
		               }
		           });
		    		
		               builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
		                        dialog.cancel();
		                   }
		               });
		    		AlertDialog al = builder.create();
				al.show();
				
				// The missions list dialog is dismissed right after the skip prompt is shown. Any
				// exception from cancel is swallowed so the prompt stays up.
				if(MissionManager.alertActualMissions != null)
				{
					try
					{
						MissionManager.alertActualMissions.cancel();
					}
					catch(Exception e)
					{
						
					}
				}
			}
		});
		// INVISIBLE rather than GONE keeps the button's space, so rows with and without a skip
		// button stay aligned.
		if(pre == null || ("").equals(pre))
			b.setVisibility(View.INVISIBLE);
		else
			b.setVisibility(View.VISIBLE);
		container.addView(b);
		container.addView(descriptionView);
		container.addView(liv);
		return container;
	}

	
	
	/**
	 * Persists the current state. The threshold and credits are not written, because they are
	 * recomputed from type and level when the mission is rebuilt.
	 */
	public void saveOnDB()
	{
		DBManager.getInstance().updateMission(this.mission_type, this.mission_level, this.mission_activation, this.mission_current_value);
	}
	
	
}
