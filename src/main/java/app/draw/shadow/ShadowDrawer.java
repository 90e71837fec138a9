/*
 * Holds reusable drawing state for shadows: one Path, four Paints, three black shadow colours at
 * falling alpha, and static gradient stop arrays whose colour slots are left for callers to fill.
 */
package app.draw.shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public final class ShadowDrawer {

    public static final int[]   shadowColors    = new int[3];
    /**
     * The three stops pair index by index with the three shadowColors slots; both arrays are
     * static, so every ShadowDrawer shares and overwrites the same values.
     */
    public static final float[] shadowPositions = new float[]{0.0f, 0.5f, 1.0f};
    public static final int[]   ambientColors   = new int[4];
    /**
     * The four stops pair with the four ambientColors slots; the first two both sit at 0.0.
     */
    public static final float[] ambientPositions = new float[]{0.0f, 0.0f, 0.5f, 1.0f};

    public final Path path = new Path();

    public final Paint
            fillPaint,
            edgePaint,
            transparentPaint = new Paint(),
            shadowPaint = new Paint();

    /**
     * These are the same black at three alphas; lightShadowColor has alpha 0, so it is fully
     * transparent black.
     */
    public final int
            darkShadowColor   = ColorUtils.setAlphaComponent(Color.BLACK, 0x44),
            mediumShadowColor = ColorUtils.setAlphaComponent(Color.BLACK, 0x14),
            lightShadowColor = ColorUtils.setAlphaComponent(Color.BLACK, 0x00);

    public ShadowDrawer() {
        shadowPaint.setColor(darkShadowColor);
        transparentPaint.setColor(Color.TRANSPARENT);

        fillPaint = new Paint(Paint.DITHER_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        // The copy gives edgePaint the dither flag and FILL style set just above, so this line
        // must stay after them; later changes to either paint do not reach the other.
        edgePaint = new Paint(fillPaint);
    }

}
