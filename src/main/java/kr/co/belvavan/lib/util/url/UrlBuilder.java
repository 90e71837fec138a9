package kr.co.belvavan.lib.util.url;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the URLs the library opens or requests: an empty URL is the campaign server's own page,
 * one starting with "/" a path on that server, and the parameters added go on as query
 * parameters. The server's address is the manifest meta-data "kr.co.belvavan.lib.server".
 */
public class UrlBuilder {

    public static final String SERVER_META_DATA = "kr.co.belvavan.lib.server";

    final Context context;
    /**
     * Keeps the order of adding; adding a name again replaces its value in the same place.
     */
    final Map<String, String> parameters = new LinkedHashMap<>();

    public UrlBuilder(Context context) {
        this.context = context;
    }

    public UrlBuilder addParameter(String name, String value) {
        parameters.put(name, value);
        return this;
    }

    public String build(String url) {
        if (TextUtils.isEmpty(url)) {
            url = getServer() + "/";
        } else if (url.startsWith("/")) {
            url = getServer() + url;
        }

        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            // Values are percent-encoded here and added after any query the URL already has.
            builder.appendQueryParameter(parameter.getKey(), parameter.getValue());
        }
        return builder.build().toString();
    }

    /** The server's address without a trailing "/", or "" when the manifest names none. */
    public String getServer() {
        try {
            // metaData is null when the application declares none.
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String server = metaData == null ? null : metaData.getString(SERVER_META_DATA);
            if (server != null) {
                // Only one trailing "/" is removed.
                return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return "";
    }
}
