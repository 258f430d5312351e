/*
 * Draws one edge and one corner shadow in red into a transparent 100 by 100 bitmap and checks
 * pixels inside, near and away from them; native graphics mode makes Robolectric rasterise real
 * pixels.
 */
package shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The painter's corner and edge shadows land in a bitmap in the colour it was given. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShadowPainterTest {

    @Test
    public void drawsShadowsIntoABitmap() {
        // ARGB_8888 bitmaps start fully transparent, so any alpha above zero was painted.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        ShadowPainter painter = new ShadowPainter(Color.RED);

        painter.drawEdgeShadow(canvas, new Matrix(), new RectF(10, 60, 90, 90), 20);
        painter.drawCornerShadow(canvas, new Matrix(), new RectF(20, 10, 40, 30), 10, 180, 90);

        int edge = bitmap.getPixel(50, 80);
        assertTrue("edge shadow drawn", Color.alpha(edge) > 0);
        assertTrue(Color.red(edge) > 200);
        // Strong red with no green shows the painter kept the colour it was given.
        assertEquals(0, Color.green(edge));
        // This pixel lies above the rect's top edge and is expected fainter than one inside it.
        assertTrue("edge fades upward", Color.alpha(bitmap.getPixel(50, 42)) < Color.alpha(edge));
        assertTrue("corner shadow drawn outside the arc", Color.alpha(bitmap.getPixel(20, 10)) > 0);
        // A point away from both shapes stays untouched.
        assertEquals(0, Color.alpha(bitmap.getPixel(95, 5)));
    }
}
