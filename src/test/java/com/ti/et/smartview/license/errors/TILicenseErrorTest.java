/*
 * Checks what a TILicenseError works out from its code and action: the code, the "code: name"
 * text, a description taken from the resource bundle, a help link that holds the locale and ends
 * with the code, and the action it was given. A known code and a key the table lacks are both
 * traced.
 */
package com.ti.et.smartview.license.errors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.et.smartview.license.config.LicenseConfig;
import com.ti.et.smartview.license.config.TILicenseResourceBundle;

import org.junit.jupiter.api.Test;

class TILicenseErrorTest {

    @Test
    void errorsCarryCodeTextDescriptionAndHelpLink() {
        // The locale is read from the configuration, so the link checks hold for whatever locale
        // is set.
        String locale = LicenseConfig.getInstance().getLicenseLocale();

        TILicenseError network = new TILicenseError(LicenseErrorCode.TI_NetworkFailure, LicenseErrorAction.CLOSE_ACTION);
        assertEquals("ET101", network.getErrorCode());
        assertEquals("ET101: TI_NetworkFailure", network.getErrorCodeText());
        // The expected description comes from the bundle entry rather than a literal, so it
        // follows the bundle's language.
        assertEquals(TILicenseResourceBundle.BUNDLE.getString("SAAS02"), network.getErrorDescription());
        assertTrue(network.getErrorWebLink().contains("/" + locale + "/"), network.getErrorWebLink());
        assertTrue(network.getErrorWebLink().endsWith("ET101"), network.getErrorWebLink());
        assertEquals(LicenseErrorAction.CLOSE_ACTION, network.getErrorAction());

        // A key the table lacks falls back to "default" but keeps the key as received.
        TILicenseError unknown = new TILicenseError(new EntitlementErrorCode("someUnknownKey"), LicenseErrorAction.SIGNOUT_ACTION);
        // The code and description come from the default entry, V999 and SAAS08, while the text
        // shows the key as it was received.
        assertEquals("V999", unknown.getErrorCode());
        assertEquals("V999: someUnknownKey", unknown.getErrorCodeText());
        assertEquals(TILicenseResourceBundle.BUNDLE.getString("SAAS08"), unknown.getErrorDescription());
        assertTrue(unknown.getErrorWebLink().contains("/" + locale + "/"), unknown.getErrorWebLink());
        assertTrue(unknown.getErrorWebLink().endsWith("V999"), unknown.getErrorWebLink());
    }
}
