/*
 * Holds app-wide shared values: a static RSSFeed reference that any code can set and read, a blur
 * radius number, and the string keys and actions used in a foreground service's intents and
 * broadcasts. Each string in FOREGROUND_SERVICE carries the same prefix, and every value is
 * distinct.
 */
package obnobex.mactechinteractiv.obnobex.Utils;

import obnobex.mactechinteractiv.obnobex.Radio_utils.RSSFeed;

public class AppConst {
    /**
     * Static and not final, so it is shared across the process and stays null until some code
     * assigns it.
     */
    public static RSSFeed RSS_FEED;
    public static int BLUR_RADIUS = 500;


    // Service actions and intent extra keys
    public interface FOREGROUND_SERVICE {

        String EXTRA_KEY = "FOREGROUND_SERVICE_EXTRA_KEY";

        String EXTRA_VALUE = "FOREGROUND_SERVICE_EXTRA_VALUE";

        String PLAY_ACTION = "FOREGROUND_SERVICE_PLAY_ACTION";

        String PAUSE_SERVICE = "FOREGROUND_SERVICE_PAUSE_SERVICE";

        String RESUME_SERVICE = "FOREGROUND_SERVICE_RESUME_SERVICE";

        String STOP_SERVICE = "FOREGROUND_SERVICE_STOP_SERVICE";

        String START_SERVICE = "FOREGROUND_SERVICE_START_SERVICE";

        String EXTRA_STREAM = "FOREGROUND_SERVICE_EXTRA_STREAM";

        String EXTRA_HTTPWEBIMAGE = "FOREGROUND_SERVICE_EXTRA_HTTPWEBIMAGE";

        String EXTRA_PLAYER_CALLBACK = "FOREGROUND_SERVICE_EXTRA_PLAYER_CALLBACK";

        String PLAYER_RESUMED = "FOREGROUND_SERVICE_PLAYER_RESUMED";

        String PLAYER_PAUSED = "FOREGROUND_SERVICE_PLAYER_PAUSED";

        String PLAYER_STOPPED = "FOREGROUND_SERVICE_PLAYER_STOPPED";

        String PLAYER_STARTED = "FOREGROUND_SERVICE_PLAYER_STARTED";

        String PLAYER_EXCEPTION = "FOREGROUND_SERVICE_PLAYER_EXCEPTION";

        String PLAYER_PCM_FEED_BUFFER = "FOREGROUND_SERVICE_PLAYER_PCM_FEED_BUFFER";

        String PLAYER_METADATA_BITMAP = "FOREGROUND_SERVICE_PLAYER_METADATA_BITMAP";

        String PLAYER_METADATA = "FOREGROUND_SERVICE_PLAYER_METADATA";

        String EXTRA_IS_PLAYING = "FOREGROUND_SERVICE_EXTRA_IS_PLAYING";

        String EXTRA_AUDIO_BUFFER_SIZE_MS = "FOREGROUND_SERVICE_EXTRA_AUDIO_BUFFER_SIZE_MS";

        String EXTRA_AUDIO_BUFFER_CAPACITY_MS = "FOREGROUND_SERVICE_EXTRA_AUDIO_BUFFER_CAPACITY_MS";

        String PLAYER_ACTION = "FOREGROUND_SERVICE_PLAYER_ACTION";

        String STOP_ACTION = "FOREGROUND_SERVICE_STOP_ACTION";

        /**
         * An int identifier kept with the service keys; it differs from the notification ID that
         * MediaNotificationManager passes to startForeground.
         */
        int ID = 101;
    }

}
