/*
 * Contract for a comparable set of indexed values, each typed by a FieldType, with a Chronology.
 */
package time;

public interface PartialTime extends Comparable<PartialTime> {

    FieldType getFieldType(int index);

    boolean isSupported(FieldType type);

    Chronology getChronology();

    int getValue(int index);

    int size();

    int indexOf(FieldType type);
}
