package obnobex.mactechinteractiv.obnobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.inmystream.radiox.R;
import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import obnobex.mactechinteractiv.obnobex.Utils.AppConst;
import obnobex.mactechinteractiv.obnobex.radio.RadioManager;
import stubserver.StubServer;

/**
 * The host's part that Robolectric leaves undone (HOST.md): the stub server, Picasso's provider,
 * an MP3 decoder for the device, services created for bindService, and a clock that moves.
 */
public final class Host {

    private static final String DECODER = "stub.mp3.decoder";

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Readies the host for the app's start; the app's process-wide state begins empty. */
    public static void prepare() throws Exception {
        StubServer.start();
        Robolectric.setupContentProvider(PicassoProvider.class);
        MediaFormat mp3 = new MediaFormat();
        mp3.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_MPEG);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(DECODER)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(mp3).build())
                .build());
        ShadowMediaCodec.addDecoder(DECODER,
                new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        Field manager = RadioManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        RSSFeedUtils.getInstance().setRssFeedArrayList(null);
        AppConst.RSS_FEED = null;
    }

    /** Creates the service and hands its binder to whoever binds it, as Android would. */
    public static <T extends Service> T serviceForBind(Class<T> type, Intent bindIntent) {
        T service = Robolectric.setupService(type);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), type), service.onBind(bindIntent));
        return service;
    }

    /** Starts the launcher activity as Android would, then the activity that it opens. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
    }

    /** The activity that the app started last, created and shown. */
    public static <T extends Activity> T nextActivity(Class<T> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** The station list, once it shows its rows. */
    public static RecyclerView stationList(MainActivity main) throws InterruptedException {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        idleUntil(() -> list.getChildCount() > 0);
        return list;
    }

    /**
     * Lets time pass on the main looper until the condition holds, 30 s at most: the network and
     * the player's threads run in real time.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 3000 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
            met = condition.getAsBoolean();
        }
        assertTrue("timed out", met);
    }
}
