/*
 * Stand-in for the device firmware's internal resource ids (not served by any registry). Only
 * Resources.getSystem() reads them, so each points at a framework boolean of the same meaning:
 * a debug switch that is off by default.
 */
package com.lge.internal;

public final class R {
    public static final class bool {
        public static final int config_logging_setupwizard_enable =
                com.android.internal.R.bool.config_debugEnableAutomaticSystemServerHeapDumps;
    }
}
