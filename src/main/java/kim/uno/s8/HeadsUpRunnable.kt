/*
 * Runs on the main thread for one notification chosen by EdgeLightingService. It may first post a
 * blank placeholder notification with a custom heads-up layout, then shows an EdgeToast with the
 * notification's title, text and app icon, and finally wakes the screen if configured. The
 * placeholder uses fixed id 106711 on the channel the service created. Run cancels that id at the
 * start and again in both catch blocks. The toast callbacks tie back to the original notification:
 * a successful toast fires its intent, and the end of the toast cancels it through the listener.
 */
package kim.uno.s8

import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.service.notification.StatusBarNotification
import android.text.TextUtils
import android.widget.RemoteViews
import kim.uno.app.util.EdgeConfig
import kim.uno.app.util.EdgeToast
import kim.uno.app.util.WakeupHelper
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.ObjectRef

/**
 * Carries the values the service computed for one notification; every field is set once in init.
 */
class HeadsUpRunnable(isSound: Boolean, isVibration: BooleanRef, fullScreenIntent: Boolean, title: String, text: ObjectRef<String>, icon: Drawable, service: EdgeLightingService, statusBarNotification: StatusBarNotification) : Runnable {
    private val isSound: Boolean
    private val isVibration: BooleanRef
    private val fullScreenIntent: Boolean
    private val title: String
    private val text: ObjectRef<String>
    private val icon: Drawable
    private val service: EdgeLightingService
    private val statusBarNotification: StatusBarNotification
    override fun run() {
        try {
            val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Cancelling the previous placeholder first means a new one never stacks on an old one
            // under the same id.
            manager.cancel(106711)
            // The placeholder step runs on Lollipop and later, except on M.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
                // Each *_force value has three states: 1 forces the step on, -1 defers to the
                // global boolean, and any other value, such as 0, skips it. Example: force -1 with
                // notification_enable never stored falls back to the default true.
                val notificationEnableForce = EdgeConfig.getInstance(service)
                        .getInt("notification_enable_force", -1)
                if (notificationEnableForce == 1 || notificationEnableForce == -1 && EdgeConfig.getInstance(service)
                                .getBoolean("notification_enable", true)) {
                    val headsUpEnableForce = EdgeConfig.getInstance(service)
                            .getInt("headsup_notification_prevent_enable_force", -1)
                    if (headsUpEnableForce == 1 || headsUpEnableForce == -1 && EdgeConfig.getInstance(service).getBoolean("headsup_notification_prevent_enable", true)) {
                        // Reset to -1 once read, so the per-app heads-up choice applies to this
                        // run only until the service writes it again.
                        EdgeConfig.getInstance(service)
                                .put("headsup_notification_prevent_enable_force", -1)
                        val keyguardManager = service.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
                        // The placeholder is posted only when the keyguard is not in restricted
                        // input mode and the screen is on.
                        if (!keyguardManager.inKeyguardRestrictedInputMode() && service.isScreenOn()) {
                            // The placeholder has an empty title and text, a transparent small
                            // icon and the original content intent. Its full-screen intent is a
                            // one-shot broadcast of an empty Intent.
                            val builder: Notification.Builder = Notification.Builder(service).setContentTitle("").setContentText("").setSmallIcon(R.drawable.ic_transparent)
                                    .setAutoCancel(true)
                                    .setContentIntent(statusBarNotification.notification.contentIntent).setFullScreenIntent(PendingIntent.getBroadcast(service, 0, Intent(), PendingIntent.FLAG_ONE_SHOT), true)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                                builder.setGroup("com.example.edgelighting")
                            }
                            val notification: Notification
                            // O and later route the placeholder to the service's channel by the
                            // shared id. O and N attach the translucent layout as the heads-up
                            // view, while older releases set it as the content view after
                            // building.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                builder.setChannelId(service.getString(R.string.app_name) + "_HEADS_UP_PREVENT")
                                builder.setCustomHeadsUpContentView(RemoteViews(service.packageName, R.layout.view_heads_up_translucent))
                                notification = builder.build()
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                builder.setCustomHeadsUpContentView(RemoteViews(service.packageName, R.layout.view_heads_up_translucent))
                                notification = builder.build()
                            } else {
                                notification = builder.build()
                                notification.contentView = RemoteViews(service.packageName, R.layout.view_heads_up_translucent)
                            }
                            try {
                                val notificationManager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                                notificationManager.notify(106711, notification)
                                // Below M the placeholder is cancelled right after being posted.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                    notificationManager.cancel(106711)
                                }
                            } catch (e: Exception) {
                            } catch (e: Error) {
                            }
                        }
                    }
                }
            }
            val edgeToast: EdgeToast = EdgeToast.getInstance(service)
            // With a title, the text becomes the toast's extra line; without one, the text alone
            // is shown. When both are empty, run returns here without showing a toast or waking
            // the screen.
            if (!TextUtils.isEmpty(title)) {
                edgeToast.setText(title).setExtra(text.element)
            } else {
                if (TextUtils.isEmpty(text.element)) {
                    return
                }
                edgeToast.setText(text.element)
            }
            edgeToast.setIcon(icon)
                    .setAndroidTarget(true).setRunnable(true).setMillis(4000).setToastCallback(object: EdgeToast.ToastCallback {
                override fun startToast() {}
                // On success the original notification's full-screen intent is sent if present,
                // else its content intent. With neither, the callback returns without sending
                // anything.
                override fun successToast() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (statusBarNotification != null && statusBarNotification.notification != null) {
                            try {
                                val pendingIntent: PendingIntent = if (statusBarNotification.notification.fullScreenIntent != null) statusBarNotification.notification.fullScreenIntent else {
                                    if (statusBarNotification.notification.contentIntent != null) statusBarNotification.notification.contentIntent else {
                                        return
                                    }
                                }
                                pendingIntent.send()
                            } catch (e: Exception) {
                            } catch (e: Error) {
                            }
                        }
                    }
                }

                // When the toast ends, the original notification is cancelled by key through the
                // listener service, on Lollipop and later.
                override fun endToast() {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            service.cancelNotification(statusBarNotification.getKey())
                        }
                    } catch (e: Exception) {
                    } catch (e: Error) {
                    }
                }
            }).build().show()
            // Wakes the device only when notification_wakeup is enabled and the screen is
            // currently off.
            if (EdgeConfig.getInstance(service).getBoolean("notification_wakeup", false)
                    && !service.isScreenOn()) {
                WakeupHelper.onWakeup(service)
            }
        } catch (e: Exception) {
            EdgeToast.getInstance(service)
            // On any throwable the placeholder id is cancelled, so a partly finished run leaves no
            // blank notification behind.
            val notificationManager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(106711)
        } catch (e: Error) {
            EdgeToast.getInstance(service)
            val notificationManager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(106711)
        }
    }

    init {
        this.isSound = isSound
        this.isVibration = isVibration
        this.fullScreenIntent = fullScreenIntent
        this.title = title
        this.text = text
        this.icon = icon
        this.service = service
        this.statusBarNotification = statusBarNotification
    }
}
