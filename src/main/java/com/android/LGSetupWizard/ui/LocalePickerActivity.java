/*
 * Lists the device's locales for the setup flow, highlights the one in use and applies the one the
 * user taps. onCreate runs a fixed order: layout, divider hidden, adapter built, list bound,
 * current entry marked. The adapter must exist before the last two steps. A tap records a user-set
 * flag, stores a Latin American Spanish flag in a system property and applies the locale;
 * setCurrentLocale reads that same property to mark es_419 later.
 */
package com.android.LGSetupWizard.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.adapter.LocaleAdapter;
import com.lge.app.LocalePickerEx;
import com.lge.app.LocalePickerEx.LocaleInfo;

import java.util.Locale;

public class LocalePickerActivity extends BaseActivity {

	private static final String TAG = "[Setup]"
			+ LocalePickerActivity.class.getSimpleName();
	/**
	 * Built once in setLocaleInfo and used by setListView, setCurrentLocale and listItemClicked,
	 * so it stays null until that step has run.
	 */
	private LocaleAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "[onCreate]");
		setScreen();
		setView();
		setLocaleInfo();
		setListView();
		setCurrentLocale();
	}

	/**
	 * Set layout
	 */
	private void setScreen() {
		setContentView(R.layout.activity_locale_picker);
	}

	/**
	 * Set view
	 */
	private void setView() {
		View divider = findViewById(R.id.button_divider);
		divider.setVisibility(View.GONE);
	}

	/**
	 * Set LocaleInfo
	 */
	private void setLocaleInfo() {
		// The library adapter only supplies the entries; they are copied into an array so
		// individual labels can be swapped before LocaleAdapter is built.
		ArrayAdapter<LocaleInfo> localeAdapter = LocalePickerEx
				.constructAdapter(this, R.layout.list_item_locale_picker,
						R.id.locale_text);
		Log.d(TAG, "localeAdapter.getCount = " + localeAdapter.getCount());
		LocaleInfo localeInfo[] = new LocaleInfo[localeAdapter.getCount()];
		Configuration conf = getResources().getConfiguration();
		String cur_locale;

		for (int i = 0; i < localeAdapter.getCount(); i++) {
			localeInfo[i] = localeAdapter.getItem(i);
			Log.d(TAG, "localeInfo[" + i + "] = " + localeInfo[i]);

			// Only the label changes, never the Locale. If the current locale is my_ZG, the my_MM
			// entry gets a "(Unicode)" label; otherwise the my_ZG entry gets a "(Zawgyi)" label.
			cur_locale = conf.locale.toString();
			if (cur_locale.equals("my_ZG")) {
				if (localeInfo[i].getLocale().toString().equals("my_MM")) {
					localeInfo[i] = new LocaleInfo("\u103b\u1019\u1014\u1039\u1019\u102c (Unicode)",
							localeInfo[i].getLocale());
				}
			} else {
				if (localeInfo[i].getLocale().toString().equals("my_ZG")) {
					localeInfo[i] = new LocaleInfo("\u1019\u103c\u1014\u103a\u1019\u102c (Zawgyi)",
							localeInfo[i].getLocale());
				}
			}

		}
		int version = com.lge.os.Build.LGUI_VERSION.RELEASE;
		Log.i(TAG, "UI Version = " + version);
		// A UI release below 9 uses the older row layout; both layouts put the text in
		// locale_text.
		if (version < 9) {
			mAdapter = new LocaleAdapter(this,
					R.layout.list_item_locale_picker_old, R.id.locale_text,
					localeInfo);
		} else {
			mAdapter = new LocaleAdapter(this, R.layout.list_item_locale_picker,
					R.id.locale_text, localeInfo);
		}
	}

	/**
	 * Set ListView
	 */
	private void setListView() {
		ListView listView = findViewById(R.id.listView);
		listView.setItemsCanFocus(false);

		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i(TAG, "[onItemClick] position = " + position);
				// Written on every tap, even when the tapped locale is already in use.
				Settings.System.putInt(getContentResolver(), "user_set_locale",
						1);
				listItemClicked(parent, view, position, id);
			}
		});
	}

	/**
	 * Mark current locale
	 */
	private void setCurrentLocale() {
		LocaleInfo localeInfo = null;
		Locale locale = null;
		String tmpLocale;
		Configuration conf = getResources().getConfiguration();
		String currentLocale = conf.locale.toString();

		if (mAdapter.getLocaleInfo() != null && currentLocale != null) {
			Log.i(TAG, "[setCurrentLocale] locale = " + currentLocale);
			// The first entry that matches by either rule is marked, and then the loop returns.
			// For example, with the property true and a current locale of es_MX, an es_419 entry
			// is marked unless an es_MX entry comes before it. If no entry matches, no position is
			// set.
			for (int i = 0; i < mAdapter.getCount(); i++) {
				localeInfo = mAdapter.getItem(i);
				if (localeInfo == null) {
					Log.e(TAG, "[setCurrentLocale] localeInfo[" + i
							+ "] is null");
				} else {
					locale = localeInfo.getLocale();
					if (locale == null) {
						Log.e(TAG, "[setCurrentLocale] locale[" + i
								+ "] is null");
					} else {
						tmpLocale = locale.toString();
						if (tmpLocale.equals(currentLocale)) {
							mAdapter.setCurLocalePosition(i);
							return;
						} else {
							// Latin American Spanish is applied with a country,
							// so match the es_419 entry by language
							boolean isLatamSpanish = SystemProperties.getBoolean(
									"persist.sys.cust.latamspanish", false);
							if (isLatamSpanish && "es".equals(conf.locale.getLanguage())
									&& "es_419".equals(tmpLocale)) {
								mAdapter.setCurLocalePosition(i);
								return;
							}
						}
					}
				}
			}
		} else {
			Log.e(TAG, "[setCurrentLocale] locale info is null");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret_val;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			// Back closes the picker and returns false instead of passing the key to the base
			// class.
			ret_val = false;
			break;
		default:
			ret_val = super.onKeyDown(keyCode, event);
			break;
		}

		return ret_val;
	}

	/**
	 * Change locale
	 */
	private void listItemClicked(AdapterView<?> parent, View v, int position,
			long id) {
		LocaleInfo li = (LocaleInfo) parent.getItemAtPosition(position);

		if (li != null) {
			Locale locale = li.getLocale();
			String label = li.getLabel();
			Log.d(TAG, "[listItemClicked] locale = " + locale + ",  label = "
					+ label);
			// The tapped row is marked and the list refreshed before the activity finishes.
			mAdapter.setCurLocalePosition(position);
			mAdapter.notifyDataSetChanged();

			// Latin American Spanish is applied with the SIM or default country
			if ("es_419".equals(locale.toString())) {
				String countryIso = getDefaultCountryIso(getBaseContext());
				locale = new Locale("es", countryIso);
				SystemProperties.set("persist.sys.cust.latamspanish", "1");
			} else {
				SystemProperties.set("persist.sys.cust.latamspanish", "0");
			}

			finish();
			LocalePickerEx.updateLocale(locale);
		}
	}

	private String getDefaultCountryIso(Context context) {
		// A null context gives an empty country, so the locale would have no region.
		if (context == null) {
			return "";
		}
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String simCountryIso = tm.getSimCountryIso();

		// An empty or null SIM country falls back to the ro.product.locale.defcountry property,
		// and then to the literal default "AR" if that property is not set.
		if (TextUtils.isEmpty(simCountryIso)) {
			simCountryIso = SystemProperties.get(
					"ro.product.locale.defcountry", "AR");
		}

		return simCountryIso;
	}

}
