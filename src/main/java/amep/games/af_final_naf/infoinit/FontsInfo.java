package amep.games.af_final_naf.infoinit;

import android.content.Context;
import android.graphics.Typeface;

/**
 * 
 * Classe che gestisce il caricamento
 * di tutti i font.
 * In un punto centrale, quindi, è possibile
 * aggiungere altri font di cui si può aver
 * bisogno
 * 
 *
 */
public class FontsInfo {
	
	/**
	 * Font del gioco
	 */
	public static Typeface gameFont;
	
	/**
	 * Inizializza tutti i font
	 * 
	 * @param context
	 */
	public static void initialize(Context context) {
		// The font file name is looked up in the app assets; initialize must run before gameFont
		// is read, or it stays null.
		gameFont = Typeface.createFromAsset(context.getAssets(), "gamefont.ttf");
	}
}
