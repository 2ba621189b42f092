package com.cyvivik.feedget.learning.task;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.cyvivik.feedget.learning.model.User;

/**
 * {@see IntentService} used to initialize user in database.
 *
 */
public class UserService extends IntentService {

    //region Members

    /**
     * Enables or disables debug mode.
     */
    protected static final boolean DEBUG_MODE = false;
    private static final String TAG = UserService.class.getSimpleName();

    //endregion

    /**
     * Constant use to identify when we want to initialize the user from the intent service.
     */
    public static final String ACTION_INIT_USER = "com.cyvivik.feedget.learning.ACTION_INIT_USER";
    /**
     * Extra use to identify which userId to create.
     */
    public static final String EXTRA_USER_ID = "com.cyvivik.feedget.learning.EXTRA_USER_ID";
    /**
     * Extra use to identify which user name will identify the user-owner.
     */
    public static final String EXTRA_USER_NAME = "com.cyvivik.feedget.learning.EXTRA_USER_NAME";

    //region Constructor

    public UserService() {
        super(TAG);
    }

    //endregion

    //region IntentService methods

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            // A null intent or any other action is ignored.
            if (ACTION_INIT_USER.equalsIgnoreCase(action)) {
                initUser(intent.getExtras());
            }
        }
    }

    //endregion

    //region User helper method

    /**
     * Initialize user info in database.
     */
    protected void initUser(Bundle b) {
        if (b != null) {
            // -1 means the extra is missing, so a user id of -1 cannot be created.
            int userId = b.getInt(EXTRA_USER_ID, -1);
            if (userId != -1) {
                String userName = b.getString(EXTRA_USER_NAME);
                if (userName != null) {
                    // Runs only when the bundle holds both a user id and a non-null name.
                    User.createUser(this, userId, userName);
                } else {
                    // Missing data raises IllegalArgumentException out of onHandleIntent rather
                    // than quietly skipping the user.
                    throw new IllegalArgumentException("userName missing");
                }
            } else {
                throw new IllegalArgumentException("userId missing");
            }
        } else {
            throw new IllegalArgumentException("No extras : userId and UserName missing");
        }
    }

    //endregion

}
