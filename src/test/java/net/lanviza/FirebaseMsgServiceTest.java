/*
 * Delivers Firebase messaging intents to FirebaseMsgService and inspects the notification it
 * posts. A plain message must open MainActivity and carry no picture. One with weburl and picture
 * data must open that URL and show the picture served from the test data folder.
 */
package net.lanviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import net.lanviza.utils.FirebaseMsgService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FirebaseMsgServiceTest extends AppTestBase {

    private Notification receive(String... data) {
        // Every message carries the same notification title and body; extra data comes in as key
        // and value pairs.
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("gcm.notification.title", "Tips are out").putExtra("gcm.notification.body", "Three new tips");
        // The arguments alternate key and value, so an odd count would run past the end of the
        // array.
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        Robolectric.buildService(FirebaseMsgService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 0, so the service must post under that id.
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void aMessageOpensMainActivity() {
        Notification notification = receive();
        assertEquals("Tips are out", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Three new tips", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNull(notification.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void aMessageWithAWebUrlAndAPictureOpensTheUrlAndShowsThePicture() throws Exception {
        // The image is copied into the served folder so that the analyst_api URL plus "news.png"
        // points to it.
        java.nio.file.Files.copy(java.nio.file.Paths.get("stubs/data/logo-red.png"), data.resolve("news.png"));
        Notification notification = receive("weburl", "https://example.com/news", "picture", app.getString(R.string.analyst_api) + "news.png");
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/news", opened.getDataString());
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
    }
}
