/*
 * A custom view that paints a filled polygon, chosen by type, into an offscreen bitmap and then
 * draws that bitmap on each frame. Changing the type or color, a size change, or reattaching to a
 * window rebuilds the bitmap through buildMask, and detaching drops it, so nothing is drawn until
 * it is rebuilt. The fill color comes from the trapezoid_color styleable attribute and defaults to
 * 0, which is fully transparent.
 */
package kim.uno.s8.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import kim.uno.app.util.dpToPx
import kim.uno.s8.R

class Trapezoid(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private var maskBitmap: Bitmap? = null

    enum class Type {
        FIT, CENTER, LEFT, RIGHT, NONE
    }

    /**
     * Every assignment rebuilds the mask, even when the value does not change.
     */
    var type: Type = Type.CENTER
    set(value) {
        field = value
        buildMask()
    }

    /**
     * The assignment in init runs buildMask before layout while the size is still 0. createBitmap
     * then throws, the exception is swallowed, and maskBitmap stays null until a size arrives.
     */
    var color: Int = 0
        set(value) {
            field = value
            buildMask()
        }

    init {
        context.obtainStyledAttributes(attrs, R.styleable.Trapezoid).let { attributes ->
            color = attributes.getColor(R.styleable.Trapezoid_trapezoid_color, 0)
            attributes.recycle()
        }
    }

    /**
     * With margin m = 20dp, FIT fills the whole rect. LEFT moves the top-left corner in by m,
     * RIGHT moves the bottom-right corner in by m, and CENTER does both, which makes a
     * parallelogram. For example, with w=200, h=100 and m=40px, CENTER gives the vertices (40,0),
     * (200,0), (160,100) and (0,100). NONE leaves the path empty, so the bitmap stays transparent.
     */
    private fun buildMask() {
        try {
            // The old mask is cleared first, so a failed rebuild leaves no stale shape behind.
            maskBitmap = null
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            Canvas(bitmap).let { canvas ->
                Path().let { vertices ->
                    val margin: Float = context.dpToPx(20f)
                    val w: Float = width.toFloat()
                    val h: Float = height.toFloat()
                    when (type) {
                        Type.FIT -> {
                            vertices.moveTo(0f, 0f)
                            vertices.lineTo(w, 0f)
                            vertices.lineTo(w, h)
                            vertices.lineTo(0f, h)
                        }

                        Type.LEFT -> {
                            vertices.moveTo(margin, 0f)
                            vertices.lineTo(w, 0f)
                            vertices.lineTo(w, h)
                            vertices.lineTo(0f, h)
                        }

                        Type.RIGHT -> {
                            vertices.moveTo(0f, 0f)
                            vertices.lineTo(w, 0f)
                            vertices.lineTo(w - margin, h)
                            vertices.lineTo(0F, h)
                        }

                        Type.CENTER -> {
                            vertices.moveTo(margin, 0f)
                            vertices.lineTo(w, 0f)
                            vertices.lineTo(w - margin, h)
                            vertices.lineTo(0f, h)
                        }

                        Type.NONE -> {}
                    }
                    // Closing joins the last vertex back to the first, which completes the fourth
                    // edge.
                    vertices.close()
                    Paint(Paint.ANTI_ALIAS_FLAG).apply {
                        isAntiAlias = true
                        color = this@Trapezoid.color
                    }.let { paint ->
                        canvas.drawPath(vertices, paint)
                    }
                }
                maskBitmap = bitmap
                invalidate()
            }
        } catch (e: Throwable) {
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Attached again at an unchanged size, onSizeChanged does not fire: the mask is rebuilt here.
        if (height > 0 && width > 0) {
            buildMask()
        }
    }

    override fun onDetachedFromWindow() {
        // Drops the bitmap reference, so onDraw paints nothing until a reattach or resize rebuilds
        // it.
        maskBitmap = null
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        if (maskBitmap != null) {
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                isAntiAlias = true
            }.let {
                canvas.drawBitmap(maskBitmap!!, 0F, 0F, it)
                // Elevation is set to 10dp on every draw that has a mask, never before the first
                // one.
                elevation = context.dpToPx(10F)
            }
        }
    }

    override fun onSizeChanged(width: Int, height: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(width, height, oldw, oldh)
        // The guard is needed because createBitmap requires a positive width and height.
        if (height > 0 && width > 0) {
            buildMask();
        }
    }
}
