package com.ti.et.smartview.license.utils;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TILicenseLogger {

  /**
   * Logs a SEVERE level message.
   *
   * @param loggerName - Name of logger to use
   * @param msg        - Message to log
   */
  public static void logError(final String loggerName, final String msg) {
    Logger log = Logger.getLogger(loggerName);
    log.severe(msg);
  }

  /**
   * Logs a SEVERE level message with a throwable.
   *
   * @param loggerName - Name for logger to use
   * @param msg        - Message to log
   * @param t          - Throwable to add to log message
   */
  public static void logError(final String loggerName, final String msg, final Throwable t) {
    Logger log = Logger.getLogger(loggerName);
    log.log(Level.SEVERE, msg, t);
  }

  /**
   * Logs a WARNING level message.
   *
   * @param loggerName - Name of logger to use
   * @param msg        - Message to log
   */
  public static void logWarning(final String loggerName, final String msg) {
    Logger log = Logger.getLogger(loggerName);
    log.warning(msg);
  }

  /**
   * Logs a WARNING level message with a throwable.
   *
   * @param loggerName - Name for logger to use
   * @param msg        - Message to log
   * @param t          - Throwable to add to log message
   */
  public static void logWarning(String loggerName, String msg, final Throwable t) {
    Logger log = Logger.getLogger(loggerName);
    log.log(Level.WARNING, msg, t);
  }

  /**
   * Logs an INFO level message.
   *
   * @param loggerName - Name for logger to use
   * @param msg        - Message to log
   */
  public static void logInfo(final String loggerName, final String msg) {
    Logger log = Logger.getLogger(loggerName);
    log.info(msg);
  }

  /**
   * Logs a FINE (DETAIL) level message.
   *
   * @param loggerName - Name for logger to use
   * @param msg        - Message to log
   */
  public static void logDetail(final String loggerName, final String msg) {
    Logger log = Logger.getLogger(loggerName);
    log.fine(msg);
  }

  /**
   * Write args info Logger as upper case hex bytes
   *
   * @param loggerName - Name for logger to use
   * @param message - Message to log
   * @param arrayBytes - Array data to log
   */
  public static void logBytes(final String loggerName, final String message, final byte[] arrayBytes) {
    Logger log = Logger.getLogger(loggerName);

    // Get bytes length and format data for clarity
    StringBuffer sb = new StringBuffer(arrayBytes.length * 2);
    for (int i = 0; i < arrayBytes.length; i++) {
      // Masking with 0xF0 before shifting keeps a negative byte from sign-extending; for example
      // -1 gives high 15 and low 15, printed "FF".
      final int high = (arrayBytes[i] & 0xF0) >> 4;
      final int low = arrayBytes[i] & 0x0F;
      // Digits 10 to 15 map to 'A' to 'F' via the offset from 'A'.
      final char ch = (char) (high < 10 ? high + '0' : high + 'A' - 10);
      final char ch2 = (char) (low < 10 ? low + '0' : low + 'A' - 10);
      sb.append(ch);
      sb.append(ch2);
      // No space after the last byte, and no line break after a final full row of 16, so the
      // output has no trailing separator.
      sb.append((i != (arrayBytes.length - 1)) ? " " : "");
      if ((i + 1) % 16 == 0) {
        // Put line breaks every 16 group of bytes
        if (i != (arrayBytes.length - 1)) {
          sb.append("\n");
        }
      }
    }

    // Logged at FINE, so it is dropped unless the logger is set to FINE or lower; an empty array
    // logs only the message and header.
    log.fine(message + " bytes:\n" + sb.toString());
  }
  
  /**
   * Write args info Logger, restrict arrayBytes to the given length
   *
   * @param loggerName - Name for logger to use
   * @param message - Message to log
   * @param arrayBytes - Array data to log
   * @param length - Number of bytes to log
   */
  public static void logBytes(final String loggerName, final String message, final byte[] arrayBytes, final int length) {
    // copyOf pads with zero bytes when length exceeds the array, and throws
    // NegativeArraySizeException for a negative length.
    logBytes(loggerName, message, Arrays.copyOf(arrayBytes, length));
  }
}
