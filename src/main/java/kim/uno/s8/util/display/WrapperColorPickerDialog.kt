/*
 * Restyles a ColorPickerDialog as soon as it is built: it turns on the alpha slider and hex entry
 * and sets the window background. It then walks the decor view to restyle each TextView and
 * EditText it finds. Text views are picked out by their current text, so the title is hidden, the
 * hint shows the starting color in hex, and arrow glyphs get a custom typeface.
 */
package kim.uno.s8.util.display

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import kim.uno.s8.R
import kim.uno.s8.util.TypefaceLoader
import kim.uno.s8.util.view.ViewFinder
import kim.uno.s8.widget.colorpicker.ColorPickerDialog

class WrapperColorPickerDialog(context: Context, initialColor: Int) :
    ColorPickerDialog(context, initialColor) {

    init {
        setAlphaSliderVisible(true)
        setHexValueEnabled(true)

        window!!.decorView.setBackgroundColor(context.resources.getColor(R.color.defaultBackground))

        // 다이얼로그 내부 텍스트 뷰 스타일 정리 (제목 숨김, 안내 문구를 현재 색상 값으로 교체)
        val textViews = ViewFinder.findViews(window!!.decorView, TextView::class.java)
        // A null result from the finder gives zero passes, just as an empty list does.
        for (j in 0 until (textViews?.size ?: 0)) {
            val textView = textViews!![j] as TextView
            if (textView.text == context.getString(R.string.dialog_color_picker)) {
                textView.visibility = View.GONE
            } else if (textView.text == context.getString(R.string.press_color_to_apply)) {
                // Widening to Long and masking to 32 bits keeps negative colors unsigned, so
                // opaque red (-65536) prints as #FFFF0000.
                textView.text = String.format("#%08X", 0xFFFFFFFF.toLong() and initialColor.toLong())
            } else if (textView.text == "→" || textView.text == "↓") {
                textView.typeface = TypefaceLoader.load(context, "Gilroy-ExtraBold.otf")
            }

            // This runs for every text view, including the hidden title.
            textView.setTextColor(Color.parseColor("#b4b4b4"))
            textView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimension(R.dimen.text_size_12dp)
            )
        }
        val editTexts = ViewFinder.findViews(window!!.decorView, EditText::class.java)
        if(editTexts != null) {
            for (editText in editTexts) {
                editText.gravity = Gravity.RIGHT
                editText.setBackgroundResource(0)
                editText.setTextColor(Color.parseColor("#b4b4b4"))
                editText.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    context.resources.getDimension(R.dimen.text_size_12dp)
                )

                // This is called only after the text color above is set, so the base dialog
                // receives the restyled colors.
                setMHexDefaultTextColor(editText.textColors)
            }
        }
    }
}
