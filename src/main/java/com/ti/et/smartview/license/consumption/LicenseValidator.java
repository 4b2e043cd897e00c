/*
 * Static checks that decide whether license data is usable. validateLicenseInformation requires
 * the shared fields to be present and positive, and for a LicenseResponse also checks the lic
 * value, the hardware match and the feature flag. validateLicenseContinueSession adds the ibb–ibe
 * time window, and validateLicenseRefresh further requires now not to be after exp.
 * validateLicenseElements only scans a decoded token's keys for an error marker.
 */
package com.ti.et.smartview.license.consumption;

import com.ti.et.smartview.license.config.hw.HardwareID;
import com.ti.et.smartview.license.json.TIJsonObject;
import com.ti.et.smartview.license.model.LicenseData;
import com.ti.et.smartview.license.utils.TILicenseLogger;

import java.time.Instant;
import java.util.Date;

public class LicenseValidator {

    private static final String logTag = LicenseValidator.class.getName();

    private LicenseValidator() {

    }

    /**
     * ibb and ibe are read as epoch seconds and both ends are inclusive. With ibb=1000 and
     * ibe=2000, now at second 1000 or second 2000 passes, while 2000.001 s is rejected. A null now
     * is rejected.
     */
    private static boolean isWithinValidity(LicenseData licenseInfo, Instant now) {
        boolean ret = false;
        Instant licenseStart;
        Instant licenseEnd;

        if (now != null) {
            TILicenseLogger.logDetail(logTag, "Now: " + new Date(now.toEpochMilli()));
            licenseStart = Instant.ofEpochSecond(licenseInfo.getIBB());
            TILicenseLogger.logDetail(logTag, "License Start: " + new Date(licenseStart.toEpochMilli()));
            licenseEnd = Instant.ofEpochSecond(licenseInfo.getIBE());
            TILicenseLogger.logDetail(logTag, "License End: " + new Date(licenseEnd.toEpochMilli()));

            if ((now.isBefore(licenseStart) || now.isAfter(licenseEnd))) {
                TILicenseLogger.logDetail(logTag, "License Invalid");
                ret = false;
            } else {
                ret = true;
            }
        } else {
            TILicenseLogger.logDetail(logTag, "Missing parameters for validation");
            ret = false;
        }

        return ret;
    }

    /**
     * Data that is not a LicenseResponse skips the lic, hw and feature checks and gets only the
     * shared field checks below.
     */
    @SuppressWarnings("PMD.PrematureDeclaration")
    public static boolean validateLicenseInformation(LicenseData licenseInfo, HardwareID handle) {
        boolean ret = false;
        
        TILicenseLogger.logDetail(logTag, "Validate License Data");

        if (licenseInfo instanceof LicenseResponse) {
            // validate values
            if (((LicenseResponse) licenseInfo).getLic() == null || ((LicenseResponse) licenseInfo).getLic().isEmpty()) {
                return ret;
            }

            // compareHWID returns false when the handle was never initialized, so an uninitialized
            // fingerprint fails here. handle is dereferenced only when hw is non-empty.
            if (((LicenseResponse) licenseInfo).getHw() == null || ((LicenseResponse) licenseInfo).getHw().isEmpty() ||
                    !handle.compareHWID(((LicenseResponse) licenseInfo).getHw())) {
                TILicenseLogger.logDetail(logTag, "Fingerprint invalid");
                return ret;
            }

            if (!((LicenseResponse) licenseInfo).getFeatureName()) {
                TILicenseLogger.logDetail(logTag, "Feature Name invalid");
                return ret;
            }
        }

        if (licenseInfo.getISS() == null || licenseInfo.getISS().isEmpty()) {
            return ret;
        }

        if (licenseInfo.getJTI() == null || licenseInfo.getJTI().isEmpty()) {
            return ret;
        }

        // Only the sign of each time value is checked here; the values are not compared with each
        // other.
        if (licenseInfo.getIBB() <= 0 || licenseInfo.getIBE() <= 0) {
            return ret;
        }

        if (licenseInfo.getIAT() <= 0 || licenseInfo.getEXP() <= 0) {
            return ret;
        }

        if (licenseInfo.getRFR() <= 0) {
            return ret;
        }
        
        ret = true;
        return ret;
    }

    public static boolean validateLicenseContinueSession(LicenseData licenseInfo, HardwareID handle, Instant now) {
        boolean ret = false;
        
        TILicenseLogger.logDetail(logTag, "Continue Session Validation");

        if (!validateLicenseInformation(licenseInfo, handle)) {
            return ret;
        }

        if (!isWithinValidity(licenseInfo, now)) {
            return ret;
        }
        
        ret = true;
        return ret;
    }
    
    /**
     * With ibb=1000, ibe=5000 and exp=3000, now=2500 passes but now=3500 fails, even though 3500
     * is inside the ibb–ibe window.
     */
    public static boolean validateLicenseRefresh(LicenseData licenseInfo, HardwareID handle, Instant now) {
        boolean ret = false;
        Instant licenseEnd;

        
        TILicenseLogger.logDetail(logTag, "Refresh Validation");

        if (!validateLicenseInformation(licenseInfo, handle)) {
            return ret;
        }

        if (!isWithinValidity(licenseInfo, now)) {
            return ret;
        }

        if (now != null) {
            // exp is read as epoch seconds. now equal to exp still passes, because only isAfter
            // fails the check.
            licenseEnd = Instant.ofEpochSecond(licenseInfo.getEXP());
            TILicenseLogger.logDetail(logTag, "Session End: " + new Date(licenseEnd.toEpochMilli()));

            if (now.isAfter(licenseEnd)) {
                TILicenseLogger.logDetail(logTag, "License Invalid");
                ret = false;
            } else {
                ret = true;
            }
        } else {
            TILicenseLogger.logDetail(logTag, "Missing parameters for validation");
            ret = false;
        }

        return ret;
    }
    
    /**
     * The match is a case-sensitive substring test, so a key such as one ending in _errorCode
     * fails the check. An empty map passes.
     */
    public static boolean validateLicenseElements(TIJsonObject loginResponse) {
        boolean ret = true;

        for (String key : loginResponse.getJsonValues().keySet()) {
            if (key.contains("error")) {
                ret = false;
                break;
            }
        }

        return ret;
    }

}
