/*
 * Mutable field bean, uploaded in a list by ApiService.postFields and read back inside
 * FieldSyncPage from getFields. Each setter stores its value without checks.
 */
package app.farm.model;

/**
 * Field as exchanged with the sync server.
 */
public class FieldRecord {
    private String uid;
    private String name;
    private String lightProfile;
    /**
     * Type and status are plain strings, and this class accepts any value for them.
     */
    private String type;
    private String status;
    /**
     * Size is a float. No unit is recorded here, and zero or negative values are not checked.
     */
    private float size;
    private String notes;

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
