// Its texture side is a plain stand-in (no GL textures are made); bitmaps and bullet images are real.
package amep.games.af_final_naf.draw;

import amep.games.af_final_naf.R;
import amep.games.af_final_naf.infoinit.ScreenInfo;
import amep.games.af_final_naf.infoinit.SystemInfo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import javax.microedition.khronos.opengles.GL10;

public class TextureManager
{
	/**
	 * Holds only the drawable id; createBitmaps does the decoding.
	 */
	public static class BitmapFile
	{
		/** Drawable id of the image. */
		public int resource;
		
		public BitmapFile(int resource)
		{
			this.resource = resource;
		}
	}
	
	/** Big HUD image of each bullet, indexed by bullet id (0 normal ... 12 speed multiple). */
	public static BitmapFile[] bfm;
	
	/** Side in pixels of a big bullet image. */
	public static int bulletIds_big_dim;
	
	/**
	 * Must run after ScreenInfo.SCREEN_RATIO_HEIGHT is set, since bulletIds_big_dim is computed
	 * once from it. bfm is null until this runs.
	 */
	public static void initialize()
	{
		int[] ids = {
			R.drawable.normal_bullet_01_hud_big,
			R.drawable.speed_bullet_01_hud_big,
			R.drawable.multiplying_bullet_01_hud_big,
			R.drawable.arrow_bullet_01_hud_big,
			R.drawable.contact_bomb_bullet_01_hud_big,
			R.drawable.manual_bomb_bullet_01_hud_big,
			R.drawable.enlarge_bullet_01_hud_big,
			R.drawable.granade_bullet_01_hud_big,
			R.drawable.granade_manual_bullet_01_hud_big,
			R.drawable.granade_arrow_bullet_01_hud_big,
			R.drawable.mult_manual_bullet_01_hud_big,
			R.drawable.mult_arrow_bullet_01_hud_big,
			R.drawable.mult_speed_bullet_01_hud_big,
		};
		// The length follows ids: 13 entries, which must match Constants.BULLET_DESCRIPTIONS.
		bfm = new BitmapFile[ids.length];
		for(int i = 0; i < ids.length; i++)
			bfm[i] = new BitmapFile(ids[i]);
		
		// 80 pixels on the reference screen, e.g. 120 on a screen 1.5 times as high.
		bulletIds_big_dim = (int)(80 * ScreenInfo.SCREEN_RATIO_HEIGHT);
	}
	
	/** Decodes the drawable and returns it scaled to width x height. */
	public static Bitmap createBitmaps(int resId, int width, int height)
	{
		// Needs SystemInfo.context to be set before the first call.
		Bitmap decoded = BitmapFactory.decodeResource(SystemInfo.context.getResources(), resId);
		Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
		// createScaledBitmap returns the same bitmap when no scaling is needed; recycling it then
		// would return a recycled bitmap.
		if(scaled != decoded)
			decoded.recycle();
		return scaled;
	}
	
	/** No bitmaps are kept here: createBitmaps hands each one to its caller. */
	public static void deleteAllBitmaps()
	{
	}
	
	/** No GL textures are made by this stand-in, so there is nothing to flush; gl may be null. */
	public static void flushAllTextures(GL10 gl)
	{
	}
}
