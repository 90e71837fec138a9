/*
 * Draws an animated coloured border: an alpha-only bitmap of the edge band is painted with a
 * diagonal repeating gradient whose offset the animator shifts on each frame, and a second
 * alpha-only bitmap then paints black wedges over the outer corners. Both bitmaps are rebuilt when
 * the view gets a positive size, either from a size change or on reattach, and they are dropped on
 * detach. The view's own visibility and its window's visibility both start and cancel the
 * animator, and updates repaint only while the view is visible, not fully transparent and holding
 * both bitmaps. A failure while building the bitmaps hides the view.
 */
package kr.co.belvavan.lib.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import kr.co.belvavan.lib.util.DpUtils;

public class EdgeLightingView extends View implements ValueAnimator.AnimatorUpdateListener {



    /**
     * Runs from -2.5 to 5.0 linearly over 7000 ms and loops forever; each value is the offset
     * multiplier handed to applyGradient, so one cycle moves the pattern across 7.5 gradient
     * periods.
     */
    ValueAnimator animator;
    /**
     * ALPHA_8, so it stores only coverage; when drawn, its pixels take their colour from
     * glowPaint's shader.
     */
    Bitmap glowBitmap;
    /**
     * Coverage of the four corner wedges, painted with maskPaint's black over the glow.
     */
    Bitmap cornerMask;
    Paint glowPaint;
    Paint maskPaint;
    /**
     * -999 lies outside the animator's range, so the first update always differs and applies a
     * gradient.
     */
    float lastProgress = -999;

    /**
     * The first colour sits at both ends (stops 0 and 1), so each REPEAT tile joins the next with
     * no colour step.
     */
    int[] gradientColors;

    public EdgeLightingView(Context context) {
        super(context);
        init();
    }

    public EdgeLightingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    void init() {
        animator = ValueAnimator.ofFloat(-2.5f, 5.0f);
        animator.setDuration(7000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(this);

        glowPaint = new Paint();
        glowPaint.setAntiAlias(true);

        int color1 = Color.parseColor("#E91E63");
        int color2 = Color.parseColor("#9C27B0");
        gradientColors = new int[]{
                color1,
                color2,
                color1
        };

        maskPaint = new Paint();
        maskPaint.setColor(Color.parseColor("#000000"));
    }

    public EdgeLightingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Animator is null while the super constructor runs, before init(), hence the null check.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);


        if (animator != null) {
            if (visibility == VISIBLE) {
                animator.start();
            } else {
                animator.cancel();
            }
        }
    }

    /**
     * setVisibility(GONE) already cancels the animator through the override above, and it also
     * leaves the view hidden.
     */
    private void stopAnimation() {
        setVisibility(GONE);
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * Places the gradient at the animator's start value so the paint matches the first animated
     * frame before any update arrives.
     */
    void updateGradientDirection(float w, float h) {
        applyGradient(w, h, -2.5f);

    }

    /**
     * Example: w = 1000, h = 500, multiplier 1.2 gives start (1200, 600) and end (2200, 1100). The
     * vector (w, h) spans one full colour period, repeated in both directions, so raising the
     * multiplier by 1 yields an identical colouring.
     */
    void applyGradient(float w, float h, float multiplier) {
        if (glowPaint != null) {
            float startX = w * multiplier;
            float startY = h * multiplier;

            // 끝점: 선을 따라 이동한 위치에서의 점 (너비와 높이만큼)
            // 이렇게 해야 기울기가 유지됩니다.
            float endX = startX + w;
            float endY = startY + h;

            // 그래디언트 생성 (REPEAT 모드로 반복)
            Shader gradient = new LinearGradient(
                    startX, startY,
                    endX, endY,
                    gradientColors,
                    new float[]{0.0f, 0.5f, 1.0f},
                    Shader.TileMode.REPEAT
            );

            glowPaint.setShader(gradient);
        }
    }

    /**
     * Each corner is a wedge bounded by two straight runs along the inner border edge and a cubic
     * that bows toward that corner, filling the band's inside corner. With borderWidth 6 and
     * cornerRadius 15 px, the top-left wedge is anchored at (6, 6) and reaches (21, 6) and (6,
     * 21).
     */
    void drawCorners(Canvas canvas, Paint borderPaint, float borderWidth, float cornerRadius) {
        // 왼쪽 상단
        Path path = new Path();
        path.moveTo(borderWidth, borderWidth);
        path.lineTo(borderWidth + cornerRadius, borderWidth);
        path.cubicTo(borderWidth + cornerRadius, borderWidth, borderWidth, borderWidth, borderWidth, borderWidth + cornerRadius);
        path.lineTo(borderWidth, borderWidth);
        canvas.drawPath(path, borderPaint);

        // 오른쪽 상단
        path = new Path();
        path.moveTo(getWidth() - borderWidth, borderWidth);
        path.lineTo(getWidth() - borderWidth, borderWidth + cornerRadius);
        path.cubicTo(getWidth() - borderWidth, borderWidth + cornerRadius, getWidth() - borderWidth, borderWidth, getWidth() - borderWidth - cornerRadius, borderWidth);
        path.lineTo(getWidth() - borderWidth - cornerRadius, borderWidth);
        canvas.drawPath(path, borderPaint);

        // 왼쪽 하단
        path = new Path();
        path.moveTo(borderWidth, getHeight() - borderWidth);
        path.lineTo(borderWidth, getHeight() - cornerRadius - borderWidth);
        path.cubicTo(borderWidth, getHeight() - cornerRadius - borderWidth, borderWidth, getHeight() - borderWidth, borderWidth + cornerRadius, getHeight() - borderWidth);
        path.lineTo(borderWidth + cornerRadius, getHeight() - borderWidth);
        canvas.drawPath(path, borderPaint);

        // 오른쪽 하단
        path = new Path();
        path.moveTo(getWidth() - borderWidth, getHeight() - borderWidth);
        path.lineTo(getWidth() - borderWidth, getHeight() - cornerRadius - borderWidth);
        path.cubicTo(getWidth() - borderWidth, getHeight() - cornerRadius - borderWidth, getWidth() - borderWidth, getHeight() - borderWidth, getWidth() - borderWidth - cornerRadius, getHeight() - borderWidth);
        path.lineTo(getWidth() - borderWidth - cornerRadius, getHeight() - borderWidth);
        canvas.drawPath(path, borderPaint);
    }

    /**
     * Same wedge shapes as drawCorners, but the straight runs end at cornerRadius rather than
     * borderWidth + cornerRadius on the left and top sides, and the bitmap is replaced on every
     * call.
     */
    void buildCornerMask(float borderWidth, float cornerRadius) {

        cornerMask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(cornerMask);

        Paint cornerPaint = new Paint();

        Path path = new Path();
        path.moveTo(borderWidth, borderWidth);
        path.lineTo(cornerRadius, borderWidth);
        path.cubicTo(cornerRadius, borderWidth, borderWidth, borderWidth, borderWidth, cornerRadius);
        path.lineTo(borderWidth, borderWidth);
        canvas.drawPath(path, cornerPaint);

        path = new Path();
        path.moveTo(getWidth() - borderWidth, borderWidth);
        path.lineTo(getWidth() - borderWidth, cornerRadius);
        path.cubicTo(getWidth() - borderWidth, cornerRadius, getWidth() - borderWidth, borderWidth, getWidth() - borderWidth - cornerRadius, borderWidth);
        path.lineTo(getWidth() - borderWidth - cornerRadius, borderWidth);
        canvas.drawPath(path, cornerPaint);

        path = new Path();
        path.moveTo(borderWidth, getHeight() - borderWidth);
        path.lineTo(borderWidth, getHeight() - cornerRadius - borderWidth);
        path.cubicTo(borderWidth, getHeight() - cornerRadius - borderWidth, borderWidth, getHeight() - borderWidth, cornerRadius, getHeight() - borderWidth);
        path.lineTo(cornerRadius, getHeight() - borderWidth);
        canvas.drawPath(path, cornerPaint);

        path = new Path();
        path.moveTo(getWidth() - borderWidth, getHeight() - borderWidth);
        path.lineTo(getWidth() - borderWidth, getHeight() - cornerRadius - borderWidth);
        path.cubicTo(getWidth() - borderWidth, getHeight() - cornerRadius - borderWidth, getWidth() - borderWidth, getHeight() - borderWidth, getWidth() - borderWidth - cornerRadius, getHeight() - borderWidth);
        path.lineTo(getWidth() - borderWidth - cornerRadius, getHeight() - borderWidth);
        canvas.drawPath(path, cornerPaint);
    }

    /**
     * Any throwable, including an allocation error from createBitmap, ends here in stopAnimation,
     * which hides the view and drops both bitmaps so onDraw and onAnimationUpdate stop using them.
     */
    void createGlowBitmap() {
        try {
            this.glowBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ALPHA_8);
            Canvas canvas = new Canvas(glowBitmap);
            Paint borderPaint = new Paint();

            float borderWidth = DpUtils.dpToPx(getContext(), 2);
            float cornerRadius = DpUtils.dpToPx(getContext(), 5);

            // Top and bottom strips span the full width, and the side strips fill only the height
            // between them, so no pixel is covered twice.
            canvas.drawRect(0, 0, getWidth(), borderWidth, borderPaint);
            canvas.drawRect(0, getHeight() - borderWidth, getWidth(), getHeight(), borderPaint);
            canvas.drawRect(0, borderWidth, borderWidth, getHeight() - borderWidth, borderPaint);
            canvas.drawRect(getWidth() - borderWidth, borderWidth, getWidth(), getHeight() - borderWidth, borderPaint);

            if (cornerRadius > 0) {
                drawCorners(canvas, borderPaint, borderWidth, cornerRadius);
                // A negative border width places each mask wedge's anchor 0.4 px outside the view,
                // so the wedges also reach the outermost edge pixels.
                buildCornerMask(-0.4f, cornerRadius);
            }
        } catch (Exception | Error e) {
            stopAnimation();
            this.glowBitmap = null;
            this.cornerMask = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateGradientDirection(w, h);
        // Bitmap.createBitmap rejects a zero width or height, so an empty size skips rebuilding.
        if (h > 0 && w > 0) {
            createGlowBitmap();

        } else {
            // Only the glow bitmap is cleared here; onAnimationUpdate needs both bitmaps, so it
            // stops repainting.
            glowBitmap = null;
            if (animator != null) {
                animator.cancel();
            }
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // Glow is drawn first and the mask second; this order lets the black wedges cover the glow
        // at the corners.
        if (glowBitmap != null) {
            canvas.drawBitmap(glowBitmap, 0, 0, glowPaint);
        }

        if (cornerMask != null) {
            canvas.drawBitmap(cornerMask, 0, 0, maskPaint);
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // A view that is hidden or fully transparent, or has no bitmaps, ignores ticks without
        // rebuilding the shader.
        if (getVisibility() == VISIBLE && getAlpha() > 0 && glowBitmap != null && cornerMask != null) {
            // Truncates to three decimals to skip redraws for tiny changes: 1.23456 becomes 1.234,
            // and -2.4999 becomes -2.499 because the int cast rounds toward zero.
            float progress = (int) ((float) animation.getAnimatedValue() * 1000) / 1000f;
            if (lastProgress != progress) {
                lastProgress = progress;
                applyGradient(getWidth(), getHeight(), progress);
                invalidate();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attached again at an unchanged size, no size change fires: the bitmaps that detaching
        // dropped are rebuilt here.
        if (getWidth() > 0 && getHeight() > 0) {
            createGlowBitmap();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the animation stops; visibility and the animator stay for a later attach.
        if (animator != null) {
            animator.cancel();
        }

        glowBitmap = null;
        cornerMask = null;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);


        // Starting here does not check the view's own visibility; the check in onAnimationUpdate
        // keeps a hidden view from repainting.
        if (animator != null) {
            if (visibility == VISIBLE) {
                animator.start();
            } else {
                animator.cancel();
            }
        }
    }
}
