/*
 * A TILicenseException subtype carrying only a message and a cause.
 */
package com.ti.et.smartview.license.exceptions;

public class TIJWTDecoderException extends TILicenseException {

    public TIJWTDecoderException(String message, Throwable cause) {
        super(message, cause);
    }
}
