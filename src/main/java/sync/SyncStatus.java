package sync;

/**
 * Upload state of a local row, stored by name in the sync_status column.
 */
public enum SyncStatus {
    NOT_SYNCED, SYNCED
}
