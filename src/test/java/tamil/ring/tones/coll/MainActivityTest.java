/*
 * Runs MainActivity and Play_Ringtone under Robolectric against a TonesServer serving a temporary
 * catalogue. Each test builds the catalogue, starts the server on a free port and points the
 * standard HTTP proxy properties at it, so requests to any host reach it. It also clears the
 * activity's static ad state. The helpers start activities, wait for background loading by idling
 * the main looper, tap list items, press back and click dialog buttons, returning whatever
 * activity that starts.
 */
package tamil.ring.tones.coll;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import tonesserver.TonesServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Order matters, since assertArrayEquals compares this with the permissions the activity
     * requested, element by element.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

    /**
     * A fresh folder for each test, removed afterwards; its root is what the server serves.
     */
    @Rule
    public TemporaryFolder catalogue = new TemporaryFolder();
    private File tamil;
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // The server lists folders under Ring/R/Tamil, so this is the home list, with one
        // subfolder holding one tone and one tone at the top.
        tamil = catalogue.newFolder("Ring", "R", "Tamil");
        new File(tamil, "Love").mkdir();
        new File(tamil, "Love/b.mp3").createNewFile();
        new File(tamil, "a tone.mp3").createNewFile();
        // Port 0 lets the system choose a free port, which is read back for the proxy setting.
        server = TonesServer.start(catalogue.getRoot(), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        // These statics outlive one activity and one test, so the screen count behind the
        // interstitial must start from zero each time.
        MainActivity.adCount = 0;
        MainActivity.interstitial = null;
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Polls up to 200 times, 25 ms apart (about 5 s), idling the main looper each round so results
     * posted by background loading get handled; the final assert fails the test if the condition
     * never came true.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Null gives a plain launch, which is the home screen; otherwise GING names a folder path such
     * as "/Love".
     */
    private static MainActivity start(String ging) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        return start(ging == null ? intent : intent.putExtra("GING", ging));
    }

    private static MainActivity loaded(Intent intent) throws Exception {
        MainActivity activity = start(intent);
        // The adapter is set only once the list has arrived, so its presence marks the load as
        // done.
        waitFor(() -> activity.lview.getAdapter() != null);
        return activity;
    }

    private static MainActivity home() throws Exception {
        return loaded(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * Clicks the row at the item's index in the loaded list and returns the intent that click
     * started, or null if it started none.
     */
    private static Intent tap(MainActivity activity, String item) {
        int i = Arrays.asList(activity.items).indexOf(item);
        activity.lview.performItemClick(null, i, i);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Returns the newest alert dialog shown so far, which may be an earlier one if back showed
     * nothing new.
     */
    private static AlertDialog back(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idling lets work posted by the click run before the started intent is read.
     */
    private static Intent click(AlertDialog dialog, MainActivity activity) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startsWithItsLayoutAndShowsProgressWhileLoading() throws Exception {
        MainActivity activity = home();
        // The loading dialog must exist but be hidden once the list has arrived.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(progress.findViewById(R.id.progressBar));
        assertFalse(progress.isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.retry).getVisibility());
    }

    @Test
    public void asksForPermissionsUnlessAllGranted() {
        MainActivity activity = start((String) null);
        // The request code and the exact permission list must match what the activity asks for.
        assertEquals(243, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // With all three granted, a new activity makes no request at all.
        assertNull(shadowOf(start((String) null)).getLastRequestedPermission());
    }

    @Test
    public void bannerIsRequestedAndInterstitialShowsOnThirdScreen() {
        MainActivity first = start((String) null);
        // The stub banner keeps the request it was given, so a non-null one means a banner ad was
        // asked for.
        assertNotNull(((AdView) first.findViewById(R.id.adView)).request);
        // With adCount reset, home counts as screen one; this second screen shows nothing, and the
        // third shows the interstitial once.
        start("/Love");
        assertEquals(0, MainActivity.interstitial.a_5.shows);
        start("/Love");
        assertEquals(1, MainActivity.interstitial.a_5.shows);
        // Showing the stub clears its request, so b() being true again means the app loaded a new
        // request after the ad closed.
        assertTrue(MainActivity.interstitial.a_5.b());
    }

    @Test
    public void homeListsTheCatalogue() throws Exception {
        // The server sorts the names and uppercase sorts first, so "Love" comes before "a
        // tone.mp3".
        assertArrayEquals(new String[]{"Love", "a tone.mp3"}, home().items);
    }

    @Test
    public void tappingAFolderListsIt() throws Exception {
        Intent intent = tap(home(), "Love");
        assertEquals("/Love", intent.getStringExtra("GING"));
        MainActivity folder = loaded(intent);
        assertEquals("/Love", folder.getTitle());
        assertArrayEquals(new String[]{"b.mp3"}, folder.items);
    }

    @Test
    public void tappingARingtoneOpensThePlayer() throws Exception {
        Intent intent = tap(home(), "a tone.mp3");
        assertEquals(Play_Ringtone.class.getName(), intent.getComponent().getClassName());
        // The expected strings are exact, double slash included, so any change in how the location
        // is built breaks these checks.
        assertEquals("http://tonesserver.example/Ring/R/Tamil//a tone.mp3", intent.getStringExtra("ringlocation"));
        assertEquals("R/Tamil//a tone.mp3", intent.getStringExtra("relringlocation"));
        assertEquals("a tone.mp3", intent.getStringExtra("filename"));
    }

    @Test
    public void playerPlaysTheToneAndPlaysItAgain() throws Exception {
        Intent intent = tap(home(), "a tone.mp3");
        // The shadow player needs media info for the data source it is given, keyed here by the
        // space-encoded URI: 1000 ms long, prepared with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://tonesserver.example/Ring/R/Tamil//a%20tone.mp3"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        Play_Ringtone player = Robolectric.buildActivity(Play_Ringtone.class, intent).setup().get();
        // Idling delivers the async prepare, whose listener starts playback.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a tone.mp3", player.getTitle());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player.player).getState());

        player.findViewById(R.id.replay).performClick();
        // Replay has stopped the player and begun preparing again; it stays PREPARING until the
        // looper runs the prepare.
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player.player).getState());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player.player).getState());
    }

    @Test
    public void retryLoadsTheListAgain() throws Exception {
        // "/New" does not exist yet, so the server answers 404, the retry button appears and no
        // adapter is set.
        MainActivity activity = start("/New");
        waitFor(() -> activity.retryButton.getVisibility() == View.VISIBLE);
        assertNull(activity.lview.getAdapter());

        // The folder is only created after the failure, so the retry can succeed.
        new File(tamil, "New").mkdir();
        new File(tamil, "New/c.mp3").createNewFile();
        activity.retryButton.performClick();
        // Retry hides itself at once, before the reload has finished.
        assertEquals(View.GONE, activity.retryButton.getVisibility());
        waitFor(() -> activity.lview.getAdapter() != null);
        assertArrayEquals(new String[]{"c.mp3"}, activity.items);
    }

    @Test
    public void backOnHomeAsksForAReview() throws Exception {
        MainActivity activity = home();
        AlertDialog dialog = back(activity);
        assertEquals("Rate this", shadowOf(dialog).getTitle());
        Intent store = click(dialog, activity);
        // Accepting records RATED in the "GING" preferences and opens the Play Store app on this
        // app's own page.
        assertTrue(activity.getSharedPreferences("GING", 0).getBoolean("RATED", false));
        assertEquals("market://details?id=tamil.ring.tones.coll", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void backShowsTheAnnouncementOnHomeAndNothingInAFolder() throws Exception {
        // The server returns this file by its path; its four fields, split by "<->", become the
        // title, message, button text and store package checked below.
        Files.writeString(new File(catalogue.getRoot(), "AD_NOW.txt").toPath(), "News<->A new app<->Get it<->tamil.other.app");
        MainActivity activity = start((String) null);
        waitFor(() -> activity.hasDialog);
        AlertDialog dialog = back(activity);
        assertEquals("News", shadowOf(dialog).getTitle());
        assertEquals("A new app", shadowOf(dialog).getMessage());
        assertEquals("Get it", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals("market://details?id=tamil.other.app", click(dialog, activity).getDataString());

        // Inside a folder, back shows no alert of its own, so the newest alert is that screen's
        // loading dialog.
        AlertDialog progress = back(start("/Love"));
        assertNotNull(progress.findViewById(R.id.progressBar));
    }
}
