/*
 * Fetches the chooseServer reply over HTTP from a GameServer that is started before and stopped
 * after each test, and decodes it with SegmentedBase64Decoder. It then checks the JSON: m_mode is
 * false, and proto, host and port rebuild the server's own URL. LV, with its dots removed, must
 * parse to 74, and encKey's UTF-8 bytes must work as an AesCipher key in an encrypt–decrypt round
 * trip.
 */
package app.bonus.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.events.AesCipher;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The launch's first reply, the server choice, read by the app's own decoder from the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerChoiceReplyTest {
    private GameServer server;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void theDecodedChoiceNamesTheSocketServerAndAKeyTheCipherTakes() throws Exception {
        // read as HttpRequestThread reads it: the lines joined without separators
        StringBuilder body = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                new URL(server.url() + "/chooseServer?DeviceType=android&v=7.4&new_encryption=1").openStream()))) {
            // readLine drops each line end, so a body split over lines is rejoined into one string
            // before it is decoded.
            for (String line; (line = in.readLine()) != null; ) body.append(line);
        }
        JSONObject choice = new JSONObject(SegmentedBase64Decoder.decode(body.toString()));

        assertFalse(choice.getBoolean("m_mode"));
        assertEquals(server.url(), choice.getString("proto") + "://" + choice.getString("host") + ":" + choice.getString("port"));
        // An LV such as "7.4" loses its dot and parses to 74 and passes; "7.40" would give 740 and
        // fail.
        assertEquals(74, Integer.parseInt(choice.getString("LV").replace(".", "")));
        byte[] key = choice.getString("encKey").getBytes(StandardCharsets.UTF_8);
        byte[] frame = "{\"en\":\"config\",\"data\":{}}".getBytes(StandardCharsets.UTF_8);
        // Both sides use the same 16-byte IV, so only the key is exercised: the frame comes back
        // unchanged only if the cipher accepts encKey's bytes as a key.
        assertArrayEquals(frame, AesCipher.decrypt(new byte[16], key, AesCipher.encrypt(new byte[16], key, frame)));
    }
}
