/*
 * Maps entitlement error keys to a pair of codes and wraps one key behind ErrorCodeInterface. The
 * constructor resolves the key once: a key found in the table is kept, and any other key falls
 * back to the "default" row. Both getters then read the chosen row, slot 0 for getErrorCodeMessage
 * and slot 1 for getError.
 */
package com.ti.et.smartview.license.errors;

import java.util.LinkedHashMap;
import java.util.Map;

public class EntitlementErrorCode implements ErrorCodeInterface {

    private String errorKey;

    private String rawCode;

    /**
     * Insertion-ordered table filled once by the static block. Rows can repeat, so
     * consumptionLimitExceed and maxConcurrentSessionsExceed both give V207.
     */
    private static LinkedHashMap<String, String[]> entitlementErrors = new LinkedHashMap<>();

    static {
        entitlementErrors.put("noLicenseFound", new String[] { "SAAS01", "V201" });
        entitlementErrors.put("notAuthorized", new String[] { "SAAS01", "V202" });
        entitlementErrors.put("licenseQuotaExceeded", new String[] { "SAAS01", "V203" });
        entitlementErrors.put("licenseNotActive", new String[] { "SAAS01", "V204" });
        entitlementErrors.put("licenseExpired", new String[] { "SAAS05", "V205" });
        entitlementErrors.put("licenseValidityNotStarted", new String[] { "SAAS06", "V206" });
        entitlementErrors.put("consumptionLimitExceed", new String[] { "SAAS07", "V207" });
        entitlementErrors.put("maxConcurrentSessionsExceed", new String[] { "SAAS07", "V207" });
        entitlementErrors.put("leaseIdNotMatching", new String[] { "SAAS08", "V299" });
        entitlementErrors.put("licenseAnchorMissing", new String[] { "SAAS08", "V299" });
        entitlementErrors.put("licenseAnchorsNotMatching", new String[] { "SAAS08", "V299" });
        entitlementErrors.put("default", new String[] { "SAAS08", "V999" });
    }

    public static Map<String, String[]> getEntitlementErrorList() {
        // Returns the static table itself, the same instance on every call.
        return entitlementErrors;
    }

    public EntitlementErrorCode(String key) {
        if (entitlementErrors.containsKey(key)) {
            this.errorKey = key;
        } else {
            this.errorKey = "default";
        }
        // The key is kept as given, even when unknown. For example, "foo" reads the default row,
        // giving "V999" and "SAAS08", while toString still returns "foo".
        this.rawCode = key;
    }

    @Override
    public String getError() {
        return entitlementErrors.get(this.errorKey)[1];
    }

    @Override
    public String getErrorCodeMessage() {
        return entitlementErrors.get(this.errorKey)[0];
    }

    @Override
    public String toString() {
        return this.rawCode;
    }
}
