/*
 * Holds OpenGL ES and bitmap settings as mutable static fields read elsewhere when rendering and
 * creating textures. setCustomConfig picks a configuration number from the device's manufacturer
 * and model and may turn on USE_GL11. setConfig first restores base values, then overrides bitmap
 * format, mipmapping and draw-texture use for the chosen number. setConfig reads currentConfig, so
 * setCustomConfig has to run first for the device choice to apply.
 */
package amep.games.af_final_naf;

import android.graphics.Bitmap.Config;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLConfig {
	
	/** the current configuration (defined by the name of the constants) */ 
	public static int currentConfig = OpenGLConfig.CONFIG_00;
	
	////////////////////////////////////////////////////////////////////////
	// BITMAPS RESOLUTION
	////////////////////////////////////////////////////////////////////////	
	
	public static Config VALUE_BITMAP_RESOLUTION = Config.RGB_565;
    
	////////////////////////////////////////////////////////////////////////
	// MATRIX MODE
	////////////////////////////////////////////////////////////////////////

	public static int VALUE_MATRIX_MODE = GL10.GL_PROJECTION;
	
	////////////////////////////////////////////////////////////////////////
	// SHADE MODEL
	////////////////////////////////////////////////////////////////////////
	
	public static int VALUE_SHADE_MODEL = GL10.GL_FLAT;
	
	////////////////////////////////////////////////////////////////////////
	// BLEND FUNC
	////////////////////////////////////////////////////////////////////////
	
	public static int VALUE_BLEND_FUNC_01 = GL10.GL_ONE;
	/**
	 * GL_ONE with GL_ONE_MINUS_SRC_ALPHA blends colors that are already multiplied by their alpha.
	 */
	public static int VALUE_BLEND_FUNC_02 = GL10.GL_ONE_MINUS_SRC_ALPHA;
	
	////////////////////////////////////////////////////////////////////////
	// HINT
	////////////////////////////////////////////////////////////////////////
	
	public static int VALUE_HINT_01 = GL10.GL_PERSPECTIVE_CORRECTION_HINT;
	public static int VALUE_HINT_02 = GL10.GL_FASTEST;
	
	////////////////////////////////////////////////////////////////////////
	// MIN MAG
	////////////////////////////////////////////////////////////////////////
	
	public static int VALUE_MIN_FILTER = GL10.GL_NEAREST;
	/**
	 * Nearest-neighbour filtering for both shrinking and enlarging textures.
	 */
	public static int VALUE_MAG_FILTER = GL10.GL_NEAREST;
	
	////////////////////////////////////////////////////////////////////////
	// WRAP S - T
	////////////////////////////////////////////////////////////////////////
	
	public static int VALUE_WRAP_S = GL10.GL_CLAMP_TO_EDGE;
	/**
	 * Clamping keeps edge texels from wrapping to the opposite side of the texture.
	 */
	public static int VALUE_WRAP_T = GL10.GL_CLAMP_TO_EDGE;
	
	////////////////////////////////////////////////////////////////////////
	// ENV MODE
	////////////////////////////////////////////////////////////////////////
	
	public static int VALUE_ENV_MODE = GL10.GL_MODULATE;
	
	////////////////////////////////////////////////////////////////////////
	// REMAINING FLAGS
	////////////////////////////////////////////////////////////////////////
	
	public static boolean DITHERING = false; //it has to be disabled to use GL11.glDrawTexiOES
	
	public static boolean LIGHTING = false;  // has to be disabled to use GL11.glDrawTexiOES
	
	public static boolean MIPMAPPING = true;
	
	public static boolean ENABLE_DRAW_TEXTURE = true;
	
	public static boolean USE_GL11 = false;
	
	public static boolean supportVBO = false;
	
	public static boolean supportDrawTexture = false; 
	
	////////////////////////////////////////////////////////////////////////
	// CONSTANTS
	////////////////////////////////////////////////////////////////////////
	
	public static int CONFIG_00 = 0;
	public static int CONFIG_01 = 1;
	public static int CONFIG_02 = 2;
	public static int CONFIG_03 = 3;
	public static int CONFIG_04 = 4;
	public static int CONFIG_05 = 5;
	public static int CONFIG_06 = 6;
	public static int CONFIG_07 = 7;
	public static int CONFIG_SAMSUNG = 8;
	public static int CONFIG_AND_ON_VOGUE = 9;
	
	/**
	 * The GL handle stored for later use; Initializer.resetAll passes it when flushing textures.
	 */
	public static GL10 currGl;
	
	////////////////////////////////////////////////////////////////////////
	// CONFIGURATIONS
	////////////////////////////////////////////////////////////////////////	
	
	public static void setCustomConfig() {
		// Resetting to CONFIG_00 first means a device matching no rule ends up with the base
		// settings.
		currentConfig = CONFIG_00;
		final String model = android.os.Build.MODEL;
		final String manufacturer = android.os.Build.MANUFACTURER;
		// Both tests use substring matches, so "Samsung" or "samsung" with a model containing
		// "9100" sets USE_GL11; nothing here sets it back to false.
		if (null != manufacturer && manufacturer.contains("amsung")) {
			if (null != model && model.contains("9100")) {
				USE_GL11 = true;
			}
		}
		
		// Exact match on the full model string; this is the only branch here that changes
		// currentConfig.
		if ("Full Android on Vogue".equals(android.os.Build.MODEL)) {
			currentConfig = CONFIG_AND_ON_VOGUE;
		} 
		else if ("Samsung".equals(android.os.Build.MANUFACTURER)) {
		}
		
	}
	
	/**
	 * Every field listed below is rewritten on each call, so earlier changes to these fields are
	 * lost.
	 */
	public static void setConfig() {
		
		////////////////////////////////////////////////////////////////////////
		// BITMAPS RESOLUTION
		////////////////////////////////////////////////////////////////////////	
		
		VALUE_BITMAP_RESOLUTION = Config.RGB_565;
		
		//TODO add ALPHA_8 to see if it reduces memory usage
		
		////////////////////////////////////////////////////////////////////////
		// MATRIX MODE
		////////////////////////////////////////////////////////////////////////

		VALUE_MATRIX_MODE = GL10.GL_PROJECTION;
		
		////////////////////////////////////////////////////////////////////////
		// SHADE MODEL
		////////////////////////////////////////////////////////////////////////
		
		VALUE_SHADE_MODEL = GL10.GL_FLAT;
		
		////////////////////////////////////////////////////////////////////////
		// BLEND FUNC
		////////////////////////////////////////////////////////////////////////
		
		VALUE_BLEND_FUNC_01 = GL10.GL_ONE;
		VALUE_BLEND_FUNC_02 = GL10.GL_ONE_MINUS_SRC_ALPHA;
		//TODO add other combination of the blending function
		
		////////////////////////////////////////////////////////////////////////
		// HINT
		////////////////////////////////////////////////////////////////////////
		
		VALUE_HINT_01 = GL10.GL_PERSPECTIVE_CORRECTION_HINT;
		VALUE_HINT_02 = GL10.GL_FASTEST;
		//TODO add other combination of the hints
		
		////////////////////////////////////////////////////////////////////////
		// MIN MAG
		////////////////////////////////////////////////////////////////////////
		
		VALUE_MIN_FILTER = GL10.GL_NEAREST;
		VALUE_MAG_FILTER = GL10.GL_NEAREST;
		
		////////////////////////////////////////////////////////////////////////
		// WRAP S - T
		////////////////////////////////////////////////////////////////////////
		
		VALUE_WRAP_S = GL10.GL_CLAMP_TO_EDGE;
		VALUE_WRAP_T = GL10.GL_CLAMP_TO_EDGE;
		
		////////////////////////////////////////////////////////////////////////
		// ENV MODE
		////////////////////////////////////////////////////////////////////////
		
		VALUE_ENV_MODE = GL10.GL_MODULATE;
		
		////////////////////////////////////////////////////////////////////////
		// REMAINING FLAGS
		////////////////////////////////////////////////////////////////////////
		
		//store whether dithering is enable or not
		DITHERING = false; //it has to be disabled to use GL11.glDrawTexiOES
		
		ENABLE_DRAW_TEXTURE = true;
		
		LIGHTING = false;  // has to be disabled to use GL11.glDrawTexiOES
		
		MIPMAPPING = true;
		
		
		// Example: CONFIG_01 keeps RGB_565 and turns off both mipmapping and draw-texture, while
		// CONFIG_00 keeps the base values with mipmapping and draw-texture on.
		if(currentConfig == CONFIG_01) {
			//this configuration uses less RAM memory than 02
			VALUE_BITMAP_RESOLUTION = Config.RGB_565;
			MIPMAPPING = false;
			ENABLE_DRAW_TEXTURE = false;
			
		}
		else if(currentConfig == CONFIG_02) {
			// ARGB_8888 doubles bitmap memory compared with RGB_565 and adds an alpha channel.
			VALUE_BITMAP_RESOLUTION = Config.ARGB_8888;
				MIPMAPPING = true;
			
		}
		else if(currentConfig == CONFIG_03) {
			VALUE_BITMAP_RESOLUTION = Config.ARGB_8888;
			MIPMAPPING = false;
		}
		else if(currentConfig == CONFIG_04) {
			VALUE_BITMAP_RESOLUTION = Config.ARGB_4444;
			MIPMAPPING = true;
		}
		
		else if(currentConfig == CONFIG_05) {
			VALUE_BITMAP_RESOLUTION = Config.ARGB_4444;
			MIPMAPPING = false;
		}
		else if(currentConfig == CONFIG_06) {
			// ALPHA_8 stores only alpha, one byte per pixel, with no color channels.
			VALUE_BITMAP_RESOLUTION = Config.ALPHA_8;
			MIPMAPPING = true;
		}
		else if(currentConfig == CONFIG_07) {
			VALUE_BITMAP_RESOLUTION = Config.ALPHA_8;
			MIPMAPPING = false;
			
		}
		
		else if(currentConfig == CONFIG_SAMSUNG) {
		
			// Same settings as CONFIG_01.
			VALUE_BITMAP_RESOLUTION = Config.RGB_565;
			MIPMAPPING = false;
			ENABLE_DRAW_TEXTURE = false;
		}
		else if(currentConfig == CONFIG_AND_ON_VOGUE) {
			VALUE_BITMAP_RESOLUTION = Config.RGB_565;
			MIPMAPPING = false;
		}
		
	}
	
	
	
}
