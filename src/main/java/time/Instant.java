/*
 * Contract for a comparable value exposing a long millisecond count and its Chronology.
 */
package time;

public interface Instant extends Comparable<Instant> {

    long getMillis();

    Chronology getChronology();
}
