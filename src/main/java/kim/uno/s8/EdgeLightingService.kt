/*
 * Listens to posted notifications and turns some of them into an edge-lighting display. A
 * notification qualifies if it makes sound, vibrates, carries a full-screen intent, or belongs to
 * an app enabled in the stored per-app settings. onCreate registers a high-importance channel and
 * group with lights and vibration off, and onDestroy deletes the same two ids. Each posted
 * notification first goes through snoozeMatchingNotification. onNotificationPosted then extracts
 * title and text, writes per-app override values into EdgeConfig, drops repeats within one second
 * and posts a HeadsUpRunnable to the main looper. The *_force keys that runnable reads are written
 * here before it is posted.
 */
package kim.uno.s8

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import androidx.core.content.ContextCompat
import android.text.Html
import android.text.SpannableString
import android.text.TextUtils
import com.google.gson.Gson
import kim.uno.s8.item.AppSettingItem
import kim.uno.s8.item.AppSettingVo
import kim.uno.app.util.EdgeConfig
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.ObjectRef

class EdgeLightingService : NotificationListenerService() {
    /**
     * Returns the extra under key as plain text. A String comes back as is, and a SpannableString
     * is flattened by a round trip through HTML so its spans are dropped. An absent key, a null
     * value or any other type gives an empty string.
     */
    private fun extractText(bundle: Bundle, key: String): String {
        var text = ""
        if (bundle.containsKey(key)) {
            val charSequence = bundle.get(key)
            if (charSequence is String) {
                return charSequence
            } else if (charSequence is SpannableString) {
                // N and later use the flag-taking toHtml/fromHtml overloads, while older releases
                // fall back to the single-argument forms.
                text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(Html.toHtml(charSequence, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE).toString(), Html.FROM_HTML_MODE_LEGACY).toString()
                } else {
                    Html.fromHtml(Html.toHtml(charSequence).toString()).toString()
                }
                return text
            }
        }
        return text
    }

    // Snoozes system notifications whose title or text mentions this app's name
    private fun snoozeMatchingNotification(statusBarNotification: StatusBarNotification?) {
        // Acts only on O and later, where snoozeNotification with a duration exists, and only on
        // notifications posted by the "android" package. Every null link is checked first because
        // the extras are read below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && statusBarNotification != null && statusBarNotification.notification != null && statusBarNotification.notification.extras != null && statusBarNotification.packageName == "android") {
            val title = extractText(statusBarNotification.notification.extras, "android.title")
            val text = extractText(statusBarNotification.notification.extras, "android.text")
            // Matching is a plain substring test against the localized app name, so either field
            // containing it is enough.
            if (title.contains(getString(R.string.app_name)) || text.contains(
                    getString(R.string.app_name)
                )
            ) {
                snoozeNotification(statusBarNotification.key, 10000000000000L)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val title = getString(R.string.app_name)
            notificationManager.createNotificationChannelGroup(
                NotificationChannelGroup(
                    "com.example.edgelighting",
                    title
                )
            )
            // Channel id and description are both the app name plus "_HEADS_UP_PREVENT".
            // HeadsUpRunnable builds the same id for setChannelId and onDestroy deletes it, so
            // these strings must stay in step.
            val channel = NotificationChannel(
                title + "_HEADS_UP_PREVENT",
                title,
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.group = "com.example.edgelighting"
            channel.description = title + "_HEADS_UP_PREVENT"
            channel.enableLights(false)
            channel.enableVibration(false)
            // An all-zero pattern together with enableVibration(false) keeps this channel from
            // vibrating.
            channel.vibrationPattern = longArrayOf(0, 0)
            notificationManager.createNotificationChannel(channel)
            // Notifications posted before the listener started are never passed to
            // onNotificationPosted. Before the listener is bound this list is null, so
            // onListenerConnected snoozes the matches already showing.
            if (activeNotifications != null && activeNotifications.isNotEmpty()) {
                for (statusBarNotification in activeNotifications) {
                    snoozeMatchingNotification(statusBarNotification)
                }
            }
        }

    }

    override fun onListenerConnected() {
        super.onListenerConnected()
        // The list can still be null here, in which case the safe call snoozes nothing.
        activeNotifications?.forEach { snoozeMatchingNotification(it) }
    }

    override fun onDestroy() {
        // Removes the group and channel created in onCreate, before the base class tears the
        // service down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val title = getString(R.string.app_name)
            notificationManager.deleteNotificationChannelGroup("com.example.edgelighting")
            notificationManager.deleteNotificationChannel(title + "_HEADS_UP_PREVENT")
        }
        super.onDestroy()
    }

    override fun onNotificationPosted(statusBarNotification: StatusBarNotification?) {
        // Snoozing runs before the overlay check, so it happens even without overlay permission.
        // Everything below needs KitKat and the overlay permission.
        snoozeMatchingNotification(statusBarNotification)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasOverlayPermission()) {
            if (statusBarNotification != null && statusBarNotification.notification != null && statusBarNotification.notification.extras != null) {
                var isSound = false
                // Sound counts if a sound URI is set or the DEFAULT_SOUND bit is in defaults; for
                // example, defaults = DEFAULT_ALL includes that bit.
                if (statusBarNotification.notification.sound != null || statusBarNotification.notification.defaults and Notification.DEFAULT_SOUND == Notification.DEFAULT_SOUND) {
                    isSound = true
                }
                var isVibration = false
                if (statusBarNotification.notification.vibrate != null || statusBarNotification.notification.defaults and Notification.DEFAULT_VIBRATE == Notification.DEFAULT_VIBRATE) {
                    isVibration = true
                }
                // An explicit vibrate array overrides the test above. The flag turns true at the
                // first positive entry and stays true, and it is false when all entries are zero
                // or the array is empty. Example: [0, 0] gives false, while [0, 250, 0] gives
                // true.
                if (statusBarNotification.notification.vibrate != null) {
                    isVibration = false
                    for (vibration in statusBarNotification.notification.vibrate) {
                        if (isVibration || vibration > 0) {
                            isVibration = true
                        } else {
                            isVibration = false
                        }
                    }
                }
                var fullScreenIntent = false
                if (statusBarNotification.notification.fullScreenIntent != null) {
                    fullScreenIntent = true
                }
                val title = extractText(statusBarNotification.notification.extras, "android.title")
                // When the text extra is empty, the ticker text is used in its place.
                var text = extractText(statusBarNotification.notification.extras, "android.text")
                if (TextUtils.isEmpty(text) && statusBarNotification.notification.tickerText != null && !TextUtils.isEmpty(
                        statusBarNotification.notification.tickerText
                    )
                ) {
                    text = statusBarNotification.notification.tickerText.toString()
                }
                var forceEnable = false
                var appSettingItem: AppSettingItem? = null
                // app_settings holds an AppSettingVo as JSON. The loop keeps the last item whose
                // package matches, so with duplicate entries the later one wins, and its enable
                // flag becomes forceEnable.
                val customize = EdgeConfig.getInstance(this).getString("app_settings")
                if (!TextUtils.isEmpty(customize)) {
                    val appSettingVo = Gson().fromJson(customize, AppSettingVo::class.java)
                    if (appSettingVo.items.size > 0) {
                        for (item in appSettingVo.items) {
                            if (item.packageName == statusBarNotification.packageName) {
                                forceEnable = item.enable
                                appSettingItem = item
                            }
                        }
                    }
                }
                // With an enabled per-app entry, each *_force key is written from that entry: 1 or
                // 0 for the two switches. For each color, the entry's value is used if non-zero,
                // else the global setting, else the literal default.
                if (forceEnable && appSettingItem != null) {
                    EdgeConfig.getInstance(this).put(
                        "notification_enable_force",
                        if (appSettingItem.enable_notification) 1 else 0
                    )
                    EdgeConfig.getInstance(this).put(
                        "headsup_notification_prevent_enable_force",
                        if (appSettingItem.enable_notification_prevent) 1 else 0
                    )
                    // Example: an entry with color1 = 0 and no stored edge_lighting_color resolves
                    // to the #E91E63 default. The stored force value is still 0 when enable_color1
                    // is off.
                    var color1 = Color.parseColor("#E91E63")
                    if (appSettingItem.color1 != 0) {
                        color1 = appSettingItem.color1
                    } else {
                        color1 = EdgeConfig.getInstance(this).getInt("edge_lighting_color", color1)
                    }
                    EdgeConfig.getInstance(this).put(
                        "edge_lighting_color_force",
                        if (appSettingItem.enable_color1) color1 else 0
                    )
                    var color2 = Color.parseColor("#9C27B0")
                    if (appSettingItem.color2 != 0) {
                        color2 = appSettingItem.color2
                    } else {
                        color2 = EdgeConfig.getInstance(this)
                            .getInt("edge_lighting_mixed_color", color2)
                    }
                    // The mixed color is forced only when both color switches are on; otherwise 0
                    // is stored.
                    EdgeConfig.getInstance(this).put("edge_lighting_mixed_color_force", if(appSettingItem.enable_color1 && appSettingItem.enable_color2) color2 else 0)
                    var box_color = Color.parseColor("#FFFFFF")
                    if (appSettingItem.box_color != 0) {
                        box_color = appSettingItem.box_color
                    } else {
                        box_color = EdgeConfig.getInstance(this).getInt("box_color", box_color)
                    }
                    // Box and message colors have no switch, so the resolved value is always
                    // stored.
                    EdgeConfig.getInstance(this).put("box_color_force", box_color)
                    var message_color = Color.parseColor("#000000")
                    if (appSettingItem.message_color != 0) {
                        message_color = appSettingItem.message_color
                    } else {
                        message_color = EdgeConfig.getInstance(this).getInt("message_color", message_color)
                    }
                    EdgeConfig.getInstance(this).put("message_color_force", message_color)
                } else {
                    // Without an enabled entry every key is reset: -1 for the two switches and the
                    // two edge colors, and 0 for box and message colors. This way, values written
                    // for an earlier notification do not carry over to this one.
                    EdgeConfig.getInstance(this).put("notification_enable_force", -1)
                    EdgeConfig.getInstance(this)
                        .put("headsup_notification_prevent_enable_force", -1)
                    EdgeConfig.getInstance(this).put("edge_lighting_color_force", -1)
                    EdgeConfig.getInstance(this)
                        .put("edge_lighting_mixed_color_force", -1)
                    EdgeConfig.getInstance(this).put("box_color_force", 0)
                    EdgeConfig.getInstance(this).put("message_color_force", 0)
                }
                // Notifications with neither title nor text are ignored. Of the rest, only those
                // forced on or carrying sound, vibration or a full-screen intent go further.
                if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(text)) {
                    if (forceEnable || isSound || isVibration || fullScreenIntent) {
                        // Duplicate guard: the same package, title and text within 1000 ms of the
                        // last stored one is dropped. Example: identical posts at t and t+400 ms
                        // show once, while a repeat at t+1200 ms shows again.
                        if (statusBarNotification.packageName == EdgeConfig.getInstance(this)
                                .getString("packageName")
                            && title == EdgeConfig.getInstance(this).getString("title")
                            && text == EdgeConfig.getInstance(this).getString("text")
                            && System.currentTimeMillis() - EdgeConfig.getInstance(this)
                                .getLong("millis", 0L) < 1000
                        ) {
                            return
                        }
                        // The current notification becomes the reference for the next duplicate
                        // check, and it is stored before the runnable is posted.
                        EdgeConfig.getInstance(this)
                            .put("packageName", statusBarNotification.packageName)
                        EdgeConfig.getInstance(this).put("title", title)
                        EdgeConfig.getInstance(this).put("text", text)
                        EdgeConfig.getInstance(this)
                            .put("millis", System.currentTimeMillis())
                        // The posting app's icon is loaded here and handed to the runnable for the
                        // toast.
                        val info = packageManager.getApplicationInfo(
                            statusBarNotification.packageName,
                            PackageManager.GET_META_DATA
                        )
                        val icon: Drawable = info.loadIcon(packageManager)
                        // Vibration and text travel in Ref holders, and the runnable is posted to
                        // the main looper so that it runs on the main thread.
                        Handler(Looper.getMainLooper()).post(HeadsUpRunnable(isSound, BooleanRef().apply {
                            this.element = isVibration
                        }, fullScreenIntent, title, ObjectRef<String>().apply {
                            this.element = text
                        }, icon, this, statusBarNotification))
                    }
                }
            }
        }
    }

    /**
     * The single-argument removal callback does nothing; the overload with a ranking map defers to
     * the base implementation.
     */
    override fun onNotificationRemoved(statusBarNotification: StatusBarNotification) {

    }

    override fun onNotificationRemoved(
        statusBarNotification: StatusBarNotification,
        rankingMap: RankingMap
    ) {
        super.onNotificationRemoved(statusBarNotification, rankingMap)
    }

    fun hasOverlayPermission(): Boolean {
        // Starts as true and is changed only by a check that completes. M and later ask
        // Settings.canDrawOverlays, and older releases check the SYSTEM_ALERT_WINDOW permission.
        // Any throwable from either check leaves the value true.
        var hasOverlayPermission = true
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hasOverlayPermission = Settings.canDrawOverlays(this)
            } else {
                hasOverlayPermission =
                    if (ContextCompat.checkSelfPermission(
                                    this,
                                    Manifest.permission.SYSTEM_ALERT_WINDOW
                            ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        true
                    } else {
                        false
                    }
            }
        } catch (e: Exception) {
        } catch (e: Error) {
        }
        return hasOverlayPermission
    }

    fun isScreenOn(): Boolean {
        val powerManager =
                this.getSystemService(Context.POWER_SERVICE) as PowerManager
        // Below KITKAT_WATCH the older isScreenOn is used; from there on isInteractive is used
        // instead.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) powerManager.isScreenOn else powerManager.isInteractive
    }
}
