package model;

/**
 * Answer to an avatar upload: the stored picture's path on the avatar host ("" when none).
 */
public class PictureResponse {
    private String picture;

    public String getPicture() {
        return picture;
    }
}
