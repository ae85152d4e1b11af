/*
 * Carries one reminder as a plain bean, with no parsing or checks. Every field is text except
 * nextFireTime, so callers convert the "true"/"false" values of repeat and active themselves.
 */
package model;

/**
 * A row of the "reminders" table. repeat and active hold "true" or "false" text.
 */
public class ReminderModel extends BaseModel {
    private String date;
    private String title;
    private String message;
    private String time;
    private String repeat;
    /**
     * Held as text like repeatType, so any count or arithmetic on it needs parsing by the caller.
     */
    private String repeatNo;
    private String repeatType;
    private String active;
    /**
     * The only numeric field. Nothing here derives it from date and time, so callers must keep it
     * in step with them.
     */
    private long nextFireTime;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public String getRepeatNo() {
        return repeatNo;
    }

    public void setRepeatNo(String repeatNo) {
        this.repeatNo = repeatNo;
    }

    public String getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(String repeatType) {
        this.repeatType = repeatType;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public long getNextFireTime() {
        return nextFireTime;
    }

    public void setNextFireTime(long nextFireTime) {
        this.nextFireTime = nextFireTime;
    }
}
