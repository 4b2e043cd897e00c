package com.ti.et.smartview.license.exports;

import com.ti.et.smartview.license.errors.TILicenseError;

/**
 * Library Class allows to validate the license status
 */

public interface ITILicenseListener {

    /**
     * Receives the license validation result
     * @param success - true if the license is valid. else, false
     */
    void validateLicenseResult(boolean success);

    /**
     * Receives the license validation error
     * @param licenseError - returns details if license is invalid
     */
    void validateLicenseResult (TILicenseError licenseError);

}
