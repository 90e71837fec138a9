/*
 * Draws an animated diagonal colour sweep through the shape of a drawable resource, used as a
 * progress indicator. The drawable is scaled to the view size into an alpha-only mask, and the
 * mask is drawn with a paint whose LinearGradient shader is shifted on each animator frame. The
 * mask is rebuilt on size changes and on attach, and dropped on detach or at zero size. The
 * animator starts and stops with view and window visibility, and frames are skipped while nothing
 * can be seen.
 */
package kr.co.belvavan.lib.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import kr.co.belvavan.lib.R;

public class ProgressView extends View implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Runs from -2.5 to 5 over 4.5 s, repeating linearly without end.
     */
    ValueAnimator animator;
    Bitmap mask;
    Paint paint;
    int[] gradientColors;
    /**
     * Last applied phase, rounded to three decimals; used to skip frames that would redraw the
     * same gradient.
     */
    float phase;

    public ProgressView(Context context) {
        super(context);
        init();
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * setVisibility(GONE) already cancels the animator, so the second cancel is only a guard.
     */
    private void hide() {
        setVisibility(GONE);
        if (animator != null) {
            animator.cancel();
        }
    }

    void init() {
        animator = ValueAnimator.ofFloat(-2.5f, 5);
        animator.setDuration(4500);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(this);
        paint = new Paint();
        paint.setAntiAlias(true);
        // The ends share one colour, so that the repeating gradient tiles with no seam.
        int color1 = Color.parseColor("#40E91E63");
        gradientColors = new int[]{color1, Color.parseColor("#409C27B0"), color1};
    }

    /**
     * Sets the shader at phase -5 when the size changes, before the first frame arrives.
     */
    void updateGradient(float width, float height) {
        updateGradientShader(width, height, -5.0f);
    }

    void updateGradientShader(float width, float height, float phase) {
        if (paint != null) {
            // Moves the gradient's start along the diagonal by whole view sizes: for a 200x100
            // view at phase 0.5, it runs from (100, 50) to (300, 150) and repeats beyond that.
            float x = width * phase;
            float y = height * phase;
            LinearGradient newGradient = new LinearGradient(x, y, x + width, y + height, gradientColors, new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.REPEAT);
            paint.setShader(newGradient);
        }
    }

    void createMask() {
        try {
            // Throws for a zero width or height; the catch below then hides the view.
            mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ALPHA_8);
            Canvas canvas = new Canvas(mask);
            Bitmap orgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_belvavan_progress);
            orgBitmap = Bitmap.createScaledBitmap(orgBitmap, getWidth(), getHeight(), true);
            // Only the alpha channel is kept in the ALPHA_8 mask, so onDraw colours it through the
            // paint's shader.
            canvas.drawBitmap(orgBitmap, 0.0f, 0.0f, new Paint());
        } catch (Exception | Error e) {
            // Any failure, including running out of memory or a null decode, hides the view and
            // leaves no mask, so nothing is drawn.
            hide();
            mask = null;
        }
    }

    /*
        Overrides
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (getVisibility() == VISIBLE && getAlpha() > 0.0f && mask != null) {
            // The int cast truncates toward zero at three decimals: 1.23456 becomes 1.234 and
            // -0.0017 becomes -0.001.
            float phase = (int) ((float) animation.getAnimatedValue() * 1000.0f) / 1000.0f;
            if (this.phase != phase) {
                this.phase = phase;
                updateGradientShader(getWidth(), getHeight(), phase);
                invalidate();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attached again at an unchanged size, no size change fires: the mask is rebuilt here.
        if (getWidth() > 0 && getHeight() > 0) {
            createMask();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the animation stops; visibility and the animator stay for a later attach.
        if (animator != null) {
            animator.cancel();
        }
        mask = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mask != null) {
            canvas.drawBitmap(mask, 0.0f, 0.0f, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs even at zero size, so the shader always matches the latest dimensions.
        updateGradient(w, h);
        if (h <= 0 || w <= 0) {
            mask = null;
            if(animator != null) {
                animator.cancel();
            }
        } else {
            createMask();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (animator != null) {
            // The animation runs only while the window is visible.
            if (visibility == VISIBLE) {
                animator.start();
            } else {
                animator.cancel();
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (animator != null) {
            // Calling start on a running animator restarts it from -2.5.
            if (visibility == VISIBLE) {
                animator.start();
            } else {
                animator.cancel();
            }
        }
    }
}
