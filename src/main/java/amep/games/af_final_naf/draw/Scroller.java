package amep.games.af_final_naf.draw;

import amep.games.af_final_naf.infoinit.ScreenInfo;

/**
 * Camera translation. The translate factors are the world point at the bottom-left of the view
 * (y up). The view is kept inside MIN_X/Y_TRANSLATE and MAX_X/Y_TRANSLATE, where MAX is the
 * farthest world point the view may show.
 */
public class Scroller {

    public static float MAX_X_POSITION_TO_SEE_WHEN_TRASLATE, MAX_Y_POSITION_TO_SEE_WHEN_TRASLATE;

    /**
     * volatile so a translate written on one thread is seen by the threads that read it.
     */
    private static volatile float xTrans = 0, yTrans = 0;

    private static float MIN_X_TRANSLATE = 0, MIN_Y_TRANSLATE = 0;
    private static float MAX_X_TRANSLATE = ScreenInfo.MAX_X_EDITOR, MAX_Y_TRANSLATE = ScreenInfo.MAX_Y_EDITOR;
    /**
     * Caps on goTo targets, kept apart from the MAX_TRANSLATE limits on the view.
     */
    private static float MAX_X_TARGET_POSITION = ScreenInfo.MAX_X_EDITOR, MAX_Y_TARGET_POSITION = ScreenInfo.MAX_Y_EDITOR;

    private static float lastXToVisualize = 0, lastYToVisualize = 0;

    /**
     * goTo target; each update covers 1/steps of the remaining distance on each axis.
     */
    private static boolean goingTo = false;
    /**
     * With 4 steps a distance of 100 shrinks to 75, then 56.25, and so on. stepsX and stepsY must
     * not be 0.
     */
    private static float targetX, targetY, stepsX, stepsY;

    /**
     * Fling speed in world units per update; it loses DECELERATION of itself at each update.
     */
    private static float speedX = 0, speedY = 0;
    private static final float DECELERATION = 0.1F;

    public static void initialize() {
        reset();
    }

    /**
     * Back to the origin with the editor field as limits; the level build sets its own limits.
     */
    public static void reset() {
        // stopScroll comes first, so a running goTo or fling does not carry over past the reset.
        stopScroll();
        xTrans = 0;
        yTrans = 0;
        lastXToVisualize = 0;
        lastYToVisualize = 0;
        MIN_X_TRANSLATE = 0;
        MIN_Y_TRANSLATE = 0;
        MAX_X_TRANSLATE = ScreenInfo.MAX_X_EDITOR;
        MAX_Y_TRANSLATE = ScreenInfo.MAX_Y_EDITOR;
    }

    public static void update() {
        float x = xTrans, y = yTrans;
        if (goingTo) {
            // The target is limited at the scale of this step, which a running zoom may change.
            float tx = limitX(targetX), ty = limitY(targetY);
            x += (tx - x) / stepsX;
            y += (ty - y) / stepsY;
            // The move snaps and ends only when both axes are within 1 world unit.
            if (Math.abs(tx - x) < 1 && Math.abs(ty - y) < 1) {
                x = tx;
                y = ty;
                goingTo = false;
            }
        }
        // A finger moving right gives a positive speed and moves the view left, as the drag does.
        x -= speedX;
        y -= speedY;
        // The speed loses 10% at each update: 20 becomes 18, then 16.2. It is cut to 0 below 1, so
        // a speed of 20 stops after 29 updates.
        speedX -= speedX * DECELERATION;
        speedY -= speedY * DECELERATION;
        if (Math.abs(speedX) < 1)
            speedX = 0;
        if (Math.abs(speedY) < 1)
            speedY = 0;
        // The limits are applied last, to the sum of the goTo step and the fling.
        xTrans = limitX(x);
        yTrans = limitY(y);
    }

    /**
     * Animated move to the translate (x, y). With true the axis glides slowly, with false it
     * follows quickly.
     */
    public static void goTo(int x, int y, boolean slowX, boolean slowY) {
        goTo(x, y, slowX ? 10F : 4F, slowY ? 10F : 4F);
    }

    public static void goTo(int x, int y, float stepsX, float stepsY) {
        stopScroll();
        // The target is capped only from above; limitX and limitY in update keep it at or above
        // the minimum.
        targetX = Math.min(x, MAX_X_TARGET_POSITION);
        targetY = Math.min(y, MAX_Y_TARGET_POSITION);
        Scroller.stepsX = stepsX;
        Scroller.stepsY = stepsY;
        goingTo = true;
    }

    public static void stopScroll() {
        goingTo = false;
        speedX = 0;
        speedY = 0;
    }

    /**
     * A fling cancels goTo but leaves the other axis's speed running.
     */
    public static void scrollXDecelerating(int speed) {
        goingTo = false;
        speedX = speed;
    }

    public static void scrollYDecelerating(int speed) {
        goingTo = false;
        speedY = speed;
    }

    public static float getXtranslateFactor() {
        return xTrans;
    }

    public static float getYtranslateFactor() {
        return yTrans;
    }

    /**
     * A direct set is clamped at once, at the current scale.
     */
    public static void setXtranslateFactor(float x) {
        xTrans = limitX(x);
    }

    public static void setYtranslateFactor(float y) {
        yTrans = limitY(y);
    }

    /**
     * The limit setters do not clamp the current translate again; the next update or set does.
     */
    public static void setMIN_X_TRANSLATE(float v) {
        MIN_X_TRANSLATE = v;
    }

    public static void setMIN_Y_TRANSLATE(float v) {
        MIN_Y_TRANSLATE = v;
    }

    public static void setMAX_X_TRANSLATE(float v) {
        MAX_X_TRANSLATE = v;
    }

    public static void setMAX_Y_TRANSLATE(float v) {
        MAX_Y_TRANSLATE = v;
    }

    public static void setMAX_X_TARGET_POSITION(float v) {
        MAX_X_TARGET_POSITION = v;
    }

    public static void setMAX_Y_TARGET_POSITION(float v) {
        MAX_Y_TARGET_POSITION = v;
    }

    public static float getLastXToVisualize() {
        return lastXToVisualize;
    }

    public static float getLastYToVisualize() {
        return lastYToVisualize;
    }

    /**
     * Set by the level build before ScreenManager.setLevelBorders: the right-most and top-most
     * world point the level needs shown.
     */
    public static void setLastXToVisualize(float x) {
        lastXToVisualize = x;
    }

    public static void setLastYToVisualize(float y) {
        lastYToVisualize = y;
    }

    /**
     * Keeps the view between the limits at the current scale; a view wider than the limits
     * starts at MIN_X_TRANSLATE.
     */
    private static float limitX(float x) {
        // The visible width in world units: 800 px / ratio 1 / scale 0.5 = 1600. When
        // MAX_X_TRANSLATE - width falls below MIN_X_TRANSLATE, max wins and the view starts at the
        // minimum.
        float width = ScreenInfo.DEVICE_SCREEN_WIDTH / ScreenInfo.SCREEN_RATIO_HEIGHT / Scaler.getScaleFactor();
        return Math.max(MIN_X_TRANSLATE, Math.min(x, MAX_X_TRANSLATE - width));
    }

    private static float limitY(float y) {
        float height = ScreenInfo.DEVICE_SCREEN_HEIGHT / ScreenInfo.SCREEN_RATIO_HEIGHT / Scaler.getScaleFactor();
        return Math.max(MIN_Y_TRANSLATE, Math.min(y, MAX_Y_TRANSLATE - height));
    }
}
