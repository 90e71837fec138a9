/*
 * Turns a drawable or bitmap into a square icon sized to the view's layout params, center-cropped,
 * drawn slightly enlarged, then cut to the avatar drawable's shape with DST_IN. Any failure during
 * processing falls back to showing the squared bitmap unmasked.
 */
package kim.uno.s8.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import kim.uno.s8.R
import kotlin.math.max
import kotlin.math.min
import app.overlay.BitmapUtils
import ui.BaseImageView

class IconView(context: Context, attrs: AttributeSet?) : BaseImageView(context, attrs) {

	init {
		scaleType = ImageView.ScaleType.FIT_CENTER
	}

	fun setIcon(drawable: Drawable) {
		setIcon(BitmapUtils.drawableToBitmap(drawable)!!)
	}

	/**
	 * Reads layoutParams width and height, so layout params with positive sizes must be set before
	 * this is called.
	 */
	fun setIcon(bitmap: Bitmap) {
		var finalBitmap: Bitmap? = BitmapUtils.toSquare(bitmap)
		val width = layoutParams.width
		val height = layoutParams.height

		if (finalBitmap != null) {
			try {
				val size = maxOf(width, height)
				// Scales the shorter side up to size. Example: layout 96x96 and a 48x48 bitmap
				// give scale 2, a 96x96 result and crop offsets of 0.
				val scale = size.toFloat() / minOf(finalBitmap.width, finalBitmap.height)
				val w = (finalBitmap.width * scale).toInt()
				val h = (finalBitmap.height * scale).toInt()
				var scaledBitmap = Bitmap.createScaledBitmap(finalBitmap, w, h, true)

				val x = max(0, (scaledBitmap.width / 2f - size / 2f).toInt())
				val y = max(0, (scaledBitmap.height / 2f - size / 2f).toInt())
				val cropW = min(scaledBitmap.width, size)
				val cropH = min(scaledBitmap.height, size)

				scaledBitmap = Bitmap.createBitmap(scaledBitmap, x, y, cropW, cropH)

				val output = Bitmap.createBitmap(scaledBitmap.width, scaledBitmap.height, Bitmap.Config.ARGB_8888)
				val canvas = Canvas(output)

				val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
					isAntiAlias = true
					isDither = true
				}

				// Example: size 96 gives lw 4, so a 100x100 copy is drawn at (-2, -2) and the
				// output bounds trim its overflow.
				val lw = (size * 0.05f).toInt()
				val glowBitmap = Bitmap.createScaledBitmap(scaledBitmap, scaledBitmap.width + lw, scaledBitmap.height + lw, true)
				canvas.drawBitmap(glowBitmap, -lw / 2f, -lw / 2f, paint)

				// Clip the icon to the avatar shape.
				val drawable = context.resources.getDrawable(R.drawable.bottombar_avatar_24)
				drawable.setBounds(0, 0, size, size)
				val mask = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
				drawable.draw(Canvas(mask))

				// DST_IN keeps output pixels only where the mask is opaque.
				paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
				canvas.drawBitmap(mask, 0f, 0f, paint)

				finalBitmap = output
			} catch (ignored: Throwable) {}
		}

		setImageBitmap(finalBitmap)
	}
}
