/*
 * Holds build-target identifiers: string constants for operators, countries and regions, and
 * static fields loaded from ro.build system properties. The fields are read once, when the class
 * is first loaded. The is* helpers compare them against the constants, and other classes such as
 * SimInfo and StatusBarUtil compare sOperator directly. An unset property reads as an empty
 * string, which matches none of the constants, so every helper returns false on such a build.
 */
package com.android.LGSetupWizard.util;

import android.os.SystemProperties;

public class TargetInfo {

    public static final String OPEN = "OPEN";
    public static final String ORG = "ORG";
    public static final String GLOBAL = "GLOBAL";
    public static final String EU = "EU";
    public static final String LRA = "LRA";
    public static final String UNF = "UNF";
    public static final String MPCS = "MPCS";
    /**
     * Lowercase, and matched against ro.build.characteristics ignoring case.
     */
    public static final String TABLET = "tablet";
    public static final String CA = "CA";
    public static final String BM = "BM";

    public static  final String AIO = "AIO";
    public static final String CIS = "CIS";

    public static final String US = "US";
    public static final String KR = "KR";
    public static final String CN = "CN";
    public static final String JP = "JP";
    public static final String UK = "UK";
    public static final String AU = "AU";
    public static final String NZ = "NZ";
    public static final String RO = "RO";
    public static final String FR = "FR";
    public static final String HK = "HK";
    public static final String TEL = "TEL";

    public static final String SKT = "SKT";
    public static final String KT = "KT";
    public static final String LGU = "LGU";

    public static final String VDF = "VDF";
    public static final String TMN = "TMN";
    public static final String TRF = "TRF";
    public static final String CRK = "CRK";
    public static final String MEO = "MEO";
    public static final String DCM = "DCM";
    public static final String VZW = "VZW";
    public static final String SCA = "SCA";
    public static final String ACG = "ACG";
    public static final String ATT = "ATT";
    public static final String TMO = "TMO";
    public static final String SPR = "SPR";
    public static final String USC = "USC";
    public static final String CNW = "CNW";
    public static final String CHT = "CHT";
    public static final String KDDI = "KDDI";
    public static final String SBM = "SBM";
    public static final String CCT = "CCT";
    public static final String USA_OPEN ="USA_OPEN";
    public static final String TCL = "TCL";

    /**
     * These fields are public and not final, so any code can reassign them. Values read at class
     * load are not refreshed if a property changes later.
     */
    public static String sOperator = SystemProperties.get("ro.build.target_operator");
    public static String sOperatorExt = SystemProperties.get("ro.build.target_operator_ext");
    public static String sCountry = SystemProperties.get("ro.build.target_country");
    public static String sCharacter = SystemProperties.get("ro.build.characteristics");
    public static String sTargetRegion = SystemProperties.get("ro.build.target_region");
    public static Boolean sQuaBrand = SystemProperties.getBoolean("ro.product.brand_qua",false);

    public static boolean isTablet() {
        // The whole characteristics string must equal "tablet", ignoring case.
        if (TABLET.equalsIgnoreCase(sCharacter)) {
            return true;
        }

        return false;
    }

    public static boolean isChinaModel() {
        return CN.equalsIgnoreCase(sCountry);
    }

    public static boolean isAustraliaModel() {
        return AU.equalsIgnoreCase(sCountry);
    }

    public static boolean isNewzealandModel() {
        return NZ.equalsIgnoreCase(sCountry);
    }

    public static boolean isSPRModel() {
        // Both the SPR and BM operators count as SPR models.
        return SPR.equalsIgnoreCase(sOperator) || BM.equalsIgnoreCase(sOperator);
    }

    public static boolean isUSAOpenModel() {
        // Unlike the other helpers, this comparison is case-sensitive, so "usa_open" would not
        // match.
        return USA_OPEN.equals(sOperatorExt);
    }

}
