/*
 * Tests that MessagingService posts a new token to the server and stores it only on an "ok" reply,
 * and that a data message carrying a body posts a notification. The server is a MockWebServer;
 * setUp points Constants.SERVER_URL at it and stores phoneId "p1" before it creates the service.
 */
package cz.obvenix.livepick;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

    private final MockWebServer server = new MockWebServer();
    private MessagingService service;

    @Before
    public void setUp() throws Exception {
        server.start();
        String url = server.url("/").toString();
        // server.url("/") ends in a slash, which is cut off; the service's "/changeDeviceToken"
        // path then joins without a double slash.
        Constants.SERVER_URL = url.substring(0, url.length() - 1);
        // Stored before the service starts, and read back as the "phoneId=p1" part of the posted
        // body.
        prefs().edit().putString("phoneId", "p1").apply();
        service = Robolectric.setupService(MessagingService.class);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SHARED_PREF, Context.MODE_PRIVATE);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void newTokenIsPostedAndStoredWhenTheServerSaysOk() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));

        service.onNewToken("t1");

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/changeDeviceToken", request.getPath());
        // The form body gives the token first and then the phone id.
        assertEquals("iOS_DeviceToken=t1&phoneId=p1", request.getBody().readUtf8());
        assertEquals("t1", prefs().getString("iOS_DeviceToken", null));
    }

    @Test
    public void newTokenIsNotStoredOnAnotherAnswerOrWithoutServer() throws Exception {
        server.enqueue(new MockResponse().setBody("error"));
        service.onNewToken("t1");
        // A reply other than "ok" still means exactly one request, but nothing is stored.
        assertEquals(1, server.getRequestCount());
        assertNull(prefs().getString("iOS_DeviceToken", null));

        // With the server shut down, the next post cannot connect, and the token is still not
        // stored.
        server.shutdown();
        service.onNewToken("t2");
        assertNull(prefs().getString("iOS_DeviceToken", null));
    }

    @Test
    public void messageWithBodyPostsANotificationThatOpensTheApp() {
        service.onMessageReceived(new RemoteMessage.Builder("to").addData("body", "Hello").addData("mySound", "alarm").build());

        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("LivePick", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TEXT));
        // The channel sound is the raw resource named by mySound, given as an android.resource URI
        // with the package name and the resource id.
        assertEquals(Uri.parse("android.resource://cz.obvenix.livepick/" + R.raw.alarm),
                service.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()).getSound());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void messageWithoutBodyPostsNothing() {
        // A mySound value alone, with no body, posts no notification.
        service.onMessageReceived(new RemoteMessage.Builder("to").addData("mySound", "alarm").build());

        assertTrue(notifications().isEmpty());
    }
}
