/*
 * Holds two fixed int constants that other code can reference directly.
 */
package app.ids.primary;

public final class ResourceIdsPrimary {
    public static final int firstId = 2130903087;
    public static final int secondId = 2130903471;
}
