/*
 * Holds the tokens from an authorization reply, filled either from the token endpoint's JSON or
 * from stored license properties. The JSON path sets the raw ID token but no email. The properties
 * path sets the email but leaves idToken null. Validation is delegated to AuthorizationValidator,
 * and the shorter overloads pass null for the request or the ID token.
 */
package com.ti.et.smartview.license.authorization;

import com.ti.et.smartview.license.authorization.request.AuthorizationRequestModel;
import com.ti.et.smartview.license.json.TIJsonObject;
import com.ti.et.smartview.license.model.AuthTokenData;
import com.ti.et.smartview.license.storage.LicensePropertiesObject;

public class AuthorizationResponse extends AuthTokenData {
    private String idToken;

    /**
     * The handler calls getIdToken().isEmpty() right after this method, so id_token is read here
     * along with the four token fields.
     */
    public void initialize(TIJsonObject obj) {
        super.setAccessToken(obj.getJsonStringValueByKey("access_token"));
        super.setRefreshToken(obj.getJsonStringValueByKey("refresh_token"));
        super.setExpiresIn(obj.getJsonIntValueByKey("expires_in"));
        super.setIssuedAt(obj.getJsonIntValueByKey("issued_at"));
        idToken = obj.getJsonStringValueByKey("id_token");
    }
    
    /**
     * idToken is not set here, so it stays null. Data loaded this way is validated without an
     * IDToken and depends on the stored email instead.
     */
    public void initialize(LicensePropertiesObject prop) {
        super.setAccessToken(prop.getPropertyStringValueByKey("access_token"));
        super.setRefreshToken(prop.getPropertyStringValueByKey("refresh_token"));
        super.setExpiresIn(prop.getPropertyIntValueByKey("expires_in"));
        super.setIssuedAt(prop.getPropertyIntValueByKey("issued_at"));
        super.setEmail(prop.getPropertyStringValueByKey("email"));
    }
    
    /**
     * These overrides only delegate to AuthTokenData and do not change its behaviour.
     */
    @Override
    public String getAccessToken() {
        return super.getAccessToken();
    }

    @Override
    public String getRefreshToken() {
        return super.getRefreshToken();
    }

    @Override
    public int getExpiresIn() {
        return super.getExpiresIn();
    }

    @Override
    public long getIssuedAt() {
        return super.getIssuedAt();
    }
    
    @Override
    public String getEmail() {
        return super.getEmail();
    }
    
    public String getIdToken() {
        return idToken;
    }

    /**
     * Without an ID token, only the token fields and the stored email are checked.
     */
    public boolean validateAuthorizationToken() {
        return validateAuthorizationToken(null, null);
    }
    
    public boolean validateAuthorizationToken(IDToken idToken) {
        return validateAuthorizationToken(null, idToken);
    }
    
    /**
     * A null requestData skips the nonce comparison, the same as a refresh request does.
     */
    public boolean validateAuthorizationToken(AuthorizationRequestModel requestData, IDToken idToken) {
        return AuthorizationValidator.validateAuthorizationInformation(this, requestData, idToken);
    }
}
