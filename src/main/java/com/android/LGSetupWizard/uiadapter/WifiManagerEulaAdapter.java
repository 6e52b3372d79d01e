/*
 * Shows a EULA screen from CRK_WM_EULA_PACKAGE during setup when that package is installed at a
 * high enough version. onCreate checks presence and then the version through isSupportableVersion,
 * and it skips and finishes if either fails. startWifiManagerEula launches by action plus explicit
 * class, with an extra marking the run as part of setup. onActivityResult then advances.
 */
package com.android.LGSetupWizard.uiadapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.LGSetupWizard.util.PackageUtil;

public class WifiManagerEulaAdapter extends BaseAdapter {
    private static final String TAG = "[Setup]" + WifiManagerEulaAdapter.class.getSimpleName();

    private static final String CRK_WM_EULA_PACKAGE = "com.smithmicro.netwise.director.cricket";
    private static final String CRK_WM_EULA_COMPONENT = "com.smithmicro.mnd.UserAcceptance";
    private static final String CRK_WM_EULA_ACTION = "com.smithmicro.mnd.UserAcceptance";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "[onCreate]checkingPkg = " + CRK_WM_EULA_PACKAGE);

        // The || short-circuits, so the version code is fetched only for an installed package. An
        // installed package that is too old takes this same skip path.
        if (!PackageUtil.isPackageExist(this, CRK_WM_EULA_PACKAGE) || !isSupportableVersion()) {
            Log.e(TAG, "Cricket WifiManager Eula package does not exist!!");
            skip();
            finish();
        } else {
            startWifiManagerEula();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "[onActivityResult] requestCode = " + requestCode + ", resultCode = " + resultCode);

        // Every result code, accepted or not, advances. The screen is finished only for
        // REQUEST_CODE.
        if (REQUEST_CODE == requestCode) {
            goNextPage();
            finish();
        }
    }

    private boolean isSupportableVersion() {
        // Minimum accepted version code. The comparison is inclusive, so a package reporting
        // exactly this value passes, while a lower value such as 302040119 fails.
        int VERSION_WM_EULA = 302040120;
        int versionCode = PackageUtil.getPackageVersionCode(this, CRK_WM_EULA_PACKAGE);
        Log.d(TAG, "[isSupportableVersion]versioncode = " + versionCode);
        return versionCode >= VERSION_WM_EULA;
    }

    private void startWifiManagerEula() {
        Intent intent = new Intent(CRK_WM_EULA_ACTION);
        // setClassName pins the target inside CRK_WM_EULA_PACKAGE, so the action string alone does
        // not choose the activity.
        intent.setClassName(CRK_WM_EULA_PACKAGE, CRK_WM_EULA_COMPONENT);
        intent.putExtra("run-as-setupwiz", true);
        startActivityForResult(intent, REQUEST_CODE);
        Log.i(TAG, "[startWifiManagerEula]");
    }
}
