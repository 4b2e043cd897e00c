/*
 * Actions attached to license errors, each holding a fixed integer from 0 to 4.
 */
package com.ti.et.smartview.license.errors;

public enum LicenseErrorAction {
    NO_ACTION(0), CLOSE_ACTION(1), SIGNOUT_ACTION(2), FORCE_SIGNOUT_ACTION(
            3), REFRESH_SHUTDOWN(4);

    private int value;

    LicenseErrorAction(int value) {
        this.value = value;
    }

    public final int getErrorAction() {
        return this.value;
    }
}
