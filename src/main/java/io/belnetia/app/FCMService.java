/*
 * Handles incoming Firebase messages: each non-null message is logged as an analytics event, then
 * converted by NotificationHelper into an Item that is scheduled as a notification. Messages that
 * convert to null are logged but not scheduled.
 */
package io.belnetia.app;

import com.StringDecoder;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.belnetia.analytics.AnalyticsLogger;
import io.belnetia.common.util.NotificationHelper;
import io.belnetia.db.model.Item;

public class FCMService extends FirebaseMessagingService {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null) {
            return;
        }

        // Logging comes before conversion, so every non-null message is counted even when no
        // notification follows.
        AnalyticsLogger.logEvent(StringDecoder.decode(new byte[]{}, ""),
                new String[0]);

        Item item = NotificationHelper.fromRemoteMessage(remoteMessage);
        if (item == null) {
            return;
        }

        NotificationHelper.scheduleNotification(this, item);
    }
}
