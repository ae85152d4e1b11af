package setup;

import android.app.Activity;

import com.zallevex.crop_manager.R;

/**
 * Setup of the launcher activity, called before super.onCreate: the launcher starts under the
 * launch theme (the window background shown while the app loads) and switches to the app's theme
 * before its views are made.
 */
public class ActivitySetup {

    public static void install(Activity activity) {
        activity.setTheme(R.style.AppTheme);
    }
}
