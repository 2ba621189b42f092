package com.cyvivik.feedget.gamification;

/**
 * Process-wide gamification engine. The last engine built registers itself as the instance, so
 * the application builds its own engine once, in onCreate.
 */
public abstract class GamificationEngine {

    private static GamificationEngine sInstance;

    public GamificationEngine() {
        sInstance = this;
    }

    /**
     * Null until the application has built its engine.
     */
    public static GamificationEngine getInstance() {
        return sInstance;
    }

    /**
     * @return The id of the user whose events and trophies are handled.
     */
    public abstract int getUserId();
}
