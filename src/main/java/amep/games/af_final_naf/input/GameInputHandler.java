package amep.games.af_final_naf.input;

import amep.games.af_final_naf.infoinit.SystemInfo;

import android.view.MotionEvent;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * Turns the Activity's touch events into pooled InputObjects for the game thread. The game thread
 * puts each one back with returnToPool once handled.
 */
public class GameInputHandler
{
	private static ArrayBlockingQueue<InputObject> pool;
	
	public static void initialize()
	{
		// The pool bounds how many events are in flight. add cannot fail, because the capacity
		// equals the count.
		pool = new ArrayBlockingQueue<InputObject>(SystemInfo.INPUT_QUEUE_SIZE);
		for(int i = 0; i < SystemInfo.INPUT_QUEUE_SIZE; i++)
			pool.add(new InputObject(pool));
	}
	
	/**
	 * Runs on the UI thread. When the pool is empty the game thread is behind, and the event is
	 * dropped rather than waited on.
	 */
	public static boolean processMotionEvent(MotionEvent event)
	{
		InputObject input = pool.poll();
		// Returning false reports the event as not consumed.
		if(input == null)
			return false;
		input.useEvent(event);
		SystemInfo.gameThread.feedInput(input);
		return true;
	}
}
