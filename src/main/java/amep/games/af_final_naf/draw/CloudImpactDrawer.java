// Plain stand-in for the impact clouds: no GL drawing.
package amep.games.af_final_naf.draw;

/**
 * Every method is empty, so the class holds no state and has no call order.
 */
public class CloudImpactDrawer
{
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
