// Plain stand-in for the background set-up: no GL drawing, so nothing to prepare.
package amep.games.af_final_naf.draw.background;

public class BackgroundManager
{
	/**
	 * All three arguments are ignored, so any theme or size is accepted.
	 */
	public static void setBackgroundInit(int theme, int maxX, int maxY)
	{
	}
}
