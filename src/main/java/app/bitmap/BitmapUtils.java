/*
 * Returns the share of zero bytes in a bitmap's raw pixel buffer, or 0 for null.
 */
package app.bitmap;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class BitmapUtils {
    // Share of zero bytes in the bitmap's pixel data
    public static float transparentFraction(Bitmap _bitmap) {
        if (_bitmap == null) {
            return 0;
        }
        ByteBuffer buffer = ByteBuffer.allocate(_bitmap.getHeight() * _bitmap.getRowBytes());
        _bitmap.copyPixelsToBuffer(buffer);
        byte[] array = buffer.array();
        int _return = 0;
        for (byte _pixel : array) {
            if (_pixel == 0) {
                _return++;
            }
        }
        // Example: a 16-byte buffer with 4 zero bytes gives 0.25. A zero-height bitmap gives 0/0,
        // which is NaN.
        return (float) _return / (float) array.length;
    }
}
