/*
 * Feeds push messages straight into MyFirebaseMessagingService.onMessageReceived and checks which
 * messages the server stores, which ones are shown, and how the notifications screen orders them.
 * receive builds the data map and waits until the AddUserNotification count reaches a cumulative
 * value, so each call states the total stored so far. Preferences are changed between messages to
 * mute start notifications and then all notifications.
 */
package com.evdania.notifications;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;

import com.evdania.R;
import com.evdania.Screens;
import com.evdania.app.MainActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends Screens {
    /**
     * Robolectric.setupService creates the service and runs onCreate, and each test gets its own
     * instance.
     */
    private final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

    /** A push message; a null group leaves that key out. Waits until the server has stored it. */
    private void receive(String title, String group, String type, int stored) {
        Map<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("body", "Load shedding");
        data.put("type", type);
        if (group != null) {
            data.put("group", group);
        }
        service.onMessageReceived(new RemoteMessage("sender", data));
        // stored is a running total; for example, the third message in a test passes 2.
        waitFor(() -> server.requestCount("AddUserNotification") == stored);
    }

    @Test
    public void storesAndShowsUnlessMuted() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // A message without a group is expected to leave the AddUserNotification count at 0. The
        // size of 1 checked below shows it was not shown either.
        receive("No group", null, "starting", 0);
        receive("Off at 18:00", "1", "starting", 1);
        assertEquals(1, shown.size());
        assertEquals(NotificationsActivity.class.getName(),
                shadowOf(shown.getAllNotifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        // commit() writes synchronously, so the next message already sees the setting.
        prefs.edit().putBoolean("pref_show_start_notification", false).commit();
        // This start message is still stored, since the count rises to 2, but it is not shown.
        receive("Off at 20:00", "1", "starting", 2);
        prefs.edit().putBoolean("pref_show_notifications", false).commit();
        // With all notifications turned off, an ending message is stored but not shown, so one
        // notification remains.
        receive("Back at 22:00", "1", "ending", 3);
        assertEquals(1, shown.size());
    }

    @Test
    public void listsNewestFirst() {
        receive("Off at 18:00", "1", "starting", 1);
        receive("Back at 22:00", "1", "ending", 2);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The notifications menu item of MainActivity starts the screen, and its intent builds
        // NotificationsActivity.
        shadowOf(main).clickMenuItem(R.id.action_notifications);
        Activity screen = Robolectric.buildActivity(NotificationsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView rows = list(screen.findViewById(R.id.frame_layout));
        waitFor(() -> texts(rows).contains("Off at 18:00"));
        List<String> texts = texts(rows);
        // The later message, Back at 22:00, must be listed above the earlier one.
        assertTrue(texts.indexOf("Back at 22:00") < texts.indexOf("Off at 18:00"));
    }
}
