/*
 * Shows short status messages on a label, in the highlight colour for errors and the base colour
 * for successes. Each message makes the label visible and touchable at once. fadeOut hides it
 * again, but only once the throttle has elapsed since the last message, so a new message stays on
 * screen for at least that delay. All animations go through animateLabel, which replaces any
 * running action.
 */
package app.services;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import timing.DelayTimer;

public class FadingLabel {
    Label label;
    Color baseColor;
    Color highlightColor;
    private DelayTimer throttle;

    public FadingLabel(Label label, Color baseColor, Color highlightColor) {
        this.label = label;
        this.baseColor = baseColor;
        this.highlightColor = highlightColor;
        throttle = new DelayTimer(2);
    }

    private void animateLabel(boolean active, boolean quick, Label label) {
        float alpha = active ? 0.8F : 0.0F;
        // Show calls pass quick=false, so the label appears at once; fadeOut passes quick=true, so
        // hiding takes 1 second.
        float duration = quick ? 1.0F : 0.0F;
        Touchable touchable = active ? Touchable.enabled : Touchable.disabled;

        // Pending actions are cleared so an earlier fade cannot finish after this one and override
        // it.
        if (label.hasActions()) {
            label.clearActions();
        }

        // Touchability changes first, so a label that is being hidden stops taking input while it
        // fades.
        label.addAction(Actions.sequence(
                Actions.touchable(touchable),
                Actions.alpha(alpha, duration)
        ));
    }

    public void fadeOut() {
        // A disabled label is already hidden or fading, so repeated calls do not restart the fade.
        if (Touchable.disabled != label.getTouchable() && this.throttle.isElapsed()) {
            animateLabel(false, true, this.label);
        }
    }

    public void showError(String message) {
        this.label.setText(message);
        this.label.setColor(this.highlightColor);
        // Restarting the throttle keeps the new message up for the full delay before fadeOut can
        // hide it.
        throttle.reset();

        animateLabel(true, false, this.label);
    }

    public void showSuccess(String message) {
        this.label.setText(message);
        this.label.setColor(this.baseColor);
        throttle.reset();

        animateLabel(true, false, this.label);
    }
}
