/*
 * Turns one object of the server's campaign list into public fields, and hands the nested
 * liveScore, teams and shortcuts to their own fromJson. Each fromJson fills the object it is
 * called on and returns it, so new CampaignItem().fromJson(o) builds and parses in one step.
 * Strings read through JsonUtil.getString are null when missing. type and textSize instead fall
 * back to "", and colours fall back to a white background and black text. No bitmap field is set
 * by this parsing.
 */
package kr.co.belvavan.lib.model;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import kr.co.belvavan.lib.util.JsonUtil;

/**
 * One campaign card of a partner, as the server's campaign list gives it. type is one of TEXT,
 * BANNER, LIVE_SCORE, SEARCH_RECT, SEARCH_ROUND, SHORTCUT; the bitmaps are filled on the device.
 */
public class CampaignItem {
    public String campaignId;
    /**
     * type and textSize start as "" and stay "" when the key is missing, so equals on them never
     * meets null after fromJson.
     */
    public String type = "";
    public String title;
    public String text;
    /** SMALL, MEDIUM or LARGE: the banner title's size. */
    public String textSize = "";
    public String imageUrl;
    public Bitmap image;
    public String url;
    public String scheme;
    public String landingPackage;
    /** "Y" opens url in the library's web view, otherwise in the app that takes it. */
    public String webviewYn;
    /** SHOW or HIDE on the lock screen. */
    public String lockScreen;
    public int backgroundColor;
    public int textColor;
    /**
     * liveScore stays null when the JSON has no liveScore object.
     */
    public LiveScore liveScore;
    /**
     * shortcuts is null when the key is missing and an empty list when the array is empty.
     */
    public ArrayList<ShortcutItem> shortcuts;

    public static class ShortcutItem {
        public String iconUrl;
        public Bitmap icon;
        public String url;
        public String scheme;
        public String landingPackage;
        public int backgroundColor;

        public ShortcutItem fromJson(JSONObject json) {
            iconUrl = JsonUtil.getString(json, "iconUrl");
            url = JsonUtil.getString(json, "url");
            scheme = JsonUtil.getString(json, "scheme");
            landingPackage = JsonUtil.getString(json, "package");
            // A missing or unreadable shortcut colour falls back to white.
            backgroundColor = JsonUtil.getColor(json, "backgroundColor", Color.WHITE);
            return this;
        }
    }

    public static class LiveScore {
        public String name;
        public Team leftTeam;
        public Team rightTeam;

        public LiveScore fromJson(JSONObject json) {
            name = JsonUtil.getString(json, "name");
            // Each team is null when its object is absent, so a score may have only one side.
            leftTeam = json.optJSONObject("leftTeam") == null ? null : new Team().fromJson(json.optJSONObject("leftTeam"));
            rightTeam = json.optJSONObject("rightTeam") == null ? null : new Team().fromJson(json.optJSONObject("rightTeam"));
            return this;
        }
    }

    public static class Team {
        public String name;
        public String emblemUrl;
        public Bitmap emblem;
        public int score;

        public Team fromJson(JSONObject json) {
            name = JsonUtil.getString(json, "name");
            emblemUrl = JsonUtil.getString(json, "emblemUrl");
            // A missing score reads as 0.
            score = json.optInt("score", 0);
            return this;
        }
    }

    public CampaignItem fromJson(JSONObject json) {
        campaignId = JsonUtil.getString(json, "campaignId");
        type = json.optString("type", "");
        title = JsonUtil.getString(json, "title");
        text = JsonUtil.getString(json, "text");
        textSize = json.optString("textSize", "");
        imageUrl = JsonUtil.getString(json, "imageUrl");
        url = JsonUtil.getString(json, "url");
        scheme = JsonUtil.getString(json, "scheme");
        landingPackage = JsonUtil.getString(json, "package");
        webviewYn = JsonUtil.getString(json, "webviewYn");
        lockScreen = JsonUtil.getString(json, "lockScreen");
        backgroundColor = JsonUtil.getColor(json, "backgroundColor", Color.WHITE);
        textColor = JsonUtil.getColor(json, "textColor", Color.BLACK);

        // liveScore is only ever set here, so reusing one instance keeps an earlier liveScore when
        // the new JSON lacks one.
        if (json.optJSONObject("liveScore") != null) {
            liveScore = new LiveScore().fromJson(json.optJSONObject("liveScore"));
        }
        JSONArray shortcutArray = json.optJSONArray("shortcuts");
        if (shortcutArray != null) {
            shortcuts = new ArrayList<>();
            for (int i = 0; i < shortcutArray.length(); i++) {
                // Entries that aren't objects are skipped, so [{..}, "x", {..}] gives two
                // shortcuts.
                if (shortcutArray.optJSONObject(i) != null) {
                    shortcuts.add(new ShortcutItem().fromJson(shortcutArray.optJSONObject(i)));
                }
            }
        }
        return this;
    }
}
