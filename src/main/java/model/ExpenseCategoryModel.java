package model;

/**
 * A row of the "expense_categories" table.
 */
public class ExpenseCategoryModel extends BaseModel {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
