package obnobex.mactechinteractiv.obnobex.Radio_utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** The fields that DOMParser reads from each radio element, and what it keeps when one is broken. */
public class DOMParserTest {

    /**
     * The argument must be whole radio elements, because the root element is added here; the file
     * is written as UTF-8 and deleted when the JVM exits.
     */
    private static RSSFeed parse(String radios) throws Exception {
        File xml = File.createTempFile("stations", ".xml");
        xml.deleteOnExit();
        Files.write(xml.toPath(), ("<radios>\n" + radios + "</radios>\n").getBytes(StandardCharsets.UTF_8));
        return new DOMParser().parseXml(xml.toURI().toString());
    }

    @Test
    public void readsTheFieldsOfEachRadio() throws Exception {
        // That list holds three stations with rock first, and its logo, thumbnail and image fields
        // all carry the same address.
        RSSFeed feed = new DOMParser().parseXml(new File("stubs/www/station/android.xml").toURI().toString());
        assertEquals(3, feed.getItemCount());
        RSSItem rock = feed.getItem(0);
        assertEquals("Rock Radio", rock.getRadioName());
        assertEquals("https://stream.example/images/rock.png", rock.getRadioLogoUrl());
        assertEquals("https://stream.example/images/rock.png", rock.getRadioThumbnailUrl());
        assertEquals("https://stream.example/images/rock.png", rock.getRadioHttpImageUrl());
        assertEquals("https://stream.example/live/rock", rock.getRadioStreamUrl());

        // This radio has no radioStreamUrl element, so the stream address stays null, and the
        // genre element before the name does not stop the name from being read.
        RSSItem partial = parse("\t<radio>\n\t\t<genre>pop</genre>\n\t\t<radioName>Pop</radioName>\n\t</radio>\n").getItem(0);
        assertEquals("Pop", partial.getRadioName());
        assertNull(partial.getRadioStreamUrl());

        // Here no whitespace text lies between the elements, and both fields are still found.
        RSSItem compact = parse("<radio><radioName>Compact</radioName><radioStreamUrl>https://stream.example/live/rock"
                + "</radioStreamUrl></radio>").getItem(0);
        assertEquals("Compact", compact.getRadioName());
        assertEquals("https://stream.example/live/rock", compact.getRadioStreamUrl());
    }

    @Test
    public void keepsEveryRadioPastAnEmptyFieldAndNoneOfAnUnreadableAddress() throws Exception {
        // The middle radio has an empty radioThumbnailUrl before its name, yet all three radios
        // are kept, the empty field reads as null and the name after it is still read.
        RSSFeed feed = parse("\t<radio>\n\t\t<radioName>One</radioName>\n\t</radio>\n"
                + "\t<radio>\n\t\t<radioThumbnailUrl></radioThumbnailUrl>\n\t\t<radioName>Two</radioName>\n\t</radio>\n"
                + "\t<radio>\n\t\t<radioName>Three</radioName>\n\t</radio>\n");
        assertEquals(3, feed.getRssItems().size());
        assertEquals("Two", feed.getItem(1).getRadioName());
        assertNull(feed.getItem(1).getRadioThumbnailUrl());
        assertEquals("Three", feed.getItem(2).getRadioName());

        // parseXml cannot open this string as a document and returns a feed with zero items rather
        // than throwing.
        assertEquals(0, new DOMParser().parseXml("no address").getRssItems().size());
    }
}
