/*
 * Covers the list of other apps, kept in the static SplashActivity.appsModels and filled from the
 * feed address in string resources. It tests the More Apps grid and its links, the exit dialog
 * that back opens offering one listed app, and the ad hooks that must leave their slots empty yet
 * still run counted actions. Each test starts from the same two-app list, since the static field
 * outlives any single test.
 */
package com.ixrovan.colorsplasheffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrovan.colorsplasheffect.util.AdCounter;
import com.ixrovan.colorsplasheffect.util.PrefsManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void twoAppsInTheList() {
        // Replaces the shared list with First and Second, so a test does not see what a previous
        // test or launcher fetch left in it.
        SplashActivity.appsModels = new ArrayList<>(Arrays.asList(
                new AppsModel("First", "http://127.0.0.1:1/a.png", "market://details?id=first", "The first app"),
                new AppsModel("Second", "http://127.0.0.1:1/b.png", "market://details?id=second", "The second app")));
    }

    /**
     * Polls the condition, running queued main-thread work and sleeping between checks so the
     * background fetch can finish. On timeout it returns quietly and the assertions after it
     * report the failure.
     */
    private static void waitFor(java.util.function.BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Pictures.idle(10);
            Thread.sleep(20);
        }
    }

    @Test
    public void launcherFillsTheListFromTheFeedAtItsSetting() throws Exception {
        Uri feed = Uri.parse(app.getString(R.string.more_apps_url));
        // A local HTTP server on the host and port of the more_apps_url string answers every path
        // with status 200 and the exact bytes of more_apps.json.
        HttpServer server = HttpServer.create(new InetSocketAddress(feed.getHost(), feed.getPort()), 0);
        final byte[] body = Files.readAllBytes(Paths.get("stubs/feed/more_apps.json"));
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // Starting the launcher fetches the feed. The wait ends once the list holds two apps
            // headed by Photo Blur Editor, and the server is stopped in finally even if setup
            // throws.
            Robolectric.buildActivity(SplashActivity.class).setup();
            waitFor(() -> SplashActivity.appsModels.size() == 2 && "Photo Blur Editor".equals(SplashActivity.appsModels.get(0).appname), 5000);
        } finally {
            server.stop(0);
        }
        assertEquals("Photo Blur Editor", SplashActivity.appsModels.get(0).getAppname());
        assertEquals("market://details?id=com.ixrovan.sketchphoto", SplashActivity.appsModels.get(1).getApplink());
        assertEquals("Turn your photos into pencil sketches.", SplashActivity.appsModels.get(1).description);
    }

    @Test
    public void anUnreadableFeedLeavesTheListAsItWas() throws Exception {
        // With no server started here, the fetch fails. After half a second and queued work, the
        // static field must still hold the same list object, not a replacement.
        ArrayList<AppsModel> before = SplashActivity.appsModels;
        Robolectric.buildActivity(SplashActivity.class).setup();
        Thread.sleep(500);
        Pictures.idle(10);
        assertSame(before, SplashActivity.appsModels);
        assertEquals(2, before.size());
    }

    @Test
    public void moreAppsShowsOneCellPerAppAndOpensItsLink() {
        MoreAppActivity more = Robolectric.buildActivity(MoreAppActivity.class).setup().get();
        GridView grid = more.findViewById(R.id.gridview);
        // The grid has one cell per listed app, and tapping the second opens its applink with
        // ACTION_VIEW.
        assertEquals(2, grid.getChildCount());
        assertEquals("Second", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());

        grid.getChildAt(1).performClick();
        Intent open = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("market://details?id=second", open.getDataString());
    }

    /**
     * Back on the launcher starts More Apps without the fromSave extra; back there opens the exit
     * dialog, which this helper leaves showing.
     */
    private MoreAppActivity moreAppsFromLauncherBack() {
        SplashActivity launcher = Robolectric.buildActivity(SplashActivity.class).setup().get();
        launcher.onBackPressed();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertFalse(intent.hasExtra("fromSave"));
        MoreAppActivity more = Robolectric.buildActivity(MoreAppActivity.class, intent).setup().get();
        more.onBackPressed();
        return more;
    }

    @Test
    public void exitDialogInstallOpensTheAppsLinkOnlineAndAsksForInternetOffline() throws Exception {
        MoreAppActivity more = moreAppsFromLauncherBack();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String name = ((TextView) dialog.findViewById(R.id.appName)).getText().toString();
        // The dialog may name either app, so the test looks up the model whose name it shows and
        // checks its description and link.
        AppsModel shown = name.equals("First") ? SplashActivity.appsModels.get(0) : SplashActivity.appsModels.get(1);
        assertEquals(shown.description, ((TextView) dialog.findViewById(R.id.appDescription)).getText().toString());

        dialog.findViewById(R.id.install).performClick();
        assertEquals(shown.applink, shadowOf(more).getNextStartedActivity().getDataString());

        // no app opens the store link: the store's web page opens in the browser
        shadowOf(app).checkActivities(true);
        // With activity checks on, the store link has no handler, while this browser component
        // accepts https views. Install must then open the store's https details page for the app's
        // id, which here is its lower-cased name, for example second for Second.
        ComponentName browser = new ComponentName("com.example.browser", "Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        more.onBackPressed();
        name = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.appName)).getText().toString();
        ShadowDialog.getLatestDialog().findViewById(R.id.install).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + name.toLowerCase(),
                shadowOf(more).getNextStartedActivity().getDataString());

        // Removing the active network makes install show the connect toast and start nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        more.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.install).performClick();
        assertEquals("PleaseConnect to Internet.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(more).getNextStartedActivity());
    }

    @Test
    public void exitDialogYesClosesTheAppAndNoReturnsToTheLauncher() {
        MoreAppActivity more = moreAppsFromLauncherBack();
        // No and Yes in the exit dialog both finish this More Apps screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtNo).performClick();
        assertTrue(more.isFinishing());

        more = moreAppsFromLauncherBack();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtYes).performClick();
        assertTrue(more.isFinishing());
    }

    @Test
    public void exitDialogPickOfTheListSizeFallsBackToTheFirstApp() {
        SplashActivity.appsModels.remove(1);
        // With one app left, twelve openings give any varying pick many chances; each must show
        // the dialog naming First.
        for (int i = 0; i < 12; i++) {
            MoreAppActivity more = Robolectric.buildActivity(MoreAppActivity.class).setup().get();
            more.onBackPressed();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("First", ((TextView) dialog.findViewById(R.id.appName)).getText().toString());
            dialog.dismiss();
        }
    }

    @Test
    public void adSlotsStayEmptyWhileCountedActionsAlwaysRun() {
        MyCreatedPhotos photos = Robolectric.buildActivity(MyCreatedPhotos.class).setup().get();
        // The banner container stays empty, the interstitial never loads, and asking to show it
        // starts no activity.
        assertEquals(0, ((LinearLayout) photos.findViewById(R.id.llBanner)).getChildCount());
        assertFalse(AdCounter.interstitialAd.isLoaded());
        Utils.showInterstitialGoogleAd(photos);
        assertNull(shadowOf(photos).getNextStartedActivity());

        int before = PrefsManager.getInstance().getInt("TEST_CLICKS", 0);
        final int[] runs = {0};
        for (int i = 0; i < 3; i++) {
            // With a threshold of 2, the action still runs on all three calls. The count stored
            // under TEST_CLICKS in PrefsManager grows by three from whatever earlier runs left.
            AdCounter.incrementAndRun("TEST_CLICKS", 2, () -> runs[0]++);
        }
        assertEquals(3, runs[0]);
        assertEquals(before + 3, PrefsManager.getInstance().getInt("TEST_CLICKS", 0));
    }
}
