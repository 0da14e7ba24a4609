/*
 * Decodes a Base64 payload that is split into segments with one extra character before each. It
 * keeps only the segments, joins them, and decodes the result into text with the platform's
 * default charset.
 */
package app.bonus.core;

import android.util.Base64;

public class SegmentedBase64Decoder {

    private static int segmentLength = 10; // Default segment length

    public static String decode(String input) {
        DebugLogger.logWithTag("CustomBase", "111 sss = " + input);
        String joined = "";
        // Join the segments, skipping the one character before each
        for (int i = 1; i < input.length(); i += segmentLength + 1) {
            // For a 23-character input, i takes 1 and then 12, keeping characters 1 to 10 and 12
            // to 21; at 23 the loop stops.
            joined += input.substring(i, Math.min((segmentLength + i), input.length()));
        }

        DebugLogger.logWithTag("CustomBase", "222 sss = " + joined );


        byte[] decodedBytes = Base64.decode(joined.getBytes(), Base64.DEFAULT);


        String decoded= new String(decodedBytes);
        DebugLogger.logWithTag("CustomBase", "222 ssss = " +  decoded);

        return decoded;
    }
}
