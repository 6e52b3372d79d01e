/*
 * Queries a remote order-lookup web service over HTTPS during setup and returns its raw reply as
 * text. startEASConnection first calls initData, which reads the IMSI and IMEI, builds a request
 * ID and may switch the static URL, password and expected certificate name to the staging values.
 * getRequestBody then wraps those fields in an XML document that toString serializes, and
 * getResponseData reads the reply back. Failures are logged and swallowed, so callers receive a
 * string rather than an exception. The server fields are static, so a staging switch made by one
 * instance is seen by every later instance in the process.
 */
package com.android.LGSetupWizard.helper;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.android.LGSetupWizard.data.SetupConstant;
import com.android.LGSetupWizard.data.SharedPreferenceData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EASConnectionHelper {
    private static final String TAG = "[Setup]" + EASConnectionHelper.class.getSimpleName();

    private static final String CLIENT_NAME = "EAS_OEM";
    private static final String SERVICE_NAME = "EASSelfActivation";
    private static final String SUB_SERVICE_NAME = "LookupOrder";
    /**
     * Used for both the connect and the read timeout, in milliseconds (30 s each).
     */
    private static final int SERVER_CONNECT_TIME_OUT = 30000;
    /**
     * Static and non-final because initData overwrites it together with sUrl and sCname; the three
     * must change together, since mVerifier checks certificates against sCname.
     */
    private static String sPassword = "<EAS_PASSWORD>";
    private static String sUrl = "https://eas.carrier.example/eas-ws/EASSelfActivation/LookupOrder";
    private static String sCname = "eas.carrier.example";
    private static final String USER_ID = "<EAS_USER_ID>";
    private static final String AUTHENTICATION_KEY = "Authorization";
    private static final String AUTHENTICATION_PREFIX = "Basic ";

    private String mIMEI;
    private String mIMSI;
    private String mRequestID;
    private Context mContext;

    public EASConnectionHelper(Context context) {
        mContext = context;
    }

    /**
     * Must run before getRequestBody, which reads mIMSI, mIMEI and mRequestID from here.
     */
    private void initData() {
        TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mIMSI = telephonyManager.getSubscriberId();
        mIMEI = telephonyManager.getDeviceId();

        if (SetupConstant.DEBUG) {
            Log.d(TAG, "[initData] IMEI = " + mIMEI);
            Log.e(TAG, "[initData] IMSI = " + mIMSI);
        }

        // Keeps only the last four decimal digits of the clock, 0 to 9999: a clock value ending in
        // 12345 gives 2345 and the ID lge2345, so IDs repeat every ten seconds.
        long timeStamp = System.currentTimeMillis() % 10000L;
        mRequestID = "lge" + timeStamp;

        // Use the staging server when POA test mode is set
        if (SharedPreferenceData.getInstance(mContext).getIsPOATestModeSet()) {
            // This block only ever moves toward staging; nothing here restores the production
            // values, so they stay switched for the rest of the process even if test mode is later
            // cleared.
            sUrl = "https://staging.carrier.example/eas-ws/EASSelfActivation/LookupOrder";
            sPassword = "<EAS_STAGING_PASSWORD>";
            sCname = "staging.carrier.example";
            Log.i(TAG,"[initData] POA testmode is set true, URL is redirected to staging server");
        }
    }


    /**
     * The hostname argument is only logged. The session certificate is checked against
     * sCname, so the accepted name follows the staging switch made in initData.
     */
    public final HostnameVerifier mVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            Log.d(TAG, "[HostnameVerifier] Host Name = "+ hostname + ", session = " + session.toString());
            HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
            return hv.verify(sCname, session);
        }
    };

    /**
     * Runs the whole exchange synchronously and can block for up to both timeouts, so it must not
     * be called on the main thread. Returns the reply text, or an empty string if any step throws;
     * the HTTP status is only logged, not checked.
     */
    public String startEASConnection() {
        HttpsURLConnection connection = null;
        String responseData = "";
        Log.d(TAG, "[startEASConnection]");

        initData();

        try {
            URL url = new URL(sUrl);
            connection = (HttpsURLConnection)url.openConnection();
            connection.setHostnameVerifier(mVerifier);

            // Add authentication for HTTPS request
            String authKey = Base64.encodeToString((USER_ID + ":" +
                    sPassword).getBytes("UTF-8"), Base64.NO_WRAP);
            // Basic scheme: base64 of user:password, encoded with NO_WRAP so the header value
            // contains no line breaks.
            connection.setRequestProperty(AUTHENTICATION_KEY, AUTHENTICATION_PREFIX + authKey);

            // Method and request properties must be set before getOutputStream opens the
            // connection; setting them afterwards throws.
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/xml");
            connection.setRequestProperty("Accept", "application/xml");

            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            // Connect and Read time out
            connection.setConnectTimeout(SERVER_CONNECT_TIME_OUT);
            connection.setReadTimeout(SERVER_CONNECT_TIME_OUT);

            // Get Output Stream
            OutputStream outputStream = connection.getOutputStream();

            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(outputStream, "UTF-8"));
            String requestBody = getRequestBody();
            writer.write(requestBody);

            writer.flush();
            // The body must be completely written and the stream closed before getResponseCode
            // sends the request and waits for the reply.
            writer.close();
            outputStream.close();

            // getOutputStream has already opened the connection, so this call has no further
            // effect; getResponseCode is where the reply is awaited.
            connection.connect();
            int respondCode = connection.getResponseCode();
            Log.d(TAG, "[startEASConnection] EAS Response Code = " + respondCode);

            responseData = getResponseData(connection);
            Log.i(TAG, "[startEASConnection] Response Data : " + responseData);

        } catch (MalformedURLException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        } finally {
            // Disconnects on every path so the connection is released even when writing or reading
            // failed.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return responseData;
    }

    // Get Response data
    private String getResponseData(HttpsURLConnection connection) {
        InputStream inputStream = null;
        BufferedReader reader = null;

        // The null branch returns null, unlike the empty string used on other failures;
        // startEASConnection always passes a non-null connection.
        if (connection == null) {
            Log.e(TAG, "[getResponseData] connection is null!");
            return null;
        } else {
            StringBuilder responseStringBuilder = new StringBuilder();
            try {
                // If getInputStream throws, for example on an error status, the exception is
                // caught and whatever was read so far, usually an empty string, is returned.
                inputStream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    responseStringBuilder.append(line + "\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return responseStringBuilder.toString();
        }
    }

    // Generate EAS Request message
    private String getRequestBody() {
        // Builds a service element holding a serviceHeader with client, service and sub-service
        // names plus the request ID, and a serviceBody with the IMSI and IMEI; returns an empty
        // string if no DOM builder can be configured.
        String requestBody = "";
        try {

            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("service");
            doc.appendChild(rootElement);

            Element serviceHeader = doc.createElement("serviceHeader");
            rootElement.appendChild(serviceHeader);

            Element clientName = doc.createElement("clientName");
            clientName.appendChild(doc.createTextNode(CLIENT_NAME));
            serviceHeader.appendChild(clientName);

            Element serviceName = doc.createElement("serviceName");
            serviceName.appendChild(doc.createTextNode(SERVICE_NAME));
            serviceHeader.appendChild(serviceName);

            Element subservicename = doc.createElement("subserviceName");
            subservicename.appendChild(doc.createTextNode(SUB_SERVICE_NAME));
            serviceHeader.appendChild(subservicename);

            Element requestID = doc.createElement("requestID");
            requestID.appendChild(doc.createTextNode(mRequestID));
            serviceHeader.appendChild(requestID);

            Element serviceBody = doc.createElement("serviceBody");
            rootElement.appendChild(serviceBody);

            Element imsi = doc.createElement("imsi");
            imsi.appendChild(doc.createTextNode(mIMSI));
            serviceBody.appendChild(imsi);

            Element imei = doc.createElement("imei");
            imei.appendChild(doc.createTextNode(mIMEI));
            serviceBody.appendChild(imei);

            // If serialization fails, toString returns the literal text Error, which then becomes
            // the posted body.
            requestBody = toString(doc);

            Log.v(TAG, "[getRequestBody] EAS Request Body : " + requestBody);

        } catch (ParserConfigurationException e) {
            Log.e(TAG, e.toString());
        }
        return requestBody;
    }

    /**
     * Serializes with an XML declaration, indentation and UTF-8 declared as the encoding; both
     * transformer failures yield the string Error instead of throwing.
     */
    private String toString(Document doc) {
        String aResult;
        try {
            StringWriter outWriter = new StringWriter();
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer trans = tf.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
            trans.setOutputProperty(OutputKeys.METHOD, "xml");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");
            trans.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

            trans.transform(new DOMSource(doc), new StreamResult(outWriter));

            aResult = outWriter.toString();

        } catch (TransformerConfigurationException te) {
            Log.e(TAG, te.toString());
            return "Error";
        } catch (TransformerException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
            return "Error";
        }
        return aResult;
    }
}
