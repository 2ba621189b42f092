package com.garrino.englishtests.services;

import com.garrino.englishtests.R;
import com.garrino.englishtests.receivers.EnglishTestsNotificationReceiver;
import com.garrino.genericak.services.NotificationService;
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
                    // After-date message 3 takes user name, contest score and contest type name,
                    // in that order; the others take only the user name.
                    if (position == 3) {
                        message = String.format(message, PreferencesUtils.getUserName(this), PreferencesUtils.getContestTypeScore(this),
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
}
