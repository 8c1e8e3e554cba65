package amep.games.af_final_naf.infoinit;

import amep.games.af_final_naf.Game;
import amep.games.af_final_naf.draw.renderer.GLGameRenderer;
import amep.games.af_final_naf.surface.GLSurfaceView;
import amep.games.af_final_naf.thread.GameThread;

import android.content.Context;

/**
 * 
 * Classe contenitore di variabili statiche
 * nel quale sono contenuti i riferimenti alle
 * classi più importanti.
 * 
 *
 */
public class SystemInfo {

	/**
	 * Context di riferimento
	 */
	public static Context context;
	
	/**
	 * Classe del gioco
	 */
	public static Game game;
	
	/**
	 * Dimensione della coda di input
	 */
	public final static int INPUT_QUEUE_SIZE = 40*2;
	
	/**
	 * Riferimento al renderer principale
	 */
	public static GLGameRenderer glGameRenderer;
	
	/**
	 * Riferimento alla GLSurfaceView
	 */
	public static GLSurfaceView glSurfaceView;
	
	/**
	 * Riferimento al thread del GLRenderer
	 */
	public static GLSurfaceView.GLThread glGameRendererThread;
	
	/**
	 * Riferimento al game thread
	 */
	public static GameThread gameThread; 

	/**
	 * Se vero, il valore del GLRenderer e della View "principali" sono
	 * stati inizializzati
	 */
	public static boolean SURFACE_DATA_INITIALIZED = false;
	
	/**
	 * Lock per l'aggiornamento
	 */
	public static Object updating = new Object();
	
	/**
	 * Se il suono è attivo
	 */
	public static boolean soundEnabled;
}
