/*
 * Turns the current token and license data into display strings: the account, dates and times in
 * the system default zone, the remaining session time and the refresh period, plus the server URL
 * and hardware ID from LicenseConfig. LicenseStoreData creates one instance and pushes new
 * AuthTokenData, LicenseData and the last refresh time through the package-private setters. The
 * getters read those fields on each call, so the token and license getters need the matching
 * setter to have run first.
 */
package com.ti.et.smartview.license.model;

import com.ti.et.smartview.license.config.LicenseConfig;
import com.ti.et.smartview.license.config.TILicenseResourceBundle;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public class EntitlementInformation {

	private AuthTokenData authTokenData;
	private LicenseData licenseData;
	private final DateTimeFormatter dateFormatter = DateTimeFormatter.ISO_LOCAL_DATE;
	private final DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME;
	/**
	 * Captured once at construction, so a later change of the JVM default zone does not affect
	 * this instance.
	 */
	private ZoneId zoneId = ZoneId.systemDefault();
	private Instant lastRefreshTime;

	final void setAuthTokenData(AuthTokenData authTokenData) {
		this.authTokenData = authTokenData;
	}

	final void setLicenseData(LicenseData licenseData) {
		this.licenseData = licenseData;
	}

	final void setLastRefreshTime(Instant lastRefreshTime) {
		this.lastRefreshTime = lastRefreshTime;
	}

	/**
	 * Zero or negative input gives an empty string. Any other value gives the local date-time in
	 * zoneId, with the ISO T separator replaced by a space.
	 */
	private String formatEpochSeconds(long epochSeconds) {
		String result = "";
		if (epochSeconds > 0) {
			LocalDateTime dateTime = LocalDateTime.ofInstant(Instant.ofEpochSecond(epochSeconds), zoneId);
			result = dateTime.format(dateTimeFormatter).replace('T', ' ');
		}
		return result;
	}

	/**
	 Get the user account. Depending of the type of authentication this value could be: <br>
	 - For UI flow: Obtained from auth authTokenData or blank if no login during session<br>
	 - For silent flow: Obtained during session, or from the previous session, or blank
	 */
	public String getAccount() {
		String result = "";
		// A null email yields an empty string, not null.
		if (authTokenData.getEmail() != null) {
			result = authTokenData.getEmail();
		}
		return result;
	}

	/* Obtain business information from the license data */
	public String getSubscriptionExpirationDate() {
		String subscriptionExpirationDate = "";
		long ibe = licenseData.getIBE();
		if (ibe > 0) {
			// Only the calendar day in zoneId is kept; the time of day is dropped.
			LocalDate subscriptionDate = LocalDate.ofInstant(Instant.ofEpochSecond(ibe), zoneId);
			subscriptionExpirationDate = subscriptionDate.format(dateFormatter);
		}
		return subscriptionExpirationDate;
	}

	public String getSessionRemainingTime() {
		String result = TILicenseResourceBundle.BUNDLE.getString("entitlement.session.expiration");
		long expire = licenseData.getEXP();
		Instant now = Instant.now();
		int[] timeFrame = { 0, 0, 0 };
		// Splits the remaining seconds into days, hours and minutes, dropping any leftover
		// seconds. For example, rest 93780 gives 1 day (86400), leaving 7380, which gives 2 hours
		// (7200), leaving 180, which gives 3 minutes. With no EXP value or a past one, all three
		// stay 0. The bundle pattern receives the three values as arguments 0, 1 and 2.
		if ((expire > 0) && (now != null)) {
			long rest = expire - now.getEpochSecond();
			if (rest > 0) {
				final int SECONDS_DAY = 60 * 60 * 24;
				final int SECONDS_HOUR = 60 * 60;
				final int SECONDS_MINUTE = 60;
				timeFrame[0] = (int) Math.floorDiv(rest, SECONDS_DAY);
				rest = rest % SECONDS_DAY;
				timeFrame[1] = (int) Math.floorDiv(rest, SECONDS_HOUR);
				rest = rest % SECONDS_HOUR;
				timeFrame[2] = (int) Math.floorDiv(rest, SECONDS_MINUTE);
			}
		}
		return MessageFormat.format(result, timeFrame[0], timeFrame[1], timeFrame[2]);
	}

	public String getServerInformation() {
		return LicenseConfig.getInstance().getEnvironmentURL();
	}

	public String getSubscriptionStartDateTime() {
		long ibb = licenseData.getIBB();
		return formatEpochSeconds(ibb);
	}

	public String getSessionStartDateTime() {
		long iat = licenseData.getIAT();
		return formatEpochSeconds(iat);
	}

	public String getHardwareID() {
		return LicenseConfig.getInstance().getHardwareID().getHWIDString();
	}

	public String getRefreshPeriodInMinutes() {
		String result = TILicenseResourceBundle.BUNDLE.getString("entitlement.refreshPeriod.minutes");
		long rfr = licenseData.getRFR();
		long iat = licenseData.getIAT();
		double refreshPeriod = -1;
		// For example, RFR 100 seconds after IAT gives 100/60 = 1.6666…, rounded up at three
		// decimals to 1.667. If RFR is not after IAT, the pattern receives -1.
		if (rfr > iat) {
			int scale = 3;
			BigDecimal bigDecimalAnswer = new BigDecimal((rfr - iat) / 60.0).setScale(scale, RoundingMode.UP);
			refreshPeriod = bigDecimalAnswer.doubleValue();
		}
		return MessageFormat.format(result, refreshPeriod);
	}

	public String getLastRefreshDateTime() {
		long value = 0L;
		// With no refresh time yet, value stays 0, which formatEpochSeconds turns into an empty
		// string.
		if (lastRefreshTime != null) {
			value = lastRefreshTime.getEpochSecond();
		}
		return formatEpochSeconds(value);
	}

	public String getAcessTokenExpirationDateTime() {
		return formatEpochSeconds(authTokenData.getExpiresIn() + authTokenData.getIssuedAt());
	}
}
