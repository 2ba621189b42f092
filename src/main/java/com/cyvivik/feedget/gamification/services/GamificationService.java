package com.cyvivik.feedget.gamification.services;

import android.app.IntentService;
import android.content.Intent;

import com.cyvivik.feedget.gamification.model.UserEvent;

/**
 * Receives the user events (extra EXTRA_USER_EVENT) sent with the action given by getAction()
 * and hands each one to handleNewEvent, on the service's worker thread.
 */
public abstract class GamificationService extends IntentService {

    public static final String EXTRA_USER_EVENT = "com.cyvivik.feedget.gamification.EXTRA_USER_EVENT";

    protected GamificationService(String name) {
        super(name);
    }

    /**
     * @return The action of the intents this service handles.
     */
    public abstract String getAction();

    protected abstract void handleNewEvent(UserEvent event);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && getAction().equals(intent.getAction())) {
            UserEvent event = intent.getParcelableExtra(EXTRA_USER_EVENT);
            handleNewEvent(event);
        }
    }
}
