package kim.uno.s8.activity

import android.os.Build
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kim.uno.s8.ui.RecyclerAdapter

/**
 * Pages in the order the screen adds them: the first-step block (the two-page second step when the
 * app-select guide is skipped), then the block for this Android version.
 */
class HowToRemoveAdapter(private val activity: HowToRemoveActivity) : RecyclerAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = GuidePageHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val skip = activity.isAppSelectGuideSkip()
        val drawables = if (skip) activity.getDrawablesStep2() else activity.getDrawablesStep1()
        val texts = if (skip) activity.getTextsStep2() else activity.getTextsStep1()
        if (position < texts.size) return (holder as GuidePageHolder).bind(drawables[position], texts[position])
        val (versionDrawables, versionTexts) = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> activity.getDrawablesPie() to activity.getTextsPie()
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> activity.getDrawablesOreo() to activity.getTextsOreo()
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> activity.getDrawablesNougat() to activity.getTextsNougat()
            else -> activity.getDrawablesUnder() to activity.getTextsUnder()
        }
        (holder as GuidePageHolder).bind(versionDrawables[position - texts.size], versionTexts[position - texts.size])
    }
}
