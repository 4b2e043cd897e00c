/*
 * Tests two checks in LicenseValidator. One decides whether a decoded licence may be refreshed at
 * a given instant; the other decides whether a server reply counts as a licence or as a refusal.
 */
package com.ti.et.smartview.license.consumption;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.et.smartview.license.json.TIJsonObject;
import com.ti.et.smartview.license.model.LicenseData;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class LicenseValidatorTest {

    /**
     * The base licence is complete and valid from ibb 1000 to ibe 9000, with iat 2000, exp 5000
     * and rfr 2600; each case overrides one field so that it breaks exactly one condition.
     */
    static LicenseData licence(Map<String, Object> changes) {
        Map<String, Object> fields = new HashMap<>(Map.of("iss", "https://license.example", "jti", "lease-1",
                "ibb", 1000, "ibe", 9000, "iat", 2000, "exp", 5000, "rfr", 2600));
        fields.putAll(changes);
        LicenseResponse response = new LicenseResponse();
        response.initialize(new TIJsonObject(fields));
        return new LicenseData(response);
    }

    @Test
    void refreshNeedsACompleteLicenceWithinItsValidityAndSession() {
        // exp is 5000, so 5000 passes and 5001 fails: the expiry second itself still counts.
        assertTrue(LicenseValidator.validateLicenseRefresh(licence(Map.of()), null, Instant.ofEpochSecond(5000)));
        assertFalse(LicenseValidator.validateLicenseRefresh(licence(Map.of()), null, Instant.ofEpochSecond(5001)));
        // exp is raised to 9500 so that the failure at 9001 can only come from ibe 9000.
        assertFalse(LicenseValidator.validateLicenseRefresh(licence(Map.of("exp", 9500)), null, Instant.ofEpochSecond(9001)));
        // 999 is one second before ibb 1000.
        assertFalse(LicenseValidator.validateLicenseRefresh(licence(Map.of()), null, Instant.ofEpochSecond(999)));
        // At 3000 every time fits, so these two failures come only from the empty jti and the zero
        // rfr.
        assertFalse(LicenseValidator.validateLicenseRefresh(licence(Map.of("jti", "")), null, Instant.ofEpochSecond(3000)));
        assertFalse(LicenseValidator.validateLicenseRefresh(licence(Map.of("rfr", 0)), null, Instant.ofEpochSecond(3000)));
    }

    @Test
    void anyErrorKeyMarksARefusal() {
        assertTrue(LicenseValidator.validateLicenseElements(new TIJsonObject(Map.of("iss", "x", "lic", "y"))));
        // One F_errorCode key is enough to mark the reply as a refusal, even next to a valid iss.
        assertFalse(LicenseValidator.validateLicenseElements(new TIJsonObject(Map.of("iss", "x", "F_errorCode", "noLicenseFound"))));
    }
}
