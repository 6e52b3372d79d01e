/*
 * Builds paths to terms text files under a fixed system folder, reads them, shows them, and
 * records the user's agree/decline choice as small files. getFileList starts with a base-language
 * file (English, or Korean when the country is KR) and adds one file for the current locale when
 * it exists. It gets every path from getFilePath, which picks a per-type builder that joins the
 * root, folder, region, locale and file name. When no localized file is found, getFileList sets a
 * static warning flag, and showTranslateWarningPopup later reads it to show a toast. For EULA,
 * getAdditionalEULAPath may clear that flag again right after. getContent loads a chosen path into
 * a string, and createLogFile writes Y/N records; other helpers probe for optional packages and
 * folders or add underline and scroll behavior to views.
 */
package com.android.LGSetupWizard.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.SystemProperties;
import android.app.ActivityThread;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.LGSetupWizard.R;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TermsUtil {

    private static final String TAG = "[Setup]" + TermsUtil.class.getSimpleName();

    //file end flag
    private static final int FILE_END = -1;

    private static final String LOCALE_ES_ES = "es_es";
    private static final String LANGUAGE_KOREAN = "ko";
    private static final String LANGUAGE_ENGLISH = "en";
    private static final String LANGUAGE_ESPANOL = "es";
    private static final String LANGUAGE_ENGLISH_UK = "en_GB";
    private static final String LANGUAGE_ENGLISH_US = "en_US";
    private static final String LANGUAGE_SPANISH_MAXICO = "es_mx";
    private static final String REGION_CHINA = "cn";
    private static final String REGION_KOREA = "kr";

    /**
     * Base of every terms path built here; it ends with a separator so a folder name can be
     * appended directly, giving /system/etc/terms/.
     */
    public static final String ROOT_PATH = File.separator + "system" + File.separator + "etc"
            + File.separator + "terms" + File.separator;
    /**
     * Mutable EULA folder name, read each time getFilePath builds an EULA path, so
     * setEulaFolderName has to run before EULA paths are built for the change to take effect.
     */
    public static String sEulaFolderName = "eula_without_fota";

    public static final String DEFAULT_EULA_PATH = "eula.txt";

    /**
     * Shared instance; getPrivacyPolicyFilePath calls through this field, so getInstance must have
     * run before privacy policy paths are requested.
     */
    private static TermsUtil sTermsUtil = null;

    /**
     * File names that createLogFile matches literally to choose its output format; MLT_LOG_FILE
     * and ACTIVITY_LOGS_LOG_FILE share the same name.
     */
    public static final String FOTA_LOG_FILE = "agree_SoftwareUpdate";
    public static final String MLT_LOG_FILE = "agree";
    public static final String CUP_LOG_FILE = "agree_CollectionAndUseOfPersonalInformation";
    public static final String PRIVACY_POLICY_LOG_FILE = "agree_GDPRPrivacyPolish";
    public static final String PRIVACY_POLICY_TRANS_LOG_FILE = "agree_GDPRTransfer";
    public static final String MY_PLACE_LOG_FILE_1 = "agree_location";
    public static final String MY_PLACE_LOG_FILE_2 = "agree_location_for_myplace";
    public static final String ACTIVITY_LOGS_LOG_FILE = "agree";
    public static final String FOTA_DIR = "/data/misc/user/0";
    public static final String ACTIVITY_LOGS_NORMAL_PATH = "/mpt/";
    public static final String ACTIVITY_LOGS_TREBLE_PATH = "/vendor/mpt/";
    /**
     * Chosen once at class load from the ro.treble.enabled property; MLT_DIR below uses the same
     * expression, so both hold the same directory.
     */
    public static final String ACTIVITY_LOGS_DIR = (SystemProperties.getBoolean("ro.treble.enabled", false) ? ACTIVITY_LOGS_TREBLE_PATH : ACTIVITY_LOGS_NORMAL_PATH);
    /**
     * createLogFile compares the target directory to this value to decide whether to append
     * instead of overwrite.
     */
    public static final String MLT_DIR = (SystemProperties.getBoolean("ro.treble.enabled", false) ? ACTIVITY_LOGS_TREBLE_PATH : ACTIVITY_LOGS_NORMAL_PATH);
    public static final String CUP_DIR = "/data/misc/user/0";
    public static final String PRIVACY_POLICY_DIR = "/data/misc/user/0";
    public static final String LDB_NORMAL_PATH = "/mpt/";
    public static final String LDB_TREBLE_PATH = "/vendor/mpt/";
    public static final String MY_PLACE_DIR = "/data/misc/user/0";

    /**
     * Appended to the region folder name when the update-center apk is absent, giving folders such
     * as global_except_updatecenter in CUP and FOTA paths.
     */
    public static final String TERMS_FOR_UPDATECENTER = "_except_updatecenter";

    /**
     * Type codes accepted by getFileList and getFilePath; any other value makes getFilePath return
     * an empty string.
     */
    public static final int TYPE_EULA = 1;
    public static final int TYPE_FOTA = 2;
    public static final int TYPE_MLT = 3;
    public static final int TYPE_CUP = 4;
    public static final int TYPE_PRIVACY_POLICY_1 = 5;
    public static final int TYPE_PRIVACY_POLICY_2 = 6;
    public static final int TYPE_ACTIVITY_LOGS = 7;
    public static final int TYPE_MY_PLACE_1 = 8;
    public static final int TYPE_MY_PLACE_2 = 9;

    /**
     * Static, so it is shared by all callers: getFileList sets it on locale fallback,
     * getAdditionalEULAPath clears it in some English cases, and showTranslateWarningPopup reads
     * it.
     */
    private static boolean sIsTranslateWarningPopup = false;

    public static final String FOTA_NAME = "fota";

    public static final String MLT_NAME = "mlt";
    public static final String MLT_NEW_NAME = "DisclaimerLogsMLT";
    public static final String CUP_NAME = "CollectionAndUseOfPersonalInformation";
    public static final String PRIVACY_POLICY_NAME = "GDPR_PP";
    public static final String PRIVACY_POLICY_ALL_NAME = "GDPR_PP_ALL";
    public static final String PRIVACY_POLICY_TRANS_NAME = "GDPR_TRAN";
    public static final String PRIVACY_POLICY_TRANS_ALL_NAME = "GDPR_TRAN_ALL";
    public static final String ACTIVITY_LOGS_NAME = "GDPR_Activity_Logs";
    public static final String MY_PLACE_NAME_1 = "location";
    public static final String MY_PLACE_NAME_2 = "location_for_myplace";
    private static final String REGION_GLOBAL = "global";
    private static final String REGION_US = "us";
    private static final String REGION_AU_NZ = "au_nz";

    public static final int MAX_CLICK_DURATION = 200;
    public static final int MAX_SCROLL_RANGE = 15;

    public static TermsUtil getInstance() {
        if (sTermsUtil == null)
            sTermsUtil = new TermsUtil();
        return sTermsUtil;
    }

    /**
     * Reads a string resource from another installed package by name and reports support only when
     * that string matches the expected value, ignoring case; a missing package or resource leaves
     * the string empty, so the result is false.
     */
    public static boolean isFotaSupport(Context context) {
        String fotaString = "";
        boolean isSupport = false;

        try {
            Resources LGDMSResources = context.getPackageManager().getResourcesForApplication("com.lge.lgdmsclient");
            if (LGDMSResources != null) {
                // getIdentifier returns 0 when the resource does not exist, so the lookup is
                // skipped and the empty default decides the result.
                int resId = LGDMSResources.getIdentifier("com.lge.lgdmsclient:string/fota_type", null, null);
                if(resId != 0) {
                    fotaString = LGDMSResources.getString(resId);
                    Log.i(TAG, "[isSupportFota] Fota string value = " + fotaString);
                }
            } else {
                Log.e(TAG, "[isSupportFota] Fota resource is null");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "[isSupportFota] NameNotFoundException");
        } finally {
            // The decision runs in finally so that it still happens after NameNotFoundException
            // has been caught.
            if ("LGFOTA".equalsIgnoreCase(fotaString)) {
                isSupport = true;
            } else {
                isSupport = false;
            }
        }

        return isSupport;
    }

    /**
     * Checks whether the folder ROOT_PATH + name exists; the CUP, FOTA and MyPlace probes below
     * follow the same pattern with their own folder names.
     */
    public boolean isPPAllFolderExist(Context context) {
        return CommonUtil.isFolderExist(ROOT_PATH + PRIVACY_POLICY_ALL_NAME);
    }

    public boolean isCupFolderExist(Context context) {
        return CommonUtil.isFolderExist(ROOT_PATH + CUP_NAME);
    }

    public boolean isFotaFolderExist(Context context) {
        return CommonUtil.isFolderExist(ROOT_PATH + FOTA_NAME);
    }

    public boolean isMyPlaceFolderExist(Context context) {
        return CommonUtil.isFolderExist(ROOT_PATH + MY_PLACE_NAME_1);
    }

    /**
     * Either the old or the new MLT folder name counts as present.
     */
    public boolean isMLTFolderExist(Context context) {
        if (CommonUtil.isFolderExist(ROOT_PATH + MLT_NAME)) {
            return true;
        } else if (CommonUtil.isFolderExist(ROOT_PATH + MLT_NEW_NAME)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isLDBSupport(Context context) {
        // Defaults to lite, so a missing package or ldb_lite resource reports no LDB support.
        boolean isLDBLite = true;
        try {
            int flag = Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY;
            Context ldbContext;
            ldbContext = context.createPackageContext("com.lge.mlt", flag);
            // If the bool resource is missing, res_id is 0 and getBoolean throws
            // Resources.NotFoundException, which is caught so the lite default holds.
            int res_id = ldbContext.getResources().getIdentifier("ldb_lite", "bool",
                    "com.lge.mlt");
            isLDBLite = ldbContext.getResources().getBoolean(res_id);
            Log.i(TAG, "[isLDBSupport] isLDBSupport = " + !isLDBLite);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            Log.e(TAG, "[isLDBSupport] " + e.toString());
        }

        return !isLDBLite;
    }

    public boolean isMyPlaceSupport(Context context) {
        // && binds tighter than ||, so this means folder exists AND (country is KR OR (country is
        // US AND operator is not the excluded one)); the KR match is case-sensitive, the US match
        // is not.
        return (isMyPlaceFolderExist(context) 
                && (("KR").equals(TargetInfo.sCountry)
                        || ("US").equalsIgnoreCase(TargetInfo.sCountry)
                                && !("VZW".equalsIgnoreCase(TargetInfo.sOperator))));
    }
    
    /**
     * 
     * @param type
     *            terms type
     * @return fileList - origin file path, current language file path
     */
    public List<String> getFileList(int type) {
        // Example: global device with fr_FR where only fr exists gives origin en, fr_fr missing,
        // fr found, list [en file, fr file]. If neither fr_fr nor fr exists, the list holds only
        // the en file and the warning flag is set.
        List<String> fileList = new ArrayList<String>();
        String termsFile;

        String originLang = getOriginalLanguage();
        Log.i(TAG, "[getFileList] Original Language = " + originLang);
        termsFile = getFilePath(originLang, type);
        boolean isFileExist = CommonUtil.isFileExist(termsFile);
        String originFile = "";

        // If the base-language file is missing, the list is returned empty and no localized lookup
        // happens.
        if(isFileExist) {
            originFile = termsFile;
            fileList.add(originFile);

            // Current Language
            if(type == TYPE_FOTA && (TargetInfo.isAustraliaModel() || TargetInfo.isNewzealandModel())) {
                //skip
            } else {
                String locale;
                String currentLang = getCurrentLocale(true, type);
                termsFile = getFilePath(currentLang, type);

                if (CommonUtil.isFileExist(termsFile)) {
                    locale = currentLang;
                } else {
                    // Second try drops the country and applies the Spanish and English regional
                    // substitutions in getCurrentLocale.
                    currentLang = getCurrentLocale(false, type);
                    termsFile = getFilePath(currentLang, type);
                    if (CommonUtil.isFileExist(termsFile)) {
                        locale = currentLang;
                    } else {
                        //Fall back to the original language
                        locale = originLang;
                        // Set before the EULA branch below, because getAdditionalEULAPath may
                        // clear it again when it adds an English EULA.
                        setTranslateWarningPopup(true);
                    }
                }

                // termsFile still holds the last path tested; it is added only when that locale
                // differs from the origin. On fallback the locale equals the origin, so nothing is
                // added here.
                if (!locale.equalsIgnoreCase(originLang)) {
                    fileList.add(termsFile);
                } else if (type == TYPE_EULA) {
                    // Example: KR device with en_GB and no en_gb or en EULA falls back to ko, then
                    // this adds the English EULA path and clears the warning, giving [ko file, en
                    // file].
                    termsFile = getAdditionalEULAPath();
                    if (!("").equalsIgnoreCase(termsFile)) {
                        fileList.add(termsFile);
                    }
                }

                Log.d(TAG, "[getFileList] Terms file size = " + fileList.size() + ",  locale = "
                        + locale + ", Terms type = " + type);
            }
        }

        return fileList;
    }

    /**
     * 
     * @param type
     *            terms type
     * 
     * @return terms file path, or an empty string for an unknown type
     */
    public String getFilePath(String locale, int type) {
        // Example: EULA, region global, locale en gives
        // /system/etc/terms/eula_without_fota/global/en/eula.txt; the other types delegate to the
        // builders below.
        String termsFile = "";

        String pathName = "";

        if (type == TYPE_EULA) {
            pathName = ROOT_PATH + sEulaFolderName + File.separator + getRegion(type) + File.separator
                    + locale + File.separator + DEFAULT_EULA_PATH;
            termsFile = pathName;
        } else if (type == TYPE_PRIVACY_POLICY_1 || type == TYPE_PRIVACY_POLICY_2) {
            termsFile = getPrivacyPolicyFilePath(locale, type);
        } else if (type == TYPE_CUP) {
            termsFile = getCUPFilePath(locale, type);
        } else if (type == TYPE_FOTA) {
            termsFile = getFotaFilePath(locale, type);
        } else if (type ==  TYPE_ACTIVITY_LOGS) {
            // Example: KR device with locale ko gives
            // /system/etc/terms/GDPR_Activity_Logs/kr/ko/GDPR_Activity_Logs.txt.
            pathName = ROOT_PATH + ACTIVITY_LOGS_NAME + File.separator
                    + getRegion(type) + File.separator + locale + File.separator
                    + ACTIVITY_LOGS_NAME + ".txt";
            termsFile = pathName;
        }else if (type == TYPE_MLT) {
            termsFile = getMltFilePath(locale, type);
        } else if (type == TYPE_MY_PLACE_1 || type == TYPE_MY_PLACE_2){
            termsFile = getMyPlaceFilePath(locale, type);
        }

        Log.i(TAG, "[getFilePath] File path : " + termsFile);

        return termsFile;
    }

    private String getPrivacyPolicyFilePath(String locale, int type) {
        String termsFile = "";
        String pathName = "";
        // Gets the application context through ActivityThread because this method receives no
        // Context.
        Context context = ActivityThread.currentApplication();

        String fileName = "";
        String folderName = "";
        if (type == TYPE_PRIVACY_POLICY_1) {
            folderName = fileName = PRIVACY_POLICY_NAME;
            // Both privacy types probe only the GDPR_PP_ALL folder; when it exists, only the
            // folder switches to the _ALL variant and the file name keeps the short name, e.g.
            // /system/etc/terms/GDPR_PP_ALL/global/en/GDPR_PP.txt.
            if(sTermsUtil.isPPAllFolderExist(context)) {
                folderName = PRIVACY_POLICY_ALL_NAME;
            }
        } else if (type == TYPE_PRIVACY_POLICY_2) {
            folderName = fileName = PRIVACY_POLICY_TRANS_NAME;
            if(sTermsUtil.isPPAllFolderExist(context)) {
                folderName = PRIVACY_POLICY_TRANS_ALL_NAME;
            }
        }

        pathName = ROOT_PATH + folderName + File.separator
                + getRegion(type) + File.separator + locale + File.separator
                + fileName + ".txt";

        termsFile = pathName;
        return termsFile;
    }

    private String getCUPFilePath(String locale, int type) {
        String termsFile = "";
        String pathName = "";

        // China models always use the cn region; otherwise the update-center apk decides between
        // the plain region folder and the region plus suffix, e.g.
        // .../CollectionAndUseOfPersonalInformation/global_except_updatecenter/en/CollectionAndUseOfPersonalInformation.txt.
        if (TargetInfo.isChinaModel()) {
            pathName = ROOT_PATH + CUP_NAME + File.separator
                    + REGION_CHINA + File.separator + locale
                    + File.separator + CUP_NAME + ".txt";
            termsFile = pathName; 
        } else if (isUpdateCenter()) {
            pathName = ROOT_PATH + CUP_NAME + File.separator  
                    + getRegion(type) + File.separator + locale + File.separator
                    + CUP_NAME + ".txt";
            termsFile = pathName; 
        } else {
            pathName = ROOT_PATH + CUP_NAME + File.separator 
                    + getRegion(type) + TERMS_FOR_UPDATECENTER + File.separator + locale + File.separator
                    + CUP_NAME + ".txt";
            termsFile = pathName;
        }

        return termsFile;
    }

    private String getFotaFilePath(String locale, int type) {
        String termsFile = "";
        String pathName = "";

        if (TargetInfo.isChinaModel()) {
            pathName = ROOT_PATH + FOTA_NAME + File.separator + REGION_CHINA
                    + File.separator + locale + File.separator + FOTA_NAME + ".txt";
            termsFile = pathName;
        } else if (TargetInfo.isAustraliaModel() || TargetInfo.isNewzealandModel()) {
            pathName = ROOT_PATH + FOTA_NAME + File.separator + getRegion(type) + File.separator
                    + REGION_AU_NZ + File.separator + FOTA_NAME + ".txt";
            termsFile = pathName; 
        } else if (isUpdateCenter()) {
            pathName = ROOT_PATH + FOTA_NAME + File.separator + getRegion(type) + File.separator
                    + locale + File.separator + FOTA_NAME + ".txt";
            termsFile = pathName; 
        } else {
            pathName = ROOT_PATH + FOTA_NAME + File.separator + getRegion(type)
                    + TERMS_FOR_UPDATECENTER + File.separator + locale + File.separator + FOTA_NAME + ".txt";
            termsFile = pathName;
        }

        return termsFile;
    }

    private String getMltFilePath(String locale, int type) {
        String termsFile = "";
        String pathName = "";
        boolean isNewMLT = isNewMLT();

        // The new MLT folder name is used for both folder and file whenever that folder exists;
        // otherwise the old name is used.
        if (isNewMLT) {
            pathName = ROOT_PATH + MLT_NEW_NAME + File.separator + getRegion(type) + File.separator
                    + locale + File.separator + MLT_NEW_NAME + ".txt";
        } else {
            pathName = ROOT_PATH + MLT_NAME + File.separator + getRegion(type) + File.separator
                    + locale + File.separator + MLT_NAME + ".txt";
        }
        termsFile = pathName;
        return termsFile;
    }

    private String getMyPlaceFilePath(String locale, int type) {
        String termsFile = "";
        String pathName = "";
        String fileName;
        
        // Any type other than TYPE_MY_PLACE_1 uses the second name.
        if (type == TYPE_MY_PLACE_1){
            fileName = MY_PLACE_NAME_1;
        } else {
            fileName = MY_PLACE_NAME_2;
        }
        
        pathName = ROOT_PATH + fileName + File.separator + getRegion(type) + File.separator
                + locale + File.separator + fileName + ".txt";
        termsFile = pathName;
        
        return termsFile;
    }
    
    /**
     * 
     * @param type
     *            : TYPE_EULA, TYPE_FOTA, TYPE_PRIVACY_POLICY_1, TYPE_PRIVACY_POLICY_2, TYPE ACTIVITY_LOGS, TYPE_MY_PLACE_1, TYPE_MY_PLACE_2
     * @return kr, us (EULA only), global
     */
    public String getRegion(int type) {
        String region;

        try {
            // Only EULA gets the us region, and both US and CA map to it; for every other type
            // these countries get global. Any exception falls back to global.
            if ("KR".equalsIgnoreCase(TargetInfo.sCountry)) {
                region = REGION_KOREA;
            } else if ("US".equalsIgnoreCase(TargetInfo.sCountry)
                    && (type == TYPE_EULA)){
                region = REGION_US;
            } else if ("CA".equalsIgnoreCase(TargetInfo.sCountry)
                    && (type == TYPE_EULA)){
                region = REGION_US;
            } else {
                region = REGION_GLOBAL;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            region = REGION_GLOBAL;
        }

        return region;
    }

    /**
     * @Description: English will be returned as original Language by default, but Korea will return
     *               Korean (ko)
     */
    public String getOriginalLanguage(){
        // Only the KR country check changes the default; the locale itself plays no part here.
        String lang = LANGUAGE_ENGLISH;
        if (("KR").equalsIgnoreCase(TargetInfo.sCountry)) {
            lang = LANGUAGE_KOREAN;
        }
        return lang;
    }

    /**
     * @Description: Close stream
     */
    public void closeStream(Closeable c) {
        // A null argument is ignored, and a close failure is only logged.
        if (c != null) {
            try {
                c.close();
            } catch (IOException ioe) {
                Log.e(TAG, "[closeStream] " + ioe.toString());
            }
        }
    }

    /**
     * @Description : return lower case of locale string from current language,
     *              with the country code appended when isCountry is true
     */
    public String getCurrentLocale(boolean isCountry, int type) {
        // Example: es_AR gives es_ar with isCountry true. With false in a global region it gives
        // es_mx, while es_ES stays es. en_AU in a global or us region gives en_gb, while en_US
        // stays en.
        Locale locale = Locale.getDefault();
        String currentLang = locale.getLanguage();
        Log.i(TAG, "[getCurrentLocale] locale : " + locale.toString());
        if (isCountry) {
            // Appends the country only when it is non-empty, so a language-only locale such as en
            // stays en.
            if (!"".equals(locale.getCountry()) && locale.getCountry() != null) {
                currentLang += ("_" + locale.getCountry());
            }
        } else {
            String region = getRegion(type);
            if (REGION_GLOBAL.equalsIgnoreCase(region)
                    && locale.getLanguage().equalsIgnoreCase(LANGUAGE_ESPANOL)) {
                if (!(LOCALE_ES_ES.equalsIgnoreCase(locale.toString()))) {
                    currentLang = LANGUAGE_SPANISH_MAXICO;
                }
            } else if ((REGION_GLOBAL.equalsIgnoreCase(region) || REGION_US.equalsIgnoreCase(region))
                    && locale.getLanguage().equalsIgnoreCase(LANGUAGE_ENGLISH)) {
                if (!(locale.toString()).equalsIgnoreCase(LANGUAGE_ENGLISH_US)) {
                    currentLang = LANGUAGE_ENGLISH_UK ;
                }
            }
        }
        // Lowercasing with Locale.ENGLISH keeps the folder name independent of the device locale's
        // case rules; this is why en_GB comes back as en_gb.
        return currentLang.toLowerCase(Locale.ENGLISH);
    }

    /**
     * For KR it returns the English EULA path and clears the warning when the locale with country
     * is en or en_gb. For US it only clears the warning when the locale resolves to en or en_gb.
     * Every other case returns an empty string and leaves the flag as it was.
     */
    public String getAdditionalEULAPath() {
        String path = "";
        String region = getRegion(TYPE_EULA);
        if (region.equalsIgnoreCase(REGION_KOREA)) {
            if (getCurrentLocale(true, TYPE_EULA).equalsIgnoreCase(LANGUAGE_ENGLISH)
                    || getCurrentLocale(true, TYPE_EULA).equalsIgnoreCase(LANGUAGE_ENGLISH_UK)) {
                path = getFilePath(LANGUAGE_ENGLISH, TYPE_EULA);
                setTranslateWarningPopup(false);
            }
        }else if (region.equalsIgnoreCase(REGION_US)) {
            if (getCurrentLocale(false, TYPE_EULA).equalsIgnoreCase(LANGUAGE_ENGLISH)
                    || getCurrentLocale(false, TYPE_EULA).equalsIgnoreCase(LANGUAGE_ENGLISH_UK)
                    || getCurrentLocale(true, TYPE_EULA).equalsIgnoreCase(LANGUAGE_ENGLISH)
                    || getCurrentLocale(true, TYPE_EULA).equalsIgnoreCase(LANGUAGE_ENGLISH_UK)) {
                setTranslateWarningPopup(false);
            }
        }

        return path;
    }

    /**
     * @Description : read text file and return byte array(String)
     */
    public String getContent(String path) {
        InputStream fileInputStream = null;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();

        Log.i(TAG, "[getContent] File Path : " + path);
        try {
            fileInputStream = new FileInputStream(path);
            for (int c = fileInputStream.read(); c != FILE_END; c = fileInputStream.read()) {
                outStream.write(c);
            }
        } catch (IOException ioException) {
            Log.e(TAG, "[getContent] " + ioException.toString());
        } catch (Exception e) {
            Log.e(TAG, "[getContent] " + e.toString());
        } finally {
            // The input stream is closed in finally so it is released even after a failure; the
            // in-memory output stream is closed only after its text has been taken.
            closeStream(fileInputStream);
        }

        String returnString = outStream.toString();

        closeStream(outStream);
        return returnString;
    }

    public boolean isShowTranslatedText() {
        boolean showTranslatedText = false;

        if (("KR").equalsIgnoreCase(TargetInfo.sCountry)) {
            // On KR it is true only for English; elsewhere it is true for any locale other than
            // exact en_US.
            showTranslatedText = LANGUAGE_ENGLISH.equalsIgnoreCase(Locale.getDefault().getLanguage());
        } else {
            showTranslatedText = !(LANGUAGE_ENGLISH_US.equalsIgnoreCase(Locale.getDefault().toString()));
        }

        return showTranslatedText;
    }
 
    /**
     * Writes the shared static flag, so the value is seen through every instance.
     */
    public void setTranslateWarningPopup(boolean isPopup){
        sIsTranslateWarningPopup = isPopup;
    }

    public boolean isTranslateWarningPopup(){
        return sIsTranslateWarningPopup;
    }

    /**
     * @Description : add underline to TextView
     */
    public void addUnderlineToTextView(View view) {
        // A single TextView is underlined across its whole text; for a ViewGroup only direct
        // TextView children are underlined, and nested groups are not descended into.
        if (view instanceof TextView) {
            TextView textView = ((TextView) view);
            SpannableString content = new SpannableString(textView.getText());
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            textView.setText(content);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = ((ViewGroup) view);
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                View childV = viewGroup.getChildAt(i);
                if (childV instanceof TextView) {
                    TextView textView = ((TextView) childV);
                    SpannableString content = new SpannableString(textView.getText());
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    textView.setText(content);
                }
            }
        }
    }

    /**
     * @Description : scroll to the target view when the link view is clicked
     */
    public void addLinkClickListener(final View view, final View targetView,
            final ScrollView scroll) {
        // The scroll is posted with zero delay so it runs on a later pass of the UI message queue
        // rather than inside the click callback; targetView.getTop is measured within the target's
        // parent and used as the y scroll position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scroll.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "[addLinkClickListener] Clicked");
                        scroll.smoothScrollTo(0, targetView.getTop());
                        scroll.requestFocus();
                    }
                }, 0);
            }
        });
    }

    public void showTranslateWarningPopup(Context context) {
        // The flag is not reset here, so every later call shows the toast again until something
        // sets it to false.
        if(isTranslateWarningPopup()) {
            String warning = "";
            // The language named in the message matches getOriginalLanguage: Korean for KR,
            // English elsewhere.
            if (("KR").equalsIgnoreCase(TargetInfo.sCountry)) {
                warning = String.format(context.getString(R.string.detail_language_description_default), 
                        context.getString(R.string.setup_korean));
            } else {
                warning = String.format(context.getString(R.string.detail_language_description_default), 
                        context.getString(R.string.setup_english));
            }

            Toast toast = Toast.makeText(context, warning, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
        }
    }

    /**
     * @Description : Create Log File
     */
    public void createLogFile(boolean isChecked, String path, String fileName) {
        // Appends only when path equals MLT_DIR; every other directory is truncated on open. A
        // name that matches neither group below leaves an empty file.
        File file = new File(path, fileName);
        FileWriter fw = null;
        BufferedWriter bw = null;
        Log.d(TAG,"[createLogFile] status = " + isChecked + " dirName = " + path + " fileName = " + fileName);

        try {
            fw = new FileWriter(file.getAbsolutePath(), path.equals(MLT_DIR));
            bw = new BufferedWriter(fw);

            //make the file readable by everyone
            file.setReadable(true, false);

            // These names get one "<millis>, Y" or "<millis>, N" line per call, matched ignoring
            // case; with append mode on MLT_DIR this builds a history of choices.
            if ("agree".equalsIgnoreCase(fileName) ||
                    ("agree_location").equalsIgnoreCase(fileName) ||
                    ("agree_location_for_myplace").equalsIgnoreCase(fileName)) {
                long time = System.currentTimeMillis();
                if (isChecked) {
                    bw.append(time + ", Y\n");
                } else {
                    bw.append(time + ", N\n");
                }
            } else if ("agree_SoftwareUpdate".equals(fileName)
                    || "agree_CollectionAndUseOfPersonalInformation".equals(fileName)
                    || ("agree_GDPRPrivacyPolish").equalsIgnoreCase(fileName)
                    || ("agree_GDPRTransfer").equalsIgnoreCase(fileName)) {
                if (isChecked) {
                    bw.write("Y");
                } else {
                    bw.write("N");
                }
            }

            // Flushes the buffered text before the writers are closed.
            bw.flush();
        } catch (IOException e) {
            Log.e(TAG, "failed agree file writing : " + e.toString());
        } finally {
            try {
                if(fw != null) { 
                    fw.close();
                }

                if(bw != null) {
                    bw.close();
                }
            } catch(IOException e) {
                Log.e(TAG, "failed agree file writing : " + e.toString());
            }
        }
    }

    /**
     * The presence of this apk file decides whether CUP and FOTA paths use the plain region folder
     * or the region with the TERMS_FOR_UPDATECENTER suffix.
     */
    public static boolean isUpdateCenter() {
        File updateCenter = new File("system/priv-app/LGUpdateCenter/LGUpdateCenter.apk");
        boolean ret = false;

        if (updateCenter.exists()) {
            Log.d(TAG, "updateCenter exists");
            ret = true;
        }
        return ret;
    }

    public static boolean isNewMLT() {
        // getMltFilePath uses this check to pick the MLT folder name.
        return CommonUtil.isFolderExist(ROOT_PATH + MLT_NEW_NAME);
    }

    public static void setEulaFolderName(boolean isSupportFota) {
        // Passing true switches EULA paths to the eula folder; passing false keeps the current
        // value, so once switched it does not go back.
        sEulaFolderName = isSupportFota ? "eula" : sEulaFolderName;
    }
}
