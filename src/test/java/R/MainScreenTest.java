package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static testsupport.HeadlessGame.find;
import static testsupport.HeadlessGame.run;

import app.services.ConfirmDialog;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import core.AppContext;

import org.junit.Test;

import testsupport.HeadlessGame;
import testsupport.LocalServer;

import java.nio.charset.StandardCharsets;

public class MainScreenTest {

    @Test
    public void startShowsTheMainScreenWithAButtonPerFolderAndExitCloses() throws Exception {
        HeadlessGame.start();
        Preferences preferences = Gdx.app.getPreferences("musicPlayer");
        AppContext game = run(() -> {
            preferences.putString("folder", "rock,星空");
            preferences.flush();
            AppContext started = new AppContext();
            started.create();
            return started;
        });
        MainScreen screen = (MainScreen) game.getScreen();
        assertNotNull(find(screen, TextButton.class, "subscribe music"));
        assertNotNull(find(screen, TextButton.class, "rock"));
        assertNotNull(find(screen, TextButton.class, "星空"));
        assertTrue(game.font.getData().hasGlyph('星'));

        int[] exits = {0};
        Application real = Gdx.app;
        Gdx.app = HeadlessGame.desktop(exits);
        try {
            run(() -> {
                HeadlessGame.click(find(screen, TextButton.class, "exit"));
                return null;
            });
        } finally {
            Gdx.app = real;
        }
        assertEquals(1, exits[0]);
        assertNull(HeadlessGame.stage(screen));
    }

    @Test
    public void aNewerVersionOpensTheUpdateDialogWhoseConfirmDownloadsTheBuild() throws Exception {
        AppContext game = HeadlessGame.start();
        Application real = Gdx.app;
        Net realNet = Gdx.net;
        // No screen renders, since the desktop update at 100 % starts Windows' cmd.
        run(() -> {
            game.setScreen(null);
            return null;
        });
        try (LocalServer server = new LocalServer()) {
            Gdx.app = HeadlessGame.desktop(new int[1]);
            Gdx.net = HeadlessGame.localNet(server.port());
            server.put("/musicPlayerPC/version", "1.0.4".getBytes(StandardCharsets.UTF_8));
            MainScreen same = run(() -> new MainScreen(game));
            Thread.sleep(1000);
            assertNull(find(same, ConfirmDialog.class, null));

            server.put("/musicPlayerPC/version", "1.0.10".getBytes(StandardCharsets.UTF_8));
            MainScreen newer = run(() -> new MainScreen(game));
            HeadlessGame.await(() -> {
                try {
                    return find(newer, ConfirmDialog.class, null) != null;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            ConfirmDialog dialog = find(newer, ConfirmDialog.class, null);
            assertNotNull(find(dialog, TextButton.class, "found new version 1.0.10, update now?"));
            server.put("/musicPlayerPC/lib/MusicPlayer-fusion.jar", "new build".getBytes(StandardCharsets.UTF_8));
            Gdx.files.local("MusicPlayer-fusion.jar").delete();
            run(() -> {
                HeadlessGame.click(find(dialog, TextButton.class, "confirm"));
                return null;
            });
            HeadlessGame.await(() -> game.getDownloader().progress == 100);
            assertEquals("new build", Gdx.files.local("MusicPlayer-fusion.jar").readString());
        } finally {
            game.setDownloader(null);
            Gdx.app = real;
            Gdx.net = realNet;
        }
    }
}
