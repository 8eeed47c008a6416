/*
 * Base class for typed preference accessors over the app's default SharedPreferences, where every
 * key is an Android string resource resolved through the SDK's context. Readers open the
 * preferences on each call. Writers take an optional Editor, create one when it is null, and
 * return it, so several puts and removes can be chained into one edit. Nothing here calls commit
 * or apply, so the caller must do that or the changes are lost. Dates are stored as strings in a
 * SimpleDateFormat the caller supplies.
 */
package com.dormezo.birthdays.helpers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dormezo.birthdays.BirthdaysSDK;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppSettingsHelper {
    /**
     * Follows the same editor-chaining rule as the put methods: pass null to start a new edit, or
     * pass an existing editor to add the removal to it.
     */
    protected SharedPreferences.Editor removePref(SharedPreferences.Editor editor, int resID){
        if (editor==null)
            editor = PreferenceManager.getDefaultSharedPreferences(BirthdaysSDK.INSTANCE.getContext()).edit();
        return editor.remove(BirthdaysSDK.INSTANCE.getContext().getString(resID));
    }


    /**
     * Checks only whether the key is present, whatever the type of the stored value.
     */
    protected boolean containsPref(int resID){
        String key = BirthdaysSDK.INSTANCE.getContext().getString(resID);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BirthdaysSDK.INSTANCE.getContext());
        return prefs.contains(key);
    }

    /**
     * The default comes from a boolean resource rather than a literal.
     */
    protected boolean getBooleanPref(int resID, int default_valResID)
    {
        return getBooleanPref(resID, BirthdaysSDK.INSTANCE.getContext().getResources().getBoolean(default_valResID));
    }

    protected boolean getBooleanPref(int resID, boolean default_val)
    {
        String bool = BirthdaysSDK.INSTANCE.getContext().getString(resID);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BirthdaysSDK.INSTANCE.getContext());
        return prefs.getBoolean(bool, default_val);
    }

    protected String getStringPref(int resID, int defValResID)
    {
        // A defValResID of 0 means there is no default and yields null, because 0 is never a valid
        // Android resource id.
        String defVal = (defValResID == 0) ? null : BirthdaysSDK.INSTANCE.getContext().getResources().getString(defValResID);
        return getStringPref(resID, defVal);
    }

    protected String getStringPref(int resID, String default_val)
    {
        String param = BirthdaysSDK.INSTANCE.getContext().getString(resID);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BirthdaysSDK.INSTANCE.getContext());
        return prefs.getString(param, default_val);
    }

    /**
     * A missing value with no default resource gives the current time. The default resource string
     * is parsed with the same format as a stored value, and a value that fails to parse also gives
     * the current time.
     */
    protected Date getDatePref(int resID, SimpleDateFormat format, int default_valResID)
    {
        String value = getStringPref(resID, default_valResID);
        Date ret;
        if (value == null)
            return new Date();
        try
        {
            ret = format.parse(value);
        }
        catch (ParseException e)
        {
            ret = new Date();
        }
        return ret;
    }

    /**
     * A missing key returns default_val, which may be null, but a stored value that fails to parse
     * returns the current time rather than default_val.
     */
    protected Date getDatePref(int resID, SimpleDateFormat format, Date default_val)
    {
        String value = getStringPref(resID, null);
        Date ret;
        if (value!=null)
        {
            try
            {
                ret = format.parse(value);
            }
            catch (ParseException e)
            {
                ret = new Date();
            }
        }
        else
            ret = default_val;
        return ret;
    }

    protected int getIntegerPref(int resID, int default_val)
    {
        String param = BirthdaysSDK.INSTANCE.getContext().getString(resID);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BirthdaysSDK.INSTANCE.getContext());
        // SharedPreferences.getInt throws ClassCastException if the key holds a value of another
        // type.
        return prefs.getInt(param, default_val);
    }

    protected SharedPreferences.Editor putStringPref(SharedPreferences.Editor editor, int resID, String val)
    {
        String param = BirthdaysSDK.INSTANCE.getContext().getString(resID);
        if (editor==null)
            editor = PreferenceManager.getDefaultSharedPreferences(BirthdaysSDK.INSTANCE.getContext()).edit();
        editor.putString(param, val);
        return editor;
    }

    protected SharedPreferences.Editor putIntegerPref(SharedPreferences.Editor editor, int resID, int val)
    {
        String param = BirthdaysSDK.INSTANCE.getContext().getString(resID);
        if (editor==null)
            editor = PreferenceManager.getDefaultSharedPreferences(BirthdaysSDK.INSTANCE.getContext()).edit();
        editor.putInt(param, val);
        return editor;
    }

    protected SharedPreferences.Editor putDatePref(SharedPreferences.Editor editor, int resID, SimpleDateFormat format, Date val)
    {
        // The string is stored in this format, so getDatePref must be called with the same format
        // to read it back.
        String value = format.format(val);
        return putStringPref(editor, resID, value);
    }

    protected SharedPreferences.Editor putBooleanPref(SharedPreferences.Editor editor, int resID, boolean val)
    {
        String param = BirthdaysSDK.INSTANCE.getContext().getString(resID);
        if (editor==null)
            editor = PreferenceManager.getDefaultSharedPreferences(BirthdaysSDK.INSTANCE.getContext()).edit();
        editor.putBoolean(param, val);
        return editor;
    }
}
