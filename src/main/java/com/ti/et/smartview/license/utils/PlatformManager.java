package com.ti.et.smartview.license.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class PlatformManager {

  /**
   * Get local hostname
   *
   * @return - hostname / 'UNKNOWN_HOST' is returned when hostname doesn't exist.
   */
  public static String getHostName() {
    String hostnameStr = "UNKNOWN_HOST";
    try {
      InetAddress localMachine = InetAddress.getLocalHost();
      hostnameStr = localMachine.getHostName();
    } catch (UnknownHostException e) {
      // Only log, the return string still holds "UNKNOWN_HOST"
      TILicenseLogger.logError(PlatformManager.class.getSimpleName(), "Caught UnknownHostException", e);
    }
    return hostnameStr;
  }

  /**
   * Get OS name : the OS name, version, and architecture separated by a space Windows Server 2003 5.2 x86
   *
   * @return - OS name with the highest fidelity available
   */
  public static String getOSName() {
    String osName = System.getProperty("os.name");
    String osVersion = System.getProperty("os.version");

    // Windows 7 reports version 6.1 but older JVMs may name it "Vista", so the name is corrected
    // from the version; the extra space survives into the result.
    if (osVersion.equalsIgnoreCase("6.1")) {
      if (osName.contains("Vista")) {
        osName = osName.replace("Vista", "7 ");
      }
    }

    // Result is "name version arch", for example "Windows 7  6.1 amd64" after the Vista rewrite.
    osName += " " + osVersion;

    osName += " " + System.getProperty("os.arch");
    return osName;

  }

  /**
   * Test OS to determine if the system is a Mac
   *
   * @return - If Mac returns true, else returns false
   */
  public static boolean isMac() {
    boolean ret = false;
    final String osName = getOSName();

    // Only the prefix is checked, so the appended version and arch never affect the result.
    if (osName.startsWith("Mac OS")) {
      ret = true;
    }
    return ret;
  }
}
