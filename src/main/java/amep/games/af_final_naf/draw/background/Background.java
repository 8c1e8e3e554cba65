// Plain stand-in for the level background: no GL drawing.
package amep.games.af_final_naf.draw.background;

public class Background
{
	/**
	 * Every method is empty, so the class holds no state and has no call order.
	 */
	public static void initialize()
	{
	}
	
	public static void scheduleDraw()
	{
	}
}
