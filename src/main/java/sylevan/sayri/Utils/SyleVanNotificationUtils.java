/*
 * Cancels every notification this app has posted, via the system NotificationManager.
 */
package sylevan.sayri.Utils;

import android.app.NotificationManager;
import android.content.Context;

public class SyleVanNotificationUtils {

    public static void clearNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}
