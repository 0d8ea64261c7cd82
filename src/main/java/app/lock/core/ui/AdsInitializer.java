/*
 * Initializes the ad SDK from the constructor, only when the SDK reports it is not yet
 * initialized, so constructing it again does not initialize twice.
 */
package app.lock.core.ui;

import android.app.Activity;

import com.facebook.ads.AudienceNetworkAds;

/** Makes sure the ad SDK is initialised before an ad loads. */
public class AdsInitializer {

    public AdsInitializer(Activity activity) {
        if (!AudienceNetworkAds.isInitialized(activity)) {
            AudienceNetworkAds.initialize(activity);
        }
    }
}
