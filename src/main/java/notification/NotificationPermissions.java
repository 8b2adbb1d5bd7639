/*
 * Wraps the Android POST_NOTIFICATIONS runtime permission: checking whether it is held, asking for
 * it, and reading the answer passed back to the activity. Below API level 33 the permission counts
 * as granted and no request is made.
 */
package notification;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class NotificationPermissions {
    public static boolean isGranted(Context ctx) {
        if (Build.VERSION.SDK_INT < 33) return true;                 // older -> always allowed
        return ContextCompat
            .checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS)
            == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Matches only the caller's request code and reads just the first grant result; an empty array
     * counts as denied.
     */
    public static boolean isGrantResult(int requestCode, int[] grantResults,int expectedCode) {
        if (requestCode == expectedCode && grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }


    /**
     * Skips the system prompt when the permission is already granted; the answer arrives later in
     * the activity's permission result callback under code.
     */
    public static void requestPermission(Activity activity,int code) {
        if (Build.VERSION.SDK_INT < 33) return;

        if (!isGranted(activity)) {
            ActivityCompat.requestPermissions(
                activity,
                new String[]{ Manifest.permission.POST_NOTIFICATIONS },
                code);
        }
    }
}
