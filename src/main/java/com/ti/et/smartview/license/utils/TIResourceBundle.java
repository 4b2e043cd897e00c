package com.ti.et.smartview.license.utils;

import java.util.ResourceBundle;

/**
 * Wraps a {@link ResourceBundle} and hands each string lookup on to it.
 */
public class TIResourceBundle {

  private final ResourceBundle bundle;

  public TIResourceBundle(final ResourceBundle bundle) {
    this.bundle = bundle;
  }

  /**
   * Throws MissingResourceException when the key is absent; there is no fallback here.
   */
  public String getString(final String key) {
    return bundle.getString(key);
  }
}
