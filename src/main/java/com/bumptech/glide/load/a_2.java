/*
 * Asks a list of image header parsers, in order, for an image's orientation or type, and returns
 * the first definite answer: -1 or UNKNOWN when none gives one. Each public entry point wraps its
 * source (a rewindable file descriptor, an InputStream or a ByteBuffer) in a small callback. The
 * private loops c and g then invoke that callback once per parser. The stream-based callbacks
 * reset or rewind after each parser, so the next parser reads from the same starting point.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import pool.BytePool;

/** Utility class for {@link ImageHeaderParser}s. */
public final class a_2 {

  /* ────────────────────────── public helpers ────────────────────────── */

  /** Returns the image orientation, or -1 if none can be found. */
  public static int a(
      List<ImageHeaderParser> parsers,
      ParcelFileDescriptorRewinder rewinder,
      BytePool pool)
      throws IOException {

    // Each call rewinds the descriptor and opens a fresh buffered stream over it, so every parser
    // starts reading at the beginning of the file.
    f_2 p =
        parser -> {
          InputStream is = null;
          try {
            is =
                new RecyclableBufferedInputStream(
                    new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), pool);
            return parser.getOrientation(is, pool);
          } finally {
            if (is != null)
              try { is.close(); } catch (IOException ignored) {}
            // The rewind sits in finally, so the descriptor is left at the start for the next
            // parser or the caller even when the parser throws.
            rewinder.rewindAndGet();
          }
        };
    return c(parsers, p);
  }

  public static int b(List<ImageHeaderParser> parsers, InputStream is,
                                   BytePool byteArrayPool) throws IOException {

    if (is == null) {
      return -1;
    }

    // Wrapping a stream that lacks mark support lets the per-parser reset below work.
    if (!is.markSupported()) {
      is = new RecyclableBufferedInputStream(is, byteArrayPool);
    }

    // 5 * 1,024 * 1,024 = 5,242,880 bytes; a parser that reads further than this past the mark can
    // make the later reset fail.
    final int M = 5 * 1_024 * 1_024; // mark limit
    is.mark(M);
    final InputStream markedIs = is; // lambda needs effectively final

    f_2 p =
        parser -> {
          try {
            return parser.getOrientation(markedIs, byteArrayPool);
          } finally {
            // The reset runs in finally, so the next parser sees the same header bytes even after
            // an exception.
            markedIs.reset();
          }
        };
    return c(parsers, p);
  }

  /* Returns the first orientation other than -1 found by the supplied parsers. */
  private static int c(List<ImageHeaderParser> parsers, f_2 parser)
      throws IOException {
    //noinspection ForLoopReplaceableByForEach
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser currentParser = parsers.get(i);
      // Example: if three parsers would return -1, 6 and 3, the loop stops at the second and
      // returns 6, and the third is never called. An empty list returns -1.
      int result = parser.a(currentParser);
      if (result != -1) {
        return result;
      }
    }
    return -1;
  }

  /** Returns the {@link ImageType} for the image data behind the file descriptor. */
  public static ImageType d(
      List<ImageHeaderParser> parsers, ParcelFileDescriptorRewinder rewinder,
      BytePool byteArrayPool) throws IOException {

    g_2 parser =
        new g_2() {
          @Override
          public ImageType a(ImageHeaderParser parser) throws IOException {
            InputStream is = null;
            try {
              is =
                  new RecyclableBufferedInputStream(
                      new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()),
                      byteArrayPool);
              return parser.getType(is);
            } finally {
              if (is != null) {
                try {
                  is.close();
                } catch (IOException ignored) {
                  // Do nothing.
                }
              }
              rewinder.rewindAndGet();
            }
          }
        };
    return g(parsers, parser);
  }

  /** Returns the {@link ImageType} for the image data in the {@link InputStream}. */
  public static ImageType e(
      List<ImageHeaderParser> parsers, InputStream is, BytePool byteArrayPool)
      throws IOException {
    // A null stream yields UNKNOWN without consulting any parser.
    if (is == null) {
      return ImageType.UNKNOWN;
    }

    /* 1) Normalize markSupported() case. */
    if (!is.markSupported()) {
      is = new RecyclableBufferedInputStream(is, byteArrayPool);
    }

    /* 2) Set a mark so parsers can backtrack. */
    is.mark(5 * 1_024 * 1_024);

    final InputStream markedIs = is;
    g_2 parser = new g_2() {
      @Override
      public ImageType a(ImageHeaderParser parser) throws IOException {
        try {
          return parser.getType(markedIs);
        } finally {
          markedIs.reset();
        }
      }
    };

    return g(parsers, parser);
  }

  /** Returns the {@link ImageType} for the image data in the {@link ByteBuffer}. */
  public static ImageType f(List<ImageHeaderParser> parsers, final ByteBuffer buffer)
      throws IOException {
    if (buffer == null) {
      return ImageType.UNKNOWN;
    }

    g_2 parser = new g_2() {
      @Override
      public ImageType a(ImageHeaderParser parser) throws IOException {
        // The same buffer goes to every parser and is not repositioned here between calls.
        return parser.getType(buffer);
      }
    };
    return g(parsers, parser);
  }

  private static ImageType g(List<ImageHeaderParser> parsers, g_2 parser)
      throws IOException {
    //noinspection ForLoopReplaceableByForEach
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser currentParser = parsers.get(i);
      ImageType result = parser.a(currentParser);
      // The first result other than UNKNOWN wins, and later parsers are skipped. An empty list
      // yields UNKNOWN.
      if (result != ImageType.UNKNOWN) {
        return result;
      }
    }
    return ImageType.UNKNOWN;
  }

  /* ─────────────────────── internal parser interfaces ─────────────────────── */
  private interface f_2 {
    /**
     * Returns one parser's orientation, or -1 for no answer; an IOException thrown here propagates
     * out of the loop in c and stops the search.
     */
    int a(ImageHeaderParser parser) throws IOException;
  }

  private interface g_2 {
    /**
     * Returns one parser's type, or UNKNOWN for no answer; an IOException thrown here propagates
     * out of the loop in g.
     */
    ImageType a(ImageHeaderParser parser) throws IOException;
  }
}
