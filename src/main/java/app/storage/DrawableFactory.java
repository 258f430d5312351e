package app.storage;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;

/**
 * Builds the rounded backgrounds of chips. Sizes are in pixels.
 */
public class DrawableFactory {

	public static Drawable createRoundedBackground(int color, int radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setCornerRadius(radius);
		drawable.setColor(color);
		return drawable;
	}

	public static Drawable createBorderedBackground(int color, int strokeColor, int strokeWidth, int radius) {
		GradientDrawable drawable = (GradientDrawable) createRoundedBackground(color, radius);
		drawable.setStroke(strokeWidth, strokeColor);
		return drawable;
	}

	/** A ripple bounded by a rounded mask, with no content of its own. */
	public static Drawable createRippleDrawable(int rippleColor, int radius) {
		return new RippleDrawable(ColorStateList.valueOf(rippleColor), null,
				createRoundedBackground(0xFFFFFFFF, radius));
	}
}
