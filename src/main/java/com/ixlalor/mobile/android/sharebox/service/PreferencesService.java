/*
 * Persists the app's settings through the ApplicationPreference typed-field wrapper, with each
 * getter and setter reading or writing one named field. Beans such as Config and the favorite
 * search list are stored as JSON strings through JsonTransformer. The password, crypto key and PIN
 * code are stored only in encrypted form through SecureUtils. Conversion and crypto failures are
 * logged and swallowed: getters then return null or an empty collection, and setters leave the
 * stored value unchanged, so callers must expect null. Account usages use a semicolon-joined
 * format, and clear wipes both this store and the default shared preferences.
 */
package com.ixlalor.mobile.android.sharebox.service;

import android.content.Context;
import android.support.v7.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.AccountUsage;
import com.ixlalor.mobile.android.sharebox.model.bean.Config;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformer;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformerException;
import com.ixlalor.mobile.android.sharebox.utils.DebugUtils;
import com.ixlalor.mobile.android.sharebox.utils.SecureUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Service managing preferences.
 */
public class PreferencesService {

    /**
     * Converts beans to and from the JSON strings kept in string preference fields.
     */
    private final JsonTransformer beanJsonTransformer;
    /**
     * Encrypts the password, crypto key and PIN code before storage and decrypts them on read.
     */
    private final SecureUtils secureUtils;
    private ApplicationPreference preference;
    private final Context context;

    public PreferencesService(final Context context, ApplicationPreference applicationPreference, JsonTransformer beanJsonTransformer, SecureUtils secureUtils) {
        this.context = context;
        this.preference = applicationPreference;
        this.beanJsonTransformer = beanJsonTransformer;
        this.secureUtils = secureUtils;
    }

    /**
     * Parses the stored JSON into a Config; a parse failure is logged, also reported through
     * DebugUtils, and becomes a null result rather than an exception.
     */
    public Config getConfig() {
        try {
            return beanJsonTransformer.transform(preference.config().get(), new TypeToken<Config>() {
            });
        } catch (JsonTransformerException e) {
            ShareBoxLogger.e(this, "error while transforming config from json", e);
            DebugUtils.crashOrLogOnCrashlytics(e);
            return null;
        }
    }

    /**
     * Returns an immutable empty list when the field was never written or its JSON cannot be
     * parsed, so callers can iterate without a null check.
     */
    public List<String> getSearchFavoriteHistory() {
        if (preference.favoriteSearchHistory().exists()) {
            try {
                return beanJsonTransformer.transform(preference.favoriteSearchHistory().get(), new TypeToken<List<String>>() {
                });
            } catch (JsonTransformerException e) {
                ShareBoxLogger.e(this, "error while transforming config from json", e);
            }
        }
        return Collections.emptyList();
    }

    /**
     * The list is written as one JSON array string; if serialization fails, the previous history
     * is kept and only a log entry is written.
     */
    public void setSearchFavoriteHistory(List<String> history) {
        try {
            preference.favoriteSearchHistory().put(beanJsonTransformer.transform(history));
        } catch (JsonTransformerException e) {
            ShareBoxLogger.e(this, "error while transforming history into json", e);
        }
    }

    /**
     * A stored value of -1 counts as absent, so a field that exists but holds -1 reports false
     * just like a missing one.
     */
    public boolean hasVersionCode() {
        return preference.versionCode().exists() && preference.versionCode().get() != -1;
    }

    /**
     * A name that exists but is null or empty is treated as absent.
     */
    public boolean hasVersionName() {
        return preference.versionName().exists() && !TextUtils.isEmpty(preference.versionName().get());
    }

    public String getUniqueIdentifier() {
        return preference.uniqueIdentifier().get();
    }

    public void setUniqueIdentifier(String uniqueId) {
        preference.uniqueIdentifier().put(uniqueId);
    }

    public int getVersionCode() {
        return preference.versionCode().get();
    }

    public String getVersionName() {
        return preference.versionName().get();
    }

    public void putVersionCode(int versionCode) {
        preference.versionCode().put(versionCode);
    }

    public void putVersionName(String versionName) {
        preference.versionName().put(versionName);
    }

    /**
     * If the bean cannot be turned into JSON, the stored config is left as it was.
     */
    public void setConfig(Config config) {
        try {
            preference.config().put(beanJsonTransformer.transform(config));
        } catch (JsonTransformerException e) {
            ShareBoxLogger.e(this, "error while transforming config into json", e);
        }
    }

    public String getGCMRegistrationId() {
        return preference.gcmRegistrationId().get();
    }

    public void setGCMRegistrationId(String gcmRegistrationId) {
        preference.gcmRegistrationId().put(gcmRegistrationId);
    }

    public String getLogin() {
        return preference.login().get();
    }

    public void setLogin(final String login) {
        preference.login().put(login);
    }

    /**
     * Decrypts whatever is stored without an existence check; any exception raised while
     * decrypting is caught, logged and turned into null, so null signals failure rather than a
     * thrown error.
     */
    public String getPassword() {
        try {
            return secureUtils.decrypt(preference.cryptedPassword().get());
        } catch (Exception e) {
            ShareBoxLogger.e(this, "error while decrypting password", e);
            return null;
        }
    }

    /**
     * Only the encrypted form is written; on an encryption error nothing is stored and the old
     * ciphertext remains.
     */
    public void setPassword(final String password) {
        try {
            preference.cryptedPassword().put(secureUtils.encrypt(password));
        } catch (Exception e) {
            ShareBoxLogger.e(this, "error while encrypting password", e);
        }
    }

    /**
     * Returns null both when no key was ever stored and when decryption fails, so hasCryptoKey may
     * be true while this returns null.
     */
    public String getCryptoKey() {
        if (preference.cryptedCryptoKey().exists()) {
            try {
                return secureUtils.decrypt(preference.cryptedCryptoKey().get());
            } catch (Exception e) {
                ShareBoxLogger.e(this, "error while decrypting cryptokey", e);
            }
        }

        return null;
    }


    public void setCryptoKey(String cryptoKey) {
        try {
            preference.cryptedCryptoKey().put(secureUtils.encrypt(cryptoKey));
        } catch (Exception e) {
            ShareBoxLogger.e(this, "error while encrypting cryptokey", e);
        }
    }

    public void removeCryptoKey() {
        preference.cryptedCryptoKey().remove();
    }

    /**
     * Checks only that the encrypted field is present, without trying to decrypt it.
     */
    public boolean hasCryptoKey() {
        return preference.cryptedCryptoKey().exists();
    }

    /**
     * Follows the same contract as getCryptoKey: null when the field is absent or when decryption
     * throws.
     */
    public String getPinCode() {
        if (preference.cryptedPinCode().exists()) {
            try {
                return secureUtils.decrypt(preference.cryptedPinCode().get());
            } catch (Exception e) {
                ShareBoxLogger.e(this, "error while decrypting cryptedPinCode", e);
            }
        }

        return null;
    }

    public void setPinCode(String pinCode) {
        try {
            preference.cryptedPinCode().put(secureUtils.encrypt(pinCode));
        } catch (Exception e) {
            ShareBoxLogger.e(this, "error while encrypting pinCode", e);
        }
    }

    public void removePinCode() {
        preference.cryptedPinCode().remove();
    }

    public boolean hasPinCode() {
        return preference.cryptedPinCode().exists();
    }

    /**
     * Returns true only when both the login field and the encrypted password field exist and are
     * non-empty; the ciphertext is not decrypted, so a password that cannot be decrypted still
     * counts.
     */
    public boolean containsCredentials() {
        boolean containsCredentials = false;

        //Check login and password from shared preferences
        StringPrefField loginPrefs = preference.login();
        StringPrefField passwordPrefs = preference.cryptedPassword();

        boolean sharedPrefLoginReady = loginPrefs.exists() && !TextUtils.isEmpty(loginPrefs.get());
        boolean sharedPrefPwdReady = passwordPrefs.exists() && !TextUtils.isEmpty(passwordPrefs.get());

        if (sharedPrefLoginReady && sharedPrefPwdReady) {
            containsCredentials = true;
        }

        return containsCredentials;
    }

    /**
     * Parses the names written by setAccountUsages. For example, "A;B;" splits into "A" and "B",
     * because String.split drops the trailing empty token. Each name that AccountUsage.valueOf
     * rejects is logged and skipped, so an empty stored string, which splits into one empty token,
     * yields an empty set. The HashSet collapses repeated names.
     */
    public Set<AccountUsage> getAccountUsages() {
        Set<AccountUsage> usages = new HashSet<AccountUsage>();
        StringPrefField prefUsage = preference.accountUsages();
        if (prefUsage.exists()) {
            final String usageString = prefUsage.get();
            if (usageString != null) {
                for (String usage : usageString.split(";")) {
                    try {
                        usages.add(AccountUsage.valueOf(usage));
                    } catch (Exception e) {
                        ShareBoxLogger.e(e, "error while valueof " + usage);
                    }
                }
            }
        }
        return usages;
    }

    /**
     * Each usage's string form is followed by a semicolon, so two usages give "X;Y;" and an empty
     * set stores an empty string; the set's iteration order decides the order in the string.
     */
    public void setAccountUsages(Set<AccountUsage> accountUsages) {
        StringPrefField prefUsage = preference.accountUsages();

        StringBuilder sb = new StringBuilder();
        for (AccountUsage usage : accountUsages) {
            sb.append(usage).append(";");
        }
        prefUsage.put(sb.toString());
    }

    public void setCacheSyncUsed(long usage) {
        preference.cacheSyncUsed().put(usage);
    }

    public void setLastGallerySyncDate(long date) {
        preference.lastGallerySyncDate().put(date);
    }

    public long getLastGallerySyncDate() {
        return preference.lastGallerySyncDate().get();
    }

    public void setCacheUsed(long usage) {
        preference.cacheUsed().put(usage);
    }

    public long getCacheSyncUsed() {
        return preference.cacheSyncUsed().get();
    }

    public long getCacheUsed() {
        return preference.cacheUsed().get();
    }

    /**
     * Clears the typed preference store and then the app's default shared preferences; apply
     * writes that second clear asynchronously.
     */
    public void clear() {
        preference.clear();
        //Clears default preferences
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();
    }
}
