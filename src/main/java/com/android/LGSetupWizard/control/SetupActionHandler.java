/*
 * Runs the setup wizard as a state machine read from an XML asset chosen by operator. getReady
 * parses that asset into a read-only name-to-SetupAction map and picks the first step whose
 * FirstAction condition matches the value given to setFirstAction, so setFirstAction must come
 * first. getNextAction follows the current step's result for a condition, falling back to
 * condition 0 and then to the "exit" entry, and pushes the step it leaves onto a back stack that
 * getBackAction pops. One shared instance keeps this state until cleanAction resets it.
 */
package com.android.LGSetupWizard.control;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.android.LGSetupWizard.util.TargetInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SetupActionHandler {

    private static final String TAG = "[Setup]" + SetupActionHandler.class.getSimpleName();
    private static SetupActionHandler sInstance = null;

    /**
     * Value the FirstAction results are matched against while parsing; 0 until setFirstAction is
     * called.
     */
    private int mFirstCondition = 0;
    /**
     * Name of the starting step, written by the parser.
     */
    private String mFirstAction = null;
    /**
     * Name of the step now shown; moved by getFirstAction, getNextAction and getBackAction.
     */
    private String mCurrentAction = null;
    /**
     * Null until parsing reaches endDocument, and again after cleanAction; getFirstAction,
     * getNextAction and checkCurrentActionResult return early while it is null.
     */
    private Map<String, SetupAction> mActionMap = null;
    /**
     * Back stack of step names left by non-skip forward moves; the last element is the page back
     * returns to.
     */
    private List<String> mBackupList = new ArrayList<String>();


    /**
     * Creates the shared instance on first call; every caller then works on the same navigation
     * state.
     */
    public static SetupActionHandler getInstance() {
        if (sInstance == null) {
            sInstance = new SetupActionHandler();
        }

        return sInstance;
    }


    /**
     * Must run before getReady, because the parser compares each FirstAction result against this
     * value as it reads it.
     */
    public void setFirstAction(int condition) {
        mFirstCondition = condition;
    }

    /**
     * Parse failures are only logged, so the map stays unset and later lookups return null.
     */
    public void getReady(Context context) {
        parseSetupActionXml(context);
    }

    /**
     * Does not push onto the back stack, so the first page has no back target.
     */
    public SetupAction getFirstAction() {
        if (mActionMap == null) {
            Log.e(TAG, "[getFirstAction] sActionMap is NULL");
            return null;
        }

        Log.i(TAG, "[getFirstAction] mFirstAction = " + mFirstAction);
        mCurrentAction = mFirstAction;
        return mActionMap.get(mFirstAction);
    }

    /**
     * Example: if the current step has results {0:"account", 2:"done"}, condition 2 moves to
     * "done" and condition 1, having no entry, falls back to "account"; with neither present the
     * "exit" entry is returned and the current name is left empty.
     */
    public SetupAction getNextAction(int condition, boolean onlySkip) {
        if (mActionMap == null) {
            Log.e(TAG, "[getNextAction] sActionMap is NULL");
            return null;
        }

        // Skipped pages are not recorded in the back history.
        if (!onlySkip) {
            mBackupList.add(mCurrentAction);
        }

        // An unknown current name, such as null before getFirstAction, returns the exit step and
        // leaves the current name unchanged, although it has already been pushed onto the back
        // stack.
        SetupAction setup_action = mActionMap.get(mCurrentAction);
        if (setup_action == null) {
            return mActionMap.get("exit");
        }

        // A negative condition makes getResult return null, so it also falls back to condition 0.
        mCurrentAction = setup_action.getResult(condition);
        if (TextUtils.isEmpty(mCurrentAction))
            mCurrentAction = setup_action.getResult(0);

        Log.i(TAG, "[getNextAction] mCurrentAction = " + mCurrentAction);

        if (TextUtils.isEmpty(mCurrentAction)) {
            return mActionMap.get("exit");
        } else {
            return mActionMap.get(mCurrentAction);
        }
    }

    /**
     * Reports whether any result of the current step, under any condition, equals the given name;
     * result must not be null since equals is called on it.
     */
    public boolean checkCurrentActionResult(String result) {
        if (mActionMap == null || mCurrentAction == null) {
            Log.e(TAG, "[checkCurrentActionResult] mActionMap or mCurrentAction is NULL");
            return false;
        }

        SetupAction setup_action = mActionMap.get(mCurrentAction);
        if (setup_action == null) {
            return false;
        }

        SparseArray<String> current_action_result = setup_action.getResult();
        if (current_action_result == null) {
            Log.e(TAG, "[checkCurrentActionResult] current_action_result is NULL");
            return false;
        }
        int length = current_action_result.size();
        if (length == 0) {
            Log.e(TAG, "[checkCurrentActionResult] length is 0");
            return false;
        }

        Log.d(TAG, "[checkCurrentActionResult] mCurrentAction(" + mCurrentAction
                + "), length(" + length + "), result(" + current_action_result + ")");

        // Matches values only; the condition keys are ignored.
        for (int i = 0; i < length; i++) {
            if (result.equals(current_action_result.valueAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty stack returns null and leaves the current step untouched.
     */
    public SetupAction getBackAction() {
        if (mBackupList.isEmpty()) {
            return null;
        }

        // Get the current action
        int lastindex = mBackupList.size() - 1;
        mCurrentAction = mBackupList.get(lastindex);
        mBackupList.remove(lastindex);
        Log.i(TAG, "[getBackAction] mCurrentAction = " + mCurrentAction);
        // Logs the remaining history, oldest first.
        for (String backupaction : mBackupList) {
            Log.w(TAG, "back [" + backupaction + "]");
        }
        return mActionMap.get(mCurrentAction);
    }

    /**
     * Afterwards getReady must run again before navigating, and setFirstAction must be repeated
     * because the condition returns to 0.
     */
    public void cleanAction() {
        mFirstCondition = 0;
        mFirstAction = null;
        mCurrentAction = null;
        if (mActionMap != null) {
            for (String key : mActionMap.keySet()) {
                SetupAction action = mActionMap.get(key);
                action.clear();
            }
            mActionMap = null;
        }
        mBackupList.clear();
    }

    /**
     * The handler writes mFirstAction and mActionMap directly; nothing is parsed when no asset
     * opened, and otherwise the stream is closed in finally whether or not parsing succeeded.
     */
    private void parseSetupActionXml(Context context) {
        InputStream input = getXmlInputStream(context);
        if (input != null) {
            SAXParserFactory fac = SAXParserFactory.newInstance();
            try {
                SAXParser parser = fac.newSAXParser();
                SetupActionXMLHandler  handler = new SetupActionXMLHandler();
                parser.parse(input, handler);
            } catch (ParserConfigurationException e) {
                Log.e(TAG, "[parseSetupActionXml] ParserConfigurationException", e);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "[parseSetupActionXml] IllegalArgumentException", e);
            } catch (IOException e) {
                Log.e(TAG, "[parseSetupActionXml] IOException", e);
            } catch (SAXException e) {
                Log.e(TAG, "[parseSetupActionXml] SAXException", e);
            } finally {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e(TAG, "[parseSetupActionXml] IOException", e);
                }
            }
        }
    }

    /**
     * Example: operator "XYZ" opens setup_action/xyz.xml; if that asset is missing,
     * setup_action/etc.xml is tried, and null is returned when neither opens. Locale.ROOT keeps
     * lowercasing independent of the device language.
     */
    private InputStream getXmlInputStream(Context context) {
        InputStream input = null;

        String xmlName = "setup_action/" + TargetInfo.sOperator.toLowerCase(Locale.ROOT) + ".xml";
        Log.i(TAG, "[parseSetupActionXml] xmlName = " + xmlName);
        try {
            input = context.getAssets().open(xmlName);
        } catch (FileNotFoundException e) {
            xmlName = "setup_action/etc.xml";
            Log.e(TAG, "[parseSetupActionXml][FileNotFoundException]xmlName = " + xmlName);
            try {
                input = context.getAssets().open(xmlName);
            } catch (IOException ie) {
                Log.e(TAG, "[parseSetupActionXml] IOException", ie);
            }
        } catch (IOException e) {
            Log.e(TAG, "[parseSetupActionXml] IOException", e);
        }

        return input;
    }

    /**
     * Nesting is not checked; only element names and the order of start and end events decide
     * where text goes.
     */
    private class SetupActionXMLHandler extends DefaultHandler {

        // Tag Name of XML
        private static final String TAG_FIRSTACTION = "FirstAction";
        private static final String TAG_SETUPACTION = "SetupAction";
        private static final String TAG_RESULT = "result";
        private static final String TAG_NAME = "name";
        private static final String TAG_INTENTACTION = "intentaction";
        private static final String TAG_ATT_CONDITION = "condition";

        /**
         * True between FirstAction start and end, routing result elements to mFirstAction instead
         * of the step being built.
         */
        private boolean mIsFirstAction = false;
        /**
         * Text from the most recent characters callback, read by the next end tag.
         */
        private String mCurrentValue = null;
        /**
         * Condition attribute of the most recent result element.
         */
        private int mCurrentAttr = 0;
        /**
         * Step being built; replaced at each SetupAction start tag.
         */
        private SetupAction mAction = null;
        private Map<String, SetupAction> mTempActionMap = null;


        @Override
        public void startDocument() throws SAXException {
            // A fresh map per document, published only in endDocument.
            mTempActionMap = new HashMap<String, SetupAction>();
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {

            if (qName == null) {
                return;
            }

            if (TAG_SETUPACTION.equals(qName)) {
                mAction = new SetupAction();
            } else if (TAG_FIRSTACTION.equals(qName)) {
                mIsFirstAction = true;
            } else if (TAG_RESULT.equals(qName)) {
                // A missing or non-numeric condition makes Integer.valueOf throw
                // NumberFormatException, an IllegalArgumentException that parseSetupActionXml
                // catches, abandoning the parse.
                mCurrentAttr = Integer.valueOf(attributes.getValue(TAG_ATT_CONDITION));
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // Overwrites rather than appends, so an end tag sees only the last text chunk
            // delivered.
            mCurrentValue = new String(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {

            if (qName == null) {
                return;
            }

            if (TAG_SETUPACTION.equals(qName)) {
                // Keyed by the name element's text; a later step with the same name replaces the
                // earlier one.
                mTempActionMap.put(mAction.getName(), mAction);
                Log.v(TAG, mAction.toString());
            } else if (TAG_FIRSTACTION.equals(qName)) {
                mIsFirstAction = false;
            } else if (TAG_NAME.equals(qName)) {
                mAction.setName(mCurrentValue);
            } else if (TAG_INTENTACTION.equals(qName)) {
                mAction.setIntentAction(mCurrentValue);
            } else if (TAG_RESULT.equals(qName)) {
                Log.d(TAG, "[parseSetupActionXml]mIsFirstAction = " + mIsFirstAction);
                Log.d(TAG, "[parseSetupActionXml]mCurrentAttr = " + mCurrentAttr
                        + ", mCurrentValue = " + mCurrentValue);
                if (mIsFirstAction) {
                    // Only a FirstAction result whose condition equals mFirstCondition is kept; if
                    // several match, the last one wins.
                    if (mFirstCondition == mCurrentAttr) {
                        mFirstAction = mCurrentValue;
                    } else {
                        Log.e(TAG, "mCurrentAttr = " + mCurrentAttr
                                + ", mFirstCondition = " + mFirstCondition);
                    }
                } else {
                    mAction.setResult(mCurrentAttr, mCurrentValue);
                }
            }

        }

        @Override
        public void endDocument() throws SAXException {
            // Set only once the whole document parsed without error, as a read-only view.
            mActionMap = Collections.unmodifiableMap(mTempActionMap);
        }
    }
}
