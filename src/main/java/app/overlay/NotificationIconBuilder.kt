/*
 * Serves as a callback that receives a loaded icon drawable. It bundles the icon with the
 * notification data captured at construction into a NotificationBuildStep. It then registers that
 * step with NotificationRegistry under the settings' package name.
 */
package app.overlay

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.service.notification.StatusBarNotification
import kim.uno.s8.item.SpecificSettings
import registry.NotificationRegistry
import registry.RegistryCallback

/**
 * Receives the loaded icon drawable and registers a [NotificationBuildStep] for the
 * package of [settings].
 */
class NotificationIconBuilder(
    private val context: Context,
    private val settings: SpecificSettings,
    private val notification: StatusBarNotification,
    private val title: String,
    private val largeIcon: Bitmap?,
    private val smallIcon: Bitmap?,
    private val text: String,
    private val subText: String,
    private val contentIntent: PendingIntent?
) : Function1<Drawable, Unit> {
    override fun invoke(iconDrawable: Drawable) {
        // Throws NullPointerException when settings has no package name, before any step is built
        // or registered.
        val packageName = settings.packageName!!
        val buildStep = NotificationBuildStep(
            this@NotificationIconBuilder.context,
            notification,
            title,
            settings,
            largeIcon,
            smallIcon,
            text,
            subText,
            contentIntent,
            iconDrawable
        )
        // The step is not run here; it is wrapped in a RegistryCallback and handed to the registry
        // with this package name.
        NotificationRegistry.register(context, packageName, RegistryCallback(buildStep))
    }
}
