/*
 * Derives a per-machine, per-user fingerprint as a name-based UUID from the host name and the user
 * name. initalize resolves the host name (with scutil on macOS, the local InetAddress elsewhere,
 * plus fallbacks), appends the user name and hashes the combined bytes. The getters and
 * compareHWID need initalize to have run first; until then they log and return null or false.
 */
package com.ti.et.smartview.license.config.hw;

import com.ti.et.smartview.license.utils.PlatformManager;
import com.ti.et.smartview.license.utils.TILicenseLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.UUID;

public class HardwareID {

	private static final String logTag = HardwareID.class.getName();
	private static final String[] hostNameCommand = {"scutil", "--get", "LocalHostName"};
	
	private UUID hwid = null;

	public HardwareID() {
	}

	/**
	 * On macOS, every output line of scutil is joined with no separator. redirectErrorStream
	 * merges stderr into the same stream, so any error text is read as part of the result.
	 */
	private String readHostName() throws UnknownHostException, IOException {
		String retValue = "";

		if(PlatformManager.isMac()) {
			ProcessBuilder processBuilder = new ProcessBuilder(hostNameCommand);
			processBuilder.redirectErrorStream(true);

			Process process = processBuilder.start();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				StringBuilder localHostBuilder = new StringBuilder();
				String localLine = reader.readLine();
				while (localLine != null) {
					localHostBuilder.append(localLine);
					localLine = reader.readLine();
				}

				retValue = localHostBuilder.toString();
			}
		} else {
			InetAddress ip = InetAddress.getLocalHost();
			retValue = ip.getHostName();
		}
	
		
		
		TILicenseLogger.logDetail(logTag, "Host Name (or Local) " + retValue);
	
		return retValue;
	}
	
	/**
	 * Never returns null. An UnknownHostException falls back to COMPUTERNAME (except on macOS) and
	 * then to a fixed default, while any other IOException goes straight to the default. The
	 * UnknownHostException catch must stay before the IOException one because it is a subclass.
	 */
	private String resolveHostName() {
		String hostname = null;
		
		try {
			hostname = this.readHostName();
		} catch (UnknownHostException e) {
			TILicenseLogger.logDetail(logTag, "Unable to obtain 1st value: " + e.getMessage());
			
			//try another approach
			TILicenseLogger.logDetail(logTag, "Trying fallout action");
			if(!PlatformManager.isMac()) {
				hostname = System.getenv("COMPUTERNAME");
			}
			
			if (hostname == null) {
				hostname = "DEFAULT_HOST_NAME";
			}
		} catch (IOException e) {
			TILicenseLogger.logDetail(logTag, "Error obtaining Local host name: " + e.getMessage());
			hostname = "DEFAULT_HOST_NAME";
		}
		return hostname;
	}
	
	public void initalize() {
		String hostName = this.resolveHostName();
		
		String userName = System.getProperty("user.name");
		
		if (userName == null ) {
			userName = "DEFAULT_USER_NAME";
		}

		// getBytes uses the platform default charset. With host "lab1" and user "ann", the bytes
		// of "lab1ann" are hashed; since there is no separator, host "lab" with user "1ann" gives
		// the same UUID.
		byte[] hostBytes = hostName.getBytes();
		byte[] userBytes = userName.getBytes();
		byte[] combined = Arrays.copyOf(hostBytes, hostBytes.length + userBytes.length);
		System.arraycopy(userBytes, 0, combined, hostBytes.length, userBytes.length);

		// nameUUIDFromBytes gives a version 3 (MD5-based) UUID, so the same host and user bytes
		// always give the same ID.
		this.hwid = UUID.nameUUIDFromBytes(combined);
	}
	
	public UUID getHWID() {
		
		if (this.hwid == null) {
			TILicenseLogger.logDetail(logTag, "Must initialize first");
			return null;
		}
		
		return this.hwid;
	}	
	
	public String getHWIDString() {
		
		if (this.hwid == null) {
			TILicenseLogger.logDetail(logTag, "Must initialize first");
			return null;
		}
		
		return this.hwid.toString();
	}
	
	/**
	 * Parses the given string and compares it as a UUID, so uppercase or lowercase hex both match.
	 * A malformed string is logged and gives false. A null argument makes UUID.fromString throw
	 * NullPointerException, which this catch does not handle.
	 */
	public boolean compareHWID(String valueToCompare) {
		boolean ret = false;
		
		if (this.hwid == null) {
			TILicenseLogger.logDetail(logTag, "Must initialize first");
			return ret;
		}
		
		try {
			
			UUID idInfo = UUID.fromString(valueToCompare);
			
			if (hwid.compareTo(idInfo) == 0) {
				ret = true;
			} else {
				ret = false;
			}
			 
		} catch (IllegalArgumentException ex) {
			TILicenseLogger.logDetail(logTag, "Obtained hardware does not have the correct format");
		}
		
		return ret;
	}	

}
