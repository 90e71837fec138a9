package kr.co.belvavan.lib.model;

import org.json.JSONObject;

import kr.co.belvavan.lib.util.JsonUtil;

/**
 * One partner app in the stored partner list: the server gives packageName and
 * campaignUpdatePeriod (minutes); campaignUpdate (when its campaigns were fetched) and nextIndex
 * (the campaign to show next) are kept on the device.
 */
public class PartnerInfo {
    public String packageName;
    public long campaignUpdate;
    public int campaignUpdatePeriod;
    public int nextIndex;

    public PartnerInfo fromJson(JSONObject json) {
        packageName = JsonUtil.getString(json, "packageName");
        // Missing values read as 0: campaignUpdate 0 means the campaigns were never fetched, and
        // nextIndex starts at the first campaign.
        campaignUpdate = json.optLong("campaignUpdate", 0L);
        campaignUpdatePeriod = json.optInt("campaignUpdatePeriod", 0);
        nextIndex = json.optInt("nextIndex", 0);
        return this;
    }
}
