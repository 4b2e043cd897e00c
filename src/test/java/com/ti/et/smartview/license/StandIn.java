package com.ti.et.smartview.license;

import com.ti.et.smartview.license.config.LicenseConfig;
import com.ti.et.smartview.license.config.LicenseFeatureName;
import com.ti.et.smartview.license.errors.TILicenseError;
import com.ti.et.smartview.license.exports.ITILicenseListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs stubs/LicenseServer.java as a process on a free loopback port and points this JVM's
 * LicenseConfig at it, as the README's commands do.
 */
public final class StandIn implements AutoCloseable {

    public final String url;
    private final Process process;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    private StandIn(int port) throws IOException {
        // Uses the running JVM's own java launcher, so the server source runs on the same Java
        // version as the tests.
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // The path is relative, so tests must run with the project root as the working directory.
        process = new ProcessBuilder(java, "stubs/LicenseServer.java", String.valueOf(port)).start();
        BufferedReader log = new BufferedReader(new InputStreamReader(process.getErrorStream()));
        // Blocks until the server's first stderr line, which is the startup handshake; any other
        // line or end of stream means it failed.
        String first = log.readLine();
        if (first == null || !first.startsWith("LicenseServer listening")) {
            process.destroy();
            throw new IOException("The stand-in did not start: " + first);
        }
        // Every later stderr line is a logged request. Reading them also keeps the child from
        // stalling on a full pipe.
        Thread reader = new Thread(() -> {
            try {
                for (String line = log.readLine(); line != null; line = log.readLine()) {
                    requests.add(line);
                }
            } catch (IOException e) {
                // The stand-in has stopped.
            }
        });
        // Daemon, so this reader never keeps the test JVM alive.
        reader.setDaemon(true);
        reader.start();
        url = "http://127.0.0.1:" + port;
    }

    /** Starts the stand-in and configures the library for it, with the account file below folder. */
    public static StandIn start(Path folder) throws IOException {
        StandIn standIn = new StandIn(freePort());
        configure(standIn.url, folder);
        return standIn;
    }

    /**
     * Changes JVM-wide state: the license.url property and the LicenseConfig singleton, which all
     * tests in this JVM share.
     */
    public static void configure(String url, Path folder) {
        System.setProperty("license.url", url);
        LicenseConfig config = LicenseConfig.getInstance();
        config.setProduct(LicenseFeatureName.SV_CE_84);
        config.setHardwareID();
        config.setAcctPath(folder.toString());
    }

    /**
     * Binding port 0 lets the system pick an unused port, which is released again for the caller.
     */
    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Waits up to ten seconds for a request line that contains the text. */
    public boolean received(String text) throws InterruptedException {
        // 100 tries at 100 ms apart make the ten seconds. Lines arrive from the reader thread, so
        // this polls.
        for (int i = 0; i < 100; i++) {
            if (requests.stream().anyMatch(line -> line.contains(text))) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    @Override
    public void close() {
        // Only stops the process; the system property and LicenseConfig still point at its URL.
        process.destroy();
    }

    /** A caller's listener that keeps each result in order. */
    public static class Results implements ITILicenseListener {
        /**
         * Holds Boolean and TILicenseError alike, so callers check the type of what next returns.
         */
        private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

        @Override
        public void validateLicenseResult(boolean success) {
            results.add(success);
        }

        @Override
        public void validateLicenseResult(TILicenseError licenseError) {
            results.add(licenseError);
        }

        /** The next result, or null after thirty seconds without one. */
        public Object next() throws InterruptedException {
            return results.poll(30, TimeUnit.SECONDS);
        }
    }
}
