/*
 * Makes a chosen activity the preferred handler in PackageManager, either for a given intent
 * action (the search case) or for the home screen. The search path queries activities for the
 * action and takes the filter and match of the first one whose package equals the given name. It
 * then registers that filter against the full set of resolved components. The home path reads the
 * home list from a fresh PreferredHomeAdapter, drops this app's own package, picks an index by
 * class or package name, builds an IntentFilter from the chosen home intent and its resolve info,
 * and registers it with the highest match in the list. mPreferredHomeAdapter is replaced on every
 * setDefaultHome call and is read by the private helpers below.
 */
package com.android.LGSetupWizard.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.PatternMatcher;
import android.util.Log;

import com.android.LGSetupWizard.adapter.PreferredHomeAdapter;
import com.android.LGSetupWizard.data.SetupData;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PreferredActivityHelper {

	private static final String TAG = "[Setup]" + PreferredActivityHelper.class.getSimpleName();
	private PreferredHomeAdapter mPreferredHomeAdapter;

	private Context mContext = null;
	private PackageManager mPm = null;
	protected SetupData mSetupData;

	public PreferredActivityHelper(Context context) {
		mContext = context;
		mPm = context.getPackageManager();
		mSetupData = SetupData.getInstance();
	}

	/**
	 * size is the minimum number of activities that must resolve the action; with fewer, nothing
	 * is set.
	 */
	public void setDefaultGoogleSearch(String defaultsearch, String action, int size) {
		Log.d(TAG, "[setDefaultGoogleSearch]defaultsearch = " + defaultsearch + ", action = " + action + ", size = "
				+ size);

		if (defaultsearch == null || action == null) {
			return;
		}

		Intent searchIntent = new Intent(action);
		List<ResolveInfo> resolveInfoList = mPm.queryIntentActivities(searchIntent,
				PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);

		if (resolveInfoList == null) {
			Log.e(TAG, "[setDefaultGoogleSearch]resolveInfoList is NULL error!!");
			return;
		}

		int listsize = resolveInfoList.size();
		if (listsize < size) {
			Log.e(TAG, "[setDefaultGoogleSearch]listsize =" + listsize + ", size = " + size + " return!!");
			return;
		}

		int match = 0;
		ComponentName set[] = new ComponentName[listsize];
		IntentFilter intentfilter = null;
		ComponentName search = null;
		ActivityInfo activityinfo = null;
		ResolveInfo resolveInfo = null;

		// The set holds every activity that resolved, the choice the preference is made among.
		for (int i = 0; i < listsize; i++) {
			activityinfo = resolveInfoList.get(i).activityInfo;
			set[i] = new ComponentName(activityinfo.packageName, activityinfo.name);
		}

		// Only the first activity from the given package is used. If none matches, or its resolved
		// filter is null, intentfilter stays null and nothing is registered.
		for (int i = 0; i < listsize; i++) {
			resolveInfo = resolveInfoList.get(i);
			activityinfo = resolveInfo.activityInfo;
			if (activityinfo == null || activityinfo.packageName == null
					|| !activityinfo.packageName.equals(defaultsearch)) {
				continue;
			}
			intentfilter = resolveInfo.filter;
			search = set[i];
			match = resolveInfo.match;
			break;
		}

		if (intentfilter == null) {
			Log.e(TAG, "[setDefaultGoogleSearch] cannot find filter error!!!");
			return;
		}

		// set lists every candidate so the preference covers the choice among all of them; search
		// is the one chosen.
		mPm.addPreferredActivity(intentfilter, match, set, search);

		Log.i(TAG, "[setDefaultGoogleSearch]OK");
	}

	public void setDefaultHome(String defaultHome, boolean isClassName) {
		Log.d(TAG, "[setDefaultHome] defaultHome = " + defaultHome);
		mPreferredHomeAdapter = new PreferredHomeAdapter(mContext);

		if (mPreferredHomeAdapter.mHomeList == null) {
			Log.e(TAG, "[setDefaultHome] Home List is null");
			return;
		}
		// Must run before the size is read, so the count and the indexes below ignore this app's
		// own entries. For example, a list of one launcher plus this app shrinks to one, and the
		// method returns without setting anything.
		removeLGSetupWizardFromHomeList();

		int homeSize = mPreferredHomeAdapter.mHomeList.size();
		Log.i(TAG, "[setDefaultHome] Home List size = " + homeSize);

		if (1 == homeSize) {
			Log.d(TAG, "[setDefaultHome] Only one home exists. So does not need to set preferred home");
			return;
		}

		ResolveInfo info;
		ActivityInfo activityInfo;
		for (int index = 0; index < homeSize; index++) {
			info = mPreferredHomeAdapter.mHomeList.get(index);
			activityInfo = info.activityInfo;
			Log.i(TAG, "[setDefaultHome] pacakge : " + activityInfo.applicationInfo.packageName + ",  name : "
					+ activityInfo.name);
		}
		// The index always refers to the list after removal, the same list getHomeInfo and
		// getDefaultHomeIntent are read from.
		int defaultHomeIndex = getDefaultHomeIndex(defaultHome, isClassName);
		Log.i(TAG, "[setDefaultHome] defaultHomeIndex = " + defaultHomeIndex);
		ResolveInfo defaultHomeInfo = mPreferredHomeAdapter.getHomeInfo(defaultHomeIndex);
		if (defaultHomeInfo == null) {
			Log.e(TAG, "[setDefaultHome] Default Home info. is null");
			return;
		}
		Intent defaultHomeIntent = mPreferredHomeAdapter.getDefaultHomeIntent(defaultHomeIndex);
		if (defaultHomeIntent == null) {
			Log.e(TAG, "[setDefaultHome] Default Home Intent is null");
			return;
		}

		IntentFilter filter = getIntentFilter(defaultHomeInfo, defaultHomeIntent);
		addPreferredActivity(mPreferredHomeAdapter, defaultHomeIntent, filter);
		Log.i(TAG, "[setDefaultHome] OK");
	}

	private void removeLGSetupWizardFromHomeList() {
		int size = mPreferredHomeAdapter.mHomeList.size();

		// Walks backwards so that removing an entry does not shift the entries still to be
		// visited; with matches at 1 and 2, removing 2 first leaves 1 in place.
		for (int i = size - 1; i >= 0; i--) {
			ResolveInfo resolveInfo = mPreferredHomeAdapter.mHomeList.get(i);
			ActivityInfo activityInfo = resolveInfo.activityInfo;
			if ("com.android.LGSetupWizard".equalsIgnoreCase(activityInfo.packageName)) {
				Log.i(TAG, "[setDefaultHome] Removed PackageName = " + activityInfo.packageName);
				mPreferredHomeAdapter.mHomeList.remove(i);
			}
		}
	}

	/**
	 * Compares case-insensitively against the activity class name or the package name, depending
	 * on isClassName, and returns the first hit; homeName must not be null.
	 */
	private int getDefaultHomeIndex(String homeName, boolean isClassName) {
		Log.i(TAG, "[getDefaultHomeIndex] homeName = " + homeName);
		ResolveInfo info;

		int listSize = mPreferredHomeAdapter.mHomeList.size();
		ActivityInfo activityInfo;
		for (int index = 0; index < listSize; index++) {
			info = mPreferredHomeAdapter.mHomeList.get(index);
			activityInfo = info.activityInfo;
			Log.d(TAG,
					"[getDefaultHomeIndex] HomeName[" + index + "] = " + activityInfo.name + ",  "
							+ activityInfo.packageName);
			if (isClassName) {
				if (homeName.equalsIgnoreCase(activityInfo.name)) {
					return index;
				}
			} else {
				if (homeName.equalsIgnoreCase(activityInfo.packageName)) {
					return index;
				}
			}
		}
		// With no match it falls back to index 0, so the first home in the list becomes the
		// default; for example, a name missing from a list of three gives 0.
		return 0;
	}

	private void addPreferredActivity(PreferredHomeAdapter adapter, Intent selectedIntent, IntentFilter filter) {
		// A null filter, which comes from a malformed MIME type in getIntentFilter, makes this
		// skip registration without logging.
		if (filter != null) {
			int adapterListSize = adapter.mHomeList.size();
			ComponentName[] set = new ComponentName[adapterListSize];
			ResolveInfo info;
			int bestMatch = 0;
			for (int i = 0; i < adapterListSize; i++) {
				info = adapter.mHomeList.get(i);
				set[i] = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);

				// The preference is registered at the highest match value among all candidates,
				// not at the chosen entry's own value.
				if (info.match > bestMatch) {
					bestMatch = info.match;
				}
			}
			mPm.addPreferredActivity(filter, bestMatch, set, selectedIntent.getComponent());
		}
	}

	private IntentFilter getIntentFilter(ResolveInfo homeInfo, Intent homeIntent) {
		IntentFilter filter = new IntentFilter();
		Log.d(TAG, "[getIntentFilter] Home Intent = " + homeIntent.toString());

		filter.addAction(homeIntent.getAction());
		setFilterCategory(homeIntent, filter);

		Log.d(TAG, "[getIntentFilter] Hom Info" + homeInfo.toString());
		// The category bits of the match show whether the home resolved by MIME type or by data,
		// and the filter copies only that part.
		int cat = homeInfo.match & IntentFilter.MATCH_CATEGORY_MASK;
		Uri data = homeIntent.getData();

		if (cat == IntentFilter.MATCH_CATEGORY_TYPE) {
			String mimeType = homeIntent.resolveType(mContext);
			try {
				filter.addDataType(mimeType);
			} catch (IntentFilter.MalformedMimeTypeException e) {
				// On a malformed type the whole filter is dropped, and addPreferredActivity then
				// does nothing.
				filter = null;
			}
		} else if (data != null && data.getScheme() != null) {
			// the scheme must be one of the ones from the IntentFilter
			filter.addDataScheme(data.getScheme());

			Iterator<IntentFilter.AuthorityEntry> aIt = homeInfo.filter.authoritiesIterator();
			IntentFilter.AuthorityEntry authority = null;
			while (aIt.hasNext()) {
				authority = aIt.next();
				// Only the first authority that matches the intent data is copied (and, below,
				// only the first matching path pattern), narrowing the filter to that data.
				if (authority.match(data) >= 0) {
					int port = authority.getPort();
					// getPort returns a negative value when the entry has no port; passing null
					// then adds the host with no port.
					filter.addDataAuthority(authority.getHost(), port >= 0 ? Integer.toString(port) : null);
					break;
				}
			}

			Iterator<PatternMatcher> pIt = homeInfo.filter.pathsIterator();
			String path = data.getPath();
			PatternMatcher pattern;
			// A null path skips path matching and keeps just the scheme and authority.
			while (path != null && pIt.hasNext()) {
				pattern = pIt.next();
				if (pattern.match(path)) {
					filter.addDataPath(pattern.getPath(), pattern.getType());
					break;
				}
			}
		}
		return filter;
	}

	private void setFilterCategory(Intent homeIntent, IntentFilter filter) {
		Set<String> categories = homeIntent.getCategories();
		if (categories != null) {
			for (String cat : categories) {
				filter.addCategory(cat);
			}
		}
		// The default category is always added, since implicit activity starts resolve only
		// against filters that declare it.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
	}
}
