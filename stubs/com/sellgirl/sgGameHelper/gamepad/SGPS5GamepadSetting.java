/*
 * Stand-in, written for this project: the settings type of the gamepad library that
 * GamepadSettingProvider names. Nothing in the project reads a setting from it.
 */
package com.sellgirl.sgGameHelper.gamepad;

public class SGPS5GamepadSetting {
}
