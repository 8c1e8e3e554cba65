/*
 * Plays the game's sound effects and its looping background music. Effect requests are queued by
 * index with runSound and played in one batch by updateSound, which clears each flag, so several
 * requests for one effect between two updates play it once. A single MediaPlayer, backMusic,
 * carries either the menu track or the level track, and two flags record which one is running.
 * createAllMusicInstances must run after SystemInfo.context is set and before any effect plays;
 * until then playSound hits a null pool and only prints the caught exception.
 */
package amep.games.af_final_naf.infoinit;

import amep.games.af_final_naf.GameHandler;
import amep.games.af_final_naf.R;
import amep.games.af_final_naf.menu.MenuManager;
import amep.games.af_final_naf.menu.MyMenu;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

public class Music {
	
	/*
	 * Valori degli effetti sonori
	 */
	public static final int BULLET_TYPE_SPEED = 0;
	public static final int BULLET_TYPE_MANUAL_BOMB = 1;
	public static final int BULLET_TYPE_MULTIPLYING = 2;
	public static final int BULLET_TYPE_ENLARGE = 3;
	public static final int BULLET_TYPE_CONTACT_BOMB = 4;
	public static final int BULLET_TYPE_ARROW_1 = 5;
	public static final int BULLET_TYPE_ARROW_2 = 6;
	public static final int BULLET_TYPE_GRANADE = 7;
	public static final int ICE_TOUCHED = 8;
	public static final int WOOD_TOUCHED= 9;
	public static final int STONE_TOUCHED = 10;
	public static final int ICE_DESTROYED = 11;
	public static final int WOOD_DESTROYED= 12;
	public static final int STONE_DESTROYED = 13;
	public static final int FIONDA_SHOT = 14;
	public static final int BULLET_DESTROYED = 15;
	public static final int TARGET_TOUCHED = 16;
	public static final int TARGET_DESTROYED = 17;
	public static final int TNT_TOUCHED = 18;
	public static final int BULLET_TOUCHED = 19;
	public static final int TNT_EXPLOSION = 20;
	public static final int FINISH_LEVEL = 21;
	/**
	 * Each constant above is an index into idSounds, soundPoolId and toPlay, and TOTAL_EFFECTS
	 * sizes those arrays, so a new effect needs a constant below it, a larger total and a matching
	 * idSounds entry.
	 */
	public static final int TOTAL_EFFECTS = 22; //Conto Totale
	
	/*
	 * MAX Campioni per ogni sound effect
	 */
	
	public static final int MAX_NUM_EACH_EFFECT = 5;
	
	public static int maxSounds = MAX_NUM_EACH_EFFECT;
	
	public static int[] countersSounds = new int[TOTAL_EFFECTS];
	
	/**
	 * Entries follow the constant order 0 to 21. Several effects reuse one resource:
	 * TARGET_TOUCHED, TNT_TOUCHED and BULLET_TOUCHED (16, 18, 19) all load ice_touched, and each
	 * is loaded into the pool separately.
	 */
	public static int[] idSounds = { R.raw.bullet_speed, R.raw.explosion,  R.raw.bullet_multiplying, R.raw.bullet_effect, R.raw.explosion, R.raw.bullet_effect, R.raw.bullet_speed, R.raw.bullet_effect, R.raw.ice_touched, R.raw.wood_touched, R.raw.stone_touched, R.raw.ice_destroyed, R.raw.wood_destroyed, R.raw.stone_destroyed, R.raw.fionda, R.raw.bullet_destroyed, R.raw.ice_touched, R.raw.target_destroyed, R.raw.ice_touched, R.raw.ice_touched, R.raw.explosion, R.raw.finish_level} ;
	
	/**
	 * Holds the sample ids returned by SoundPool.load, one per effect index; playSound and
	 * playLoopedSound take these ids, not the resource ids.
	 */
	public static int[] soundPoolId = new int[TOTAL_EFFECTS]; 
	
	private static SoundPool mSoundPool;
	private static AudioManager mAudioManager;
	
	public static boolean instantiatedAll = false;	

	public static int MUSIC_ON = 1;
	public static int MUSIC_OFF = 0;
	
	public static MediaPlayer backMusic, finishLevelMusic;

	private static boolean isMenuBackRunning = false;
	private static boolean isLevelBackRunning = false;
	

	/**
	 * Pending-play flags, set by runSound and consumed by updateSound.
	 */
	private static boolean[] toPlay = new boolean[TOTAL_EFFECTS];

	
	
	public static void resetSound(){
		for(int i=0; i<toPlay.length; i++){
			toPlay[i] = false;
		}
	}
	
	public static void updateSound(){
		try{
			for(int i=0; i<toPlay.length; i++){
				if(toPlay[i]){
					playSound(soundPoolId[i]);
				}
				toPlay[i] = false;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void setSound(int typeMusic) {
		if (typeMusic == MUSIC_ON) {
			setSound(true);
		} else {
			setSound(false);
		}
	}
	
	public static void setSound(boolean soundEnabled){
		SystemInfo.soundEnabled = soundEnabled;
		createAllMusicInstances();
		if(!soundEnabled){
			releaseBackMusic();
		}else{
			// Menu 5-8: schermate di gioco, con la musica del livello
			if(MenuManager.currentMenu!=MyMenu.INGAME&&MenuManager.currentMenu!=MyMenu.EDITOR_MENU_IN_GAME&&MenuManager.currentMenu!=MyMenu.EDITOR_MENU_IN_GAME_PLAY&&MenuManager.currentMenu!=MyMenu.REV_MENU_IN_GAME_PLAY){
				runMenuBackMusic();
			}else{
				runLevelBackMusic();
			}
		}
	}
	
	/**
	 * If a player exists but the level flag is false, for example while the menu track plays, it
	 * is released and the method calls itself. releaseBackMusic nulls backMusic, so the second
	 * pass creates the level player. When the level track is already running, nothing happens.
	 */
	public static void runLevelBackMusic(){
		if(backMusic != null && !isLevelBackRunning){
			releaseBackMusic();
			backMusic = null;
			runLevelBackMusic();
		}else{
			if(!isLevelBackRunning){
				backMusic = MediaPlayer.create(SystemInfo.context,R.raw.back_music);
				if(backMusic != null){
					backMusic.setLooping(true);
					float streamVolume = getStreamVolume();
					// A muted stream gives 0, which is raised to 0.1 so the track is still faintly
					// audible.
					if(streamVolume <= 0) 
						streamVolume = 0.1f;
					backMusic.setVolume(streamVolume, streamVolume);
					backMusic.start();
					isLevelBackRunning = true;
				}
			}
		}
	}
	
	public static void runMenuBackMusic(){
		if(backMusic != null && !isMenuBackRunning){
			releaseBackMusic();
			backMusic = null;
			runMenuBackMusic();
		}else{
			if(!isMenuBackRunning){
				backMusic = MediaPlayer.create(SystemInfo.context,R.raw.menu_back_music);
				if(backMusic != null){
					backMusic.setLooping(true);
					float streamVolume = getStreamVolume();
					if(streamVolume <= 0) 
						streamVolume = 0.1f;
					backMusic.setVolume(streamVolume, streamVolume);
					backMusic.start();
					isMenuBackRunning = true;
				}
			}
		}
	}
	 
	
	public static void createAllMusicInstances(){
		// Runs only once until releaseAllMusicInstances clears instantiatedAll, so setSound can
		// call it every time.
		if(!instantiatedAll){	
			
			if(GameHandler.WITH_MEMORYINFO){
				ActivityManager activityManager = (ActivityManager) SystemInfo.context.getSystemService(Activity.ACTIVITY_SERVICE);
			    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			    activityManager.getMemoryInfo(memoryInfo);
				Log.d("MEMORY_INFO", "MusicStart: availmem:"+memoryInfo.availMem+", lowMemory:"+memoryInfo.lowMemory+", thresold:"+memoryInfo.threshold);
			}
			
			//AudioData
			int id;

			// The pool mixes at most 10 streams at once on the music stream.
			mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
			mAudioManager = (AudioManager)SystemInfo.context.getSystemService(Context.AUDIO_SERVICE);
			
			for(int i=0;i<countersSounds.length; i++){
				countersSounds[i] = 0;
			}
			
			if(mSoundPool != null){
				for(int i=0; i<soundPoolId.length;i++){
					try{
						id = idSounds[i];
						soundPoolId[i] = mSoundPool.load(SystemInfo.context, id, 1);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
				
				instantiatedAll = true;
			}
			
			for(int i=0; i<toPlay.length; i++){
				toPlay[i] = false;
			}
			
			if(GameHandler.WITH_MEMORYINFO){
				ActivityManager activityManager = (ActivityManager) SystemInfo.context.getSystemService(Activity.ACTIVITY_SERVICE);
			    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			    activityManager.getMemoryInfo(memoryInfo);
				Log.d("MEMORY_INFO", "MusicEnd: availmem:"+memoryInfo.availMem+", lowMemory:"+memoryInfo.lowMemory+", thresold:"+memoryInfo.threshold);
			}
		}
	}

	public static void releaseBackMusic(){
		if(backMusic!=null){
			try{
				backMusic.pause();
				backMusic.stop();
				backMusic.release();
			}catch(Exception e){
				e.printStackTrace();
			}
			backMusic = null;
		}
		isMenuBackRunning = false;
		isLevelBackRunning = false;
	}
	
	public static void releaseAllMusicInstances(){
		
		releaseBackMusic();
		
		if(mSoundPool != null)
			mSoundPool.release();
		
		// mSoundPool keeps its reference to the released pool; the cleared flag makes the next
		// createAllMusicInstances build a new one.
		instantiatedAll = false;
	}
	
	public static void finishLevel(){
		if(SystemInfo.soundEnabled)			
			playSound(Music.soundPoolId[FINISH_LEVEL]);
	}
	
	public static void playSound(int id) {
		
		try{
			float streamVolume = getStreamVolume();
			// The stream fraction is tripled for effects: at volume 5 of 15, 0.333 becomes about
			// 1.0.
			streamVolume = streamVolume*3;

			mSoundPool.play(id, streamVolume, streamVolume, 1, 0, 1.0f);

		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void playLoopedSound(int id) {
		
		try{
			float streamVolume = getStreamVolume();

			// A loop count of -1 repeats the sample until it is stopped.
			mSoundPool.play(id, streamVolume, streamVolume, 1, -1, 1.0f);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Takes an effect index, not a pool id. Requests are dropped while sound is off, and indexes
	 * of TOTAL_EFFECTS or more are skipped.
	 */
	public static void runSound(int idSound){
		if(SystemInfo.soundEnabled){
			try {
				if(idSound < toPlay.length)
					toPlay[idSound] = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the current music-stream volume as a fraction of its maximum, from 0 to 1. For
	 * example, volume 7 of 15 gives about 0.467. If the audio manager is not yet set, the
	 * exception is caught and 0.5 is returned.
	 */
	public static float getStreamVolume(){
		float streamVolume = 0.5f;
		try{
			streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}catch(Exception e){
			e.printStackTrace();
		}
		return streamVolume;
	}
}
