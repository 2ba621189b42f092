/*
 * Describes the app's start-up screen sequence as pairs of a check and the activity class that
 * handles that step. The tutorial, authentication, contest config and online media checks all
 * return false here. Every method is a public or protected instance method, so a subclass can
 * change any step.
 */
package com.garrino.genericak.libEntities;

import com.garrino.genericak.GAKConfigurator;
import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.GenericAKMediaDownloadEngine;
import com.garrino.genericak.authentication.GAKAuthenticationStartActivity;
import com.garrino.genericak.ui.activities.GAKFirstTimeChooserActivity;
import com.garrino.genericak.ui.activities.GAKHomeActivity;
import com.garrino.genericak.ui.activities.GAKPostContestChooserActivity;
import com.garrino.genericak.ui.activities.GAKTutorialActivity;

public class ScreenFlow
{
	public boolean needTutorial() { return false; }
	public Class<?> getTutorial()
	{
		return GAKTutorialActivity.class;
	}
	public boolean needAuthentication() { return false; }
	public Class<?> getAuthentication()
	{
		return GAKAuthenticationStartActivity.class;
	}
	public boolean isMultipleContestType()
	{
		ContestTypeManager manager = GAKConfigurator.GAK_CONFIGURATOR.contestTypeManager;
		// Reads the static registry through the configurator's manager instance and returns true
		// as soon as one contest type is registered.
		return manager.getAllContestTypes().size() > 0;
	}
	public Class<?> getContestTypeChooser()
	{
		return GAKFirstTimeChooserActivity.class;
	}
	public boolean needContestConfig() { return false; }
	public Class<?> getContestTypeConfigurator()
	{
		// No configurator activity exists here, so callers receive null.
		return null;
	}
	public boolean needMediaDownload()
	{
		// Because of the short-circuit, the download engine is only consulted when hasOnlineMedia
		// is true, and that never happens in this class.
		return hasOnlineMedia()
				&& !getMediaDownloadEngine().areMediaReady(GenericAKApplication.AppContext);
	}
	public boolean hasOnlineMedia() { return false; }
	public Class<?> getMediaDownloadWaiter()
	{
		return GAKPostContestChooserActivity.class;
	}
	public Class<?> getHome()
	{
		return GAKHomeActivity.class;
	}

	/**
	 * The cast requires the application's engine to be a GenericAKMediaDownloadEngine; any other
	 * engine type throws ClassCastException here.
	 */
	protected GenericAKMediaDownloadEngine getMediaDownloadEngine() { return (GenericAKMediaDownloadEngine) GenericAKApplication.getInstance().getMediaDownloadEngine(); }
}
