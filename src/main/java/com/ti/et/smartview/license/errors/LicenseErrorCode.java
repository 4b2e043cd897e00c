/*
 * Fixed error codes, each holding a message key and an error number that are set once per
 * constant. Several constants share one pair; for example, all three token constants return ET100.
 * Only the constant name, which toString returns, tells them apart.
 */
package com.ti.et.smartview.license.errors;

public enum LicenseErrorCode implements ErrorCodeInterface {

    // Retrieve Token failed
    TI_TokenFormatError("SAAS01", "ET100"),
    TI_TokenKeyError("SAAS01", "ET100"),
    TI_TokenMismatch("SAAS01", "ET100"),

    // network failure
    TI_NetworkFailure("SAAS02", "ET101"),

    // failed to refresh the token
    TI_RefreshError("SAAS03", "ET102"),

    // failed signout
    TI_SignOutError("SAAS04", "ET103"),

    // Fingerprint errors
    TI_FingerprintError("SAAS08", "ET199"),
    TI_StorageError("SAAS08", "ET199"),

    // Authorization errors
    TI_AuthorizationError("SAAS08", "V999"),

    // License Error
    TI_LicenseError("SAAS08", "V999"),

    TI_SignInInitError("SAAS10", "ET106"),

    /**
     * Same pair as TI_LicenseError and TI_AuthorizationError.
     */
    DEFAULT("SAAS08", "V999");

    private String messageId;
    private String errorNumber;

    /**
     * The first argument is the value returned by getErrorCodeMessage and the second is the value
     * returned by getError. This is the reverse of the order in which the fields are assigned.
     */
    LicenseErrorCode(String messageId, String errorNumber) {
        this.errorNumber = errorNumber;
        this.messageId = messageId;
    }

    @Override
    public final String getError() {
        return this.errorNumber;
    }

    @Override
    public final String getErrorCodeMessage() {
        return this.messageId;
    }

}
