/*
 * Holds one set of OAuth tokens copied from an AuthorizationResponse, together with their
 * lifetime, issue time and account email, and renders them as key=value lines. LicenseStoreData
 * keeps the current instance and passes it to EntitlementInformation. EntitlementInformation reads
 * the email and adds expiresIn to issuedAt to show when the access token ends.
 */
package com.ti.et.smartview.license.model;

import com.ti.et.smartview.license.authorization.AuthorizationResponse;

public class AuthTokenData {

    private String accessToken;
    private String refreshToken;
    private int expiresIn;
    private long issuedAt;
    private String email;

    public AuthTokenData() {
        // Empty constructor.
    }

    public AuthTokenData(AuthorizationResponse authorizationResponse) {
        this.accessToken = authorizationResponse.getAccessToken();
        this.refreshToken = authorizationResponse.getRefreshToken();
        this.expiresIn = authorizationResponse.getExpiresIn();
        this.issuedAt = authorizationResponse.getIssuedAt();
        this.email = authorizationResponse.getEmail();
    }

    /**
     * Copies everything from the response except the email, which is replaced by previousEmail. An
     * email known from an earlier session is therefore kept, whatever email this response carries.
     */
    public AuthTokenData(AuthorizationResponse authorizationResponse, String previousEmail) {
        this.accessToken = authorizationResponse.getAccessToken();
        this.refreshToken = authorizationResponse.getRefreshToken();
        this.expiresIn = authorizationResponse.getExpiresIn();
        this.issuedAt = authorizationResponse.getIssuedAt();
        this.email = previousEmail;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public long getIssuedAt() {
        return issuedAt;
    }

    public String getEmail() {
        return email;
    }

    protected final void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    protected final void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    protected final void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    protected final void setIssuedAt(long issuedAt) {
        this.issuedAt = issuedAt;
    }

    protected final void setEmail(String email) {
        this.email = email;
    }

    /**
     * Adds the lifetime to the issue time as stored, after widening the int to long. For example,
     * issuedAt 1000 and expiresIn 3600 give 4600.
     */
    public long getAccessTokenExpiration(){
        return expiresIn + issuedAt;
    }

    /**
     * concat throws NullPointerException when accessToken is null. The numeric and email pairs
     * below use + instead, and would write null as text.
     */
    public String getAccessTokenKeyValue() {
        return "access_token=".concat(accessToken);
    }

    public String getRefreshTokenKeyValue() {
        return "refresh_token=".concat(refreshToken);
    }

    public String getExpiresInKeyValue() {
        return "expires_in=" + expiresIn;
    }

    public String getIssuedAtKeyValue() {
        return "issued_at=" + issuedAt;
    }

    public String getEmailKeyValue() {
        return "email=" + email;
    }

    /**
     * Joins the five pairs with \n in the order access_token, refresh_token, expires_in,
     * issued_at, email, with no trailing newline, giving properties-style text.
     */
    public String getAuthTokenPropertiesString() {
        StringBuffer authTokenString = new StringBuffer();
        authTokenString.append(getAccessTokenKeyValue());
        authTokenString.append("\n").append(getRefreshTokenKeyValue());
        authTokenString.append("\n").append(getExpiresInKeyValue());
        authTokenString.append("\n").append(getIssuedAtKeyValue());
        authTokenString.append("\n").append(getEmailKeyValue());
        return authTokenString.toString();
    }

}
