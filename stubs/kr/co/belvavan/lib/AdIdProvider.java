// Stand-in: the advertising id service (Google Play services) is not served on Maven Central, so
// there is no id to give: the callback always hears onError, and pages get gaid=UNKNOWN.
package kr.co.belvavan.lib;

import android.content.Context;

public final class AdIdProvider {

    public interface Callback {
        void onError(Exception e);

        void onResult(String advertisingId);
    }

    public static void provideAdId(Context context, Callback callback) {
        callback.onError(new IllegalStateException("advertising id service not available"));
    }
}
