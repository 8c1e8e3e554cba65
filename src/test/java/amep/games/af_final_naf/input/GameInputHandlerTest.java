/*
 * Checks that GameInputHandler turns a MotionEvent into a pooled InputObject and puts it on the
 * game thread's inputQueue. Once every pooled object is queued and none has been handled, further
 * events are refused. Handing one object back lets the next event in.
 */
package amep.games.af_final_naf.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import amep.games.af_final_naf.infoinit.ScreenInfo;
import amep.games.af_final_naf.infoinit.SystemInfo;
import amep.games.af_final_naf.thread.GameThread;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class GameInputHandlerTest {

	/**
	 * This GameThread subclass exists only to expose inputQueue to the test. Building it makes it
	 * SystemInfo.gameThread, as the first assertion checks.
	 */
	static class QueueThread extends GameThread {
		QueueThread() {
			super(null, RuntimeEnvironment.getApplication());
		}
		ArrayBlockingQueue<InputObject> queue() {
			return inputQueue;
		}
	}

	@Test
	public void eventsReachTheGameThreadFromThePool() throws Exception {
		ScreenInfo.setScreenDimension(854, 480);
		QueueThread thread = new QueueThread();
		assertEquals(thread, SystemInfo.gameThread);
		GameInputHandler.initialize();
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 200, 0);

		assertTrue(GameInputHandler.processMotionEvent(down));
		InputObject first = thread.queue().peek();
		assertEquals(InputObject.ACTION_TOUCH_DOWN, first.action);
		assertEquals(120, first.xMul[0]);

		// The count starts at 1 because one event is already queued, so this loop takes the rest
		// of the INPUT_QUEUE_SIZE pooled objects.
		for (int i = 1; i < SystemInfo.INPUT_QUEUE_SIZE; i++)
			assertTrue(GameInputHandler.processMotionEvent(down));
		// pool empty while the thread has not handled anything: the event is dropped, not waited on
		assertFalse(GameInputHandler.processMotionEvent(down));

		// Taking one object off the queue and returning it to the pool frees one slot. The next
		// event is then accepted, and the queue is full again.
		thread.queue().take().returnToPool();
		assertTrue(GameInputHandler.processMotionEvent(down));
		assertEquals(SystemInfo.INPUT_QUEUE_SIZE, thread.queue().size());
	}
}
