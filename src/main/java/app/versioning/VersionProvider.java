package app.versioning;

public final class VersionProvider {

    /**
     * The Kotlin runtime's version; null when Kotlin is missing at runtime.
     */
    public static String getVersion() {
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError unused) {
            return null;
        }
    }
}
