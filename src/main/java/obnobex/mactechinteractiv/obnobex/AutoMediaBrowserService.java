/*
 * Exposes a radio station list to media browsing clients and turns their transport commands into
 * calls on a RadioManager. onCreate gets the shared RSSFeedUtils holder and builds a
 * MediaSessionCompat. Its callback binds the RadioManager when needed and toggles playback through
 * playOrPause, passing the current streamUrl and radioHttpImage. onPlayFromMediaId is the only
 * place that picks a station: it rewrites those fields from the feed list, and onLoadChildren
 * serves that same list, fetching and parsing the feed on a background task while it is still
 * null. Status strings and title/artwork pairs posted on the default EventBus become session
 * playback state and metadata; registration happens in initialization and is undone in onDestroy.
 */
package obnobex.mactechinteractiv.obnobex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.inmystream.radiox.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import obnobex.mactechinteractiv.obnobex.Radio_utils.DOMParser;
import obnobex.mactechinteractiv.obnobex.Radio_utils.Info;
import obnobex.mactechinteractiv.obnobex.Radio_utils.RSSItem;
import obnobex.mactechinteractiv.obnobex.Radio_utils.Utils;
import obnobex.mactechinteractiv.obnobex.radio.RadioManager;

public class AutoMediaBrowserService extends MediaBrowserServiceCompat {

    /**
     * Created in initialization and carries every playback state and metadata update;
     * onStartCommand also routes media button intents into it.
     */
    MediaSessionCompat mSession;
    /**
     * Replaced with a new, bound instance whenever a play or prepare callback finds it null or not
     * yet bound to its service.
     */
    RadioManager radioManager;
    private static final String MY_EMPTY_MEDIA_ROOT_ID = "empty_root_id";
    private static final String MY_MEDIA_ROOT_ID = "media_root_id";
    private static final String BROWSEABLE_LIST = "Radio";
    /**
     * Internal state codes read only by setMediaPlaybackState; they differ from the 0 to 5 codes
     * that onEvent(String) uses as an intermediate step.
     */
    private static final int PLAY = 1;
    private static final int PAUSE = 2;
    private static final int BUFFERING = 3;
    private static final int CONNECTING = 4;
    private static final int STOPPED = 5;
    private static final int NOT_SUPPORTED = 6;
    /**
     * Title shown by onEvent(Pair); it stays "Radio" until onPlayFromMediaId matches a station
     * name.
     */
    private String channelName = BROWSEABLE_LIST;
    private static final String CURRENT_MEDIA_POSITION = "media_position_key";
    /**
     * Each media item carries both keys with the value false, telling clients not to keep room for
     * skip buttons that this service answers with an error.
     */
    private static final String PLAYBACK_SLOT_RESERVATION_SKIP_TO_NEXT = "android.media.playback.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT";
    private static final String PLAYBACK_SLOT_RESERVATION_SKIP_TO_PREV = "android.media.playback.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS";
    RSSFeedUtils rssFeedUtils;
    /**
     * Default stream played until a station is chosen; every playOrPause call passes the current
     * value.
     */
    String streamUrl = Info.StationURL;
    /**
     * Null until onPlayFromMediaId matches a station, so early plays send no image URL.
     */
    private String radioHttpImage;

    @Override
    public void onCreate() {
        // The holder is fetched before initialization, so the session callbacks and
        // onLoadChildren, which read rssFeedUtils, run against a set field.
        super.onCreate();
        rssFeedUtils = RSSFeedUtils.getInstance();
        initialization();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent; only real intents go to MediaButtonReceiver,
        // which turns media key events into calls on the session callback.
        if (intent != null){
            MediaButtonReceiver.handleIntent(mSession, intent);
        }
        return START_STICKY;
    }



    /**
     * Builds a notification on channel "1" and promotes the service to the foreground with id 10;
     * onDestroy removes it with stopForeground(true).
     */
    public void showForegroundNotification() {
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "1");
        builder.setContentTitle(BROWSEABLE_LIST)
                .setContentText("Service is running")
                .setTicker("running...")
                .setSmallIcon(R.drawable.icon)
                .setLargeIcon(largeIcon)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setSound(null)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setVibrate(new long[]{1000L})
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOngoing(false)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true);
        // NotificationChannel exists only from API 26, where a notification on a channel id that
        // was never created is not shown, so the channel is created first.
        if (Build.VERSION.SDK_INT >= 26){
            String channelId = "1";
            CharSequence channelTitle = "My Notifications";
            String description = "Channel description";
            int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelTitle, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(false);

            mChannel.setSound(null, null);
            mChannel.setLightColor(Color.BLUE);
            mChannel.setVibrationPattern(new long[]{1000L});
            mChannel.enableVibration(false);

            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            nm.createNotificationChannel(mChannel);
        }
        // Older platforms ignore the channel id, so the same builder serves every API level.
        builder.setChannelId("1");
        Notification notification = builder.build();
        startForeground(10, notification);
    }

    private void initialization() {
        // Steps run in a fixed order: the session exists before its token is published, before
        // EventBus can deliver events that touch it, and before setActive.
        mSession = new MediaSessionCompat(this, "session tag");
        mSession.setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // Connecting browser clients receive this token and send their commands to the session
        // below.
        setSessionToken(mSession.getSessionToken());
        EventBus.getDefault().register(this);
        radioManager = RadioManager.with(this);
        mSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                // Bind path: an unbound or missing manager is replaced and bound, and PAUSE is
                // reported. Then, if nothing plays, the toggle starts the current stream and PLAY
                // is reported, so a fresh bind ends in PLAY.
                if(radioManager != null) {
                    if (!radioManager.serviceBound) {
                        radioManager = RadioManager.with(
                                getApplicationContext());
                        radioManager.bind();
                        setMediaPlaybackState(PAUSE);
                    }
                }else {
                    radioManager = RadioManager.with(
                            getApplicationContext());
                    radioManager.bind();
                    setMediaPlaybackState(PAUSE);
                }
                if (!radioManager.isPlaying()) {
                    radioManager.playOrPause(streamUrl, radioHttpImage);
                    setMediaPlaybackState(PLAY);
                }
                super.onPlay();
            }

            @Override
            public void onPause() {
                // pauseMedia toggles only while playing, but PAUSE is reported either way, so a
                // pause request while stopped still shows paused.
                super.onPause();
                pauseMedia();
                setMediaPlaybackState(PAUSE);
            }

            @Override
            public void onStop() {
                super.onStop();
                // STOPPED is reported before the toggle; the toggle runs only while playing, so a
                // stop while paused changes the state alone.
                setMediaPlaybackState(STOPPED);
                if (radioManager.isPlaying()) {
                    radioManager.playOrPause(streamUrl, radioHttpImage);
                }
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                // One stream has no neighbours, so skip requests report STATE_ERROR through
                // NOT_SUPPORTED and show a toast.
                setMediaPlaybackState(NOT_SUPPORTED);
                Toast.makeText(getApplicationContext(), "Not supported", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                setMediaPlaybackState(NOT_SUPPORTED);
                Toast.makeText(getApplicationContext(), "Not supported", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPrepare() {
                super.onPrepare();
                // Prepare starts playback here instead of only preparing it, and reports PLAY.
                if (!radioManager.isPlaying()) {
                    radioManager.playOrPause(streamUrl, radioHttpImage);
                    setMediaPlaybackState(PLAY);
                }
            }

            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                super.onPlayFromMediaId(mediaId, extras);
                // A playing stream is toggled off first, so the final toggle below starts the
                // newly chosen station instead of pausing it.
                if(radioManager != null){
                    if(radioManager.isPlaying()) {
                        radioManager.playOrPause(streamUrl, radioHttpImage);
                    }
                }
               // Matching is by station name, case-insensitive. The name doubles as the media id
               // in generatePlayableMediaItem. If several items share a name, the last match wins.
               // While the feed list is still null, the current station stays selected.
               if (rssFeedUtils.getRssFeedArrayList() != null)
               for( RSSItem item : rssFeedUtils.getRssFeedArrayList()) {
                   if (item.getRadioName().equalsIgnoreCase(mediaId)) {
                       // This metadata shows the station at once with an image URI; the next
                       // onEvent(Pair) replaces all of it with channelName, the track text and a
                       // bitmap.
                       mSession.setMetadata(new MediaMetadataCompat.Builder()
                               .putText(MediaMetadataCompat.METADATA_KEY_TITLE, item.getRadioName())
                               .putText(MediaMetadataCompat.METADATA_KEY_ARTIST, "Live Stream")
                               .putText(MediaMetadataCompat.METADATA_KEY_GENRE, "Live Stream")
                               .putText(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, item.getRadioHttpImageUrl()).build());
                       // These three fields are read by every later playOrPause call and by
                       // onEvent(Pair), so the choice lasts beyond this callback.
                       streamUrl = item.getRadioStreamUrl();
                       radioHttpImage = item.getRadioHttpImageUrl();
                       channelName = item.getRadioName();


                   }
               }
                // Same bind path as onPlay, done after the station fields are set.
                if(radioManager != null) {
                    if (!radioManager.serviceBound) {
                        radioManager = RadioManager.with(
                                getApplicationContext());
                        radioManager.bind();
                        setMediaPlaybackState(PAUSE);
                    }
                }else {
                    radioManager = RadioManager.with(
                            getApplicationContext());
                    radioManager.bind();
                    setMediaPlaybackState(PAUSE);
                }
                // Example: station A playing, B chosen: A is toggled off above, the fields switch
                // to B, and this toggle starts B.
                if(radioManager != null) {
                    if (!radioManager.isPlaying()) {
                        radioManager.playOrPause(streamUrl, radioHttpImage);
                    }
                }
            }

            @Override
            public void onPrepareFromMediaId(String mediaId, Bundle extras) {
                super.onPrepareFromMediaId(mediaId, extras);
                if(radioManager != null) {
                    if (!radioManager.serviceBound) {
                        radioManager = RadioManager.with(
                                getApplicationContext());
                        radioManager.bind();
                        setMediaPlaybackState(PAUSE);
                    }
                }else{
                    radioManager = RadioManager.with(
                            getApplicationContext());
                    radioManager.bind();
                    setMediaPlaybackState(PAUSE);
                }
            }

            @Override
            public void onPrepareFromSearch(String query, Bundle extras) {
                // Search and URI prepare requests reach only the base class and change nothing
                // here.
                super.onPrepareFromSearch(query, extras);

            }

            @Override
            public void onPrepareFromUri(Uri uri, Bundle extras) {
                super.onPrepareFromUri(uri, extras);
            }

            @Override
            public void onPlayFromUri(Uri uri, Bundle extras) {
                // The uri is not read; playback uses the current streamUrl, and PLAY is reported
                // right after a bind, before the toggle runs.
                super.onPlayFromUri(uri, extras);
                if(radioManager != null) {
                    if (!radioManager.serviceBound) {
                        radioManager = RadioManager.with(
                                getApplicationContext());
                        radioManager.bind();
                        setMediaPlaybackState(PLAY);
                    }
                }else{
                    radioManager = RadioManager.with(
                            getApplicationContext());
                    radioManager.bind();
                    setMediaPlaybackState(PLAY);
                }
                if (!radioManager.isPlaying()) {
                    radioManager.playOrPause(streamUrl, radioHttpImage);
                    setMediaPlaybackState(PLAY);
                }
            }

            @Override
            public void onPlayFromSearch(String query, Bundle extras) {
                // The query is matched by substring, and the "play" group is tested first.
                // Example: "stop playing" contains "play", so it starts playback; "stop the music"
                // matches only the second group and pauses a playing stream.
                if(radioManager != null) {
                    if (!radioManager.serviceBound) {
                        radioManager = RadioManager.with(
                                getApplicationContext());
                        radioManager.bind();
                        setMediaPlaybackState(PLAY);
                    }
                }else{
                    radioManager = RadioManager.with(
                            getApplicationContext());
                    radioManager.bind();
                    setMediaPlaybackState(PLAY);
                }
                // An empty or null query toggles without checking isPlaying, so it pauses a stream
                // that is already playing.
                if (query == null || query.isEmpty()) {
                    radioManager.playOrPause(streamUrl, radioHttpImage);
                } else if (query.toLowerCase().contains("play") || query.toLowerCase().contains("resume") ||
                        query.toLowerCase().contains("rid") || query.toLowerCase().contains(BROWSEABLE_LIST.toLowerCase())) {
                    if (!radioManager.isPlaying()) {
                        radioManager.playOrPause(streamUrl, radioHttpImage);
                        setMediaPlaybackState(PLAY);
                    }
                } else if (query.toLowerCase().contains("pause") || query.toLowerCase().contains("stop")) {
                    if (radioManager.isPlaying()) {
                        radioManager.playOrPause(streamUrl, radioHttpImage);
                        setMediaPlaybackState(PAUSE);
                    }
                } else {
                    radioManager.playOrPause(streamUrl, radioHttpImage);
                }
                super.onPlayFromSearch(query, extras);
            }

        });
        // Activated last, once the callback is attached, so no command arrives without a handler.
        mSession.setActive(true);
    }


    /**
     * Every state uses position 0 and speed 1, since a live stream has no seekable position. The
     * actions follow the state: PLAY and PAUSE offer play/pause, BUFFERING and CONNECTING offer
     * stop, STOPPED and NOT_SUPPORTED offer play-from-media-id.
     */
    private void setMediaPlaybackState(int state) {
        PlaybackStateCompat playbackstateCompat = null;
        switch (state) {
            case PLAY:
                playbackstateCompat = new PlaybackStateCompat.Builder()
                        .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE)
                        .setState(PlaybackStateCompat.STATE_PLAYING, 0, 1)
                        .build();
                break;
            case PAUSE:
                playbackstateCompat = new PlaybackStateCompat.Builder()
                        .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE)
                        .setState(PlaybackStateCompat.STATE_PAUSED, 0, 1)
                        .build();
                break;
            case BUFFERING:
                playbackstateCompat = new PlaybackStateCompat.Builder()
                        .setActions(PlaybackStateCompat.ACTION_STOP)
                        .setState(PlaybackStateCompat.STATE_BUFFERING, 0, 1)
                        .build();
                break;
            case CONNECTING:
                playbackstateCompat = new PlaybackStateCompat.Builder()
                        .setActions(PlaybackStateCompat.ACTION_STOP)
                        .setState(PlaybackStateCompat.STATE_CONNECTING, 0, 1)
                        .build();
                break;
            case STOPPED:
                playbackstateCompat = new PlaybackStateCompat.Builder()
                        .setActions(PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID)
                        .setState(PlaybackStateCompat.STATE_STOPPED, 0, 1)
                        .build();
                break;
            case NOT_SUPPORTED:
                playbackstateCompat = new PlaybackStateCompat.Builder()
                        .setActions(PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID)
                        .setState(PlaybackStateCompat.STATE_ERROR, 0, 1)
                        .build();
                break;
        }
        mSession.setPlaybackState(playbackstateCompat);
    }


    /**
     * The toggle is applied only while playing, so calling it while stopped starts nothing.
     */
    private void pauseMedia() {
        if (radioManager.isPlaying())
            radioManager.playOrPause(streamUrl, radioHttpImage);

    }

    /**
     * Runs on the posting thread. The title is always channelName, the artist slot gets the pair's
     * text and the bitmap becomes album art, replacing the art URI set in onPlayFromMediaId.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(Pair<String, Bitmap> titleAndArt) {
        mSession.setMetadata(new MediaMetadataCompat.Builder()
                .putText(MediaMetadataCompat.METADATA_KEY_TITLE, channelName)
                .putText(MediaMetadataCompat.METADATA_KEY_ARTIST, titleAndArt.first)
                .putText(MediaMetadataCompat.METADATA_KEY_GENRE, "Live Stream")
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, titleAndArt.second).build());
        Log.i("onEvent", "onEvent: called");
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(String status) {
        // Two steps: the status string maps to 0 to 5, then to an internal code. Example:
        // "PlaybackStatus_LOADING" gives 0, then BUFFERING. ERROR and STOPPED both end in STOPPED.
        // IDLE gives 5, and any other string leaves -1; both fall to default, so the state stays
        // as it was.
        int iStatus = -1;
        switch (status) {
            case "PlaybackStatus_ERROR":
                iStatus = 1;
                break;
            case "PlaybackStatus_IDLE":
                iStatus = 5;
                break;
            case "PlaybackStatus_LOADING":
                iStatus = 0;
                break;
            case "PlaybackStatus_PAUSED":
                iStatus = 3;
                break;
            case "PlaybackStatus_PLAYING":
                iStatus = 2;
                break;
            case "PlaybackStatus_STOPPED":
                iStatus = 4;
                break;
        }
        switch (iStatus) {
            case 0:
                setMediaPlaybackState(BUFFERING);
                break;
            case 1:
                setMediaPlaybackState(STOPPED);
                break;
            case 2:
                setMediaPlaybackState(PLAY);
                break;
            case 3:
                setMediaPlaybackState(PAUSE);
                break;
            case 4:
                setMediaPlaybackState(STOPPED);
                break;
            default:
                break;
        }

    }

    /**
     * Every client gets the same browsable root, whatever its package or uid, and no extras.
     */
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
        return new BrowserRoot(MY_MEDIA_ROOT_ID, null);

    }


    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        List<MediaBrowserCompat.MediaItem> mediaItems;
        // With the list already loaded and a non-empty parentId, the station items are sent at
        // once.
        if (rssFeedUtils.getRssFeedArrayList() != null) {
            mediaItems = getMediaItemsById(parentId);
            if (mediaItems != null) {
                result.sendResult(mediaItems);
            }
        } else {
            // detach must run before this method returns, so the framework waits for the later
            // sendResult from onPostExecute instead of expecting a result now.
            result.detach();
            loadChildsAsync(parentId,result);
        }
    }

    /**
     * doInBackground fetches and parses the feed, rewrites .m3u entries and stores the list in the
     * singleton. onPostExecute then runs on the main thread and builds the items from that stored
     * list. Each call starts its own fetch.
     */
    private void loadChildsAsync(final String parentId, final Result<List<MediaBrowserCompat.MediaItem>> result) {
        new AsyncTask<Void, Void, Void>() {

            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                DOMParser xmlFeedParser = new DOMParser();
                ArrayList<RSSItem> rssFeedsList = xmlFeedParser.parseXml(RSSFeedUtils.RSSFEEDURL).getRssItems();
                // A null or empty parse skips URL resolution, but the result is still stored
                // below.
                if (rssFeedsList != null && rssFeedsList.size() > 0) {
                    OkHttpClient client = new OkHttpClient();
                    for (int i = 0; i < rssFeedsList.size(); i++) {
                        // .m3u playlists are replaced by the first stream address they contain
                        if (rssFeedsList.get(i).getRadioStreamUrl().endsWith(".m3u")) {
                            Request request = new Request.Builder()
                                    .url(rssFeedsList.get(i).getRadioStreamUrl())
                                    .build();
                            // try-with-resources closes each response. A failed status or
                            // IOException keeps that entry's .m3u URL, and the loop goes on to the
                            // next entry.
                            try (Response response = client.newCall(request).execute()) {
                                if (response.isSuccessful()) {
                                    String firstStreamUrl = Utils.firstPlaylistEntry(response.body().string());
                                    rssFeedsList.get(i).setRadioStreamUrl(firstStreamUrl);
                                    Log.d("RadioApp", "... " + i + ". " + rssFeedsList.get(i).getRadioName()
                                            + ", " + rssFeedsList.get(i).getRadioStreamUrl());
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                }


                // Stored before onPostExecute runs, since getMediaItemsById reads the list from
                // the singleton and not from this local variable.
                RSSFeedUtils.getInstance().setRssFeedArrayList(rssFeedsList);
                return null;
            }

            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // A null item list, from an empty parentId, sends nothing.
                List<MediaBrowserCompat.MediaItem> itemsList = getMediaItemsById(parentId);
                if (itemsList != null)
                    result.sendResult(itemsList);
            }
        }.execute();
    }


    private List<MediaBrowserCompat.MediaItem> getMediaItemsById(@NonNull String id) {
        // The id reaches the genre lookup unchanged; it is not used for filtering.
        return getPlayableMediaItemsByGenre(id);
    }

    private List<MediaBrowserCompat.MediaItem> getPlayableMediaItemsByGenre(String genre) {
        // An empty id returns null. Any other id returns every station in feed order, one playable
        // item each.
        if (TextUtils.isEmpty(genre)) {
            return null;
        }
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        for (RSSItem rssItem : rssFeedUtils.getRssFeedArrayList()) {
            mediaItems.add(generatePlayableMediaItem(rssItem));
        }
        return mediaItems;
    }


    /**
     * The station name becomes the media id, which onPlayFromMediaId later compares with
     * equalsIgnoreCase. The stream and logo URLs become the media and icon Uris.
     */
    private MediaBrowserCompat.MediaItem generatePlayableMediaItem(RSSItem song) {
        if (song == null)
            return null;
        Bundle extras = new Bundle();
        extras.putBoolean(PLAYBACK_SLOT_RESERVATION_SKIP_TO_NEXT, false);
        extras.putBoolean(PLAYBACK_SLOT_RESERVATION_SKIP_TO_PREV, false);
        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId(song.getRadioName())
                .setTitle(song.getRadioName())
                .setDescription(song.getRadioName())
                .setExtras(extras)
                .setMediaUri(Uri.parse(song.getRadioStreamUrl()))
                .setIconUri(Uri.parse(song.getRadioLogoUrl()))
                .build();

        // FLAG_PLAYABLE makes clients play the item, which reaches onPlayFromMediaId, instead of
        // browsing into it.
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    @Override
    public void onDestroy() {
        // Releasing the session ends it for connected clients; unregistering stops EventBus from
        // delivering events to this destroyed service.
        if (mSession != null) {
            mSession.release();
        }
        EventBus.getDefault().unregister(this);
        stopForeground(true);

        super.onDestroy();
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Removing the app's task stops the service, which leads to onDestroy.
        stopSelf();
    }

}
