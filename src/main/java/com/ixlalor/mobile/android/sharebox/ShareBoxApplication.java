package com.ixlalor.mobile.android.sharebox;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ixlalor.mobile.android.sharebox.activity.login.LoginActivity;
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

    @Override
    public void onCreate() {
        super.onCreate();
        configuration = new Configuration(this);
        applicationPreference = new ApplicationPreference(this, configuration);
        jsonTransformer = new JsonTransformer();
        secureUtils = new SecureUtils(this);
        preferencesService = new PreferencesService(this, applicationPreference, jsonTransformer, secureUtils);
        advHttpRequester = new AdvHttpRequester(this, configuration, preferencesService);
        pathService = new PathService(this);
        advImageLoader = new AdvImageLoader(this, configuration, pathService, advHttpRequester);
        databaseService = new DatabaseService(this);
        operationService = new OperationService(this, advHttpRequester, jsonTransformer, databaseService);
        instantDeleteManager = new InstantDeleteManager(databaseService);
        trackingService = new TrackingService();
        gallerySyncStateHolder = new GallerySyncStateHolder(this);
    }

    public static Intent loginActivityIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    public boolean isUserAuthenticated() {
        return preferencesService.containsCredentials();
    }

    public void notifyActivityResume(Activity activity) {
        // TODO [G] PIN code lock
    }

    public void notifyActivityPause(Activity activity) {
        // TODO [G] PIN code lock
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public ApplicationPreference getApplicationPreference() {
        return applicationPreference;
    }

    public JsonTransformer getJsonTransformer() {
        return jsonTransformer;
    }

    public SecureUtils getSecureUtils() {
        return secureUtils;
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
