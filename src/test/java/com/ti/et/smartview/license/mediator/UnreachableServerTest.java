/*
 * Checks that a sign-in with no server listening reports a network failure. The configuration
 * points at a free loopback port without starting anything on it, and the listener should receive
 * TI_NetworkFailure with the close action.
 */
package com.ti.et.smartview.license.mediator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.ti.et.smartview.license.StandIn;
import com.ti.et.smartview.license.errors.LicenseErrorAction;
import com.ti.et.smartview.license.errors.LicenseErrorCode;
import com.ti.et.smartview.license.errors.TILicenseError;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UnreachableServerTest {

    @Test
    void signInWithoutTheServerReportsANetworkFailure(@TempDir Path folder) throws Exception {
        // freePort closes its socket before returning, and only configure is called, so
        // connections to this URL are refused.
        StandIn.configure("http://127.0.0.1:" + StandIn.freePort(), folder);
        StandIn.Results results = new StandIn.Results();
        LicenseMediator mediator = new LicenseMediator(results, null, LicenseMediatorTest.NO_PROXY);
        mediator.setIsUIFlow(false);

        // The failure comes back both as a false return and as an error sent to the listener.
        assertFalse(mediator.initializeFlow());
        TILicenseError error = assertInstanceOf(TILicenseError.class, results.next());
        assertEquals(LicenseErrorCode.TI_NetworkFailure.getError(), error.getErrorCode());
        assertEquals(LicenseErrorAction.CLOSE_ACTION, error.getErrorAction());
    }
}
