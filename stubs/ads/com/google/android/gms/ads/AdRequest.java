/*
 * Stand-in for Google Mobile Ads' AdRequest, written for this project's build and tests: it only
 * carries the members the app calls and asks no ad server for anything.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
