package time;

import java.util.Calendar;
import java.util.Date;

/**
 * Starts at now, shifts by days, months or years, and gives the result as a {@link Date}.
 */
public class DateBuilder {

    private final Calendar calendar = Calendar.getInstance();

    public DateBuilder plusDays(int days) {
        calendar.add(Calendar.DATE, days);
        return this;
    }

    public DateBuilder addMonths(int months) {
        calendar.add(Calendar.MONTH, months);
        return this;
    }

    public DateBuilder addYears(int years) {
        calendar.add(Calendar.YEAR, years);
        return this;
    }

    public Date toDate() {
        return calendar.getTime();
    }

    /** The first millisecond of the day reached. */
    public Date startOfDay() {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTime();
    }

    /** The last millisecond of the day reached. */
    public Date endOfDay() {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 23);
        day.set(Calendar.MINUTE, 59);
        day.set(Calendar.SECOND, 59);
        day.set(Calendar.MILLISECOND, 999);
        return day.getTime();
    }
}
