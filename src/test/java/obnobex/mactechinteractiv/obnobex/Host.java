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
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Looper;
import android.os.Parcelable;
import android.os.Process;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.recyclerview.widget.RecyclerView;

import com.inmystream.radiox.R;
import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
        field(RadioManager.class, "instance").set(null, null);
        RSSFeedUtils.getInstance().setRssFeedArrayList(null);
        AppConst.RSS_FEED = null;
    }

    /** Creates the service and hands its binder to whoever binds it with that action, as Android would. */
    public static <T extends Service> T serviceForBind(Class<T> type, String action) {
        T service = Robolectric.setupService(type);
        Intent bind = new Intent(action).setComponent(new ComponentName(app(), type));
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        return service;
    }

    /**
     * Robolectric's media session service relays nothing from a session's controller to the
     * session: this relays each command, and media buttons, to the session's callback stub as the
     * system would.
     */
    public static void relayControllerCommands(MediaSessionCompat session) throws Exception {
        Object callbackStub = field(MediaSession.class, "mCbStub").get(session.getMediaSession());
        Class<?> controllerBinder = Class.forName("android.media.session.ISessionController");
        Object relay = Proxy.newProxyInstance(controllerBinder.getClassLoader(), new Class<?>[]{controllerBinder},
                (proxy, command, args) -> {
                    String name = command.getName();
                    List<Object> callArgs = new ArrayList<>(Arrays.asList(args == null ? new Object[0] : args));
                    if (name.equals("sendMediaButton")) {
                        name = "mediaButton";
                        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (Parcelable) args[1]);
                        callArgs = new ArrayList<>(Arrays.asList(args[0], button, 0, null));
                    }
                    if (!callArgs.isEmpty()) {
                        callArgs.addAll(1, Arrays.asList(Process.myPid(), Process.myUid()));
                    }
                    String callbackName = "on" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                    for (Method callback : callbackStub.getClass().getMethods()) {
                        if (callback.getName().equals(callbackName) && callback.getParameterCount() == callArgs.size()) {
                            callback.invoke(callbackStub, callArgs.toArray());
                        }
                    }
                    return command.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        field(MediaController.class, "mSessionBinder").set(session.getController().getMediaController(), relay);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Starts the launcher activity as Android would, then the activity that it opens. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
    }

    /** The intent of the next activity that the app starts, once it starts one. */
    public static Intent nextStartedActivity() throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The activity that the app starts next, created and shown. */
    public static <T extends Activity> T nextActivity(Class<T> type) throws InterruptedException {
        Intent next = nextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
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
