/*
 * Unchecked exception carrying a message, named for forced app upgrades.
 */
package com.gartenex.android.core.service.exception;

public class AppForceUpgradeException extends RuntimeException {

    public AppForceUpgradeException(String message) {
        super(message);
    }
}
