/*
 * Keeps the current user and asks the user service to initialise a user, starting it with an
 * intent that carries the user's id and name. The service class comes from
 * KTLearningApplication.getInstance(), so the application instance must already be set.
 */
package com.cyvivik.feedget.learning;

import android.content.Context;
import android.content.Intent;

import com.cyvivik.feedget.learning.model.User;
import com.cyvivik.feedget.learning.utils.Utils;

public class UserEngine {

    protected static final int DEFAULT_USER_ID = 1;
    protected static final String DEFAULT_USER_NAME = "User";

    protected User mCurrentUser;

    public void initCurrentUser(Context ctx) {
        if(mCurrentUser == null) {

            // The default user has id 1 and the name "User1".
            mCurrentUser = new User(DEFAULT_USER_ID, DEFAULT_USER_NAME + String.valueOf(DEFAULT_USER_ID));
        }
        // Runs on every call, so calling again re-sends the init intent for the same user.
        initUser(ctx, mCurrentUser);
    }

    public void initUser(Context ctx, User user) {
        // A null user sends nothing.
        if(user != null) {

            Intent initUserIntent = new Intent(ctx, KTLearningApplication.getInstance().getUserServiceClass());
            initUserIntent.setAction("com.cyvivik.feedget.learning.ACTION_INIT_USER");
            initUserIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_USER_ID", user.getId());
            initUserIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_USER_NAME", user.getName());
            Utils.startService(ctx, initUserIntent);
        }
    }

    public User getCurrentUser() {
        return mCurrentUser;
    }

}
