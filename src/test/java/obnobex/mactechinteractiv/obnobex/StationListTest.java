/*
 * Runs Robolectric tests on the station list that MainActivity shows after the splash has loaded
 * the feed. Before each test, setUp makes a RadioService available to bind to, launches the
 * splash, and takes the MainActivity it starts along with that activity's RecyclerView. The tests
 * check the title and the three rows, with a SquareImageView thumbnail that loads later. They
 * check that a MainActivity built without the feed extra still lists three stations. They check
 * that a tap or a D-pad key moves the selected row and its background colour. Finally, they check
 * that RadioAdapter.tryMoveSelection refuses to move past the first or the last row.
 */
package obnobex.mactechinteractiv.obnobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.inmystream.radiox.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import obnobex.mactechinteractiv.obnobex.RecyclerView.RadioAdapter;
import obnobex.mactechinteractiv.obnobex.Utils.SquareImageView;
import obnobex.mactechinteractiv.obnobex.radio.RadioService;

/** The station list and its highlight. */
@RunWith(RobolectricTestRunner.class)
public class StationListTest {

    /**
     * Made in setUp and destroyed after each test in tearDown.
     */
    private RadioService service;
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        service = Host.serviceForBind(RadioService.class, null);
        Host.launch();
        main = Host.nextActivity(MainActivity.class);
        list = Host.stationList(main);
    }

    @After
    public void tearDown() {
        service.onDestroy();
    }

    private View row(int position) {
        // findViewHolderForLayoutPosition gives null for a row that is not laid out; all three
        // rows are laid out, since the list has three children.
        return list.findViewHolderForLayoutPosition(position).itemView;
    }

    private int colour(View row) {
        // getCurrent picks the drawable for the row's current state, and its colour is how the
        // highlight is told apart from a normal row.
        return ((ColorDrawable) row.getBackground().getCurrent()).getColor();
    }

    private boolean key(int keyCode) {
        // Only the key-down event is sent, and the result is whether the list handled it.
        return list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void showsOneRowPerStationUnderTheTitle() throws Exception {
        assertEquals("Sample FM", main.getSupportActionBar().getTitle());
        assertEquals(3, list.getChildCount());
        assertEquals("News Radio", ((TextView) row(2).findViewById(R.id.title)).getText().toString());
        ImageView thumb = row(0).findViewById(R.id.thumb);
        assertTrue(thumb instanceof SquareImageView);
        // The thumbnail arrives later, so the test waits until the image view has a drawable.
        Host.idleUntil(() -> thumb.getDrawable() != null);
    }

    @Test
    public void withoutTheExtraTheListComesFromTheGlobalFeed() throws Exception {
        // This activity is built without the intent extra, so its three rows can only come from
        // the feed held globally.
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rows = Host.stationList(reopened);
        assertEquals(3, rows.getAdapter().getItemCount());
    }

    @Test
    public void tapAndDpadMoveTheHighlight() throws Exception {
        // Taken before any tap, while row 0 is unselected, as the normal colour.
        int normal = colour(row(0));
        row(1).performClick();
        Host.idleUntil(() -> row(1).isSelected());
        assertFalse(row(0).isSelected());
        assertNotEquals(normal, colour(row(1)));
        assertEquals(normal, colour(row(0)));

        // The list must hold focus to receive the D-pad events.
        list.requestFocus();
        assertTrue(list.isFocused());
        assertTrue(key(KeyEvent.KEYCODE_DPAD_DOWN));
        Host.idleUntil(() -> row(2).isSelected());
        assertFalse(row(1).isSelected());
        assertTrue(key(KeyEvent.KEYCODE_DPAD_UP));
        Host.idleUntil(() -> row(1).isSelected());
    }

    @Test
    public void movesAreRefusedAtEitherEnd() {
        RadioAdapter adapter = (RadioAdapter) list.getAdapter();
        RecyclerView.LayoutManager layout = list.getLayoutManager();
        // No row is selected at first, so moving up is refused. Moving down selects row 0, and
        // moving up from row 0 is refused. Two more moves down reach row 2, and a third is refused
        // because only three rows exist.
        assertFalse(adapter.tryMoveSelection(layout, -1));
        assertTrue(adapter.tryMoveSelection(layout, 1));
        assertFalse(adapter.tryMoveSelection(layout, -1));
        assertTrue(adapter.tryMoveSelection(layout, 1));
        assertTrue(adapter.tryMoveSelection(layout, 1));
        assertFalse(adapter.tryMoveSelection(layout, 1));
        // Row 2 still has a view holder after the moves.
        assertNotNull(list.findViewHolderForLayoutPosition(2));
    }
}
