/*
 * A dialog that shows a message with two buttons: close hides the dialog, and confirm runs the
 * callback and then hides it. Both buttons are placed in a list navigator, close first and then
 * confirm, so focus can move between them. The constructor builds the buttons and their listeners
 * first, then the navigator, and fills the content table last.
 */
package app.services;

import app.navigation.FocusNavigator;
import app.navigation.ListNavigator;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import java.util.function.Consumer;

public class ConfirmDialog extends Dialog {
    /**
     * Declared as Consumer<?>, so the only argument it can be given is null.
     */
    Consumer<?> onConfirm;
    String message;
    private final TextButton closeButton;
    private final TextButton confirmButton;
    private FocusNavigator focusNavigator;

    public ConfirmDialog(String message, Consumer<?> onConfirm, Skin skin) {
        // The title is empty; the message appears in the content table instead.
        super("", skin);
        this.onConfirm = onConfirm;
        this.message = message;
        Translator translator = ServiceLocator.getTranslator();

        this.closeButton = new TextButton(translator.translate("close"), skin);
        this.closeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ConfirmDialog.this.hide();
            }
        });
        this.button(this.closeButton);

        this.confirmButton = new TextButton(translator.translate("confirm"), skin);
        this.confirmButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Hiding runs after the callback, so the dialog stays open if the callback throws.
                ConfirmDialog.this.onConfirm.accept(null);
                ConfirmDialog.this.hide();
            }
        });
        // Added straight to the button table, so hiding after the callback comes only from its own
        // listener below.
        this.getButtonTable().add(this.confirmButton);

        this.focusNavigator = new FocusNavigator();
        ListNavigator navigator = new ListNavigator();
        navigator.addActor(this.closeButton);
        navigator.addActor(this.confirmButton);
        this.focusNavigator.setNavigator(navigator);

        this.buildContent();
    }

    private void buildContent() {
        Table table = getContentTable();
        table.pad(10f);
        // The message is shown as the text of a TextButton in the content table.
        table.add(new TextButton(this.message, getSkin()));
        table.row();
    }
}
