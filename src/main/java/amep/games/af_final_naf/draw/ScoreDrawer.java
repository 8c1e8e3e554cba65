// Plain stand-in for the floating score texts: no GL drawing.
package amep.games.af_final_naf.draw;

public class ScoreDrawer
{
	/**
	 * Every method is empty, so the class holds no state and has no call order.
	 */
	public static void initialize()
	{
	}
	
	public static void reset()
	{
	}
	
	public static void update()
	{
	}
}
