/*
 * Paints soft drop shadows: a radial gradient in a pie-shaped arc for corners and a vertical
 * linear gradient in a rectangle for edges. The three shadow colors come from one base color with
 * alpha 68, 20 and 0, and paint holds the darkest. The gradient color and stop arrays are static
 * and rewritten on every draw, so they are shared by all instances. Both draw methods mutate the
 * caller's rect and apply the given matrix inside a save/restore pair.
 */
package shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowPainter {

    public final Path path;

    public final Paint paint;

    public int colorDark;

    public int colorMid;

    public int colorClear;

    public final Paint radialPaint;

    public final Paint linearPaint;

    public Paint pathPaint;

    public ShadowPainter() {
        this(Color.BLACK);
    }

    public ShadowPainter(int baseColor) {
        path = new Path();
        paint = new Paint();
        pathPaint = new Paint();
        setBaseColor(baseColor);
        pathPaint.setColor(Color.TRANSPARENT);
        radialPaint = new Paint(Paint.DITHER_FLAG);
        radialPaint.setStyle(Paint.Style.FILL);
        linearPaint = new Paint(radialPaint);
    }

    public static final int[] linearColors = new int[3];

    public static final float[] linearStops = new float[]{0.0f, 0.5f, 1.0f};

    public static final int[] radialColors = new int[4];

    /**
     * Stops 1 and 2 are overwritten per corner draw; the first color is fully transparent, so the
     * centre up to stop 1 stays empty.
     */
    public static final float[] radialStops = new float[]{0.0f, 0.0f, 0.5f, 1.0f};

    public void drawCornerShadow(Canvas canvas, Matrix matrix, RectF rect, int radius, float fromDegrees, float sweepDegrees) {

        // A negative sweep selects the inner shadow: colors run from clear to dark outward, and
        // the rect is neither grown nor clipped.
        boolean drawInsideShadow = sweepDegrees < 0;

        Path path = this.path;

        if (drawInsideShadow) {
            int[] colors = radialColors;
            colors[0] = 0;
            colors[1] = colorClear;
            colors[2] = colorMid;
            colors[3] = colorDark;
        } else {
            // The wedge path is built from the rect before it grows, so it marks the corner
            // interior to keep free of shadow.
            path.rewind();
            path.moveTo(rect.centerX(), rect.centerY());
            path.arcTo(rect, fromDegrees, sweepDegrees);
            path.close();

            float r = -radius;

            // A negative inset grows the rect by radius on every side.
            rect.inset(r, r);

            int[] colors = radialColors;
            colors[0] = 0;
            colors[1] = colorDark;
            colors[2] = colorMid;
            colors[3] = colorClear;
        }

        float radius2 = rect.width() / 2.0f;

        // A zero or negative width gives no gradient radius, so nothing is drawn.
        if (radius2 <= 0.0f) return;

        // Example: grown width 40 gives radius2 20; radius 8 gives startRatio 0.6 and mid stop
        // 0.8, so the shadow runs from 0.6 to 1.0 of the radius.
        float startRatio = 1.0f - (radius / radius2);

        // the mid stop sits halfway between the start of the shadow and the outer edge
        radialStops[1] = startRatio;
        radialStops[2] = ((1.0f - startRatio) / 2.0f) + startRatio;

        RadialGradient radialGradient = new RadialGradient(rect.centerX(), rect.centerY(), radius2, radialColors, radialStops, Shader.TileMode.CLAMP);

        radialPaint.setShader(radialGradient);

        canvas.save();

        canvas.concat(matrix);

        // The vertical scale is height over width, which is 1 for a square rect.
        canvas.scale(1.0f, rect.height() / rect.width());

        if (!drawInsideShadow) {

            canvas.clipPath(path, Region.Op.DIFFERENCE);

            // pathPaint is transparent as set in the constructor, though the public field can be
            // replaced.
            canvas.drawPath(path, pathPaint);
        }

        // useCenter true fills a pie wedge rather than a bare arc segment.
        canvas.drawArc(rect, fromDegrees, sweepDegrees, true, radialPaint);

        canvas.restore();
    }

    public void drawEdgeShadow(Canvas canvas, Matrix matrix, RectF rect, int rad) {

        // Net effect: the top moves up by rad while the bottom stays, e.g. top 10, bottom 20, rad
        // 5 becomes top 5, bottom 20.
        rect.bottom += rad; // extend to the bottom
        rect.offset(0.0f, -rad); // move up by the same amount
        linearColors[0] = colorClear;
        linearColors[1] = colorMid;
        linearColors[2] = colorDark;

        // Runs top to bottom from clear through mid at 0.5 to dark at the bottom edge.
        LinearGradient linearGradient = new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, linearColors, linearStops, Shader.TileMode.CLAMP);

        linearPaint.setShader(linearGradient);

        canvas.save();

        canvas.concat(matrix);

        canvas.drawRect(rect, linearPaint);

        canvas.restore();
    }

    public Paint getPaint() {
        return paint;
    }

    public void setBaseColor(int baseColor) {

        // set to target alpha, 0.27 (68/255)
        colorDark = ColorUtils.setAlphaComponent(baseColor, 68);

        // set to target alpha, 0.08 (20/255)
        colorMid = ColorUtils.setAlphaComponent(baseColor, 20);

        // set to 0 alpha
        colorClear = ColorUtils.setAlphaComponent(baseColor, 0);

        paint.setColor(colorDark);
    }
}
