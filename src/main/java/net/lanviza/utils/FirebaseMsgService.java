/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications. onMessageReceived
 * copies the optional weburl and picture values from the data payload into fields. Only when a
 * notification payload is present does sendNotification build a notification from those fields, so
 * a data-only message shows nothing. With a picture URL, the image is downloaded and shown in
 * big-picture style. Tapping the notification opens weburl in a viewer when it is set, otherwise
 * MainActivity.
 */
package net.lanviza.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import net.lanviza.MainActivity;
import net.lanviza.R;

public class FirebaseMsgService extends FirebaseMessagingService {

    /**
     * Written by onMessageReceived and read by sendNotification while handling the same message.
     */
    private String picture;
    private String webUrl;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // A message without data has no picture or link of its own.
        webUrl = null;
        picture = null;
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> param = remoteMessage.getData();
            webUrl = param.get("weburl");
            picture = param.get("picture");
        }


        if (remoteMessage.getNotification() != null) {
            sendNotification(remoteMessage.getNotification().getTitle(),
                    remoteMessage.getNotification().getBody());
        }

    }

    /**
     * The two branches differ only in the big-picture style. Both use notification id 0, so each
     * new notification replaces the one still shown.
     */
    private void sendNotification(String msgTitle, String msgBody) {

        if(picture != null && !picture.isEmpty()){
            // Downloaded before the notification is built, so posting waits for the image.
            Bitmap bigPicture = getBitmapFromURL(picture);
            PendingIntent pendingIntent;
            // A link opens through ACTION_VIEW in whatever app handles that URI. Without one,
            // MainActivity is brought forward with CLEAR_TOP, and FLAG_ONE_SHOT lets that
            // PendingIntent fire only once.
            if (webUrl != null && !webUrl.isEmpty()) {
                Intent openLink = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(webUrl));
                pendingIntent = PendingIntent.getActivity(this, 0/*Request code*/, openLink, 0);
            } else {
                Intent openLink = new Intent(this, MainActivity.class);
                openLink.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pendingIntent = PendingIntent.getActivity(this, 0/*Request code*/, openLink,
                        PendingIntent.FLAG_ONE_SHOT);
            }
            // The vibration pattern starts with a 500 ms wait, then alternates 500 ms on and 500
            // ms off.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher_foreground)
                    .setContentTitle(msgTitle)
                    .setContentText(msgBody)
                    .setAutoCancel(true)
                    .setVibrate(new long[]{500, 500, 500, 500})
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bigPicture))
                    .setContentIntent(pendingIntent);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.notify(0/*ID of notification*/, notificationBuilder.build());
            }
        }else {
            PendingIntent pendingIntent;
            if (webUrl != null && !webUrl.isEmpty()) {
                Intent openLink = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(webUrl));
                pendingIntent = PendingIntent.getActivity(this, 0/*Request code*/, openLink, 0);
            } else {
                Intent openLink = new Intent(this, MainActivity.class);
                openLink.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pendingIntent = PendingIntent.getActivity(this, 0/*Request code*/, openLink,
                        PendingIntent.FLAG_ONE_SHOT);
            }
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher_foreground)
                    .setContentTitle(msgTitle)
                    .setContentText(msgBody)
                    .setAutoCancel(true)
                    .setVibrate(new long[]{500, 500, 500, 500})
                    .setContentIntent(pendingIntent);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.notify(0/*ID of notification*/, notificationBuilder.build());
            }
        }

    }

    /**
     * Returns the decoded bitmap, or null when the URL is malformed, the connection fails or
     * BitmapFactory cannot decode the bytes. Try-with-resources closes the input stream first, and
     * the connection is disconnected in finally however decoding ends.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
