/*
 * Runs the sign-in through a tinyproxy process that demands basic authentication, to show that the
 * proxy dialog's answer is what lets requests through. Setup starts the licence server, writes a
 * tinyproxy configuration for a free loopback port, waits until the port accepts connections, and
 * then sets the JVM-wide HTTP proxy properties. Because those properties are global, every HTTP
 * request in this JVM goes through the proxy from then on. tinyproxy must be on the PATH.
 */
package com.ti.et.smartview.license.mediator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.et.smartview.license.StandIn;
import com.ti.et.smartview.license.oauth.ui.OAuthProxyDialogBridge;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Sign-in through Debian's tinyproxy, which asks for a password (BasicAuth). */
class ProxySignInTest {

    @TempDir
    static Path folder;
    static StandIn standIn;
    static Process proxy;
    static Path proxyLog;

    @BeforeAll
    static void startProxy() throws Exception {
        standIn = StandIn.start(folder);
        // freePort closes its socket before returning, so the port is only likely to be free; it
        // is handed to tinyproxy straight away.
        int port = StandIn.freePort();
        proxyLog = folder.resolve("tinyproxy.log");
        Path conf = folder.resolve("tinyproxy.conf");
        // tinyproxy listens on loopback only and requires proxyuser and proxypass. LogLevel
        // Connect writes each request line to the log, which the last assertion reads.
        Files.writeString(conf, "Listen 127.0.0.1\nPort " + port + "\nBasicAuth proxyuser proxypass\n"
                + "LogFile \"" + proxyLog + "\"\nLogLevel Connect\n");
        // -d keeps tinyproxy in the foreground, so this Process is the proxy itself and destroy
        // stops it. Its output goes to a file so that an unread pipe cannot block it.
        proxy = new ProcessBuilder("tinyproxy", "-d", "-c", conf.toString()).redirectErrorStream(true)
                .redirectOutput(folder.resolve("tinyproxy.out").toFile()).start();
        // Tries to connect every 100 ms; on the 51st failure, about five seconds in, the last
        // IOException is thrown.
        for (int i = 0; ; i++) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        // What TIProxy.setHttpProxy sets for TIHttpProxy=127.0.0.1:PORT; with http.nonProxyHosts
        // empty, requests for 127.0.0.1 go through the proxy too.
        System.setProperty("proxySet", "true");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "");
    }

    @AfterAll
    static void stop() {
        // Stops the proxy and then the licence server.
        proxy.destroy();
        standIn.close();
    }

    @Test
    void proxyDialogGatesTheSignInThroughTheProxy() throws Exception {
        // Closed without OK: the ProxyData stays invalid and no one signs in.
        StandIn.Results results = new StandIn.Results();
        // NO_PROXY never calls btnOkCalled, so no credentials are given and the result is false
        // rather than an error.
        LicenseMediator mediator = new LicenseMediator(results, null, LicenseMediatorTest.NO_PROXY);
        mediator.setIsUIFlow(false);
        assertFalse(mediator.initializeFlow());
        assertEquals(Boolean.FALSE, results.next());

        // The right password: shown once, and the sign-in goes through the proxy to the refusal.
        List<Boolean> shown = new CopyOnWriteArrayList<>();
        // Answers only a first showing; a showing with errorOnPass true would be recorded and left
        // unanswered.
        mediator = new LicenseMediator(results, null, new OAuthProxyDialogBridge() {
            @Override
            public void showDialog(boolean errorOnPass) {
                shown.add(errorOnPass);
                if (!errorOnPass) {
                    btnOkCalled("proxyuser", "proxypass");
                }
            }

            @Override
            public void closeDialog() {
            }
        });
        mediator.setIsUIFlow(false);
        assertFalse(mediator.initializeFlow());
        LicenseMediatorTest.assertRefusal(results.next());
        // Exactly one showing, with false, means the first credentials were accepted.
        assertEquals(List.of(false), shown);
        // The proxy log holds the licence request POST to the server's /authz/.jwt path, so the
        // request really went through the proxy.
        assertTrue(Files.readString(proxyLog).contains("POST " + standIn.url + "/authz/.jwt?"));
    }
}
