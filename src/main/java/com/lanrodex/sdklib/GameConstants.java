/*
 * Holds shared static settings and the bridge back into Unity. MainActivity stores the reply
 * target in CallGameObjectName and CallMethodName, which it takes from the parameters Unity sends.
 * Every later result goes through UnitySendMessage to that object and method. MainApplication sets
 * isArchSupport at start-up.
 */
package com.lanrodex.sdklib;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class GameConstants
{
    private static final String TAG = "Android__Constants__";
    /************* 3.1 配置 小米的AppId AppKey ****************/
    public static final String AppID = "YOUR_MI_APP_ID";
    public static final String AppKey = "YOUR_MI_APP_KEY";

    /********** 3.2 配置 Unity 游戏对象名 ， 通讯方法名 **************/
    public static String CallGameObjectName;
    public static String CallMethodName;
    
    /********** 3.3 一些配置 **************/
    public static final String Separator = "~";     // 解析 Unity 传过来的参数用的分隔符
    public static final String Separator_2 = ",";   // 解析 Unity , 用逗号分隔
    public static long startTimeMillis = 0L;
    public static long endTimeMillis = 0L;
    public static boolean isCertInit = false;
    public static boolean isSDKLogOn = false;
    /**
     * Set by MainApplication.loadLibrary. It is true only when the device ABI is not x86 and
     * loading the native library was attempted.
     */
    public static boolean isArchSupport = false;
    public static boolean isOnUserAgreed = false;
    public static final String ASSET_FILE_NAME_CERT = "com.taltalin.hztf.mi.pem";
    public static final String lib = "msaoaidsec";
    /****************    UM统计参数 *****************/
    public static final String UM_Appkey = "YOUR_UMENG_APP_KEY";
    public static final String Channel = "mi";

    /******** Android 调用 Unity 函数  ******************/
    public static void UnityCallback(String parameters)
    {
        Log.d(TAG,"UnityCallback --- parameters = " + parameters);
        // 参数 1 - 对象名字， 2 - 方法名字， 3 - 函数参数
        UnityPlayer.UnitySendMessage(CallGameObjectName, CallMethodName, parameters);
    }
    public static void UnityCallback(String _callGameobjectName, String _callMethodName, String parameters)
    {
        Log.d(TAG,"UnityCallback --- _callGameobjectName = " + _callGameobjectName + " --- _callMethodName = "
                + _callMethodName + " --- parameters = " + parameters);
        UnityPlayer.UnitySendMessage(_callGameobjectName, _callMethodName, parameters);
    }

    public static void showToastTips(String info)
    {
        // Shows the toast through the application context, not the activity itself. The result of
        // getUnityActivity is dereferenced, so currentActivity must already be set.
        Context context = getUnityActivity().getApplicationContext();
        Toast toast = Toast.makeText(context, info, Toast.LENGTH_LONG);
        toast.show();
    }

    public static Activity getUnityActivity()
    {
        return UnityPlayer.currentActivity;
    }


}
