/*
 * Reads a location consent setting from a vendor framework library loaded at runtime through
 * reflection, and tracks changes to it. The first getInstance call loads the library's XTProxy
 * class and its nested Notifier interface, registers a dynamic proxy of Notifier through
 * getXTProxy and reads the starting value with getUserConsent. The value lives in the static
 * sIsChecked, which the proxy updates on each userConsentNotify call before forwarding it to the
 * single registered listener. If the library cannot be loaded, sIsChecked stays false and
 * isSupportGTPProxy returns false.
 */
package com.android.LGSetupWizard.helper;

import android.content.Context;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class GTPLoadHelper {
    private static final String TAG = "[Setup] " + GTPLoadHelper.class.getSimpleName();

    private static DexClassLoader sLoader;
    private static Class sXtProxyClz;
    private static Class sNotifierClz;
    private static Method sGetXtProxyMethod;
    private static Method sGetConsentMethod;

    private static GTPLoadHelper sGTPLoadHelper;
    private static boolean sIsChecked;

    private OnStatusChangedListener mListener;

    /**
     * Lazily creates one process-wide instance with the first caller's context; contexts passed on
     * later calls are ignored.
     */
    public static GTPLoadHelper getInstance(Context context) {
        if (sGTPLoadHelper == null) {
            sGTPLoadHelper = new GTPLoadHelper(context);
        }
        return sGTPLoadHelper;
    }

    private GTPLoadHelper(Context context) {
        load(context);
        if (sNotifierClz == null) {
            return;
        }

        Object notifierObject = Proxy.newProxyInstance(sLoader, new Class[]{sNotifierClz}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Every Notifier method is routed here; only userConsentNotify with a Boolean
                // first argument has an effect, and every call returns null.
                if (method.getName().equals("userConsentNotify")) {
                    if (args[0] != null) {
                        if (args[0] instanceof Boolean) {
                            boolean isUserConsentOn = (Boolean) args[0];
                            sIsChecked = isUserConsentOn;
                            Log.d(TAG, "[GTPLoadHelper] status changed : " + isUserConsentOn);
                            notifyStatusChanged(isUserConsentOn);
                        }
                    }
                }
                return null;
            }
        });

        try {
            if (sGetXtProxyMethod != null && sGetConsentMethod != null) {
                Object xtProxy = sGetXtProxyMethod.invoke(null, context, notifierObject);
                boolean isUserConsentOn = (Boolean) sGetConsentMethod.invoke(xtProxy);
                sIsChecked = isUserConsentOn;
            } else {
                Log.e(TAG, "sGetXtProxyMethod or sGetConsentMethod is null");
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Loads only while sLoader is null, using the app's files directory as the optimized dex
     * output directory. On any failure all four reflected members are reset to null, so the
     * constructor's null checks and isSupportGTPProxy treat the library as absent.
     */
    private static void load(Context context) {
        if (sLoader == null) {
            try {
                if (sXtProxyClz == null || sNotifierClz == null) {
                    sLoader = new DexClassLoader("system/framework/izat.xt.srv.jar",
                            context.getFilesDir().getAbsolutePath(), null, ClassLoader.getSystemClassLoader());

                    sXtProxyClz = Class.forName("com.qti.izat.XTProxy", true, sLoader);

                    sNotifierClz = Class.forName("com.qti.izat.XTProxy$Notifier", true, sLoader);

                    sGetXtProxyMethod = sXtProxyClz.getMethod("getXTProxy", Context.class, sNotifierClz);

                    sGetConsentMethod = sXtProxyClz.getMethod("getUserConsent");

                }
            } catch (Throwable t) {
                sXtProxyClz = null;
                sNotifierClz = null;
                sGetXtProxyMethod = null;
                sGetConsentMethod= null;
                t.printStackTrace();
            }
        }
    }

    public boolean isGTPStatusOn() {
        Log.i(TAG, "isGTPStatusOn : " + sIsChecked);
        return sIsChecked;
    }

    public static boolean isSupportGTPProxy() {
        return sXtProxyClz != null;
    }

    public void setStatusChangedListener(OnStatusChangedListener listener) {
        Log.i(TAG, "setStatusChangedListener");
        mListener = listener;
    }

    private void notifyStatusChanged(boolean isGTPStatusOn) {
        Log.i(TAG, "notifyStatusChanged : " + isGTPStatusOn);
        if (mListener != null)
            mListener.onStatusChanged(isGTPStatusOn);
    }

    public interface OnStatusChangedListener {
        void onStatusChanged(boolean isGTPStatusOn);
    }
}
