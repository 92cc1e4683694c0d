/*
 * Part of the start's device: as on a device, the package manager tells the app's runtime
 * permissions as granted only once the player has granted them (Robolectric's own answer is
 * always granted for the app's package).
 */
package host;

import android.app.ApplicationPackageManager;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class DevicePackageManager extends ShadowApplicationPackageManager
{
    @Implementation
    @Override
    protected int checkPermission(String permName, String pkgName)
    {
        if (!RuntimeEnvironment.getApplication().getPackageName().equals(pkgName))
        {
            return super.checkPermission(permName, pkgName);
        }
        return RuntimeEnvironment.getApplication().checkPermission(permName, Process.myPid(), Process.myUid());
    }
}
