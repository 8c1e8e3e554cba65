/*
 * A reusable event record. useEvent fills it from an Android KeyEvent or MotionEvent, maps the
 * platform actions onto the ACTION_ constants that InputHandler checks, and copies each pointer's
 * id and its screen and world coordinates into fixed arrays. returnToPool resets canRunEffect and
 * puts the object back in its queue.
 */
package amep.games.af_final_naf.input;

import amep.games.af_final_naf.draw.ScreenManager;

import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.concurrent.ArrayBlockingQueue;

public class InputObject {

	public static final int SHIFT_ID = 8;
	public static final int MASK_ID = 255 << SHIFT_ID;
	
	public static final byte EVENT_TYPE_TOUCH = 2;
	public static final byte EVENT_TYPE_KEY = 1;
	
	public static final int ACTION_KEY_DOWN = 1;
	public static final int ACTION_KEY_UP = 2;
	
	public static final int ACTION_TOUCH_DOWN = 3;
	public static final int ACTION_TOUCH_MOVE = 4;
	
	public static final int ACTION_TOUCH_UP = 5;
	
	public static final int ACTION_MULTITOUCH_DOWN = 6;
	public static final int ACTION_MULTITOUCH_UP = 7;
	
	public byte eventType;
	public int action;
	public int keyCode;
	public int spacing;
		
	public boolean canRunEffect = false;
	
	public int idPointerUp = 0;
	public int idPointerDown = 0;
	
	public int totalPointers = 0;
	/**
	 * Only the first totalPointers slots are valid; later slots keep values from earlier events.
	 */
	public int[] idPointers = new int[256];
	public int[] xMul = new int[256];
	public int[] yMul = new int[256];
	
	public int[] realXMul = new int[256];
	public int[] realYMul = new int[256];
	
	public InputObject() {
	}
	
	public ArrayBlockingQueue<InputObject> pool;
	public InputObject(ArrayBlockingQueue<InputObject> pool) {
		this.pool = pool;
	}
	
	public void useEvent(KeyEvent event) {
		eventType = EVENT_TYPE_KEY;
		int actionCode = event.getAction();
		switch(actionCode) {
			case KeyEvent.ACTION_DOWN: action = ACTION_KEY_DOWN; break;
			case KeyEvent.ACTION_UP: action = ACTION_KEY_UP; break;
			default: action = 0; break;
		}
		keyCode = event.getKeyCode();
	}
	
	public void useEvent(MotionEvent event) {
		  
		eventType = EVENT_TYPE_TOUCH;
		int actionCode = event.getAction();
		
		int maskedAction = actionCode & MotionEvent.ACTION_MASK;
		
		boolean modified = true;
		
		if (actionCode == MotionEvent.ACTION_POINTER_DOWN ||
			actionCode == MotionEvent.ACTION_POINTER_2_DOWN ||
			actionCode == MotionEvent.ACTION_POINTER_3_DOWN ||
			maskedAction == MotionEvent.ACTION_POINTER_DOWN
			) 
		{
			action = ACTION_MULTITOUCH_DOWN;
			// The bits above bit 8 of the action code hold Android's pointer index.
			idPointerDown = actionCode >> SHIFT_ID;
		}
		else if (actionCode == MotionEvent.ACTION_POINTER_UP ||
				actionCode == MotionEvent.ACTION_POINTER_2_UP ||
				actionCode == MotionEvent.ACTION_POINTER_3_UP ||
				maskedAction == MotionEvent.ACTION_POINTER_UP
				) 
		{
			action = ACTION_MULTITOUCH_UP;
			idPointerUp = actionCode  >> SHIFT_ID;
		}
		else {
			modified = false;
		}
		
		if (!modified) {
			
			// Any other code yields action 0, which matches no branch in InputHandler.
			switch(actionCode) {				
				case MotionEvent.ACTION_DOWN: action = ACTION_TOUCH_DOWN; break;
				case MotionEvent.ACTION_MOVE: action = ACTION_TOUCH_MOVE; break;
				case MotionEvent.ACTION_UP: action = ACTION_TOUCH_UP; break;
				default: action = 0; break;
			}
		}
		
		totalPointers = event.getPointerCount();
		
		// Caps the count at the 256-slot arrays.
		if (totalPointers >= xMul.length) {
			totalPointers = xMul.length;
		}
				
		for(int i=0; i<totalPointers; i++) {
			
			idPointers[i] = event.getPointerId(i);
			xMul[i] = (int)event.getX(i);
			yMul[i] = (int)event.getY(i);
			
			// World coordinates come from ScreenManager for hit tests on slingshots.
			realXMul[i] = ScreenManager.getRealXFromScreen(xMul[i]);
			realYMul[i] = ScreenManager.getRealYFromScreen(yMul[i]);			
		}		
		
		// Spacing is computed only with two or more pointers; otherwise it keeps its previous
		// value.
		if (totalPointers > 1) {			
			float x = event.getX(0) - event.getX(1);
	        float y = event.getY(0) - event.getY(1);
	        spacing = (int)FloatMath.sqrt(x * x + y * y);		
		}

	}
	
	/**
	 * Valid only for instances built with a pool.
	 */
	public void returnToPool() {
		canRunEffect = false;
		pool.add(this);
	}	
}
