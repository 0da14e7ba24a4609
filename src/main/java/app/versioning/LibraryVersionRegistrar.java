/*
 * Offers two static factories that return f5.d_2 values around a LibraryVersion. One uses a fixed
 * name and version, and the other computes the version by applying a VersionExtractor to the
 * Context obtained from the container.
 */
package app.versioning;

import android.content.Context;

import f5.q_2;

public class LibraryVersionRegistrar {

  public static f5.d_2<?> ofVersion(String libraryName, String version) {
    return f5.d_2.i(LibraryVersion.create(libraryName, version), LibraryVersion.class);
  }

  public static f5.d_2<?> ofContextExtractor(
        String libraryName, VersionExtractor<Context> versionExtractor) {

    return f5.d_2.j(LibraryVersion.class)
      .b(q_2.j(Context.class))
      .f(
        container -> createVersion(libraryName, versionExtractor, container))
      .d();
  }

  private static LibraryVersion createVersion(
        String libraryName, VersionExtractor extractor, f5.e_2 container) {
    // The extractor gets whatever container.a(Context.class) returns, cast to Context.
    Context app = (Context) container.a(Context.class);
    return LibraryVersion.create(libraryName, extractor.extract(app));
  }

  /**
   * Has a single method, so callers can pass a lambda.
   */
  public interface VersionExtractor<T> {
    String extract(T value);
  }

}
