/*
 * Public entry points of a library that runs a notification-bar campaign through BelvavanService:
 * callers init it once, switch the campaign on or off, and query or sync its state. State lives in
 * BelvavanPrefUtil, where an install value above zero marks the library as initialized, and the
 * whole preference bundle is passed to the service as intent extras. Enabling must pass two gates,
 * server-side partner exclusion and the system notification permission, and each gate can retry
 * enabling later through an async callback or a Ticker watcher. Listener callbacks go to the UI
 * thread when the context is an Activity, and are skipped once it is finishing.
 */
package kr.co.belvavan.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import kr.co.belvavan.lib.activity.BelvavanWebviewActivity;
import kr.co.belvavan.lib.listener.Consumer;
import kr.co.belvavan.lib.listener.ConsumerAdapter;
import kr.co.belvavan.lib.listener.OnCampaignEnableChangedListener;
import kr.co.belvavan.lib.listener.OnCampaignEnableSyncListener;
import kr.co.belvavan.lib.util.BelvavanIntroPopupBuilder;
import kr.co.belvavan.lib.util.Ticker;

public final class Belvavan {

    /**
     * Defaults the campaign to enabled on first run and uses a fresh listener instance.
     */
    public static void init(Context context) {
        init(context, true);
    }

    public static void init(Context context, OnCampaignEnableChangedListener listener) {
        init(context, true, listener);
    }

    /**
     * A fresh listener instance is passed, so the code downstream always receives a non-null
     * listener here.
     */
    public static void init(Context context, boolean defaultCampaignEnable) {
        init(context, defaultCampaignEnable, new OnCampaignEnableChangedListener());
    }

    public static void init(Context context, boolean defaultCampaignEnable, OnCampaignEnableChangedListener listener) {

        // Below API 17 every public action is a no-op.
        if (!Belvavan.isAvailableService()) {
            return;
        }

        // Already initialized: the stored enable state is kept as it is, so defaultCampaignEnable
        // only matters on the first run.
        if (BelvavanPrefUtil.getInstalled(context) > 0L) {
            if (Belvavan.isAvailableNotification(context)) {
                // Re-sends the preferences to the service, or starts it if the campaign is
                // enabled.
                attach(context);
            }

            if (listener != null) {
                // A finishing Activity gets no callback at all, so the listener never touches a
                // dying screen.
                if (context instanceof Activity) {
                    if (((Activity) context).isFinishing()) return;
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onEnableChanged(Belvavan.isCampaignEnable(context));
                        }
                    });
                } else {
                    // With a non-Activity context the callback runs on the caller's thread.
                    listener.onEnableChanged(Belvavan.isCampaignEnable(context));
                }
            }

            return;
        }

        // First run: the default goes through the same gated path as an explicit enable, so
        // permission and exclusion checks still apply.
        setCampaignEnable(context, defaultCampaignEnable, listener);
    }

    public static void setCampaignEnable(Context context, boolean isEnable) {
        setCampaignEnable(context, isEnable, new OnCampaignEnableChangedListener());
    }

    public static void setCampaignEnable(Context context, boolean isEnable, OnCampaignEnableChangedListener listener) {

        if (!Belvavan.isAvailableService()) {
            return;
        }

        // Only enabling is gated; disabling always reaches CampaignController, even when
        // notifications are blocked.
        if (isEnable) {
            // Exclusion is checked first, so a blocked permission is not reported for an excluded
            // partner; both checks notify the listener themselves before this returns.
            if (isExcludedPartner(context, listener) || !isAllowNotification(context, listener)) {
                return;
            }
        } else {
            // Calls Ticker.sleep with 1000 on the calling thread before the disable is handed on.
            Ticker.sleep(1000L);
        }

        CampaignController.setCampaignEnable(context, isEnable, listener);
    }

    /**
     * Kept as an alias of setCampaignEnable.
     */
    @Deprecated
    public static void setEnableNotification(Context context, boolean isEnable) {
        setCampaignEnable(context, isEnable);
    }

    @Deprecated
    public static void setEnableNotification(Context context, boolean isEnable, OnCampaignEnableChangedListener listener) {
        setCampaignEnable(context, isEnable, listener);
    }

    /**
     * Reports false whenever the service is unavailable, the library is not initialized,
     * notifications are blocked or the partner is excluded, whatever the stored flag says.
     */
    public static boolean isCampaignEnable(Context context) {

        if (!isAvailableNotification(context)) {
            return false;
        }

        return BelvavanPrefUtil.isCampaignEnabled(context);
    }

    @Deprecated
    public static boolean isEnableNotification(Context context) {
        return isCampaignEnable(context);
    }

    /**
     * Asks the server for the current enable state; the listener hears the resulting local state
     * whether the sync succeeds or fails.
     */
    public static void syncCampaignEnable(final Context context, final OnCampaignEnableSyncListener listener) {

        if (!Belvavan.isAvailableService()) {
            return;
        }

        // Before init there is nothing to sync, so the stored state is reported without a server
        // call.
        if (Belvavan.isInitAlready(context)) {

            CampaignController.syncCampaignEnable(context, new Consumer() {
                @Override
                public void onSuccess() {

                    if (listener != null) {
                        if (context instanceof Activity) {
                            if (((Activity) context).isFinishing()) return;
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onEnableChanged(Belvavan.isCampaignEnable(context));
                                }
                            });
                        } else {
                            listener.onEnableChanged(Belvavan.isCampaignEnable(context));
                        }
                    }
                }

                // On failure the listener first hears onEnableSyncError and then the local state,
                // so it can still refresh its UI.
                @Override
                public void onError() {

                    if (listener != null) {
                        if (context instanceof Activity) {
                            if (((Activity) context).isFinishing()) return;
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The Activity is handed to the listener before the error
                                    // callback, which may use it, for example to show a dialog;
                                    // the non-Activity branch leaves it unset.
                                    listener.context = context;
                                    listener.onEnableSyncError();
                                    listener.onEnableChanged(Belvavan.isCampaignEnable(context));
                                }
                            });
                        } else {
                            listener.onEnableSyncError();
                            listener.onEnableChanged(Belvavan.isCampaignEnable(context));
                        }
                    }
                }
            });

            return;
        }

        // Not initialized yet: the result falls to the final branch below.
        if (listener != null) {
            if (context instanceof Activity) {
                if (((Activity) context).isFinishing()) return;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEnableChanged(Belvavan.isCampaignEnable(context));
                    }
                });
            } else {
                listener.onEnableChanged(Belvavan.isCampaignEnable(context));
            }
        }
    }

    /**
     * Initialized means BelvavanPrefUtil holds an install value above zero; init and
     * setCampaignEnable are the paths that lead to it being set.
     */
    public static boolean isInitAlready(Context context) {
        long installed = BelvavanPrefUtil.getInstalled(context);
        return installed > 0;
    }

    public static boolean isAvailableNotification(Context context) {
        // Short-circuit order matters: the cheap preference read runs first, and the permission
        // check, which creates a notification channel on API 26+, only runs once the library is
        // initialized.
        return isInitAlready(context)
                && isAvailableService()
                && isAllowNotification(context)
                && !isExcludedPartner(context);
    }

    /**
     * Ticker id reserved for the permission watcher, used both to schedule and to cancel it.
     */
    static final int CHECK_ALLOW_NOTIFICATION_TICKER = 3003;

    /**
     * Starts a Ticker watcher that calls consumer.onSuccess each time the notification permission
     * flips, for as long as the Activity is not finishing.
     */
    protected static void checkAllowNotification(final Context context, final Consumer consumer) {

        // Only activity context
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) return;
        } else {
            // A non-Activity context gets no watcher, since nothing would end its lifetime.
            return;
        }

        // One watcher at a time: scheduling under the same id replaces the previous one.
        Ticker.schedule(CHECK_ALLOW_NOTIFICATION_TICKER, new Ticker.TickListener() {
            // Baseline taken at scheduling time. Example: false when scheduled; the user turns
            // notifications on, the next tick reads true, updates the baseline and calls the
            // consumer once; turning them off again fires it once more.
            boolean recentAllow = Belvavan.isAllowNotification(context);

            @Override
            public void onTick() {
                super.onTick();

                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    boolean allowNotification = Belvavan.isAllowNotification(context);
                    if (recentAllow != allowNotification) {
                        recentAllow = allowNotification;
                        if (consumer != null) {
                            consumer.onSuccess();
                        }
                    }
                } else {
                    // Once the activity is finishing the watcher stops, so it no longer holds it.
                    Ticker.cancel(CHECK_ALLOW_NOTIFICATION_TICKER);
                }
            }
        });
    }

    /**
     * Like attach, but stamps a "notifyDataSetChanged" time extra and starts the service even when
     * the campaign is disabled; returns true only when a running service was reached by broadcast.
     */
    protected static boolean attachWithNotifyDataSetChanged(Context context) {

        if (isServiceRunning(context)) {
            Intent intent = new Intent("kr.co.belvavan.ACTION_BELVAVAN_ATTACH");
            intent.putExtras(BelvavanPrefUtil.get(context.getApplicationContext()));
            intent.putExtra("notifyDataSetChanged", System.currentTimeMillis());
            context.sendBroadcast(intent);
            return true;
        } else {
            // No running service: the service starts with the preferences and the stamp as its
            // start extras.
            Intent intent = new Intent(context, BelvavanService.class);
            intent.putExtras(BelvavanPrefUtil.get(context.getApplicationContext()));
            intent.putExtra("notifyDataSetChanged", System.currentTimeMillis());
            context.startService(intent);
            return false;
        }
    }

    /**
     * Pushes the current preferences to BelvavanService. Returns true only when the service was
     * already running and got the attach broadcast; a fresh start, or nothing at all when the
     * campaign is disabled, returns false.
     */
    protected static boolean attach(Context context) {

        if (isServiceRunning(context)) {
            Intent intent = new Intent("kr.co.belvavan.ACTION_BELVAVAN_ATTACH");
            intent.putExtras(BelvavanPrefUtil.get(context.getApplicationContext()));
            context.sendBroadcast(intent);
            return true;
        } else if (isCampaignEnable(context)) {
            Intent intent = new Intent(context, BelvavanService.class);
            intent.putExtras(BelvavanPrefUtil.get(context.getApplicationContext()));
            context.startService(intent);
        }

        return false;
    }

    /**
     * Picks the wording by default state; both variants share the builder below.
     */
    public static Dialog showIntroPopup(Context context, boolean isEnableDefault) {
        return isEnableDefault
                ? showIntroPopupByDefaultOn(context)
                : showIntroPopupByDefaultOff(context);
    }

    /**
     * Builder with the default title, subtitle and message; callers can still override any of them
     * before show.
     */
    public static BelvavanIntroPopupBuilder createIntroPopupBuilder(Context context) {
        return new BelvavanIntroPopupBuilder(context)
                .setTitle("알림바 설정")
                .setSubTitle("알림바를 시작하시겠습니까?")
                .setMessage("실시간 인기 컨텐츠와\n다양한 혜택을 만나보세요!");
    }

    public static Dialog showIntroPopupByDefaultOff(Context context) {
        return createIntroPopupBuilder(context).show();
    }

    /**
     * Replaces only the title and subtitle, keeping the shared message.
     */
    public static Dialog showIntroPopupByDefaultOn(Context context) {
        return createIntroPopupBuilder(context)
                .setTitle("새로운 기능")
                .setSubTitle("알림바가 추가되었습니다!")
                .show();
    }

    /**
     * Whether the popup was shown is stored in preferences and never set here, so callers must
     * record it with setIntroPopupShown.
     */
    public static boolean isIntroPopupShown(Context context) {
        return BelvavanPrefUtil.isIntroPopupShown(context);
    }

    public static void setIntroPopupShown(Context context, boolean value) {
        BelvavanPrefUtil.setIntroPopupShown(context, value);
    }

    /**
     * JELLY_BEAN_MR1 is API 17, the minimum level every public entry point checks.
     */
    public static boolean isAvailableService() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * Reads the cached server verdict only; the refresh happens in the private overload below.
     */
    protected static boolean isExcludedPartner(Context context) {
        return BelvavanPrefUtil.isExcludedFromServer(context);
    }

    public static void goMoreActivity(Context context) {

        if (!Belvavan.isAvailableService()) {
            return;
        }

        // CLEAR_TOP with SINGLE_TOP reuses an existing webview activity at the top of the task
        // instead of stacking a new one.
        Intent intent = new Intent(context, BelvavanWebviewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("url", "");

        context.startActivity(intent);
    }

    /**
     * Opens the same webview activity with the same extras as goMoreActivity.
     */
    public static void goCampaignSettingActivity(Context context) {

        if (!Belvavan.isAvailableService()) {
            return;
        }

        Intent intent = new Intent(context, BelvavanWebviewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("url", "");
        context.startActivity(intent);
    }

    /**
     * On exclusion, the server is asked to refresh. If it then no longer excludes, enabling is
     * retried with the same listener; otherwise the listener hears the refused state. The result
     * stays true for now, so the current enable call still stops.
     */
    private static boolean isExcludedPartner(Context context, OnCampaignEnableChangedListener listener) {

        // The cached verdict is read first; the callbacks below read it again after the server
        // refresh.
        if (isExcludedPartner(context)) {
            CampaignController.refreshExcludedPartner(context, new Consumer() {
                @Override
                public void onSuccess() {
                    // The retry goes through the public entry point, so the permission gate still
                    // runs on the second attempt.
                    if (!isExcludedPartner(context)) {
                        Belvavan.setCampaignEnable(context, true, listener);
                    } else if (listener != null) {
                        listener.onEnableChanged(Belvavan.isCampaignEnable(context));
                    }
                }

                @Override
                public void onError() {
                    // A failed refresh reports an error and then the state, which stays false
                    // while the partner remains excluded.
                    if (listener != null) {
                        listener.context = context;
                        listener.onEnableChangedError();
                        listener.onEnableChanged(Belvavan.isCampaignEnable(context));
                    }
                }
            });

            return true;
        }

        return false;
    }

    /**
     * Notification id from the app's manifest meta-data key, 9 when the key, the bundle or the
     * lookup is missing; any exception falls back to 9.
     */
    protected static int getBelvavanNotificationId(Context context) {
        int ret = 9;

        try {
            String myPackageName = context.getPackageName();
            Bundle bundle = context.getPackageManager().getApplicationInfo(myPackageName, PackageManager.GET_META_DATA).metaData;
            if (bundle != null) {
                ret = bundle.getInt("kr.co.belvavan.lib.notification.id", 9);
            }
        } catch (Exception ignore) {
        } catch (Error ignore) {
        }

        return ret;
    }

    /**
     * Same lookup as the id above for a second key, defaulting to 10.
     */
    protected static int getBelvavanNotificationIdExtra(Context context) {
        int ret = 10;

        try {
            String myPackageName = context.getPackageName();
            Bundle bundle = context.getPackageManager().getApplicationInfo(myPackageName, PackageManager.GET_META_DATA).metaData;
            if (bundle != null) {
                ret = bundle.getInt("kr.co.belvavan.lib.notification.id.extra", 10);
            }
        } catch (Exception ignore) {
        } catch (Error ignore) {
        }

        return ret;
    }

    /**
     * On API 26 and up, the belvavan channel is created here, named by the notification id, so its
     * importance can be checked. Creating a channel that already exists leaves its user settings
     * intact. Below API 24, the hidden AppOps check is reached through reflection. Any exception
     * counts as allowed.
     */
    public static boolean isAllowNotification(Context context) {

        try {
            // API 24+ has a public query; older levels fall through to the reflection branch or to
            // true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                boolean allow = notificationManager.areNotificationsEnabled();
                if (allow && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // App-wide importance NONE blocks everything even when areNotificationsEnabled
                    // reports true.
                    if (notificationManager.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                        return false;
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String belvavanName = context.getString(R.string.lib_name_belvavan);
                        // Example: with no meta-data the id is 9, so the channel id is the library
                        // name followed by "_9_PIN".
                        String channelPin = belvavanName + "_" + getBelvavanNotificationId(context) + "_PIN";
                        NotificationChannel channel = new NotificationChannel(channelPin, belvavanName, NotificationManager.IMPORTANCE_HIGH);
                        channel.setDescription(channelPin);
                        channel.enableLights(false);
                        channel.enableVibration(false);
                        channel.setVibrationPattern(new long[]{0, 0});
                        notificationManager.createNotificationChannel(channel);
                        // The user can switch off this single channel while app notifications stay
                        // on; that also counts as not allowed.
                        if (notificationManager.getNotificationChannel(channelPin).getImportance() == NotificationManager.IMPORTANCE_NONE) {
                            return false;
                        }
                    }
                }
                // Reached when all checks pass, or directly with false when
                // areNotificationsEnabled is false.
                return allow;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

                String pkg = context.getApplicationContext().getPackageName();

                Class appOpsClazz = Class.forName(AppOpsManager.class.getName());

                // checkOpNoThrow and OP_POST_NOTIFICATION are not public API, so both are looked
                // up by name; if either is missing the exception is swallowed and the result is
                // true.
                Method method = appOpsClazz.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field field = appOpsClazz.getDeclaredField("OP_POST_NOTIFICATION");

                // The field is static, so the argument passed to get is ignored.
                int value = (Integer) field.get(Integer.class);
                // Any mode other than MODE_ALLOWED, such as ignored or errored, counts as blocked.
                if ((int) method.invoke(mAppOps, value, context.getApplicationInfo().uid, pkg) != AppOpsManager.MODE_ALLOWED) {
                    return false;
                }
            }

        } catch (Exception ignore) {
        } catch (Error ignore) {
        }

        // Also the result for API levels below 19 and for every swallowed exception.
        return true;
    }

    /**
     * Gate used only when enabling: returns the permission state and, when blocked, tells the
     * listener and, for an Activity, arms a retry.
     */
    private static boolean isAllowNotification(final Context context, final OnCampaignEnableChangedListener listener) {

        if (!isAllowNotification(context)) {

            if (context instanceof Activity) {
                if (((Activity) context).isFinishing()) return false;

                // When the permission later flips, enabling is re-run with the new state; if it is
                // now granted, the campaign switches on with the same listener.
                checkAllowNotification(context, new ConsumerAdapter() {
                    @Override
                    public void onAccept() {
                        super.onAccept();
                        setCampaignEnable(context, isAllowNotification(context), listener);
                    }
                });


                ((Activity) context).runOnUiThread(new Runnable() {
                    // Reports disabled first, then asks the listener to prompt for permission; the
                    // Activity is attached so the listener can open settings.
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.context = context;
                            listener.onEnableChanged(false);
                            listener.needAllowNotification();
                        }
                    }
                });
            } else {
                // Non-Activity contexts get the same two callbacks on the calling thread, but no
                // watcher, so there is no automatic retry.
                if (listener != null) {
                    listener.onEnableChanged(false);
                    listener.needAllowNotification();
                }
            }

            // Returns false at once; any retry is asynchronous.
            return false;
        }

        return true;
    }

    /**
     * An empty or null name returns false without a lookup; an uninstalled package makes
     * getPackageInfo throw, which is swallowed and also gives false.
     */
    public static boolean isExistsPackageName(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = TextUtils.isEmpty(packageName) ? null : context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (Exception ignore) {
        } catch (Error ignore) {
        }

        return packageInfo != null;
    }

    /**
     * Scans running services for the BelvavanService class name; only the class is compared, not
     * the package.
     */
    protected static boolean isServiceRunning(Context ctx) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
            if (service.service.getClassName().equals(BelvavanService.class.getName()))
                return true;
        return false;
    }

    /**
     * Opens the most specific notification screen that works, falling back to app details and
     * finally to a plain alert dialog.
     */
    public static void goNotificationSettings(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // With app notifications on, the user lands on the library's own channel, the same
                // channel id isAllowNotification creates.
                if (notificationManager.areNotificationsEnabled()) {
                    String belvavanName = context.getString(R.string.lib_name_belvavan);
                    String channelPin = belvavanName + "_" + getBelvavanNotificationId(context) + "_PIN";
                    Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getApplicationContext().getPackageName());
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelPin);
                    context.startActivity(intent);
                    return;
                } else {
                    Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getApplicationContext().getPackageName());
                    context.startActivity(intent);
                    return;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Raw action string and both extra spellings, so API 21 to 25 builds that read
                // either form find the package.
                Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", context.getApplicationContext().getPackageName());
                intent.putExtra("app_package", context.getApplicationContext().getPackageName());
                intent.putExtra("app_uid", context.getApplicationContext().getApplicationInfo().uid);
                context.startActivity(intent);
                return;
            }
        } catch (Exception ignore) {
        } catch (Error ignore) {
        }

        // Reached on API below 21 or when the activity start above threw.
        try {
            goApplicationSettings(context);
            return;
        } catch (Exception ignore) {
        } catch (Error ignore) {
        }

        // Last resort when no settings screen could be opened: an alert asks the user to enable
        // notifications in system settings.
        try {
            new AlertDialog.Builder(context).setMessage("앱 설정 페이지를 찾을 수 없습니다. 시스템 설정에서 알림을 받도록 설정해주세요.").setPositiveButton("확인", null).create().show();
        } catch (Exception ignore) {
        } catch (Error ignore) {
        }
    }

    public static void goApplicationSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The package: URI selects this app's details page.
        intent.setData(Uri.parse("package:" + context.getApplicationContext().getPackageName()));
        context.startActivity(intent);
    }

    /**
     * The scheme is tried first; the package is launched only when the scheme is empty or could
     * not be started.
     */
    public static boolean execute(Context context, String scheme, String pkg) {
        return executeScheme(context, scheme) || executePackage(context, pkg);
    }

    /**
     * Reads "scheme" and "package" extras defaulting to empty, so an intent with neither one
     * returns false.
     */
    public static boolean executeIntent(Context context, Intent intent) {
        return intent.getExtras() != null
                ? execute(context, intent.getExtras().getString("scheme", ""), intent.getExtras().getString("package", ""))
                : false;
    }

    private static boolean executePackage(Context context, String pkg) {

        boolean success = false;

        try {
            if (!TextUtils.isEmpty(pkg)) {
                // Throws for an uninstalled package, so the launch below is skipped and success
                // stays false.
                context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
                // Any exception from the launch, such as a package with no launcher activity, is
                // swallowed and leaves success false.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
                context.startActivity(intent);
                success = true;
            }
        } catch (Exception ignored) {
        } catch (Error ignored) {
        }

        return success;
    }

    public static boolean executeScheme(Context context, String scheme) {

        boolean success = false;

        try {
            if (!TextUtils.isEmpty(scheme)) {
                // Parses an intent: URI or a plain URI into an Intent.
                Intent intent = Intent.parseUri(scheme, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and selector leaves only the action, data and BROWSABLE
                // category to pick the target activity.
                intent.setComponent(null);
                intent.setSelector(null);
                // setFlags replaces every parsed flag with NEW_TASK alone, so the launch also
                // works from a non-Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                success = true;
            }
        } catch (Exception ignored) {

        } catch (Error ignored) {

        }

        return success;
    }

    /**
     * Prefers the in-app webview; only ActivityNotFoundException leads to the system viewer for
     * the same URL.
     */
    private static boolean executeUrl(Context context, String url) {

        if (!TextUtils.isEmpty(url)) {
            try {
                Intent intent = new Intent(context, BelvavanWebviewActivity.class);
                intent.putExtra("url", url);
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException ignore) {

                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } catch (Exception ignored) {

                } catch (Error ignored) {

                }

            }
        }

        return false;
    }

    /**
     * Returns the identifier value that BelvavanPrefUtil.getGaid reads from preferences.
     */
    public static String getId(Context context) {
        return BelvavanPrefUtil.getGaid(context);
    }
}
