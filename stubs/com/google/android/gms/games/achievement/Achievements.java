/*
 * Stand-in for Google Play Games (com.google.android.gms:play-services-games) Achievements, a sign-in
 * service that is not served here. Only the members the app calls.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Achievements {

    void unlock(GoogleApiClient apiClient, String id);

    Intent getAchievementsIntent(GoogleApiClient apiClient);
}
