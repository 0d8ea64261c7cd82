/*
 * Stand-in for the Audience Network ad listener: the callbacks a banner reports its load through.
 */
package com.facebook.ads;

public interface AdListener {
    void onAdLoaded(NativeBannerAd ad);

    /**
     * The real listener reports an AdError object, not a string.
     */
    void onError(NativeBannerAd ad, String errorMessage);
}
