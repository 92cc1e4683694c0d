/*
 * At process start, pre-initialises the UMConfigure analytics SDK with the key and channel from
 * GameConstants. It then loads the native library named by GameConstants.lib only on non-x86
 * devices, recording the result in GameConstants.isArchSupport.
 */
package com.lanrodex.sdklib;

import android.app.Application;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import java.lang.reflect.Method;

public class MainApplication extends Application
{

    private static final String TAG = "Android__Application__";

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d(TAG,"onCreate");

        preInit_UM();
        loadLibrary(GameConstants.lib);
        Log.d(TAG,"onCreatEnd");
    }

    private void preInit_UM()
    {
        Log.d(TAG,"preInit_UM");
        UMConfigure.preInit(this,GameConstants.UM_Appkey, GameConstants.Channel);
        UMConfigure.setLogEnabled(false);
    }

    /*Loading .so */
    public String loadLibrary(String lib)
    {
        Log.d(TAG,"loadLibrary --- lib = " + lib);
        try
        {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method method = systemProperties.getMethod("get", new Class[] { String.class, String.class });
            // Reads the ro.product.cpu.abi system property by reflection through
            // SystemProperties.get(key, default), which gives an empty string if the property is
            // not set.
            String abi = (String)method.invoke(systemProperties, new Object[] { "ro.product.cpu.abi", "" });
            if (abi.contains("x86"))
            {
                GameConstants.isArchSupport = false;
            }
            else
            {
                // The flag is set before loading, so it stays true even if System.loadLibrary
                // throws, since the catch only logs. If reflection fails, the flag keeps its
                // earlier value, and the method reports x86 while it is still false.
                GameConstants.isArchSupport = true;
                System.loadLibrary(lib);
            }
        }
        catch (Throwable e)
        {
            Log.d(TAG,"loadLibrary --- e = " + e.toString());
        }
        if (!GameConstants.isArchSupport)
        {
            return "Arch: x86\n";
        }
        return "Arch: Not x86";
    }
}
