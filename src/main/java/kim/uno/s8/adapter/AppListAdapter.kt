package kim.uno.s8.adapter

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import kim.uno.app.util.EdgeConfig
import kim.uno.s8.R
import kim.uno.s8.item.AppSettingItem
import kim.uno.s8.item.AppSettingVo
import kim.uno.s8.ui.RecyclerAdapter
import kim.uno.s8.widget.colorpicker.ColorPickerDialog

/**
 * One row per installed app. A row shows its package's stored item from [setItems] when there is
 * one, else its own defaults; any change keeps that item among the stored ones and writes them all
 * as `app_settings`, the JSON EdgeLightingService reads.
 */
class AppListAdapter(private val context: Context, private val progress: View) : RecyclerAdapter() {

    private var settings = ArrayList<AppSettingItem>()

    fun setItems(items: ArrayList<AppSettingItem>) {
        settings = items
    }

    /** Lists the installed apps by name off the main thread, with the progress view shown meanwhile. */
    fun load() {
        progress.visibility = View.VISIBLE
        val packageManager = context.packageManager
        Thread {
            val apps = packageManager.getInstalledApplications(0).map { info ->
                AppSettingItem().apply {
                    name = info.loadLabel(packageManager).toString()
                    packageName = info.packageName
                }
            }.sortedBy { it.name.lowercase() }
            Handler(Looper.getMainLooper()).post {
                apps.forEach { add(it) }
                progress.visibility = View.GONE
                refresh()
            }
        }.start()
    }

    fun refresh() = notifyDataSetChanged()

    private fun save(item: AppSettingItem) {
        if (!settings.contains(item)) settings.add(item)
        EdgeConfig.getInstance(context).put("app_settings", Gson().toJson(AppSettingVo().apply { items = settings }))
        refresh()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_app_setting, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = getItem(position) as AppSettingItem
        val item = settings.lastOrNull { it.packageName == row.packageName } ?: row
        val view = holder.itemView
        view.findViewById<ImageView>(R.id.iv_icon).setImageDrawable(
            try { context.packageManager.getApplicationIcon(row.packageName) } catch (e: Exception) { null })
        view.findViewById<TextView>(R.id.tv_name).text = row.name
        view.findViewById<TextView>(R.id.tv_package).text = row.packageName
        view.findViewById<View>(R.id.ll_options).visibility = if (item.enable) View.VISIBLE else View.GONE
        bindSwitch(view, R.id.switch_enable, item, item.enable) { item.enable = it }
        bindSwitch(view, R.id.switch_notification, item, item.enable_notification) { item.enable_notification = it }
        bindSwitch(view, R.id.switch_notification_prevent, item, item.enable_notification_prevent) { item.enable_notification_prevent = it }
        bindSwitch(view, R.id.switch_color1, item, item.enable_color1) { item.enable_color1 = it }
        bindSwitch(view, R.id.switch_color2, item, item.enable_color2) { item.enable_color2 = it }
        // A colour of 0 is "not set": the swatch shows what the pop-up uses then, the global setting.
        bindColor(view, R.id.v_color1, item, item.color1, "edge_lighting_color", "#E91E63") { item.color1 = it }
        bindColor(view, R.id.v_color2, item, item.color2, "edge_lighting_mixed_color", "#9C27B0") { item.color2 = it }
        bindColor(view, R.id.v_box_color, item, item.box_color, "box_color", "#FFFFFF") { item.box_color = it }
        bindColor(view, R.id.v_message_color, item, item.message_color, "message_color", "#000000") { item.message_color = it }
        view.findViewById<View>(R.id.tv_reset).setOnClickListener {
            item.init()
            save(item)
        }
    }

    private fun bindSwitch(view: View, id: Int, item: AppSettingItem, checked: Boolean, set: (Boolean) -> Unit) {
        val switch = view.findViewById<SwitchCompat>(id)
        switch.isChecked = checked
        switch.setOnClickListener {
            set(switch.isChecked)
            save(item)
        }
    }

    private fun bindColor(view: View, id: Int, item: AppSettingItem, color: Int, key: String, default: String, set: (Int) -> Unit) {
        val shown = if (color != 0) color else EdgeConfig.getInstance(context).getInt(key, Color.parseColor(default))
        val swatch = view.findViewById<View>(id)
        swatch.setBackgroundColor(shown)
        swatch.setOnClickListener {
            val dialog = ColorPickerDialog(context, shown)
            dialog.setOnColorChangedListener(object : ColorPickerDialog.OnColorChangedListener {
                override fun onColorChanged(color: Int) {
                    set(color)
                    save(item)
                }
            })
            dialog.setAlphaSliderVisible(true)
            dialog.setHexValueEnabled(true)
            dialog.show()
        }
    }
}
