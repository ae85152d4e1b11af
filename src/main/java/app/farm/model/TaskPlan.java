/*
 * Mutable task bean, uploaded in a list by ApiService.postTasks and read back from getTasks. It
 * has the same fields as Application minus type, productUsed and amount, and each setter stores
 * its value without checks.
 */
package app.farm.model;

/**
 * Task as exchanged with the sync server. Field and planting are referenced by uid.
 */
public class TaskPlan {
    private String uid;
    private String name;
    private String date;
    /**
     * A string paired with plantingId; nothing here keeps the two in step.
     */
    private String specificToPlanting;
    private String notes;
    private String plantingId;
    private String fieldId;
    /**
     * A free string; this class fixes no set of values for it.
     */
    private String planStatus;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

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

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getPlantingId() {
        return plantingId;
    }

    public void setPlantingId(String plantingId) {
        this.plantingId = plantingId;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getPlanStatus() {
        return planStatus;
    }

    public void setPlanStatus(String planStatus) {
        this.planStatus = planStatus;
    }
}
