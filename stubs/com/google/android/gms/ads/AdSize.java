/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 8.4.0) AdSize: the banner
 * sizes the app names. No banner is ever filled here, so they carry no measure.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();
    public static final AdSize FULL_BANNER = new AdSize();
    public static final AdSize LARGE_BANNER = new AdSize();
    public static final AdSize LEADERBOARD = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
    public static final AdSize WIDE_SKYSCRAPER = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
