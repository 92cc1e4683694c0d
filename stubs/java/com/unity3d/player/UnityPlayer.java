/*
 * Stand-in for the Unity engine's player view, which cannot be had here. It renders no game: it
 * is a plain view that logs what the activity forwards to it (tag "UnityPlayer"), and prints each
 * message sent to the game's scripts on standard output as "UnitySendMessage Object.Method(msg)".
 * Written from BaseActivity, MainActivity and GameConstants.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.InputEvent;
import android.view.View;

public class UnityPlayer extends View
{
    private static final String TAG = "UnityPlayer";

    /** The activity hosting the newest player; every reply to the game is posted through it. */
    public static Activity currentActivity;

    private final IUnityPlayerLifecycleEvents mLifecycleEvents;

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycleEvents)
    {
        super(context);
        currentActivity = (Activity) context;
        mLifecycleEvents = lifecycleEvents;
        setBackgroundColor(Color.BLACK);
        setFocusable(true);
        Log.d(TAG, "created");
    }

    public static void UnitySendMessage(String gameObject, String method, String message)
    {
        System.out.println("UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }

    /** The engine's unload of the player: the listener is told, as Unity does. */
    public void unload()
    {
        Log.d(TAG, "unload");
        mLifecycleEvents.onUnityPlayerUnloaded();
    }

    public void newIntent(Intent intent)
    {
        Log.d(TAG, "newIntent " + intent);
    }

    public void destroy()
    {
        Log.d(TAG, "destroy");
    }

    public void pause()
    {
        Log.d(TAG, "pause");
    }

    public void resume()
    {
        Log.d(TAG, "resume");
    }

    public void lowMemory()
    {
        Log.d(TAG, "lowMemory");
    }

    public void configurationChanged(Configuration newConfig)
    {
        Log.d(TAG, "configurationChanged " + newConfig);
    }

    public void windowFocusChanged(boolean hasFocus)
    {
        Log.d(TAG, "windowFocusChanged " + hasFocus);
    }

    /** The player takes every key and motion event it is given. */
    public boolean injectEvent(InputEvent event)
    {
        Log.d(TAG, "injectEvent " + event);
        return true;
    }
}
