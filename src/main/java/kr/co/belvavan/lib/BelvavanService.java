/*
 * Keeps a long-running service that shows an ongoing notification combining a rotating news item
 * with a partner campaign. Screen-on, attach and landing broadcasts feed one receiver, and a
 * Ticker listener calls loadNext on the main thread at each tick. loadNext first makes sure the
 * cached config, news and partner data are fresh through CampaignController. It then takes the
 * next news item and the next partner's next campaign, using rotation indices stored in
 * BelvavanPrefUtil, downloads their images and builds RemoteViews, which notificationUpdate posts
 * through startForeground. The three validity flags, isDestroy and isServiceInit are instance
 * state shared by these steps.
 */
package kr.co.belvavan.lib;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Random;

import kr.co.belvavan.lib.activity.BelvavanWebviewActivity;
import kr.co.belvavan.lib.listener.ConsumerAdapter;
import kr.co.belvavan.lib.model.CampaignItem;
import kr.co.belvavan.lib.model.NewsItem;
import kr.co.belvavan.lib.model.PartnerInfo;
import kr.co.belvavan.lib.util.BitmapUtil;
import kr.co.belvavan.lib.util.DpUtils;
import kr.co.belvavan.lib.util.ImageDownloader;
import kr.co.belvavan.lib.util.JsonUtil;
import kr.co.belvavan.lib.util.Ticker;

import org.json.JSONArray;

/**
 * Every lifecycle override is final. A host app can start this service but cannot change how the
 * notification cycle runs.
 */
public final class BelvavanService extends Service {

    /**
     * Sent by sendBroadcastAttach with the preference bundle attached. The receiver here also
     * listens for it and routes it into onStartCommand(Intent), so each running instance handles
     * attach broadcasts like a start command.
     */
    public static final String ACTION_BELVAVAN_ATTACH = "kr.co.belvavan.ACTION_BELVAVAN_ATTACH";
    /**
     * On receipt, the stored present URI, news and all partner campaigns are cleared before
     * stopSelf, so a later start begins with nothing cached.
     */
    public static final String ACTION_BELVAVAN_DETACH = "kr.co.belvavan.ACTION_BELVAVAN_DETACH";
    /**
     * Carried by the notification's PendingIntents. The receiver opens the web view with the
     * intent's extras only when its packageName extra matches this app.
     */
    public static final String ACTION_BELVAVAN_LANDING = "kr.co.belvavan.ACTION_BELVAVAN_LANDING";

    /**
     * One receiver handles all six actions. onCreate registers it twice, once for
     * screen/attach/detach actions and once with a permission for landing. onDestroy unregisters
     * it with a single call, which removes both registrations.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // getAction is read on each branch below, so a null intent must return before any of
            // them.
            if (intent == null) return;
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                // Restarts the tick cycle after 2000 ms. init() is called first, and its return
                // value is passed as the listener to schedule.
                Ticker.delay(2 * 1000, tickListener.init());
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                // A URI saved for the next unlock is dropped when the screen turns off, so the
                // USER_PRESENT branch cannot run a stale one.
                BelvavanPrefUtil.removePresentUri(context);
                // Uses the one-argument form with no listener, the same call onDestroy and
                // loadNews make.
                Ticker.delay(2 * 1000);
            } else if (ACTION_BELVAVAN_ATTACH.equals(intent.getAction())) {
                // An attach broadcast takes the same path as a startService intent, including the
                // packageName comparison against this app.
                onStartCommand(intent);
            } else if (ACTION_BELVAVAN_DETACH.equals(intent.getAction())) {
                BelvavanPrefUtil.removePresentUri(context);
                BelvavanPrefUtil.clearNews(context);
                BelvavanPrefUtil.clearCampaignAllPartners(context);
                stopSelf();
            } else if (ACTION_BELVAVAN_LANDING.equals(intent.getAction())) {
                // Landing broadcasts of other apps using this library are ignored
                if (intent.getExtras() == null || !intent.hasExtra("packageName") || !intent.getStringExtra("packageName")
                        .equals(getApplicationContext().getPackageName())) {
                    return;
                }
                // Clears any pending unlock URI, so opening a landing page does not also trigger a
                // scheme launch at the next USER_PRESENT.
                BelvavanPrefUtil.removePresentUri(context);

                // Collapses the notification shade and other system dialogs, so the activity
                // started next is not hidden behind them.
                sendBroadcast(
                        new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

                Intent intentLanding = new Intent(context, BelvavanWebviewActivity.class);
                // NEW_TASK is needed because the activity is started from a receiver context.
                // CLEAR_TOP with SINGLE_TOP reuses an existing web view instance instead of
                // stacking another.
                intentLanding.setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Copies every extra the PendingIntent carried (REF_TYPE, REF_ID, url, content id,
                // packageName) so the activity receives the same values.
                intentLanding.putExtras(intent.getExtras());
                startActivity(intentLanding);
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                // The URI is removed before executeScheme runs, so it fires once per unlock even
                // if executeScheme throws or triggers another USER_PRESENT.
                if (!TextUtils.isEmpty(BelvavanPrefUtil.getPresentUri(context))) {
                    String presentUri = BelvavanPrefUtil.getPresentUri(context);
                    BelvavanPrefUtil.removePresentUri(context);
                    Belvavan.executeScheme(context, presentUri);
                }
            }
        }
    };

    ////////////////////////////////////////////////////////

    Ticker.TickListener tickListener = new Ticker.TickListener(7) {

        // Bound to the main looper, so loadNext and the attach broadcast run on the main thread
        // whatever thread delivers onTick.
        Handler tickHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Each tick rebuilds the notification content, then re-announces this instance's
                // preferences with a broadcast.
                loadNext();
                sendBroadcastAttach();
            }
        };

        @Override
        public void onTick() {
            super.onTick();

            boolean isAllow = Belvavan.isAllowNotification(BelvavanService.this);
            // The previous state is read before the new one is stored. This lets the code below
            // tell the allowed-to-denied transition apart from a state that has stayed denied.
            boolean isAllowBefore = BelvavanPrefUtil.isAllowNotificationRecent(BelvavanService.this);

            // Written on every tick, so the next tick compares against this tick's value.
            BelvavanPrefUtil.setAllowNotificationRecent(BelvavanService.this, isAllow);

            if (isAllow) {
                // Only when notifications are allowed does any loading happen. A denied state
                // never reaches loadNext.
                tickHandler.sendEmptyMessage(0);
                return;
            }
            // Runs once per transition. For example, ticks that see allowed, allowed, denied,
            // denied clear data and track only on the third tick, because on the fourth the stored
            // recent value is already false.
            if (isAllowBefore) {
                // Drops all cached campaigns, news and partner data so nothing stale is shown if
                // notifications are allowed again.
                CampaignController.clearAll(BelvavanService.this);
                BelvavanPrefUtil.clearNews(BelvavanService.this);
                BelvavanPrefUtil.clearCampaignAllPartners(BelvavanService.this);

                ReferTracker.track(BelvavanService.this, new Intent().putExtra("REF_TYPE", "REF_TYPE_ACTION").putExtra("REF_ID", "REF_ID_NOTIFICATION_DISABLED"));
            }
        }
    };

    ////////////////////////////////////////////////////////

    boolean isVaildConfig;
    /**
     * With isVaildConfig above and isVaildPartners below, these record whether each data set was
     * fresh at the last check or has since been refreshed. loadNext goes through loadFirst until
     * all three are true.
     */
    boolean isVaildNews;
    boolean isVaildPartners;

    /**
     * Checks each of the three data sets and starts an asynchronous refresh for any that are
     * stale. Each refresh callback sets its own flag and calls completeLoadFirst, so whichever
     * callback completes the set triggers loading when isFromNext is true.
     */
    void loadFirst(final boolean isFromNext) {
        boolean isComplete = false;
        if (!isVaildConfig || !isVaildNews || !isVaildPartners) {
            boolean isInteractive = false;

            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

            // A missing PowerManager counts as interactive. isInteractive exists only from API 20
            // (KITKAT_WATCH), so older devices use isScreenOn.
            if (pm == null || (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH ? pm.isScreenOn() : pm.isInteractive())) {
                isInteractive = true;
            }
            if (isInteractive) {
                // Keeps ticking while the screen is on. With the screen off, the SCREEN_ON
                // broadcast restarts the cycle later.
                Ticker.delay(2 * 1000, tickListener.init());
            }

            long configLastUpdateMs = BelvavanPrefUtil.getConfigUpdate(this);
            // Periods are stored in minutes. For example, a period of 30 gives 1,800,000 ms, and a
            // last update 10 minutes ago (600,000 ms) counts as valid. A period of 0 makes the
            // data always stale.
            long configUpdatePeriodMs = BelvavanPrefUtil.getConfigUpdatePeriod(this) * 1000L * 60;

            // Math.abs treats a timestamp in the future, such as after the clock is set back, by
            // its distance, so it can still count as fresh.
            isVaildConfig = Math.abs(System.currentTimeMillis() - configLastUpdateMs) < configUpdatePeriodMs;
            // Snapshot taken before the async callback can flip the flag. isComplete below must
            // reflect what was already fresh, not what was refreshed.
            boolean isVaildConfigBefore = isVaildConfig;
            if (!isVaildConfig) {
                CampaignController.updateConfig(this, new ConsumerAdapter() {
                    @Override
                    public void onAccept() {
                        super.onAccept();
                        // Config and news are marked valid on onAccept. The partners refresh below
                        // marks validity only on onSuccess.
                        isVaildConfig = true;
                        completeLoadFirst(false, isFromNext);
                    }
                });
            }
            long newsLastUpdateMs = BelvavanPrefUtil.getNewsUpdate(this);
            long newsUpdatePeriodMs = BelvavanPrefUtil.getNewsUpdatePeriod(this) * 1000L * 60;

            isVaildNews = Math.abs(System.currentTimeMillis() - newsLastUpdateMs) < newsUpdatePeriodMs;
            boolean isVaildNewsBefore = isVaildNews;
            if (!isVaildNews) {
                CampaignController.updateNews(this, new ConsumerAdapter() {
                    @Override
                    public void onAccept() {
                        super.onAccept();
                        isVaildNews = true;
                        completeLoadFirst(false, isFromNext);
                    }
                });
            }

            String partnersManagement = BelvavanPrefUtil.getPartnersManagement(this);
            // Partners count as valid only if a partner list is stored and the campaign timestamp
            // is within its period. An empty list is always stale.
            isVaildPartners = !TextUtils.isEmpty(partnersManagement);
            if (isVaildPartners) {
                long campaignLastUpdateMs = BelvavanPrefUtil.getCampaignUpdate(this);
                long campaignUpdatePeriodMs = BelvavanPrefUtil.getCampaignUpdatePeriod(this) * 1000L * 60;

                isVaildPartners = Math.abs(System.currentTimeMillis() - campaignLastUpdateMs) < campaignUpdatePeriodMs;
            }
            boolean isVaildPartnersBefore = isVaildPartners;
            if (!isVaildPartners) {
                CampaignController.updatePartners(this, new ConsumerAdapter() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        isVaildPartners = true;
                        completeLoadFirst(false, isFromNext);
                    }
                });
            }

            // True only when all three were already fresh at this check. In that case no refresh
            // was started and no callback will call completeLoadFirst.
            isComplete = isVaildConfigBefore && isVaildNewsBefore && isVaildPartnersBefore;
        }

        // If the check above ran and found everything fresh, isComplete is true and nothing loads
        // here; the tick scheduled above does it. If the block was skipped because all flags were
        // already set, isComplete stays false and a call from loadNext proceeds straight to
        // loading.
        completeLoadFirst(isComplete, isFromNext);
    }

    void completeLoadFirst(boolean isComplete, boolean isFromNext) {
        // Any flag still false means a refresh is pending. Its callback will call back in here
        // once it completes.
        if (isVaildConfig && isVaildNews && isVaildPartners) {
            if (!isComplete && isFromNext) {
                // Resets the tick listener before loading, so the next tick is counted from this
                // load.
                tickListener.init();
                loadNext();
            }
        }
    }

    ////////////////////////////////////////////////////////

    void checkUpdate() {

        // Runs on every loadNext pass and starts refreshes without waiting for them. The current
        // pass keeps using cached data, and refreshed data appears on a later tick.
        long configLastUpdateMs = BelvavanPrefUtil.getConfigUpdate(this);
        long configUpdatePeriodMs = BelvavanPrefUtil.getConfigUpdatePeriod(this) * 1000L * 60;

        if (Math.abs(System.currentTimeMillis() - configLastUpdateMs) >= configUpdatePeriodMs) {
            CampaignController.updateConfig(this, null);
        }

        long newsLastUpdateMs = BelvavanPrefUtil.getNewsUpdate(this);
        long newsUpdatePeriodMs = BelvavanPrefUtil.getNewsUpdatePeriod(this) * 1000L * 60;

        if (Math.abs(System.currentTimeMillis() - newsLastUpdateMs) >= newsUpdatePeriodMs) {
            CampaignController.updateNews(this);
        }

        // Without a stored partner list, the global campaign timestamp decides whether to fetch
        // partners. A fresh timestamp returns early; a stale one falls through to the
        // updatePartners call at the end.
        String partnersManagement = BelvavanPrefUtil.getPartnersManagement(this);
        if (TextUtils.isEmpty(partnersManagement)) {
            long campaignLastUpdateMs = BelvavanPrefUtil.getCampaignUpdate(this);
            long campaignUpdatePeriodMs = BelvavanPrefUtil.getCampaignUpdatePeriod(this) * 1000L * 60;

            if (Math.abs(System.currentTimeMillis() - campaignLastUpdateMs) < campaignUpdatePeriodMs) {
                return;
            }
        } else {
            try {
                JSONArray jsonArrayPartners = new JSONArray(partnersManagement);
                // A stored but empty array returns without any partner refresh.
                if (jsonArrayPartners == null || jsonArrayPartners.length() <= 0) {
                    return;
                }

                final ArrayList<String> packageNamesAll = new ArrayList<>();
                final ArrayList<String> packageNamesNeedUpdate = new ArrayList<>();

                for (int index = 0; index < jsonArrayPartners.length(); index++) {
                    PartnerInfo partnerInfo = new PartnerInfo().fromJson(jsonArrayPartners.getJSONObject(index));

                    if (partnerInfo != null && !TextUtils.isEmpty(partnerInfo.packageName)) {
                        packageNamesAll.add(partnerInfo.packageName);

                        long campaignLastUpdateMs = partnerInfo.campaignUpdate;
                        // A partner period of zero or less defaults to 5 minutes. For example,
                        // campaignUpdatePeriod 0 gives 300,000 ms, so a partner updated 6 minutes
                        // ago is stale.
                        int campaignUpdatePeriodMin = (partnerInfo.campaignUpdatePeriod <= 0 ? 5 : partnerInfo.campaignUpdatePeriod);
                        long period = campaignUpdatePeriodMin * 1000L * 60;

                        if (Math.abs(System.currentTimeMillis() - campaignLastUpdateMs) >= period) {
                            packageNamesNeedUpdate.add(partnerInfo.packageName);
                        }
                    }
                }

                if (packageNamesNeedUpdate.size() > 0) {
                    // When every listed partner is stale, one full partner refresh is made.
                    // Otherwise only the stale packages are refreshed; for example, 3 partners
                    // with 1 stale gives updateCampaigns for that single package.
                    if (packageNamesNeedUpdate.size() >= packageNamesAll.size()) {
                        CampaignController.updatePartners(this);
                    } else {
                        // After the partial refresh is accepted, if the global campaign timestamp
                        // is also past its period, campaigns for every listed package are
                        // refreshed too.
                        CampaignController.updateCampaigns(this, packageNamesNeedUpdate, new ConsumerAdapter() {
                            @Override
                            public void onAccept() {
                                long campaignLastUpdateMs = BelvavanPrefUtil.getCampaignUpdate(BelvavanService.this);
                                long campaignUpdatePeriodMs = BelvavanPrefUtil.getCampaignUpdatePeriod(BelvavanService.this) * 1000L * 60;

                                if (Math.abs(System.currentTimeMillis() - campaignLastUpdateMs) >= campaignUpdatePeriodMs) {
                                    CampaignController.updateCampaigns(BelvavanService.this, packageNamesAll);
                                }
                            }
                        });
                    }
                }
                // Skips the final full refresh. Reaching it means the partner list parsed and was
                // handled above.
                return;
            } catch (Exception | Error e) {
            }
        }

        // Reached when there is no partner list and the global timestamp is stale, or when parsing
        // or reading the stored list threw.
        CampaignController.updatePartners(this);
    }

    ////////////////////////////////////////////////////////

    void loadNext() {
        // Until all three data sets are valid, a tick goes through loadFirst(true), which calls
        // back into loadNext once the last refresh completes.
        if (!isVaildConfig || !isVaildNews || !isVaildPartners) {
            loadFirst(true);
        } else {
            loadNext(0);
        }
    }

    /**
     * newsOffset counts news items skipped in this pass because their app is installed. It bounds
     * the recursion at the list size.
     */
    void loadNext(final int newsOffset) {
        // Runs again on each recursive step, so skipping items repeats the staleness checks.
        checkUpdate();

        ArrayList<NewsItem> arrayListNews = CampaignController.getNews(this);

        // With no news, the next tick is scheduled while interactive, and control falls through to
        // post a campaign-only notification.
        if (arrayListNews == null || arrayListNews.size() <= 0) {
            boolean isInteractive = false;

            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

            if (pm == null || (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH ? pm.isScreenOn() : pm.isInteractive())) {
                isInteractive = true;
            }

            if (isInteractive) {
                Ticker.delay(2 * 1000, tickListener.init());
            }
        } else {
            // Every item has been skipped. For example, with 3 items whose apps are all installed,
            // offsets 0, 1 and 2 skip and offset 3 clears the news so it can be fetched again.
            if (arrayListNews.size() <= newsOffset) {
                BelvavanPrefUtil.clearNews(this);
            } else {
                // The stored index persists across ticks and wraps to 0 when it is past the end.
                // For example, 4 items and a stored index of 4 gives 0.
                int newsNextIndex = BelvavanPrefUtil.getNewsNextIndex(this);
                if (arrayListNews.size() <= newsNextIndex) {
                    BelvavanPrefUtil.setNewsNextIndex(this, 0);
                    newsNextIndex = 0;
                }

                NewsItem newsItem = arrayListNews.get(newsNextIndex);

                // News about an app that is already installed is skipped
                if (TextUtils.isEmpty(newsItem.packageName) || !Belvavan.isExistsPackageName(this, newsItem.packageName)) {
                    // Starts with zero retries, so a failed thumbnail download completes without
                    // an image.
                    loadNews(newsItem, 0);
                    return;
                }

                // The persistent index advances past the skipped item, and the recursion tries the
                // next one with the offset one higher.
                BelvavanPrefUtil.increaseNewsNextIndex(this);
                loadNext(newsOffset + 1);
                return;
            }
        }

        // Reached when there are no news items or all were skipped, so only a campaign can be
        // shown.
        loadNewsComplete(null, null);
    }

    void loadNews(final NewsItem newsItem, final int retry) {
        // Called with no listener before starting the download.
        Ticker.delay(2 * 1000);

        if (!TextUtils.isEmpty(newsItem.imageUrl)) {
            // The dimension is used as both the maximum width and the maximum height of the
            // downloaded thumbnail.
            int thumbnailWidth = (int) getResources().getDimension(R.dimen.belvavan_type_news_thumbnail_width);

            ImageDownloader.getInstance(this).load(newsItem.imageUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isCache) {
                    // Volley's ImageLoader can call onResponse with a null bitmap before the
                    // download finishes. A null is ignored, and a later call delivers the bitmap.
                    if (response.getBitmap() != null) {
                        loadNewsComplete(newsItem, response.getBitmap());
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // retry counts down one per failed attempt. At zero, the news is shown without
                    // a thumbnail instead of being dropped.
                    if (retry > 0) {
                        loadNews(newsItem, retry - 1);
                    } else {
                        loadNewsComplete(newsItem, null);
                    }
                }
            }, thumbnailWidth, thumbnailWidth, ImageView.ScaleType.FIT_CENTER);
        } else {
            // News with no image URL is shown immediately, text only.
            loadNewsComplete(newsItem, null);
        }
    }

    void loadNewsComplete(NewsItem newsItem, Bitmap br_news_thumbnail) {
        // The news index advances only when an item was actually used. A campaign-only update
        // leaves it unchanged.
        if (newsItem != null) {
            BelvavanPrefUtil.increaseNewsNextIndex(this);
        }

        // Each update advances to the next partner. For example, with 3 partners and a stored
        // index of 1, this update uses partner 2; the wrap to 0 happens in loadCampaignOfPartner.
        BelvavanPrefUtil.increasePartnersNextIndex(this);

        loadCampaignOfPartner(newsItem, br_news_thumbnail, 0, 0);
    }

    /**
     * Picks the partner at the stored rotation index and its next campaign. Partners whose app is
     * not installed, or that have too few campaigns, are removed from the stored list, and the
     * method recurses. Because removal shortens the array while partnerIndexOffset is passed
     * unchanged, recursion stops once a campaign is chosen or the list shrinks to that offset.
     */
    void loadCampaignOfPartner(NewsItem newsItem, Bitmap br_news_thumbnail, int partnerIndexOffset, int campaignIndexOffset) {
        String partnersManagement = BelvavanPrefUtil.getPartnersManagement(this);

        if (!TextUtils.isEmpty(partnersManagement)) {
            try {
                JSONArray jsonArrayPartners = new JSONArray(partnersManagement);

                if (jsonArrayPartners.length() > partnerIndexOffset) {
                    int partnersNextIndex = BelvavanPrefUtil.getPartnersNextIndex(this);
                    // Wraps a stored partner index past the end, for example index 3 in a 3-entry
                    // list becomes 0.
                    if (jsonArrayPartners.length() <= partnersNextIndex) {
                        BelvavanPrefUtil.setPartnersNextIndex(this, 0);
                        partnersNextIndex = 0;
                    }
                    PartnerInfo partnerInfo = new PartnerInfo().fromJson(jsonArrayPartners.getJSONObject(partnersNextIndex));

                    // Only partners whose app is installed can show campaigns. Others have their
                    // cached campaigns deleted and are removed from the stored list.
                    if (TextUtils.isEmpty(partnerInfo.packageName) || !Belvavan.isExistsPackageName(this, partnerInfo.packageName)) {
                        BelvavanPrefUtil.removeCampaignOfPartner(this, partnerInfo.packageName);

                        partnersManagement = JsonUtil.remove(jsonArrayPartners, partnersNextIndex).toString();
                    } else {
                        final ArrayList<CampaignItem> arrayListCampaigns = CampaignController.getCampaigns(this, partnerInfo.packageName);

                        // campaignIndexOffset counts campaigns of this partner that already failed
                        // in this pass. For example, with 2 campaigns that both fail, the offset
                        // reaches 2 and the partner is dropped.
                        if (arrayListCampaigns != null && arrayListCampaigns.size() > campaignIndexOffset) {
                            // Wraps the partner's own campaign rotation. The chosen campaign is
                            // the one at nextIndex, not at campaignIndexOffset.
                            if (arrayListCampaigns.size() <= partnerInfo.nextIndex) {
                                partnerInfo.nextIndex = 0;
                            }

                            final CampaignItem campaignItem = arrayListCampaigns.get(partnerInfo.nextIndex);

                            // The incremented index is stored before images load, so rotation
                            // moves on even if this campaign fails. For example, nextIndex 2 of 3
                            // shows campaign 2 and stores 3, which wraps to 0 next time.
                            jsonArrayPartners.getJSONObject(partnersNextIndex).put("nextIndex", partnerInfo.nextIndex + 1);
                            partnersManagement = jsonArrayPartners.toString();
                            BelvavanPrefUtil.setPartnersManagement(this, partnersManagement);

                            loadCampaignOfPartner(newsItem, br_news_thumbnail, campaignItem, partnerIndexOffset, campaignIndexOffset, 0);
                            return;
                        } else {
                            BelvavanPrefUtil.removeCampaignOfPartner(this, partnerInfo.packageName);

                            partnersManagement = JsonUtil.remove(jsonArrayPartners, partnersNextIndex).toString();
                        }
                    }

                    // Persists the shortened list. The recursion then retries with the same
                    // partner offset and campaign offset 0 for the partner now at the stored
                    // index.
                    BelvavanPrefUtil.setPartnersManagement(this, partnersManagement);
                    loadCampaignOfPartner(newsItem, br_news_thumbnail, partnerIndexOffset, 0);
                    return;
                } else {
                    // An empty or fully consumed list clears all partner campaign data, and only
                    // news can be shown.
                    BelvavanPrefUtil.clearCampaignAllPartners(this);
                }
            } catch (Exception | Error e) {
            }
        }

        // Reached when no campaign could be chosen, including after a parse error. With no news
        // either, nothing is posted on this path.
        if (newsItem != null) {
            notificationUpdate(newsItem, br_news_thumbnail, null);
        }
    }

    void loadCampaignOfPartner(final NewsItem newsItem, final Bitmap br_news_thumbnail, final CampaignItem campaignItem, final int partnerIndexOffset,
            final int campaignIndexOffset, final int step) {
        // Starts every step at zero retries. Recursion with step + 1 goes through here again, so
        // each step gets its own retry count.
        loadCampaignOfPartner(newsItem, br_news_thumbnail, campaignItem, partnerIndexOffset, campaignIndexOffset, step, 0);
    }

    /**
     * Each campaign type loads its images, stores them on campaignItem, then posts. A type whose
     * required data is missing breaks out to try the partner's next campaign at the bottom.
     */
    void loadCampaignOfPartner(final NewsItem newsItem, final Bitmap br_news_thumbnail, final CampaignItem campaignItem, final int partnerIndexOffset,
            final int campaignIndexOffset, final int step, final int retry) {

        switch (campaignItem.type) {
            case "TEXT": // 텍스트
                // Text is required for this type. Without it the case breaks and the next campaign
                // is tried.
                if (!TextUtils.isEmpty(campaignItem.text)) {
                    // The icon is downloaded only when both title and image URL are set. The icon
                    // sits in the title header, which is hidden without a title.
                    if (!TextUtils.isEmpty(campaignItem.title) && !TextUtils.isEmpty(campaignItem.imageUrl)) {
                        final int size = (int) getResources().getDimension(R.dimen.belvavan_type_text_icon);
                        ImageDownloader.getInstance(this).load(campaignItem.imageUrl, new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isCache) {
                                if (response.getBitmap() != null) {
                                    // Scaled to the icon height, with downloads capped at twice
                                    // that width.
                                    campaignItem.image = BitmapUtil.resizeToHeight(response.getBitmap(), size);

                                    notificationUpdate(newsItem, br_news_thumbnail, campaignItem);
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (retry > 0) {
                                    loadCampaignOfPartner(newsItem, br_news_thumbnail, campaignItem, partnerIndexOffset, campaignIndexOffset, step, retry - 1);
                                } else {
                                    // A failed icon still posts the text campaign, without an
                                    // icon.
                                    notificationUpdate(newsItem, br_news_thumbnail, campaignItem);
                                }
                            }
                        }, size * 2, size, ImageView.ScaleType.FIT_CENTER);
                        return;
                    } else {
                        notificationUpdate(newsItem, br_news_thumbnail, campaignItem);
                        return;
                    }
                }
                break;
            case "BANNER": // 이미지
                // A banner needs its image. A failed download moves on to the next campaign
                // instead of posting an empty banner.
                if (!TextUtils.isEmpty(campaignItem.imageUrl)) {
                    final int screenWidth = DpUtils.getScreenWidth(this);
                    // Width is capped at the screen width. A maximum height of 0 means no height
                    // limit in Volley's ImageLoader.
                    ImageDownloader.getInstance(this).load(campaignItem.imageUrl, new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isCache) {
                            if (response.getBitmap() != null) {
                                campaignItem.image = BitmapUtil.resize(response.getBitmap(), screenWidth);

                                notificationUpdate(newsItem, br_news_thumbnail, campaignItem);
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (retry > 0) {
                                loadCampaignOfPartner(newsItem, br_news_thumbnail, campaignItem, partnerIndexOffset, campaignIndexOffset, step, retry - 1);
                            } else {
                                loadCampaignOfPartner(newsItem, br_news_thumbnail, partnerIndexOffset, campaignIndexOffset + 1);
                            }
                        }
                    }, screenWidth, 0, ImageView.ScaleType.FIT_CENTER);
                    return;
                }
                break;
            case "SEARCH_RECT": // 사각 검색
            case "SEARCH_ROUND": // 원형 검색
                // Both search shapes share this loader and size. The shape is chosen later in
                // inflateCampaignRemoteViews.
                if (!TextUtils.isEmpty(campaignItem.imageUrl)) {
                    final int size = (int) getResources().getDimension(R.dimen.belvavan_type_search_height);
                    ImageDownloader.getInstance(this).load(campaignItem.imageUrl, new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isCache) {
                            if (response.getBitmap() != null) {
                                campaignItem.image = BitmapUtil.resizeToHeight(response.getBitmap(), size);

                                notificationUpdate(newsItem, br_news_thumbnail, campaignItem);
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (retry > 0) {
                                loadCampaignOfPartner(newsItem, br_news_thumbnail, campaignItem, partnerIndexOffset, campaignIndexOffset, step, retry - 1);
                            } else {
                                // As with text, a failed search icon still posts the campaign,
                                // without the icon.
                                notificationUpdate(newsItem, br_news_thumbnail, campaignItem);
                            }
                        }
                    }, size * 2, size, ImageView.ScaleType.FIT_CENTER);
                    return;
                }
                break;
            case "LIVE_SCORE": // 실시간 스코어
                // Live scores require both team emblem URLs. Without them the case breaks and the
                // next campaign is tried.
                if (campaignItem.liveScore != null && campaignItem.liveScore.leftTeam != null && !TextUtils.isEmpty(campaignItem.liveScore.leftTeam.emblemUrl) && campaignItem.liveScore.rightTeam != null
                        && !TextUtils.isEmpty(campaignItem.liveScore.rightTeam.emblemUrl)) {
                    String url = null;
                    int size = (int) getResources().getDimension(R.dimen.belvavan_type_live_score_emblem);
                    int width = size;

                    // Steps run in order: 0 loads the left emblem, 1 the right emblem, and 2 the
                    // campaign icon at a separate size and double width. Each success recurses
                    // with step + 1.
                    switch (step) {
                        case 0: // Team Emblem
                            url = campaignItem.liveScore.leftTeam.emblemUrl;
                            break;
                        case 1:
                            url = campaignItem.liveScore.rightTeam.emblemUrl;
                            break;
                        case 2: // Icon
                            url = campaignItem.imageUrl;
                            size = (int) getResources().getDimension(R.dimen.belvavan_type_live_score_icon);
                            width = size * 2;
                            break;
                    }
                    if (!TextUtils.isEmpty(url)) {
                        final int finalSize = size;
                        ImageDownloader.getInstance(this).load(url, new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isCache) {
                                if (response.getBitmap() != null) {
                                    switch (step) {
                                        case 0: // Team Emblem
                                        case 1:
                                            (step == 0 ? campaignItem.liveScore.leftTeam : campaignItem.liveScore.rightTeam).emblem = BitmapUtil.resize(response.getBitmap(), finalSize);
                                            loadCampaignOfPartner(newsItem, br_news_thumbnail, campaignItem, partnerIndexOffset, campaignIndexOffset, step + 1);
                                            return;
                                        case 2: // Icon
                                            campaignItem.image = BitmapUtil.resize(response.getBitmap(), finalSize);
                                            notificationUpdate(newsItem, br_news_thumbnail, campaignItem);
                                            return;
                                    }
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (retry > 0) {
                                    loadCampaignOfPartner(newsItem, br_news_thumbnail, campaignItem, partnerIndexOffset, campaignIndexOffset, step, retry - 1);
                                } else {
                                    // A failed emblem or icon after retries drops the whole
                                    // live-score campaign and tries the next one.
                                    loadCampaignOfPartner(newsItem, br_news_thumbnail, partnerIndexOffset, campaignIndexOffset + 1);
                                }
                            }
                        }, width, size, ImageView.ScaleType.FIT_CENTER);
                        return;
                    } else {
                        // Only step 2 can have an empty URL, since both emblem URLs were checked
                        // above. A missing icon still posts with both emblems loaded.
                        notificationUpdate(newsItem, br_news_thumbnail, campaignItem);
                        return;
                    }
                }
                break;
            case "SHORTCUT": // 바로가기
                if (campaignItem.shortcuts != null && campaignItem.shortcuts.size() > 0) {
                    // step indexes the shortcut list and loads icons one at a time. For example,
                    // with 3 shortcuts, steps 0, 1 and 2 download and step 3 posts.
                    if (step >= campaignItem.shortcuts.size()) {
                        notificationUpdate(newsItem, br_news_thumbnail, campaignItem);
                        return;
                    } else {
                        String url = campaignItem.shortcuts.get(step).iconUrl;
                        final int size = (int) getResources().getDimension(R.dimen.belvavan_type_shortcut_icon);
                        if (!TextUtils.isEmpty(url)) {
                            ImageDownloader.getInstance(this).load(url, new ImageLoader.ImageListener() {
                                @Override
                                public void onResponse(ImageLoader.ImageContainer response, boolean isCache) {
                                    if (response.getBitmap() != null) {
                                        campaignItem.shortcuts.get(step).icon = BitmapUtil.resize(response.getBitmap(), size);
                                        loadCampaignOfPartner(newsItem, br_news_thumbnail, campaignItem, partnerIndexOffset, campaignIndexOffset, step + 1);
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    if (retry > 0) {
                                        loadCampaignOfPartner(newsItem, br_news_thumbnail, campaignItem, partnerIndexOffset, campaignIndexOffset, step, retry - 1);
                                    } else {
                                        loadCampaignOfPartner(newsItem, br_news_thumbnail, partnerIndexOffset, campaignIndexOffset + 1);
                                    }
                                }
                            }, size, size, ImageView.ScaleType.FIT_CENTER);
                            return;
                        } else {
                            // A shortcut without an icon URL is skipped and keeps no icon. Loading
                            // continues with the next shortcut.
                            loadCampaignOfPartner(newsItem, br_news_thumbnail, campaignItem, partnerIndexOffset, campaignIndexOffset, step + 1);
                            return;
                        }
                    }
                }
                break;
        }

        // Reached for an unrecognised type or missing required data. The next campaign of the same
        // partner is tried.
        loadCampaignOfPartner(newsItem, br_news_thumbnail, partnerIndexOffset, campaignIndexOffset + 1);
    }

    ////////////////////////////////////////////////////////

    int getNotificationIconResourceId() {
        // Every builder in this class takes its small icon from here.
        return R.drawable.ic_belvavan;
    }

    /**
     * Builds a news notification, a campaign notification, or a merged one, depending on API
     * level. It posts the result and reschedules the tick.
     */
    void notificationUpdate(NewsItem newsItem, Bitmap br_news_thumbnail, CampaignItem campaignItem) {
        try {
            long when = System.currentTimeMillis();
            // A time-seeded Random supplies request codes, so each PendingIntent below is
            // distinct. FLAG_UPDATE_CURRENT then cannot overwrite another intent's extras.
            Random random = new Random(when);

            PendingIntent pendingIntentNews = null, pendingIntentNewsMore = null;
            Notification notificationNews = null;

            if (newsItem != null) {
                // when - 1 gives the separate campaign notification, built with when, the later
                // timestamp.
                Notification.Builder nb = new Notification.Builder(getApplicationContext())
                        .setSmallIcon(getNotificationIconResourceId())
                        .setContentTitle(newsItem.title)
                        .setContentText(newsItem.text)
                        .setWhen(when - 1)
                        .setOngoing(true)
                        .setOnlyAlertOnce(true)
                        .setVibrate(new long[]{0, 0})
                        .setPriority(Notification.PRIORITY_MAX);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    nb.setGroup("kr.co.belvavan.lib");
                    nb.setLocalOnly(true);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // From N onward, or when the campaign sets no lock-screen rule, the news
                    // notification is public. Otherwise the campaign's rule applies to it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N || campaignItem == null || TextUtils.isEmpty(campaignItem.lockScreen)) {
                        nb.setVisibility(Notification.VISIBILITY_PUBLIC);
                    } else {
                        int visibility = -1;

                        switch (campaignItem.lockScreen) {
                            case "SHOW":
                                visibility = Notification.VISIBILITY_PUBLIC;
                                break;
                            case "HIDE":
                                visibility = Notification.VISIBILITY_SECRET;
                                break;
                        }
                        // Only "SHOW" gives public. "HIDE" and any other value leave -1, which is
                        // the platform's VISIBILITY_SECRET, so an unknown value hides the
                        // notification on the lock screen.
                        if (visibility != Notification.VISIBILITY_PUBLIC) {
                            nb.setVisibility(visibility);
                        } else {
                            nb.setVisibility(Notification.VISIBILITY_PUBLIC);
                        }
                    }
                }

                // Tapping the news area sends the landing broadcast with the content id and URL.
                // The receiver then opens the web view.
                pendingIntentNews = PendingIntent.getBroadcast(this, random.nextInt(),
                        new Intent(ACTION_BELVAVAN_LANDING)
                                .putExtra("REF_TYPE", "REF_TYPE_CONTENT")
                                .putExtra("REF_ID", "REF_ID_CONTENT")
                                .putExtra("REF_VALUE_CONTENT_ID", newsItem.contentId)
                                .putExtra("url", newsItem.url)
                                .putExtra("packageName", getApplicationContext().getPackageName()),
                        PendingIntent.FLAG_UPDATE_CURRENT);

                // The "more" action goes through the same landing broadcast, with an empty URL and
                // its own REF_ID.
                pendingIntentNewsMore = PendingIntent.getBroadcast(this, random.nextInt(),
                        new Intent(ACTION_BELVAVAN_LANDING)
                                .putExtra("REF_TYPE", "REF_TYPE_ACTION")
                                .putExtra("REF_ID", "REF_ID_MORE")
                                .putExtra("url", "")
                                .putExtra("packageName", getApplicationContext().getPackageName()),
                        PendingIntent.FLAG_UPDATE_CURRENT);

                RemoteViews rvNews = new RemoteViews(getPackageName(), R.layout.view_belvavan_notification_news);

                inflateNewsRemoteViews(rvNews, newsItem, br_news_thumbnail, pendingIntentNews, pendingIntentNewsMore);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channelIdPrefix = getString(R.string.lib_name_belvavan) + "_" + Belvavan.getBelvavanNotificationId(this) + "_";
                    // This must equal the channel id created in onCreate, which is built from the
                    // same name and notification id.
                    nb.setChannelId(channelIdPrefix + "PIN");
                }

                notificationNews = nb.setContent(rvNews)
                        .setContentIntent(pendingIntentNews)
                        .build();

                // Set after build so the custom layout is used both collapsed and expanded,
                // whatever the builder chose.
                notificationNews.contentView = rvNews;
                notificationNews.bigContentView = rvNews;
            }

            PendingIntent pendingIntentCamp = null, pendingIntentCampSettings = null;
            Notification notificationCamp = null;

            if (campaignItem != null) {
                // Campaign taps open the web view directly instead of going through the landing
                // broadcast. The settings/close action still uses the broadcast.
                pendingIntentCamp = PendingIntent.getActivity(this, random.nextInt(),
                        new Intent(this, BelvavanWebviewActivity.class)
                                .putExtra("REF_TYPE", "REF_TYPE_CAMPAIGN")
                                .putExtra("REF_VALUE_CAMPAIGN_ID", campaignItem.campaignId)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                .putExtra("webviewYn", campaignItem.webviewYn)
                                .putExtra("url", campaignItem.url)
                                .putExtra("scheme", campaignItem.scheme)
                                .putExtra("package", campaignItem.landingPackage)
                                .putExtra("packageName", getApplicationContext().getPackageName()),
                        PendingIntent.FLAG_UPDATE_CURRENT);

                pendingIntentCampSettings = PendingIntent.getBroadcast(this, random.nextInt(),
                        new Intent(ACTION_BELVAVAN_LANDING)
                                .putExtra("REF_TYPE", "REF_TYPE_ACTION")
                                .putExtra("REF_ID", "REF_ID_CAMPAIGN_SETTINGS")
                                .putExtra("url", "")
                                .putExtra("packageName", getApplicationContext().getPackageName()),
                        PendingIntent.FLAG_UPDATE_CURRENT);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The campaign is shown as a separate notification
                    RemoteViews rvCamp = new RemoteViews(getPackageName(), R.layout.view_belvavan_notification_campaign);
                    inflateCampaignRemoteViews(rvCamp, campaignItem, pendingIntentCamp, pendingIntentCampSettings, false);

                    RemoteViews rvCampExpand = new RemoteViews(getPackageName(), R.layout.view_belvavan_notification_campaign);
                    // Two copies of the same layout: the expanded one passes true, so banner
                    // titles use their expanded view.
                    inflateCampaignRemoteViews(rvCampExpand, campaignItem, pendingIntentCamp, pendingIntentCampSettings, true);

                    Notification.Builder nb = new Notification.Builder(getApplicationContext())
                            .setSmallIcon(getNotificationIconResourceId())
                            .setContentTitle(campaignItem.title)
                            .setContentText(campaignItem.text)
                            .setWhen(when)
                            .setOngoing(true)
                            .setOnlyAlertOnce(true)
                            .setVibrate(new long[]{0, 0})
                            .setPriority(Notification.PRIORITY_MAX)
                            .setContent(rvCamp)
                            .setContentIntent(pendingIntentCamp);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                        nb.setGroup("kr.co.belvavan.lib");
                        nb.setLocalOnly(true);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !TextUtils.isEmpty(campaignItem.lockScreen)) {
                        int visibility = -1;

                        switch (campaignItem.lockScreen) {
                            case "SHOW":
                                visibility = Notification.VISIBILITY_PUBLIC;
                                break;
                            case "HIDE":
                                visibility = Notification.VISIBILITY_SECRET;
                                break;
                        }
                        if (visibility != Notification.VISIBILITY_PUBLIC) {
                            nb.setVisibility(visibility);
                        } else {
                            nb.setVisibility(Notification.VISIBILITY_PUBLIC);
                        }
                    }

                    notificationCamp = nb.build();
                    notificationCamp.contentView = rvCamp;
                    notificationCamp.bigContentView = rvCampExpand;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The campaign is merged into the news notification: collapsed shows the campaign, expanded shows both
                    RemoteViews rvCamp = new RemoteViews(getPackageName(), R.layout.view_belvavan_notification_campaign);
                    inflateCampaignRemoteViews(rvCamp, campaignItem, pendingIntentCamp, pendingIntentCampSettings, false);

                    RemoteViews rvBig = new RemoteViews(getPackageName(), R.layout.view_belvavan_notification_big);
                    inflateNewsRemoteViews(rvBig, newsItem, br_news_thumbnail, pendingIntentNews, pendingIntentNewsMore);
                    inflateCampaignRemoteViews(rvBig, campaignItem, pendingIntentCamp, pendingIntentCampSettings, true);

                    // With no news item, the merged notification is built from the campaign alone,
                    // including the channel id needed on O and later.
                    if (notificationNews == null) {
                        Notification.Builder nb = new Notification.Builder(getApplicationContext())
                                .setSmallIcon(getNotificationIconResourceId())
                                .setContentTitle(campaignItem.title)
                                .setContentText(campaignItem.text)
                                .setWhen(when)
                                .setOngoing(true)
                                .setOnlyAlertOnce(true)
                                .setVibrate(new long[]{0, 0})
                                .setPriority(Notification.PRIORITY_MAX)
                                .setContent(rvBig)
                                .setContentIntent(pendingIntentCamp);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                            nb.setGroup("kr.co.belvavan.lib");
                            nb.setLocalOnly(true);
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !TextUtils.isEmpty(campaignItem.lockScreen)) {
                            int visibility = -1;

                            switch (campaignItem.lockScreen) {
                                case "SHOW":
                                    visibility = Notification.VISIBILITY_PUBLIC;
                                    break;
                                case "HIDE":
                                    visibility = Notification.VISIBILITY_SECRET;
                                    break;
                            }
                            if (visibility != Notification.VISIBILITY_PUBLIC) {
                                nb.setVisibility(visibility);
                            } else {
                                nb.setVisibility(Notification.VISIBILITY_PUBLIC);
                            }
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            String channelIdPrefix = getString(R.string.lib_name_belvavan) + "_" + Belvavan.getBelvavanNotificationId(this) + "_";
                            nb.setChannelId(channelIdPrefix + "PIN");
                        }

                        notificationNews = nb.setContent(rvCamp)
                                .setContentIntent(pendingIntentCamp)
                                .build();
                    }

                    // The collapsed view shows the campaign. The expanded view holds both the news
                    // and campaign sections.
                    notificationNews.contentView = rvCamp;
                    notificationNews.bigContentView = rvBig;
                }
            }

            // Below N, or whenever a main notification exists, it is posted as the foreground
            // notification along with any separate campaign. From N with no news, the campaign
            // notification takes the foreground slot alone.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || notificationNews != null) {
                notifyNotification(notificationNews, notificationCamp);
            } else {
                notifyNotification(notificationCamp, null);
            }
        } catch (Exception | Error e) {
        }

        // Runs even after an exception above, so a failed build does not stop the tick cycle while
        // the screen is on.
        boolean isInteractive = false;

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        if (pm == null || (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH ? pm.isScreenOn() : pm.isInteractive())) {
            isInteractive = true;
        }

        if (isInteractive) {
            Ticker.delay(2 * 1000, tickListener.init());
        }
    }

    void notifyNotification(Notification notificationNews, Notification notificationCampaign) {
        // Image callbacks can arrive after onDestroy. This check keeps them from calling
        // startForeground or posting again.
        if (!isDestroy) {
            // The main notification always uses the base id, so each update replaces the previous
            // one in place.
            startForeground(Belvavan.getBelvavanNotificationId(this), notificationNews);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationCampaign != null) {
                notificationManager.notify(Belvavan.getBelvavanNotificationIdExtra(this), notificationCampaign);
            } else {
                // Cancelling the extra id removes a campaign notification left by an earlier
                // update when this one has none.
                notificationManager.cancel(Belvavan.getBelvavanNotificationIdExtra(this));
            }
        }
    }

    /**
     * A null news item hides the whole news section. rvBig relies on this when a campaign is
     * merged without news.
     */
    void inflateNewsRemoteViews(RemoteViews rvNews, NewsItem newsItem, Bitmap br_news_thumbnail, PendingIntent pendingIntentNews, PendingIntent pendingIntentNewsMore) {
        if (newsItem != null) {
            rvNews.setViewVisibility(R.id.rl_news, View.VISIBLE);
            rvNews.setOnClickPendingIntent(R.id.rl_news, pendingIntentNews);
            rvNews.setOnClickPendingIntent(R.id.rl_news_more, pendingIntentNewsMore);
            // A color of 0 counts as unset and falls back to white background and black text, so a
            // fully transparent color cannot be chosen.
            rvNews.setInt(R.id.rl_news, "setBackgroundColor", newsItem.backgroundColor != 0 ? newsItem.backgroundColor : Color.WHITE);
            rvNews.setTextColor(R.id.tv_news_title, newsItem.textColor != 0 ? newsItem.textColor : Color.BLACK);

            if (br_news_thumbnail != null) {
                rvNews.setViewVisibility(R.id.iv_news_image, View.VISIBLE);
                // The thumbnail goes through BitmapUtil.cache under its URL before being fitted to
                // the thumbnail height.
                Bitmap br_adjust = BitmapUtil.fitToHeight((int) getResources().getDimension(R.dimen.belvavan_type_news_thumbnail_height),
                        BitmapUtil.cache(newsItem.imageUrl, br_news_thumbnail));
                rvNews.setImageViewBitmap(R.id.iv_news_image, br_adjust);
            } else {
                rvNews.setViewVisibility(R.id.iv_news_image, View.GONE);
            }

            // A title that is empty or only whitespace hides the title view. Otherwise the trimmed
            // text is shown.
            if (TextUtils.isEmpty(newsItem.title) || TextUtils.isEmpty(newsItem.title.trim())) {
                rvNews.setViewVisibility(R.id.tv_news_title, View.GONE);
            } else {
                rvNews.setViewVisibility(R.id.tv_news_title, View.VISIBLE);
                rvNews.setTextViewText(R.id.tv_news_title, newsItem.title.trim());
            }
        } else {
            rvNews.setViewVisibility(R.id.rl_news, View.GONE);
        }
    }

    /**
     * Hides every type's section first, because the layout holds all of them and only the one
     * matching the campaign type should show. isShowBanners chooses the expanded or collapsed
     * banner title.
     */
    void inflateCampaignRemoteViews(RemoteViews rvCampaign, CampaignItem campaignItem, PendingIntent pendingIntentCamp, PendingIntent pendingIntentCampSettings, boolean isShowBanners) {
        rvCampaign.setViewVisibility(R.id.rl_campaign_text, View.GONE);
        rvCampaign.setViewVisibility(R.id.rl_campaign_banner, View.GONE);
        rvCampaign.setViewVisibility(R.id.rl_campaign_live_score, View.GONE);
        rvCampaign.setViewVisibility(R.id.rl_campaign_search_rect, View.GONE);
        rvCampaign.setViewVisibility(R.id.rl_campaign_search_round, View.GONE);
        rvCampaign.setViewVisibility(R.id.ll_campaign_shortcut, View.GONE);

        // The shared close button is visible by default. Both search types hide it and wire their
        // own close view.
        rvCampaign.setViewVisibility(R.id.rl_campaign_close, View.VISIBLE);

        rvCampaign.setOnClickPendingIntent(R.id.rl_campaign, pendingIntentCamp);
        rvCampaign.setOnClickPendingIntent(R.id.rl_campaign_close, pendingIntentCampSettings);

        // An unrecognised type stays -1, and no section is made visible; only the close button and
        // tap target remain.
        int type = -1;
        switch (campaignItem.type) {
            case "TEXT": // 텍스트
                type = 0;
                break;
            case "BANNER": // 이미지
                type = 1;
                break;
            case "LIVE_SCORE": // 실시간 스코어
                type = 2;
                break;
            case "SEARCH_RECT": // 사각 검색
                type = 3;
                break;
            case "SEARCH_ROUND": // 원형 검색
                type = 4;
                break;
            case "SHORTCUT": // 바로가기
                type = 5;
                break;
        }
        switch (type) {
            case 0: // 텍스트
                rvCampaign.setViewVisibility(R.id.rl_campaign_text, View.VISIBLE);

                if (!TextUtils.isEmpty(campaignItem.title)) {
                    rvCampaign.setViewVisibility(R.id.rl_campaign_text_header, View.VISIBLE);
                    rvCampaign.setTextViewText(R.id.tv_campaign_text_title, campaignItem.title);
                    if (campaignItem.image != null) {
                        rvCampaign.setViewVisibility(R.id.iv_campaign_text_icon, View.VISIBLE);
                        rvCampaign.setImageViewBitmap(R.id.iv_campaign_text_icon, campaignItem.image);
                    } else {
                        rvCampaign.setViewVisibility(R.id.iv_campaign_text_icon, View.GONE);
                    }
                } else {
                    rvCampaign.setViewVisibility(R.id.rl_campaign_text_header, View.GONE);
                }
                rvCampaign.setTextViewText(R.id.tv_campaign_text_text, campaignItem.text);

                // Campaign colors are applied as given, with no fallback, unlike the news colors.
                rvCampaign.setInt(R.id.rl_campaign_text_divider, "setBackgroundColor", campaignItem.textColor);
                rvCampaign.setTextColor(R.id.tv_campaign_text_title, campaignItem.textColor);
                rvCampaign.setTextColor(R.id.tv_campaign_text_text, campaignItem.textColor);
                rvCampaign.setInt(R.id.rl_campaign_text, "setBackgroundColor", campaignItem.backgroundColor);
                break;
            case 1: { // 이미지
                rvCampaign.setViewVisibility(R.id.rl_campaign_banner, View.VISIBLE);
                rvCampaign.setImageViewBitmap(R.id.iv_campaign_banner, campaignItem.image);

                if (!TextUtils.isEmpty(campaignItem.title)) {
                    rvCampaign.setViewVisibility(R.id.rl_campaign_banner_dim, View.VISIBLE);
                    rvCampaign.setInt(R.id.rl_campaign_banner_dim, "setBackgroundColor", campaignItem.backgroundColor);

                    int sizeType = -1;

                    // "SMALL" maps to 14dp and "LARGE" to 20dp. "MEDIUM" maps to 2, which like any
                    // unknown value hits the default of 17dp.
                    switch (campaignItem.textSize) {
                        case "SMALL":
                            sizeType = 0;
                            break;
                        case "MEDIUM":
                            sizeType = 2;
                            break;
                        case "LARGE":
                            sizeType = 3;
                            break;
                    }

                    float fontSize;
                    switch (sizeType) {
                        case 0:
                            fontSize = getResources().getDimension(R.dimen.belvavan_text_size_14dp);
                            break;
                        case 3:
                            fontSize = getResources().getDimension(R.dimen.belvavan_text_size_20dp);
                            break;
                        default:
                            fontSize = getResources().getDimension(R.dimen.belvavan_text_size_17dp);
                            break;
                    }

                    int resourceId = (isShowBanners ? R.id.tv_campaign_banner_title_expanded : R.id.tv_campaign_banner_title_collapsed);

                    rvCampaign.setViewVisibility(R.id.rl_campaign_banner_dim_expanded, (isShowBanners ? View.VISIBLE : View.GONE));
                    rvCampaign.setViewVisibility(R.id.rl_campaign_banner_dim_collapsed, (!isShowBanners ? View.VISIBLE : View.GONE));

                    // getDimension returns pixels, so the size is set in PX units to avoid scaling
                    // it a second time.
                    rvCampaign.setTextViewTextSize(resourceId, TypedValue.COMPLEX_UNIT_PX, fontSize);
                    rvCampaign.setTextViewText(resourceId, campaignItem.title);
                    rvCampaign.setTextColor(resourceId, campaignItem.textColor);
                } else {
                    rvCampaign.setViewVisibility(R.id.rl_campaign_banner_dim, View.GONE);
                }
            }
            break;
            case 2: // 실시간 스코어
                if (campaignItem.liveScore != null) {
                    rvCampaign.setViewVisibility(R.id.rl_campaign_live_score, View.VISIBLE);

                    if (!TextUtils.isEmpty(campaignItem.liveScore.name)) {
                        rvCampaign.setViewVisibility(R.id.ll_campaign_live_score_content_header, View.VISIBLE);
                        rvCampaign.setTextViewText(R.id.tv_campaign_live_score_content_name, campaignItem.liveScore.name);
                        if (campaignItem.image != null) {
                            rvCampaign.setViewVisibility(R.id.iv_campaign_live_score_content_icon, View.VISIBLE);
                            rvCampaign.setImageViewBitmap(R.id.iv_campaign_live_score_content_icon, campaignItem.image);
                        } else {
                            rvCampaign.setViewVisibility(R.id.iv_campaign_live_score_content_icon, View.GONE);
                        }
                    } else {
                        rvCampaign.setViewVisibility(R.id.ll_campaign_live_score_content_header, View.GONE);
                    }
                    rvCampaign.setTextViewText(R.id.tv_campaign_live_score_content_title, campaignItem.title);
                    // Falls back to a fixed sentence when the campaign has no text.
                    rvCampaign.setTextViewText(R.id.tv_campaign_live_score_content_text, (!TextUtils.isEmpty(campaignItem.text) ? campaignItem.text : "더 많은 경기의 스코어를 확인하세요."));

                    // Emblems loaded in loadCampaignOfPartner go through BitmapUtil.cache under
                    // their URLs before display.
                    rvCampaign.setImageViewBitmap(R.id.iv_campaign_live_score_team_left,
                            BitmapUtil.cache(campaignItem.liveScore.leftTeam.emblemUrl, campaignItem.liveScore.leftTeam.emblem));
                    rvCampaign.setTextViewText(R.id.tv_campaign_live_score_team_left, campaignItem.liveScore.leftTeam.name);
                    // Appending an empty string turns the numeric score into text.
                    rvCampaign.setTextViewText(R.id.tv_campaign_live_score_team_left_score, campaignItem.liveScore.leftTeam.score + "");

                    rvCampaign.setImageViewBitmap(R.id.iv_campaign_live_score_team_right,
                            BitmapUtil.cache(campaignItem.liveScore.rightTeam.emblemUrl, campaignItem.liveScore.rightTeam.emblem));
                    rvCampaign.setTextViewText(R.id.tv_campaign_live_score_team_right, campaignItem.liveScore.rightTeam.name);
                    rvCampaign.setTextViewText(R.id.tv_campaign_live_score_team_right_score, campaignItem.liveScore.rightTeam.score + "");

                    // The leading team's score is highlighted
                    String colorLeft = "#000000", colorRight = "#000000";
                    // Only the higher score gets the highlight color. For example, 2 to 1
                    // highlights the left score, and a tie leaves both black.
                    if (campaignItem.liveScore.leftTeam.score != campaignItem.liveScore.rightTeam.score) {
                        if (campaignItem.liveScore.leftTeam.score > campaignItem.liveScore.rightTeam.score) {
                            colorLeft = "#F94E51";
                        }
                        if (campaignItem.liveScore.leftTeam.score < campaignItem.liveScore.rightTeam.score) {
                            colorRight = "#F94E51";
                        }
                    }

                    rvCampaign.setTextColor(R.id.tv_campaign_live_score_team_left_score, Color.parseColor(colorLeft));
                    rvCampaign.setTextColor(R.id.tv_campaign_live_score_team_right_score, Color.parseColor(colorRight));
                }
                break;
            case 3: // 사각 검색
                // Hides the shared close button and attaches the settings intent to this layout's
                // own close view.
                rvCampaign.setViewVisibility(R.id.rl_campaign_close, View.GONE);
                rvCampaign.setOnClickPendingIntent(R.id.rl_campaign_close_search_rect, pendingIntentCampSettings);

                rvCampaign.setViewVisibility(R.id.rl_campaign_search_rect, View.VISIBLE);
                rvCampaign.setInt(R.id.rl_campaign_search_rect, "setBackgroundColor", campaignItem.backgroundColor);
                if (campaignItem.image != null) {
                    rvCampaign.setViewVisibility(R.id.iv_campaign_search_rect_icon, View.VISIBLE);
                    rvCampaign.setImageViewBitmap(R.id.iv_campaign_search_rect_icon, campaignItem.image);
                } else {
                    rvCampaign.setViewVisibility(R.id.iv_campaign_search_rect_icon, View.GONE);
                }
                rvCampaign.setTextViewText(R.id.tv_campaign_search_rect_keyword, campaignItem.text);
                rvCampaign.setTextColor(R.id.tv_campaign_search_rect_keyword, campaignItem.textColor);
                break;
            case 4: // 원형 검색
                rvCampaign.setViewVisibility(R.id.rl_campaign_close, View.GONE);
                rvCampaign.setOnClickPendingIntent(R.id.rl_campaign_close_search_round, pendingIntentCampSettings);

                rvCampaign.setViewVisibility(R.id.rl_campaign_search_round, View.VISIBLE);
                rvCampaign.setInt(R.id.rl_campaign_search_round, "setBackgroundColor", campaignItem.backgroundColor);
                if (campaignItem.image != null) {
                    rvCampaign.setViewVisibility(R.id.iv_campaign_search_round_icon, View.VISIBLE);
                    rvCampaign.setImageViewBitmap(R.id.iv_campaign_search_round_icon, campaignItem.image);
                } else {
                    rvCampaign.setViewVisibility(R.id.iv_campaign_search_round_icon, View.GONE);
                }
                rvCampaign.setTextViewText(R.id.tv_campaign_search_round_keyword, campaignItem.text);
                rvCampaign.setTextColor(R.id.tv_campaign_search_round_keyword, campaignItem.textColor);
                break;
            case 5: // 바로가기
                rvCampaign.setViewVisibility(R.id.ll_campaign_shortcut, View.VISIBLE);
                rvCampaign.setInt(R.id.ll_campaign_shortcut, "setBackgroundColor", campaignItem.backgroundColor);

                rvCampaign.setViewVisibility(R.id.ll_campaign_shortcut_1, View.GONE);
                rvCampaign.setViewVisibility(R.id.ll_campaign_shortcut_2, View.GONE);
                rvCampaign.setViewVisibility(R.id.ll_campaign_shortcut_3, View.GONE);
                rvCampaign.setViewVisibility(R.id.ll_campaign_shortcut_4, View.GONE);
                rvCampaign.setViewVisibility(R.id.ll_campaign_shortcut_5, View.GONE);

                if (campaignItem.shortcuts != null && campaignItem.shortcuts.size() > 0) {

                    // A fresh time-seeded Random gives each shortcut its own request code, so
                    // their PendingIntents do not replace each other's extras.
                    long when = System.currentTimeMillis();
                    Random random = new Random(when);

                    // Falls through so that every shortcut up to the list size is filled
                    switch (campaignItem.shortcuts.size()) {
                        // For example, 3 shortcuts enter at case 3 and fill slots 3, 2 and 1,
                        // while slots 4 and 5 stay hidden from above. A list longer than 5 matches
                        // no case, so no slot is filled.
                        case 5:
                            inflateCampaignShortcutRemoteViews(campaignItem.campaignId, random, rvCampaign, R.id.ll_campaign_shortcut_5, R.id.iv_campaign_shortcut_5_icon, campaignItem.shortcuts.get(4));
                        case 4:
                            inflateCampaignShortcutRemoteViews(campaignItem.campaignId, random, rvCampaign, R.id.ll_campaign_shortcut_4, R.id.iv_campaign_shortcut_4_icon, campaignItem.shortcuts.get(3));
                        case 3:
                            inflateCampaignShortcutRemoteViews(campaignItem.campaignId, random, rvCampaign, R.id.ll_campaign_shortcut_3, R.id.iv_campaign_shortcut_3_icon, campaignItem.shortcuts.get(2));
                        case 2:
                            inflateCampaignShortcutRemoteViews(campaignItem.campaignId, random, rvCampaign, R.id.ll_campaign_shortcut_2, R.id.iv_campaign_shortcut_2_icon, campaignItem.shortcuts.get(1));
                        case 1:
                            inflateCampaignShortcutRemoteViews(campaignItem.campaignId, random, rvCampaign, R.id.ll_campaign_shortcut_1, R.id.iv_campaign_shortcut_1_icon, campaignItem.shortcuts.get(0));
                    }
                }
                break;
        }
    }

    /**
     * Each shortcut slot gets its own background, icon and PendingIntent. The intent opens the web
     * view with the shortcut's URL, scheme and landing package under the parent campaign id.
     */
    void inflateCampaignShortcutRemoteViews(String campaignId, Random random, RemoteViews rvCampaignShortcut, int linearlayoutResourceId, int imageviewIconResourceId, CampaignItem.ShortcutItem shortcutItem) {
        rvCampaignShortcut.setViewVisibility(linearlayoutResourceId, View.VISIBLE);
        rvCampaignShortcut.setInt(linearlayoutResourceId, "setBackgroundColor", shortcutItem.backgroundColor);

        rvCampaignShortcut.setOnClickPendingIntent(linearlayoutResourceId,
                PendingIntent.getActivity(this, random.nextInt(),
                        new Intent(this, BelvavanWebviewActivity.class)
                                .putExtra("REF_TYPE", "REF_TYPE_CAMPAIGN")
                                .putExtra("REF_VALUE_CAMPAIGN_ID", campaignId)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                .putExtra("url", (shortcutItem != null ? shortcutItem.url : null))
                                .putExtra("scheme", (shortcutItem != null ? shortcutItem.scheme : null))
                                .putExtra("package", (shortcutItem != null ? shortcutItem.landingPackage : null))
                                .putExtra("packageName", getApplicationContext().getPackageName()),
                        PendingIntent.FLAG_UPDATE_CURRENT));

        // A shortcut whose icon failed or had no URL shows its slot without an icon.
        if (shortcutItem.icon != null) {
            rvCampaignShortcut.setViewVisibility(imageviewIconResourceId, View.VISIBLE);
            rvCampaignShortcut.setImageViewBitmap(imageviewIconResourceId, shortcutItem.icon);
        } else {
            rvCampaignShortcut.setViewVisibility(imageviewIconResourceId, View.GONE);
        }
    }

    ////////////////////////////////////////////////////////

    boolean isDestroy;
    /**
     * isDestroy is set in onDestroy and checked by notifyNotification. isServiceInit makes
     * first-start work in onStartCommand run once per instance.
     */
    boolean isServiceInit;

    @Override
    public final IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        IntentFilter iflt = new IntentFilter();
        iflt.addAction(Intent.ACTION_SCREEN_ON);
        iflt.addAction(Intent.ACTION_SCREEN_OFF);
        iflt.addAction(Intent.ACTION_USER_PRESENT);
        iflt.addAction(ACTION_BELVAVAN_ATTACH);
        iflt.addAction(ACTION_BELVAVAN_DETACH);

        registerReceiver(receiver, iflt);
        // Landing broadcasts open the web view, so only a sender holding this app's signature
        // permission (its own notifications) reaches them.
        registerReceiver(receiver, new IntentFilter(ACTION_BELVAVAN_LANDING),
                getPackageName() + ".permission.BELVAVAN_LANDING", null);

        // Records when the service started running. onDestroy removes the value.
        BelvavanPrefUtil.setLatestServiceRunningMs(this, System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(
                    Context.NOTIFICATION_SERVICE);

            String name = getString(R.string.lib_name_belvavan);
            notificationManager.createNotificationChannelGroup(
                    new NotificationChannelGroup("kr.co.belvavan.lib", name));

            String channelIdPrefix = name + "_" + Belvavan.getBelvavanNotificationId(this) + "_";
            // High importance with lights and vibration turned off, matching the zero vibration
            // pattern the builders set.
            NotificationChannel channelBelvavan = new NotificationChannel(channelIdPrefix + "PIN",
                    name, NotificationManager.IMPORTANCE_HIGH);
            channelBelvavan.setGroup("kr.co.belvavan.lib");
            channelBelvavan.setDescription(channelIdPrefix + "PIN");
            channelBelvavan.enableLights(false);
            channelBelvavan.enableVibration(false);
            channelBelvavan.setVibrationPattern(new long[]{0, 0});

            notificationManager.createNotificationChannel(channelBelvavan);
        }
    }

    @Override
    public final void onDestroy() {
        // Set first, so image callbacks that arrive during or after teardown skip posting.
        isDestroy = true;

        unregisterReceiver(receiver);

        Ticker.delay(2 * 1000);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Both ids are cancelled, covering a separate campaign notification as well as the main
        // one.
        notificationManager.cancel(Belvavan.getBelvavanNotificationId(this));
        notificationManager.cancel(Belvavan.getBelvavanNotificationIdExtra(this));

        BelvavanPrefUtil.removeLatestServiceRunningMs(this);

        // Deletes the same group and channel ids that onCreate created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.lib_name_belvavan);
            notificationManager.deleteNotificationChannelGroup("kr.co.belvavan.lib");

            String channelIdPrefix = name + "_" + Belvavan.getBelvavanNotificationId(this) + "_";
            notificationManager.deleteNotificationChannel(channelIdPrefix + "PIN");
        }

        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        onStartCommand(intent);
        // START_STICKY lets the system restart the service with a null intent, which
        // onStartCommand(Intent) handles by only broadcasting an attach.
        return START_STICKY;
    }

    void onStartCommand(Intent intent) {
        // Stops at once when notifications are not available, before any broadcast or load.
        if (!Belvavan.isAvailableNotification(this)) {
            stopSelf();
            return;
        }

        // An intent without a packageName, including a sticky restart's null intent, only
        // announces this instance.
        if (intent == null || intent.getExtras() == null || !intent.hasExtra("packageName")) {
            sendBroadcastAttach();
            return;
        }

        // A packageName that differs from this app's means the intent came from another app's copy
        // of this library.
        boolean isDiff = !getApplicationContext().getPackageName()
                .equals(intent.getStringExtra("packageName"));

        if (isDiff) {
            // A foreign intent whose preference bundle does not match this app's stops this
            // service. A matching one is re-announced with its notifyDataSetChanged value.
            if (!BelvavanPrefUtil.compare(getApplicationContext(), intent.getExtras())) {
                stopSelf();
                return;
            }
            sendBroadcastAttach(intent.getLongExtra("notifyDataSetChanged", 0l));
            return;
        }

        // notifyDataSetChanged is a marker value. An intent whose value equals the last one stored
        // is handled once, so repeats or echoes of the same value do nothing.
        final long notifyDataChanged = intent.getLongExtra("notifyDataSetChanged", 0l);

        if (notifyDataChanged > 0) {
            if (BelvavanPrefUtil.getLatestNotifyBroadcastReceiveMs(this) != notifyDataChanged) {
                BelvavanPrefUtil.setLatestNotifyBroadcastReceiveMs(this, notifyDataChanged);

                // The first start shows the loading placeholder and does a full loadFirst. Later
                // starts discard partner campaigns and reload them before showing the next item.
                if (!isServiceInit) {
                    isServiceInit = true;
                    sendBroadcastAttach();
                    showWaitingNotification();
                    loadFirst(true);
                } else {
                    // Clears campaigns and both notifications, then shows the placeholder until
                    // the partner refresh is accepted and loadNext runs.
                    BelvavanPrefUtil.clearCampaignAllPartners(this);

                    tickListener.init();

                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(Belvavan.getBelvavanNotificationId(this));
                    notificationManager.cancel(Belvavan.getBelvavanNotificationIdExtra(this));

                    showWaitingNotification();

                    CampaignController.updatePartners(this, new ConsumerAdapter() {
                        @Override
                        public void onAccept() {
                            super.onAccept();
                            loadNext();
                        }
                    });
                }

                return;
            }
        } else if (!isServiceInit) {
            isServiceInit = true;

            // Without a marker, first-start work runs only if the last attach was more than one
            // tick period ago, with period in seconds times 1000. Otherwise isServiceInit is still
            // set and nothing else happens.
            if (Math.abs(System.currentTimeMillis() - BelvavanPrefUtil.getLatestAttachBroadcastReceiveMs(this)) > tickListener.period * 1000l) {
                BelvavanPrefUtil.setLatestAttachBroadcastReceiveMs(this, System.currentTimeMillis());

                // An intent that is itself an attach broadcast does not re-announce, so instances
                // do not echo attaches back and forth.
                if (!ACTION_BELVAVAN_ATTACH.equals(intent.getAction())) {
                    showWaitingNotification();
                    sendBroadcastAttach();
                }
                // Refreshes data without loading, since isFromNext is false. The first real
                // notification then comes from the tick.
                loadFirst(false);

                return;
            }
        }
    }

    /**
     * Announces this app's preference bundle without a change marker.
     */
    void sendBroadcastAttach() {
        sendBroadcastAttach(0l);
    }

    void sendBroadcastAttach(long notifyDataChanged) {
        // The full preference bundle travels with the broadcast. Receiving instances compare it in
        // onStartCommand through BelvavanPrefUtil.compare.
        Intent intent = new Intent(ACTION_BELVAVAN_ATTACH)
                .putExtras(BelvavanPrefUtil.get(getApplicationContext()));
        // A marker is attached only when positive, matching the check at the start of
        // onStartCommand.
        if (notifyDataChanged > 0) {
            intent.putExtra("notifyDataSetChanged", notifyDataChanged);
        }
        sendBroadcast(intent);
    }

    /**
     * Shows a minimal-priority loading layout under the main notification id, so the first real
     * notification replaces it in place. Failures are only printed.
     */
    void showWaitingNotification() {
        try {
            Notification notification = new Notification.Builder(getApplicationContext())
                    .setSmallIcon(getNotificationIconResourceId())
                    .setContentTitle("")
                    .setContentText("")
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_MIN)
                    .setContent(
                            new RemoteViews(getPackageName(), R.layout.view_belvavan_notification_loading))
                    .build();

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(Belvavan.getBelvavanNotificationId(this), notification);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }
}
