/*
 * Bridges Unity requests to the MiCommplatform game-center SDK and reports the results back to
 * Unity. login and sdkPay split "~"-separated strings, and their first two fields name the Unity
 * object and method that will get the reply, stored in GameConstants. Each SDK call is posted to
 * the UI thread. Its listener maps the SDK result codes into sdkLoginCallback, sdkPayCallback or
 * sdkExitCallback. The uid and session from a successful login are kept in fields and sent with
 * the success reply, and the back key opens the SDK exit flow.
 */
package com.lanrodex.sdklib;

import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.unity3d.player.BaseActivity;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class MainActivity extends BaseActivity
{

    private static final String TAG = "Android__Main__";

    /* 验证Session会话有效用的 uid 和 session */
    private long mUId;
    private String mSession;
    private boolean mIsInit;
    private String m_productId = "";
    private String m_amount = "";
    @Override
    protected String updateUnityCommandLineArguments(String cmdLine)
    {
        return cmdLine;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before any content is added, so this call stays ahead
        // of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Log.d(TAG,"OnCreat  Start ----  mUnityPlayer = " + mUnityPlayer + " --- this = " + this);
        initData();
        Log.d(TAG,"OnCreat  End");
    }

    public boolean isMainThread()
    {
       return Looper.getMainLooper() == Looper.myLooper();
    }

    private void initData()
    {
        Log.d(TAG,"initData");
        // Reports user consent to MiCommplatform each time the activity is created.
        MiCommplatform.getInstance().onUserAgreed(this);
        Log.d(TAG, "initData end");
    }

    private void login( String _str)
    {
        Log.d(TAG,"login --- _str = " + _str);
        // For example, "Login~OnLogin" splits into two fields, and both reply targets are set. A
        // string without "~" gives one field, so the previous targets are kept and the login still
        // starts.
        String []parts = _str.split(GameConstants.Separator);
        Log.d(TAG, "login --- parts.length = " + parts.length);
        if(parts.length > 1)
        {
            GameConstants.CallGameObjectName = parts[0];
            GameConstants.CallMethodName = parts[1];
        }
        miLogin();
    }

    private void miLogin()
    {
        Log.d(TAG,"miLogin");
        // Posts the SDK call to the UI thread of the current Unity activity, whatever thread login
        // was called on.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                MiCommplatform.getInstance().miLogin(MainActivity.this, new OnLoginProcessListener()
                {
                    @Override
                    public void finishLoginProcess(int code, MiAccountInfo account)
                    {
                        Log.d(TAG,"mLogin--- finishLoginProcess--- code = "+ code + "--- account = " + account);
                        switch (code)
                        {

                            case 0:

                                // The SDK gives the uid as a string, and it is converted to a long
                                // here for the reply.
                                mUId = Long.parseLong(account.getUid());
                                mSession = account.getSessionId();
                                Log.d(TAG,"mLogin--- success--- code = "+ code + "--- mUId = " + mUId);
                                sdkLoginCallback(0);
                                break;
                            // Every non-zero code except -18006 goes to sdkLoginCallback, which
                            // starts the login again. These cases differ only in their log text.
                            case -18004:

                                Log.d(TAG,"mLogin--- cancel");
                                sdkLoginCallback(code);
                                break;
                            case -102:

                                Log.d(TAG,"mLogin--- Fail");
                                sdkLoginCallback(code);
                                break;
                            case -18003:

                                Log.d(TAG,"mLogin--- Fail");
                                sdkLoginCallback(code);
                                break;
                            case -18006:

                                // Only logs: this code sends no reply and starts no retry.
                                Log.d(TAG,"mLogin--- executed");
                                break;
                            case -12:

                                Log.d(TAG,"mLogin--- cancel");
                                sdkLoginCallback(code);
                                break;

                            default:
                                Log.d(TAG,"mLogin--- default --- Fail");
                                sdkLoginCallback(code);
                                break;
                        }
                    }
                });
            }
        });
    }

    private void sdkPay(String _str)
    {
        Log.d(TAG,"sdkPay");
        try
        {
            // The expected form is object~method~productCode~amount~cpOrderId~extraInfo, for
            // example "Shop~OnPay~gem_60~6~ord1~u42". A request with fewer than six fields keeps
            // the stored reply targets and is answered at once with -1 on the object and method
            // it names, for example "-1~gem_60".
            String []parts = _str.split(GameConstants.Separator);
            Log.d(TAG, "sdkPay --- parts.length = " + parts.length);
            if(parts.length >= 6)
            {
                GameConstants.CallGameObjectName = parts[0];
                GameConstants.CallMethodName = parts[1];
                String productCode = parts[2];
                m_productId = productCode;
                String amount = parts[3];
                String cpOrderId = parts[4];
                String extraInfo = parts[5];

                Log.d(TAG,"sdkPay--- isMainThread() = "+ isMainThread() + "--- productCode = " + productCode + "--- amount = " + amount + "--- cpOrderId = " + cpOrderId);

                final MiBuyInfo miBuyInfo = new MiBuyInfo();
                miBuyInfo.setCpOrderId(cpOrderId);
                miBuyInfo.setProductCode(productCode);
                // Each order is always for a quantity of one.
                miBuyInfo.setCount(1);
                miBuyInfo.setCpUserInfo(extraInfo);
                UnityPlayer.currentActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        MiCommplatform.getInstance().miUniPay(MainActivity.this, miBuyInfo, new OnPayProcessListener()
                        {
                            @Override
                            public void finishPayProcess(int code)
                            {
                                Log.d(TAG,"sdkPay  finishPayProcess--- code = " + code);
                                // SDK codes are reduced to 0 for success and -1 for every failure.
                                // Code -18006 sends no reply at all.
                                switch (code)
                                {
                                    case 0:
                                        Log.d(TAG,"sdkPay  Success");
                                        sdkPayCallback(0);
                                        break;
                                    case -18004:
                                        sdkPayCallback(-1);
                                        break;
                                    case -18003:
                                        Log.d(TAG,"sdkPay  Failed");
                                        sdkPayCallback(-1);
                                        break;
                                    case -18006:
                                        break;
                                    default:
                                        sdkPayCallback(-1);
                                        break;
                                }
                            }
                        });
                    }
                });
            }
            else if(parts.length > 1)
            {
                UnityPlayer.UnitySendMessage(parts[0], parts[1], -1 + GameConstants.Separator + (parts.length > 2 ? parts[2] : ""));
            }
        }
        catch (Exception e)
        {
            Log.d(TAG,"sdkPay _str has problem");
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Every back press opens the SDK exit flow. Returning false reports the key event as not
        // handled here.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            sdkExit();
        }
        return false;
    }

    private void sdkExit()
    {
        Log.d(TAG,"sdkExit");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                MiCommplatform.getInstance().miAppExit(MainActivity.this, new OnExitListner()
                {
                    @Override
                    public void onExit(int code)
                    {
                        Log.d(TAG,"onExit--- code = " + code);
                        // 10001: the user confirmed leaving the game
                        if(code == 10001)
                        {
                            sdkExitCallback();
                            finish();
                            // sdkExitCallback has already sent its message by this point. finish
                            // then ends the activity, and killProcess ends the whole process.
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                });
            }
        });
    }

    /* 登录的回调 */
    private void sdkLoginCallback(int state)
    {
        Log.d(TAG,"sdkLoginCallback--- state "+ state);
        // Unity hears only success. Every other state loops back into miLogin. For example, uid
        // 123 and session "s1" send "0~123~s1".
        if(state == 0)
        {
            /* 正确登录后， 解析成功返回*/
            UnityPlayer.UnitySendMessage(GameConstants.CallGameObjectName, GameConstants.CallMethodName, state + GameConstants.Separator + mUId + GameConstants.Separator + mSession);
        }
        else
        {
            miLogin();
        }
    }

    /* 支付的回调 */
    private void sdkPayCallback(int state)
    {
        Log.d(TAG,"sdkPayCallback--- state "+ state);
        // The reply has the form state~m_productId, the product code of the latest sdkPay. For
        // example, a failed order for gem_60 sends "-1~gem_60".
        UnityPlayer.UnitySendMessage(GameConstants.CallGameObjectName, GameConstants.CallMethodName,
                state + GameConstants.Separator + m_productId);
    }

    /* 退出app的回调 */
    private void sdkExitCallback()
    {
        Log.d(TAG,"sdkExitCallback");
        // An empty parameter signals exit to the target used by the last login or pay request.
        UnityPlayer.UnitySendMessage(GameConstants.CallGameObjectName, GameConstants.CallMethodName, "");
    }
}
