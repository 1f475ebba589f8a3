/*
 * Wraps a private SharedPreferences file named PrefsUtil with synchronous writes of strings and
 * booleans, plus boolean reads and key removal.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    /**
     * The field is static, so each getInstance call reassigns the one shared reference that every
     * instance reads and writes through.
     */
    private static SharedPreferences prefs;

    private PrefsHelper(final Context context){
        prefs = context.getSharedPreferences("PrefsUtil", Context.MODE_PRIVATE);

    }

    public static PrefsHelper getInstance(Context context){
        return new PrefsHelper(context);
    }

    public SharedPreferences getPrefs(){
        return prefs;
    }

    public void putString(String key,String value){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key,value);
        // commit writes to disk on the calling thread before it returns.
        edit.commit();
    }
    public void putBool(String key, boolean value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public boolean getBool(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void removeKey(String key) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(key);
        edit.commit();
    }
}
