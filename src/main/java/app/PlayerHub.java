package app;

import app.log.CommonUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.neris.musicplayer.model.MusicInfoModel;

import lyrics.LyricLine;

import java.util.ArrayList;

/**
 * The one player that outlives the screens: the song it plays, the lyrics shown for it and what
 * follows when it ends.
 */
public class PlayerHub {
    public static final PlayerHub instance = new PlayerHub();

    private Music player;
    private MusicInfoModel loadedSong;
    private MusicInfoModel currentSong;
    private ArrayList<LyricLine> lyrics;
    private boolean resumeOnReturn = false;

    /**
     * Plays file in place of the song playing; downloaded tells whether the whole file is there,
     * as an MP3 may start while the rest arrives. False when libGDX cannot open it, and the song
     * playing then goes on.
     */
    public boolean playFile(FileHandle file, MusicInfoModel song, boolean downloaded) {
        Music music;
        try {
            music = Gdx.audio.newMusic(file);
        } catch (RuntimeException e) {
            CommonUtils.getLogger().warn(e, "PlayerHub");
            return false;
        }
        if (player != null) {
            player.dispose();
        }
        player = music;
        loadedSong = song;
        music.play();
        return true;
    }

    public void setAdvanceListener(Music.OnCompletionListener listener) {
        if (player != null) {
            player.setOnCompletionListener(listener);
        }
    }

    public void replay() {
        if (player != null) {
            player.stop();
            player.play();
        }
    }

    /**
     * Pausing remembers whether the song was playing, so that resumeAudio goes on only then.
     */
    public void setPlaying(boolean playing) {
        if (player == null) {
            return;
        }
        if (playing) {
            player.play();
        } else {
            resumeOnReturn = player.isPlaying();
            player.pause();
        }
    }

    public void resumeAudio() {
        if (resumeOnReturn) {
            setPlaying(true);
        }
    }

    public Music currentPlayer() {
        return player;
    }

    public boolean hasLoadedSong() {
        return loadedSong != null;
    }

    public MusicInfoModel loadedSong() {
        return loadedSong;
    }

    public MusicInfoModel currentSong() {
        return currentSong;
    }

    public void setCurrentSong(MusicInfoModel song) {
        currentSong = song;
    }

    public ArrayList<LyricLine> currentLyrics() {
        return lyrics;
    }

    public void setLyrics(ArrayList<LyricLine> lyrics) {
        this.lyrics = lyrics;
    }
}
