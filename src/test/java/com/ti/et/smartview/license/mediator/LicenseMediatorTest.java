/*
 * Runs LicenseMediator flows from start to end against the local licence server started by
 * StandIn, which refuses every licence request. The tests check what the listener receives and
 * what happens to the account file. One server and one temporary folder serve the whole class:
 * @BeforeAll starts the server and sets the account path below the folder, and the tests that
 * write the account file rely on the flow deleting it or asserting its state. Results are read
 * from a StandIn.Results queue, which waits up to thirty seconds for each one.
 */
package com.ti.et.smartview.license.mediator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.et.smartview.license.StandIn;
import com.ti.et.smartview.license.config.LicenseConfig;
import com.ti.et.smartview.license.errors.LicenseErrorAction;
import com.ti.et.smartview.license.errors.TILicenseError;
import com.ti.et.smartview.license.oauth.ui.OAuthLogInDialogBridge;
import com.ti.et.smartview.license.oauth.ui.OAuthProxyDialogBridge;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseMediatorTest {

    /**
     * A proxy dialog that never answers, for tests where no proxy should be involved.
     */
    static final OAuthProxyDialogBridge NO_PROXY = new OAuthProxyDialogBridge() {
        @Override
        public void showDialog(boolean errorOnPass) {
        }

        @Override
        public void closeDialog() {
        }
    };

    @TempDir
    static Path folder;
    static StandIn standIn;

    @BeforeAll
    static void startStandIn() throws IOException {
        standIn = StandIn.start(folder);
    }

    @AfterAll
    static void stopStandIn() {
        standIn.close();
    }

    /**
     * The path is read back from the configuration, since StandIn.configure hands only the folder
     * to setAcctPath.
     */
    static Path accountFile() {
        return Paths.get(LicenseConfig.getInstance().getAcctPath());
    }

    /**
     * The server's noLicenseFound is expected as V201 with a sign-out action.
     */
    static void assertRefusal(Object result) {
        TILicenseError error = assertInstanceOf(TILicenseError.class, result);
        assertEquals("V201: noLicenseFound", error.getErrorCodeText());
        assertEquals(LicenseErrorAction.SIGNOUT_ACTION, error.getErrorAction());
    }

    @Test
    void silentSignInMeetsTheLicenceRefusal() throws Exception {
        StandIn.Results results = new StandIn.Results();
        // No login dialog is given, and the UI flow is off.
        LicenseMediator mediator = new LicenseMediator(results, null, NO_PROXY);
        mediator.setIsUIFlow(false);

        // The sign-in completes but the licence is refused: the flow returns false, the listener
        // gets the refusal, and no account file is left.
        assertFalse(mediator.initializeFlow());
        assertRefusal(results.next());
        assertFalse(Files.exists(accountFile()));
    }

    @Test
    void dialogSignInMeetsTheLicenceRefusal() throws Exception {
        OAuthLogInDialogBridge dialog = new OAuthLogInDialogBridge() {
            private final CountDownLatch closed = new CountDownLatch(1);

            @Override
            public void showDialog() {
                // Presses Sign In at once, then waits up to thirty seconds for closeDialog, so the
                // test cannot hang if the flow never closes the dialog.
                btnSignInCalled();
                try {
                    closed.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            @Override
            public void closeDialog() {
                closed.countDown();
            }
        };
        StandIn.Results results = new StandIn.Results();

        assertFalse(new LicenseMediator(results, dialog, NO_PROXY).initializeFlow());
        assertRefusal(results.next());
    }

    @Test
    void corruptAccountFileIsDeletedBeforeSignInAndClosedDialogSignsNoOneIn() throws Exception {
        // An unreadable account file is written; the dialog records whether the file was already
        // gone when it was shown, which proves the deletion happens before the sign-in.
        Files.createDirectories(accountFile().getParent());
        Files.writeString(accountFile(), "not an account");
        AtomicBoolean fileGoneWhenShown = new AtomicBoolean();
        OAuthLogInDialogBridge dialog = new OAuthLogInDialogBridge() {
            @Override
            public void showDialog() {
                fileGoneWhenShown.set(!Files.exists(accountFile()));
                // Closing without signing in should give a plain false result rather than an
                // error.
                closeDialogCalled();
            }

            @Override
            public void closeDialog() {
            }
        };
        StandIn.Results results = new StandIn.Results();

        assertFalse(new LicenseMediator(results, dialog, NO_PROXY).initializeFlow());
        assertEquals(Boolean.FALSE, results.next());
        assertTrue(fileGoneWhenShown.get());
    }

    @Test
    void logoutDeletesTheAccountFileAndSignsOutAtTheServer() throws Exception {
        Files.createDirectories(accountFile().getParent());
        // Any content is enough here: logout must delete the file and send the signout GET with a
        // consumer key parameter to the server.
        Files.writeString(accountFile(), "account");

        new LicenseMediator(new StandIn.Results(), null, NO_PROXY).logoutFlow();

        assertFalse(Files.exists(accountFile()));
        assertTrue(standIn.received("GET /user/oauth20/signout?oauthConsumerKey="));
    }
}
