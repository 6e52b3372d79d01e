/*
 * List adapter for the language picker. It copies locales from a LocalePickerEx adapter into its
 * own list and, when TalkBack is on, keeps only locales the text-to-speech engine supports for
 * both language and country. The constructor creates a TextToSpeech engine whose asynchronous init
 * fills the static sTalkbackLang list. It does so only while that list is empty, so once filled
 * the list is reused by later instances. isTalkbackLanguage checks the current system locale
 * against that list. setLanguageData must be called to fill the visible list, and stopTTS releases
 * the engine.
 */
package com.android.LGSetupWizard.adapter;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.util.CommonUtil;
import com.lge.app.LocalePickerEx;
import com.lge.app.LocalePickerEx.LocaleInfo;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageAdapter extends BaseAdapter {

   private static final String TAG = "[Setup]" + LanguageAdapter.class.getSimpleName();

    private Context mContext;
    private TextToSpeech mTTS;
    /**
     * Source of every locale. Both setLanguageData and the TTS init callback walk it by index.
     */
    private ArrayAdapter<LocaleInfo> mLocaleAdapter;
    /**
     * The locales actually shown; empty until setLanguageData runs.
     */
    private ArrayList<LocaleInfo> mLanguageInfo;
    /**
     * Static, so it outlives single adapter instances. Holds Locale.toString forms such as en_US,
     * and is empty until a TTS init has filled it.
     */
    private static ArrayList<String> sTalkbackLang;

    public static class ViewHolder {
        public TextView languageText;

        public ViewHolder() {
            languageText = null;
        }
    }

    public LanguageAdapter(Context context) {
        mContext = context;

        mLocaleAdapter = LocalePickerEx.constructAdapter(mContext,
                R.layout.list_item_locale_picker,
                R.id.locale_text);
        mLanguageInfo = new ArrayList<LocaleInfo>();

        // A new list is made only when none exists or it is empty, so one already filled by an
        // earlier instance is kept.
        if (sTalkbackLang == null || sTalkbackLang.size() <= 0) {
            Log.i(TAG, "[LanguageAdapter] Init arraylist for talkback languages");
            sTalkbackLang = new ArrayList<String>();
        }

        mTTS = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
                // Any status other than ERROR counts as ready. The fill runs only while the list
                // is empty, so another instance's init does not append duplicates.
                if (status != TextToSpeech.ERROR) {
                    Log.i(TAG, "[LanguageAdapter : onInit] TTS is Initialized");
                    if (sTalkbackLang != null && sTalkbackLang.size() <= 0) {
                        for (int i = 0; i < mLocaleAdapter.getCount(); i++) {
                            Locale locale = mLocaleAdapter.getItem(i).getLocale();
                            int res = mTTS.isLanguageAvailable(locale);
                            Log.i(TAG, "[LanguageAdapter] Locale = " + locale.toString()
                                    + ",  is TTS support = " + res);

                            // LANG_COUNTRY_AVAILABLE needs both language and country to match. A
                            // locale supported only at language level returns LANG_AVAILABLE and
                            // is left out.
                            if (res == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                                sTalkbackLang.add(locale.toString());
                            }
                        }
                    } else {
                        Log.i(TAG, "[LanguageAdapter] Do not need initialize arraylist for Talkback languages");
                    }
                }
            }
        });
    }

    @Override
    public int getCount() {
        return mLanguageInfo != null ? mLanguageInfo.size() : 0;
    }

    @Override
    public LocaleInfo getItem(int index) {
        return mLanguageInfo != null ? mLanguageInfo.get(index) : null;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    /**
     * Rebuilds the visible list from scratch on each call. With TalkBack off every locale is
     * copied. With it on, each locale is checked against the engine directly rather than through
     * sTalkbackLang.
     */
    public void setLanguageData() {
        int index = 0;

        mLanguageInfo.clear();
        boolean isTalkbackEnabled = CommonUtil.isTalkbackServiceEnabled(mContext);

        while (index < mLocaleAdapter.getCount()) {
            LocaleInfo localeInfo = mLocaleAdapter.getItem(index);
            Locale locale = localeInfo.getLocale();
            if (isTalkbackEnabled) {
             // Talk-back service does not support some Languages.
                // Does not display UnSupported language.
                int res = mTTS.isLanguageAvailable(locale);

                if (res == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                    mLanguageInfo.add(localeInfo);
                    Log.i(TAG, "[setLanguageData] Talkback locale : " + locale.toString());
                }
            } else {
                mLanguageInfo.add(localeInfo);
            }
            index++;
        }
    }

    public boolean isTalkbackLanguage() {
        if (sTalkbackLang != null && sTalkbackLang.size() > 0) {
            boolean result = false;
            // Only the first locale of the configuration's list is compared.
            String currentLang = mContext.getResources().getConfiguration().getLocales().get(0).toString();
            for (int i = 0; i < sTalkbackLang.size(); i++) {
                String language = sTalkbackLang.get(i);
                Log.i(TAG, "[isTalkbackLanguage] Current Lang = " + currentLang
                        + ",  Lang["+i+"] = " + language);
                // Case-insensitive match on the full toString form: en_US matches en_us, but en
                // does not match en_US.
                if (currentLang.equalsIgnoreCase(language)) {
                    result = true;
                    break;
                }
            }
            return result;
        } else {
         // If talkback language list is empty, return default value true.
            return true;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {
        ViewHolder vh;
        View view = null;

        if (convertView != null) {
            view = convertView;
        } else {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.list_item_locale_popup, parentView, false);
        }

        // A new holder is built and attached on every call, so a recycled view has its holder
        // replaced rather than reused.
        vh = new ViewHolder();
        vh.languageText = view.findViewById(R.id.locale_text);
        LocaleInfo language = mLanguageInfo.get(position);

        if (language != null) {
            vh.languageText.setText(language.toString());
        }

        view.setTag(vh);

        return view;
    }

    /**
     * The engine is created only in the constructor and is not rebuilt here, so later TTS checks
     * in this adapter run against a shut-down engine.
     */
    public void stopTTS() {
        if (mTTS != null) {
            mTTS.stop();
            mTTS.shutdown();
        }
    }

}
