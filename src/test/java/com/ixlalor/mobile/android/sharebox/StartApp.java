/*
 * Walks from screen to screen. For each step it takes the intent the previous activity started
 * from its Robolectric shadow, builds the named class with that intent, and waits while the main
 * looper runs the screen's work. The walk ends when a screen starts nothing or starts an intent
 * without a component. The last screen is then dumped as text and rendered to a bitmap. One stub
 * server serves the whole walk and is stopped at the end.
 */
package com.ixlalor.mobile.android.sharebox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.widget.EditText;

import com.ixlalor.mobile.android.sharebox.activity.login.LoginActivity;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here, with the stub server on the port the app's
 * resources name (user demo, password demo): the launcher intent opens MainActivity as Android
 * does, each screen it hands over to is opened in turn (the login screen is filled in), and the
 * last one's texts are printed and its picture written to target/screen.png. Run by the README's
 * start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        final ShareBoxApplication app = TestSupport.app();
        // The port comes from the app's own SERVER_PORT resource, so the app reaches the server
        // without being repointed; the credentials match what the login step types.
        final StubServer server = new StubServer(Integer.parseInt(app.getString(R.string.SERVER_PORT)), "demo", "demo");
        server.addFolder(server.getRootId(), "Documents");
        server.addFile(server.getRootId(), "hello.txt", "Hello".getBytes("UTF-8"), "text/plain");
        // The explicit class name gives the first pass a component, which the loop condition
        // needs.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.ixlalor.mobile.android.sharebox", MainActivity.class.getName());
        Activity activity = null;
        while (intent != null && intent.getComponent() != null) {
            // Resolves the started class by name; a class that is not an Activity fails here with
            // ClassCastException.
            final Class<? extends Activity> screen =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the activity through create, start and resume until it is visible.
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            if (activity instanceof LoginActivity) {
                ((EditText) activity.findViewById(R.id.editTextLogin)).setText("demo");
                ((EditText) activity.findViewById(R.id.editTextPassword)).setText("demo");
                activity.findViewById(R.id.buttonLogin).performClick();
                // Waits until the login screen finishes itself, failing the run after 10 seconds.
                TestSupport.await(activity::isFinishing);
            }
            // A fixed 1.5 s during which the main looper keeps running, giving loads and the next
            // activity start time to happen.
            final long settle = System.currentTimeMillis() + 1500;
            TestSupport.await(() -> System.currentTimeMillis() > settle);
            // Null when the screen started nothing, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        final View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " - " + activity.getTitle());
        print(root);
        // Measured and laid out by hand at exactly 480 by 800 pixels, so the drawing fills the
        // bitmap of that size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        final Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
        server.stop();
    }

    /**
     * Depth-first. Any view that is not VISIBLE, INVISIBLE included, is skipped with its whole
     * subtree, and empty texts are not printed.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
