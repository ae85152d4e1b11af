package app.paging;

import java.util.List;

/**
 * One page of records downloaded from the sync server. syncMarker is the position to ask for the
 * next page from, and lastPage tells whether more pages follow.
 */
public class SyncPage<T> {
    private List<T> records;
    private boolean lastPage;
    private String syncMarker;

    public List<T> getRecords() {
        return records;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public String getSyncMarker() {
        return syncMarker;
    }
}
