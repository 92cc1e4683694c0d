/*
 * The start: stands in for the Android device, its user and the Unity engine, run under
 * Robolectric. It creates the app from the manifest, launches the launcher activity, follows each
 * activity that the app starts within itself, and reads one command a line from standard input
 * until its end (see README.md). After each command it prints what happened. It adds no
 * behaviour of its own to the app.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** A landscape 1280x720 screen, the size the consent panel is designed for. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DevicePackageManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host
{
    public static void main(String[] args)
    {
        Result result = new JUnitCore().run(Host.class);
        for (Failure failure : result.getFailures())
        {
            System.err.println(failure.getTrace());
        }
        // Libraries may leave threads running: the session ends with the input.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> open = new ArrayList<>();
    private int toastsSeen;
    private String urlShown;
    private Intent permissionDialog;
    private boolean movedBack;

    @Test
    public void run() throws Exception
    {
        // As on a device, an intent that no installed app handles fails; the system's permission
        // dialog is there.
        shadowOf(app).checkActivities(true);
        ComponentName dialog = new ComponentName(app.getPackageManager().getPermissionControllerPackageName(),
                "GrantPermissionsActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialog);
        IntentFilter requests = new IntentFilter(PackageManager.ACTION_REQUEST_PERMISSIONS);
        requests.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialog, requests);
        // Gives ANDROID_ID a fresh random 16-hex-digit value each session, unlike a device, where
        // it stays the same from one launch of the app to the next.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                String.format("%016x", new SecureRandom().nextLong()));
        File data = Environment.getDataDirectory();
        data.mkdirs();
        // The data partition reports the host machine's own disk sizes in Robolectric's block
        // size, capped at Integer.MAX_VALUE blocks, rather than a device's sizes.
        ShadowStatFs.registerStats(data, blocks(data.getTotalSpace()), blocks(data.getFreeSpace()),
                blocks(data.getUsableSpace()));

        launch();
        report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null)
        {
            line = line.trim();
            if (line.isEmpty())
            {
                continue;
            }
            System.out.println("> " + line);
            int space = line.indexOf(' ');
            String name = space < 0 ? line : line.substring(0, space);
            String arg = space < 0 ? "" : line.substring(space + 1);
            try
            {
                command(name, arg);
            }
            catch (Exception e)
            {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                System.out.println("error: " + cause);
            }
            if (!report())
            {
                return;
            }
        }
    }

    private static int blocks(long bytes)
    {
        return (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
    }

    private Activity current()
    {
        return open.get(open.size() - 1).get();
    }

    private void command(String name, String arg) throws Exception
    {
        switch (name)
        {
            case "tap":
                View view = current().findViewById(app.getResources().getIdentifier(arg, "id", app.getPackageName()));
                if (view == null)
                {
                    System.out.println("no view " + arg);
                    return;
                }
                view.performClick();
                break;
            case "link":
                TextView text = current().findViewById(app.getResources().getIdentifier("contentTextView", "id", app.getPackageName()));
                Spanned spanned = (Spanned) text.getText();
                ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
                Arrays.sort(links, Comparator.comparingInt(spanned::getSpanStart));
                links[Integer.parseInt(arg) - 1].onClick(text);
                break;
            case "back":
                current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "grant":
            case "deny":
                answerPermissions(name.equals("grant"));
                break;
            case "launch":
                // Unlike a cold start on a device, the JVM keeps running, so static fields keep
                // the values set earlier in the session.
                for (ActivityController<? extends Activity> controller : open)
                {
                    controller.pause().stop().destroy();
                }
                open.clear();
                launch();
                break;
            case "unload":
                ViewGroup content = current().findViewById(android.R.id.content);
                ((UnityPlayer) content.getChildAt(0)).unload();
                break;
            case "shot":
                View decor = current().getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                decor.draw(new Canvas(bitmap));
                try (OutputStream out = new FileOutputStream(arg))
                {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + arg);
                break;
            default:
                callAsUnity(name, arg);
                break;
        }
    }

    /** As Unity's AndroidJavaObject.Call: any method of that name taking one string, private too. */
    private void callAsUnity(String name, String arg) throws Exception
    {
        for (Class<?> c = current().getClass(); c != null; c = c.getSuperclass())
        {
            try
            {
                Method method = c.getDeclaredMethod(name, String.class);
                method.setAccessible(true);
                Object returned = method.invoke(current(), arg);
                if (method.getReturnType() == String.class)
                {
                    System.out.println("returned " + returned);
                }
                return;
            }
            catch (NoSuchMethodException e)
            {
                // look in the superclass
            }
        }
        System.out.println("no method " + name);
    }

    /** Answers the pending request as the system dialog would, through the activity's result. */
    private void answerPermissions(boolean grant)
    {
        if (permissionDialog == null)
        {
            System.out.println("no permission request");
            return;
        }
        String[] permissions = permissionDialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[permissions.length];
        // Every requested permission gets the same answer, unlike the system dialog, which asks
        // about each permission group in turn.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant)
        {
            shadowOf(app).grantPermissions(permissions);
        }
        else
        {
            shadowOf(app).denyPermissions(permissions);
        }
        Intent answer = new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        Intent request = permissionDialog;
        permissionDialog = null;
        shadowOf(current()).receiveResult(request, Activity.RESULT_OK, answer);
    }

    private void launch() throws Exception
    {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception
    {
        Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("started " + activity.getSimpleName());
        open.add(Robolectric.buildActivity(activity, intent).setup());
        movedBack = false;
    }

    /** Prints what happened; false once the process has been killed. */
    private boolean report() throws Exception
    {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null)
        {
            if (started.getComponent() != null && app.getPackageName().equals(started.getComponent().getPackageName()))
            {
                start(started);
            }
            else if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction()))
            {
                permissionDialog = started;
                System.out.println("permission dialog " + Arrays.toString(started.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
            }
            else
            {
                System.out.println("intent " + started.getAction() + " " + started.getDataString());
            }
        }
        if (ShadowToast.shownToastCount() > toastsSeen)
        {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(open))
        {
            if (controller.get().isFinishing())
            {
                System.out.println("finished " + controller.get().getClass().getSimpleName());
                controller.pause().stop().destroy();
                open.remove(controller);
            }
        }
        if (ShadowProcess.wasKilled(Process.myPid()))
        {
            System.out.println("process killed");
            return false;
        }
        if (open.isEmpty())
        {
            return true;
        }
        if (!movedBack && shadowOf(current()).isTaskMovedToBack())
        {
            movedBack = true;
            System.out.println("task moved to back");
        }
        String url = findWebViewUrl(current().getWindow().getDecorView());
        if (url != null && !url.equals(urlShown))
        {
            System.out.println("webview " + url);
        }
        else if (url == null && urlShown != null)
        {
            System.out.println("webview closed");
        }
        urlShown = url;
        return true;
    }

    private static String findWebViewUrl(View view)
    {
        if (view instanceof WebView)
        {
            return shadowOf((WebView) view).getLastLoadedUrl();
        }
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                String url = findWebViewUrl(group.getChildAt(i));
                if (url != null)
                {
                    return url;
                }
            }
        }
        return null;
    }
}
