/*
 * Runs under Robolectric to check the Android glue. installApk must start a view intent for a
 * FileProvider content URI of the given apk path. NotificationPermissions must report
 * POST_NOTIFICATIONS as missing, request it, and check a request's results. It must stop
 * requesting once the permission is granted.
 */
package core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import notification.NotificationPermissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AndroidTest {

    @Test
    public void installApkOpensThePackageInstallerOnTheDownloadedApk() {
        Application application = RuntimeEnvironment.getApplication();
        // The path is relative; the URI below places it under the provider's external_files root.
        new AndroidContext(application).installApk("sgMusicPlayer/musicPlayer.apk");
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("content://com.neris.musicplayer.fileprovider/external_files/sgMusicPlayer/musicPlayer.apk", intent.getData().toString());
        // The read grant flag lets the activity that handles the intent open the content URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void notificationPermissionIsAskedForUntilGranted() {
        // A freshly built activity does not hold the notification permission, so isGranted is
        // false.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(NotificationPermissions.isGranted(activity));
        NotificationPermissions.requestPermission(activity, 7);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);

        int[] granted = {PackageManager.PERMISSION_GRANTED};
        // A result counts only when the request code matches the expected 7 and the first result
        // is a grant; a wrong code, a denial or an empty result array all give false.
        assertTrue(NotificationPermissions.isGrantResult(7, granted, 7));
        assertFalse(NotificationPermissions.isGrantResult(8, granted, 7));
        assertFalse(NotificationPermissions.isGrantResult(7, new int[] {PackageManager.PERMISSION_DENIED}, 7));
        assertFalse(NotificationPermissions.isGrantResult(7, new int[0], 7));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(NotificationPermissions.isGranted(activity));
        // Once the permission is granted, requestPermission on a new activity makes no request at
        // all.
        Activity later = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationPermissions.requestPermission(later, 7);
        assertNull(shadowOf(later).getLastRequestedPermission());
    }
}
