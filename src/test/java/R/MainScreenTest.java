package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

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

import platform.AppServices;

import testsupport.HeadlessGame;
import testsupport.LocalServer;

import java.nio.charset.StandardCharsets;

public class MainScreenTest {

    @Test
    public void startShowsTheMainScreenWithAButtonPerFolderAndExitCloses() throws Exception {
        AppContext game = HeadlessGame.start();
        Preferences preferences = AppServices.app.getPreferences("musicPlayer");
        run(() -> {
            preferences.putString("folder", "rock,jazz");
            preferences.flush();
            game.setScreen(new MainScreen(game));
            return null;
        });
        MainScreen screen = (MainScreen) HeadlessGame.screen();
        assertNotNull(find(screen, TextButton.class, "subscribe music"));
        assertNotNull(find(screen, TextButton.class, "rock"));
        assertNotNull(find(screen, TextButton.class, "jazz"));

        int[] exits = {0};
        Application real = AppServices.app;
        AppServices.app = HeadlessGame.desktop(exits);
        try {
            HeadlessGame.clickButton("exit");
        } finally {
            AppServices.app = real;
        }
        assertEquals(1, exits[0]);
        assertNull(HeadlessGame.stage(screen));
    }

    @Test
    public void aNewerVersionOpensTheUpdateDialogWhoseConfirmDownloadsTheBuild() throws Exception {
        AppContext game = HeadlessGame.start();
        Application real = AppServices.app;
        Net realNet = Gdx.net;
        // No screen renders, since the desktop update at 100 % starts Windows' cmd.
        run(() -> {
            game.setScreen(null);
            return null;
        });
        try (LocalServer server = new LocalServer()) {
            AppServices.app = HeadlessGame.desktop(new int[1]);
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
            AppServices.files.local("MusicPlayer-fusion.jar").delete();
            run(() -> {
                HeadlessGame.click(find(dialog, TextButton.class, "confirm"));
                return null;
            });
            HeadlessGame.await(() -> game.getDownloader().progress == 100);
            assertEquals("new build", AppServices.files.local("MusicPlayer-fusion.jar").readString());
        } finally {
            game.setDownloader(null);
            AppServices.app = real;
            Gdx.net = realNet;
        }
    }
}
