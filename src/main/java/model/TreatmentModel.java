package model;

/**
 * A row of the "treatments" table, with its field and planting loaded when set. date is
 * yyyy-MM-dd text, type a TreatmentType name and planStatus a PlanStatus name.
 */
public class TreatmentModel extends BaseModel {
    private String name;
    private String date;
    private String specificToPlanting;
    private String type;
    private String productUsed;
    private float amount;
    private String notes;
    private String planStatus;
    private FieldModel field;
    private Planting planting;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSpecificToPlanting() {
        return specificToPlanting;
    }

    public void setSpecificToPlanting(String specificToPlanting) {
        this.specificToPlanting = specificToPlanting;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProductUsed() {
        return productUsed;
    }

    public void setProductUsed(String productUsed) {
        this.productUsed = productUsed;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getPlanStatus() {
        return planStatus;
    }

    public void setPlanStatus(String planStatus) {
        this.planStatus = planStatus;
    }

    public FieldModel getField() {
        return field;
    }

    public void setField(FieldModel field) {
        this.field = field;
    }

    public Planting getPlanting() {
        return planting;
    }

    public void setPlanting(Planting planting) {
        this.planting = planting;
    }

    /**
     * Uid of the field, or "" when there is none, as stored in field_id.
     */
    public String getFieldId() {
        return field != null ? field.getUid() : "";
    }

    /**
     * Uid of the planting, or "" when there is none, as stored in planting_id.
     */
    public String getPlantingId() {
        return planting != null ? planting.getUid() : "";
    }
}
