/*
 * Checks the Configuration held by the Robolectric application: the base URL and user agent read
 * from resources, and MIME filtering through isMimeTypeSupported.
 */
package com.ixlalor.mobile.android.sharebox.service;

import android.os.Build;

import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    private final Configuration configuration =
            ((ShareBoxApplication) RuntimeEnvironment.getApplication()).getConfiguration();

    @Test
    public void baseUrlAndUserAgentComeFromTheResources() {
        assertEquals("http://localhost:8088/rest", configuration.baseUrl);
        // The user agent ends with the device's Android release string.
        assertEquals("Ubikube/1.0 (android;mobile;" + Build.VERSION.RELEASE + ")", configuration.userAgent);
    }

    @Test
    public void mimeTypeFilterKeepsTheMainTypes() {
        // The default list accepts application/pdf.
        assertTrue(configuration.isMimeTypeSupported("application/pdf"));

        // A type passes when the part before its slash is listed: image/jpeg passes but
        // application/pdf does not, and a bare "image" with no slash or a null type is refused.
        configuration.supportedMimeTypes = Arrays.asList("image", "video");
        assertTrue(configuration.isMimeTypeSupported("image/jpeg"));
        assertFalse(configuration.isMimeTypeSupported("application/pdf"));
        assertFalse(configuration.isMimeTypeSupported("image"));
        assertFalse(configuration.isMimeTypeSupported(null));
    }
}
