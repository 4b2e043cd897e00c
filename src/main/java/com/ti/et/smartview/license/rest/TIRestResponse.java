package com.ti.et.smartview.license.rest;

/**
 * Plain holder for one HTTP exchange; it can be changed after construction through its setters.
 */
public class TIRestResponse {
    //Object to keep track of the strings received by the rest connection
    private String responseBody;
    private int statusCode;

    /**
     * Constructor class for the rest connection,
     * sets the response body and the status code given
     */
    public TIRestResponse(String response, int resCode){
        // Built only after the whole body was read, with status codes as returned by
        // HttpURLConnection.
        this.responseBody = response;
        this.statusCode = resCode;
    }

    /**
     * Method will update the responseBody with the string given
     *
     * @param newResponse, to be set into responseBody
     */
    public void setResponseBody(String newResponse){
        this.responseBody = newResponse;
    }

    /**
     * Method to update the statusCode with the code given
     *
     * @param statusCode updated
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Returns the current response contained in responseBody
     *
     * @return String with contains of rest connection response
     */
    public String getResponseBody(){
        return responseBody;
    }

    /**
     * Returns the current response contained in statusCode
     *
     * @return int that contains the response of the rest connection
     */
    public int getStatusCode() {
        return statusCode;
    }
}
