/*
 * Keeps the camera on the action and converts between screen, world and physics coordinates.
 * setLevelBorders computes the scrollable level bounds into the static MIN/MAX fields and passes
 * them to Scroller. update reads those bounds, so it needs setLevelBorders to have run first. Each
 * frame, update fits zoom and scroll to the box around Fionda's animated bullets, or around the
 * world's dynamic objects once no bullet is still flying, and then advances Scaler and Scroller.
 * All state is static and shared.
 */
package amep.games.af_final_naf.draw;

import amep.games.af_final_naf.GameHandler;
import amep.games.af_final_naf.infoinit.ScreenInfo;
import amep.games.af_final_naf.input.InputHandler;
import amep.games.af_final_naf.world.GameWorld;
import amep.games.af_final_naf.world.bullet.Bullet;
import amep.games.af_final_naf.world.fionda.Fionda;

import java.util.ArrayList;

public class ScreenManager {

    public static float MAX_X, MAX_Y, MIN_X, MIN_Y;
    public static float MIN_LEFT_BORDER_DISTANCE_X = ScreenInfo.REFER_SCREEN_WIDTH / 2F;
    public static float MIN_TOP_BORDER_DISTANCE_Y = (ScreenInfo.REFER_SCREEN_THIRD_HEIGHT * 4.7f);

    /**
     * Holds bullets found out of bounds during one pass of update; they are removed from the
     * bullet list after the loop, then this list is cleared, so the list being indexed is never
     * shrunk mid-loop.
     */
    public static ArrayList<Bullet> toNotANimateAnymore = new ArrayList<Bullet>();

    public static boolean canUseAnimatedObj = false;
    public static int threshV = 50;

    /**
     * Last box used for reframing. The mins start at 1e8, so the first world box differs by far
     * more than the thresholds and is taken as is.
     */
    public static float oldMaxX = 0.0F, oldMaxY = 0.0F, oldMinX = 1e8F, oldMinY = 1e8F;

    /**
     * World bounds that move less than these distances from the old box keep the old value:
     * oldMinX 1000 and minX 1200 differ by 200 < 320, so minX stays 1000 and the view does not
     * jitter.
     */
    public static int thresoldDimX = 320;
    public static int thresoldDimY = 240;

    public static int screenMinusYTrans;

    public static float ratioRelPixelScaleFactor;

    /**
     * Bounds run from the first object's position minus half a reference screen to the last
     * visualized point plus half a screen, then are clamped to [0, editor max]. For example, a
     * first object at x 100 with a half-width of 400 gives -300, which is clamped to 0.
     */
    public static void setLevelBorders() {
        MAX_X = Scroller.getLastXToVisualize() + ScreenInfo.REFER_SCREEN_HALF_WIDTH;
        MAX_Y = Scroller.getLastYToVisualize() + ScreenInfo.REFER_SCREEN_HALF_HEIGHT;
        MIN_X = GameWorld.objm.getFirstObjectX()
                - ScreenInfo.REFER_SCREEN_HALF_WIDTH;
        MIN_Y = GameWorld.objm.getFirstObjectY()
                - ScreenInfo.REFER_SCREEN_HALF_HEIGHT;
        if (MIN_X < 0)
            MIN_X = 0;
        if (MIN_Y < 0)
            MIN_Y = 0;
        if (MAX_X > ScreenInfo.MAX_X_EDITOR)
            MAX_X = ScreenInfo.MAX_X_EDITOR;
        if (MAX_Y > ScreenInfo.MAX_Y_EDITOR)
            MAX_Y = ScreenInfo.MAX_Y_EDITOR;
        // In editor mode the computed bounds are discarded and the whole editor area becomes
        // reachable.
        if (GameHandler.mCurrGameMode == GameHandler.EDITOR) {
            MAX_X = ScreenInfo.MAX_X_EDITOR;
            MAX_Y = ScreenInfo.MAX_Y_EDITOR;
            MIN_X = 0;
            MIN_Y = 0;
        }

        // Scroller keeps its own copy of the limits, so it must be updated each time the bounds
        // change.
        Scroller.setMIN_X_TRANSLATE(MIN_X);
        Scroller.setMIN_Y_TRANSLATE(MIN_Y);
        Scroller.setMAX_X_TRANSLATE(MAX_X);
        Scroller.setMAX_Y_TRANSLATE(MAX_Y);

        Scroller.MAX_X_POSITION_TO_SEE_WHEN_TRASLATE = MAX_X;
    }

    public static void initialize() {
        Scroller.initialize();
    }

    public static void update() {
        ArrayList<Bullet> b = Fionda.bulletAnimated;
        boolean stopAnimation = true;

        // The mins start high so that the first bullet replaces them. Unlike the other three
        // values, maxY is not clamped to the level bounds.
        float maxX = 0.0F, maxY = 0.0F, minX = 1e8F, minY = 1e8F;

        if (b != null && b.size() > 0) {

            for (int i = 0; i < b.size(); i++) {
                Bullet bullet = b.get(i);

                final float x = bullet.centerX;
                final float y = bullet.centerY;

                // A bullet past either horizontal bound is queued for removal and left out of the
                // box.
                if (x < MIN_X) {
                    toNotANimateAnymore.add(bullet);
                } else if (x > MAX_X) {
                    toNotANimateAnymore.add(bullet);
                } else {
                    if (x < minX) {
                        minX = x;
                        if (minX < MIN_X) {
                            minX = MIN_X;
                        }
                    }
                    if (x > maxX) {
                        maxX = x;
                        if (maxX > MAX_X) {
                            maxX = MAX_X;
                        }
                    }
                    if (y < minY) {
                        minY = y;
                        if (minY < MIN_Y) {
                            minY = MIN_Y;
                        }
                    }
                    if (y > maxY) {
                        maxY = y;
                    }

                    // Any bullet that has not exploded or been hit keeps the camera following.
                    if (!bullet.stopAnimationExplosion && !bullet.hit && !bullet.hitByExplosion) {
                        stopAnimation = false;
                    }
                }
            }

            for (int i = 0; i < toNotANimateAnymore.size(); i++) {
                b.remove(toNotANimateAnymore.get(i));
            }

            toNotANimateAnymore.clear();

        }

        // The world-object box is used only when no bullet is flying, dynamic objects exist, the
        // world is updating and no touch is down.
        if (stopAnimation && canUseAnimatedObj && GameWorld.objm.somethingDynamic && GameHandler.getEnableWorldUpdate() && !InputHandler.isDown) {
            maxX = GameWorld.objm.maxX;
            maxY = GameWorld.objm.maxY;
            minX = GameWorld.objm.minX;
            minY = GameWorld.objm.minY;
            stopAnimation = false;
            if (Math.abs(oldMinY - minY) < thresoldDimY) {
                minY = oldMinY;
            }
            if (Math.abs(oldMinX - minX) < thresoldDimX) {
                minX = oldMinX;
            }
            if (Math.abs(oldMaxY - maxY) < thresoldDimY) {
                maxY = oldMaxY;
            }
            if (Math.abs(oldMaxX - maxX) < thresoldDimX) {
                maxX = oldMaxX;
            }

        }

        // Reframing happens only while something moves and the fiondaSelected list exists but is
        // empty.
        if (!stopAnimation && InputHandler.fiondaSelected != null && InputHandler.fiondaSelected.size() == 0) {

            oldMaxX = maxX;
            oldMinX = minX;
            oldMaxY = maxY;
            oldMinY = minY;

            float scaleOld = Scaler.getScaleFactor();

            // Half the visible width in world units at the current scale.
            float widthPlusMinus = ScreenInfo.DEVICE_SCREEN_WIDTH / ScreenInfo.SCREEN_RATIO_HEIGHT / scaleOld / 2F;
            float heightTemp = MIN_Y;

            // Left edge of the framed box, centred on the content and kept at or right of MIN_X.
            float x = Math.max(MIN_X, (((maxX + minX) / 2) - widthPlusMinus));
            float y = ScreenInfo.DEVICE_SCREEN_HEIGHT / 3F;
            /*
             * altezza da mostrare: dalla y minima del livello fino a maxY,
             * piu` un terzo dello schermo.
             */
            y = maxY + y - heightTemp;

            // The scales that fit the height and width of the box; taking the smaller one keeps
            // both inside the screen.
            float scaleH = (ScreenInfo.DEVICE_SCREEN_HEIGHT / y) / ScreenInfo.SCREEN_RATIO_HEIGHT;
            float scaleW = (ScreenInfo.DEVICE_SCREEN_WIDTH / (maxX - x)) / ScreenInfo.SCREEN_RATIO_HEIGHT;

            float newScale = Math.min(scaleH, scaleW);

            /* la nuova scala si applica solo se riduce lo zoom attuale ed e` positiva */
            if (newScale < Scaler.getMAX_SCALE() && newScale < Scaler.getScaleFactorByUser() && newScale > 0) {
                if (newScale < Scaler.MIN_SCALE) newScale = Scaler.MIN_SCALE;
                Scaler.goTo(newScale);
            }


            widthPlusMinus = ((ScreenInfo.DEVICE_SCREEN_WIDTH / ScreenInfo.SCREEN_RATIO_HEIGHT) /
                    newScale / 2F);
            float heightPlusMinus = ((ScreenInfo.DEVICE_SCREEN_HEIGHT / ScreenInfo.SCREEN_RATIO_HEIGHT) /
                    newScale / 2F);

            // Centre minus half the visible extent gives the scroll origin for the new scale.
            x = Math.max(MIN_X, ((maxX + minX) / 2F)) - widthPlusMinus;
            y = Math.max(MIN_Y, ((maxY + minY) / 2F)) - heightPlusMinus;

            // The camera scrolls only when the current scale is above MAX_LEVEL_SCALE and that
            // level scale is below the maximum.
            if (Scaler.getScaleFactor() > Scaler.MAX_LEVEL_SCALE &&
                    Scaler.MAX_LEVEL_SCALE < Scaler.getMAX_SCALE()) {
                Scroller.goTo((int) x, (int) y, false, false);
            }
        }

        Scaler.update();
        Scroller.update();

    }


    public static float recalculateX_from_physic(float x) {
        return x;
    }

    /**
     * Flips y against the reference height: physics y 100 with a height of 480 becomes 380.
     */
    public static float recalculateY_from_physic(float y) {
        y = ScreenInfo.REFER_SCREEN_HEIGHT - y;
        return y;
    }
    public static float recalculateX(float x) {
        return x;
    }

    public static float recalculateY(float y) {

        return y;
    }

    public static float recalculateDimension(float dim) {
        return dim * Scaler.getScaleFactor();
    }

    /**
     * Undoes the device ratio and zoom, then adds the scroll offset: x 200, ratio 2 and scale 0.5
     * give 200, plus the offset.
     */
    public static int getRealXFromScreen(int x) {
        return (int) (x / ScreenInfo.SCREEN_RATIO_HEIGHT / Scaler.getScaleFactor() + Scroller.getXtranslateFactor());
    }

    /**
     * Screen y counts from the top, so it is first measured from the bottom edge, then converted
     * like x.
     */
    public static int getRealYFromScreen(int y) {
        return (int) (((int) (ScreenInfo.DEVICE_SCREEN_HEIGHT - y) / ScreenInfo.SCREEN_RATIO_HEIGHT) /
                Scaler.getScaleFactor() + Scroller.getYtranslateFactor());
    }

}
