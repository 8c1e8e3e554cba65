/*
 * Plain JUnit tests of the static camera state in Scaler and Scroller. Because that state outlives
 * a test, setUp sets an 854×480 screen, scale 1, no scaling in progress, and scroll limits of 3000
 * by 1000. updates(n) advances both n frames.
 */
package amep.games.af_final_naf.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import amep.games.af_final_naf.infoinit.ScreenInfo;

import org.junit.Before;
import org.junit.Test;

public class CameraTest {

    @Before
    public void setUp() {
        ScreenInfo.setScreenDimension(854, 480);
        Scaler.setScaleFactor(1f);
        Scaler.stopScaling();
        Scroller.reset();
        Scroller.setMAX_X_TRANSLATE(3000);
        Scroller.setMAX_Y_TRANSLATE(1000);
    }

    private static void updates(int n) {
        for (int i = 0; i < n; i++) {
            Scaler.update();
            Scroller.update();
        }
    }

    @Test
    public void goToGlidesAndStopsAtTheLimits() {
        // Both targets lie past the limits: 5000 beyond the maximum x and -300 below zero. After
        // one frame x is only partway there. After 100 frames it is clamped to 3000 − 854 = 2146,
        // and y is clamped to 0.
        Scroller.goTo(5000, -300, false, false);
        updates(1);
        float x = Scroller.getXtranslateFactor();
        assertTrue(x > 0 && x < 3000 - 854);
        updates(100);
        // MAX is the farthest point shown: the view's right edge stops there.
        assertEquals(3000 - 854, Scroller.getXtranslateFactor(), 0.01f);
        assertEquals(0, Scroller.getYtranslateFactor(), 0.01f);
    }

    @Test
    public void viewWiderThanTheLimitsStartsAtTheMinimum() {
        // At scale 1 the view is 854 wide, which fits between 200 and 3000, so 1500 is kept. At
        // MIN_SCALE it is 3416 wide, more than the 2800 span, so x falls back to the minimum, 200.
        Scroller.setMIN_X_TRANSLATE(200);
        Scroller.setXtranslateFactor(1500);
        assertEquals(1500, Scroller.getXtranslateFactor(), 0.01f);
        Scaler.setScaleFactor(Scaler.MIN_SCALE); // 3416 units wide
        Scroller.setXtranslateFactor(1500);
        assertEquals(200, Scroller.getXtranslateFactor(), 0.01f);
    }

    @Test
    public void flingDeceleratesOppositeToTheFinger() {
        Scroller.setXtranslateFactor(1000);
        // The first frame moves x by the full 50 against the finger, to 950. The speed then
        // decays, so x comes to rest between 400 and 950 and stays there for 5 more frames.
        Scroller.scrollXDecelerating(50);
        updates(1);
        assertEquals(950, Scroller.getXtranslateFactor(), 0.01f);
        updates(100);
        float stopped = Scroller.getXtranslateFactor();
        assertTrue(stopped < 950 && stopped > 400);
        updates(5);
        assertEquals(stopped, Scroller.getXtranslateFactor(), 0.01f);
    }

    @Test
    public void zoomStaysBetweenMinAndMax() {
        // setScaleFactor clamps 0.01 up to MIN_SCALE. goTo(10) then scales frame by frame toward
        // MAX_SCALE and clears isToScale once it gets there. stopScaling halts a zoom partway,
        // after which updates leave the scale unchanged.
        Scaler.setScaleFactor(0.01f);
        assertEquals(Scaler.getMIN_SCALE(), Scaler.getScaleFactor(), 0f);
        Scaler.goTo(10f);
        updates(1);
        assertTrue(Scaler.isToScale && Scaler.getScaleFactor() > Scaler.MIN_SCALE);
        updates(100);
        assertFalse(Scaler.isToScale);
        assertEquals(Scaler.getMAX_SCALE(), Scaler.getScaleFactor(), 0f);
        Scaler.goTo(Scaler.MIN_SCALE);
        updates(2);
        Scaler.stopScaling();
        float s = Scaler.getScaleFactor();
        updates(5);
        assertEquals(s, Scaler.getScaleFactor(), 0f);
    }
}
