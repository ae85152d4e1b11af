package records;

/**
 * Uid of a row deleted on the server, as listed in a deletions response.
 */
public class DeletableRecord {
    private String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
