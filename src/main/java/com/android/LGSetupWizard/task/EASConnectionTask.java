/*
 * Waits for mobile data, runs a lookup through EASConnectionHelper, then parses the XML reply and
 * publishes the result. doInBackground checks mobile connectivity up to five times, sleeping
 * before each check, and calls startEASConnection only once a check succeeds. onPostExecute parses
 * a non-empty reply. On success it broadcasts the fields as a string array and posts them to
 * mEasConnectionHandler, which copies them into the shared SetupPOAData singleton. An empty reply
 * or a parse exception posts a fail message instead. The handler ends every message by calling
 * setIsPcoComplete on the SetupVZWSIMData singleton.
 */
package com.android.LGSetupWizard.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.LGSetupWizard.data.SetupPOAData;
import com.android.LGSetupWizard.data.SetupVZWSIMData;
import com.android.LGSetupWizard.helper.EASConnectionHelper;
import com.android.LGSetupWizard.util.NetworkUtil;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class EASConnectionTask extends AsyncTask<Void, Void, String> {
    private static final String TAG = "[Setup]" + EASConnectionTask.class.getSimpleName();

    private static final int POA_EAS_RESPONSE_SUCCESS = 1;
    private static final int POA_EAS_RESPONSE_FAIL = 100;
    /**
     * The sleep comes before each check, so even a device that is already connected waits 3
     * seconds. Five failed checks take about 15 seconds before the task gives up.
     */
    private static final int EAS_CONNECTION_WAITING_TIME = 3000;
    private static final int MAX_RETRY_COUNT = 5;

    /**
     * parseXML keeps a security response length only when the latest security question ID equals
     * this value. It also reports this value as the ID when more than one ID appears.
     */
    private static final String POA_BILLING_SYSTEM_PWD = "001";

    private static final String RES_DATA_REQUEST_ID = "requestID";
    private static final String RES_DATA_STATUS_CODE = "statusCode";
    private static final String RES_DATA_ERROR_CODE = "errorCode";
    private static final String RES_DATA_ORDER_FOUND = "orderFound";
    private static final String RES_DATA_SECURITY_ID = "securityQuestionID";
    private static final String RES_DATA_CORRELATION_ID = "correlationID";
    private static final String RES_DATA_ORDER_TYPE = "orderType";
    private static final String RES_DATA_ACCOUNT_RESTRICTED = "accountRestricted";
    private static final String RES_DATA_SECURITY_LENGTH = "securityResponseLength";

    private Context mContext;
    private EASConnectionHelper mEASConnector;
    private SetupPOAData mPoaData;
    private SetupVZWSIMData mSimData;

    public EASConnectionTask(Context context) {
        mContext = context;
        mEASConnector = new EASConnectionHelper(mContext);
        mPoaData = SetupPOAData.getInstance();
        mSimData = SetupVZWSIMData.getInstance();
    }

    @Override
    protected String doInBackground(Void... params) {
        String response = null;
        boolean isNetworkConnected = false;

        Log.d(TAG, "[Run EAS Connect]");

        for (int retryCount = 1; retryCount <= MAX_RETRY_COUNT; retryCount++) {
            try {
                Log.d(TAG, "[Run EAS Connect] Retry count : " + retryCount);
                Thread.sleep(EAS_CONNECTION_WAITING_TIME);
            } catch (InterruptedException e) {
                // An interrupt is only logged, and the connectivity check still runs on this pass.
                e.printStackTrace();
            }

            if (NetworkUtil.isMobileNetworkConnected(mContext)) {
                isNetworkConnected = true;
                Log.d(TAG, "Mobile network connected. Retry count = " + retryCount);
                break;
            }
        }

        // After five failed checks response stays null, and onPostExecute treats that as a failed
        // connection.
        if (isNetworkConnected) {
            response = mEASConnector.startEASConnection();
        }

        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        // Null and empty replies both take the fail path, so the handler still receives a message
        // either way.
        if (result != null && !result.equals("")) {
            Log.i(TAG, "[onPostExecute] POA Response Data : " + result);
            try {
                PoaData poaData = parseXML(result);
                if (poaData == null) {
                    sendFailResultToEASHandler();
                } else {
                    // The broadcast is sent first. sendMessage only queues the message, so
                    // SetupPOAData is updated when the handler's looper processes it, not during
                    // this call.
                    broadcastLookupResponse(poaData);
                    sendLookupResponseToEASHandler(poaData);
                }
            } catch (IOException e) {
                Log.e(TAG, "[onPostExecute] Exception : " + e.toString());
                sendFailResultToEASHandler();
            } catch (XmlPullParserException e) {
                Log.e(TAG, "[onPostExecute] Exception : " + e.toString());
                sendFailResultToEASHandler();
            }
        } else {
            Log.e(TAG, "[onPostExecute] EAS Connection Failed");
            sendFailResultToEASHandler();
        }

        super.onPostExecute(result);
    }

    @Override
    public void onCancelled() {
        Log.d(TAG, "onCancelled()");
        super.onCancelled();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the task, and
     * handleMessage runs on that thread. Any what value, including one that is neither success nor
     * fail, still reaches setIsPcoComplete.
     */
    public Handler mEasConnectionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "mEasConnectionHandler = " + msg.what);

            if (msg.what == POA_EAS_RESPONSE_SUCCESS) {
                PoaData poaData = (PoaData) msg.obj;

                mPoaData.setPOAStatusCode(poaData.status);
                mPoaData.setPOAErrorCode(poaData.errorCode);
                mPoaData.setPOASecurityID(poaData.securityQuestionID);
                mPoaData.setPOARequestID(poaData.requestID);
                mPoaData.setPOAOrderFound(poaData.orderFound);
                mPoaData.setPOACorrelationID(poaData.correlationID);
                mPoaData.setPOAAccountRestrict(poaData.accountRestricted);
                mPoaData.setPOAOrderType(poaData.orderType);
                mPoaData.setPOASecurityResponseLength(poaData.securityResponseLength);
                // The success flag is set only after every field has been copied, so readers of
                // the flag find the fields already filled in.
                mPoaData.setIsPOALookupOrderSuccess(true);
            } else if (msg.what == POA_EAS_RESPONSE_FAIL) {
                // On failure the previously stored POA fields are left as they were; only the
                // success flag changes.
                mPoaData.setIsPOALookupOrderSuccess(false);
            }

            mSimData.setIsPcoComplete();
        }
    };

    private void sendLookupResponseToEASHandler(PoaData poaData) {
        Message msg = mEasConnectionHandler.obtainMessage();

        msg.what = POA_EAS_RESPONSE_SUCCESS;
        msg.obj = poaData;
        mEasConnectionHandler.sendMessage(msg);
    }

    private void broadcastLookupResponse(PoaData poaData) {
        Log.i(TAG, "[broadcastLookupResponse]");

        String poaSecurityResponseLength = "";
        // The "4" default applies only to the broadcast. The handler stores the raw value, which
        // may be null.
        if (poaData.securityResponseLength == null) {
            poaSecurityResponseLength = "4";
        } else {
            poaSecurityResponseLength = poaData.securityResponseLength;
        }

        Intent intent = new Intent(
                "com.lge.android.intent.ACTION_POA_LOOKUP_ORDER_RESULT_SEND");
        // Receivers read this array by position, so the order of the values is part of the
        // broadcast format.
        String[] poaDataValue = { poaData.status, poaData.errorCode, poaData.orderFound,
                poaData.requestID, poaData.securityQuestionID, poaData.correlationID,
                poaData.orderType, poaData.accountRestricted, poaSecurityResponseLength };
        intent.putExtra("POA_LOOKUP_ORDER_RESULT", poaDataValue);
        // Lets receivers declared in the manifests of background apps also get this implicit
        // broadcast.
        intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        mContext.sendBroadcast(intent);
    }

    private void sendFailResultToEASHandler() {
        // In case of the response messge length is zero or something is wrong at xml parsing
        mEasConnectionHandler.sendEmptyMessage(POA_EAS_RESPONSE_FAIL);
        Log.e(TAG, "[onPostExecute] EAS Connection Failed");
    }

    /**
     * Walks the parser events and acts only on start tags. nextText reads each element's text. Any
     * field whose tag never appears stays null. Errors in the XML come out as
     * XmlPullParserException and are left to the caller.
     */
    private PoaData parseXML(String responseData) throws IOException, XmlPullParserException {
        PoaData poaData = null;

        if ((responseData == null) || ("".equals(responseData))) {
            return null;
        }

        poaData = new PoaData();

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // Because the parser is namespace-aware, getName returns the local name, so prefixed tags
        // still match the constants.
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();

        parser.setInput(new StringReader(responseData));

        String xmlTag = null;
        int eventType;
        String securityIdFirst = null;
        String securityQuestionId = null;
        int securityCount = 0;

        while (true) {
            eventType = parser.next();
            if (eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }

            eventType = parser.getEventType();
            if (eventType == (XmlPullParser.START_TAG)) {
                xmlTag = parser.getName();
                Log.d(TAG, "xmlTag : = " + xmlTag);
            } else {
                continue;
            }

            if (xmlTag.equals(RES_DATA_REQUEST_ID)) {
                poaData.requestID = parser.nextText();
            } else if (xmlTag.equals(RES_DATA_STATUS_CODE)) {
                poaData.status = parser.nextText();
            } else if (xmlTag.equals(RES_DATA_ERROR_CODE)) {
                poaData.errorCode = parser.nextText();
            } else if (xmlTag.equals(RES_DATA_ORDER_FOUND)) {
                poaData.orderFound = parser.nextText();
            } else if (xmlTag.equals(RES_DATA_SECURITY_ID)) {
                // For example, IDs "001" then "002" give securityCount 2, and the reported ID is
                // forced to "001". A single ID "005" is reported as "005".
                securityCount = securityCount + 1;
                if (securityCount == 1) {
                    securityQuestionId = parser.nextText();
                    securityIdFirst = securityQuestionId;
                } else {
                    securityQuestionId = parser.nextText();
                }
            } else if (xmlTag.equals(RES_DATA_CORRELATION_ID)) {
                poaData.correlationID = parser.nextText();
            } else if (xmlTag.equals(RES_DATA_ORDER_TYPE)) {
                poaData.orderType = parser.nextText();
            } else if (xmlTag.equals(RES_DATA_ACCOUNT_RESTRICTED)) {
                poaData.accountRestricted = parser.nextText();
            } else if (xmlTag.equals(RES_DATA_SECURITY_LENGTH)) {
                // The length is read only if a security question ID element appeared earlier in
                // the document and the latest one equals "001". Otherwise securityResponseLength
                // stays null.
                if (securityQuestionId != null) {
                    if (securityQuestionId.equals(POA_BILLING_SYSTEM_PWD)) {
                        poaData.securityResponseLength = parser.nextText();
                    }
                }
            }
        }

        if (securityCount > 1) {
            poaData.securityQuestionID = POA_BILLING_SYSTEM_PWD;
        } else {
            poaData.securityQuestionID = securityIdFirst;
        }

        return poaData;
    }

    /**
     * Plain holder for the parsed reply. Every field is a string and is null when its tag was
     * absent.
     */
    public static class PoaData {
        public String status;
        public String errorCode;
        public String securityQuestionID;
        public String requestID;
        public String correlationID;
        public String orderFound;
        public String orderType;
        public String accountRestricted;
        public String securityResponseLength;
    }
}
