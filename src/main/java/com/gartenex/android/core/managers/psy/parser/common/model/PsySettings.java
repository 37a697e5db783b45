/*
 * Wraps a single maintenance record that is created up front, so getMaintenance never returns
 * null. Callers fill it in place, since there is no setter.
 */
package com.gartenex.android.core.managers.psy.parser.common.model;

public class PsySettings {

    PsyMaintenance maintenance = new PsyMaintenance();

    public PsyMaintenance getMaintenance() {
        return maintenance;
    }

    @Override
    public String toString() {
        String retVal = "";
        retVal += "\nMAINTENANCE:\n";
        retVal += maintenance.toString();
        return retVal;
    }
}
