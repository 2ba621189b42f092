package com.garrino.englishtests.services;

import android.content.Context;

import com.garrino.englishtests.R;
import com.garrino.englishtests.receivers.EnglishTestsNotificationReceiver;
import com.garrino.englishtests.utils.RessourceHelper;
import com.garrino.genericak.services.NotificationService;
import com.garrino.genericak.utils.GAK_ResourcesHelper;
import com.garrino.genericak.utils.PreferencesUtils;

public class EnglishTestsNotificationService extends NotificationService {
    @Override
    protected Class<?> getNotificationReceiverClass() {
        return EnglishTestsNotificationReceiver.class;
    }

    @Override
    protected String buildNotificationMessage(String message, int typeBlank, int typeNotification, int position) {
        if (typeBlank != -1) {
            if (typeBlank == R.id.notification_has_blank) {
                if (typeNotification == R.id.notification_type_after_date) {
                    // After-date message 3 takes user name, contest score label and contest type
                    // name, in that order; the others take only the user name.
                    if (position == 3) {
                        message = String.format(message, PreferencesUtils.getUserName(this), getContestTypeScoreLabel(),
                                PreferencesUtils.getCurrentContestType(this).getName());
                    } else {
                        message = String.format(message, PreferencesUtils.getUserName(this));
                    }
                }else if (typeNotification == R.id.notification_type_before_exam) {
                            message = String.format(message, PreferencesUtils.getUserName(this));
                        } else if (typeNotification == R.id.notification_type_user_activity) {
                    message = String.format(message, PreferencesUtils.getUserName(this));
                }
            }
        }
        return message;
    }

    /**
     * The label of the target score the user chose (the score is its index in the contest's
     * ET_dataConfig labels), null while none is chosen, as the user name is.
     */
    private String getContestTypeScoreLabel() {
        int score = PreferencesUtils.getContestTypeScore(this);
        Context ctx = GAK_ResourcesHelper.buildCurrentContestTypeContext(this);
        return score < 0 ? null : ctx.getResources().getStringArray(RessourceHelper.getETDataConfigResId(ctx, 0))[score];
    }
}
