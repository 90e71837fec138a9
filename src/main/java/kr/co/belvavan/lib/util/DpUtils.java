package kr.co.belvavan.lib.util;

import android.content.Context;

import kim.uno.app.util.DimenUtil;

/** The library's name for the app's dp helper, DimenUtil. */
public final class DpUtils {

    /**
     * Hands straight on to DimenUtil, so both give the same pixel count for the same dp.
     */
    public static float dpToPx(Context context, float dp) {
        return DimenUtil.dpToPx(context, dp);
    }

    /**
     * Same value as DimenUtil.getScreenWidth.
     */
    public static int getScreenWidth(Context context) {
        return DimenUtil.getScreenWidth(context);
    }
}
