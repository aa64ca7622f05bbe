/*
 * Builds the main screen: it binds the shared RadioManager and takes the station feed from the
 * launching intent, or from AppConst.RSS_FEED when the intent has none. It puts FragmentRadio in
 * the container and fills the RecyclerView with the feed's items. A row tap reads the RSSItem at
 * that position from the same feed that the adapter shows, and hands its stream and image URLs to
 * RadioManager.playOrPause, which toggles playback in RadioService.
 */
package obnobex.mactechinteractiv.obnobex;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.inmystream.radiox.R;

import obnobex.mactechinteractiv.obnobex.Fragments.FragmentRadio;
import obnobex.mactechinteractiv.obnobex.RecyclerView.RadioAdapter;
import obnobex.mactechinteractiv.obnobex.RecyclerView.onItemClickListener;
import obnobex.mactechinteractiv.obnobex.Radio_utils.RSSFeed;
import obnobex.mactechinteractiv.obnobex.Radio_utils.RSSItem;
import obnobex.mactechinteractiv.obnobex.Utils.AppConst;
import obnobex.mactechinteractiv.obnobex.radio.RadioManager;

/**
 * Shows FragmentRadio and the station list; a tap on a station plays or pauses it.
 */
public class MainActivity extends AppCompatActivity {

    RSSFeed feed;
    RecyclerView recyclerView;
    RadioAdapter radioAdapter;
    RadioManager radioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // RadioManager.with keeps one instance on the application context, so each new
        // MainActivity reuses it and its single ServiceConnection; bind also starts the service,
        // so playback continues after this screen is gone.
        radioManager = RadioManager.with(this);
        radioManager.bind();

        // The splash screen hands the feed on as the "feed" extra; the notification reopens this
        // activity without it, so the global copy is used then.
        feed = (RSSFeed) getIntent().getSerializableExtra("feed");
        if (feed == null) {
            feed = AppConst.RSS_FEED;
        }

        // After a recreation the fragment manager restores the existing FragmentRadio from saved
        // state, so adding a new one here would stack a second instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new FragmentRadio())
                    .commit();
        }

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        radioAdapter = new RadioAdapter(this, feed.getRssItems(), new onItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the same feed whose item list was given to the adapter, so
                // the tapped row and the played station match.
                RSSItem item = feed.getItem(position);
                radioManager.playOrPause(item.getRadioStreamUrl(), item.getRadioHttpImageUrl());
            }
        });
        recyclerView.setAdapter(radioAdapter);
    }
}
