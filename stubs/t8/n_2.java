/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry
 * serves. Kept under the shrunk names BaseDrawerActivity uses. Nothing is fetched: every value is
 * the default the app set.
 */
package t8;

/** FirebaseRemoteConfigSettings. */
public class n_2 {
    private final long minimumFetchIntervalInSeconds;

    n_2(long minimumFetchIntervalInSeconds) {
        this.minimumFetchIntervalInSeconds = minimumFetchIntervalInSeconds;
    }

    /** FirebaseRemoteConfigSettings.Builder. */
    public static class b_2 {
        private long minimumFetchIntervalInSeconds = 43200L;

        /** setMinimumFetchIntervalInSeconds(long) */
        public b_2 d(long seconds) {
            this.minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        /** build() */
        public n_2 c() {
            return new n_2(minimumFetchIntervalInSeconds);
        }
    }
}
