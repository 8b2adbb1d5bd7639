/*
 * Main-thread progress report for a lyrics download. Only the report with progress 100 acts: it
 * reads the saved file, swaps in a new font when needed and caches the parsed lines under the song
 * URL. Lower values are ignored.
 */
package R;

import app.log.CommonUtils;

import com.badlogic.gdx.Gdx;

class LyricsProgressTask implements Runnable {

	final LyricsCallback callback;
	final int progress;

	LyricsProgressTask(LyricsCallback callback, int progress) {
		this.callback = callback;
		this.progress = progress;
	}

	@Override
	public void run() {
		if (progress == 100) {
			String lyrics = Gdx.files.local(callback.lrcPath).readString(CommonUtils.charset);
			if ((!callback.screen.game.fontLoaded && callback.screen.game.canRender(lyrics))) {
				callback.screen.lyricsView.setFont(callback.screen.game.createFont());
			}
			callback.screen.putLyrics(callback.model.getUrl(), lyrics);
		}
	}
}
