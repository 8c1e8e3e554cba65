package amep.games.af_final_naf.world.object;

/**
 * The slingshot's band is only drawn, and the renderer is a stand-in here: there is nothing to set up.
 */
public class LineObject {

	/**
	 * Does nothing, so calling it any number of times has no effect.
	 */
	public static void initialize() {
	}
}
