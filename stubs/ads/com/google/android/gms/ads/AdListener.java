/*
 * Stand-in for Google Mobile Ads' AdListener, written for this project's build and tests: the
 * callbacks the app overrides, each doing nothing here.
 */
package com.google.android.gms.ads;

public class AdListener {

    public AdListener() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
