/*
 * Builds the HTML page that the loopback listener returns to the browser after a sign-in or
 * sign-out redirect. createHTML picks the title and message from TILicenseResourceBundle by
 * isLogin and ok, then inlines a font-face stylesheet and an SVG logo read from classpath
 * resources through readStream. A missing or unreadable resource is logged and replaced by a
 * default, either an empty stylesheet or a text paragraph, so a page is still produced. The class
 * has only static members and a private constructor.
 */
package com.ti.et.smartview.license.oauth.socket;

import com.ti.et.smartview.license.config.TILicenseResourceBundle;
import com.ti.et.smartview.license.utils.TILicenseLogger;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OAuthSocketResponse {

    private static final String logTag = OAuthSocketResponse.class.getSimpleName();

    private OAuthSocketResponse() {
        /*
        Empty constructor to prevent the instatiation.
         */
    }

    private static String loadLogo() {

    	TILicenseLogger.logDetail(logTag, "Loading logo");
    	
    	// Default shown when the SVG resource is missing or cannot be read.
    	String imgHTML = "<p class='font'>Example Corp</p>";
    	String filePath = "/com/ti/et/smartview/license/oauth/socket/TI_Logo.svg";

        // getResourceAsStream gives null for a missing resource; try-with-resources skips closing
        // a null resource, and readStream turns the null into a FileNotFoundException that is
        // caught below.
        try(InputStream imgIS = OAuthSocketResponse.class.getResourceAsStream(filePath)) {
        	imgHTML = readStream(imgIS);
        }catch(IOException e) {
        	TILicenseLogger.logDetail(logTag, "Failed to load logo. " + e.getMessage());
        }
        return imgHTML;
    }

    private static String loadFontFace() {

        TILicenseLogger.logDetail(logTag, "Loading FontFace");
    	
    	// The empty default leaves the page on the fallback fonts named in the .font rule.
    	String cssFont = "";
    	String filePath = "/com/ti/et/smartview/license/oauth/socket/font-face_Lato.css";

        try(InputStream cssIS = OAuthSocketResponse.class.getResourceAsStream(filePath)) {
        	cssFont = readStream(cssIS);
        }catch(IOException e) {
        	TILicenseLogger.logDetail(logTag,"Failed to load FontFace. " + e.getMessage());
        }
        
    	return cssFont;
    }
    
    private static String readStream(InputStream fileIS) throws IOException {

    	String stringValue = "";
    	
    	if(fileIS == null) {
    		throw new FileNotFoundException("Resource not found.");
    	}
    	
    	try(BufferedReader reader = new BufferedReader(new InputStreamReader(fileIS))) {
    		
    		// available() is only an estimate and is used for the log alone.
    		TILicenseLogger.logDetail(logTag, "Read File: " + fileIS.available());
        	StringBuilder buffString = new StringBuilder();
        	String line = "";

        	// readLine strips each line ending and one '\n' is added back, so CRLF files come out
        	// with LF and non-empty text always ends in a newline.
        	while( (line = reader.readLine() ) != null){
        		buffString.append(line + "\n");
            
        	}
        	TILicenseLogger.logDetail(logTag, "Read Done: " + buffString.length());
        
        	stringValue = buffString.toString();
    	}
    	
        return stringValue;
    }
    
    public static StringBuffer createHTML(boolean isLogin, boolean ok) {

        StringBuffer buffer = new StringBuffer();

        // Sign-out uses a fixed English label instead of a bundle key.
        String descriptionHook = isLogin
                ? TILicenseResourceBundle.BUNDLE.getString("login.title")
                : "Sign Out";

        // The tab title is the description followed by this result text, joined by a space.
        String titleHook = ok
                ? TILicenseResourceBundle.BUNDLE.getString("oauth.success.result")
                : TILicenseResourceBundle.BUNDLE.getString("oauth.fail.result");

        String messageHook = "";
        if (isLogin) {
            messageHook = ok
                    ? TILicenseResourceBundle.BUNDLE.getString("oauth.signIn.success.message")
                    : TILicenseResourceBundle.BUNDLE.getString("oauth.signIn.fail.message");
        } else {
            messageHook = ok
                    ? TILicenseResourceBundle.BUNDLE.getString("oauth.signOut.success.message")
                    : TILicenseResourceBundle.BUNDLE.getString("oauth.signOut.fail.message");

        }

        // HTML5
        buffer.append("<!DOCTYPE html>");
        buffer.append("<!-- Copyright (c) 2021 by Example Corp. All Rights Reserved -->");
        buffer.append("<html>");

        // HEAD
        StringBuffer headBuffer = new StringBuffer();
        headBuffer.append("<head>");
        headBuffer.append("<title>");
        headBuffer.append(descriptionHook + " " + titleHook);
        headBuffer.append("</title>");
        headBuffer.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">");
        //CSS
        StringBuffer cssBuffer = new StringBuffer();
        cssBuffer.append("<style>");
        // The font-face rules come first so the .font rule can name 'Lato'; Arial and sans-serif
        // apply when that font is missing.
        cssBuffer.append(loadFontFace());
        cssBuffer.append(".main-div{text-align:center;margin-top:71px;}");
        cssBuffer.append(".separator{height:3px;width:439px;border:none;background-color:#E3E6EA;}");
        cssBuffer.append(".font{font-family: 'Lato', Arial, sans-serif;color: #4F5257;}");
        cssBuffer.append(".message{font-size:46px;font-weight:bold;letter-spacing:0.58px;line-height:55px;margin-top:110px;margin-bottom:73px;}");
        cssBuffer.append(".instruction{font-size:31px;letter-spacing:0.39px;line-height:38px;margin-top:49px;}");
        cssBuffer.append("</style>");
        headBuffer.append(cssBuffer);
        headBuffer.append("</head>");
        buffer.append(headBuffer);

        // BODY
        StringBuffer bodyBuffer = new StringBuffer();
        bodyBuffer.append("<body>");
        bodyBuffer.append("<div class='main-div'>");
        bodyBuffer.append(loadLogo());
        bodyBuffer.append("<p class='font message'>");
        bodyBuffer.append(messageHook);
        bodyBuffer.append("</p>");
        bodyBuffer.append("<hr class='separator'>");
        bodyBuffer.append("<p class='font instruction'>");
        // The instruction text is the same for every outcome.
        bodyBuffer.append(TILicenseResourceBundle.BUNDLE.getString("oauth.instruction"));
        bodyBuffer.append("</p>");
        bodyBuffer.append("</div>");

        bodyBuffer.append("</body>");
        buffer.append(bodyBuffer);
        buffer.append("</html>");
    	
    	// Returned as a StringBuffer, whose length sendResponse uses for Content-Length.
    	return buffer;
    }

}
