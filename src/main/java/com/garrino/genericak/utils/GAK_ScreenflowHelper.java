/*
 * Picks the next activity class in the start-up flow: splash, tutorial, authentication, contest
 * type chooser, contest configuration, media download, then home. Each method checks its step's
 * flag from GAKConfigurator together with a saved preference. It returns that step's screen while
 * the step is still pending and otherwise calls the next method, so a caller can resume from any
 * step.
 */
package com.garrino.genericak.utils;

import com.garrino.genericak.GAKConfigurator;
import com.garrino.genericak.GenericAKApplication;

public class GAK_ScreenflowHelper
{
    public static Class<?> getNextActivityAfterSplash() {
        return GAKConfigurator.GAK_CONFIGURATOR.screenFlow.needTutorial() && PreferencesUtils.isFirstLaunch(GenericAKApplication.AppContext) ?
                GAKConfigurator.GAK_CONFIGURATOR.screenFlow.getTutorial() : getNextActivityAfterTutorial();
    }

    public static Class<?> getNextActivityAfterTutorial() {
        return GAKConfigurator.GAK_CONFIGURATOR.screenFlow.needAuthentication() && !PreferencesUtils.isAuthenticationStepPassed(GenericAKApplication.AppContext) ?
                GAKConfigurator.GAK_CONFIGURATOR.screenFlow.getAuthentication() : getNextActivityAfterAuthentication();
    }

    public static Class<?> getNextActivityAfterAuthentication() {
        return GAKConfigurator.GAK_CONFIGURATOR.screenFlow.isMultipleContestType() && !PreferencesUtils.isCurrentContestTypeSet(GenericAKApplication.AppContext) ?
                GAKConfigurator.GAK_CONFIGURATOR.screenFlow.getContestTypeChooser() : getNextActivityAfterContestTypeChosen();
    }

    /**
     * The media download step has no preference check, so whenever needMediaDownload is true this
     * returns the waiter rather than home.
     */
    public static Class<?> getNextActivityAfterContestTypeChosen() {
        return GAKConfigurator.GAK_CONFIGURATOR.screenFlow.needContestConfig() && !PreferencesUtils.checkAllContestTypeConfigDone(GenericAKApplication.AppContext) ?
                GAKConfigurator.GAK_CONFIGURATOR.screenFlow.getContestTypeConfigurator() : GAKConfigurator.GAK_CONFIGURATOR.screenFlow.needMediaDownload() ?
                GAKConfigurator.GAK_CONFIGURATOR.screenFlow.getMediaDownloadWaiter() : GAKConfigurator.GAK_CONFIGURATOR.screenFlow.getHome();
    }
}
