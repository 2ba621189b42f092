/*
 * Callback receiving whether an attempt to remove ads succeeded.
 */
package com.garrino.genericak.task;

public interface AdsRemoverListener {

    void onRemoveAdsAttemptResult(boolean success);

}
