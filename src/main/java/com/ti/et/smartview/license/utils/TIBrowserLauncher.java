/*
 * Opens a URL in the desktop's default handler. When the OS name starts with "Mac OS" it runs
 * open, collects the process's merged output into one FINE log line, and logs a start or read
 * failure instead of throwing it. On any other system it launches rundll32 with url.dll's
 * FileProtocolHandler and neither waits for the process nor reads its output.
 */
package com.ti.et.smartview.license.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class TIBrowserLauncher {

  private static final String launcherLoggerName = TIBrowserLauncher.class.getName();

  public static void executeURLInBrowser(final String URLString) throws IOException {

    if (PlatformManager.isMac()) {
      BufferedReader in = null;
      ProcessBuilder launchBrowser = new ProcessBuilder("open", URLString);

      // Merging stderr into stdout lets the single reader below capture error text as well.
      launchBrowser.redirectErrorStream(true);

      try {
        Process p = launchBrowser.start();

        // Read process output and add it to the log.
        in = new BufferedReader(new InputStreamReader(p.getInputStream()));
        StringBuilder sb = new StringBuilder();

        String line = in.readLine();
        while (line != null) {
          sb.append(line);
          line = in.readLine();
        }

        TILicenseLogger.logDetail(launcherLoggerName, "Launching browser " + sb.toString());
      } catch (IOException e) {
        TILicenseLogger.logDetail(launcherLoggerName, "Error launching browser: " + e.getMessage());
      } finally {
        if (in != null) {
          in.close();
        }
      }
    } else {
      TILicenseLogger.logDetail(launcherLoggerName, "Launching browser");
      Runtime.getRuntime().exec(new String[]{"rundll32", "url.dll,FileProtocolHandler", URLString});
    }
  }
}
