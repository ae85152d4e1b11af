package app.response;

/**
 * Answer to a login or registration: the API token (sent back as "Bearer &lt;token&gt;"), whether
 * the user is the farm's super user, and the farm profile to store with
 * FarmSyncManager.saveFarmProfile.
 */
public class LoginResponse {
    private String token;
    private boolean superUser;
    private FarmProfile profile;

    public String getToken() {
        return token;
    }

    public boolean isSuperUser() {
        return superUser;
    }

    public FarmProfile getProfile() {
        return profile;
    }
}
