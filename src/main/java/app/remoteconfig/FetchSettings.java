package app.remoteconfig;

/**
 * Immutable settings that can only be built through FetchSettingsBuilder. Both values are copied
 * once, in the constructor.
 */
public class FetchSettings {

    private final long fetchTimeout;
    private final long minimumFetchInterval;


    /**
     * Constructs the fetchSettings object
     */
    private FetchSettings(FetchSettingsBuilder builder) {
        this.fetchTimeout = builder.fetchTimeout;
        this.minimumFetchInterval = builder.minimumFetchInterval;
    }


    public static class FetchSettingsBuilder {
        /**
         * These defaults apply when a setter is never called. The timeout default is 60, as the
         * setter comment says.
         */
        private long fetchTimeout = 60L;
        // Remote Config's documented default: twelve hours, in seconds.
        private long minimumFetchInterval = 43200L;



        public FetchSettings build() {
            return new FetchSettings(this);
        }

        /**
         * Sets the fetch connection timeout. If this value is not set, a default of 60 is applied.
         *
         * @param fetchTimeout A non negative number.
         */
        public FetchSettingsBuilder setFetchTimeout(long fetchTimeout) {
            // Zero is accepted and only negative values throw. On a throw, the previously set
            // value is kept.
            if (fetchTimeout < 0) {
                throw new IllegalArgumentException(String.format(
                        "Fetch connection timeout has to be a non-negative number. "
                                + "%d is an invalid argument", fetchTimeout));
            }
            this.fetchTimeout = fetchTimeout;
            return this;
        }

        /**
         * Sets the minimum time interval between fetches.
         *
         * @param minimumFetchInterval A non negative number.
         */
        public FetchSettingsBuilder setMinimumFetchInterval(long minimumFetchInterval) {
            // Same rule as the timeout: zero passes, and a negative value throws before the field
            // is touched.
            if (minimumFetchInterval < 0) {
                throw new IllegalArgumentException("Minimum interval between fetches has to be "
                        + "a non-negative number. "
                        + minimumFetchInterval + " is an invalid argument");
            }
            this.minimumFetchInterval = minimumFetchInterval;
            return this;
        }

    }

}
