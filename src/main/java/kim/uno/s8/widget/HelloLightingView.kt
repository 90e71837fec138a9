/*
 * Draws an animated edge-lighting effect over the whole view from a settings object. setSettings
 * waits until the view has a size, reposting itself if needed, then builds the gradient colors and
 * the corner paint. It then renders two ALPHA_8 masks, one for the lit edges and one for the
 * screen corners, and starts an endless ValueAnimator. Each tick rebuilds the LinearGradient
 * shader on edgePaint and invalidates, and onDraw paints the glow mask through that shader with
 * the corner mask over it. Becoming hidden, alpha 0 and detaching stop the animator, and a size
 * change rebuilds both masks.
 */
package kim.uno.s8.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Shader
import android.os.Build
import android.util.AttributeSet
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import app.effect.style.EdgeLightingHelper
import kim.uno.s8.NotificationAccessibilityService
import kim.uno.s8.item.HelloEffectSettings
import app.overlay.BitmapUtils
import overlay.toPx
import util.SettingsFactory
import util.isAccessibilityServiceEnabled
import util.isEnabled

class HelloLightingView(context: Context, attrs: AttributeSet) : View(context, attrs), ValueAnimator.AnimatorUpdateListener {

	/**
	 * Stays null until setSettings runs on a measured view; buildGlowBitmap and updateShader
	 * dereference it with !!, so they must only run after that.
	 */
	private var settings: HelloEffectSettings? = null

	/**
	 * Alpha mask of the four screen corners, painted in cornerPaint's solid color on top of the
	 * glow.
	 */
	private var cornerBitmap: Bitmap? = null
	/**
	 * Its shader is replaced on every animation tick and supplies the colors for the alpha-only
	 * glowBitmap.
	 */
	private val edgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { isAntiAlias = true }

	private var glowBitmap: Bitmap? = null
	private var cornerPaint: Paint? = null
	private var gradientColors: IntArray? = null
	private var animator: ValueAnimator? = null
	/**
	 * Start value of the animator; rotation mode in updateShader measures progress relative to it.
	 */
	private var animationPosition = 0f
	/**
	 * Initial value for the duplicate-tick check, so the first tick draws unless its rounded value
	 * is exactly -999.
	 */
	private var lastProgress = -999f

	/**
	 * With a zero width or height nothing is stored and the call is posted to retry after layout.
	 * Colors and cornerPaint are set before the bitmaps are built, and the animation starts last.
	 * Any Throwable is swallowed, which can leave only part of this state updated.
	 */
	fun setSettings(settings: HelloEffectSettings) {
		if (width > 0 && height > 0) {
			this.settings = settings
			try {
				gradientColors =
					if (EdgeLightingHelper.getBoolean(settings, "rainbowColorEnable", false)) {
						val alpha =
							(EdgeLightingHelper.getInt(settings, "transparency", 50) / 100f * 255).toInt() and 0xFF
						// The 13 stops are symmetric about index 6, so the first and last entries
						// match and the color cycle joins up where the gradient repeats.
						IntArray(13).apply {
							// This two-digit prefix becomes the alpha byte of each #AARRGGBB
							// string.
							val hex = String.format("%02X", alpha)
							this[0] = Color.parseColor("#${hex}FF0000");
							this[1] = Color.parseColor("#${hex}FF7F00");
							this[2] = Color.parseColor("#${hex}FFFF00");
							this[3] = Color.parseColor("#${hex}00FF00");
							this[4] = Color.parseColor("#${hex}0000FF");
							this[5] = Color.parseColor("#${hex}4B0082");
							this[6] = Color.parseColor("#${hex}8F00FF");
							this[7] = Color.parseColor("#${hex}4B0082");
							this[8] = Color.parseColor("#${hex}0000FF");
							this[9] = Color.parseColor("#${hex}00FF00");
							this[10] = Color.parseColor("#${hex}FFFF00");
							this[11] = Color.parseColor("#${hex}FF7F00");
							this[12] = Color.parseColor("#${hex}ff0000");
						}
					} else {
						val color = EdgeLightingHelper.getInt(settings, "color", Color.parseColor("#FF4081"))
						// Without a mixed color, colorDark is 0, which is fully transparent, so
						// the edge fades from transparent to color and back.
						val colorDark = if (EdgeLightingHelper.getBoolean(settings, "mixedColorEnable", false)) EdgeLightingHelper.getInt(settings, "mixedColor", Color.parseColor("#5d2479")) else 0
						intArrayOf(colorDark, color, colorDark)
					}
				cornerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
					isAntiAlias = true
					// The default is opaque black.
					color = if (SettingsFactory.isCornerColorEnabled(context)) SettingsFactory.getCornerColor(context) else 0xFF000000.toInt()
				}
				buildGlowBitmap()
				buildCornerBitmap()
				startAnimation()
			} catch (ignored: Throwable) {}
		} else post { setSettings(settings) }
	}

	/**
	 * Builds the alpha mask of everything that lights up: edge strips, corner fillers and, if
	 * enabled, a cutout outline, optionally blurred. If anything throws, the animation is
	 * cancelled instead of leaving a half-built mask.
	 */
	fun buildGlowBitmap() {
		try {
			var bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8)
			val canvas = Canvas(bitmap)
			val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { isAntiAlias = true }
			val edgeSizePx = context.toPx(EdgeLightingHelper.getInt(settings!!, "size", 3)).toFloat()
			val cornerSizePx = context.toPx(SettingsFactory.getCornerSize(context)).toInt()
			// In side-only mode there are no top or bottom strips, so the corner fillers sit flush
			// against the screen edges instead of inside the strips.
			val sidePadding = if (EdgeLightingHelper.getBoolean(settings!!, "sideOnlyEnable", false)) 0f else edgeSizePx

			if (!EdgeLightingHelper.getBoolean(settings!!, "sideOnlyEnable", false)) {
				canvas.drawRect(0f, 0f, width.toFloat(), edgeSizePx, paint)
				canvas.drawRect(0f, height - edgeSizePx, width.toFloat(), height.toFloat(), paint)
			}

			// The left and right strips are drawn in both modes.
			canvas.drawRect(0f, 0f, edgeSizePx, height.toFloat(), paint)
			canvas.drawRect(width - edgeSizePx, 0f, width.toFloat(), height.toFloat(), paint)

			// Each corner path starts at the padded corner, runs cornerSizePx along one edge and
			// curves back to the other edge with a control point at the corner. It fills the area
			// between the corner and the curve, so the band follows a rounded screen corner.
			val tlPath = Path().apply {
				moveTo(sidePadding, sidePadding);
				lineTo(sidePadding + cornerSizePx, sidePadding)
				cubicTo(sidePadding + cornerSizePx,
					sidePadding,
					sidePadding,
					sidePadding,
					sidePadding,
					sidePadding + cornerSizePx)
				lineTo(sidePadding, sidePadding)
			}
			canvas.drawPath(tlPath, paint)

			val trPath = Path().apply {
				moveTo(width - sidePadding, sidePadding);
				lineTo(width - sidePadding, sidePadding + cornerSizePx)
				cubicTo(width - sidePadding,
					sidePadding + cornerSizePx,
					width - sidePadding,
					sidePadding,
					width - sidePadding - cornerSizePx,
					sidePadding)
				lineTo(width - sidePadding - cornerSizePx, sidePadding)
			}
			canvas.drawPath(trPath, paint)

			val blPath = Path().apply {
				moveTo(sidePadding, height - sidePadding);
				lineTo(sidePadding, height - cornerSizePx - sidePadding)
				cubicTo(sidePadding,
					height - cornerSizePx - sidePadding,
					sidePadding,
					height - sidePadding,
					sidePadding + cornerSizePx,
					height - sidePadding)
				lineTo(sidePadding + cornerSizePx, height - sidePadding)
			}
			canvas.drawPath(blPath, paint)

			val brPath = Path().apply {
				moveTo(width - sidePadding, height - sidePadding);
				lineTo(width - sidePadding, height - cornerSizePx - sidePadding)
				cubicTo(width - sidePadding,
					height - cornerSizePx - sidePadding,
					width - sidePadding,
					height - sidePadding,
					width - sidePadding - cornerSizePx,
					height - sidePadding)
				lineTo(width - sidePadding - cornerSizePx, height - sidePadding)
			}
			canvas.drawPath(brPath, paint)

			if (SettingsFactory.isCutoutEnabled(context)) {
				val cutoutSize = SettingsFactory.getCutoutSize(context)
				val cutoutDepth = SettingsFactory.getCutoutDepth(context)
				val edgeOffsetPx = SettingsFactory.getEdgeOffset(context).toFloat()
				val notchCornerRadius = SettingsFactory.getCornerRadius(context).toFloat()
				// If the window manager lookup throws, the cutout is placed as if the display were
				// not rotated.
				val rotation = try { getAccessibilityWindowManagerIfPossible().defaultDisplay.rotation } catch (_: Throwable) { Surface.ROTATION_0 }
				// The cutout sits on the edge that is currently the physical top of the device.
				val notchRect = when (rotation) {
					Surface.ROTATION_0 -> {
						// Cutout values are used as raw pixels, with no toPx. Example: width 1080
						// and cutoutSize 200 give left 440 and a rect from x 440 to 640 and from y
						// 0 to cutoutDepth.
						val left = (width - cutoutSize) / 2
						Rect(left, 0, left + cutoutSize, cutoutDepth)
					}

					Surface.ROTATION_180 -> {
						val left = (width - cutoutSize) / 2
						Rect(left, height - cutoutDepth, left + cutoutSize, height)
					}

					Surface.ROTATION_90 -> {
						val top = (height - cutoutSize) / 2
						Rect(0, top, cutoutDepth, top + cutoutSize)
					}

					Surface.ROTATION_270 -> {
						val top = (height - cutoutSize) / 2
						Rect(width - cutoutDepth, top, width, top + cutoutSize)
					}

					else -> null
				}
				if (notchRect != null) {
					// A null path means the rect touches no screen edge, and nothing is drawn.
					// CornerPathEffect rounds the outline's corners by notchCornerRadius.
					buildEdgePath(notchRect, edgeSizePx, edgeOffsetPx.toInt())?.let { path ->
						canvas.drawPath(path, Paint(Paint.ANTI_ALIAS_FLAG).apply {
							isAntiAlias = true
							pathEffect = CornerPathEffect(notchCornerRadius)
						})
					}
				}
			}

			// When blurred, the blurred result replaces the mask; the radius is fixed at 25.
			if (EdgeLightingHelper.getBoolean(settings!!, "glowEnable", false)) bitmap =
				BitmapUtils.blur(context, bitmap, 25f)
			glowBitmap = bitmap
		} catch (ignored: Throwable) {
			cancelAnimation()
		}
	}

	/**
	 * Uses the same curve shape as the glow corners but anchors at the exact screen corners
	 * without padding. dx and dy point inward from each corner; for example, top-right (width, 0)
	 * gives dx = -1 and dy = 1.
	 */
	fun buildCornerBitmap() {
		try {
			val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8)
			val canvas = Canvas(bitmap)
			val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { isAntiAlias = true }
			val cornerSize = context.toPx(SettingsFactory.getCornerSize(context)).toFloat()
			val corners = listOf(
				Pair(0f, 0f),
				Pair(width - 0f, 0f),
				Pair(0f, height - 0f),
				Pair(width - 0f, height - 0f)
			)
			for ((cx, cy) in corners) {
				val dx = if (cx == 0f) 1f else -1f
				val dy = if (cy == 0f) 1f else -1f
				val path = Path().apply {
					moveTo(cx, cy)
					lineTo(cx + dx * cornerSize, cy)
					cubicTo(cx + dx * cornerSize, cy, cx, cy, cx, cy + dy * cornerSize)
					lineTo(cx, cy)
				}
				canvas.drawPath(path, paint)
			}
			cornerBitmap = bitmap
		} catch (ignored: Throwable) {}
	}

	/**
	 * Cancels any earlier animator first so only one drives the view. Does nothing before settings
	 * exist, for example when the view becomes visible before setSettings has completed.
	 */
	fun startAnimation() {
		cancelAnimation()
		if (settings == null) return
		animationPosition = -25000f
		// Example: speed 7000 gives (10000 - 7000) * 10000 = 30,000,000 ms for one pass from
		// -25000 to 50000.
		val slideTime = (10000 - EdgeLightingHelper.getInt(settings!!, "speed", 7000)) * 10000f
		ValueAnimator.ofFloat(animationPosition, 50000f).apply {
			duration = slideTime.toLong()
			interpolator = LinearInterpolator()
			repeatCount = ValueAnimator.INFINITE
			addUpdateListener(this@HelloLightingView)
			start()
			animator = this
		}
	}

	// Builds the outline around the display cutout for whichever screen edge the cutout touches.
	fun buildEdgePath(
		notchRect: Rect,
		edgeSizePx: Float,
		edgeOffsetPx: Int,
	): Path? {
		// Edges are tested in the order left, top, right, bottom, and a rect touching two edges
		// takes the first match. Each branch closes a polygon: a box reaching beyond the screen
		// edge, then a trapezoid into the screen whose far side is widened by edgeOffsetPx at each
		// end. Top example: rect (440, 0, 640, 80) with edgeSizePx 8 gives anchorY 8, span 72,
		// outerLeft 368, outerTop -200 and outerRight 712.
		val cutoutPath: Path = when {
			notchRect.left <= 0 -> {
				Path().apply {
					val anchorX = notchRect.left + edgeSizePx
					val rectTop = notchRect.top.toFloat()
					val rectRight = notchRect.right.toFloat()
					val rectBottom = notchRect.bottom.toFloat()
					val span = rectRight - anchorX
					val outerX = anchorX - (rectBottom - rectTop)
					val outerTop = rectTop - span
					val outerBottom = span + rectBottom
					moveTo(outerX, outerTop)
					lineTo(outerX, outerBottom)
					lineTo(anchorX, outerBottom)
					lineTo(anchorX, rectBottom)
					lineTo(rectRight, rectBottom + edgeOffsetPx)
					lineTo(rectRight, rectTop - edgeOffsetPx)
					lineTo(anchorX, rectTop)
					lineTo(anchorX, outerTop)
					close()
				}
			}

			notchRect.top <= 0 -> {
				Path().apply {
					val baseLeft = notchRect.left.toFloat()
					val anchorY = notchRect.top + edgeSizePx
					val rectRight = notchRect.right.toFloat()
					val rectBottom = notchRect.bottom.toFloat()
					val span = rectBottom - anchorY
					val outerLeft = baseLeft - span
					val outerTop = -(rectRight - baseLeft)
					val outerRight = span + rectRight
					moveTo(outerLeft, outerTop)
					lineTo(outerRight, outerTop)
					lineTo(outerRight, anchorY)
					lineTo(rectRight, anchorY)
					lineTo(rectRight + edgeOffsetPx, rectBottom)
					lineTo(baseLeft - edgeOffsetPx, rectBottom)
					lineTo(baseLeft, anchorY)
					lineTo(outerLeft, anchorY)
					close()
				}
			}

			notchRect.right >= width -> {
				Path().apply {
					val baseLeft = notchRect.left.toFloat()
					val rectTop = notchRect.top.toFloat()
					val anchorRight = notchRect.right - edgeSizePx
					val rectBottom = notchRect.bottom.toFloat()
					val span = anchorRight - baseLeft
					val outerX = rectBottom - rectTop + anchorRight
					val outerTop = rectTop - span
					val outerBottom = span + rectBottom
					moveTo(outerX, outerTop)
					lineTo(outerX, outerBottom)
					lineTo(anchorRight, outerBottom)
					lineTo(anchorRight, rectBottom)
					lineTo(baseLeft, rectBottom + edgeOffsetPx)
					lineTo(baseLeft, rectTop - edgeOffsetPx)
					lineTo(anchorRight, rectTop)
					lineTo(anchorRight, outerTop)
					close()
				}
			}

			notchRect.bottom >= height -> {
				Path().apply {
					val baseLeft = notchRect.left.toFloat()
					val rectTop = notchRect.top.toFloat()
					val anchorX = notchRect.right.toFloat()
					val anchorBottom = notchRect.bottom - edgeSizePx
					val span = anchorBottom - rectTop
					val outerLeft = baseLeft - span
					val outerBottom = anchorX - baseLeft + anchorBottom
					val outerRight = span + anchorX
					moveTo(outerLeft, outerBottom)
					lineTo(outerRight, outerBottom)
					lineTo(outerRight, anchorBottom)
					lineTo(anchorX, anchorBottom)
					lineTo(anchorX + edgeOffsetPx, rectTop)
					lineTo(baseLeft - edgeOffsetPx, rectTop)
					lineTo(baseLeft, anchorBottom)
					lineTo(outerLeft, anchorBottom)
					close()
				}
			}

			else -> return null
		}
		return cutoutPath
	}

	/**
	 * The !! throws if the service has no window manager; the only caller wraps the lookup in try.
	 */
	private fun getAccessibilityWindowManager(): WindowManager {
		return NotificationAccessibilityService.getWindowManager()!!
	}

	/**
	 * On API 26 and later, with the accessibility service enabled, the service's window manager is
	 * used; otherwise the context's is used.
	 */
	private fun getAccessibilityWindowManagerIfPossible() =
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isAccessibilityServiceEnabled(context)) getAccessibilityWindowManager() else getWindowManager()

	private fun getWindowManager() = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

	/**
	 * Requires completed setSettings, because settings and gradientColors are dereferenced with
	 * !!. In rotation mode, each 200 units of progress away from the start turn the gradient a
	 * full 360 degrees; for example, progress -24900 gives 100 units and 180 degrees, with the
	 * line running from the center for max(w, h). Otherwise, half the distance from 25000 scales w
	 * and h to slide the gradient diagonally, and MIRROR keeps colors continuous beyond the line.
	 */
	fun updateShader(w: Float, h: Float, progress: Float) {
		if (EdgeLightingHelper.getBoolean(settings!!, "rotationEnable", false)) {
			val angle =
				Math.abs(Math.abs(animationPosition) - Math.abs(progress)) / 200f * 360f % 360f
			edgePaint?.shader = LinearGradient(w / 2, h / 2,
				w / 2 + kotlin.math.cos(Math.toRadians(angle.toDouble()))
					.toFloat() * maxOf(w, h) * 1.0f,
				h / 2 + kotlin.math.sin(Math.toRadians(angle.toDouble()))
					.toFloat() * maxOf(w, h) * 1.0f,
				gradientColors!!,
				null,
				Shader.TileMode.MIRROR)
		} else {
			val slide =
				(Math.abs(Math.abs(-25000f) - Math.abs(progress)) / 2f)
			edgePaint?.shader = LinearGradient(slide * w,
				slide * h,
				slide * w + w,
				slide * h + h,
				gradientColors!!,
				null,
				Shader.TileMode.MIRROR)
		}
	}

	override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
		if (glowBitmap != null && alpha > 0f) {
			// Rounded to three decimals so that tiny changes do not trigger a redraw.
			val value =
				((valueAnimator.animatedValue as Float * 1000).toInt()) / 1000f
			// An unchanged rounded value skips both the shader rebuild and the redraw.
			if (lastProgress == value) return
			lastProgress = value
			updateShader(width.toFloat(), height.toFloat(), value)
			invalidate()
		}
	}

	/**
	 * Listeners are removed before cancel so no further callbacks reach this view. Calling it
	 * again is harmless because animator is then null.
	 */
	fun cancelAnimation() {
		animator?.apply {
			removeAllUpdateListeners(); removeAllListeners(); cancel()
		}
		animator = null
	}

	override fun onWindowVisibilityChanged(visibility: Int) {
		super.onWindowVisibilityChanged(visibility)
		when (visibility) {
			// Becoming visible starts a fresh animator from -25000 rather than resuming the
			// earlier one.
			VISIBLE -> startAnimation()
			GONE, INVISIBLE -> cancelAnimation()
		}
	}

	override fun setAlpha(alpha: Float) {
		// Only stops the animator; raising alpha again does not restart it here.
		super.setAlpha(alpha); if (alpha == 0f) cancelAnimation()
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		cancelAnimation()
		// Releases the masks; setSettings or a later onSizeChanged rebuilds them.
		glowBitmap = null; cornerBitmap = null
	}

	override fun onDraw(canvas: Canvas) {
		// The ALPHA_8 bitmaps supply only coverage, and each paint's shader or color supplies the
		// visible color.
		glowBitmap?.let { canvas.drawBitmap(it, 0f, 0f, edgePaint) }
		cornerBitmap?.let { canvas.drawBitmap(it, 0f, 0f, cornerPaint) }
	}

	override fun onSizeChanged(w: Int, h: Int, ow: Int, oh: Int) {
		super.onSizeChanged(w, h, ow, oh)
		// Rebuilds only once settings exist. The shader is set first so the paint has one before
		// the next tick.
		if (context.isEnabled && settings != null && w > 0 && h > 0) {
			updateShader(w.toFloat(), h.toFloat(), -2.5f)
			buildGlowBitmap()
			buildCornerBitmap()
		}
	}

	companion object {
		const val ZERO = 0
	}
}
