/*
 * Gives typed access to the app's private preference file named ApplicationPreference. Each reader
 * method binds a key to a default, which is returned when nothing is stored. The nested editor
 * binds the same keys for writing. A reader and its editor counterpart must use the identical key
 * string, since that string is their only link. The Configuration passed in decides one default,
 * hideSmallAlbums, by whether the build is a partner build. Values are read with get() on a
 * returned field, while writes are staged on the editor and stored when it is applied.
 */
package com.ixlalor.mobile.android.sharebox.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlalor.mobile.android.sharebox.activity.ItemActionFragment;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Application-wide shared preference access.
 */
public final class ApplicationPreference extends SharedPreferencesHelper {

    private final Configuration configuration;

    public ApplicationPreference(final Context context, final Configuration configuration) {
        // MODE_PRIVATE keeps the file readable only by this app. Every instance opens the same
        // named file, so all instances see the same values.
        super(context.getSharedPreferences("ApplicationPreference", Context.MODE_PRIVATE));
        this.configuration = configuration;
    }

    /**
     * Returns an editor for the preference file.
     */
    public AppPreferenceEditor edit() {
        // Returns a new editor on each call; the chained puts made on it are stored only when its
        // apply() runs.
        return new AppPreferenceEditor(getSharedPreferences());
    }

    // GCM push
    public StringPrefField gcmRegistrationId() {
        return stringField("gcmRegistrationId", "");
    }

    // Authenticator
    public StringPrefField login() {
        return stringField("login", "");
    }

    public StringPrefField cryptedPassword() {
        return stringField("cryptedPassword", "");
    }

    public StringPrefField cryptedCryptoKey() {
        return stringField("cryptedCryptoKey", "");
    }

    public StringPrefField cryptedPinCode() {
        return stringField("cryptedPinCode", "");
    }

    // Service
    public StringPrefField config() {
        return stringField("config", "");
    }

    public IntPrefField versionCode() {
        // -1 is returned until a version code has been saved.
        return intField("versionCode", -1);
    }

    public StringPrefField versionName() {
        return stringField("versionName", "");
    }

    public BooleanPrefField hideSmallAlbums() {
        // Partner builds show small albums by default (false), while other builds hide them
        // (true). A stored value overrides either default.
        if (configuration.isPartner) {
            return booleanField("hideSmallAlbums", false);
        } else {
            return booleanField("hideSmallAlbums", true);
        }
    }

    public BooleanPrefField hideSmallPics() {
        return booleanField("hideSmallPics", false);
    }

    public BooleanPrefField hideByTypePics() {
        return booleanField("hideByTypePics", false);
    }

    public BooleanPrefField isFirstLaunch() {
        return booleanField("isFirstLaunch", true);
    }

    public BooleanPrefField instantUpload() {
        return booleanField("instantUpload", false);
    }

    public BooleanPrefField instantDelete() {
        // Stored under key_instant_delete, not under the method's name.
        return booleanField("key_instant_delete", false);
    }

    public BooleanPrefField instantUploadWifi() {
        return booleanField("instantUploadWifi", true);
    }

    public BooleanPrefField hasFinishedOnboarding() {
        return booleanField("hasFinishedOnboarding", false);
    }

    public StringPrefField accountUsages() {
        return stringField("accountUsages", "");
    }

    public BooleanPrefField hideDisabledShares() {
        return booleanField("hideDisabledShares", false);
    }

    public BooleanPrefField hideOldShares() {
        return booleanField("hideOldShares", true);
    }

    public LongPrefField lastGallerySyncDate() {
        // -1 stands for no value stored yet; the same holds for the two cache counters below.
        return longField("lastGallerySyncDate", -1);
    }

    public LongPrefField cacheSyncUsed() {
        return longField("cacheSyncUsed", -1);
    }

    public LongPrefField cacheUsed() {
        return longField("cacheUsed", -1);
    }

    public StringPrefField favoriteSearchHistory() {
        return stringField("favoriteSearchHistory", "");
    }

    public StringPrefField albumSortType() {
        // The value is stored as a SortType constant's name, and the default is NAME's name
        // string.
        return stringField("albumSortType", ItemActionFragment.SortType.NAME.name());
    }

    public StringPrefField uniqueIdentifier() {
        return stringField("uniqueIdentifier", "");
    }

    /**
     * Each method returns a field whose put returns this editor, so several writes can chain
     * before a single apply.
     */
    public static final class AppPreferenceEditor extends EditorHelper<AppPreferenceEditor> {
        AppPreferenceEditor(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<AppPreferenceEditor> shareSearchHistory() {
            // Writes the favoriteSearchHistory key, the same one that favoriteSearchHistory()
            // above reads, despite this method's name.
            return stringField("favoriteSearchHistory");
        }

        public StringPrefEditorField<AppPreferenceEditor> login() {
            return stringField("login");
        }

        public StringPrefEditorField<AppPreferenceEditor> cryptedPassword() {
            return stringField("cryptedPassword");
        }

        public StringPrefEditorField<AppPreferenceEditor> cryptedCryptoKey() {
            return stringField("cryptedCryptoKey");
        }

        public StringPrefEditorField<AppPreferenceEditor> cryptedPinCode() {
            return stringField("cryptedPinCode");
        }

        public StringPrefEditorField<AppPreferenceEditor> config() {
            return stringField("config");
        }

        public IntPrefEditorField<AppPreferenceEditor> versionCode() {
            return intField("versionCode");
        }

        public StringPrefEditorField<AppPreferenceEditor> versionName() {
            return stringField("versionName");
        }

        public BooleanPrefEditorField<AppPreferenceEditor> hideSmallAlbums() {
            return booleanField("hideSmallAlbums");
        }

        public BooleanPrefEditorField<AppPreferenceEditor> hideSmallPics() {
            return booleanField("hideSmallPics");
        }

        public BooleanPrefEditorField<AppPreferenceEditor> hideByTypePics() {
            return booleanField("hideByTypePics");
        }

        public BooleanPrefEditorField<AppPreferenceEditor> isFirstLaunch() {
            return booleanField("isFirstLaunch");
        }

        public BooleanPrefEditorField<AppPreferenceEditor> instantUpload() {
            return booleanField("instantUpload");
        }

        public BooleanPrefEditorField<AppPreferenceEditor> instantUploadWifi() {
            return booleanField("instantUploadWifi");
        }

        public BooleanPrefEditorField<AppPreferenceEditor> sortAlbumByMonth() {
            // No reader method in the outer class uses this key.
            return booleanField("sortAlbumByMonth");
        }

        public StringPrefEditorField<AppPreferenceEditor> accountUsages() {
            return stringField("accountUsages");
        }

        public BooleanPrefEditorField<AppPreferenceEditor> hideDisabledShares() {
            return booleanField("hideDisabledShares");
        }

        public BooleanPrefEditorField<AppPreferenceEditor> hideOldShares() {
            return booleanField("hideOldShares");
        }

        /**
         * The long fields written here are the ones whose reader default is -1.
         */
        public LongPrefEditorField<AppPreferenceEditor> cacheUsed() { return longField("cacheUsed"); }

        public LongPrefEditorField<AppPreferenceEditor> cacheSyncUsed() { return longField("cacheSyncUsed"); }
    }
}
