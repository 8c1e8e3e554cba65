package amep.games.af_final_naf.infoinit;

import amep.games.af_final_naf.draw.Scroller;

import android.app.Activity;

/**
 * 
 * Classe che gestisce le dimensioni della View
 * (del gioco e non dell'intero schermo)
 * e le varie grandezze di riferimento.
 * Ogni risoluzione è messa a confronto con le dimensioni
 * che si usano di solito.
 * Si resta invece ancorati al valore dato solo per la
 * grandezza del campo di gioco e per il valore dell'area
 * da scrollare. In teoria anche queste sono variabili, però
 * per fissare dei limiti è preferibile impostarle a priori.
 * 
 * 
 *
 */
public class ScreenInfo {
	 
	/*
	 * Campi di conversione di risoluzione
	 */
	public static float DEVICE_SCREEN_WIDTH, DEVICE_SCREEN_HEIGHT; 
	public static float REFER_SCREEN_WIDTH = 854, REFER_SCREEN_HEIGHT = 480;
	public static float SCREEN_RATIO_WIDTH, SCREEN_RATIO_HEIGHT;
	
	/*
	 * Grandezze di riferimento
	 */
	public static float REFER_SCREEN_HALF_WIDTH = REFER_SCREEN_WIDTH/2, REFER_SCREEN_HALF_HEIGHT = REFER_SCREEN_HEIGHT/2,
	REFER_SCREEN_THIRD_WIDTH = REFER_SCREEN_WIDTH/3, REFER_SCREEN_THIRD_HEIGHT = REFER_SCREEN_HEIGHT/3,
	REFER_SCREEN_FORTH_WIDTH = REFER_SCREEN_WIDTH/4, REFER_SCREEN_FORTH_HEIGHT = REFER_SCREEN_HEIGHT/4,
	REFER_SCREEN_RATIO = REFER_SCREEN_WIDTH/REFER_SCREEN_HEIGHT, DEVICE_SCREEN_RATIO, SCREEN_RATIO;	
	
	/*
	 * Area di gioco
	 */
	public static float MAX_X_GAME_FIELD = REFER_SCREEN_WIDTH * 8, MAX_Y_GAME_FIELD = REFER_SCREEN_HEIGHT * 8,
	MAX_X_EDITOR = REFER_SCREEN_WIDTH * 8, MAX_Y_EDITOR = REFER_SCREEN_HEIGHT * 8;
	
	/**
	 * Punto di scrolling centrale
	 */
	public static int SCREEN_CENTER_X = (int) (MAX_X_EDITOR / 2), SCREEN_CENTER_Y = (int) (MAX_Y_EDITOR / 2);

	/**
	 * Indica l'orientamento
	 */
	public static boolean LANDSCAPE = true;
	
	
	/**
	 * Inizializza tutte le varie dimensioni
	 * 
	 * @param activity
	 */
	public static void initialize(Activity activity){

		//Ricavo i dati
		int realHeight = activity.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		int realWidth = activity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		if(!LANDSCAPE){
			if(realWidth < realHeight)
				setScreenDimension(realWidth, realHeight);
			else
				setScreenDimension(realHeight, realWidth);
		}else{
			// In landscape the larger side always becomes the width.
			if(realHeight > realWidth){
				setScreenDimension(realHeight, realWidth);
			}else
				setScreenDimension(realWidth, realHeight);
		}
	}
	
	/**
	 * Imposta le dimensioni a seconda del dispositivo
	 * 
	 * @param width		Larghezza
	 * @param height	Altezza
	 */
	public static void setScreenDimension(int width, int height){
		ScreenInfo.DEVICE_SCREEN_WIDTH = width;
		ScreenInfo.DEVICE_SCREEN_HEIGHT = height;
		// Ratio of the device, for example 800/480 ≈ 1.667; compared with 854/480 ≈ 1.779 it gives
		// SCREEN_RATIO ≈ 0.937.
		ScreenInfo.DEVICE_SCREEN_RATIO = (float)width/height;
		// Scale from reference to device; a device 1280 wide gives 1280/854 ≈ 1.499.
		ScreenInfo.SCREEN_RATIO_WIDTH  = ScreenInfo.DEVICE_SCREEN_WIDTH/ScreenInfo.REFER_SCREEN_WIDTH;
		ScreenInfo.SCREEN_RATIO_HEIGHT = ScreenInfo.DEVICE_SCREEN_HEIGHT/ScreenInfo.REFER_SCREEN_HEIGHT;
		ScreenInfo.SCREEN_RATIO = ScreenInfo.DEVICE_SCREEN_RATIO/ScreenInfo.REFER_SCREEN_RATIO;
	}
	
	public static float getMAX_X_GAME_FIELD() {
		return MAX_X_GAME_FIELD;
	}

	public static void setMAX_X_GAME_FIELD(float mAXXGAMEFIELD) {
		MAX_X_GAME_FIELD = mAXXGAMEFIELD;
		// The stored field always ends as MAX_X_EDITOR; the argument only reaches the Scroller
		// limits below.
		MAX_X_GAME_FIELD = MAX_X_EDITOR;
		Scroller.MAX_X_POSITION_TO_SEE_WHEN_TRASLATE = mAXXGAMEFIELD;
		// Furthest translation keeps the right edge on screen, for example 6832 - 800 = 6032; this
		// needs DEVICE_SCREEN_WIDTH set by initialize first.
		Scroller.setMAX_X_TRANSLATE(mAXXGAMEFIELD - ScreenInfo.DEVICE_SCREEN_WIDTH);
		Scroller.setMAX_X_TARGET_POSITION(mAXXGAMEFIELD);	
	}

	public static float getMAX_Y_GAME_FIELD() {
		return MAX_Y_GAME_FIELD;
	}

	public static void setMAX_Y_GAME_FIELD(float mAXYGAMEFIELD) {
		MAX_Y_GAME_FIELD = mAXYGAMEFIELD;
		// As for X, the stored field ends as MAX_Y_EDITOR and only the Scroller gets the argument.
		MAX_Y_GAME_FIELD = MAX_Y_EDITOR;
		Scroller.MAX_Y_POSITION_TO_SEE_WHEN_TRASLATE = mAXYGAMEFIELD;
		// Furthest vertical translation is field height minus device height, so initialize must
		// run first.
		Scroller.setMAX_Y_TRANSLATE(mAXYGAMEFIELD - DEVICE_SCREEN_HEIGHT);		
		Scroller.setMAX_Y_TARGET_POSITION(mAXYGAMEFIELD);
	}

}
