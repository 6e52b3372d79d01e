package com.android.LGSetupWizard;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.HashMap;
import java.util.Map;

/**
 * The firmware's boolean configs (com.lge.R.bool) of the model under test, for tests that run
 * with this shadow; configs not set here read as the app has them.
 */
@Implements(Resources.class)
public class FirmwareConfig extends ShadowResources {
    public static final Map<Integer, Boolean> BOOLS = new HashMap<>();
    @RealObject
    private Resources mReal;

    @Implementation
    protected boolean getBoolean(int id) {
        Boolean value = BOOLS.get(id);
        return value != null ? value : reflector(Original.class, mReal).getBoolean(id);
    }

    @ForType(Resources.class)
    interface Original {
        @Direct
        boolean getBoolean(int id);
    }
}
