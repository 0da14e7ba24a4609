/*
 * Holds three fixed int constants that other code can reference directly.
 */
package app.ids.secondary;

public final class ResourceIdsQuaternary {
    public static final int firstId = 2131100422;
    public static final int secondId = 2131100423;
    public static final int thirdId = 2131100424;
}
