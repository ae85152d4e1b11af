/*
 * Zone whose offset is zero at every instant, so converting between local and UTC millis returns
 * the input unchanged. A shared INSTANCE exists, and any two UtcZone objects compare equal.
 */
package time;

final class UtcZone extends Zone {
	static final Zone INSTANCE = new UtcZone();

	public UtcZone() {
		super("UTC");
	}

	@Override
	public long convertToLocal(long millis) {
		return millis;
	}

	@Override
	public long convertToUtc(long millis) {
		return millis;
	}

	@Override
	public boolean equals(Object x) {
		return x instanceof UtcZone;
	}

	@Override
	public int hashCode() {
		return getId().hashCode();
	}

	@Override
	public String getNameKey(long millis) {
		return "UTC";
	}

	@Override
	public int getOffset(long millis) {
		return 0;
	}

	@Override
	public int getStandardOffset(long millis) {
		return 0;
	}

	@Override
	public int getOffsetFromLocal(long instantLocal) {
		return 0;
	}

	/**
	 * True because every offset method returns 0.
	 */
	@Override
	public boolean isFixed() {
		return true;
	}
}
