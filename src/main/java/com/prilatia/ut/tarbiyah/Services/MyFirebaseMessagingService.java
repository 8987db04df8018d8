package com.prilatia.ut.tarbiyah.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.prilatia.ut.tarbiyah.GridMainActivity;
import com.prilatia.ut.tarbiyah.GridSuperVisorActivity;
import com.prilatia.ut.tarbiyah.R;
import com.prilatia.ut.tarbiyah.ui.ViewNotificationBySupervisorTeacherActivity;
import com.prilatia.ut.tarbiyah.utils.AppPreference;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Turns each incoming FCM data message into one local notification and increments the stored
 * "notificationCount" that the home grids show as a badge.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MainActivity";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "From: ########## " + message.getFrom());
        // Check if message contains a data payload.
        if (message.getData() != null) {
            try {

                Log.v("dip", "this body :" + message.getMessageType());
                Log.v("dip", "this body :" + message.getData());
                // Only the "body" key ends up on screen. A missing key gives null from the map,
                // and the notification title is always the app name.
                showNotification(message.getData().get("title"), message.getData().get("body"), "1");
            } catch (Exception e) {
                Log.d(TAG, " message service me catch me  " + e);
                e.printStackTrace();
            }
        }
    }

    private void showNotification(String title, String mBody, String type) {
        try {
            Intent mIntent = null;
            String from = "";
            String userType = AppPreference.getStringPreference(getApplicationContext(), "UserType");
            // The counter is incremented before the intent is built, so it grows by one per
            // message even if building the notification later fails.
            int i = AppPreference.getIntegerPreference(getApplicationContext(), "notificationCount");
            int count = i + 1;
            AppPreference.setIntegerPreference(getApplicationContext(), "notificationCount", count);
            // Any stored user type other than "teacher" (case-insensitive) takes the supervisor
            // path.
            if (userType.equalsIgnoreCase("teacher")) {
                // This refreshes an open teacher grid right away. When no handler is set, only the
                // stored count changes, and the badge picks it up on the next bind.
                if (GridMainActivity.Companion.getMNotificationHandler() != null) {
                    GridMainActivity.Companion.getMNotificationHandler().updateNotification();
                }
                from = AppPreference.getStringPreference(getApplicationContext(), "TId");
                mIntent = new Intent(this, ViewNotificationBySupervisorTeacherActivity.class);
                mIntent.putExtra("userType", "teacher");
                mIntent.putExtra("id", from);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                if (GridSuperVisorActivity.Companion.getMNotificationHandler() != null) {
                    GridSuperVisorActivity.Companion.getMNotificationHandler().updateNotification();
                }
                from = AppPreference.getStringPreference(getApplicationContext(), "TeacherId");
                mIntent = new Intent(this, GridSuperVisorActivity.class);
                mIntent.putExtra("userType", "supervisor");
                mIntent.putExtra("id", from);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            // Request code 0 means every notification reuses the same PendingIntent slot.
            // FLAG_ONE_SHOT allows that intent to be sent only once.
            PendingIntent intent = PendingIntent.getActivity(this, 0, mIntent, PendingIntent.FLAG_ONE_SHOT);

            // set notification sound
            Uri mNotificationSound = Uri.parse("android.resource://" + getPackageName() + "/raw/new_job");

            // The content title is always the app name. The channel ID must match the one created
            // below for Android O and later.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(getNotificationIcon())
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .setChannelId("DaarUtTarbiya")
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(mBody)
                    .setAutoCancel(true)
                    .setSound(mNotificationSound)
                    .setContentIntent(intent);
            NotificationManager nm = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android O. Re-creating an existing channel ID does not
            // change its importance, so IMPORTANCE_MAX applies only on first creation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_MAX;
                NotificationChannel channel = new NotificationChannel("DaarUtTarbiya", "DaarUtTarbiya", importance);
                // The description is overwritten with each message body whenever the channel is
                // re-created.
                channel.setDescription(mBody);
                channel.enableLights(true);
                channel.setLightColor(getResources().getColor(R.color.colorAccent));
                nm.createNotificationChannel(channel);
            }
            // The fixed ID 0 makes each new notification replace the previous one instead of
            // stacking.
            nm.notify(0, builder.build());


        } catch (Exception e) {
            Log.v("dip", "error in show : " + e.getMessage());
        }
    }

    /**
     * Returns app_logo whatever the SDK version.
     */
    private int getNotificationIcon() {
        return R.drawable.app_logo;
    }
}
