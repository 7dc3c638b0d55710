/*
 * Finds the app's launcher activity through the package manager, starts it through the full
 * Robolectric lifecycle, and then walks the window's view tree depth first, printing the class and
 * text of each visible text view. The launcher intent is built once and is used both to resolve
 * the activity class and as the starting intent, so the activity sees what a home screen would
 * send.
 */
package si.selredex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric as the launcher would and prints what its first screen shows.
 * Not part of the test run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Limiting the intent to the app's own package means only its own launcher entry can
        // resolve.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        Class<? extends Activity> main = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and into a visible state, so
        // the view tree is laid out before it is printed.
        Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
        System.out.println("Started " + main.getName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden or gone view returns here, so none of its children are printed either, even
        // ones marked visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Text views with empty text are skipped, but a view group is still searched below.
            if (text.length() > 0) {
                System.out.println(view.getClass().getSimpleName() + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
