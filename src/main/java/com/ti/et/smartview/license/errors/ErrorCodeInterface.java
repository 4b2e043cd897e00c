/*
 * Contract for error codes: a code string plus a resource-bundle key.
 */
package com.ti.et.smartview.license.errors;

public interface ErrorCodeInterface {

    String getError();

    String getErrorCodeMessage();
}
