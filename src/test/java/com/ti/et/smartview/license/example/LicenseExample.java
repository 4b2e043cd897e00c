/*
 * Console program that drives the licence check the way a host application would. It reads flags,
 * configures LicenseConfig and builds a LicenseMediator with a listener that prints results and
 * console versions of the sign-in and proxy dialogs. When the mediator shows a dialog, the dialog
 * answers through the bridge's callback methods. The program then either signs out, or runs the
 * initialization flow, prints the entitlement details and ends refreshing.
 */
package com.ti.et.smartview.license.example;

import com.ti.et.smartview.license.config.LicenseConfig;
import com.ti.et.smartview.license.config.LicenseFeatureName;
import com.ti.et.smartview.license.errors.TILicenseError;
import com.ti.et.smartview.license.exports.ITILicenseListener;
import com.ti.et.smartview.license.mediator.LicenseMediator;
import com.ti.et.smartview.license.model.EntitlementInformation;
import com.ti.et.smartview.license.oauth.ui.OAuthLogInDialogBridge;
import com.ti.et.smartview.license.oauth.ui.OAuthProxyDialogBridge;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;

/**
 * The caller's part of the licence check, on the console: arguments [--silent] [logout] [FOLDER].
 */
public class LicenseExample {

    /**
     * Both dialogs share one reader over System.in; two buffered readers could each take input
     * that the other one needs.
     */
    private static final BufferedReader console = new BufferedReader(new InputStreamReader(System.in));

    /**
     * Returns null at end of input or on a read error, and callers treat null as a cancel.
     */
    private static String readLine(String prompt) {
        System.out.print(prompt);
        System.out.flush();
        try {
            return console.readLine();
        } catch (IOException e) {
            return null;
        }
    }

    /** Sign-in dialog: Enter presses Sign In and waits for closeDialog, as a modal dialog does. */
    static class ConsoleLogInDialog extends OAuthLogInDialogBridge {
        private final CountDownLatch closed = new CountDownLatch(1);

        @Override
        public void showDialog() {
            // End of input or "q" cancels the sign-in.
            String line = readLine("Sign in: press Enter to sign in in the browser, or q to cancel: ");
            if (line == null || line.trim().equals("q")) {
                closeDialogCalled();
                return;
            }
            // After Sign In the thread blocks until closeDialog counts the latch down. The latch
            // starts at 1 and is never reset, so a second showDialog on the same instance would
            // return at once.
            btnSignInCalled();
            try {
                closed.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see the interrupt.
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void closeDialog() {
            closed.countDown();
        }
    }

    /** Proxy dialog: asks for the proxy's user and password. */
    static class ConsoleProxyDialog extends OAuthProxyDialogBridge {
        @Override
        public void showDialog(boolean errorOnPass) {
            String user = readLine((errorOnPass ? "Wrong proxy password. " : "") + "Proxy user: ");
            // The password is asked only if a user was read. btnOkCalled runs only when both were
            // read; otherwise the dialog returns without an answer. An empty line counts as an
            // answer.
            String pass = user == null ? null : readLine("Proxy password: ");
            if (pass != null) {
                btnOkCalled(user, pass);
            }
        }

        @Override
        public void closeDialog() {
            // Nothing to close on the console.
        }
    }

    public static void main(String[] args) {
        boolean silent = false;
        boolean logout = false;
        String folder = "target/example";
        // Flags may come in any order, and any other argument is taken as the folder, so the last
        // one wins.
        for (String arg : args) {
            if (arg.equals("--silent")) {
                silent = true;
            } else if (arg.equals("logout")) {
                logout = true;
            } else {
                folder = arg;
            }
        }

        // The product, hardware ID and account path are set before the mediator or any flow is
        // created.
        LicenseConfig config = LicenseConfig.getInstance();
        config.setProduct(LicenseFeatureName.SV_CE_84);
        config.setHardwareID();
        config.setAcctPath(folder);

        ITILicenseListener listener = new ITILicenseListener() {
            @Override
            public void validateLicenseResult(boolean success) {
                System.out.println("License result: " + success);
            }

            @Override
            public void validateLicenseResult(TILicenseError licenseError) {
                System.out.println("License error:\n " + licenseError);
            }
        };

        LicenseMediator mediator = new LicenseMediator(listener, new ConsoleLogInDialog(), new ConsoleProxyDialog());
        if (logout) {
            mediator.logoutFlow();
            System.out.println("Signed out");
            return;
        }
        if (silent) {
            // --silent turns the UI flow off before initialization.
            mediator.setIsUIFlow(false);
        }
        // The details are printed only on success, and closeRefreshFlow runs after them; failures
        // reach the user only through the listener.
        if (mediator.initializeFlow()) {
            EntitlementInformation info = mediator.getEntitlementInformation();
            System.out.println("Account: " + info.getAccount());
            System.out.println("Subscription ends: " + info.getSubscriptionExpirationDate());
            System.out.println("Session time left: " + info.getSessionRemainingTime());
            mediator.closeRefreshFlow();
        }
    }
}
