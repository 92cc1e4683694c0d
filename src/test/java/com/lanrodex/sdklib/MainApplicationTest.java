/*
 * Checks MainApplication's start-up under Robolectric: Umeng is pre-initialised with
 * GameConstants' app key and channel and with debug logging off, and the native library load is
 * skipped only when the CPU ABI names x86.
 */
package com.lanrodex.sdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;

import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest
{
    @Test
    public void startUpPreInitialisesUmengAndTriesTheNativeLibrary()
    {
        // Android has created MainApplication from the manifest.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertEquals(GameConstants.UM_Appkey, UMConfigure.sAppkey);
        assertEquals(GameConstants.Channel, UMConfigure.sChannel);
        assertFalse(UMConfigure.isDebugLog());
        // Robolectric's device reports no x86 ABI, so the load was tried (and failed: no .so on the JVM).
        assertFalse(SystemProperties.get("ro.product.cpu.abi", "").contains("x86"));
        // On a non-x86 ABI, isArchSupport is expected to stay true whatever the load's outcome.
        assertTrue(GameConstants.isArchSupport);
    }

    @Test
    public void onX86TheLibraryIsNotLoaded()
    {
        // Overriding the ABI after start-up and calling loadLibrary again takes the x86 branch,
        // which returns "Arch: x86" and clears isArchSupport.
        ShadowSystemProperties.override("ro.product.cpu.abi", "x86_64");
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

        assertEquals("Arch: x86\n", app.loadLibrary(GameConstants.lib));
        assertFalse(GameConstants.isArchSupport);
    }
}
