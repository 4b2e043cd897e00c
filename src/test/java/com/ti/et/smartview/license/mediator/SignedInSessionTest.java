/*
 * Tests what happens after sign-in. @BeforeAll signs in once against the local server without a
 * dialog, loads the public key into the JWT decoder and trades the login for tokens that all tests
 * share. Before each test, a session with a fresh licence is put into the LicenseStoreData
 * singleton and an account file is written. Tests overwrite that shared singleton in place, so a
 * test that changes other shared state, such as the token-updated flag, puts it back. The server
 * refuses every licence request, so each flow is traced to its refusal path.
 */
package com.ti.et.smartview.license.mediator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.et.smartview.license.StandIn;
import com.ti.et.smartview.license.authorization.request.AuthorizationRequest;
import com.ti.et.smartview.license.config.LicenseConfig;
import com.ti.et.smartview.license.consumption.LicenseResponse;
import com.ti.et.smartview.license.errors.LicenseErrorAction;
import com.ti.et.smartview.license.errors.LicenseErrorCode;
import com.ti.et.smartview.license.errors.TILicenseError;
import com.ti.et.smartview.license.exceptions.TILicenseException;
import com.ti.et.smartview.license.json.TIJsonObject;
import com.ti.et.smartview.license.jwt.PublicKeyHandler;
import com.ti.et.smartview.license.model.AuthTokenData;
import com.ti.et.smartview.license.model.EntitlementInformation;
import com.ti.et.smartview.license.model.LicenseData;
import com.ti.et.smartview.license.model.LicenseStoreData;
import com.ti.et.smartview.license.model.LoginData;
import com.ti.et.smartview.license.model.PKData;
import com.ti.et.smartview.license.oauth.LoginHandler;
import com.ti.et.smartview.license.refresh.TIRefreshHandler;
import com.ti.et.smartview.license.storage.LicenseStorageHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs behind the licence check. The licence server's stand-in always refuses, so the tokens
 * come from a real sign-in at the stand-in and the licence's fields are put into LicenseStoreData
 * through its public calls; no key is made and no licence is signed.
 */
class SignedInSessionTest {

    /**
     * Matches the date-time text that EntitlementInformation is expected to show.
     */
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @TempDir
    static Path folder;
    static StandIn standIn;
    static AuthTokenData tokens;
    static PKData key;

    StandIn.Results results = new StandIn.Results();
    LicenseMediator mediator;

    @BeforeAll
    static void signIn() throws Exception {
        standIn = StandIn.start(folder);
        LoginData login = new LoginHandler(null, false).obtainOAuthInformation();
        key = new PublicKeyHandler().initPublicKey();
        // The assertion makes the setup stop if the decoder cannot be set up before the token
        // exchange.
        assertTrue(LicenseConfig.getInstance().initializeJWTDecoder(key));
        // A mediator with no listener or dialogs is built only to call authorizationAction; the
        // tokens it returns are kept for every test.
        tokens = new LicenseMediator(null, null, null).authorizationAction(new AuthorizationRequest(login));
    }

    @AfterAll
    static void stopStandIn() {
        standIn.close();
    }

    /** A licence's fields as the licence server would send them: iat and ibb now, ibe in a year. */
    static LicenseData licence(long iat, long rfr, long exp) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("iss", standIn.url);
        fields.put("jti", "lease-1");
        fields.put("ibb", iat);
        // Adds 365 days, 31,536,000 seconds, to iat.
        fields.put("ibe", iat + 365L * 24 * 3600);
        fields.put("iat", iat);
        fields.put("exp", exp);
        fields.put("rfr", rfr);
        LicenseResponse response = new LicenseResponse();
        response.initialize(new TIJsonObject(fields));
        return new LicenseData(response);
    }

    @BeforeEach
    void storeSession() throws Exception {
        long now = Instant.now().getEpochSecond();
        // The default session is refreshable 90 seconds after now and expires one hour after now.
        LicenseStoreData.getInstance().setData(tokens, licence(now, now + 90, now + 3600), key);
        Files.createDirectories(accountFile().getParent());
        Files.writeString(accountFile(), "account");
        mediator = new LicenseMediator(results, null, LicenseMediatorTest.NO_PROXY);
    }

    static Path accountFile() {
        return Path.of(LicenseConfig.getInstance().getAcctPath());
    }

    static String shown(long epochSeconds) {
        // Uses the system default zone, the zone the shown values are expected in.
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(epochSeconds), ZoneId.systemDefault()).format(SHOWN);
    }

    @Test
    void entitlementInformationIsFormattedFromTheStoredSession() {
        long iat = Instant.now().getEpochSecond();
        // ((2*24+3)*60+4)*60+30 = 183,870 seconds of session; the spare 30 seconds keep the
        // minutes at 4 while a few seconds pass before the call.
        LicenseData data = licence(iat, iat + 90, iat + ((2 * 24 + 3) * 60 + 4) * 60 + 30);
        LicenseStoreData.getInstance().setData(tokens, data, key);

        EntitlementInformation info = mediator.getEntitlementInformation();

        // The account is the email from the tokens the server issued at sign-in.
        assertEquals("user@example.com", info.getAccount());
        assertEquals(LocalDate.ofInstant(Instant.ofEpochSecond(data.getIBE()), ZoneId.systemDefault()).toString(),
                info.getSubscriptionExpirationDate());
        assertEquals(shown(iat), info.getSessionStartDateTime());
        assertEquals("2 days, 3 hours, 4 minutes", info.getSessionRemainingTime());
        // rfr - iat = 90 seconds, which is shown as 1.5 minutes.
        assertEquals("1.5 minutes", info.getRefreshPeriodInMinutes());
        // The access token expires at its issue time plus its lifetime.
        assertEquals(shown(tokens.getIssuedAt() + tokens.getExpiresIn()), info.getAcessTokenExpirationDateTime());
    }

    @Test
    void refusedReleaseForcesSignOutAndKeepsTheAccountFile() throws Exception {
        // The server refuses the release. The flow returns TI_SignOutError with a forced sign-out,
        // keeps the account file, and the server logs a POST naming lease-1 with release.
        TILicenseError error = mediator.releaseLicenseFlow();

        assertNotNull(error);
        assertEquals(LicenseErrorCode.TI_SignOutError.getError(), error.getErrorCode());
        assertEquals(LicenseErrorAction.FORCE_SIGNOUT_ACTION, error.getErrorAction());
        assertTrue(Files.exists(accountFile()));
        assertTrue(standIn.received("POST /authz/.json?lease-1&release"));
    }

    @Test
    void dueRefreshRenewsTheTokensBeforeTheLicenceRequest() {
        long now = Instant.now().getEpochSecond();
        // A refresh period as long as the token's life makes the token refresh due at once.
        LicenseStoreData.getInstance().setData(tokens, licence(now, now + tokens.getExpiresIn(), now + 3600), key);

        // refreshAction first renews the tokens, then makes the licence request, which throws
        // noLicenseFound; the renewed access token differs while the email stays the same.
        TILicenseException refused = assertThrows(TILicenseException.class, () -> mediator.refreshAction(Instant.now()));

        assertEquals("noLicenseFound", refused.getErrorCode().toString());
        AuthTokenData renewed = LicenseStoreData.getInstance().getAuthTokenData();
        assertNotEquals(tokens.getAccessToken(), renewed.getAccessToken());
        assertEquals("user@example.com", renewed.getEmail());
        assertTrue(LicenseStoreData.getInstance().isTokenUpdated());
        // Resets the token-updated flag so that it does not carry into later tests through the
        // shared singleton.
        LicenseStoreData.getInstance().restoreTokenUpdated();
    }

    @Test
    void backgroundRefreshMeetsTheRefusalDeletesTheAccountAndStops() throws Exception {
        long now = Instant.now().getEpochSecond();
        // rfr is one second after now, so the background refresh falls due almost at once.
        LicenseStoreData.getInstance().setData(tokens, licence(now, now + 1, now + 3600), key);
        // The storage handler uses the same account path, so the refresh thread can delete the
        // account file when it is refused.
        TIRefreshHandler refresh = new TIRefreshHandler(results, new LicenseStorageHandler(LicenseConfig.getInstance().getAcctPath()));

        refresh.start();

        // A refused background refresh reports REFRESH_SHUTDOWN, deletes the account, and the
        // thread ends within ten seconds.
        TILicenseError error = assertInstanceOf(TILicenseError.class, results.next());
        assertEquals("V201: noLicenseFound", error.getErrorCodeText());
        assertEquals(LicenseErrorAction.REFRESH_SHUTDOWN, error.getErrorAction());
        assertFalse(Files.exists(accountFile()));
        refresh.join(10000);
        assertFalse(refresh.isAlive());
    }

    @Test
    void closeAfterARefusedFinalRefreshKeepsTheStoredLicence() {
        // closeRefreshFlow's final refresh is refused, and the stored licence stays the very same
        // object with its jti.
        LicenseData stored = LicenseStoreData.getInstance().getLicenseData();

        mediator.closeRefreshFlow();

        assertSame(stored, LicenseStoreData.getInstance().getLicenseData());
        assertEquals("lease-1", stored.getJTI());
    }
}
