package permissions.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Keeps small settings in the SharedPreferences file that the caller names.
 */
public class CommonUtil
{
    public static void saveSettingNote(Context context, String fileName, Map<String, String> map)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : map.entrySet())
        {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }

    /**
     * Returns "0" when nothing is stored under the key, which the consent flow reads as "not yet
     * answered".
     */
    public static String getSettingNote(Context context, String fileName, String key)
    {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "0");
    }
}
