/*
 * Main-thread task that reads the downloaded lyrics file and parses the text into the screen's
 * cache under the song URL. If the current font is not loaded but the game can render the text, it
 * first switches the lyrics view to a freshly created font.
 */
package R;

import app.log.CommonUtils;

import com.badlogic.gdx.Gdx;

class LyricsLoadedTask implements Runnable {

	final LyricsCallback callback;

	LyricsLoadedTask(LyricsCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		String lyrics = Gdx.files.local(callback.lrcPath).readString(CommonUtils.charset);
		if ((!callback.screen.game.fontLoaded && callback.screen.game.canRender(lyrics))) {
			callback.screen.lyricsView.setFont(callback.screen.game.createFont());
		}
		callback.screen.putLyrics(callback.model.getUrl(), lyrics);
	}
}
