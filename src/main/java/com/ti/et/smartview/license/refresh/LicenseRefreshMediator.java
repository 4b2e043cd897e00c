package com.ti.et.smartview.license.refresh;

import com.ti.et.smartview.license.consumption.LicenseValidator;
import com.ti.et.smartview.license.errors.LicenseErrorAction;
import com.ti.et.smartview.license.errors.LicenseErrorCode;
import com.ti.et.smartview.license.errors.TILicenseError;
import com.ti.et.smartview.license.exceptions.TILicenseException;
import com.ti.et.smartview.license.exports.ITILicenseListener;
import com.ti.et.smartview.license.mediator.CommonLicenseMediator;
import com.ti.et.smartview.license.model.LicenseStoreData;
import com.ti.et.smartview.license.storage.LicenseStorageHandler;
import com.ti.et.smartview.license.utils.TILicenseLogger;

import java.time.Instant;

/**
 * Refresh Mediator that will ensure that the refresh logic will be handled 
 * successfully.
 */
public class LicenseRefreshMediator extends CommonLicenseMediator {
	/** Holds the class name for logging purposes. */
	private static final String logTag = LicenseRefreshMediator.class.getName();

	/** Listener that is registered to the SDK client. */
	private ITILicenseListener listener;

	/** Storage handler instance that writes the contents to the OS machine. */
	private LicenseStorageHandler storageHandler;
	
	/**
	 * Constructor.
	 * 
	 * @param li
	 *            Listener that is registered to the SDK client.
	 * @param storage
	 *            Storage handler to save the license information.
	 */
	public LicenseRefreshMediator(ITILicenseListener li, LicenseStorageHandler storage) {
		listener = li;
		storageHandler = storage;
	}

	/**
	 * Handles the refresh failure: deletes the stored license information and 
	 * reports the error back to the listener.
	 * 
	 * @param error
	 *            Error object indicating the failure condition.
	 */
	protected final void handleRefreshFailure(TILicenseError error) {
		TILicenseLogger.logError(logTag, "Refresh Failure");
		
		// Stored license data is deleted before the listener is told, so the listener never sees
		// the old license still on disk.
		deleteLicenseInformationAction(storageHandler);

		listener.validateLicenseResult(error);
	}
	
	/**
	 * Performs the license refresh operation.
	 *
	 * @return TILicenseError Error object indicating the failure condition or <code>null</code> if success.
	 */
	protected final TILicenseError refreshLicense() {
		TILicenseError error = null;
		
		// One timestamp is used for both the check and the saved refresh time, so they agree.
		Instant localRefreshTime = Instant.now();

		/* Validate that it is possible to perform a refresh operation. */
		if (!LicenseValidator.validateLicenseRefresh(LicenseStoreData.getInstance().getLicenseData(), 
				null, localRefreshTime)) {
			// The error is not returned here; the refresh is still tried, and this error only
			// decides how a later exception is handled.
			error = new TILicenseError(LicenseErrorCode.TI_RefreshError, LicenseErrorAction.REFRESH_SHUTDOWN);
		}

		// If refreshAction succeeds the method returns null even when the check above failed.
		try {
			/* Handling of consumption and authorization refresh errors. */
			refreshAction(localRefreshTime);
			
			/* Modify the last refresh time after operations only if success. */
			LicenseStoreData.getInstance().setLastRefreshTime(localRefreshTime);

			boolean res = saveLicenseInformationAction(storageHandler);
			TILicenseLogger.logDetail(logTag, "License Refresh Save: " + res);
		} catch (TILicenseException licExc) {
			// Entitlement errors, or any failure after a failed check, stop refreshing. A network
			// failure keeps the earlier error, which may be null, and then means success.
			if (licExc.getErrorType() == TILicenseException.LicenseErrorType.ENTITLEMENT_ERROR || error != null) {
				licExc.setErrorAction(LicenseErrorAction.REFRESH_SHUTDOWN);

				if (licExc.getErrorCode() != LicenseErrorCode.TI_NetworkFailure) {
					error = toLicenseError(licExc);
				}

				// Drops the token-updated flag before returning; the finally block does the same
				// again.
				LicenseStoreData.getInstance().restoreTokenUpdated();

				return error;
			} else {
				// For other errors a token refreshed along the way is still saved, and the refresh
				// time moves forward, so the thread keeps its schedule.
				if (LicenseStoreData.getInstance().isTokenUpdated()) {
					boolean res = saveLicenseInformationAction(storageHandler);
					TILicenseLogger.logDetail(logTag, "Authorization Refresh Save: " + res);
				}

				LicenseStoreData.getInstance().setLastRefreshTime(localRefreshTime);
			}
		} finally {
			LicenseStoreData.getInstance().restoreTokenUpdated();
		}

		return null;
	}

}
