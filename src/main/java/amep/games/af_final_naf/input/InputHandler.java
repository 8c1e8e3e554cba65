/*
 * Turns each touch event into a game action: aiming and firing a slingshot (Fionda), one-finger
 * panning with an optional fling that can snap to a slingshot, pinch zoom, and double-tap zoom.
 * handleEvent passes every event to drawMode, which keeps its state in static fields between
 * calls. isDown marks a gesture in progress, and the shooting, scrolling and scaling phase flags
 * decide which branch later move and up events reach. Slingshots held by fingers are tracked in
 * fiondaSelected, one FiondaPointer per held slingshot. Recent pan positions fill a two-slot
 * history that is read on release to work out fling speed.
 */
package amep.games.af_final_naf.input;

import amep.games.af_final_naf.GameHandler;
import amep.games.af_final_naf.draw.Scaler;
import amep.games.af_final_naf.draw.Scroller;
import amep.games.af_final_naf.infoinit.ScreenInfo;
import amep.games.af_final_naf.menu.MenuManager;
import amep.games.af_final_naf.util.Geometry;
import amep.games.af_final_naf.world.GameWorld;
import amep.games.af_final_naf.world.bullet.Bullet;
import amep.games.af_final_naf.world.fionda.Fionda;

import java.util.ArrayList;

public class InputHandler {

	public static final float CONST_SCROLL = 1.5f;
	public static final float MINIMUM_DELTA_AUTO_SCROLL = 200;
	public static final float MINIMUM_SCALEDIST = 20;
	
	/**
	 * Scroller translation captured when the gesture starts. Pan deltas are added to these values,
	 * not to the live translation, so each move is measured from lastStartX/lastStartY.
	 */
	public static float Xtrans, Ytrans;
	
	public static final boolean centeringEnabled = true;

	public static boolean handleEvent(InputObject input) {
		return drawMode(input);
	}
	
	public static void initialize() {		
	}
	
	/**
	 * True from the first event of a gesture until a touch up, or a release of the last held
	 * slingshot, clears it; while it is false the next event of any action is treated as the
	 * gesture start.
	 */
	public static boolean isDown = false;
	public static boolean scalingPhase, scrollingPhase, shootingPhase;
	
	/**
	 * One entry per slingshot currently held, each tied to a pointer id; getById and getByFionda
	 * search it linearly.
	 */
	public static ArrayList<FiondaPointer> fiondaSelected = new ArrayList<FiondaPointer>();

	public static int counterPointer = 0;
	
	/**
	 * Pan dead zone in screen pixels: an axis scrolls only when its delta from the start point is
	 * more than 5 in either direction.
	 */
	public static final int deltaMove = 5;
	
	public static int lastStartX = 0;
	public static int lastStartY = 0;
	
	public static int lastFiondaTransX;
	public static int lastFiondaTransY;
				
	/**
	 * Pinch baseline: the scale factor and the finger spacing at the second finger's down event;
	 * later spacing is divided by startScalingDist.
	 */
	public static float startScaling;
	public static float startScalingDist = 0;
	
	/**
	 * Pinch centre in world coordinates (first pair) and screen coordinates (second pair), kept so
	 * zooming holds that world point under the same screen point.
	 */
	public static int startScalingCenterX = 0;
	public static int startScalingCenterY = 0;
	public static int startScalingDeviceCenterX = 0;
	public static int startScalingDeviceCenterY = 0;
	
	public static int scrollingSizeCache = 2;
	/**
	 * Shift-style history of the last two pan samples, where index scrollingSizeCache-1 is the
	 * newest; zeros mean the slot has not been filled since the last reset.
	 */
	public static int[] scrollX = new int[scrollingSizeCache];
	public static int[] scrollY = new int[scrollingSizeCache];
	public static long[] scrollTimestamps = new long[scrollingSizeCache];
	
	/**
	 * Milliseconds: a release later than this after the last pan sample gives no fling, and a pan
	 * sample after a gap longer than this resets the fling origin.
	 */
	public static int maxTimeStopScroll = 250;
	
	public static float divisorScrollerX = ScreenInfo.SCREEN_RATIO_HEIGHT * 50f;
	public static float divisorScrollerY = ScreenInfo.SCREEN_RATIO_HEIGHT * 50f;
	
	/**
	 * Fling origin in world (Real) and screen coordinates, set at touch down and again whenever
	 * panning resumes after a pause.
	 */
	public static int lastStopScrollRealX = 0;
	public static int lastStopScrollRealY = 0;
	public static int lastStopScrollX = 0;
	public static int lastStopScrollY = 0;
	
	public static ArrayList<Bullet> bulletWaitingForFocus = new ArrayList<Bullet>();
	
	public static int doubleClickCounter = 0;
	/**
	 * Time of the last touch down on empty space; a second such touch within doubleClickThresold
	 * ms counts as a double tap and raises the scale by doubleAdjScaling.
	 */
	public static long doubleClickTimeCounter = 0;
	public static int doubleClickThresold = 300;
	public static float doubleAdjScaling = 0.15f;
	

	public static long timeDown = 0;
	
	/**
	 * Returns true when the event changed gesture state. Exactly one branch runs per event, chosen
	 * first by isDown, then by the action, and, for moves, by the active phase.
	 */
	private static boolean drawMode(InputObject input) {			
		boolean somethingDone = false;
		
		if (!isDown) {
			

			isDown = true;
			
			// The pan baseline is set for any starting event, not only TOUCH_DOWN.
			lastStartX = input.xMul[0];
			lastStartY = input.yMul[0];
			
			Xtrans = Scroller.getXtranslateFactor();
			Ytrans = Scroller.getYtranslateFactor();
			
			if (input.action == InputObject.ACTION_TOUCH_DOWN) {
			
				int x = input.realXMul[0];
				int y = input.realYMul[0];
				
				boolean canStopScaling = true;
				
				// World coordinates are tested against the slingshots; null means the touch landed
				// on empty space.
				Fionda fionda = GameWorld.objm.isInFionda(x, y);
				
				if (fionda == null) {
					
					shootingPhase = false;				
					scrollingPhase = false;
					
					for(int i=0; i<scrollingSizeCache; i++) {
						scrollX[i] = 0;
						scrollY[i] = 0;
						scrollTimestamps[i] = 0;
					}
					
					input.canRunEffect = true;
					
					long time = System.currentTimeMillis();
					
					// double tap on empty space: zoom in towards the touched point
					if (Fionda.getBulletHasFocus() != null && Fionda.getBulletHasFocus().size() <= 0 && 
							(time - doubleClickTimeCounter < doubleClickThresold) 
							&& fiondaSelected!=null && fiondaSelected.size() <= 0
						) {
						doubleClickCounter++;
						if (doubleClickCounter >= 1) {
		
							float toScale = Scaler.getScaleFactor();
							float maxScale = Scaler.getMAX_SCALE();
							
							// At or above the max scale the zoom drops back to MAX_LEVEL_SCALE;
							// otherwise it rises by 0.15 and is clamped, so 1.0 with max 2.0 gives
							// 1.15.
							if (toScale >= maxScale) {
								toScale = Scaler.MAX_LEVEL_SCALE;
							}
							else {
								toScale += doubleAdjScaling;
								if (toScale >= maxScale) {
									toScale = maxScale;
								}
							}
							
							// Half the visible area in world units at the new scale. With width
							// 1280, scale 2 and ratio 1 this is 320, so new_x = x - 320 puts the
							// tapped point at the centre.
							int curr_halfScreenWidth = (int)(ScreenInfo.DEVICE_SCREEN_WIDTH / toScale / 2 / ScreenInfo.SCREEN_RATIO_HEIGHT);
							int curr_halfScreenHeight = (int)(ScreenInfo.DEVICE_SCREEN_HEIGHT / toScale / 2 / ScreenInfo.SCREEN_RATIO_HEIGHT);
							
							int new_x = x - curr_halfScreenWidth;
							int new_y = y - curr_halfScreenHeight;
									
							Scaler.goTo(toScale);
							Scroller.goTo(new_x, new_y, true, true);
							
							doubleClickCounter = 0;
							canStopScaling = false;
							fiondaSelected.clear();
							
						}
					}
					else {
						doubleClickCounter = 0;
					}
					
					doubleClickTimeCounter = time;
				}
										
				else {
					
					FiondaPointer fpp = new FiondaPointer(fionda, input.idPointers[0]);
					fiondaSelected.add(fpp);
					
					fpp.set(x,  y);
					
					MenuManager.showNextBulletLayout();
					
					// LOADING_SHOT blocks pinch at 209 and sends later second fingers to the
					// slingshot-grabbing branch.
					GameHandler.mCurrGameState = GameHandler.LOADING_SHOT;
					
					shootingPhase = true;
					scrollingPhase = false;					

					// No touch effect while aiming.
					input.canRunEffect = false;
					
					timeDown  = System.currentTimeMillis();
				}
			
				for(int i=0; i<scrollingSizeCache; i++) {
					scrollX[i] = 0;
					scrollY[i] = 0;
					scrollTimestamps[i] = 0;
				}							
				
				if(canStopScaling) {
					Scroller.stopScroll();
					Scaler.stopScaling();
				}			
				
				// The fling origin starts at the down point, so a fling with no pause is measured
				// from here.
				lastStopScrollRealX = input.realXMul[0];
				lastStopScrollRealY = input.realYMul[0];
				lastStopScrollX = input.xMul[0];
				lastStopScrollY = input.yMul[0];
			}
			
			somethingDone = true;
			
			scalingPhase = false;
		}
		
		
		else if (input.action == InputObject.ACTION_MULTITOUCH_DOWN) {
			
			input.canRunEffect = true;
			
			
			// Pinch is allowed only when nothing is being aimed and no bullet holds focus.
			if (GameHandler.mCurrGameState != GameHandler.LOADING_SHOT && !shootingPhase && fiondaSelected.size() == 0 && 
					Fionda.getBulletHasFocus().size() == 0) {
				
				startScalingDist = input.spacing;
				startScaling = Scaler.getScaleFactor();
				
				// Fingers closer than MINIMUM_SCALEDIST store the baseline but do not enter
				// scaling.
				if (startScalingDist > MINIMUM_SCALEDIST) {
					
					GameHandler.mCurrGameState = GameHandler.EXPLORING;
					
					scalingPhase = true;					
					scrollingPhase = false;
					shootingPhase = false;
					
					try {
						int realX0 = input.realXMul[0];
						int realY0 = input.realYMul[0];
						
						int realX1 = input.realXMul[1];
						int realY1 = input.realYMul[1];
						
						startScalingCenterX = (int)((realX0 + realX1) / 2f);
						startScalingCenterY = (int)((realY0 + realY1) / 2f);
						
						int xMul0 = input.xMul[0];
						int xMul1 = input.xMul[1];
						
						int yMul0 = input.yMul[0];
						int yMul1 = input.yMul[1];
						
						startScalingDeviceCenterX = (int)((xMul0 + xMul1) / 2f);
						startScalingDeviceCenterY = (int)((yMul0 + yMul1) / 2f);
					}
					catch(Exception ex) {
						ex.printStackTrace();
					}
				}				
			}
			else if (GameHandler.mCurrGameState == GameHandler.LOADING_SHOT) {
				
				// While a shot is loading, each pointer not yet tied to a slingshot grabs the one
				// under it. If that slingshot is already held, this pointer takes it over by
				// replacing its id.
				for(int i=0; i<input.totalPointers; i++) {
					FiondaPointer f = getById(input.idPointers[i]);
					if (f == null) {
						int x = input.realXMul[i];
						int y = input.realYMul[i];
						
						Fionda fionda = GameWorld.objm.isInFionda(x, y);
						
						if (fionda != null) {
							FiondaPointer fpp = getByFionda(fionda);
							if (fpp == null) {
								FiondaPointer fp = new FiondaPointer(fionda, input.idPointers[i]);
								fp.set(x, y);
								fiondaSelected.add(fp);
							}
							else {
								fpp.idPointer = input.idPointers[i];
								fpp.set(x, y);
							}						
							MenuManager.showNextBulletLayout();
							input.canRunEffect = false;
						}						
					}
				}
				// Returns false here, because somethingDone is never set in this branch.
				return somethingDone;
			}
		}
		
		
		else if (input.action == InputObject.ACTION_MULTITOUCH_UP) {
			
			somethingDone = true;
			input.canRunEffect = false;
			// Pointer ids are resynced first so the idPointerUp match below finds the right
			// slingshot.
			fixFiondaPointers(input);
			
			if (shootingPhase) {						
				Fionda f = null;
				int index = 0;
				
				for(int i=0; i<fiondaSelected.size(); i++) {
					FiondaPointer fp = fiondaSelected.get(i);
					if (fp.idPointer == input.idPointerUp) {
						f = fp.fionda;
						index = i;
						break;
					}
				}
				
				if (f != null) {									
					// When shotHandler reports no shot, the touch effect is allowed instead.
					boolean shooted = f.shotHandler();
					
					if (!shooted) {
						shooted = true;
						input.canRunEffect = shooted;
					}
					MenuManager.showNextBulletLayout();					
					fiondaSelected.remove(index);
				}
					
				// Releasing the last held slingshot ends the gesture and switches to FLYING_SHOT;
				// while slingshots remain held, aiming continues.
				if (fiondaSelected.size() == 0) {
					isDown = false;
					shootingPhase = false;
					scrollingPhase = false;
					scalingPhase = false;
					
					GameHandler.mCurrGameState = GameHandler.FLYING_SHOT;
					return somethingDone;	
				}
			}
			else if (scalingPhase) {
				
				scalingPhase = false;
				scrollingPhase = false; 
				shootingPhase = false;
				
				for(int i=0; i<scrollingSizeCache; i++) {
					scrollX[i] = 0;
					scrollY[i] = 0;
					scrollTimestamps[i] = 0;
				}
				
				// The finger still down becomes the pan baseline, so panning continues from it
				// without a jump. This assumes exactly two pointers: if index 1 lifted, index 0
				// remains.
				if (input.idPointerUp == input.idPointers[1]) {
					lastStartX = input.xMul[0];
					lastStartY = input.yMul[0];
				}
				else {
					lastStartX = input.xMul[1];
					lastStartY = input.yMul[1];
				}
				
			}
		}
		
		else if (input.action == InputObject.ACTION_TOUCH_UP) {
			
			somethingDone = true;

			input.canRunEffect = false;
			
			if (shootingPhase) {
				
				// A quick tap (under 400 ms) that fired nothing enables the touch effect.
				if (fiondaSelected.size() == 1) {									
					boolean shooted = fiondaSelected.get(0).fionda.shotHandler();
					
					if (!shooted && (System.currentTimeMillis() - timeDown) < 400) {
						input.canRunEffect = true;
					}
					
					MenuManager.showNextBulletLayout();
					fiondaSelected.remove(0);
				}
				
				GameHandler.mCurrGameState = GameHandler.FLYING_SHOT;
				
			}
			else if (scrollingPhase) {
				
				long currTime = System.currentTimeMillis();
				long deltaTime = currTime - scrollTimestamps[scrollingSizeCache-1];
				
				// A fling needs a release within maxTimeStopScroll of the last pan sample, a scale
				// above MAX_LEVEL_SCALE, and a mode other than EDITOR.
				if (deltaTime < maxTimeStopScroll && Scaler.getScaleFactor() > Scaler.MAX_LEVEL_SCALE && 
						GameHandler.mCurrGameMode != GameHandler.EDITOR) {
					
					float speedx = 0;
					float speedy = 0;
					
					// Speed is the last sample step weighted by how recent it was. With x going
					// 500 to 520, deltaTime 50 and ratio 1: 20 * 200 / 50 = 80. The y difference
					// is taken older minus newer, the reverse of x.
					if (scrollX[scrollingSizeCache-2] > 0 && scrollX[scrollingSizeCache-1] > 0) {
						float deltaX = (float)(scrollX[scrollingSizeCache-1] - scrollX[scrollingSizeCache-2]);
						speedx = deltaX * (maxTimeStopScroll - deltaTime);
						speedx /= divisorScrollerX;
						Scroller.scrollXDecelerating((int)speedx);
					}					
					
					if (scrollY[scrollingSizeCache-2] > 0 && scrollY[scrollingSizeCache-1] > 0) {
						float deltaY = (float)(scrollY[scrollingSizeCache-2] - scrollY[scrollingSizeCache-1]);
						speedy = deltaY * (maxTimeStopScroll - deltaTime);
						speedy /= divisorScrollerY;
						Scroller.scrollYDecelerating((int)speedy);
					}
					
					
					// fast fling: center the view on the fionda closest to the fling direction
					if ((speedx > 40 || speedy > 40 || 
							speedy < -40 || speedx < -40) && centeringEnabled && 
							(GameHandler.mCurrGameMode == GameHandler.PLAY || GameHandler.mCurrGameMode == GameHandler.EDITOR_PLAY ||
							GameHandler.mCurrGameMode == GameHandler.REVIEWER_PLAY)) {
						
						int xCenterT = lastStopScrollX;
						
						// Screen y is flipped so angles are measured with y pointing up.
						int yCenterT = (int)(ScreenInfo.DEVICE_SCREEN_HEIGHT - lastStopScrollY); 
						
						float degree = Geometry.getAngle(input.xMul[0],
								(int)(ScreenInfo.DEVICE_SCREEN_HEIGHT - input.yMul[0]), xCenterT, yCenterT);
						
						// One angle per slingshot, seen from the fling origin; indices match
						// objm.fionde, which is read with the same i below.
						int[] toFiondas = GameWorld.objm.getFiondaAngles(lastStopScrollRealX, lastStopScrollRealY);
						int minDist = 9999;
						int minAngle = 9999;
						int fiondaIndex = 0;
						
						for(int i=0; i<toFiondas.length; i++) {
							
							// The difference is folded into 0..180, so 350 against 10 gives 340,
							// which becomes 20.
							int angle = (int)Math.abs(degree - toFiondas[i]);
							if (angle > 180) {
								angle = 360 - angle;							
							}
							
							// Candidates within 15° of the best so far are considered. One that is
							// more than 10° better replaces it outright; otherwise the nearer one
							// wins. With best 30°, 15° replaces it, while 25° or 40° compete on
							// distance.
							if (angle < minAngle + 15) {
								int newMinDist = (int)Geometry.getLineLength(new float[]{GameWorld.objm.fionde[i].centerX, GameWorld.objm.fionde[i].centerY}, 
										new float[]{lastStopScrollRealX, lastStopScrollRealY});
								
								if (minAngle - angle > 10) {
									minDist = newMinDist;
									minAngle = angle;
									fiondaIndex = i;
								}
								else {
									if (newMinDist < minDist) {
										minDist = newMinDist;
										minAngle = angle;
										fiondaIndex = i;
									}	
								}								
							}							
						}
						
						// Centering happens only if some slingshot lies within 90° of the swipe;
						// with no slingshots minAngle stays 9999.
						if (minAngle < 90) {
							Scroller.goTo((int)(GameWorld.objm.fionde[fiondaIndex].centerX - ScreenInfo.REFER_SCREEN_HALF_WIDTH / Scaler.getScaleFactor()), 
									(int)(GameWorld.objm.fionde[fiondaIndex].centerY - ScreenInfo.REFER_SCREEN_THIRD_HEIGHT / 0.5f), 15f, 15f);
						}
					}
					

				}				
			}
			
			// Every touch up ends the gesture, whatever phase was active.
			isDown = false;
			shootingPhase = false;
			scrollingPhase = false;
			scalingPhase = false;
		}
		
		
		else if (input.action == InputObject.ACTION_TOUCH_MOVE && shootingPhase) {
									
			somethingDone = true;
			// Pointers are resynced before moving so each slingshot follows its current finger.
			fixFiondaPointers(input);
			
			for(int i=0; i<fiondaSelected.size(); i++) {
				fiondaSelected.get(i).move();
			}
		}		
		else if (input.action == InputObject.ACTION_TOUCH_MOVE && scalingPhase) {
			
			int newScalingDist = input.spacing;
			// Zoom is proportional to finger spacing: spacing going from 200 to 300 gives 1.5,
			// multiplied by startScaling.
			float newScale = (float)newScalingDist / startScalingDist;
			
			if (Fionda.getBulletHasFocus().size()==0) {
			
				if (startScalingDist < MINIMUM_SCALEDIST) {				
					startScalingDist = newScalingDist;
				}				
				else if (newScalingDist > MINIMUM_SCALEDIST) {				
					float scaleNew = newScale * startScaling;

					// Scales at or below MIN_SCALE are ignored and the previous scale stays.
					if (scaleNew > Scaler.getMIN_SCALE()) {
						
						Scaler.setScaleFactor(scaleNew);
						
						Scaler.isToScale = false;
						Scaler.setScaleFactorByUser(scaleNew);
						
						// startScalingDeviceCenterX/DEVICE_SCREEN_WIDTH is the centre's fraction of
						// the screen width, so each offset is the pinch centre's distance from the
						// view's edge in world units at the new scale.
						int centerOffsetX = (int) ((ScreenInfo.DEVICE_SCREEN_WIDTH / scaleNew) * (startScalingDeviceCenterX/ScreenInfo.DEVICE_SCREEN_WIDTH) / ScreenInfo.SCREEN_RATIO_HEIGHT);
						int centerOffsetY = (int) ((ScreenInfo.DEVICE_SCREEN_HEIGHT / scaleNew) * (startScalingDeviceCenterY/ScreenInfo.DEVICE_SCREEN_HEIGHT) / ScreenInfo.SCREEN_RATIO_HEIGHT);
						
						// Subtracting the offset places the pinch's world centre back under its
						// screen position.
						int new_x = startScalingCenterX - centerOffsetX;
						int new_y = startScalingCenterY - centerOffsetY;							
					
						// Only positive translations are applied; an axis that would reach 0 or
						// below keeps its previous value.
						if (new_x > 0) {						
							Scroller.setXtranslateFactor(new_x);
							Xtrans = new_x;
						}
						
						if (new_y > 0) {
							Scroller.setYtranslateFactor(new_y);
							Ytrans = new_y;
						}
					}
				}
			}
		}
		
		
		else if (input.action == InputObject.ACTION_TOUCH_MOVE && Scaler.getScaleFactor() >= Scaler.MAX_LEVEL_SCALE &&
				GameHandler.mCurrGameMode != GameHandler.EDITOR){
			
			somethingDone = true;
			
			// The finger moving left gives a positive deltaX and moving down a positive deltaY, so
			// the view moves against the finger on x and with it on y.
			int deltaX = lastStartX - input.xMul[0];
			int deltaY = input.yMul[0] - lastStartY;
						
			
			boolean changed = false;
				
			if (Fionda.getBulletHasFocus().size()==0 && fiondaSelected.size() == 0 ) {
								
				if (deltaX < -deltaMove || deltaX > deltaMove) {
					GameHandler.mCurrGameState = GameHandler.EXPLORING;
					Fionda.bulletAnimated.clear();
					
					// Dividing by 1/4 multiplies by 4: at scale 1 a 10-pixel drag adds 40 to the
					// start translation.
					float newXTrans = Xtrans + deltaX * (Scaler.getScaleFactor() / (1f/4f));
									
					if (newXTrans > 0) {
						Scroller.setXtranslateFactor(newXTrans);
					}
					changed = true;
				}
				
				if (deltaY < -deltaMove || deltaY > deltaMove) {
					GameHandler.mCurrGameState = GameHandler.EXPLORING;
					Fionda.bulletAnimated.clear();
					
					float newYTrans = Ytrans + (Scaler.getScaleFactor() / (1f/4f)) * deltaY;
							
					if (newYTrans > 0) {
						Scroller.setYtranslateFactor(newYTrans);
					}
					changed = true;
				}
			}
			
			// Pan samples are recorded only when the view actually moved.
			if (changed) {
			
				long currTime = System.currentTimeMillis();
				long deltaTime = currTime - scrollTimestamps[scrollingSizeCache-1];
				
				// After a pause longer than maxTimeStopScroll, or on the first sample when the
				// timestamp is 0, this point becomes the new fling origin.
				if (deltaTime > maxTimeStopScroll) {
					lastStopScrollRealX = input.realXMul[0];
					lastStopScrollRealY = input.realYMul[0];
					
					lastStopScrollX = input.xMul[0];
					lastStopScrollY = input.yMul[0];
				}
				
				// Shift older samples down, then write the newest into the last slot.
				for(int k=0; k<scrollingSizeCache-1; k++) {
					scrollX[k] = scrollX[k+1];
					scrollY[k] = scrollY[k+1];
					scrollTimestamps[k] = scrollTimestamps[k+1];
				}
				
				scrollX[scrollX.length-1] = input.xMul[0];
				scrollY[scrollY.length-1] = input.yMul[0];
				scrollTimestamps[scrollTimestamps.length-1] = System.currentTimeMillis();
				
				
				// Lets the next touch up consider a fling.
				scrollingPhase = true;
				
			}				
		}
		
		
		return somethingDone;
	}

	/**
	 * Returns the first entry holding this exact slingshot instance, or null.
	 */
	private static FiondaPointer getByFionda(Fionda fionda) {
		FiondaPointer f = null;
		for(int i=0; i<fiondaSelected.size(); i++) {
			FiondaPointer fp = fiondaSelected.get(i);
			if (fp.fionda == fionda) {
				f = fp;
				break;
			}
		}
		return f;
	}

	/**
	 * Returns the first entry tied to this pointer id, or null.
	 */
	private static FiondaPointer getById(int idPointer) {
		FiondaPointer f = null;
		for(int i=0; i<fiondaSelected.size(); i++) {
			FiondaPointer fp = fiondaSelected.get(i);
			if (fp.idPointer == idPointer) {
				f = fp;
				break;
			}
		}
		return f;
	}

	/**
	 * Two passes: pointers that already own a slingshot are confirmed first, then each unowned
	 * pointer is offered to every held slingshot through canBeItsPointer. Finally every entry is
	 * marked firstPointerChecked.
	 */
	private static void fixFiondaPointers(InputObject input) {
		for(int i=0; i<input.totalPointers; i++) {
			FiondaPointer fp = getById(input.idPointers[i]);
			int x = input.realXMul[i];
			int y = input.realYMul[i];
			if (fp != null) {
				fp.canBeItsPointer(input.idPointers[i], x, y);
			}
		}
		
		for(int i=0; i<input.totalPointers; i++) {
			FiondaPointer fp = getById(input.idPointers[i]);
			int x = input.realXMul[i];
			int y = input.realYMul[i];
			if (fp == null) {
				for(int j=0; j<fiondaSelected.size(); j++) {
					FiondaPointer fpointer = fiondaSelected.get(j);
					fpointer.canBeItsPointer(input.idPointers[i], x, y);
				}
			}
		}
		
		for(int i=0; i<fiondaSelected.size(); i++) {
			FiondaPointer f = fiondaSelected.get(i);
			f.firstPointerChecked = true;
		}
	}

	/**
	 * Clears only the gesture flags; fiondaSelected and the game state are left as they are.
	 */
	public static void reset() {
		isDown = false;
		scalingPhase = false;
		scrollingPhase = false; 
		shootingPhase = false;
	}
}
