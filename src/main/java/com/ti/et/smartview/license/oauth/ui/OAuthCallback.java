package com.ti.et.smartview.license.oauth.ui;

/**
 * Single-method contract, so a lambda can serve as any dialog callback; arguments may be empty.
 */
@FunctionalInterface
public interface OAuthCallback {
    /**
     * Generic call back.
     * @param exchangeParams Optional parameters passed by the caller.
     */
    void call(String... exchangeParams);
}
