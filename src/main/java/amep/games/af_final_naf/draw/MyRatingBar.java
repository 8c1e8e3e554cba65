package amep.games.af_final_naf.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of numStars star images. starImages go from empty to full: with 3 images each star
 * shows half steps, with 5 images quarter steps.
 */
public class MyRatingBar
{
	private final Context context;
	private final Bitmap[] stars;
	private final int starWidth;
	private final int starHeight;
	private final int numStars;
	
	public MyRatingBar(Context context, int[] starImages, int starWidth, int starHeight, int numStars)
	{
		this.context = context;
		this.starWidth = starWidth;
		this.starHeight = starHeight;
		this.numStars = numStars;
		// Each image is decoded and scaled once here and shared by every row that getRatingBar
		// builds.
		stars = new Bitmap[starImages.length];
		for(int i = 0; i < starImages.length; i++)
			stars[i] = TextureManager.createBitmaps(starImages[i], starWidth, starHeight);
	}
	
	/**
	 * Returns a new row showing the given number of stars. NaN counts as 0 and values outside
	 * 0..numStars are clamped; each star shows the largest step it fully reaches, so 2.9 of 5
	 * with half steps gives two full stars and a half one.
	 */
	public LinearLayout getRatingBar(float value)
	{
		if(Float.isNaN(value) || value < 0)
			value = 0;
		else if(value > numStars)
			value = numStars;
		
		LinearLayout l = new LinearLayout(context);
		l.setOrientation(LinearLayout.HORIZONTAL);
		for(int i = 0; i < numStars; i++)
		{
			// This star's share of the value, from 0 to 1. For a value of 2.9 it is 1, 1 and 0.9.
			float fill = Math.min(1.0f, Math.max(0.0f, value - i));
			ImageView star = new ImageView(context);
			// The index is truncated: 0.9 * (3 - 1) = 1.8 gives image 1, the half star. Only a
			// full 1.0 reaches the last image, and at least one image is needed.
			star.setImageBitmap(stars[(int)(fill * (stars.length - 1))]);
			l.addView(star, new LinearLayout.LayoutParams(starWidth, starHeight));
		}
		return l;
	}
}
