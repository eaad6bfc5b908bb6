/*
 * Paints soft shadow pieces onto a Canvas. drawCorner fills a wedge with a radial gradient, and
 * drawEdge fills a strip with a vertical linear gradient; both fade between the shadow color and
 * transparent. setShadowColor derives three alpha levels of one color. Both draw methods copy
 * those levels into static arrays shared by every instance, then build a new shader from the
 * arrays on each call. Both draw methods change the RectF they are given, and each wraps its
 * drawing in save/restore around the caller's matrix.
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

public class ShadowRenderer {


    /**
     * Shared by all instances; drawCorner overwrites all four entries on every call, so no values
     * carry over from an earlier call.
     */
    public static final int[] radialColors = new int[4];
    /**
     * Entries 0 and 3 stay fixed; drawCorner recomputes entries 1 and 2 from the shadow size on
     * each call.
     */
    public static final float[] radialPositions = {0.0F, 0.0F, 0.5F, 1.0F};

    public static final int[] linearColors;
    public static final float[] linearPositions;

    static {
        linearColors = new int[3];
        linearPositions = new float[]{0.0F, .5F, 1.0F};
    }

    public final Paint rectPaint;
    public final Paint arcPaint;
    public final Paint clearPaint;
    public final Path arcPath;
    public int shadowColor;
    public int midShadowColor;
    public int transparentColor;
    public final Paint solidPaint;

    public ShadowRenderer() {
        this(Color.BLACK);
    }


    public ShadowRenderer(int shadowColor) {
        arcPath = new Path();
        clearPaint = new Paint();
        solidPaint = new Paint();

        // Must come after solidPaint is created, because setShadowColor also colors solidPaint.
        setShadowColor(shadowColor);
        clearPaint.setColor(0);

        arcPaint = new Paint(Paint.DITHER_FLAG);
        arcPaint.setStyle(Paint.Style.FILL);
        // Copies arcPaint's dither flag and fill style, so it has to follow the two lines above.
        rectPaint = new Paint(arcPaint);
    }

    public void setShadowColor(int shadowColor) {

        // Alpha 68 of 255 for the darkest stop, 20 for the middle stop and 0 for the faded stop;
        // all three keep the given color's RGB.
        this.shadowColor = ColorUtils.setAlphaComponent(shadowColor, 68);
        this.midShadowColor = ColorUtils.setAlphaComponent(shadowColor, 20);
        this.transparentColor = ColorUtils.setAlphaComponent(shadowColor, 0);


        solidPaint.setColor(this.shadowColor);
    }

    public void drawCorner(Canvas canvas, Matrix transform, RectF bounds, int shadowSize, float startAngle, float sweepAngle) {

        boolean sweepAngleNegative = sweepAngle < 0;

        Path arcPath = this.arcPath;
        // A negative sweep reverses the color order, so the gradient darkens outward; it also
        // skips rebuilding arcPath and growing bounds.
        if (sweepAngleNegative) {
            radialColors[0] = 0;
            radialColors[1] = transparentColor;
            radialColors[2] = midShadowColor;
            radialColors[3] = shadowColor;
        } else {
            arcPath.rewind();
            arcPath.moveTo(bounds.centerX(), bounds.centerY());
            arcPath.arcTo(bounds, startAngle, sweepAngle);
            arcPath.close();

            // Grows the caller's RectF by shadowSize on every side; e.g. a 20-wide corner with
            // shadowSize 10 becomes 40 wide.
            bounds.inset(-shadowSize, -shadowSize);

            radialColors[0] = 0;
            radialColors[1] = shadowColor;
            radialColors[2] = midShadowColor;
            radialColors[3] = transparentColor;
        }

        float radius = bounds.width() / 2f;
        if (radius <= 0f) {
            return;
        }

        // The gradient starts at the inner edge of the shadow and ends at the outer bounds
        float v = 1f - (shadowSize / radius);
        radialPositions[1] = v;
        radialPositions[2] = v + ((1f - v) / 2f);
        RadialGradient radialGradient =
                new RadialGradient(
                        bounds.centerX(),
                        bounds.centerY(),
                        radius,
                        radialColors,
                        radialPositions,
                        Shader.TileMode.CLAMP);
        arcPaint.setShader(radialGradient);

        canvas.save();
        canvas.concat(transform);
        // Scales y by height/width, so the circular gradient, which is sized from the width,
        // stretches to the bounds' height.
        canvas.scale(1.0F, bounds.height() / bounds.width());

        if (!sweepAngleNegative) {
            // Keep the shadow out of the corner's own area
            canvas.clipPath(arcPath, Region.Op.DIFFERENCE);
            canvas.drawPath(arcPath, clearPaint);
        }
        canvas.drawArc(bounds, startAngle, sweepAngle, true, arcPaint);

        canvas.restore();
    }

    public void drawEdge(Canvas canvas, Matrix transform, RectF bounds, int shadowSize) {
        // Together with the offset, this moves the top up by shadowSize and leaves the bottom in
        // place. For example, top 0, bottom 10 and shadowSize 4 become top -4, bottom 10, and the
        // caller's RectF is changed.
        bounds.bottom += shadowSize;
        bounds.offset(0f, -shadowSize);

        linearColors[0] = transparentColor;
        linearColors[1] = midShadowColor;
        linearColors[2] = shadowColor;

        // Both x coordinates are equal, so color varies only with y: transparent at the top,
        // shadowColor at the bottom.
        rectPaint.setShader(
                new LinearGradient(
                        bounds.left,
                        bounds.top,
                        bounds.left,
                        bounds.bottom,
                        linearColors,
                        linearPositions,
                        Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(transform);

        canvas.drawRect(bounds, rectPaint);
        canvas.restore();
    }


    /**
     * Always returns the same Paint, which later setShadowColor calls recolor.
     */
    public Paint getSolidPaint() {
        return solidPaint;
    }
}
