/*
 * Wraps one named SharedPreferences file with typed getters and single-key setters. Each
 * commit-named setter and remove opens its own editor and calls apply, so the in-memory value
 * changes at once while the disk write happens in the background. Several changes meant to land
 * together should go through edit instead.
 */
package com.sdk.platform.common;

import android.content.Context;
import android.content.SharedPreferences;

public class Sp
{
    private final SharedPreferences mPreferences;
    private final Context context;

    public Sp(Context context, String file)
    {
        // The default mode keeps the file private to the app.
        this(context, file, Context.MODE_PRIVATE);
    }

    public Sp(Context context, String file, int mode)
    {
        mPreferences = context.getSharedPreferences(file, mode);
        this.context = context;
    }

    public Context getContext()
    {
        return context;
    }

    /**
     * Returns a new editor; nothing is stored until the caller calls apply or commit on it.
     */
    public SharedPreferences.Editor edit()
    {
        return mPreferences.edit();
    }

    public void commitBoolean(String key, boolean value)
    {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getBoolean(String key)
    {
        // Absent keys read as false here, 0 for getInt, 0L for getLong, 0.0f for getFloat and null
        // for getString.
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue)
    {
        return mPreferences.getBoolean(key, defValue);
    }

    public void commitInt(String key, int value)
    {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public int getInt(String key)
    {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue)
    {
        return mPreferences.getInt(key, defValue);
    }

    public void commitLong(String key, long value)
    {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public long getLong(String key)
    {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defValue)
    {
        return mPreferences.getLong(key, defValue);
    }

    public void commitString(String key, String value)
    {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, value);
        // SharedPreferences treats a null value here the same as removing the key.
        editor.apply();
    }

    public String getString(String key)
    {
        return getString(key, null);
    }

    public String getString(String key, String defValue)
    {
        return mPreferences.getString(key, defValue);
    }

    public void commitFloat(String key, float value)
    {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public float getFloat(String key)
    {
        return getFloat(key, 0.0f);
    }

    public float getFloat(String key, float defValue)
    {
        return mPreferences.getFloat(key, defValue);
    }

    /**
     * Removing a key that is not present changes nothing, but apply still runs.
     */
    public void remove(String key)
    {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.remove(key);
        editor.apply();
    }
}
