package obnobex.mactechinteractiv.obnobex;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.inmystream.radiox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obnobex.mactechinteractiv.obnobex.radio.RadioService;

/**
 * The start (README): launches the app under Robolectric against the stub server, lets it load,
 * and prints what the station list shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.prepare();
        Host.serviceForBind(RadioService.class, null);
        Host.launch();
        MainActivity main = Host.nextActivity(MainActivity.class);
        RecyclerView list = Host.stationList(main);

        System.out.println("== " + main.getSupportActionBar().getTitle());
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText());
        }
    }
}
