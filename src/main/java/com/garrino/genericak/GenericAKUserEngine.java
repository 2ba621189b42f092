/*
 * Identifies the current quiz user by the database unique id configured for the current contest
 * type. It also keeps the per-user connected and free-quiz flags in preferences through
 * PreferencesHelper.
 */
package com.garrino.genericak;

import android.content.Context;

import com.garrino.genericak.model.ContestType;
import com.garrino.genericak.utils.GAK_ResourcesHelper;
import com.garrino.genericak.utils.PreferencesHelper;
import com.garrino.genericak.utils.PreferencesUtils;
import com.cyvivik.feedget.learning.UserEngine;
import com.cyvivik.feedget.learning.model.User;

public class GenericAKUserEngine extends UserEngine
{
	public void setCurrentUser(Context context)
	{
		// The id is read through the contest-type themed context, so switching contest type can
		// produce a different user id.
		Context themedContext = GAK_ResourcesHelper.buildCurrentContestTypeContext(context);
		int databseUniqueIdResId = GAK_ResourcesHelper.getDataConfigResId(themedContext, R.styleable.GAK_dataConfig_GAK_databaseUniqueId);
		int uniqueUserId = themedContext.getResources().getInteger(databseUniqueIdResId);

		ContestType type = PreferencesUtils.getCurrentContestType(context);

		// A new User is built and persisted only when none exists or the configured id changed;
		// calling again with the same id keeps the existing object.
		if(mCurrentUser == null || mCurrentUser.getId() != uniqueUserId)
		{
			mCurrentUser = new User(uniqueUserId, type.getName());
			User.createUser(context, mCurrentUser.getId(), mCurrentUser.getName());
		}
	}

	public int getDefaultUserId(Context context)
	{
		return context.getResources().getInteger(R.integer.databaseDefaultUniqueId);
	}


	public void setUserConnected(Context ctx, boolean isConnected) {
		PreferencesHelper.setIsUserConnected(ctx, isConnected);
	}

	public boolean getUserConnected(Context ctx) {
		// Si on n'est pas concerne par l'authen, il est toujours vu connected
		return PreferencesHelper.getIsUserConnected(ctx) || ! GAKConfigurator.GAK_CONFIGURATOR.screenFlow.needAuthentication();
	}

	public void setHasUserAlreadyMadeOneFreeQuiz(Context ctx, boolean hasUserAlreadyMadeOneFreeQuiz) {
		PreferencesHelper.setHasUserAlreadyMadeOneFreeQuiz(ctx, hasUserAlreadyMadeOneFreeQuiz);
	}

	public boolean hasUserAlreadyMadeOneFreeQuiz(Context ctx) {
		return PreferencesHelper.getHasUserAlreadyMadeOneFreeQuiz(ctx);
	}
}
