package sync;

/**
 * Upload state of a local row, stored by name in the sync_status column. NOT_SYNCED rows were
 * made here and never uploaded, so they may still be deleted; SYNCED rows match the server;
 * UPDATED rows were uploaded before and edited here since. Every status but SYNCED is uploaded.
 */
public enum SyncStatus {
    NOT_SYNCED, SYNCED, UPDATED
}
