package com.ixlalor.mobile.android.sharebox;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlalor.mobile.android.sharebox.model.bean.Config;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.service.PreferencesService;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the stub server on a free port with the app pointed at it, a logged-in user, and
 * waiting for work done off the main thread.
 */
public final class TestSupport {

    public static final String LOGIN = "bob";
    public static final String PASSWORD = "secret";

    private TestSupport() {
    }

    public static ShareBoxApplication app() {
        return (ShareBoxApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * The stub server of a test (a rule): on a free port, the app pointed at it, the user logged in
     * when asked, stopped after the test.
     */
    public static final class Server extends StubServer implements TestRule {
        private final boolean loggedIn;

        public Server(boolean loggedIn) {
            super(0, LOGIN, PASSWORD);
            this.loggedIn = loggedIn;
        }

        @Override
        public Statement apply(Statement base, Description description) {
            return new Statement() {
                @Override
                public void evaluate() throws Throwable {
                    app().getConfiguration().baseUrl = baseUrl();
                    if (loggedIn) {
                        logIn(Server.this);
                    }
                    try {
                        base.evaluate();
                    } finally {
                        stop();
                    }
                }
            };
        }
    }

    /** Stores what a login stores. */
    public static void logIn(StubServer server) {
        final PreferencesService preferences = app().getPreferencesService();
        preferences.setLogin(LOGIN);
        preferences.setPassword(PASSWORD);
        final Config config = new Config();
        config.userId = 1;
        config.rootItemId = server.getRootId();
        preferences.setConfig(config);
        app().getAdvHttpRequester().setAuthorization(LOGIN, PASSWORD);
        final Item root = new Item();
        root.id = server.getRootId();
        root.name = server.getNode(server.getRootId()).name;
        root.isDir = true;
        app().getDatabaseService().saveRootItem(root);
    }

    /** Whether a visible TextView under the view shows the text (a snackbar's, say). */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    public static void await(BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached in time");
    }
}
