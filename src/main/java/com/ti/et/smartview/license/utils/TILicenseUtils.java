/*
 * URL-encodes strings as UTF-8 and checks whether the configured environment URL can be reached.
 * The check fetches that URL over HTTP with a 2000 ms connect timeout. If toURL rejects the
 * configured value, it instead resolves the value as a host name and probes reachability for 2000
 * ms. Each I/O failure is logged and returns false, and any opened connection is disconnected in
 * the finally block.
 */
package com.ti.et.smartview.license.utils;

import com.ti.et.smartview.license.config.LicenseConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class TILicenseUtils {

  private static final String utilsLoggerName = TILicenseUtils.class.getName();

  public static final Charset CHARSET = StandardCharsets.UTF_8;

  private TILicenseUtils() {
  }

  /**
   * Convenience wrapper for URLEncoder.encode() that uses UTF-8 as the encoding.
   *
   * @param str string to encode.
   * @return string that has been URL encoded.
   * @throws UnsupportedEncodingException
   */
  public static String encode(String str) throws UnsupportedEncodingException {
    return URLEncoder.encode(str, CHARSET);
  }

  public static boolean isInternetEnabled() {
    boolean isInternetEnabled = false;
    HttpURLConnection conn = null;
    try {
      URL url = URI.create(LicenseConfig.getInstance().getEnvironmentURL()).toURL();
      conn = (HttpURLConnection) url.openConnection();
      conn.setConnectTimeout(2000);
      // getContent sends the request and reads the response, so only a fetch that returns without
      // throwing sets the result to true. The timeout set above bounds connecting only, not
      // reading.
      conn.getContent();
      isInternetEnabled = true;
      TILicenseLogger.logInfo(utilsLoggerName, "Internet connection found");
    } catch (MalformedURLException e) {
      // Can't make URL, try another way
      try {
        // Reached only when toURL throws MalformedURLException; the raw configured string is then
        // reused as a host name.
        InetAddress address = InetAddress.getByName(LicenseConfig.getInstance().getEnvironmentURL());
        isInternetEnabled = address.isReachable(2000);
      } catch (IOException e2) {
        TILicenseLogger.logError(utilsLoggerName, "Malformed URL IOException : " + e2.getMessage());
      }

    } catch (SocketTimeoutException ste) {
      TILicenseLogger.logError(utilsLoggerName, "Timeout getting connection: " + ste.getMessage());
      isInternetEnabled = false;
    } catch (IOException e) {
      TILicenseLogger.logError(utilsLoggerName, "Cannot get connection to: " + e.getMessage());
      isInternetEnabled = false;
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
    return isInternetEnabled;
  }
}
