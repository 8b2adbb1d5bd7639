/*
 * Static registry for the translator and the gamepad settings provider. Both are public fields
 * that can be assigned directly, and the translator also has a setter. When a field is unset, its
 * getter returns a fallback: a translator that returns each key unchanged, or a provider with null
 * settings and id 223.
 */
package app.services;

import app.keyboard.KeyNavigator;
import com.sellgirl.sgGameHelper.gamepad.SGPS5GamepadSetting;

public class ServiceLocator {
    public static GamepadSettingProvider settingsProvider;
    public static Translator translator;

    public static GamepadSettingProvider getSettingsProvider() {
        // The fallback is created anew on each call and never stored, so setting the field later
        // takes effect at once.
        return settingsProvider == null ? new DefaultGamepadSettingProvider() : settingsProvider;
    }

    public static Translator getTranslator() {
        return translator == null ? new DefaultTranslator() : translator;
    }

    public static void setTranslator(Translator translator) {
        ServiceLocator.translator = translator;
    }

    private static class DefaultTranslator implements Translator {
        @Override
        public String translate(String key) {
            return key;
        }
    }

    private static class DefaultGamepadSettingProvider implements GamepadSettingProvider {
        @Override
        public SGPS5GamepadSetting createSettings(KeyNavigator keyboard) {
            return null;
        }

        @Override
        public int getControllerId() {
            return 223;
        }
    }
}
