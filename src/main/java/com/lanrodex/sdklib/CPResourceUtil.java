/*
 * Looks resources up by name in the app's own package, so the code needs no generated R class.
 */
package com.lanrodex.sdklib;

import android.content.Context;

public class CPResourceUtil
{
    public static int getLayoutId(Context context, String name)
    {
        return getIdByType(context, name, "layout");
    }

    public static int getId(Context context, String name)
    {
        return getIdByType(context, name, "id");
    }

    public static int getStringId(Context context, String name)
    {
        return getIdByType(context, name, "string");
    }

    private static int getIdByType(Context context, String name, String type)
    {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
