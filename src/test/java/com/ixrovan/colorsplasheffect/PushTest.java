/*
 * Starts the app's messaging service under Robolectric and checks the notification that each push
 * type posts. Before each test, a loopback HTTP server serves a 16x16 PNG and counts requests,
 * which shows whether an icon was fetched. deliver routes the intent to the registered service and
 * polls the NotificationManager shadow for up to five seconds, because the service handles the
 * message on another thread. The tests inflate the notification's RemoteViews to read texts and
 * images, and check the intent saved behind the content PendingIntent.
 */
package com.ixrovan.colorsplasheffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ixrovan.colorsplasheffect.Notification.MyFirebaseMessagingService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Atomic, because the server increments it on its own thread while the test thread reads it.
     */
    private final AtomicInteger iconRequests = new AtomicInteger();
    private HttpServer iconServer;

    @Before
    public void serveTheIconOnLoopback() throws Exception {
        Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        // Port 0 lets the system choose a free port, which message() reads back, and a backlog of
        // 0 selects the default.
        iconServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every path, so /icon.png is served.
        iconServer.createContext("/", exchange -> {
            iconRequests.incrementAndGet();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        iconServer.start();
    }

    @After
    public void stopServer() {
        // Stops at once, and @Before starts a fresh server on a new port for every test.
        iconServer.stop(0);
    }

    private Notification deliver(Intent message) throws Exception {
        // Setting the action and package means queryIntentServices matches only this app's
        // declared service.
        message.setAction("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(message, 0);
        // Fails fast if the manifest does not route MESSAGING_EVENT to the app's service first.
        assertEquals(MyFirebaseMessagingService.class.getName(), services.get(0).serviceInfo.name);
        // Flags 0 and start id 1. The call returns before the notification is posted.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        long end = System.currentTimeMillis() + 5000;
        // Polls every 20 ms until a notification appears or five seconds pass.
        while (shadowOf(manager).getAllNotifications().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Returns null on timeout, and otherwise only the first posted notification.
        return shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0);
    }

    private Intent message(String type) {
        // The icon URL points at this test's server port, so any fetch shows up in iconRequests.
        return new Intent().putExtra("type", type).putExtra("title", "Hello").putExtra("text", "World")
                .putExtra("url", "market://details?id=promoted")
                .putExtra("icon", "http://127.0.0.1:" + iconServer.getAddress().getPort() + "/icon.png");
    }

    private static View apply(RemoteViews views) {
        // Inflates the remote layout into real views under a throwaway FrameLayout parent.
        return views.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void bannerAppPromotionOpensTheUrlWithTheFetchedBanner() throws Exception {
        Notification notification = deliver(message("Banner App Promotion"));
        assertEquals("market://details?id=promoted", shadowOf(notification.contentIntent).getSavedIntent().getDataString());
        View big = apply(notification.bigContentView);
        assertEquals("Hello", text(big, R.id.tv_title));
        assertNotNull(((ImageView) big.findViewById(R.id.iv_image)).getDrawable());
        // The collapsed banner view hides its title, while the expanded view shows it.
        assertEquals(View.GONE, apply(notification.contentView).findViewById(R.id.tv_title).getVisibility());
        assertTrue(iconRequests.get() > 0);
    }

    @Test
    public void appPromotionOpensTheUrlAndShowsTitleAndText() throws Exception {
        Notification notification = deliver(message("App Promotion"));
        assertEquals("market://details?id=promoted", shadowOf(notification.contentIntent).getSavedIntent().getDataString());
        View small = apply(notification.contentView);
        assertEquals("Hello", text(small, R.id.tv_title2));
        assertEquals("World", text(small, R.id.tv_sub2));
        assertNotNull(((ImageView) small.findViewById(R.id.imageView2)).getDrawable());
    }

    @Test
    public void textAndBannerNotificationOpenTheApp() throws Exception {
        Notification text = deliver(message("Text"));
        assertEquals(SplashActivity.class.getName(), shadowOf(text.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("World", text(apply(text.contentView), R.id.tv_sub2));
        // A Text message must not fetch the icon, so the counter stays 0.
        assertEquals(0, iconRequests.get());

        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // Clears the first notification; otherwise deliver would return it immediately and skip
        // the banner.
        manager.cancelAll();
        Notification banner = deliver(message("Banner Notification"));
        assertEquals(SplashActivity.class.getName(), shadowOf(banner.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("Hello", text(apply(banner.bigContentView), R.id.tv_title));
    }

    @Test
    public void aMessageWithoutDataPostsNothing() throws Exception {
        // deliver still sets the action, so the service gets an empty data map and posts nothing.
        // The test therefore waits the full five seconds before getting null.
        assertEquals(null, deliver(new Intent()));
    }
}
