package com.lanrodex.sdklib;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

/**
 * The game's side in tests: calls the activity's methods by name with one string, private ones
 * too, as Unity does, and hears what the Unity stand-in prints for UnitySendMessage.
 */
public final class UnityScripts
{
    private static final PrintStream console = System.out;
    private static ByteArrayOutputStream heard;

    public static Object call(Activity activity, String name, String arg) throws Exception
    {
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass())
        {
            try
            {
                Method method = c.getDeclaredMethod(name, String.class);
                method.setAccessible(true);
                return method.invoke(activity, arg);
            }
            catch (NoSuchMethodException e)
            {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Starts hearing the messages sent to the game, forgetting those heard before. */
    public static void listen()
    {
        heard = new ByteArrayOutputStream();
        System.setOut(new PrintStream(heard, true));
    }

    /** The messages heard since listen(), one "UnitySendMessage Object.Method(msg)" a line. */
    public static String heard()
    {
        return heard.toString();
    }

    public static void stopListening()
    {
        System.setOut(console);
    }
}
