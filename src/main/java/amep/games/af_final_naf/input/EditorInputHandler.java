package amep.games.af_final_naf.input;

import amep.games.af_final_naf.draw.Scaler;
import amep.games.af_final_naf.draw.Scroller;
import amep.games.af_final_naf.infoinit.ScreenInfo;
import amep.games.af_final_naf.menu.editormenu.EditorInfo;
import amep.games.af_final_naf.menu.editormenu.RightMenu;
import amep.games.af_final_naf.world.GameWorld;
import amep.games.af_final_naf.world.object.WorldObject;

/**
 * Touches in the editor, on the game thread. A touch on an object selects it and drags it; a
 * touch on empty field places the palette's chosen object, or scrolls when none is chosen; two
 * fingers zoom. Every change of the objects is recorded for undo.
 */
public class EditorInputHandler {

	/**
	 * Phase of the current gesture. Only the start event of each gesture sets it.
	 */
	private static final int NONE = 0;
	private static final int MOVING = 1;
	private static final int SCROLLING = 2;
	private static final int SCALING = 3;

	private static int phase = NONE;
	private static boolean moved;
	/**
	 * Object centre minus the touch point, kept while dragging so the object does not jump.
	 */
	private static float offsetX, offsetY;
	private static int startX, startY, startSpacing;
	private static float startXTrans, startYTrans, startScale;

	public static void handleEvent(InputObject input) {
		// realXMul and realYMul are used as world positions; xMul and yMul as screen pixels for
		// scrolling.
		int x = input.realXMul[0];
		int y = input.realYMul[0];

		if (input.action == InputObject.ACTION_TOUCH_DOWN) {
			WorldObject o = GameWorld.objm.getObjectAt(x, y);
			int tool = EditorInfo.tool;
			if (o == null && tool >= 0) {
				// RECORD_SIZES[tool] supplies the rest of the record, so it must begin with ','.
				// For a touch at (300, 120) this gives the type, then ",300,120", then the sizes.
				o = GameWorld.objm.addFromRecord(RightMenu.RECORD_TYPES[tool] + "," + x + "," + y + RightMenu.RECORD_SIZES[tool]);
				// Placing is one undo step. A drag that follows is recorded as a second step by
				// endMove.
				EditorInfo.addChange();
			}
			// A touch on empty field with no tool chosen clears the selection.
			EditorInfo.selected = o;
			moved = false;
			if (o != null) {
				offsetX = o.centerX - x;
				offsetY = o.centerY - y;
				phase = MOVING;
			}
			else {
				startX = input.xMul[0];
				startY = input.yMul[0];
				startXTrans = Scroller.getXtranslateFactor();
				startYTrans = Scroller.getYtranslateFactor();
				phase = SCROLLING;
			}
		}
		else if (input.action == InputObject.ACTION_TOUCH_MOVE) {
			if (phase == MOVING && EditorInfo.selected != null) {
				WorldObject o = EditorInfo.selected;
				o.setPosition(x + offsetX, y + offsetY, o.angle);
				moved = true;
			}
			else if (phase == SCROLLING) {
				// Screen pixels to world units; the screen y grows downwards, the world y upwards.
				float pixelsPerUnit = ScreenInfo.SCREEN_RATIO_HEIGHT * Scaler.getScaleFactor();
				// With ratio 1.5 and scale 0.5 there are 0.75 pixels per unit, so a 30 px drag to
				// the left moves the view 40 units right.
				Scroller.setXtranslateFactor(startXTrans + (startX - input.xMul[0]) / pixelsPerUnit);
				Scroller.setYtranslateFactor(startYTrans + (input.yMul[0] - startY) / pixelsPerUnit);
			}
			else if (phase == SCALING && startSpacing > 0) {
				// startSpacing > 0 avoids dividing by zero. Doubling the finger spacing doubles
				// the scale, which setScaleFactor then clamps.
				Scaler.setScaleFactor(startScale * input.spacing / startSpacing);
			}
		}
		else if (input.action == InputObject.ACTION_MULTITOUCH_DOWN) {
			// A drag in progress is recorded before the gesture becomes a zoom.
			endMove();
			startSpacing = input.spacing;
			startScale = Scaler.getScaleFactor();
			phase = SCALING;
		}
		else if (input.action == InputObject.ACTION_TOUCH_UP || input.action == InputObject.ACTION_MULTITOUCH_UP) {
			endMove();
			phase = NONE;
		}
	}

	private static void endMove() {
		// Only a drag that actually moved the object counts as a change; a plain tap that selects
		// does not.
		if (phase == MOVING && moved)
			EditorInfo.addChange();
		moved = false;
	}
}
