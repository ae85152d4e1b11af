package model;

import java.util.UUID;

import sync.SyncStatus;

/**
 * Base of the table models. Rows are keyed by uid text, so a new object gets a random uid and can
 * be inserted without setUid. A new object also starts as NOT_SYNCED.
 */
public abstract class BaseModel {
    private String uid;
    private String syncStatus = SyncStatus.NOT_SYNCED.name();

    protected BaseModel() {
        uid = UUID.randomUUID().toString();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(String syncStatus) {
        this.syncStatus = syncStatus;
    }
}
