/*
 * Copies a known byte pattern with Utils.CopyStream and compares the output with the input byte
 * for byte.
 */
package obnobex.mactechinteractiv.obnobex.Radio_utils;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** CopyStream copies one stream into another, past its buffer's size. */
public class UtilsTest {

    @Test
    public void copiesEveryByte() {
        // 2500 bytes is more than one buffer's worth, so the copy has to refill its buffer at
        // least once.
        byte[] data = new byte[2500];
        for (int i = 0; i < data.length; i++) {
            // The cast wraps every 256 values, so a chunk written out of order or twice would not
            // match.
            data[i] = (byte) i;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Utils.CopyStream(new ByteArrayInputStream(data), out);
        assertArrayEquals(data, out.toByteArray());
    }
}
