package com.ti.et.smartview.license.rest;

import com.ti.et.smartview.license.errors.LicenseErrorCode;
import com.ti.et.smartview.license.exceptions.RestException;
import com.ti.et.smartview.license.exceptions.TIJsonException;
import com.ti.et.smartview.license.json.TIJsonAPI;
import com.ti.et.smartview.license.json.TIJsonObject;
import com.ti.et.smartview.license.utils.TILicenseLogger;
import com.ti.et.smartview.license.utils.TILicenseUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Objects;

public class TIRestExecution {
    private static final String className = TIRestExecution.class.getName();

    /**
     * Method to read the response the HTTP connection given
     * It also handles the connect and disconnect of the connection
     *
     * @param connection where the call will be made
     * @return TIRestResponse, containing the response retrieved
     * @throws RestException, if any problem is detected while making the rest call
     */
    private static TIRestResponse readResponse(HttpURLConnection connection) throws RestException {
        // Only assigned on success; every failure path throws, so the final return always has a
        // value.
        TIRestResponse rtn;
        StringBuffer response = new StringBuffer();
        String inputLine;
        try{
            // Has no effect if writing a POST body already opened the connection.
            connection.connect();
            //Read the response; from 400 up the server's body comes on the error stream
            InputStream body = connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST
                    ? Objects.requireNonNullElse(connection.getErrorStream(), InputStream.nullInputStream())
                    : connection.getInputStream();
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(body))) {
                while ((inputLine = in.readLine()) != null){
                    // readLine drops line terminators, so a multi-line body is joined with no
                    // separators.
                    response.append(inputLine);
                }
            }
            rtn = new TIRestResponse(response.toString(), connection.getResponseCode());
        }catch (IOException ioException){
            TILicenseLogger.logError(className,"Failed to communicate: " + ioException.getMessage());
            throw new RestException(LicenseErrorCode.TI_NetworkFailure, "Cannot communicate", ioException);
        }finally {
            // Runs on success and failure alike, so the connection is always released; connection
            // is dereferenced above, so the null check never changes the outcome.
            if (connection != null) connection.disconnect();
        }
        return rtn;
    }

    /**
     * Method to verify the response is a successful one
     * In the event the response code matches a successful one, this method will return true
     *
     * @param responseCode, given by the http connection
     * @return true if its a success response code, otherwise false
     */
    private static boolean isSuccessStatus(int responseCode){
        // Only 200 counts as success; 201, 204 and other 2xx codes are treated as errors.
        return responseCode == HttpURLConnection.HTTP_OK;
    }

    /**
     * Uses the body's "error" field as the exception text when the body parses as JSON, and falls
     * back to TI_NetworkFailure otherwise. The status code travels as a string, so 401 becomes
     * "401".
     */
    private static RestException buildRestException(String responseString, int responseCode){
        RestException rtn;

        try {
            TIJsonObject response_obj = TIJsonAPI.parseStringToJson(responseString);
            rtn = new RestException(response_obj.getJsonStringValueByKey("error"), String.valueOf(responseCode));
        } catch (TIJsonException e) {
            rtn = new RestException(LicenseErrorCode.TI_NetworkFailure, String.valueOf(responseCode));
        }

        return rtn;
    }

    /**
     * Method to read the response of the given HTTP Connection
     * If the response is successful, then a new TIJsonObject from the response string will be returned
     * The HTTP Connection will be disconnected, after reading the response
     *
     * @param connection HTTP connection to the url
     * @return TIJsonObject with a json string from the response
     * @throws RestException if the response does not matches a successful response code
     * @throws TIJsonException , if there is any problem with the json transformation process
     */
    public TIJsonObject executeRest(HttpURLConnection connection) throws RestException, TIJsonException {
        // The check comes after the caller has already opened the connection, so a POST body may
        // already have been written even when this throws.
        if(TILicenseUtils.isInternetEnabled()) {
            TIRestResponse response = readResponse(connection);
            String responseString = response.getResponseBody();
            // The whole response body is logged at detail level.
            TILicenseLogger.logDetail(className, "Response body: " + responseString);
            if (isSuccessStatus(response.getStatusCode())) {
                TILicenseLogger.logInfo(className, "Success Response");
                // A 200 with a body that is not valid JSON throws TIJsonException, not
                // RestException.
                return TIJsonAPI.parseStringToJson(responseString);
            } else {
                TILicenseLogger.logError(className, "Invalid Rest response: " + response.getStatusCode());
                throw buildRestException(responseString, response.getStatusCode());
            }
        }else {
            throw new RestException(LicenseErrorCode.TI_NetworkFailure, "No internet connection");
        }
    }

    /**
     * Method to read the response of the given HTTP Connection
     * The response will cotain a string only
     * The HTTP Connection will be disconnected, after reading the response
     *
     * @param connection HTTP connection to the url
     * @return String with response
     * @throws RestException
     */
    public String executeRestToken(HttpURLConnection connection) throws RestException {
        if(TILicenseUtils.isInternetEnabled()) {
            TIRestResponse response = readResponse(connection);
            String responseString = response.getResponseBody();
            // Unlike executeRest, the body is deliberately left out of the log because it holds
            // the token.
            TILicenseLogger.logDetail(className, "Response body received");
            if (isSuccessStatus(response.getStatusCode())) {
                TILicenseLogger.logInfo(className, "Success Response");
                return responseString;
            } else {
                TILicenseLogger.logError(className, "Invalid Rest response: " + response.getStatusCode());
                throw buildRestException(responseString, response.getStatusCode());
            }
        }else {
            throw new RestException(LicenseErrorCode.TI_NetworkFailure, "No internet connection");
        }
    }
}
