/*
 * Stand-in for the device firmware's resource ids (not served by any registry). The firmware's
 * boolean configs are kept in this app's res/values/bools.xml, so a lookup through the app's
 * resources finds them.
 */
package com.lge;

public final class R {
    public static final class bool {
        public static final int config_vzw_prepaid_phone = com.android.LGSetupWizard.R.bool.config_vzw_prepaid_phone;
        public static final int config_support_vzw_pco = com.android.LGSetupWizard.R.bool.config_support_vzw_pco;
        public static final int config_miniactivity_enabled = com.android.LGSetupWizard.R.bool.config_miniactivity_enabled;
    }
}
