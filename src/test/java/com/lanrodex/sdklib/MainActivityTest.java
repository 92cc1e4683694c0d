/*
 * Drives MainActivity's sign-in, payment and back-key exit as the game would, calling its methods
 * by name through UnityScripts and checking the UnitySendMessage lines printed to captured
 * standard output. Fakes of MiCommplatform are installed by reflection into its static sInstance
 * and answer miLogin or miUniPay synchronously with chosen codes. The after-step sets sInstance
 * back to null and restores standard output, so nothing carries into the next test.
 */
package com.lanrodex.sdklib;

import static com.lanrodex.sdklib.UnityScripts.call;
import static com.lanrodex.sdklib.UnityScripts.heard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Process;
import android.view.KeyEvent;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Sign-in, payment and exit through the game-center stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * Matches a whole successful sign-in reply: code 0, a numeric uid (group 1) and a session
     * without spaces (group 2), ending in a newline.
     */
    private static final Pattern LOGIN = Pattern.compile("UnitySendMessage Login\\.OnLogin\\(0~(\\d+)~(\\S+)\\)\n");

    private MainActivity activity;

    @Before
    public void createActivity()
    {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UnityScripts.listen();
    }

    @After
    public void restoreTheSdk() throws Exception
    {
        UnityScripts.stopListening();
        useSdk(null);
    }

    /** Puts an SDK that answers as the test says in place of the stand-in's. */
    private static void useSdk(MiCommplatform sdk) throws Exception
    {
        // Setting with a null target works only because the field is static; setAccessible allows
        // writing it whatever its access.
        Field instance = MiCommplatform.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, sdk);
    }

    /**
     * Listening afresh keeps only this sign-in's reply; on failure the assertion message shows
     * what was heard.
     */
    private Matcher login() throws Exception
    {
        UnityScripts.listen();
        call(activity, "login", "Login~OnLogin");
        Matcher reply = LOGIN.matcher(heard());
        assertTrue(heard(), reply.matches());
        return reply;
    }

    @Test
    public void signInAnswersUidAndSessionAndKeepsTheUid() throws Exception
    {
        Matcher first = login();
        Matcher second = login();

        // Both sign-ins must give the same uid, but each must bring a new session.
        assertEquals(first.group(1), second.group(1));
        assertNotEquals(first.group(2), second.group(2));
    }

    @Test
    public void failedSignInStartsAgainAndCode18006SendsNothing() throws Exception
    {
        // The fake answers its n-th miLogin with codes[n]. Three calls show that the activity
        // signs in again after -102 and -18004, and only the final success, uid 42 with session
        // s1, reaches the game.
        final int[] codes = {-102, -18004, 0};
        final int[] calls = {0};
        useSdk(new MiCommplatform()
        {
            @Override
            public void miLogin(Activity a, OnLoginProcessListener listener)
            {
                int code = codes[calls[0]++];
                listener.finishLoginProcess(code, code == 0 ? new MiAccountInfo("42", "s1") : null);
            }
        });
        call(activity, "login", "Login~OnLogin");
        assertEquals(3, calls[0]);
        assertEquals("UnitySendMessage Login.OnLogin(0~42~s1)\n", heard());

        // Now the first answer is -18006: one call and nothing heard, so that code ends sign-in
        // with no retry and no reply.
        codes[0] = -18006;
        calls[0] = 0;
        UnityScripts.listen();
        call(activity, "login", "Login~OnLogin");
        assertEquals(1, calls[0]);
        assertEquals("", heard());
    }

    private void payAnswering(final int code) throws Exception
    {
        useSdk(new MiCommplatform()
        {
            @Override
            public void miUniPay(Activity a, MiBuyInfo order, OnPayProcessListener listener)
            {
                listener.finishPayProcess(code);
            }
        });
    }

    @Test
    public void payAnswersStateAndProduct() throws Exception
    {
        // The first pay uses the default SDK and is expected to fail with -1. The fake answering
        // -18006 sends nothing, so only two replies of the form state~product are heard.
        call(activity, "sdkPay", "Shop~OnPay~gem_60~6~ord1~u42");
        payAnswering(0);
        call(activity, "sdkPay", "Shop~OnPaid~gem_120~12~ord2~u42");
        payAnswering(-18006);
        call(activity, "sdkPay", "Shop~OnPaid~gem_120~12~ord3~u42");

        assertEquals("UnitySendMessage Shop.OnPay(-1~gem_60)\nUnitySendMessage Shop.OnPaid(0~gem_120)\n", heard());
    }

    @Test
    public void payWithTooFewFieldsAnswersFailureAndKeepsTheTargets() throws Exception
    {
        // With only three fields, pay answers -1 at once, and back still reaches Login.OnLogin, so
        // the short call left the stored target unchanged.
        call(activity, "login", "Login~OnLogin");
        UnityScripts.listen();
        call(activity, "sdkPay", "Shop~OnPay~gem_60");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertEquals("UnitySendMessage Shop.OnPay(-1~gem_60)\nUnitySendMessage Login.OnLogin()\n", heard());
    }

    @Test
    public void backLeavesThroughTheSdkExit() throws Exception
    {
        // Back sends an empty message to the last payment's target, then finishes and kills the
        // process; ShadowProcess records the kill without ending the JVM.
        call(activity, "sdkPay", "Shop~OnPay~gem_60~6~ord1~u42");
        UnityScripts.listen();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertEquals("UnitySendMessage Shop.OnPay()\n", heard());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
