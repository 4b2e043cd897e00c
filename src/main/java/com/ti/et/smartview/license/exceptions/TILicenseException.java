/*
 * Base checked exception for license errors. Alongside the standard message and cause, it carries
 * an ErrorCodeInterface, a separate message copy, an optional action and an error type. The
 * constructors differ only in which of these they set. The string-key forms build an
 * EntitlementErrorCode from the key, and only the four-argument string form changes the type away
 * from TI_ERROR. The setters let callers replace the code, the message and the action after
 * construction.
 */
package com.ti.et.smartview.license.exceptions;

import com.ti.et.smartview.license.errors.EntitlementErrorCode;
import com.ti.et.smartview.license.errors.ErrorCodeInterface;
import com.ti.et.smartview.license.errors.LicenseErrorAction;

public class TILicenseException extends Exception {

    public enum LicenseErrorType {
        TI_ERROR, ENTITLEMENT_ERROR;
    }

    /**
     * Transient, so this field is not written during serialization and reads back as null after
     * deserialization.
     */
    private transient ErrorCodeInterface errorCode;
    private String exceptionMessage;
    private LicenseErrorAction errorAction;
    /**
     * Set only by the constructor that takes a LicenseErrorType, and there is no setter.
     */
    private LicenseErrorType errorType = LicenseErrorType.TI_ERROR;

    /**
     * Leaves the code, the action and exceptionMessage null, although getMessage still returns the
     * message.
     */
    public TILicenseException(String message, Throwable cause) {
        super(message, cause);
    }

    public TILicenseException(ErrorCodeInterface errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.exceptionMessage = errorMessage;
    }

    public TILicenseException(ErrorCodeInterface errorCode, String errorMessage, Throwable cause) {
        super(errorMessage, cause);
        this.errorCode = errorCode;
        this.exceptionMessage = errorMessage;
    }

    public TILicenseException(ErrorCodeInterface errorCode, String errorMessage, LicenseErrorAction errorAction) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.exceptionMessage = errorMessage;
        this.errorAction = errorAction;
    }

    public TILicenseException(ErrorCodeInterface errorCode, String errorMessage, LicenseErrorAction errorAction,
            Throwable cause) {
        super(errorMessage, cause);
        this.errorCode = errorCode;
        this.exceptionMessage = errorMessage;
        this.errorAction = errorAction;
    }

    /**
     * An unknown or null key falls back to the "default" entitlement row.
     */
    public TILicenseException(String errorKey, String errorMessage) {
        super(errorMessage);
        this.errorCode = new EntitlementErrorCode(errorKey);
        this.exceptionMessage = errorMessage;
    }

    public TILicenseException(String errorKey, String errorMessage, LicenseErrorAction errorAction) {
        super(errorMessage);
        this.errorCode = new EntitlementErrorCode(errorKey);
        this.exceptionMessage = errorMessage;
        this.errorAction = errorAction;
    }

    public TILicenseException(String errorKey, String errorMessage, LicenseErrorAction errorAction,
            LicenseErrorType type) {
        super(errorMessage);
        this.errorCode = new EntitlementErrorCode(errorKey);
        this.exceptionMessage = errorMessage;
        this.errorAction = errorAction;
        this.errorType = type;
    }

    public void setErrorCode(ErrorCodeInterface errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCodeInterface getErrorCode() {
        return errorCode;
    }

    /**
     * Changes only exceptionMessage; getMessage keeps the value given at construction.
     */
    public void setExceptionMessage(String message) {
        this.exceptionMessage = message;
    }

    public String getExceptionMessage() {
        return this.exceptionMessage;
    }

    public void setErrorAction(LicenseErrorAction errorAction) {
        this.errorAction = errorAction;
    }

    public LicenseErrorAction getErrorAction() {
        return errorAction;
    }

    public LicenseErrorType getErrorType() {
        return errorType;
    }

}
