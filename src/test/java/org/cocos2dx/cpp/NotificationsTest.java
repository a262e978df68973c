/*
 * Posts notifications through two broadcast paths, a GCM receive intent and an explicit intent to
 * LocalNotificationReceiver, and checks what NotificationManager holds afterwards. A loopback HTTP
 * server supplies the picture named by a push's url extra. deliver drains the main looper, then
 * the paused background executor, then the looper again, so work handed between threads finishes
 * before the notification is read. Native graphics mode lets downloaded bytes decode into a real
 * Bitmap.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.cpp.receiver.LocalNotificationReceiver;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Push messages from GCM and scheduled local broadcasts, as notifications. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final PausedExecutorService background = new PausedExecutorService();
    private HttpServer server;

    /** Serves the launcher icon at /dice.png and a text page at any other path. */
    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The path is relative to the working directory, so the test must run from the module
        // root.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/mipmap/ic_launcher.png"));
        // Port 0 lets the system pick a free port, which push reads back when it builds the url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Any other path returns bytes that are not an image, which the no-picture test relies
            // on.
            byte[] body = exchange.getRequestURI().getPath().equals("/dice.png") ? png : "text".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    /** Sends the broadcast as Android would, lets background work finish, returns what is posted under id. */
    private Notification deliver(Intent broadcast, int id) {
        app.sendBroadcast(broadcast);
        // The broadcast only reaches its receiver once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        background.runAll();
        // A second idle runs anything the background work posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when nothing was posted under id.
        return shadowOf(manager).getNotification(id);
    }

    private Notification push(String message, String path) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message);
        if (path != null) {
            intent.putExtra("url", "http://127.0.0.1:" + server.getAddress().getPort() + path);
        }
        // Every push is expected under the single id MyNotificationManager.CODE, so a later push
        // replaces an earlier one.
        return deliver(intent, MyNotificationManager.CODE);
    }

    @Test
    public void textPushPostsAndReplacesTheNotification() {
        push("Your turn", null);
        Notification notification = push("You won", null);

        // Two pushes leave one notification because both use the same id.
        assertEquals(1, shadowOf(manager).size());
        assertEquals("Dot and Box", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You won", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // getSavedIntent exposes the intent wrapped in the PendingIntent that a tap would send.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void picturePushShowsTheDownloadedPicture() {
        // The bold tags check that markup is rendered rather than shown; the summary below is
        // compared as plain text.
        Notification notification = push("<b>Six</b> rolled", "/dice.png");

        Bitmap picture = notification.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(48, picture.getWidth());
        assertEquals("Dot and Box", notification.extras.getString(Notification.EXTRA_TITLE_BIG));
        assertEquals("Six rolled", notification.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
    }

    @Test
    public void picturePushWithoutAnImageStillPosts() {
        Notification notification = push("Six rolled", "/page");

        // /page serves text that does not decode, yet the notification is still posted, only
        // without a picture.
        assertNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals("Six rolled", notification.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
    }

    @Test
    public void scheduledBroadcastPostsLudoNotification() {
        Intent scheduled = new Intent(app, LocalNotificationReceiver.class).putExtra("message", "Play again");
        // The copy gets notification_id 7, leaving scheduled without it for the last check.
        Notification notification = deliver(new Intent(scheduled).putExtra("notification_id", 7), 7);

        assertEquals("Ludo", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Play again", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("isNotify", false));
        // Without notification_id the notification is expected under id 0.
        assertNotNull(deliver(scheduled, 0));
    }
}
