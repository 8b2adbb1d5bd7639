/*
 * Builds a stage with one text field, reached through a FocusNavigator over a PlainListNavigator,
 * and checks the on-screen keyboard that clicking the field opens: its labels render, its keys
 * type, shift and delete, and its two closing keys hide it. The whole test is one HeadlessGame.run
 * step, since scene2d actors must be used on the render thread.
 */
package app.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static testsupport.HeadlessGame.click;
import static testsupport.HeadlessGame.find;

import R.MainScreen;

import app.navigation.FocusNavigator;
import app.navigation.PlainListNavigator;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import core.AppContext;

import org.junit.Test;

import testsupport.HeadlessGame;

public class VirtualKeyboardTest {

    @Test
    public void clickOnATextFieldOpensTheKeyboardThatTypesShiftsDeletesAndCloses() throws Exception {
        AppContext game = HeadlessGame.start();
        HeadlessGame.run(() -> {
            Skin skin = MainScreen.loadSkin(game.font);
            Stage stage = new Stage();
            TextField field = new TextField("", skin);
            stage.addActor(field);
            PlainListNavigator list = new PlainListNavigator();
            list.addActor(field);
            FocusNavigator focus = new FocusNavigator();
            focus.setNavigator(list);
            focus.setSkin(skin);
            // moveDown first selects the field, so the click that follows acts on it.
            focus.moveDown();
            focus.click();
            // The click adds the keyboard somewhere under the stage root; a null text matches any
            // actor of the type.
            VirtualKeyboard keyboard = find(stage.getRoot(), VirtualKeyboard.class, null);
            assertTrue(keyboard.isVisible());
            // The shared font must hold a glyph for each key label, or those labels would draw
            // blank.
            for (char label : "↑←隐藏空格确定".toCharArray()) {
                assertNotNull(String.valueOf(label), find(keyboard, TextButton.class, "确定").getStyle().font.getData().getGlyph(label));
            }
            // "q" types q; "↑" shifts, so keys labelled "Q" and "W" are found and type Q and W;
            // "←" deletes the W, leaving "qQ".
            for (String key : new String[] {"q", "↑", "Q", "W", "←"}) {
                click(find(keyboard, TextButton.class, key));
            }
            assertEquals("qQ", field.getText());
            click(find(keyboard, TextButton.class, "确定"));
            assertFalse(keyboard.isVisible());
            // A closed keyboard opens again on the next click of the focused field.
            focus.click();
            assertTrue(keyboard.isVisible());
            click(find(keyboard, TextButton.class, "隐藏"));
            assertFalse(keyboard.isVisible());
            return null;
        });
    }
}
