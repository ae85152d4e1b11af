/*
 * Runs the app under Robolectric as a smoke check. It resolves the launcher activity through the
 * package manager, builds it through setup and drains the main looper. It then prints the visible
 * view tree and renders the decor view to a PNG. There are no assertions: the test passes when it
 * returns without throwing, and it returns early when no launcher activity resolves.
 */
package com.zallevex.crop_manager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way the launcher would, prints what its first screen shows and saves a
 * screenshot to screenshots/launch.png in the build folder (target/ unless -DbuildDir names
 * another). Not named *Test, so it is outside the default run:
 * {@code mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    /**
     * Runs the test through JUnitCore so the class also works from a plain java command. Each
     * failure's stack trace goes to stderr, and the exit code is 1 if anything failed.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(LaunchApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[launch] application: " + app.getClass().getName());
        // setPackage limits the lookup to this app's own activities.
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        PackageManager pm = app.getPackageManager();
        List<ResolveInfo> found = pm.queryIntentActivities(intent, 0);
        // The query result is used first. resolveActivity is a second try for when the query finds
        // nothing.
        ResolveInfo info = found.isEmpty() ? pm.resolveActivity(intent, 0) : found.get(0);
        if (info == null || info.activityInfo == null) {
            System.out.println("[launch] no launcher activity is declared yet in AndroidManifest.xml");
            return;
        }
        String name = info.activityInfo.name;
        System.out.println("[launch] launcher activity: " + name);
        intent.setClassName(app.getPackageName(), name);
        // asSubclass throws ClassCastException if the declared class is not an Activity.
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        // setup drives the activity through create, start, post-create, resume and visible, so its
        // views exist before they are printed.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs the tasks posted to the main looper, so the printed tree and the screenshot show
        // the screen after that queued work.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("[launch] title: " + activity.getTitle());
        View decor = activity.getWindow().getDecorView();
        printTree(decor);
        saveScreenshot(decor, new File(buildFolder(), "screenshots/launch.png"));
    }

    /**
     * The build folder this class was compiled into (target/, or the one -DbuildDir names): the
     * parent of test-classes/.
     */
    private static File buildFolder() {
        // Finds the test-classes entry on the class path. For example,
        // /work/app/target/test-classes gives /work/app/target.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            File classes = new File(entry);
            if (classes.getName().equals("test-classes")) {
                return classes.getAbsoluteFile().getParentFile();
            }
        }
        // Relative to the working directory, used when no test-classes entry is found.
        return new File("target");
    }

    private static void printTree(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Both toolbar classes are checked because they are unrelated types. Any TextViews inside
        // the toolbar are still printed by the recursion below.
        if (view instanceof androidx.appcompat.widget.Toolbar) {
            System.out.println("[toolbar] " + ((androidx.appcompat.widget.Toolbar) view).getTitle());
        } else if (view instanceof android.widget.Toolbar) {
            System.out.println("[toolbar] " + ((android.widget.Toolbar) view).getTitle());
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // The hint is printed only when the text is empty, so a filled field shows just its
            // text.
            if (text != null && text.length() > 0) {
                System.out.println("[text] " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("[hint] " + hint);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTree(group.getChildAt(i));
            }
        }
    }

    private static void saveScreenshot(View decor, File file) throws Exception {
        // createBitmap rejects a zero width or height, so a decor view that was never laid out
        // gets no screenshot.
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            System.out.println("[launch] decor view has no size; no screenshot");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The result of mkdirs is ignored. If the folder can't be made, the FileOutputStream
        // constructor throws.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[launch] screenshot: " + file.getAbsolutePath()
                + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
    }
}
