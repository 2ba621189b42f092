/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 8.4.0) AdRequest, an ad
 * service that is not used here: a request that no ad answers.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    /** The error code a load reports here: no ad to serve. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        /** No ad is served here, test ads neither. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
