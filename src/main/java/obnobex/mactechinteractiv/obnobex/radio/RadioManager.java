package obnobex.mactechinteractiv.obnobex.radio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The one link of the process to RadioService: the station list and the car screen drive the same
 * player through it.
 */
public class RadioManager {

    private static RadioManager instance = null;

    private final Context context;
    private RadioService service;
    public boolean serviceBound;

    /** A playOrPause asked for before the service is connected: stream and image URL. */
    private String[] pendingRequest;

    private RadioManager(Context context) {
        this.context = context.getApplicationContext();
        serviceBound = false;
    }

    public static RadioManager with(Context context) {
        if (instance == null)
            instance = new RadioManager(context);
        return instance;
    }

    /** Starts RadioService and binds it, so that it outlives the screen that asked for it. */
    public void bind() {
        Intent intent = new Intent(context, RadioService.class);
        context.startService(intent);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public boolean isPlaying() {
        return service != null && service.isPlaying();
    }

    public void playOrPause(String streamUrl, String imageUrl) {
        if (service == null) {
            // Carried out once the service is connected.
            pendingRequest = new String[]{streamUrl, imageUrl};
            return;
        }
        service.playOrPause(streamUrl, imageUrl);
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((RadioService.LocalBinder) binder).getService();
            serviceBound = true;
            if (pendingRequest != null) {
                String[] request = pendingRequest;
                pendingRequest = null;
                service.playOrPause(request[0], request[1]);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            serviceBound = false;
        }
    };
}
