/*
 * Tests the two framing layers without a server. SegmentedBase64Decoder gets Base64 that the test
 * itself cuts into ten-character pieces, each after a '#'. AesCipher is checked for a round trip,
 * for the length of its output on a block-sized input, and for a padding failure under another
 * key.
 */
package app.events;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.util.Base64;

import app.bonus.core.SegmentedBase64Decoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import javax.crypto.BadPaddingException;

/** The server protocol's framing: the chooseServer reply's segmented Base64 and the AES of the socket events. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProtocolFramingTest {

    @Test
    public void segmentedBase64DropsTheCharacterBeforeEachTenCharacterSegment() {
        String plain = "{\"host\":\"127.0.0.1\",\"port\":3000}";
        String b64 = Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        StringBuilder framed = new StringBuilder();
        // The 32-byte JSON gives 44 Base64 characters, framed as '#' plus 10 four times and then
        // '#' plus 4: the last piece may be short.
        for (int i = 0; i < b64.length(); i += 10) {
            framed.append('#').append(b64, i, Math.min(i + 10, b64.length()));
        }
        assertEquals(plain, SegmentedBase64Decoder.decode(framed.toString()));
    }

    @Test
    public void aesRoundTripsAndPadsToWholeBlocks() throws Exception {
        byte[] key = "0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        byte[] iv = "fedcba9876543210".getBytes(StandardCharsets.US_ASCII);
        // Exactly 16 bytes, one AES block; the padding adds a whole block to full input, so the
        // sealed length is 32, not 16.
        byte[] sixteen = "{\"en\":\"HB\",\"d\":1".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = AesCipher.encrypt(iv, key, sixteen);
        assertEquals(32, sealed.length);
        assertArrayEquals(sixteen, AesCipher.decrypt(iv, key, sealed));
    }

    @Test(expected = BadPaddingException.class)
    public void aesWithTheWrongKeyFails() throws Exception {
        byte[] iv = new byte[16];
        byte[] sealed = AesCipher.encrypt(iv, "0123456789abcdef".getBytes(StandardCharsets.US_ASCII),
                "hello".getBytes(StandardCharsets.UTF_8));
        // With the other key, the last block's padding check fails, so decrypt throws instead of
        // returning wrong bytes.
        AesCipher.decrypt(iv, "fedcba9876543210".getBytes(StandardCharsets.US_ASCII), sealed);
    }
}
