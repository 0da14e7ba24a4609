/*
 * Accepts log calls and discards them, since both methods have empty bodies.
 */
package app.bonus.core;

public class DebugLogger {

    public static void log(String message) {
    }

    public static void logWithTag(String tag, String message) {
    }

}
