/*
 * Stand-in for Google Play Games (com.google.android.gms:play-services-games) Games, a sign-in service
 * that is not served here: achievements do nothing, and the achievements screen is asked for by the
 * same intent action as the library's (no activity answers it here).
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;

public final class Games {

    public static final Achievements Achievements = new Achievements() {
        @Override
        public void unlock(GoogleApiClient apiClient, String id) {
        }

        @Override
        public Intent getAchievementsIntent(GoogleApiClient apiClient) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    };

    private Games() {
    }
}
