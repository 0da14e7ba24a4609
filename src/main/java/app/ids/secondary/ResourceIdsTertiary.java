/*
 * Holds one fixed int constant that other code can reference directly.
 */
package app.ids.secondary;

public final class ResourceIdsTertiary {
    public static final int firstId = 2130903524;
}
