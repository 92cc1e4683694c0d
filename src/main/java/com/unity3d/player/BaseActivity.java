/*
 * Hosts the Unity player as the main activity and exposes methods the game calls by name to read
 * device details, log analytics events, request runtime permissions, look up advertising
 * identifiers and open external chat links. Most game-facing methods take one string split on "~".
 * Its first two parts name a Unity GameObject and method that later receive the answer through
 * UnityPlayer.UnitySendMessage or GameConstants.UnityCallback, usually posted to the UI thread.
 * Permission and OAID requests keep that reply target in static fields, so a newer request
 * overwrites the target of one still pending. Lifecycle, input and memory callbacks forward to the
 * UnityPlayer built in onCreate.
 */
package com.unity3d.player;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.lanrodex.sdklib.GameConstants;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import permissions.tools.PermissionUtil;

/**
 * Also passes itself to UnityPlayer as the IUnityPlayerLifecycleEvents listener, so the player
 * invokes onUnityPlayerQuitted and onUnityPlayerUnloaded below.
 */
public class BaseActivity extends Activity implements IUnityPlayerLifecycleEvents
{

    private final static String TAG = "Android__Base__";

    /**
     * Created once in onCreate and used by every lifecycle and input override below, so none of
     * them may run before onCreate has set it.
     */
    protected UnityPlayer mUnityPlayer;
    /**
     * Reply target for checkAndRequestPermissions; being static, it is shared by all instances and
     * replaced by each new request.
     */
    private static String permissionsCallGameObject;
    private static String permissionsCallMethod;

    /**
     * Request code that onRequestPermissionsResult matches to recognise answers to
     * checkAndRequestPermissions; results carrying other codes are ignored.
     */
    private final int REQUEST_PERMISSIONS_CODE = 100;
    /**
     * Permission asked for last; onRequestPermissionsResult rechecks this name instead of reading
     * grantResults.
     */
    private String mPermissionName;

    /**
     * Meta-data key that readMeta always looks up, whatever argument it is given.
     */
    final String metaName = "channel_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, which installs the window decor; the title feature
        // cannot be changed after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The "unity" extra passes through the overridable hook and is written back onto the
        // intent before the UnityPlayer exists, so any change a subclass makes is already in place
        // when the player is constructed.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);
        // The second argument registers this activity as the player's lifecycle listener.
        mUnityPlayer = new UnityPlayer(this, this);
        setContentView(mUnityPlayer);
        // Gives the player view input focus so key events reach it.
        mUnityPlayer.requestFocus();

        // 友盟初始化
        initUM();

        Log.d(TAG, "onCreat --- End");
    }

    /// <summary>
    /// 加入QQ群
    /// </summary>
    /// <param name="_str"></param>
    public void JoinQQGroup(String _str)
    {
        Log.d(TAG, "JoinQQGroup --- _str = " + _str);
        // Expects at least three "~"-separated parts; only the third, the group key, is used, e.g.
        // "a~b~K1" appends K1 to the join link below.
        String[] parts = _str.split("~");
        Log.d(TAG, "JoinQQGroup --- parts.length = " + parts.length);
        String _code = "";      // 加群链接的 key
        if (parts.length > 0)
        {
            _code = parts[2];
        }

        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + _code));

        // startActivity throws when no installed app handles the custom scheme; that case shows a
        // toast instead of ending the activity.
        try
        {
            Log.d(TAG, "startQQActivity");
            startActivity(intent);
        }
        catch (Exception ex)
        {
            // 未安装手Q或安装的版本不支持
            Log.d(TAG, "未安装手Q或安装的版本不支持");
            showToastTips("未安装手Q或安装的版本不支持");
        }


    }

    /// <summary>
    /// 显示Toast提示框
    /// </summary>
    /// <param name="msg"></param>
    public static void showToastTips(String msg) {
        // Uses the application context of UnityPlayer.currentActivity, so it can be called
        // statically but needs a current activity to exist.
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /// <summary>
    /// 获取安卓活动对象
    /// </summary>
    /// <returns></returns>
    public static Activity getUnityActivity() {
        // Returns the activity Unity currently tracks, which need not be this instance.
        return UnityPlayer.currentActivity;
    }

    /// <summary>
    /// 初始化友盟
    /// </summary>
    private void initUM()
    {
        // Initialises Umeng analytics with channel "mi", phone device type and no push secret; it
        // runs in onCreate, before any onEventObject call can send events.
        Log.d(TAG, "initUM");

        //友盟统计
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", GameConstants.Channel, UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    /// <summary>
    /// 记录自定义事件
    /// </summary>
    /// <param name="_str"></param>
    private void onEventObject(String _str)
    {
        // Input is "eventId~json", e.g. "level_end~{\"lv\":3}" gives event level_end with map
        // {lv=3}; nested JSON values go into the map as JSONObject or JSONArray objects.
        Log.d(TAG, "onEventObject --- _str = " + _str);

        try
        {
            String eventID = "";
            String jsonValue = "";
            if (_str != null && !_str.isEmpty())
            {
                String[] parts = _str.split("~");
                Log.d(TAG, "onEventObject --- parts.length = " + parts.length);
                if (parts.length > 0)
                {
                    eventID = parts[0];
                    // An input without "~" yields a single part, so parts[1] throws here and the
                    // catch below logs it without sending any event.
                    jsonValue = parts[1];
                }
            }

            Map valueMap = new HashMap();

            //由json解析map
            if (jsonValue != null && !jsonValue.isEmpty())
            {
                JSONObject jObject = new JSONObject(jsonValue);
                Iterator keys = jObject.keys();
                while (keys.hasNext())
                {
                    String key = (String)keys.next();
                    valueMap.put(key, jObject.get(key));
                }
            }

            Log.d(TAG, "onEventObject --- eventID = " + eventID);
            Log.d(TAG, "onEventObject --- map = " + valueMap.toString());

            // Values are copied into final locals because the anonymous Runnable can only capture
            // final or effectively final variables.
            final Context cnt = this.getApplicationContext();
            final String _eventID = eventID;

            // The event reaches Umeng from a task on the UI thread of UnityPlayer.currentActivity,
            // so this method returns before the event is recorded.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    MobclickAgent.onEventObject(cnt, _eventID, valueMap);
                }
            });
        }
        catch (Exception ex)
        {
            Log.d(TAG, "onEventObject --- e = " + ex.toString());
        }
    }

    /// <summary>
    /// 获取设备品牌
    /// </summary>
    /// <param name="_str"></param>
    /// <returns></returns>
    public void getDeviceBrand(String _str)
    {
        // Input is "GameObject~Method", e.g. "Device~OnBrand" makes Unity call Device.OnBrand with
        // Build.BRAND. The reply is sent from a posted UI-thread task, so it arrives after this
        // call returns.
        Log.d(TAG, "getDeviceBrand --- _str = " + _str);

        try
        {
            // The try only guards posting the task; anything thrown inside run happens later on
            // the UI thread, outside this catch.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    //以~分割字符串
                    String[] parts = _str.split("~");
                    Log.d(TAG, "getDeviceBrand --- parts.length = " + parts.length);
                    if (parts.length > 0)
                    {
                        String result = Build.BRAND;
                        // parts[0] is the GameObject, parts[1] its method, and the brand is the message
                        // string.
                        UnityPlayer.UnitySendMessage(parts[0], parts[1], result);
                    }
                }
            });
        }
        catch (Exception ex)
        {
            Log.d(TAG, "getDeviceBrand --- e = " + ex.toString());
        }
    }

    /// <summary>
    /// 获取设备型号
    /// </summary>
    /// <param name="_str"></param>
    /// <returns></returns>
    public void getDeviceModel(String _str)
    {
        // Same "GameObject~Method" protocol and threading as getDeviceBrand, replying with
        // Build.MODEL.
        Log.d(TAG, "getDeviceModel --- _str = " + _str);

        try
        {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    //以~分割字符串
                    String[] parts = _str.split("~");
                    Log.d(TAG, "getDeviceModel --- parts.length = " + parts.length);
                    if (parts.length > 0)
                    {
                        String result = Build.MODEL;
                        UnityPlayer.UnitySendMessage(parts[0], parts[1], result);
                    }
                }
            });
        }
        catch (Exception ex)
        {
            Log.d(TAG, "getDeviceModel --- e = " + ex.toString());
        }
    }

    /// <summary>
    /// 获取设备SDK版本
    /// </summary>
    /// <param name="_str"></param>
    /// <returns></returns>
    public void getDeviceSDK(String _str)
    {
        // Replies with Build.VERSION.SDK_INT as a string, e.g. "30", through the same posted
        // UI-thread task.
        Log.d(TAG, "getDeviceSDK --- _str = " + _str);

        try
        {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    //以~分割字符串
                    String[] parts = _str.split("~");
                    Log.d(TAG, "getDeviceSDK --- parts.length = " + parts.length);
                    if (parts.length > 0)
                    {
                        String result = "" + Build.VERSION.SDK_INT;
                        UnityPlayer.UnitySendMessage(parts[0], parts[1], result);
                    }
                }
            });
        }
        catch (Exception ex)
        {
            Log.d(TAG, "getDeviceSDK --- e = " + ex.toString());
        }
    }

    /// <summary>
    /// 获取设备安卓版本
    /// </summary>
    /// <param name="_str"></param>
    /// <returns></returns>
    public void getDeviceAndroidVersion(String _str)
    {
        // Replies with Build.VERSION.RELEASE, the user-visible version text such as "11", rather
        // than the numeric API level.
        Log.d(TAG, "getDeviceAndroidVersion --- _str = " + _str);

        try
        {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    //以~分割字符串
                    String[] parts = _str.split("~");
                    Log.d(TAG, "getDeviceAndroidVersion --- parts.length = " + parts.length);
                    if (parts.length > 0)
                    {
                        String result = Build.VERSION.RELEASE;
                        UnityPlayer.UnitySendMessage(parts[0], parts[1], result);
                    }
                }
            });
        }
        catch (Exception ex)
        {
            Log.d(TAG, "getDeviceAndroidVersion --- e = " + ex.toString());
        }
    }

    /// <summary>
    /// 获取设备总内存大小
    /// </summary>
    /// <param name="_str"></param>
    /// <returns></returns>
    public void getTotalInternalMemorySize(String _str)
    {
        // Measures the data partition's storage, not RAM: block size times block count, turned by
        // Formatter.formatFileSize into localized size text for the reply.
        Log.d(TAG, "getTotalInternalMemorySize --- _str = " + _str);

        try
        {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    //以~分割字符串
                    String[] parts = _str.split("~");
                    Log.d(TAG, "getTotalInternalMemorySize --- parts.length = " + parts.length);
                    if (parts.length > 0)
                    {
                        //获取内部存储根目录
                        File path = Environment.getDataDirectory();
                        //系统的空间描述类
                        StatFs stat = new StatFs(path.getPath());
                        //每个区块占字节数
                        long blockSize = stat.getBlockSizeLong();

                        //区块总数 * 每个区块占字节数
                        String result = Formatter.formatFileSize(BaseActivity.this, blockSize * stat.getBlockCountLong());
                        // e.g. 4096-byte blocks × 16,000,000 blocks = 65,536,000,000 bytes before
                        // formatting; the long product keeps such totals from overflowing int.
                        UnityPlayer.UnitySendMessage(parts[0], parts[1], result);
                    }
                }
            });
        }
        catch (Exception ex)
        {
            Log.d(TAG, "getTotalInternalMemorySize --- e = " + ex.toString());
        }

    }

    /// <summary>
    /// 获取设备有效可用内存大小
    /// </summary>
    /// <param name="_str"></param>
    /// <returns></returns>
    public void getAvailableInternalMemorySize(String _str)
    {
        // Same flow as getTotalInternalMemorySize, but counts only blocks available to apps, which
        // can be fewer than the partition's free blocks.
        Log.d(TAG, "getAvailableInternalMemorySize --- _str = " + _str);

        try
        {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    //以~分割字符串
                    String[] parts = _str.split("~");
                    Log.d(TAG, "getAvailableInternalMemorySize --- parts.length = " + parts.length);
                    if (parts.length > 0)
                    {
                        //获取内部存储根目录
                        File path = Environment.getDataDirectory();
                        //系统的空间描述类
                        StatFs stat = new StatFs(path.getPath());
                        //每个区块占字节数
                        long blockSize = stat.getBlockSizeLong();
                        //可使用的区块数量
                        long availableBlocks = stat.getAvailableBlocksLong();

                        // e.g. 4096-byte blocks × 1,000,000 available blocks = 4,096,000,000
                        // bytes, already beyond int range, so the long multiply matters.
                        String result = Formatter.formatFileSize(BaseActivity.this, availableBlocks * blockSize);
                        UnityPlayer.UnitySendMessage(parts[0], parts[1], result);
                    }
                }
            });
        }
        catch (Exception ex)
        {
            Log.d(TAG, "getAvailableInternalMemorySize --- e = " + ex.toString());
        }
    }

    /// <summary>
    /// 获取安卓打包资源路径下文件
    /// </summary>
    /// <param name="_path">路径</param>
    /// <returns></returns>
    public String getAllAssetsByPath(String _path)
    {
        // Returns synchronously, unlike the UnitySendMessage methods. It joins the names directly
        // under the given assets folder with commas, e.g. [a.png, b.png] gives "a.png,b.png"; an
        // empty listing or an IOException gives "".
        Log.d(TAG, "getAllAssetsByPath --- _path = " + _path);

        StringBuilder allFile = new StringBuilder();

        try
        {
            String allAssets[] = getResources().getAssets().list(_path);
            Log.d(TAG, "getAllAssetsByPath --- allAssets.length = " + allAssets.length);

            for (int i = 0; i < allAssets.length; i++)
            {
                // Only the last name gets no comma, so the result never ends with a separator.
                if (i != allAssets.length - 1)
                {
                    //添加中间分隔符
                    allFile.append(allAssets[i]).append(",");
                }
                else
                {
                    allFile.append(allAssets[i]);
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Log.d(TAG, "getAllAssetsByPath --- e = " + e.toString());
        }

        Log.d(TAG, "getAllAssetsByPath --- retunStr = " + allFile.toString());
        return allFile.toString();
    }

    /// <summary>
    /// 申请权限
    /// </summary>
    /// <param name="_str"></param>
    /// <returns></returns>
    private void checkAndRequestPermissions(String _str)
    {
        // Input is "GameObject~Method~permission"; the stored target later receives "0" when the
        // permission is held or granted and "-1" when it is denied.
        Log.d(TAG, "checkAndRequestPermissions --- _str = " + _str);

        //以~分割字符串
        String[] parts = _str.split("~");
        Log.d(TAG, "checkAndRequestPermissions --- parts.length = " + parts.length);
        // Target and permission name are stored before any request, because the answer may only
        // come back later in onRequestPermissionsResult.
        if (parts.length > 0)
        {
            permissionsCallGameObject = parts[0];
            permissionsCallMethod = parts[1];
            mPermissionName = parts[2];
        }

        //判断权限
        if (!PermissionUtil.hasPermission(BaseActivity.this, mPermissionName))
        {//没有权限
            //申请权限
            ActivityCompat.requestPermissions(BaseActivity.this, new String[]{mPermissionName}, REQUEST_PERMISSIONS_CODE);
        }
        else
        {//有权限
            // Already granted: replies at once without showing a dialog.
            Log.d(TAG, "return true");
            checkAndRequestPermissionsCallback(0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        Log.d(TAG, "onRequestPermissionsResult --- requestCode = " + requestCode);

        // Results with any other request code are ignored here.
        if (requestCode == REQUEST_PERMISSIONS_CODE)
        {
            //判断权限是否成功
            if (PermissionUtil.hasPermission(BaseActivity.this, mPermissionName))
            {
                Log.d(TAG, "onRequestPermissionsResult --- hasPermission = true");
                checkAndRequestPermissionsCallback(0);
            }
            else
            {
                Log.d(TAG, "onRequestPermissionsResult --- hasPermission = false");
                checkAndRequestPermissionsCallback(-1);
            }
        }
    }

    /// <summary>
    /// 申请权限回调
    /// </summary>
    /// <param name="_code"></param>
    private void checkAndRequestPermissionsCallback(int _code)
    {
        Log.d(TAG, "checkAndRequestPermissionsCallback--- state = " + _code);
        // Sends to the static target from the latest checkAndRequestPermissions call; if none has
        // been made, both names are still null.
        UnityPlayer.UnitySendMessage(permissionsCallGameObject, permissionsCallMethod, String.valueOf(_code));
    }

    /// <summary>
    /// 读取 manifest 里的 meta-data
    /// </summary>
    /// <param name="_str"></param>
    /// <returns></returns>
    private String readMeta(String _str)
    {
        // Ignores its argument and always reads the "channel_id" entry. Returns "" when the app
        // has no meta-data, and null when the key is missing, since Bundle.get yields null then.
        Log.d(TAG, "readMeta --- _str = " + _str);

        String metaStr = "";

        try
        {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo != null)
            {
                if (appInfo.metaData != null)
                {
                    metaStr = (String) appInfo.metaData.get(metaName);
                }
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        Log.d(TAG, "readMeta --- metaStr =  " + metaStr);

        return metaStr;
    }

    /**
     * Receives results from MdidSdkHelper.InitSdk, possibly after getOAID has returned, and hands
     * them to support.
     */
    IIdentifierListener iIdentifierListener = new IIdentifierListener() {
        @Override
        public void onSupport(IdSupplier idSupplier) {
            Log.d(TAG, "onSupport");
            support(idSupplier);
        }
    };

    /**
     * Static reply target for OAID lookups, set by getOAID(String) and read by every later reply
     * path, including asynchronous ones.
     */
    private static String getDeviceIdsCallGameObject;	//OAID回调物体名称
    private static String getDeviceIdsCallMethod;	    //OAID回调方法名称

    /// <summary>
    /// 获取设备匿名设备标识符OAID
    /// </summary>
    /// <param name="_str"></param>
    /// <returns></returns>
    public void getOAID(String _str)
    {
        // Input is "GameObject~Method". It stores that target, then asks only for the OAID, not
        // VAID or AAID.
        Log.d(TAG, "getOAID --- _str = " + _str);

        String[] parts = _str.split("~");
        Log.d(TAG, "getOAID --- parts.length = " + parts.length);

        if (parts.length > 0)
        {
            getDeviceIdsCallGameObject = parts[0];
            getDeviceIdsCallMethod = parts[1];
        }

        Log.d(TAG, "getOAID --- getDeviceIdsCallGameObject = " + getDeviceIdsCallGameObject + " --- getDeviceIdsCallMethod = " + getDeviceIdsCallMethod);

        getOAID(this, true, false, false);
    }

    /////////////////////////////////////////////////////////////////////////////////获取OAID/////////////////////////////////////////////////////////////////////////////////

    public void getOAID(Context context, boolean isGetOAID, boolean isGetVAID, boolean isGetAAID) {
        // Initialises the certificate once per process through the shared GameConstants.isCertInit
        // flag, sets a timeout, then starts InitSdk. Certificate failure and the failure codes
        // reply "", while the async and sync-ok codes leave the reply to the listener.
        Log.d(TAG, "getOAID");

        if(!GameConstants.isCertInit){
            try{
                // Stores System.nanoTime as the start of the timing that is later logged against
                // GameConstants.endTimeMillis, which support sets.
                GameConstants.startTimeMillis = System.nanoTime();
                GameConstants.isCertInit = MdidSdkHelper.InitCert(context, loadPemFromAssetFile(context, "com.taltalin.hztf.mi.pem"));
                Log.d(TAG, "getOAID --- GameConstants.isCertInit = " + GameConstants.isCertInit);
            }catch (Error e){
                e.printStackTrace();
            }
            // A failed certificate init is not recorded as success, so the next call tries again.
            if(!GameConstants.isCertInit){
                Log.d(TAG, "getOAID: cert init failed");
                GameConstants.UnityCallback(getDeviceIdsCallGameObject, getDeviceIdsCallMethod, "");
                return;
            }
        }
        try{
            // 5000 ms timeout; if setting it throws an Error, that is logged and the lookup
            // continues.
            MdidSdkHelper.setGlobalTimeout(5000L);
        }catch (Error e){
            e.printStackTrace();
        }

        int errCode;
        try{
            errCode = MdidSdkHelper.InitSdk(context, GameConstants.isSDKLogOn, isGetOAID, isGetVAID, isGetAAID, iIdentifierListener);
            Log.d(TAG, "getOAID --- code = " + errCode);
        }catch (Error e){
            e.printStackTrace();
            Log.d(TAG, "getOAID --- error = " + e.toString());
            GameConstants.UnityCallback(getDeviceIdsCallGameObject, getDeviceIdsCallMethod, "");
            return;
        }finally{
            // endTimeMillis is written only in support, so this difference spans a finished lookup
            // only when support has already run for the current request.
            Log.d(TAG, "Time Consume:" + (GameConstants.endTimeMillis - GameConstants.startTimeMillis));
        }

        // 初始化失败时用空的 supplier 回调, 让游戏拿到空的 OAID
        IdSupplierImpl emptySupplier = new IdSupplierImpl();
        switch (errCode) {
            case 1008612:
                Log.d(TAG, "device not supported");
                support(emptySupplier);
                break;
            case 1008611:
                Log.d(TAG, "manufacturer not supported");
                support(emptySupplier);
                break;
            case 1008613:
                Log.d(TAG, "failed to load config file");
                support(emptySupplier);
                break;
            case 1008616:
                Log.d(TAG, "cert not init or check not pass");
                support(emptySupplier);
                break;
            // Async result: nothing is sent here; the reply comes only when iIdentifierListener
            // calls support.
            case 1008614:
                Log.d(TAG, "result delay (async)");
                break;
            case 1008615:
                Log.d(TAG, "sdk call error");
                support(emptySupplier);
                break;
            // No reply is sent from this switch for this code either; as in the async case, the
            // reply depends on the listener.
            case 1008610:
                Log.d(TAG, "result ok (sync)");
                break;
            // Unknown codes send no reply, so the game receives nothing for them.
            default:
                Log.d(TAG, "getOAID: unknown code: " + errCode);
                break;
        }
    }

    public void support(IdSupplier idSupplier)
    {
        Log.d(TAG, "support");

        // A null supplier sends no reply at all, unlike a non-null one, whose missing OAID is sent
        // as "".
        if(idSupplier == null){
            Log.d(TAG, "support: supplier is null");
            return;
        }

        String oaid = null;
        String vaid = null;
        String aaid = null;
        boolean isSupport = false;
        boolean isLimited = false;

        // When GameConstants.isArchSupport is false the supplier is never queried, so oaid stays
        // null and the game receives "".
        if(GameConstants.isArchSupport){
            isSupport = idSupplier.isSupported();
            isLimited = idSupplier.isLimited();
            oaid = idSupplier.getOAID();
            vaid = idSupplier.getVAID();
            aaid = idSupplier.getAAID();
        }

        Log.d(TAG, "support: ids: \n" + "support: "+ (isSupport ? "true" : "false")+ "\nlimit: "+ (isLimited ? "true" : "false") +  "\nIs arch Support: "+  (GameConstants.isArchSupport ? "true" : "false") + "\nOAID: " + oaid + "\nVAID: " + vaid + "\nAAID: " + aaid + "\n");
        onIdsValid(oaid == null ? "" : oaid);

        // Stamped after the reply is posted, marking the end time that getOAID logs.
        GameConstants.endTimeMillis = System.nanoTime();
        Log.d(TAG, "support --- end");
    }

    public void onIdsValid(String _oaid){
        Log.d(TAG, "onIdsValid --- _oaid = " + _oaid);
        Log.d(TAG, "onIdsValid --- getDeviceIdsCallGameObject = " + getDeviceIdsCallGameObject);
        Log.d(TAG, "onIdsValid --- getDeviceIdsCallMethod = " + getDeviceIdsCallMethod);

        // Posted to the UI thread so the callback runs there whichever thread the SDK listener
        // used.
        runOnUiThread(() -> {
            GameConstants.UnityCallback(getDeviceIdsCallGameObject, getDeviceIdsCallMethod, _oaid);
        });
    }

    /**
     * Reads the asset as text line by line, re-adding '\n' after each line, so the result ends
     * with a newline even if the file did not. Returns "" when the asset cannot be opened or read.
     */
    public static String loadPemFromAssetFile(Context ctx, String assetName)
    {
        Log.d(TAG, "loadPemFromAssetFile");

        try (InputStream in = ctx.getAssets().open(assetName);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in)))
        {
            String line = null;
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null)
            {
                sb.append(line).append('\n');
            }
            return sb.toString();
        }
        catch (IOException e)
        {
            Log.d(TAG, "loadPemFromAssetFile failed --- e = " + e.toString());
        }
        return "";
    }

    /////////////////////////////////////////////////////////////////////////////////OAID/////////////////////////////////////////////////////////////////////////////////

    private static String deviceId_f;
    /**
     * Last value returned by getDeviceId_Android; per instance, unlike the static cache used by
     * getDeviceId_f.
     */
    private String deviceId = "";

    /// <summary>
    /// 获取设备唯一识别码  1
    /// </summary>
    /// <param name="_str"></param>
    /// <returns></returns>
    public String getDeviceId_Android(String _str)
    {
        Log.d(TAG, "getDeviceId_Android --- _str = " + _str);
        // Stores the value in the deviceId field as well as returning it; the argument is only
        // logged.
        deviceId = getDeviceId_f(this.getApplicationContext());
        return deviceId;
    }

    /// <summary>
    /// 获取设备唯一识别码 2
    /// </summary>
    /// <param name="_str"></param>
    /// <returns></returns>
    public String getDeviceId_2(String _str)
    {
        // Same lookup as getDeviceId_Android but leaves the deviceId field unchanged; the argument
        // is ignored.
        String returnStr = getDeviceId_f(this.getApplicationContext());
        Log.d(TAG, "getDeviceId_2 --- returnStr = " + returnStr);
        return returnStr;
    }


    /**
     * Without READ_PHONE_STATE it returns Settings.Secure.ANDROID_ID, read fresh each time and
     * never cached. With the permission, the first non-null result is cached in the static
     * deviceId_f: API 29+ gives "unknown", 26–28 getImei(0), 23–25 getDeviceId(0), older
     * getDeviceId(). Any Throwable, such as a SecurityException, also caches "unknown". A null
     * IMEI leaves the cache empty, so the lookup repeats on the next call.
     */
    public String getDeviceId_f(Context context)
    {
        Log.d(TAG, "getDeviceId_f 1");
        if (!checkPermissionGranted(context, Manifest.permission.READ_PHONE_STATE))
        {
            Log.d(TAG, "getDeviceId_f 2");
            String androidID = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            Log.d(TAG, "getDeviceId_f --- androidId = " + androidID);
            return androidID;
        }
        else
        {
            if (deviceId_f != null)
            {
                Log.d(TAG, "f 3");
                return deviceId_f;
            }
            try
            {
                Log.d(TAG, "getDeviceId_f --- Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
                TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                // e.g. a device on API 30 that holds the permission gets "unknown" without any
                // TelephonyManager query.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                {
                    deviceId_f = "unknown";
                    return "unknown";
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    deviceId_f = telephonyManager.getImei(0);
                    return deviceId_f;
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    deviceId_f = telephonyManager.getDeviceId(0);
                    return deviceId_f;
                }
                else
                {
                    deviceId_f = telephonyManager.getDeviceId();
                    return deviceId_f;
                }
            }
            catch (Throwable e)
            {
                Log.d(TAG, "getDeviceId_f --- e = " + e.toString());
                Log.d(TAG, "getDeviceId_f 4");
                deviceId_f = "unknown";
                return "unknown";
            }
        }


    }

    /**
     * Asks PackageManager whether this package holds the permission. Any exception is treated as
     * not granted.
     */
    private static boolean checkPermissionGranted(Context context, String permission)
    {
        try
        {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            Log.d(TAG, "c 0 --- permission = " + permission);
            Log.d(TAG, "c 0 --- packageName = " + packageName);
            Log.d(TAG, "c 0 --- packageManager.checkPermission(permission, packageName) = " + packageManager.checkPermission(permission, packageName));
            boolean ishas = packageManager.checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED;
            Log.d(TAG, "c 1 --- ishas = " + ishas);
            return ishas;
        }
        catch (Exception e)
        {
            Log.d(TAG, "c 2");
        }
        return false;
    }

    /// <summary>
    /// 跳转到客服
    /// </summary>
    /// <param name="_str"></param>
    /// <returns></returns>
    private void jumpToCustomerService(String _str)
    {
        // Input is "type~url" or "type~url~other"; parts[0] must parse as an int, and only type 1
        // acts, opening parts[1] as a link.
        Log.d(TAG, "jumpToCustomerService --- _str = " + _str);

        int type = 1;
        String _qq = "";

        //以~分割字符串
        String[] parts = _str.split("~");
        Log.d(TAG, "jumpToCustomerService --- parts.length = " + parts.length);
        if (parts.length > 0)
        {
            //int类型转换
            type = Integer.parseInt(parts[0]);
            _qq = parts[1];
        }

        // 1 为QQ客服
        if(1 == type)
        {
            jumpToCustomerService_QQ(_qq);
        }

    }

    private void jumpToCustomerService_QQ(String _str)
    {
        Log.d(TAG, "jumpToCustomerService_QQ");

        // Opens the link only when the app is installed; otherwise it shows GameConstants' toast
        // and starts nothing.
        boolean isInstalled = isQQInstalled(BaseActivity.this);
        Log.d(TAG, "jumpToCustomerService_QQ--- isInstalled =" + isInstalled);

        if(isInstalled){
            Uri url = Uri.parse(_str);
            Intent intent = new Intent(Intent.ACTION_VIEW, url);
            startActivity(intent);
        }
        else
        {
            Log.d(TAG, "jumpToCustomerService_QQ" + "未安装QQ");
            GameConstants.showToastTips("未安装QQ，请安装最新版本QQ");
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which this method turns
     * into false.
     */
    public boolean isQQInstalled(Context context)
    {
        Log.d(TAG, "isQQInstalled");

        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager

        try
        {
            packageManager.getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }


    @Override
    public void onUnityPlayerQuitted()
    {
    }

    @Override
    public void onUnityPlayerUnloaded()
    {
        // Sends the task to the background instead of finishing, so the activity survives Unity's
        // unload.
        moveTaskToBack(true);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // setIntent comes first so later getIntent calls see the new intent, then the player
        // receives it too.
        setIntent(intent);
        mUnityPlayer.newIntent(intent);
    }

    // Quit Unity
    @Override
    protected void onDestroy()
    {
        // The player is destroyed before super.onDestroy, while the activity is still intact.
        mUnityPlayer.destroy();
        super.onDestroy();
    }

    // If resizing the activity is allowed we use onStart/onStop (the visibility of the activity)
    // to determine if we should resume/pause unity.
    // Otherwise we use onPause/onResume (the focus of the activity).

    @Override
    protected void onStop()
    {
        super.onStop();

        if (!MultiWindowSupport.getAllowResizableWindow(this))
            return;

        mUnityPlayer.pause();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        if (!MultiWindowSupport.getAllowResizableWindow(this))
            return;

        mUnityPlayer.resume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Called on every pause, even when the early return below skips pausing the player.
        MultiWindowSupport.saveMultiWindowMode(this);

        if (MultiWindowSupport.getAllowResizableWindow(this))
            return;

        mUnityPlayer.pause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Resizable setups normally resume in onStart, but still resume here when
        // isMultiWindowModeChangedToTrue reports a switch into multi-window; non-resizable ones
        // always resume here.
        if (MultiWindowSupport.getAllowResizableWindow(this) &&
                !MultiWindowSupport.isMultiWindowModeChangedToTrue(this))
            return;

        mUnityPlayer.resume();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the critical running level is forwarded; other trim levels reach the framework
        // alone.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        {
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE events are injected here because they do not reach onKeyDown or onKeyUp;
        // all other keys take the normal dispatch into those overrides.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Returning the player's result tells the framework whether the key was consumed.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * Hook called in onCreate before the player exists; here it returns the "unity" extra
     * unchanged, which is null when the intent has none.
     */
    protected String updateUnityCommandLineArguments(String cmdLine)
    {
        return cmdLine;
    }
}
