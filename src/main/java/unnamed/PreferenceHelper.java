/*
 * Wraps one private SharedPreferences file in a lazily created singleton. init must run before any
 * getter or setter, because every access goes through prefs. Getters fall back to 0, the empty
 * string or false, unless a default is passed in. The put methods reject a null key, and
 * putString2 also rejects a null value, with NullPointerException before writing. Writes use
 * apply, so they return before the data reaches disk.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

   /**
    * volatile so the double-checked locking in getInstance never hands out a partly built object.
    */
   private static volatile PreferenceHelper instance;
   private SharedPreferences prefs;

   private PreferenceHelper() {
   }

   public static PreferenceHelper getInstance() {
      if (instance == null) {
         synchronized (PreferenceHelper.class) {
            if (instance == null) {
               instance = new PreferenceHelper();
            }
         }
      }
      return instance;
   }

   /**
    * Calling this again replaces prefs with the same named file from the new context.
    */
   public void init(Context context) {
      prefs = context.getSharedPreferences("xiaowei_preference", Context.MODE_PRIVATE);
   }

   public int getInt(String key) {
      return prefs.getInt(key, 0);
   }

   public long getLong(String key, long defaultValue) {
      return prefs.getLong(key, defaultValue);
   }

   public String getString(String key) {
      return prefs.getString(key, "");
   }

   public boolean getBoolean(String key) {
      return prefs.getBoolean(key, false);
   }

   public boolean getBooleanWithDefault(String key, boolean defaultValue) {
      return prefs.getBoolean(key, defaultValue);
   }

   public void putInt2(String key, int value) {
      checkKeyNotNull(key);
      // apply updates the in-memory values at once and writes to disk in the background. A write
      // failure isn't reported to the caller.
      prefs.edit().putInt(key, value).apply();
   }

   public void putLong2(String key, long value) {
      checkKeyNotNull(key);
      prefs.edit().putLong(key, value).apply();
   }

   public void putString2(String key, String value) {
      checkKeyNotNull(key);
      checkValueNotNull(value);
      prefs.edit().putString(key, value).apply();
   }

   public void putBoolean2(String key, boolean value) {
      checkKeyNotNull(key);
      prefs.edit().putBoolean(key, value).apply();
   }

   /**
    * Unlike the put methods, this doesn't check the key for null first.
    */
   public void remove2(String key) {
      prefs.edit().remove(key).apply();
   }

   /**
    * Throw RuntimeException if key is null.
    *
    * @param key the key
    */
   public void checkKeyNotNull(String key) {
      if (key == null) {
         throw new NullPointerException();
      }
   }

   /**
    * Throw RuntimeException if value is null.
    *
    * @param value the value
    */
   public void checkValueNotNull(String value) {
      if (value == null) {
         throw new NullPointerException();
      }
   }
}
