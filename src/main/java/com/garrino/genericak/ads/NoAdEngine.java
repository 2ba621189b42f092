/*
 * Ad engine for builds where ads must never appear. canDisplayAds is overridden to return false,
 * so every guarded base method (init, load, resume, pause, destroy) returns before reaching a
 * hook, and isTimeToDisplayNewIntertitiel returns false. The hooks themselves are empty, so
 * calling them directly has no effect either.
 */
package com.garrino.genericak.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.genericak.GenericAKAppProductEngine;
import com.garrino.genericak.utils.AdMobInterstitialHelper;

public class NoAdEngine extends GAKAdEngine<View, View> {


    private static final boolean DEBUG_MODE = false;
    protected AdMobInterstitialHelper mAdsMobHelper = null;

    public NoAdEngine(GenericAKAppProductEngine productEngine) {
        super(productEngine);
    }

    /**
     * Overrides the base rule entirely, so the product engine's state is never consulted.
     */
    @Override
    public boolean canDisplayAds() {

        return false;
    }

    @Override
    public void displayWaitingIntertitialAd() {

    }

    @Override
    protected void createInterstitialAds(Activity activity) {

    }

    @Override
    protected void createBannerAds(ViewGroup adViewContainer) {

    }

    @Override
    protected void loadInterstitialAd() {

    }

    @Override
    protected void loadBannerAd() {

    }

    @Override
    protected void resume() {

    }

    @Override
    protected void pause() {

    }

    @Override
    protected void destroyBanner() {

    }

    @Override
    protected void destroyInterstitial() {

    }

}
