/*
 * Keeps the wizard's progress flags and SIM status in one process-wide object. getInstance creates
 * it on the first call and returns that same object afterwards, so every screen reads what another
 * screen set earlier. Each field has a plain setter and getter with no validation, and every
 * accessor except one also writes an info-level log line. Values live only in memory, so they
 * return to their defaults whenever the process starts again.
 */
package com.android.LGSetupWizard.data;

import android.util.Log;

public class SetupData {

    /**
     * The resulting log tag is "[Setup]SetupData".
     */
    private static final String TAG = SetupConstant.TAG_PRIFIX + SetupData.class.getSimpleName();

    /**
     * This stays null until the first getInstance call, and nothing in the class clears it, so the
     * object lasts for the life of the process.
     */
    private static SetupData sSetupData = null;

    /**
     * Every flag below starts false except mIsLocalePopupNeeded, which starts true, so a caller
     * that never sets it gets true from getLocalePopupNeeded.
     */
    private boolean mFrpRequired = false;
    private boolean mIsActivationComplete = false;
    private boolean mIsLocalePopupNeeded = true;
    private boolean mIsNextActionIncludeExit = false;
    private boolean mTstoreSkip = false;
    private boolean mIsNotiAlarmMute = false;
    private boolean mIsWifiPopupMode = false;
    private boolean mVZWTalkbackDialog = false;
    /**
     * The default is SetupConstant.SIM_STATE_UNKNOWN (0), but setSimState stores any int
     * unchanged.
     */
    private int mSimState = SetupConstant.SIM_STATE_UNKNOWN;
    /**
     * This is null until setSimLockReason is called, so getSimLockReason can return null, and the
     * log line then prints "null".
     */
    private String mSimLockReason;
    private boolean mIsPOAActivationCompleted = false;
    private boolean mIsBBPortalCanceled = false;
    private boolean mIsMyVZWClicked = false;
    private boolean mIsVZWCloudClicked = false;

    private boolean mIsComcastColdSim = false;
    private boolean mIsAppDrawer = false;
    private boolean mIsGDPRCountry = false;
    private boolean mIsNoneGDPRCountry = false;
    private boolean mSpectrumLoadingCompleted = false;

    /**
     * The object is built on the first call, while the field is still null, and every later call
     * returns that same object.
     */
    public static SetupData getInstance() {
        if (sSetupData == null) {
            sSetupData = new SetupData();
        }
        return sSetupData;
    }

    /**
     * Each call overwrites the flag without keeping the old value, so the last caller wins.
     */
    public void setFrpRequired(boolean isFRPRequired) {
        mFrpRequired = isFRPRequired;
        Log.i(TAG, "setFrpRequired(): " + mFrpRequired);
    }

    public boolean getFrpRequired() {
        Log.i(TAG, "getFrpRequired(): " + mFrpRequired);
        return mFrpRequired;
    }

    public void setActivationComplete(boolean isActivationComplete) {
        mIsActivationComplete = isActivationComplete;
        Log.i(TAG, "setActivationComplete(): " + mIsActivationComplete);
    }

    public boolean getActivationComplete() {
        Log.i(TAG, "getActivationComplete(): " + mIsActivationComplete);
        return mIsActivationComplete;
    }

    /**
     * From here on each setter logs the incoming value and then stores it, and each getter logs
     * the current value and then returns it.
     */
    public void setLocalePopupNeeded(boolean isLocalePopupNeeded) {
        Log.i(TAG, "[setLocalePopupNeeded] " + isLocalePopupNeeded);
        mIsLocalePopupNeeded = isLocalePopupNeeded;
    }

    public boolean getLocalePopupNeeded() {
        Log.i(TAG, "[getLocalePopupNeeded] " + mIsLocalePopupNeeded);
        return mIsLocalePopupNeeded;
    }

    public void setNextActionIncludeExit(boolean isNextActionIncludeExit) {
        Log.i(TAG, "[setNextActionIncludeExit] " + isNextActionIncludeExit);
        mIsNextActionIncludeExit = isNextActionIncludeExit;
    }

    public boolean getNextActionIncludeExit() {
        Log.i(TAG, "[getNextActionIncludeExit] " + mIsNextActionIncludeExit);
        return mIsNextActionIncludeExit;
    }

    public void setTstoreSkip(boolean isTstoreSkip) {
        Log.i(TAG, "[setTstoreSkip] " + isTstoreSkip);
        mTstoreSkip = isTstoreSkip;
    }

    public boolean getTstoreSkip() {
        Log.i(TAG, "[getTstoreSkip] " + mTstoreSkip);
        return mTstoreSkip;
    }

    public void setIsNotiAlarmMute(boolean isNotiAlarmMute) {
        Log.i(TAG, "[setIsNotiAlarmMute] " + isNotiAlarmMute);
        mIsNotiAlarmMute = isNotiAlarmMute;
    }

    public boolean getIsNotiAlarmMute() {
        Log.i(TAG, "[getIsNotiAlarmMute] " + mIsNotiAlarmMute);
        return mIsNotiAlarmMute;
    }

    public void setWifiPopupMode(boolean isWifiPopupMode) {
        Log.i(TAG, "[setWifiPopupMode] " + isWifiPopupMode);
        mIsWifiPopupMode = isWifiPopupMode;
    }

    public boolean getWifiPopupMode() {
        Log.i(TAG, "[getWifiPopupMode] " + mIsWifiPopupMode);
        return mIsWifiPopupMode;
    }

    /**
     * There is no range check: passing 42 stores 42, and getSimState later returns 42 even though
     * no SIM_STATE_* code has that value.
     */
    public void setSimState(int simState) {
        Log.i(TAG, "[setSimState] " + simState);
        mSimState = simState;
    }

    public int getSimState() {
        Log.i(TAG, "[getSimState] " + mSimState);
        return mSimState;
    }

    /**
     * Null is accepted and stored as is, and the value is written to the log in full.
     */
    public void setSimLockReason(String simLockReason) {
        Log.i(TAG, "[setSimLockReason] " + simLockReason);
        mSimLockReason = simLockReason;
    }

    public String getSimLockReason() {
        Log.i(TAG, "[getSimLockReason] " + mSimLockReason);
        return mSimLockReason;
    }

    public void setVZWTTSDialogDisplayed(boolean isDisplayed) {
        Log.i(TAG, "[setVZWTTSDialogDisplayed] " + isDisplayed);
        mVZWTalkbackDialog = isDisplayed;
    }

    public boolean getVZWTTSDialogDisplayed() {
        Log.i(TAG, "[getVZWTTSDialogDisplayed] " + mVZWTalkbackDialog);
        return mVZWTalkbackDialog;
    }

    public void setPOAActivationCompleted(boolean isCompleted) {
        Log.i(TAG, "[setPOAActivationCompleted] " + isCompleted);
        mIsPOAActivationCompleted = isCompleted;
    }

    public boolean getPOAActivationCompleted() {
        Log.i(TAG, "[getPOAActivationCompleted] " + mIsPOAActivationCompleted);
        return mIsPOAActivationCompleted;
    }

    public void setBBPortalCanceled(boolean isCanceled) {
        Log.i(TAG, "[setBBPortalCanceled] " + isCanceled);
        mIsBBPortalCanceled = isCanceled;
    }

    public boolean getBBPortalCanceled() {
        Log.i(TAG, "[getBBPortalCanceled] " + mIsBBPortalCanceled);
        return mIsBBPortalCanceled;
    }

    public void setMyVZWClicked(boolean isMyVZWClicked) {
        Log.i(TAG, "[setMyVZWClicked] " + isMyVZWClicked);
        mIsMyVZWClicked = isMyVZWClicked;
    }

    public boolean getMyVZWClicked() {
        Log.i(TAG, "[getMyVZWClicked] " + mIsMyVZWClicked);
        return mIsMyVZWClicked;
    }

    public void setVZWCloudClicked(boolean isVZWCloudClicked) {
        Log.i(TAG, "[setVZWCloudClicked] " + isVZWCloudClicked);
        mIsVZWCloudClicked = isVZWCloudClicked;
    }

    public boolean getVZWCloudClicked() {
        Log.i(TAG, "[getVZWCloudClicked] " + mIsVZWCloudClicked);
        return mIsVZWCloudClicked;
    }

    public void setComcastColdSim(boolean isColdSim){
        Log.i(TAG, "[setComcastColdSim] " + isColdSim);
        mIsComcastColdSim = isColdSim;
    }

    public boolean getComcastColdSim(){
        Log.i(TAG, "[getComcastColdSim] " + mIsComcastColdSim);
        return mIsComcastColdSim;
    }

    public void setAppDrawer(boolean isAppDrawer){
        Log.i(TAG, "[setAppDrawer] " + isAppDrawer);
        mIsAppDrawer = isAppDrawer;
    }

    public boolean getAppDrawer(){
        Log.i(TAG, "[getAppDrawer] " + mIsAppDrawer);
        return mIsAppDrawer;
    }

    /**
     * This flag and mIsNoneGDPRCountry are set separately and nothing ties them together, so both
     * can be true, or both false, at once. Read the specific flag you need.
     */
    public void setIsGDPRCountry(boolean isGDPRCountry){
        Log.i(TAG, "[setIsGDPRCountry] " + isGDPRCountry);
        mIsGDPRCountry = isGDPRCountry;
    }

    public boolean getIsGDPRCountry(){
        Log.i(TAG, "[getIsGDPRCountry] " + mIsGDPRCountry);
        return mIsGDPRCountry;
    }

    public void setIsNoneGDPRCountry(boolean isNoneGDPRCountry){
        Log.i(TAG, "[setIsNoneGDPRCountry] " + isNoneGDPRCountry);
        mIsNoneGDPRCountry = isNoneGDPRCountry;
    }

    public boolean getIsNoneGDPRCountry(){
        Log.i(TAG, "[getIsNoneGDPRCountry] " + mIsNoneGDPRCountry);
        return mIsNoneGDPRCountry;
    }

    public void setSpectrumLoadingCompleted(boolean value) {
        Log.i(TAG, "[setSpectrumLoadingCompleted] " + value);
        mSpectrumLoadingCompleted = value;
    }

    /**
     * Unlike the other getters, this one returns the flag without logging it.
     */
    public boolean getSpectrumLoadingCompleted(){
        return mSpectrumLoadingCompleted;
    }
}
