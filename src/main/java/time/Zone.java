package time;

/**
 * A time zone: converts between UTC and local millis and gives the offset at an instant.
 */
public abstract class Zone {

    private final String id;

    protected Zone(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public abstract long convertToLocal(long millis);

    public abstract long convertToUtc(long millis);

    public abstract String getNameKey(long millis);

    public abstract int getOffset(long millis);

    public abstract int getStandardOffset(long millis);

    public abstract int getOffsetFromLocal(long instantLocal);

    public abstract boolean isFixed();
}
