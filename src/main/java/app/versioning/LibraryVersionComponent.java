/*
 * Builds a user-agent string of space-separated name/version entries. The set given to the
 * constructor is formatted once and cached. Entries from VersionInfo.getLibraries() are formatted
 * again on every getUserAgent call and appended after a space. component() and create supply the
 * constructor's arguments, taking the set from c.d(LibraryVersion.class).
 */
package app.versioning;

import f5.q_2;

import java.util.Iterator;
import java.util.Set;

public class LibraryVersionComponent implements UserAgentPublisher {
  private final String userAgent;
  private final VersionInfo versionInfo;

  LibraryVersionComponent(Set<LibraryVersion> versions, VersionInfo versionInfo) {
    this.userAgent = buildVersionString(versions);
    this.versionInfo = versionInfo;
  }

  public static f5.d_2<UserAgentPublisher> component() {
    return f5.d_2.c(UserAgentPublisher.class)
        .b(q_2.l(LibraryVersion.class))
        .f(c -> create(c))
        .d();
  }

  private static UserAgentPublisher create(f5.e_2 c) {
    return new LibraryVersionComponent(c.d(LibraryVersion.class), VersionInfo.getInstance());
  }

  /**
   * A set holding a 1.0 and b 2 gives "a/1.0 b/2" in the set's iteration order, and an empty set
   * gives an empty string.
   */
  private static String buildVersionString(Set<LibraryVersion> versions) {
    final StringBuilder stringBuilder = new StringBuilder();
    for (Iterator<LibraryVersion> it = versions.iterator(); it.hasNext(); ) {
      LibraryVersion libraryVersion = it.next();
      stringBuilder.append(libraryVersion.getLibraryName()).append('/').append(libraryVersion.getVersion());
      if (it.hasNext()) {
        stringBuilder.append(' ');
      }
    }
    return stringBuilder.toString();
  }

  @Override
  public String getUserAgent() {
    // Returning early leaves no trailing space when VersionInfo lists no libraries.
    if (versionInfo.getLibraries().isEmpty()) {
      return userAgent;
    }
    return userAgent + " " + buildVersionString(versionInfo.getLibraries());
  }
}
