/*
 * Wraps the private "AntPreference" SharedPreferences store with typed getters and setters. Each
 * setter commits at once, and each getter returns a fixed default (false, 0, "" or 0L) when the
 * key is absent.
 */
package lizard;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference
{
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private static final String PREF_NAME = "AntPreference";
    private int PRIVATE_MODE = Context.MODE_PRIVATE;

    public Preference(Context context)
    {
        // Same store name that Loading opens directly, so both share keys such as "Overlay".
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setBoolean(String kName, Boolean kValue)
    {
        editor.putBoolean(kName, kValue);
        // commit writes synchronously, so a read right after the call sees the new value.
        editor.commit();
    }

    public Boolean getBoolean(String kName)
    {
        return pref.getBoolean(kName, false);
    }

    /**
     * kValue is unboxed by putInt, so a null argument throws NullPointerException.
     */
    public void setInteger(String kName, Integer kValue)
    {
        editor.putInt(kName, kValue);
        editor.commit();
    }

    public Integer getInteger(String kName)
    {
        return pref.getInt(kName, 0);
    }


    public void setString(String kName, String kValue)
    {
        editor.putString(kName, kValue);
        editor.commit();
    }

    public String getString(String kName)
    {
        return pref.getString(kName, "");
    }

    public void setLong(String kName, long kValue)
    {
        editor.putLong(kName, kValue);
        editor.commit();
    }
    public long getLong(String kName)
    {
        return pref.getLong(kName, 0);
    }

    public void clearPreference()
    {
        editor.clear();
        editor.commit();
    }
}
