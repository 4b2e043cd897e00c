/*
 * Tests OAuthSocketListener from the outside in two ways. The first test starts the listener and
 * plays the browser with an HTTP client sending the redirect to the loopback port that
 * LicenseConfig names. It then checks both the HTML page sent back and the code the listener
 * keeps. The second test feeds raw request text straight to parseResponse and checks the map that
 * getResponse returns afterwards.
 */
package com.ti.et.smartview.license.oauth.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.et.smartview.license.config.LicenseConfig;
import com.ti.et.smartview.license.config.TILicenseResourceBundle;
import com.ti.et.smartview.license.oauth.OAuthTriggerInterface;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.URI;
import java.util.Map;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class OAuthSocketListenerTest {

    @Test
    void theBrowserReceivesAnHtmlPageAfterTheRedirect() throws Exception {
        // Every trigger callback is empty, so the test sees only the listener's HTTP reply and its
        // parsed map, never what the trigger would do.
        OAuthTriggerInterface trigger = new OAuthTriggerInterface() {
            @Override
            public void initialize() {
            }

            @Override
            public void updateSocketListenerStatus(boolean status) {
            }

            @Override
            public void triggerOAuthProcess() {
            }
        };
        OAuthSocketListener listener = new OAuthSocketListener();
        // The browser stand-in is sent nowhere; the redirect comes from the client below.
        listener.executeSocketListener("about:blank", trigger);
        // The port is held on loopback alone: the machine's network address leaves it free.
        InetAddress network = NetworkInterface.networkInterfaces().flatMap(NetworkInterface::inetAddresses)
                .filter(a -> !a.isLoopbackAddress() && !a.isLinkLocalAddress()).findFirst().orElse(null);
        // With no non-loopback, non-link-local address on the machine, the check is skipped.
        if (network != null) {
            new ServerSocket(LicenseConfig.getInstance().getPort(), 1, network).close();
        }

        // HTTP/1.1 is forced. The query carries code abc123 and state xyz, as a sign-in redirect
        // would.
        HttpResponse<String> page = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build().send(
                HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + LicenseConfig.getInstance().getPort()
                        + "/login?code=abc123&state=xyz")).build(), HttpResponse.BodyHandlers.ofString());

        assertEquals(200, page.statusCode());
        assertEquals("text/html", page.headers().firstValue("Content-Type").orElse(""));
        assertTrue(page.body().contains(TILicenseResourceBundle.BUNDLE.getString("oauth.signIn.success.message")));
        // The code kept by the listener comes from the request this client sent.
        assertEquals("abc123", listener.getResponse().get("code"));
    }

    @Test
    void theRedirectGivesCodeAndStateOrAnError() {
        OAuthSocketListener listener = new OAuthSocketListener();

        // Hyphens, underscores and mixed case in the code and state are kept whole.
        listener.parseResponse(new StringBuffer("GET /login?code=a1-B_2&state=s-9_Z HTTP/1.1\r\nHost: x\r\n\r\n"));
        assertEquals(Map.of("code", "a1-B_2", "state", "s-9_Z"), listener.getResponse());

        // A code without a state is dropped.
        listener.parseResponse(new StringBuffer("GET /login?code=a1&scope=x HTTP/1.1\r\n\r\n"));
        // The map holds only the error entry, so each parse replaces the earlier code and state
        // rather than adding to them.
        assertEquals(Map.of("error", "GenericErrorCode"), listener.getResponse());

        // An error parameter is passed through as the error value, and its state is not kept.
        listener.parseResponse(new StringBuffer("GET /login?error=invalid_request&state=s HTTP/1.1\r\n\r\n"));
        assertEquals(Map.of("error", "invalid_request"), listener.getResponse());
    }
}
