package model;

import java.util.UUID;

/**
 * App-wide record information: the generator of new record uids.
 */
public final class AppInfo {

    private AppInfo() {
    }

    /**
     * A new random uid for a record.
     */
    public static String generateId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Same as generateId.
     */
    public static String generateUid() {
        return generateId();
    }
}
