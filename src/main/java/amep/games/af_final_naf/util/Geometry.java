package amep.games.af_final_naf.util;

public class Geometry {

	/**
	 * Direction of the segment from (x1,y1) to (x2,y2) in degrees, 0..360, counter-clockwise
	 * from the x axis with y pointing up (0 right, 90 up, 180 left, 270 down).
	 */
	public static float getAngle(int x1, int y1, int x2, int y2) {
		float degree = (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
		if (degree < 0) {
			degree += 360;
		}
		return degree;
	}

	/**
	 * Distance between two points given as {x, y}; only the first two entries of each array are
	 * read.
	 */
	public static float getLineLength(float[] p1, float[] p2) {
		float dx = p2[0] - p1[0];
		float dy = p2[1] - p1[1];
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
