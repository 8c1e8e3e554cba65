// Plain stand-in for the game renderer: it draws nothing (no GL).
package amep.games.af_final_naf.draw.renderer;

import amep.games.af_final_naf.surface.GLSurfaceView;

import android.content.Context;

public class GLGameRenderer implements GLSurfaceView.Renderer
{
	/**
	 * The context is ignored, and no resources are taken that would need freeing.
	 */
	public GLGameRenderer(Context context)
	{
	}
	
	public void onDrawFrame()
	{
	}
}
