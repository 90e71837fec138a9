/*
 * Draws an animated colored border over the view. An ALPHA_8 glow bitmap holds the edge strips and
 * inner corner curves and is painted through a moving LinearGradient; an ALPHA_8 mask bitmap with
 * curved outer corners is then painted in a solid color on top. onSizeChanged builds the gradient
 * and both bitmaps. The animator built in init drives onAnimationUpdate, which rebuilds the shader
 * and invalidates, while window visibility, alpha and detaching start or cancel that animator.
 * Colors and sizes come from EdgeConfig.prefs, and a failure while building the bitmaps clears the
 * animator and both bitmaps.
 */
package kim.uno.s8.widget

import android.annotation.SuppressLint
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.provider.Settings
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import kim.uno.app.util.EdgeConfig
import kim.uno.app.util.toPx

open class EdgeLightingView : View, ValueAnimator.AnimatorUpdateListener {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    var paint: Paint? = null
    var glowBitmap: Bitmap? = null
    var maskBitmap: Bitmap? = null

    var animator: ValueAnimator? = null
    /**
     * Holds the reciprocal of the system animator duration scale and multiplies the 7000 ms base,
     * so a scale of 0.5 gives 2.0 and a 14000 ms cycle; if the setting can't be read, it stays
     * 1.0.
     */
    var animatorOffset = 1.0f
    var shaderPaint: Paint? = null
    var shaderColors: IntArray
    /**
     * Last rounded animator value applied to the shader; -999 lies outside the animator's
     * -2.5..5.0 range, so the first update always rebuilds.
     */
    var latestFactor: Float

    init {
        try {
            animatorOffset = 1.0f / Settings.Global.getFloat(
                context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, animatorOffset
            )
        } catch (ignore: Throwable) {
        }
        // The value is used as the gradient's start multiplier, so each cycle slides the gradient
        // 7.5 view-diagonals. It repeats forever, but nothing here starts it:
        // onWindowVisibilityChanged does.
        animator = ValueAnimator.ofFloat(-2.5f, 5.0f).apply {
            duration = (7000 * animatorOffset).toLong()
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener(this@EdgeLightingView)
        }

        // 流光动画渲染
        shaderPaint = Paint().apply {
            isAntiAlias = true
        }
        // Forced colors default to opaque white, which the check below treats, like 0, as "not
        // forced".
        var shaderColor = EdgeConfig.prefs(context).getInt("edge_lighting_color_force", 0xffffffff.toInt())
        var mixedColor = EdgeConfig.prefs(context).getInt("edge_lighting_mixed_color_force", 0xffffffff.toInt())
        // a valid forced color overrides both configured colors
        val isForced = shaderColor != 0x00000000 && shaderColor != 0xffffffff.toInt()
        // Without a valid forced color, the main color comes from prefs with a pink default.
        if (!isForced) {
            shaderColor = EdgeConfig.prefs(context).getInt("edge_lighting_color", Color.parseColor("#E91E63"))
        }
        if (!isForced) {
            // When mixing is off, the middle stop is fully transparent, so the light fades out
            // between two copies of the main color.
            if (EdgeConfig.prefs(context).getBoolean("edge_lighting_mixed_enable")) {
                mixedColor = EdgeConfig.prefs(context).getInt("edge_lighting_mixed_color", Color.parseColor("#9C27B0"))
            } else {
                mixedColor = 0x00000000
            }
        }
        // First and last stops are equal, so the REPEAT tiling joins without a visible seam.
        shaderColors = intArrayOf(shaderColor, mixedColor, shaderColor)

        paint = Paint().apply {
            // The mask bitmap is ALPHA_8, so it is drawn in this paint's color, black by default.
            color = EdgeConfig.prefs(context).getInt("color", Color.parseColor("#000000"))
        }

        latestFactor = -999.0f
    }

    /**
     * One gradient period spans the view diagonal, starting at (width·factor, height·factor); e.g.
     * width 100, height 200, factor 1 runs from (100,200) to (200,400). The default equals the
     * animator's start value.
     */
    private fun updateShader(width: Float, height: Float, factor: Float = -2.5f) {
        val shader = LinearGradient(
            width * factor,
            height * factor,
            width * factor + width,
            height * factor + height,
            shaderColors,
            floatArrayOf(0f, 0.5f, 1f),
            Shader.TileMode.REPEAT
        )
        shaderPaint?.shader = shader
    }

    /**
     * Hides the view and cancels the animator, but keeps the animator so a later visibility change
     * can start it again.
     */
    fun stopAnimation() {
        visibility = GONE
        animator?.cancel()
    }

    /**
     * Corners and mask are drawn only when the feature is enabled and both sizes are positive.
     */
    open fun shouldDraw(): Boolean =
        EdgeConfig.prefs(context).getBoolean("enable")
                && edgeLightingSize > 0
                && maskSize > 0


    /**
     * Both sizes are read from prefs on every access and passed through context.toPx, with
     * defaults of 3 and 10.
     */
    open val edgeLightingSize: Float
        get() = context.toPx(EdgeConfig.prefs(context).getInt("edge_lighting_size", 3))
    open val maskSize: Float
        get() = context.toPx(EdgeConfig.prefs(context).getInt("size", 10))

    @SuppressLint("CanvasSize")
    fun refreshBitmaps() {
        // maybe OOM...
        try {
            // A default Paint is opaque, so every shape drawn here gets full alpha, and onDraw
            // colors those pixels with shaderPaint's gradient.
            glowBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8)
            val itemCanvas = Canvas(glowBitmap!!)
            val itemPaint = Paint()

            val edgeLightingSize = edgeLightingSize
            val maskSize = maskSize

            // Top and bottom strips span the full width; the side strips fill only the gap between
            // them.
            itemCanvas.drawRect(0f, 0f, width.toFloat(), edgeLightingSize, itemPaint)
            itemCanvas.drawRect(0f, height - edgeLightingSize, width.toFloat(), height.toFloat(), itemPaint)

            itemCanvas.drawRect(0f, edgeLightingSize, edgeLightingSize, height - edgeLightingSize, itemPaint)
            itemCanvas.drawRect(width - edgeLightingSize, edgeLightingSize, width.toFloat(), height - edgeLightingSize, itemPaint)

            // If shouldDraw is false, the glow has only the straight strips and maskBitmap is left
            // as it was.
            if (shouldDraw()) {
                drawCorners(itemCanvas, itemPaint, edgeLightingSize, maskSize)
                // The negative offset starts the mask paths slightly outside the view, so the
                // outermost pixel row and column are covered too.
                drawMask(-0.4f, maskSize)
            }
        } catch (ignore: Throwable) {
            // Any Throwable, including OutOfMemoryError, turns the effect off for this view; with
            // animator set to null, later visibility changes can't restart it.
            stopAnimation()
            animator = null
            maskBitmap = null
            glowBitmap = null
        }
    }

    @SuppressLint("CanvasSize")
    fun drawMask(maskOffset: Float, maskSizeValue: Float) {
        // Each corner path runs from the corner along one edge by maskSizeValue, curves back with
        // both control points at the corner, and closes, filling the area between the corner and a
        // concave curve.
        maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8)
        val maskCanvas = Canvas(maskBitmap!!)
        val maskPaint = Paint()

        Path().apply {
            moveTo(maskOffset, maskOffset)
            lineTo(maskSizeValue, maskOffset)
            cubicTo(maskSizeValue, maskOffset, maskOffset, maskOffset, maskOffset, maskSizeValue)
            lineTo(maskOffset, maskOffset)
            maskCanvas.drawPath(this, maskPaint)
        }

        Path().apply {
            moveTo(width - maskOffset, maskOffset)
            lineTo(width - maskOffset, maskSizeValue)
            cubicTo(width - maskOffset, maskSizeValue, width - maskOffset, maskOffset, width - maskOffset - maskSizeValue, maskOffset)
            lineTo(width - maskOffset - maskSizeValue, maskOffset)
            maskCanvas.drawPath(this, maskPaint)
        }

        Path().run {
            moveTo(maskOffset, height - maskOffset)
            lineTo(maskOffset, height - maskSizeValue - maskOffset)
            cubicTo(maskOffset, height - maskSizeValue - maskOffset, maskOffset, height - maskOffset, maskSizeValue, height - maskOffset)
            lineTo(maskSizeValue, height - maskOffset)
            maskCanvas.drawPath(this, maskPaint)
        }

        Path().run {
            moveTo(width - maskOffset, height - maskOffset)
            lineTo(width - maskOffset, height - maskSizeValue - maskOffset)
            cubicTo(width - maskOffset, height - maskSizeValue - maskOffset, width - maskOffset, height - maskOffset, width - maskOffset - maskSizeValue, height - maskOffset)
            lineTo(width - maskOffset - maskSizeValue, height - maskOffset)
            maskCanvas.drawPath(this, maskPaint)
        }
    }

    /**
     * Uses the same corner shape as drawMask, but inset by edgeLightingSize, so the glow follows
     * the curved inner edge of the masked corners.
     */
    fun drawCorners(itemCanvas: Canvas, itemPaint: Paint, edgeLightingSize: Float, maskSizeValue: Float) {
        Path().run {
            moveTo(edgeLightingSize, edgeLightingSize)
            lineTo(edgeLightingSize + maskSizeValue, edgeLightingSize)
            cubicTo(edgeLightingSize + maskSizeValue, edgeLightingSize, edgeLightingSize, edgeLightingSize, edgeLightingSize, edgeLightingSize + maskSizeValue)
            lineTo(edgeLightingSize, edgeLightingSize)
            itemCanvas.drawPath(this, itemPaint)
        }

        Path().run {
            moveTo((width - edgeLightingSize), edgeLightingSize)
            lineTo((width - edgeLightingSize), edgeLightingSize + maskSizeValue)
            cubicTo((width - edgeLightingSize), edgeLightingSize + maskSizeValue, (width - edgeLightingSize), edgeLightingSize, (width - edgeLightingSize) - maskSizeValue, edgeLightingSize)
            lineTo((width - edgeLightingSize) - maskSizeValue, edgeLightingSize)
            itemCanvas.drawPath(this, itemPaint)
        }

        Path().run {
            moveTo(edgeLightingSize, (height - edgeLightingSize))
            lineTo(edgeLightingSize, height - maskSizeValue - edgeLightingSize)
            cubicTo(edgeLightingSize, height - maskSizeValue - edgeLightingSize, edgeLightingSize, (height - edgeLightingSize), edgeLightingSize + maskSizeValue, (height - edgeLightingSize))
            lineTo(edgeLightingSize + maskSizeValue, (height - edgeLightingSize))
            itemCanvas.drawPath(this, itemPaint)
        }

        Path().run {
            moveTo((width - edgeLightingSize), (height - edgeLightingSize))
            lineTo((width - edgeLightingSize), height - maskSizeValue - edgeLightingSize)
            cubicTo((width - edgeLightingSize), height - maskSizeValue - edgeLightingSize, (width - edgeLightingSize), (height - edgeLightingSize), (width - edgeLightingSize) - maskSizeValue, (height - edgeLightingSize))
            lineTo((width - edgeLightingSize) - maskSizeValue, (height - edgeLightingSize))
            itemCanvas.drawPath(this, itemPaint)
        }
    }

    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        // Skips work when there is nothing to draw or the view is fully transparent.
        if (glowBitmap == null || alpha <= 0f) return

        val factor = valueAnimator.animatedValue as Float
        // Truncates to three decimals, e.g. 1.23456 becomes 1.234, so frames that map to the same
        // value skip the shader rebuild and redraw.
        val roundedFactor = (factor * 1000).toInt() / 1000f
        if (latestFactor != roundedFactor) {
            latestFactor = roundedFactor
            updateShader(width.toFloat(), height.toFloat(), roundedFactor)
            invalidate(0, 0, width, height)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The animator is dropped, not only cancelled, so after reattaching this instance no
        // longer animates.
        stopAnimation()
        animator = null
        maskBitmap = null
        glowBitmap = null
    }

    override fun onDraw(canvas: Canvas) {
        // Glow is drawn first; the mask then paints over it and hides the corners.
        glowBitmap?.let { canvas.drawBitmap(it, 0.0f, 0.0f, shaderPaint) }
        maskBitmap?.let { canvas.drawBitmap(it, 0.0f, 0.0f, paint) }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The shader is rebuilt even for zero sizes, but bitmaps are only created for positive
        // dimensions, which Bitmap.createBitmap requires.
        updateShader(w.toFloat(), h.toFloat())
        if (h > 0 && w > 0) {
            refreshBitmaps()
        } else {
            maskBitmap = null
            glowBitmap = null
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        when (visibility) {
            // start() restarts the sweep from -2.5 each time the window becomes visible.
            VISIBLE -> animator?.start()
            GONE, INVISIBLE -> animator?.cancel()
            else -> return
        }
    }

    override fun setAlpha(alpha: Float) {
        super.setAlpha(alpha)
        // Only a zero alpha cancels the animator; raising alpha again does not restart it here.
        if (alpha == 0.0f) {
            animator?.cancel()
        }
    }
}
