/*
 * Keeps the last loaded banner in a static field shared by every instance, so cleanup can be
 * called without one. cleanup destroys the held ad and clears the field, and does nothing when
 * none is held. Errors are logged with the activity's class name.
 */
package app.lock.core.ui;

import android.app.Activity;
import android.util.Log;

import com.facebook.ads.AdListener;
import com.facebook.ads.NativeBannerAd;

/** Keeps the banner that loaded, until {@link #cleanup()}; a failed load is logged. */
public class NativeAdListener implements AdListener {
    private static NativeBannerAd loadedAd;
    public Activity activity;

    public NativeAdListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(NativeBannerAd ad) {
        loadedAd = ad;
    }

    @Override
    public void onError(NativeBannerAd ad, String errorMessage) {
        Log.e("NativeAd", activity.getLocalClassName() + ": " + errorMessage);
    }

    public static void cleanup() {
        if (loadedAd != null) {
            loadedAd.destroy();
            loadedAd = null;
        }
    }
}
