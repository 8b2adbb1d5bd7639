package R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static testsupport.HeadlessGame.await;
import static testsupport.HeadlessGame.clickButton;
import static testsupport.HeadlessGame.run;

import app.PlayerHub;
import app.collections.ButtonList;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerMapping;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Json;
import com.neris.musicplayer.model.MusicCollection;

import core.AppContext;

import lyrics.LyricLine;
import lyrics.LyricParser;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;

import testsupport.HeadlessGame;
import testsupport.LocalServer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PlaylistScreenTest {
    private static final byte[] SONG_A = song(300000);
    private static final byte[] SONG_B = song(20000);
    private static LocalServer server;

    private static byte[] song(int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) (i * 31 + i / 4096);
        }
        return bytes;
    }

    @BeforeClass
    public static void serveSongs() throws Exception {
        server = new LocalServer();
        server.put("/a.mp3", SONG_A);
        server.put("/a.lrc", "\uFEFF[ti:two lines]\n[00:01.00]第一行\n[00:00.50]zero\n".getBytes(StandardCharsets.UTF_8));
        server.put("/b.mp3", SONG_B);
        server.put("/b2.mp3", SONG_B);
    }

    private static String entry(String song, String lrc) {
        return "{\"url\":\"" + song + "\"" + (lrc == null ? "" : ",\"lrc\":\"" + lrc + "\"") + "}";
    }

    /** Subscribes folder to the songs and opens it from the main screen. */
    private static PlaylistScreen open(String folder, String... songs) throws Exception {
        AppContext game = HeadlessGame.start();
        Gdx.files.local("song/mp3/" + folder).deleteDirectory();
        subscription(folder).writeString("{\"title\":\"" + folder + "\",\"song\":[" + String.join(",", songs) + "]}", false, "UTF-8");
        run(() -> {
            Gdx.app.getPreferences("musicPlayer").putString("folder", folder);
            game.setScreen(new MainScreen(game));
            return null;
        });
        clickButton(folder);
        return (PlaylistScreen) HeadlessGame.screen();
    }

    private static com.badlogic.gdx.files.FileHandle subscription(String folder) {
        return Gdx.files.local("song/subscribe/" + folder + ".json");
    }

    private static boolean downloaded(String folder, int song) {
        Boolean flag = new Json().fromJson(MusicCollection.class, subscription(folder)).getSong().get(song).getDownloaded();
        return flag != null && flag;
    }

    private static void awaitSong(String url) throws Exception {
        await(() -> PlayerHub.instance.hasLoadedSong() && url.equals(PlayerHub.instance.loadedSong().getUrl()) && PlayerHub.instance.currentPlayer().isPlaying());
    }

    @SuppressWarnings("unchecked")
    private static TextButton playButton(PlaylistScreen screen, int row) throws Exception {
        Field buttons = PlaylistScreen.class.getDeclaredField("songButtons");
        buttons.setAccessible(true);
        return ((ButtonList<TextButton>) buttons.get(screen)).get(row);
    }

    private static void finishSong() throws Exception {
        run(() -> {
            HeadlessGame.completion.onCompletion(null);
            return null;
        });
    }

    @Test
    public void playDownloadsMarksPlaysShowsLyricsAndKeepsPlayingAfterReturn() throws Exception {
        PlaylistScreen screen = open("job", entry(server.url("/a.mp3"), server.url("/a.lrc")), entry(server.url("/b.mp3"), null));
        clickButton("play");
        awaitSong(server.url("/a.mp3"));
        await(() -> downloaded("job", 0) && screen.loadedSong == screen.currentSong);
        assertArrayEquals(SONG_A, Gdx.files.local("song/mp3/job/a.mp3").readBytes());
        assertEquals(Gdx.files.local("song/mp3/job/a.mp3").file(), HeadlessGame.musicFile.file());
        assertEquals("[ti:two lines]\n[00:01.00]第一行\n[00:00.50]zero\n", Gdx.files.local("song/mp3/job/a.lrc").readString("UTF-8"));
        List<LyricLine> lyrics = PlayerHub.instance.currentLyrics();
        assertEquals(Arrays.asList(new LyricLine(0.5f, "zero"), new LyricLine(1f, "第一行")), lyrics);
        assertFalse(downloaded("job", 1));

        clickButton("return to folder");
        clickButton("job");
        PlaylistScreen again = (PlaylistScreen) HeadlessGame.screen();
        assertTrue(PlayerHub.instance.currentPlayer().isPlaying());
        assertSame(PlayerHub.instance.currentSong(), again.currentSong);
        assertSame(again.currentSong, again.loadedSong);

        // an empty folder takes over the song's end and has no song to continue with
        open("empty");
        finishSong();
    }

    @Test
    public void failuresShowPlayFailedAndEnableTheRowAgain() throws Exception {
        LocalServer closed = new LocalServer();
        closed.close();
        // an empty body goes out chunked, with no Content-Length
        server.put("/chunked.mp3", new byte[0]);
        PlaylistScreen screen = open("failures", entry(server.url("/later.mp3"), null), entry(server.url("/..%2Fescape.mp3"), null), entry(closed.url("/a.mp3"), null), entry(server.url("/chunked.mp3"), null));
        for (int row = 0; row < 4; row++) {
            TextButton play = playButton(screen, row);
            run(() -> {
                HeadlessGame.click(play);
                return null;
            });
            await(() -> screen.playFailedText.equals(play.getText().toString()) && !play.isDisabled());
        }
        assertFalse(Gdx.files.local("song/mp3/escape.mp3").exists());
        assertFalse(downloaded("failures", 0));

        // once the server has the songs, the failed rows download them
        server.put("/later.mp3", SONG_B);
        server.put("/chunked.mp3", SONG_B);
        for (int row : new int[] {0, 3}) {
            TextButton play = playButton(screen, row);
            run(() -> {
                HeadlessGame.click(play);
                return null;
            });
            await(() -> downloaded("failures", row));
        }
    }

    @Test
    public void aPartialFileIsContinuedAndUpdateDownloadsItAgain() throws Exception {
        String folder = "partial";
        open(folder, entry(server.url("/b.mp3"), null));
        Gdx.files.local("song/mp3/partial/b.mp3").writeBytes(Arrays.copyOf(SONG_B, 5000), false);
        clickButton("play");
        awaitSong(server.url("/b.mp3"));
        await(() -> downloaded(folder, 0));
        assertArrayEquals(SONG_B, Gdx.files.local("song/mp3/partial/b.mp3").readBytes());

        Gdx.files.local("song/mp3/partial/b.mp3").writeBytes(new byte[SONG_B.length], false);
        run(() -> {
            PlayerHub.instance.setPlaying(false);
            return null;
        });
        clickButton("update");
        awaitSong(server.url("/b.mp3"));
        await(() -> downloaded(folder, 0));
        assertArrayEquals(SONG_B, Gdx.files.local("song/mp3/partial/b.mp3").readBytes());
    }

    @Test
    public void theModeButtonCyclesAndAFinishedSongIsFollowedByItsMode() throws Exception {
        String a = server.url("/a.mp3");
        String b = server.url("/b.mp3");
        String b2 = server.url("/b2.mp3");
        open("modes", entry(a, null), entry(b, null), entry(b2, null));
        clickButton("play");
        awaitSong(a);
        // replay one: a finish within 2 s is a failure, so the next song follows
        finishSong();
        awaitSong(b);
        clickButton("replay one");
        finishSong();
        awaitSong(b2);
        finishSong();
        awaitSong(a);
        clickButton("forward play");
        for (int i = 0; i < 4; i++) {
            String before = PlayerHub.instance.loadedSong().getUrl();
            finishSong();
            await(() -> !before.equals(PlayerHub.instance.loadedSong().getUrl()) && PlayerHub.instance.currentPlayer().isPlaying());
        }
        clickButton("random play");
        String playing = PlayerHub.instance.loadedSong().getUrl();
        Object player = PlayerHub.instance.currentPlayer();
        Thread.sleep(2100);
        finishSong();
        assertEquals(playing, PlayerHub.instance.loadedSong().getUrl());
        assertSame(player, PlayerHub.instance.currentPlayer());
        assertTrue(PlayerHub.instance.currentPlayer().isPlaying());

        // random play with a single song plays it again
        open("single", entry(b, null));
        clickButton("play");
        awaitSong(b);
        clickButton("replay one");
        clickButton("forward play");
        Object single = PlayerHub.instance.currentPlayer();
        Thread.sleep(2100);
        finishSong();
        await(() -> PlayerHub.instance.currentPlayer() != single && PlayerHub.instance.currentPlayer().isPlaying());
    }

    @Test
    public void theDpadMovesTheYellowFocusThroughSongsAndReturnAndConfirmClicks() throws Exception {
        Set<Integer> pressed = ConcurrentHashMap.newKeySet();
        ControllerMapping mapping = new ControllerMapping(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19) {
        };
        Controller pad = (Controller) Proxy.newProxyInstance(Controller.class.getClassLoader(), new Class<?>[] {Controller.class}, (proxy, method, args) -> {
            Class<?> type = method.getReturnType();
            return method.getName().equals("getButton") ? pressed.contains(args[0]) : method.getName().equals("getMapping") ? mapping
                : type == boolean.class ? false : type == int.class ? 0 : type == float.class ? 0f : type == String.class ? "test pad" : null;
        });
        HeadlessGame.controllers.add(pad);
        try {
            PlaylistScreen screen = open("gamepad", entry(server.url("/a.mp3"), null), entry(server.url("/b.mp3"), null));
            Label a = HeadlessGame.find(screen, Label.class, "a.mp3");
            Label b = HeadlessGame.find(screen, Label.class, "b.mp3");
            TextButton back = HeadlessGame.find(screen, TextButton.class, "return to folder");
            for (Actor focused : new Actor[] {a, b, back}) {
                pressed.add(mapping.buttonDpadDown);
                await(() -> Color.YELLOW.equals(focused instanceof Label ? ((Label) focused).getStyle().fontColor : ((TextButton) focused).getStyle().fontColor));
                pressed.clear();
            }
            assertEquals(Color.WHITE, a.getStyle().fontColor);
            pressed.add(mapping.buttonA);
            AppContext game = HeadlessGame.start();
            await(() -> game.getScreen() instanceof MainScreen);
        } finally {
            pressed.clear();
            HeadlessGame.controllers.clear();
        }
    }

    @Test
    public void lrcParsingKeepsTimedLinesInTimeOrder() {
        List<LyricLine> lines = LyricParser.parse(Arrays.asList("[ar:someone]", "[00:02.50][01:00]chorus ", "[00:01]first", "no tag", "[00:03.25]"));
        assertEquals(Arrays.asList(new LyricLine(1f, "first"), new LyricLine(2.5f, "chorus"), new LyricLine(3.25f, ""), new LyricLine(60f, "chorus")), lines);
    }
}
