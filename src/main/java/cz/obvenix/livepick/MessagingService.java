/*
 * Receives push messaging events: registers each new push token with the server and shows a
 * notification for each data message that has a body. The token is stored locally only after the
 * server confirms it, and the web bridge later reads it with the saved phone id. The notification
 * sound is chosen by a name in the message, falling back to the system default.
 */
package cz.obvenix.livepick;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.Random;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {

        // The phone id saved by the activity is sent with the token, or an empty string if none is
        // saved yet.
        SharedPreferences prefs = getSharedPreferences(Constants.SHARED_PREF, Context.MODE_PRIVATE);
        String phoneId = prefs.getString("phoneId", "");

        if (token != null) {
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormBody.Builder()
                    .add("iOS_DeviceToken", token)
                    .add("phoneId", phoneId)
                    .build();
            Request request = new Request.Builder()
                    .url(Constants.SERVER_URL + "/changeDeviceToken")
                    .post(formBody)
                    .build();

            try {

                // The call runs synchronously on the calling thread and waits for the reply.
                Response response = client.newCall(request).execute();
                String server_response = response.body().string();
                // Only an exact reply of ok stores the token; any other reply or a network failure
                // leaves the previously stored token in place.
                if (server_response.equals("ok")) {
                    SharedPreferences.Editor edit = getSharedPreferences(Constants.SHARED_PREF, Context.MODE_PRIVATE).edit();
                    edit.putString("iOS_DeviceToken", token);
                    edit.apply();
                }
            } catch (IOException e) {
            }
        }
    }



    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only data payload keys are read, and a message without body shows nothing.
        if (remoteMessage.getData().get("body") == null ) {
            // No notification to show
            return;
        }
        // Without mySound the name default is used, which matches no case in postNotif's switch
        // and so selects the system sound.
        if (remoteMessage.getData().get("mySound") != null) {
            postNotif( remoteMessage.getData().get("body"), "LivePick", remoteMessage.getData().get("mySound"));
        } else {
            postNotif( remoteMessage.getData().get("body"), "LivePick", "default");
        }
    }

    private void postNotif(final String notifText, final String notifTitle, final String notifSound) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Since android Oreo the channel's sound plays, and a channel keeps its first sound: each raw sound has its own channel.
        int soundId = getResources().getIdentifier(notifSound, "raw", getPackageName());
        // For example alarm gives my_channel_id_01_alarm, since R.raw.alarm exists, while an
        // unknown name gets 0 and shares my_channel_id_01.
        String channelId = soundId == 0 ? "my_channel_id_01" : "my_channel_id_01_" + notifSound;
        // Channels exist only from Oreo on, where the channel's importance, lights, vibration and
        // sound govern the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, notifTitle, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Channel description");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            // Timings are in milliseconds: start at once, vibrate 1000, pause 500, vibrate 1000.
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(true);
            if (soundId != 0) {
                channel.setSound(Uri.parse("android.resource://cz.obvenix.livepick/" + soundId), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            }
            notificationManager.createNotificationChannel(channel);
        }

        // The sound, vibration and light settings on this builder only take effect before Oreo,
        // where no channel is used.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);

        notificationBuilder.setVibrate(new long[]{500, 2000});
        // Only the listed names get a custom sound on the builder; any other name, even one with a
        // raw resource, gets the default sound here, while from Oreo on the channel's sound still
        // applies.
        switch (notifSound) {
            case "_3_tony": notificationBuilder.setSound(Uri.parse("android.resource://cz.obvenix.livepick/" + R.raw._3_tony)); break;
            case "alarm": notificationBuilder.setSound(Uri.parse("android.resource://cz.obvenix.livepick/" + R.raw.alarm)); break;
            case "alien_alarm": notificationBuilder.setSound(Uri.parse("android.resource://cz.obvenix.livepick/" + R.raw.alien_alarm)); break;
            case "aurora": notificationBuilder.setSound(Uri.parse("android.resource://cz.obvenix.livepick/" + R.raw.aurora)); break;
            case "cash": notificationBuilder.setSound(Uri.parse("android.resource://cz.obvenix.livepick/" + R.raw.cash)); break;
            case "galana": notificationBuilder.setSound(Uri.parse("android.resource://cz.obvenix.livepick/" + R.raw.galana)); break;
            case "lucious": notificationBuilder.setSound(Uri.parse("android.resource://cz.obvenix.livepick/" + R.raw.lucious)); break;
            case "mario": notificationBuilder.setSound(Uri.parse("android.resource://cz.obvenix.livepick/" + R.raw.mario)); break;
            case "pikachu": notificationBuilder.setSound(Uri.parse("android.resource://cz.obvenix.livepick/" + R.raw.pikachu)); break;
            case "safka": notificationBuilder.setSound(Uri.parse("android.resource://cz.obvenix.livepick/" + R.raw.safka)); break;
            case "super_mario": notificationBuilder.setSound(Uri.parse("android.resource://cz.obvenix.livepick/" + R.raw.super_mario)); break;
            case "zvonek": notificationBuilder.setSound(Uri.parse("android.resource://cz.obvenix.livepick/" + R.raw.zvonek)); break;
            case "crazy": notificationBuilder.setSound(Uri.parse("android.resource://cz.obvenix.livepick/" + R.raw.crazy)); break;
            case "crazy_short": notificationBuilder.setSound(Uri.parse("android.resource://cz.obvenix.livepick/" + R.raw.crazy_short)); break;
            default: notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
            break;
        }

        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setLights(Color.RED, 3000, 3000);
        notificationBuilder.setContentTitle(notifTitle);
        notificationBuilder.setContentText(notifText);
        notificationBuilder.setAutoCancel(true);

        // This empty intent is replaced by the later setContentIntent call, so tapping opens the
        // main activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
        notificationBuilder.setContentIntent(pendingIntent);

        Intent notifyIntent = new Intent(this, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for all notifications,
        // updating it each time.
        PendingIntent notifyPendingIntent =
                PendingIntent.getActivity(
                        this,
                        0,
                        notifyIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        notificationBuilder.setContentIntent(notifyPendingIntent);


        // nextInt(100000) gives 0 to 99999, so ids run from 1 to 100000; distinct ids let
        // notifications stack, and a repeated id replaces the earlier one.
        int id = new Random().nextInt(100000) + 1;
        notificationManager.notify(id, notificationBuilder.build());


    }
}
