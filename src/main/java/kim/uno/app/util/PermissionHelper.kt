package kim.uno.app.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import androidx.core.app.NotificationManagerCompat
import com.google.gson.Gson
import kim.uno.s8.item.AppSettingItem
import kim.uno.s8.item.AppSettingVo

object PermissionHelper {

    /** Overlay windows need the runtime permission from API 23; before that the manifest grants it. */
    fun canDrawOverlays(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)

    fun hasNotificationListenerAccess(context: Context): Boolean =
        NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.packageName)

    /** Whether this app's own notifications (the heads-up placeholder) may be posted. */
    fun areNotificationsAllowed(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    /** Opens this app's notification settings, or its details page where that screen is missing. */
    fun openNotificationSettings(context: Context) {
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            .putExtra("app_package", context.packageName)
            .putExtra("app_uid", context.applicationInfo.uid)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            context.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    /** The per-app settings stored under `app_settings` (JSON of [AppSettingVo]); empty when none. */
    fun getAppSettings(context: Context): ArrayList<AppSettingItem> {
        val json = EdgeConfig.getInstance(context).getString("app_settings")
        if (TextUtils.isEmpty(json)) return ArrayList()
        return Gson().fromJson(json, AppSettingVo::class.java)?.items ?: ArrayList()
    }
}
