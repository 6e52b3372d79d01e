/*
 * Holds the shared constants of the setup wizard: numeric stage, SIM-state, PCO, display-mode and
 * view-type codes, system property keys, the package, class and action names of other apps, and
 * the wizard script's action and key strings. Nothing here has state or behaviour beyond one field
 * computed at class load. SetupData stores SIM_STATE_* values, SetupNextIntent builds its intents
 * with WIZARD_SCRIPT_NEXT, and the log tags of all three data classes start with TAG_PRIFIX.
 */
package com.android.LGSetupWizard.data;

import android.os.Build;

public class SetupConstant {

    /** Process stage */
    public static final int ACTION_FIRST                   = 0;
    public static final int ACTION_SECOND                  = 1;
    public static final int ACTION_THIRD                   = 2;

    /**
     * Each class prepends this to its simple name to form its log tag, so SetupData logs under
     * "[Setup]SetupData".
     */
    public static final String TAG_PRIFIX                   = "[Setup]";

    /** Enabled on every build type except "user" */
    public static final boolean DEBUG                       = !"user".equals(Build.TYPE) ;

    public static final int SIM_RECOVER_REBOOT              = 3000;

    /** System Property */
    public static final String CARRIERID                    = "ro.home.operator.carrierid";
    public static final String PROPERTY_NOSIM               = "persist.sys.locale.nosim";
    public static final String PROPERTY_LANG_SELECTION        = "persist.sys.cust.langselect";
    public static final String PROPERTY_ROUND_SEARCH_WIDGET   = "ro.lge.round_search_widget";

    public static final String CHAMELEON = "Chameleon";

    public static final String SMART_CA_CONFIG              = "persist.sys.appbox.smartca";
    public static final String SMART_CA_APP                 = "com.lge.appbox.initial.InitialSetupManager";
    public static final String SMART_CA_SERVICE             = "com.lge.appbox.initial.InitialRecoveryService";

    /** Package */
    public static final String PACKAGE_LG_SETUP_WIZARD      = "com.android.LGSetupWizard";
    public static final String PACKAGE_LG_SETUP_VIEW        = "com.lge.LGSetupView";
    /**
     * Concatenating two constants still gives a compile-time constant, so the full name is inlined
     * into every class that uses it. Those classes must be recompiled to see a change to the
     * package string.
     */
    public static final String CLASS_WEBVIEW_ACTIVITY       = PACKAGE_LG_SETUP_VIEW + ".WebViewActivity";

    public static final String PACKAGE_DSS                  = "com.sprint.dsa";
    public static final String PACKAGE_WIFI_SETTINGS        = "com.lge.wifisettings";
    /**
     * This is built from PACKAGE_WIFI_SETTINGS, so changing that package also changes this class
     * name.
     */
    public static final String CLASS_ASM                    = PACKAGE_WIFI_SETTINGS + ".TmusNetworkManagerActivity";
    public static final String PACKAGE_TPHONE               = "com.skt.prod.dialer";
    public static final String PACKAGE_MYPLACE              = "com.lge.myplace";
    public static final String PACKAGE_GTP                  = "com.qualcomm.location.XT";
    public static final String GTP_SERVICE_ACTION           = "izat.xt.srv.FORCE_OPTIN";
    public static final String PACKAGE_ACTIVATION           = "com.lge.activation";

    /* Package - Emergency Call */
    public static final String PACKAGE_EMERGENCY_CALL       = "com.android.phone";
    public static final String CLASS_EMERGENCY_CALL         = PACKAGE_EMERGENCY_CALL + ".EmergencyDialer";

    /* Package - D-HOME */
    public static final String PACKAGE_DCM_HOME             = "com.nttdocomo.android.dhome";
    /**
     * The name is written out in full rather than built from PACKAGE_DCM_HOME, so changing that
     * package constant does not update it; CLASS_AU_HOME below works the same way.
     */
    public static final String CLASS_DCM_HOME               = "com.nttdocomo.android.dhome.HomeActivity";

    /* Package - AU HOME */
    public static final String PACKAGE_AU_HOME              = "com.kddi.android.auhomelauncher";
    public static final String CLASS_AU_HOME                = "com.kddi.android.auhomelauncher.Launcher";

    /* Package - AppBox */
    public static final String APP_BOX_PACKAGE              = "com.lge.appbox.client";

    /* Package - Update Center (AppBox) */
    public static final String UPDATE_CENTER_PACKAGE        = "com.lge.appbox.client";
    /**
     * UPDATE_CENTER_PACKAGE is the same string as APP_BOX_PACKAGE, so this class sits in that one
     * package. UPDATE_CENTER_SERVICE below is written out in full under a different prefix.
     */
    public static final String UPDATE_CENTER_APP            = UPDATE_CENTER_PACKAGE + ".DpPreloadIntro";
    public static final String UPDATE_CENTER_SERVICE        = "com.lge.appbox.service.DpPreloadNotiService";

    /* Packgae - Home */
    public static final String PACKAGE_HOME3                = "com.lge.launcher3";
    public static final String CLASS_HOME3                  = PACKAGE_HOME3 + ".LauncherExtension";

    /* Packgae - AppDrawer */
    public static final String PACKAGE_APP_DRAWER_HOME      = "com.lge.launcher3";
    /**
     * PACKAGE_APP_DRAWER_HOME equals PACKAGE_HOME3, so the two launcher entries differ only in the
     * class each names.
     */
    public static final String CLASS_APP_DRAWER_HOME        = PACKAGE_APP_DRAWER_HOME + ".AllAppsLauncherExtension";

    /* Packgae - MLT */
    public static final String PACKAGE_MLT                  = "com.lge.mlt";

    /* Packgae - FOTA */
    public static final String PACKAGE_FOTA                 = "com.lge.lgdmsclient";

    /* Packgae - GMS PLAY STORE */
    public static final String PACKAGE_GMS_PLAY_STORE       = "com.android.vending";  // Play Store

    /* Packgae - VZW Cloud(vCast) */
    public static final String PACKAGE_VZW_CLOUD            = "com.vcast.mediamanager";
    /**
     * This is an action string, not a class name: the package name followed by ".ACTION_SETTINGS".
     */
    public static final String ACTION_VZW_CLOUD             = PACKAGE_VZW_CLOUD + ".ACTION_SETTINGS";

    /* Packgae - uPlus Terms */
    public static final String PACKAGE_UPLUS_TERMS          = "com.cnas.service";
    public static final String CLASS_UPLUS_TERMS            = PACKAGE_UPLUS_TERMS + ".activity.CNasDummyActivity";

    /* Packgae - VZW Security and Privacy */
    public static final String PACKAGE_VZW_SECURITY_AND_PRIVACY = "com.securityandprivacy.android.verizon.vms";

    /** File Path */
    public static final String FILE_PATH_GDPR = "system/etc/gdpr.xml";

    /** Data Carrier */
    public static final String PROPERTY_PCO                   = "persist.lg.data.internet_pco";
    /**
     * This is the same key string as PROPERTY_PCO, so either name reads the same property.
     */
    public static final String SYSTEM_PROPERTY_PCO_VALUE = "persist.lg.data.internet_pco";
    /**
     * The listed codes are 0, 2, 3 and 5, and PCO_NONE uses -1 so it cannot collide with any of
     * them.
     */
    public static final int PCO_0 = 0;
    public static final int PCO_2 = 2;
    public static final int PCO_3 = 3;
    public static final int PCO_5 = 5;
    public static final int PCO_NONE = -1;

    /**
     * FULL_VISION_MODE_NONE uses -1, outside the 0 and 1 of the off and on codes, so it cannot be
     * mistaken for either.
     */
    public static final int FULL_VISION_MODE_NONE = -1;
    public static final int FULL_VISION_MODE_OFF = 0;
    public static final int FULL_VISION_MODE_ON = 1;

    /**
     * The codes are consecutive from 0 to 9. SetupData starts at SIM_STATE_UNKNOWN (0) and stores
     * whatever int a caller passes, without checking this range.
     */
    public static final int SIM_STATE_UNKNOWN = 0;
    public static final int SIM_STATE_NOT_READY = 1;
    public static final int SIM_STATE_ABSENT = 2;
    public static final int SIM_STATE_READY = 3;
    public static final int SIM_STATE_LOADED = 4;
    public static final int SIM_STATE_LOCKED = 5;
    public static final int SIM_STATE_ERROR = 6;
    public static final int SIM_STATE_IMSI = 7;
    public static final int SIM_STATE_IMSI_M = 8;
    public static final int SIM_STATE_ETC = 9;

    /** View types */
    public static final int VIEW_TYPE_HFA_ERROR = -1;
    /**
     * Codes in this group are not unique: VIEW_TYPE_HFA_SKIP and
     * VIEW_TYPE_POA_RESTRICTED_BY_BUSINESS are both 1, and VIEW_TYPE_ERROR equals
     * VIEW_TYPE_HFA_START at 0. A stored value therefore cannot tell a pair apart, and one switch
     * cannot use both names of a pair as case labels.
     */
    public static final int VIEW_TYPE_HFA_START = 0;
    public static final int VIEW_TYPE_HFA_SKIP = 1;
    public static final int VIEW_TYPE_POA_RESTRICTED_BY_BUSINESS = 1;

    public static final int VIEW_TYPE_POA_AUTHENTICATION_NEEDED = 2;
    public static final int VIEW_TYPE_POA_LOST_OR_STOLEN = 3;
    public static final int VIEW_TYPE_CANCEL_BB_PORTAL = 4;
    public static final int VIEW_TYPE_ACTIVATION_FAIL = 5;
    public static final int VIEW_TYPE_WIFI_NO_CONNECTION = 6;
    public static final int VIEW_TYPE_BB_PORTAL_DESCRIPTION = 7;
    public static final int VIEW_TYPE_ERROR = 0;

    /** Wizard mangager script information */
    public static final String WIZARD_SCRIPT_NEXT       = "com.android.wizard.NEXT";
    public static final String WIZARD_SCRIPT_RESULT_VALUE   = "com.android.setupwizard.ResultCode";
    public static final String FORWARD                  = "forward";
    public static final String BACKWARD                 = "backward";
    public static final String DIRECTION                = "direction";
    /**
     * This is a string name, separate from the int FULL_VISION_MODE_* codes above, and those codes
     * are not derived from it.
     */
    public static final String FULL_VISION_MODE = "full_vision_mode";
}
