package model;

/**
 * A row of the "income_categories" table.
 */
public class IncomeCategory extends BaseModel {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
