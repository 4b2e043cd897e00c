/*
 * Provides static checks on token data: whether the tokens and ID-token claims fit the current
 * configuration, and whether it is time to refresh the access token. The private constructor means
 * the class is only used through its static methods.
 */
package com.ti.et.smartview.license.authorization;

import com.ti.et.smartview.license.authorization.request.AuthorizationRequest;
import com.ti.et.smartview.license.authorization.request.AuthorizationRequestModel;
import com.ti.et.smartview.license.config.LicenseConfig;
import com.ti.et.smartview.license.model.AuthTokenData;
import com.ti.et.smartview.license.model.LicenseData;
import com.ti.et.smartview.license.utils.TILicenseLogger;

import java.time.Instant;
import java.util.Date;

public class AuthorizationValidator {
    private static final String logTag = AuthorizationValidator.class.getName();

    private AuthorizationValidator() {}

    /**
     * access_token and refresh_token must be non-empty, and expires_in and issued_at must be
     * positive. With an ID token, the nonce (for login only), the issuer, the audience and the
     * email must all pass. Without one, the stored email must be non-empty. Any failed check
     * returns false rather than throwing.
     */
    public static boolean validateAuthorizationInformation(AuthTokenData authInfo, AuthorizationRequestModel requestData, IDToken idToken) {
        if(authInfo.getAccessToken() != null && !authInfo.getAccessToken().isEmpty() &&
           authInfo.getRefreshToken() != null && !authInfo.getRefreshToken().isEmpty() && 
           authInfo.getExpiresIn() > 0 && authInfo.getIssuedAt() > 0) {

            if(idToken != null) {
                // The nonce is only compared for a login request, not for a refresh
                if(requestData == null || requestData.isRefreshProcess() ||
                   idToken.getNonce().equals(((AuthorizationRequest)requestData).getNonce())) {
                    // The issuer must equal the configured environment URL, and the audience must
                    // equal the configured client id.
                    if(idToken.getIss() != null && idToken.getIss().equals(LicenseConfig.getInstance().getEnvironmentURL())) {
                        if(idToken.getAud() != null && idToken.getAud().equals(LicenseConfig.getInstance().getClientId())) {
                            if(idToken.getEmail() != null && !idToken.getEmail().isEmpty()) {
                                return true;
                            }
                        }
                    }
                }
            }
            else if(!authInfo.getEmail().isEmpty()) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * A refresh is due once now is at or past the expiration minus the refresh period, with both
     * values in epoch seconds. For example, with an expiration of 10000 and a period of 600, this
     * returns true from 9400 on and false at 9399.
     */
    public static boolean validateAuthorizationRefresh(AuthTokenData authInfo, LicenseData licInfo, Instant nowInstant) {
        long refreshOffsetInstant = authInfo.getAccessTokenExpiration() - licInfo.getRefreshPeriod();
        
        // Both values are logged as Dates for reading only and do not affect the result.
        TILicenseLogger.logDetail(logTag, "Current Date: " + new Date(nowInstant.toEpochMilli()));
        TILicenseLogger.logDetail(logTag, "Offset Date: " + new Date(Instant.ofEpochSecond(refreshOffsetInstant).toEpochMilli()));
        
        if(nowInstant.getEpochSecond() >= refreshOffsetInstant) {
            return true;
        }
        return false;
    }
}
