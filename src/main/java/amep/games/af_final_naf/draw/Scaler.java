package amep.games.af_final_naf.draw;

/**
 * Camera zoom: screen px = world units * scale * SCREEN_RATIO_HEIGHT, so a bigger scale shows a
 * smaller part of the world. The defaults are valid from class load, since nothing initialises
 * this class before the first touch.
 */
public class Scaler {

    /**
     * MIN_SCALE can be changed, and limit reads it on every call. MAX_LEVEL_SCALE copies it only
     * when the class loads.
     */
    public static float MIN_SCALE = 0.25F;
    private static final float MAX_SCALE = 1.5F;
    /**
     * Base scale of the level, which a zoom at the maximum falls back to; at or below it the camera
     * does not scroll.
     */
    public static float MAX_LEVEL_SCALE = MIN_SCALE;

    /**
     * Steps of goTo: each update covers this fraction of the remaining distance.
     */
    private static final float GOTO_STEP = 0.2F;

    /**
     * volatile so a scale written on one thread is seen by the threads that read it.
     */
    private static volatile float scale = 0.5F;
    private static float scaleByUser = 0.5F;
    private static float targetScale;

    /**
     * True while a goTo zoom is running.
     */
    public static boolean isToScale = false;

    public static float getScaleFactor() {
        return scale;
    }

    public static void setScaleFactor(float s) {
        scale = limit(s);
    }

    public static float getScaleFactorByUser() {
        return scaleByUser;
    }

    public static void setScaleFactorByUser(float s) {
        scaleByUser = limit(s);
    }

    public static float getMAX_SCALE() {
        return MAX_SCALE;
    }

    public static float getMIN_SCALE() {
        return MIN_SCALE;
    }

    public static void goTo(float s) {
        // The target is clamped here, so update never steps outside MIN_SCALE..MAX_SCALE.
        targetScale = limit(s);
        isToScale = true;
    }

    public static void stopScaling() {
        isToScale = false;
    }

    public static void update() {
        if (!isToScale)
            return;
        float diff = targetScale - scale;
        // The approach is geometric and never lands exactly on the target, so within 0.005 it
        // snaps there and ends.
        if (Math.abs(diff) < 0.005F) {
            scale = targetScale;
            isToScale = false;
        } else {
            // Going from 0.5 to 1.0 gives 0.6, then 0.68, then 0.744, and so on.
            scale = scale + diff * GOTO_STEP;
        }
    }

    private static float limit(float s) {
        if (s < MIN_SCALE)
            return MIN_SCALE;
        if (s > MAX_SCALE)
            return MAX_SCALE;
        return s;
    }
}
