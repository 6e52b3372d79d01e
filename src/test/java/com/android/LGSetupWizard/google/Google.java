package com.android.LGSetupWizard.google;

import static com.android.LGSetupWizard.Device.WIZARD;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.android.LGSetupWizard.Device;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

/** Google's setup wizard and the device around it, as these tests play them. */
final class Google {
    static final String NEXT = "com.android.wizard.NEXT";
    static final String RESULT_CODE = "com.android.setupwizard.ResultCode";

    private Google() {
    }

    /** An intent as Google's wizard script starts a step: the wizard extras of step actionId. */
    static Intent step(String action, String actionId) {
        Bundle bundle = new Bundle();
        bundle.putString("stack", "lg_setup");
        return new Intent(action).putExtra("wizardBundle", bundle).putExtra("firstRun", true)
                .putExtra("scriptUri", "android.resource://com.google.android.setupwizard/raw/wizard_script")
                .putExtra("actionId", actionId).putExtra("theme", "glif_v3");
    }

    /** Google's wizard manager is on the device and takes com.android.wizard.NEXT. */
    static void install() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.google.android.setupwizard";
        info.activityInfo.name = "com.google.android.setupwizard.WizardManager";
        shadowOf(Device.app().getPackageManager()).addResolveInfoForIntent(new Intent(NEXT), info);
    }

    /** Google's wizard starts the LG setup as its step "lg_setup"; its first screen is taken. */
    static void startSetup() {
        install();
        Device.start(step(WIZARD + "START", "lg_setup"));
        Device.nextStarted();
    }

    static void deviceOwner() {
        DevicePolicyManager dpm = (DevicePolicyManager) Device.app()
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setDeviceOwner(new ComponentName("com.example.dpc", "com.example.dpc.Admin"));
    }

    /** The device's policy service names the device owner, as the framework's does. */
    @Implements(DevicePolicyManager.class)
    public static class OwnerNamingPolicyManager extends ShadowDevicePolicyManager {
        @Implementation
        protected String getDeviceOwnerNameOnAnyUser() {
            ComponentName owner = getDeviceOwnerComponentOnAnyUser();
            return owner == null ? null : owner.getPackageName();
        }
    }
}
