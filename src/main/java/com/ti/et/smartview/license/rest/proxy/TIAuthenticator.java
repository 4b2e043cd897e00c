/*
 * Supplies proxy credentials to the JDK's HTTP authentication, returning the username and password
 * copied from ProxyData at construction or later replaced through the setters.
 */
package com.ti.et.smartview.license.rest.proxy;

import com.ti.et.smartview.license.model.ProxyData;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class TIAuthenticator extends Authenticator {

    private String username;
    private String password;

    public TIAuthenticator(ProxyData data, String authType){
        this.username = data.getUsername();
        this.password = data.getPassword();

        // Only the exact, case-sensitive "Digest" sets this JVM-wide property, which re-enables
        // MD5 for every later digest authentication.
        if("Digest".equals(authType)) System.setProperty("http.auth.digest.reEnabledAlgorithms", "MD5");
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // The password must be non-null here, or toCharArray throws NullPointerException.
        return new PasswordAuthentication(username, password.toCharArray());
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
