/*
 * Receives Firebase Cloud Messaging data messages, records each complete one on the server and may
 * show it as a system notification. onMessageReceived reads three display preferences and requires
 * title, body, group and type in the payload. It then calls addUserNotification before deciding
 * whether to show anything, so the server copy is sent even when display is suppressed.
 * addUserNotification posts through Retrofit without blocking and reports failures with a toast.
 * sendNotification builds a notification that opens NotificationsActivity together with its parent
 * stack.
 */
package com.evdania.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evdania.R;
import com.evdania.api.ApiClient;
import com.evdania.api.ApiInterface;
import com.evdania.application.Assist;
import com.evdania.features.MyZambiaPost;

import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // Preferences are read on every message, so a settings change applies to the next message
        // without restarting the service. Each defaults to true when unset, so a fresh install
        // shows every kind of notification.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        Boolean pref_show_notifications = sharedPref.getBoolean("pref_show_notifications", true);
        Boolean pref_show_start_notification = sharedPref.getBoolean("pref_show_start_notification", true);
        Boolean pref_show_end_notification = sharedPref.getBoolean("pref_show_end_notification", true);

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Assist.Log("Message Data Payload", Assist.MessageType.Information);

            // A missing key yields null from the data map, which the check below rejects.
            String body = remoteMessage.getData().get("body");
            String title = remoteMessage.getData().get("title");
            String group = remoteMessage.getData().get("group");
            String type = remoteMessage.getData().get("type");

            // All four keys are required. If any is null the message is only logged, and it is
            // neither stored nor shown.
            if (title!= null && body!= null && group!= null && type!= null )
            {
                // Storing happens before the preference checks, so the server receives every
                // complete message even when the user has turned display off.
                addUserNotification(title, body, group);

                if (pref_show_notifications)
                {
                    // Only the exact strings starting and ending are filtered, and any other type
                    // is shown whenever the master switch is on. Example: start notifications off
                    // and type starting means suppressed; with the same settings, type ending is
                    // shown while end notifications are on.
                    if ((!pref_show_start_notification && type.equals("starting")) || (!pref_show_end_notification && type.equals("ending")))
                    {
                        Assist.Log("The notification' "+title+" which is of type '"+type+"' cannot be shown because the user doesn't want this type of notifications", Assist.MessageType.Information);
                    }
                    else
                    {
                        Assist.Log("The notification '"+title+"' is now being shown to the user", Assist.MessageType.Information);
                        // Argument order is body then title, matching sendNotification's
                        // parameters.
                        sendNotification(body, title);
                    }
                }
                else
                {
                    Assist.Log("The notification '"+title+"' cannot be shown because the user doesn't want notifications", Assist.MessageType.Information);
                }
            }
            else {
                Assist.Log("The data message received must provide the body, title, type and group.", Assist.MessageType.Information);
            }
        }
    }

    /**
     * Sends the notification to the server, keyed by this device's FCM token. The call is queued
     * with enqueue and this method returns at once, and the outcome is handled only in the
     * callbacks below.
     */
    public void addUserNotification(String Title, String Description, String NotificationGroupID)
    {
        // Every request sends 1 as the version code.
        int versionCode = 1;

        // The token is looked up on each call rather than kept in this service.
        String NotificationToken = Assist.GetFCMToken(getApplicationContext());

        Assist.Log("Adding call for adding user notification", Assist.MessageType.Information);

        ApiInterface apiInterface = ApiClient.initializeInterface().create(ApiInterface.class);

        Call<MyZambiaPost> call = apiInterface.AddUserNotification("AddUserNotification", Title, Description, versionCode, NotificationToken, "YOUR_API_KEY", NotificationGroupID);

        call.enqueue(new Callback<MyZambiaPost>() {
            @Override
            public void onResponse(Call<MyZambiaPost> call, Response<MyZambiaPost> response) {
                // isSuccessful covers HTTP codes 200 to 299. Any other code falls through with
                // nothing logged and no toast.
                if (response.isSuccessful())
                {
                    // Succeeded is the server's own verdict, separate from the HTTP status. False
                    // means the request arrived but was not processed.
                    if (response.body().Succeeded)
                    {
                        Assist.Log("Response for submitting notification to the server succeeded. "+ response.body().Message, Assist.MessageType.Information);
                    }
                    else {
                        Assist.Log("Response for submitting notification to the server succeeded but could not be processed. Error message: " + response.body().Message, Assist.MessageType.Error);
                        // The toast is shown from the callback, which Retrofit on Android delivers
                        // on the main thread by default.
                        Toast.makeText(getApplicationContext(), getString(R.string.lbl_notification_failed), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<MyZambiaPost> call, Throwable t) {
                // onFailure covers network errors and failures to parse the response, not HTTP
                // error codes.
                Assist.Log("Response for submitting notification to the server failed. Error details: "+ t.getMessage(), Assist.MessageType.Error);
                Toast.makeText(getApplicationContext(), getString(R.string.lbl_notification_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody, String title) {
        // Tapping the notification opens the notifications screen. The task stack builder also
        // adds any parent declared for that activity, so Back leads into the app.
        Intent intent = new Intent(this, NotificationsActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, updated in place. The intent has no extras, so each tap opens the same
        // screen.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        // The builder and the channel created below use the same id, and from Android 8 on a
        // notification must name an existing channel to be shown.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_date_range_black_24dp)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists only updates its name, so doing this for
            // every message is allowed.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // A random id from 0 to 59999 keeps each notification separate instead of replacing the
        // previous one. Two messages that draw the same number replace one another.
        int notificationId = new Random().nextInt(60000);

        notificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build());
    }
}
