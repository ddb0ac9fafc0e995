/*
 * Builds the app's services once, when the process starts, and hands them out through getters. It
 * also runs a PIN lock across every screen that reports its resume and pause here. onCreate
 * creates each service only after the services its constructor takes, so those lines can't be
 * reordered freely. The lock state is a count of resumed screens plus an unlocked flag.
 * notifyActivityResume opens PinCodeActivity while locked; notifyActivityPause schedules a check
 * that relocks once no screen has been resumed for a second; unlock, called from the PIN screen,
 * lifts the lock.
 */
package com.ixlalor.mobile.android.sharebox;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ixlalor.mobile.android.sharebox.activity.login.LoginActivity;
import com.ixlalor.mobile.android.sharebox.activity.settings.pincode.PinCodeActivity;
import com.ixlalor.mobile.android.sharebox.gallerysync.GallerySyncStateHolder;
import com.ixlalor.mobile.android.sharebox.http.AdvHttpRequester;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformer;
import com.ixlalor.mobile.android.sharebox.operation.OperationService;
import com.ixlalor.mobile.android.sharebox.service.AdvImageLoader;
import com.ixlalor.mobile.android.sharebox.service.ApplicationPreference;
import com.ixlalor.mobile.android.sharebox.service.Configuration;
import com.ixlalor.mobile.android.sharebox.service.DatabaseService;
import com.ixlalor.mobile.android.sharebox.service.InstantDeleteManager;
import com.ixlalor.mobile.android.sharebox.service.PathService;
import com.ixlalor.mobile.android.sharebox.service.PreferencesService;
import com.ixlalor.mobile.android.sharebox.service.TrackingService;
import com.ixlalor.mobile.android.sharebox.utils.SecureUtils;

/**
 * The application: creates each service once, in dependency order, and follows whether the app is
 * in front for the PIN code lock.
 */
public class ShareBoxApplication extends Application {

    private Configuration configuration;
    private ApplicationPreference applicationPreference;
    private JsonTransformer jsonTransformer;
    private SecureUtils secureUtils;
    private PreferencesService preferencesService;
    private AdvHttpRequester advHttpRequester;
    private PathService pathService;
    private AdvImageLoader advImageLoader;
    private DatabaseService databaseService;
    private OperationService operationService;
    private InstantDeleteManager instantDeleteManager;
    private TrackingService trackingService;
    private GallerySyncStateHolder gallerySyncStateHolder;

    /**
     * How long the resumed count must stay at zero after a pause before the app counts as left. A
     * switch between the app's own screens normally resumes the next screen before this runs out.
     */
    private static final long BACKGROUND_DELAY_MS = 1000;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Resumes minus pauses reported by screens; zero means no screen of the app is in front. Only
     * screens that call notifyActivityResume and notifyActivityPause are counted.
     */
    private int resumedActivities;
    /**
     * Starts false, so with a PIN set, the first screen resumed after the process starts opens the
     * PIN screen.
     */
    private boolean unlocked;
    /**
     * Posted to the main looper, the same thread as the lifecycle callbacks that change the count.
     * Example: leaving A for B gives a pause (1 to 0) and then a resume (0 to 1). A second later
     * the count is 1, so the app stays unlocked. Pressing home leaves the count at 0, so unlocked
     * turns false.
     */
    private final Runnable lockIfInBackground = () -> {
        if (resumedActivities == 0) {
            unlocked = false;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Each constructor below gets only services made on earlier lines. Moving a line above a
        // service it takes would pass that service as null.
        configuration = new Configuration(this);
        applicationPreference = new ApplicationPreference(this, configuration);
        jsonTransformer = new JsonTransformer();
        secureUtils = new SecureUtils(this);
        preferencesService = new PreferencesService(this, applicationPreference, jsonTransformer, secureUtils);
        advHttpRequester = new AdvHttpRequester(this, configuration, preferencesService);
        pathService = new PathService(this);
        advImageLoader = new AdvImageLoader(this, configuration, pathService, advHttpRequester);
        databaseService = new DatabaseService(this);
        operationService = new OperationService(advHttpRequester, jsonTransformer, databaseService);
        instantDeleteManager = new InstantDeleteManager(databaseService);
        trackingService = new TrackingService();
        gallerySyncStateHolder = new GallerySyncStateHolder(this);
    }

    public static Intent loginActivityIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    /**
     * True as soon as credentials are stored; nothing here checks them against the server.
     */
    public boolean isUserAuthenticated() {
        return preferencesService.containsCredentials();
    }

    /**
     * With a PIN set, the PIN screen opens when the app first starts or comes back to the front.
     */
    public void notifyActivityResume(Activity activity) {
        // Counted before the PIN check, so this screen's later pause balances it.
        resumedActivities++;
        // Without a PIN, every resume sets the app to unlocked. A PIN set afterwards therefore
        // takes effect only after a trip to the background or a new process.
        if (!preferencesService.hasPinCode()) {
            unlocked = true;
        } else if (!unlocked && !(activity instanceof PinCodeActivity)) {
            activity.startActivity(new Intent(activity, PinCodeActivity.class));
        }
    }

    /**
     * The app has left the front when no screen of it is resumed a moment after a pause; moving
     * between its own screens doesn't lock it.
     */
    public void notifyActivityPause(Activity activity) {
        resumedActivities--;
        // Removing the pending check first keeps one check in flight, timed from the latest pause.
        // A quick pause, resume, pause chain therefore waits a full second after its last pause.
        mainHandler.removeCallbacks(lockIfInBackground);
        mainHandler.postDelayed(lockIfInBackground, BACKGROUND_DELAY_MS);
    }

    /**
     * Called by the PIN screen after a correct PIN; the lock returns only through
     * lockIfInBackground.
     */
    public void unlock() {
        unlocked = true;
    }

    /**
     * The getters return the single instances made in onCreate, shared by every caller; before
     * onCreate runs they return null.
     */
    public Configuration getConfiguration() {
        return configuration;
    }

    public ApplicationPreference getApplicationPreference() {
        return applicationPreference;
    }

    public JsonTransformer getJsonTransformer() {
        return jsonTransformer;
    }

    public PreferencesService getPreferencesService() {
        return preferencesService;
    }

    public AdvHttpRequester getAdvHttpRequester() {
        return advHttpRequester;
    }

    public PathService getPathService() {
        return pathService;
    }

    public AdvImageLoader getAdvImageLoader() {
        return advImageLoader;
    }

    public DatabaseService getDatabaseService() {
        return databaseService;
    }

    public OperationService getOperationService() {
        return operationService;
    }

    public InstantDeleteManager getInstantDeleteManager() {
        return instantDeleteManager;
    }

    public TrackingService getTrackingService() {
        return trackingService;
    }

    public GallerySyncStateHolder getGallerySyncStateHolder() {
        return gallerySyncStateHolder;
    }
}
