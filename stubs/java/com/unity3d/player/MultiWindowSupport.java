/*
 * Stand-in for the Unity engine's multi-window helper, which cannot be had here. Written from
 * BaseActivity: it answers from the activity's own multi-window state.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Build;

public class MultiWindowSupport
{
    private static boolean s_LastMultiWindowMode = false;

    private static boolean isInMultiWindowMode(Activity activity)
    {
        return Build.VERSION.SDK_INT >= 24 && activity.isInMultiWindowMode();
    }

    public static boolean getAllowResizableWindow(Activity activity)
    {
        return isInMultiWindowMode(activity);
    }

    public static void saveMultiWindowMode(Activity activity)
    {
        s_LastMultiWindowMode = isInMultiWindowMode(activity);
    }

    public static boolean isMultiWindowModeChangedToTrue(Activity activity)
    {
        return !s_LastMultiWindowMode && isInMultiWindowMode(activity);
    }
}
