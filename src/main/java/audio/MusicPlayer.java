package audio;

import com.badlogic.gdx.audio.Music;

/**
 * A song playing through libGDX's Music.
 */
public class MusicPlayer {
    public interface CompletionListener {
        void onComplete(MusicPlayer player);
    }

    public final Music music;

    public MusicPlayer(Music music) {
        this.music = music;
    }

    public boolean isPlaying() {
        return music.isPlaying();
    }

    /**
     * Seconds into the song.
     */
    public float position() {
        return music.getPosition();
    }

    public void setOnComplete(CompletionListener listener) {
        music.setOnCompletionListener(done -> listener.onComplete(this));
    }
}
