/*
 * Notification receiver that names EnglishTestsNotificationService as the service the shared
 * receiver works with.
 */
package com.garrino.englishtests.receivers;

import com.garrino.englishtests.services.EnglishTestsNotificationService;
import com.garrino.genericak.receivers.NotificationReceiver;

public class EnglishTestsNotificationReceiver extends NotificationReceiver {
    @Override
    protected Class<?> getNotificationServiceClass() {
        return EnglishTestsNotificationService.class;
    }
}
