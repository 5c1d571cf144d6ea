package com.torredex.netstar.extentions.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain SharedPreferences file per name (shared_prefs/<name>.xml), the store IdentityHelper and
 * SettingsHelper use when the encrypted one cannot be opened. putString and removeValue are kept
 * in an editor until commit; getString reads committed values.
 */
public class SharedPreferenceHelper {

    private static final Map<String, SharedPreferenceHelper> instances = new HashMap<>();

    private final Context appContext;
    private final SharedPreferences sharedPreferences;
    private final SharedPreferences.Editor editor;

    private SharedPreferenceHelper(Context appContext, String name) {
        this.appContext = appContext;
        sharedPreferences = appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * One instance per name, made again only when the application context changes.
     */
    public static synchronized SharedPreferenceHelper getInstance(Context context, String name) {
        Context appContext = context.getApplicationContext();
        SharedPreferenceHelper instance = instances.get(name);
        if (instance == null || instance.appContext != appContext) {
            instance = new SharedPreferenceHelper(appContext, name);
            instances.put(name, instance);
        }
        return instance;
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
    }

    public String getString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public void removeValue(String key) {
        editor.remove(key);
    }

    public boolean commit() {
        return editor.commit();
    }
}
