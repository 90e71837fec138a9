/*
 * Fetches the campaign server's config, news, partner list and each partner's campaigns, writes
 * every answer into BelvavanPrefUtil, and later reads the stored JSON back as model lists. Every
 * fetch goes through get(), and a Reply parses and stores the body. A Reply that returns true lets
 * get report success itself. A Reply that returns false has passed the consumer on, as
 * updatePartners does to updateCampaigns. setCampaignEnable joins a config fetch to the stored
 * enable flag and the bar's attach or detach. updateCampaigns sends one request per partner and
 * joins their answers with a countdown that its callbacks share.
 */
package kr.co.belvavan.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import kr.co.belvavan.lib.listener.Consumer;
import kr.co.belvavan.lib.listener.OnCampaignEnableChangedListener;
import kr.co.belvavan.lib.model.CampaignItem;
import kr.co.belvavan.lib.model.NewsItem;
import kr.co.belvavan.lib.util.ImageDownloader;
import kr.co.belvavan.lib.util.JsonUtil;
import kr.co.belvavan.lib.util.url.UrlBuilder;

/**
 * Talks to the campaign server (its address: UrlBuilder) and keeps what it answers in
 * BelvavanPrefUtil: GET /config (update periods in minutes and managementExcludedPackageNames),
 * /news, /partners and /partners/{packageName}/campaigns, each JSON. Answers come on the main
 * thread; the consumers hear onSuccess once everything asked for is stored, else onError.
 */
public final class CampaignController {

    /**
     * The Reply parses before it stores, so a malformed body throws, get reports onError, and
     * nothing after the parse is written.
     */
    interface Reply {
        /** Stores the answer; false when it hands the consumer on itself. */
        boolean onReply(String body) throws Exception;
    }

    /**
     * The consumer may be null. A request ends in onError (network error or a throwing Reply), in
     * onSuccess when the Reply returns true, or in nothing here when the Reply returns false.
     */
    static void get(Context context, String path, final Reply reply, final Consumer consumer) {
        String url = new UrlBuilder(context)
                .addParameter("packageName", context.getApplicationContext().getPackageName())
                .build(path);
        StringRequest request = new StringRequest(Request.Method.GET, url, body -> {
            boolean done;
            try {
                done = reply.onReply(body);
            } catch (Exception | Error e) {
                fail(consumer);
                return;
            }
            // A false result means the Reply has handed the consumer to a later request, which
            // answers it.
            if (done) succeed(consumer);
        }, error -> fail(consumer));
        // With caching off, each call reaches the server, so the stored update times mark real
        // fetches.
        request.setShouldCache(false);
        // The queue is the process-wide one in ImageDownloader, which image loads also use.
        ImageDownloader.getInstance(context).getRequestQueue().add(request);
    }

    /**
     * The one-argument update overloads pass a null consumer, so both helpers ignore null.
     */
    static void succeed(Consumer consumer) {
        if (consumer != null) consumer.onSuccess();
    }

    static void fail(Consumer consumer) {
        if (consumer != null) consumer.onError();
    }

    /**
     * Disabling is stored at once and detaches the bar. Enabling first asks the server's config,
     * which may exclude this app; then the bar is attached. The first call of either records the
     * install time that marks init as done.
     */
    static void setCampaignEnable(final Context context, boolean isEnable, final OnCampaignEnableChangedListener listener) {
        // Disabling never contacts the server, so the listener hears the result before this method
        // returns.
        if (!isEnable) {
            markInstalled(context);
            BelvavanPrefUtil.setCampaignEnabled(context, false);
            // setPackage limits the detach broadcast to receivers in this app.
            context.sendBroadcast(new Intent(BelvavanService.ACTION_BELVAVAN_DETACH).setPackage(context.getPackageName()));
            // The listener gets what Belvavan.isCampaignEnable reads back, not the argument.
            if (listener != null) listener.onEnableChanged(Belvavan.isCampaignEnable(context));
            return;
        }

        // Nothing is stored for enabling until the config answer has been stored.
        updateConfig(context, new Consumer() {
            @Override
            public void onSuccess() {
                markInstalled(context);
                // A config that lists this app in managementExcludedPackageNames keeps the
                // campaign disabled even though enabling was asked for.
                BelvavanPrefUtil.setCampaignEnabled(context, !BelvavanPrefUtil.isExcludedFromServer(context));
                if (Belvavan.isCampaignEnable(context)) {
                    Belvavan.attachWithNotifyDataSetChanged(context);
                }
                if (listener != null) listener.onEnableChanged(Belvavan.isCampaignEnable(context));
            }

            @Override
            public void onError() {
                if (listener != null) {
                    // The listener's context field is filled before its callbacks run. On error
                    // nothing is stored, so init stays unmarked if the very first call fails, and
                    // onEnableChanged reports the unchanged stored state.
                    listener.context = context;
                    listener.onEnableChangedError();
                    listener.onEnableChanged(Belvavan.isCampaignEnable(context));
                }
            }
        });
    }

    /** Registers the stored state again, as setCampaignEnable does. */
    static void updateCampaign(Context context, boolean isEnable, OnCampaignEnableChangedListener listener) {
        setCampaignEnable(context, isEnable, listener);
    }

    static void markInstalled(Context context) {
        // A value of 0 or less means unset, so only the first call records a time and later calls
        // keep it.
        if (BelvavanPrefUtil.getInstalled(context) <= 0L) {
            BelvavanPrefUtil.setInstalled(context, System.currentTimeMillis());
        }
    }

    /** The server's config decides exclusion, the one server-side part of the enable state. */
    static void syncCampaignEnable(Context context, Consumer consumer) {
        updateConfig(context, consumer);
    }

    static void refreshExcludedPartner(Context context, Consumer consumer) {
        updateConfig(context, consumer);
    }

    static void checkExcludedPartner(Context context, Consumer consumer) {
        updateConfig(context, consumer);
    }

    /** Forgets the config and the update periods, so everything is fetched anew next time. */
    static void clearAll(Context context) {
        // The config time goes to 0, but the news and campaign update times are kept; only their
        // periods are removed.
        BelvavanPrefUtil.setConfigUpdate(context, 0L);
        BelvavanPrefUtil.removeConfigUpdatePeriod(context);
        BelvavanPrefUtil.removeNewsUpdatePeriod(context);
        BelvavanPrefUtil.removeCampaignUpdatePeriod(context);
    }

    static void updateConfig(final Context context, Consumer consumer) {
        get(context, "/config", body -> {
            // A body that isn't a JSON object throws here, before any period is written.
            JSONObject config = new JSONObject(body);
            // Each period is written only when its key is present, so a config without one keeps
            // the stored value.
            if (config.has("configUpdatePeriod")) BelvavanPrefUtil.setConfigUpdatePeriod(context, config.getInt("configUpdatePeriod"));
            if (config.has("newsUpdatePeriod")) BelvavanPrefUtil.setNewsUpdatePeriod(context, config.getInt("newsUpdatePeriod"));
            if (config.has("campaignUpdatePeriod")) BelvavanPrefUtil.setCampaignUpdatePeriod(context, config.getInt("campaignUpdatePeriod"));

            boolean excluded = false;
            JSONArray excludedPackageNames = config.optJSONArray("managementExcludedPackageNames");
            // A missing array means the app is not excluded, and the stored exclusion is still
            // overwritten with false, which lifts an earlier exclusion.
            for (int i = 0; excludedPackageNames != null && i < excludedPackageNames.length(); i++) {
                // The flags are ORed, so one match is enough. For example, with the list ["a",
                // "com.x"] and this app being com.x, excluded becomes true.
                excluded |= context.getApplicationContext().getPackageName().equals(excludedPackageNames.optString(i));
            }
            BelvavanPrefUtil.setExcludedFromServer(context, excluded);
            // The config time is stamped last, only after every field above was stored.
            BelvavanPrefUtil.setConfigUpdate(context, System.currentTimeMillis());
            return true;
        }, consumer);
    }

    static void updateNews(Context context) {
        updateNews(context, null);
    }

    static void updateNews(final Context context, Consumer consumer) {
        get(context, "/news", body -> {
            // The array is parsed only to reject a malformed body; the raw text is what gets
            // stored.
            new JSONArray(body);
            BelvavanPrefUtil.setNews(context, body);
            BelvavanPrefUtil.setNewsUpdate(context, System.currentTimeMillis());
            return true;
        }, consumer);
    }

    static void updatePartners(Context context) {
        updatePartners(context, null);
    }

    /** Stores the partner list (dropping the campaigns of partners gone), then their campaigns. */
    static void updatePartners(final Context context, final Consumer consumer) {
        get(context, "/partners", body -> {
            JSONArray partners = new JSONArray(body);
            ArrayList<String> packageNames = new ArrayList<>();
            for (int i = 0; i < partners.length(); i++) {
                // Entries with a missing or empty packageName get no campaign fetch, but they stay
                // in the partner list that is stored.
                String packageName = JsonUtil.getString(partners.getJSONObject(i), "packageName");
                if (!TextUtils.isEmpty(packageName)) packageNames.add(packageName);
            }
            BelvavanPrefUtil.updatePartnerManagement(context, partners, packageNames);
            // With no usable partner, there are no campaigns to wait for, so the overall campaign
            // time is stamped and get reports success.
            if (packageNames.isEmpty()) {
                BelvavanPrefUtil.setCampaignUpdate(context, System.currentTimeMillis());
                return true;
            }
            // The consumer goes on to updateCampaigns, so the caller hears of success or failure
            // only after every campaign fetch has answered.
            updateCampaigns(context, packageNames, consumer);
            return false;
        }, consumer);
    }

    static void updateCampaigns(Context context, ArrayList<String> packageNames) {
        updateCampaigns(context, packageNames, null);
    }

    /**
     * Fetches each partner's campaigns and stamps the partner's campaignUpdate; the overall
     * campaign update time is stamped when all partners were fetched without error.
     */
    static void updateCampaigns(final Context context, final ArrayList<String> packageNames, final Consumer consumer) {
        // An empty list succeeds at once and leaves the campaign update time as it is.
        if (packageNames.isEmpty()) {
            succeed(consumer);
            return;
        }
        // One-element arrays let the anonymous consumer change the counter and the flag. Volley
        // answers on the main thread, so the decrements never overlap.
        final int[] left = {packageNames.size()};
        final boolean[] failed = {false};
        Consumer each = new Consumer() {
            @Override
            public void onSuccess() {
                done();
            }

            @Override
            public void onError() {
                failed[0] = true;
                done();
            }

            void done() {
                // Only the last answer decides, and the consumer hears once. For example, with 3
                // partners where the second fails, left goes 3→2→1→0 and onError comes at the
                // third answer.
                if (--left[0] > 0) return;
                if (failed[0]) {
                    fail(consumer);
                    return;
                }
                // The overall time is stamped only when this fetch covered every stored partner. A
                // call with ["a"] while the stored partners are a and b stores a's campaigns and
                // succeeds, but stamps nothing overall.
                if (packageNames.containsAll(partnerPackageNames(context))) {
                    BelvavanPrefUtil.setCampaignUpdate(context, System.currentTimeMillis());
                }
                succeed(consumer);
            }
        };
        for (final String packageName : packageNames) {
            get(context, "/partners/" + Uri.encode(packageName) + "/campaigns", body -> {
                new JSONArray(body);
                BelvavanPrefUtil.setCampaignOfPartner(context, packageName, body);
                // If stamping throws, this partner counts as failed even though its campaigns were
                // already stored.
                stampPartner(context, packageName);
                return true;
            }, each);
        }
    }

    /**
     * A missing or unreadable stored list gives an empty list, not an exception.
     */
    static ArrayList<String> partnerPackageNames(Context context) {
        ArrayList<String> packageNames = new ArrayList<>();
        try {
            JSONArray partners = new JSONArray(BelvavanPrefUtil.getPartnersManagement(context));
            for (int i = 0; i < partners.length(); i++) {
                packageNames.add(JsonUtil.getString(partners.getJSONObject(i), "packageName"));
            }
        } catch (Exception ignore) {
        }
        return packageNames;
    }

    static void stampPartner(Context context, String packageName) throws Exception {
        String partnersManagement = BelvavanPrefUtil.getPartnersManagement(context);
        // With no stored partner list, no partner gets a time.
        if (TextUtils.isEmpty(partnersManagement)) return;
        JSONArray partners = new JSONArray(partnersManagement);
        for (int i = 0; i < partners.length(); i++) {
            // Every entry with this packageName is stamped, duplicates included.
            if (packageName.equals(JsonUtil.getString(partners.getJSONObject(i), "packageName"))) {
                partners.getJSONObject(i).put("campaignUpdate", System.currentTimeMillis());
            }
        }
        // The whole list is written back, along with any nextIndex and other fields it holds.
        BelvavanPrefUtil.setPartnersManagement(context, partners.toString());
    }

    static ArrayList<NewsItem> getNews(Context context) {
        ArrayList<NewsItem> news = new ArrayList<>();
        try {
            // A failure partway keeps the items parsed so far. An array such as [obj, "x", obj]
            // yields only the first item, and missing or unreadable stored news yields an empty
            // list.
            JSONArray array = new JSONArray(BelvavanPrefUtil.getNews(context));
            for (int i = 0; i < array.length(); i++) {
                news.add(new NewsItem().fromJson(array.getJSONObject(i)));
            }
        } catch (Exception ignore) {
        }
        return news;
    }

    static ArrayList<CampaignItem> getCampaigns(Context context, String packageName) {
        ArrayList<CampaignItem> campaigns = new ArrayList<>();
        try {
            // This reads like getNews: an unreadable entry ends the list there, and a partner with
            // nothing stored yields an empty list.
            JSONArray array = new JSONArray(BelvavanPrefUtil.getCampaignOfPartner(context, packageName));
            for (int i = 0; i < array.length(); i++) {
                campaigns.add(new CampaignItem().fromJson(array.getJSONObject(i)));
            }
        } catch (Exception ignore) {
        }
        return campaigns;
    }
}
