/*
 * Holds one wizard step parsed from XML: its name, the intent action that opens its page, and a
 * table from integer condition to the name of the step that follows.
 */
package com.android.LGSetupWizard.control;

import android.util.SparseArray;

public class SetupAction {

    private String mName = null;
    private String mIntentAction = null;
    /**
     * Keys are condition values from the result elements; values are names of following steps.
     */
    private SparseArray<String> mResultList = new SparseArray<String>();

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setIntentAction(String intentaction) {
        mIntentAction = intentaction;
    }

    public String getIntentAction() {
        return mIntentAction;
    }

    public SparseArray<String> getResult() {
        return mResultList;
    }

    public void setResult(int condition, String result) {
        mResultList.put(condition, result);
    }

    /**
     * A negative condition returns null without consulting the table; an absent key also yields
     * null from SparseArray.get.
     */
    public String getResult(int condition) {
        if (condition < 0) {
            return null;
        }
        return mResultList.get(condition);
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();

        sb.append("Name-").append(mName).append(" >> ");
        sb.append("Intent-").append(mIntentAction).append(" >> ");

        int size = mResultList.size();
        // Prints only the result values, in ascending condition order, not their keys.
        for (int i = 0; i < size; i++) {
            int key = mResultList.keyAt(i);
            String result = mResultList.get(key);
            sb.append("Result-").append(result).append(", ");
        }

        return sb.toString();
    }

    /**
     * SetupActionHandler.cleanAction calls this on every parsed step before dropping its map.
     */
    public void clear() {
        mName = null;
        mIntentAction = null;
        mResultList.clear();
    }
}
