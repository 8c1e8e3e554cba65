/*
 * Runs the whole program once inside Robolectric so its first screen can be looked at by hand. The
 * game server starts first and is stopped in the finally block, so it shuts down even when a later
 * step throws. Once loading is over, the window's view tree is walked to print its labels and then
 * drawn into a PNG.
 */
package amep.games.af_final_naf;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import amep.games.af_final_naf.billing.BillingService;
import stub.market.MarketBillingStandIn;
import stub.server.GameServerStandIn;

/**
 * Starts the program in its host, Robolectric: the stand-ins from stubs/, then Game; waits for its
 * loading, prints the texts of the visible controls and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public class Launcher {

	@Test
	public void start() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		try {
			MarketBillingStandIn.install(RuntimeEnvironment.getApplication());
			// setup() takes the Activity through create, start and resume, which queues the
			// service start read on the next line.
			Game game = Robolectric.buildActivity(Game.class).setup().get();
			// the host creates the services that the program starts
			Robolectric.buildService(BillingService.class, shadowOf(game).getNextStartedService()).create();
			GameDriver.waitForLoading();

			View screen = game.getWindow().getDecorView();
			System.out.println("Visible controls:");
			printControls(screen);

			// The bitmap takes the decor view's laid-out size; the class's NATIVE graphics mode is
			// what lets draw() put real pixels into it.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			// The path is relative to the working directory; if the target folder does not exist,
			// FileOutputStream throws FileNotFoundException.
			File file = new File("target/screen.png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen: " + file.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	/**
	 * Walks depth first and skips any hidden view with all its children. A TextView with empty
	 * text falls back to its content description, buttons get a "[button] " prefix, and line
	 * breaks become " / " so each control prints on a single line.
	 */
	private static void printControls(View v) {
		if (!v.isShown())
			return;
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			if (text.length() == 0 && v.getContentDescription() != null)
				text = v.getContentDescription();
			if (text.length() > 0)
				System.out.println("  " + (v instanceof Button ? "[button] " : "") + text.toString().replace("\n", " / "));
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printControls(((ViewGroup) v).getChildAt(i));
	}
}
