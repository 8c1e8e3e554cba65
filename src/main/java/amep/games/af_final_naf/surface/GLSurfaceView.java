// Plain stand-in for the GL view: no EGL, no surface and no GL drawing; it only keeps the update/draw hand-off with the game thread.
package amep.games.af_final_naf.surface;

import amep.games.af_final_naf.infoinit.SystemInfo;
import amep.games.af_final_naf.thread.GameThreadGL;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class GLSurfaceView extends SurfaceView
{
	public interface Renderer
	{
		void onDrawFrame();
	}
	
	public static final class GLThreadManager {}
	
	/** Monitor on which the renderer thread waits for a frame; the game thread notifies it. */
	public static final GLThreadManager sGLThreadManager = new GLThreadManager();
	
	/** Per-level frame statistics that GameHandler zeroes; this stand-in only counts the frames. */
	public static long swapTotal, swapCounter, swapMax, swapMin;
	public static long drawTotal, drawCounter, drawMax, drawMin;
	
	public GLSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * Creates the renderer thread and the game thread; only the renderer thread is started,
	 * the game thread is paused and started by Game.onCreate.
	 */
	public void setRenderer(Renderer renderer)
	{
		GLThread glThread = new GLThread(renderer);
		SystemInfo.glGameRendererThread = glThread;
		new GameThreadGL(getHolder(), getContext());
		glThread.start();
	}
	
	public static class GLThread extends Thread
	{
		public volatile boolean mDone = false;
		/** Set by the game thread when a frame is scheduled; cleared here once it is drawn. */
		public volatile boolean startDraw = false;
		
		private final Renderer mRenderer;
		
		public GLThread(Renderer renderer)
		{
			super("GLThread");
			mRenderer = renderer;
		}
		
		@Override
		public void run()
		{
			while(true)
			{
				synchronized(sGLThreadManager)
				{
					// Waits on the flags, not on the wakeup alone, so an early or spurious notify
					// does not draw; mDone wins over a pending frame.
					while(!mDone && !startDraw)
					{
						try
						{
							sGLThreadManager.wait();
						}
						catch(InterruptedException e) {}
					}
					if(mDone)
						return;
				}
				
				// Drawn outside sGLThreadManager: the game thread takes SystemInfo.updating before
				// sGLThreadManager, so taking them the other way round could deadlock.
				mRenderer.onDrawFrame();
				// Written only by this thread.
				drawCounter++;
				
				// startDraw is cleared under SystemInfo.updating before the notify, so a thread
				// waiting there for the frame sees it finished.
				synchronized(SystemInfo.updating)
				{
					startDraw = false;
					SystemInfo.updating.notify();
				}
			}
		}
	}
}
