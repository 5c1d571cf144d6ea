/*
 * Stores app and connected-device settings as strings, preferring an encrypted SharedPreferences
 * file and falling back to the store SharedPreferenceHelper returns for "U". The two inner classes
 * are non-static, so every get, update and remove calls the outer EncryptedSharedPreferences
 * method afresh, which reopens the encrypted file and decides for that call which store is used. A
 * write and a later read can therefore land on different stores if opening the encrypted file
 * fails in between. A value missing from the chosen store reads back as an empty string.
 */
package com.torredex.netstar.extentions.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.torredex.netstar.extentions.utils.Logger;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class SettingsHelper {
    /**
     * Tag passed to Logger for the security and I/O failures raised while opening the encrypted
     * store.
     */
    public final String TAG = "SettingsHelper";
    Context primContext = null;
    /**
     * Written only by EncryptedSharedPreferences; the inner helpers declare their own local of the
     * same name and reach this field only through that method's return value.
     */
    SharedPreferences encryptedSharedPreferences = null;
    public AppSettings useAppSettings;
    public DeviceConnectSettings useDeviceConnectSettings;

    /**
     * Both inner helpers receive this same Context, and it is the Context every later store lookup
     * uses.
     */
    public SettingsHelper(Context context) {
        this.primContext = context;
        useAppSettings = new AppSettings(this.primContext);
        useDeviceConnectSettings = new DeviceConnectSettings(this.primContext);
    }

    /** ## EncryptedSharedPreferences - START ## */
    public SharedPreferences EncryptedSharedPreferences(Context context) {
        // Below API 23 the method skips encryption and returns null, so every caller uses the
        // plain store on those devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // File name of the encrypted preferences; renaming it would open a different,
                // empty file, leaving settings saved under the old name unreachable.
                String keyName = "s_s_p";
                // Gets the alias of the AES-256-GCM master key in the Android Keystore, creating
                // the key on first use; files encrypted with it can only be read with the same
                // key.
                String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);

                // Opens or creates the file. AES256_SIV gives the same ciphertext for the same key
                // name, which lets lookups by name work, while values are encrypted with
                // AES256_GCM.
                encryptedSharedPreferences = EncryptedSharedPreferences.create(
                        keyName,
                        masterKeyAlias,
                        context,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
                return encryptedSharedPreferences;
            } catch (GeneralSecurityException e) {
                Logger.Log(context,
                        Logger.LoggerTypes.e,
                        TAG,
                        "SettingsSharedPref security except",
                        e.toString());
                // The failure is only logged. The store from the last successful open is returned;
                // null (none yet) sends this call to the plain store, and later calls try the
                // encrypted one again.
                return encryptedSharedPreferences;
            } catch (IOException e) {
                // An I/O failure while opening is logged and handled the same way as the security
                // failure above.
                Logger.Log(context,
                        Logger.LoggerTypes.e,
                        TAG,
                        "SettingsSharedPref error",
                        e.toString());
                return encryptedSharedPreferences;
            }
        }

        return null;
    }
    /** ## EncryptedSharedPreferences - END ## */

    /** ## DeviceConnected Helpers - START ## */
        public class DeviceConnectSettings {
            /**
             * The only state this helper holds; all settings live in whichever store each call
             * picks.
             */
            Context mContext = null;

            public DeviceConnectSettings(Context context) {
                this.mContext = context;
            }

            /**
             * Writes under the key "DeviceConnectMACAddressValue", which the getter and remover
             * must match exactly. In the encrypted store a null macAddress removes the key, so the
             * getter then returns "".
             */
            public void UpdateDeviceConnectMACAddressValue(String macAddress) {
                SharedPreferences.Editor editor;

                SharedPreferences encryptedSharedPreferences = EncryptedSharedPreferences(this.mContext);
                if (encryptedSharedPreferences != null) {
                    editor = encryptedSharedPreferences.edit();
                    editor.putString("DeviceConnectMACAddressValue", macAddress);
                    // apply puts the value in memory at once and schedules the disk write; the
                    // commit that follows writes synchronously on the calling thread, and its
                    // boolean result is ignored.
                    editor.apply();
                    editor.commit();
                } else {
                    // Fallback store, used below API 23 or when the encrypted store has not opened
                    // successfully in this SettingsHelper.
                    SharedPreferenceHelper pref = SharedPreferenceHelper.getInstance(this.mContext, "U");
                    pref.putString("DeviceConnectMACAddressValue", macAddress);
                    pref.commit();
                }
            }

            public String GetDeviceConnectMACAddressValue() {
                SharedPreferences encryptedSharedPreferences = EncryptedSharedPreferences(this.mContext);
                if (encryptedSharedPreferences != null) {
                    // With "" as the default, a missing value and a saved empty string look the
                    // same to callers; toString() on a String returns it unchanged.
                    return encryptedSharedPreferences.getString("DeviceConnectMACAddressValue", "").toString();
                } else {
                    SharedPreferenceHelper pref = SharedPreferenceHelper.getInstance(this.mContext, "U");
                    return pref.getString("DeviceConnectMACAddressValue", "").toString();
                }
            }

            public void RemoveDeviceConnectMACAddressValue() {
                SharedPreferences.Editor editor;

                SharedPreferences encryptedSharedPreferences = EncryptedSharedPreferences(this.mContext);
                if (encryptedSharedPreferences != null) {
                    editor = encryptedSharedPreferences.edit();
                    editor.remove("DeviceConnectMACAddressValue");
                    // Removal uses commit alone, which writes synchronously on the calling thread.
                    editor.commit();
                } else {
                    SharedPreferenceHelper pref = SharedPreferenceHelper.getInstance(this.mContext, "U");
                    pref.removeValue("DeviceConnectMACAddressValue");
                    pref.commit();
                }
            }

            /**
             * Same store choice and apply-then-commit sequence as
             * UpdateDeviceConnectMACAddressValue, under the key "DeviceConnectNameValue".
             */
            public void UpdateDeviceConnectNameValue(String deviceName) {
                SharedPreferences.Editor editor;

                SharedPreferences encryptedSharedPreferences = EncryptedSharedPreferences(this.mContext);
                if (encryptedSharedPreferences != null) {
                    editor = encryptedSharedPreferences.edit();
                    editor.putString("DeviceConnectNameValue", deviceName);
                    editor.apply();
                    editor.commit();
                } else {
                    SharedPreferenceHelper pref = SharedPreferenceHelper.getInstance(this.mContext, "U");
                    pref.putString("DeviceConnectNameValue", deviceName);
                    pref.commit();
                }
            }

            /**
             * Returns "" when no device name was saved or after it has been removed.
             */
            public String GetDeviceConnectNameValue() {
                SharedPreferences encryptedSharedPreferences = EncryptedSharedPreferences(this.mContext);
                if (encryptedSharedPreferences != null) {
                    return encryptedSharedPreferences.getString("DeviceConnectNameValue", "").toString();
                } else {
                    SharedPreferenceHelper pref = SharedPreferenceHelper.getInstance(this.mContext, "U");
                    return pref.getString("DeviceConnectNameValue", "").toString();
                }
            }

            public void RemoveDeviceConnectNameValue() {
                SharedPreferences.Editor editor;

                SharedPreferences encryptedSharedPreferences = EncryptedSharedPreferences(this.mContext);
                if (encryptedSharedPreferences != null) {
                    editor = encryptedSharedPreferences.edit();
                    editor.remove("DeviceConnectNameValue");
                    editor.commit();
                } else {
                    SharedPreferenceHelper pref = SharedPreferenceHelper.getInstance(this.mContext, "U");
                    pref.removeValue("DeviceConnectNameValue");
                    pref.commit();
                }
            }

            /**
             * Stores the date string exactly as the caller formats it; nothing here parses or
             * checks it. Its key, "DeviceConnectLastSeenDate", lacks the Value suffix the other
             * device keys carry, so the getter and remover repeat that exact spelling.
             */
            public void UpdateDeviceConnectLastSeenDateValue(String lastSeenDate) {
                SharedPreferences.Editor editor;

                SharedPreferences encryptedSharedPreferences = EncryptedSharedPreferences(this.mContext);
                if (encryptedSharedPreferences != null) {
                    editor = encryptedSharedPreferences.edit();
                    editor.putString("DeviceConnectLastSeenDate", lastSeenDate);
                    editor.apply();
                    editor.commit();
                } else {
                    SharedPreferenceHelper pref = SharedPreferenceHelper.getInstance(this.mContext, "U");
                    pref.putString("DeviceConnectLastSeenDate", lastSeenDate);
                    pref.commit();
                }
            }

            /**
             * Hands back the stored string unchanged, "" if unset; any caller that needs a date
             * must parse it and handle the empty case.
             */
            public String GetDeviceConnectLastSeenDateValue() {
                SharedPreferences encryptedSharedPreferences = EncryptedSharedPreferences(this.mContext);
                if (encryptedSharedPreferences != null) {
                    return encryptedSharedPreferences.getString("DeviceConnectLastSeenDate", "").toString();
                } else {
                    SharedPreferenceHelper pref = SharedPreferenceHelper.getInstance(this.mContext, "U");
                    return pref.getString("DeviceConnectLastSeenDate", "").toString();
                }
            }

            public void RemoveDeviceConnectLastSeenDateValue() {
                SharedPreferences.Editor editor;

                SharedPreferences encryptedSharedPreferences = EncryptedSharedPreferences(this.mContext);
                if (encryptedSharedPreferences != null) {
                    editor = encryptedSharedPreferences.edit();
                    editor.remove("DeviceConnectLastSeenDate");
                    editor.commit();
                } else {
                    SharedPreferenceHelper pref = SharedPreferenceHelper.getInstance(this.mContext, "U");
                    pref.removeValue("DeviceConnectLastSeenDate");
                    pref.commit();
                }
            }

            /**
             * Not one atomic change: each of the three removes picks its store and commits on its
             * own, one after another.
             */
            public void ResetDeviceConnected() {
                this.RemoveDeviceConnectMACAddressValue();
                this.RemoveDeviceConnectNameValue();
                this.RemoveDeviceConnectLastSeenDateValue();
            }
        }
    /** ## DeviceConnected Helpers - END ## */

    /** ## AppSettings Helpers - START ## */
        public class AppSettings {
            /**
             * The only state this helper holds; like DeviceConnectSettings, it picks a store on
             * every call.
             */
            Context mContext = null;
            public AppSettings(Context context) {
                this.mContext = context;
            }

            /**
             * Saves temperatureType under "TemperatureTypeValue" with the same store choice and
             * apply-then-commit sequence as the other updates.
             */
            public void UpdateTemperatureTypeValue(String temperatureType) {
                SharedPreferences.Editor editor;

                SharedPreferences encryptedSharedPreferences = EncryptedSharedPreferences(this.mContext);
                if (encryptedSharedPreferences != null) {
                    editor = encryptedSharedPreferences.edit();
                    editor.putString("TemperatureTypeValue", temperatureType);
                    editor.apply();
                    editor.commit();
                } else {
                    SharedPreferenceHelper pref = SharedPreferenceHelper.getInstance(this.mContext, "U");
                    pref.putString("TemperatureTypeValue", temperatureType);
                    pref.commit();
                }
            }

            /**
             * Returns the scan time as its stored string, "" if unset; converting it to a number
             * is left to the caller, which must handle "".
             */
            public String GetMonitorScanTime() {
                SharedPreferences encryptedSharedPreferences = EncryptedSharedPreferences(this.mContext);
                if (encryptedSharedPreferences != null) {
                    return encryptedSharedPreferences.getString("U_MonitorScanTime", "").toString();
                } else {
                    SharedPreferenceHelper pref = SharedPreferenceHelper.getInstance(this.mContext, "U");
                    return pref.getString("U_MonitorScanTime", "").toString();
                }
            }

            /**
             * Writes under "U_MonitorScanTime", the same key GetMonitorScanTime and
             * RemoveMonitorScanTimeValue use.
             */
            public void UpdateMonitorScanTimeValue(String monitorScanTime) {
                SharedPreferences.Editor editor;

                SharedPreferences encryptedSharedPreferences = EncryptedSharedPreferences(this.mContext);
                if (encryptedSharedPreferences != null) {
                    editor = encryptedSharedPreferences.edit();
                    editor.putString("U_MonitorScanTime", monitorScanTime);
                    editor.apply();
                    editor.commit();
                } else {
                    SharedPreferenceHelper pref = SharedPreferenceHelper.getInstance(this.mContext, "U");
                    pref.putString("U_MonitorScanTime", monitorScanTime);
                    pref.commit();
                }
            }

            /**
             * After this commit, GetMonitorScanTime returns "" until a new value is written.
             */
            public void RemoveMonitorScanTimeValue() {
                SharedPreferences.Editor editor;

                SharedPreferences encryptedSharedPreferences = EncryptedSharedPreferences(this.mContext);
                if (encryptedSharedPreferences != null) {
                    editor = encryptedSharedPreferences.edit();
                    editor.remove("U_MonitorScanTime");
                    editor.commit();
                } else {
                    SharedPreferenceHelper pref = SharedPreferenceHelper.getInstance(this.mContext, "U");
                    pref.removeValue("U_MonitorScanTime");
                    pref.commit();
                }
            }

            /**
             * Returns the stored activity state string, "" when nothing has been saved.
             */
            public String GetUserActivityStateValue() {
                SharedPreferences encryptedSharedPreferences = EncryptedSharedPreferences(this.mContext);
                if (encryptedSharedPreferences != null) {
                    return encryptedSharedPreferences.getString("U_UserActivityState", "").toString();
                } else {
                    SharedPreferenceHelper pref = SharedPreferenceHelper.getInstance(this.mContext, "U");
                    return pref.getString("U_UserActivityState", "").toString();
                }
            }

            /**
             * Writes under "U_UserActivityState" with apply followed by commit, as the other
             * updates do.
             */
            public void UpdateUserActivityStateValue(String userActivityState) {
                SharedPreferences.Editor editor;

                SharedPreferences encryptedSharedPreferences = EncryptedSharedPreferences(this.mContext);
                if (encryptedSharedPreferences != null) {
                    editor = encryptedSharedPreferences.edit();
                    editor.putString("U_UserActivityState", userActivityState);
                    editor.apply();
                    editor.commit();
                } else {
                    SharedPreferenceHelper pref = SharedPreferenceHelper.getInstance(this.mContext, "U");
                    pref.putString("U_UserActivityState", userActivityState);
                    pref.commit();
                }
            }

            /**
             * Clears "U_UserActivityState" from the store picked for this call only; a value
             * written earlier to the other store stays there.
             */
            public void RemoveUserActivityStateValue() {
                SharedPreferences.Editor editor;

                SharedPreferences encryptedSharedPreferences = EncryptedSharedPreferences(this.mContext);
                if (encryptedSharedPreferences != null) {
                    editor = encryptedSharedPreferences.edit();
                    editor.remove("U_UserActivityState");
                    editor.commit();
                } else {
                    SharedPreferenceHelper pref = SharedPreferenceHelper.getInstance(this.mContext, "U");
                    pref.removeValue("U_UserActivityState");
                    pref.commit();
                }
            }
        }
    /** ## AppSettings Helpers - END ## */
}
