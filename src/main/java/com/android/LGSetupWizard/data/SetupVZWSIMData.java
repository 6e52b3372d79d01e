/*
 * Holds SIM and PCO status flags for the setup flow in one shared, lazily created instance, so
 * separate screens and receivers read and write the same state. Each getter and setter logs the
 * value it returns or stores under the [Setup] tag. isInvalidVZWSim combines four of the flags
 * into a single check. State lives only in memory, so a new process starts again from the field
 * defaults.
 */
package com.android.LGSetupWizard.data;

import android.util.Log;

public class SetupVZWSIMData {

    private static final String TAG = "[Setup]" + SetupVZWSIMData.class.getSimpleName();

    /**
     * Created on the first getInstance call and then returned to every caller; no method here
     * discards it or resets its fields.
     */
    private static SetupVZWSIMData sSetupVZWSIMData = null;

    private boolean mIsSimReady = false;
    private boolean mIsPcoComplete = false;
    /**
     * Stays SetupConstant.PCO_NONE until setPcoType stores another value.
     */
    private int mPcoType = SetupConstant.PCO_NONE;
    private boolean mIsFirstTimePcoZeroReceived = false;
    private boolean mIsUiccTaskTimeReset = false;

    private boolean mIsPrepayZeroSim = false;
    private boolean mIsColdSim = false;
    private boolean mIsSimAbsent = false;
    private boolean mIsUnReadableSim = false;

    /**
     * Defaults to true, unlike the other flags, so a fresh instance counts as a VZW SIM and
     * isInvalidVZWSim returns false until some flag is changed.
     */
    private boolean mIsVZWSim = true;
    private boolean mIsActivatedSim = false;

    public static SetupVZWSIMData getInstance() {
        if (sSetupVZWSIMData == null) {
            sSetupVZWSIMData = new SetupVZWSIMData();
        }
        return sSetupVZWSIMData;
    }

    public boolean getIsSimReady() {
        Log.i(TAG, "getIsSimReady(): " + mIsSimReady);
        return mIsSimReady;
    }

    public void setIsSimReady(boolean value) {
        Log.i(TAG, "setSIMReady(): " + value);
        mIsSimReady = value;
    }

    public boolean getIsPcoComplete() {
        Log.i(TAG, "getIsPcoComplete(): " + mIsPcoComplete);
        return mIsPcoComplete;
    }

    /**
     * Takes no argument and only ever sets the flag to true; nothing in this class sets it back to
     * false.
     */
    public void setIsPcoComplete() {
        Log.i(TAG, "setIsPcoComplete()");
        mIsPcoComplete = true;
    }

    public int getPcoType() {
        Log.i(TAG, "getPcoType(): " + mPcoType);
        return mPcoType;
    }

    public void setPcoType(int pcoType) {
        Log.i(TAG, "setPcoType(): " + pcoType);
        mPcoType = pcoType;
    }

    public boolean getFirstTimePcoZeroReceived() {
        Log.i(TAG, "getFirstTimePcoZeroReceived(): " + mIsFirstTimePcoZeroReceived);
        return mIsFirstTimePcoZeroReceived;
    }

    public void setFirstTimePcoZeroReceived(boolean value) {
        Log.i(TAG, "setFirstTimePcoZeroReceived(): " + value);
        mIsFirstTimePcoZeroReceived = value;
    }

    public boolean getIsUiccTaskTimeReset() {
        Log.i(TAG, "getIsUiccTaskTimeReset(): " + mIsUiccTaskTimeReset);
        return mIsUiccTaskTimeReset;
    }

    public void setIsUiccTaskTimeReset(boolean value) {
        Log.i(TAG, "setIsUiccTaskTimeReset(): " + value);
        mIsUiccTaskTimeReset = value;
    }

    public boolean getIsPrepayZeroSim() {
        Log.i(TAG, "getIsPrepayZeroSim(): " + mIsPrepayZeroSim);
        return mIsPrepayZeroSim;
    }

    public void setIsPrepayZeroSim(boolean value) {
        Log.i(TAG, "setIsPrepayZeroSim(): " + value);
        mIsPrepayZeroSim = value;
    }

    public boolean getIsColdSim() {
        Log.i(TAG, "getIsColdSim(): " + mIsColdSim);
        return mIsColdSim;
    }

    public void setIsColdSim(boolean value) {
        Log.i(TAG, "setIsColdSim(): " + value);
        mIsColdSim = value;
    }

    public boolean getIsSimAbsent() {
        Log.i(TAG, "getIsSimAbsent(): " + mIsSimAbsent);
        return mIsSimAbsent;
    }

    public void setIsSimAbsent(boolean value) {
        Log.i(TAG, "setIsSimAbsent(): " + value);
        mIsSimAbsent = value;
    }

    public boolean getIsUnReadableSim() {
        Log.i(TAG, "getIsUnReadableSim(): " + mIsUnReadableSim);
        return mIsUnReadableSim;
    }

    public void setIsUnReadableSim(boolean value) {
        Log.i(TAG, "setIsUnReadableSim(): " + value);
        mIsUnReadableSim = value;
    }

    public boolean getIsVZWSim() {
        Log.i(TAG, "getIsVZWSim(): " + mIsVZWSim);
        return mIsVZWSim;
    }

    public void setIsVZWSim(boolean value) {
        Log.i(TAG, "setIsVZWSim(): " + value);
        mIsVZWSim = value;
    }

    /**
     * Returns true when any one of four conditions holds: not a VZW SIM, cold, absent or
     * unreadable. Example: the defaults (VZW true, the other three false) give false, while after
     * setIsColdSim(true) it gives true even though the SIM is still marked VZW. The prepay-zero,
     * activated, SIM-ready and PCO flags play no part in the result.
     */
    public boolean isInvalidVZWSim() {
        Log.i(TAG, "isVZWSim = " + mIsVZWSim + ", mIsColdSim = " + mIsColdSim
                + ", mIsSimAbsent = " + mIsSimAbsent + ", mIsUnReadableSim = "
                + mIsUnReadableSim);
        if (!mIsVZWSim || mIsColdSim || mIsSimAbsent || mIsUnReadableSim) {
            return true;
        }
        return false;
    }

    public boolean getIsActivatedSim() {
        Log.i(TAG, "getIsActivatedSim(): " + mIsActivatedSim);
        return mIsActivatedSim;
    }

    public void setIsActivatedSim(boolean value) {
        Log.i(TAG, "setIsActivatedSim(): " + value);
        mIsActivatedSim = value;
    }
}
