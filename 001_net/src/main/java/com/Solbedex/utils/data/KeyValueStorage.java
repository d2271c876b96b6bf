/*
 * Stores and reads string values in the app's default shared preferences. Each caller key is saved
 * under the key followed by its MD5 hex digest, so write and read must use the same key. The
 * preferences object is loaded lazily on the first access.
 */
package com.Solbedex.utils.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.security.MessageDigest;

public class KeyValueStorage {

    private SharedPreferences prefs_ = null;
    private Context context_ = null;

    public KeyValueStorage(Context context){
        this.context_ = context;
    }

    public void write(String key, String value){
        SharedPreferences.Editor prefsEditor = this.getPrefs().edit();
        prefsEditor.putString(key + this.md5(key), value);
        // commit writes to disk synchronously, so the value is persisted by the time write
        // returns.
        prefsEditor.commit();
    }

    public String read(String key, String defValue){
        return this.getPrefs().getString(key + this.md5(key), defValue);
    }

    /**
     * Returns the lowercase 32-character hex MD5 of the key's bytes in the platform default
     * charset. If MD5 is unavailable it returns null, and the stored key then ends in the text
     * null.
     */
    private String md5(String in) {

        MessageDigest digest;
        String hash = null;

        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            return hash;
        }

        digest.update(in.getBytes());
        byte[] bytes = digest.digest();
        StringBuilder sb = new StringBuilder();
        for (byte aByte : bytes) {
            // Adding 0x100 and dropping the first digit pads each byte to two hex digits: 0x0a
            // gives 266, hex 10a, kept as 0a.
            sb.append(Integer.toString((aByte & 0xff) + 0x100, 16).substring(1));
        }
        hash = sb.toString();

        return hash;
    }

    private SharedPreferences getPrefs(){
        // The context must be non-null here, since it is first used on the first read or write.
        if(this.prefs_ == null){
            this.prefs_ = PreferenceManager.getDefaultSharedPreferences(this.context_);
        }
        return this.prefs_;
    }
}
