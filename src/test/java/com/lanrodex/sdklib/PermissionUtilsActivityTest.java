/*
 * Tests the consent screen shown before the game. PermissionUtilsActivity is expected to show the
 * tip_all notice while the IsFirstEnterGame note is not "1". Agreeing stores "1", hides the panel,
 * starts MainActivity and finishes; refusing only finishes. Views are found by resource name
 * through CPResourceUtil, and started activities are read from the application's shadow.
 * Preferences written earlier in a test stay visible to a relaunch within that test.
 */
package com.lanrodex.sdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsActivityTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    private PermissionUtilsActivity launch()
    {
        return Robolectric.buildActivity(PermissionUtilsActivity.class).setup().get();
    }

    private View view(PermissionUtilsActivity activity, String idName)
    {
        return activity.findViewById(CPResourceUtil.getId(activity, idName));
    }

    private String flag()
    {
        return PermissionUtilsActivity.getIsFirstEnterGame(app, "IsFirstEnterGame");
    }

    @Test
    public void firstLaunchShowsTheNoticeAndAgreeEntersTheGame()
    {
        PermissionUtilsActivity activity = launch();
        assertEquals(View.VISIBLE, view(activity, "tip_all").getVisibility());
        // The notice text is these nine strings joined in this order; three ClickableSpans are
        // expected, one for each click part.
        String[] parts = {"tips_content_1", "tips_content_2", "tips_content_click_1", "tips_content_3",
                "tips_content_click_2", "tips_content_4", "tips_content_click_3", "tips_content_5", "tips_content_6"};
        StringBuilder notice = new StringBuilder();
        for (String part : parts)
        {
            notice.append(activity.getString(CPResourceUtil.getStringId(activity, part)));
        }
        Spanned text = (Spanned) ((TextView) view(activity, "contentTextView")).getText();
        assertEquals(notice.toString(), text.toString());
        assertEquals(3, text.getSpans(0, text.length(), ClickableSpan.class).length);
        // Nothing starts while the notice waits for an answer.
        assertNull(shadowOf(app).getNextStartedActivity());

        view(activity, "agreeBtn").performClick();

        // Agreeing stores "1", which later launches read in order to skip the notice.
        assertEquals("1", flag());
        assertEquals(View.GONE, view(activity, "tip_all").getVisibility());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disagreeLeavesAndTheNoticeComesBackAtNextLaunch()
    {
        PermissionUtilsActivity activity = launch();
        view(activity, "disagreeBtn").performClick();

        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The flag stays "0", so a relaunch within this test shows the panel again.
        assertEquals("0", flag());
        assertEquals(View.VISIBLE, view(launch(), "tip_all").getVisibility());
    }

    @Test
    public void laterLaunchGoesStraightToTheGame()
    {
        // Storing "1" stands for an agreement made at an earlier launch.
        PermissionUtilsActivity.setIsFirstEnterGame(app, "IsFirstEnterGame", "1");
        PermissionUtilsActivity activity = launch();

        assertEquals(View.GONE, view(activity, "tip_all").getVisibility());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSecondInstanceOutsideTheTaskRootOnlyFinishes()
    {
        // The activity is built without being created, so the shadow can report that it is not the
        // task root before onCreate runs. It is expected to finish there without setting its
        // layout, so no tip_all view is found.
        ActivityController<PermissionUtilsActivity> controller = Robolectric.buildActivity(PermissionUtilsActivity.class);
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.create();

        assertTrue(controller.get().isFinishing());
        assertNull(view(controller.get(), "tip_all"));
    }

    @Test
    public void policyLinkOpensItsPageAndBackStepsOutOfIt()
    {
        PermissionUtilsActivity activity = launch();
        TextView content = (TextView) view(activity, "contentTextView");
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The span at index 1 is expected to open privacyPolicyUrl in a WebView that is added as
        // the decor view's last child.
        links[1].onClick(content);

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View top = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(top instanceof WebView);
        assertEquals(PermissionUtilsActivity.privacyPolicyUrl, shadowOf((WebView) top).getLastLoadedUrl());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back is consumed and removes that WebView. The second is consumed too and does
        // not finish the activity, so back does not leave the consent screen here.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(-1, decor.indexOfChild(top));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void panelIsScaledFromThe1280x720Design()
    {
        // Robolectric's default screen: 320x470 px, portrait, so the long side is the width.
        PermissionUtilsActivity activity = launch();
        // Scales are the long side over 1280 and the short side over 720: 470/1280 ≈ 0.367 and
        // 320/720 ≈ 0.444. Each size is rounded half up by adding 0.5 and truncating, so the 900
        // design width becomes (int)(330.47 + 0.5) = 330 and the 560 height becomes (int)(248.9 +
        // 0.5) = 249.
        float scaleW = 470 / 1280f;
        float scaleH = 320 / 720f;

        View panel = view(activity, "tip_all");
        assertEquals((int) (900 * scaleW + 0.5f), panel.getLayoutParams().width);
        assertEquals((int) (560 * scaleH + 0.5f), panel.getLayoutParams().height);
        assertEquals((int) (40 * scaleW + 0.5f), panel.getPaddingLeft());
        assertEquals((int) (380 * scaleH + 0.5f), view(activity, "contentTextView").getLayoutParams().height);
        assertEquals((int) (30 * scaleH + 0.5f), view(activity, "interval_2").getPaddingTop());
        // Not every width uses the long-side scale: the agree button's width is expected at 240 ×
        // scaleH.
        assertEquals((int) (240 * scaleH + 0.5f), view(activity, "agreeBtn").getLayoutParams().width);
        assertEquals((int) (80 * scaleH + 0.5f), view(activity, "disagreeBtn").getLayoutParams().height);
        assertEquals((int) (100 * scaleW + 0.5f), view(activity, "interval_3").getLayoutParams().width);
    }
}
