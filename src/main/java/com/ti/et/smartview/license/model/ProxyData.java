/*
 * Holds a proxy user name and password filled in by ProxyAuthHandler; both start null.
 */
package com.ti.et.smartview.license.model;

public class ProxyData {

    private String username;
    private String password;

    public ProxyData() {
        // Empty constructor.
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


    /**
     * Invalid only when both values are null. One null value, or empty strings, still count as
     * valid.
     */
    public boolean isInvalid () {
	    	boolean isInvalid = false;

	    	if ((username == null) && (password == null)) {
	    		isInvalid = true;
	    	}
	    	
	    	return isInvalid;
    	}
    
}
