/*
 * Stand-in for Google Mobile Ads' AdSize, written for this project's build and tests: only the
 * SMART_BANNER constant the app uses.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
