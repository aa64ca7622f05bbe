/*
 * Tests AutoMediaBrowserService from outside under Robolectric. A MediaBrowserCompat client
 * connects and subscribes to read the station listing, and the session's TransportControls send
 * commands that Host.relayControllerCommands routes to the session callback. Each test starts from
 * Host.prepare, with RadioManager's singleton and the feed caches empty, and it creates both
 * services so that bindService reaches them. Outcomes are read from the session's
 * PlaybackStateCompat, RadioService.isPlaying, toasts and the foreground notifications that
 * Robolectric records; Host.idleUntil moves the main looper while the network and player threads
 * run in real time.
 */
package obnobex.mactechinteractiv.obnobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import obnobex.mactechinteractiv.obnobex.radio.RadioManager;
import obnobex.mactechinteractiv.obnobex.radio.RadioService;

/** The car/browser service's listing, its controls, media buttons and its notification. */
@RunWith(RobolectricTestRunner.class)
public class CarTest {

    /**
     * The radio instance handed to binders, so the car service's RadioManager drives this very
     * object.
     */
    private RadioService radio;
    /**
     * The browser service, created directly so the test can reach its session and notification.
     */
    private AutoMediaBrowserService car;
    private MediaControllerCompat.TransportControls controls;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        radio = Host.serviceForBind(RadioService.class, null);
        car = Host.serviceForBind(AutoMediaBrowserService.class, MediaBrowserServiceCompat.SERVICE_INTERFACE);
        // Without this relay, commands from the controller below would never reach the session's
        // callback under Robolectric.
        Host.relayControllerCommands(car.mSession);
        controls = car.mSession.getController().getTransportControls();
    }

    @After
    public void tearDown() {
        // Destroys the car service first, then the radio, which releases its player between tests.
        car.onDestroy();
        radio.onDestroy();
    }

    /**
     * Subscribes to the root and waits for the first non-empty list of children. It then
     * unsubscribes, so the next call sees a new load; a root with no children makes idleUntil fail
     * on timeout.
     */
    private List<MediaBrowserCompat.MediaItem> browse(MediaBrowserCompat browser) throws InterruptedException {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        browser.subscribe(browser.getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                items.addAll(children);
            }
        });
        Host.idleUntil(() -> !items.isEmpty());
        browser.unsubscribe(browser.getRoot());
        return items;
    }

    private void awaitState(int state) throws InterruptedException {
        Host.idleUntil(() -> state(state));
    }

    /**
     * A session that has not published any playback state yet counts as no match.
     */
    private boolean state(int state) {
        PlaybackStateCompat playback = car.mSession.getController().getPlaybackState();
        return playback != null && playback.getState() == state;
    }

    /**
     * Connects a client the way a car head unit would, and waits until the connection is up.
     */
    private MediaBrowserCompat connect() throws InterruptedException {
        MediaBrowserCompat browser = new MediaBrowserCompat(Host.app(),
                new ComponentName(Host.app(), AutoMediaBrowserService.class),
                new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        Host.idleUntil(browser::isConnected);
        return browser;
    }

    @Test
    public void listsTheStationsToAClient() throws Exception {
        MediaBrowserCompat browser = connect();
        List<MediaBrowserCompat.MediaItem> items = browse(browser);
        // The listing mirrors the three feed stations: the media id is the station name, and the
        // media URI is the stream URL.
        assertEquals(3, items.size());
        assertEquals("Rock Radio", items.get(0).getMediaId());
        assertTrue(items.get(0).isPlayable());
        assertEquals("https://stream.example/live/jazz", items.get(1).getDescription().getMediaUri().toString());
        assertEquals(3, RSSFeedUtils.getInstance().getRssFeedArrayList().size());

        // once loaded, the list is answered from RSSFeedUtils
        RSSFeedUtils.getInstance().getRssFeedArrayList().remove(2);
        // Removing an entry from the shared list shrinks the next answer to two items, so the list
        // is not fetched again.
        assertEquals(2, browse(browser).size());
        browser.disconnect();
    }

    @Test
    public void controlsActThroughTheRadio() throws Exception {
        browse(connect());
        RadioManager manager = RadioManager.with(Host.app());
        // No activity has bound the radio here, so the manager starts unbound.
        assertFalse(manager.serviceBound);
        // asked for before the binding completes, and carried out once it does
        controls.playFromMediaId("ROCK RADIO", null);
        awaitState(PlaybackStateCompat.STATE_PLAYING);
        assertTrue(manager.serviceBound && radio.isPlaying());
        // The notification title changes from the station name to the stream's ICY title once
        // metadata has come through RadioService.onMetadata.
        Host.idleUntil(() -> "The Rockers - Loud Song".equals(
                shadowOf(radio).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE)));

        controls.pause();
        awaitState(PlaybackStateCompat.STATE_PAUSED);
        controls.play();
        awaitState(PlaybackStateCompat.STATE_PLAYING);
        // After stop the radio stops playing, while the session is expected to report STATE_PAUSED
        // rather than STOPPED.
        controls.stop();
        Host.idleUntil(() -> !radio.isPlaying());
        awaitState(PlaybackStateCompat.STATE_PAUSED);

        // There is no next or previous station: each skip puts the session in STATE_ERROR, and a
        // toast says so.
        controls.skipToNext();
        awaitState(PlaybackStateCompat.STATE_ERROR);
        assertEquals("Not supported", ShadowToast.getTextOfLatestToast());
        controls.skipToPrevious();
        awaitState(PlaybackStateCompat.STATE_ERROR);
        // a pause while nothing plays starts nothing
        controls.pause();
        awaitState(PlaybackStateCompat.STATE_PAUSED);
        assertFalse(radio.isPlaying());

        // prepare is expected to start playback, not only to load it.
        controls.prepare();
        awaitState(PlaybackStateCompat.STATE_PLAYING);
        // A search for "pause" pauses, and playFromUri with the rock stream URL plays it again.
        controls.playFromSearch("pause", null);
        awaitState(PlaybackStateCompat.STATE_PAUSED);
        controls.playFromUri(Uri.parse("https://stream.example/live/rock"), null);
        awaitState(PlaybackStateCompat.STATE_PLAYING);
        controls.prepareFromMediaId("Jazz Radio", null);
        // Checked at once with no wait: preparing another station while one plays leaves the radio
        // playing.
        assertTrue(radio.isPlaying());
    }

    @Test
    public void playFromMediaIdBeforeAnyListIsLoadedStillBindsTheRadio() throws Exception {
        // No browse has run, so the feed cache is empty; the test only needs the manager to end up
        // bound.
        controls.playFromMediaId("Rock Radio", null);
        Host.idleUntil(() -> RadioManager.with(Host.app()).serviceBound);
    }

    @Test
    public void mediaButtonReachesTheSession() throws Exception {
        browse(connect());
        controls.playFromMediaId("News Radio", null);
        awaitState(PlaybackStateCompat.STATE_PLAYING);

        // Cleared so that the next started service is the one caused by the media-button
        // broadcast.
        shadowOf(Host.app()).clearStartedServices();
        Host.app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(Host.app().getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        Intent[] started = new Intent[1];
        Host.idleUntil(() -> (started[0] = shadowOf(Host.app()).getNextStartedService()) != null);
        assertEquals(AutoMediaBrowserService.class.getName(), started[0].getComponent().getClassName());
        // Robolectric records startService without running it, so the recorded intent is handed to
        // onStartCommand here. The play/pause key then pauses the playing station.
        car.onStartCommand(started[0], 0, 1);
        awaitState(PlaybackStateCompat.STATE_PAUSED);
        assertFalse(radio.isPlaying());
    }

    @Test
    public void showForegroundNotificationPutsTheServiceInTheForeground() {
        // The test expects notification id 10, the title "Radio" and a channel registered with id
        // "1".
        car.showForegroundNotification();
        assertEquals(10, shadowOf(car).getLastForegroundNotificationId());
        Notification notification = shadowOf(car).getLastForegroundNotification();
        assertEquals("Radio", notification.extras.getString(Notification.EXTRA_TITLE));
        NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(notification.getChannelId(), notifications.getNotificationChannel("1").getId());
    }

    @Test
    public void sessionStateFollowsTheStatusStrings() {
        // The checks follow each post with no idling, so the session must update during post
        // itself. ERROR, STOPPED and IDLE all map to STATE_STOPPED.
        String[] statuses = {"PlaybackStatus_LOADING", "PlaybackStatus_PLAYING", "PlaybackStatus_PAUSED",
                "PlaybackStatus_ERROR", "PlaybackStatus_PLAYING", "PlaybackStatus_STOPPED", "PlaybackStatus_IDLE"};
        int[] states = {PlaybackStateCompat.STATE_BUFFERING, PlaybackStateCompat.STATE_PLAYING,
                PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.STATE_STOPPED, PlaybackStateCompat.STATE_PLAYING,
                PlaybackStateCompat.STATE_STOPPED, PlaybackStateCompat.STATE_STOPPED};
        for (int i = 0; i < statuses.length; i++) {
            EventBus.getDefault().post(statuses[i]);
            assertTrue(statuses[i], state(states[i]));
        }
    }

    @Test
    public void searchKeywordsDecideTheDirection() throws Exception {
        browse(connect());
        controls.playFromMediaId("Rock Radio", null);
        awaitState(PlaybackStateCompat.STATE_PLAYING);
        // Keywords in the query pick the action: "resume", "radio" and an empty query play; "stop"
        // stops; "pause" and "Stop now" keep it stopped.
        controls.playFromSearch("play something", null);
        controls.playFromSearch("resume", null);
        assertTrue(radio.isPlaying());
        controls.playFromSearch("stop", null);
        Host.idleUntil(() -> !radio.isPlaying());
        controls.playFromSearch("pause", null);
        controls.playFromSearch("Stop now", null);
        assertFalse(radio.isPlaying());
        controls.playFromSearch("radio", null);
        Host.idleUntil(radio::isPlaying);
        // An unrelated query is expected to stop the playing radio.
        controls.playFromSearch("anything else", null);
        Host.idleUntil(() -> !radio.isPlaying());
        controls.playFromSearch("", null);
        Host.idleUntil(radio::isPlaying);
    }
}
