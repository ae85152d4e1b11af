package app.response;

/**
 * Outcome for one uploaded record; id is the record uid.
 */
public class SyncResult {
    private String id;
    private boolean success;

    public String getId() {
        return id;
    }

    public boolean isSuccess() {
        return success;
    }
}
