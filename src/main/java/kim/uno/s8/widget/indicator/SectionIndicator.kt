/*
 * Supplies the views for a section indicator, each inflated from the section item layout and bound
 * through its binding. Unselected views get a normal-weight label at reduced alpha and a hidden
 * icon, while selected views get a bold label and a visible icon. bindView recomputes icon alpha,
 * icon scale and label offset from the inherited position, offset and item fields, then
 * invalidates.
 */
package kim.uno.s8.widget.indicator

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import databinding.SectionItemBinding
import kim.uno.s8.R
import kim.uno.s8.item.Section
import widget.BaseIndicator

class SectionIndicator(context: Context, attrs: AttributeSet) : BaseIndicator<Section>(context, attrs) {
    companion object {
        /**
         * Alpha given to labels of unselected sections.
         */
        const val UNSELECTED_ALPHA = 0.2F
    }
    private val indicatorPaint: Paint by lazy { Paint() }

    override fun createUnselectedView(item: Section): LinearLayout = SectionItemBinding.bind(
        LayoutInflater.from(context).inflate(R.layout.section_item, null, false)
    ).apply {
        label.run {
            setTypeface(null, Typeface.NORMAL)
            alpha = UNSELECTED_ALPHA
            text = item.name
        }
        icon.setVisibility(View.INVISIBLE)
    }.root

    override fun createSelectedView(item: Section): LinearLayout = SectionItemBinding.bind(
        LayoutInflater.from(context).inflate(R.layout.section_item, null, false)
    ).apply {
        label.run {
            setTypeface(null, Typeface.BOLD)
            text = item.name
        }
        icon.setVisibility(View.VISIBLE)
    }.root

    // Fades and scales the icon and slides the label while the pager scrolls.
    override fun bindView(item: Section, index: Int, view: View) {
        with (SectionItemBinding.bind(view)) {
            val alphaFrom: Float
            val alphaTo: Float
            // The view at currentPosition fades out as the offset grows, so offset 0.3 gives its
            // icon alpha 0.7 and every other icon 0.3.
            if (index == currentPosition) {
                alphaFrom = 1F - currentPositionOffset
                alphaTo = currentPositionOffset
            } else {
                alphaFrom = currentPositionOffset
                alphaTo = 1F - currentPositionOffset
            }
            // This is negative half the icon's width, so an icon 40 wide gives -20, the label's
            // full left shift.
            val itemWidth = -icon.layoutParams.width / 2F
            icon.run {
                alpha = alphaFrom
                scaleX = alphaFrom
                scaleY = alphaFrom
            }
            // Only the views at currentItem and currentItem + 1 slide partway, and all others stay
            // fully shifted.
            label.translationX = if (index <= currentItem + 1 && currentItem <= index) {
                itemWidth * alphaTo
            } else {
                itemWidth
            }
            invalidate()
        }
    }
}
