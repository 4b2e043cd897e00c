package com.ti.et.smartview.license.rest;

import com.ti.et.smartview.license.errors.LicenseErrorCode;
import com.ti.et.smartview.license.exceptions.RestException;
import com.ti.et.smartview.license.exceptions.TIJsonException;
import com.ti.et.smartview.license.json.TIJsonAPI;
import com.ti.et.smartview.license.json.TIJsonImplementation;
import com.ti.et.smartview.license.json.TIJsonObject;
import com.ti.et.smartview.license.utils.TILicenseLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

/**
 * TIRestCreator is a singleton class that has the responsibility to make Rest calls
 * Once the call is executed, if successful, a new TIJsonObject is returned
 *
 */
public class TIRestCreator {
    /**
     * Kept as a constant so log entries from this class always carry the fully qualified class
     * name.
     */
    private static final String className = TIRestCreator.class.getName();
    /**
     * Applied only as the connect timeout; reads are not bounded by it. 30 seconds gives 30000 ms
     * after toMillis, which fits easily in the int that setConnectTimeout takes.
     */
    private static final Duration timeout = Duration.ofSeconds(30);
    /**
     * Created lazily under the class lock in getInstance, so at most one instance ever exists.
     */
    private static TIRestCreator instance;

    //Ensure that every rest call has TIJsonImplementation, done on instance creation
    private TIRestCreator(){
        // Runs once, on the first getInstance call, so the JSON layer is set up before any
        // response is parsed.
        TIJsonAPI.init(new TIJsonImplementation());
    }

    /**
     * Returns the instance of TIRestCreator
     *
     * @return TIRestCreator instance
     */
    public synchronized static TIRestCreator getInstance(){
        // The synchronized method keeps two threads from both seeing null and building two
        // instances, which would call TIJsonAPI.init twice.
        if (instance == null) instance = new TIRestCreator();
        return instance;
    }

    /**
     * Executes the HTTP requests received and returns the result in the TIJsonObject given
     * That JSON will contain the result
     *
     * @param con HttpURLConnection that will be executing the call
     * @return TIJsonObject that contains the result
     * @throws TIJsonException , if there is any problem with the json conversion
     */
    private synchronized TIJsonObject executeJsonRequest(HttpURLConnection con) throws RestException, TIJsonException {
        // A fresh execution object per call; the synchronized wrapper still lets only one request
        // run through this instance at a time.
        TIRestExecution execution = new TIRestExecution();
        return execution.executeRest(con);
    }

    /**
     * Executes the HTTP requests received and returns the response body as a string
     *
     * @param con HttpURLConnection that will be executing the call
     * @return String that contains the result
     * @throws RestException , if the call fails or the response is not successful
     */
    private synchronized String executeTokenRequest(HttpURLConnection con) throws RestException {
        // Same serialization as the JSON path, but the body comes back as raw text and is never
        // parsed.
        TIRestExecution execution = new TIRestExecution();
        return execution.executeRestToken(con);
    }

    /**
     * Method to open an HTTP POST connection to the url given
     * This method will add the headers given, and the params to the rest call
     * If the connection is successful, then the HttpURLConnection will be returned
     *
     * @param urlString where the Rest call will be made
     * @param params parameters to be added to the original call
     * @param headers headers to be included in the call to the url
     * @return HttpURLConnection in case of successful connection
     * @throws RestException , if any problem is detected
     */
    private static HttpURLConnection openPostConnection(String urlString, StringBuffer params, Map<String,String> headers) throws RestException {
        // Every failure below is reported as TI_NetworkFailure with the same message, so callers
        // cannot tell a bad URL from a timeout except through the wrapped cause.
        try {
            //Using the given url string, then creates the URI and from that, it will get the URL
            URL url = new URI(urlString).toURL();
            //Once the URL is ready, get the connection
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            //Indicate that there are data going to be sent regardless
            connection.setDoOutput(true);
            //Sets the timeout for this connection
            connection.setConnectTimeout((int) timeout.toMillis());
            //Indicate that this is a POST connection
            connection.setRequestMethod("POST");

            // Header values are never logged, only their names, so tokens passed in headers stay
            // out of the log.
            TILicenseLogger.logDetail(className,"Headers: ");
            //Add headers if any
            for(String key : headers.keySet()){
                // headers must not be null; an empty map simply sends no custom headers.
                TILicenseLogger.logDetail(className,key);
                connection.setRequestProperty(key, headers.get(key));
            }

            //Add params if any
            if (params != null) {
                TILicenseLogger.logDetail(className,"Params: " + params);
                // getOutputStream opens the connection and fixes the request line and headers, so
                // every header has to be set before this point. A null params writes no body at
                // all.
                try (OutputStream os = connection.getOutputStream()) {
                    byte[] input = params.toString().getBytes(StandardCharsets.UTF_8);
                    os.write(input, 0, input.length);
                }
            }
            // The caller owns the returned connection; it is disconnected later in
            // TIRestExecution.readResponse.
            return connection;
        }catch (URISyntaxException | MalformedURLException mURLException){
            TILicenseLogger.logError(className, "Malformed URL IOException : " + mURLException.getMessage());
            throw new RestException(LicenseErrorCode.TI_NetworkFailure, "No internet connection", mURLException);
        }catch (SocketTimeoutException sTimeError){
            TILicenseLogger.logError(className, "Timeout getting connection: " + sTimeError.getMessage());
            throw new RestException(LicenseErrorCode.TI_NetworkFailure, "No internet connection", sTimeError);
        }catch (IOException ioException){
            TILicenseLogger.logError(className, "Cannot get connection to: " + ioException.getMessage());
            throw new RestException(LicenseErrorCode.TI_NetworkFailure, "No internet connection", ioException);
        }
    }

    /**
     * Method to open an HTTP GET connection to the url given
     * This method will add the headers given to the rest call
     * If the connection is successful, then the HttpURLConnection will be returned
     *
     * @param urlString, url where the connection will be verified
     * @param headers, headers to be included in the call to the url
     * @return HttpURLConnection in case of successful connection
     * @throws RestException , if any problem is detected
     */
    private static HttpURLConnection openGetConnection(String urlString, Map<String,String> headers) throws RestException{
        // Mirrors openPostConnection but never writes a body, so the request is not sent here; it
        // goes out in readResponse.
        try {
            //Using the given url string, then creates the URI and from that, it will get the URL
            URL url = new URI(urlString).toURL();
            //Once the URL is ready, get the connection
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            //Indicate that there are data going to be sent regardless
            connection.setDoOutput(true);
            //Sets the timeout for this connection
            connection.setConnectTimeout((int) timeout.toMillis());
            //Indicate that this is a GET connection
            connection.setRequestMethod("GET");

            // As with POST, header names are logged and values are not. headers must not be null.
            TILicenseLogger.logDetail(className,"Headers: ");
            //Add headers if any
            for(String key : headers.keySet()){
                TILicenseLogger.logDetail(className,key);
                connection.setRequestProperty(key, headers.get(key));
            }
            return connection;
        }catch (URISyntaxException | MalformedURLException mURLException){
            TILicenseLogger.logError(className, "Malformed URL IOException : " + mURLException.getMessage());
            throw new RestException(LicenseErrorCode.TI_NetworkFailure, "No internet connection", mURLException);
        }catch (SocketTimeoutException sTimeError){
            TILicenseLogger.logError(className, "Timeout getting connection: " + sTimeError.getMessage());
            throw new RestException(LicenseErrorCode.TI_NetworkFailure, "No internet connection", sTimeError);
        }catch (IOException ioException){
            TILicenseLogger.logError(className, "Cannot get connection to: " + ioException.getMessage());
            throw new RestException(LicenseErrorCode.TI_NetworkFailure, "No internet connection", ioException);
        }
    }

    /**
     * Makes a POST call to the url given, with the params and headers provided
     *
     * @param URL called to be executed
     * @param headers to be include in the connection
     * @param params to be included on the call
     * @return TIJsonObject that would contain the JSON result
     * @throws TIJsonException, if there is any problem with the JSON conversion
     */
    public TIJsonObject executePostCall(String URL, Map<String,String> headers, StringBuffer params) throws RestException, TIJsonException {
        // The connection is opened and any body is written before the internet check in
        // executeRest runs, so a network error here surfaces first as an open failure.
        return executeJsonRequest(openPostConnection(URL, params, headers));
    }

    /**
     * Makes a POST call to the url given, with the headers provided
     *
     * @param URL called to be executed
     * @param headers to be include in the connection
     * @return TIJsonObject that would contain the JSON result
     * @throws TIJsonException, if there is any problem with the JSON conversion
     */
    public TIJsonObject executePostCall(String URL, Map<String,String> headers) throws RestException, TIJsonException {
        // A null params means no request body is written.
        return executePostCall(URL, headers, null);
    }

    /**
     * Makes a POST call to the url given, with the headers provided
     *
     * @param URL called to be executed
     * @param headers to be include in the connection
     * @return String that would contain the result
     * @throws RestException
     */
    public String executePostCallToken(String URL, Map<String,String> headers) throws RestException {
        // No body is sent, and the response is handed back as text without any JSON parsing.
        return executeTokenRequest(openPostConnection(URL, null, headers));
    }

    /**
     * Makes a GET call to the url given, with the headers provided
     *
     * @param URL called to be executed
     * @param headers to be include in the connection
     * @return TIJsonObject that would contain the JSON result
     * @throws TIJsonException, if there is any problem with the JSON conversion
     */
    public TIJsonObject executeGetCall(String URL, Map<String,String> headers) throws RestException, TIJsonException {
        // The GET connection is only configured here; the actual request happens when readResponse
        // calls connect.
        return executeJsonRequest(openGetConnection(URL, headers));
    }

}
