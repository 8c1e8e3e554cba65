package amep.games.af_final_naf.util;

import amep.games.af_final_naf.Game;
import amep.games.af_final_naf.R;
import amep.games.af_final_naf.UserProfile;
import amep.games.af_final_naf.billing.BillingHelper;
import amep.games.af_final_naf.database.DBManager;
import amep.games.af_final_naf.infoinit.ScreenInfo;
import amep.games.af_final_naf.infoinit.SystemInfo;
import amep.games.af_final_naf.menu.MenuManager;
import amep.games.af_final_naf.menu.levelmenu.LevelManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * <p>
 * ViewCreator: 
 * This class provides utility methods to create layouts used in the game,
 * When you need to create a menu, button, alert window, please use this 
 * class to build them properly.
 * 
 * in the game you will notice many layouts built with this approach,
 * and a consistent look that the layout maintain across the entire game
 * because they are built with the same rules defined in here.
 * These rules are also to simplify the job of building a layout in 
 * android, which are particularly tedious.
 * 
 * use the methods provided as you like... but please try to maintain
 * a good look for the game!!
 * </p>
 *
 */
public class ViewCreator {
	
	/**
	 * ViewCreator:
	 * default empty constructor
	 */
	public ViewCreator(){}
	
	/**
	 * Shared, mutable default text size; being static and non-final, any change affects every
	 * later reader.
	 */
	public static float TEXT_SIZE = 24;
	
	
	/**
	 * createTextView: 
	 * create a text view with the provided text.
	 * 
	 * @param c - the context
	 * @param text - the text to show
	 * 
	 * @return - the TextView
	 */
	public static TextView createTextView(Context c, String text){
		TextView t = new TextView(c);
		t.setText(text);
		return t;
	}
	
	/**
	 * createTextViewW: 
	 * create a text view with the provided text and width
	 * 
	 * @param c - the context
	 * @param text - the text to show
	 * @param width - the width of the text
	 * 
	 * @return - the TextView
	 */
	public static TextView createTextViewW(Context c, String text, int width){
		TextView t = new TextView(c);
		t.setText(text);
		t.setWidth(width);
		t.setGravity(Gravity.CENTER);
		return t;
	}
	
	
	/**
	 * createTextView: 
	 * create a text view with the provided text and text size
	 * 
	 * @param c - the context
	 * @param text - the text to show
	 * @param size - the size of the text (sp)
	 * 
	 * @return - the TextView
	 */
	public static TextView createTextView(Context c, String text, int size){
		TextView t = new TextView(c);
		// A size of zero or less keeps the TextView's default text size.
		if(size > 0){
			t.setTextSize(size);
		}
		t.setText(text);
		return t;
	}
	
	/** 
	 * createLabelText:
	 * return a LinearLayout Composed of 2 TextView, 
	 * The first represent the Label for the second that contain the text.
	 * 
	 * @param c - the context
	 * @param label - the label 
	 * @param text - the text
	 * @param widthLabel - the width of the index. ( label.width() will be less equal than this number
	 * @param widthText - the width of the text ( text.width() will be less equal than this number
	 * @return - the layout containing the 2 strings.
	 */
	public static LinearLayout createLabelText(Context c, String label, String text, int widthLabel, int widthText){
		LinearLayout ll = new LinearLayout(c);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView t_num = createTextView(c, label);
		TextView t_text = createTextView(c, text);
		
		t_num.setWidth(widthLabel);
		// The label is right-aligned so it sits next to the text it names; createLabelLeftTextLeft
		// keeps both left-aligned.
		t_num.setGravity(Gravity.RIGHT);
		t_text.setWidth(widthText);
		
		ll.addView(t_num);
		ll.addView(t_text);
		
		return ll;
		
	}
	
	/** 
	 * createLabelText:
	 * return a LinearLayout Composed of 2 TextView, 
	 * The first represent the Label for the second that contain the text.
	 * 
	 * Both label and text are left aligned
	 * 
	 * @param c - the context
	 * @param label - the label 
	 * @param text - the text
	 * @param widthLabel - the width of the index. ( label.width() will be less equal than this number
	 * @param widthText - the width of the text ( text.width() will be less equal than this number
	 * @return - the layout containing the 2 strings.
	 */
	public static LinearLayout createLabelLeftTextLeft(Context c, String label, String text, int widthLabel, int widthText){
		LinearLayout ll = new LinearLayout(c);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView t_num = createTextView(c, label);
		TextView t_text = createTextView(c, text);
		
		t_num.setWidth(widthLabel);
		t_text.setWidth(widthText);
		
		ll.addView(t_num);
		ll.addView(t_text);
		
		return ll;
		
	}
	
	/** 
	 * createLabelText:
	 * return a LinearLayout Composed of 2 TextView, 
	 * The first represent the Label for the second that contain the text.
	 * 
	 * @param c - the context
	 * @param label - the label 
	 * @param text - the text
	 * @param widthLabel - the width of the index. ( label.width() will be less equal than this number
	 * @param widthText - the width of the text ( text.width() will be less equal than this number
		* @param size - the size of the text
	 * @return - the layout containing the 2 strings
	 */
	public static LinearLayout createLabelText(Context c, String label, String text, int widthLabel, int widthText, int size){
		LinearLayout ll = new LinearLayout(c);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView t_num = createTextView(c, label,size);
		TextView t_text = createTextView(c, text,size);
		
		t_num.setWidth(widthLabel);
		t_num.setGravity(Gravity.RIGHT);
		t_text.setWidth(widthText);
		
		ll.addView(t_num);
		ll.addView(t_text);
		
		return ll;
		
	}
	
	/**
	 * createMenu:
	 * create a menu windows rapresented with a list of buttons, and a title and a description,
	 * 
	 * An array of strings is passed for the text of the buttons and an array of listeners is passed to specify 
	 * the action to do when the button at position i is clicked, this let the caller decide 
	 * the number of the button to add, and specify the action when a button is clicked, the widh is 
	 * used just to specify the minimum width of the buttons. the buttonRes is the background resources 
	 * for every button, that is the same for all. 
	 * 
	 * @param c - the context
	 * @param text - the texts reffered by the buttons
	 * @param listeners - the listeners to call on every button element creation.
	 * @param width - the minimum width of each button.
	 * @param title - the title of the menu
	 * @param msg - the message to show under the title menu
	 * @param buttonRes - the background image of the buttons
	 * @param withAds - currently not used
	 * 
	 * @return - the FrameLayout containing the list of buttons and other layouts
	 */
	public static View createMenu(Context c, String[] text, OnClickListener[] listeners, int width,
			String title,String msg, int buttonRes, boolean withAds){

		View sc = null;
		
		// creating the list of buttons
		if(title != null && !"".equals(title.trim()) ){
			// A title that is null or only spaces is treated as no title; the title is upper-cased
			// and a non-blank message gets a trailing newline to leave space before the buttons.
			if(msg != null && !"".equals(msg.trim())){
				// create button list for the menu with title and msg 
			sc = createScrollMenuForDialog(c, text, listeners, 
					width, title.toUpperCase(), 
					msg+"\n",buttonRes,withAds);
			} else {
				// create button list for the menu with title
			sc = createScrollMenuForDialog(c, text, listeners, 
				width, title.toUpperCase(), 
				null,buttonRes,withAds);
			}
		} else {
			// create button list for the menu with no title
			sc = createScrollMenuForDialog(c, text, 
				listeners, width, null, 
				msg,buttonRes,withAds);
		}
		return sc;
	}
	
	/**
	 * createScrollMenuForDialog:
	 * 
	 * the method will create a scroll bar to put a list of buttons with their 
	 * own listeners to exec every time a button is clicked, this end up in a 
	 * menu to return to the caller with a method call.
	 * 
	 * This method is the main call for the createMenu method, and set the 
	 * layout parameters, and relative sizes to the text in the menu.
	 * 
	 * NOTE: every Button text will be drawn with size = 14.
	 * 
	 * 
	 * @param c - the context
	 * @param text - the texts reffered by the buttons
	 * @param listeners - the listeners to call on every button element creation.
	 * @param width - the minimum width of each button.
	 * @param title - the title of the menu
	 * @param msg - the message to show under the title menu
	 * @param buttonRes - the background image of the buttons
	 * @param withAds - currently not used
	 * 
	 * @return - the FrameLayout containing the list of buttons and other layouts
	 */
	public static FrameLayout createScrollMenuForDialog(Context c,
			String[] text, OnClickListener[] listeners, int width, 
			String title,String msg, int buttonRes, boolean withAds){
		
		FrameLayout container = new FrameLayout(c);
		
		container.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		
		LinearLayout lCont = new LinearLayout(c);
		lCont.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		
		lCont.setGravity(Gravity.CENTER);
		
		lCont.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout lContSc = new LinearLayout(c);
		lContSc.setGravity(Gravity.CENTER);
		
		ScrollView sc = new ScrollView(c);
		
		LinearLayout l = new LinearLayout(c);
		l.setOrientation(LinearLayout.VERTICAL);
		l.setMinimumWidth(width);

		l.setGravity(Gravity.CENTER);

		// The scroll area's minimum height reuses the width value, so a width of 300 gives both a
		// 300 wide button column and a 300 high scroll area.
		sc.setMinimumHeight(width);
		
		LinearLayout lText = new LinearLayout(c);
		lText.setGravity(Gravity.CENTER);
		lText.setOrientation(LinearLayout.VERTICAL);
		lText.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		if(title != null){
			TextView v = new TextView(c);
			v.setGravity(Gravity.CENTER);
			v.setTextSize(22);
			v.setText(title+"\n");
			// Title and message are limited to half the screen width, e.g. 240 on a 480 wide
			// screen, so long text wraps inside the menu.
			v.setWidth((int)(ScreenInfo.DEVICE_SCREEN_WIDTH/2));
			lText.addView(v);
		}	
		if(msg != null){
			TextView v = new TextView(c);
			v.setGravity(Gravity.CENTER);
			v.setTextSize(16);
			v.setText(msg);
			v.setWidth((int)(ScreenInfo.DEVICE_SCREEN_WIDTH/2));
			lText.addView(v);
		}
		// listeners must have at least as many entries as text, listener i going to button i; a
		// shorter array throws ArrayIndexOutOfBoundsException, and an empty text array gives a
		// menu with only title and message.
		for(int i=0;i<text.length;i++){
			Button b = createButtonDialog(c,text[i],buttonRes);
			b.setOnClickListener(listeners[i]);
			// Text size is set after createButtonDialog so every menu button uses 14 regardless of
			// what the factory sets.
			b.setTextSize(14);
			l.addView(b);
		}

		sc.addView(l);
		lContSc.addView(sc);
		lContSc.setMinimumWidth(
				(int)(ScreenInfo.DEVICE_SCREEN_WIDTH/2));
		lCont.addView(lText);
		lCont.addView(lContSc);
		container.addView(lCont);
		
		// The translucent background goes on the inner column, not the full-screen container, so
		// only the menu area is tinted.
		lCont.setBackgroundResource(R.drawable.backtrans);
		
		return container;
	}
	
	/**
	 * createSimpleDialog:
	 * 
	 * @param c - the context
	 * @param title - the title
	 * @param text - the text to show
	 * @param gravity - the position of the text
	 * @param width - the width of the text
	 * 
	 * @return - AlertDialog
	 */
	public static AlertDialog createSimpleDialog(Context c, String title, String text,int gravity, int width){
		
		ScrollView sc = new ScrollView(c);
		
		LinearLayout l = new LinearLayout(c);

		// Minimum size of half the screen width and a quarter of its height keeps short texts from
		// producing a tiny dialog, e.g. 240x200 on a 480x800 screen.
		l.setMinimumWidth(
				(int)(ScreenInfo.DEVICE_SCREEN_WIDTH/2)
				);
		l.setMinimumHeight(
				(int)(ScreenInfo.DEVICE_SCREEN_HEIGHT/4)
				);
		
		if(text != null){
			TextView v = new TextView(c);
			v.setGravity(gravity);
			v.setText(text);
			v.setWidth(width);
			l.addView(v);
		}
		sc.addView(l);
		
		AlertDialog.Builder builder;
		// A blank or whitespace-only title is left off so the dialog has no empty title bar.
		if(title != null && !"".equals(title.trim())){
			builder = new AlertDialog.Builder(c);
			builder.setTitle(title);
		} else {
			builder = new AlertDialog.Builder(c);
		}
		builder.setView(sc);
		// "Ok" is the negative button and only cancels the dialog; no result is reported to the
		// caller.
		builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		return builder.create();
		
	}
	
	/**
	 * createRatingDialog: 
	 * 
	 * @param c - the context
	 * 
	 * @return - an AlertDialog to rate this game
	 */
	public static AlertDialog createRatingDialog(final Context c){
		
		ScrollView sc = new ScrollView(c);
		
		LinearLayout l = new LinearLayout(c);

		l.setMinimumWidth(
				(int)(ScreenInfo.DEVICE_SCREEN_WIDTH/2)
				);
		l.setMinimumHeight(
				(int)(ScreenInfo.DEVICE_SCREEN_HEIGHT/4)
				);
	
		TextView v = new TextView(c);
		v.setGravity(Gravity.CENTER);
		v.setText("If you like and enjoy this game...\n\n" +
				"PLEASE RATE THIS APP on the android market!!");
		v.setWidth((int)(ScreenInfo.DEVICE_SCREEN_WIDTH/2));
		l.addView(v);
		
		sc.addView(l);
		

		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle("RATE THIS APP!!!");
		builder.setView(sc);
		builder.setNegativeButton("NOT NOW!", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int id) {  
				// Both "OK" and "NO" mark the app as rated so the prompt is not shown again; "NOT
				// NOW!" leaves the flag unchanged so it can be asked later.
				UserProfile.setAlreadyRated(
						1, true);
				Intent intent = new Intent(Intent.ACTION_VIEW);  
				// The market: scheme opens the store page for this package; startActivity uses the
				// captured context, which is why c is final.
				intent.setData(Uri.parse("market://details?id=amep.games.af_final_naf"));  
				c.startActivity(intent);
				dialog.cancel();
			}  
		});
		
		builder.setNeutralButton("NO",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {  
				UserProfile.setAlreadyRated(
						1, true);
				dialog.cancel();
			}
		});
		return 	builder.create();
	}
	
	/**
	 * createScrollSynchForDialog: 
	 * 
	 * create a ScroolView containing a progress bar and a text.
	 * 
	 * @param c - the context
	 * @param text - the message to show.
	 * 
	 * @return a ScroolView containing a progress bar and a text.
	 */
	public static ScrollView createScrollSynchForDialog(Context c, String text){
		ScrollView sc = new ScrollView(c);
		LinearLayout l = new LinearLayout(c);
		l.setOrientation(LinearLayout.HORIZONTAL);
		ProgressBar pb = new ProgressBar(c);
		// Indeterminate because the length of the wait is not known; the bar only shows that work
		// is going on.
		pb.setIndeterminate(true);
		l.addView(pb);
		if(text != null){
			TextView v = new TextView(c);
			v.setGravity(Gravity.CENTER);
			v.setText(text);
			l.addView(v);
		}
		sc.addView(l);
		return sc;
		
	}
	
	/**
	 * createAlertSynchDialog: 
	 * Create an alert dialog with a title form the given string
	 * and a progress bar with the given text as content.
	 * 
	 * 
	 * @param c - the context
	 * @param text - the text to show.
	 * @param title - the title of the dialog
	 * 
	 * @return - AlertDialog
	 */
	public static AlertDialog createAlertSynchDialog(Context c, String text, String title){
		
		ScrollView sc = createScrollSynchForDialog(c,text);
		
		AlertDialog.Builder builder;
		if(title != null && !"".equals(title.trim())){
			builder = new AlertDialog.Builder(c);
			builder.setTitle(title);
		} else {
			builder = new AlertDialog.Builder(c);
		}
		builder.setView(sc);
		// No buttons are added, so the caller has to dismiss this dialog when the work ends.
		return builder.create();
		
	}
	
	/** 
	 * createButtonDialog: 
	 * Create a Button drawn center to scale all the window
	 * and a pre-defined background the size of the button is from 
	 * left to right end.
	 * 
	 * @param c - the context
	 * @param text - the text for the button
	 * @param backResources - the background resources if needed
	 * 
	 * @return - the Button created.
	 */
	public static Button createButtonDialog(final Context c, String text, int backResources){
		Button b = new Button(c);
		b.setGravity(Gravity.CENTER);
		// FILL_PARENT width makes the button span its parent column, so all menu buttons line up
		// at equal width.
		b.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		b.setText(text);
		b.setTypeface(Typeface.SERIF);
		// setting background of button
		if(backResources != -1){
			b.setBackgroundResource(backResources);
		} else {
			b.setBackgroundResource(R.drawable.my_button_group_07);
		}
		return b;
		
	}
	
	/** 
	 * createViewString: 
	 * create a string to draw in the screen with the parameter passed as TextView.
	 * 
	 * @param c - the contenxt
	 * @param s - the string
	 * @param size - the size of the text ( if size <= 0 will not be considered)
	 * @param gravity - the gravity of the text.
	 * 
	 * @return - the TextView
	 */
	public static TextView createViewString(Context c, String s, float size, int gravity){
		TextView t = new TextView(c);
		t.setText(s);
		// Sizes of zero or less are ignored and the default text size is kept.
		if(size > 0){
			t.setTextSize(size);
		}
		t.setGravity(gravity);
		return t;
	}
	
	/**
	 * createButtonString:
	 * 
	 * create a button with the text 
	 * 
	 * @param c - the context
	 * @param s - the text
	 * 
	 * @return - the button
	 */
	public static Button createButtonString(Context c, String s){
		Button t = new Button(c);
		t.setText(s);
		t.setTypeface(Typeface.SERIF);
		return t;
	}
	
	/**
	 * createButtonString:
	 * 
	 * create a button with the text
	 * 
	 * @param c - the context
	 * @param s - the text
	 * @param backResources - resource id of drawable to set as background 
	 * image to the button
	 * 
	 * @return - the button
	 */
	public static Button createButtonString(Context c, String s, int backResources){
		Button t = new Button(c);
		t.setText(s);
		t.setTypeface(Typeface.SERIF);
		// setting background of button
		if(backResources != -1){
			t.setBackgroundResource(backResources);
		} else {
			t.setBackgroundResource(R.drawable.my_button_group_07);
		}
		return t;
	}

	/**
	 * createButtonStringW:
	 * 
	 * create a button with the text and a width specified from
	 * the parameter.
	 * 
	 * @param c - the context
	 * @param s - the text
	 * @param width - the width
	 * 
	 * @return - the button
	 */
	public static Button createButtonStringW(Context c, String s, int width){
		Button t = new Button(c);
		t.setText(s);
		t.setTypeface(Typeface.SERIF);
		t.setGravity(Gravity.CENTER);
		t.setWidth(width);
		return t;
	}
	
	/** 
	 * createHelpLevelMenu: 
	 * 
	 * create an help level menu, the content is already provided.
	 * 
	 * @param c - the context
	 * 
	 * @return - the help screen created.
	 */
	public static ScrollView createHelpLevelMenu(Context c){
		
		ScrollView sc = new ScrollView(c);
		LinearLayout cc = new LinearLayout(c);
		cc.setOrientation(LinearLayout.VERTICAL);
		
		ArrayList<String> labels = new ArrayList<String>();
		ArrayList<String> text = new ArrayList<String>();
		
		// Labels take a quarter and texts half of the screen width, e.g. 120 and 240 on a 480 wide
		// screen.
		int widthLabel = (int)(ScreenInfo.DEVICE_SCREEN_WIDTH/4);
		int widthText = (int)(ScreenInfo.DEVICE_SCREEN_WIDTH/2);
		
		for(int i=0;i<text.size();i++){
			LinearLayout l = createLabelLeftTextLeft(c, " - "+
					labels.get(i)+":", text.get(i), widthLabel, widthText);
			
			cc.addView(l);
			cc.addView(createRow(c, true) );
		}
		
		
		LinearLayout l = new LinearLayout(c);
		LinearLayout lIm = new LinearLayout(c);
		TextView vLabel = new TextView(c);
		
		lIm.setMinimumWidth(widthLabel);
		lIm.addView(vLabel);
		 
		lIm.setGravity(Gravity.CENTER);
		TextView desc = createTextView(c, 
				""
			);
		
		l.setGravity(Gravity.LEFT);
		
		l.addView(lIm);
		l.addView(desc);
		
		cc.addView(l);
		cc.addView(createRow(c, true) );
		
		LinearLayout l1 = new LinearLayout(c);
		LinearLayout lIm1 = new LinearLayout(c);
		TextView vLabel1 = new TextView(c);
		
		lIm1.setMinimumWidth(widthLabel);
		lIm1.addView(vLabel1);
		 
		lIm1.setGravity(Gravity.CENTER);
		TextView desc1 = createTextView(c, 
				""
			);
		
		l1.setGravity(Gravity.LEFT);
		
		l1.addView(lIm1);
		l1.addView(desc1);
		
		cc.addView(l1);
		cc.addView(createRow(c, true) );
		
		TextView available = createTextView(c,"\n");
		
		cc.addView(available);
		
		
		sc.addView(cc);
		
		return sc;
	}

	/**
	 * createRow: create a row, with a white line if requested.
	 * 
	 * @param c - the context
	 * @param withLine - true to draw the white line as background
	 * 
	 * @return LinearLayout row to add to another Layout where it's called.
	 */
	public static LinearLayout createRow(Context c, boolean withLine){
		LinearLayout row = new LinearLayout(c);
		// The row is empty, so without a line it adds no visible content.
		if(withLine) {
			row.setBackgroundResource(R.drawable.rowlinewhite);
		}
		return row;
	}
	
	
	/**
	 * createInApp_Home:
	 * 
	 * create an Alert Dialog to the user to purchase inApp stuff.
	 * 
	 * @param c - the context
	 * 
	 * @return - AlertDialog
	 */
	public static AlertDialog createInApp_Home(final Context c){
		
		ScrollView sc = new ScrollView(c);
		
		LinearLayout l = new LinearLayout(c);
		l.setOrientation(LinearLayout.VERTICAL);

		// This dialog uses two thirds of the screen width as its minimum, wider than the other
		// dialogs, to fit the three action buttons.
		l.setMinimumWidth(
				(int)(ScreenInfo.DEVICE_SCREEN_WIDTH/1.5f)
				);
		l.setMinimumHeight(
				(int)(ScreenInfo.DEVICE_SCREEN_HEIGHT/4)
				);
		
		TextView v = new TextView(c);
		v.setGravity(Gravity.CENTER);
		String message = "You have "+UserProfile.getCreditsLeft()+
			" credits left to use!!!";
		message += "\nYou can:";
		message += "\n - Unlock groups of level ( 80 levels each )";
		message += "\n - Unlock single level by clicking on it (if its icon is grey) ";
		message += "\n - Play Angry Frogs (each game costs 1 Credit) ";
		v.setText("You have "+UserProfile.getCreditsLeft()+
				" credits left to use!!!\n");
		v.setWidth((int)(ScreenInfo.DEVICE_SCREEN_WIDTH/2));
		l.addView(v);
		
		sc.addView(l);
		

		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle("IN APP PURCHASE!"
				);
		builder.setView(sc);
		
		// The dialog is created before the buttons so the click listeners can capture it as a
		// final reference and cancel it; the buttons are added to l afterwards, which still works
		// because the builder holds the same ScrollView.
		final AlertDialog dialog = builder.create();
		
		Button bPurchase = createButtonStringW(c,"Purchase Credits!"
				, (int)(ScreenInfo.DEVICE_SCREEN_WIDTH/2));
		
		Button bRestore = createButtonStringW(c,"Update - Restore Credits"
				, (int)(ScreenInfo.DEVICE_SCREEN_WIDTH/2));
		
		Button bTransactions = createButtonStringW(c,"Transactions History"
				, (int)(ScreenInfo.DEVICE_SCREEN_WIDTH/2));
		
		
		l.addView(bPurchase);
		l.addView(bRestore);
		l.addView(bTransactions);

		bPurchase.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(BillingHelper.isBillingSupported()){
					// Purchase choices are opened through a message to Game's handler rather than
					// built here, so this dialog does not need to create the chooser itself.
					Game.inapp_purchase_chooser_alert.sendEmptyMessage(0);
				} else {
					Game.ALERT_MSG = "In App purchase is not available, check your " +
							"internet connection...";
					Game.ALERT_TITLE = "IN APP PURCHASE";
					Game.alert.sendEmptyMessage(0);
				}
				// The home dialog is closed in both branches, so a second dialog never stacks on
				// top of it.
				dialog.cancel();
			}
		});
		
		bRestore.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// checkCredits is called with SystemInfo.context, not c; a negative result is
				// treated as a connection error, and either way the current purchased, won and
				// remaining counts are shown.
				int res = BillingHelper.checkCredits(SystemInfo.context);
				if(res < 0){
					Game.ALERT_TITLE = "ERROR";
					Game.ALERT_MSG = "Check your internet connection!\n\n" +
							"You have purchased "+UserProfile.getCreditsPurchased()+
							" credits and Won "+UserProfile.getCreditsWon()+
							" Credits and\nyou have "+ UserProfile.getCreditsLeft()+
							" credits left to use";
				} else if( res >= 0 ){
					Game.ALERT_TITLE = "INAPP PURCHASE";
					Game.ALERT_MSG = "Credits are up to date\n\n" +
						"You have purchased "+UserProfile.getCreditsPurchased()+
						" credits and Won "+UserProfile.getCreditsWon()+
						" Credits and\nyou have "+ UserProfile.getCreditsLeft()+
						" credits left to use";
				}
				Game.alert.sendEmptyMessage(0);
				dialog.cancel();
			}
		});
		
		bTransactions.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// A null ScrollView is taken to mean the transactions could not be fetched;
				// otherwise a new, separate dialog is shown with the list.
				ScrollView sc = BillingHelper.getTransactions(c);
				if(sc == null){
					Game.ALERT_TITLE = "ERROR";
					Game.ALERT_MSG = "Check your internet connection!";
					Game.alert.sendEmptyMessage(0);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(c);
					builder.setTitle("TRANSACTIONS");
					builder.setView(sc);
					builder.create().show();
				}
				dialog.cancel();
			}
		});
		
		return dialog;
	}
	
	/**
	 * showMission: create a dialog to show a mission info correctly.
	 * 
	 * @param c - the context
	 * @param missionLayout - the layout with the mission info
	 * @param title - the title of the dialog
	 * @return - the AlertDialog
	 */
	public static AlertDialog showMission(Context c, LinearLayout missionLayout, String title){
		ScrollView sc = new ScrollView(c);
		// missionLayout must not already have a parent, since Android refuses to add a view that
		// is attached elsewhere.
		sc.addView(missionLayout);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(title);
		builder.setView(sc);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}

		});
		
		return builder.create();
	}
	
	/**
	 * createInApp_PurchaseChooser: 
	 * 
	 * create a AlertDialog with a list of products,
	 * clicking a product requests its purchase.
	 * 
	 * @param c - the context
	 * 
	 * @return - the dialog the builder has created.
	 */
	public static AlertDialog createInApp_PurchaseChooser(final Context c){
		ScrollView sc = new ScrollView(c);
		
		LinearLayout l = new LinearLayout(c);

		l.setMinimumWidth(
				(int)(ScreenInfo.DEVICE_SCREEN_WIDTH/2)
				);
		l.setMinimumHeight(
				(int)(ScreenInfo.DEVICE_SCREEN_HEIGHT/4)
				);
		
		TextView v = new TextView(c);
		v.setGravity(Gravity.CENTER);
		v.setText(""
			);
		l.addView(v);
		l.setOrientation(LinearLayout.VERTICAL);
		
		sc.addView(l);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle("PURCHASE OPTIONS:");
		builder.setView(sc);
		
		// As in createInApp_Home, the dialog is created first so each product button can cancel it
		// after requesting a purchase.
		final AlertDialog dialog = builder.create();
		
		Button b_1 = new Button(c);
		b_1.setWidth((int)(ScreenInfo.DEVICE_SCREEN_WIDTH/2));
		b_1.setGravity(Gravity.CENTER);
		b_1.setText(
				"3000 for 0.99$"
			);
		b_1.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// The product id string passed here must match the id registered for the in-app
				// product; the button label text is only display and is not sent.
				BillingHelper.requestPurchase(c, 
						"amep.games.af_final_naf.inapp3000credits");
				dialog.cancel();
			}
		});
		
		Button b_10 = new Button(c);
		b_10.setWidth((int)(ScreenInfo.DEVICE_SCREEN_WIDTH/2));
		b_10.setGravity(Gravity.CENTER);
		b_10.setText(
				"10000 for 2.99$"
			);
		b_10.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				BillingHelper.requestPurchase(c, 
						"amep.games.af_final_naf.inapp10000credits");
				dialog.cancel();
			}
		});
		
		Button b_25 = new Button(c);
		b_25.setWidth((int)(ScreenInfo.DEVICE_SCREEN_WIDTH/2));
		b_25.setGravity(Gravity.CENTER);
		b_25.setText(
				"20000 for 4.99$"
			);
		b_25.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				BillingHelper.requestPurchase(c, 
						"amep.games.af_final_naf.inapp20000credits");
				dialog.cancel();
			}
		});
		
		Button b_50 = new Button(c);
		b_50.setWidth((int)(ScreenInfo.DEVICE_SCREEN_WIDTH/2));
		b_50.setGravity(Gravity.CENTER);
		b_50.setText(
				"50000 for 9.99$"
			);
		b_50.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				BillingHelper.requestPurchase(c, 
						"amep.games.af_final_naf.inapp50000credits");
				dialog.cancel();
			}
		});
		
		Button b_100 = new Button(c);
		b_100.setWidth((int)(ScreenInfo.DEVICE_SCREEN_WIDTH/2));
		b_100.setGravity(Gravity.CENTER);
		b_100.setText(
				"100000 for 14.99$"
			);
		b_100.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				BillingHelper.requestPurchase(c, 
						"amep.games.af_final_naf.inapp100000credits");
				dialog.cancel();
			}
		});
		
		l.addView(b_1);
		l.addView(b_10);
		l.addView(b_25);
		l.addView(b_50);
		l.addView(b_100);
		
		return dialog;
	}
	
	/**
	 * createInApp_Unlocker: create a dialog to unlock levels
	 * using the credits bought; the level index is written in an
	 * edit text and pressing unlock this will unlock it, spending 1 credit.
	 * 
	 * @param c - the context
	 * 
	 * @return the Alert Dialog
	 */
	public static AlertDialog createInApp_Unlocker(final Context c){
		ScrollView sc = new ScrollView(c);
		
		LinearLayout l = new LinearLayout(c);
		l.setGravity(Gravity.CENTER);
		l.setMinimumWidth(
				(int)(ScreenInfo.DEVICE_SCREEN_WIDTH/2)
				);
		l.setMinimumHeight(
				(int)(ScreenInfo.DEVICE_SCREEN_HEIGHT/4)
				);
		
		final EditText v = new EditText(c);
		v.setGravity(Gravity.CENTER);
		v.setText("");
		v.setWidth((int)(ScreenInfo.DEVICE_SCREEN_WIDTH/4));
		l.addView(v);
		
		sc.addView(l);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle("Choose level to unlock:");
		builder.setView(sc);
		
		builder.setPositiveButton("UNLOCK!", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int id) {
				Game.ALERT_TITLE = "UNLOCK";
				int idGlobal = 0;
				try{
					// Any parse failure, including an empty field, spaces or a number beyond int
					// range, lands in the catch, shows "NOT A NUMBER!!" through the shared alert
					// handler and leaves the dialog open without spending a credit.
					idGlobal = new Integer(v.getEditableText().toString());
				} catch(Exception e){
					Game.ALERT_MSG = "NOT A NUMBER!!";
					Game.alert.sendEmptyMessage(0);
					return;
				}
				// An index equal to the total level count still passes this check, so the highest
				// accepted index is getTotalLevelLength(); zero or negative numbers are not
				// rejected here and go on to unlockLevel.
				if(LevelManager.getTotalLevelLength() < idGlobal){
					Game.ALERT_MSG = "THIS LEVEL DOES NOT EXIST YET!!";
				} else {
					// unlockLevel returning false is read as "already unlocked", so a credit is
					// only taken when the database reports a change; this keeps repeated taps on
					// the same level from charging twice.
					if(DBManager.getInstance()
							.unlockLevel(idGlobal)){
						Game.ALERT_MSG = "UNLOCKED!!";
						// The count is read and written back as left-1 in two steps, so one credit
						// is spent per successful unlock, e.g. 5 left becomes 4.
						int left = UserProfile.getCreditsLeft();
						UserProfile.setCreditsLeft(
								(left-1), true);
						
						// unlocking a level
						MenuManager.menus[MenuManager.currentMenu].
						onRefresh(SystemInfo.context);
					} else {
						Game.ALERT_MSG = "LEVEL ALREADY UNLOCKED!!";
					}
				}
				// Sent for every outcome except the parse error, which already sent its own alert
				// and returned.
				Game.alert.sendEmptyMessage(0);
				// The dialog stays open while credits remain so several levels can be unlocked in
				// a row; it closes once the count reaches zero or below.
				if(UserProfile.getCreditsLeft() <= 0){
					dialog.cancel();
				}
			}
		});
		
		builder.setNegativeButton("Purchase more!", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if(BillingHelper.isBillingSupported()){
					Game.inapp_purchase_chooser_alert.sendEmptyMessage(0);
				} else {
					Game.ALERT_MSG = "In App purchase is not available, check your " +
							"internet connection...";
					Game.ALERT_TITLE = "IN APP PURCHASE";
					Game.alert.sendEmptyMessage(0);
				}
				dialog.cancel();
			}
		});
		
		return builder.create();
	}
	
	/**
	 * createInApp_LevelUnlocker: 
	 * 
	 * create an Alert Dialog that remind the user to play the levels in order,
	 * and it remind it that he can unlock that single level using 200 credits
	 * 
	 * he can click to accept the dialog, so that game unlock the level and 200 credits
	 * are subtracted to the remaining credits.
	 * 
	 * @param c - context
	 * @param levelIdGlobal - the level to unlock in the global position
	 * 
	 * @return AlertDialog
	 */
	public static AlertDialog createInApp_LevelUnlocker(final Context c, final int levelIdGlobal){
		ScrollView sc = new ScrollView(c);
		
		LinearLayout l = new LinearLayout(c);

		l.setMinimumWidth(
				(int)(ScreenInfo.DEVICE_SCREEN_WIDTH/2)
				);
		l.setMinimumHeight(
				(int)(ScreenInfo.DEVICE_SCREEN_HEIGHT/4)
				);
		
		sc.addView(l);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle("LEVEL LOCKED");
		
		// The message names levelIdGlobal-1 as the level to finish, so for level 12 it asks for
		// level 11; for level 1 it would print level 0.
		builder.setMessage(" - To play this level you must complete level "+(levelIdGlobal-1)+
				"\n   or you can use your credits to unlock it!"+
				"\n - You have "+UserProfile.getCreditsLeft()+" credits left"+
				"\n - The costs to unlock is: 200 Credits");
		
		builder.setPositiveButton("UNLOCK!", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int id) {
				// The 200-credit check comes before the existence and unlock checks, so a user
				// with too few credits never reaches the database and nothing is deducted.
				if(UserProfile.getCreditsLeft() < 200){
					Game.ALERT_TITLE = "PURCHASE MORE CREDITS!";
					Game.ALERT_MSG = "You have not enough credits Left!";
				} else {
					Game.ALERT_TITLE = "UNLOCK";
					// Same bound as the index dialog: a levelIdGlobal equal to the total level
					// count is still treated as existing.
					if(LevelManager.getTotalLevelLength() < levelIdGlobal){
						Game.ALERT_MSG = "THIS LEVEL DOES NOT EXIST YET!!";
					} else {
						if(DBManager.getInstance()
								.unlockLevel(levelIdGlobal)){
							Game.ALERT_MSG = "UNLOCKED!!";
							// Credits are removed only after unlockLevel reports success, e.g. 350
							// left becomes 150; an already unlocked level costs nothing.
							UserProfile.removeCreditsLeft(200, true);
							
							// unlocking a level
							MenuManager.menus[MenuManager.currentMenu].
							onRefresh(SystemInfo.context);
						} else {
							Game.ALERT_MSG = "LEVEL ALREADY UNLOCKED!!";
						}
					}
				}
				Game.alert.sendEmptyMessage(0);
				// Unlike the index dialog, this one always closes after one attempt, whatever the
				// outcome, since it is tied to a single level.
				dialog.cancel();
			}
		});
		
		builder.setNegativeButton("Purchase more!", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if(BillingHelper.isBillingSupported()){
					Game.inapp_purchase_chooser_alert.sendEmptyMessage(0);
				} else {
					Game.ALERT_MSG = "In App purchase is not available, check your " +
							"internet connection...";
					Game.ALERT_TITLE = "IN APP PURCHASE";
					Game.alert.sendEmptyMessage(0);
				}
				dialog.cancel();
			}
		});
		
		return builder.create();
	}

}
