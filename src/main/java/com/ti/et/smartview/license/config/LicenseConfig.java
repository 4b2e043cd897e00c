/*
 * Holds process-wide license settings in a lazily created singleton: the service base URL, the
 * product feature name, a loopback port, the hardware fingerprint, the account data file path and
 * the locale. The constructor registers the JSON and JWT implementations, picks the base URL and
 * sets the HTTP proxy. All the endpoint getters share one LicTokenEndpoint, which is built on
 * first use from the base URL and locale. setProduct, setHardwareID and setAcctPath must be called
 * before their matching getters, which return null until then.
 */
package com.ti.et.smartview.license.config;

import com.ti.et.smartview.license.config.hw.HardwareID;
import com.ti.et.smartview.license.json.TIJsonAPI;
import com.ti.et.smartview.license.json.TIJsonImplementation;
import com.ti.et.smartview.license.jwt.JWTDecoderImplementation;
import com.ti.et.smartview.license.jwt.TIJWTDecoderAPI;
import com.ti.et.smartview.license.model.PKData;
import com.ti.et.smartview.license.utils.TILicenseLogger;
import com.ti.et.smartview.license.utils.TIProxy;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Locale;

@SuppressWarnings({ "PMD.ExcessivePublicCount", "PMD.TooManyMethods" })
public class LicenseConfig {
    private static final String logTag = LicenseConfig.class.getName();

    private static final char fileSeparator = File.separatorChar;

    public static final String LOCAL_LOOPBACK_URL = "http://127.0.0.1";

    private static LicenseConfig instance = null;

    private String featureName;
    private String environmentUrl = null;
    private int port = -1;
    private LicTokenEndpoint tokenEndpoint;
    private HardwareID hardwareID = null;
    private String acctPath = null;
    private String licenseLocale = "";
    
    private LicenseConfig( ) {
        // load configuration
        this.environmentUrl = System.getProperty("license.url");
    	
    	// These registrations run once, when the singleton is first built, so TIJsonAPI and
    	// TIJWTDecoderAPI are set before any code that obtains the config uses them.
    	TIJsonAPI.init(new TIJsonImplementation());
    	TIJWTDecoderAPI.init(new JWTDecoderImplementation());

        // The license.url system property wins. Otherwise, EDTECH_URL equal to exactly "UAT"
        // (case-sensitive) selects the UAT host, and any other value or no value selects the
        // production host.
        if (this.environmentUrl == null) {
            String envPropValue = System.getenv("EDTECH_URL");
            boolean useUATEnv =  envPropValue != null && envPropValue.equals("UAT");
            this.environmentUrl = useUATEnv ? "https://license-uat.example" : "https://license.example";
            
        }
        TILicenseLogger.logDetail(logTag, "Environment: " + this.environmentUrl);
        
        // Only the language code is kept, for example "fr" for a fr_CA default locale. It later
        // becomes the locale path of the login and logout URLs.
        this.licenseLocale = Locale.getDefault().getLanguage();
        TILicenseLogger.logDetail(logTag, "License Locale: " + this.licenseLocale);

        TIProxy.setHttpProxy();

    }

    // Synchronized, so concurrent first calls still build a single instance. The instance is never
    // reset, so the constructor's property reads and proxy setup happen once.
    public static synchronized LicenseConfig getInstance() {
        if (instance == null) {
            instance = new LicenseConfig();
        }
        return instance;
    }
    
    public void setProduct(LicenseFeatureName productName) {
    	featureName = productName.getFeatureName();
    }
    
    public String getFeatureName() {
    	return featureName;
    }
    
    public String getEnvironmentURL() {
        return environmentUrl;
    }
    
    public String getClientId() {
        return "YOUR_CLIENT_ID";
    }
    
    // Picks a free port on the first call by binding a throwaway ServerSocket to port 0 and
    // reading the number it was given. The socket closes when the try block ends, so only the
    // number is kept. Later calls return the cached value. A failure is logged and rethrown and
    // leaves port at -1, so the next call tries again.
    public int getPort() throws IOException {
    	
    	if (this.port == -1) {
    		int portTemp;
    		try (ServerSocket socket = new ServerSocket(0);) {   
    			/* Port 0 lets the system pick a free local port. */
    			portTemp = socket.getLocalPort();
    			TILicenseLogger.logDetail(logTag, "Local Port: " + portTemp);
    		} catch (IOException e) {
    			TILicenseLogger.logDetail(logTag, "Unable to generate random port: " + e);
    			throw e;
    		}
    		this.port = portTemp; 
    	}
    	
       return this.port;
    }
    
    // Builds a new fingerprint on every call, replacing any earlier one. Consumption reads it back
    // through getHardwareID.
    public void setHardwareID() {
    	hardwareID = new HardwareID();
    	hardwareID.initalize();
    }
    
    public HardwareID getHardwareID() {
    	return this.hardwareID;
    }
    
    // A null or empty path gives the relative path actdata/actdata.properties. Otherwise a
    // separator is added only if it is missing, so on Unix both "/home/u" and "/home/u/" give
    // /home/u/actdata/actdata.properties.
    public void setAcctPath(String filePath) {
        String prefix = "";
        if (filePath != null && !filePath.isEmpty()) {
        	prefix = filePath + ((filePath.endsWith(String.valueOf(fileSeparator))) ? "" : fileSeparator);
        }
        acctPath = prefix + "actdata" + fileSeparator + "actdata.properties";
        TILicenseLogger.logDetail(logTag, "Path: " + acctPath);
    }
   
    public String getAcctPath() {
        return this.acctPath;
    }

    public String getLicenseLocale() {
    	return this.licenseLocale;
    }
    
    // Created on first use and reused afterwards. Both inputs are set only in the constructor, so
    // every endpoint URL uses the same base and locale.
    private LicTokenEndpoint getTokenEndpoint() {
    	if (this.tokenEndpoint == null) {
    		this.tokenEndpoint = new LicTokenEndpoint(this.getEnvironmentURL(),this.licenseLocale);
    	}
   	
    	return tokenEndpoint;
    }
    
    public String obtainLoginEndpointToken() {
    	return getTokenEndpoint().getLoginURL();
    }
    
    public String obtainPKEndpoint() {
    	return getTokenEndpoint().getPKURL();
    }
    
    public String obtainTokenEndpoint() {
    	return getTokenEndpoint().getTokenURL();
    }
    
    public String obtainLicenseEndpoint() {
    	return getTokenEndpoint().getLicenseURL();
    }
    
    public String obtainReleaseEndpoint() {
    	return getTokenEndpoint().getReleaseURL();
    }
    
    public String obtainLogoutEndpoint() {
    	return getTokenEndpoint().getLogoutURL();
    }
    
    // Returns whatever TIJWTDecoderAPI reports after setting up token verification with the given
    // PKData.
    public boolean initializeJWTDecoder(PKData pkData) {
    	return TIJWTDecoderAPI.initializeVerification(pkData);
    }
    
}
