/*
 * Exposes one shared TIResourceBundle wrapping this package's strings bundle, loaded for the
 * default locale when the class initializes.
 */
package com.ti.et.smartview.license.config;

import com.ti.et.smartview.license.utils.TIResourceBundle;

import java.util.ResourceBundle;

public class TILicenseResourceBundle {
    
    public static final TIResourceBundle BUNDLE =
        new TIResourceBundle(ResourceBundle.getBundle("com.ti.et.smartview.license.config.strings"));

    
}
