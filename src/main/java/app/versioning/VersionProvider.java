package app.versioning;

public final class VersionProvider {

    /**
     * Returns null when the class behind q8.d_2 is missing at runtime.
     */
    public static String getVersion() {
        try {
            return q8.d_2.g.toString();
        } catch (NoClassDefFoundError unused) {
            return null;
        }
    }
}
