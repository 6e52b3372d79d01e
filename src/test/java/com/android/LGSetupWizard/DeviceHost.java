/*
 * Sets up the test application. On create it registers two firmware service objects on the base
 * context under their service names, then registers itself for activity lifecycle callbacks. Each
 * time an activity resumes, the shadowed ActivityManager's task list is replaced by a single task
 * whose top activity is the resumed one, so code that reads running tasks sees the screen in
 * front. The other callbacks do nothing.
 */
package com.android.LGSetupWizard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.StatusBarManagerEx;
import android.content.Context;
import android.os.Bundle;

import com.lge.sprint.service.ExtensionManager;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.Collections;

/**
 * The device's part under Robolectric, for every test and the start: the firmware's services
 * registered the way the device hands them in, and the running-task list kept on the activity
 * in front.
 */
public class DeviceHost extends Application implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onCreate() {
        super.onCreate();
        // Robolectric's ShadowContextImpl keeps these objects, and getSystemService on this
        // context returns them for the given names.
        ShadowContextImpl context = Shadow.extract(getBaseContext());
        context.setSystemService(Context.STATUS_BAR_SERVICE, new StatusBarManagerEx(this));
        context.setSystemService(ExtensionManager.getServiceName(), new ExtensionManager());
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The list always has one element: each resume replaces it, and pausing leaves the last
        // resumed activity on top.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf((ActivityManager) getSystemService(ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /**
     * The remaining callbacks are required by the interface and are left empty.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
