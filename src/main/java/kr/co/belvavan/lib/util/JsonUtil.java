package kr.co.belvavan.lib.util;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONObject;

/** Null-tolerant reads of the campaign server's JSON. */
public final class JsonUtil {

    /** The string under key, or null when it is missing or JSON null. */
    public static String getString(JSONObject json, String key) {
        // isNull is checked first because optString turns a JSON null into the text "null".
        return json == null || json.isNull(key) ? null : json.optString(key, null);
    }

    /** A "#RRGGBB" or "#AARRGGBB" colour under key, or def when missing or unreadable. */
    public static int getColor(JSONObject json, String key, int def) {
        String value = getString(json, key);
        try {
            // parseColor throws IllegalArgumentException on an unknown form; "#FF0000", for
            // example, gives 0xFFFF0000.
            return value == null ? def : Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    /** A copy of the array without the element at index. */
    public static JSONArray remove(JSONArray array, int index) {
        JSONArray result = new JSONArray();
        // An index outside 0..length-1 removes nothing and gives an equal copy.
        for (int i = 0; i < array.length(); i++) {
            if (i != index) {
                result.put(array.opt(i));
            }
        }
        return result;
    }
}
