/*
 * Sets up the app's screen flow by answering the base ScreenFlow's questions: tutorial,
 * authentication, contest configuration and online media are all switched on. Each step that needs
 * a screen gets an activity class, and ETHomeActivity is returned as the home screen.
 */
package com.garrino.englishtests.appEntities;

import com.garrino.englishtests.activities.ETHomeActivity;
import com.garrino.englishtests.activities.EnglishTestPostSelectActivity;
import com.garrino.genericak.libEntities.ScreenFlow;

public class EnglishTestScreenFlow extends ScreenFlow {

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean needTutorial() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean needAuthentication() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean needContestConfig() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<?> getContestTypeConfigurator() {
        return EnglishTestPostSelectActivity.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasOnlineMedia() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<?> getMediaDownloadWaiter() {
        // This is the same activity returned by getContestTypeConfigurator, so the configuration
        // step and the media-wait step both go to one screen.
        return EnglishTestPostSelectActivity.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<?> getHome() {
        return ETHomeActivity.class;
    }


}
