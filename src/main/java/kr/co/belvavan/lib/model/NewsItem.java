package kr.co.belvavan.lib.model;

import org.json.JSONObject;

import kr.co.belvavan.lib.util.JsonUtil;

/** One news card of the bar, as the campaign server's news list gives it. */
public class NewsItem {
    public String contentId;
    public String title;
    public String text;
    public String url;
    public String imageUrl;
    /** An app the news is about; the news is skipped where that app is already installed. */
    public String packageName;
    /** 0 leaves the bar's own colours. */
    public int backgroundColor;
    public int textColor;

    public NewsItem fromJson(JSONObject json) {
        contentId = JsonUtil.getString(json, "contentId");
        title = JsonUtil.getString(json, "title");
        text = JsonUtil.getString(json, "text");
        url = JsonUtil.getString(json, "url");
        imageUrl = JsonUtil.getString(json, "imageUrl");
        packageName = JsonUtil.getString(json, "packageName");
        // A missing colour reads as 0, so it can't be told apart from a colour given as 0.
        backgroundColor = JsonUtil.getColor(json, "backgroundColor", 0);
        textColor = JsonUtil.getColor(json, "textColor", 0);
        return this;
    }
}
