/*
 * Stand-in for the device firmware's LocalePickerEx (not served by any registry); hands on to
 * the framework's LocalePicker, which lists the asset locales and applies a locale.
 */
package com.lge.app;

import android.app.ActivityThread;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.internal.app.LocalePicker;

import java.util.Locale;

public class LocalePickerEx {

    public static class LocaleInfo extends LocalePicker.LocaleInfo {
        public LocaleInfo(String label, Locale locale) {
            super(label, locale);
        }
    }

    /** The framework's locales as rows of layoutId, each label in its fieldId TextView. */
    public static ArrayAdapter<LocaleInfo> constructAdapter(Context context, final int layoutId,
            final int fieldId) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        ArrayAdapter<LocaleInfo> adapter = new ArrayAdapter<LocaleInfo>(context, layoutId, fieldId) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView
                        : inflater.inflate(layoutId, parent, false);
                ((TextView) view.findViewById(fieldId)).setText(getItem(position).toString());
                return view;
            }
        };
        for (LocalePicker.LocaleInfo info : LocalePicker.getAllAssetLocales(context, false)) {
            adapter.add(new LocaleInfo(info.getLabel(), info.getLocale()));
        }
        return adapter;
    }

    /**
     * Sets the locale for the system, then hands the new configuration to this process the way
     * the system does on the device (here the system's part does not reach the app).
     */
    public static void updateLocale(Locale locale) {
        LocalePicker.updateLocale(locale);
        Configuration config = new Configuration(
                ActivityThread.currentApplication().getResources().getConfiguration());
        config.setLocale(locale);
        ActivityThread.currentActivityThread().handleConfigurationChanged(config,
                Context.DEVICE_ID_DEFAULT);
    }
}
