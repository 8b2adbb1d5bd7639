/*
 * Stand-in, written for this project: the gamepad library that GamepadUtils imports can't be had,
 * so this replaces its ControllerGamepad with the members the screens call.
 */
package com.sellgirl.sgGameHelper.gamepad;

import app.keyboard.KeyNavigator;

import com.badlogic.gdx.controllers.Controller;

/**
 * Reads a gdx-controllers Controller as a KeyNavigator: tryPrevious and tryNext are d-pad up and
 * down, hasPrevious and hasCurrent d-pad left and right, hasNext the confirm button (A).
 */
public class ControllerGamepad implements KeyNavigator {
    private final Controller controller;

    public ControllerGamepad(Controller controller) {
        this.controller = controller;
    }

    @Override
    public boolean tryPrevious() {
        return controller.getButton(controller.getMapping().buttonDpadUp);
    }

    @Override
    public boolean hasPrevious() {
        return controller.getButton(controller.getMapping().buttonDpadLeft);
    }

    @Override
    public boolean hasCurrent() {
        return controller.getButton(controller.getMapping().buttonDpadRight);
    }

    @Override
    public boolean tryNext() {
        return controller.getButton(controller.getMapping().buttonDpadDown);
    }

    @Override
    public boolean hasNext() {
        return controller.getButton(controller.getMapping().buttonA);
    }
}
