package com.ti.et.smartview.license.refresh;

import com.ti.et.smartview.license.errors.TILicenseError;
import com.ti.et.smartview.license.exports.ITILicenseListener;
import com.ti.et.smartview.license.model.LicenseStoreData;
import com.ti.et.smartview.license.storage.LicenseStorageHandler;
import com.ti.et.smartview.license.utils.TILicenseLogger;

/**
 * Handler that will keep track of the refresh operation of the authorization 
 * token.
 */
public class TIRefreshHandler extends Thread {
	/** Holds the class name for logging purposes. */
	private static final String logTag = TIRefreshHandler.class.getName();
	
	/** Thread control whether or not it will keep running or shutdown the 
	 * refresh thread. */
	private volatile boolean active;

	/** Thread control whether or not it is waiting to refresh process. */
	private volatile boolean paused;

	/** Thread control whether or not it is executing the refresh process. */
	private volatile boolean executing;

	/** License refresh period. */
	private long refreshPeriod;

	/** License refresh mediator instance responsible for handling the refresh
	 * process. */
	private LicenseRefreshMediator refreshMediator;

	/**
	 * Constructor.
	 * 
	 * @param li
	 *            Listener that is registered to the SDK client
	 * @param storage
	 *            Storage handler to save the license information.
	 */
	public TIRefreshHandler(ITILicenseListener li, LicenseStorageHandler storage) {
		// Constructing the object does not start the thread; start() must be called. The first
		// period is read from the license data present now.
		super("refresh-thread");
		refreshMediator = new LicenseRefreshMediator(li, storage);
		active = true;
		refreshPeriod = updateRefresh();
	}

	@Override
	public void run() {
		// The first refresh happens only after one full period, never right away.
		if (!waitRefreshPeriod()) {
			return;
		}

		while (active) {
			// While paused, each pass just sleeps for the last known period and then checks again.
			if (!paused) {
				TILicenseError error = null;
				executing = true;
				TILicenseLogger.logInfo(logTag, "Executing Refresh Status: " + executing);

				// Any error stops the loop for good: active is cleared before the failure is
				// handled, and continue then leaves the loop.
				if ((error = refreshMediator.refreshLicense()) != null) {
					active = false;
					refreshMediator.handleRefreshFailure(error);
					continue;
				} else {
					// The period is read again after every success, since the refresh may change
					// the license times.
					refreshPeriod = updateRefresh();
				}
			}

			executing = false;
			TILicenseLogger.logInfo(logTag, "Executing Refresh Status: " + executing);

			/* The loop condition decides whether to keep running. */
			waitRefreshPeriod();
		}

		TILicenseLogger.logDetail(logTag, "Refresh process stopped");
	}

	/**
	 * Method responsible for invoking sleep of current thread and the waiting 
	 * of refresh.
	 *
	 * @return Whether or not the full refresh period was waited.
	 */
	private boolean waitRefreshPeriod() {
		try {
			if (!active) {
				return false;
			}
			
			TILicenseLogger.logDetail(logTag, "Refresh period: " + refreshPeriod + " (ms)");
			Thread.sleep(refreshPeriod);
			return true;
		} catch (InterruptedException ignore) {
			// An interrupt that is not a shutdown also returns false; run ignores this value
			// inside the loop, so the loop just goes on.
			if (!active) {
				TILicenseLogger.logDetail(logTag, "Refresh period is shutdown");
				return false;
			}
		}

		return false;
	}
	
	/**
	 * Method responsible for updating the refresh timer.
	 * 
	 * @return The refresh period in milliseconds.
	 */
	public final long updateRefresh() {
		long iat = 0;
		long rfr = 0;

		if (LicenseStoreData.getInstance().getLicenseData() != null) {
			rfr = LicenseStoreData.getInstance().getLicenseData().getRFR();
			iat = LicenseStoreData.getInstance().getLicenseData().getIAT();
		}

		// rfr and iat are taken as seconds. Example: iat 1000, rfr 4600 gives 3600 s, so 3,600,000
		// ms.
		long refresh = rfr - iat;

		// With no license data, or rfr not after iat, the period falls back to 60 s.
		return refresh <= 0 ? 60000 : refresh * 1000;
	}

	/**
	 * Returns if the refresh thread is active or not.
	 * 
	 * @return Whether or not is active.
	 */
	public boolean isRefreshActive() {
		return active;
	}

	/**
	 * Returns if the refresh thread refresh process is executing or not. That means 
	 * that it is not waiting for next refresh timeout.
	 * 
	 * @return Whether or not is executing.
	 */
	public boolean isRefreshExecuting() {
		return executing;
	}

	/**
	 * Pauses the refresh thread until restored.
	 */
	public void pause() {
		TILicenseLogger.logDetail(logTag, "Pausing the refresh period");
		paused = true;
	}

	/**
	 * Shuts down the refresh thread.
	 */
	public void shutdown() {
		TILicenseLogger.logDetail(logTag, "Shutting down refresh period");
		active = false;
		// The interrupt wakes the sleep at once, so shutdown does not wait out the rest of the
		// period.
		this.interrupt();
	}

	/**
	 * Restores the refresh thread safely and continues the license validity checks.
	 */
	public void restore() {
		TILicenseLogger.logDetail(logTag, "Re-start refresh period");
		paused = false;
	}

	/**
	 * Performs a join operation to wait until current job ends in order to be 
	 * safe to continue with the execution.
	 * 
	 * @return Whether or not is safe to continue.
	 */
	public boolean waitForCompletion() {
		TILicenseLogger.logInfo(logTag, "Wait until final refresh ends");

		try {
			// Does not interrupt, so join may block until the current sleep ends.
			active = false;
			this.join();
		} catch (InterruptedException ex) {
			TILicenseLogger.logDetail(logTag, "Error while waiting for process to be completed: " + ex.getMessage());
			return false;
		}

		return true;
	}

}
