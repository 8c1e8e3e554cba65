/*
 * Keeps the player's active missions: it loads every mission record from the database once, keeps
 * the activated ones in a shared list, and refills that list from the pool of deactivated
 * missions, lowest level first. After a level, finishLevel asks each active mission whether it is
 * complete, pays its credits, retires it, activates a successor and posts to one of three per-slot
 * handlers whose dialogs show the old and new mission. skipMission does the same
 * retire-and-replace for a fee. initializeHandlers must have run before finishLevel, and every
 * dialog is built on SystemInfo.context.
 */
package amep.games.af_final_naf.mission;

import amep.games.af_final_naf.UserProfile;
import amep.games.af_final_naf.database.DBManager;
import amep.games.af_final_naf.infoinit.ScreenInfo;
import amep.games.af_final_naf.infoinit.SystemInfo;
import amep.games.af_final_naf.menu.MenuManager;
import amep.games.af_final_naf.util.ViewCreator;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class MissionManager
{
	/**
	 * Size that initialize fills the active list up to; finishLevel only has dialog slots for list
	 * positions 0 to 2.
	 */
	public final static int NUM_MISSIONS = 3;
	
	/**
	 * getNextMission never picks a mission whose mission_type is above this value.
	 */
	public final static int TOTAL_NUM_MISSIONS_NOW = 23;
	
	/**
	 * Active missions, holding the same objects as allMissions; setMissionActivated rebuilds it in
	 * allMissions order.
	 */
	public static ArrayList<Mission> missions = new ArrayList<Mission>();
	public static Mission allMissions[];
	
	public static boolean initialized = false;
	
	
	public static void initialize()
	{	
		// Runs once. While the database reports a problem nothing is loaded, so allMissions keeps
		// its null initial value until a later call finds the database usable.
		if(!initialized && DBManager.getInstance().isDbOk())
		{
			allMissions = DBManager.getInstance().getAllMissions();
			
			setMissionActivated();
			
			// Tops the active list up to NUM_MISSIONS. If no deactivated mission is left,
			// getNextMission returns null and a null entry is added.
			while(missions.size() < NUM_MISSIONS)
				missions.add(getNextMission());
			
			initialized = true;
		}	
	}
	
	public static void setMissionActivated()
	{
		// Rebuilt from scratch from the activation flags, so it reflects flags changed by
		// finishLevel, skipMission or getNextMission.
		missions.clear();
		for(int i=0;i<allMissions.length;++i)
			if(allMissions[i].mission_activation == Mission.MISSION_ACTIVATED)
				missions.add(allMissions[i]);
	}
	
	/**
	 * Linear search that returns the first mission of that type, or null when none matches.
	 */
	public static Mission getMissionByType(int type)
	{
		for(int i=0;i<allMissions.length;++i)
			if(allMissions[i].mission_type == type)
				return allMissions[i];
		return null;
	}
	
	public static void finishLevel()
	{
		Mission m;
		for(int i=0;i<missions.size();++i)
		{
			m = missions.get(i);
			boolean completed = m.updateMission();
			
			if(completed)
			{
				UserProfile.addMissionsCompleted(1,true);
				
				// Called while m is still flagged active, so m cannot be chosen as its own
				// successor; getNextMission has already activated and saved the successor.
				Mission nextMission = getNextMission();
				
				// Only the first three list positions have a handler. The dialog appears later on
				// the handler's thread and reads the m_compl/m_next fields as they are at that
				// moment.
				if(i==0)
				{
					m_compl_01 = m;
					m_next_01 = nextMission;
					handler_Mission_01_complete.sendEmptyMessage(0);
					
				}
				else if(i==1)
				{
					m_compl_02 = m;
					m_next_02 = nextMission;
					handler_Mission_02_complete.sendEmptyMessage(0);
				}
				else if(i==2)
				{
					m_compl_03 = m;
					m_next_03 = nextMission;
					handler_Mission_03_complete.sendEmptyMessage(0);
				}
				
				UserProfile.addCreditsWon(m.mission_credits, true);
				UserProfile.addCreditsLeft(m.mission_credits, true);	
				
				// Retired missions go back to the pool with their progress reset, where
				// getNextMission can later reactivate them one level higher.
				m.mission_activation = Mission.MISSION_NOT_ACTIVATED;
				m.mission_current_value = 0;
				m.saveOnDB();
			}
		}
		
		// The list is rebuilt only after the loop, so loop indexes stay valid while missions are
		// retired; the new order follows allMissions, not the old slots.
		setMissionActivated();
	}
	
	/**
	 * Per-slot completed and next mission, written by finishLevel just before it posts to that
	 * slot's handler.
	 */
	public static Mission m_compl_01;
	public static Mission m_next_01;
	public static Handler handler_Mission_01_complete;
	
	public static Mission m_compl_02;
	public static Mission m_next_02;
	public static Handler handler_Mission_02_complete;
	
	public static Mission m_compl_03;
	public static Mission m_next_03;
	public static Handler handler_Mission_03_complete;
	
	
	public static void initializeHandlers()
	{
		// new Handler() binds to the calling thread's Looper, so this must run on the thread
		// allowed to show dialogs. Each handler ignores the message content and shows its slot's
		// stored pair.
		handler_Mission_01_complete = new Handler()
		{
			@Override
			public void handleMessage(Message m)
			{
				showMissionCompleted(m_compl_01, m_next_01);
			}
		};
		
		handler_Mission_02_complete = new Handler()
		{
			@Override
			public void handleMessage(Message m)
			{
				showMissionCompleted(m_compl_02, m_next_02);
			}
		};
		
		handler_Mission_03_complete = new Handler()
		{
			@Override
			public void handleMessage(Message m)
			{
				showMissionCompleted(m_compl_03, m_next_03);
			}
		};
		
	}
	
	public static void skipMission(Mission m)
	{
		// Picked before m is deactivated, so the skipped mission cannot come back as its own
		// replacement.
		Mission nextMission = getNextMission();
		showMissionSkipped(m, nextMission);
		
		// Skipping costs a flat 400 credits from the credits left.
		UserProfile.removeCreditsLeft(400, true);
		
		m.mission_activation = Mission.MISSION_NOT_ACTIVATED;
		m.mission_current_value = 0;
		m.saveOnDB();
		
		setMissionActivated();
		MenuManager.menus[MenuManager.currentMenu].onRefresh(SystemInfo.context);
	}
	
	public static Mission getNextMission()
	{
		Mission mis;
		
		ArrayList<Mission> missionDeactivated = new ArrayList<Mission>();
		// Candidates are deactivated missions whose type is at most TOTAL_NUM_MISSIONS_NOW.
		for(int i=0;i<allMissions.length;++i)
			if(allMissions[i].mission_activation == Mission.MISSION_NOT_ACTIVATED) //not activated
				if(allMissions[i].mission_type <= TOTAL_NUM_MISSIONS_NOW) //now can be used
					missionDeactivated.add(allMissions[i]);
		
		Mission mis_deact[] = new Mission[missionDeactivated.size()];
		for(int i=0;i<mis_deact.length;++i)
			mis_deact[i] = missionDeactivated.get(i);
		
		sortRecordsByType(mis_deact);
		// The level sort runs last, so mis_deact[0] holds the lowest mission_level. Example:
		// levels [2,0,1] become [0,2,1] after pass 0 and [0,1,2] after pass 1, so the level-0
		// mission is chosen.
		sortRecordsByLevel(mis_deact);

		if(mis_deact.length <= 0)
			mis = null;
		else
		{
			mis_deact[0].mission_activation = Mission.MISSION_ACTIVATED;
			// The chosen mission is set up for the level after its stored one and saved at once,
			// so each call activates a different mission.
			mis_deact[0].setMissionValues(mis_deact[0].mission_level+1);
			
			mis_deact[0].saveOnDB();
			mis = mis_deact[0];
		}
		
		return mis;
	}
	
	public static AlertDialog alertActualMissions = null;
	
	public static void showActualMission()
	{
		// Loads missions on first use; if the database is not usable the list stays empty and only
		// the header is shown.
		initialize();
		
		Context c = SystemInfo.context;
		LinearLayout container = new LinearLayout(c);
		// Content is at least three quarters of the screen width. The spacers are 1/40 and 1/16 of
		// the screen height, e.g. 20 and 50 pixels on an 800-pixel-tall screen.
		container.setMinimumWidth((int)(ScreenInfo.DEVICE_SCREEN_WIDTH*0.75f));
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER);

		TextView t = ViewCreator.createTextView(c, "MISSIONS COMPLETED: "+UserProfile.getMissionsCompleted());
		container.addView(t);
		container.addView(getEmptySpaceHorizontal(c,(int)(ScreenInfo.DEVICE_SCREEN_HEIGHT/40f)));
		
		LinearLayout l;
		for(int i=0;i<missions.size();++i)
		{
			l = missions.get(i).getMissionLayout(c,(i+1)+". ");
			container.addView(l);
			container.addView(getEmptySpaceHorizontal(c,(int)(ScreenInfo.DEVICE_SCREEN_HEIGHT/16f)));
		}
		
		// All three dialog builders store their dialog in this one field, so it refers to the most
		// recently shown dialog.
		alertActualMissions = ViewCreator.showMission(c,container,"ACTUAL MISSIONS");
		alertActualMissions.show();
	}
	
	
	public static void showMissionSkipped(Mission complMission, Mission newMission)
	{
		Context c = SystemInfo.context;
		LinearLayout container = new LinearLayout(c);
		container.setMinimumWidth((int)(ScreenInfo.DEVICE_SCREEN_WIDTH*0.75f));
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER);

		TextView oldTitle = ViewCreator.createTextView(c, "SKIPPED MISSION:");
		TextView nextTitle = ViewCreator.createTextView(c, "NEXT MISSION:");
		LinearLayout mOld = complMission.getMissionLayout(c,"");
		LinearLayout mNew = newMission.getMissionLayout(c,"");
		
		container.addView(oldTitle);
		container.addView(mOld);
		container.addView(nextTitle);
		container.addView(mNew);
		
		alertActualMissions = ViewCreator.showMission(c,container,"SKIPPING");
		alertActualMissions.show();
	}
	
	
	public static void showMissionCompleted(Mission complMission, Mission newMission)
	{
		Context c = SystemInfo.context;
		LinearLayout container = new LinearLayout(c);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER);

		TextView oldTitle = ViewCreator.createTextView(c, "COMPLETED MISSION:");
		TextView nextTitle = ViewCreator.createTextView(c, "NEXT MISSION:");
		LinearLayout mOld = complMission.getMissionLayout(c,"");
		LinearLayout mNew = newMission.getMissionLayout(c,"");
		
		container.addView(oldTitle);
		container.addView(mOld);
		container.addView(nextTitle);
		container.addView(mNew);
		
		alertActualMissions = ViewCreator.showMission(c,container,"CONGRATULATIONS!");
		alertActualMissions.show();
	}
	
	/**
	 * In-place exchange sort: after pass j, m[j] holds the smallest mission_type in m[j..].
	 */
	private static void sortRecordsByType(Mission m[])
	{
		/*SORT BY TYPE*/	
		for(int j=0;j<m.length;++j)
			for(int i=j;i<m.length;++i)
				if(m[j].mission_type > m[i].mission_type)
				{
					Mission temp = m[j];
					m[j] = m[i];
					m[i] = temp;
				}
	}

	private static void sortRecordsByLevel(Mission m[])
	{
		/*SORT BY LEVEL*/	
		for(int j=0;j<m.length;++j)
			for(int i=j;i<m.length;++i)
				if(m[j].mission_level > m[i].mission_level)
				{
					Mission temp = m[j];
					m[j] = m[i];
					m[i] = temp;
				}
	}
	
	/**
	 * A blank layout that only sets a minimum height, used as a vertical gap between dialog rows.
	 */
	private static LinearLayout getEmptySpaceHorizontal(Context c, int height)
	{
		LinearLayout emptySpace1 = new LinearLayout(c);
		emptySpace1.setMinimumHeight(height);
		
		return emptySpace1;
	}
}
