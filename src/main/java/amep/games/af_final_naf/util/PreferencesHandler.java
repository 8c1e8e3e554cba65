/*
 * Stores integers by key in one private shared-preferences file, opened afresh on each call.
 */
package amep.games.af_final_naf.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHandler {
	
	private static final String PREFERENCES_NAME = "af_preferences";
	
	public static int getInt(String key, Context c) {
		// A key never saved reads as 0.
		return c.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(key, 0);
	}
	
	public static void saveInt(String key, int value, Context c) {
		SharedPreferences.Editor e = c.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		e.putInt(key, value);
		// commit() writes before returning.
		e.commit();
	}
}
