/*
 * Builds the backend and product settings from string and boolean resources, then derives the
 * connection values from them. The constructor runs init() before initHttpParams(), because the
 * latter parses the port and SSL flag that init() loads and joins them into baseUrl. baseUrl is
 * the prefix for backend-relative paths. The class also composes a User-Agent from the app
 * version, the phone or tablet form factor and the Android release. For media-only builds, it
 * limits supported MIME types to images and video. All settings are public mutable fields.
 */
package com.ixlalor.mobile.android.sharebox.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;

/*
 * Backend server configuration
 */
public class Configuration {

    /**
     * User Agent product name.
     */
    private static final String USER_AGENT_PRODUCT_NAME = "Ubikube";
    public String appName;
    public String gcmSenderId = "YOUR_GCM_SENDER_ID"; // Google Cloud Projet API
    public String serverURL;
    public String serverPort;
    public String useSSL;
    public String contextURI;
    public String feedBackEmail;
    public String helpUrl;
    public String forgottenPasswordURL;
    public String websiteURL;
    public String cguURL;
    public String upgradeURL;
    public boolean isPartner;
    public boolean rightToAddOption;
    public String userAgent;
    public boolean ssl;
    public int port;
    public String url;
    public String baseUrl;
    public boolean mDebugShowPaymentRequired;
    public boolean mDebugShowTrashDeleteMsg;
    public String baseContextURI;
    public String googleCastAppId;
    public boolean isMediaOnly;
    public List<String> supportedMimeTypes;

    private final Context context;

    public Configuration(Context context) {
        super();
        this.context = context;
        // Order matters: initHttpParams() reads serverPort, useSSL, serverURL and contextURI,
        // which only init() sets.
        init();
        initHttpParams();
    }

    private void init() {
        appName = context.getString(R.string.APP_NAME);

        serverURL = context.getString(R.string.SERVER_URL);
        serverPort = context.getString(R.string.SERVER_PORT);
        useSSL = context.getString(R.string.SERVER_SSL);
        contextURI = context.getString(R.string.CONTEXT_REST_URL);

        feedBackEmail = context.getString(R.string.FEEDBACK_EMAIL);

        helpUrl = context.getString(R.string.HELP_URL);
        forgottenPasswordURL = context.getString(R.string.FORGOTTEN_PASSWORD_URL);
        websiteURL = context.getString(R.string.WEBSITE_URL);
        cguURL = context.getString(R.string.CGU_URL);
        upgradeURL = context.getString(R.string.UPGRADE_URL);
        isPartner = context.getResources().getBoolean(R.bool.ISPARTNER);
        rightToAddOption = context.getResources().getBoolean(R.bool.RIGHT_TO_ADD_OPTION);
        baseContextURI = context.getString(R.string.BASE_CONTEXT_URL);

        googleCastAppId = context.getString(R.string.GOOGLE_CAST_APP_ID);

        isMediaOnly = context.getResources().getBoolean(R.bool.MEDIA_FILES_ONLY);
        // Only media-only builds get a list; otherwise it stays null and every MIME type is
        // accepted.
        if (isMediaOnly) {
            supportedMimeTypes = new ArrayList<>();
            supportedMimeTypes.add("image");
            supportedMimeTypes.add("video");
        }
    }

    public boolean isMimeTypeSupported(String mimeType) {
        if (supportedMimeTypes == null) {
            return true;
        }
        // Keeps the part before the last slash, or empty when there is none. Example: image/jpeg
        // gives image, which is listed; application/pdf gives application and a bare jpeg gives
        // empty, and both are rejected. A null type is also rejected.
        final String mainMimeType = mimeType != null ? StringsKt.substringBeforeLast(mimeType, "/", "") : null;
        return mainMimeType != null && supportedMimeTypes.contains(mainMimeType);
    }

    private void initHttpParams() {
        // A non-numeric SERVER_PORT resource throws NumberFormatException here, which fails
        // construction.
        port = Integer.valueOf(serverPort);
        url = serverURL;
        // Any text other than true, ignoring case, gives false.
        ssl = Boolean.parseBoolean(useSSL);
        userAgent = getUserAgent();
        ShareBoxLogger.d(this, "url=" + url + ";port=" + port + ";ssl=" + ssl + ";userAgent=" + userAgent);
        StringBuilder sb = new StringBuilder();
        sb.append(ssl ? "https://" : "http://").append(url).append(":").append(port).append(contextURI);
        baseUrl = sb.toString();
    }

    private String getUserAgent() {
        PackageInfo pinfo;
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            boolean isMobile = UIUtils.isPhoneDevice(context);
            if (isMobile) {
                // Result shape is name/versionName (android;mobile;release) on a phone; tablets
                // have tablet in the same slot.
                return USER_AGENT_PRODUCT_NAME + "/" + pinfo.versionName + " (android;mobile;" + Build.VERSION.RELEASE + ")";
            } else {
                return USER_AGENT_PRODUCT_NAME + "/" + pinfo.versionName + " (android;tablet;" + Build.VERSION.RELEASE + ")";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only if the lookup of the app's own package fails, which leaves userAgent null.
        return null;
    }

    @Override
    public String toString() {
        return "Configuration{" + "appName='" + appName + '\'' + ", serverURL='" + serverURL + '\'' + ", serverPort='" + serverPort + '\'' + ", useSSL='"
                + useSSL + '\'' + ", contextURI='" + contextURI + '\'' + ", feedBackEmail='" + feedBackEmail + '\'' + ", helpUrl='" + helpUrl + '\''
                + ", forgottenPasswordURL='" + forgottenPasswordURL + '\'' + ", websiteURL='" + websiteURL + '\'' + ", cguURL='" + cguURL + '\''
                + ", upgradeURL='" + upgradeURL + '\'' + ", isPartner=" + isPartner + ", rightToAddOption=" + rightToAddOption + ", userAgent='" + userAgent
                + '\'' + ", ssl=" + ssl + ", port=" + port + ", url='" + url + '\'' + ", baseUrl='" + baseUrl + '\'' + ", gcmSenderId='" + gcmSenderId + '\''
                + '}';
    }
}
