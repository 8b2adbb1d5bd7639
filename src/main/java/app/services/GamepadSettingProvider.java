/*
 * Supplies gamepad settings built for a key navigator, and a controller id.
 */
package app.services;

import app.keyboard.KeyNavigator;
import com.sellgirl.sgGameHelper.gamepad.SGPS5GamepadSetting;

public interface GamepadSettingProvider {
    SGPS5GamepadSetting createSettings(KeyNavigator keyboard);

    int getControllerId();
}
