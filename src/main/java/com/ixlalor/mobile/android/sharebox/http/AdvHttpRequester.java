package com.ixlalor.mobile.android.sharebox.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.github.kevinsawicki.http.HttpRequest;
import com.github.kevinsawicki.http.HttpRequest.HttpRequestException;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.service.Configuration;
import com.ixlalor.mobile.android.sharebox.service.PreferencesService;

import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * HTTP Client and helper. It handle cookies, Authorization header etc. 
 */
public class AdvHttpRequester {

    /** Debug mode. */
    private static boolean DEBUG = false; // force default to false

    /** HTTP default connecteion timeout. */
    public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 5000; // ms
    
    /** HTTP default read timeout. */
    public static final int DEFAULT_HTTP_READ_TIMEOUT = 20000; // ms

    
    public interface HttpRequestBuilder {
        HttpRequest build();
    }

    private final Context context;
    private final Configuration configuration;
    private final PreferencesService preferenceService;
    private final TelephonyManager telephonyManager;
    private final WifiManager wifiManager;

    private String login;
    private String password;
    private String passphrase;

    private CookieManager cookieManager;
    

    public AdvHttpRequester(final Context context, final Configuration configuration,
            final PreferencesService preferenceService) {
        this.context = context;
        this.configuration = configuration;
        this.preferenceService = preferenceService;
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        init();
    }

    void init() {
        // Init cookie manager
        // Using implicit store
        cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        // This is process-wide. Every HttpURLConnection, including those made by HttpRequest,
        // reads and writes this store. Creating another instance replaces it. A null store means
        // the default in-memory store, and ACCEPT_ALL keeps cookies from any host.
        CookieHandler.setDefault(cookieManager);
        
        // Init authorization
        if (preferenceService.containsCredentials()) {
            setAuthorization(preferenceService.getLogin(), preferenceService.getPassword());
        }
        
        // Init crypto key
        final String cryptoKey = preferenceService.getCryptoKey();
        if (cryptoKey != null) {
            setPassphrase(cryptoKey);
        }
    }

    public String buildCompleteURL(final String uri) {
        if (uri == null) {
            throw new IllegalArgumentException("URI is null");
        }

        // The URI is appended as is, so it must carry its own leading separator. For example, a
        // base ending in "/api" plus "/files" gives ".../api/files".
        return configuration.baseUrl + uri;
    }

    public void setAuthorization(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public void clear() {
        login = null;
        password = null;
        passphrase = null;
        
        // Remove all cookies
        cookieManager.getCookieStore().removeAll();
    }

    /**
     * Adds auth, device, language and user-agent headers and the timeouts to a request. Returns
     * the same request so calls can chain. Cookies are not set here because the process-wide
     * CookieHandler supplies them.
     */
    public HttpRequest configure(HttpRequest req) {
        // Set auth (unauthorized 401) if valid 
        configureAuth(req, login, password, passphrase);

        // Set device ID
        req.header("X-DeviceId", buildXDeviceId());
        
        // Set language
        req.header("Accept-Language", Locale.getDefault().getLanguage());
        
        // Set UA
        req.userAgent(configuration.userAgent);

        // Set timeouts
        if (DEBUG) {
            req.readTimeout(60 * 1000);
        } else {
            req.readTimeout(DEFAULT_HTTP_READ_TIMEOUT);
        }
        req.connectTimeout(DEFAULT_HTTP_CONNECT_TIMEOUT);

        return req;
    }

    public static void configureAuth(HttpRequest req, String login, String password, String passphrase) {
        // Basic auth is set only when both login and password are present.
        if (login != null && password != null) {
            req.basic(login, password);
        }

        if (passphrase != null) {
            req.header("X-Passphrase", passphrase);
        }
    }

    /**
     * Return a URLConnection headers map to be pluggued on an other lib. It correctly sets auth,
     * mandatory headers, cookies...
     * 
     * @return Map<String, String> key/value headers to set on URLConnection before use.
     */
    public Map<String, String> computeHeaders() {
        final Map<String, String> headers = new HashMap<String, String>();
        if (login != null && password != null) {
            // The value is "Basic " plus Base64 of "login:password", so "user" and "pass" give
            // "Basic dXNlcjpwYXNz". NO_WRAP keeps line breaks out of the header.
            headers.put("Authorization", buildAuthorization());
        }

        if (passphrase != null) {
            headers.put("X-Passphrase", passphrase);
        }

        // Set device ID
        headers.put("X-DeviceId", buildXDeviceId());
        
        // Set language
        headers.put("Accept-Language", Locale.getDefault().getLanguage());
        
        // Set UA
        headers.put("User-Agent", configuration.userAgent);

        // Set the cookies
        final List<HttpCookie> cookies = cookieManager.getCookieStore().getCookies();
        // Joins every stored cookie as "a=1; b=2; ", with no domain or path filtering. With no
        // cookies the header is an empty string.
        final StringBuilder cookieValue = new StringBuilder();
        for (HttpCookie cookie : cookies) {
            cookieValue.append(cookie.getName());
            cookieValue.append("=");
            cookieValue.append(cookie.getValue());
            cookieValue.append("; ");
        }
        headers.put("Cookie", cookieValue.toString());

        return headers;
    }

    public HttpRequest post(final String uri) {
        return configure(HttpRequest.post(buildCompleteURL(uri)));
    }

    public HttpRequest get(final String uri) {
        return configure(HttpRequest.get(buildCompleteURL(uri)));
    }

    public HttpRequest put(final String uri) {
        return configure(HttpRequest.put(buildCompleteURL(uri)));
    }

    public HttpRequest delete(final String uri) {
        return configure(HttpRequest.delete(buildCompleteURL(uri)));
    }

    // ///////////////////////
    // Helper //
    // ///////////////////////

    /**
     * Check the status code and throw an exception if needed.
     * 
     * @throws AdvHttpException
     */
    public void check(final HttpRequest request) throws AdvHttpException {
        try {
            ShareBoxLogger.d(this, "--> " + request);
            final int code = request.code();
            // Any status outside 200 to 299, redirects included, is reported as an
            // AdvHttpException.
            final boolean valid = code >= 200 && code < 300;
            ShareBoxLogger.d(this, "<-- " + request.toString() + " [" + code + "]");
            if (!valid) {
                throw createHttpException(request, null);
            }
        } catch (HttpRequestException exception) {
            throw createHttpException(request, exception);
        }
    }

    
    /**
     * Build the HTTP request and check its status. Repeat the request if needed and if possible.
     * 
     * @return Checked HttpRequest
     * @throws AdvHttpException
     */
    public HttpRequest checkAndRepeat(HttpRequestBuilder requestBuilder) {
        return checkAndRepeat(requestBuilder, 1);
    }

    /**
     * Build the HTTP request and check its status. Repeat the request if needed and if possible.
     * 
     * @return Checked HttpRequest
     * @throws AdvHttpException
     */
    public HttpRequest checkAndRepeat(HttpRequestBuilder requestBuilder, int repeatCount) {
        final HttpRequest request = requestBuilder.build();
        try {
            ShareBoxLogger.d(this, "--> " + request);
            final int code = request.code();
            final boolean valid = code >= 200 && code < 300;
            ShareBoxLogger.d(this, "<-- " + request.toString() + " [" + code + "]");
            if (!valid) {
                // sneakyThrow never returns. Writing "throw" in front only tells the compiler this
                // branch ends. The checked AdvHttpException escapes although this method does not
                // declare it.
                throw sneakyThrow(createHttpException(request, null));
            }
        } catch (HttpRequestException exception) {
            
            // Only a read timeout or connect timeout is retried, and only while repeatCount is
            // above zero, and only for a repeatable method. With the default of 1 the request is
            // tried at most twice. Other transport failures are wrapped and thrown at once.
            if (repeatCount > 0 && exception.getCause() != null && (exception.getCause() instanceof SocketTimeoutException)) {
                
                if (isRepeatableRequest(request)) {
                    ShareBoxLogger.w(this, "repeat request " +  request);
                    // Recursion calls the builder again for a fresh HttpRequest, because a request
                    // that has already been sent cannot be reused.
                    return checkAndRepeat(requestBuilder, repeatCount - 1);
                }
                throw sneakyThrow(createHttpException(request, exception));
            } else {
                throw sneakyThrow(createHttpException(request, exception));
            }
        }

        return request;
    }


    private boolean isRepeatableRequest(HttpRequest request) {
        final HttpURLConnection connection = request.getConnection();
        final String requestMethod = connection.getRequestMethod();
        
        // Only GET, PUT and HEAD are retried. These can be sent again without doubling their
        // effect, whereas a repeated POST could.
        return "GET".equals(requestMethod) || "PUT".equals(requestMethod) || "HEAD".equals(requestMethod);
    }

    
    /**
     * TODO FIXME Android SDK: Permission READ_PHONE_STATE
     */
    @SuppressLint("MissingPermission") 
    public String getDeviceID() {
        // 0. get cross installation identifier
        try {
            String deviceId = telephonyManager.getDeviceId();

            // 1. telephony id
            if (!TextUtils.isEmpty(deviceId)) {
                // The telephony ID takes priority. The generated UUID below is used only when it
                // is empty or the permission is refused.
                return deviceId;
            } 
        } catch (SecurityException e) {
            // Bad permissions in AndroidManifest?
        }
        
        // 2. check if current install
        if (TextUtils.isEmpty(preferenceService.getUniqueIdentifier())) {
            // The UUID is generated once and persisted, so the same ID is returned on later calls
            // until preferences are cleared.
            String uniqueId = UUID.randomUUID().toString();
            preferenceService.setUniqueIdentifier(uniqueId);
        }

        return preferenceService.getUniqueIdentifier();
    }

    private String buildXDeviceId() {
        // Produces "<device id>;<Build.MODEL>".
        final String xDeviceId = getDeviceID() + ";" + Build.MODEL;
        ShareBoxLogger.d(this, "xDeviceId: " + xDeviceId);

        return xDeviceId;
    }

    private String buildAuthorization() {
        try {
            return "Basic " + Base64.encodeToString((login + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 must be supported by all recent plateform
        }

        return null;
    }

    private AdvHttpException createHttpException(final HttpRequest request, final HttpRequestException exception) {
        final AdvHttpException httpException = new AdvHttpException(exception, request);
        httpException.setRequestMethod(request.getConnection().getRequestMethod());
        httpException.setRequestUrl(request.getConnection().getURL().toString());
        return httpException;
    }

    /**
     * Rethrows the given throwable without declaring it, even if it is a checked exception.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so this cast is unchecked at runtime and the original throwable is
        // rethrown unchanged. At the call site T is inferred as RuntimeException.
        throw (T) thrown;
    }
}
