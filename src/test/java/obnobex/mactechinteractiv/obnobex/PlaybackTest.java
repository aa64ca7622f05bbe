/*
 * Drives the app from its launch. setUp prepares the host, creates RadioService for binding,
 * registers an Events recorder on EventBus, launches the launcher activity and waits for
 * MainActivity's station list to show rows. Row taps and calls on the shared RadioManager reach
 * RadioService. Each test waits for the last posted status string before checking isPlaying, the
 * foreground notification that Robolectric recorded and the posted title-and-cover Pairs. tearDown
 * unregisters the recorder and destroys the service, so no player outlives a test.
 */
package obnobex.mactechinteractiv.obnobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Pair;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obnobex.mactechinteractiv.obnobex.radio.MediaNotificationManager;
import obnobex.mactechinteractiv.obnobex.radio.RadioManager;
import obnobex.mactechinteractiv.obnobex.radio.RadioService;

/** A tap plays or pauses a station, with its notification and its now-playing title. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /** Records what RadioService posts on EventBus. */
    public static class Events {
        /**
         * Every posted status in arrival order; RadioService already drops repeats.
         */
        final List<String> statuses = new ArrayList<>();
        /**
         * Every title-and-cover Pair, in arrival order.
         */
        final List<Pair<String, Bitmap>> titles = new ArrayList<>();

        /**
         * EventBus picks the method by the posted object's class: String statuses land here, and
         * any Pair lands in the method below.
         */
        @Subscribe
        public void onEvent(String status) {
            statuses.add(status);
        }

        @Subscribe
        public void onEvent(Pair<String, Bitmap> title) {
            titles.add(title);
        }

        /**
         * Waiting on the latest status rather than on any match means an older PLAYING cannot
         * satisfy a wait that follows a pause.
         */
        boolean last(String status) {
            return !statuses.isEmpty() && statuses.get(statuses.size() - 1).equals(status);
        }
    }

    private final Events events = new Events();
    private RadioService service;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        service = Host.serviceForBind(RadioService.class, null);
        EventBus.getDefault().register(events);
        Host.launch();
        list = Host.stationList(Host.nextActivity(MainActivity.class));
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        service.onDestroy();
    }

    /** Taps the row of the Jazz station, whose stream came from a playlist, and waits for the status. */
    private void tapJazz(String status) throws InterruptedException {
        // Row 1 is the Jazz station; a layout position needs the row laid out, which stationList
        // has already waited for.
        list.findViewHolderForLayoutPosition(1).itemView.performClick();
        Host.idleUntil(() -> events.last(status));
    }

    /** Fires a notification action as Android would: the intent reaches RadioService.onStartCommand. */
    private void fire(Notification.Action action, String status) throws Exception {
        // Cleared so that the service started next comes from this action alone.
        shadowOf(Host.app()).clearStartedServices();
        action.actionIntent.send();
        Intent intent = shadowOf(Host.app()).getNextStartedService();
        // Robolectric records the start without running it, so the intent is delivered by hand, as
        // the system would.
        service.onStartCommand(intent, 0, 1);
        Host.idleUntil(() -> events.last(status));
    }

    @Test
    public void tapPlaysThenPauses() throws Exception {
        tapJazz("PlaybackStatus_PLAYING");
        // Buffering comes before playing, so LOADING is the first status posted.
        assertEquals("PlaybackStatus_LOADING", events.statuses.get(0));
        assertTrue(RadioManager.with(Host.app()).isPlaying());
        tapJazz("PlaybackStatus_PAUSED");
        assertFalse(RadioManager.with(Host.app()).isPlaying());
    }

    @Test
    public void notificationFollowsPlaybackAndItsActionsControlIt() throws Exception {
        tapJazz("PlaybackStatus_PLAYING");
        // The service itself runs in the foreground under the manager's notification id.
        assertEquals(MediaNotificationManager.NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
        Notification playing = shadowOf(service).getLastForegroundNotification();
        // The session token in the notification ties system media controls to this service's
        // session.
        assertEquals(service.getMediaSession().getSessionToken().getToken(),
                playing.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
        assertEquals(MainActivity.class.getName(),
                shadowOf(playing.contentIntent).getSavedIntent().getComponent().getClassName());
        // While playing, the first action pauses and the second stops.
        assertEquals("pause", playing.actions[0].title);
        assertEquals("stop", playing.actions[1].title);

        fire(playing.actions[0], "PlaybackStatus_PAUSED");
        Notification paused = shadowOf(service).getLastForegroundNotification();
        // Once paused, the first action turns into play and sends ACTION_PLAY.
        assertEquals(RadioService.ACTION_PLAY, shadowOf(paused.actions[0].actionIntent).getSavedIntent().getAction());
        fire(paused.actions[0], "PlaybackStatus_PLAYING");
        assertTrue(RadioManager.with(Host.app()).isPlaying());

        // Stop leaves the player idle, so the status is STOPPED, the notification is cancelled and
        // the foreground ends.
        fire(shadowOf(service).getLastForegroundNotification().actions[1], "PlaybackStatus_STOPPED");
        assertTrue(shadowOf(service).isForegroundStopped());
        assertFalse(RadioManager.with(Host.app()).isPlaying());
    }

    @Test
    public void newStreamTitleIsPostedWithItsCover() throws Exception {
        tapJazz("PlaybackStatus_PLAYING");
        Host.idleUntil(() -> !events.titles.isEmpty());
        Pair<String, Bitmap> title = events.titles.get(0);
        assertEquals("Blue Quartet - Night Walk", title.first);
        // The stub cover is 64 pixels wide, which shows that the bitmap came from the lookup.
        assertEquals(64, title.second.getWidth());
        // The notification is redrawn with the ICY title once the cover arrives.
        Host.idleUntil(() -> title.first.equals(
                shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE)));
    }

    @Test
    public void toggleRules() throws Exception {
        RadioManager radio = RadioManager.with(Host.app());
        String rock = "https://stream.example/live/rock";
        String image = "https://stream.example/images/rock.png";
        // a second tap while the stream still buffers pauses it
        radio.playOrPause(rock, image);
        // isPlaying answers from playRequested, so both checks hold at once with no waiting.
        assertTrue(radio.isPlaying());
        radio.playOrPause(rock, image);
        assertFalse(radio.isPlaying());
        Host.idleUntil(() -> events.last("PlaybackStatus_PAUSED"));

        // the paused stream resumes without loading again
        events.statuses.clear();
        radio.playOrPause(rock, image);
        Host.idleUntil(() -> events.last("PlaybackStatus_PLAYING"));
        // Exactly one status: the paused player stays prepared, so resuming posts PLAYING without
        // a LOADING step.
        assertEquals(1, events.statuses.size());

        // another stream, asked for while paused, starts anew
        radio.playOrPause(rock, image);
        Host.idleUntil(() -> events.last("PlaybackStatus_PAUSED"));
        events.statuses.clear();
        radio.playOrPause("https://stream.example/live/news", image);
        Host.idleUntil(() -> events.last("PlaybackStatus_PLAYING"));
        // A different URL goes through play and prepare, so loading shows again first.
        assertEquals("PlaybackStatus_LOADING", events.statuses.get(0));

        // a stream that cannot be played ends in an error, and the notification with it
        radio.playOrPause(rock, image);
        // The rock call pauses the playing news stream, so this unknown URL is a new play made
        // while paused.
        radio.playOrPause("https://stream.example/live/missing", image);
        Host.idleUntil(() -> events.last("PlaybackStatus_ERROR"));
        assertFalse(radio.isPlaying());
        // ERROR clears playRequested and cancels the notification, which ends the foreground
        // state.
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
