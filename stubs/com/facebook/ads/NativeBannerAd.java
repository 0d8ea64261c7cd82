/*
 * Stand-in for the Audience Network native banner (an ad service is not rebuilt here). It shows no
 * ad: every load answers "no fill" through the listener's error callback.
 */
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd {
    private final String placementId;
    private AdListener listener;

    public NativeBannerAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            // Always fails at once, unlike the real banner, which requests an ad.
            listener.onError(this, "No fill for placement " + placementId);
        }
    }

    public void destroy() {
        listener = null;
    }
}
