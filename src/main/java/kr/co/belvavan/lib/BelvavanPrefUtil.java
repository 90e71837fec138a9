/*
 * Stores the library's settings and cached data in one private SharedPreferences file. The file is
 * reached through a lazily created single instance and static helpers, one set per key. Every
 * setter goes through put, which picks the typed editor method from the value's runtime class and
 * writes synchronously with commit. Every getter supplies the value returned when its key is
 * absent. Beyond plain storage, get builds a Bundle describing this install, and compare decides
 * whether a Bundle received from another package should be acted on. The partner methods keep
 * per-package campaign entries in step with a stored JSON array of partners.
 */
package kr.co.belvavan.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import kr.co.belvavan.lib.util.JsonUtil;

public class BelvavanPrefUtil {
    private SharedPreferences sharedPreferences;

    /**
     * Opens the file named after the library package in private mode. Because getInstance caches
     * the result, only the Context from the first call decides which file is used.
     */
    private BelvavanPrefUtil(Context context) {
        sharedPreferences = context.getSharedPreferences("kr.co.belvavan.lib", Context.MODE_PRIVATE);
    }

    /**
     * These are the keys in the preference file. PARTNERS is a prefix rather than a full key: one
     * entry per partner is stored under PARTNERS followed by that partner's package name.
     */
    public static final String INTRO_POPUP_SHOWN = "intro_popup_shown";
    public static final String NEWS = "news";
    public static final String NEWS_UPDATE = "news_update";
    public static final String NEWS_UPDATE_PERIOD = "news_update_period";
    public static final String CAMPAIGN_ENABLED = "campaign_enabled";
    public static final String ALLOW_NOTIFICATION_RECENT = "allow_notification";
    public static final String CAMPAIGN_UPDATE = "campaign_update";
    public static final String CAMPAIGN_UPDATE_PERIOD = "campaign_update_period";
    public static final String PARTNERS_MANAGEMENT = "partners_management";
    public static final String PARTNERS = "partners_";
    public static final String CONFIG_UPDATE = "config_update";
    public static final String CONFIG_UPDATE_PERIOD = "config_update_period";
    public static final String EXCLUDED_FROM_SERVER = "excluded_from_server";
    public static final String LATEST_NOTIFY_BROADCAST_RECEIVE_MS = "latest_notify_broadcast_receive_ms";
    public static final String LATEST_ATTACH_BROADCAST_RECEIVE_MS = "latest_attach_broadcast_receive_ms";
    public static final String UPDATE_IMMEDIATELY = "update_immediately";
    public static final String LATEST_SERVICE_RUNNING_MS = "latest_service_running_ms";
    public static final String GAID = "gaid";
    public static final String PRESENT_URI = "present_uri";
    public static final String INSTALLED = "installed";
    public static final String NEWS_NEXT_INDEX = "news_next_index";
    public static final String PARTNERS_NEXT_INDEX = "partners_index";

    /**
     * Created on the first getInstance call and kept for the rest of the process. Nothing here
     * resets it.
     */
    private static BelvavanPrefUtil instance;

    protected static BelvavanPrefUtil getInstance(Context context) {
        if (instance == null) {
            instance = new BelvavanPrefUtil(context);
        }
        return instance;
    }

    protected boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    protected String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    protected int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    protected long getLong(String key, long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    protected float getFloat(String key, float defaultValue) {
        return sharedPreferences.getFloat(key, defaultValue);
    }

    /**
     * Returns the result of commit, so it is true only when the write succeeded. A value of any
     * other type, including null, matches no branch, writes nothing and returns false. Integer and
     * Long go through separate branches, so a key must be written with the boxed type its getter
     * reads. For example, the long parameter of setNewsUpdate makes NEWS_UPDATE a Long, which
     * getLong can read back.
     */
    protected boolean put(String key, Object value) {
        boolean result = false;
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (value instanceof String) {
            result = editor.putString(key, (String)value).commit();
        } else if (value instanceof Boolean) {
            result = editor.putBoolean(key, (Boolean)value).commit();
        } else if (value instanceof Float) {
            result = editor.putFloat(key, (Float)value).commit();
        } else if (value instanceof Long) {
            result = editor.putLong(key, (Long)value).commit();
        } else if (value instanceof Integer) {
            result = editor.putInt(key, (Integer)value).commit();
        }

        return result;
    }

    /**
     * Also commits synchronously, so the key is gone by the time this returns.
     */
    protected void remove(String key) {
        sharedPreferences.edit().remove(key).commit();
    }

    protected static void setNews(Context context, String value) {
        BelvavanPrefUtil.getInstance(context).put(NEWS, value);
    }

    protected static String getNews(Context context) {
        return BelvavanPrefUtil.getInstance(context).getString(NEWS, null);
    }

    protected static void setNewsUpdate(Context context, long value) {
        BelvavanPrefUtil.getInstance(context).put(NEWS_UPDATE, value);
    }

    /**
     * Returns 0 when the key was never set or after removeNewsUpdate.
     */
    protected static long getNewsUpdate(Context context) {
        return BelvavanPrefUtil.getInstance(context).getLong(NEWS_UPDATE, 0L);
    }

    protected static void removeNewsUpdate(Context context) {
        BelvavanPrefUtil.getInstance(context).remove(NEWS_UPDATE);
    }

    protected static void setNewsUpdatePeriod(Context context, int value) {
        BelvavanPrefUtil.getInstance(context).put(NEWS_UPDATE_PERIOD, value);
    }

    protected static int getNewsUpdatePeriod(Context context) {
        // Returns 30 when the key was never set or after removeNewsUpdatePeriod. The campaign
        // period defaults to 15 and the config period to 5.
        return BelvavanPrefUtil.getInstance(context).getInt(NEWS_UPDATE_PERIOD, 30);
    }

    protected static void removeNewsUpdatePeriod(Context context) {
        BelvavanPrefUtil.getInstance(context).remove(NEWS_UPDATE_PERIOD);
    }

    protected static void setCampaignEnabled(Context context, boolean value) {
        BelvavanPrefUtil.getInstance(context).put(CAMPAIGN_ENABLED, value);
    }

    protected static boolean isCampaignEnabled(Context context) {
        // Returns false by default, so campaigns count as off until they are explicitly enabled.
        return BelvavanPrefUtil.getInstance(context).getBoolean(CAMPAIGN_ENABLED, false);
    }

    protected static void setCampaignUpdate(Context context, long value) {
        BelvavanPrefUtil.getInstance(context).put(CAMPAIGN_UPDATE, value);
    }

    protected static long getCampaignUpdate(Context context) {
        return BelvavanPrefUtil.getInstance(context).getLong(CAMPAIGN_UPDATE, 0L);
    }

    protected static void removeCampaignUpdate(Context context) {
        BelvavanPrefUtil.getInstance(context).remove(CAMPAIGN_UPDATE);
    }

    protected static void setCampaignUpdatePeriod(Context context, int value) {
        BelvavanPrefUtil.getInstance(context).put(CAMPAIGN_UPDATE_PERIOD, value);
    }

    protected static int getCampaignUpdatePeriod(Context context) {
        return BelvavanPrefUtil.getInstance(context).getInt(CAMPAIGN_UPDATE_PERIOD, 15);
    }

    protected static void removeCampaignUpdatePeriod(Context context) {
        BelvavanPrefUtil.getInstance(context).remove(CAMPAIGN_UPDATE_PERIOD);
    }

    public static void setAllowNotificationRecent(Context context, boolean value) {
        BelvavanPrefUtil.getInstance(context).put(ALLOW_NOTIFICATION_RECENT, value);
    }

    /**
     * Unlike most flags in this file it defaults to true, so a fresh install counts as allowed
     * until false is stored.
     */
    protected static boolean isAllowNotificationRecent(Context context) {
        return BelvavanPrefUtil.getInstance(context).getBoolean(ALLOW_NOTIFICATION_RECENT, true);
    }

    /**
     * Decides whether device info received from another package should be acted on. It returns
     * false for a null Bundle or when Belvavan.isAvailableNotification is false. When the Bundle
     * carries managementExcludedPackageNames, the result depends only on whether that list names
     * this app. Otherwise the library versions are compared, and on a tie of major and minor, the
     * install times are compared.
     */
    protected static boolean compare(Context context, Bundle deviceInfo) {
        if (deviceInfo != null) {
            if (Belvavan.isAvailableNotification(context)) {
                if (deviceInfo.containsKey("managementExcludedPackageNames")) {
                    ArrayList<String> managementExcludedPackageNames = deviceInfo.getStringArrayList("managementExcludedPackageNames");

                    // A null list, or a list without this app's package, is accepted straight
                    // away. Reaching the lines below means the sender has listed this app as
                    // excluded.
                    if (managementExcludedPackageNames == null || managementExcludedPackageNames.contains(context.getApplicationContext().getPackageName()) == false) {
                        return true;
                    }

                    // Marking the app excluded also disables campaigns through
                    // setExcludedFromServer. The attach broadcast then passes this package and the
                    // received list on before false is returned.
                    BelvavanPrefUtil.setExcludedFromServer(context, true);
                    Intent intent = new Intent("kr.co.belvavan.ACTION_BELVAVAN_ATTACH");
                    intent.putExtra("packageName", context.getApplicationContext().getPackageName());
                    intent.putStringArrayListExtra("managementExcludedPackageNames", managementExcludedPackageNames);
                    context.sendBroadcast(intent);
                } else {
                    // This must stay equal to the version that get sends, because receivers
                    // compare the two. A version that does not split into exactly three
                    // dot-separated parts gives false.
                    String currentVersion = "1.2.4";
                    String receivedVersion = deviceInfo.getString("version", "");
                    String[] currentVersions = currentVersion.split("\\.");
                    String[] receivedVersions = receivedVersion.split("\\.");
                    if (currentVersions.length == 3 && receivedVersions.length == 3) {
                        // With the current version 1.2.4: a received 0.9.9 sets newMajor, and
                        // 1.1.7 sets newMinor, so both return true. A received 1.2.0 sets
                        // sameMinor, and the patch part is never compared. A received 1.3.0 or
                        // 2.0.0 gives false.
                        boolean newMajor = Integer.parseInt(currentVersions[0]) > Integer.parseInt(receivedVersions[0]);
                        boolean sameMajor = Integer.parseInt(currentVersions[0]) == Integer.parseInt(receivedVersions[0]);
                        boolean newMinor = sameMajor && Integer.parseInt(currentVersions[1]) > Integer.parseInt(receivedVersions[1]);
                        boolean sameMinor = sameMajor && Integer.parseInt(currentVersions[1]) == Integer.parseInt(receivedVersions[1]);

                        if (newMajor) {
                            return true;
                        } else if (newMinor) {
                            return true;
                        } else if (sameMinor) {
                            // When the versions tie, the earlier install wins. The result is true
                            // if the sender sent no installed value (0) or installed later than
                            // this app. For example, local 1000 against received 2000 gives true,
                            // while local 2000 against received 1000 gives false.
                            long installed = getInstalled(context);
                            long receivedInstalled = deviceInfo.getLong("installed", 0);

                            if (receivedInstalled == 0) {
                                return true;
                            } else if (installed < receivedInstalled) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Builds the device info that compare and BelvavanServiceManager read from other packages. It
     * holds the same version string compare uses, this package name, the stored gaid (null if
     * unset), the installed value (0 if unset) and two fixed news flags.
     */
    protected static Bundle get(Context context) {
        Bundle deviceInfo = new Bundle();

        deviceInfo.putString("version", "1.2.4");
        deviceInfo.putString("packageName", context.getApplicationContext().getPackageName());
        deviceInfo.putString("gaid", getGaid(context));
        deviceInfo.putLong("installed", getInstalled(context));
        deviceInfo.putLong("news_enable", 1L);
        deviceInfo.putLong("news_disabled", 0L);

        return deviceInfo;
    }

    protected static void setPartnersManagement(Context context, String value) {
        BelvavanPrefUtil.getInstance(context).put(PARTNERS_MANAGEMENT, value);
    }

    protected static String getPartnersManagement(Context context) {
        return BelvavanPrefUtil.getInstance(context).getString(PARTNERS_MANAGEMENT, null);
    }

    protected static void removePartnersManagement(Context context) {
        BelvavanPrefUtil.getInstance(context).remove(PARTNERS_MANAGEMENT);
    }

    /**
     * Each partner's campaign data is a separate string entry, so removing one partner does not
     * touch the others.
     */
    protected static void setCampaignOfPartner(Context context, String packageName, String value) {
        BelvavanPrefUtil.getInstance(context).put(PARTNERS + packageName, value);
    }

    protected static String getCampaignOfPartner(Context context, String packageName) {
        return BelvavanPrefUtil.getInstance(context).getString(PARTNERS + packageName, null);
    }

    protected static void removeCampaignOfPartner(Context context, String packageName) {
        BelvavanPrefUtil.getInstance(context).remove(PARTNERS + packageName);
    }

    protected static void setConfigUpdate(Context context, long value) {
        BelvavanPrefUtil.getInstance(context).put(CONFIG_UPDATE, value);
    }

    protected static long getConfigUpdate(Context context) {
        return BelvavanPrefUtil.getInstance(context).getLong(CONFIG_UPDATE, 0L);
    }

    protected static void setConfigUpdatePeriod(Context context, int value) {
        BelvavanPrefUtil.getInstance(context).put(CONFIG_UPDATE_PERIOD, value);
    }

    protected static int getConfigUpdatePeriod(Context context) {
        return BelvavanPrefUtil.getInstance(context).getInt(CONFIG_UPDATE_PERIOD, 5);
    }

    protected static void removeConfigUpdatePeriod(Context context) {
        BelvavanPrefUtil.getInstance(context).remove(CONFIG_UPDATE_PERIOD);
    }

    /**
     * Marking the app excluded also turns campaigns off. Clearing the flag leaves CAMPAIGN_ENABLED
     * as it is, so campaigns stay off until they are set again.
     */
    protected static void setExcludedFromServer(Context context, boolean value) {
        BelvavanPrefUtil.getInstance(context).put(EXCLUDED_FROM_SERVER, value);

        if (value) {
            setCampaignEnabled(context, false);
        }
    }

    protected static boolean isExcludedFromServer(Context context) {
        return BelvavanPrefUtil.getInstance(context).getBoolean(EXCLUDED_FROM_SERVER, false);
    }

    protected static void setLatestNotifyBroadcastReceiveMs(Context context, long value) {
        BelvavanPrefUtil.getInstance(context).put(LATEST_NOTIFY_BROADCAST_RECEIVE_MS, value);
    }

    protected static long getLatestNotifyBroadcastReceiveMs(Context context) {
        return BelvavanPrefUtil.getInstance(context).getLong(LATEST_NOTIFY_BROADCAST_RECEIVE_MS, 0);
    }

    protected static void setLatestAttachBroadcastReceiveMs(Context context, long value) {
        BelvavanPrefUtil.getInstance(context).put(LATEST_ATTACH_BROADCAST_RECEIVE_MS, value);
    }

    protected static long getLatestAttachBroadcastReceiveMs(Context context) {
        return BelvavanPrefUtil.getInstance(context).getLong(LATEST_ATTACH_BROADCAST_RECEIVE_MS, 0);
    }

    protected static void setUpdateImmediately(Context context, long value) {
        BelvavanPrefUtil.getInstance(context).put(UPDATE_IMMEDIATELY, value);
    }

    protected static long getUpdateImmediately(Context context) {
        return BelvavanPrefUtil.getInstance(context).getLong(UPDATE_IMMEDIATELY, 0);
    }

    protected static void setLatestServiceRunningMs(Context context, long value) {
        BelvavanPrefUtil.getInstance(context).put(LATEST_SERVICE_RUNNING_MS, value);
    }

    protected static long getLatestServiceRunningMs(Context context) {
        return BelvavanPrefUtil.getInstance(context).getLong(LATEST_SERVICE_RUNNING_MS, 0);
    }

    public static void removeLatestServiceRunningMs(Context context) {
        BelvavanPrefUtil.getInstance(context).remove(LATEST_SERVICE_RUNNING_MS);
    }

    protected static void setGaid(Context context, String value) {
        BelvavanPrefUtil.getInstance(context).put(GAID, value);
    }

    protected static String getGaid(Context context) {
        return BelvavanPrefUtil.getInstance(context).getString(GAID, null);
    }

    public static void setPresentUri(Context context, String value) {
        BelvavanPrefUtil.getInstance(context).put(PRESENT_URI, value);
    }

    protected static String getPresentUri(Context context) {
        // Returns an empty string rather than null when unset, so callers can compare it without a
        // null check.
        return BelvavanPrefUtil.getInstance(context).getString(PRESENT_URI, "");
    }

    public static void removePresentUri(Context context) {
        BelvavanPrefUtil.getInstance(context).remove(PRESENT_URI);
    }

    protected static void setInstalled(Context context, long value) {
        BelvavanPrefUtil.getInstance(context).put(INSTALLED, value);
    }

    protected static long getInstalled(Context context) {
        return BelvavanPrefUtil.getInstance(context).getLong(INSTALLED, 0L);
    }

    protected static void setIntroPopupShown(Context context, boolean value) {
        BelvavanPrefUtil.getInstance(context).put(INTRO_POPUP_SHOWN, value);
    }

    protected static boolean isIntroPopupShown(Context context) {
        return BelvavanPrefUtil.getInstance(context).getBoolean(INTRO_POPUP_SHOWN, false);
    }

    protected static void setNewsNextIndex(Context context, int value) {
        BelvavanPrefUtil.getInstance(context).put(NEWS_NEXT_INDEX, value);
    }

    protected static int getNewsNextIndex(Context context) {
        return BelvavanPrefUtil.getInstance(context).getInt(NEWS_NEXT_INDEX, 0);
    }

    /**
     * Stores the current index plus one. From an unset key it goes from 0 to 1.
     */
    protected static void increaseNewsNextIndex(Context context) {
        int next = BelvavanPrefUtil.getNewsNextIndex(context);
        BelvavanPrefUtil.setNewsNextIndex(context, next + 1);
    }

    protected static void setPartnersNextIndex(Context context, int value) {
        BelvavanPrefUtil.getInstance(context).put(PARTNERS_NEXT_INDEX, value);
    }

    protected static int getPartnersNextIndex(Context context) {
        // Defaults to -1, so the first increasePartnersNextIndex from an unset key stores 0.
        return BelvavanPrefUtil.getInstance(context).getInt(PARTNERS_NEXT_INDEX, -1);
    }

    protected static void increasePartnersNextIndex(Context context) {
        int next = BelvavanPrefUtil.getPartnersNextIndex(context);
        BelvavanPrefUtil.setPartnersNextIndex(context, next + 1);
    }

    /**
     * Resets the news index to 0, its default, rather than removing it. NEWS_UPDATE_PERIOD is left
     * in place.
     */
    protected static void clearNews(Context context) {
        BelvavanPrefUtil.removeNewsUpdate(context);
        BelvavanPrefUtil.setNewsNextIndex(context, 0);
        BelvavanPrefUtil.getInstance(context).remove(NEWS);
    }

    /**
     * Uses the stored partners array to find and remove every per-partner campaign entry, then
     * removes the campaign timestamp and the array itself.
     */
    protected static void clearCampaignAllPartners(Context context) {
        String partnersManagementJsonArrayString = BelvavanPrefUtil.getPartnersManagement(context);
        if (TextUtils.isEmpty(partnersManagementJsonArrayString) == false) {
            try {
                JSONArray partnersManagementJsonArray = new JSONArray(partnersManagementJsonArrayString);
                if (partnersManagementJsonArray != null && partnersManagementJsonArray.length() > 0) {
                    for (int i = 0; i < partnersManagementJsonArray.length(); i++) {
                        JSONObject partnersManagementJsonObject = partnersManagementJsonArray.getJSONObject(i);
                        String packageName = JsonUtil.getString(partnersManagementJsonObject, "packageName");
                        if (TextUtils.isEmpty(packageName) == false) {
                            BelvavanPrefUtil.removeCampaignOfPartner(context, packageName);
                        }
                    }
                }
            } catch (Exception e) {
            } catch (Error r) {
            }
        }
        BelvavanPrefUtil.removeCampaignUpdate(context);
        BelvavanPrefUtil.removePartnersManagement(context);
    }

    /**
     * Replaces the stored partners array with a new one. First it deletes the campaign entries of
     * old partners whose package is not in packageNames; the new array's own package names are not
     * consulted. A null packageNames deletes every old partner's entry. For example, old partners
     * [A, B] with packageNames [B, C] remove only A's entry.
     */
    protected static void updatePartnerManagement(Context context, JSONArray partnersManagementJsonArray, ArrayList<String> packageNames) {
        if (partnersManagementJsonArray != null && partnersManagementJsonArray.length() > 0) {
            String oldPartnersManagementJsonArrayString = BelvavanPrefUtil.getPartnersManagement(context);

            if (TextUtils.isEmpty(oldPartnersManagementJsonArrayString) == false) {
                try {
                    JSONArray oldPartnersManagementJsonArray = new JSONArray(oldPartnersManagementJsonArrayString);
                    if (oldPartnersManagementJsonArray != null && oldPartnersManagementJsonArray.length() > 0) {
                        for (int i = 0; i < oldPartnersManagementJsonArray.length(); i++) {
                            JSONObject oldPartnersManagementJsonObject = oldPartnersManagementJsonArray.getJSONObject(i);
                            String packageName = JsonUtil.getString(oldPartnersManagementJsonObject, "packageName");
                            if (TextUtils.isEmpty(packageName) == false) {
                                if (packageNames == null || packageNames.contains(packageName) == false) {
                                    BelvavanPrefUtil.removeCampaignOfPartner(context, packageName);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                } catch (Error e) {
                }
            }

            BelvavanPrefUtil.setPartnersManagement(context, partnersManagementJsonArray.toString());
        } else {
            BelvavanPrefUtil.clearCampaignAllPartners(context);
        }
    }
}
