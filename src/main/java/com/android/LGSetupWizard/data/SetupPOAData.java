/*
 * Holds POA request, status, error, order, security and correlation values as strings in one
 * lazily created, process-wide object, along with a flag for whether the lookup succeeded. Setters
 * log values and store them as given, and getters log them and return them. The one exception is
 * the security response length, which is stored as text and parsed to an int each time it is read.
 */
package com.android.LGSetupWizard.data;

import android.util.Log;

public class SetupPOAData {

    private static final String TAG = SetupConstant.TAG_PRIFIX + SetupPOAData.class.getSimpleName();
    /**
     * This stays null until the first getInstance call creates the object. Later calls return the
     * same object, and nothing here resets it, so its values persist for the whole process.
     */
    private static SetupPOAData sPoaData = null;

    /**
     * The string fields start as empty strings, not null, but each setter accepts null, and its
     * getter then returns null.
     */
    private String mPoaRequestId = "";
    private String mPoaStatusCode = "";
    private String mPoaErrorCode = "";
    private String mPoaOrderFound = "";
    private String mPoaSecurityId = "";
    private String mPoaCorrelationId = "";
    private String mPoaAccountRestrict = "";
    private String mPoaOrderType = "";
    private String mPoaSecurityResponseLength = "";
    private boolean mIsPoaLookupOrderSuccess = false;

    public static SetupPOAData getInstance() {
        if (sPoaData == null) {
            sPoaData = new SetupPOAData();
        }
        return sPoaData;
    }

    public void setPOARequestID(String poaRequestId) {
        Log.i(TAG,"[setPOARequestID] " + poaRequestId);
        mPoaRequestId = poaRequestId;
    }

    public String getPOARequestID() {
        Log.i(TAG,"[getPOARequestID] "+  mPoaRequestId);
        return mPoaRequestId;
    }

    public void setPOAStatusCode(String poaStatusCode) {
        Log.i(TAG,"[setPOAStatusCode] " + poaStatusCode);
        mPoaStatusCode = poaStatusCode;
    }
    public String getPOAStatusCode() {
        Log.i(TAG,"[getPOAStatusCode] "+  mPoaStatusCode);
        return mPoaStatusCode;
    }

    public void setPOAErrorCode(String poaErrorCode) {
        Log.i(TAG,"[setPOAErrorCode] " + poaErrorCode);
        mPoaErrorCode = poaErrorCode;
    }
    public String getPOAErrorCode() {
        Log.i(TAG,"[getPOAErrorCode] "+  mPoaErrorCode);
        return mPoaErrorCode;
    }

    public void setPOAOrderFound(String poaOrderFound) {
        Log.i(TAG,"[setPOAOrderFound] " + poaOrderFound);
        mPoaOrderFound = poaOrderFound;
    }
    public String getPOAOrderFound() {
        Log.i(TAG,"[getPOAOrderFound] "+  mPoaOrderFound);
        return mPoaOrderFound;
    }

    public void setPOASecurityID(String poaSecurityId) {
        Log.i(TAG,"[setPOASecurityID] " + poaSecurityId);
        mPoaSecurityId = poaSecurityId;
    }
    public String getPOASecurityID() {
        Log.i(TAG,"[getPOASecurityID] "+  mPoaSecurityId);
        return mPoaSecurityId;
    }

    public void setPOACorrelationID(String poaCorrelationId) {
        Log.i(TAG,"[setPOACorrelationID] " + poaCorrelationId);
        mPoaCorrelationId = poaCorrelationId;
    }
    public String getPOACorrelationID() {
        Log.i(TAG,"[getPOACorrelationID] "+  mPoaCorrelationId);
        return mPoaCorrelationId;
    }

    public void setPOAAccountRestrict(String poaAccountRestrict) {
        Log.i(TAG,"[setPOACorrelationID] " + poaAccountRestrict);
        mPoaAccountRestrict = poaAccountRestrict;
    }
    public String getPOAAccountRestrict() {
        Log.i(TAG,"[getPOACorrelationID] "+  mPoaAccountRestrict);
        return mPoaAccountRestrict;
    }

    public void setPOAOrderType(String poaOrderType) {
        Log.i(TAG,"[setPOAOrderType] " + poaOrderType);
        mPoaOrderType = poaOrderType;
    }

    public String getPOAOrderType() {
        Log.i(TAG,"[getPOAOrderType] "+  mPoaOrderType);
        return mPoaOrderType;
    }

    public void setPOASecurityResponseLength(String poaSecurityResponseLength) {
        Log.i(TAG,"[setPOASecurityResponseLength] " + poaSecurityResponseLength);
        mPoaSecurityResponseLength = poaSecurityResponseLength;
    }

    /**
     * The stored text is parsed on every call, with 0 as the fallback. Null, the default "" and
     * "abc" all give 0; "12" gives 12 and "-3" gives -3. " 12" gives 0 because parseInt does not
     * trim spaces, and "3000000000" gives 0 because it exceeds the int range and throws.
     */
    public int getPOASecurityResponseLength() {
        Log.i(TAG, "[getPOASecurityResponseLength] " + mPoaSecurityResponseLength);
        int responseLength = 0;
        if (mPoaSecurityResponseLength != null) {
            try {
                responseLength = Integer.parseInt(mPoaSecurityResponseLength);
            } catch(NumberFormatException e) {
                // not a number: length stays 0
            }
        }
        return responseLength;
    }

    /**
     * The flag starts false and changes only through this setter. It is kept apart from the string
     * fields, so it can be true alongside any status or error code.
     */
    public void setIsPOALookupOrderSuccess(boolean isPoaLookupOrderSuccess) {
        Log.i(TAG,"[setIsPOALookupOrderSuccess] " + isPoaLookupOrderSuccess);
        mIsPoaLookupOrderSuccess = isPoaLookupOrderSuccess;
    }

    public boolean getIsPOALookupOrderSuccess() {
        Log.i(TAG,"[getIsPOALookupOrderSuccess] "+  mIsPoaLookupOrderSuccess);
        return mIsPoaLookupOrderSuccess;
    }
}
