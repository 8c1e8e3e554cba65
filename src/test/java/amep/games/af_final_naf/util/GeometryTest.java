package amep.games.af_final_naf.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GeometryTest {

    /**
     * InputHandler passes (finger, scroll-stop point) with y flipped up: the angle points from
     * the finger back to the stop point, i.e. the way the view moves.
     */
    @Test
    public void angleFromFirstToSecondPointWithYUp() {
        int h = 480;
        // finger dragged left on screen: the view heads right
        assertEquals(0f, Geometry.getAngle(100, h - 200, 300, h - 200), 0.01f);
        // finger dragged down on screen (device y grows): the view heads up
        assertEquals(90f, Geometry.getAngle(300, h - 400, 300, h - 200), 0.01f);
        // Pointing left gives 180. Down-left gives 225 rather than -135, so angles run 0 to 360
        // counterclockwise from +x.
        assertEquals(180f, Geometry.getAngle(300, 0, 100, 0), 0.01f);
        assertEquals(225f, Geometry.getAngle(0, 0, -5, -5), 0.01f);
        // A 3-4-5 triangle: dx 3 and dy 4 give length 5.
        assertEquals(5f, Geometry.getLineLength(new float[]{1, 1}, new float[]{4, 5}), 0.001f);
    }
}
