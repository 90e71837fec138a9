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

class WrapperColorPickerDialog(context: Context, i: Int) :
    ColorPickerDialog(context, i) {

    init {
        val dialog = this

        dialog.setAlphaSliderVisible(true)
        dialog.setHexValueEnabled(true)

        dialog.window!!.decorView.setBackgroundColor(context.resources.getColor(R.color.defaultBackground))

        // 다이얼로그 내부 텍스트 뷰 스타일 정리 (제목 숨김, 안내 문구를 현재 색상 값으로 교체)
        val view = ViewFinder.findViews(dialog.window!!.decorView, TextView::class.java)
        // A null result gives zero passes.
        for (j in 0 until (view?.size ?: 0)) {
            val oNewView = view!![j] as TextView
            // Views are matched by their shown text, so a branch only fires when the layout text
            // equals the string resource exactly.
            if (oNewView.text == context.getString(R.string.dialog_color_picker)) {
                oNewView.visibility = View.GONE
            } else if (oNewView.text == context.getString(R.string.press_color_to_apply)) {
                // The mask keeps only the low 32 bits, so a negative ARGB int prints as eight hex
                // digits: -1 becomes "#FFFFFFFF", not sixteen F's.
                val strHex = String.format("#%08X", 0xFFFFFFFF.toLong() and i.toLong())
                oNewView.text = strHex
            } else if (oNewView.text == "→" || oNewView.text == "↓") {
                oNewView.typeface = TypefaceLoader.load(context, "Gilroy-ExtraBold.otf")
            }

            oNewView.setTextColor(Color.parseColor("#b4b4b4"))
            oNewView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimension(R.dimen.text_size_12dp)
            )
        }
        val viewL = ViewFinder.findViews(dialog.window!!.decorView, EditText::class.java)
        if(viewL != null) {
            for (oNewView in viewL) {
                oNewView.gravity = Gravity.RIGHT
                // Resource 0 clears the background.
                oNewView.setBackgroundResource(0)
                oNewView.setTextColor(Color.parseColor("#b4b4b4"))
                oNewView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    context.resources.getDimension(R.dimen.text_size_12dp)
                )

                // This runs after the grey is set, so the passed colors are the grey.
                setMHexDefaultTextColor(oNewView.textColors)
            }
        }
    }
}
