/*
 * Stand-in for the MSA OAID SDK, which cannot be had here. Written from BaseActivity's calls
 * alone. Its certificate is a per-app licence: none is shipped and none can be checked here, so
 * InitCert always refuses. No maker's ID service is on this device, so InitSdk answers 1008612
 * (device not supported).
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper
{
    private static final String TAG = "MdidSdkHelper";

    public static boolean InitCert(Context context, String pem)
    {
        Log.d(TAG, "InitCert --- no certificate can be checked here");
        return false;
    }

    public static void setGlobalTimeout(long timeoutMillis)
    {
        Log.d(TAG, "setGlobalTimeout --- " + timeoutMillis);
    }

    public static int InitSdk(Context context, boolean logOn, boolean isGetOAID, boolean isGetVAID,
                              boolean isGetAAID, IIdentifierListener listener)
    {
        return 1008612;
    }
}
