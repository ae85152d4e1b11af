package time;

/**
 * A calendar system in which instants and partial times are read.
 */
public interface Chronology {
}
