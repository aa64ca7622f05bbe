/*
 * Launches the splash Activity under Robolectric through Host and checks what happens with and
 * without a network. With a network, the splash starts MainActivity with the loaded feed in a
 * serializable "feed" extra and then finishes itself. The station list it leaves in the
 * RSSFeedUtils singleton is the same list object as AppConst.RSS_FEED's items. The jazz station's
 * .m3u address has been replaced in that list and in the extra. With no active network, a dialog
 * that cannot be cancelled offers only Exit, and pressing Exit finishes the splash without
 * starting anything or filling the station list.
 */
package obnobex.mactechinteractiv.obnobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import obnobex.mactechinteractiv.obnobex.Radio_utils.RSSFeed;
import obnobex.mactechinteractiv.obnobex.Radio_utils.RSSItem;
import obnobex.mactechinteractiv.obnobex.Utils.AppConst;

/** The splash screen loads the station list, or says that there is no network. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test.
        Host.prepare();
    }

    @Test
    public void loadsStationsAndOpensTheList() throws Exception {
        Activity splash = Host.launch().get();

        Intent next = Host.nextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        RSSFeed feed = (RSSFeed) next.getSerializableExtra("feed");
        assertEquals(3, feed.getItemCount());
        // Station 0's address is already a direct stream, so it stays as it is, while station 1's
        // is resolved from its playlist.
        ArrayList<RSSItem> stations = RSSFeedUtils.getInstance().getRssFeedArrayList();
        assertEquals("Jazz Radio", stations.get(1).getRadioName());
        assertEquals("https://stream.example/live/rock", stations.get(0).getRadioStreamUrl());
        // the .m3u address is replaced by the playlist's first entry
        assertEquals("https://stream.example/live/jazz", stations.get(1).getRadioStreamUrl());
        // This compares identity, not contents: both names refer to one list, so a resolved
        // address shows up through either of them.
        assertSame(AppConst.RSS_FEED.getRssItems(), stations);
        // The feed in the extra carries the resolved address as well.
        assertEquals(stations.get(1).getRadioStreamUrl(), feed.getItem(1).getRadioStreamUrl());
    }

    @Test
    public void withoutNetworkOffersOnlyExit() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the splash treats as having no network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity splash = Host.launch().get();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Sample FM", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Unable to reach server, "));
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(splash.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The splash finishes only after the click has been handled, so the test waits until
        // isFinishing turns true.
        Host.idleUntil(splash::isFinishing);
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        // A null list shows that no station load ran.
        assertNull(RSSFeedUtils.getInstance().getRssFeedArrayList());
    }
}
