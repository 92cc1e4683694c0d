/*
 * Runs as the launch screen: it shows a one-time privacy consent panel, then starts MainActivity
 * and closes itself. onCreate checks that the activity is the task root, inflates the panel and
 * picks a consent flow by API level. Both flows read and write a "0"/"1" flag through
 * getIsFirstEnterGame and setIsFirstEnterGame. showTipsContent builds the consent text with
 * clickable links that open policy pages in a full-screen WebView overlay, and ShowTipSize
 * rescales the panel from a 1280x720 design. onKeyDown sends the back key to that overlay instead
 * of the activity.
 */
package com.lanrodex.sdklib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import permissions.tools.CommonUtil;
import permissions.tools.ITipsResultCallback;
import permissions.tools.PermissionUtil;

public class PermissionUtilsActivity extends Activity {

    private static final String TAG = "Android__PUActivity__";

    // 网页链接
    public static final String userAgreementUrl = "https://h5.studio.example/proto/user-agreement.html";
    /**
     * Each of these pages is opened by one clickable span in showTipsContent, through ShowWebPage.
     */
    public static final String privacyPolicyUrl = "https://h5.studio.example/proto/privacy.html";
    public static final String childPrivacyPolicyUrl = "https://h5.studio.example/proto/children-privacy.html";

    /**
     * The settings store that getIsFirstEnterGame and setIsFirstEnterGame both use; the key below
     * holds "0" before consent is recorded and "1" after.
     */
    private static final String SAVE_FILE_NAME = "GameData";
    private static final String IS_FIRST_ENTER_GAME = "IsFirstEnterGame";//是否第一次进入游戏

    public static final String permissionName_1 = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String permissionName_2 = Manifest.permission.READ_PHONE_STATE;
    public static final String permissionName_3 = Manifest.permission.RECORD_AUDIO;
    public static final String permissionName_4 = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * onRequestPermissionsResult only acts on results that carry this code.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 100;//请求码
    public static List<String> mPermissionList = new ArrayList<String>(Arrays.asList( permissionName_1, permissionName_2, permissionName_3, permissionName_4));

    private List<String> mNeedRequestPMSList = new ArrayList<String>();

    /**
     * The "tip_all" container of the consent panel; showTipsContent makes it visible, and the
     * agree path of showTips hides it before leaving.
     */
    private View m_tipsLayout;
    private Activity m_activity;
    private FrameLayout m_layout;
    /**
     * The WebView overlay currently on screen, or null when there is none; onKeyDown uses null to
     * decide whether the back key has a page to act on.
     */
    private WebView m_webView;
    /**
     * Guards ShowTipSize, which multiplies the current sizes, so a second run would scale the
     * views twice.
     */
    private boolean isShowTipSize = false;//是否已经显示了隐私协议提示弹框大小

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "this.isTaskRoot()" + this.isTaskRoot());

        //校验 activity所在任务栈是否为根任务栈，若不是则关闭
        if (!this.isTaskRoot()){
            // The return is needed so that no layout is inflated and no flow starts on an instance
            // that is already finishing.
            finish();
            return;
        }

        try {
            // The layout must be inflated first, because every findViewById lookup below and in
            // showTipsContent searches it; any failure here is only logged in the catch at the
            // end.
            setContentView(CPResourceUtil.getLayoutId(this, "permissions_tips_activity"));
            m_activity = this;
            // A window's decor view is a FrameLayout, so ShowWebPage can add a MATCH_PARENT
            // WebView here that covers the whole window, including the panel.
            m_layout = (FrameLayout) getWindow().getDecorView();
            m_tipsLayout = m_activity.findViewById(CPResourceUtil.getId(m_activity, "tip_all"));

            Log.d(TAG, "onCreate--- Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
            // Android 开启动态权限
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
                // API 23 and later: refusing consent closes the app without storing the flag.
                showTips();
            }else{
                // API 22 and earlier: any answer counts as seen and leads into the game.
                showTips_lowVersion();
            }

        }catch (Exception e){
            // Exceptions are only logged, so the activity stays open showing whatever had been set
            // up before the failure.
            Log.d(TAG, "OnCreat--- e = " + e);
        }
    }

    //显示首次进入游戏隐私权限提示
    private void showTips(){
        Log.d(TAG, "showTips");
        // When the flag is already "1", the panel is never made visible and control passes
        // straight to MainActivity.
        if (isNeedShowTips()){
            showTipsContent(new ITipsResultCallback(){
                @Override
                public void onResult(boolean isAgreed){
                    Log.d(TAG, "showTips--- isAgreed = " + isAgreed);
                    if (isAgreed){
                        if (m_tipsLayout != null){
                            m_tipsLayout.setVisibility(View.GONE);
                        }
                        // The flag is stored only on agreement, so after a refusal the panel
                        // appears again on the next launch.
                        setIsFirstEnterGame(PermissionUtilsActivity.this, IS_FIRST_ENTER_GAME, "1");
                        jumpToMainActivity();
                    }else{
                        //直接退出应用
                        finish();
                    }
                }
            });
        }else{
            jumpToMainActivity();
        }
    }

    private void showTips_lowVersion(){
        Log.d(TAG, "showTips_lowVersion");
        // Same check as isNeedShowTips.
        if (getIsFirstEnterGame(PermissionUtilsActivity.this, IS_FIRST_ENTER_GAME).equals("0")){
            showTipsContent(new ITipsResultCallback(){
                @Override
                public void onResult(boolean isAgreed){
                    Log.d(TAG, "showTips--- isAgreed = " + isAgreed);
                    // Unlike showTips, this callback ignores isAgreed: a refusal also stores "1"
                    // and continues into the game.
                    setIsFirstEnterGame(PermissionUtilsActivity.this, IS_FIRST_ENTER_GAME, "1");
                    jumpToMainActivity();
                }
            });
        }else{
            jumpToMainActivity();
        }
    }

    //判断是否需要显示首次进入游戏隐私权限提示
    public boolean isNeedShowTips(){
        Log.d(TAG, "isNeedShowTips");
        // Only the exact string "0" triggers the panel; any other stored value counts as already
        // answered.
        return (getIsFirstEnterGame(PermissionUtilsActivity.this, IS_FIRST_ENTER_GAME).equals("0"));
    }
    //跳转进入游戏主界面
    private void jumpToMainActivity(){
        Log.d(TAG, "jumpToMainActivity");
        startActivity(new Intent(PermissionUtilsActivity.this, MainActivity.class));
        // Finishing removes this screen from the back stack, so backing out of MainActivity does
        // not return to the consent panel.
        finish();
    }
    // 跳转到安卓系统设置页面，开启权限
    private void jumpToSetting() {
        Log.d(TAG, "jumpToSetting");
        if (!PermissionUtil.hasPermission(PermissionUtilsActivity.this, permissionName_1)) {
            Log.d(TAG, "jumpToSetting  111");
            String str = getString(CPResourceUtil.getStringId(PermissionUtilsActivity.this, "permissions_tips_2"));
            new AlertDialog.Builder(PermissionUtilsActivity.this)
                    .setMessage(str)
                    .setCancelable(false)
                    .setPositiveButton("前往授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            PermissionPageManagement.goToSetting(PermissionUtilsActivity.this);
                            finish();
                        }
                    })
                    .create().show();
        } else {
            Log.d(TAG, "jumpToSetting  222");
            jumpToMainActivity();
        }
    }

    // 检查所有权限
    private void checkAndRequestPermissions() {
        Log.d(TAG, "checkAndRequestPermissions");
        if (mPermissionList == null){
            jumpToMainActivity();
            return;
        }
        // 收集尚未授予的权限
        for (String permission : mPermissionList) {
            if (!PermissionUtil.hasPermission(PermissionUtilsActivity.this, permission)) {
                mNeedRequestPMSList.add(permission);
            }
        }

        if (mNeedRequestPMSList.size() == 0) {
            jumpToMainActivity();
        } else {
            String[] temp = new String[mNeedRequestPMSList.size()];
            mNeedRequestPMSList.toArray(temp);
            ActivityCompat.requestPermissions(this, temp, REQUEST_PERMISSIONS_CODE);
        }
    }

    // 权限申请回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] pPermissions, int[] pGrantResults) {
        // Any result for request code 100 moves on to MainActivity, whether or not the permissions
        // were granted.
        switch (requestCode) {
            case REQUEST_PERMISSIONS_CODE:
                jumpToMainActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Makes the window full screen and hides the navigation bar. On API 28 and later it delegates
     * to openFullScreenModel; on older levels it sets a fixed list of system UI flags.
     */
    public void setHideVirtualKey(){
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){ //android 9.0以上支持虚拟按键隐藏
            openFullScreenModel();
        }else{
            int uiOptions;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // API 19 to 27: full screen, hidden navigation, layout extended under the system
                // bars, and sticky immersive mode so the bars hide again after a swipe.
                uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            } else {
                // Below API 19 the set also includes LOW_PROFILE, which dims any system bar that
                // stays visible.
                uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            // This replaces all of the decor view's system UI flags, whereas openFullScreenModel
            // adds to the flags already set.
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    public void openFullScreenModel(){
        // layoutInDisplayCutoutMode only exists from API 28, so the check keeps older devices from
        // touching it; SHORT_EDGES lets content extend into a notch area.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // OR-ing with the current visibility keeps any flags that are already set and only adds
        // the immersive full-screen ones.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * Wraps the single key and value in a map because CommonUtil.saveSettingNote takes a map;
     * static, so any Context can set the flag.
     */
    public static void setIsFirstEnterGame(Context context, String key, String value){
        Log.d(TAG, "setIsFirstEnterGame --- key = " + key +  " --- value = " + value);
        Map<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        CommonUtil.saveSettingNote(context, SAVE_FILE_NAME, map);
    }

    /**
     * Returns exactly what CommonUtil.getSettingNote gives for the key; callers compare it with
     * "0".
     */
    public static String getIsFirstEnterGame(Context context, String key){
        String isFirstEnterGame = CommonUtil.getSettingNote(context, SAVE_FILE_NAME, key);
        Log.d(TAG, "getIsFirstEnterGame --- key = " + key +  " --- isFirstEnterGame = " + isFirstEnterGame);
        return isFirstEnterGame;
    }
    /**
     * Fills the consent text and wires the two buttons to the callback, passing true for agree and
     * false for disagree. It then sizes the panel. Because the text is built with append, it is
     * meant to run once per inflated layout; a second call would repeat the whole text.
     */
    private void showTipsContent(ITipsResultCallback itipsResultCallback){
        Log.d(TAG, "showTipsContent");
        if (m_tipsLayout != null){
            m_tipsLayout.setVisibility(View.VISIBLE);
        }

        // Each link string is made clickable over its full length, from 0 to length(), and opens
        // its own policy page.
        SpannableString clickText1 = new SpannableString(getString(CPResourceUtil.getStringId(this, "tips_content_click_1")));
        clickText1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ShowWebPage(userAgreementUrl);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                // All three links share this opaque color and an underline, so they stand out from
                // the plain text around them.
                ds.setColor(0xFFD8E7F8);
                ds.setUnderlineText(true);//设置是否显示下划线
            }
        }, 0, clickText1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString clickText2 = new SpannableString(getString(CPResourceUtil.getStringId(this, "tips_content_click_2")));
        clickText2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ShowWebPage(privacyPolicyUrl);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFFD8E7F8);
                ds.setUnderlineText(true);//设置是否显示下划线
            }
        }, 0, clickText2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString clickText3 = new SpannableString(getString(CPResourceUtil.getStringId(this, "tips_content_click_3")));
        clickText3.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ShowWebPage(childPrivacyPolicyUrl);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFFD8E7F8);
                ds.setUnderlineText(true);//设置是否显示下划线
            }
        }, 0, clickText3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // The text is appended in this order: two plain parts, link 1, a plain part, link 2, a
        // plain part, link 3, then two closing plain parts.
        TextView textView = findViewById(CPResourceUtil.getId(this, "contentTextView"));
        textView.append(getString(CPResourceUtil.getStringId(this, "tips_content_1")));
        textView.append(getString(CPResourceUtil.getStringId(this, "tips_content_2")));
        textView.append(clickText1);
        textView.append(getString(CPResourceUtil.getStringId(this, "tips_content_3")));
        textView.append(clickText2);
        textView.append(getString(CPResourceUtil.getStringId(this, "tips_content_4")));
        textView.append(clickText3);
        textView.append(getString(CPResourceUtil.getStringId(this, "tips_content_5")));
        textView.append(getString(CPResourceUtil.getStringId(this, "tips_content_6")));
        // Without LinkMovementMethod the TextView does not pass touches to ClickableSpans, so the
        // links would not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        final Button disagreeButton = findViewById(CPResourceUtil.getId(this, "disagreeBtn"));
        final Button agreeButton = findViewById(CPResourceUtil.getId(this, "agreeBtn"));

        disagreeButton.setClickable(true);
        disagreeButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                Log.d(TAG, "disagreeBtn");
                // The null check lets the panel be shown without a callback; the buttons then only
                // log.
                if (itipsResultCallback != null){
                    itipsResultCallback.onResult(false);
                }
            }
        });

        agreeButton.setClickable(true);
        agreeButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                Log.d(TAG, "agreeBtn");
                if (itipsResultCallback != null){
                    itipsResultCallback.onResult(true);
                }
            }
        });

        // Called after the texts and listeners are set, so sizing runs only once the panel's views
        // have been found and filled.
        ShowTipSize();
    }

    /**
     * Scales the panel's child views from a 1280x720 design to the screen. The longer side of the
     * screen becomes widthPx and the shorter side becomes heightPx, whatever the orientation.
     */
    private void ShowTipSize(){
        Log.d(TAG, "ShowTipSize --- isShowTipSize = " + isShowTipSize + " --- this.getResources().getConfiguration().orientation = " + this.getResources().getConfiguration().orientation);
        if (isShowTipSize){
            return;
        }
        try{
            int widthPx = 0;
            int heightPx = 0;
            // 判断横竖屏
            if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                // In landscape, widthPixels is already the longer side.
                widthPx = m_activity.getResources().getDisplayMetrics().widthPixels;
                heightPx = m_activity.getResources().getDisplayMetrics().heightPixels;

            }else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                // In portrait the two are swapped, so a 1080x1920 portrait screen still gives
                // widthPx 1920 and heightPx 1080.
                widthPx = m_activity.getResources().getDisplayMetrics().heightPixels;
                heightPx = m_activity.getResources().getDisplayMetrics().widthPixels;
            }

            Log.d(TAG, "ShowTipSize --- widthPx = " + widthPx);
            Log.d(TAG, "ShowTipSize --- heightPx = " + heightPx);

            // Example: a 1920x1080 screen gives scaleW = 1920/1280 = 1.5 and scaleH = 1080/720 =
            // 1.5.
            float scaleW = widthPx/1280f;
            float scaleH = heightPx/720f;

            // 大尺寸设置自适应
            View tipAll = m_activity.findViewById(CPResourceUtil.getId(m_activity, "tip_all"));
            // Adding 0.5 before the int cast rounds to the nearest pixel: 400 * 1.5 + 0.5 = 600.5
            // becomes 600, and 401 * 1.333 + 0.5 ≈ 535.0 becomes 535.
            tipAll.getLayoutParams().width = (int)(tipAll.getLayoutParams().width * scaleW + 0.5f);
            tipAll.getLayoutParams().height = (int)(tipAll.getLayoutParams().height * scaleH + 0.5f);
            tipAll.setPadding((int)(tipAll.getPaddingLeft()*scaleW + 0.5f), tipAll.getPaddingTop(), (int)(tipAll.getPaddingRight()*scaleW + 0.5f), tipAll.getPaddingBottom());
            Log.d(TAG, "ShowTipSize --- tip_all.getLayoutParams().width = " + tipAll.getLayoutParams().width);
            Log.d(TAG, "ShowTipSize --- tip_all.getLayoutParams().height = " + tipAll.getLayoutParams().height);

            View interval_1 = m_activity.findViewById(CPResourceUtil.getId(m_activity, "interval_1"));
            interval_1.getLayoutParams().height = (int)(interval_1.getLayoutParams().height * scaleH + 0.5f);
            Log.d(TAG, "ShowTipSize --- interval_1.getLayoutParams().height = " + interval_1.getLayoutParams().height);

            View contentTextView = m_activity.findViewById(CPResourceUtil.getId(m_activity, "contentTextView"));
            contentTextView.getLayoutParams().height = (int)(contentTextView.getLayoutParams().height * scaleH + 0.5f);
            Log.d(TAG, "ShowTipSize --- contentTextView.getLayoutParams().height = " + contentTextView.getLayoutParams().height);

            View interval_2 = m_activity.findViewById(CPResourceUtil.getId(m_activity, "interval_2"));
            interval_2.setPadding(interval_2.getPaddingLeft(), (int)(interval_2.getPaddingTop() * scaleH + 0.5f), interval_2.getPaddingRight(), interval_2.getPaddingBottom());

            View disagreeButton = m_activity.findViewById(CPResourceUtil.getId(m_activity, "disagreeBtn"));
            // Both button dimensions use scaleH, so each button grows by one factor and keeps its
            // width-to-height ratio.
            disagreeButton.getLayoutParams().width = (int)(disagreeButton.getLayoutParams().width * scaleH + 0.5f);
            disagreeButton.getLayoutParams().height = (int)(disagreeButton.getLayoutParams().height * scaleH + 0.5f);
            Log.d(TAG, "ShowTipSize --- disagreeBtn.getLayoutParams().width = " + disagreeButton.getLayoutParams().width);
            Log.d(TAG, "ShowTipSize --- disagreeBtn.getLayoutParams().height = " + disagreeButton.getLayoutParams().height);

            View interval_3 = m_activity.findViewById(CPResourceUtil.getId(m_activity, "interval_3"));
            interval_3.getLayoutParams().width = (int)(interval_3.getLayoutParams().width * scaleW + 0.5f);
            Log.d(TAG, "ShowTipSize --- interval_3.getLayoutParams().width = " + interval_3.getLayoutParams().width);

            View agreeButton = m_activity.findViewById(CPResourceUtil.getId(m_activity, "agreeBtn"));
            agreeButton.getLayoutParams().width = (int)(agreeButton.getLayoutParams().width * scaleH + 0.5f);
            agreeButton.getLayoutParams().height = (int)(agreeButton.getLayoutParams().height * scaleH + 0.5f);
            Log.d(TAG, "ShowTipSize --- agreeBtn.getLayoutParams().width = " + agreeButton.getLayoutParams().width);
            Log.d(TAG, "ShowTipSize --- agreeBtn.getLayoutParams().height = " + agreeButton.getLayoutParams().height);

            // Set only after every view has been resized; if an exception is thrown earlier, the
            // flag stays false.
            isShowTipSize = true;

        }catch (Exception e){
            Log.d(TAG, "ShowTipSize --- e = " + e.toString());
        }
    }

    /**
     * Opens webUrl in a new full-window WebView that lies over the consent panel. The work is
     * posted to the UI thread because views may only be created and added there.
     */
    public void ShowWebPage(String webUrl){
        Log.d(TAG, "ShowWebPage --- webUrl = " + webUrl);
        // 在UI线程中操作
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 创建webview
                m_webView = new WebView(m_activity);

                WebSettings webSettings = m_webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDefaultTextEncodingName("UTF-8");
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
                // 设置默认字号
                webSettings.setDefaultFontSize(20);

                //设置出现缩放工具
                webSettings.setBuiltInZoomControls(true);

                m_webView.setWebChromeClient(new WebChromeClient());
                m_webView.loadUrl(webUrl);
                // 在当前页面访问链接
                Log.d(TAG, "setWebViewClient");
                m_webView.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageStarted(WebView webView, String url, Bitmap favicon)
                    {
                        Log.d(TAG, "onPageStarted --- url = " + url);
                        super.onPageStarted(webView,url,favicon);
                    }
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Log.d(TAG, "shouldOverrideUrlLoading--- url = " + url);
                        // Returning true after loading the URL in the same WebView keeps link taps
                        // inside the overlay instead of handing them to another app.
                        showLoadUrl(view, url);
                        return true;
                    }
                });

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);

                // Added last, so it is drawn above the panel until onKeyDown removes it.
                m_layout.addView(m_webView, params);
            }
        });
    }

    /**
     * Loads the URL with an empty extra-header map, so no headers are added to the request.
     */
    private void showLoadUrl(WebView webView, String url) {
        Log.d(TAG, "showLoadUrl --- url = " + url);
        Map<String, String> extraHeaders = new HashMap<String, String>();
        webView.loadUrl(url,extraHeaders);
    }

    /**
     * Converts pixels to dp, rounding to nearest: at density 3.0, 90px gives 90 / 3 + 0.5 = 30.5,
     * which becomes 30.
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Rounds the display density to a whole number: 2.75 becomes 3 and 1.5 becomes 2.
     */
    public static int getDensity(Context context){
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(scale + 0.5f);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // The back key steps back through the overlay's history; when there is no history, it
        // removes the overlay.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (m_webView != null){
                if (m_webView.canGoBack()){
                    m_webView.goBack();
                }else{
                    if (m_layout != null){
                        m_layout.removeView(m_webView);
                        m_webView = null;
                    }
                }
            }
            // The back key is always consumed, so it never closes this activity, even when no
            // WebView is open.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
