package model;

/**
 * A row of the "tips" table (the notes screen). The table has no sync_status column.
 */
public class TipModel extends BaseModel {
    private String title;
    private String message;
    private String date;
    private int seen;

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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getSeen() {
        return seen;
    }

    public void setSeen(int seen) {
        this.seen = seen;
    }
}
