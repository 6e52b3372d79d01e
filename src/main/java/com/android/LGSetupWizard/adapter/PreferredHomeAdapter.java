/*
 * Lists the activities that can serve as the home screen and builds launch intents for a chosen
 * one. The list is found once in the constructor by resolving a MAIN intent with the HOME and
 * DEFAULT categories. getHomeInfo, getItem and getDefaultHomeIntent all index into that list.
 * getView returns null, so the adapter supplies data but not row views.
 */
package com.android.LGSetupWizard.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class PreferredHomeAdapter extends BaseAdapter {

    private static final String TAG = "[Setup]" + PreferredHomeAdapter.class.getSimpleName();

    /**
     * Public, so outside code can replace it; each accessor checks it for null before indexing.
     */
    public List<ResolveInfo> mHomeList;
    private final Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);

    public PreferredHomeAdapter(Context context) {
        mHomeIntent.addCategory(Intent.CATEGORY_HOME);
        mHomeIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // A null component keeps the intent implicit, so the query returns every matching home
        // activity.
        mHomeIntent.setComponent(null);

        mHomeList = context.getPackageManager().queryIntentActivities(mHomeIntent,
                PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);

        for (int i = 0; i < mHomeList.size(); i++) {
            ResolveInfo ri = mHomeList.get(i);
            Log.i(TAG, "[PreferredHomeAdapter] Home[" + i + "] : " + ri);
        }
    }

    public ResolveInfo getHomeInfo(int index) {
        ResolveInfo homeInfo = null;
        if (mHomeList == null) {
            Log.e(TAG, "[getHomeInfo] Home list [" + index + "] is null");
        } else {
            homeInfo = mHomeList.get(index);
        }
        return homeInfo;
    }

    /**
     * Copies the shared home intent and pins it to the chosen entry's package and class name, so
     * starting it opens that home activity directly. FORWARD_RESULT passes the caller's result
     * request on to it. An out-of-range index throws from the list, not a null return.
     */
    public Intent getDefaultHomeIntent(int index) {
        Intent intent = null;
        if (mHomeList == null) {
            Log.e(TAG, "[getDefaultHomeIntent] Home list [" + index + "] is null");
            return intent;
        } else {
            intent = new Intent(mHomeIntent);
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);

            ActivityInfo ai = mHomeList.get(index).activityInfo;
            intent.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));
            Log.d(TAG, "[getDefaultHomeIntent] package : " + ai.applicationInfo.packageName
                    + ", name : " + ai.name);

        }

        return intent;
    }

    @Override
    public int getCount() {
        return mHomeList != null ? mHomeList.size() : 0;
    }

    @Override
    public ResolveInfo getItem(int position) {
        return mHomeList == null ? null : mHomeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

}
