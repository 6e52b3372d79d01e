package com.android.LGSetupWizard.vzw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.data.SetupData;
import com.android.LGSetupWizard.util.TargetInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ReadyToGoTest extends VzwTest {

    private static void app(Intent intent, String pkg) {
        install(pkg);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        shadowOf(Device.app().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** Runs the exit step and gives what it started, this app's own steps left out. */
    private static List<String> exit() {
        while (Device.nextStarted() != null) {
        }
        // the device's home app
        app(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .addCategory(Intent.CATEGORY_DEFAULT), "com.example.home");
        Device.start(new Intent("com.android.LGSetupWizard.EXIT"));
        List<String> started = new ArrayList<>();
        for (Intent i = Device.nextStarted(); i != null; i = Device.nextStarted()) {
            started.add(i.getComponent() != null ? i.getComponent().getPackageName() : i.getAction());
        }
        return started;
    }

    @Test
    public void doneFinishesSetup() {
        Activity screen = start("READY_TO_GO");
        assertEquals(screen.getString(R.string.ready_to_go_desc),
                ((TextView) screen.findViewById(R.id.ready_to_go_desc)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.vzw_cloud).getVisibility());
        ViewGroup root = screen.findViewById(R.id.rootLayout);
        TextView done = (TextView) ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(1);
        assertEquals(screen.getString(R.string.vzw_setup_complete_btn), done.getText().toString());
        done.performClick();
        assertMove("NEXT", "0");
        assertFalse(exit().contains("com.vzw.hss.myverizon"));
    }

    @Test
    public void myVerizonOpensAfterSetup() {
        app(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.vzw.hss.myverizon"), "com.vzw.hss.myverizon");
        start("READY_TO_GO").findViewById(R.id.my_vzw).performClick();
        assertMove("NEXT", "0");
        assertTrue(SetupData.getInstance().getMyVZWClicked());
        assertTrue(exit().contains("com.vzw.hss.myverizon"));
        assertFalse(SetupData.getInstance().getMyVZWClicked());
    }

    /** The cloud row shows only with the cloud app on a prepaid model or a tablet. */
    @Test
    public void cloudRow() {
        app(new Intent("com.vcast.mediamanager.ACTION_SETTINGS"), "com.vcast.mediamanager");
        assertEquals(View.GONE, start("READY_TO_GO").findViewById(R.id.vzw_cloud).getVisibility());
        TargetInfo.sCharacter = "tablet";
        assertEquals(View.VISIBLE, start("READY_TO_GO").findViewById(R.id.vzw_cloud).getVisibility());

        TargetInfo.sCharacter = "";
        model(true, true);
        Activity screen = start("READY_TO_GO");
        assertEquals(screen.getString(R.string.ready_to_go_desc_prepaid),
                ((TextView) screen.findViewById(R.id.ready_to_go_desc)).getText().toString());
        screen.findViewById(R.id.vzw_cloud).performClick();
        assertMove("NEXT", "0");
        assertTrue(exit().contains("com.vcast.mediamanager.ACTION_SETTINGS"));
        assertFalse(SetupData.getInstance().getVZWCloudClicked());
    }
}
