/*
 * MyRatingBar builds a row of ImageViews from three drawables ordered empty, half and full. The
 * test reads the bitmaps back and compares them by identity, which proves that each step reuses a
 * single Bitmap.
 */
package amep.games.af_final_naf.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import amep.games.af_final_naf.R;
import amep.games.af_final_naf.infoinit.SystemInfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyRatingBarTest {

    /**
     * Takes the Bitmap of each ImageView child in row order; the casts fail if a child is not an
     * ImageView holding a BitmapDrawable.
     */
    private static Bitmap[] stars(LinearLayout row) {
        Bitmap[] b = new Bitmap[row.getChildCount()];
        for (int i = 0; i < b.length; i++)
            b[i] = ((BitmapDrawable) ((ImageView) row.getChildAt(i)).getDrawable()).getBitmap();
        return b;
    }

    @Test
    public void starsFollowTheValueInHalfStepsAndClamp() {
        Context c = RuntimeEnvironment.getApplication();
        SystemInfo.context = c;
        // This bar has 5 stars, each 16 pixels wide, as the length and width assertions below
        // confirm.
        MyRatingBar bar = new MyRatingBar(c,
                new int[] { R.drawable.yellow_star_0, R.drawable.yellow_star_050, R.drawable.yellow_star_full }, 16, 16, 5);

        // 300 of 600 → 2.5 stars: full, full, half, empty, empty
        Bitmap[] s = stars(bar.getRatingBar(2.5f));
        assertEquals(5, s.length);
        Bitmap full = s[0], half = s[2], empty = s[4];
        assertSame(full, s[1]);
        assertSame(empty, s[3]);
        assertNotSame(full, half);
        assertNotSame(half, empty);
        assertNotSame(full, empty);
        assertEquals(16, full.getWidth());

        // a star shows only the step it fully reaches
        assertSame(half, stars(bar.getRatingBar(2.9f))[2]);
        // highscore 0: NaN and infinity; out of range values
        for (Bitmap b : stars(bar.getRatingBar(Float.NaN))) assertSame(empty, b);
        // A negative value gives all empty stars; 7, above the 5 stars, gives all full.
        for (Bitmap b : stars(bar.getRatingBar(-1f))) assertSame(empty, b);
        for (Bitmap b : stars(bar.getRatingBar(7f))) assertSame(full, b);
        for (Bitmap b : stars(bar.getRatingBar(Float.POSITIVE_INFINITY))) assertSame(full, b);
    }
}
