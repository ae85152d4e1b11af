/*
 * Holds one growing space: name, light profile, type and status as text, a float size, and notes.
 * The setters store values as given.
 */
package model;

/**
 * A row of the "fields" table.
 */
public class FieldModel extends BaseModel {
    private String name;
    private String lightProfile;
    /**
     * type holds a FieldType name and status a FieldStatus name, both as text.
     */
    private String type;
    private String status;
    /**
     * A float that stays 0 until set. No unit is attached to it here.
     */
    private float size;
    private String notes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLightProfile() {
        return lightProfile;
    }

    public void setLightProfile(String lightProfile) {
        this.lightProfile = lightProfile;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
