// Plain stand-in for the draw scheduler: nothing is queued, as no GL drawing is done.
package amep.games.af_final_naf.draw.renderer;

public class RenderScheduler
{
	/**
	 * Every method is empty, so calling it before or after initialize makes no difference.
	 */
	public static void initialize()
	{
	}
	
	/** Called by the game thread right before it hands a frame to the renderer thread. */
	public static void startDraw()
	{
	}
}
