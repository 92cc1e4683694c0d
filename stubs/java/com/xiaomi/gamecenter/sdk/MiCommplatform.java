/*
 * Stand-in for the Xiaomi game-center SDK, a sign-in and billing service that cannot be had here.
 * Written from MainActivity's calls alone. Sign-in answers with a local account: a numeric uid made
 * once per install and kept, and a new session id at each sign-in. Payment always answers unpaid
 * (-18003). Exit answers 10001, the player confirming to leave.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.security.SecureRandom;
import java.util.UUID;

public class MiCommplatform
{
    private static final String TAG = "MiCommplatform";
    private static final String ACCOUNT_FILE = "mi_gamecenter_account";
    private static final String KEY_UID = "uid";

    private static MiCommplatform sInstance;

    public static MiCommplatform getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new MiCommplatform();
        }
        return sInstance;
    }

    public void onUserAgreed(Activity activity)
    {
        Log.d(TAG, "onUserAgreed");
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener)
    {
        SharedPreferences account = activity.getSharedPreferences(ACCOUNT_FILE, Context.MODE_PRIVATE);
        String uid = account.getString(KEY_UID, null);
        if (uid == null)
        {
            uid = String.valueOf(1000000000L + (new SecureRandom().nextLong() & 0xFFFFFFFFFFL));
            account.edit().putString(KEY_UID, uid).commit();
        }
        listener.finishLoginProcess(0, new MiAccountInfo(uid, UUID.randomUUID().toString()));
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener)
    {
        Log.d(TAG, "miUniPay --- " + buyInfo + " --- unpaid");
        listener.finishPayProcess(-18003);
    }

    public void miAppExit(Activity activity, OnExitListner listener)
    {
        listener.onExit(10001);
    }
}
