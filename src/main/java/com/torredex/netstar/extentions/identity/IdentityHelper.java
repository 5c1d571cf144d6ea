/*
 * Keeps a fixed set of per-user string values (id, name, surname, two avatar sizes, email, gender,
 * FCM, secret, key and key-R), each under its own "U_" key. Every public accessor first calls
 * EncryptedSharedPreferences, which opens the Jetpack encrypted preferences file on API 23 and
 * above. When that call yields null, the accessor uses the SharedPreferenceHelper instance named
 * "U" with the same key instead. Readers return "" for a missing key, writers and removers finish
 * with commit, and SignUserOut chains the removers. The only state is the context and the last
 * encrypted store that opened.
 */
package com.torredex.netstar.extentions.identity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.torredex.netstar.extentions.helpers.SharedPreferenceHelper;
import com.torredex.netstar.extentions.utils.Logger;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class IdentityHelper {

    /**
     * Log tag that both catch branches of EncryptedSharedPreferences pass to Logger.Log.
     */
    public final String TAG = "IdentityHelper";
    /**
     * Every accessor passes this context both to the encrypted-store opener and to
     * SharedPreferenceHelper.getInstance, so one context serves both branches.
     */
    Context mContext;

    /**
     * Holds the store from the last successful open. Every accessor opens the store again instead
     * of reusing this field; a failed open leaves the previous value here and returns it.
     */
    SharedPreferences encryptedSharedPreferences;

    /**
     * Does no I/O and opens no store; keystore or file errors can only surface later, on the first
     * accessor call.
     */
    public IdentityHelper(Context context) {
        mContext = context;
    }

    /**
     * Every accessor decides on its own call whether to use the encrypted store or the helper
     * store "U"; once the encrypted store has opened, a failed open reuses it. If the encrypted
     * store has never opened for some calls and has for others (other instances), values end up
     * split between the two. Keys in the encrypted store are themselves encrypted, so an entry
     * written through one path is not found through the other.
     */
    public void UpdateUserIdValue(String res) {
        // The store is opened anew on each call, so MasterKeys.getOrCreate and
        // EncryptedSharedPreferences.create run once for every single write, not once per
        // instance.
        SharedPreferences sharedPreferences = EncryptedSharedPreferences(mContext);
        // A non-null result means either a fresh successful open or the cached store from an
        // earlier success; only a device below API 23, or one whose encrypted store has never
        // opened, takes the else branch.
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("U_UserId", res);
            edit.apply();
            edit.commit();
        } else {
            // The helper store is looked up by the name "U" and uses the same key string as the
            // encrypted branch, so only the location of the data changes between branches, never
            // the key name.
            SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(mContext, "U");
            sp.putString("U_UserId", res);
            sp.commit();
        }
    }

    /**
     * Same two-branch write as UpdateUserIdValue, for key U_Name; GetUserName and RemoveUserName
     * use the identical key, so a rename of the string must change all three.
     */
    public void UpdateUserNameValue(String res) {
        SharedPreferences sharedPreferences = EncryptedSharedPreferences(mContext);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("U_Name", res);
            edit.apply();
            edit.commit();
        } else {
            SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(mContext, "U");
            sp.putString("U_Name", res);
            sp.commit();
        }
    }

    /**
     * Writes U_Surname; paired with GetUserSurname and RemoveUserSurname, and cleared by
     * SignUserOut.
     */
    public void UpdateUserSurnameValue(String res) {
        SharedPreferences sharedPreferences = EncryptedSharedPreferences(mContext);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("U_Surname", res);
            edit.apply();
            edit.commit();
        } else {
            SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(mContext, "U");
            sp.putString("U_Surname", res);
            sp.commit();
        }
    }

    /**
     * The 256 and 512 avatar values live under separate keys, so updating one size leaves the
     * other as it was; callers must update each one they need.
     */
    public void UpdateUserAvatar256Value(String res) {
        SharedPreferences sharedPreferences = EncryptedSharedPreferences(mContext);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("U_Avatar256", res);
            edit.apply();
            edit.commit();
        } else {
            SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(mContext, "U");
            sp.putString("U_Avatar256", res);
            sp.commit();
        }
    }

    /**
     * Writes U_Avatar512 by the same branch choice; a store switch between this call and
     * UpdateUserAvatar256Value can place the two sizes in different stores.
     */
    public void UpdateUserAvatar512Value(String res) {
        SharedPreferences sharedPreferences = EncryptedSharedPreferences(mContext);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("U_Avatar512", res);
            edit.apply();
            edit.commit();
        } else {
            SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(mContext, "U");
            sp.putString("U_Avatar512", res);
            sp.commit();
        }
    }

    /**
     * Writes U_Email; GetUserEmail returns "" until this has run at least once against the store
     * the reader later opens.
     */
    public void UpdateUserEmailValue(String res) {
        SharedPreferences sharedPreferences = EncryptedSharedPreferences(mContext);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("U_Email", res);
            edit.apply();
            edit.commit();
        } else {
            SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(mContext, "U");
            sp.putString("U_Email", res);
            sp.commit();
        }
    }

    /**
     * Stored under U_USValue, read back by GetUserSecret and cleared by RemoveUserSecret and
     * SignUserOut; on the encrypted branch both the key name and the value are encrypted on disk.
     */
    public void UpdateUserSecretValue(String res) {
        SharedPreferences sharedPreferences = EncryptedSharedPreferences(mContext);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("U_USValue", res);
            edit.apply();
            edit.commit();
        } else {
            SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(mContext, "U");
            sp.putString("U_USValue", res);
            sp.commit();
        }
    }

    /**
     * Writes U_UKValue; U_UKRValue, written by UpdateUserKeyRValue, is a separate entry, so the
     * two never overwrite each other.
     */
    public void UpdateUserKeyValue(String res) {
        SharedPreferences sharedPreferences = EncryptedSharedPreferences(mContext);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("U_UKValue", res);
            edit.apply();
            edit.commit();
        } else {
            SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(mContext, "U");
            sp.putString("U_UKValue", res);
            sp.commit();
        }
    }

    /**
     * Writes U_UKRValue, the partner of U_UKValue; SignUserOut clears both, removing U_UKValue
     * first.
     */
    public void UpdateUserKeyRValue(String res) {
        SharedPreferences sharedPreferences = EncryptedSharedPreferences(mContext);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("U_UKRValue", res);
            edit.apply();
            edit.commit();
        } else {
            SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(mContext, "U");
            sp.putString("U_UKRValue", res);
            sp.commit();
        }
    }

    /**
     * Writes U_FCMValue; RemoveUserFCMValue and SignUserOut clear it.
     */
    public void UpdateUserFCMValue(String res) {
        SharedPreferences sharedPreferences = EncryptedSharedPreferences(mContext);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("U_FCMValue", res);
            edit.apply();
            edit.commit();
        } else {
            SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(mContext, "U");
            sp.putString("U_FCMValue", res);
            sp.commit();
        }
    }

    /**
     * Follows the same two-branch write as the Update...Value methods even though its name lacks
     * the suffix; the key is U_Gender.
     */
    public void UpdateUserGender(String res) {
        SharedPreferences sharedPreferences = EncryptedSharedPreferences(mContext);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("U_Gender", res);
            edit.apply();
            edit.commit();
        } else {
            SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(mContext, "U");
            sp.putString("U_Gender", res);
            sp.commit();
        }
    }

    /**
     * Worked case: on API 23+ after UpdateUserIdValue("42") has committed through the encrypted
     * store, this call opens the same file and returns "42"; on a fresh install it returns "".
     * SignUserOut has no step for this key, so the id is still returned after sign-out.
     */
    public String GetUserId() {
        SharedPreferences sharedPreferences = EncryptedSharedPreferences(mContext);
        if (sharedPreferences != null) {
            // A missing key yields the "" default; the toString call returns that same string
            // unchanged.
            return sharedPreferences.getString("U_UserId", "").toString();
        } else {
            SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(mContext, "U");
            // Helper branch, reached below API 23 or when the encrypted store has never opened; it
            // reads the same key name with the same "" default.
            return sp.getString("U_UserId", "").toString();
        }
    }

    /**
     * Reads U_Name through the same branch choice as the writers; the branch is decided again
     * here, not remembered from the write.
     */
    public String GetUserName() {
        SharedPreferences sharedPreferences = EncryptedSharedPreferences(mContext);
        if (sharedPreferences != null) {
            return sharedPreferences.getString("U_Name", "").toString();
        } else {
            SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(mContext, "U");
            return sp.getString("U_Name", "").toString();
        }
    }

    public String GetUserSurname() {
        SharedPreferences sharedPreferences = EncryptedSharedPreferences(mContext);
        if (sharedPreferences != null) {
            return sharedPreferences.getString("U_Surname", "").toString();
        } else {
            SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(mContext, "U");
            return sp.getString("U_Surname", "").toString();
        }
    }

    /**
     * Reads only the 256 entry; there is no fallback to U_Avatar512 when this one is empty.
     */
    public String GetUserAvatar256() {
        SharedPreferences sharedPreferences = EncryptedSharedPreferences(mContext);
        if (sharedPreferences != null) {
            return sharedPreferences.getString("U_Avatar256", "").toString();
        } else {
            SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(mContext, "U");
            return sp.getString("U_Avatar256", "").toString();
        }
    }

    public String GetUserAvatar512() {
        SharedPreferences sharedPreferences = EncryptedSharedPreferences(mContext);
        if (sharedPreferences != null) {
            return sharedPreferences.getString("U_Avatar512", "").toString();
        } else {
            SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(mContext, "U");
            return sp.getString("U_Avatar512", "").toString();

        }
    }

    /**
     * Returns "" both for a gender that was never set and for one cleared by RemoveUserGender, so
     * callers cannot tell those two cases apart.
     */
    public String GetUserGender() {
        SharedPreferences sharedPreferences = EncryptedSharedPreferences(mContext);
        if (sharedPreferences != null) {
            return sharedPreferences.getString("U_Gender", "").toString();
        } else {
            SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(mContext, "U");
            return sp.getString("U_Gender", "").toString();
        }
    }

    public String GetUserEmail() {
        SharedPreferences sharedPreferences = EncryptedSharedPreferences(mContext);
        if (sharedPreferences != null) {
            return sharedPreferences.getString("U_Email", "").toString();
        } else {
            SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(mContext, "U");
            return sp.getString("U_Email", "").toString();
        }
    }

    /**
     * Reads U_USValue; on the encrypted branch it is decrypted on each read, and nothing is cached
     * in this class.
     */
    public String GetUserSecret() {
        SharedPreferences sharedPreferences = EncryptedSharedPreferences(mContext);
        if (sharedPreferences != null) {
            return sharedPreferences.getString("U_USValue", "").toString();
        } else {
            SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(mContext, "U");
            return sp.getString("U_USValue", "").toString();
        }
    }

    /**
     * Reads U_UKValue; GetUserKeyR reads the separate U_UKRValue.
     */
    public String GetUserKey() {
        SharedPreferences sharedPreferences = EncryptedSharedPreferences(mContext);
        if (sharedPreferences != null) {
            return sharedPreferences.getString("U_UKValue", "").toString();
        } else {
            SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(mContext, "U");
            return sp.getString("U_UKValue", "").toString();
        }
    }

    public String GetUserKeyR() {
        SharedPreferences sharedPreferences = EncryptedSharedPreferences(mContext);
        if (sharedPreferences != null) {
            return sharedPreferences.getString("U_UKRValue", "").toString();
        } else {
            SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(mContext, "U");
            return sp.getString("U_UKRValue", "").toString();
        }
    }

    /**
     * Reads U_FCMValue with the "" default when absent.
     */
    public String GetUserFCMValue() {
        SharedPreferences sharedPreferences = EncryptedSharedPreferences(mContext);
        if (sharedPreferences != null) {
            return sharedPreferences.getString("U_FCMValue", "").toString();
        } else {
            SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(mContext, "U");
            return sp.getString("U_FCMValue", "").toString();
        }
    }

    /**
     * Removal uses only commit, which writes synchronously; removing a key that is absent leaves
     * the store unchanged and raises no error.
     */
    public void RemoveUserGender() {
        SharedPreferences sharedPreferences = EncryptedSharedPreferences(mContext);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.remove("U_Gender");
            edit.commit();
        } else {
            SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(mContext, "U");
            // Removes from the helper store named "U" and then commits it, mirroring the
            // put-then-commit order of the writers.
            sp.removeValue("U_Gender");
            sp.commit();
        }
    }

    public void RemoveUserName() {
        SharedPreferences sharedPreferences = EncryptedSharedPreferences(mContext);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.remove("U_Name");
            edit.commit();
        } else {
            SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(mContext, "U");
            sp.removeValue("U_Name");
            sp.commit();
        }
    }

    /**
     * Removes U_Surname from whichever store this call opens; a copy left in the other store by an
     * earlier branch switch stays there.
     */
    public void RemoveUserSurname() {
        SharedPreferences sharedPreferences = EncryptedSharedPreferences(mContext);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.remove("U_Surname");
            edit.commit();
        } else {
            SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(mContext, "U");
            sp.removeValue("U_Surname");
            sp.commit();
        }
    }

    public void RemoveUserAvatar256() {
        SharedPreferences sharedPreferences = EncryptedSharedPreferences(mContext);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.remove("U_Avatar256");
            edit.commit();
        } else {
            SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(mContext, "U");
            sp.removeValue("U_Avatar256");
            sp.commit();

        }
    }

    public void RemoveUserAvatar512() {
        SharedPreferences sharedPreferences = EncryptedSharedPreferences(mContext);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.remove("U_Avatar512");
            edit.commit();
        } else {
            SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(mContext, "U");
            sp.removeValue("U_Avatar512");
            sp.commit();
        }
    }

    public void RemoveUserEmail() {
        SharedPreferences sharedPreferences = EncryptedSharedPreferences(mContext);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.remove("U_Email");
            edit.commit();
        } else {
            SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(mContext, "U");
            sp.removeValue("U_Email");
            sp.commit();
        }
    }

    /**
     * Clears U_USValue; after it commits, GetUserSecret returns "".
     */
    public void RemoveUserSecret() {
        SharedPreferences sharedPreferences = EncryptedSharedPreferences(mContext);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.remove("U_USValue");
            edit.commit();
        } else {
            SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(mContext, "U");
            sp.removeValue("U_USValue");
            sp.commit();
        }
    }

    /**
     * Clears U_UKValue only; U_UKRValue needs RemoveUserKeyR.
     */
    public void RemoveUserKey() {
        SharedPreferences sharedPreferences = EncryptedSharedPreferences(mContext);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.remove("U_UKValue");
            edit.commit();
        } else {
            SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(mContext, "U");
            sp.removeValue("U_UKValue");
            sp.commit();
        }
    }

    public void RemoveUserKeyR() {
        SharedPreferences sharedPreferences = EncryptedSharedPreferences(mContext);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.remove("U_UKRValue");
            edit.commit();
        } else {
            SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(mContext, "U");
            sp.removeValue("U_UKRValue");
            sp.commit();
        }
    }

    /**
     * Clears U_FCMValue; SignUserOut calls this before the two key removals.
     */
    public void RemoveUserFCMValue() {
        SharedPreferences sharedPreferences = EncryptedSharedPreferences(mContext);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.remove("U_FCMValue");
            edit.commit();
        } else {
            SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(mContext, "U");
            sp.removeValue("U_FCMValue");
            sp.commit();
        }
    }

    /**
     * Runs ten separate removals, each opening the store and choosing its branch again, so one
     * sign-out can open the encrypted file up to ten times. U_UserId has no remove method and is
     * not touched here, so GetUserId keeps returning the last id. Because each removal commits on
     * its own, an exception partway leaves the earlier removals already written.
     */
    public void SignUserOut() {
        RemoveUserGender();
        RemoveUserName();
        RemoveUserSurname();
        RemoveUserAvatar256();
        RemoveUserAvatar512();
        RemoveUserEmail();
        RemoveUserSecret();
        RemoveUserFCMValue();
        RemoveUserKey();
        RemoveUserKeyR();
    }

    // Returns null below API 23 or when the encrypted store has never opened; callers fall back to plain preferences.
    public SharedPreferences EncryptedSharedPreferences(Context context) {
        // MasterKeys and the keystore-backed key it creates need API 23 (M); below that this
        // method always returns null.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // getOrCreate makes the AES-256-GCM master key in the Android Keystore on first
                // use and returns its alias afterwards; reusing the same alias keeps entries
                // written earlier decryptable.
                String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);

                // Key names are encrypted with AES256_SIV, which is deterministic, so the same
                // name always maps to the same stored entry and lookups work; values use
                // AES256_GCM. The file name "s_s_p" and both schemes must stay unchanged, or
                // values written earlier can no longer be read.
                encryptedSharedPreferences = EncryptedSharedPreferences.create(
                        "s_s_p",
                        masterKeyAlias,
                        context,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                );
                // The field is updated before returning, so a later failed open on this same
                // instance returns this store rather than null.
                return encryptedSharedPreferences;
            } catch (GeneralSecurityException e) {
                // Keystore or crypto failure. It is logged and the store from the last successful
                // open is returned (null if none, so this call falls back to the helper store),
                // and the next call tries to open the encrypted store again.
                Logger.Log(context, Logger.LoggerTypes.e, TAG, "IdentitySharedPref security error", e.toString());
                return encryptedSharedPreferences;
            } catch (IOException e) {
                // File-level failure while opening; it is handled exactly like the security
                // branch, with a different log message.
                Logger.Log(context, Logger.LoggerTypes.e, TAG, "IdentitySharedPref error", e.toString());
                return encryptedSharedPreferences;
            }
        } else {
            // The field is never assigned on this path, so on such devices every accessor uses the
            // helper store named "U".
            return null;
        }
    }

}
