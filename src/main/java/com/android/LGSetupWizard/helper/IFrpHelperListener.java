/*
 * FrpHelper calls this after its background FRP check has published its result.
 */
package com.android.LGSetupWizard.helper;

public interface IFrpHelperListener {
    void updateFrpData();
}
