/*
 * Main-thread task posted by DownloadCallback that starts an MP3 from the partial file and, on
 * success, hands the row to playSong. The shared flags stop further attempts once playback has
 * started or has failed.
 */
package R;

import app.errors.ValueHolder;

import app.PlayerHub;

/**
 * Starts playback of a partly downloaded MP3 once enough data has arrived.
 */
class EnablePlayTask implements Runnable {

	final DownloadCallback callback;
	final ValueHolder<Boolean> started;
	final ValueHolder<Boolean> cancelled;
	final ValueHolder<Boolean> playFailed;

	EnablePlayTask(DownloadCallback callback, ValueHolder<Boolean> started, ValueHolder<Boolean> cancelled, ValueHolder<Boolean> playFailed) {
		this.callback = callback;
		this.started = started;
		this.cancelled = cancelled;
		this.playFailed = playFailed;
	}

	@Override
	public void run() {
		if (!started.getValue() && !cancelled.getValue() && !playFailed.getValue()) {
			started.setValue(true);
			// The false argument differs from the true passed after a completed download. A
			// failure is recorded in playFailed, so ProgressUpdateTask only re-enables the buttons
			// at 100 percent.
			playFailed.setValue(!PlayerHub.instance.playFile(callback.targetFile, callback.model, false));
			if (playFailed.getValue()) {
				started.setValue(false);
				callback.playButton.setText(callback.screen.playFailedText);
				return;
			}
			started.setValue(true);
			callback.screen.playSong(callback.model, callback.playButton, callback.updateButton, callback.index);
		}
	}
}
