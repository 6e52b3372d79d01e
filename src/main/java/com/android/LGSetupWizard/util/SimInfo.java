/*
 * Collects SIM and device identity from TelephonyManager, system properties and the vendor UICC
 * library. getMccCode and getMncCode split the SIM operator string into its first three characters
 * and the rest. isComcastSIM combines those codes with the card's GID1 to recognise one specific
 * SIM on CCT builds. convertSimState turns the text state carried by a SIM state broadcast into
 * SetupConstant codes.
 */
package com.android.LGSetupWizard.util;

import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.LGSetupWizard.data.SetupConstant;
import com.lge.uicc.LGUiccCard;

public class SimInfo {

    private static final String TAG = "[Setup]" + SimInfo.class.getSimpleName();

    /**
     * Compared, ignoring case, with the GID1 value read from the card.
     */
    private static final String CCT_GID ="BA01450000000000";
    private static final String MCC_USA = "311";
    private static final String MCC_NETHERLANDS = "204";
    private static final String MNC_VZW = "480";
    private static final String MNC_VODAFONE = "04";

    public static int getSIMState(Context context) {
        // Returned unchanged when no TelephonyManager is available.
        int simState = TelephonyManager.SIM_STATE_UNKNOWN;
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telMgr != null) {
            simState = telMgr.getSimState();
        }

        return simState;
    }

    public static String getSIMId(Context context) {
        // Empty when no TelephonyManager is available. Otherwise the value from getSimSerialNumber
        // is returned as is.
        String iccId = "";
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        if(telephonyManager != null){
            iccId = telephonyManager.getSimSerialNumber();
        }
        return iccId;
    }

    public static String getIccId(){
        String iccid;
        iccid = SystemProperties.get("persist.sys.iccid-mcc");
        // SystemProperties.get returns an empty string for an unset key, so the fallback property
        // is read only when the first one is unset or empty.
        if ( "".equals(iccid)){
            iccid = SystemProperties.get("ril.temp.countrycodeforoneimage");
            Log.d(TAG, "Iccid is empty!! convert to CountryCode!");
        }
        return iccid;
    }

    public static String getIMEI(Context context) {
        String imei = "";
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        if(telephonyManager != null){
            imei = telephonyManager.getDeviceId();
        }
        return imei;
    }

    public static String getMccCode(Context context) {
        // "0" is returned when the operator string is null or shorter than three characters. For
        // example, "311480" gives "311".
        String retValue = "0";
        String mccCode = null;

        String simOperator = ((TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();

        if (simOperator != null && simOperator.length() >= 3) {
            mccCode = simOperator.substring(0, 3);
        }

        if (mccCode != null && !TextUtils.isEmpty(mccCode)) {
            retValue = mccCode;
        }

        Log.d(TAG, "[getMccCode] Mcc Code = " + retValue);

        return retValue;
    }

    public static String getMncCode(Context context) {
        String retValue = "0";
        String mncCode = null;

        String simOperator = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();

        if (simOperator != null && simOperator.length() >= 3) {
            // Everything after the third character is the MNC: "311480" gives "480" and "20404"
            // gives "04". An operator of exactly three characters gives an empty string, which
            // becomes "0" below.
            mncCode = simOperator.substring(3);
        }

        if (mncCode != null && !TextUtils.isEmpty(mncCode)) {
            retValue = mncCode;
        }

        Log.d(TAG, "[getMncCode] Mnc Code = " + retValue);

        return retValue;
    }

    // Maps the ICC state extra to this app's SIM state codes
    public static int convertSimState(Intent intent) {
        String stateExtra = intent.getStringExtra("ss");
        Log.i(TAG, "[convertSimState] SIM state changed : " + stateExtra);

        // A missing "ss" extra or any unlisted text falls through to SIM_STATE_ETC, because
        // "ABSENT".equals(null) and the other comparisons are all false.
        int simState = SetupConstant.SIM_STATE_ETC;
        if ("ABSENT".equals(stateExtra)) {
            simState = SetupConstant.SIM_STATE_ABSENT;
        } else if ("READY".equals(stateExtra)) {
            simState = SetupConstant.SIM_STATE_READY;
        } else if ("LOCKED".equals(stateExtra)) {
            simState = SetupConstant.SIM_STATE_LOCKED;
        } else if ("LOADED".equals(stateExtra)) {
            simState = SetupConstant.SIM_STATE_LOADED;
        } else if ("NOT_READY".equals(stateExtra)) {
            simState = SetupConstant.SIM_STATE_NOT_READY;
        } else if ("CARD_IO_ERROR".equals(stateExtra)) {
            simState = SetupConstant.SIM_STATE_ERROR;
        }

        return simState;
    }

    public static String getGid(){
        // A new LGUiccCard is created on every call, and nothing is cached here.
        LGUiccCard lgUiccCard = new LGUiccCard();
        return lgUiccCard.getGid1();
    }

    public static boolean isComcastSIM(Context context){
        boolean result = false;
        // Only CCT builds check the SIM. On any other operator the result stays false without
        // reading the MCC, MNC or GID.
        if (TargetInfo.CCT.equalsIgnoreCase(TargetInfo.sOperator)) {
            String mccCode = SimInfo.getMccCode(context);
            String mncCode = SimInfo.getMncCode(context);
            String gid = getGid();
            Log.i(TAG, "[isComcastSIM] mcc = " + mccCode + ", mnc = " + mncCode
                    + ", gid = " + gid);

            // The GID must match first. Then either the MCC_USA/MNC_VZW pair or the
            // MCC_NETHERLANDS/MNC_VODAFONE pair is accepted. For example, "311"/"480" with a
            // matching GID returns true, while "311"/"04" does not.
            if (CCT_GID.equalsIgnoreCase(gid)) {
                if (MCC_USA.equals(mccCode)
                        && MNC_VZW.equals(mncCode)) {
                    result = true;
                } else if (MCC_NETHERLANDS.equals(mccCode)
                        && MNC_VODAFONE.equals(mncCode)) {
                    result = true;
                }
            }
        }
        return result;
    }
}
