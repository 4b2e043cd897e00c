/*
 * Builds the license service endpoint URLs by joining a base URL, an optional locale segment and a
 * fixed path from UrlPath. Only the login and logout URLs carry the locale segment; the key,
 * token, license and release URLs use the bare base URL.
 */
package com.ti.et.smartview.license.config;

public class LicTokenEndpoint {

	private String baseUrl = "";
	private String localePath = "";

	public LicTokenEndpoint(String Url) {
		this.baseUrl = Url;
	}

	/**
	 * A null locale throws NullPointerException here. With locale "fr", getLoginURL returns
	 * baseUrl + "/fr/user/oauth20/authz", while locale "en" gives baseUrl + "/user/oauth20/authz".
	 */
	public LicTokenEndpoint(String Url, String locale) {
		this.baseUrl = Url;
		
		// The default language doesn't need to be in the URL path
		this.localePath = locale.equals("en") ? "" : "/" + locale;
	}

	enum UrlPath {
		LOGIN("/user/oauth20/authz"),
		PK("/.well-known/jwks.json"),
		AUTH("/user/oauth20/token"),
		LICENSE("/authz/.jwt"),
		RELEASE("/authz/.json"),
		LOGOUT("/user/oauth20/signout");

		String path;
		
		UrlPath(String path) {
			this.path=path;
		}
	}

	public String getLoginURL() {
		return this.baseUrl + this.localePath + UrlPath.LOGIN.path;
	}
	
	public String getPKURL() {
		return this.baseUrl + UrlPath.PK.path;
	}
	
	public String getTokenURL() {
		return this.baseUrl + UrlPath.AUTH.path;
	}
	
	public String getLicenseURL() {
		return this.baseUrl + UrlPath.LICENSE.path;
	}
	
	public String getReleaseURL() {
		return this.baseUrl + UrlPath.RELEASE.path;
	}
	
	public String getLogoutURL() {
		return this.baseUrl + this.localePath + UrlPath.LOGOUT.path;
	}
	
}
