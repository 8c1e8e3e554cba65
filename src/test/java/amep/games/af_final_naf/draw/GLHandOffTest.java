/*
 * Checks the hand-off between the game thread and the GL thread. After setRenderer, both threads
 * are read from SystemInfo. The game thread is started, and the test waits up to 10 s for 5 draws
 * counted by GLSurfaceView.drawCounter. It then checks the frame rate bound, and checks that
 * destroyGameThread ends both threads and clears the GL thread reference.
 */
package amep.games.af_final_naf.draw;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import amep.games.af_final_naf.Game;
import amep.games.af_final_naf.draw.renderer.GLGameRenderer;
import amep.games.af_final_naf.infoinit.SystemInfo;
import amep.games.af_final_naf.surface.GLSurfaceView;
import amep.games.af_final_naf.thread.GameThread;
import amep.games.af_final_naf.thread.GameThreadGL;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GLHandOffTest {

    @Test
    public void gameThreadGetsFramesAndDestroyStopsBothThreads() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        SystemInfo.context = c;
        new GLSurfaceView(c, null).setRenderer(new GLGameRenderer(c));
        GLSurfaceView.GLThread gl = SystemInfo.glGameRendererThread;
        GameThread game = SystemInfo.gameThread;
        // The counter is static, so it is reset here to keep draws from earlier tests out of the
        // count.
        GLSurfaceView.drawCounter = 0;

        long start = System.currentTimeMillis();
        game.start();
        while (GLSurfaceView.drawCounter < 5 && System.currentTimeMillis() - start < 10000)
            Thread.sleep(10);
        long frames = GLSurfaceView.drawCounter, elapsed = System.currentTimeMillis() - start;
        // Frames keep coming only if each draw releases the waiting update, and there is one
        // frame per update: at most one every DRAW_INTERVAL (20 ms).
        assertTrue(frames >= 5);
        // For example, if 200 ms pass with a 20 ms DRAW_INTERVAL, at most 10 + 2 = 12 frames are
        // allowed.
        assertTrue(frames <= elapsed / GameThreadGL.DRAW_INTERVAL + 2);

        Game.destroyGameThread(game);
        assertFalse(gl.isAlive());
        assertFalse(game.isAlive());
        assertNull(SystemInfo.glGameRendererThread);
    }
}
