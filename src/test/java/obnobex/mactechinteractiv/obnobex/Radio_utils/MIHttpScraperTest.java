/*
 * Fetches a PNG from the stub server through MIHttpScraper and checks both of its decodes. The
 * large art keeps the image's full width of 64, and the blurred art comes out narrower, which
 * shows it is downsampled. An address the server answers with 404 gives null from both getters.
 */
package obnobex.mactechinteractiv.obnobex.Radio_utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Album art downloaded at full size or downsampled, null where it cannot be read. */
@RunWith(RobolectricTestRunner.class)
public class MIHttpScraperTest {

    @Test
    public void downloadsAndDecodesAtFullSizeOrDownsampled() throws Exception {
        // This must run before any request is made; StubServer.start does nothing on later calls,
        // so other tests may call it too.
        StubServer.start();
        MIHttpScraper scraper = new MIHttpScraper("https://stream.example/images/jazz.png");
        Bitmap large = scraper.getHttpLargeAlbumArt();
        assertEquals(64, large.getWidth());
        Bitmap blur = scraper.getHttpBlurAlbumArt();
        assertTrue(blur.getWidth() < large.getWidth());

        MIHttpScraper missing = new MIHttpScraper("https://stream.example/images/missing.png");
        assertNull(missing.getHttpLargeAlbumArt());
        assertNull(missing.getHttpBlurAlbumArt());
    }
}
