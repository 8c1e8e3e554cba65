/*
 * Posts view-change requests to an Android Handler, one Message per call, each carrying a Bundle
 * keyed by the KEY_ constants. Every method fills the keys it does not mean to change with a
 * DEFAULT_NODO value and puts its own argument under its key. The keys a method writes differ:
 * only setPadding writes the top, right and bottom padding keys. setPadding is also the only
 * method that writes -1 for visibility; the others write 0 or the caller's value.
 */
package amep.games.af_final_naf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class GameViewHandler {
	
	public static final String KEY_SET_BACKGROUND = "View_set_background";
	public static final String KEY_TOP_DRAWABLE = "View_top_drawable";
	public static final String KEY_TEXT = "View_text";
	public static final String KEY_PADDING_LEFT = "View_padding_left";
	public static final String KEY_PADDING_RIGHT = "View_padding_right";
	public static final String KEY_PADDING_TOP = "View_padding_top";
	public static final String KEY_PADDING_BOTTOM = "View_padding_bottom";
	public static final String KEY_VISIBILITY = "View_visibility";
	public static final String KEY_REMOVE_VIEW = "View_remove_view";
	
	//TODO revedere se setto il default a 0
	public static final int DEFAULT_NODO_VISIBILITY = -1;
	public static final String DEFAULT_NODO_TEXT = "not to do";
	public static final int DEFAULT_NODO_PADDING = -1;
	public static final int DEFAULT_NODO_REMOVE_VIEW = -1;
	public static final int DEFAULT_NODO_DRAWABLE = -1;
	/**
	 * Distinct from DEFAULT_NODO_DRAWABLE (-1), so a receiver can tell a drawable to clear apart
	 * from one to leave unchanged.
	 */
	public static final int DEFAULT_NULL_DRAWABLE = -2;
	public static final int DEFAULT_NODO_BACKGROUND = -1;
	
	
	/**
	 * The methods below take their own Handler argument, which shadows this field, so they never
	 * read it.
	 */
	public static Handler centerTextView;
	
	public static void initialize() {
		
	}
	
	public static void setText(final String msg, final Handler centerTextView) {
		// obtainMessage binds the message to this handler's target, so sendMessage delivers it on
		// the handler's own thread.
		Message mess = centerTextView.obtainMessage();
		Bundle b = new Bundle();
		
		b.putInt(KEY_SET_BACKGROUND, DEFAULT_NODO_BACKGROUND);
		b.putInt(KEY_TOP_DRAWABLE, DEFAULT_NODO_DRAWABLE);
		b.putInt(KEY_PADDING_LEFT, DEFAULT_NODO_PADDING);
		b.putString(KEY_TEXT, msg);
		// Writes 0, which is View.VISIBLE on Android, so setting text also makes the view visible.
		b.putInt(KEY_VISIBILITY, 0);
		
		mess.setData(b);
		centerTextView.sendMessage(mess);
	}
	
	public static void setVisibility(final Handler centerTextView, final int v) {
		Message mess = centerTextView.obtainMessage();
		Bundle b = new Bundle();
		
		b.putInt(KEY_SET_BACKGROUND, DEFAULT_NODO_BACKGROUND);
		b.putInt(KEY_TOP_DRAWABLE, DEFAULT_NODO_DRAWABLE);
		b.putInt(KEY_PADDING_LEFT, DEFAULT_NODO_PADDING);
		b.putString(KEY_TEXT, DEFAULT_NODO_TEXT);
		b.putInt(KEY_VISIBILITY, v);
		
		mess.setData(b);
		centerTextView.sendMessage(mess);
	}
	
	/**
	 * Left padding is carried by the same key the other methods fill with -1, so a receiver sees a
	 * real value only from this method.
	 */
	public static void setPadding(final Handler centerTextView, final int left, final int top, final int right, final int bottom) {
		Message mess = centerTextView.obtainMessage();
		Bundle b = new Bundle();
		
		b.putInt(KEY_TOP_DRAWABLE, DEFAULT_NODO_DRAWABLE);
		b.putString(KEY_TEXT, DEFAULT_NODO_TEXT);
		b.putInt(KEY_VISIBILITY, DEFAULT_NODO_VISIBILITY);
		b.putInt(KEY_SET_BACKGROUND, DEFAULT_NODO_BACKGROUND);
		b.putInt(KEY_PADDING_LEFT, left);
		b.putInt(KEY_PADDING_TOP, top);
		b.putInt(KEY_PADDING_RIGHT, right);
		b.putInt(KEY_PADDING_BOTTOM, bottom);
		
		mess.setData(b);
		centerTextView.sendMessage(mess);
	}
	
	/**
	 * Shares KEY_SET_BACKGROUND with setBackGroundColor, so the Bundle alone does not show whether
	 * the int is a drawable id or a color.
	 */
	public static void setBackGroundDrawable(final Handler centerTextView, final int drawableId) {
		Message mess = centerTextView.obtainMessage();
		Bundle b = new Bundle();
		
		b.putInt(KEY_TOP_DRAWABLE, DEFAULT_NODO_DRAWABLE);
		b.putInt(KEY_PADDING_LEFT, DEFAULT_NODO_PADDING);
		b.putString(KEY_TEXT, DEFAULT_NODO_TEXT);
		b.putInt(KEY_VISIBILITY, 0);
		//set the background drawable
		b.putInt(KEY_SET_BACKGROUND, drawableId);
		
		mess.setData(b);
		centerTextView.sendMessage(mess);
	}
	
	public static void setCompoundDrawable(final Handler centerTextView, final int drawableId) {
		Message mess = centerTextView.obtainMessage();
		Bundle b = new Bundle();
		
		b.putInt(KEY_TOP_DRAWABLE, drawableId);
		
		b.putInt(KEY_SET_BACKGROUND, DEFAULT_NODO_BACKGROUND);
		b.putInt(KEY_PADDING_LEFT, DEFAULT_NODO_PADDING);
		b.putString(KEY_TEXT, DEFAULT_NODO_TEXT);
		b.putInt(KEY_VISIBILITY, 0);
		
		mess.setData(b);
		centerTextView.sendMessage(mess);
	}
	
	public static void setBackGroundColor(final Handler centerTextView, final int color) {
		Message mess = centerTextView.obtainMessage();
		Bundle b = new Bundle();
		
		b.putInt(KEY_TOP_DRAWABLE, DEFAULT_NODO_DRAWABLE);
		b.putInt(KEY_PADDING_LEFT, DEFAULT_NODO_PADDING);
		b.putString(KEY_TEXT, DEFAULT_NODO_TEXT);
		b.putInt(KEY_VISIBILITY, 0);
		//set the background color
		b.putInt(KEY_SET_BACKGROUND, color);
		
		mess.setData(b);
		centerTextView.sendMessage(mess);
	}


}
