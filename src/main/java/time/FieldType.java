package time;

/**
 * A kind of date-time field, such as the year or the day of the month.
 */
public interface FieldType {
}
