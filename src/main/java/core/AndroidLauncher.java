package core;

import android.os.Bundle;

import app.log.CommonUtils;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import notification.NotificationPermissions;

/**
 * The Android launcher activity: asks for the notification permission and runs the player.
 */
public class AndroidLauncher extends AndroidApplication {
    static final int NOTIFICATION_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationPermissions.requestPermission(this, NOTIFICATION_REQUEST);
        initialize(new AndroidContext(this), new AndroidApplicationConfiguration());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CommonUtils.getLogger().info("notification permission granted: "
            + NotificationPermissions.isGrantResult(requestCode, grantResults, NOTIFICATION_REQUEST));
    }
}
