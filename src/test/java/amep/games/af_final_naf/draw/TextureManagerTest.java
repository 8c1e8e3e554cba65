/*
 * Loads a drawable through TextureManager.createBitmaps and checks that the Bitmap comes back at
 * exactly the requested 40×24. SystemInfo.context is set first, without starting Game.
 */
package amep.games.af_final_naf.draw;

import static org.junit.Assert.assertEquals;

import amep.games.af_final_naf.R;
import amep.games.af_final_naf.infoinit.SystemInfo;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextureManagerTest {

    @Test
    public void createBitmapsScalesTheDrawable() {
        SystemInfo.context = RuntimeEnvironment.getApplication();
        Bitmap b = TextureManager.createBitmaps(R.drawable.lock_icon_group_levels, 40, 24);
        assertEquals(40, b.getWidth());
        assertEquals(24, b.getHeight());
    }
}
