/*
 * Holds two fixed int constants that other code can reference directly.
 */
package app.ids.primary;

public final class ResourceIdsSecondary {
    public static final int firstId = 2131100418;
    public static final int secondId = 2131100419;
}
