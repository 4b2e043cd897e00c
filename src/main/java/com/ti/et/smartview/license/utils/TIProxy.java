/*
 * Finds a proxy and installs it as JVM-wide system properties. setHttpProxy first asks the
 * platform proxy selector about a fixed HTTP URI, with java.net.useSystemProxies turned on. Only
 * when that yields no host and port does it read TIHttpsProxy, then TIHttpProxy, as host:port. A
 * hit writes the same host and port into both the http and https properties plus proxySet, which
 * isProxyUsed reads back. isProxyAuthRequired probes the configured environment URL and stores the
 * scheme of any Proxy-Authenticate header, which setAuthenticator then hands to TIAuthenticator,
 * so authScheme stays empty unless that probe ran first.
 */
package com.ti.et.smartview.license.utils;

import com.ti.et.smartview.license.config.LicenseConfig;
import com.ti.et.smartview.license.model.ProxyData;
import com.ti.et.smartview.license.rest.proxy.TIAuthenticator;

import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Properties;

public class TIProxy {

  private static String httpProxyHostKey = "http.proxyHost";
  private static String httpProxyPortKey = "http.proxyPort";

  private static String httpsProxyHostKey = "https.proxyHost";
  private static String httpsProxyPortKey = "https.proxyPort";

  private static final String proxyLoggerName = TIProxy.class.getName();

  /**
   * Shared results of whichever detector succeeds. They start empty and persist across calls, and
   * the empty start is what makes detectSystemProxy report false when no address was found.
   */
  private static String proxyHost = "";
  private static String proxyPort = "";

  private static String authScheme = "";

  // Hide constructor
  private TIProxy() {
  }

  public static void setAuthenticator(ProxyData proxyData) {
    Authenticator.setDefault(new TIAuthenticator(proxyData, authScheme));
  }

  public static void setHttpProxy() {
    TILicenseLogger.logInfo(proxyLoggerName,"Setting proxy");
    // The || short-circuits, so the environment variables are consulted only when system detection
    // reports false.
    if (detectSystemProxy() || loadProxyFromEnvironment()) {
      TILicenseLogger.logInfo(proxyLoggerName, "Setting proxyHost: '" + proxyHost + "'\n proxyPort: '" + proxyPort + "'");
      Properties prop = System.getProperties();

      prop.put("proxySet", "true");

      prop.put(httpProxyHostKey, proxyHost);
      prop.put(httpProxyPortKey, proxyPort);

      prop.put(httpsProxyHostKey, proxyHost);
      prop.put(httpsProxyPortKey, proxyPort);
    }
  }

  public static boolean isProxyUsed() {
    return "true".equals(System.getProperties().get("proxySet"));
  }

  public static boolean isProxyAuthRequired() {
    boolean proxyRequireAuth = false;
    HttpURLConnection conn = null;
    try {
      URL url = URI.create(LicenseConfig.getInstance().getEnvironmentURL()).toURL();
      conn = (HttpURLConnection) url.openConnection();
      conn.setConnectTimeout(2000);
      String authenticateHeader = conn.getHeaderField("Proxy-Authenticate");
      if (authenticateHeader != null && !authenticateHeader.isEmpty()) {
        // Only the first space-separated token is kept, so a header of Basic realm="proxy" yields
        // Basic. With no header, the earlier scheme is left unchanged.
        authScheme = authenticateHeader.split(" ")[0];
      }
      // Any failure, including an invalid URL, returns false.
      if (conn.getResponseCode() == HttpURLConnection.HTTP_PROXY_AUTH) {
        TILicenseLogger.logInfo(proxyLoggerName, "Proxy Authentication required.");
        proxyRequireAuth = true;
      }
    } catch (Exception e) {
      TILicenseLogger.logError(proxyLoggerName, "Cannot get connection to: " + e.getMessage());
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }

    return proxyRequireAuth;
  }

  private static boolean detectSystemProxy() {
    boolean sysProxyDetected = false;
    try {
      System.setProperty("java.net.useSystemProxies", "true");
      List<Proxy> proxyList = ProxySelector.getDefault().select(new URI("http://portal.example/"));

      for (Proxy proxy : proxyList) {
        // A DIRECT entry has a null address. When several entries carry addresses, the last one
        // overwrites the host and port.
        InetSocketAddress addr = (InetSocketAddress) proxy.address();
        if (addr == null) {
          TILicenseLogger.logInfo(proxyLoggerName, "Proxy auto-detect found no default proxy on this system");
        } else {
          TILicenseLogger.logDetail(proxyLoggerName, "Proxy auto-detect found proxy type: " + proxy.type());
          TILicenseLogger.logDetail(proxyLoggerName, "Proxy auto-detect found proxy hostname '" + addr.getHostName() + "' port '" + addr.getPort() + "'");
          proxyHost = addr.getHostName();
          proxyPort = String.valueOf(addr.getPort());
        }
      }

      if (proxyHost == null || proxyPort == null || proxyHost.trim().equals("") || proxyPort.trim().equals("")) {
        sysProxyDetected = false;
      } else {
        sysProxyDetected = true;
        TILicenseLogger.logDetail(proxyLoggerName, "Proxy found proxyHost: '" + proxyHost + "'\n proxyPort: '" + proxyPort + "'");
      }
    } catch (Exception e) {
      TILicenseLogger.logDetail(proxyLoggerName, "Error getting system proxy: " + e.getMessage());
    }

    return sysProxyDetected;
  }

  private static boolean loadProxyFromEnvironment() {
    boolean envProxyDetected = false;

    String envStr = System.getenv("TIHttpsProxy"); // Try HTTPS first
    if (envStr == null) {
      envStr = System.getenv("TIHttpProxy"); // Try HTTP second
    }
    if (envStr != null) {
      String[] hostAndPort = envStr.trim().split(":");
      if (hostAndPort.length == 2) {
        try {
          proxyHost = hostAndPort[0];
          proxyPort = String.valueOf(Integer.valueOf(hostAndPort[1]).intValue());
          envProxyDetected = true;
          TILicenseLogger.logInfo(proxyLoggerName, "Proxy found proxyHost: '" + proxyHost + "'\n" + "proxyPort: '" + proxyPort + "'");
        } catch (Exception e) {
          TILicenseLogger.logDetail(proxyLoggerName, "TIHttpProxy Bad format");
        }
      }
    } else {
      // Reached only when neither variable is set.
      TILicenseLogger.logInfo(proxyLoggerName, "Using direct connection to internet.");
    }

    return envProxyDetected;
  }
}
