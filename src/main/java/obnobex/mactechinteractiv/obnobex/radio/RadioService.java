/*
 * Owns the process's one ExoPlayer and MediaSession. RadioManager reaches it through LocalBinder
 * and calls playOrPause, and notification buttons come back through onStartCommand. Each player
 * state or play-when-ready change runs updateStatus, which maps the player to a status string,
 * keeps the notification in step and posts the string on EventBus only when it changed. ICY
 * metadata sets songTitle, and a cover lookup then posts a title-and-bitmap Pair and refreshes the
 * notification. playRequested follows the user's request rather than the player, so isPlaying is
 * already true while a stream buffers.
 */
package obnobex.mactechinteractiv.obnobex.radio;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Pair;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;

import org.greenrobot.eventbus.EventBus;

import obnobex.mactechinteractiv.obnobex.Radio_utils.Info;
import obnobex.mactechinteractiv.obnobex.Radio_utils.MIItunesScraper;

/**
 * Plays one stream at a time with ExoPlayer, posts each change of its state on EventBus as a
 * status string, and shows the playback notification while a stream plays or is paused.
 */
public class RadioService extends Service implements Player.Listener {

    /**
     * Intent actions that the notification's buttons send back to onStartCommand.
     */
    public static final String ACTION_PLAY = "obnobex.mactechinteractiv.obnobex.radio.ACTION_PLAY";
    public static final String ACTION_PAUSE = "obnobex.mactechinteractiv.obnobex.radio.ACTION_PAUSE";
    public static final String ACTION_STOP = "obnobex.mactechinteractiv.obnobex.radio.ACTION_STOP";

    /**
     * Subscribers and tests compare these exact strings, so changing a value changes what every
     * listener receives.
     */
    public static final String LOADING = "PlaybackStatus_LOADING";
    public static final String PLAYING = "PlaybackStatus_PLAYING";
    public static final String PAUSED = "PlaybackStatus_PAUSED";
    public static final String STOPPED = "PlaybackStatus_STOPPED";
    public static final String ERROR = "PlaybackStatus_ERROR";
    public static final String IDLE = "PlaybackStatus_IDLE";

    private final IBinder iBinder = new LocalBinder();

    private ExoPlayer exoPlayer;
    private MediaSessionCompat mediaSession;
    private MediaNotificationManager notificationManager;

    /**
     * Last posted status. It starts as IDLE, so the first real change, LOADING after a play,
     * always differs and is posted.
     */
    private String status = IDLE;
    /**
     * Stream of the current or last play; resume and the same-stream check in playOrPause read it.
     */
    private String streamUrl;
    private String imageUrl;
    /**
     * Null until the stream sends an ICY title; while null, the notification shows
     * Info.StationName.
     */
    private String songTitle;
    private Bitmap albumArt;
    /** True from a request to play until pause, stop or an error, buffering included. */
    private boolean playRequested;

    public class LocalBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The player calls back into this service for state changes, play-when-ready changes and
        // stream metadata.
        exoPlayer = new ExoPlayer.Builder(this).build();
        exoPlayer.addListener(this);
        mediaSession = new MediaSessionCompat(this, getClass().getSimpleName());
        mediaSession.setActive(true);
        notificationManager = new MediaNotificationManager(this);
    }

    /** The notification's actions arrive here. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action does nothing. START_NOT_STICKY keeps the system from
        // recreating the service on its own after it is killed.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_PLAY.equals(action)) {
            resume();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        }
        return START_NOT_STICKY;
    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    public boolean isPlaying() {
        return playRequested;
    }

    /**
     * A toggle: while playing it pauses; else it resumes the given stream where that is the paused
     * one, or starts it anew.
     */
    public void playOrPause(String url, String image) {
        // Example: a tap on rock while it plays pauses it; a second tap on rock while it is PAUSED
        // resumes it without loading; a tap on news while rock is paused loads news through play.
        // A tap during buffering also pauses, because playRequested is already true then.
        if (isPlaying()) {
            pause();
        } else if (url.equals(streamUrl) && PAUSED.equals(status)) {
            resume();
        } else {
            play(url, image);
        }
    }

    private void play(String url, String image) {
        streamUrl = url;
        imageUrl = image;
        // Drops the previous station's title and cover, so the notification shows the station name
        // until new metadata arrives.
        songTitle = null;
        albumArt = null;
        playRequested = true;
        // setMediaItem replaces whatever was loaded, prepare starts loading, and play-when-ready
        // begins output as soon as enough is buffered.
        exoPlayer.setMediaItem(MediaItem.fromUri(url));
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(true);
    }

    private void resume() {
        // If no stream was ever played, there is nothing to resume, so a play action from the
        // notification is ignored.
        if (streamUrl != null) {
            playRequested = true;
            exoPlayer.setPlayWhenReady(true);
        }
    }

    private void pause() {
        playRequested = false;
        exoPlayer.setPlayWhenReady(false);
    }

    private void stop() {
        playRequested = false;
        // stop leaves the player idle with no error, so updateStatus posts STOPPED and cancels the
        // notification.
        exoPlayer.stop();
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        updateStatus();
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        updateStatus();
    }

    /** Posts the player's state as a status string when it changes, and shows or ends the notification. */
    private void updateStatus() {
        String newStatus;
        // Example: STATE_READY with play-when-ready false gives PAUSED; STATE_IDLE after a failed
        // load carries a player error and gives ERROR; STATE_IDLE after stop gives STOPPED.
        switch (exoPlayer.getPlaybackState()) {
            case Player.STATE_BUFFERING:
                newStatus = LOADING;
                break;
            case Player.STATE_READY:
                newStatus = exoPlayer.getPlayWhenReady() ? PLAYING : PAUSED;
                break;
            case Player.STATE_ENDED:
                newStatus = STOPPED;
                break;
            default:
                newStatus = exoPlayer.getPlayerError() != null ? ERROR : STOPPED;
                break;
        }
        // One change can fire both listener callbacks, so a repeat is dropped and each transition
        // is posted once.
        if (newStatus.equals(status)) {
            return;
        }
        status = newStatus;
        if (PLAYING.equals(status) || PAUSED.equals(status)) {
            showNotification();
        } else if (STOPPED.equals(status) || ERROR.equals(status)) {
            // The player ended or failed on its own, so the play request no longer holds and
            // isPlaying turns false.
            playRequested = false;
            notificationManager.cancelNotify();
        }
        EventBus.getDefault().post(status);
    }

    private void showNotification() {
        notificationManager.startNotify(status, songTitle != null ? songTitle : Info.StationName, albumArt);
    }

    /** A new ICY title ("Artist - Song") looks up its cover, then is posted and shown with it. */
    @Override
    public void onMetadata(Metadata metadata) {
        for (int i = 0; i < metadata.length(); i++) {
            Metadata.Entry entry = metadata.get(i);
            // Skips non-ICY entries, titles that are missing and a title already current, so a
            // repeated metadata block starts no second lookup.
            if (!(entry instanceof IcyInfo) || ((IcyInfo) entry).title == null
                    || ((IcyInfo) entry).title.equals(songTitle)) {
                continue;
            }
            final String title = ((IcyInfo) entry).title;
            songTitle = title;
            // Example: "Blue Quartet - Night Walk" has its dash at index 12, giving artist "Blue
            // Quartet" and song "Night Walk"; a title without " - " becomes the song, with an
            // empty artist.
            int dash = title.indexOf(" - ");
            String artist = dash < 0 ? "" : title.substring(0, dash);
            String song = dash < 0 ? title : title.substring(dash + 3);
            new MIItunesScraper(song, artist, imageUrl, new MIItunesScraper.ItuneCover() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    // The lookup answers later. If another title arrived meanwhile, this cover
                    // belongs to an old song and is dropped.
                    if (!title.equals(songTitle)) {
                        return;
                    }
                    albumArt = bitmap;
                    EventBus.getDefault().post(new Pair<>(title, bitmap));
                    // The cover is stored and posted in every case, but the notification is
                    // redrawn only while one is shown, so after stop or error none reappears.
                    if (PLAYING.equals(status) || PAUSED.equals(status)) {
                        showNotification();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Releasing the player and session frees the decoder and the media session when the
        // service ends.
        exoPlayer.release();
        mediaSession.release();
        super.onDestroy();
    }
}
