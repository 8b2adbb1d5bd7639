/*
 * Main-thread task that logs a failed lyrics request under the screen's log tag.
 */
package R;

import app.log.CommonUtils;

class LyricsErrorTask implements Runnable {

	final LyricsCallback callback;
	final Throwable t;

	LyricsErrorTask(LyricsCallback callback, Throwable t) {
		this.callback = callback;
		this.t = t;
	}

	@Override
	public void run() {
		CommonUtils.getLogger().error(t, PlaylistScreen.LOG_TAG);
	}
}
