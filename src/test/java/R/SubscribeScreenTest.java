/*
 * Tests the subscription screen reached from the main screen by clicking "subscribe music". Saving
 * JSON text writes song/subscribe/<title>.json, adds the title once to the comma-separated
 * "folder" preference, and makes the title appear on the next screen. Bad text and bad URLs
 * instead show messages in red. Each test calls open() to start the shared headless game and set a
 * fresh MainScreen before clicking through. Labels are read through message(), which polls on the
 * render thread because a result such as a URL fetch can appear only after the click returns.
 */
package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static testsupport.HeadlessGame.clickButton;
import static testsupport.HeadlessGame.find;
import static testsupport.HeadlessGame.run;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import core.AppContext;

import org.junit.Test;

import com.badlogic.gdx.Gdx;

import testsupport.HeadlessGame;
import testsupport.LocalServer;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class SubscribeScreenTest {

    /**
     * The MainScreen is built inside run because scene2d objects must be made on the render
     * thread; the click then replaces the current screen, and the cast holds only if that click
     * led to a SubscribeScreen.
     */
    private SubscribeScreen open() throws Exception {
        AppContext game = HeadlessGame.start();
        run(() -> {
            game.setScreen(new MainScreen(game));
            return null;
        });
        clickButton("subscribe music");
        return (SubscribeScreen) HeadlessGame.screen();
    }

    /**
     * find can throw a checked exception, which a BooleanSupplier may not, so it is wrapped while
     * polling; once the wait ends the label is looked up again to return it.
     */
    private Label message(SubscribeScreen screen, String text) throws Exception {
        HeadlessGame.await(() -> {
            try {
                return find(screen, Label.class, text) != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return find(screen, Label.class, text);
    }

    /** The colour without the fade's alpha. */
    private static String rgb(Color color) {
        // libGDX writes a Color as RRGGBBAA hex, so the first six characters keep red, green and
        // blue; for example Color.RED gives "ff0000ff", which becomes "ff0000".
        return color.toString().substring(0, 6);
    }

    private static long folderCount(String title) {
        // Counts exact matches among the comma-separated entries, so a title added twice yields 2;
        // for "a,中文歌单" the count for "中文歌单" is 1.
        return Arrays.stream(Gdx.app.getPreferences("musicPlayer").getString("folder").split(",")).filter(title::equals).count();
    }

    @Test
    public void savingASubscriptionWritesItAddsTheFolderOnceAndTheMainScreenListsIt() throws Exception {
        SubscribeScreen screen = open();
        assertEquals(Gdx.files.internal("SystemLocalData/Txt/demo.json").readString(), screen.textArea.getText());
        // the main screen left behind disposed its skin, which holds the shared font
        assertTrue(screen.textArea.getStyle().font.getRegion().getTexture().getTextureObjectHandle() != 0);
        // A screen built with its own text shows that text instead of the demo file.
        assertEquals("{}", run(() -> new SubscribeScreen(screen.game, "{}").textArea.getText()));
        String text = "{\"title\":\"中文歌单\",\"song\":[{\"url\":\"http://localhost:8000/一.mp3\"}]}";
        run(() -> {
            screen.textArea.setText(text);
            return null;
        });
        // Saving twice must still leave one entry for the title in the folder preference, as
        // checked below.
        clickButton("save subscribe");
        clickButton("save subscribe");
        assertEquals(rgb(Color.SKY), rgb(message(screen, "save success").getColor()));
        // The file takes its name from the JSON title and keeps the text byte for byte when read
        // back as UTF-8.
        assertEquals(text, Gdx.files.local("song/subscribe/中文歌单.json").readString("UTF-8"));
        assertEquals(1, folderCount("中文歌单"));
        assertTrue(run(() -> screen.textArea.getStyle().font.getData().hasGlyph('歌')));
        // TextField keeps the text it draws in a private displayText field, so reflection checks
        // that the Chinese title is part of what is shown.
        Field shown = TextField.class.getDeclaredField("displayText");
        shown.setAccessible(true);
        assertTrue(run(() -> shown.get(screen.textArea).toString().contains("中文歌单")));

        clickButton("return to folder");
        assertNotNull(find(HeadlessGame.screen(), TextButton.class, "中文歌单"));
    }

    @Test
    public void wrongTextAndUrlsShowTheirErrorsInTheErrorColour() throws Exception {
        SubscribeScreen screen = open();
        // Each pair is {text to save, expected message}: truncated JSON and empty text fail to
        // parse; an empty title is refused; a song list whose entries have no url, or no song list
        // at all, gives "no song".
        String[][] cases = {
            {"{\"title\":\"x\",\"song\":[", "subscribe format wrong"},
            {"", "subscribe format wrong"},
            {"{\"title\":\"\",\"song\":[{\"url\":\"http://a/b.mp3\"}]}", "title can't null"},
            {"{\"title\":\"nosongs\",\"song\":[{\"lrc\":\"http://a/b.lrc\"}]}", "no song"},
            {"{\"title\":\"nosongs\"}", "no song"},
        };
        for (String[] c : cases) {
            run(() -> {
                screen.textArea.setText(c[0]);
                return null;
            });
            clickButton("save subscribe");
            // Passing c[1] as the assertion message names the case that failed.
            assertEquals(c[1], rgb(Color.RED), rgb(message(screen, c[1]).getColor()));
        }
        // Refused saves write no file and add no folder entry.
        assertFalse(Gdx.files.local("song/subscribe/nosongs.json").exists());
        assertEquals(0, folderCount("nosongs"));

        try (LocalServer server = new LocalServer()) {
            String body = "{\"title\":\"fromurl\",\"song\":[{\"url\":\"http://localhost:8000/a.mp3\"}]}";
            server.put("/list.json", body.getBytes(StandardCharsets.UTF_8));
            // The same screen tries a missing path first, expecting the 404 status in the message,
            // then the served list, expecting success.
            for (String[] c : new String[][] {{server.url("/missing.json"), "failed to subscribe from url, status:404"}, {server.url("/list.json"), "save success"}}) {
                run(() -> {
                    screen.textArea.setText(c[0]);
                    return null;
                });
                clickButton("save subscribe from url");
                message(screen, c[1]);
            }
            // After a fetch succeeds, the text area holds the fetched JSON instead of the URL.
            assertEquals(body, run(screen.textArea::getText));
            assertEquals(body, Gdx.files.local("song/subscribe/fromurl.json").readString("UTF-8"));
            assertEquals(1, folderCount("fromurl"));
        }
        // Closing the server at once leaves a URL that nothing answers, which must give "url
        // error".
        LocalServer closed = new LocalServer();
        closed.close();
        run(() -> {
            screen.textArea.setText(closed.url("/list.json"));
            return null;
        });
        clickButton("save subscribe from url");
        assertEquals(rgb(Color.RED), rgb(message(screen, "url error").getColor()));
        // After a failed fetch the button is enabled again, so another fetch can be tried.
        assertFalse(find(screen, TextButton.class, "save subscribe from url").isDisabled());
    }
}
